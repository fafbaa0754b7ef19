/*
 * Looks up the views of a cart package cell once, so the adapter can fill in the title, the style
 * and package action labels, and the nested service list.
 */
package app.cart.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.tintint.l.android.R;

public class PackageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Hides the itemView field inherited from RecyclerView.ViewHolder. Both refer to the same view
     * passed to the constructor.
     */
    public View itemView;
    public LinearLayout styleLayout; // ll_cell_style

    public TextView title; // txt_title

    public TextView actionStyleTitle;
    public TextView actionPackageTitle;
    
    /**
     * Nested list for the package service values.
     */
    public RecyclerView serviceList;
    
    public PackageViewHolder(View itemView) {
        super(itemView);
        
        this.itemView = itemView;
        this.styleLayout = itemView.findViewById(R.id.ll_cell_style);

        this.title = itemView.findViewById(R.id.txt_title);
        this.actionStyleTitle = itemView.findViewById(R.id.txt_action_style_title);
        this.actionPackageTitle = itemView.findViewById(R.id.txt_action_package_title);

        this.serviceList = itemView.findViewById(R.id.rv_package_service_list);
    }
}
