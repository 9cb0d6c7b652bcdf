package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.NetworkUtil (its static members are inherited). */
public class NetworkUtil extends com.raldazo.app.util.NetworkUtil {
}
