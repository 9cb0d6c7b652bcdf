/*
 * Carries one exit flag, false until set, through the event bus.
 */
package com.raldazo.app.util.event;

/** Posted on back from a details screen; the screens set exit to false. */
public class ExitEvent {

    private boolean exit;

    public ExitEvent() {
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }
}
