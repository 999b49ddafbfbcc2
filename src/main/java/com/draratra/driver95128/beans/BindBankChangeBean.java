/*
 * Carries a change flag and an int type, each with a getter and setter; they default to false and
 * zero.
 */
package com.draratra.driver95128.beans;

public class BindBankChangeBean {

    private boolean change;
    private int type;

    public boolean getChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
