/*
 * Builds an SQLite database from an SQL script in the app's assets and maps its city, sight, tour,
 * tour_sight, track, photo, location, discovery_gallery and restore_item tables to the app's
 * entity classes. Every read goes through readAll, which hands each cursor row to a RowReader; the
 * query helpers add a WHERE fragment and a fixed ORDER BY. Writes of user data set is_backed_up to
 * 0, prepareBackupData turns the user's places, custom walks, tracks, bookmarks, stamps and walked
 * walks into one JSON text, and resetBackupItems later clears the pending flags. Restoring runs
 * the other way: insertBackup keeps each retrieved item in restore_item, and the update*Backup
 * methods rebuild one row from one item. A single helper is held in a static field and replaced
 * when a different application context is passed in.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.backup.BackupManager;

import com.calvaza.android.account.entity.BackUpItems;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.PostCustomSightLocation;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.account.entity.Restore;
import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skobbler.ngx.SKCoordinate;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The guide's database. It is created from one SQL file in the assets (schema and the guide's
 * rows); the user's places, photos, walks, tracks, bookmarks and stamps are written into it.
 * Rows the user made or changed carry is_backed_up = 0 until the next account backup.
 */
public class SightDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "guide.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number rises above the stored one; onUpgrade here
     * is empty, so the asset script only runs when the database is first created.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String SQL_ASSET = "db/guide.sql";

    // The six kinds of backed-up items, in the order they are restored
    private static final String[] BACKUP_TYPES = {"post_cs_locations", "post_cs_tours", "post_user_tracks",
            "post_bookmarks", "post_stamp_visits", "post_taken_visits"};

    /**
     * The column order fixes the indexes in SIGHT_ROW (0 to 15); loadTourSights appends
     * ts.position after these, which makes it column 16.
     */
    private static final String SIGHT_COLUMNS = "s.sight_id, s.name, s.description, s.type, s.image1, s.image2, "
            + "s.image_copyright, s.lat, s.lon, s.sound_file, s.must_see, s.bookmarked, s.stamped, s.liked, "
            + "s.is_backed_up, s.date_time";
    /**
     * The column order fixes the indexes read in TOUR_ROW.
     */
    private static final String TOUR_COLUMNS = "tour_id, kind, name, description, image, distance_m, duration_min, route, walked";
    /**
     * The column order fixes the indexes read in CITY_ROW.
     */
    private static final String CITY_COLUMNS = "city_id, location_id, city_name, app_title, image, lat1, lon1, lat2, lon2, "
            + "center_lat, center_lon, center_zoom, bk_unix_date";

    /**
     * Public and static, so it can be read or replaced from outside; getInstance overwrites it
     * whenever the application context differs.
     */
    public static SightDatabase instance;
    /**
     * setTempBackupList stores the caller's list itself, so later changes to that list are visible
     * here.
     */
    public static ArrayList<City> tempBackupList = new ArrayList<>();

    /**
     * When built through getInstance this is the application context; onCreate uses it to open the
     * SQL asset.
     */
    public final Context context;
    public String downloadedSharedItem;

    public SightDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One instance per application context.
     */
    public static synchronized SightDatabase getInstance(Context context) {
        // The application context lives as long as the process, so keeping it in the static
        // instance does not hold an activity in memory.
        Context appContext = context.getApplicationContext();
        // A reference comparison: a different application context object gives a new helper, and
        // the old one is simply dropped.
        if (instance == null || instance.context != appContext) {
            instance = new SightDatabase(appContext);
        }
        return instance;
    }

    public static SightDatabase getInstance() {
        // Delegates to the synchronized overload, using the context returned by
        // Utils.getAppContext().
        return getInstance(Utils.getAppContext());
    }

    public static void setTempBackupList(ArrayList<City> cities) {
        tempBackupList = cities;
    }

    /**
     * Runs the statements of the SQL asset one by one; each ends with a semicolon at the end of
     * a line, and lines starting with "--" are comments.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        try {
            InputStream in = context.getAssets().open(SQL_ASSET);
            sql = IOUtils.toString(in, "UTF-8");
            in.close();
        } catch (IOException e) {
            // An unreadable asset fails creation with an unchecked exception; SQLiteOpenHelper
            // runs onCreate inside a transaction, so no partial schema remains and creation is
            // tried again on the next open.
            throw new RuntimeException("Cannot read " + SQL_ASSET, e);
        }
        StringBuilder statement = new StringBuilder();
        // Text after the last line that ends in a semicolon is never executed.
        for (String line : sql.split("\n")) {
            // Only lines whose first non-blank characters are "--" are skipped; a "--" later in a
            // line stays in the statement text.
            if (line.trim().startsWith("--")) {
                continue;
            }
            // The newline is kept so that a statement spanning several lines still has its words
            // separated.
            statement.append(line).append('\n');
            // For example "CREATE TABLE a (", " id INTEGER", ");" collect over three lines and run
            // once, when the third line is reached; a line ending in "; -- note" does not end a
            // statement.
            if (line.trim().endsWith(";")) {
                // execSQL runs a single statement per call, which is why the script is cut up here
                // rather than passed whole.
                db.execSQL(statement.toString());
                statement.setLength(0);
            }
        }
    }

    /**
     * Empty: a version change leaves both schema and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- Reading rows ----

    /** Makes one entity of the cursor's current row. */
    private interface RowReader<T> {
        /**
         * Called once per row with the cursor already on that row; it reads columns only and must
         * not move the cursor.
         */
        T read(Cursor c);
    }

    /**
     * Returns an empty list, never null, when no row matches; rows come in the order the SQL's
     * ORDER BY gives.
     */
    private <T> List<T> readAll(String sql, String[] args, RowReader<T> reader) {
        List<T> rows = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            rows.add(reader.read(c));
        }
        c.close();
        return rows;
    }

    private static <T> T first(List<T> rows) {
        // Returns null for an empty list, which is how getSight, getTour and the other single-row
        // lookups report an unknown id.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean exists(String countSql, String[] args) {
        // The query must return one number in its first column; any value above zero gives true.
        return DatabaseUtils.longForQuery(getReadableDatabase(), countSql, args) > 0;
    }

    private static final RowReader<String> FIRST_COLUMN = new RowReader<String>() {
        @Override
        public String read(Cursor c) {
            // Shared by the queries that select a single text column, such as sight names and
            // languages.
            return c.getString(0);
        }
    };

    // ---- City ----

    private static final RowReader<City> CITY_ROW = new RowReader<City>() {
        @Override
        public City read(Cursor c) {
            City city = new City();
            city.setCityId(c.getInt(0));
            city.setLocationId(c.getInt(1));
            city.setCityName(c.getString(2));
            // The same city_name column fills both the city name and the location name.
            city.setLocationName(c.getString(2));
            city.setAppTitle(c.getString(3));
            city.setImage(c.getString(4));
            // Columns 5 to 8 are the two corners lat1, lon1, lat2, lon2, read with float
            // precision.
            city.setBoundingBox(c.getFloat(5), c.getFloat(6), c.getFloat(7), c.getFloat(8));
            city.setCenter(c.getDouble(9), c.getDouble(10), c.getFloat(11));
            city.setBk_unix_date(c.getString(12));
            return city;
        }
    };

    private List<City> queryCities(String selection, String[] args) {
        // The selection is pasted into the SQL text as it stands, so values must go through args
        // as ? placeholders; ordering by city_id makes loadCity take the lowest id.
        return readAll("SELECT " + CITY_COLUMNS + " FROM city"
                + (selection != null ? " WHERE " + selection : "") + " ORDER BY city_id", args, CITY_ROW);
    }

    public City loadCity() {
        // The city row with the smallest city_id, whether downloaded or not, or null when the
        // table is empty.
        return first(queryCities(null, null));
    }

    public void saveCityGuide(City city) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        // Only the downloaded flag changes; an unknown city id updates no row and reports nothing.
        getWritableDatabase().update("city", values, "city_id = ?", new String[]{"" + city.getCityId()});
    }

    public List<City> getDownloadedCityGuides() {
        return queryCities("downloaded = 1", null);
    }

    public City getSelectedCity(String cityId) {
        return first(queryCities("city_id = ?", new String[]{cityId}));
    }

    public List<CityCatalog> getCityCatalog() {
        return readAll("SELECT app_location, gplay_url FROM city_catalog ORDER BY app_location", null,
                new RowReader<CityCatalog>() {
                    @Override
                    public CityCatalog read(Cursor c) {
                        return new CityCatalog(c.getString(0), c.getString(1));
                    }
                });
    }

    /**
     * Marks the guide of a restored pack (its location id) as downloaded.
     */
    public void saveCityInfo(String packId) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        // The pack id is matched against location_id, not city_id.
        getWritableDatabase().update("city", values, "location_id = ?", new String[]{packId});
    }

    // ---- Sights ----

    private static final RowReader<Sight> SIGHT_ROW = new RowReader<Sight>() {
        @Override
        public Sight read(Cursor c) {
            Sight sight = new Sight();
            sight.setId(c.getInt(0));
            // Both the entity id and the sight id take sight_id.
            sight.setSightId(c.getInt(0));
            sight.setName(c.getString(1));
            sight.setSightDesc(c.getString(2));
            sight.setType(c.getString(3));
            // A NULL image column gives a null Uri instead of parsing null.
            sight.setImage1(c.isNull(4) ? null : Uri.parse(c.getString(4)));
            sight.setImage2(c.isNull(5) ? null : Uri.parse(c.getString(5)));
            sight.setImageCopyright(c.getString(6));
            sight.setLocationLat(c.getFloat(7));
            sight.setLocationLon(c.getFloat(8));
            sight.setSoundFilePath(c.getString(9));
            sight.setMustSee(c.getInt(10));
            sight.setBookMarked(c.getInt(11));
            sight.setStamped(c.getInt(12));
            sight.setLiked(c.getInt(13));
            sight.setIsBackedUp(c.getInt(14));
            sight.setDateTime(c.getString(15));
            return sight;
        }
    };

    private List<Sight> querySights(String selection, String[] args) {
        return readAll("SELECT " + SIGHT_COLUMNS + " FROM sight s"
                + (selection != null ? " WHERE " + selection : "") + " ORDER BY s.name", args, SIGHT_ROW);
    }

    public Sight getSight(int sightId) {
        return first(querySights("s.sight_id = ?", new String[]{"" + sightId}));
    }

    public List<Sight> getAllSights() {
        return querySights(null, null);
    }

    public List<Sight> getSightsSfg() {
        // Guide sights are those whose sound_file is not '-1'; a row with a NULL sound_file
        // matches neither this query nor getCsSights, because comparisons with NULL are never true
        // in SQL.
        return querySights("s.sound_file <> '-1'", null);
    }

    public List<Sight> getCsSights() {
        // A sound_file of '-1' marks the user's own places throughout this class, as in
        // deleteCsSight and the backup queries.
        return querySights("s.sound_file = '-1'", null);
    }

    public List<Sight> getAllBookmarkedSights() {
        return querySights("s.bookmarked = 1", null);
    }

    public List<Sight> getAllStampedSights() {
        return querySights("s.stamped = 1", null);
    }

    public List<Sight> getAllMustSeeSights() {
        return querySights("s.must_see = 1", null);
    }

    public List<Sight> getMatchingSights(String text) {
        // The text is wrapped in % for a substring match; a % or _ typed by the user also acts as
        // a wildcard, and SQLite's LIKE ignores case for ASCII letters.
        return querySights("s.name LIKE ?", new String[]{"%" + text + "%"});
    }

    /**
     * The sight with name and description in the language langCode (1 German, 2 French,
     * 3 Spanish, 4 Russian), or null when it has no such translation.
     */
    public Sight getSightDeatilsForTranslation(int sightId, int langCode) {
        // The untranslated sight is loaded first so every other field is filled; an unknown id
        // returns null before the translation query.
        Sight sight = getSight(sightId);
        if (sight == null) {
            return null;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT name, description FROM sight_translation WHERE sight_id = ? AND lang_code = ?",
                new String[]{"" + sightId, "" + langCode});
        Sight translated = null;
        // Only the first matching translation row is used.
        if (c.moveToFirst()) {
            sight.setName(c.getString(0));
            sight.setSightDesc(c.getString(1));
            // Without a translation row null is returned even though the sight itself exists.
            translated = sight;
        }
        c.close();
        return translated;
    }

    public List<String> loadLanguagesForSight(int sightId) {
        return readAll("SELECT language FROM sight_translation WHERE sight_id = ? ORDER BY lang_code",
                new String[]{"" + sightId}, FIRST_COLUMN);
    }

    public boolean markSightAsStamped(int sightId, int stamped) {
        return setSightFlag("stamped", sightId, stamped);
    }

    public boolean markSightAsBookMarked(int sightId, int bookMarked) {
        return setSightFlag("bookmarked", sightId, bookMarked);
    }

    /**
     * Shared by the stamp and bookmark setters; any such change makes the row pending for the next
     * backup.
     */
    private boolean setSightFlag(String column, int sightId, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        values.put("is_backed_up", 0);
        // True only when exactly one row changed, so an unknown id gives false.
        return getWritableDatabase().update("sight", values, "sight_id = ?", new String[]{"" + sightId}) == 1;
    }

    /**
     * Inserts a personal place and writes its new id into the given sight.
     */
    public void saveSight(Sight sight) {
        ContentValues values = new ContentValues();
        values.put("name", sight.getName());
        values.put("description", sight.getSightDesc());
        values.put("lat", sight.getLocationLat());
        values.put("lon", sight.getLocationLon());
        // The caller's sound file value decides whether the new row counts as a personal place,
        // since the queries above and the backup test for '-1'.
        values.put("sound_file", sight.getSoundFilePath());
        values.put("is_backed_up", 0);
        // The time is stored as text in whole seconds, e.g. 12345678 ms becomes "12345".
        values.put("date_time", "" + System.currentTimeMillis() / 1000);
        long id = getWritableDatabase().insert("sight", null, values);
        // insert returns -1 on failure, and then the sight keeps the ids it had.
        if (id > 0) {
            sight.setId((int) id);
            sight.setSightId((int) id);
        }
    }

    /**
     * Changes only name and description; the place keeps its position.
     */
    public void updateSight(Sight sight) {
        ContentValues values = new ContentValues();
        values.put("name", sight.getName());
        values.put("description", sight.getSightDesc());
        values.put("is_backed_up", 0);
        getWritableDatabase().update("sight", values, "sight_id = ?", new String[]{"" + sight.getSightId()});
    }

    /**
     * excludeSightId lets an edit check the name without matching the place itself;
     * updateCustomLocationsBackup passes 0, which excludes only a row with id 0.
     */
    public boolean locationExists(String name, int excludeSightId) {
        return exists("SELECT COUNT(*) FROM sight WHERE name = ? AND sight_id <> ?",
                new String[]{name, "" + excludeSightId});
    }

    /**
     * A personal place that belongs to a custom walk is kept, and false is returned.
     */
    public boolean deleteCsSight(int sightId) {
        // The check comes first, so a place used by a custom walk keeps both its row and its
        // photos.
        if (exists("SELECT COUNT(*) FROM tour_sight WHERE sight_id = ?", new String[]{"" + sightId})) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("photo", "sight_id = ?", new String[]{"" + sightId});
        // The sound_file condition restricts deletion to personal places.
        return db.delete("sight", "sight_id = ? AND sound_file = '-1'", new String[]{"" + sightId}) > 0;
    }

    // ---- Photos ----

    public List<Photo> loadPhotos(Sight sight) {
        // Ordered by id, which is the order the photos were added.
        return readAll("SELECT id, photo_file FROM photo WHERE sight_id = ? ORDER BY id",
                new String[]{"" + sight.getSightId()}, new RowReader<Photo>() {
                    @Override
                    public Photo read(Cursor c) {
                        Photo photo = new Photo();
                        photo.setId(c.getInt(0));
                        photo.setPhoto_file(c.getString(1));
                        return photo;
                    }
                });
    }

    /**
     * Returns the new photo's id, or -1 when the insert failed.
     */
    public long addPhoto(Sight sight, String title, String photoFile, String extra, long fileSize) {
        ContentValues values = new ContentValues();
        values.put("sight_id", sight.getSightId());
        values.put("title", title);
        values.put("photo_file", photoFile);
        values.put("extra", extra);
        values.put("file_size", fileSize);
        values.put("is_backed_up", 0);
        // insert returns the new row id, or -1 when the row could not be written.
        return getWritableDatabase().insert("photo", null, values);
    }

    public void removePhotoById(int id) {
        getWritableDatabase().delete("photo", "id = ?", new String[]{"" + id});
    }

    // ---- Tours ----

    private static final RowReader<Tour> TOUR_ROW = new RowReader<Tour>() {
        @Override
        public Tour read(Cursor c) {
            Tour tour = new Tour();
            tour.setTourId(c.getInt(0));
            // Only "custom" and "discovery" set a flag; any other kind, such as a guide walk,
            // leaves both false.
            String kind = c.getString(1);
            tour.setCustomTour("custom".equals(kind));
            tour.setDiscovery("discovery".equals(kind));
            tour.setTourName(c.getString(2));
            tour.setTourDescription(c.getString(3));
            tour.setImageUri(c.isNull(4) ? null : Uri.parse(c.getString(4)));
            tour.setDistanceInMeters(c.getDouble(5));
            tour.setDurationInMinutes(c.getDouble(6));
            tour.setRoute(c.getString(7));
            // Only a stored 1 counts as walked.
            tour.setWalked(c.getInt(8) == 1);
            return tour;
        }
    };

    private List<Tour> queryTours(String selection, String[] args) {
        // There is no null branch here, so every caller passes a selection.
        List<Tour> tours = readAll("SELECT " + TOUR_COLUMNS + " FROM tour WHERE " + selection + " ORDER BY tour_id", args, TOUR_ROW);
        // One more query per walk fills its sights, so N walks cost N + 1 queries.
        for (Tour tour : tours) {
            tour.getTourSights().addAll(loadTourSights(tour));
        }
        return tours;
    }

    private List<Sight> loadTourSights(final Tour tour) {
        // The inner join skips tour_sight rows whose sight no longer exists.
        return readAll("SELECT " + SIGHT_COLUMNS + ", ts.position FROM tour_sight ts "
                + "JOIN sight s ON s.sight_id = ts.sight_id WHERE ts.tour_id = ? ORDER BY ts.position",
                new String[]{"" + tour.getTourId()}, new RowReader<Sight>() {
                    @Override
                    public Sight read(Cursor c) {
                        Sight sight = SIGHT_ROW.read(c);
                        sight.setTourId(tour.getTourId());
                        sight.setTourName(tour.getTourName());
                        // Column 16 is ts.position, appended after the sixteen SIGHT_COLUMNS (0 to
                        // 15).
                        sight.setLocalIndex(c.getInt(16));
                        return sight;
                    }
                });
    }

    /**
     * Self-guided and custom walks.
     */
    public List<Tour> getTours() {
        return queryTours("kind <> 'discovery'", null);
    }

    public List<Tour> getDiscoveryWalkTours() {
        return queryTours("kind = 'discovery'", null);
    }

    public Tour getTour(int tourId) {
        // A discovery walk's id gives null here; loadDiscoveryTour is its counterpart.
        return first(queryTours("tour_id = ? AND kind <> 'discovery'", new String[]{"" + tourId}));
    }

    public Tour loadDiscoveryTour(int tourId) {
        return first(queryTours("tour_id = ? AND kind = 'discovery'", new String[]{"" + tourId}));
    }

    /**
     * Id 0 inserts a new custom walk and writes its id back; otherwise the walk's name, length
     * and duration are updated, and a custom walk's sights are stored again in their new order.
     */
    public void saveTour(Tour tour) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", tour.getTourName());
        values.put("description", tour.getTourDescription());
        values.put("distance_m", tour.getDistanceInMeters());
        values.put("duration_min", tour.getDurationInMinutes());
        // One transaction keeps the walk row and its sight list in step: either both change or
        // neither does.
        db.beginTransaction();
        try {
            // Id 0 means a new walk, which is always stored with kind custom and as pending for
            // backup.
            if (tour.getTourId() == 0) {
                values.put("kind", "custom");
                values.put("is_backed_up", 0);
                // insertOrThrow throws on failure, and the finally block then ends the transaction
                // without marking it successful, undoing it.
                tour.setTourId((int) db.insertOrThrow("tour", null, values));
            } else {
                // Guide walks are updated too but are not flagged for backup.
                if (tour.isCustomTour()) {
                    values.put("is_backed_up", 0);
                }
                db.update("tour", values, "tour_id = ?", new String[]{"" + tour.getTourId()});
            }
            // Sights are written only when the object says isCustomTour, so callers creating a
            // walk must set it, as updateTourBackup does.
            if (tour.isCustomTour()) {
                // The old sight links are replaced wholesale; positions are renumbered from 1,
                // e.g. sights A, B, C get positions 1, 2, 3.
                db.delete("tour_sight", "tour_id = ?", new String[]{"" + tour.getTourId()});
                List<Sight> sights = tour.getTourSights();
                for (int i = 0; i < sights.size(); i++) {
                    ContentValues row = new ContentValues();
                    row.put("tour_id", tour.getTourId());
                    row.put("position", i + 1);
                    row.put("sight_id", sights.get(i).getSightId());
                    db.insertOrThrow("tour_sight", null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // change above is rolled back.
            db.endTransaction();
        }
    }

    public List<DiscoveryAnnotation> getDiscoveryWalkGallery(int tourId) {
        // Gallery entries come in their stored position order.
        return readAll("SELECT id, g_name, g_img_file, g_imag_author, lat, lon FROM discovery_gallery "
                + "WHERE tour_id = ? ORDER BY position", new String[]{"" + tourId}, new RowReader<DiscoveryAnnotation>() {
                    @Override
                    public DiscoveryAnnotation read(Cursor c) {
                        DiscoveryAnnotation annotation = new DiscoveryAnnotation(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
                        // mId is set again from column 0 after the constructor call.
                        annotation.mId = c.getInt(0);
                        annotation.setLocation(new SKCoordinate(c.getDouble(4), c.getDouble(5)));
                        return annotation;
                    }
                });
    }

    // ---- Tracks ----

    private static final RowReader<Tour> TRACK_ROW = new RowReader<Tour>() {
        @Override
        public Tour read(Cursor c) {
            Tour track = new Tour();
            // Tracks reuse the Tour class; its tour id holds the track_id.
            track.setTourId(c.getInt(0));
            track.setTrackName(c.getString(1));
            track.setTrackRoute(c.getString(2));
            // track_sights is kept as the raw stored string.
            track.setTrackSights(c.getString(3));
            return track;
        }
    };

    private List<Tour> queryTracks(String selection, String[] args) {
        return readAll("SELECT track_id, name, route, track_sights FROM track"
                + (selection != null ? " WHERE " + selection : "") + " ORDER BY track_id", args, TRACK_ROW);
    }

    public List<Tour> getTracks() {
        return queryTracks(null, null);
    }

    public Tour loadTrack(int trackId) {
        return first(queryTracks("track_id = ?", new String[]{"" + trackId}));
    }

    public boolean isTrackExist(String name) {
        // Exact name match; updateTrackBackup uses it to skip duplicates.
        return exists("SELECT COUNT(*) FROM track WHERE name = ?", new String[]{name});
    }

    /**
     * imgSize is the sum of the track photos' file sizes. Throws when the row cannot be written.
     */
    public void saveTrack(Tour tour, double imgSize) {
        ContentValues values = new ContentValues();
        values.put("name", tour.getTourName());
        values.put("route", tour.getRoute());
        values.put("track_sights", tour.getTrackSights());
        values.put("img_size", imgSize);
        values.put("is_backed_up", 0);
        // insertOrThrow throws when the row cannot be written; the new id goes back into the
        // object so the caller can use it, as updateTrackBackup does.
        tour.setTourId((int) getWritableDatabase().insertOrThrow("track", null, values));
    }

    public void deleteTrack(Tour tour) {
        getWritableDatabase().delete("track", "track_id = ?", new String[]{"" + tour.getTourId()});
    }

    // ---- Places of the map categories ----

    private List<CustomAnnotation> queryLocations(String selection, String[] args, final SKCoordinate here) {
        // The selection is required here; there is no branch for a missing WHERE.
        List<CustomAnnotation> places = readAll("SELECT id, name, category, type, lat, lon FROM location WHERE " + selection, args,
                new RowReader<CustomAnnotation>() {
                    @Override
                    public CustomAnnotation read(Cursor c) {
                        // The annotation's own id is the row id offset by
                        // CustomAnnotation.PLACE_ID_BASE, while mId keeps the plain row id.
                        CustomAnnotation place = new CustomAnnotation(CustomAnnotation.PLACE_ID_BASE + c.getInt(0));
                        place.mId = c.getInt(0);
                        place.mName = c.getString(1);
                        place.mCategory = c.getString(2);
                        place.mType = c.getString(3);
                        place.setLocation(new SKCoordinate(c.getDouble(4), c.getDouble(5)));
                        return place;
                    }
                });
        // nearest to here first
        Collections.sort(places, new Comparator<CustomAnnotation>() {
            public int compare(CustomAnnotation a, CustomAnnotation b) {
                return Double.compare(GeoUtils.distanceKm(a.getLocation(), here), GeoUtils.distanceKm(b.getLocation(), here));
            }
        });
        return places;
    }

    public List<CustomAnnotation> getLocationsByType(String category, SKCoordinate here) {
        return queryLocations("category = ?", new String[]{category}, here);
    }

    public List<CustomAnnotation> getLocationsBySearch(String text, SKCoordinate here) {
        return queryLocations("name LIKE ?", new String[]{"%" + text + "%"}, here);
    }

    // ---- Account backup and restore ----

    /** The photos a backup packs: those of personal places, not yet backed up. */
    private static final String PHOTOS_TO_BACK_UP = "FROM photo WHERE is_backed_up = 0"
            + " AND sight_id IN (SELECT sight_id FROM sight WHERE sound_file = '-1')";

    private boolean hasItemsToBackUp() {
        // The four counts are added in one query; e.g. 0 places, 1 walk, 0 tracks and 0 photos
        // give 1, so true. Bookmarks and stamps count through their sight rows.
        return exists("SELECT (SELECT COUNT(*) FROM sight WHERE is_backed_up = 0)"
                + " + (SELECT COUNT(*) FROM tour WHERE is_backed_up = 0)"
                + " + (SELECT COUNT(*) FROM track WHERE is_backed_up = 0)"
                + " + (SELECT COUNT(*) " + PHOTOS_TO_BACK_UP + ")", null);
    }

    /**
     * The guide's city when it holds changes not backed up yet, with the size of their photos.
     */
    public BackUpItems getBackUpItems() {
        List<City> cities = new ArrayList<>();
        City city = loadCity();
        // With no city or nothing pending the list is empty, never null.
        if (city != null && hasItemsToBackUp()) {
            // IFNULL turns the NULL that SUM gives over no rows into 0; e.g. photos of 1000 and
            // 2000 plus a track of 500 give 3500, which is passed to Utils.getFileSize.
            Cursor c = getReadableDatabase().rawQuery("SELECT (SELECT IFNULL(SUM(file_size), 0) " + PHOTOS_TO_BACK_UP + ")"
                    + " + (SELECT IFNULL(SUM(img_size), 0) FROM track WHERE is_backed_up = 0)", null);
            c.moveToFirst();
            city.setData_size(Utils.getFileSize(c.getDouble(0)));
            c.close();
            cities.add(city);
        }
        BackUpItems items = new BackUpItems();
        items.setCities(cities);
        return items;
    }

    /**
     * The JSON written to json.txt: "cities" (the backed-up cities) and one list per item kind
     * (BACKUP_TYPES), each item carrying its pack_id (the city's location id). The photos and
     * track images go to the backup folder. Null when the guide's city is not in the list or the
     * user has nothing stored.
     */
    public String prepareBackupData(List<City> list) {
        // Only the city returned by loadCity can be selected, and only when some city in the list
        // has the same location id.
        City city = loadCity();
        City selected = null;
        for (City c : list) {
            if (city != null && c.getLocationId() == city.getLocationId()) {
                selected = city;
            }
        }
        if (selected == null) {
            return null;
        }
        int packId = selected.getLocationId();
        SQLiteDatabase db = getReadableDatabase();
        // Runs before any photo or track image is copied below.
        BackupManager.removePhotoFromDir();
        JsonObject backup = new JsonObject();
        JsonArray cities = new JsonArray();
        cities.add(new Gson().toJsonTree(selected));
        backup.add("cities", cities);
        // Counts items of every kind; it alone decides between JSON and null at the end.
        int count = 0;

        JsonArray locations = new JsonArray();
        // Every personal place goes into the JSON, backed up or not; only the size shown by
        // getBackUpItems is limited to pending photos.
        for (Sight sight : getCsSights()) {
            JsonObject item = backupItem(packId, sight.getName());
            item.addProperty("description", sight.getSightDesc());
            item.addProperty("lat", sight.getLocationLat());
            item.addProperty("lon", sight.getLocationLon());
            JsonArray photos = new JsonArray();
            for (Photo photo : loadPhotos(sight)) {
                photos.add(photo.getPhoto_file());
                // Every photo of every personal place is copied, not just pending ones.
                BackupManager.copyPhotoSourceToBackupDirectory(photo);
            }
            item.add("photos", photos);
            locations.add(item);
        }
        backup.add("post_cs_locations", locations);
        count += locations.size();

        JsonArray tours = new JsonArray();
        for (Tour tour : queryTours("kind = 'custom'", null)) {
            JsonObject item = backupItem(packId, tour.getTourName());
            item.addProperty("description", tour.getTourDescription());
            item.addProperty("distance", tour.getDistanceInMeters());
            item.addProperty("duration", tour.getDurationInMinutes());
            JsonArray sights = new JsonArray();
            // Sights are written by name, and updateTourBackup finds them again by name.
            for (Sight sight : tour.getTourSights()) {
                sights.add(sight.getName());
            }
            item.add("sights", sights);
            tours.add(item);
        }
        backup.add("post_cs_tours", tours);
        count += tours.size();

        JsonArray tracks = new JsonArray();
        // Every track is included, read with a raw cursor so img_size comes along.
        Cursor c = db.rawQuery("SELECT name, route, track_sights, img_size FROM track ORDER BY track_id", null);
        while (c.moveToNext()) {
            JsonObject item = backupItem(packId, c.getString(0));
            item.addProperty("route", c.getString(1));
            item.addProperty("track_sights", c.getString(2));
            item.addProperty("img_size", c.getDouble(3));
            tracks.add(item);
            BackupManager.backUpTrackImages(c.getString(2));
        }
        c.close();
        backup.add("post_user_tracks", tracks);
        count += tracks.size();

        // Bookmarks and stamps include guide sights, and walked walks may be of any kind.
        count += addNameItems(backup, "post_bookmarks", packId, "SELECT name FROM sight WHERE bookmarked = 1 ORDER BY name");
        count += addNameItems(backup, "post_stamp_visits", packId, "SELECT name FROM sight WHERE stamped = 1 ORDER BY name");
        count += addNameItems(backup, "post_taken_visits", packId, "SELECT name FROM tour WHERE walked = 1 ORDER BY name");
        // E.g. 0 places, 0 walks, 0 tracks and 2 bookmarks give count 2 and the JSON is returned;
        // with every list empty the result is null.
        return count > 0 ? backup.toString() : null;
    }

    private static JsonObject backupItem(int packId, String name) {
        // Every item carries pack_id and name; insertBackup later reads pack_id from each one.
        JsonObject item = new JsonObject();
        item.addProperty("pack_id", packId);
        item.addProperty("name", name);
        return item;
    }

    private int addNameItems(JsonObject backup, String type, int packId, String query) {
        JsonArray items = new JsonArray();
        for (String name : readAll(query, null, FIRST_COLUMN)) {
            items.add(backupItem(packId, name));
        }
        backup.add(type, items);
        return items.size();
    }

    public void resetBackupItems() {
        // Clears every pending flag in the four tables, not just the rows that went into the JSON,
        // including photos of guide sights that PHOTOS_TO_BACK_UP never counts.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_backed_up", 1);
        for (String table : new String[]{"sight", "tour", "track", "photo"}) {
            db.update(table, values, "is_backed_up = 0", null);
        }
    }

    /**
     * Stores the server's time of the last backup for each of the given cities.
     */
    public void updateCityBackupTime(ArrayList cities, String bkUnixDate) {
        // The list is raw, so each element is cast; a non-City element throws ClassCastException.
        for (Object city : cities) {
            setCityBackupTime(((City) city).getLocationId(), bkUnixDate);
        }
    }

    public void setCityBackupTime(int locationId, String bkUnixDate) {
        ContentValues values = new ContentValues();
        values.put("bk_unix_date", bkUnixDate);
        // Every city row with this location id gets the date; none matching means no change.
        getWritableDatabase().update("city", values, "location_id = ?", new String[]{"" + locationId});
    }

    /**
     * After a retrieve the local backup time takes the server's, so the same backup is not
     * offered again.
     */
    public void updateRetrievedItemStatus(ArrayList<City> cities) {
        for (City city : cities) {
            setCityBackupTime(city.getLocationId(), city.getBk_unix_date());
        }
    }

    public void updateRetrievedItemStatusInCaseOfRestoreItem(ArrayList<City> cities, int packId) {
        for (City city : cities) {
            // Only cities whose location id equals packId are written; if none match, nothing
            // changes.
            if (city.getLocationId() == packId) {
                setCityBackupTime(packId, city.getBk_unix_date());
            }
        }
    }

    public void setDownloadedSharedItem(String item) {
        downloadedSharedItem = item;
    }

    /**
     * Keeps each item of a retrieved backup as a row to restore; they are applied when the guide
     * of their pack is open (getItemForRestore, BackupManager.restoreBackup).
     */
    public void insertBackup(RetrieveBackupEntity entity) {
        // The entity is turned into a Gson tree, so its serialized field names must match the
        // BACKUP_TYPES keys.
        JsonObject backup = toJson(entity);
        SQLiteDatabase db = getWritableDatabase();
        for (String type : BACKUP_TYPES) {
            // A kind that is missing or not an array is skipped without error.
            if (!backup.has(type) || !backup.get(type).isJsonArray()) {
                continue;
            }
            for (JsonElement item : backup.getAsJsonArray(type)) {
                ContentValues values = new ContentValues();
                // An item without pack_id throws, because JsonObject.get returns null for a
                // missing member.
                values.put("pack_id", item.getAsJsonObject().get("pack_id").getAsInt());
                values.put("type", type);
                values.put("json_object", item.toString());
                db.insert("restore_item", null, values);
            }
        }
    }

    public List<Restore> getItemForRestore(int cityId) {
        // The city id is turned into its location id, which is what pack_id holds.
        City city = getSelectedCity("" + cityId);
        if (city == null) {
            return new ArrayList<>();
        }
        // Ordered by id, so the items of one retrieve come back in the BACKUP_TYPES order used
        // when inserting them.
        return readAll("SELECT pack_id, type, json_object FROM restore_item WHERE pack_id = ? ORDER BY id",
                new String[]{"" + city.getLocationId()}, new RowReader<Restore>() {
                    @Override
                    public Restore read(Cursor c) {
                        Restore restore = new Restore();
                        restore.setPack_id(c.getInt(0));
                        restore.setType(c.getString(1));
                        restore.setJsonObject(c.getString(2));
                        return restore;
                    }
                });
    }

    public void deleteRestoredItem(int packId) {
        // Removes every pending restore item of the pack at once.
        getWritableDatabase().delete("restore_item", "pack_id = ?", new String[]{"" + packId});
    }

    private static JsonObject toJson(Object item) {
        // The keys read below (name, description, lat, lon, photos and others) are the serialized
        // field names of the entities.
        return new Gson().toJsonTree(item).getAsJsonObject();
    }

    public void updateCustomLocationsBackup(PostCustomSightLocation location) {
        JsonObject item = toJson(location);
        String name = item.get("name").getAsString();
        // A place whose name already exists is skipped, so the local one wins and a repeated
        // restore adds nothing.
        if (locationExists(name, 0)) {
            return;
        }
        Sight sight = new Sight();
        sight.setCustomSight(true);
        sight.setName(name);
        sight.setSightDesc(item.get("description").getAsString());
        sight.setLocationLat(item.get("lat").getAsFloat());
        sight.setLocationLon(item.get("lon").getAsFloat());
        // saveSight marks the row pending and fills in its new id, which the photo inserts and the
        // flag reset below rely on.
        saveSight(sight);
        for (JsonElement photo : item.getAsJsonArray("photos")) {
            // Only the photo file name comes from the backup; title is empty and size 0.
            addPhoto(sight, "", photo.getAsString(), null, 0);
        }
        // Restored rows are marked as backed up, otherwise getBackUpItems would report them as
        // pending right away.
        setBackedUp("sight", "sight_id", sight.getSightId());
        setBackedUp("photo", "sight_id", sight.getSightId());
    }

    // Restored rows are already in the backup
    private void setBackedUp(String table, String keyColumn, int id) {
        ContentValues values = new ContentValues();
        values.put("is_backed_up", 1);
        getWritableDatabase().update(table, values, keyColumn + " = ?", new String[]{"" + id});
    }

    public void updateTourBackup(PostCustomSightTour customTour) {
        JsonObject item = toJson(customTour);
        String name = item.get("name").getAsString();
        // A custom walk with the same name already present makes the restore a no-op.
        if (!queryTours("kind = 'custom' AND name = ?", new String[]{name}).isEmpty()) {
            return;
        }
        Tour tour = new Tour();
        tour.setCustomTour(true);
        tour.setTourName(name);
        tour.setTourDescription(item.get("description").getAsString());
        tour.setDistanceInMeters(item.get("distance").getAsDouble());
        tour.setDurationInMinutes(item.get("duration").getAsDouble());
        // Sights are matched by name; a missing name is dropped and, for duplicates, the first one
        // in name order is used.
        for (JsonElement sightName : item.getAsJsonArray("sights")) {
            List<Sight> sights = querySights("s.name = ?", new String[]{sightName.getAsString()});
            if (!sights.isEmpty()) {
                tour.addTourSight(sights.get(0));
            }
        }
        // The new walk has id 0, so saveTour inserts it and writes the id back for the flag reset
        // below.
        saveTour(tour);
        setBackedUp("tour", "tour_id", tour.getTourId());
    }

    public void updateTrackBackup(PostUserTrack userTrack) {
        JsonObject item = toJson(userTrack);
        String name = item.get("name").getAsString();
        if (isTrackExist(name)) {
            return;
        }
        Tour track = new Tour();
        track.setTrackName(name);
        track.setTrackRoute(item.get("route").getAsString());
        // track_sights is optional, while name, route and img_size must be present or the reads
        // throw.
        track.setTrackSights(item.has("track_sights") ? item.get("track_sights").getAsString() : null);
        saveTrack(track, item.get("img_size").getAsDouble());
        setBackedUp("track", "track_id", track.getTourId());
    }

    public void updateBookmarkBackup(PostBookmark bookmark) {
        // Sets the flag on every sight with that name; is_backed_up is not touched, so the
        // restored flag is not counted as pending.
        setSightFlagByName("bookmarked", toJson(bookmark).get("name").getAsString());
    }

    public void updateStampVisitedBackup(PostStampVisit stampVisit) {
        setSightFlagByName("stamped", toJson(stampVisit).get("name").getAsString());
    }

    private void setSightFlagByName(String column, String name) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        getWritableDatabase().update("sight", values, "name = ?", new String[]{name});
    }

    public void updateTakenVisitBackup(PostTakenVisit takenVisit) {
        ContentValues values = new ContentValues();
        values.put("walked", 1);
        // Every walk with that name is marked as walked, whatever its kind, and none is flagged
        // for backup.
        getWritableDatabase().update("tour", values, "name = ?", new String[]{toJson(takenVisit).get("name").getAsString()});
    }
}
