/*
 * Wraps the custom_view_phoject_photo_picker layout and exposes its albums RecyclerView. inflate
 * creates the view and passes it to bind, which requires the rv_albums child and a
 * ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class AlbumPickerBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final RecyclerView albums;

  private AlbumPickerBinding(ConstraintLayout root, RecyclerView albums) {
    this.root = root;
    this.albums = albums;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static AlbumPickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent without attaching lets the inflater derive layout params from it. addView
    // follows only on request, so parent may be null only when attachToParent is false.
    View root = inflater.inflate(Layout2.custom_view_phoject_photo_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlbumPickerBinding bind(View rootView) {
    RecyclerView albums = ViewBindings.findChildViewById(rootView, Id.rv_albums);
    if (albums == null) {
      String missingId = rootView.getResources().getResourceName(Id.rv_albums);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AlbumPickerBinding((ConstraintLayout) rootView, albums);
  }
}
