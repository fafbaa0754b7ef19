/*
 * Runs the photo product editor on the shared ProjectEditor, showing either a single page editor
 * or a multiple page overview as the top fragment. Taps in the bottom tool row either open an
 * option row above it, whose picks applyToolItem writes to the project, or start another screen
 * whose result onActivityResult applies. Every change ends in renderPages, which redraws page
 * previews through a task queue. One of the RenderProgressListener subclasses then saves the
 * project's XML, refreshes the top fragment and clears the processing flag. That flag gates the
 * Done button, the tool rows and the option picks while a render, check or save runs. The edited
 * flag decides whether leaving asks to save; Done runs the text check, then the final check list,
 * then a finishing save.
 */
package com.cyvetra.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import app.auth.BaseFragment;
import app.auth.EditorPrefs;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.card.SaveProjectTask;
import app.colorpicker.FinalCheckDialog;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.check.PagePreviewTask;
import app.editor.check.TemplateSetupTask;
import app.editor.check.TextCheckTask;
import app.editor.helper.ClothTemplate;
import app.editor.helper.FrameHelper;
import app.editor.helper.GirdleTemplate;
import app.editor.helper.ProductHelper;
import app.editor.helper.StyleHelper;
import app.editor.helper.ThemeOptions;
import app.editor.helper.LayoutTemplate;
import app.editor.helper.PrintLayouts;
import app.editor.helper.ProductTemplates;
import app.editphoto.EditProjectInfoFragment;
import app.editor.toolbar.ToolbarAdapter;
import app.editor.toolbar.ToolbarAdapter2;
import app.editor.ui.CalendarFormatsFragment;
import app.editor.ui.ProductThemesFragment;
import app.editphoto.EditPhotoFragment;
import app.sticker.Page2;
import app.task.BatchTaskQueue;
import app.task.QueueListener;
import app.trace.DrawPreviewTrace;
import app.util2.BitmapUtils;
import editor.edittext.EditMultiplePageTextFragment;
import editor.edittext.EditTextFragment;
import editor.multiplepage.MultiplePageEditFragment;
import editor.singlepage.SinglePageEditFragment;

/**
 * The editor screen. It shows the open document (app.card.ProjectEditor) through the multiple
 * page overview or the single page editor, holds the bottom tool row and the tips bar, and saves
 * the project on the way out. Started by the launcher with request 600.
 */
public class TTEditorMainActivityV2 extends TTContainerActivity {

    /**
     * Read in initEvents into newProject; a missing extra counts as false.
     */
    public static final String EXTRA_CONTINUE_EDIT = "com.tt.editor.continue_edit";
    /**
     * ALLOW_PAGES and ALLOW_SPECIFICATION are parallel: the page count at index i goes with the
     * label at index i, and showPageCounts and applyToolItem index both arrays by the same
     * position.
     */
    public static final String ALLOW_PAGES = "com.cyvetra.editor.TTEditorMainActivityV2.ALLOW_PAGES";
    public static final String ALLOW_SPECIFICATION = "com.cyvetra.editor.TTEditorMainActivityV2.ALLOW_SPECIFICATION";
    /**
     * Inverted by isFrameLoaded.
     */
    public static final String NOT_DRAW_DONE = "com.cyvetra.editor.TTEditorMainActivityV2.NOT_DRAW_DONE";
    /**
     * When set, a finishing save goes straight to the cart instead of opening the preview.
     */
    public static final String DO_FINISHED = "com.cyvetra.editor.TTEditorMainActivityV2.DO_FINISHED";

    /**
     * Chosen in initEvents from the drawable page count; the render listeners read it when they
     * must push a fresh editor.
     */
    public static final int MODE_MULTIPLE_PAGE = 200;
    public static final int MODE_SINGLE_PAGE = 201;

    /**
     * Matched in onActivityResult; results that are not RESULT_OK are dropped for all of them.
     */
    private static final int REQUEST_IMAGE_SELECTOR = 900;
    private static final int REQUEST_CARD_THEME = 902;
    private static final int REQUEST_THEME = 903;
    private static final int REQUEST_CALENDAR_FORMAT = 904;

    /**
     * Index into the allowed page counts, chosen on the product page before the project starts.
     */
    public static int sharedCounter = 0;

    /**
     * The ProjectEditor singleton, set in initEvents; every other method assumes it is already
     * set.
     */
    protected ProjectEditor project;
    protected TTEditorMainActivityV2 activity;
    protected int editorMode = MODE_MULTIPLE_PAGE;
    /**
     * Set after a theme is applied so SaveAndContinueTask offers the calendar formats once; a
     * calendar format result clears it.
     */
    protected boolean themeChanged;
    /**
     * Index into allowedPages, set by showPageCounts and by a page count pick, and read by
     * SelectPagesTask for its message.
     */
    protected int selectedToolPosition;

    /**
     * Never null after initEvents; allowedSpecification may be null and must be at least as long
     * whenever allowedPages has entries.
     */
    private int[] allowedPages;
    private String[] allowedSpecification;
    private boolean newProject;
    private boolean notDrawDone;
    private boolean doFinished;
    /**
     * Used as an edit index by findPageByEditIdx and as a position in getSortedPages(true) by
     * selectPhotoFrame and openTextPage.
     */
    private int currentPageIndex;
    /**
     * -1 means no page is waiting; onPostLoad moves a waiting index into currentPageIndex.
     */
    private int pendingPageIdx = -1;
    /**
     * True while a render, theme setup, text check or save runs; the render listeners,
     * refreshPageTitle, validateProjectPages and the task callbacks set it back to false.
     */
    private boolean processing;
    private boolean previewAllowed = true;
    /**
     * Set by every render and by info or copy changes, and cleared only after a successful save;
     * showExitDialog leaves without asking while it is false.
     */
    private boolean edited;
    /**
     * Raised before each use in getRevision, so the first save asks for revision 1, the next for
     * 2.
     */
    private int savedRevision;
    private ArrayList<Page2> layoutTemplates = new ArrayList<>();
    /**
     * Positions match the tool adapter's rows, since onSelect indexes this list with the tapped
     * position.
     */
    private ArrayList<ToolbarItem> toolList = new ArrayList<>();

    private ArrayList<ThemeOptions.ThemeItem> diaryThemes;
    private ArrayList<ThemeOptions.ColorItem> diaryBackgrounds;
    private ArrayList<StyleHelper.StyleItem> flipbookStyles;
    private ArrayList<ClothTemplate.ClothItem> clothStyles;
    private ArrayList<GirdleTemplate.Girdle> girdleThemes;
    private ArrayList<FrameHelper.FrameItem> frameItems;

    private Toolbar toolbar;
    private ImageButton backButton;
    private TextView titleText;
    private TextView doneButton;
    private TextView pageHint;
    private TextView tipsBar;
    private ImageView thumbnailView;
    private View bottomToolbar;
    private RecyclerView toolRecycler;
    private ToolbarAdapter toolbarAdapter;
    private RecyclerView expandRecycler;
    private ToolbarAdapter2 expandAdapter;
    /**
     * State of the open option row: its items, the category that tells applyToolItem how to apply
     * a pick, and the selected position (-1 for none).
     */
    private ArrayList<? extends ToolState.ToolGroup.ToolItem> toolItems = new ArrayList<>();
    private String toolCategory = "";
    private int toolSelected = -1;

    @Override
    protected void initLayout() {
        setContentView(LayoutRes.com_tt_editor_main_activity_v2);
    }

    /**
     * Reads the launcher's extras and loads the product options, then hands the first editor
     * fragment to the container, which pushes it: the single page editor for one-page products,
     * the overview otherwise.
     */
    @Override
    protected void initEvents(Bundle savedInstanceState) {
        // Kept so the listener subclasses can reach the activity's toast methods through
        // outer.activity.
        activity = this;
        project = ProjectEditor.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newProject = extras.getBoolean(EXTRA_CONTINUE_EDIT, false);
            allowedPages = extras.getIntArray(ALLOW_PAGES);
            allowedSpecification = extras.getStringArray(ALLOW_SPECIFICATION);
            notDrawDone = extras.getBoolean(NOT_DRAW_DONE, false);
            doFinished = extras.getBoolean(DO_FINISHED, false);
        }
        // An empty array lets showPageCounts loop zero times when no extras were passed.
        if (allowedPages == null) {
            allowedPages = new int[0];
        }
        String product = project.getProduct();
        // Decided once per start: zero or one drawable page gives 201, so 1 page opens the single
        // editor and 12 pages open the overview.
        editorMode = project.getSortedPages(true).size() <= 1 ? MODE_SINGLE_PAGE : MODE_MULTIPLE_PAGE;
        // The option lists are loaded once for the product; applyToolItem indexes flipbookStyles
        // by the picked position, so the style row must list them in this order.
        diaryThemes = ThemeOptions.loadThemes(this, product);
        diaryBackgrounds = ThemeOptions.loadBackgroundColors(this, product);
        flipbookStyles = StyleHelper.loadStyles(this, product);
        clothStyles = ClothTemplate.loadClothes(this, product);
        girdleThemes = GirdleTemplate.loadGirdles(this, product);
        frameItems = FrameHelper.loadFrames(this, product);

        // The views must exist before updateHeaderText writes the title and before any callback
        // reaches the adapters.
        initViews();
        // Records this project as the last one edited and persists that at once.
        EditorPrefs.lastEditProjectId = project.getPid();
        EditorPrefs.save(this);

        // The first editor fragment is handed over before super.initEvents runs.
        setPendingPage(editorMode == MODE_SINGLE_PAGE
                ? SinglePageEditFragment.newInstance() : MultiplePageEditFragment.newInstance());
        super.initEvents(savedInstanceState);
        // The loading and toast views are set up here; showLoading and showToast need them.
        initLoadingView();
        initToastView();
        updateHeaderText();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(IdRes.toolBar);
        backButton = (ImageButton) findViewById(IdRes.action_back);
        titleText = (TextView) findViewById(IdRes.txt_action_title);
        doneButton = (TextView) findViewById(IdRes.action_done);
        pageHint = (TextView) findViewById(IdRes.tv_page_hint);
        tipsBar = (TextView) findViewById(IdRes.tv_top_tips);
        thumbnailView = (ImageView) findViewById(IdRes.iv_editor_thumbnail);
        bottomToolbar = findViewById(IdRes.rl_bottom_toolbar);
        toolRecycler = (RecyclerView) findViewById(IdRes.rv_bottom_toolbar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back arrow takes the same path as the system back key, so the top
                // fragment's veto and the exit dialog apply.
                onBackPressed();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProjectInfo();
            }
        });
        doneButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                // isRapidClick drops repeated taps; processing blocks Done while a render or save
                // is running.
                if (isRapidClick() || processing) {
                    return;
                }
                showFinalCheck();
            }
        });
        toolRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the screen width in pixels.
        toolbarAdapter = new ToolbarAdapter(this, getResources().getDisplayMetrics().widthPixels, new ToolbarAdapter.ToolbarListener() {
            @Override
            public void onSelect(int index) {
                // A negative index maps to an empty type, which matches no branch, so only the
                // option row is hidden.
                String type = index >= 0 ? toolList.get(index).type : "";
                // Every tap hides the open option row first; only the branches that call
                // showToolRow show it again.
                expandRecycler.setVisibility(View.GONE);
                if (type.equals("layout")) {
                    showLayoutMenu();
                } else if (type.equals("add_photo")) {
                    openImageSelectorForPage(-1);
                } else if (type.equals("theme")) {
                    // The theme picker fragment is handed over before the container activity
                    // starts; its result arrives as REQUEST_THEME.
                    setPendingPage(ProductThemesFragment.newInstance(project.getProduct(), project.getTheme()));
                    startActivityForResult(new Intent(TTEditorMainActivityV2.this, TTContainerActivity.class), REQUEST_THEME);
                } else if (type.equals("multiple_page_layout")) {
                    // Photo print products list the print layouts for the product; others build
                    // from the layouts of the first page of type "page". Only the first group's
                    // items are shown.
                    showToolRow(ProductHelper.isPhotoPrintProduct(project.getProduct())
                            ? PrintLayouts.multiplePageLayoutGroup(project.getProduct()).groups.get(0).items
                            : StyleHelper.buildMultiplePageLayoutToolbar(project.getLayoutsForPage(project.findPageByType("page"))).groups.get(0).items, type, -1);
                } else if (type.equals("edit_page_count")) {
                    showPageCounts();
                } else if (type.equals("edit_calendar")) {
                    openCalendarFormatPicker(project.getCalendarAppearances().toString(), project.getProduct());
                } else if (type.equals("flipbook_style")) {
                    ToolState styles = StyleHelper.buildFlipbookStyleToolbar(TTEditorMainActivityV2.this, project.getStyle(), flipbookStyles);
                    showToolRow(styles.groups.get(0).items, type, styles.selectedIndex);
                } else if (type.equals("card_style")) {
                    startActivityForResult(new Intent(TTEditorMainActivityV2.this, TTCardThemePickerActivity.class), REQUEST_CARD_THEME);
                } else if (type.equals("multiple_page_text")) {
                    openMultiplePageText();
                } else if (type.equals("multiple_page_background")) {
                    // Built from the stored background key, so the row opens with the current
                    // background selected.
                    ThemeMenu backgrounds = PrintLayouts.buildLayoutGroup((String) project.getExtraParam(ProjectEditor.KEY_PHOTOPRINTS_BACKGROUND), type);
                    showToolRow(backgrounds.groups.get(0).items, type, backgrounds.selectedIndex);
                }
                // Only a tool whose options show above the bar stays selected; the next tap on
                // one that opened another screen opens it again.
                if (expandRecycler.getVisibility() != View.VISIBLE) {
                    toolbarAdapter.setSelectedIndex(-1);
                }
            }

            @Override
            public boolean isBusy() {
                // Reports processing to the adapter while work is running.
                return processing;
            }

            @Override
            public View getAnchorView() {
                return findViewById(IdRes.iv_toolbar_anchor);
            }
        });
        toolRecycler.setAdapter(toolbarAdapter);

        expandRecycler = (RecyclerView) findViewById(IdRes.rv_expand_toolbar);
        expandRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        expandAdapter = new ToolbarAdapter2(this, new ToolbarAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                // Both selection callbacks read toolSelected, which showToolRow sets and
                // applyToolItem moves.
                return toolSelected;
            }

            @Override
            public boolean isSelected(int index) {
                return index == toolSelected;
            }

            @Override
            public int getMode() {
                // Matches the mode 0 that showToolRow passes to setData.
                return 0;
            }

            @Override
            public String getCategory() {
                // Reports the product, not the open tool's category.
                return project.getProduct();
            }

            @Override
            public void onItemClick(int position, int mode) {
                // Picks are ignored while processing.
                if (!processing) {
                    applyToolItem(position);
                }
            }
        });
        expandRecycler.setAdapter(expandAdapter);
    }

    /**
     * The title in the header opens the project's title, subtitle and author.
     */
    public void openProjectInfo() {
        EditProjectInfoFragment fragment = new EditProjectInfoFragment();
        fragment.setCallback(new EditProjectInfoFragment.ProjectInfoCallback() {
            @Override
            public EditProjectInfoFragment.ProjectInfo getInfo() {
                return ProductTemplates.buildProjectInfo(TTEditorMainActivityV2.this, project.getProduct());
            }

            @Override
            public String getDraftId() {
                return project.getPid();
            }

            @Override
            public boolean onConfirm(String title, String subTitle, String author) {
                // Confirming writes all three fields, marks the project changed and refreshes the
                // header title.
                project.setTitle(title);
                project.setSubTitle(subTitle);
                project.setAuthor(author);
                edited = true;
                updateHeaderText();
                return true;
            }

            @Override
            public boolean cancel() {
                return true;
            }
        });
        fragment.setDismissListener(new EditProjectInfoFragment.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        replaceFragment(fragment);
    }

    /**
     * The layout tool opens the current page's layouts (setLayoutTemplates) above the tool row.
     */
    private void showLayoutMenu() {
        // The current page is looked up by edit index, and its layoutId selects the matching
        // entry.
        Page page = project.findPageByEditIdx(currentPageIndex);
        ToolState layouts = LayoutTemplate.buildLayoutToolbar(this, layoutTemplates, page.layoutId);
        // This row uses selectedItem, while the style and background rows use selectedIndex.
        showToolRow(layouts.groups.get(0).items, "layout", layouts.selectedItem);
    }

    /**
     * The page count tool offers the product's allowed counts, the current one selected.
     */
    private void showPageCounts() {
        // Example: allowedPages {20, 24, 28} for a project with 24 drawable pages selects position
        // 1; when no count matches, the previous selection stays.
        ArrayList<ToolState.ToolGroup.ToolItem> counts = new ArrayList<>();
        for (int i = 0; i < allowedPages.length; i++) {
            ToolState.ToolGroup.ToolItem item = new ToolState.ToolGroup.ToolItem();
            item.label = allowedSpecification[i];
            counts.add(item);
            if (allowedPages[i] == project.countDrawablePages()) {
                selectedToolPosition = i;
            }
        }
        showToolRow(counts, "edit_page_count", selectedToolPosition);
    }

    /**
     * Shows a tool's options above the tool row; a pick goes to applyToolItem by the category.
     */
    private void showToolRow(ArrayList<? extends ToolState.ToolGroup.ToolItem> items, String category, int selected) {
        // Kept for applyToolItem and for the expand adapter's selection callbacks.
        toolItems = items;
        toolCategory = category;
        toolSelected = selected;
        expandAdapter.setData(items, category, 0);
        expandRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the picked option of the open row on the page, or on every page, and redraws them.
     */
    private void applyToolItem(int position) {
        // For the layout row, setPageLayout must return 1 or nothing changes, including the
        // selection.
        String value = toolItems.get(position).value;
        Page current = project.findPageByEditIdx(currentPageIndex);
        if (toolCategory.equals("layout") && project.setPageLayout(current, value) != 1) {
            return;
        }
        // The selection moves only once the pick is accepted.
        toolSelected = position;
        expandAdapter.notifyDataSetChanged();
        // Most picks refresh through ContinueTask; a page count pick swaps in SelectPagesTask to
        // announce the new count.
        RenderProgressListener listener = new ContinueTask(this);
        if (toolCategory.equals("multiple_page_layout") && ProductHelper.isPhotoPrintProduct(project.getProduct())) {
            // Photo prints put the layout on all pages; other products put it only on their
            // general pages.
            project.applyLayoutToAll(this, value);
        } else if (toolCategory.equals("multiple_page_layout")) {
            project.applyLayoutToGeneralPages(this, value);
        } else if (toolCategory.equals("edit_page_count")) {
            selectedToolPosition = position;
            // The position indexes allowedPages in the order showPageCounts built the row.
            ProductHelper.setPageCount(project, allowedPages[position]);
            listener = new SelectPagesTask(this);
        } else if (toolCategory.equals("flipbook_style")) {
            StyleHelper.applyStyle(project, flipbookStyles.get(position));
        } else if (toolCategory.equals("multiple_page_background")) {
            // Each page's colour layer and background key, as ProjectEditor.addPage lays them out.
            project.putExtraParam(ProjectEditor.KEY_PHOTOPRINTS_BACKGROUND, PrintLayouts.layoutKeys.get(position));
            // Position i stores layoutKeys.get(i) as the key and as each page's backgroundColor,
            // while the picked value goes into every "color" layer.
            project.putExtraParam(ProjectEditor.KEY_PHOTOPRINTS_BACKGROUND_COLOR, value);
            for (Page page : project.getPages()) {
                page.backgroundColor = PrintLayouts.layoutKeys.get(position);
                for (Layer layer : page.layers) {
                    if (layer.type.equals("color")) {
                        layer.value = value;
                    }
                }
            }
        }
        // A layout pick redraws only the current page; every other category redraws all drawable
        // pages.
        renderPages(toolCategory.equals("layout") ? singlePage(current) : project.getSortedPages(true), listener);
    }

    /**
     * The prints' text tool puts one text on the first text frame of every page.
     */
    private void openMultiplePageText() {
        // The text limit comes from the first text frame of the first page's layout, and the
        // stored text pre-fills the editor.
        Page2 layout = project.getPageLayout(project.getPages().get(0));
        replaceFragment(EditMultiplePageTextFragment.newInstance(layout.getTextFrames().get(0).getMaxCharPerLine(),
                (String) project.getExtraParam(ProjectEditor.KEY_PHOTOPRINTS_TEXT), new EditMultiplePageTextFragment.Callback() {
            @Override
            public void onConfirm(String text) {
                project.putExtraParam(ProjectEditor.KEY_PHOTOPRINTS_TEXT, text);
                for (Page page : project.getPages()) {
                    // Pages with no text frame are skipped; the first frame gets the text in both
                    // value and value_textData.
                    if (page.texts.size() > 0) {
                        page.texts.get(0).value_textData = page.texts.get(0).value = text;
                    }
                }
                // All drawable pages are redrawn once the text is set.
                renderPages(project.getSortedPages(true), new ContinueTask(TTEditorMainActivityV2.this));
            }
        }));
    }

    /**
     * The fragment on top: it gets the back presses and is refreshed after each render.
     */
    public void registerFragment(BaseFragment fragment) {
        // The fragment becomes the one that can veto back presses and that the render listeners
        // refresh.
        onTopFragmentChanged(fragment);
    }

    public int getEditorMode() {
        return editorMode;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int index) {
        currentPageIndex = index;
    }

    public int getPendingPageIdx() {
        return pendingPageIdx;
    }

    public void setPendingPageIdx(int idx) {
        pendingPageIdx = idx;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isPreviewAllowed() {
        return previewAllowed;
    }

    public void setPreviewAllowed(boolean allowed) {
        previewAllowed = allowed;
    }

    /**
     * Frame previews are loaded once every page has been drawn.
     */
    public boolean isFrameLoaded() {
        // True unless the launcher passed NOT_DRAW_DONE.
        return !notDrawDone;
    }

    /**
     * False while a save or a render runs.
     */
    public boolean isEditable() {
        // Simply the inverse of processing.
        return !processing;
    }

    public int[] getAllowedPages() {
        // The array is returned as is, so callers share it with the page count row.
        return allowedPages;
    }

    public String[] getAllowedSpecification() {
        return allowedSpecification;
    }

    /**
     * The folder the page previews are written to: the project's own folder, as the SDK's data
     * source keeps it.
     */
    public String getProjectPath() {
        return EditorSdk.getInstance().getDataSource().getProjectFolder(project.getPid());
    }

    /**
     * The same folder path as getProjectPath.
     */
    public String getPageArguments() {
        return getProjectPath();
    }

    public ArrayList<ThemeOptions.ThemeItem> getDiaryThemes() {
        return diaryThemes;
    }

    public ArrayList<ThemeOptions.ColorItem> getDiaryBackgrounds() {
        return diaryBackgrounds;
    }

    public ArrayList<StyleHelper.StyleItem> getFlipbookStyles() {
        return flipbookStyles;
    }

    public ArrayList<ClothTemplate.ClothItem> getClothStyles() {
        return clothStyles;
    }

    public ArrayList<GirdleTemplate.Girdle> getGirdleThemes() {
        return girdleThemes;
    }

    public ArrayList<FrameHelper.FrameItem> getFrameItems() {
        return frameItems;
    }

    public void setLayoutTemplates(ArrayList<Page2> templates) {
        // A null list is replaced by an empty one, so layoutTemplates is never null.
        layoutTemplates = templates == null ? new ArrayList<Page2>() : templates;
    }

    public ArrayList<Page2> getLayoutTemplates() {
        return layoutTemplates;
    }

    /**
     * A null list hides the tool row.
     */
    public void setToolList(ArrayList<ToolbarItem> tools) {
        // A null list still clears the adapter's items; an empty list shows an empty but visible
        // row.
        toolList = tools == null ? new ArrayList<ToolbarItem>() : tools;
        toolbarAdapter.setItems(toolList);
        bottomToolbar.setVisibility(tools == null ? View.GONE : View.VISIBLE);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status bar height resource, or 0 when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void showToolbars() {
        toolbar.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.VISIBLE);
    }

    public void hideAllToolbars() {
        // INVISIBLE keeps the bars' space in the layout, while hideBottomToolbarNow uses GONE and
        // releases it.
        toolbar.setVisibility(View.INVISIBLE);
        bottomToolbar.setVisibility(View.INVISIBLE);
    }

    public void showBottomToolbarNow() {
        bottomToolbar.setVisibility(View.VISIBLE);
    }

    public void hideBottomToolbarNow() {
        bottomToolbar.setVisibility(View.GONE);
    }

    /**
     * The title is the project title with its drawable page count.
     */
    public void updateHeaderText() {
        // Example: a title "Summer" with 24 drawable pages shows "Summer (24)".
        titleText.setText(project.getTitle() + " (" + project.countDrawablePages() + ")");
    }

    /**
     * Called once the single page pager has settled on a page or redrawn it, which ends the
     * processing its scrolling started.
     */
    public void refreshPageTitle(int position) {
        // Clears processing and refreshes the page count in the header.
        processing = false;
        updateHeaderText();
    }

    /**
     * Sets the copies of the face at editIdx and marks the project changed.
     */
    public void updatePageCounts(int editIdx, int count) {
        // Changing the copies changes the count in the header, so the title is refreshed.
        project.setFaceCopies(editIdx, count);
        edited = true;
        updateHeaderText();
    }

    public void showProgressMessage(String message) {
        showToast(message);
    }

    public void setPageHintVisible(boolean visible) {
        pageHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both tip types (300 and 301) show the text in the tips bar.
     */
    public void showBottomTip(String text, int tipType) {
        // The new text replaces any tip that is showing.
        tipsBar.setText(text);
        tipsBar.setVisibility(View.VISIBLE);
    }

    public void hideTipsBar() {
        tipsBar.setVisibility(View.GONE);
    }

    public void hideTopSlideTip() {
        hideTipsBar();
    }

    /**
     * Framed prints tell on their first page that the frame is chosen from the tool row.
     */
    public void showFramedTips(int position) {
        // Only position 0 of a framed print shows this tip.
        if (ProductHelper.isFramedPrintProduct(project.getProduct()) && position == 0) {
            showBottomTip(getString(StringResources.com_tt_editor_hint_page_baseboard_tips), 300);
        }
    }

    public void hideTipsIfFramed(int position) {
        // Only positions other than 0 hide the tips bar, so the first page's tip stays put.
        if (ProductHelper.isFramedPrintProduct(project.getProduct()) && position != 0) {
            hideTipsBar();
        }
    }

    public void showThumbnail(int[] location) {
        // location holds screen x at index 0 and y at index 1; this only moves and shows the view,
        // its image stays as it was.
        thumbnailView.setX(location[0]);
        thumbnailView.setY(location[1]);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the page's preview at the given height and lets it grow to the page's full width.
     */
    public void animatePhotoThumbnail(Page page, int index, int y, int width, int height, Animation.AnimationListener listener) {
        // The preview path is the project folder plus the override string for the page's edit
        // index.
        Bitmap bitmap = loadThumbnail(getProjectPath() + project.getStringOverride(String.valueOf(page.editIdx)));
        thumbnailView.setImageBitmap(bitmap);
        thumbnailView.setVisibility(View.VISIBLE);
        // Example: a 1080 px screen and a width of 360 give a scale of 3, so the preview grows
        // from a third of its size to full size over 300 ms while sliding from y to its resting
        // place.
        float scale = width > 0 ? (float) getResources().getDisplayMetrics().widthPixels / width : 1f;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, y, 0));
        set.addAnimation(new ScaleAnimation(1f / scale, 1f, 1f / scale, 1f));
        set.setDuration(300);
        set.setAnimationListener(listener);
        thumbnailView.startAnimation(set);
    }

    public void animateThumbnailBack(int x, int y, int width, int height, Animation.AnimationListener listener) {
        // Slides the preview from its place by x and y over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, x, 0, y);
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        thumbnailView.startAnimation(animation);
    }

    /**
     * A preview file, or for a layout id (the layout menu) a blank of the layout's shape.
     */
    public Bitmap loadThumbnail(String path) {
        // An all-digit path is taken as a layout id; for example a 2400 x 1800 layout gives a
        // blank 240 x 180 bitmap, never smaller than 1 x 1. Other paths, and ids no layout
        // matches, are loaded as files.
        Page2 layout = path.matches("\\d+") ? project.findLayout(path) : null;
        return layout == null ? BitmapUtils.loadBitmap(this, path) : Bitmap.createBitmap(Math.max(1, (int) layout.getWidth() / 10), Math.max(1, (int) layout.getHeight() / 10), Bitmap.Config.ARGB_8888);
    }

    /**
     * The overview tells the screen it has laid out its pages; a page waiting for its frames is
     * opened now.
     */
    public void onPostLoad() {
        setPageHintVisible(false);
        // A waiting page becomes the current one, and the waiting index goes back to -1.
        if (pendingPageIdx >= 0) {
            currentPageIndex = pendingPageIdx;
            pendingPageIdx = -1;
        }
    }

    /**
     * Redraws every drawable page, then refreshes the fragment on top.
     */
    public void refreshAll() {
        renderPages(project.getSortedPages(true), new ContinueTask(this));
    }

    public void renderPagesDefault(ArrayList<Page> pages) {
        // The drawing listener reports progress and then checks the pages.
        renderPages(pages, new DrawingProgressTask(this));
    }

    private void renderPages(ArrayList<Page> pages, RenderProgressListener listener) {
        // processing and edited are set before the queue starts; the listener's onEmpty clears
        // processing.
        processing = true;
        edited = true;
        // Only DrawingProgressTask stops this trace; renders with the other listeners leave it
        // running.
        DrawPreviewTrace.startTrace(project.getProduct());
        new BatchTaskQueue<Page, PagePreviewTask>(this, pages, 4, listener) {
            @Override
            protected PagePreviewTask createTask(Page item) {
                // Each page gets its own PagePreviewTask over the shared project.
                return new PagePreviewTask(TTEditorMainActivityV2.this, project, item, null, 1);
            }
        }.start();
    }

    /**
     * Checks each page's frames once the pages are drawn; a page with a failing frame is told in
     * the tips bar.
     */
    public void validateProjectPages() {
        processing = false;
        // Any unfinished copy shows the warning tip; with none, the tips bar is hidden.
        int unfinished = project.countUnfinishedCopies();
        if (unfinished > 0) {
            showBottomTip(getString(StringResources.com_tt_editor_checkproject_beforce_save), 300);
        } else {
            hideTipsBar();
        }
    }

    /**
     * Opens the photo of the current page's frame at position in the photo editor.
     */
    public void selectPhotoFrame(final int position) {
        // The page is taken by position among the drawable pages, and a frame position outside its
        // photos does nothing.
        final Page page = project.getSortedPages(true).get(currentPageIndex);
        if (position < 0 || position >= page.photos.size()) {
            return;
        }
        final PhotoFrame frame = page.photos.get(position);
        EditPhotoFragment fragment = new EditPhotoFragment();
        fragment.setPhotoEditor(new EditPhotoFragment.PhotoEditorCallback() {
            @Override
            public float getPhotoWidth() {
                return frame.width;
            }

            @Override
            public float getPhotoHeight() {
                return frame.height;
            }

            @Override
            public boolean applyCrop(float rawOffsetX, float rawOffsetY, int rotation, float scale, float raw_p_w, float raw_p_h, int mediaId, String photoPath) {
                // The crop is written straight onto the frame, and only its page is redrawn.
                frame.x = rawOffsetX;
                frame.y = rawOffsetY;
                frame.rotate = rotation;
                frame.scale = scale;
                frame.width = raw_p_w;
                frame.height = raw_p_h;
                frame.mediaId = mediaId;
                frame.setAbsolutePhotoPath(photoPath);
                renderPages(singlePage(page), new ContinueTask(TTEditorMainActivityV2.this));
                return true;
            }

            @Override
            public void removePhoto() {
                // An empty path and media id 0 clear the photo, then the page is redrawn.
                frame.setAbsolutePhotoPath("");
                frame.mediaId = 0;
                renderPages(singlePage(page), new ContinueTask(TTEditorMainActivityV2.this));
            }

            @Override
            public Page2 getPhotoItem() {
                return project.getPageLayout(page);
            }

            @Override
            public PhotoFrame getPhotoFrame() {
                return frame;
            }

            @Override
            public String getConfigKey() {
                return project.getProduct();
            }
        });
        replaceFragment(fragment);
    }

    /**
     * Opens the text editor on the current page.
     */
    public void openTextPage() {
        // The page is captured when the editor opens, and a submit redraws that page.
        final Page page = project.getSortedPages(true).get(currentPageIndex);
        replaceFragment(EditTextFragment.newInstance(page.editIdx, false, new EditTextFragment.EditCallback() {
            @Override
            public void submit(boolean textTooLong) {
                renderPages(singlePage(page), new ContinueTask(TTEditorMainActivityV2.this));
            }

            @Override
            public void onCancel() {
                // Cancelling leaves the text editor through navigateBack.
                navigateBack();
            }

            @Override
            public List<TextFrame> getFrames() {
                // Hands over the page's live list, so the editor changes its frames in place.
                return page.texts;
            }

            @Override
            public String getTitle() {
                return project.getTitle();
            }

            @Override
            public String getSubtitle() {
                return project.getSubTitle();
            }

            @Override
            public String getAuthor() {
                return project.getAuthor();
            }
        }));
    }

    /**
     * Wraps one page in a list for renderPages.
     */
    private ArrayList<Page> singlePage(Page page) {
        ArrayList<Page> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }

    /**
     * Adds photos to the page at pageIdx through the image selector (request 900).
     */
    public void openImageSelectorForPage(int pageIdx) {
        Bundle bundle = new Bundle();
        // The number of photos allowed comes from the project's pre-selected frames; -1 for the
        // page, as the tool row passes, names no page.
        bundle.putInt("com.tt.editor.imageselector.config.max_count", project.countPreSelectedFrames());
        bundle.putInt("com.tt.editor.imageselector.specify_page_idx.", pageIdx);
        Intent intent = new Intent(this, TTImageSelectorActivity.class);
        intent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.DATA", bundle);
        startActivityForResult(intent, REQUEST_IMAGE_SELECTOR);
    }

    /**
     * Shows the calendar formats of the product in a container; the chosen one comes back under
     * CalendarFormatsFragment.EXTRA_FORMATS.
     */
    public void openCalendarFormatPicker(String appearances, String product) {
        setPendingPage(CalendarFormatsFragment.newInstance(project.getAppearance(), appearances, product));
        startActivityForResult(new Intent(this, TTContainerActivity.class), REQUEST_CALENDAR_FORMAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, whatever the request.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_IMAGE_SELECTOR) {
            // Books come back with no data: the picked photos went into their empty frames.
            int pageIndex = data == null ? -1 : data.getIntExtra("com.cyvetra.editor.TTImageSelectorActivity.ADD_IMAGE_PAGE_INDEX", -1);
            // No data counts as one photo so the pages are still redrawn; data without a count
            // extra gives 0 and nothing is redrawn.
            int count = data == null ? 1 : data.getIntExtra("com.cyvetra.editor.TTImageSelectorActivity.ADD_IMAGE_COUNT", 0);
            if (count > 0) {
                // Only a page index of 0 or more moves the current page.
                if (pageIndex >= 0) {
                    currentPageIndex = pageIndex;
                }
                // All drawable pages are redrawn, then the project is saved and the editor
                // refreshed.
                renderPages(project.getSortedPages(true), new SaveAndContinueTask(this));
            }
        } else if (requestCode == REQUEST_THEME && data != null) {
            // The task puts the new theme, its appearance, page style and templates on the project;
            // then every page is redrawn and its calendar formats are offered once they are drawn.
            Theme theme = data.getParcelableExtra("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID");
            // The theme is read under the MEDIA_ID key; input is blocked and loading shown until
            // the setup task completes.
            processing = true;
            showLoading();
            new TemplateSetupTask(this, project, theme, new TemplateSetupTask.CompletionListener() {
                @Override
                public void onCompleted(boolean refreshTemplates) {
                    hideLoading();
                    // Set before the render so SaveAndContinueTask offers the calendar formats
                    // once the pages are drawn.
                    themeChanged = true;
                    renderPages(project.getSortedPages(true), new SaveAndContinueTask(TTEditorMainActivityV2.this));
                }
            }).start();
        } else if (requestCode == REQUEST_CARD_THEME) {
            // The picker has put the card's design on the project.
            renderPages(project.getSortedPages(true), new ContinueTask(this));
        } else if (requestCode == REQUEST_CALENDAR_FORMAT && data != null) {
            String appearance = data.getStringExtra(CalendarFormatsFragment.EXTRA_FORMATS);
            // A missing format is ignored; clearing themeChanged keeps the picker from being
            // offered a second time.
            if (appearance != null) {
                project.setAppearance(appearance);
                themeChanged = false;
                renderPages(project.getSortedPages(true), new ContinueTask(this));
            }
        }
    }

    /**
     * Asks before leaving with changes: keep them (save and leave) or drop them.
     */
    public void showExitDialog() {
        // With nothing changed, the editor closes without asking or saving.
        if (!edited) {
            finish();
            return;
        }
        TextDialogFragment dialog = TextDialogFragment.newInstance("",
                getString(StringResources.com_tt_editor_cancel_edit),
                getString(StringResources.cancel),
                getString(StringResources.confirm),
                new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment fragment) {
                        // The left button drops the changes: the editor closes unsaved.
                        fragment.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClick(DialogFragment fragment) {
                        fragment.dismiss();
                        // The right button makes a plain save, which sets RESULT_OK and closes the
                        // editor once it succeeds.
                        saveProject(false);
                    }
                });
        dialog.show(getSupportFragmentManager(), "EXIT_DIALOG");
    }

    /**
     * The texts are checked by the batch text-check service first; the dialog then lists its
     * errors with the photo checks of the page previews.
     */
    private void showFinalCheck() {
        // Input is blocked and loading shown until the text check completes.
        processing = true;
        showLoading();
        new TextCheckTask(this, project, new TextCheckTask.CompletionListener() {
            @Override
            public void onCompleted() {
                // The completion is posted to the UI thread before the views change.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        hideLoading();
                        showCheckList();
                    }
                });
            }
        }).execute();
    }

    private void showCheckList() {
        FinalCheckDialog.newInstance(new FinalCheckDialog.Listener() {
            @Override
            public void onContinue() {
                // Continuing makes a finishing save.
                saveProject(true);
            }

            @Override
            public void onItemSelected(int position) {
                // The picked row becomes the current page index, and the single page editor
                // replaces the top fragment.
                currentPageIndex = position;
                replaceFragment(SinglePageEditFragment.newInstance());
            }
        }).show(getSupportFragmentManager(), "FINAL_CHECK");
    }

    /**
     * Saves the project through the SDK's callback. Finishing opens the preview in its "finish and
     * add to cart" mode, or goes straight to the cart when the launcher asked for it; a plain
     * save leaves the editor with RESULT_OK.
     */
    private void saveProject(final boolean finishing) {
        // processing stays true for the whole save; onSaved clears it on success and on failure.
        processing = true;
        showLoading();
        new SaveProjectTask(this, EditorSdk.getInstance().getProjectSaver(), new SaveProjectTask.SaveCallback() {
            @Override
            public void onSaved(boolean ok) {
                processing = false;
                hideLoading();
                // On failure edited stays true and the editor stays open, so a later exit still
                // asks.
                if (!ok) {
                    showToast(getString(StringResources.com_tt_editor_save_fail));
                    return;
                }
                // Cleared so a later exit does not ask again.
                edited = false;
                if (!finishing) {
                    setResult(RESULT_OK);
                    finish();
                } else if (doFinished) {
                    EditorSdk.getInstance().getProjectSaver().finishToCart(TTEditorMainActivityV2.this, project.getPid());
                } else {
                    EditorSdk.getInstance().getProjectSaver().openPreview(TTEditorMainActivityV2.this, project.getPid());
                }
            }

            @Override
            public int getRevision() {
                // Pre-increment: the first save gets 1, the second 2.
                return ++savedRevision;
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // The top fragment may refuse the back press; otherwise the back stack is popped, and with
        // an empty stack the exit dialog is shown.
        if (onBackPressedChecker == null || onBackPressedChecker.canGoBack()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                navigateBack();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Listens to a page render queue. The subclasses refresh the screen once it is empty.
     */
    public abstract class RenderProgressListener implements QueueListener<Page> {
        /**
         * Per-page and progress events are ignored by default; subclasses override what they need.
         */
        @Override
        public void onItemStarted(Page page) {
        }

        @Override
        public void onItemFinished(Page page) {
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onEmpty() {
            // Subclasses that override onEmpty clear processing themselves, except
            // DrawingProgressTask, which calls this first.
            processing = false;
        }
    }

    /**
     * Finishes a render by saving the project and refreshing or recreating the editor fragment.
     */
    class ContinueTask extends RenderProgressListener {
        final TTEditorMainActivityV2 outer;

        ContinueTask(TTEditorMainActivityV2 outerActivity) {
            // Binds this inner listener to the given activity as its enclosing instance; outer
            // holds the same activity.
            outerActivity.super();
            this.outer = outerActivity;
        }

        @Override
        public void onEmpty() {
            // The project's XML is saved before the screen is refreshed.
            EditorSdk.getInstance().getProjectSaver().saveRawData(this.outer.project.getPid(), this.outer.project.toXmlString());

            // The top fragment is the one registered as the back press handler.
            BaseFragment currentFragment = this.outer.onBackPressedChecker;
            // With no back handler registered, pushFragment clears the back stack first. Mode 201
            // opens the single page editor and any other mode opens the multiple page editor.
            if (currentFragment == null) {
                if (this.outer.editorMode == MODE_SINGLE_PAGE) {
                    this.outer.pushFragment(SinglePageEditFragment.newInstance());
                } else {
                    this.outer.pushFragment(MultiplePageEditFragment.newInstance());
                }
            } else if ((currentFragment instanceof SinglePageEditFragment)) {
                ((SinglePageEditFragment) currentFragment).refreshAll();
            } else if ((currentFragment instanceof MultiplePageEditFragment)) {
                // Photo print products also scroll after the refresh, while other products only
                // refresh their pages.
                if (ProductHelper.isPhotoPrintProduct(this.outer.project.getProduct()))
                    ((MultiplePageEditFragment) currentFragment).refreshPagesAndScroll(true);
                else {
                    ((MultiplePageEditFragment) currentFragment).refreshPages();
                }
            }

            // The toast is cleared and input unblocked last, after the refresh.
            this.outer.activity.clearToast();
            this.outer.processing = false;
        }
    }

    /**
     * Reports drawing progress in the toast, then checks the drawn pages.
     */
    class DrawingProgressTask extends RenderProgressListener {

        final TTEditorMainActivityV2 outer;

        DrawingProgressTask(TTEditorMainActivityV2 outerActivity) {
            outerActivity.super();
            this.outer = outerActivity;
        }

        /**
         * The trace stops before pages are validated.
         */
        @Override
        public void onEmpty() {
            // The base class clears processing first.
            super.onEmpty();

            DrawPreviewTrace.stopTrace();

            this.outer.validateProjectPages();
        }

        /**
         * Example: current 2 of total 5 gives (2 / 5) * 100 = 40, and the message ends in "40%".
         */
        @Override
        public void onProgress(int current, int total) {
            // The message is the drawing string, a space, this integer and a percent sign, for
            // example "… 40%".
            int percent = (int) ((float) current / total * 100.0F);

            String msg =
                    this.outer.activity.getString(StringResources.com_tt_editor_product_drawing_message)
                            + " "
                            + percent
                            + "%";

            // Updates the toast that is already showing rather than opening a new one.
            this.outer.updateToastMessage(msg);
        }
    }

    class SaveAndContinueTask extends RenderProgressListener {
        /**
         * Used after images are added or a theme is applied: saves, refreshes, updates the header
         * and may offer the calendar formats.
         */
        final TTEditorMainActivityV2 outer;

        SaveAndContinueTask(TTEditorMainActivityV2 outerActivity) {
            outerActivity.super();
            this.outer = outerActivity;
        }

        @Override
        public void onEmpty() {
            EditorSdk.getInstance().getProjectSaver().saveRawData(this.outer.project.getPid(), this.outer.project.toXmlString());

            BaseFragment currentFragment = this.outer.onBackPressedChecker;
            // Chooses and refreshes the editor the same way as the continue task, except that
            // photo print products get no scroll.
            if (currentFragment == null) {
                if (this.outer.editorMode == MODE_SINGLE_PAGE) {
                    this.outer.pushFragment(SinglePageEditFragment.newInstance());
                } else {
                    this.outer.pushFragment(MultiplePageEditFragment.newInstance());
                }
            } else if ((currentFragment instanceof SinglePageEditFragment)) {
                ((SinglePageEditFragment) currentFragment).refreshAll();
            } else if ((currentFragment instanceof MultiplePageEditFragment)) {
                ((MultiplePageEditFragment) currentFragment).refreshPages();
            }

            // The header is refreshed, since the change may have altered the page count.
            this.outer.updateHeaderText();

            this.outer.activity.clearToast();
            this.outer.processing = false;

            // The calendar format picker opens only after a theme change, and only when the
            // project has calendar formats. It runs after the header update and the toast clear.
            if (this.outer.themeChanged) {
                // The flag is cleared before the picker opens, so it opens only once per theme
                // change.
                this.outer.themeChanged = false;
                JSONArray calendarFormats = this.outer.project.getCalendarAppearances();
                // With no calendar formats, no picker is shown.
                if (calendarFormats != null) {
                    this.outer.activity.openCalendarFormatPicker(calendarFormats.toString(), this.outer.project.getProduct());
                }
            }
        }
    }

    class SelectPagesTask extends RenderProgressListener {
        /**
         * Used after a page count pick: saves, names the new count in a toast and scrolls the
         * overview.
         */
        final TTEditorMainActivityV2 outer;

        SelectPagesTask(TTEditorMainActivityV2 outerActivity) {
            outerActivity.super();
            this.outer = outerActivity;
        }

        @Override
        public void onEmpty() {
            // selectedToolPosition must be a valid index into getAllowedPages(). The value found
            // there fills the format placeholder of the page count string.
            EditorSdk.getInstance().getProjectSaver().saveRawData(this.outer.project.getPid(), this.outer.project.toXmlString());
            // Example: allowedPages {20, 24, 28} with position 2 puts 28 into the message.
            int size = this.outer.getAllowedPages()[this.outer.selectedToolPosition];
            String msg = this.outer.getString(StringResources.com_tt_editor_select_pages_count);
            // Formats with the default locale.
            msg = String.format(msg, new Object[]{Integer.valueOf(size)});
            this.outer.showToast(msg);
            // Any exception while refreshing the page list is ignored, so the header update and
            // the toast clear below always run.
            try {
                // Only the multiple page overview is refreshed; any other top fragment is left as
                // it is.
                BaseFragment currentFragment = this.outer.onBackPressedChecker;
                if ((currentFragment != null) && ((currentFragment instanceof MultiplePageEditFragment)))
                    ((MultiplePageEditFragment) currentFragment).refreshPagesAndScroll(true);
            } catch (Exception ignored) {
            }
            // The header shows the new page count.
            this.outer.updateHeaderText();
            this.outer.activity.clearToast();
            this.outer.processing = false;
        }
    }

    /**
     * One entry of the bottom tool row. type names the tool ("photo", "text", "layout", ...);
     * items with viewType 1 show their value as an option next to the label.
     */
    public static class ToolbarItem {
        /**
         * onSelect compares type against fixed strings such as "layout" and "theme".
         */
        public String type = "";
        public String id = "";
        public String key = "";
        public String name = "";
        public String title = "";
        public String label = "";
        public String value = "";
        public String text = "";
        public int kind;
        public int viewType;
        public boolean enabled = true;
        public boolean active;
        public boolean hasOptions;
    }

    /**
     * A tool's option panel: groups of items, and which group and item are selected.
     */
    public static class ToolState {
        public String key = "";
        public String type = "";
        public String title = "";
        public int mode;
        public int selectedGroup;
        public int selectedItem;
        /**
         * -1 means nothing selected; the flipbook style and background rows read this field, while
         * the layout row reads selectedItem.
         */
        public int selectedIndex = -1;
        public ArrayList<ToolGroup> groups = new ArrayList<>();

        public static class ToolGroup {
            public String title = "";
            public ArrayList<ToolItem> items = new ArrayList<>();

            /**
             * applyToolItem reads value from the picked item, and the page count row fills only
             * label.
             */
            public static class ToolItem {
                public String name = "";
                public String label = "";
                public String value = "";
                public String extraId = "";
            }
        }
    }

    /**
     * A menu of themes, layouts or backgrounds in groups, with the selected group and item.
     */
    public static class ThemeMenu {
        public String id = "";
        public String key = "";
        public String name = "";
        public String title = "";
        public String type = "";
        public String value = "";
        public boolean enabled = true;
        public Drawable background;
        public int groupIndex;
        /**
         * -1 means no item chosen.
         */
        public int itemIndex = -1;
        public int selectedGroup;
        public int selectedItem;
        public int selectedIndex = -1;
        public ArrayList<ThemeMenuGroup> groups = new ArrayList<>();

        public static class ThemeMenuGroup {
            public String title = "";
            public int sortOrder;
            public ArrayList<ThemeMenuItem> items = new ArrayList<>();

            /**
             * Extends ToolItem so option rows can list these items; applyToolItem still reads the
             * inherited value field.
             */
            public static class ThemeMenuItem extends ToolState.ToolGroup.ToolItem {
                public String key = "";
                public String title = "";
                public String option = "";
                public String imagePath = "";
                public int type;
                public int order;
                public boolean enabled = true;
                public ArrayList<Page2> pages = new ArrayList<>();
            }
        }
    }
}
