package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.AdHelper. */
public class AdHelper extends com.raldazo.app.util.AdHelper {
}
