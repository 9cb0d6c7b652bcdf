package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Genre (same fields; the velbeto accessor names are there). */
public class Address extends com.raldazo.app.model.Genre {
}
