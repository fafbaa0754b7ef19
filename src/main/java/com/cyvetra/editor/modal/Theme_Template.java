/*
 * One template entry of a theme: an id, name, title and image, a default flag, and an ordered list
 * of page strings. It is filled from JSON or restored from a Parcel. Here the id stays a string,
 * and the default flag comes from the "theme_default" key.
 */
package com.cyvetra.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.AppUtils;

public class Theme_Template implements Parcelable {
    public String id = "";
    public String name = "";
    public String title = "";
    public String image = "";
    public boolean isDefault = false;
    public ArrayList<String> pages = new ArrayList<>();

    public Theme_Template() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeString(this.title);
        out.writeString(this.image);
        out.writeInt(this.isDefault ? 1 : 0);
        out.writeStringList(this.pages);
    }

    public static final Parcelable.Creator<Theme_Template> CREATOR = new Parcelable.Creator<Theme_Template>() {
        @Override
        public Theme_Template createFromParcel(Parcel in) {
            return new Theme_Template(in);
        }

        @Override
        public Theme_Template[] newArray(int size) {
            return new Theme_Template[size];
        }
    };

    public Theme_Template(JSONObject jsonObject) {
        this();
        this.id = jsonObject.optString("id");
        this.name = jsonObject.optString("name");
        this.title = jsonObject.optString("title");
        this.image = jsonObject.optString("image");
        // Only a value whose string form is exactly "1" sets the flag; "true" or "0" leave it
        // false.
        this.isDefault = jsonObject.optString("theme_default", "").equals("1");

        JSONArray jsonArray = jsonObject.optJSONArray("pages");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Entries that AppUtils.isNullOrNullString rejects are dropped. The pages list can
                // therefore be shorter than the JSON array, and its indexes need not match the
                // array's.
                String page = jsonArray.optString(i);
                if (!AppUtils.isNullOrNullString(page)) this.pages.add(page);
            }
        }
    }

    /**
     * Field initialisers run first, then every field is overwritten. The reads follow
     * writeToParcel's order: four strings, the flag as an int, then the page list.
     * createStringArrayList is the reading counterpart of writeStringList.
     */
    protected Theme_Template(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.isDefault = in.readInt() == 1;
        this.pages = in.createStringArrayList();
    }
}
