/*
 * Serializable pair of int settings, collectionTime and upLocationTime, each with a getter and a
 * setter. No units are fixed here, and both read 0 until assigned.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class UpLocationTimeBean implements Serializable {

    private int collectionTime;
    private int upLocationTime;

    public int getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(int collectionTime) {
        this.collectionTime = collectionTime;
    }

    public int getUpLocationTime() {
        return upLocationTime;
    }

    public void setUpLocationTime(int upLocationTime) {
        this.upLocationTime = upLocationTime;
    }
}
