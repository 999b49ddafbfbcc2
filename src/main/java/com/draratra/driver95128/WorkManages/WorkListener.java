/*
 * Callbacks for going on or off work and for switching between empty and loaded car views.
 */
package com.draratra.driver95128.WorkManages;

public interface WorkListener {
    public void endWorkListener();
    public void startWorkListener(Boolean is_BallastState);
    public void initEmptyCareListener();//空车
    public void initCarryingListener();//重车
}
