/*
 * Holds typed references to the basic text-field layout: a ConstraintLayout root plus eight
 * required child views. inflate creates the layout detached, attaches it by hand when asked, and
 * passes the root to bind. bind looks up each child by id in a fixed order and builds the binding
 * only when every child is present. Callers then reach the children through the public final
 * fields and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.Id;
import app.res2.Layout2;

public final class BasicTextFieldsBinding implements ViewBinding {
    public final EditText etValue;
    public final ImageView ivClear;
    public final ImageView ivIcon;
    public final ImageView ivPasswordVisible;
    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final TextView tvTips;
    public final View vBackground;
    public final View vBackgroundFrame;
    public final View vPlaceholder;

    /**
     * Private, so instances come only from bind, and bind passes only views that have passed their
     * null checks.
     */
    private BasicTextFieldsBinding(ConstraintLayout rootView, EditText etValue, ImageView ivClear, ImageView ivIcon, ImageView ivPasswordVisible, TextView tvTips, View vBackground, View vBackgroundFrame, View vPlaceholder) {
        this.rootView = rootView;
        this.etValue = etValue;
        this.ivClear = ivClear;
        this.ivIcon = ivIcon;
        this.ivPasswordVisible = ivPasswordVisible;
        this.tvTips = tvTips;
        this.vBackground = vBackground;
        this.vBackgroundFrame = vBackgroundFrame;
        this.vPlaceholder = vPlaceholder;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false, so the root still gets layout params generated from
     * parent, then adds it only if asked. Passing attachToParent true with a null parent throws
     * NullPointerException at addView.
     */
    public static BasicTextFieldsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layout2.custom_view_basic_text_fields, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each nested check looks up one id under rootView, and the first null stops the chain. The
     * matching else branch copies that id into id so the exception names the missing view. For
     * example, if et_value and iv_clear are found but iv_icon is not, id becomes id3 and the
     * message names iv_icon.
     */
    public static BasicTextFieldsBinding bind(View rootView) {
        // Starts as the first id, so a missing et_value reaches the throw with the right id and
        // needs no reassignment.
        int id = Id.et_value;
        EditText etValue = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (etValue != null) {
            int id2 = Id.iv_clear;
            ImageView ivClear = (ImageView) ViewBindings.findChildViewById(rootView, id2);
            if (ivClear != null) {
                int id3 = Id.iv_icon;
                ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id3);
                if (ivIcon != null) {
                    int id4 = Id.iv_password_visible;
                    ImageView ivPasswordVisible = (ImageView) ViewBindings.findChildViewById(rootView, id4);
                    if (ivPasswordVisible != null) {
                        int id5 = Id.tv_tips;
                        TextView tvTips = (TextView) ViewBindings.findChildViewById(rootView, id5);
                        if (tvTips != null) {
                            int id6 = Id.v_background;
                            View vBackground = ViewBindings.findChildViewById(rootView, id6);
                            if (vBackground != null) {
                                int id7 = Id.v_background_frame;
                                View vBackgroundFrame = ViewBindings.findChildViewById(rootView, id7);
                                if (vBackgroundFrame != null) {
                                    int id8 = Id.v_placeholder;
                                    View vPlaceholder = ViewBindings.findChildViewById(rootView, id8);
                                    if (vPlaceholder != null) {
                                        // The cast assumes the layout root is a ConstraintLayout;
                                        // any other root type throws ClassCastException here.
                                        return new BasicTextFieldsBinding((ConstraintLayout) rootView, etValue, ivClear, ivIcon, ivPasswordVisible, tvTips, vBackground, vBackgroundFrame, vPlaceholder);
                                    }
                                    id = id8;
                                } else {
                                    id = id7;
                                }
                            } else {
                                id = id6;
                            }
                        } else {
                            id = id5;
                        }
                    } else {
                        id = id4;
                    }
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
