package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Genre. */
public class Address extends com.raldazo.app.model.Genre {
}
