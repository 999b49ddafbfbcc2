/*
 * Wraps one income value kept as a String, so callers must parse it before doing arithmetic.
 */
package com.draratra.driver95128.beans;

public class TodayIncomeBean {

    private String todayIncome;

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }
}
