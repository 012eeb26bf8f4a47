// Stand-in for the TP common UI library's TouchButton: an image button reporting press and release
// (hold to talk).
package com.jaltatia.smbcloudbizcommon.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchButton extends AppCompatImageView {

    public interface OnUpdateButtonStatus {
        void onReleaseButton(View view);

        void onTouchButton(View view);
    }

    private OnUpdateButtonStatus callback;

    public TouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnUpdateButtonStatus callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (callback != null) callback.onTouchButton(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (callback != null) callback.onReleaseButton(this);
                break;
            default:
                break;
        }
        return true;
    }
}
