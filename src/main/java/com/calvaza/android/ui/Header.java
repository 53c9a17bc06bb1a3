package com.calvaza.android.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The screen's title bar. It is put as the first child into the header container the screen
 * names, and only this bar is shown, hidden or retitled.
 */
public class Header {

    public final TextView titleView;

    public Header(Activity activity, View container) {
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        ((ViewGroup) container).addView(titleView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
