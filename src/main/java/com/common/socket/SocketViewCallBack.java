/*
 * Abstract socket callback extended with a hook that receives a view to report to.
 */
package com.common.socket;

import android.view.View;

/**
 * A SocketCallBack that also gets the view it reports to.
 */
public abstract class SocketViewCallBack extends SocketCallBack {

    public abstract void addView(View view);
}
