/*
 * Stand-in for the DecoView arc library (see README). The arc drawing is not rebuilt: the view
 * keeps its series and moves a series to an event's value once the event's delay has passed.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        return series.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SeriesItem item = series.get(event.getIndex());
                item.setPosition(event.getEndPosition());
                invalidate();
            }
        }, event.getDelay());
    }

    /** Drops the events still waiting for their delay. */
    public void executeReset() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The value series index now shows. */
    public float getSeriesPosition(int index) {
        return series.get(index).getPosition();
    }
}
