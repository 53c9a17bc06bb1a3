package com.calvaza.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u305.R;

/**
 * The options menu of a sight, custom place or walk page, built from the given layout, whose
 * optional items start hidden; the screen shows the ones it offers. Translate opens the sight
 * page's language choice; bookmark and visited, where the layout has them, toggle the sight's flags
 * and have the Sights list built again.
 */
public class CustomActionsMenuDialog extends Dialog {

    public CustomActionsMenuDialog(Activity activity, final Sight sight, int layoutRes) {
        this(activity, layoutRes);
        // Where the layout offers them, bookmark and visited toggle the sight's stored flags.
        View bookmark = findViewById(R.id.bookmarkButt);
        if (bookmark != null) {
            bookmark.setSelected(sight.isBookMarked());
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sight.persistBookMarked(!sight.isBookMarked());
                    AttractionsActivity.forceRefresh = true;
                }
            });
        }
        View visited = findViewById(R.id.visitedButt);
        if (visited != null) {
            visited.setSelected(sight.isStamped());
            visited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sight.persistStamped(!sight.isStamped());
                    AttractionsActivity.forceRefresh = true;
                }
            });
        }
    }

    public CustomActionsMenuDialog(Activity activity, Tour tour, int layoutRes) {
        this(activity, layoutRes);
    }

    private CustomActionsMenuDialog(final Activity activity, int layoutRes) {
        super(activity, R.style.CustomDialogTheme);
        setContentView(layoutRes);
        if (activity instanceof SfgSightInfoViewActivity) {
            findViewById(R.id.translateButt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ((SfgSightInfoViewActivity) activity).showLanguageDialog();
                }
            });
        }
    }

    /**
     * Shows the text-size row; it is marked selected while the large text is on.
     */
    public void showDescritpionTextIcon(boolean large) {
        View row = findViewById(R.id.increaseTextContainer);
        row.setVisibility(View.VISIBLE);
        row.setSelected(large);
    }
}
