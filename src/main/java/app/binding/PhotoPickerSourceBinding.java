/*
 * Binds the photo-picker source layout, whose ConstraintLayout root holds a settings Button, a
 * LinearLayout for the no-permission state and a RecyclerView of source albums. inflate creates
 * and optionally attaches the root. bind returns a binding only when all three children are found
 * under it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class PhotoPickerSourceBinding implements ViewBinding {
    public final Button btnActionSetting;
    public final LinearLayout llNoPermission;
    private final ConstraintLayout rootView;
    public final RecyclerView rvSourceAlbums;

    private PhotoPickerSourceBinding(ConstraintLayout rootView, Button btnActionSetting, LinearLayout llNoPermission, RecyclerView rvSourceAlbums) {
        this.rootView = rootView;
        this.btnActionSetting = btnActionSetting;
        this.llNoPermission = llNoPermission;
        this.rvSourceAlbums = rvSourceAlbums;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PhotoPickerSourceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching happens through addView after inflation, so bind receives the layout root even
     * when attachToParent is true.
     */
    public static PhotoPickerSourceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layout2.fragment_photo_picker_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks btn_action_setting, ll_no_permission and rv_source_albums in that order. If only the
     * RecyclerView is missing, id becomes id3 and the exception names rv_source_albums.
     */
    public static PhotoPickerSourceBinding bind(View rootView) {
        int id = Id.btn_action_setting;
        Button btnActionSetting = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnActionSetting != null) {
            int id2 = Id.ll_no_permission;
            LinearLayout llNoPermission = (LinearLayout) ViewBindings.findChildViewById(rootView, id2);
            if (llNoPermission != null) {
                int id3 = Id.rv_source_albums;
                RecyclerView rvSourceAlbums = (RecyclerView) ViewBindings.findChildViewById(rootView, id3);
                if (rvSourceAlbums != null) {
                    // The root is cast to ConstraintLayout, so binding a root of any other type
                    // throws ClassCastException.
                    return new PhotoPickerSourceBinding((ConstraintLayout) rootView, btnActionSetting, llNoPermission, rvSourceAlbums);
                }
                id = id3;
            } else {
                id = id2;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
