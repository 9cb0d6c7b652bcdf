package com.velbeto.util.events;

/** The other tree's name for com.raldazo.app.util.event.ExitEvent. */
public class ExitEvent extends com.raldazo.app.util.event.ExitEvent {
}
