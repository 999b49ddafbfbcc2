/*
 * Carries one boolean emptyCare flag, which is false until setEmptyCare runs.
 */
package com.draratra.driver95128.beans;

public class EventBusChangeCareType {

    private boolean emptyCare;

    public boolean getEmptyCare() {
        return emptyCare;
    }

    public void setEmptyCare(boolean emptyCare) {
        this.emptyCare = emptyCare;
    }
}
