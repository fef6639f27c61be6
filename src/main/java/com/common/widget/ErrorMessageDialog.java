/*
 * Centred dialog with an optional title, an optional message and one confirm button. It is driven
 * by a static, lazily created Builder that is shared by all callers and holds one dialog
 * reference. Builder.show refreshes the texts of a dialog already on screen. Otherwise it creates
 * a dialog for the given context, and that dialog's dismiss listener clears the held reference.
 * The dialog's own show does nothing unless the context is a DialogActivityInterface reporting
 * isRunning. It inflates the layout only after the window is shown, then copies the Builder's
 * title, message and listener into the views, sizes the window to four fifths of the screen width
 * and makes the dialog non-cancelable.
 */
package com.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.common.R;

/**
 * 描述 ：显示提示信息
 */
public class ErrorMessageDialog extends Dialog {

    private static final String TAG = ErrorMessageDialog.class.getSimpleName();

    /**
     * Builder.show compares this by identity to decide whether a new dialog is needed for the
     * caller's context.
     */
    private Context mContext;

    private View dialog_container;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_sure;
    private View.OnClickListener listener;

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    /**
     * Only this constructor sets builder, and show reads builder's fields, so a dialog that gets
     * shown has to be created through this constructor.
     */
    public ErrorMessageDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.common_dialog_custom);
        this.builder = builder;
        this.mContext = context;
    }

    public ErrorMessageDialog(@NonNull Context context) {
        super(context, R.style.common_dialog_custom);
        this.mContext = context;
    }

    public ErrorMessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected ErrorMessageDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * 显示dialog
     */
    @Override
    public void show() {
        // A context that is not a DialogActivityInterface, or one whose isRunning returns false,
        // makes show return without showing anything.
        if (mContext instanceof DialogActivityInterface) {
            DialogActivityInterface mAct = (DialogActivityInterface) mContext;
            boolean running = mAct.isRunning();
            if (!running) {
                return;
            }
        } else {
            return;
        }
        // super.show runs before setContentView and the view lookups, so setMessage and
        // setTxtTitle need the views that only exist once show has passed this point.
        super.show();
        this.getWindow().setGravity(Gravity.CENTER);//设置dialog显示的位置
        setContentView(R.layout.common_error_dialog_layout2);
        dialog_container = findViewById(R.id.dialog_container);//弹框布局
        tv_title = dialog_container.findViewById(R.id.tv_title);
        tv_message = dialog_container.findViewById(R.id.tv_message);
        tv_sure = dialog_container.findViewById(R.id.tv_sure);

        listener = builder.listener;//按钮点击事件

        setMessage(builder.message);
        setTxtTitle(builder.title);
        //确定按钮点击事件
        tv_sure.setOnClickListener(builder.listener);

        // The cast requires mContext to be an Activity as well as a DialogActivityInterface.
        WindowManager manager = ((Activity) mContext).getWindowManager();//获取屏幕高宽
        Display d = manager.getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();//获取参数
        p.format = PixelFormat.TRANSPARENT;//对话框透明
        // On a display 1080 px wide, the dialog is 1080 * 4 / 5 = 864 px wide.
        p.width = (d.getWidth() * 4 / 5);//对话框的宽度为手机屏幕宽的4/5
        this.getWindow().setAttributes(p);//重新设置dialog参数

        setCancelable(false);//无法取消弹框
        setCanceledOnTouchOutside(false);//点击外部无法取消弹框
    }

    @Override
    public void create() {
        super.create();
    }

    public void setMessage(String message) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the message
        // line instead of leaving a blank gap.
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
    }

    public void setTxtTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        // Calling dismiss on a dialog that is not showing does nothing.
        if (isShowing()) {
            super.dismiss();
        }

    }

    private Builder builder;

    public static class Builder {
        /**
         * newBuilder always returns this one object, so a title, message or listener set by one
         * caller stays for the next caller unless it is overwritten.
         */
        private static Builder mBuilder;


        public static Builder newBuilder() {
            if (mBuilder == null) {
                mBuilder = new Builder();
            }
            return mBuilder;
        }

        /**
         * The dialog currently held; it is cleared by its dismiss listener, or in show when its
         * activity has been destroyed.
         */
        private ErrorMessageDialog mErrorMessageDialog;
        public String title;
        public String message;
        public View.OnClickListener listener;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBtnListener(View.OnClickListener listener) {
            this.listener = listener;
            // If the dialog already has its views, the new listener takes effect at once;
            // otherwise the dialog's show copies it in when the views are created.
            if (mErrorMessageDialog != null && mErrorMessageDialog.tv_sure != null) {
                mErrorMessageDialog.tv_sure.setOnClickListener(listener);
            }

            return this;
        }

        public ErrorMessageDialog show(Context context) {
            // A dialog whose activity was destroyed went with its window, so a new one is built.
            if (mErrorMessageDialog != null && mErrorMessageDialog.mContext instanceof Activity
                    && ((Activity) mErrorMessageDialog.mContext).isDestroyed()) {
                mErrorMessageDialog = null;
            }
            // A dialog already on screen gets only its texts replaced here; its button listener
            // changes only through setBtnListener.
            if (mErrorMessageDialog != null && mErrorMessageDialog.isShowing()) {
                mErrorMessageDialog.setMessage(message);
                mErrorMessageDialog.setTxtTitle(title);
                return mErrorMessageDialog;
            }
            // A new dialog is made when none is held or the caller passes a different context
            // object; the same context with a hidden dialog reuses that dialog.
            if (mErrorMessageDialog == null || mErrorMessageDialog.mContext != context) {
                mErrorMessageDialog = new ErrorMessageDialog(context, this);
                mErrorMessageDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference on dismiss makes the next Builder.show create a
                        // fresh dialog.
                        mErrorMessageDialog = null;
                    }
                });
            }
            // This returns early without showing if the running check in the dialog's show fails,
            // yet the instance is still returned and kept.
            mErrorMessageDialog.show();
            return mErrorMessageDialog;
        }
    }
}
