/*
 * Shows the city's walks in an expandable list grouped into categories and, on start, restores
 * pending backup items for a logged-in user. onCreate sets up the list listeners and, when online
 * with a login flag of 1, starts network requests whose replies come back through processResponse
 * by request code: 1 (authenticate) leads to 31 (login), and either 31 or an existing session
 * leads to 2 (backup list), whose JSON updates the pending items. onResume builds the adapter once
 * from preapreListViewData, or rebuilds the data when the static needsRefresh flag is set. The
 * on...Selected methods start the detail screen for each kind of tour.
 */
package com.calvaza.android.guide.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.BackupManager;
import app.category.TourExpandableAdapter;
import app.data.PreferenceStore;
import app.data.SightDatabase;
import app.guide.core.main.expand.ChildClickListener;
import app.guide.core.main.expand.GroupCollapseListener;
import app.guide.core.main.expand.GroupExpandListener;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.Restore;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkInfoViewActivity;
import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.main.tracks.TrackMapViewActivity;
import com.calvaza.android.guide.settings.CityListActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.BackUpResponse;
import com.calvaza.android.web.response.BaseResponse;
import com.calvaza.android.web.response.LoginResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivityLocationBase {
    /**
     * Preference-backed store for the login flag, stored sid, credentials and premium status;
     * created in onCreate before any other use.
     */
    public PreferenceStore session;
    public ExpandableListView expandableListView;
    /**
     * headerView is inflated once in onCreate and added in onResume; footerView is inflated again
     * and replaced on every data rebuild.
     */
    public View headerView, footerView;
    /**
     * Static, so all instances share it; it is cleared only in the refresh branch of onResume, so
     * a flag set before the first adapter build stays set and causes one extra rebuild on a later
     * resume.
     */
    public static boolean needsRefresh = false;
    /**
     * Groups in display order; group positions index into this list, and removing an empty
     * category shifts every later one down by one.
     */
    public ArrayList<TourExpandableAdapter.TourCategory> categories;
    /**
     * Children per category, keyed by the same TourCategory objects held in categories; every
     * category left in categories after a rebuild has an entry here.
     */
    public HashMap<TourExpandableAdapter.TourCategory, List<Tour>> toursByCategory;
    public TourExpandableAdapter adapter;
    /**
     * Pending items for the current city, kept as a field because the backup list reply (request
     * 2) later updates each of them.
     */
    public List<Restore> restoreItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.main_activity_layout, R.id.mRootContainer, R.id.footerContainer, true);

        session = new PreferenceStore(this);
        getHeader().setVisibility(View.GONE);
        getTabLayout().setVisibility(View.VISIBLE);

        expandableListView = findViewById(R.id.expandableListView);
        // Inflated with a null parent, so it is only attached when onResume adds it as a list
        // header.
        headerView = getLayoutInflater().inflate(
                R.layout.main_activity_header, null, false);
        expandableListView.setOnGroupExpandListener(new GroupExpandListener(this));
        expandableListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
        expandableListView.setOnChildClickListener(new ChildClickListener(this));

        BackupManager.getInstance().createBackupDir(this);

        Utils.printMsg("getUserLoggedIn:"+session.getUserLoggedIn());
        // Restore runs only with a network and a stored login flag of exactly 1; otherwise
        // restoreItems stays null.
        if (Utils.isNetworkAvailable(this) && session.getUserLoggedIn() == 1) {
            String sid = this.session.getPersistSid();

            Utils.printMsg("Checking for auto backup/restore");
            // An empty sid means no session yet, so authenticate is sent as request 1, and its
            // reply leads on to login (31) and then the backup list (2).
            if (sid.equals("")) {
                WebManager.getInstance().authenticate(getContext(), 1, true);
            }

            // Pending items are looked up for the current city only.
            restoreItems = SightDatabase.getInstance().getItemForRestore(Utils.getCurrentCity().getCityId());
            Utils.printMsg("Items to restore: " + (restoreItems != null ? restoreItems.size() : 0));
            if (restoreItems != null && restoreItems.size() > 0) {
                // Restoring is started before the backup list is requested; the list reply
                // afterwards only updates each pending item's retrieved status.
                BackupManager.getInstance().restoreBackup(restoreItems);
                // with no session, the login reply (code 31) asks for the list
                if (!sid.equals(""))
                    WebManager.getInstance().getBackupList(this, 2, 2, false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Failures in tab bar, menu or ads setup are printed and swallowed so the list below is
        // still built.
        try {
            initializeTabBar(getTabBar());
            setMainMenuSelected();
            processAdsLayout();
            // A device without a GPS module gets this dialog on every resume, since nothing
            // records that it was already shown.
            if (!Utils.isGpsModuleExists(MainActivity.this)) {
                Utils.showBasicOkDialog(null, getString(R.string.gps_no_device),
                        MainActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is created only on the first resume; later resumes reuse it and rebuild data
        // only when needsRefresh is set.
        if (adapter == null) {
            preapreListViewData();

            adapter = new TourExpandableAdapter(this, categories, toursByCategory, 0);
            expandableListView.setAdapter(adapter);
            // setting list adapter
            expandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
            expandableListView.setCacheColorHint(0);
            expandableListView.requestFocus(0);
            expandableListView.setItemsCanFocus(true);

            // The count check keeps the header from being added twice.
            if (expandableListView.getHeaderViewsCount() <= 0) {
                expandableListView.addHeaderView(headerView);
            }
        } else if (needsRefresh) {
            Utils.showToastDebug(MainActivity.this.getLocalClassName() + ".forceRefresh");
            needsRefresh = false;
            preapreListViewData();
            adapter.setListDataHeader(categories);
            adapter.setListDataChild(toursByCategory);
            adapter.notifyDataSetChanged();
        }


    }

    /*
     * Preparing the list data
     */
    public void preapreListViewData() {

        // Three separate database reads; the plain tour list is trimmed in place below, so it must
        // be a list that supports removal.
        List<Tour> tours = SightDatabase.getInstance(this).getTours();
        List<Tour> discoveryWalkTours = SightDatabase.getInstance(this).getDiscoveryWalkTours();
        List<Tour> tracks = SightDatabase.getInstance(this).getTracks();
        // The footer from a previous build is removed first because a new one is inflated and
        // added at the end of this method.
        expandableListView.removeFooterView(footerView);
        // Five categories in fixed order; empty ones are later removed by position, so this order
        // and the position counter below must stay in step.
        categories = new ArrayList<TourExpandableAdapter.TourCategory>();
        categories.add(new TourExpandableAdapter.TourCategory(0,"Sightseeing Walks",
                "Explore popular attractions and hidden gems.","#e07364"));
        categories.add(new TourExpandableAdapter.TourCategory(1,"Discovery Walks",
                "Wander about trendy streets and posh areas.","#fdb500"));
        categories.add(new TourExpandableAdapter.TourCategory(2,"Custom Walks",
                "Select the attractions that interest you and make your own walk.","#6cb971"));
        categories.add(new TourExpandableAdapter.TourCategory(3,"Saved Tracks",
                "Take a walk and save it.","#417bce"));
        categories.add(new TourExpandableAdapter.TourCategory(4,"Where will you go next ?",
                "","#bdc2c8"));


        toursByCategory = new HashMap<TourExpandableAdapter.TourCategory, List<Tour>>();

        List<Tour> customTours = new ArrayList<Tour>();
        List<Tour> trackTours = new ArrayList<Tour>();
        for (Tour tour : tours) {
            if (tour.isCustomTour()) {
                customTours.add(tour);
            }
        }

        // Custom tours were copied out above and are now removed from tours through the iterator,
        // which avoids a ConcurrentModificationException while deleting during iteration.
        Iterator<Tour> it = tours.iterator();
        while (it.hasNext()) {
            if (it.next().isCustomTour()) {
                it.remove();
            }
        }

        // A non-empty custom list gets one extra Tour flagged as header at its end; an empty one
        // gets none and stays empty, which isCustomTourHeaderEmpty detects.
        if (customTours.size() > 0) {
            // add header
            Tour tour = new Tour();
            tour.setIsHeader(1);
            customTours.add(tour);
        }

        // With no tracks, a single placeholder Tour carrying the empty-track message becomes that
        // group's only child.
        if (tracks.size() == 0) {
            Tour tour = new Tour();
            tour.setTourName(getString(R.string.track_tour_empty_str));
            trackTours.add(tour);
        }
        // The counter points at the next category still in the list. Example: no sightseeing tours
        // but some discovery walks removes position 0, Discovery moves to 0 and is filled with the
        // counter still 0, then Custom lands at 1, Tracks at 2 and the last category at 3.
        int tourCategoryCounter = 0;
        if (tours.size() > 0) {
            toursByCategory.put(categories.get(tourCategoryCounter), tours);
            tourCategoryCounter++;
        } else {
            // Removing instead of advancing shifts the later categories down into this same
            // position.
            categories.remove(tourCategoryCounter);
        }

        if (discoveryWalkTours!=null && discoveryWalkTours.size() > 0) {
            toursByCategory.put(categories.get(tourCategoryCounter), discoveryWalkTours);
            tourCategoryCounter++;
        } else {
            categories.remove(tourCategoryCounter);
        }



        // The custom and tracks groups are always kept, even when empty, so at least two groups
        // remain after any rebuild.
        toursByCategory.put(categories.get(tourCategoryCounter), customTours);
        tourCategoryCounter++;
        if (tracks.size() == 0) {
            toursByCategory.put(categories.get(tourCategoryCounter), trackTours);
        } else {
            toursByCategory.put(categories.get(tourCategoryCounter), tracks);
        }
        tourCategoryCounter++;

        // Whatever category is left at the counter is taken out of the group list and shown as a
        // clickable footer instead; with both walk lists empty the list is Custom, Tracks, last,
        // and the counter is 2.
        final TourExpandableAdapter.TourCategory category = categories.get(tourCategoryCounter);
        categories.remove(tourCategoryCounter);
        footerView = getLayoutInflater().inflate(
                R.layout.expandable_list_header, null, false);
        LinearLayout tourCategoryUnderScoreView = footerView.findViewById(
                R.id.expendableHeaderColorBar);
        ((TextView)
                footerView.findViewById(R.id.tourCategoryName)).setText(
                category.getTourCategoryName());
        ((TextView)
                footerView.findViewById(R.id.tourCategoryDesc)).setText(category.getTourCategoryDesc());
        // parseColor reads the #rrggbb string given to the category, and a malformed string would
        // throw IllegalArgumentException.
        tourCategoryUnderScoreView.setBackground(new ColorDrawable(Color.parseColor(category
                .getColor())));

        // Tapping the footer opens the city list.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cityList = new Intent(getContext(), CityListActivity.class);
                startActivity(cityList);
            }
        });


        expandableListView.addFooterView(footerView);
    }

    public void onTourSelected(int tourId) {
        Intent mapView = new Intent(MainActivity.this, SfgWalkInfoViewActivity.class);
        mapView.putExtra("tourId", tourId);
        MainActivity.this.startActivity(mapView);
    }

    /**
     * Tracks are passed under the trackId extra key rather than tourId.
     */
    public void onTrackSelected(int trackId) {
        Intent mapView = new Intent(MainActivity.this, TrackMapViewActivity.class);
        mapView.putExtra("trackId", trackId);
        MainActivity.this.startActivity(mapView);
    }

    public void onCustomTourSelected(int tourId) {
        // Only a positive id opens an existing custom walk; zero or a negative id starts a new
        // walk, with edit mode turned off, at the naming screen.
        if (tourId>0) {
            Intent mapView = new Intent(MainActivity.this, CsWalkInfoViewActivity.class);
            mapView.putExtra("tourId", tourId);
            MainActivity.this.startActivity(mapView);
        } else {
            // user selected to create custom tour
            CWActivity.setCustomTourInEditMode(false);
            MainActivity.this.startActivity(new Intent(MainActivity.this, CWNameActivity.class));
        }
    }

    public void onDiscoveryWalkSelected(int tourId) {
        Intent mapView = new Intent(MainActivity.this, DscWalkInfoViewActivity.class);
        mapView.putExtra("tourId", tourId);
        MainActivity.this.startActivity(mapView);
    }

    /**
     * Returns true only when the group at groupPosition has index 2 and an empty child list;
     * positions count only categories still in the list, so the index check, not the position,
     * finds the custom group. Any exception, such as an out-of-range position, is printed and
     * yields false.
     */
    public static boolean isCustomTourHeaderEmpty(MainActivity activity, int groupPosition) {
        boolean result = false;
        try {
            TourExpandableAdapter.TourCategory category = activity.categories.get(groupPosition);
            if (category.getIdx() == 2
                    && (activity.toursByCategory.get(category).size() == 0)) {
                result = true;
            }
            Utils.printMsg("isCustomTourHeaderClickedAndEmpty()@" + result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back calls finishApp instead of the default finish.
        finishApp();
    }

    @Override
    public <T> void processResponse(T response, int request) {
        // The base class handles every response first; the branches below add this screen's
        // handling by request code.
        super.processResponse(response, request);
        if (response != null && response != "") {
            // Request 1 is the authenticate reply; a status of "1" triggers a login with the
            // stored credentials as request 31.
            if (request == 1) {
                if (response instanceof BaseResponse) {
                    BaseResponse baseResponse = (BaseResponse) response;
                    if (baseResponse.getStatus().equals("1")) {
                        WebManager.getInstance().login(this, session.getUserName(), session.getUserPassword(), 31);
                    }
                }
            } else if (request == 2) {

                // Request 2 carries a raw JSON string; the expired-session message is skipped, and
                // parse errors, including a failed String cast, are printed and ignored.
                if (!response.equals("") && !response.equals("!auth or expired sid")) {
                    try {
                        // Parsed into City objects that are stored as the temporary backup list;
                        // then each pending restore item's retrieved status is updated against
                        // that list by its pack id.
                        City[] lists = new Gson().fromJson((String) response, City[].class);
                        ArrayList<City> adapterList = new ArrayList<City>(Arrays.asList(lists));

                        SightDatabase.setTempBackupList(adapterList);
                        for (Restore item : restoreItems) {
                            SightDatabase.getInstance().updateRetrievedItemStatusInCaseOfRestoreItem(adapterList, item.getPack_id());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (request == 6) {
                // Request 6 only shows debug toasts: statuses 1 and 2 are accepted and any other
                // status is reported as invalid.
                if (response instanceof BackUpResponse) {
                    BackUpResponse resp = (BackUpResponse) response;
                    switch (resp.getStatus()) {
                        case 1:
                            Utils.showToastDebug("OK--" + resp.getStatus());
                            break;
                        case 2:
                            Utils.showToastDebug("Ok--" + resp.getStatus());
                            break;
                        default:
                            Utils.showToastDebug("inValid Response--" + resp.getStatus());
                            break;

                    }
                }
            } else if (request == 31) {
                // Request 31 is the login reply; an expired-session message restarts
                // authentication as request 1, which leads back here once it succeeds.
                if (response instanceof LoginResponse) {
                    LoginResponse resp = (LoginResponse) response;
                    if (resp.getMsg().equals("!auth or expired sid")) {
                        WebManager.getInstance().authenticate(this, 1, true);
                    } else if (resp.getStatus() == 1 || resp.getStatus() == 2) {
                        // The premium flag is always stored, but the expiration is set only when
                        // that flag is 1.
                        session.setUserPremium(resp.getUser_premium());
                        if (resp.getUser_premium() == 1)
                            Upgrade.setUserPremiumByExpiration(resp.getUr_premium_exp());
                        // This is the path that asks for the backup list when onCreate had no sid
                        // to request it with.
                        if (restoreItems != null && restoreItems.size() > 0)
                            WebManager.getInstance().getBackupList(this, 2, 2, false);
                    }
                }
            } else if (request == 5) {
                if (response instanceof LoginResponse) {
                    LoginResponse resp = (LoginResponse) response;
                    // For request 5, login statuses 1 and 2 both start the photo upload, whose
                    // reply arrives as request 6; any other status does nothing.
                    switch (resp.getStatus()) {
                        case 1:
                            WebManager.getInstance().uploadPhotos(this, 6);
                            break;
                        case 2:
                            WebManager.getInstance().uploadPhotos(this, 6);
                            break;
                        default:


                    }
                }
            } else if (response instanceof BaseResponse) {
                BaseResponse baseResponse = (BaseResponse) response;
                if (baseResponse.getStatus().equals("1")) {
                }
            }
        }
    }




}
