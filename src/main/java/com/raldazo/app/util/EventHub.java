/*
 * Forwards register and unregister to the EventBus singleton, so an object registered through one
 * name can be unregistered through another.
 */
package com.raldazo.app.util;

/** Another name for the one EventBus. */
public class EventHub {

    private static final EventHub INSTANCE = new EventHub();

    private EventHub() {
    }

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        EventBus.getInstance().register(object);
    }

    public void unregister(Object object) {
        EventBus.getInstance().unregister(object);
    }
}
