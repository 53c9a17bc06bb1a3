/*
 * Drives the account screens under Robolectric against a GuideServer that runs on loopback for the
 * whole class: registering, signing in, password recovery, the account screen, backup upload and
 * retrieve, and the filtering and list rows behind them. Before each test the guide's city is made
 * current. Server replies arrive off the main thread, so the helpers keep idling the main looper
 * until a newer dialog, an alert or a finishing activity appears. Each test registers a different
 * user name and e-mail.
 */
package com.calvaza.android.account;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.backup.BackupManager;
import app.category.CitySelectAdapter;
import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.settings.SettingsActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.server.GuideServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Account screens against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;
    /**
     * Reads the login flag, user name and session id that the screens store, so tests can check
     * what a sign-in or logout left behind.
     */
    private PreferenceStore prefs;

    /**
     * Started once for the class; serverUp points the app's server URL property at the port
     * GuideServer.start returns, so every test's requests reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        serverUp();
    }

    /**
     * Also clears the URL property, so later classes do not reach a stopped server.
     */
    @AfterClass
    public static void stopServer() {
        serverDown();
    }

    /**
     * Runs before each test, so every screen built afterwards finds a current city and a position.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        intro();
    }

    /** The text of the newest slider dialog (Utils.ShowCustomDialog), once it is newer than before. */
    static String waitForSlider(final Dialog before) throws Exception {
        // The dialog that was newest before the action is passed in. Comparing by identity waits
        // for a newer one, and the dialogMessage check skips dialogs that are not sliders. waitFor
        // fails after its timeout if none appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage) != null);
        return slider();
    }

    static String waitForAlert(final AlertDialog before) throws Exception {
        // A ProgressDialog is also an AlertDialog, so without that check the spinner shown during
        // a request would be taken as the answer. Passing null accepts any other alert.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && !(d instanceof ProgressDialog);
        });
        return alert();
    }

    /**
     * The screen finishes only after its reply comes back from another thread, so the test polls
     * instead of checking once.
     */
    static void waitForFinish(final Activity a) throws Exception {
        waitFor(() -> a.isFinishing());
    }

    /**
     * Sets the field's text directly rather than sending key events; an id that is missing or not
     * an EditText throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the register form and sends it; the activity is returned once its result is in. */
    static RegisterActivity register(Intent intent, String name, String email, String password) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(a, R.id.etUsername, name);
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        // The password goes in twice because the form compares both fields, as the mismatch case
        // in formChecksAndRefusals shows.
        type(a, R.id.etRePassword, password);
        a.registerButton.performClick();
        waitForFinish(a);
        return a;
    }

    /**
     * Follows the whole account path from the settings screen. Registration returns result 1 and
     * stores the login, and the sign-in screen then opens the account screen. After the
     * credentials are cleared, password recovery and sign-in work with the same user.
     */
    @Test
    public void signUpSignInAndRecoverPassword() throws Exception {
        SettingsActivity more = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        more.findViewById(R.id.tvAccount).performClick();
        // Robolectric records a started intent but does not build the next activity, so each
        // following screen is built from the intent its caller left.
        SignInUpActivity signInUp = Robolectric.buildActivity(SignInUpActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        signInUp.registerButton.performClick();
        Intent toRegister = shadowOf(signInUp).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity reg = register(toRegister, "anna", "anna@mail.test", "secret1");
        assertEquals(1, shadowOf(reg).getResultCode());
        assertEquals(1, prefs.getUserLoggedIn());
        assertEquals("anna", prefs.getUserName());
        // Result code 1 from registration is handed back to the sign-in screen, which answers by
        // opening the account screen.
        shadowOf(signInUp).receiveResult(toRegister, 1, shadowOf(reg).getResultIntent());
        assertEquals(AccountActivity.class.getName(), shadowOf(signInUp).getNextStartedActivity().getComponent().getClassName());

        // signed out, no session: a forgotten password, then sign in
        Upgrade.clearUserCredentials();
        signInUp = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
        signInUp.signInButton.performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(signInUp).getNextStartedActivity()).setup().get();
        login.forgotPasswordLink.performClick();
        // The forgot-password link opens a plain dialog; its e-mail field reuses the id
        // etUsername.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.etUsername)).setText("anna@mail.test");
        forgot.findViewById(R.id.allow).performClick();
        assertEquals("Done.", waitForSlider(forgot));
        // The server records one mail. It must be addressed to the e-mail typed and must not
        // contain the password.
        assertEquals(1, GuideServer.outbox.size());
        assertTrue(GuideServer.outbox.get(0).startsWith("To: anna@mail.test"));
        assertFalse(GuideServer.outbox.get(0).contains("secret1"));

        type(login, R.id.etUsername, "anna");
        type(login, R.id.etPassword, "secret1");
        login.signInButton.performClick();
        waitForFinish(login);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(1, prefs.getUserLoggedIn());
    }

    /**
     * Reads the newest dialog's message at once, without waiting; it is used where the slider is
     * already shown when the click returns, as for the empty sign-in form.
     */
    static String slider() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString();
    }

    /**
     * Registers dora first so that the duplicate checks have a name and an e-mail to collide with.
     * Every bad form is then sent from one register screen.
     */
    @Test
    public void formChecksAndRefusals() throws Exception {
        register(new Intent(app, RegisterActivity.class), "dora", "dora@mail.test", "secret4");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds name, e-mail, password, repeated password and the expected start of the
        // message. The DORA row shows that screen names are compared without regard to case.
        String[][] cases = {
                {"", "x@mail.test", "secret5", "secret5", "User name is empty"},
                {"eve", "x@mail", "secret5", "secret5", "E-mail address is invalid"},
                {"eve", "x@mail.test", "sec5", "sec5", "Password must be minimum 6 characters"},
                {"eve", "x@mail.test", "secret5", "secret6", "Password fields do not match"},
                {"DORA", "x@mail.test", "secret5", "secret5", "This screen name has been taken. Please choose a different one."},
                {"eve", "dora@mail.test", "secret5", "secret5", "This email already exists in our database."}};
        for (String[] c : cases) {
            // Reading the newest dialog before each click keeps the previous row's slider from
            // being taken as this row's answer.
            Dialog before = ShadowDialog.getLatestDialog();
            type(reg, R.id.etUsername, c[0]);
            type(reg, R.id.etEmail, c[1]);
            type(reg, R.id.etPassword, c[2]);
            type(reg, R.id.etRePassword, c[3]);
            reg.registerButton.performClick();
            // startsWith lets the message carry more text after the expected part.
            assertTrue(waitForSlider(before).startsWith(c[4]));
        }
        // No refused form may close the screen.
        assertFalse(reg.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.signInButton.performClick();
        // With both fields empty, the slider is already there when the click returns, so it is
        // read without waiting.
        assertEquals("Validation failed", slider());
        type(login, R.id.etUsername, "dora");
        type(login, R.id.etPassword, "wrong44");
        Dialog before = ShadowDialog.getLatestDialog();
        login.signInButton.performClick();
        assertEquals("Invalid login or password", waitForSlider(before));
        assertFalse(login.isFinishing());
    }

    /**
     * Checks the account screen. One bookmark shows as a backup count of (1), the readme and
     * online links carry the page name and the user's URL, and logout clears the stored login and
     * session and returns to settings.
     */
    @Test
    public void accountScreenLinksAndLogout() throws Exception {
        register(new Intent(app, RegisterActivity.class), "carl", "carl@mail.test", "secret3");
        SightDatabase.getInstance(app).markSightAsBookMarked(3, 1);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("(1)", account.backupCountText.getText().toString());
        account.readmeContainer.performClick();
        assertEquals("account_readme", shadowOf(account).getNextStartedActivity().getStringExtra("pg_name"));
        account.accountOnlineText.performClick();
        // The online link is the account directory URL with the user name appended.
        assertEquals(Utils.UserAccountDirUrl + "carl", shadowOf(account).getNextStartedActivity().getData().toString());

        account.logoutText.performClick();
        waitForFinish(account);
        assertEquals(SettingsActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getUserLoggedIn());
        // Logout leaves the session as an empty string, not null.
        assertEquals("", prefs.getPersistSid());
    }

    /**
     * Backs up a custom place with its photo and a bookmark, wipes the database and the photo
     * file, and then retrieves the backup. The main screen must then restore every item.
     */
    @Test
    public void backupIsRetrievedIntoFreshDatabase() throws Exception {
        register(new Intent(app, RegisterActivity.class), "ben", "ben@mail.test", "secret2");
        SightDatabase db = SightDatabase.getInstance(app);
        db.saveCityGuide(db.loadCity()); // as the intro does
        Sight place = new Sight();
        place.setCustomSight(true);
        place.setName("Ben's hotel");
        place.setSightDesc("Room 12");
        place.setLocationLat(50.08f);
        place.setLocationLon(14.42f);
        db.saveSight(place);
        // The images folder may not exist yet in a fresh test process, so it is created before the
        // photo file is written.
        new File(Utils.BaseImagesPath).mkdirs();
        FileOutputStream photo = new FileOutputStream(new File(Utils.BaseImagesPath, "ben_photo.jpg"));
        photo.write(new byte[]{1, 2, 3, 4});
        photo.close();
        db.addPhoto(place, "", "ben_photo.jpg", null, 4);
        db.markSightAsBookMarked(2, 1);
        // The guide sight's photo entry gets no file on disk; only its size of 2048 is recorded.
        db.addPhoto(db.getSight(2), "", "guide_photo.jpg", null, 2048);

        // back up the city; the size offered is that of what is packed, without the guide sight's photo
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        // Only ben_photo.jpg's 4 bytes are counted. Had the 2048-byte guide photo been packed as
        // well, the row would show the size for 2052.
        assertEquals(Utils.getFileSize(4), ((TextView) backup.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.size)).getText().toString());
        // Selecting the first row marks the city for upload before the submit button sends it.
        backup.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContainer).performClick();
        backup.findViewById(R.id.submitButton).performClick();
        assertEquals(app.getString(R.string.backup_sucessfull), waitForAlert(null));
        // After a successful upload the list has nothing left, so its empty view shows.
        assertEquals(View.VISIBLE, backup.noDataView.getVisibility());

        // a fresh install of the guide, the same user
        db.close();
        // Closing and deleting the database and nulling the singleton make getInstance build a
        // new, empty one. Deleting the photo file means its return can only come from the
        // retrieve.
        app.deleteDatabase(SightDatabase.DATABASE_NAME);
        SightDatabase.instance = null;
        new File(Utils.BaseImagesPath, "ben_photo.jpg").delete();
        db = SightDatabase.getInstance(app);
        db.saveCityGuide(db.loadCity());
        assertTrue(db.getCsSights().isEmpty());

        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen loads the server's backup list on another thread; backupCities stays
        // null until it arrives.
        waitFor(() -> account.backupCities != null);
        assertEquals("(1)", account.retrieveCountText.getText().toString());
        account.retrieveContainer.performClick();
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        idle();
        retrieve.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContainer).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        retrieve.findViewById(R.id.submitButton).performClick();
        // The alert that was newest before the submit is passed in, so an older alert is not
        // mistaken for the retrieve's answer.
        assertEquals("Retrieve successful", waitForAlert(before));
        assertEquals(View.VISIBLE, retrieve.noDataView.getVisibility());
        assertTrue(new File(Utils.BaseImagesPath, "ben_photo.jpg").exists());

        // the main screen of the logged-in user restores the retrieved items, then asks for the list
        SightDatabase.setTempBackupList(new ArrayList<City>());
        // The main screen fills tempBackupList in the background. One entry means its request came
        // back, and by then the restored place, its photo and the bookmark must already be in the
        // database.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SightDatabase.tempBackupList.size() == 1);
        assertEquals("Ben's hotel", db.getCsSights().get(0).getName());
        assertEquals(1, db.loadPhotos(db.getCsSights().get(0)).size());
        assertTrue(db.getSight(2).isBookMarked());
        // Nothing may be left waiting for restore once the main screen has run.
        assertTrue(db.getItemForRestore(1).isEmpty());
    }

    /** With no session stored, the backup, the account screen's list and the main screen's list wait for the sign-in. */
    @Test
    public void requestsWithoutASessionWaitForTheSignIn() throws Exception {
        register(new Intent(app, RegisterActivity.class), "fay", "fay@mail.test", "secret6");
        SightDatabase.getInstance(app).markSightAsBookMarked(3, 1);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // the shown list notes the thread that empties it
        final Thread[] clearedOn = new Thread[1];
        // The shown list is swapped for a copy whose clear records the calling thread. After an
        // upload finished elsewhere, the test can then check that the list was emptied on the main
        // looper's thread.
        backup.refreshCityList(backup.cities = new ArrayList<City>(backup.cities) {
            @Override
            public void clear() {
                clearedOn[0] = Thread.currentThread();
                super.clear();
            }
        });
        idle();
        backup.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContainer).performClick();
        // An empty session id means no session, so the upload has to go through a sign-in first
        // and must still report success.
        prefs.persistSid("");
        backup.findViewById(R.id.submitButton).performClick();
        assertEquals(app.getString(R.string.backup_sucessfull), waitForAlert(null));
        assertEquals(Looper.getMainLooper().getThread(), clearedOn[0]);

        // The session is cleared again before each step, since the step before may have stored
        // one.
        prefs.persistSid("");
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(() -> account.backupCities != null);

        // A bookmark backup is built as JSON from the current city's location id and sight 2's
        // name, and restored straight through BackupManager.
        BackupManager.getInstance().retrieveBackUpInDB(BackupManager.getInstance().prepareJsonObject("{\"post_bookmarks\":[{\"pack_id\":"
                + Utils.getCurrentCity().getLocationId() + ",\"name\":\"" + SightDatabase.getInstance(app).getSight(2).getName() + "\"}]}"));
        prefs.persistSid("");
        SightDatabase.setTempBackupList(new ArrayList<City>());
        Robolectric.buildActivity(MainActivity.class).setup();
        // One entry shows that the main screen's list request also got through once the sign-in
        // was done.
        waitFor(() -> SightDatabase.tempBackupList.size() == 1);
    }

    /**
     * With no zipFile.zip in the app root folder, uploadZippedData has nothing to send and returns
     * null.
     */
    @Test
    public void uploadWithoutTheArchiveGivesNoResponse() {
        new File(Utils.getAppRootFolder() + File.separator + "zipFile.zip").delete();
        assertNull(BackupManager.getInstance().uploadZippedData(true, 0));
    }

    @Test
    public void retrieveOfAMissingArchiveIsReportedAsFailed() throws Exception {
        // With no archive at RetrieveItemZipPath, SynchItemIntoDatabase has nothing to unpack, and
        // the account screen must show the failure as an alert.
        new File(Utils.RetrieveItemZipPath).delete();
        BackupManager.getInstance().SynchItemIntoDatabase(Robolectric.buildActivity(AccountActivity.class).setup().get(), "");
        assertEquals("Retrieve failed", waitForAlert(null));
    }

    /** Only a backup of this guide newer than its last backup or retrieve is offered; others are dropped. */
    @Test
    public void retrieveListKeepsNewerBackupOfThisGuideOnly() {
        SightDatabase db = SightDatabase.getInstance(app);
        db.saveCityGuide(db.loadCity());
        // This guide, location 305, was last backed up at 100.
        db.setCityBackupTime(305, "100");
        // A second downloaded guide, Brno with location 306 and a backup at 500, is written
        // straight into the city table.
        ContentValues other = new ContentValues();
        other.put("city_id", 2);
        other.put("location_id", 306);
        other.put("city_name", "Brno");
        other.put("app_title", "Brno");
        other.put("bk_unix_date", "500");
        other.put("downloaded", 1);
        db.getWritableDatabase().insert("city", null, other);

        // Of 306 at 900 and 305 at 200, only 305 is kept: 306 is another guide despite its later
        // date, and 200 is later than 100. The second call gives 305 at 100, equal to the stored
        // time, so that entry is dropped and nothing is left.
        List<City> listed = BackupManager.getInstance().getFilteredBackupItems(
                new ArrayList<City>(Arrays.asList(listed(306, "900"), listed(305, "200"))));
        assertEquals(1, listed.size());
        assertEquals(305, listed.get(0).getLocationId());
        assertTrue(BackupManager.getInstance().getFilteredBackupItems(
                new ArrayList<City>(Arrays.asList(listed(305, "100")))).isEmpty());
    }

    /** A row bound again to another city shows that city's check. */
    @Test
    public void reboundCityRowShowsItsOwnCheck() {
        City picked = listed(305, "200");
        picked.setSelected(true);
        // Row 0 is selected and row 1 is not. Binding one holder to both shows that the check
        // image is set again on every bind.
        CitySelectAdapter adapter = new CitySelectAdapter(Arrays.asList(picked, listed(306, "900")));
        CitySelectAdapter.CityViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(R.drawable.check_on, shadowOf(row.checkedView.getDrawable()).getCreatedFromResId());
        adapter.onBindViewHolder(row, 1);
        assertEquals(R.drawable.check_off, shadowOf(row.checkedView.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds one backup list entry from a location id and a backup time as text, each with a data
     * size of 2048.
     */
    static City listed(int locationId, String date) {
        City city = new City();
        city.setLocationId(locationId);
        city.setBk_unix_date(date);
        city.setData_size("2048");
        return city;
    }
}
