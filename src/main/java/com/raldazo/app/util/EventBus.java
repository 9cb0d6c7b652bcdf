/*
 * Wraps one Otto Bus made with ThreadEnforcer.ANY, so registering and posting are allowed from any
 * thread. The other bus names delegate to this single instance, so all of them reach the same
 * subscribers.
 */
package com.raldazo.app.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto, any thread). EventHub and GlobalBus are other names for it.
 * Screens register and unregister themselves and post ExitEvent/CommentEvent; the details screens
 * subscribe to CommentEvent.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        bus.register(object);
    }

    /** Some screens unregister without having registered; that is not an error here. */
    public void unregister(Object object) {
        // Otto throws IllegalArgumentException for an object it does not hold; catching it makes a
        // repeated unregister harmless.
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    public void post(Object event) {
        bus.post(event);
    }
}
