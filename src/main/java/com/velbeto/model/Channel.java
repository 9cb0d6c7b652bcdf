package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Series (same fields; the velbeto accessor names are there). */
public class Channel extends com.raldazo.app.model.Series {
}
