package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.UrlFetchTask. */
public class SignatureTask extends com.raldazo.app.util.UrlFetchTask {
}
