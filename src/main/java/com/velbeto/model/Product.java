package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.TvShow. */
public class Product extends com.raldazo.app.model.TvShow {
}
