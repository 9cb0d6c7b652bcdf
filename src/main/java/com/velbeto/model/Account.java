package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Episode. */
public class Account extends com.raldazo.app.model.Episode {
}
