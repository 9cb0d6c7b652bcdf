package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Episode (same fields; the velbeto accessor names are there). */
public class Account extends com.raldazo.app.model.Episode {
}
