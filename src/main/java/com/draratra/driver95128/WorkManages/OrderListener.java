/*
 * Callbacks a screen implements to be told of order updates, cancellations, orders to show or
 * play, and view resets.
 */
package com.draratra.driver95128.WorkManages;

import com.draratra.driver95128.beans.OrderingBean;

public interface OrderListener {
    public void upDataLister();
    public void otherToMainLister();
    public void defaultViewLister();
    public void delayedDefaultViewLister();
    public void cancelOrderLister(String message);
    public void showOrderLister(OrderingBean orderingBean, String message);
    public void playOrderLister(OrderingBean orderingBean);

}
