package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Language. */
public class Banner extends com.raldazo.app.model.Language {
}
