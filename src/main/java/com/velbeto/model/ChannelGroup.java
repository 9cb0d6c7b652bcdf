package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Slider. */
public class ChannelGroup extends com.raldazo.app.model.Slider {
}
