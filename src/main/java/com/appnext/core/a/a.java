/*
 * Parses a JSON configuration string into a flat settings map and two named sections, "new" and
 * "existing", each a map of string values. Lookups are plain map reads: O reads settings, and t
 * reads a key within a section.
 */
package com.appnext.core.a;

import com.appnext.core.g;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {

    private HashMap<String, String> settings = new HashMap<>();
    private HashMap<String, HashMap<String, String>> sections = new HashMap<>();

    public a(String rawSettingsData) {
        try {
            // The settings, "new" and "existing" objects are all required. On a parse failure the
            // error is logged, settings stays empty, and sections keeps only those stored before
            // the failure.
            JSONObject root = new JSONObject(rawSettingsData);
            this.settings = toMap(root.getJSONObject("settings"));
            this.sections.put("new", toMap(root.getJSONObject("new")));
            this.sections.put("existing", toMap(root.getJSONObject("existing")));
        } catch (Throwable t) {
            g.c(t);
        }
    }

    public final String t(final String sectionName, final String key) {
        // A section that is absent after a failed parse reads as null instead of throwing.
        if (sections.containsKey(sectionName)) {
            return sections.get(sectionName).get(key);
        }
        return null;
    }

    public final String O(final String key) {
        // Empty after a failed parse, so every lookup then returns null.
        return settings.get(key);
    }

    /**
     * Copies only top-level keys; each value is read through getString, and a JSONException
     * propagates to the constructor.
     */
    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
