/*
 * Binds the checkout address rows of a RecyclerView, picking a layout by each row's kind and
 * wiring editable rows to a FieldListener. Taps go to onFieldTouch; each text change is stored
 * through setFieldText, then getFieldText decides whether the row's error icon shows. The listener
 * is read when events fire, so setListener may follow binding.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.FieldViewHolder;
import app.model.ItemOptions;

import hd.tintint.l.android.R;

/**
 * The rows of the checkout address forms. Each row's index is its kind: 0 a section title, 1 a
 * picker row, 2 a text field, 3 a text field with a postal code, 4 a read-only value. expanded
 * hides a row when false, visible hides its error mark, level 3 asks for a phone number and
 * clickable false makes a text field read-only.
 */
public class CheckoutDeliveryAdapter extends RecyclerView.Adapter<FieldViewHolder> {

    public interface FieldListener {
        void onFieldTouch(View v, int position);

        /** The row's error text, or null when its value is valid. */
        String getFieldText(int position);

        void setFieldText(String text, int position);
    }

    private final Context context;
    private ArrayList<ItemOptions> items;
    private FieldListener listener;

    public CheckoutDeliveryAdapter(Context context, ArrayList<ItemOptions> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(FieldListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<ItemOptions> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemsAndRefresh(ArrayList<ItemOptions> items, int position) {
        this.items = items;
        // Only the row at position is rebound; other rows keep what they last showed until they
        // are bound again.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).index;
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kinds 0 and 4 share the plain text layout, 3 the postal layout, and 1 and 2 the edit
        // layout.
        int layout = viewType == 0 || viewType == 4 ? R.layout.tmp_cell_delivery_field_text
                : viewType == 3 ? R.layout.tmp_cell_delivery_field_postal : R.layout.tmp_cell_delivery_field_edit;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new FieldViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final FieldViewHolder holder, int position) {
        final ItemOptions item = items.get(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // A row with expanded false gets zero height as well as GONE, so it takes no space in the
        // list.
        params.height = item.expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setLayoutParams(params);
        holder.itemView.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
        holder.setFieldEnabled(item.enabled);

        if (item.index == 0 || item.index == 4) {
            holder.contentText.setText(item.label);
            // Title and read-only rows end here, so they get no click listeners or text watcher.
            return;
        }

        // The holder may be recycled from another row: its old watcher, kept in the tag, must come
        // off before setText, or the new label would be written into the old row's position
        // through setFieldText.
        Object oldWatcher = holder.editContent.getTag();
        if (oldWatcher instanceof TextWatcher) {
            holder.editContent.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        holder.editContent.setHint(item.name);
        holder.editContent.setText(item.label);
        holder.editContent.setInputType(item.level == 3 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        // Picker rows and read-only rows take taps instead of typing.
        boolean typed = item.index != 1 && item.clickable;
        holder.editContent.setFocusable(typed);
        holder.editContent.setFocusableInTouchMode(typed);
        holder.errorIcon.setVisibility(item.visible ? View.GONE : View.VISIBLE);
        if (holder.postalCodeText != null) {
            holder.postalCodeText.setText(item.value);
        }

        View.OnClickListener touch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays correct after rows move without a
                // rebind.
                if (listener != null) listener.onFieldTouch(v, holder.getAdapterPosition());
            }
        };
        holder.contentView.setOnClickListener(touch);
        holder.editContent.setOnClickListener(touch);
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher like typing, so the listener gets the empty
                // text and the error icon is rechecked.
                holder.editContent.setText("");
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int pos = holder.getAdapterPosition();
                if (listener == null || pos == RecyclerView.NO_POSITION) return;
                listener.setFieldText(s.toString(), pos);
                // Validity is asked after the new text is stored, so getFieldText judges the value
                // just typed; null means no error.
                boolean valid = listener.getFieldText(pos) == null;
                holder.errorIcon.setVisibility(valid ? View.GONE : View.VISIBLE);
            }
        };
        // Added only after setText above, so binding itself reports no text change; the tag lets
        // the next bind remove it.
        holder.editContent.addTextChangedListener(watcher);
        holder.editContent.setTag(watcher);
    }
}
