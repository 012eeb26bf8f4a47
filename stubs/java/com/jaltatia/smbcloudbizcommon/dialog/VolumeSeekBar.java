// Stand-in for the TP common UI library's VolumeSeekBar: a 0-100 seek bar reporting drags and the
// value where the user lets go.
package com.jaltatia.smbcloudbizcommon.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VolumeSeekBar extends AppCompatSeekBar {

    public interface ResponseOnTouch {
        void onTouchResponse(int progress);

        void onTouchFinish(int progress);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setResponseOnTouch(ResponseOnTouch response) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) response.onTouchResponse(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                response.onTouchFinish(seekBar.getProgress());
            }
        });
    }
}
