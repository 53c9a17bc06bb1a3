/*
 * Lists sights with a text search, a sort dialog and a must-see filter. prepareListViewData loads
 * all sights from SightDatabase, sorts them by name, copies them into visibleSights and sorts that
 * copy by the stored preference, and onCreate then binds a SightAdapter to it. Each text change
 * rebuilds a SightFilter over a fresh copy of allSights and runs it; publishResults re-sorts the
 * matches by the same preference and pushes them into the adapter through ArrayAdapterPublisher.
 * Tapping a row opens SfgSightInfoViewActivity for that sight, and setting the static forceRefresh
 * makes the next onResume reload everything.
 */
package com.calvaza.android.guide.attractions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.base.app.screens.attractions.CancelDialogListener;
import core.base.app.screens.attractions.ShowMustSeesListener;
import app.sights.SightAdapter;
import core.base.app.screens.attractions.SortByCategoryListener;
import core.base.app.screens.attractions.SortByDistanceListener;
import core.base.app.screens.attractions.SortByNameListener;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttractionsActivity extends AppCompatActivityLocationBase implements View.OnClickListener {

    /**
     * Static, so code outside this activity can set it; onResume reloads the data once and clears
     * it.
     */
    public static boolean forceRefresh = false;
    public SightFilter searchFilter;
    public EditText searchInput;
    public ListView listView;
    public ImageView sortButton;
    public SightAdapter adapter;
    /**
     * Index of the last tapped row, starting at 0; setupListView marks that row as checked.
     */
    public int currentPosition = 0;
    public GeoUtils geoUtils;
    /**
     * Working copy of allSights that the search filter runs over; resetSearchFilter replaces it
     * with a fresh copy on every text change.
     */
    public ArrayList<Sight> visibleSights;
    public List<Sight> allSights = new ArrayList<Sight>();
    public PreferenceStore sortPreferences;
    /**
     * When true, the filter keeps only sights whose isMustSee is true, and the sort dialog labels
     * its button to show all sights instead.
     */
    public boolean mustSeeOnly = false;

    /**
     * Reads the current location on every comparison, so the order reflects the position at sort
     * time. With no location known, every pair compares equal, so the order stays as it was.
     */
    public final Comparator<Sight> distanceComparator = new Comparator<Sight>() {
        @Override
        public int compare(Sight lhs, Sight rhs) {
            Location currentLocation = Utils.getCurrentLocation();
            Location sightLocation = null;
            float distance1 = -1;
            float distance2 = -1;
            int direction = 0;
            if (currentLocation != null) {
                sightLocation = new Location("point B");
                sightLocation.setLatitude(lhs.getLocationLat());
                sightLocation.setLongitude(lhs.getLocationLon());
                distance1 = currentLocation.distanceTo(sightLocation);
                sightLocation = new Location("point C");
                sightLocation.setLatitude(rhs.getLocationLat());
                sightLocation.setLongitude(rhs.getLocationLon());
                distance2 = currentLocation.distanceTo(sightLocation);
                // Nearer sights come first: with lhs 100 m away and rhs 250 m away the result is
                // -1, so lhs is placed before rhs.
                direction = (distance2 > distance1) ? -1 : (distance2 == distance1) ? 0 : 1;

            }
            return direction;
        }
    };
    /**
     * Uses case-sensitive String.compareTo, so upper-case initials sort before lower-case ones;
     * for example "Zoo" comes before "abbey".
     */
    public final Comparator<Sight> nameComparator = new Comparator<Sight>() {
        @Override
        public int compare(Sight lhs, Sight rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Ties keep their earlier order because Collections.sort is stable, so sights of the same type
     * stay in name order when the list was sorted by name first.
     */
    public final Comparator<Sight> categoryComparator = new Comparator<Sight>() {
        @Override
        public int compare(Sight lhs, Sight rhs) {
            return lhs.getType().compareTo(rhs.getType());
        }
    };

    public void prepareListViewData() {


        allSights = SightDatabase.getInstance(this).getSightsSfg();
        // This name order is the base that the later stable sorts keep among ties, and any sort
        // code other than 1, 3 or 5 leaves it in place.
        Collections.sort(allSights, nameComparator);
        visibleSights = new ArrayList<Sight>(allSights);
        // 1: by name, 3: by category, 5: by distance
        int sortingType = sortPreferences.getLastSorting();
        // Only codes 1, 3 and 5 run setupListView; an unknown code skips it and leaves
        // visibleSights in name order.
        switch (sortingType) {
            case 5:
                Collections.sort(visibleSights, distanceComparator);
                this.setupListView();
                break;
            case 1:
                Collections.sort(visibleSights, nameComparator);
                this.setupListView();
                break;
            case 3:
                Collections.sort(visibleSights, categoryComparator);
                this.setupListView();
                break;
            default:
                break;
        }
        // This filter has no publisher registered, so it never updates the adapter; the first text
        // change replaces it through resetSearchFilter, which registers one.
        this.searchFilter = new SightFilter(visibleSights);
    }

    public final void setupListView() {

        // In onCreate, listView is assigned before prepareListViewData runs, so this setup does
        // take effect there.
        if (listView != null) {

            listView.setCacheColorHint(0);
            listView.requestFocus(0);
            listView.setSelector(Utils.getDrawable(getContext(), R.drawable.list_selector_flatcolor));
            listView.setItemsCanFocus(true);
            listView.setItemChecked(getCurrentPosition(), true);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.initContentView(R.layout.attractions_search, R.id.attractionsRootContainer, R.id.footerContainer, true);
        getLayoutInflater().inflate(R.layout.attractions_search_page, findViewById(R.id.attractions_fragment_container));

        // Must exist before prepareListViewData, which reads the last sorting from it, and
        // visibleSights must be built before the adapter is created from it.
        sortPreferences = new PreferenceStore(this);
        this.getHeader().setVisibility(View.GONE);
        this.getTabLayout().setVisibility(View.VISIBLE);
        listView = findViewById(R.id.attractionListView);
        searchInput = findViewById(R.id.tvsearch);
        sortButton = findViewById(R.id.tvsort);
        sortButton.setOnClickListener(this);
        prepareListViewData();
        adapter = new SightAdapter(this, visibleSights);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        listView.setTextFilterEnabled(true);
        // onLocationChanged relies on this to decide whether rows need redrawing.
        geoUtils = new GeoUtils();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so the position indexes the filtered list
                // currently shown rather than allSights.
                Sight clickSight = (Sight) parent.getItemAtPosition(position);
                onSightSelected(clickSight, clickSight.getSightId());
                AttractionsActivity.this.setCurrentPosition(position);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AttractionsActivity.this.searchFilter != null) {
                    // Each change restarts from the full list, so deleting characters widens the
                    // results again; for example, going from "ca" back to "c" searches every sight
                    // for "c".
                    AttractionsActivity.this.resetSearchFilter();
                    AttractionsActivity.this.searchFilter.filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because filtering has already run on
                // each text change; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change of scroll state takes focus away from the search box.
                AttractionsActivity.this.searchInput.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        listView.setOnScrollListener(listViewOnScrollListener);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called; the main activity is opened instead.
        Utils.openMainActivity(this.getContext());
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        Dialog dialog;
        switch (id) {
            case R.id.tvsort:

                dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.setContentView(R.layout.dialog_sort_sights);
                dialog.show();
                // The button label offers the opposite of the current mode.
                if (mustSeeOnly == true) {
                    ((TextView)dialog.findViewById(R.id.showMustSeesButton)).setText(this.getString(R.string.display_all_sights));
                } else {
                    ((TextView)dialog.findViewById(R.id.showMustSeesButton)).setText(this.getString(R.string.display_msee_sights));
                }
                // Each dialog listener receives this activity and the dialog.
                dialog.findViewById(R.id.showMustSeesButton).setOnClickListener(new ShowMustSeesListener(this, dialog));
                dialog.findViewById(R.id.sortByAttractionNameButton).setOnClickListener(new SortByNameListener(this, dialog));
                dialog.findViewById(R.id.sortByCategoryName).setOnClickListener(new SortByCategoryListener(this, dialog));
                dialog.findViewById(R.id.cancel_dialog).setOnClickListener(new CancelDialogListener(this, dialog));
                dialog.findViewById(R.id.sortByDistance).setOnClickListener(new SortByDistanceListener(this, dialog));
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Rows are redrawn only when GeoUtils reports movement; the list is not re-sorted here, so
        // a distance order can become outdated until the next filter run or reload.
        boolean moved = this.geoUtils.isLocationMoved(location);
        if (moved) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideSoftKeyboard(searchInput);
        this.initializeTabBar(this.getTabBar());
        this.setAttractionSelected();
        this.processAdsLayout();
        if (forceRefresh == true) {
            Utils.showToastDebug(this.getLocalClassName() + ".forceRefresh");
            // Rebuilds allSights and visibleSights, hands the new list to the adapter and then
            // clears the flag, so the reload happens once per request.
            prepareListViewData();
            adapter.refreshList(visibleSights);
            adapter.notifyDataSetChanged();
            forceRefresh = false;
        }
    }

    public final void resetSearchFilter() {
        // A fresh copy means the new filter never starts from previous search results; a new
        // publisher is registered on each new filter, so each filter has exactly one.
        visibleSights = new ArrayList<Sight>(allSights);
        searchFilter = new SightFilter(visibleSights);
        searchFilter.registerDataPublisher(new ArrayAdapterPublisher(adapter));
    }

    public void onSightSelected(Sight sight, int sightId) {
        // The sightId argument is used only when sight is null; otherwise the sight's own id
        // replaces it.
        if (sight != null) {
            sightId = sight.getSightId();
        }
        Intent sightInfoIntent = new Intent(this, SfgSightInfoViewActivity.class);
        sightInfoIntent.putExtra("sightId", sightId);
        startActivity(sightInfoIntent);
    }

    /**
     * As an android.widget.Filter, this runs performFiltering on a worker thread and
     * publishResults on the UI thread, which is where the adapter is changed.
     */
    public class SightFilter extends Filter {

        public final List<Sight> sights;
        public List<DataPublisher> publishers = new ArrayList<DataPublisher>();

        public SightFilter(List<Sight> sights) {
            this.sights = sights;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // Both sides are lower-cased, so matching is a case-insensitive substring test; for
            // example, "BB" matches "Abbey".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString != null) {
                List<Sight> filterList = new ArrayList<Sight>();
                for (Sight sight : sights) {
                    if (sight.getName().toLowerCase().contains(filterString)) {
                        // The must-see check applies only after a name match, so both conditions
                        // must hold when mustSeeOnly is set.
                        if (mustSeeOnly == false) {

                            filterList.add(sight);
                        } else {
                            if (sight.isMustSee() == true) {
                                filterList.add(sight);
                            }
                        }
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {

                synchronized (this) {
                    results.values = sights;
                    results.count = sights.size();
                }
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                                      FilterResults results) {
            List<Sight> sightList = (List<Sight>) results.values;
            // Matches are re-sorted by the stored preference; a distance sort is skipped while no
            // location is known, leaving the matches in the order they were found.
            int sortingType = sortPreferences.getLastSorting();

            switch (sortingType) {

                case 5:
                    Location currentLocation = Utils.getCurrentLocation();
                    if (currentLocation != null) {
                        Collections.sort(sightList, distanceComparator);
                    } else {
                        break;
                    }
                    break;
                case 1:

                    Collections.sort(sightList, nameComparator);
                    break;
                case 3:

                    Collections.sort(sightList, categoryComparator);
                    break;
                default:
                    break;
            }

            // Every registered publisher receives the same sorted list.
            for (DataPublisher p : publishers) {
                p.publish(sightList);
            }
        }

        public void registerDataPublisher(DataPublisher publisher) {
            this.publishers.add(publisher);
        }
    }

    public interface DataPublisher {
        public void publish(List<Sight> data);
    }

    /**
     * Replaces the adapter's contents with each published list: it clears the adapter, then adds
     * all the items unless the list is null, in which case the adapter stays empty.
     */
    public class ArrayAdapterPublisher implements DataPublisher {

        public ArrayAdapter<Sight> adapter;

        public ArrayAdapterPublisher(ArrayAdapter<Sight> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void publish(List<Sight> data) {
            try {
                adapter.notifyDataSetChanged();
                adapter.clear();
                if (data != null) {
                    adapter.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // An exception while updating the adapter is printed and not passed on, so the
                // list can be left cleared.
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at 0 until a row is tapped.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

}
