package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Movie. */
public class Movie extends com.raldazo.app.model.Movie {
}
