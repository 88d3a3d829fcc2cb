package com.google.android.material.datepicker;

/**
 * Stand-in for the material library's calendar, under a shortened name, with its selector mode
 * ({@link #X}, 1 or 2) and {@link #G} that sets it. The app never creates one.
 */
public class k_2 {

    public int X;

    public void G(int mode) {
        X = mode;
    }
}
