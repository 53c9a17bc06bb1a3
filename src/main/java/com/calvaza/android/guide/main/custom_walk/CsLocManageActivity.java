/*
 * Lists the custom sights stored in SightDatabase, each row showing its distance from the current
 * location, and lets the user delete them. The edit and done buttons flip editMode and rebind the
 * rows, which shows or hides each row's delete container. Deleting takes two taps: the container
 * reveals the row's delete button, and that button removes the sight whose position it carries as
 * a tag. After a successful delete the list is reloaded from the database and the map screen is
 * flagged to reload. The static forceRefresh flag lets other screens ask for a reload on the next
 * onResume.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.SightDatabase;
import app.garrarex.listeners.SightListItemClickListener;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CsLocManageActivity extends AppCompatActivityLocationBase implements View.OnClickListener {

    /**
     * Set from other screens, for example by CsLocViewActivity after a photo is added. onResume
     * reloads the list once and clears the flag.
     */
    public static boolean forceRefresh;
    public GeoUtils geoUtils;
    public List<Sight> sights = new ArrayList<>();
    public SightListAdapter listAdapter;
    public ListView listView;
    public Button editButton, doneButton;
    /**
     * Read by getView to show or hide each row's delete container. Each toggle in onClick is
     * followed by notifyDataSetChanged so the visible rows rebind.
     */
    public boolean editMode;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveLocBackButtonContainer || v.getId() == R.id.saveLocBackButton) {
            finish();
        } else if (v.getId() == R.id.editButt) {
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            editMode = true;
            listAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.doneButt) {
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            editMode = false;
            listAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.deleteContainer) {
            View parentElement = (View) v.getParent();
            View deleteButton = parentElement.findViewById(R.id.locationDeleteButton);
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == R.id.locationDeleteButton) {
            View theView = (View) v.getParent();
            theView = theView.findViewById(v.getId());
            // The tag is the row position written in getView, so it indexes sights. For example,
            // tag 2 is the third sight in the list.
            int pos = (Integer) theView.getTag();
            Sight sight = sights.get(pos);
            // Only on success is the list reloaded, the map screen told to reload and the deleted
            // id recorded for it. On failure a dialog is shown and the list stays as it was.
            if (SightDatabase.getInstance(this).deleteCsSight(sight.getSightId())) {
                preapreListViewData();
                listAdapter.refreshList(sights);
                CityOsmMapActivity.needsReload = true;
                CityOsmMapActivity.PoiRefresher.deletedIds.add(sight.getSightId());
            } else {
                Utils.showBasicOkDialog(null, getString(R.string.cs_location_cant_be_removed), this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initContentView(R.layout.custom_loc_manage_screen, R.id.editPoiRootContainer,
                R.id.footerContainer, false);
        findViewById(R.id.saveLocBackButtonContainer).setOnClickListener(this);
        findViewById(R.id.saveLocBackButton).setOnClickListener(this);

        editButton = findViewById(R.id.editButt);
        editButton.setOnClickListener(this);
        doneButton = findViewById(R.id.doneButt);
        doneButton.setOnClickListener(this);
        listView = findViewById(R.id.editableTourListView);

        getHeader().setVisibility(View.GONE);
        getTabBar().setVisibility(View.GONE);

        // Loads the list before the adapter is built, because the adapter is constructed on this
        // list.
        preapreListViewData();

        if (sights != null) {
            listAdapter = new SightListAdapter(sights);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new SightListItemClickListener(this));
            listAdapter.notifyDataSetChanged();
        }
        geoUtils = new GeoUtils();

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Rows are rebound only when GeoUtils reports that the location moved, so distances
        // refresh without a redraw on every fix.
        if (geoUtils.isLocationMoved(location)) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            forceRefresh = false;
            preapreListViewData();
            listAdapter.refreshList(sights);
        }
    }

    /**
     * Replaces the sights field with a fresh list from the database. Callers then pass it to
     * refreshList so the rows show it.
     */
    public final void preapreListViewData() {
        sights = SightDatabase.getInstance(this).getCsSights();
        Utils.printMsg("allAttractions.size()#" + sights.size());
    }

    public class SightListAdapter extends ArrayAdapter<Sight> {

        public LayoutInflater inflater; // inflate our custom row views

        public SightListAdapter(List<Sight> objects) {
            super(CsLocManageActivity.this, R.layout.custom_loc_manage_list_item, objects);
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the sight's own id, not its position.
            return getItem(position).getId();
        }

        @Override
        public View getView(final int position, View theView, ViewGroup parent) {

            final View view;
            Sight sight;
            // Recycled row views are reused. Every field below is set again on each bind, so
            // nothing carries over from the sight the row showed before.
            if (theView == null) {
                view = inflater.inflate(R.layout.custom_loc_manage_list_item, parent, false);
            } else {
                view = theView;
            }

            ImageView image = view.findViewById(R.id.ivimage);

            TextView distView = view.findViewById(R.id.tvdist);

            sight = getItem(position);

            if (Utils.isLocationAssigned()) {
                double distance = GeoUtils.distanceKm(
                        Utils.getCurrentLocation().getLatitude(),
                        Utils.getCurrentLocation().getLongitude(),
                        sight.getLocationLat(),
                        sight.getLocationLon()
                );
                String distmsg = Utils.formatDistanceAwayString(distance);
                if (sight.isCustomSight()) {
                    distView.setText(distmsg);
                } else {
                    // Custom sights show the distance alone, while other sights get a trailing
                    // comma.
                    distView.setText(distmsg + ",");
                }
            } else {
                distView.setText("__.__");//pending dist calculation
            }
            sight.setThumbForImageView(CsLocManageActivity.this.getActivity(), image);

            ((TextView) view.findViewById(R.id.customLocationName)).setText(sight.getName());

            ((TextView) view.findViewById(R.id.locationAdaptertextPosition)).setText(String.valueOf(position + 1));
            Button locDeleteButton = view.findViewById(R.id.locationDeleteButton);
            // Hidden on every bind so a recycled row never keeps a delete button revealed for
            // another sight. A tap on the container in onClick reveals it again.
            locDeleteButton.setVisibility(View.GONE);

            View deleteContainer = view.findViewById(R.id.deleteContainer);

            deleteContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);

            ImageView visitedSightView = view.findViewById(R.id.VisitedSightView);
            visitedSightView.setVisibility(sight.isStamped() ? View.VISIBLE : View.GONE);

            // onClick reads this position tag to find the sight to delete.
            locDeleteButton.setTag(position);
            deleteContainer.setOnClickListener(CsLocManageActivity.this);
            locDeleteButton.setOnClickListener(CsLocManageActivity.this);

            return view;

        }

        /**
         * Swaps the adapter's contents for the given list and redraws the rows.
         */
        public void refreshList(List<Sight> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

    }

}
