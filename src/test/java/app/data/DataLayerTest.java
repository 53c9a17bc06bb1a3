package app.data;

import android.content.Context;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.skobbler.ngx.SKCoordinate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private SightDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = SightDatabase.getInstance(context);
    }

    @Test
    public void guideIsLockedByDefault() {
        assertFalse(Upgrade.isGuideUnlocked());
    }

    @Test
    public void expiredPremiumStaysLocked() {
        new PreferenceStore(context).setUserPremium(1);
        Upgrade.setUserPremiumByExpiration("2001-01-01");
        assertFalse(Upgrade.isGuideUnlocked());
    }

    @Test
    public void premiumNotExpiredUnlocksUntilLogout() {
        new PreferenceStore(context).setUserPremium(1);
        Upgrade.setUserPremiumByExpiration(new SimpleDateFormat(Upgrade.EXPIRATION_FORMAT, Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        assertTrue(Upgrade.isGuideUnlocked());
        Upgrade.clearUserCredentials();
        assertFalse(Upgrade.isGuideUnlocked());
    }

    @Test
    public void acceptedPromoCodeUnlocks() {
        // what UpgradeActivity does when the server accepts a code
        new PreferenceStore(context).setPromoCode("SPRING");
        Upgrade.upgradeAppToFullVersion();
        assertTrue(Upgrade.isGuideUnlocked());
    }

    @Test
    public void customSightIsSavedAndReadBack() {
        Sight sight = new Sight();
        sight.setCustomSight(true);
        sight.setName("My hotel");
        sight.setSightDesc("Room 12");
        sight.setLocationLat(50.0880f);
        sight.setLocationLon(14.4270f);
        db.saveSight(sight);
        assertNotEquals(0, sight.getSightId());

        Sight edit = new Sight();
        edit.setCustomSight(true);
        edit.setSightId(sight.getSightId());
        edit.setName("Hotel Paris");
        edit.setSightDesc("Room 14");
        db.updateSight(edit);

        Sight read = db.getSight(sight.getSightId());
        assertEquals("Hotel Paris", read.getName());
        assertEquals("Room 14", read.getSightDesc());
        assertTrue(read.isCustomSight());
        assertEquals(50.0880f, read.getLocationLat(), 1e-4);
        assertEquals(14.4270f, read.getLocationLon(), 1e-4);
        assertTrue(db.getCsSights().contains(read));
        assertTrue(db.locationExists("Hotel Paris", 0));
    }

    @Test
    public void walkSightsKeepTheirOrder() {
        assertEquals(Arrays.asList("National Museum", "Wenceslas Square", "National Theatre", "Dancing House"),
                names(db.getTour(2).getTourSights()));

        Tour walk = new Tour();
        walk.setCustomTour(true);
        walk.setTourName("Bridges first");
        walk.addTourSight(db.getSight(4));
        walk.addTourSight(db.getSight(1));
        walk.addTourSight(db.getSight(5));
        db.saveTour(walk);

        Tour read = db.getTour(walk.getTourId());
        assertTrue(read.isCustomTour());
        assertEquals(Arrays.asList("Charles Bridge", "Prague Castle", "Old Town Square"), names(read.getTourSights()));
    }

    @Test
    public void trackIsLoadedAsRecorded() throws Exception {
        List<SKCoordinate> recorded = Arrays.asList(new SKCoordinate(50.0865, 14.4114),
                new SKCoordinate(50.0865, 14.4080), new SKCoordinate(50.0862, 14.4067));
        double length = 0;
        for (int i = 1; i < recorded.size(); i++) {
            length += GeoUtils.distanceMt(recorded.get(i - 1), recorded.get(i));
        }
        // as CityOsmMapActivity saves a track: swapped coordinates, their text as the path
        ArrayList<SKCoordinate> swapped = new ArrayList<>();
        for (SKCoordinate c : recorded) {
            swapped.add(new SKCoordinate(c.getLongitude(), c.getLatitude()));
        }
        Tour tour = new Tour();
        tour.setTrackName("Over the bridge");
        tour.setDurationInMinutes(Utils.round(length, 2));
        JSONObject route = new JSONObject();
        route.put("path", new JSONArray(swapped.toString()));
        tour.setTrackRoute(route.toString());
        ArrayList<TrackSight> photos = new ArrayList<>();
        photos.add(new TrackSight("/1700000000.jpg", recorded.get(1), 2048));
        tour.setTrackSights(new Gson().toJson(photos));
        db.saveTrack(tour, 2048);

        assertTrue(db.isTrackExist("Over the bridge"));
        Tour read = db.loadTrack(tour.getTourId());
        assertTrue(read.isTrack());
        assertEquals("Over the bridge", read.getTourName());
        assertEquals(length, read.getDistanceInMeters(), 0.01);
        assertEquals(recorded.size(), read.getPath().size());
        for (int i = 0; i < recorded.size(); i++) {
            assertEquals(recorded.get(i).getLatitude(), read.getPath().get(i).getLatitude(), 1e-9);
            assertEquals(recorded.get(i).getLongitude(), read.getPath().get(i).getLongitude(), 1e-9);
        }
        assertEquals("/1700000000.jpg", Utils.parseTrackSights(read.getTrackSights()).get(0).getImgName());
    }

    private static List<String> names(List<Sight> sights) {
        List<String> names = new ArrayList<>();
        for (Sight sight : sights) {
            names.add(sight.getName());
        }
        return names;
    }
}
