/*
 * Robolectric tests cover a sight's page in the self-guided part. They check what it shows while
 * the app is locked, the options menu items, and photos added through CameraActivity and deleted
 * again. They also cover CameraActivity's own permission and capture flow. setUp calls fresh and
 * gives a fix at Old Town Square, from which the page's distance is measured. CameraActivity
 * passes its results through static fields (imageUri, imageFilePath, photoTimestamp,
 * resImagePath), which the tests set or read directly. imageUriProcess then turns the pending
 * picture into a stored jpg.
 */
package com.calvaza.android.guide.main.self_guided;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.data.SightDatabase;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.util.skobblerUtil.SKToolsAdvicePlayer;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightPageTest {
    /**
     * Sight id of Charles Bridge, the sight most tests open.
     */
    private static final int BRIDGE = 4;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        fresh();
        // a fix at Old Town Square, reaching the app through the platform location manager
        locate(SQUARE_LAT, SQUARE_LON);
    }

    /**
     * Launches the sight page with the id in the "sightId" extra.
     */
    private SfgSightInfoViewActivity open(int sightId) {
        return launch(SfgSightInfoViewActivity.class, new Intent(context, SfgSightInfoViewActivity.class).putExtra("sightId", sightId));
    }

    /**
     * Opens the options dialog and clicks the given item in it, the menu being the latest dialog
     * shown.
     */
    private static void menuItem(SfgSightInfoViewActivity activity, int id) {
        activity.findViewById(R.id.iv_options).performClick();
        clickIn(ShadowDialog.getLatestDialog(), id);
    }

    @Test
    public void lockedPageShowsShortTextDistanceMapAndMenuMarks() {
        SfgSightInfoViewActivity activity = open(BRIDGE);
        Sight stored = SightDatabase.getInstance(context).getSight(BRIDGE);

        assertEquals("Charles Bridge", text(activity, R.id.tvSightName));
        assertEquals("Bridge", text(activity, R.id.tvSightCategory));
        String desc = text(activity, R.id.tvSightDescription);
        // While locked, the text is the stored description cut before "Address:" and trimmed.
        assertEquals(stored.getSightDesc().substring(0, stored.getSightDesc().indexOf("Address:")).trim(), desc);
        // Distance from the Square fix to the bridge.
        assertEquals("715 m", text(activity, R.id.sight_distance));
        // the sight's own picture, one page, no "n / m"
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvindex).getVisibility());
        // small map: one pin on the sight
        assertEquals(1, activity.mapSurfaceView.getAnnotations().size());
        assertEquals(stored.getLocationLat(), activity.mapSurfaceView.getAnnotations().values().iterator().next()
                .getLocation().getLatitude(), 1e-4);

        // Bookmark toggles, so the second press clears it; visited sets the stamp.
        menuItem(activity, R.id.bookmarkButt);
        menuItem(activity, R.id.visitedButt);
        Sight marked = SightDatabase.getInstance(context).getSight(BRIDGE);
        assertTrue(marked.isBookMarked());
        assertTrue(marked.isStamped());
        menuItem(activity, R.id.bookmarkButt);
        assertFalse(SightDatabase.getInstance(context).getSight(BRIDGE).isBookMarked());
    }

    @Test
    public void routeOpensUpgradeWhileLockedAndNavigatesOnceUnlocked() {
        SfgSightInfoViewActivity page = open(BRIDGE);
        // Tapping the small map while locked opens the upgrade screen with request_upgrade 74
        // instead of a route.
        page.findViewById(R.id.mapUpperLayout).performClick();
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(74, upgrade.getIntExtra("request_upgrade", 0));

        // what the start screen does once billing reports the purchase
        Upgrade.upgradeAppToFullVersion();
        // Once upgraded, Directions opens the navigation map for the same sight id.
        menuItem(page, R.id.getDirections);
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(SfgMapViewActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(BRIDGE, route.getIntExtra("sightId", 0));

        // the advice sound files are played from the advisor folder
        final List<DataSource> played = new ArrayList<>();
        // Records every media source the player is asked about; each reports a 100 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        SfgMapViewActivity map = launch(SfgMapViewActivity.class, route);
        SKRouteInfo routed = SKRouteManager.getInstance().getCurrentRoute();
        // The route to the bridge comes out near 715 m, within 10.
        assertEquals(715, routed.getDistance(), 10);
        // The first sound played is the file named after the route distance in the advisor sound
        // folder.
        assertEquals(DataSource.toDataSource(SKToolsAdvicePlayer.getSoundFilesPath() + routed.getDistance() + ".mp3"),
                played.get(0));
        Button voice = map.findViewById(R.id.navigationVoiceButt);
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals(context.getString(R.string.voice_nav_on), voice.getText().toString());
        // The voice button toggles its label between the on and off strings.
        voice.performClick();
        assertEquals(context.getString(R.string.voice_nav_off), voice.getText().toString());
    }

    @Test
    public void photoIsAddedDeletedAndOpenedFullScreen() throws Exception {
        SfgSightInfoViewActivity page = open(BRIDGE);
        menuItem(page, R.id.addPhotoButt);
        // Add photo starts CameraActivity for a result with request code 18.
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(18, camera.requestCode);

        // the camera hands back its picture
        File shot = new File(context.getExternalFilesDir(null), "shot.png");
        // The page reads the new photo from CameraActivity's statics, so a real file, its uri and
        // its timestamp are set there; the result intent carries nothing.
        picture(shot.getPath());
        CameraActivity.imageUri = Uri.fromFile(shot);
        CameraActivity.photoTimestamp = 1700000000000L;
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        Sight sight = SightDatabase.getInstance(context).getSight(BRIDGE);
        assertEquals(1, sight.loadPhotos().size());
        // The stored file is named after the timestamp plus .jpg, under Utils.BaseImagesPath.
        assertEquals("1700000000000.jpg", sight.loadPhotos().get(0).getPhoto_file());
        assertTrue(new File(Utils.BaseImagesPath, "1700000000000.jpg").exists());
        // The pager now holds the sight's own picture and the new photo, so the index shows.
        assertEquals("2 / 2", text(page, R.id.tvindex));

        // only the own photo has a trash icon; "Delete" is the dialog's negative button
        View own = null;
        View first = null;
        ViewGroup pager = page.viewPager;
        // Pages are told apart by the trash icon, which only the added photo shows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.deleteSightImg).getVisibility() == View.VISIBLE) {
                own = child;
            } else {
                first = child;
            }
        }
        own.findViewById(R.id.deleteSightImg).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, sight.loadPhotos().size());
        // With the photo gone the pager is back to one page and the index is hidden.
        assertEquals(1, page.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.tvindex).getVisibility());

        // Tapping the sight's own picture opens the gallery at index 0, with the page's paths
        // passed through the static GalleryViewActivity.imagePaths.
        first.findViewById(R.id.sight_image).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("index", -1));
        assertEquals(page.imagePaths, GalleryViewActivity.imagePaths);
    }

    @Test
    public void translationIsChosenFromTheMenuAndRemembered() {
        SfgSightInfoViewActivity activity = open(BRIDGE);
        activity.findViewById(R.id.iv_options).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The bridge has a translation, so Translate shows, and the language dialog offers German
        // but not Spanish.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.translateButt).getVisibility());
        menu.findViewById(R.id.translateButt).performClick();

        Dialog languages = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, languages.findViewById(R.id.german_language).getVisibility());
        assertEquals(View.GONE, languages.findViewById(R.id.spanish_language).getVisibility());
        languages.findViewById(R.id.german_language).performClick();
        assertEquals("Karlsbrücke", text(activity, R.id.tvSightName));
        // a translation is never shortened
        assertTrue(text(activity, R.id.tvSightDescription).contains("Adresse:"));

        // A page opened afterwards is still in German, so the choice is remembered across pages.
        assertEquals("Karlsbrücke", text(open(BRIDGE), R.id.tvSightName));

        // a sight with no translation offers none, and its text stays shortened while locked
        SfgSightInfoViewActivity other = open(1);
        assertFalse(text(other, R.id.tvSightDescription).contains("Address:"));
        other.findViewById(R.id.iv_options).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.translateButt).getVisibility());
    }

    @Test
    public void cameraAsksPermissionsThenStoresTheProcessedPhoto() throws Exception {
        // With a camera present, CameraActivity asks for permissions on start using request code
        // 6.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(6, shadowOf(camera).getLastRequestedPermission().requestCode);

        String[] perms = camera.permissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // One granted result for each entry of permissions, three here.
        camera.onRequestPermissionsResult(6, perms, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // Capture uses the system image-capture action, writing to a content uri under the app's
        // own authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(18, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.calvaza.android.u305", output.getAuthority());

        // the camera app writes the picture into the file behind that uri and reports success
        picture(CameraActivity.imageFilePath);
        File shot = new File(CameraActivity.imageFilePath);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // imageUriProcess writes the picture to Utils.BaseImagesPath as the timestamp plus .jpg
        // and leaves the original shot in place.
        assertTrue(CameraActivity.imageUriProcess(context));
        File processed = new File(CameraActivity.resImagePath);
        assertEquals(new File(Utils.BaseImagesPath, CameraActivity.photoTimestamp + ".jpg"), processed);
        assertTrue(processed.length() > 0);
        assertTrue(shot.exists());
    }

    @Test
    public void aCameraScreenMadeAgainHandsBackThePendingPhoto() throws Exception {
        start();
        // This first instance sets up the capture that the one made again below completes.
        Robolectric.buildActivity(CameraActivity.class).setup();
        // made again from its saved state while the camera app is in front, which then succeeds
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup(new Bundle()).get();
        picture(CameraActivity.imageFilePath);
        // The result is delivered straight to onActivityResult with request code 18 and OK.
        again.onActivityResult(18, Activity.RESULT_OK, null);
        assertTrue(CameraActivity.imageUriProcess(context));
    }

    @Test
    public void anInterruptedPermissionRequestOpensNoCamera() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Empty arrays, as delivered when the request is interrupted.
        camera.onRequestPermissionsResult(6, new String[0], new int[0]);
        // treated as denied: no capture is started
        assertEquals(context.getString(R.string.image_permission_denied), alert());
        // No uri was prepared, since no capture started.
        assertEquals(null, CameraActivity.imageUri);
    }

    @Test
    public void deniedOrCancelledCameraAddsNoPhoto() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraActivity denied = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // All three denied: an alert appears, and its positive button finishes the camera screen.
        denied.onRequestPermissionsResult(6, denied.permissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(denied.isFinishing());

        SfgSightInfoViewActivity page = open(BRIDGE);
        menuItem(page, R.id.addPhotoButt);
        Intent toCamera = shadowOf(page).getNextStartedActivityForResult().intent;
        // Granting before this instance starts lets it launch the capture at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(denied.permissions);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // A cancelled capture finishes CameraActivity, and its result code and intent are passed
        // back to the page, which adds no photo.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        shadowOf(page).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(0, SightDatabase.getInstance(context).getSight(BRIDGE).loadPhotos().size());
        assertEquals(1, page.viewPager.getAdapter().getCount());
    }
}
