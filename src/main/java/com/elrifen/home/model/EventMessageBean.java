package com.elrifen.home.model;

import java.util.List;

/**
 * One page of a message list reply.
 */
public class EventMessageBean {
    private List<EventMessage> events;

    public List<EventMessage> getEvents() {
        return events;
    }
}
