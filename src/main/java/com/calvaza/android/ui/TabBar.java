package com.calvaza.android.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tab bar as a view: it takes the place of the screen's footer view (same position, layout
 * parameters and id) and holds it, so findViewById on the tab bar finds the tabs.
 */
public class TabBar extends FrameLayout {

    public TabBar(Activity activity, View footer) {
        super(activity);
        ViewGroup parent = (ViewGroup) footer.getParent();
        int index = parent.indexOfChild(footer);
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        setId(footer.getId());
        footer.setId(View.NO_ID);
        parent.removeViewAt(index);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, index, params);
    }
}
