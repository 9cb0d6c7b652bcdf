package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.SeasonItem (same fields; the velbeto accessor names are there). */
public class KeyValue extends com.raldazo.app.model.SeasonItem {
}
