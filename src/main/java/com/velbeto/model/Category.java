package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.RecentItem (same fields; the velbeto accessor names are there). */
public class Category extends com.raldazo.app.model.RecentItem {
}
