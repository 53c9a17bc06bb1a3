/*
 * Screen that lists the cities held by BackupManager for selection through CitySelectAdapter, and
 * backs up the chosen ones. With no stored sid and a network, the button first authenticates.
 * Reply 1 stores the sid and signs in silently, and reply 31 then calls performBackUp; otherwise
 * the button calls it directly. performBackUp saves the selection in selectedCities and asks for
 * the server backup list (type 2). That reply updates the temporary backup list and starts a
 * BackupTask with selectedCities, so the selection must already be saved when it arrives.
 */
package com.calvaza.android.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.BackupManager;
import app.backup.BackupTask;
import app.category.CitySelectAdapter;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BackUpItems;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackupActivity extends AppCompatActivityBase {

    public RecyclerView recyclerView;
    public View submitContainer, noDataView;
    public CitySelectAdapter  adapter;
    public PreferenceStore preferences;
    public BackUpItems backUpItems;
    public List<City> cities;
    public ArrayList<City> selectedCities;

    /**
     * A null list keeps the current adapter but shows the no-data view. An empty list gets a new
     * empty adapter and also shows the no-data view, hiding the submit button.
     */
    public final void refreshCityList(List<City> cityList) {
        if (cityList != null) {
            adapter = new CitySelectAdapter(cityList);
            adapter.notifyDataSetChanged();
            AccountActivity.setRecyclerAdapter(getContext(),recyclerView, adapter);
        }
        if (cityList != null && cityList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            submitContainer.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            submitContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sync_fragment);

        BackupManager.getInstance().createBackupDir(this);
        // The items are read only after the backup directory exists.
        backUpItems = BackupManager.getInstance().getBackUpItems();

        preferences = new PreferenceStore(this);

        Button submitButton = findViewById(R.id.submitButton);

        submitContainer = findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);

        final View headerView = findViewById(R.id.header_view);
        TextView share_header_title = headerView.findViewById(R.id.share_header_title);
        share_header_title.setText("BackUp");

        TextView backToAccount = headerView.findViewById(R.id.backToAccount);
        submitButton.setText("Back Up");
        recyclerView = findViewById(R.id.recycler_view);
        cities = backUpItems.getCities();

        backToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sid = preferences.getPersistSid();
                // with no session, the backup waits for the sign-in (reply 31)
                if ((sid == null || sid.equals("")) && Utils.isNetworkAvailable(getContext())) {
                    WebManager.getInstance().getauthenticate(getContext(),
                            1, true);
                } else {
                    performBackUp();
                }
            }
        });



        refreshCityList(cities);
    }

    public void performBackUp() {
        if (Utils.isNetworkAvailable(getContext())) {
            if (adapter != null) {
                selectedCities = adapter.getSelectedItem();
                // An empty selection shows an alert instead of sending a request.
                if (selectedCities.size() > 0) {
                    WebManager.getInstance().getBackupList(getContext(),
                            2, 2,false);
                } else {
                    Utils.showAlertDialog(getContext(), getString(R.string.select_atleast_one_item_to_backup));
                }
            } else {
                // The adapter is null only while refreshCityList has never received a non-null
                // list.
                Utils.showAlertDialog(getContext(), getString(R.string.no_item_available_backup));
            }
        } else {
            Utils.showNoInternetDialog(getContext());
        }
    }

    public void processResponse(String response, int responseType) {
        if (responseType == 1) {

            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo baseDo = gson.fromJson(response, BaseDo.class);
                if (baseDo.getStatus().equals("1")) {
                    // The sid is stored before the silent sign-in, whose reply 31 leads to
                    // performBackUp.
                    preferences.persistSid(baseDo.getSid());
                    WebManager.getInstance().silentLoginAccount(getContext(), preferences.getUserName(),
                            preferences.getUserPassword(), 31, true);
                }
            }
        } else if (responseType == 31) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                LoginDo loginDo = gson.fromJson(response, LoginDo.class);
                if (loginDo.getStatus() == 1 || loginDo.getStatus() == 2) {

                    preferences.setUserPremium(loginDo.getUserPremium());

                    if (loginDo.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }
                    performBackUp();
                }
            }
        } else if (responseType == 2) {
            String result = response;
            if (result != null && !result.equals("")) {
                // A reply of exactly "2" is not parsed as a list, but the backup below still runs.
                if(!result.equals("2")){
                try {
                    Gson gson = new Gson();
                    City[] userCity = gson.fromJson(result, City[].class);
                    ArrayList<City> items = new ArrayList<City>(Arrays.asList(userCity));
                    // An empty array does not replace the stored temporary backup list.
                    if(items.size()>0)
                        SightDatabase.setTempBackupList(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
                // The task backs up the cities chosen in performBackUp, not the list the server
                // returned.
                ArrayList<City> backupCities = selectedCities;
                Utils.printMsg("executeBackup()");
                ProgressDialog dialog = new ProgressDialog(getContext());
                new BackupTask(this, dialog, backupCities).execute();

            }
        }
    }
}
