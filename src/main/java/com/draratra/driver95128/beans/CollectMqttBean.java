/*
 * Carries a title and a message text; only the title can be set after construction.
 */
package com.draratra.driver95128.beans;

public class CollectMqttBean {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }
}
