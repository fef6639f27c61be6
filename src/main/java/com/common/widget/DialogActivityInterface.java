/*
 * Lets dialog code ask an activity whether it is still running before showing anything on it.
 */
package com.common.widget;

/**
 * An activity that says whether it is still running, so dialogs are shown only on a live one.
 */
public interface DialogActivityInterface {

    boolean isRunning();
}
