// Stand-in for the Ezviz Open SDK's Utils: sizing of the play view.
package com.videogo.util;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

public class Utils {
    /**
     * Play view for a picture of playW x playH (its aspect scaled by ratio): full screen width in portrait,
     * the largest fit into the screen in landscape.
     */
    public static RelativeLayout.LayoutParams getPlayViewLp(double ratio, int orientation, int playW, int playH,
                                                            int screenW, int screenH) {
        double aspect = playW == 0 ? 0 : ratio * playH / playW;
        int w = screenW;
        int h = (int) (w * aspect);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && h > screenH && aspect > 0) {
            h = screenH;
            w = (int) (h / aspect);
        }
        return new RelativeLayout.LayoutParams(w, h);
    }
}
