/*
 * Forwards register, unregister and post to the EventBus singleton; it holds no bus of its own, so
 * posts reach every subscriber.
 */
package com.raldazo.app.util;

/** Another name for the one EventBus. */
public class GlobalBus {

    private static final GlobalBus INSTANCE = new GlobalBus();

    private GlobalBus() {
    }

    public static GlobalBus getBus() {
        return INSTANCE;
    }

    public void register(Object object) {
        EventBus.getInstance().register(object);
    }

    public void unregister(Object object) {
        EventBus.getInstance().unregister(object);
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }
}
