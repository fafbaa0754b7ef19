/*
 * Holds one appearance of a theme. It is built from a JSON object or rebuilt from a Parcel, and
 * written back to a Parcel so it can pass between Android components. Each constructor starts the
 * string fields empty and the default flag false.
 */
package com.cyvetra.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Appearance implements Parcelable {
    public String image;
    public String name;
    public String title;
    public String type;
    public boolean isDefault;
    public int id;

    public Appearance() {
        this.type = "";
        this.name = "";
        this.title = "";
        this.isDefault = false;
        this.image = "";
    }

    /**
     * Reads run in the same order writeToParcel writes: id, type, name, title, flag, image.
     * Changing the order on one side without the other misreads every later field. The empty
     * defaults above are overwritten.
     */
    public Appearance(Parcel in) {
        this.type = "";
        this.name = "";
        this.title = "";
        this.isDefault = false;
        this.image = "";
        this.id = in.readInt();
        this.type = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        // The flag travels as an int, and only 1 reads back as true.
        this.isDefault = (in.readInt() == 1);
        this.image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.type);
        out.writeString(this.name);
        out.writeString(this.title);
        out.writeInt(this.isDefault ? 1 : 0);
        out.writeString(this.image);
    }

    public static final Parcelable.Creator<Appearance> CREATOR = new Parcelable.Creator<Appearance>() {
        @Override
        public Appearance createFromParcel(Parcel in) {
            return new Appearance(in);
        }

        @Override
        public Appearance[] newArray(int size) {
            return new Appearance[size];
        }
    };

    /**
     * optInt and optString give 0 and "" for absent keys, so a sparse object still yields a usable
     * instance. "default" counts only when it converts to 1: a value of 1 or "1" gives true, while
     * 2 or a missing key gives false.
     */
    public Appearance(JSONObject jsonObject) {
        this();
        this.id = jsonObject.optInt("id");
        this.type = jsonObject.optString("type");
        this.name = jsonObject.optString("name");
        this.title = jsonObject.optString("title");
        this.isDefault = jsonObject.optInt("default") == 1;
        this.image = jsonObject.optString("image");
    }
}
