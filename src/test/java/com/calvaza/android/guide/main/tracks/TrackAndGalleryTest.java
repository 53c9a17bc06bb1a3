/*
 * Robolectric tests that save one walked track, with a three-point route and two photos, into the
 * sight database, then drive the track map screen and the photo gallery against it. setUp runs
 * TestRuns' intro() and images() first. It then saves the track and writes a small PNG for each
 * photo name at the path Utils.getImagePath gives, so gallery pages have files to load. Each test
 * opens the map through openTrack, which passes the saved track's id. The gallery is reached
 * either from a pin on that map or from GalleryViewActivity.setTrackList, and its image list is a
 * static field that one test compares against the sight page's own list.
 */
package com.calvaza.android.guide.main.tracks;

import static com.calvaza.android.TestRuns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import app.data.SightDatabase;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.TouchImageView;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A saved track on its map, deleting it, and the full-screen gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackAndGalleryTest {
    private Application app;
    private SightDatabase db;
    private Tour track;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = SightDatabase.getInstance(app);
        intro();
        images();
        // a track as the city map saves it: the path longitude first, two photos taken on the way
        track = new Tour();
        track.setTrackName("Evening walk");
        // The route JSON stores each point as [longitude, latitude]. The first test expects the
        // first node back as latitude 50.0875 and longitude 14.4213, so the map has to swap each
        // pair when it reads the path.
        track.setTrackRoute("{\"path\":[[14.4213,50.0875],[14.4180,50.0865],[14.4140,50.0862]]}");
        // The photos are kept as a Gson JSON string of TrackSight objects. Their names must match
        // the files written below and the pin name the first test searches for.
        track.setTrackSights(new Gson().toJson(new ArrayList<>(Arrays.asList(
                new TrackSight("trk_1.png", new SKCoordinate(50.0875, 14.4213), 1000),
                new TrackSight("trk_2.png", new SKCoordinate(50.0862, 14.4140), 1000)))));
        db.saveTrack(track, 2000);
        // Parent folders are created before writing, because the image folder need not exist yet
        // when a test starts.
        for (String name : new String[]{"trk_1.png", "trk_2.png"}) {
            File file = new File(Utils.getImagePath(name));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 40x30 blank bitmap is enough for the gallery to decode. For PNG the quality
                // argument of 100 has no effect, since the format is lossless.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private TrackMapViewActivity openTrack() {
        // The map screen finds the track only by this "trackId" extra, so the track must already
        // be saved when this runs.
        return launch(TrackMapViewActivity.class, new Intent(app, TrackMapViewActivity.class).putExtra("trackId", track.getTourId()));
    }

    /**
     * Reads the horizontal scale from the page's 3x3 image matrix. The zoom test compares this
     * value before and after a double tap.
     */
    private static float scale(View page) {
        float[] values = new float[9];
        ((TouchImageView) page).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void trackShowsItsLineAndPhotoPinsThatOpenTheGallery() {
        TrackMapViewActivity map = openTrack();
        // There is exactly one polyline for the route, and it has one node per path pair in the
        // JSON.
        assertEquals(1, map.mapSurfaceView.getPolylines().size());
        List<SKCoordinate> nodes = map.mapSurfaceView.getPolylines().get(0).getNodes();
        assertEquals(3, nodes.size());
        SKCoordinate first = nodes.get(0);
        assertEquals(50.0875, first.getLatitude(), 1e-6);
        assertEquals(14.4213, first.getLongitude(), 1e-6);
        // There is one annotation per TrackSight in the saved JSON.
        assertEquals(2, map.mapSurfaceView.getAnnotations().size());
        CustomAnnotation second = null;
        // The pin is picked by its mName rather than by position, since the order of the
        // annotation map's values is not relied on.
        for (SKAnnotation pin : map.mapSurfaceView.getAnnotations().values()) {
            if ("trk_2.png".equals(((CustomAnnotation) pin).mName)) second = (CustomAnnotation) pin;
        }
        // Selecting the second photo's pin should start the gallery at that photo. The 1-based
        // counter then reads "2 of 2".
        map.onAnnotationSelected(second);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), intent.getComponent().getClassName());
        GalleryViewActivity gallery = launch(GalleryViewActivity.class, intent);
        assertEquals("2 of 2", text(gallery, R.id.counterTextView));
    }

    @Test
    public void deletingTheTrackRemovesItAndFlagsTheWalksList() {
        TrackMapViewActivity map = openTrack();
        // The static flag is cleared first, so the later assertTrue proves the delete set it
        // rather than some earlier test.
        MainActivity.needsRefresh = false;
        map.findViewById(R.id.deleteTrackButt).performClick();
        // Deleting asks for confirmation. Nothing is removed until the yes button on the latest
        // dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_button).performClick();
        assertNull(db.loadTrack(track.getTourId()));
        assertTrue(MainActivity.needsRefresh);
        assertTrue(map.isFinishing());
    }

    @Test
    public void aTrackGalleryLeavesTheSightPagePhotosAlone() {
        SfgSightInfoViewActivity sight = launch(SfgSightInfoViewActivity.class,
                new Intent(app, SfgSightInfoViewActivity.class).putExtra("sightId", 1));
        // The list is copied so the sight page's own list can be compared with it after the track
        // gallery has loaded.
        List<String> photos = new ArrayList<>(sight.imagePaths);
        sight.viewPager.getChildAt(0).findViewById(R.id.sight_image).performClick();
        assertEquals(photos, GalleryViewActivity.imagePaths);
        // back on the sight page, then the walks list, then this track's photo pin
        TrackMapViewActivity map = openTrack();
        // Either pin will do, because both belong to this track. The gallery list then becomes the
        // track's two photos.
        map.onAnnotationSelected(map.mapSurfaceView.getAnnotations().values().iterator().next());
        assertEquals(2, GalleryViewActivity.imagePaths.size());
        // The sight page's list still equals the copy taken earlier, so loading the track photos
        // did not alter it.
        assertEquals(photos, sight.imagePaths);
    }

    @Test
    public void galleryPagesThroughPhotosAndZoomsOnDoubleTap() {
        // setTrackList loads the track's photos and returns the position of "trk_1.png" among
        // them. The counter "1 of 2" shows that position is the first one.
        int index = GalleryViewActivity.setTrackList("trk_1.png", track.getTrackSights());
        GalleryViewActivity gallery = launch(GalleryViewActivity.class, new Intent(app, GalleryViewActivity.class).putExtra("index", index));
        assertEquals("1 of 2", text(gallery, R.id.counterTextView));
        // Track photos show no author line.
        assertEquals(View.GONE, gallery.authorView.getVisibility());
        // the page shown is added first, so it ends up last among the pager's children
        View page = gallery.viewPager.getChildAt(gallery.viewPager.getChildCount() - 1);
        // The scale at which the image first fits its page is the baseline for the zoom check.
        float fitted = scale(page);
        // Two taps in a row count as a double tap, and the scale is expected to become exactly
        // twice the fitted value.
        tap(page, 2);
        assertEquals(2 * fitted, scale(page), 1e-3);

        // The right button pages forward, so the counter moves from "1 of 2" to "2 of 2".
        gallery.findViewById(R.id.rightButton).performClick();
        assertEquals("2 of 2", text(gallery, R.id.counterTextView));
    }
}
