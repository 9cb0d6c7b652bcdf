package com.velbeto.util;

/** The other tree's name for com.raldazo.app.util.ApiRequest. */
public class JsonBuilder extends com.raldazo.app.util.ApiRequest {
}
