package com.appnext.core.a;

import com.appnext.core.g;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {

    private HashMap<String, String> lT = new HashMap<>();
    private HashMap<String, HashMap<String, String>> lU = new HashMap<>();

    public a(String rawSettingsData) {
        try {
            // The settings, "new" and "existing" objects are all required. On a parse failure the
            // error is logged, lT stays empty, and lU keeps only the sections stored before the
            // failure.
            JSONObject root = new JSONObject(rawSettingsData);
            this.lT = d(root.getJSONObject("settings"));
            this.lU.put("new", d(root.getJSONObject("new")));
            this.lU.put("existing", d(root.getJSONObject("existing")));
        } catch (Throwable t) {
            g.c(t);
        }
    }

    /**
     * Returns null for an unknown section or key.
     */
    public final String t(final String sectionName, final String key) {
        if (lU.containsKey(sectionName)) {
            return lU.get(sectionName).get(key);
        }
        return null;
    }

    public final String O(final String key) {
        return lT.get(key);
    }

    private static HashMap<String, String> d(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            // getString coerces non-string JSON values, so numbers and booleans are stored as
            // their text form.
            String value =  object.getString(key);
            map.put(key, value);
        }
        return map;
    }
}
