package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.Comment. */
public class Comment extends com.raldazo.app.model.Comment {
}
