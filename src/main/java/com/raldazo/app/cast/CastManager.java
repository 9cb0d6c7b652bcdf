// Stand-in for a Chromecast session wrapper: no Cast framework (play-services-cast, mediarouter)
// is served, so no device is ever found. The static `connected` flag, set with setConnected(),
// stands for a Cast device session; the player sends nothing.
package com.raldazo.app.cast;

import android.app.Activity;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A screen's handle on the Cast session: made with getInstance(activity), then init().
 */
public class CastManager {

    // The Cast device session; none unless a test (or a future real session) sets one.
    private static boolean connected = false;

    // Live managers, told when the session starts or ends. Weak, so screens are not kept.
    private static final Set<CastManager> MANAGERS = Collections.newSetFromMap(new WeakHashMap<CastManager, Boolean>());

    /**
     * One player per manager, made with it; getPlayer() always returns this same instance.
     */
    private final CastPlayer player = new CastPlayer();
    /**
     * Null until setCastListener is called; setConnected skips managers that have none.
     */
    private CastListener listener;

    // The activity would host the Cast button; the stand-in has no use for it.
    private CastManager() {
    }

    /**
     * Returns a new manager on every call, not a shared one, and ignores the activity; each screen
     * must call init() on its own manager to be told of session changes.
     */
    public static CastManager getInstance(Activity activity) {
        return new CastManager();
    }

    /** Starts listening for the session. */
    public CastManager init() {
        // Locked because setConnected copies the same set from whichever thread calls it, and a
        // WeakHashMap-backed set has no locking of its own.
        synchronized (MANAGERS) {
            MANAGERS.add(this);
        }
        return this;
    }

    /**
     * Reads the one static flag, so every manager reports the same session state.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Starts (true) or ends (false) the stand-in Cast session. Each initialised manager's listener
     * hears onConnecting and onConnected, or onDisconnected and onConnectionChanged.
     */
    public static void setConnected(boolean value) {
        // A call with the current value returns at once, so listeners hear each change only once:
        // setConnected(true) twice gives one onConnecting and onConnected pair.
        if (connected == value) {
            return;
        }
        connected = value;
        ArrayList<CastManager> managers;
        synchronized (MANAGERS) {
            // Callbacks run on this copy, outside the lock, so a listener that calls init() on
            // another manager does not change the set being iterated.
            managers = new ArrayList<>(MANAGERS);
        }
        for (CastManager manager : managers) {
            CastListener listener = manager.listener;
            if (listener == null) {
                continue;
            }
            if (value) {
                listener.onConnecting();
                listener.onConnected();
            } else {
                listener.onDisconnected();
                listener.onConnectionChanged();
            }
        }
    }

    /** Would add the media-route (Cast) button; with no Cast framework there is none to add. */
    public void setupMenu(Menu menu) {
    }

    /**
     * Replaces any earlier listener; passing null stops this manager's notifications while it
     * stays registered.
     */
    public void setCastListener(CastListener listener) {
        this.listener = listener;
    }

    public CastPlayer getPlayer() {
        return player;
    }

    /** Plays media on the device; with no device there is nothing to send. */
    public static class CastPlayer {

        /**
         * Accepts the info and keeps nothing; no field changes.
         */
        public void load(CastInfo info) {
        }
    }

    /** Session callbacks; a screen overrides the ones it needs. */
    public abstract static class CastListener {

        /**
         * Every callback has an empty body, so a subclass overrides only the ones it needs.
         */
        public void onConnecting() {
        }

        public void onConnected() {
        }

        public void onDisconnected() {
        }

        public void onConnectionChanged() {
        }
    }
}
