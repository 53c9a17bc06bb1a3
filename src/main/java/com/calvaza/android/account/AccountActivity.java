/*
 * Account screen with links to backup, retrieve, a readme page, the online account page and
 * logout, plus item counts. Server calls go through WebManager, and each reply returns to
 * processResponse with its type. Type 1 is the session reply: it stores the sid and starts a
 * silent sign-in (31). Reply 31 then sends whatever pendingRequestType names, either the backup
 * list (2) or logout (33). When no sid is stored, onResume and the logout click set
 * pendingRequestType before asking for authentication. The type-2 reply fills backupCities, which
 * the retrieve click passes on to RetrieveActivity.
 */
package com.calvaza.android.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.BackupManager;
import app.category.CitySelectAdapter;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.settings.SettingsActivity;
import com.calvaza.android.guide.settings.WebViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.DividerItemDecoration;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountActivity extends AppCompatActivityBase {

    public TextView logoutText;
    public TextView accountOnlineText, backupCountText, retrieveCountText;
    public View readmeContainer;
    public View backupContainer, retrieveContainer;
    /**
     * Stays null until a type-2 reply has been parsed.
     */
    public List<City> backupCities;
    public PreferenceStore preferences;
    // the request sent once the sign-in (reply 31) is through: 2 backup list, 33 logout
    public int pendingRequestType = 2;
    /**
     * Static helper, also used by BackupActivity. It gives the list a vertical linear layout, the
     * default item animator and a divider, then attaches the adapter.
     */
    public static void setRecyclerAdapter(Context context, RecyclerView recyclerView, CitySelectAdapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL, 0));
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_screen);

        preferences = new PreferenceStore(this);
        logoutText = findViewById(R.id.tvlogout);
        accountOnlineText = findViewById(R.id.tvmyaccountonline);
        readmeContainer = findViewById(R.id.readmeContainer);

        backupContainer = findViewById(R.id.backupContainer);
        backupCountText = findViewById(R.id.backupItemCount);

        retrieveContainer = findViewById(R.id.retrieveContainer);
        retrieveCountText = findViewById(R.id.retrieveItemCount);

        // The backup directory is created before onResume reads the local backup items.
        BackupManager.getInstance().createBackupDir(this);

        // Being offline only shows a warning; the screen is still built and wired.
        if (!Utils.isNetworkAvailable(getContext())) {
            Utils.showNoInternetDialog(getContext());
        }

        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())){
                    // An empty sid means there is no session. Logout then runs as 1 → 31 → 33,
                    // with pendingRequestType making reply 31 choose logout.
                    if(preferences.getPersistSid().equals("")){
                        pendingRequestType = 33;
                        WebManager.getInstance().getauthenticate(getContext(), 1, true);
                    } else {
                        WebManager.getInstance().logoutaccount(getContext(), 33);
                    }
                }else{
                    Utils.showNoInternetDialog(getContext());
                }

            }
        });

        readmeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("pg_name", "account_readme");
                startActivity(intent);
            }
        });
        backupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BackupActivity.class);
                startActivity(intent);
            }
        });

        retrieveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // The list goes under the key "retrievedItems" inside a nested bundle, which is
                // put on the intent as the extra "bundle".
                bundle.putSerializable("retrievedItems", (ArrayList<City>) backupCities);
                Intent intent = new Intent(getContext(), RetrieveActivity.class);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }
        });

        accountOnlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is the account base URL with the stored user name appended.
                Uri uri = Uri.parse(Utils.UserAccountDirUrl + preferences.getUserName());
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
            // Both counts are blanked on every resume, so old numbers do not remain when the user
            // is offline or not logged in.
            retrieveCountText.setText("");
            backupCountText.setText("");

            Utils.printMsg("PreferenceUtils.isLogedIn:" + preferences.getUserLoggedIn());

            // Counts are fetched only when the network is up and the login flag is exactly 1.
            if (Utils.isNetworkAvailable(this) && preferences.getUserLoggedIn() == 1) {
                if (preferences.getPersistSid().equals("")) {
                    pendingRequestType = 2;
                    WebManager.getInstance().getauthenticate(getContext(), 1, true);
                } else {
                    WebManager.getInstance().getBackupList(this, 2, 2, true);
                }

                // The local backup count comes from BackupManager, not the server. It is shown
                // only when above zero, so three items display as "(3)".
                int size = BackupManager.getInstance().getBackUpItems().getCities().size();
                if (size > 0) {
                    backupCountText.setText("(" + size + ")");
                }
                Utils.printMsg("bk_items: " + size);
            }
    }

    public void processResponse(String response, int responseType) {
        if (responseType == 1) {
            // A null or empty reply is ignored without any message.
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo baseDo = gson.fromJson(response, BaseDo.class);
                // Status is compared as the string "1". The sid is stored before the silent
                // sign-in is sent.
                if (baseDo.getStatus().equals("1")) {
                    preferences.persistSid(baseDo.getSid());
                    WebManager.getInstance().silentLoginAccount(getContext(), preferences.getUserName(),
                            preferences.getUserPassword(), 31, true);
                }
            }
        } else if (responseType == 33) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo baseDo = gson.fromJson(response, BaseDo.class);
                if (baseDo.getStatus().equals("1")) {
                    // After a successful logout the credentials are cleared and Settings opens.
                    // finish() removes this screen so Back does not return to it.
                    Upgrade.clearUserCredentials();
                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (responseType == 31) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                LoginDo loginDo = gson.fromJson(response, LoginDo.class);
                // Statuses 1 and 2 both count as a successful sign-in.
                if (loginDo.getStatus() == 1 || loginDo.getStatus() == 2) {

                    preferences.setUserPremium(loginDo.getUserPremium());

                    if (loginDo.getUserPremium() == 1) {
                        // The premium expiration is applied only when the premium flag is 1.
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }
                    if (pendingRequestType == 33)
                        WebManager.getInstance().logoutaccount(getContext(), 33);
                    else
                        WebManager.getInstance().getBackupList(this, 2, 2, true);
                } else if (loginDo.getStatus() == -1) {
                    WebManager.getInstance().getauthenticate(getContext(),
                            1, true);


                }
            }
        } else if (responseType == 2) {
            String result = response;
            // Besides null and empty replies, the exact text "!auth or expired sid" is skipped and
            // not parsed.
            if (result != null && !result.equals("")&& !response.equals("!auth or expired sid")) {
                try {
                    Gson gson = new Gson();
                    City[] userCity = gson.fromJson(result, City[].class);
                    ArrayList<City> items = new ArrayList<City>(Arrays.asList(userCity));
                    // The whole server list is stored as the temporary backup list. backupCities
                    // keeps only the subset from getFilteredBackupItems, and that subset's size
                    // becomes the retrieve count.
                    SightDatabase.setTempBackupList(items);

                    backupCities = BackupManager.getInstance().getFilteredBackupItems(items);
                    if(backupCities.size()>0){
                        retrieveCountText.setText("("+backupCities.size()+")");
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, so the retrieve count stays blank.
                    e.printStackTrace();
                }
            }
        }
    }
}
