// Stand-in for the TP renderer's GL texture view: a plain black View the player hands to the screen.
package com.jaltatia.render.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TPTextureGLRenderView extends View implements TPRenderInterface {
    public TPTextureGLRenderView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
