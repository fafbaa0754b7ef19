/*
 * Holds the adapter behind the promotion list. PromoAdapter keeps a list of banners and inflates
 * one cell per row. It fills each row's title and image and reports taps by position to an
 * optional listener, while setItems swaps the list and redraws all rows.
 */
package app.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.model.Banner;
import hd.tintint.l.android.R;

/**
 * The promotion board: banner rows shown on the promo tab.
 */
public class BonusBoard {

    /** One row per banner: its image and title; a tap reports the row's position. */
    public static class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {
        public interface OnPromoClickListener {
            void onPromoClick(int position);
        }

        private final Context context;
        private List<Banner> items;
        private final OnPromoClickListener listener;

        public PromoAdapter(Context context, List<Banner> items, OnPromoClickListener listener) {
            this.context = context;
            // A null list becomes an empty one, so getItemCount and onBindViewHolder never see
            // null; a given list is kept by reference, not copied.
            this.items = items == null ? new ArrayList<Banner>() : items;
            this.listener = listener;
        }

        public void setItems(List<Banner> items) {
            this.items = items == null ? new ArrayList<Banner>() : items;
            // Redraws every row, since the new list is not compared against the old one.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_promo_banner, parent, false);
            return new PromoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final PromoViewHolder holder, int position) {
            Banner banner = items.get(position);
            holder.title.setText(banner.getTitle());
            // Glide loads into the recycled image view and replaces any earlier request on it, so
            // fast scrolling does not leave an old banner in place.
            Glide.with(context).load(banner.getImageUrl()).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after rows move; a row that is already removed reports
                    // RecyclerView.NO_POSITION (-1).
                    if (listener != null) listener.onPromoClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class PromoViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;

            PromoViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.iv_promo_banner);
                title = v.findViewById(R.id.tv_promo_title);
            }
        }
    }
}
