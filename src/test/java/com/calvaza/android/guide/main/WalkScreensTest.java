/*
 * Robolectric tests that start each walk screen as the walks list does, with only a "tourId"
 * extra, and check what it shows and which screen it opens next. They cover the sightseeing,
 * discovery and custom info screens, their map screens, routing, voice advices, text size and
 * editing. setUp runs the shared intro and image helpers, sets a location fix and installs a media
 * provider that records every sound source a MediaPlayer is given, so advice sounds can be checked
 * without audio. The routing tests tap the small map while locked and consume the upgrade notice
 * with next. Only then do they unlock with Upgrade.upgradeAppToFullVersion and ask for the map, so
 * each next call returns the intent of the step just taken. Custom walks are saved to the database
 * before their screen is launched, because the screen finds them by id.
 */
package com.calvaza.android.guide.main;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.custom_walk.CWActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkInfoViewActivity;
import com.calvaza.android.guide.main.discovery.DscMapViewActivity;
import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.skobblerUtil.SKToolsAdvicePlayer;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.routing.SKRouteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The walk screens, each started with the extras the walks list puts.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkScreensTest {
    /**
     * Robolectric's application, used as the context for every intent built here and for the
     * preference store.
     */
    private Application app;
    /**
     * Shared database instance; customWalk and the custom-sight test write into it before
     * launching a screen that reads back by id.
     */
    private SightDatabase db;
    /**
     * Every data source a MediaPlayer was given since setUp, in order and with repeats. The
     * voice-advice test looks in it for the advice sound file.
     */
    private final List<DataSource> played = new ArrayList<>();

    /**
     * The provider must be installed before any screen launches, because players created earlier
     * would not ask it for their media info.
     */
    @Before
    public void setUp() {
        // what the intro does, then a GPS fix in the Old Town
        app = RuntimeEnvironment.getApplication();
        db = SightDatabase.getInstance(app);
        intro();
        images();
        locate(50.0870, 14.4210);
        // voice advices: every sound file "plays" for 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Each request is recorded, including repeats for the same file, so contains works
                // whatever order the advices play in.
                played.add(source);
                // The second argument is the preparation delay, 0 here, so preparing completes at
                // once and advice playback never waits on the looper.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /**
     * The intent carries the tour id and nothing else, so each screen must find its walk from that
     * id alone.
     */
    private Intent walk(Class<?> cls, int tourId) {
        return new Intent(app, cls).putExtra("tourId", tourId);
    }

    /**
     * Takes the oldest start recorded by this activity's shadow, removing it. It returns null once
     * none is left, so each started screen can be read only once.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The default of 0 for a missing extra makes an intent without "request_upgrade" fail here as
     * well as one with a different code.
     */
    private static void assertUpgradeNotice(Intent intent) {
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(74, intent.getIntExtra("request_upgrade", 0));
    }

    /**
     * Searches the pins linearly and ignores the map keys. Every pin is cast to CustomAnnotation,
     * so another annotation type throws ClassCastException. The first pin with the number wins,
     * and no match fails the test with the number in the message.
     */
    private static CustomAnnotation pin(Map<Integer, SKAnnotation> pins, int number) {
        for (SKAnnotation a : pins.values()) {
            if (((CustomAnnotation) a).numberOnPin == number) return (CustomAnnotation) a;
        }
        throw new AssertionError("no pin " + number);
    }

    /**
     * Sights are added in argument order, which is the order the walk is routed and listed in.
     * Callers read getTourId only after saveTour has run.
     */
    private Tour customWalk(Sight... sights) {
        Tour walk = new Tour();
        walk.setCustomTour(true);
        walk.setTourName("Bridges first");
        for (Sight s : sights) walk.addTourSight(s);
        db.saveTour(walk);
        return walk;
    }

    @Test
    public void sightseeingWalkShowsItsFiguresSightsAndRouteMap() {
        SfgWalkInfoViewActivity a = launch(SfgWalkInfoViewActivity.class, walk(SfgWalkInfoViewActivity.class, 1));
        assertEquals("Royal Route", text(a, R.id.tvtour_name));
        // The text itself is the failure message, so a wrong figure shows up in the test report.
        assertTrue(text(a, R.id.tvtour_duration), text(a, R.id.tvtour_duration).startsWith("10 sights / "));
        CharSequence description = a.tourDescriptionView.getText();
        assertTrue(description.toString().endsWith(a.getString(R.string.read_more)));
        ((Spanned) description).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(a.tourDescriptionView);
        // Lets work the click posted to the main looper in the next 100 ms run before the text is
        // read again.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(a.tourDescriptionView.getText().toString().endsWith(a.getString(R.string.read_less)));
        ListView list = a.findViewById(R.id.articleDescListView);
        // Position 1 is the second sight; a null convertView makes the adapter inflate a fresh
        // row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Municipal House", ((TextView) row.findViewById(R.id.tvSightName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvDistance)).getText().toString().endsWith(" m"));
        assertEquals(10, a.mapSurfaceView.getAnnotations().size());
        assertEquals(1, a.mapSurfaceView.getPolylines().size());
    }

    @Test
    public void aRecycledSightRowShowsTheRouteBulletsOfItsOwnPlace() {
        SfgWalkInfoViewActivity a = launch(SfgWalkInfoViewActivity.class, walk(SfgWalkInfoViewActivity.class, 1));
        ListView list = a.findViewById(R.id.articleDescListView);
        // scrolling down, the first row's view is handed back for the last sight
        View first = a.adapter.getView(0, null, list);
        // The first row's view is passed as convertView for position 9, the last of ten sights:
        // bullet 1 must show and bullet 2 must be hidden. Handing that view back for position 0
        // must then hide bullet 1 again.
        View last = a.adapter.getView(9, first, list);
        assertEquals(View.VISIBLE, last.findViewById(R.id.ivbullet1).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.ivbullet2).getVisibility());
        assertEquals(View.GONE, a.adapter.getView(0, last, list).findViewById(R.id.ivbullet1).getVisibility());
    }

    @Test
    public void largerTextFromTheMenuIsRemembered() {
        SfgWalkInfoViewActivity a = launch(SfgWalkInfoViewActivity.class, walk(SfgWalkInfoViewActivity.class, 1));
        float normal = a.tourDescriptionView.getTextSize();
        a.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.increaseTextContainer).performClick();
        // Larger text is 21/18 of the normal size; for example 18 px becomes 21 px, compared
        // within 0.01.
        assertEquals(normal * 21 / 18, a.tourDescriptionView.getTextSize(), 0.01);
        // The default of false makes a missing key fail as well.
        assertTrue(new PreferenceStore(app).getData().getBoolean("isTextSizeLarge", false));
        // Tour 3 is the discovery walk; its description must pick up the stored size without any
        // menu action.
        DscWalkInfoViewActivity d = launch(DscWalkInfoViewActivity.class, walk(DscWalkInfoViewActivity.class, 3));
        assertEquals(normal * 21 / 18, d.descriptionView.getTextSize(), 0.01);
    }

    @Test
    public void walkMapRoutesToAPinWithVoiceAdvices() {
        SfgWalkInfoViewActivity info = launch(SfgWalkInfoViewActivity.class, walk(SfgWalkInfoViewActivity.class, 1));
        tap(info.findViewById(R.id.map_surface_holder), 1);
        assertUpgradeNotice(next(info));

        Upgrade.upgradeAppToFullVersion();
        info.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getDirections).performClick();
        // The upgrade notice was already taken by next on the line after the tap, so this call
        // returns the map screen's intent.
        SfgMapViewActivity map = launch(SfgMapViewActivity.class, next(info));
        assertEquals("Royal Route", text(map, R.id.tour_name));
        assertEquals(10, map.mapSurfaceView.getAnnotations().size());
        assertEquals(1, map.mapSurfaceView.getPolylines().size());

        // Pins are found by the number drawn on them, not by their key in the map.
        CustomAnnotation second = pin(map.mapSurfaceView.getAnnotations(), 2);
        map.onAnnotationSelected(second);
        assertEquals("Powder Tower", text(map, R.id.sightNameTextView));
        map.findViewById(R.id.bicycleRadioButtonContainer).performClick();
        // After idling the bicycle mode must be checked, a route calculated and navigation running
        // before the voice button is read.
        idle();
        assertTrue(((RadioButton) map.findViewById(R.id.bicycleRadioButton)).isChecked());
        assertNotNull(SKRouteManager.getInstance().getCurrentRoute());
        assertTrue(SKNavigationManager.getInstance().isNavigating());
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationVoiceButt).getVisibility());
        assertEquals(map.getString(R.string.voice_nav_on), text(map, R.id.navigationVoiceButt));
        // The advice player gives MediaPlayer files from its sound path, and the provider in setUp
        // recorded them; the meters sound is expected among them.
        assertTrue(played.contains(DataSource.toDataSource(SKToolsAdvicePlayer.getSoundFilesPath() + "meters.mp3")));
        // Clicking the voice button turns advices off and its label switches.
        map.findViewById(R.id.navigationVoiceButt).performClick();
        assertEquals(map.getString(R.string.voice_nav_off), text(map, R.id.navigationVoiceButt));

        map.findViewById(R.id.sightImageView).performClick();
        // The sight screen gets the selected pin's mId as "sightId", so the image opens the sight
        // that was routed to.
        Intent sight = next(map);
        assertEquals(SfgSightInfoViewActivity.class.getName(), sight.getComponent().getClassName());
        assertEquals(second.mId, sight.getIntExtra("sightId", 0));
    }

    @Test
    public void sightRowsOpenTheSightOrThePlacePage() {
        Sight hotel = new Sight();
        hotel.setCustomSight(true);
        hotel.setName("My hotel");
        hotel.setSightDesc("");
        hotel.setLocationLat(50.0880f);
        hotel.setLocationLon(14.4270f);
        // The sight id is read after saving, both to build the walk and to check the extra.
        db.saveSight(hotel);
        Tour walk = customWalk(db.getSight(5), db.getSight(hotel.getSightId()));
        CsWalkInfoViewActivity a = launch(CsWalkInfoViewActivity.class, walk(CsWalkInfoViewActivity.class, walk.getTourId()));
        ListView list = a.findViewById(R.id.articleDescListView);
        // The view passed is null, so the click listener gets its position and id but no row view.
        list.performItemClick(null, 1, 1);
        Intent intent = next(a);
        assertEquals(SfgSightInfoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("sightId", 0));
        // The custom place opens the place page with its own id rather than the sight info screen.
        list.performItemClick(null, 2, 2);
        intent = next(a);
        assertEquals(CsLocViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hotel.getSightId(), intent.getIntExtra("sightId", 0));
    }

    @Test
    public void discoveryWalkShowsGalleryPagerAndSmallMap() {
        DscWalkInfoViewActivity a = launch(DscWalkInfoViewActivity.class, walk(DscWalkInfoViewActivity.class, 3));
        assertEquals("Lesser Town Lanes", text(a, R.id.dsc_name));
        assertEquals("1 / 4", text(a, R.id.tvindex));
        assertEquals(4, a.mapSurfaceView.getAnnotations().size());
        assertEquals(1, a.mapSurfaceView.getPolylines().size());
        // the page shown is added first, so it ends up last among the pager's children
        a.viewPager.getChildAt(a.viewPager.getChildCount() - 1).findViewById(R.id.sight_image).performClick();
        // The gallery opens on the first image, matching the pager's first page.
        GalleryViewActivity gallery = launch(GalleryViewActivity.class, next(a));
        assertEquals("1 of 4", text(gallery, R.id.counterTextView));
        assertEquals("Image courtesy of Guide team", text(gallery, R.id.authorTextView));
        // Pager items are zero-based, so item 2 is shown as "3 / 4".
        a.viewPager.setCurrentItem(2);
        assertEquals("3 / 4", text(a, R.id.tvindex));
    }

    @Test
    public void discoveryMapRoutesToAGalleryPinAndOpensItsPhoto() {
        DscWalkInfoViewActivity info = launch(DscWalkInfoViewActivity.class, walk(DscWalkInfoViewActivity.class, 3));
        tap(info.findViewById(R.id.map_surface_holder), 1);
        assertUpgradeNotice(next(info));

        Upgrade.upgradeAppToFullVersion();
        info.findViewById(R.id.mapUpperLayout).performClick();
        DscMapViewActivity map = launch(DscMapViewActivity.class, next(info));
        assertEquals(4, map.mapSurfaceView.getAnnotations().size());
        assertEquals(1, map.mapSurfaceView.getPolylines().size());
        // The second discovery annotation, index 1, is the pin selected and later passed to the
        // gallery as its index.
        map.onAnnotationSelected(map.discoveryAnnotations.get(1));
        assertEquals("Lennon Wall", text(map, R.id.sightNameTextView));
        map.findViewById(R.id.carRadioButtonContainer).performClick();
        idle();
        assertTrue(((RadioButton) map.findViewById(R.id.carRadioButton)).isChecked());
        // With car mode chosen, audio advices are on and the voice button shows the "on" label.
        assertTrue(map.audioAdvicesEnabled);
        assertEquals(map.getString(R.string.voice_nav_on), text(map, R.id.navigationVoiceButt));

        map.findViewById(R.id.sightImageView).performClick();
        Intent gallery = next(map);
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        // The default of -1 makes a missing "index" extra fail rather than look like the first
        // image.
        assertEquals(1, gallery.getIntExtra("index", -1));
    }

    /** Routes to the target pin, taps the other one, leaves the map and opens it again: the route's end latitude. */
    private static <T extends Activity & SKAnnotationListener> double routeEndAfterPause(ActivityController<T> screen,
            SKAnnotation target, SKAnnotation other) {
        // A pin has to be selected before the route button, which routes to the selection.
        screen.get().onAnnotationSelected(target);
        screen.get().findViewById(R.id.getRouteButtonContainer).performClick();
        idle();
        // A different pin is selected after routing, so a screen that rerouted to its latest
        // selection on resume would end at the wrong place.
        screen.get().onAnnotationSelected(other);
        // The pause and resume cycle alone must bring the route back; idling afterwards lets it
        // finish.
        screen.pause().resume();
        idle();
        List<SKCoordinate> points = SKRouteManager.getInstance().getCurrentRoute().getPoints();
        // The route's last point is its end; getCurrentRoute returning null here would throw and
        // fail the caller.
        return points.get(points.size() - 1).getLatitude();
    }

    @Test
    public void mapsRouteAgainToTheirTargetAfterPauseAndResume() {
        ActivityController<DscMapViewActivity> dsc = Robolectric.buildActivity(DscMapViewActivity.class,
                walk(DscMapViewActivity.class, 3)).setup();
        idle();
        DiscoveryAnnotation lennonWall = dsc.get().discoveryAnnotations.get(1);
        // The 1e-9 tolerance asks for the pin's own latitude as the route's end.
        assertEquals(lennonWall.getLocation().getLatitude(),
                routeEndAfterPause(dsc, lennonWall, dsc.get().discoveryAnnotations.get(3)), 1e-9);
        // The discovery screen keeps the routed annotation object itself as its navigation target.
        assertEquals(lennonWall, dsc.get().navigationAnnotation);

        ActivityController<SfgMapViewActivity> sfg = Robolectric.buildActivity(SfgMapViewActivity.class,
                walk(SfgMapViewActivity.class, 1)).setup();
        idle();
        CustomAnnotation second = pin(sfg.get().mapSurfaceView.getAnnotations(), 2);
        assertEquals(second.getLocation().getLatitude(),
                routeEndAfterPause(sfg, second, pin(sfg.get().mapSurfaceView.getAnnotations(), 5)), 1e-9);
        // For the sightseeing map the target is compared by mId, not as the same object.
        assertEquals(second.mId, sfg.get().routeAnnotation.mId);
    }

    @Test
    public void customWalkIsRoutedThroughItsSightsAndItsLengthSaved() {
        Tour walk = customWalk(db.getSight(5), db.getSight(6), db.getSight(4));
        // Cleared first, so the later check shows this screen set the flag rather than an earlier
        // test.
        MainActivity.needsRefresh = false;
        CsWalkInfoViewActivity a = launch(CsWalkInfoViewActivity.class, walk(CsWalkInfoViewActivity.class, walk.getTourId()));
        assertEquals("Bridges first", text(a, R.id.tvtour_name));
        assertEquals(3, a.mapSurfaceView.getAnnotations().size());
        double metres = db.getTour(walk.getTourId()).getDistanceInMeters();
        // The saved length must match the current route within 0.5 m, and the next line rules out
        // a zero length.
        assertEquals(SKRouteManager.getInstance().getCurrentRoute().getDistance(), metres, 0.5);
        assertTrue(metres > 0);
        assertTrue(text(a, R.id.tvtour_duration).startsWith("3 sights / "));
        assertTrue(MainActivity.needsRefresh);

        Upgrade.upgradeAppToFullVersion();
        // A custom walk's small map opens the sightseeing map screen, which must show the custom
        // walk's three pins and name.
        tap(a.findViewById(R.id.map_surface_holder), 1);
        SfgMapViewActivity map = launch(SfgMapViewActivity.class, next(a));
        assertEquals(3, map.mapSurfaceView.getAnnotations().size());
        assertEquals("Bridges first", text(map, R.id.tour_name));
    }

    @Test
    public void editWalkOpensTheNamingStepOnThisWalk() {
        Tour walk = customWalk(db.getSight(5), db.getSight(6));
        ActivityController<CsWalkInfoViewActivity> screen = Robolectric.buildActivity(CsWalkInfoViewActivity.class,
                walk(CsWalkInfoViewActivity.class, walk.getTourId())).setup();
        CsWalkInfoViewActivity a = screen.get();
        // Cleared first, so the later check shows that the edit entry set the mode.
        CWActivity.setCustomTourInEditMode(false);
        a.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editWalk).performClick();
        Intent intent = next(a);
        assertEquals(CWNameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(CWActivity.customTourEditMode);
        CWNameActivity name = launch(CWNameActivity.class, intent);
        assertEquals("Bridges first", ((EditText) name.findViewById(R.id.tourName)).getText().toString());
        // The static customTour must be this walk, by id, with both of its sights.
        assertEquals(walk.getTourId(), CWActivity.customTour.getTourId());
        assertEquals(2, CWActivity.customTour.getTourSights().size());
        // renamed and saved there, the walk shows its new name on return
        ((EditText) name.findViewById(R.id.tourName)).setText("Rivers first");
        name.findViewById(R.id.save).performClick();
        // The info screen is paused and resumed before the name is read, which stands in for
        // coming back from the naming screen.
        screen.pause().resume();
        assertEquals("Rivers first", text(a, R.id.tvtour_name));
    }
}
