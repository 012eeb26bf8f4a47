// Stand-in for the TP cloud SDK's TimeAxisLayoutManager: a one-day time axis (a horizontal RecyclerView of
// one-minute cells, coloured where a recording of the chosen event types exists) with a centre cursor.
// Dragging it reports the time under the cursor; the player's time moves it.
package com.jaltatia.smbdeveplatsdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.smbdeveplatsdk.bean.PlaybackEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeAxisLayoutManager {
    private static final int MINUTES = 24 * 60;
    private static final int GMT8_OFFSET = 8 * 3600;

    public interface OnTimeAxisLayoutUpdateListener {
        void onUpdatePlayTime(int playTime, boolean isManual);

        void onPlayAtTime(int playTime);
    }

    private final int[] minuteTypes = new int[MINUTES];
    private List<PlaybackEvent> events = new ArrayList<>();
    private int[] eventTypes = new int[0];
    private RecyclerView axis;
    private View cursor;
    private int cellPx;
    private boolean dragging;
    private OnTimeAxisLayoutUpdateListener listener;

    public void setOnTimeAxisLayoutUpdateListener(OnTimeAxisLayoutUpdateListener listener) {
        this.listener = listener;
    }

    public void addViewSafely(FrameLayout container) {
        if (axis == null) create(container.getContext());
        for (View v : new View[]{axis, cursor}) {
            if (v.getParent() == container) continue;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        }
        if (axis.getParent() == null) container.addView(axis, new FrameLayout.LayoutParams(-1, -1));
        if (cursor.getParent() == null) {
            container.addView(cursor, new FrameLayout.LayoutParams(Math.max(2, cellPx / 2), -1, Gravity.CENTER_HORIZONTAL));
        }
    }

    private void create(Context context) {
        cellPx = Math.max(2, Math.round(4 * context.getResources().getDisplayMetrics().density));
        axis = new RecyclerView(context);
        axis.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        axis.setClipToPadding(false);
        // Half the width on each side lets 00:00 and 23:59 reach the centre cursor.
        axis.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (v.getPaddingLeft() != (r - l) / 2) v.setPadding((r - l) / 2, 0, (r - l) / 2, 0);
        });
        axis.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(cellPx, -1));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                int flags = minuteTypes[position];
                holder.itemView.setBackgroundColor((flags & 0x02) != 0 ? 0xFFFF9800
                        : flags != 0 ? 0xFF2196F3 : position % 60 == 0 ? 0xFFBDBDBD : 0xFFEEEEEE);
            }

            @Override
            public int getItemCount() {
                return MINUTES;
            }
        });
        axis.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                    dragging = false;
                    if (listener != null) listener.onPlayAtTime(centerTime());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dragging && listener != null) listener.onUpdatePlayTime(centerTime(), true);
            }
        });
        cursor = new View(context);
        cursor.setBackgroundColor(Color.RED);
    }

    /** Seconds in the day under the centre cursor. */
    private int centerTime() {
        int centerX = axis.getWidth() / 2;
        View cell = axis.findChildViewUnder(centerX, axis.getHeight() / 2f);
        if (cell == null) return 0;
        int seconds = axis.getChildAdapterPosition(cell) * 60 + (centerX - cell.getLeft()) * 60 / cellPx;
        return Math.max(0, Math.min(MINUTES * 60 - 1, seconds));
    }

    public void updateCurrentTime(int playTime) {
        updateCurrentTime(playTime, false);
    }

    /** Moves the cursor to playTime (seconds in the day); while the user drags, only when forced. */
    public void updateCurrentTime(int playTime, boolean force) {
        if (dragging && !force) return;
        if (axis != null) {
            ((LinearLayoutManager) axis.getLayoutManager())
                    .scrollToPositionWithOffset(playTime / 60, -(playTime % 60) * cellPx / 60);
        }
        if (listener != null) listener.onUpdatePlayTime(playTime, false);
    }

    public void updatePlaybackList(List<PlaybackEvent> videos, int[] eventTypes) {
        events = new ArrayList<>(videos);
        changeEventType(eventTypes);
    }

    public void changeEventType(int[] eventTypes) {
        this.eventTypes = eventTypes.clone();
        Arrays.fill(minuteTypes, 0);
        for (PlaybackEvent e : events) {
            int flags = VMSPlayerManager.matchedTypes(e, this.eventTypes);
            if (flags == 0) continue;
            long dayStart = e.getStartTime() - Math.floorMod(e.getStartTime() + GMT8_OFFSET, 86400L);
            int from = (int) Math.max(0, (e.getStartTime() - dayStart) / 60);
            int to = (int) Math.min(MINUTES - 1, (e.getEndTime() - dayStart) / 60);
            for (int m = from; m <= to; m++) minuteTypes[m] |= flags;
        }
        if (axis != null && axis.getAdapter() != null) axis.getAdapter().notifyDataSetChanged();
    }

    public void resetStatus() {
        dragging = false;
        updatePlaybackList(new ArrayList<>(), eventTypes);
    }
}
