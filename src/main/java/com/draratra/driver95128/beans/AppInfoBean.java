/*
 * A Serializable holder for one flag, first, which is false until set.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class AppInfoBean implements Serializable {

    private boolean first;

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
