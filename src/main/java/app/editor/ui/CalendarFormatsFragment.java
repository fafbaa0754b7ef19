/*
 * Lets the user pick one calendar-type appearance from a two-column grid and returns its id to the
 * host activity. The arguments carry the current id and a JSON array of appearances. restoreState
 * reads them, loadAppearances keeps the "calendar" entries and groups them by name, and
 * setupRecyclerView hands that list to CalendarFormatAdapter. A tap in the adapter replaces
 * selectedAppearance through a listener, and the Done button returns that id under EXTRA_FORMATS
 * with RESULT_OK. The toolbar must be built before the listeners are attached, because it creates
 * the two buttons they use.
 */
package app.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTContainerActivity;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.modal.Appearance;

import app.auth.BaseFragment;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFormatsFragment extends BaseFragment {

    /**
     * Host activity, cast in restoreState; used for inflating, as the adapter's context, and to
     * set the result and finish.
     */
    private TTContainerActivity activity;

    private ViewGroup container;
    private Toolbar toolbar;
    private TextView doneButton;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private CalendarFormatAdapter adapter;

    /**
     * Parsed EXTRA_APPEARANCES argument; stays null if the arguments are missing or the string is
     * not valid JSON, which leaves the grid empty.
     */
    private JSONArray appearancesJson;
    /**
     * Id of the chosen appearance as a string; starts as the EXTRA_APPEARANCE argument and is
     * overwritten by the adapter listener on each tap.
     */
    private String selectedAppearance;
    private String productName;
    private ArrayList<Appearance> appearances;
    private GridLayoutManager layoutManager;


    @Override
    protected void initViews(View view) {
        this.toolbar = (Toolbar) this.findView(view, IdRes.toolBar);
        this.container = (ViewGroup) this.findView(view, IdRes.viewGroup);
        this.recyclerView = (RecyclerView) this.findView(view, IdRes.recyclerView);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        this.activity = (TTContainerActivity) this.getActivity();
        try
        {
            selectedAppearance = getArguments().getString(CalendarFormatsFragment.EXTRA_APPEARANCE);
            appearancesJson = new JSONArray(getArguments().getString(CalendarFormatsFragment.EXTRA_APPEARANCES));
            productName = getArguments().getString(CalendarFormatsFragment.EXTRA_PRODUCT_NAME);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_fragment_calendar_formats;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void clearData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupToolbar creates the buttons that setupListeners uses, and
        // loadAppearances must fill the list before setupRecyclerView passes it to the adapter,
        // which looks up the selected index only once, at construction.
        this.setupToolbar(this.getString(StringResources.action_title_select_calendar_format));
        this.setupListeners();
        this.loadAppearances();
        this.setupRecyclerView();
    }

    private void setupListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });
        this.doneButton.setOnClickListener(new TTCoreActivity.ClickThrottle()
        {
            public void onClick(View view)
            {
                if (super.isRapidClick())
                    return;
                Intent resultIntent = new Intent();
                resultIntent.putExtra(CalendarFormatsFragment.EXTRA_FORMATS, selectedAppearance);
                // If nothing was tapped, selectedAppearance is still the id passed in the
                // arguments.
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        });
    }

    private void setupToolbar(String title)
    {
        // Inflates the picker toolbar layout against the toolbar for layout params but unattached,
        // then replaces whatever the toolbar held; the title, Done and back views all come from
        // this layout.
        View toolbarView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.com_tt_editor_toolbar_theme_picker, this.toolbar, false);
        ((TextView)toolbarView.findViewById(IdRes.txt_action_title)).setText(title);
        this.doneButton = ((TextView)toolbarView.findViewById(IdRes.action_done));
        this.toolbar.removeAllViews();
        this.toolbar.addView(toolbarView);
        // Zero insets let the custom layout span the full toolbar width.
        this.toolbar.setContentInsetsAbsolute(0, 0);
        // Looked up only after addView, since the back button lives in the layout just added.
        this.backButton = ((ImageButton)this.findView(this.toolbar, IdRes.action_back));
        this.backButton.setImageResource(DrawableRes.icon_navigationbar_close_dark);
    }

    private void loadAppearances()
    {
        // Rebuilt on each call; a null JSON array yields an empty list, which the sort below
        // returns empty.
        appearances = new ArrayList<>();
        if (this.appearancesJson != null)
        {

            for (int i = 0; i < appearancesJson.length(); i++) {
                try {
                    // An element that cannot be read as an object is logged and skipped; only
                    // appearances whose type is exactly "calendar" are kept.
                    JSONObject jsonObject = appearancesJson.getJSONObject(i);
                    Appearance appearance = new Appearance(jsonObject);
                    if(appearance.type.equals("calendar"))
                        appearances.add(appearance);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        appearances = sortByProductName(appearances);
    }

    private void setupRecyclerView() {
        // Two columns, matching the adapter's item size, which is derived from half the screen
        // width.
        this.layoutManager = new GridLayoutManager(this.activity, 2);
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.adapter = new CalendarFormatAdapter(this.activity, selectedAppearance, appearances, new CalendarFormatAdapter.OnAppearanceSelectedListener() {
            @Override
            public void onAppearanceSelected(Appearance appearance)
            {
                // Stored as a string so it can be compared with the EXTRA_APPEARANCE argument and
                // put into the result intent.
                selectedAppearance = String.valueOf(appearance.id);
            }
        });

        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Draws one card per appearance with a checkmark on selectedIndex; the adapter owns the
     * selection index, while the fragment only learns the chosen appearance through
     * OnAppearanceSelectedListener.
     */
    public static class CalendarFormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Appearance> appearances;
        private Context context;
        private int itemSize;
        private int selectedIndex;
        private CalendarFormatAdapter.OnAppearanceSelectedListener listener;

        public CalendarFormatAdapter(Context context, String selectedId, ArrayList<Appearance> appearances, CalendarFormatAdapter.OnAppearanceSelectedListener listener)
        {
            this.context = context;
            this.appearances = appearances;
            this.listener = listener;

            // Square side for each thumbnail: 70% of a column half the screen wide. A screen width
            // of 1080 gives 540 per column and 378 here.
            this.itemSize = (int) (0.7F * (EditorSdk.screenWidth / 2));

            // No cell is checked when no id matches. The first match wins.
            this.selectedIndex = -1;

            // add for selected index
            for (int i = 0; i < appearances.size(); i++) {
                // Ids are compared through String.valueOf, so a match needs the selected id's text
                // to equal the id's string form exactly.
                if (String.valueOf(appearances.get(i).id).equals(selectedId)) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }



        /**
         * Scales the bitmap to fit a square of side maxSide while keeping its aspect ratio. A
         * 300x600 bitmap with side 378 gives 189x378, and a 600x300 bitmap gives 378x189. The
         * width and height must be non-zero.
         */
        private Rect computeCropRect(Bitmap bitmap, int maxSide)
        {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // With a positive maxSide this is width <= height: portrait and square bitmaps fill
            // the height, landscape ones fill the width, and integer division rounds the other
            // side down.
            if (maxSide * width <= maxSide * height)
                return new Rect(0, 0, maxSide * width / height, maxSide);
            return new Rect(0, 0, maxSide, maxSide * height / width);
        }

        @Override
        public int getItemCount() {

            if(appearances == null)
                return 0;

            return this.appearances.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof ThemeViewHolder) {
                // Every bind resets the checkmark, because recycled holders keep the visibility
                // from their previous position.
                if (position == this.selectedIndex) {
                    ((ThemeViewHolder)holder).checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ((ThemeViewHolder)holder).checkedImage.setVisibility(View.INVISIBLE);
                }

                final Appearance appearance = this.appearances.get(position);
                ((ThemeViewHolder)holder).appearance = appearance;
                Glide.with(this.context).asBitmap().load(appearance.image).into(new CustomTarget<Bitmap>(this.itemSize, this.itemSize)
                {
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        // A recycled holder may be bound to another appearance before this load
                        // finishes; dropping the late bitmap keeps one cell from showing another
                        // cell's image.
                        if (((ThemeViewHolder)holder).appearance != appearance)
                            return;
                        Rect cropRect = CalendarFormatsFragment.CalendarFormatAdapter.this.computeCropRect(resource, CalendarFormatsFragment.CalendarFormatAdapter.this.itemSize);
                        // The shadow takes the fitted size, centered behind the image, e.g.
                        // 189x378 for a 300x600 bitmap with itemSize 378.
                        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(cropRect.width(), cropRect.height());
                        shadowParams.gravity = Gravity.CENTER;
                        ((ThemeViewHolder)holder).shadowView.setLayoutParams(shadowParams);
                        ((ThemeViewHolder)holder).themeImage.setImageBitmap(resource);
                    }

                    public void onLoadCleared(Drawable placeholder) {}
                });
                ((ThemeViewHolder)holder).titleText.setText(appearance.title);
                ((ThemeViewHolder)holder).newBadge.setVisibility(View.GONE);
                if (listener != null) {
                    ((ThemeViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // position was captured at bind time; the full refresh below moves the
                            // checkmark and rebinds every visible cell with current positions.
                            if (selectedIndex != position) {
                                CalendarFormatsFragment.CalendarFormatAdapter.this.selectedIndex = position;
                            }
                            // The fragment is told even when the tapped cell was already selected.
                            listener.onAppearanceSelected(appearance);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_cell_card_theme, parent, false);
            CalendarFormatsFragment.CalendarFormatAdapter.ThemeViewHolder viewHolder = new CalendarFormatsFragment.CalendarFormatAdapter.ThemeViewHolder(view);
            // The thumbnail is fixed to an itemSize square, and the shadow starts 8dp wider and
            // taller than the placeholder until onBindViewHolder resizes it to the loaded image.
            viewHolder.themeImage.setLayoutParams(new FrameLayout.LayoutParams(this.itemSize, this.itemSize));
            Bitmap placeholderBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableRes.photo_none_square);
            viewHolder.themeImage.setImageBitmap(placeholderBitmap);
            FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(placeholderBitmap.getWidth() + AppUtils.dpToPx(this.context, 8), placeholderBitmap.getHeight() + AppUtils.dpToPx(this.context, 8));
            shadowParams.gravity = Gravity.CENTER;
            viewHolder.shadowView.setLayoutParams(shadowParams);
            // The layout params were set on the inflated views, so this holder, built over the
            // same view, carries them.
            return new CalendarFormatsFragment.CalendarFormatAdapter.ThemeViewHolder(view);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Single view type; onBindViewHolder still checks the holder class before binding.
            return 0;
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Set on every bind and compared by identity in the image callback.
             */
            public Appearance appearance;
            public View cardView;
            public ImageView checkedImage;
            public AutoResizeTextView newBadge;
            public View shadowView;
            public ImageView themeImage;
            public TextView titleText;

            public ThemeViewHolder(View view)
            {
                super(view);
                this.cardView = view;
                this.shadowView = view.findViewById(IdRes.view_shadow);
                this.themeImage = ((ImageView)view.findViewById(IdRes.img_theme));
                this.checkedImage = ((ImageView)view.findViewById(IdRes.img_checked));
                this.newBadge = ((AutoResizeTextView)view.findViewById(IdRes.txt_new));
                this.titleText = ((TextView)view.findViewById(IdRes.txt_title));
                this.titleText.setVisibility(View.VISIBLE);
            }
        }

        public static interface OnAppearanceSelectedListener {
            public void onAppearanceSelected(Appearance appearance);
        }
    }

    /**
     * appearanceId is the selected appearance id. appearancesJson is a JSON array string of
     * appearance objects.
     */
    public static CalendarFormatsFragment newInstance(String appearanceId, String appearancesJson, String productName)
    {
        // Packs the three values under the keys that restoreState reads back.
        Bundle args = new Bundle();
        args.putString(CalendarFormatsFragment.EXTRA_APPEARANCE, appearanceId);
        args.putString(CalendarFormatsFragment.EXTRA_APPEARANCES, appearancesJson);
        args.putString(CalendarFormatsFragment.EXTRA_PRODUCT_NAME, productName);
        CalendarFormatsFragment fragment = new CalendarFormatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new list grouped by each appearance's name, groups in descending string order and
     * items within a group in their original order. Names ["b","a","b"] sort to ["b","b","a"]; the
     * second "b" is skipped, so the result is items 0 and 2, then item 1.
     */
    private ArrayList<Appearance> sortByProductName(ArrayList<Appearance> appearanceList)
    {
        int size = appearanceList.size();

        String names[] = new String[size];

        ArrayList<Appearance> finalList = new ArrayList<>();

        for (int i=0; i < appearanceList.size(); i++) {
            names[i] = appearanceList.get(i).name;
        }

        Arrays.sort(names, Collections.reverseOrder());

        for (int k=0; k<size; k++) {
            String name = names[k];
            // Skipping a name equal to the previous one stops a group from being appended twice;
            // this relies on the sort having made equal names adjacent.
            if (k > 0 && name.equals(names[k-1]))
                continue;

            for(int j=0;j<appearanceList.size();j++)
            {
                if(appearanceList.get(j).name.equals(name))
                {
                    finalList.add(appearanceList.get(j));
                }


            }

        }

        return finalList;
    }


    /**
     * Argument and result keys; EXTRA_FORMATS labels the selected id in the result intent.
     */
    public static final String EXTRA_APPEARANCE = "com.cyvetra.editor.fragment.CalendarFormatsFragment.APPEARANCE";
    public static final String EXTRA_APPEARANCES = "com.cyvetra.editor.fragment.CalendarFormatsFragment.APPEARANCES";
    public static final String EXTRA_PRODUCT_NAME = "com.cyvetra.editor.fragment.CalendarFormatsFragment.PRODUCT_NAME";
    public static final String EXTRA_FORMATS = "com.cyvetra.editor.fragment.CalendarFormatsFragment.FORMATS";
}
