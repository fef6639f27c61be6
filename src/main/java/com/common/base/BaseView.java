/*
 * Callbacks a screen implements to show or dismiss a loading dialog and to show an error message.
 */
package com.common.base;

public interface BaseView {

    void showLoadingDialog();

    void dismiDialog();

    void showErrorDialog(String errorMsg);
}
