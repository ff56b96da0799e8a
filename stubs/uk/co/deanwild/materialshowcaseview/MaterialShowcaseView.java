/*
 * Stand-in for MaterialShowcaseView (see README): a dimmed layer over the activity with the
 * item's content text and a dismiss button. The highlight around the target is not drawn.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final TextView contentText;
    private final Button dismissButton;
    /** Run after the user dismisses this item; set by the sequence. */
    Runnable onDismissed;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(0xDD000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        contentText = new TextView(activity);
        contentText.setTextColor(Color.WHITE);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
                // The layer is removed at once, without the fade-out the library plays by default.
                if (onDismissed != null) {
                    onDismissed.run();
                }
            }
        });
        box.addView(contentText);
        box.addView(dismissButton);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        /**
         * The target is ignored in this stub, unlike the library, which keeps it and spotlights
         * that view through the dimmed layer.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissButton.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentText.setText(text);
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
