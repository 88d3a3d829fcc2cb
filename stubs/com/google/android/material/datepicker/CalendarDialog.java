package com.google.android.material.datepicker;

/**
 * Stand-in for the material library's calendar, with its selector {@link #mode} (1 or 2) and
 * {@link #setMode} that sets it. The app never creates one.
 */
public class CalendarDialog {

    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
