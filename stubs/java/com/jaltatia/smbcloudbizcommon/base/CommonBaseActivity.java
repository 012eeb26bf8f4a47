// Stand-in for the TP common UI library's CommonBaseActivity: the base of the player screens
// (status/navigation bar hooks, toasts, a loading dialog, a lifecycle-bound coroutine scope).
package com.jaltatia.smbcloudbizcommon.base;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.jaltatia.smbcloudbizcommon.R;
import com.jaltatia.smbcloudbizcommon.TPScreenUtil;

import kotlinx.coroutines.CoroutineScope;

public class CommonBaseActivity extends AppCompatActivity {

    public final String TAG = getClass().getSimpleName();
    private Dialog loadingDialog;

    public String getTAG() {
        return TAG;
    }

    /** Cancelled when the activity is destroyed. */
    public CoroutineScope getMainScope() {
        return LifecycleOwnerKt.getLifecycleScope(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, statusBarColor()));
        window.setNavigationBarColor(ContextCompat.getColor(this, navigationBarColor()));
        WindowCompat.setDecorFitsSystemWindows(window, isFitSystemWindows());
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(needDarkFont());
    }

    /** A colour resource id. */
    public int statusBarColor() {
        return R.color.white;
    }

    /** A colour resource id. */
    public int navigationBarColor() {
        return R.color.white;
    }

    /** False lets the content draw under the status bar. */
    public boolean isFitSystemWindows() {
        return true;
    }

    public boolean needDarkFont() {
        return true;
    }

    public boolean isLandscape() {
        return TPScreenUtil.isLandscape(this);
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(String text, int duration) {
        showToast(text, duration, null);
    }

    /** With a parent, the toast is shown at the parent's vertical centre. */
    public void showToast(String text, int duration, View parent) {
        if (TextUtils.isEmpty(text)) return;
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(this, text, duration);
            if (parent != null) {
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + parent.getHeight() / 2);
            }
            toast.show();
        });
    }

    public void showLoading(String text) {
        showLoading(text, 0);
    }

    /** iResID: an image shown instead of the spinner, 0 for none. */
    public void showLoading(String text, int iResID) {
        runOnUiThread(() -> {
            dismissLoadingNow();
            if (isFinishing()) return;
            int padding = Math.round(24 * getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            if (iResID != 0) {
                ImageView image = new ImageView(this);
                image.setImageResource(iResID);
                content.addView(image);
            } else {
                content.addView(new ProgressBar(this));
            }
            if (!TextUtils.isEmpty(text)) {
                TextView label = new TextView(this);
                label.setText(text);
                content.addView(label);
            }
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(content);
            loadingDialog.show();
        });
    }

    public void dismissLoading() {
        runOnUiThread(this::dismissLoadingNow);
    }

    private void dismissLoadingNow() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingNow();
        super.onDestroy();
    }
}
