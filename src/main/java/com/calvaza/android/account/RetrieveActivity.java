/*
 * Shows the cities passed in the launching intent's "bundle" extra and retrieves the backups of
 * the ones the user selects. A submit tap with no stored session and a working network starts
 * authentication as request 1. A successful reply stores the session id and silently logs in with
 * the saved username and password as request 31. A login status of 1 or 2 updates the premium
 * state and calls performRetrieve, which sends the selected ids as request 95. A status 1 reply to
 * 95 syncs the backup into the database, marks the selected cities as retrieved, refilters and
 * redraws the list, and raises the refresh flags on the main and attractions screens.
 */
package com.calvaza.android.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.RetrieveResponse;
import app.backup.BackupManager;
import app.category.CitySelectAdapter;
import app.data.PreferenceStore;
import app.data.SightDatabase;

import java.util.ArrayList;
import java.util.List;

public class RetrieveActivity extends AppCompatActivityBase {

    public RecyclerView recyclerView;
    public View noDataView;
    /**
     * Starts as the list from the intent and is replaced by the filtered list after each
     * successful retrieve.
     */
    public List<City> retrievedCities;
    public CitySelectAdapter cityAdapter;
    public View submitButtonContainer;
    public PreferenceStore sessionStore;
    /**
     * Captured when request 95 is sent and read again when its reply arrives, so the database
     * update uses the selection that was sent rather than the current one.
     */
    public ArrayList<City> selectedCities;

    /**
     * A null list keeps the previous adapter in place. A null or empty list shows the no-data view
     * and hides the submit button; one or more items does the reverse.
     */
    public final void showItems(List<City> items) {
        if (items != null) {
            cityAdapter = new CitySelectAdapter(items);
            cityAdapter.notifyDataSetChanged();
            AccountActivity.setRecyclerAdapter(getContext(), recyclerView, cityAdapter);
        }
        if (items != null && items.size() > 0) {
            noDataView.setVisibility(View.GONE);
            submitButtonContainer.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            submitButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sync_fragment);
        sessionStore = new PreferenceStore(this);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The "bundle" extra must be present, because getSerializable is called on it without a
        // null check.
        retrievedCities = (List<City>) bundle.getSerializable("retrievedItems");

        Button submitButton = findViewById(R.id.submitButton);
        submitButtonContainer = findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);

        View headerView = findViewById(R.id.header_view);
        TextView headerTitle = headerView.findViewById(R.id.share_header_title);
        headerTitle.setText("Retrieve");

        TextView headerBackText = headerView.findViewById(R.id.backToAccount);

        submitButton.setText("Retrieve");

        recyclerView = findViewById(R.id.recycler_view);
        headerBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrieveActivity.this.onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // with no session, the retrieve waits for the sign-in (reply 31)
                if (sessionStore.getPersistSid().equals("") && Utils.isNetworkAvailable(getContext())) {
                    // Only reached with no session id and a working network. Offline taps fall
                    // through to performRetrieve, which shows the no-internet dialog.
                    WebManager.getInstance().getauthenticate(getContext(), 1, true);
                } else {
                    performRetrieve();
                }
            }
        });

        showItems(retrievedCities);
    }

    /**
     * Shows one of three dialogs or sends request 95: no network, no adapter (showItems never
     * received a non-null list), or an empty selection. Only a non-empty selection sends the
     * request.
     */
    public void performRetrieve() {
        if (Utils.isNetworkAvailable(getContext())) {
            if (cityAdapter != null) {
                selectedCities = cityAdapter.getSelectedItem();
                StringBuilder selectedItemIds = cityAdapter.getSelectedItemIds();
                if (selectedCities.size() > 0)
                    WebManager.getInstance().getBackupzip(getContext(), 95
                            , 2, selectedItemIds, false);
                else
                    Utils.showAlertDialog(getContext(), getString(R.string.select_atleast_one_item_to_retrieve));
            } else {
                Utils.showAlertDialog(getContext(), getString(R.string.no_item_available_retrieve));
            }
        } else {
            Utils.showNoInternetDialog(getContext());
        }
    }

    // request ids: 1 authentication, 31 silent login, 95 backup retrieval
    public void processResponse(String response, int requestId) {
        if (requestId == 1) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo loginResponse = gson.fromJson(response, BaseDo.class);
                if (loginResponse.getStatus().equals("1")) {
                    sessionStore.persistSid(loginResponse.getSid());
                    // Uses the username and password saved by a previous registration or login,
                    // with request id 31 so the reply comes back to the branch below.
                    WebManager.getInstance().silentLoginAccount(getContext(),
                            sessionStore.getUserName(),
                            sessionStore.getUserPassword(),
                            31,
                            true);
                }
            }
        } else if (requestId == 31) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                LoginDo loginResponse = gson.fromJson(response, LoginDo.class);
                // Both status 1 and status 2 are treated as a usable login before the retrieve
                // continues.
                if (loginResponse.getStatus() == 1 || loginResponse.getStatus() == 2) {
                    sessionStore.setUserPremium(loginResponse.getUserPremium());
                    if (loginResponse.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginResponse.getPremiumExpirationDate());
                    }
                    performRetrieve();
                }
            }
        } else if (requestId == 95) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                RetrieveResponse retrieveResponse = gson.fromJson(response, RetrieveResponse.class);
                // The sync must finish before the city status update and the refilter, so the
                // redrawn list reflects the retrieved items.
                if (retrieveResponse.getStatus() == 1) {
                    BackupManager.getInstance().SynchItemIntoDatabase(getContext(), "");

                    SightDatabase.getInstance(this).updateRetrievedItemStatus(selectedCities);
                    retrievedCities = BackupManager.getInstance().getFilteredBackupItems(retrievedCities);
                    showItems(retrievedCities);

                    // Static flags that tell those screens to reload their data the next time they
                    // are shown.
                    MainActivity.needsRefresh = true;
                    AttractionsActivity.forceRefresh = true;
                } else {
                    // A failed retrieve shows the server's message unchanged and leaves the list
                    // as it was.
                    Utils.showAlertDialog(getContext(), retrieveResponse.getMsg());
                }
            }
        }
    }

}
