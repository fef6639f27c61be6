/*
 * Shows a modal loading dialog with an optional message. The Builder is one shared instance from
 * getBuilder that holds the message and at most one live dialog. Builder.show either updates the
 * text of a dialog already on screen or builds and shows one, and the dismiss listener clears the
 * reference. The context must be an Activity, since both the dialog's show and the Builder cast
 * it.
 */
package com.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.common.R;

/**
 * 加载Dialog
 */

public class LoadingDialog extends Dialog {

    /**
     * Assigned only inside show(), so setMessage needs show to have run first.
     */
    private TextView txtMessage;
    /**
     * Source of the message on show; it is null for every constructor except the Builder one, and
     * then the message view is hidden.
     */
    private Builder builder;
    private Context mContext;

    public LoadingDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.common_loading_dialog);
        this.builder = builder;
        this.mContext = context;
    }

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.common_loading_dialog);
        this.mContext = context;
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    public void show() {
        super.show();
        getWindow().setGravity(Gravity.CENTER);
        // The content view is set after super.show() on every call, so the message view is looked
        // up again each time.
        setContentView(R.layout.common_loading_dialog_layout);
        txtMessage = findViewById(R.id.txtMessage);
        setMessage(builder != null ? builder.txtMessage : null);

        WindowManager windowManager = ((Activity) mContext).getWindowManager();

        windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.format = PixelFormat.TRANSPARENT;

        getWindow().setAttributes(lp);

        // Back presses and outside touches never close it; it closes only through dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void create() {
        super.create();
    }

    /**
     * GONE rather than INVISIBLE, so an empty or null message collapses the view's space in the
     * layout.
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(message);
        }
    }

    public static class Builder {
        /**
         * Created lazily on first getBuilder, so every caller shares the same message and tracked
         * dialog.
         */
        private static Builder builder;
        public String txtMessage;
        /**
         * The one dialog this builder tracks; nulled on dismiss so the next show builds a fresh
         * dialog.
         */
        private LoadingDialog mLoadingDialog;

        public static Builder getBuilder() {
            if (builder == null) {
                builder = new Builder();
            }
            return builder;
        }

        public Builder setMessage(String message) {
            // Only stored here; a dialog already showing picks it up on the next show(Context).
            txtMessage = message;
            return this;
        }

        public LoadingDialog show(Context mContext) {
            // A dialog whose activity was destroyed went with its window, so a new one is built.
            if (mLoadingDialog != null && ((Activity) mLoadingDialog.mContext).isDestroyed()) {
                mLoadingDialog = null;
            }
            // Already visible: the text is updated in place and the same dialog is returned, so no
            // second dialog is stacked.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.setMessage(txtMessage);
                return mLoadingDialog;
            }
            // A tracked dialog that exists but is hidden is shown again as is, still bound to its
            // original context.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(mContext, this);
                mLoadingDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mLoadingDialog = null;
                    }
                });
            }
            mLoadingDialog.show();
            return mLoadingDialog;
        }

        public void dismiss() {
            // Does nothing when no dialog is tracked or it is hidden; the dismiss listener also
            // nulls the field.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }
    }
}
