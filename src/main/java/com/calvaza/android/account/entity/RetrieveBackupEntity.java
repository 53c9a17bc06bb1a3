package com.calvaza.android.account.entity;

import com.calvaza.android.entity.City;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The content of a backup's json.txt: the cities it covers and one list per item type, each item
 * carrying the pack_id (location id) of its city.
 */
public class RetrieveBackupEntity {
    private List<City> cities;
    private List<JsonObject> post_cs_locations;
    private List<JsonObject> post_cs_tours;
    private List<JsonObject> post_user_tracks;
    private List<JsonObject> post_bookmarks;
    private List<JsonObject> post_stamp_visits;
    private List<JsonObject> post_taken_visits;
}
