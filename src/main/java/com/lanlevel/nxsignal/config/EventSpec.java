/*
 * Holds one configured event: its priority and the ordered column names it accepts, with the
 * shared columns first as NxAnalyticsConfiguration builds them.
 */
package com.lanlevel.nxsignal.config;

import java.util.List;

public class EventSpec {
    private int priority;
    private List<String> eventColumnList;
    private String name;
    public EventSpec(String name, int priority, List<String> eventColumnList){
        this.priority = priority;
        // The list is stored as passed and returned as is by getEventColumnList.
        this.eventColumnList = eventColumnList;
        this.name = name;   
    } 

    public int getPriority() {
        return priority;
    }

    public List<String> getEventColumnList() {
        return eventColumnList;
    }
}
