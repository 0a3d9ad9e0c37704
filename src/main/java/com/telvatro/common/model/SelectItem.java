/*
 * Pairs any value with the title shown for it; both are fixed at construction because the class
 * has no setters.
 */
package com.telvatro.common.model;

public class SelectItem {
    private Object value;
    private String title;

    public SelectItem(Object value, String title) {
        this.value = value;
        this.title = title;
    }

    public Object getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
