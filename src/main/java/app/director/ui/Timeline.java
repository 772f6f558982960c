/*
 * Holds a start time and an ordered list of BilingualLine items, and converts both into one JSON
 * object with short keys.
 */
package app.director.ui;

import java.util.ArrayList;

/** A review timeline: its start time and items, written out as JSON. */
public final class Timeline {
    public long startMs; public final ArrayList<BilingualLine> items = new ArrayList<>();
    public final org.json.JSONObject toJson() throws org.json.JSONException {
        org.json.JSONArray arr = new org.json.JSONArray();
        // Items keep their list order, and each field gets a one- or two-letter key, e.g. "te" and
        // "en" for the two texts and "w" for the words array.
        for (BilingualLine t : items) arr.put(new org.json.JSONObject()
            .put("s",t.id).put("k",t.key).put("te",t.te).put("en",t.en).put("b",t.flags).put("c",t.sortOrder)
            .put("v1",t.lineNumber).put("v2",t.position).put("w",new org.json.JSONArray(t.words)));
        return new org.json.JSONObject().put("start",startMs).put("items",arr);
    }
}
