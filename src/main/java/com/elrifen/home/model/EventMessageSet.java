package com.elrifen.home.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * The cached messages of one device, newest first and without duplicates.
 */
public class EventMessageSet extends TreeSet<EventMessage> {
    private static final long serialVersionUID = 2034985529411287604L;

    /**
     * Adds the messages not cached yet, marking them with isNew, and returns those.
     */
    public List<EventMessage> addEventMessages(Collection<EventMessage> messages, boolean isNew) {
        List<EventMessage> added = new ArrayList<>();
        for (EventMessage message : messages) {
            if (add(message)) {
                message.setNew(isNew);
                added.add(message);
            }
        }
        return added;
    }
}
