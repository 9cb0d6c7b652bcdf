package com.velbeto.model;

/** The other tree's name for com.raldazo.app.model.AboutInfo. */
public class UserInfo extends com.raldazo.app.model.AboutInfo {
}
