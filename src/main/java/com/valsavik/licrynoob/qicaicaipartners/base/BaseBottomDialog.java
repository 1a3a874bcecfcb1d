/*
 * Base for dialogs pinned to the bottom of the screen: subclasses supply a layout and bind its
 * views, and can override the dim amount, outside-touch cancelling and height. The lifecycle order
 * matters. onCreate sets the no-title style, onCreateView configures the dialog, stores its window
 * and inflates and binds the layout, and onStart, which relies on that stored window, applies the
 * full width, height, dim and bottom gravity.
 */
package com.valsavik.licrynoob.qicaicaipartners.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valsavik.licrynoob.qicaicaipartners.R;

public abstract class BaseBottomDialog extends DialogFragment{

    public static final String TAG = "BaseBottomDialog";

    private Window mWindow;
    private static final float DEFAULT_DIM_AMOUNT = 0.2f;
    protected View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(getCancelOutside());
        mWindow = dialog.getWindow();
        if (mWindow == null) {
            throw new IllegalArgumentException("no dialog window!, check the param like context");
        }
        // The title feature has to be requested before content is added to the window, so this
        // runs before the layout is attached.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mRootView = inflater.inflate(getLayoutId(), container, false);
        bindView(mRootView);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();

        layoutParams.dimAmount = getDimAmount();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only a positive value fixes the height: returning 600 gives a window 600 pixels high,
        // while the default -1, or zero, falls back to WRAP_CONTENT.
        if (getDialogHeight() > 0) {
            layoutParams.height = getDialogHeight();
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(layoutParams);
    }


    public float getDimAmount() {
        return DEFAULT_DIM_AMOUNT;
    }

    public boolean getCancelOutside() {
        return true;
    }

    public int getDialogHeight() {
        return -1;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void bindView(View view);

    /**
     * Valid only once mRootView is inflated, that is, from bindView onward.
     */
    protected <T extends View> T byId(int viewId) {
        return mRootView.findViewById(viewId);
    }

}
