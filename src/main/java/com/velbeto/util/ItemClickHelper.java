package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.ClickNavigator. */
public class ItemClickHelper extends com.raldazo.app.util.ClickNavigator {
}
