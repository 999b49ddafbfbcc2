package com.draratra.driver95128.collect_money;

/**
 * 周收益fragment
 **/

public class CollectWeekFragment extends CollectMonthFragment {
    /**
     * Week history page: the month page's list, requested with the "week" type.
     */
    public CollectWeekFragment() {
        type = "week";
    }
}
