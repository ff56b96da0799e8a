/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (see README): shows its items one
 * after another, each after the config's delay; each dismissal calls the listener with the item
 * and its position. A sequence id that has run to its end does not show again.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String doneKey;
    private final SharedPreferences prefs;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSequenceItemDismissedListener listener;
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        doneKey = "done_" + sequenceId;
        prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.listener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    /**
     * Progress is saved only after the last item is dismissed, so a sequence left partway starts
     * again from its first item; the library also saves the position after each item and resumes
     * from there.
     */
    public void start() {
        if (!prefs.getBoolean(doneKey, false)) {
            showItem(0);
        }
    }

    private void showItem(final int position) {
        if (position == items.size()) {
            prefs.edit().putBoolean(doneKey, true).apply();
            return;
        }
        final MaterialShowcaseView item = items.get(position);
        item.onDismissed = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss(item, position);
                }
                showItem(position + 1);
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                item.show(activity);
            }
        }, config.getDelay());
    }
}
