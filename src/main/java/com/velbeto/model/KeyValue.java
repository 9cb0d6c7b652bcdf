package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.SeasonItem. */
public class KeyValue extends com.raldazo.app.model.SeasonItem {
}
