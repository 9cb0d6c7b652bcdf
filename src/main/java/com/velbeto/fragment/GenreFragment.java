package com.velbeto.fragment;

/** The genre tab: the app's one genre list, com.raldazo.app.fragment.GenreFragment. */
public class GenreFragment extends com.raldazo.app.fragment.GenreFragment {
}
