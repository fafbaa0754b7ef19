/*
 * Shows the card themes of one category as a two-column grid and opens the theme dialog when a
 * card is tapped. newInstance stores the category index; restoreState reads it back along with the
 * host activity, and initViews finds the RecyclerView. onActivityCreated then calls setupRecycler,
 * which fetches the category's cards from the activity and attaches the adapter and spacing
 * decoration. The adapter sizes each cell from the screen width, starts each cell with a
 * placeholder bitmap, then loads the thumbnail with Glide and resizes the card frame to fit its
 * aspect ratio.
 */
package tt.editor.cardtheme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTCardThemePickerActivity;

import app.auth.BaseFragment;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.util2.AppUtils;
import app.util.ResourceUtils;

import java.util.ArrayList;

public class CardThemesFragment extends BaseFragment {

    private int categoryIndex;
    private RecyclerView recyclerView;

    private CardThemeAdapter adapter;
    private GridLayoutManager layoutManager;
    private TTCardThemePickerActivity activity;

    /**
     * Cells are square boxes of itemSize pixels; the themes list is held by reference, and a null
     * list counts as empty.
     */
    public static class CardThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<TTCardThemePickerActivity.CardProduct> themes;
        private OnThemeClickListener listener;
        private int itemSize;

        public CardThemeAdapter(final Context context, final ArrayList<TTCardThemePickerActivity.CardProduct> themes, final OnThemeClickListener listener) {
            this.context = context;
            this.themes = themes;
            this.listener = listener;

            // Half the screen width, integer-divided, then scaled by 0.8: a 1080-pixel screen
            // gives 540 * 0.8 = 432.
            this.itemSize = (int)((EditorSdk.screenWidth / 2) * 0.8f);
        }

        // Fits the bitmap's aspect ratio into a size x size box.
        private Rect computeThumbnailRect(final Bitmap bitmap, final int size) {
            int x = 0;
            int y = 0;
            final int h = bitmap.getHeight();
            final int w = bitmap.getWidth();

            int thumbW = 0;
            int thumbH = 0;

            // With a positive size this compares w and h: a 300 x 600 bitmap in a 432 box gives
            // 216 x 432, and an 800 x 400 one gives 432 x 216. The Rect starts at 0,0, so its
            // width and height are the fitted sizes.
            if (w * size <= h * size) {
                thumbW = w * size / h;
                thumbH = size;
            }
            else {
                thumbW = size;
                thumbH = h * size / w;
            }

            return new Rect(x, y, thumbW, thumbH);
        }

        @Override
        public int getItemCount() {
            return (this.themes == null) ? 0 : this.themes.size();
        }

        @Override
        public int getItemViewType(final int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_cell_card_theme, parent, false);

            // Update Card Layout
            {
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.itemSize, this.itemSize);
                // This holder only serves to reach the child views for setup; the views it changes
                // are the ones wrapped again by the holder returned below, so the setup carries
                // over.
                final CardThemeViewHolder holder = new CardThemeViewHolder(view);
                holder.imageView.setLayoutParams(lp);

                final Resources res = this.context.getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(res, DrawableRes.photo_none_square);
                holder.imageView.setImageBitmap(bitmap);

                // Card Shadow.
                {
                    // The shadow frame starts at the placeholder bitmap's size plus 8dp each way,
                    // and onResourceReady replaces it once a thumbnail arrives.
                    final int h_padding = AppUtils.dpToPx(context, 8);
                    final int v_padding = AppUtils.dpToPx(context, 8);
                    final FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(bitmap.getWidth() + h_padding, bitmap.getHeight() + v_padding);
                    frame.gravity = Gravity.CENTER;
                    holder.frame.setLayoutParams(frame);
                }
            }

            return new CardThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CardThemeViewHolder) {
                final TTCardThemePickerActivity.CardProduct theme = this.themes.get(position);
                final CardThemeViewHolder itemHolder = (CardThemeViewHolder)holder;
                itemHolder.theme = theme;

                // Clearing the request left from an earlier bind of this recycled holder cancels
                // it, so an old theme's bitmap cannot land in a cell now showing another theme.
                if (itemHolder.thumbnailTarget != null) {
                    Glide.with(this.context).clear(itemHolder.thumbnailTarget);
                }
                itemHolder.thumbnailTarget = Glide.with(this.context).asBitmap().load(theme.thumbnail).into(new CustomTarget<Bitmap>(this.itemSize, this.itemSize) {
                    // Nothing is reset here, so the cell keeps its current bitmap when the load is
                    // cleared.
                    @Override
                    public void onLoadCleared(final Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        // The frame is sized to 95% of the fitted width and 85% of the fitted
                        // height: a 432 x 216 fit gives 410 x 183 after truncation. The image view
                        // keeps its square itemSize params.
                        final Rect dimen = computeThumbnailRect(resource, CardThemeAdapter.this.itemSize);
                        final float padding = 0.95f;
                        final float padding2 = 0.85f;
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(dimen.width() * padding), (int)(dimen.height() * padding2));
                        lp.gravity = Gravity.CENTER;
                        ((CardThemeViewHolder)holder).frame.setLayoutParams(lp);
                        ((CardThemeViewHolder)holder).imageView.setImageBitmap(resource);
                    }
                });

                // Visibility is set both ways on every bind, so a recycled cell never keeps
                // another theme's badge.
                itemHolder.newBadge.setVisibility(theme.isNew ? View.VISIBLE : View.GONE);

                // With no listener the cell gets no click handler. The handler captures this
                // bind's theme, so a tap reports the card shown at bind time.
                if (this.listener != null) {
                    itemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            CardThemeAdapter.this.listener.onThemeSelected(theme);
                        }
                    });
                }
            }
        }

        public interface OnThemeClickListener {
            void onThemeSelected(final TTCardThemePickerActivity.CardProduct theme);
        }

        /**
         * Holds the cell's views plus the bound theme and the current Glide target, so the next
         * bind can clear that target.
         */
        public class CardThemeViewHolder extends RecyclerView.ViewHolder {
            public View itemRoot;
            public ImageView imageView;
            public AutoResizeTextView newBadge;
            public View frame;
            public TTCardThemePickerActivity.CardProduct theme;
            public CustomTarget<Bitmap> thumbnailTarget;

            public CardThemeViewHolder(final View itemView) {
                super(itemView);
                this.itemRoot = itemView;
                this.frame = itemView.findViewById(IdRes.view_shadow);
                this.imageView = (ImageView)itemView.findViewById(IdRes.img_theme);
                this.newBadge = (AutoResizeTextView)itemView.findViewById(IdRes.txt_new);
            }
        }
    }

    /**
     * Assumes two columns, matching the span count in setupRecycler. Even positions are the left
     * column and get half the spacing on their right; odd positions are the right column and get
     * half on their left. Only the first row has no top gap.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final float spacing;

        public GridSpacingDecoration(final float spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            final int itemPos = parent.getChildAdapterPosition(view);
            // When the lookup yields RecyclerView.NO_POSITION, the offsets are left as passed in.
            if (itemPos == RecyclerView.NO_POSITION) {
                return;
            }

            // With a spacing of 6 pixels each side gets 3, so neighbouring cells are 6 apart, and
            // rows after the first get 6 on top.
            if (itemPos % 2 == 0) {
                outRect.right = (int)(this.spacing / 2.0f);
                outRect.left = 0;
            }
            else {
                outRect.right = 0;
                outRect.left = (int)(this.spacing / 2.0f);
            }

            if (itemPos < 2) {
                outRect.top = 0;
            }
            else {
                outRect.top = (int)this.spacing;
            }
        }
    }

    private void setupRecycler() {
        // The span count of 2 must stay in step with GridSpacingDecoration, which decides columns
        // by position parity.
        this.layoutManager = new GridLayoutManager(this.activity, 2);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // The list comes from the activity for this fragment's category, and a tap hands the
        // chosen card to the activity's showProcessDialog.
        this.adapter = new CardThemeAdapter(this.activity, this.activity.getCardsByCategory(this.categoryIndex), new CardThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeSelected(final TTCardThemePickerActivity.CardProduct theme) {
                CardThemesFragment.this.activity.showProcessDialog(theme);
            }
        });

        // 2dp is converted to pixels for the decoration, which truncates half of it per side.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(this.activity, 2)));
        this.recyclerView.setAdapter(this.adapter);
    }

    public static CardThemesFragment newInstance(final int categoryIndex) {
        final Bundle args = new Bundle();
        args.putInt("com.cyvetra.editor.fragment.Card.CardThemesFragment.CATEGORY_INDEX", categoryIndex);
        final CardThemesFragment fragment = new CardThemesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(final View view) {
        this.recyclerView = (RecyclerView)this.findView(view, IdRes.recyclerView);
    }

    @Override
    protected void restoreState(final Bundle savedInstanceState) {
        this.activity = (TTCardThemePickerActivity)this.getActivity();
        // Falls back to category 0 when the argument is missing.
        this.categoryIndex = this.getArguments().getInt("com.cyvetra.editor.fragment.Card.CardThemesFragment.CATEGORY_INDEX", 0);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupRecycler();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_fragment_card_themes;
    }

    /**
     * These BaseFragment hooks do nothing here; the list is set up in setupRecycler instead.
     */
    @Override
    protected void releaseResources() {
    }

    @Override
    protected void clearData() {
    }

    @Override
    protected void setupViews() {
    }
}
