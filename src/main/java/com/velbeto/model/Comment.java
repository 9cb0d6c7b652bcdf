package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Comment (same fields; the velbeto accessor names are there). */
public class Comment extends com.raldazo.app.model.Comment {
}
