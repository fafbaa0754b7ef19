/*
 * Parses a JSON object with "syncs" and "resources" arrays into lists of named entries, each with
 * a map from a property name to its options (name, value, title). Parsing happens once, in the
 * JSON constructor; findSync and findResource then return the first entry with a given name, or
 * null. A resource's textframe "property" may be a single object or an array, and both end in the
 * same map form, while a sync's property is read only as an array.
 */
package app.sticker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceInfo {
    public String label = "";
    public ArrayList<SyncEntry> syncs = new ArrayList<>();
    public ArrayList<ResourceEntry> resources = new ArrayList<>();

    /**
     * Absent name, value or title become ""; each element must be a JSON object, or optString is
     * called on null.
     */
    private ArrayList<Option> parseOptions(JSONArray optionsJson) {
        ArrayList<Option> result = new ArrayList<>();
        for (int i = 0; i < optionsJson.length(); i++) {
            JSONObject optionJson = optionsJson.optJSONObject(i);
            Option option = new Option();
            option.name = optionJson.optString("name");
            option.value = optionJson.optString("value");
            option.title = optionJson.optString("title");

            result.add(option);
        }

        return result;
    }

    /**
     * One map entry per property, keyed by its name; a repeated name keeps only the last element's
     * options, and a property without a non-empty "option" array maps to an empty list.
     */
    private HashMap<String, ArrayList<Option>> parseResourceOptions(JSONArray optionsJson) {
        HashMap<String, ArrayList<Option>> result = new HashMap<>();
        for (int i = 0; i < optionsJson.length(); i++) {
            JSONObject optionJson = optionsJson.optJSONObject(i);
            String name = optionJson.optString("name");
            ArrayList<Option> options = new ArrayList<>();
            JSONArray optionJsonArray = optionJson.optJSONArray("option");
            if (null != optionJsonArray && optionJsonArray.length() > 0) {
                options = parseOptions(optionJsonArray);
            }
            result.put(name, options);
        }

        return result;
    }

    /**
     * Single-object form of the same mapping, giving a map with exactly one entry.
     */
    private HashMap<String, ArrayList<Option>> parseResourceOption (JSONObject optionJson) {
        HashMap<String, ArrayList<Option>> result = new HashMap<>();
        String name = optionJson.optString("name");
        ArrayList<Option> options = new ArrayList<>();
        JSONArray optionJsonArray = optionJson.optJSONArray("option");
        if (null != optionJsonArray && optionJsonArray.length() > 0) {
            options = parseOptions(optionJsonArray);
        }
        result.put(name, options);
        return result;
    }

    /**
     * Each resource must carry a "textframe" object; a "property" that is absent or neither object
     * nor array leaves the empty map from ResourceEntry.
     */
    private void parseResources(JSONArray resourcesJson) {
        for (int i = 0; i < resourcesJson.length(); i++) {
            JSONObject resourceJson = resourcesJson.optJSONObject(i);
            ResourceEntry resource = new ResourceEntry();
            resource.name = resourceJson.optString("name");
            JSONObject textFrameJson = resourceJson.optJSONObject("textframe");
            Object propertyJson = textFrameJson.opt("property");
            if (propertyJson instanceof JSONObject) {
                resource.options = parseResourceOption((JSONObject) propertyJson);
            } else if (propertyJson instanceof JSONArray) {
                resource.options = parseResourceOptions((JSONArray) propertyJson);
            }
            this.resources.add(resource);
        }
    }

    private void parseSyncs(JSONArray syncsJson) {
        for (int i = 0; i < syncsJson.length(); i++) {
            JSONObject syncJson = syncsJson.optJSONObject(i);
            SyncEntry sync = new SyncEntry();
            sync.name = syncJson.optString("name");
            sync.scope = syncJson.optString("scope");
            // A single-object property makes optJSONArray return null here, so the sync keeps an
            // empty map; "textframe" must be present.
            JSONArray optionJsonArray = syncJson.optJSONObject("textframe").optJSONArray("property");
            if (null != optionJsonArray && optionJsonArray.length() > 0) {
                sync.options = parseResourceOptions(optionJsonArray);
            }
            this.syncs.add(sync);
        }
    }

    public ResourceEntry findResource(String name) {
        for (ResourceEntry resource : this.resources) {
            if (resource.name.equals(name)) {
                return resource;
            }
        }

        return null;
    }

    public SyncEntry findSync(String name) {
        for (SyncEntry sync : this.syncs) {
            if (sync.name.equals(name)) {
                return sync;
            }
        }

        return null;
    }

    public class Option {
        public String name = "";
        public String title = "";
        public String value = "";
    }

    public class ResourceEntry {
        public String name = "";
        public HashMap<String, ArrayList<Option>> options = new HashMap<>();
    }

    public class SyncEntry {
        public String name = "";
        public String scope = "";
        public HashMap<String, ArrayList<Option>> options = new HashMap<>();
    }

    public ResourceInfo(){}
    /**
     * Syncs are parsed before resources; an absent array is skipped and its list stays empty; json
     * must be non-null.
     */
    public ResourceInfo(JSONObject json) {
        this();
        JSONArray syncs = json.optJSONArray("syncs");
        if (syncs != null) {
            parseSyncs(syncs);
        }
        JSONArray resources = json.optJSONArray("resources");
        if (resources != null) {
            parseResources(resources);
        }
    }
}
