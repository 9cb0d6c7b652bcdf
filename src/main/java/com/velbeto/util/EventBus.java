/*
 * Forwards register, unregister and post to the single com.raldazo.app.util.EventBus instance, so
 * objects registered through either class share one set of subscribers.
 */
package com.velbeto.util;

/** The other tree's name for the one bus, com.raldazo.app.util.EventBus. */
public class EventBus {

    /**
     * The instance is created eagerly and holds no state of its own.
     */
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        com.raldazo.app.util.EventBus.getInstance().register(object);
    }

    public void unregister(Object object) {
        com.raldazo.app.util.EventBus.getInstance().unregister(object);
    }

    public void post(Object event) {
        com.raldazo.app.util.EventBus.getInstance().post(event);
    }
}
