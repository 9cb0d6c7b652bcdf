package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Slider (same fields; the velbeto accessor names are there). */
public class ChannelGroup extends com.raldazo.app.model.Slider {
}
