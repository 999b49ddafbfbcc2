/*
 * A Serializable holder for one day-or-night flag, isNinght, which is false by default.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class ChangeClorBean implements Serializable {

    private boolean isNinght;

    public boolean getIsNinght() {
        return isNinght;
    }

    public void setIsNinght(boolean isNinght) {
        this.isNinght = isNinght;
    }
}
