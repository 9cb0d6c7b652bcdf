package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.ThemeHelper. */
public class ThemeHelper extends com.raldazo.app.util.ThemeHelper {
}
