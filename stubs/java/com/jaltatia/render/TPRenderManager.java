// Stand-in for the TP renderer's TPRenderManager: keeps program listeners per render handle and gives each
// new program (stream) a render view.
package com.jaltatia.render;

import android.content.Context;

import com.jaltatia.render.video.TPRenderInterface;
import com.jaltatia.render.video.TPTextureGLRenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TPRenderManager {
    private static final TPRenderManager INSTANCE = new TPRenderManager();
    private final Map<Long, List<OnProgramChangeListener>> listeners = new HashMap<>();

    public interface OnProgramChangeListener {
        void onProgramAdd(TPRenderInterface view, long handle, TPRenderManager renderManager);

        int getVideoFrameType(long handle);

        Context onGetContext(long handle);

        boolean isNeedToSetVertexCoordinatesUpdateListener(long handle);

        boolean createSubVideoView(long videoHandle);
    }

    public static TPRenderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerProgramChangeListener(long handle, OnProgramChangeListener listener) {
        List<OnProgramChangeListener> list = listeners.computeIfAbsent(handle, h -> new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeProgramChangeListener(long handle, OnProgramChangeListener listener) {
        List<OnProgramChangeListener> list = listeners.get(handle);
        if (list != null) list.remove(listener);
    }

    public synchronized void removeProgramChangeListener(OnProgramChangeListener listener) {
        for (List<OnProgramChangeListener> list : listeners.values()) list.remove(listener);
    }

    /** Called by the media engine when the first frame of the stream with this handle is ready. */
    public void addProgram(long handle) {
        List<OnProgramChangeListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(handle, new ArrayList<>()));
        }
        for (OnProgramChangeListener l : list) {
            l.onProgramAdd(new TPTextureGLRenderView(l.onGetContext(handle)), handle, this);
        }
    }
}
