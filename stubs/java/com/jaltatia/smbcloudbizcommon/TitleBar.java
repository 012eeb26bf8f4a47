// Stand-in for the TP common UI library's TitleBar: back button on the left, title and sub-title
// centred, divider at the bottom.
package com.jaltatia.smbcloudbizcommon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

    private final ImageButton leftImage;
    private final TextView centerText;
    private final TextView centerSubText;
    private final View divider;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int barHeight = dp(48);
        setMinimumHeight(barHeight);
        setBackgroundColor(Color.WHITE);

        leftImage = new ImageButton(context);
        leftImage.setBackgroundColor(Color.TRANSPARENT);
        leftImage.setImageResource(R.drawable.tpfoundation_back_dark);
        addView(leftImage, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        centerText = new TextView(context);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        centerText.setTextColor(Color.BLACK);
        centerSubText = new TextView(context);
        centerSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        centerSubText.setTextColor(Color.DKGRAY);
        centerSubText.setVisibility(GONE);
        center.addView(centerText);
        center.addView(centerSubText);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        centerParams.leftMargin = barHeight;
        centerParams.rightMargin = barHeight;
        addView(center, centerParams);

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void updateBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }

    public void updateLeftImage(int resId, View.OnClickListener listener) {
        leftImage.setImageResource(resId);
        updateLeftImage(listener);
    }

    public void updateLeftImage(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public void updateDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    public void updateCenterText(String text) {
        centerText.setText(text);
    }

    public void updateCenterText(String text, int color) {
        centerText.setText(text);
        centerText.setTextColor(color);
    }

    public void updateCenterSubText(String text, int color) {
        centerSubText.setText(text);
        centerSubText.setTextColor(color);
        centerSubText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
