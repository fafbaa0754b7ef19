/*
 * Lists the values of one product option in a RecyclerView, with a check mark on the selected row.
 * Tapping a row moves the selection, reports the tapped value to the OptionListener and redraws
 * the list. The selection starts at the caller's current value, or at the first row if there is
 * none.
 */
package app.cart.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.modal.ProductOption;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OptionListener {
        void onOptionSelected(ProductOption.OptionValue optionValue);
    }

    /**
     * Row positions index straight into this list, so the caller should not change it while the
     * adapter is shown.
     */
    private ArrayList<ProductOption.OptionValue> options;
    private OptionListener listener;
    
    /**
     * Starts at 0, so the first row is checked when no current value is given. If current is not
     * in the list, indexOf gives -1 and no row is checked.
     */
    private int selectedIndex = 0;
    public OptionAdapter(ArrayList<ProductOption.OptionValue> options, ProductOption.OptionValue current, OptionListener listener) {
        this.options = options;
        this.listener = listener;
        
        if (current != null) {
            this.selectedIndex = this.options.indexOf(current);
        }
    }

    // Inflate the cell component.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View cellView = inflater.inflate(R.layout.tmp_cell_cart_order_option_expand, parent, false);

        return new OptionViewHolder(cellView);
    }

    // Item count
    @Override
    public int getItemCount() {
        return this.options.size();
    }

    // Component view and data
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int position) {
        ProductOption.OptionValue option = this.options.get(position);
        
        // Only OptionViewHolder cells are filled in. Any other holder type is left untouched.
        if (holder instanceof OptionViewHolder) {
            OptionViewHolder cell = (OptionViewHolder) holder;
            
            cell.title.setText(option.title);
            // INVISIBLE keeps the check mark's space, so titles stay aligned on every row.
            cell.check.setVisibility(position == this.selectedIndex ? View.VISIBLE : View.INVISIBLE);
            
            // The holder is reused for other rows, so the position is read again at click time
            // instead of using the bound position.
            holder.itemView.setOnClickListener((View v) -> {
                int index = holder.getAdapterPosition();
                this.selectedIndex = index;
                this.listener.onOptionSelected(this.options.get(index));
                // A full refresh is needed so the old row hides its check mark and the new one
                // shows it.
                notifyDataSetChanged();
            });        
        }
    }

    // HOLDER

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public ImageView check;
        public TextView title;
        public OptionViewHolder(View itemView) {
            super(itemView);
            
            divider = itemView.findViewById(R.id.view_divider);
            
            check = (ImageView) itemView.findViewById(R.id.img_check);
            title = (TextView) itemView.findViewById(R.id.txt_title);
        }
    }
}
