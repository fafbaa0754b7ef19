/*
 * Lays out a row of toolbar items in a RecyclerView, sizing every cell to the same width and
 * tracking a single selected position. setItems and setSelectedIndex replace state and redraw the
 * whole list. A click toggles the selection and reports the new index, or -1 when cleared, through
 * ToolbarListener. The listener also supplies a busy flag and the anchor view whose visibility and
 * width feed the cell-width rule.
 */
package app.editor.toolbar;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.TTEditorMainActivityV2;

import app.auth.ColorRes;
import app.auth.DimenIds;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.helper.ToolbarItems;

import java.util.ArrayList;

public class ToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TTEditorMainActivityV2.ToolbarItem> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is selected; it is the value onSelect receives when the selected item is
     * clicked again.
     */
    private int selectedIndex = -1;
    private ToolbarListener listener;
    private int itemWidth;
    /**
     * Shared by every item's click handler, so the one-second throttle spans the whole toolbar
     * rather than each button.
     */
    private long lastClickTime;
    private int containerHeight;

    public ToolbarAdapter(Context context, int containerViewHeight, ToolbarListener l) {
        this.context = context;
        this.containerHeight = containerViewHeight;
        this.listener = l;
    }

    public void setItems(ArrayList<TTEditorMainActivityV2.ToolbarItem> newItems) {
        // The width is recomputed before notifyDataSetChanged so that the rebind applies the new
        // itemWidth.
        this.items = newItems;

        updateItemWidth();
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * With fewer than five items, four cells fill containerHeight and the anchor is hidden.
     * Otherwise the anchor is shown and its current width is taken off first, so with
     * containerHeight 800 and an anchor 80 wide each cell is (800 - 80) / 4 = 180.
     */
    private void updateItemWidth() {
        if (items.size() < 5) {
            itemWidth = containerHeight/4;
            listener.getAnchorView().setVisibility(View.INVISIBLE);
        } else {
            itemWidth = (containerHeight - listener.getAnchorView().getWidth())/4;
            listener.getAnchorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TTEditorMainActivityV2.ToolbarItem entry = items.get(position);

        // Separators (view type 2) and spacers (kind 2) keep their slot but are drawn invisible.
        holder.itemView.setVisibility(entry.viewType == 2 || entry.kind == 2 ? View.INVISIBLE : View.VISIBLE);

        holder.itemView.getLayoutParams().width = itemWidth;

        // Disabled items keep their place at 20% opacity and ignore clicks through
        // setEnabled(false).
        if (entry.enabled) {
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
        } else {
            holder.itemView.setEnabled(false);
            holder.itemView.setAlpha(.2f);
        }

        if (position == selectedIndex) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(ColorRes.colorBtnStyle4Hover));
        } else {
            holder.itemView.setBackground(null);
        }

        holder.itemView.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                // Ignores the click while the listener reports busy or within 1000 ms of the last
                // accepted click on any item.
                if (listener.isBusy() || (SystemClock.elapsedRealtime() - lastClickTime < 1000)) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // position is the value captured when this holder was bound.
                if (selectedIndex == position) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = position;
                }
                notifyDataSetChanged();
                listener.onSelect(selectedIndex);
            }
        });

        // The icon size is the toolbar-height dimension clamped to itemWidth: a 120-pixel
        // dimension with 100-pixel cells gives 100.
        int iconSize = (int)context.getResources().getDimension(DimenIds.com_tt_editor_editpage_bottom_toolbar_height);
        if (iconSize > itemWidth) {
            iconSize = itemWidth;
        }

        if (holder instanceof NormalHolder) {
            ((NormalHolder)holder).iconView.setImageBitmap(ToolbarItems.getItemIcon(context, entry, iconSize));
            ((NormalHolder)holder).labelView.setText(entry.label);
        }

        if (holder instanceof BigIconHolder) {
            ((BigIconHolder)holder).iconView.setImageBitmap(ToolbarItems.getItemIcon(context, entry, iconSize));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View type 1 gets the icon-only layout; every other type, including separators of type 2,
        // gets icon plus label.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_tmp_bottom_toolbar_big_icon, parent, false);
            return new BigIconHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_tmp_bottom_toolbar_normal, parent, false);
            return new NormalHolder(view);
        }
    }

    public interface ToolbarListener {
        void onSelect(int index);
        boolean isBusy();
        View getAnchorView();
    }

    private class NormalHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView labelView;
        private View itemView;
        public NormalHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(IdRes.iv_toolbar_icon);
            labelView = itemView.findViewById(IdRes.tv_toolbar_text);
        }
    }

    private class BigIconHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private View itemView;
        public BigIconHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(IdRes.iv_toolbar_icon);
        }
    }
}
