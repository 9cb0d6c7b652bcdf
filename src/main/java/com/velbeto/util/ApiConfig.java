package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.ApiConstants (the same static fields). */
public class ApiConfig extends com.raldazo.app.util.ApiConstants {
}
