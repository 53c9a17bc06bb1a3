package com.calvaza.android.account.entity;

/**
 * One retrieved item waiting to be restored: its city (pack id = the city's location id), its type
 * (post_bookmarks, post_stamp_visits, post_taken_visits, post_cs_locations, post_cs_tours,
 * post_user_tracks) and the item as JSON.
 */
public class Restore {
    private int pack_id;
    private String type;
    private String json_object;

    public int getPack_id() {
        return pack_id;
    }

    public void setPack_id(int pack_id) {
        this.pack_id = pack_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJsonObject() {
        return json_object;
    }

    public void setJsonObject(String jsonObject) {
        this.json_object = jsonObject;
    }
}
