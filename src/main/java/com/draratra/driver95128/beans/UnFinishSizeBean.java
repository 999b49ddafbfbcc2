/*
 * Wraps one int count with a getter and a setter; it reads 0 until set.
 */
package com.draratra.driver95128.beans;

public class UnFinishSizeBean {

    private int unFinishSize;

    public int getUnFinishSize() {
        return unFinishSize;
    }

    public void setUnFinishSize(int unFinishSize) {
        this.unFinishSize = unFinishSize;
    }
}
