package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.CategoryItem. */
public class Post extends com.raldazo.app.model.CategoryItem {
}
