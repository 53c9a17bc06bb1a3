/*
 * One instance handles both the sort button and every option in the two dialogs, and it tells them
 * apart by comparing the clicked view with the activity's fields. Any unmatched view is taken as
 * the sort button. Each option applies the current search text together with its choice, then
 * dismisses its dialog.
 */
package app.garrarex.listeners;

import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * Opens the show/sort dialog of the view on screen (map or list) and handles its radio buttons,
 * which get this listener when the dialog opens.
 */
public final class SortClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    @Override
    public final void onClick(View v) {
        CWSelectAttractionsActivity a = activity;
        // Both filter methods expect the search text in lowercase.
        String query = a.searchView.getQuery().toString().toLowerCase();
        if (v == a.mapShowAll || v == a.mapShowMustSee || v == a.mapShowBookmarked || v == a.mapShowPersonal) {
            // Map filter codes: all 0, must-see 1, bookmarked 2, personal 3. The same codes are
            // read back from mapFilter when the dialog opens.
            int filter = (v == a.mapShowAll) ? 0 : (v == a.mapShowMustSee) ? 1 : (v == a.mapShowBookmarked) ? 2 : 3;
            CWSelectAttractionsActivity.filterMapAnnotations(a, filter, query);
            a.sortMapDialog.dismiss();
        } else if (v == a.mapSortCancel) {
            a.sortMapDialog.dismiss();
        } else if (v == a.listShowAll || v == a.listShowMustSee) {
            // Changing the list filter resets the sort to DEFAULT_SORT rather than keeping the
            // current order.
            CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(a.sightAdapter, query,
                    (v == a.listShowAll) ? 0 : 1, CWSelectAttractionsActivity.DEFAULT_SORT);
            a.sortListDialog.dismiss();
        } else if (v == a.listSortByName || v == a.listSortByDistance || v == a.listSortByCategory) {
            // Sort codes are 4, 5 and 6 for name, distance and category, and the current
            // listFilter is kept.
            int sortOrder = (v == a.listSortByName) ? 4 : (v == a.listSortByDistance) ? 5 : 6;
            CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(a.sightAdapter, query, a.listFilter, sortOrder);
            a.sortListDialog.dismiss();
        } else if (v == a.listSortCancel) {
            a.sortListDialog.dismiss();
        } else {
            // the sort button
            a.resetTransientViews(true, true);
            // The list dialog opens only when the switcher shows the pinned-section list; any
            // other view counts as the map.
            if (a.viewSwitcher.getCurrentView() instanceof PinnedSectionListView) {
                // The radio button is checked before show, so the dialog opens on the active
                // filter: listFilter 1 means must-see, and any other value shows as all.
                a.listShowAll.setOnClickListener(this);
                a.listShowMustSee.setOnClickListener(this);
                a.listSortByName.setOnClickListener(this);
                a.listSortByDistance.setOnClickListener(this);
                a.listSortByCategory.setOnClickListener(this);
                a.listSortCancel.setOnClickListener(this);
                (a.listFilter == 1 ? a.listShowMustSee : a.listShowAll).setChecked(true);
                a.sortListDialog.show();
            } else {
                // Map codes 1 to 3 select their own button; 0 or any other value checks Show all.
                a.mapShowAll.setOnClickListener(this);
                a.mapShowMustSee.setOnClickListener(this);
                a.mapShowBookmarked.setOnClickListener(this);
                a.mapShowPersonal.setOnClickListener(this);
                a.mapSortCancel.setOnClickListener(this);
                (a.mapFilter == 1 ? a.mapShowMustSee : a.mapFilter == 2 ? a.mapShowBookmarked
                        : a.mapFilter == 3 ? a.mapShowPersonal : a.mapShowAll).setChecked(true);
                a.sortMapDialog.show();
            }
        }
    }

    public SortClickListener(CWSelectAttractionsActivity activityIn) {
        activity = activityIn;
    }
}
