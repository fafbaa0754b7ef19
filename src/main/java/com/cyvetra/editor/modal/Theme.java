/*
 * A theme with its appearances and templates, parsed from a JSON object and able to cross
 * component boundaries as a Parcelable. Both nested lists are parcelled entry by entry through
 * their own Parcelable code. Callers can look up an appearance by numeric id or ask for the
 * default calendar appearance, which falls back to the first entry.
 */
package com.cyvetra.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppUtils;

public class Theme implements Parcelable {
    public ArrayList<Appearance> appearances;
    public ArrayList<Theme_Template> templates;
    public String image;
    public String imageId;
    public String name;
    public String title;
    public int id;

    public Theme() {
        this.name = "";
        this.title = "";
        this.image = "";
        this.imageId = "";
        this.appearances = new ArrayList<>();
        this.templates = new ArrayList<>();
    }

    /**
     * The field order matches writeToParcel: id, name, title, image, imageId, then the two lists.
     * The lists start empty and are then replaced by the lists read from the parcel. Each list
     * read uses its element class's loader so the entries can be rebuilt.
     */
    public Theme(Parcel in) {
        this.name = "";
        this.title = "";
        this.image = "";
        this.imageId = "";
        this.appearances = new ArrayList<>();
        this.templates = new ArrayList<>();
        this.id = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.imageId = in.readString();
        this.appearances = in.readArrayList(Appearance.class.getClassLoader());
        this.templates = in.readArrayList(Theme_Template.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.title);
        out.writeString(this.image);
        out.writeString(this.imageId);
        out.writeList(this.appearances);
        out.writeList(this.templates);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    public Theme(JSONObject jsonObject) {
        this();
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        this.title = jsonObject.optString("title");
        this.image = jsonObject.optString("image");
        // The JSON key is "image_id", not "imageId".
        this.imageId = jsonObject.optString("image_id");

        // A missing "appearances" key, or one that is not an array, leaves the list empty rather
        // than null.
        JSONArray jsonArray = jsonObject.optJSONArray("appearances");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Entries keep their JSON order, so the first array element is the fallback
                // returned by getDefaultAppearance.
                appearances.add(new Appearance(jsonArray.optJSONObject(i)));
            }
        }

        // The templates array is parsed the same way; if it is absent, the list stays empty.
        JSONArray templateJsonArray = jsonObject.optJSONArray("templates");
        if (templateJsonArray != null) {
            for (int i = 0; i < templateJsonArray.length(); ++i) {
                templates.add(new Theme_Template(templateJsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * An empty list returns null before the id is checked. An id rejected by
     * AppUtils.isNullOrNullString also returns null. Otherwise the id is parsed on each
     * comparison: "12" matches the appearance with id 12, and a non-numeric string throws
     * NumberFormatException.
     */
    public Appearance findAppearance(String idInString) {
        if (appearances != null && appearances.size() != 0) {
            if (AppUtils.isNullOrNullString(idInString)) return null;
            for (Appearance appearance : appearances) {
                if (appearance.id == Integer.parseInt(idInString)) return appearance;
            }
        }
        return null;
    }

    /** Returns the default calendar appearance, else the first one. */
    public Appearance getDefaultAppearance() {
        // A match needs both isDefault and a type of exactly "calendar"; a default of any other
        // type is passed over. Null comes back only when the list is null or empty.
        if (appearances != null && appearances.size() != 0) {
            for (Appearance appearance : appearances) {
                if (appearance.isDefault && appearance.type.equals("calendar")) {
                    return appearance;
                }
            }
            return appearances.get(0);
        }
        return null;
    }
}
