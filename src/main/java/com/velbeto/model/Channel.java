package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Series. */
public class Channel extends com.raldazo.app.model.Series {
}
