// Stand-in for the TP common UI library's TipsDialog: a title, a message and buttons, reported to
// one listener with the button's number.
package com.jaltatia.smbcloudbizcommon.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class TipsDialog extends DialogFragment {

    public interface OnClickListener {
        void onClick(int which, TipsDialog dialog);
    }

    private final SparseArray<String> buttons = new SparseArray<>();
    private OnClickListener listener;

    /** Button numbers: 1 the left (negative) button, 2 the right (positive) one, others neutral. */
    public static TipsDialog newInstance(String title, String content, boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putBoolean("outside", cancelOnTouchOutside);
        TipsDialog dialog = new TipsDialog();
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public TipsDialog addButton(int which, String text) {
        buttons.put(which, text);
        return this;
    }

    public TipsDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "TipsDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"));
        for (int i = 0; i < buttons.size(); i++) {
            int which = buttons.keyAt(i);
            android.content.DialogInterface.OnClickListener click = (d, w) -> {
                if (listener != null) listener.onClick(which, this);
            };
            if (which == 1) builder.setNegativeButton(buttons.valueAt(i), click);
            else if (which == 2) builder.setPositiveButton(buttons.valueAt(i), click);
            else builder.setNeutralButton(buttons.valueAt(i), click);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean("outside"));
        return dialog;
    }
}
