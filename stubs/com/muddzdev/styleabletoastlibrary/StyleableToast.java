/* Stand-in for the StyleableToast library (see README): a toast with the given text, colours and icon. */
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the text in a padded TextView that is set as the toast's view, with the icon drawn on its
 * left.
 */
public class StyleableToast {
    private final Toast toast;
    private final TextView textView;

    public StyleableToast(Context context, String text, int duration) {
        toast = Toast.makeText(context, text, duration);
        textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(32, 16, 32, 16);
        textView.setCompoundDrawablePadding(16);
        toast.setView(textView);
    }

    public void setBackgroundColor(int color) {
        textView.setBackground(new ColorDrawable(color));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIcon(int iconRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setMaxAlpha() {
        textView.getBackground().setAlpha(255);
    }

    public void show() {
        toast.show();
    }
}
