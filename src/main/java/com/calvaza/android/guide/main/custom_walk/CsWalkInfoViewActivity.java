package com.calvaza.android.guide.main.custom_walk;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.data.SightDatabase;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.skobbler.ngx.routing.SKRouteInfo;

/**
 * Info screen of a custom walk (extra "tourId"). The base class routes it through its sights' via
 * points and stores the route's length; this screen adds editing the walk.
 */
public class CsWalkInfoViewActivity extends WalkInfoViewBaseActivity {

    @Override
    public void ShowActionsMenu(final Tour tour) {
        // As the base menu for a custom walk (no text size), plus "edit walk".
        optionsButton.setEnabled(false);

        final CustomActionsMenuDialog dialog = new CustomActionsMenuDialog(this, tour, R.layout.tour_actions_menu);
        if (!dialog.isShowing())
            dialog.show();

        dialog.findViewById(R.id.getDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showTourOnMap();
            }
        });

        View editView = dialog.findViewById(R.id.editWalk);
        editView.setVisibility(View.VISIBLE);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editWalk();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                optionsButton.setEnabled(true);
            }
        });
    }

    /**
     * Opens the walk editor on a fresh copy of this walk, so changes left unsaved there do not
     * show here.
     */
    public void editWalk() {
        CWActivity.setCustomTour(SightDatabase.getInstance(this).getTour(tourId));
        CWActivity.setCustomTourInEditMode(true);
        startActivity(new Intent(this, CWNameActivity.class));
    }

    @Override
    public void onResume() {
        // A save in the editor sets needsRefresh; the walk is then read again so its name, sights
        // and length show the saved state.
        if (needsRefresh) {
            initWalkInfo();
        }
        super.onResume();
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        // A walk saved before the editor's route step keeps its old length, so a length that
        // differs from the route through its sights is cleared and the base stores the new one.
        if (tour.getDistanceInMeters() != routeInfo.getDistance()) {
            tour.setDistanceInMeters(0);
        }
        super.onRouteCalculationCompleted(routeInfo);
    }
}
