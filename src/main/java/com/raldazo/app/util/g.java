package com.raldazo.app.util;

/** Another name for the one EventBus: a() is getInstance, b(object) is unregister. */
public class g {

    private static final g INSTANCE = new g();

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    public void b(Object object) {
        EventBus.getInstance().unregister(object);
    }
}
