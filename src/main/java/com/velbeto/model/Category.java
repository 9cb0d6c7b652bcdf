package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.RecentItem. */
public class Category extends com.raldazo.app.model.RecentItem {
}
