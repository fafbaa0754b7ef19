/*
 * Android activity that lets the user pick photos from device albums for the project held by the
 * ProjectEditor singleton, then loads the picked photos and writes them into that project. On
 * start it snapshots the project's current photos into working lists and reads options from the
 * intent bundle. It then checks storage read permission and shows the album folders fragment.
 * Fragments call back into onPhotoClicked, addPhoto and removeSelectedPhoto, which keep
 * previewPhotos and selectedPhotos in step and refresh the counter and preview strip. The done
 * button runs processSelection, whose batch queue ends in loadCallback; that callback fills the
 * project and finishes, sometimes after a print layout dialog or a theme picker opened with
 * request code 903.
 */
package com.cyvetra.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.editor.modal.Appearance;
import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.templates.item.SelectedPhoto;

import app.auth.AnimRes;
import app.auth.AuthThemeRes;
import app.auth.BaseFragment;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.MiscRes;
import app.auth.StringResources;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.page.ImageUris;
import app.editor.page.PhotoPageUtils;
import app.editor.check.PhotoLoadTask;
import app.net.JsonObjectHandler;
import app.picker.FolderLoader;
import app.picker.PhotoItem;
import app.editor.helper.ProductHelper;
import app.card.ProjectEditor;
import app.services.EditorServices;
import app.task.BatchTaskQueue;
import app.task.QueueListener;
import app.editor.ui.ImageDetailFragment;
import app.editor.ui.ImageFoldersFragment;
import app.editor.ui.ImagePickerFragment;
import app.editor.ui.ProductThemesFragment;
import app.util.ResourceUtils;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * initEvents reads views bound in initLayout, such as previewRecycler and photoCountText, so
 * initLayout has to run first for the setup in initEvents to work.
 */
public class TTImageSelectorActivity extends TTCoreActivity {

    /**
     * Static, so it is shared by every instance and outlives any single activity.
     */
    public static ArrayList<PhotoItem> allPhotos = new ArrayList<>();
    /**
     * Filled from a string array resource each time readIntentConfig runs; being static, other
     * classes can read it without holding this activity.
     */
    public static String[] calendarPageNames;
    /**
     * Replaced with a fresh ImageSelection by initSelectionState whenever openPageAt or
     * openPhotoEditor navigates, so paging state never carries over between folders.
     */
    public ImageSelection selectionState;
    private ArrayList<PhotoItem> albumPhotos;
    private ArrayList<String> albumNames;
    /**
     * Maps a folder name to its photos; set in the FolderLoader callback and swapped for an empty
     * map if the loader passes null.
     */
    public HashMap<String, ArrayList<PhotoItem>> albumsByName;
    private PhotoPreviewAdapter previewAdapter;
    private FrameLayout contentFrame;
    private com.cyvetra.android.design.progress.TTProgressLoading progressLoading;
    private int pageIndex = 0;
    /**
     * Target page of the project; -1 means no single page, in which case all candidates are
     * previewed and photos go into empty frames instead of one page.
     */
    private int specifiedPageIndex = -1;

    /**
     * Copy of the project's selected photos taken in initEvents, handed back to the project when
     * the user backs out at the root fragment.
     */
    private ArrayList<SelectedPhoto> initialPhotos;
    /**
     * Photos already placed in the project, minus the one matching the exception path; the preview
     * strip masks these and reuse checks search them.
     */
    private ArrayList<SelectedPhoto> candidatePhotos;
    /**
     * Backing list of the preview strip, shared by reference with PhotoPreviewAdapter; it holds
     * the previewed candidates followed by photos added in this session.
     */
    private ArrayList<SelectedPhoto> previewPhotos;
    /**
     * Only photos added in this session; processSelection loads exactly these, and each one is
     * also in previewPhotos.
     */
    private ArrayList<SelectedPhoto> selectedPhotos;
    /**
     * Page names from the project, read by preview position in getReuseLabel when no page is
     * targeted.
     */
    private ArrayList<String> pageLabels;
    /**
     * Cap on previewed photos for non-print products; forced to 1 in single-select and replaced by
     * the product's max copies for photo prints.
     */
    private int maxCount = 0;
    private Toolbar toolbar;
    protected View actionBarView;
    private TextView titleText;
    private Button doneButton;
    private ImageButton backButton;
    private LinearLayout previewLayout;
    private RecyclerView previewRecycler;
    private TextView photoCountText;
    private TextDialogFragment alertDialog;

    private boolean showQuickPreview = true;
    private boolean singleSelect = false;
    private boolean usePrettyPreview = false;
    private boolean preFill = false;
    private boolean editingMode = false;
    private boolean pageFull = false;

    private View overlayView;
    private Dialog optionsDialog;
    private LayoutInflater inflater;
    private ProjectEditor editorManager;
    private LinearLayoutManager layoutManager;
    private TextDialogFragment limitDialog;

    /**
     * Handed to every BatchTaskQueue built in processSelection; onEmpty writes selectedPhotos into
     * the project and decides how the activity exits, while onProgress shows the percentage
     * loaded.
     */
    QueueListener<SelectedPhoto> loadCallback = new QueueListener<SelectedPhoto>() {
        @Override
        public void onEmpty() {
            if (progressLoading != null) {
                progressLoading.dismiss();
            }
            // Photo prints append the new photos; other products either fill the target page or
            // drop the photos into the project's empty frames.
            if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct())) {
                editorManager.addSelectedPhotos(appContext, selectedPhotos);
            } else {
                if (specifiedPageIndex >= 0) {
                    editorManager.fillPagePhotos(appContext, specifiedPageIndex, selectedPhotos);
                } else
                    editorManager.fillEmptyFrames(appContext, selectedPhotos);
            }
            if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct())) {
                // No earlier candidates means the print project had no photos before this session,
                // so the user next picks a theme (small prints) or a print layout; otherwise the
                // page index and added count go back to the caller.
                if (candidatePhotos.size() == 0) {
                    if (ProductHelper.isSmallPhotoPrintProduct(editorManager.getProduct()))
                        openContainerEditor();
                    else
                        showPhotoprintsOptions();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.ADD_IMAGE_PAGE_INDEX", specifiedPageIndex);
                    returnIntent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.ADD_IMAGE_COUNT", selectedPhotos.size());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onItemStarted(SelectedPhoto item) {
        }

        @Override
        public void onItemFinished(SelectedPhoto item) {

        }

        @Override
        public void onProgress(int reached, int total) {
            // Float division keeps the fraction: reached 3 of total 12 gives 25.0, shown as "25%".
            float percent = (float)reached / total * 100;
            String percentText = String.valueOf((int) percent) + "%";
            // The progress dialog is created on the first update if none is showing, and only its
            // message is changed after that.
            if (progressLoading != null) {
                progressLoading.updateMessage(percentText);
            } else
                progressLoading = com.cyvetra.android.design.progress.TTProgressLoading.getInstance(com.cyvetra.editor.TTImageSelectorActivity.this, percentText, false);
        }
    };

    /**
     * Maps the current print size to a layout code and applies it to every page; a product not
     * listed leaves layoutCode null, which is passed on as is.
     */
    TTBasicActivity.PressListener fullPrintListener = new TTBasicActivity.PressListener() {
        @Override
        public void onTapRelease(View v) {
            optionsDialog.dismiss();

            String product = ProjectEditor.getInstance().getProduct();
            String layoutCode = null;
            if (product.equals("photoprints-4x3"))
                layoutCode = "7055";
            else if (product.equals("photoprints-4x4"))
                layoutCode = "6354";
            else if (product.equals("photoprints-4x6"))
                layoutCode = "6356";
            else if (product.equals("photoprints-6x8"))
                layoutCode = "7161";

            editorManager.applyLayoutToAll(appContext, layoutCode);

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Same flow as fullPrintListener, but each print size maps to a different layout code.
     */
    TTBasicActivity.PressListener blankPrintListener = new TTBasicActivity.PressListener() {
        @Override
        public void onTapRelease(View v) {
            optionsDialog.dismiss();

            String product = ProjectEditor.getInstance().getProduct();
            String layoutCode = null;
            if (product.equals("photoprints-4x3"))
                layoutCode = "7053";
            else if (product.equals("photoprints-4x4"))
                layoutCode = "6355";
            else if (product.equals("photoprints-4x6"))
                layoutCode = "6358";
            else if (product.equals("photoprints-6x8"))
                layoutCode = "7162";

            editorManager.applyLayoutToAll(appContext, layoutCode);

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Offered only for the 4x6 size, since showPhotoprintsOptions reveals the scale row just for
     * that product.
     */
    TTBasicActivity.PressListener scalePrintListener = new TTBasicActivity.PressListener() {
        @Override
        public void onTapRelease(View v) {
            optionsDialog.dismiss();

            editorManager.applyLayoutToAll(appContext, "6363");
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Used by the 1000-photo limit dialog: confirm loads the current selection at once through
     * processSelection, cancel just closes.
     */
    ButtonListener continueDialogListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();
            processSelection();
        }
    };

    /**
     * If data is null, the first getInt throws, the catch logs it and the fields keep their
     * defaults; the finally block still applies the single-select and pre-fill rules. A
     * non-numeric max copies value also lands in the catch, skipping the options after it.
     */
    private void readIntentConfig(Bundle data) {
        calendarPageNames = this.resources.getStringArray(MiscRes.com_tt_editor_is_calendar_page_name);

        ProjectEditor model = ProjectEditor.getInstance();
        String product = model.getProduct();
        try {
            maxCount = data.getInt("com.tt.editor.imageselector.config.max_count", 0);
            // For photo prints the bundle's max count is replaced by the product's max copies,
            // parsed from a string.
            if (ProductHelper.isPhotoPrintProduct(product))
                maxCount = Integer.parseInt(model.getMaxCopies(product));

            showQuickPreview = data.getBoolean("com.tt.editor.imageselector.config.show_quickpreview", true);
            singleSelect = data.getBoolean("com.tt.editor.imageselector.config.single_select", false);
            usePrettyPreview = data.getBoolean("com.tt.editor.imageselector.config.use_pretty_preview", false);
            preFill = data.getBoolean("com.tt.editor.imageselector.config.pre_fill", false);
            specifiedPageIndex = data.getInt("com.tt.editor.imageselector.specify_page_idx.", -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // single-select mode overrides the configured options
            if (singleSelect) {
                maxCount = 1;
                showQuickPreview = false;
                usePrettyPreview = false;
                preFill = false;
            } else if (preFill) {
                usePrettyPreview = true;
            }
        }
    }

    private void initSelectionState() {
        selectionState = new ImageSelection();
    }

    /**
     * With quick preview off the adapter stays null, which is why addPhoto and removeSelectedPhoto
     * check previewAdapter before notifying.
     */
    private void setupPreviewList() {
        if (!showQuickPreview)
            return;

        layoutManager = new LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false);
        previewRecycler.setLayoutManager(layoutManager);
        previewRecycler.addItemDecoration(new com.cyvetra.editor.TTImageSelectorActivity.SpacingDecoration(appContext));
        ((SimpleItemAnimator) previewRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        previewAdapter = new com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter(appContext, previewPhotos, new com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoOpen(SelectedPhoto photo) {
                // indexOf gives the first equal entry's position in previewPhotos, which
                // ImageDetailFragment receives as its start index.
                openPhotoPage(previewPhotos.indexOf(photo));
            }

            @Override
            public boolean isCandidate(SelectedPhoto photo) {
                return containsCandidate(photo);
            }
        });
        previewRecycler.setAdapter(previewAdapter);
    }

    /**
     * Asynchronous: the callback swaps null results for empty collections, then pushes the folder
     * list at page 0 and dismisses the progress dialog shown in initEvents.
     */
    private void loadAlbums() {
        new FolderLoader(appContext, new FolderLoader.FolderLoadCallback() {
            @Override
            public void onFoldersLoaded(HashMap<String, ArrayList<PhotoItem>> folderMap, ArrayList<String> albumNameList) {
                albumsByName = folderMap;
                albumNames = albumNameList;
                if (albumNames == null)
                    albumNames = new ArrayList<>();
                if (albumPhotos == null)
                    albumPhotos = new ArrayList<>();
                if (albumsByName == null) {
                    albumsByName = new HashMap<>();
                }
                pushFragment(ImageFoldersFragment.newInstance(0));
                progressLoading.dismiss();
            }
        });
    }

    /**
     * Removes the overlay from its container and clears the field, so the next back press
     * navigates as usual.
     */
    private void dismissOverlay() {
        if (overlayView == null)
            return;
        removeFromContainer(overlayView);
        overlayView = null;
    }

    private void showReuseAlert(final PhotoItem item) {
        // An alert already attached to the fragment manager blocks a second one, so fast repeated
        // taps do not stack dialogs.
        if (alertDialog != null && alertDialog.isAdded()) {
            return;
        }

        // For photo prints the dialog only informs, with an empty left label and both buttons
        // closing it; other products let the user confirm reusing a placed photo.
        if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct())) {
            alertDialog = TextDialogFragment.newInstance(
                    getString(StringResources.alert_title_hint),
                    getString(StringResources.alert_message_photo_picker_photo__photoprints_reuse),
                    "",
                    getString(StringResources.confirm),
                    new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            alertDialog = TextDialogFragment.newInstance(
                    getString(StringResources.alert_title_hint),
                    getString(StringResources.alert_message_photo_picker_photo_reuse),
                    getString(StringResources.cancel),
                    getString(StringResources.confirm),
                    new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(DialogFragment dialog) {
                            dialog.dismiss();
                            // Confirming reuse either sends the photo straight to the editor or
                            // adds it to the selection, depending on single-select.
                            if (singleSelect)
                                openEditorWithPhoto(item);
                            else
                                addPhoto(item);
                        }
                    });
        }
        alertDialog.show(fragmentManager, "");
        // The dialog can only be closed through its buttons.
        alertDialog.setCancelable(false);
    }

    /**
     * Both the row layout and its image get the same listener, so a tap on either picks that
     * option; the dialog cannot be cancelled, so one of the options has to be chosen.
     */
    private void showPhotoprintsOptions() {
        optionsDialog = new Dialog(this, AuthThemeRes.loading_dialog);
        optionsDialog.setContentView(LayoutRes.com_tt_editor_projectpreview_dialog);
        optionsDialog.setCancelable(false);
        optionsDialog.show();

        LinearLayout fullLayout = (LinearLayout) optionsDialog.findViewById(IdRes.dialog_full_linear);
        fullLayout.setOnTouchListener(fullPrintListener);

        ImageView fullPrintImg = (ImageView) optionsDialog.findViewById(IdRes.dialog_full);
        fullPrintImg.setOnTouchListener(fullPrintListener);

        LinearLayout blankLayout = (LinearLayout) optionsDialog.findViewById(IdRes.dialog_blank_linear);
        blankLayout.setOnTouchListener(blankPrintListener);

        ImageView blankImg = (ImageView) optionsDialog.findViewById(IdRes.dialog_blank);
        blankImg.setOnTouchListener(blankPrintListener);

        if (ProjectEditor.getInstance().getProduct().equals("photoprints-4x6")) {
            LinearLayout scaleLayout = (LinearLayout) optionsDialog.findViewById(IdRes.dialog_scale_linear);
            scaleLayout.setVisibility(View.VISIBLE);
            scaleLayout.setOnTouchListener(scalePrintListener);

            ImageView scaleImg = (ImageView) optionsDialog.findViewById(IdRes.dialog_scale);
            scaleImg.setOnTouchListener(scalePrintListener);
        }
    }

    private void openContainerEditor() {
        // The themes fragment is stored statically before the container activity starts; its
        // result comes back in onActivityResult under 903.
        TTContainerActivity.setPendingPage(ProductThemesFragment.newInstance(editorManager.getProduct(), ""));
        Intent intent = new Intent(this, TTContainerActivity.class);
        // 903: request code of the theme picker, handled in onActivityResult
        startActivityForResult(intent, 903);
    }

    /**
     * At the root fragment the back button shows a close icon, since pressing it finishes the
     * activity; deeper it shows an arrow.
     */
    private void updateCloseIcon() {
        if (fragmentManager.getBackStackEntryCount() == 0){
            backButton.setImageResource((DrawableRes.icon_navigationbar_close));
        }else{
            backButton.setImageResource((DrawableRes.icon_navigationbar_arrowback));
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				onBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSelection();
            }
        });
    }

    /**
     * The page style is applied only when it is of type "pagestyle" and the product is the desk
     * calendar; in every case the theme is set and the activity finishes with RESULT_OK.
     */
    private void finishWithTheme(Theme theme, Appearance pageStyle) {
        editorManager.setThemeAndRefresh(String.valueOf(theme.id), false);
        if (pageStyle != null && pageStyle.type.equals("pagestyle") && editorManager.getProduct().equals("desk-calendar")) {
            editorManager.setAppearancePageStyle(String.valueOf(pageStyle.id));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Single-select always hides the strip. Otherwise the strip shows while previewPhotos has
     * items, and when it empties a visible strip slides down for 300 ms and is hidden when the
     * animation ends.
     */
    private void updatePreviewVisibility() {
        if (singleSelect) {
            previewLayout.setVisibility(View.GONE);
            return;
        }

        if (previewPhotos.size() != 0) {
            previewLayout.setVisibility(View.VISIBLE);
        } else {
            if (previewLayout.getVisibility() == View.VISIBLE) {
                // Y moves from 0 to 1.0 of the view's own height, so the strip slides down out of
                // view.
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                anim.setDuration(300);
                previewLayout.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        previewLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(LayoutRes.com_tt_editor_image_selector);

        toolbar = (Toolbar) findViewById(IdRes.toolBar);
        rootContainer = findViewById(IdRes.root);
        contentFrame = (FrameLayout) findViewById(IdRes.content);
        previewLayout = (LinearLayout) findViewById(IdRes.layout_preview);
        previewRecycler = (RecyclerView) findViewById(IdRes.recycleView);
        photoCountText = (TextView) findViewById(IdRes.txt_photo_count);
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Code 903 carries the theme and page style picked in the container activity; any other
     * request is passed to the current top fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 903) {
            if (resultCode == RESULT_OK && data != null) {
                Theme theme = data.getParcelableExtra("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID");
                Appearance pageStyle = data.getParcelableExtra("com.cyvetra.editor.TTImageSelectorActivity.PAGE_STYLE");
                finishWithTheme(theme, pageStyle);
            }
        } else {
            if (onBackPressedChecker != null)
                onBackPressedChecker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An overlay is closed first. At the root, the activity marks itself cancelled and
        // restores the initial photos before super finishes it; deeper, super pops a fragment.
        if (overlayView != null) {
            dismissOverlay();
        } else {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                setResult(RESULT_CANCELED);
                editorManager.setSelectedPhotos(initialPhotos);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The enter transition is set before super.onCreate so it applies to this activity's
        // opening.
        overridePendingTransition(AnimRes.push_up_in, AnimRes.nothing);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false after sending the request, in which case the albums load later in
     * onRequestPermissionsResult instead of here.
     */
    private boolean checkStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(com.cyvetra.editor.TTImageSelectorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 matches the request code used in checkStoragePermission.
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else {

        }
        // Albums load whether the permission was granted or denied.
        loadAlbums();
    }

    /**
     * Order matters: specifiedPageIndex has to be read before the preview list and page labels are
     * built. The recycler and toolbar have to exist before refreshCounter uses them, and the
     * progress dialog has to be shown before loadAlbums, whose callback dismisses it.
     */
    @Override
    protected void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);

        editorManager = ProjectEditor.getInstance();
        inflater = LayoutInflater.from(appContext);

        // Without a template there is nothing to fill, so the activity closes before any list is
        // built.
        if (editorManager.getTemplate() == null) {
            finish();
            return;
        }
        initialPhotos = new ArrayList<>();
        candidatePhotos = new ArrayList<>();
        previewPhotos = new ArrayList<>();
        selectedPhotos = new ArrayList<>();

        initialPhotos.addAll(editorManager.getSelectedPhotos());

        readIntentConfig(getIntent().getBundleExtra("com.cyvetra.editor.TTImageSelectorActivity.DATA"));

        Bundle configData = getIntent().getBundleExtra("com.cyvetra.editor.TTImageSelectorActivity.DATA");
        // A project photo whose original path equals the bundle's exception path is left out of
        // the candidates, so it is neither masked nor treated as a reuse.
        String exceptionPath = configData != null ? configData.getString("com.cyvetra.editor.TTImageSelectorActivity.EXCEPTION_PHOTO_PATH", "") : "";
        for (SelectedPhoto selected : editorManager.getSelectedPhotos()) {
            if (!selected.getOriginalPhotoPath().equals(exceptionPath)) {
                candidatePhotos.add(selected);
            }
        }

        pageLabels = editorManager.collectPreSelectedPageNames(appContext, specifiedPageIndex, exceptionPath);
        // With a target page, only candidates on that page are previewed; for page 2, a candidate
        // with pageEditIdx 2 is shown and one on page 5 is not.
        if (specifiedPageIndex >= 0) {
            for (SelectedPhoto selected : candidatePhotos) {
                if (selected.pageEditIdx == specifiedPageIndex) {
                    previewPhotos.add(selected);
                }
            }
        } else {
            previewPhotos.addAll(candidatePhotos);
        }

        initSelectionState();
        setupPreviewList();
        setupToolbar();
        bindClickListeners();

        refreshCounter();

        progressLoading = com.cyvetra.android.design.progress.TTProgressLoading.show(this, "", false);

        if (checkStoragePermission())
            loadAlbums();
    }

    public void openPhotoPage(int index) {
        replaceFragment(ImageDetailFragment.newInstance(index));
    }

    /**
     * Resets paging state and swaps in the folder list for the given index.
     */
    public void openPageAt(int index) {
        initSelectionState();
        commitFragment(ImageFoldersFragment.newInstance(index), false, null, true);
    }

    public void openPhotoEditor(PhotoItem item) {
        initSelectionState();
        // For items whose id is -1, the local path is stored as the page path before the picker
        // opens.
        if (item.id == -1) {
            selectionState.pagePath = item.getLocalPath();
        }
        commitFragment(ImagePickerFragment.newInstance(item.path, item.getExtra()), false, null, true);
    }

    public void openEditorWithPhoto(PhotoItem item) {
        // A showing progress dialog means a load is already running, so repeated taps are ignored.
        if (progressLoading != null && progressLoading.isShowing())
            return;
        progressLoading = com.cyvetra.android.design.progress.TTProgressLoading.show(com.cyvetra.editor.TTImageSelectorActivity.this, "", false);
        final SelectedPhoto selected = new SelectedPhoto(item.id, item.getUrl());
        PhotoLoadTask loadTask = new PhotoLoadTask(appContext, selected);
        loadTask.setListener(new PhotoLoadTask.OnPhotoLoadedListener() {
            @Override
            public void onPhotoReady(SelectedPhoto photo) {
                if (progressLoading != null)
                    progressLoading.dismiss();
                Intent intent = new Intent(com.cyvetra.editor.TTImageSelectorActivity.this, TTEditorMainActivityV2.class);
                intent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID", photo.mediaId);
                intent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.PATH", photo.getOriginalPhotoPath());
                // The media id and original path go back to the caller with RESULT_OK; the
                // intent's target class is not used for starting anything here.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadTask.start();
    }

    public ArrayList<SelectedPhoto> getSelectedPhotos() {
        return selectedPhotos;
    }

    public int getScrollOffset(String folderName) {
        return editorManager.getScrollOffset(folderName);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Matches on the original photo path against the item's URL and returns the first hit's
     * position in selectedPhotos, or -1.
     */
    public int findSelectedIndex(PhotoItem spec) {
        SelectedPhoto photo = null;
        for (SelectedPhoto selected : selectedPhotos) {
            if (selected.getOriginalPhotoPath().equals(spec.getUrl())) {
                photo = selected;
                break;
            }
        }
        return photo != null ? selectedPhotos.indexOf(photo) : -1;
    }

    public int findPreviewIndex(PhotoItem spec) {
        SelectedPhoto photo = null;
        for (SelectedPhoto selected : previewPhotos) {
            if (selected.getOriginalPhotoPath().equals(spec.getUrl())) {
                photo = selected;
                break;
            }
        }
        return photo != null ? previewPhotos.indexOf(photo) : -1;
    }

    /**
     * Collects every preview position whose path matches, so a count above one means the same
     * photo appears more than once.
     */
    public ArrayList<Integer> findPreviewIndices(PhotoItem spec) {
        ArrayList<Integer> indices = new ArrayList<>();
        for (SelectedPhoto selected : previewPhotos) {
            if (selected.getOriginalPhotoPath().equals(spec.getUrl())) {
                indices.add(previewPhotos.indexOf(selected));
            }
        }
        return indices;
    }

    public int findCandidateIndex(PhotoItem spec) {
        SelectedPhoto photo = null;
        for (SelectedPhoto selected : candidatePhotos) {
            if (selected.getOriginalPhotoPath().equals(spec.getUrl())) {
                photo = selected;
                break;
            }
        }
        return photo != null ? candidatePhotos.indexOf(photo) : -1;
    }

    public ArrayList<Integer> findCandidateIndices(PhotoItem spec) {
        ArrayList<Integer> indices = new ArrayList<>();
        for (SelectedPhoto selected : candidatePhotos) {
            if (selected.getOriginalPhotoPath().equals(spec.getUrl())) {
                indices.add(candidatePhotos.indexOf(selected));
            }
        }
        return indices;
    }

    /**
     * With no preview match, a photo found several times among candidates gets the reuse mark, and
     * one found once gets its page's name; otherwise null. Several preview matches also get the
     * mark. A single match gives the 1-based position for prints (index 4 shows "5"), the target
     * page's name, or the page label at that index.
     */
    public String getReuseLabel(PhotoItem photo) {
        ArrayList<Integer> reuseIndices = findPreviewIndices(photo);
        if (reuseIndices.size() == 0) {
            for (SelectedPhoto candidate : candidatePhotos) {
                if (findCandidateIndices(photo).size() > 1)
                    return getString(StringResources.com_tt_editor_photo_picker_photo_reuse_mark);
                else if (candidate.getOriginalPhotoPath().equals(photo.getUrl())) {
                    return PhotoPageUtils.getPageName(appContext, editorManager, candidate.pageEditIdx);
                }
            }

        } else if (reuseIndices.size() > 1) {
            return getString(StringResources.com_tt_editor_photo_picker_photo_reuse_mark);
        } else {
            if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct())) {
                return String.valueOf(reuseIndices.get(0) + 1);
            } else if (specifiedPageIndex >= 0) {
                // With a target page, a photo both added in this session and already a candidate
                // is marked as reused; a single match of either kind gets the page name.
                boolean selected = false;
                for (SelectedPhoto chosen : selectedPhotos) {
                    if (chosen.getOriginalPhotoPath().equals(photo.getUrl()))
                        selected = true;
                }
                for (SelectedPhoto candidate : candidatePhotos) {
                    if (candidate.getOriginalPhotoPath().equals(photo.getUrl()) && selected)
                        return getString(StringResources.com_tt_editor_photo_picker_photo_reuse_mark);
                }
                return PhotoPageUtils.getPageName(appContext, editorManager, specifiedPageIndex);
            } else {
                return pageLabels.get(reuseIndices.get(0));
            }
        }
        return null;
    }

    public ArrayList<String> getAlbumNames() {
        return albumNames;
    }

    @Override
    public void onTopFragmentChanged(BaseFragment onBackPressedChecker) {
        super.onTopFragmentChanged(onBackPressedChecker);
        updateCloseIcon();
    }

    public ArrayList<SelectedPhoto> getPreviewPhotos() {
        return previewPhotos;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public boolean containsCandidate(SelectedPhoto photo) {
        return candidatePhotos.contains(photo);
    }

    public boolean isPageFull() {
        return pageFull;
    }

    /**
     * Returns false only in single-select, where the tap opens the editor or a reuse alert.
     * Otherwise checks run in order: deselect, the non-print cap, the 1000 limit for prints, the
     * print copy limit, the reuse alert, and then adding.
     */
    public boolean onPhotoClicked(PhotoItem spec) {
        String product = editorManager.getProduct();
        if (singleSelect) {
            if (findCandidateIndex(spec) != -1) {
                showReuseAlert(spec);
            } else {
                openEditorWithPhoto(spec);
            }
            return false;
        }
        if (findSelectedIndex(spec) != -1) {
            removeSelectedAt(findSelectedIndex(spec));
            return true;
        } else if (maxCount <= previewPhotos.size() && !ProductHelper.isPhotoPrintProduct(product)) {
            return true;
        } else if (previewPhotos.size() >= 1000 && ProductHelper.isPhotoPrintProduct(product)) {
            // The limit dialog is built once and reused on later taps that reach the limit.
            if (limitDialog == null) {
                limitDialog = TextDialogFragment.newInstance(
                        getString(StringResources.com_tt_editor_photoprints_continue),
                        getString(StringResources.com_tt_editor_photoprints_continue_message),
                        getString(StringResources.cancel),
                        getString(StringResources.confirm),
                        continueDialogListener
                );
            }
            limitDialog.show(fragmentManager, "");
            limitDialog.setCancelable(false);
            return true;
        } else if (ProductHelper.isPhotoPrintProduct(product)) {
            // Adds the copies of every existing face to the new selections: copies 1, 2 and 1 plus
            // 2 new photos is 6, which meets a max of 6, so the add is refused with a message.
            int maxPhotos = Integer.valueOf(editorManager.getMaxCopies(product));
            int pages = editorManager.countExistingPhotos();
            int copies = 0;
            for (int i = 0; i < pages; i++) {
                copies += Integer.parseInt(editorManager.getFaceCopies(i));
            }
            if ((copies + selectedPhotos.size()) >= maxPhotos) {
                alertDialog = TextDialogFragment.newInstance(
                        "",
                        getString(StringResources.com_tt_editor_photoprints_less_photos_message, maxPhotos),
                        "",
                        getString(StringResources.com_tt_editor_photoprints_confirm),
                        new ButtonListener() {
                            @Override
                            public void onLeftClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        }
                );
                alertDialog.show(fragmentManager, "");
                alertDialog.setCancelable(false);
                return true;
            }

        } else if (findCandidateIndex(spec) != -1) {
            showReuseAlert(spec);
            return true;
        }
        addPhoto(spec);
        return true;
    }

    /**
     * The index refers to selectedPhotos, not to the preview list.
     */
    public void removeSelectedAt(int index) {
        removeSelectedPhoto(selectedPhotos.get(index));
    }

    public void removeSelectedPhoto(SelectedPhoto photo) {
        if (photo == null)
            return;
        // Only photos present in the preview are removed, from both lists; the preview index is
        // captured before removal so the adapter is told the right position.
        if (previewPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
            int removeAt = previewPhotos.indexOf(photo);
            previewPhotos.remove(photo);
            if (previewAdapter != null)
                previewAdapter.notifyItemRemoved(removeAt);
        }
        refreshCounter();
        // The picker fragment on top redraws its visible cells so their selection marks match the
        // lists.
        if (onBackPressedChecker != null && onBackPressedChecker instanceof ImagePickerFragment)
            ((ImagePickerFragment) onBackPressedChecker).refreshVisibleItems();
    }

    public void setScrollOffset(String folderName, int offset) {
        editorManager.putScrollOffset(folderName, offset);
    }

    public void setEditingMode(boolean flag) {
        editingMode = flag;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setPageFull(boolean pageFull) {
        this.pageFull = pageFull;
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish so it applies to this closing.
        super.finish();
        overridePendingTransition(AnimRes.nothing, AnimRes.push_down_out);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The general "count of max" text is set first and overwritten for photo prints, where done is
     * enabled only when the preview has photos. Past 100 items the strip jumps to the end instead
     * of smooth scrolling.
     */
    public void refreshCounter() {
        photoCountText.setText(String.format(getString(StringResources.com_tt_editor_selected_photos_count), previewPhotos.size(), maxCount));

        if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct())) {
            photoCountText.setText(String.format(getString(StringResources.com_tt_editor_selected_photos_count_photoprints), previewPhotos.size()));
            if (previewPhotos.size() > 0) {
                doneButton.setAlpha(1f);
                doneButton.setEnabled(true);
            } else {
                doneButton.setAlpha(0.5f);
                doneButton.setEnabled(false);
            }
        }
        if (previewPhotos.size() > 0) {
            if (previewPhotos.size() > 100) {
                previewRecycler.scrollToPosition(previewPhotos.size() - 1);
            } else
                previewRecycler.smoothScrollToPosition(previewPhotos.size() - 1);
        }
        updatePreviewVisibility();
    }

    /**
     * Replaces the toolbar's children with a custom bar; titleText, doneButton and backButton come
     * from it, so this has to run before bindClickListeners, refreshCounter or setTitle.
     */
    private void setupToolbar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarView = inflater.inflate(LayoutRes.com_tt_editor_toolbar_edit_base, null);
        titleText = (TextView) actionBarView.findViewById(IdRes.txt_action_title);
        doneButton = (Button) actionBarView.findViewById(IdRes.action_done);
        backButton = (ImageButton) actionBarView.findViewById(IdRes.action_back);

        toolbar.removeAllViews();
        toolbar.addView(actionBarView);
        toolbar.setContentInsetsAbsolute(0, 0);

        if (isSingleSelect()) {
            doneButton.setVisibility(View.GONE);
        }
    }

    public void addPhoto(PhotoItem spec) {
        SelectedPhoto picked = new SelectedPhoto(spec.id, spec.getUrl());
        // The thumbnail path is set only when the item carries a non-empty extra.
        if (ResourceUtils.isNullOrEmpty(spec.getExtra())) {
        } else {
            picked.setThumbnailPath(spec.getExtra());
        }
        // The same object goes into both lists, so removeSelectedPhoto can later find it in either
        // by equality.
        previewPhotos.add(picked);
        selectedPhotos.add(picked);
        if (previewAdapter != null)
            previewAdapter.notifyItemInserted(previewAdapter.getItemCount() - 1);
        refreshCounter();
        if (onBackPressedChecker != null && onBackPressedChecker instanceof ImagePickerFragment)
            ((ImagePickerFragment) onBackPressedChecker).refreshVisibleItems();

        animatePreviewIn();
    }

    public void hideToolbarAndPreview() {
        toolbar.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
    }

    public void showToolbarAndPreview() {
        toolbar.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Animates only when the preview has just become one item, sliding the strip up from one full
     * height below; later adds leave it in place.
     */
    private void animatePreviewIn() {
        if (singleSelect) {
            previewLayout.setVisibility(View.GONE);
            return;
        }
        if (previewPhotos.size() != 1)
            return;
        previewLayout.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        previewLayout.startAnimation(anim);
    }

    public void processSelection() {
        progressLoading = com.cyvetra.android.design.progress.TTProgressLoading.show(TTImageSelectorActivity.this, "", false);
        // Photo prints that are also book products and have no layouts loaded fetch layouts first
        // and start the queue in the response; everything else starts the same queue at once.
        if (ProductHelper.isPhotoPrintProduct(editorManager.getProduct()) && ProductHelper.isAllBookProduct(editorManager.getProduct()) && (editorManager.getJsonLayouts() == null || editorManager.getJsonLayouts().size() <= 0)) {
            EditorServices.productApi.postLayouts(new JsonObjectHandler(TTImageSelectorActivity.this) {
                @Override
                public void onResult(int code, String desc, String message, JSONObject data) {
                    // The layouts sit under a nested "data" object, which replaces the response
                    // object before loading.
                    data = data.optJSONObject("data");
                    editorManager.loadLayouts(data);
                    BatchTaskQueue<SelectedPhoto, PhotoLoadTask> queue = new BatchTaskQueue<SelectedPhoto, PhotoLoadTask>(appContext, selectedPhotos, 10, loadCallback) {
                        @Override
                        protected PhotoLoadTask createTask(SelectedPhoto item) {
                            return new PhotoLoadTask(appContext, item);
                        }
                    };
                    queue.start();
                }
            }, editorManager.getProduct());
        } else {
            BatchTaskQueue<SelectedPhoto, PhotoLoadTask> queue = new BatchTaskQueue<SelectedPhoto, PhotoLoadTask>(appContext, selectedPhotos, 10, loadCallback) {
                @Override
                protected PhotoLoadTask createTask(SelectedPhoto item) {
                    return new PhotoLoadTask(appContext, item);
                }
            };
            queue.start();
        }
    }

    @Override
    protected void destroyViews() {
        // Drops the references to the context and resources when the views are torn down.
        appContext = null;
        resources = null;
    }

    @Override
    protected void saveState() {

    }

    public interface OnChosenListener {
        void onChosen(int indexInFolder, String realPath);
    }

    /**
     * Holds the same list object as previewPhotos, so changes made by the activity show once the
     * matching notify call runs.
     */
    public static class PhotoPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<SelectedPhoto> photos;
        private com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.OnPhotoActionListener listener;

        public PhotoPreviewAdapter(Context context, ArrayList<SelectedPhoto> photos, com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.OnPhotoActionListener listener) {
            this.context = context;
            this.photos = photos;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_cell_photo_preview_item, parent, false);
            return new com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.PhotoViewHolder vh = (com.cyvetra.editor.TTImageSelectorActivity.PhotoPreviewAdapter.PhotoViewHolder) holder;
            final SelectedPhoto photo = photos.get(position);
            String path = photo.getOriginalPhotoPath();
            // Paths that do not start with "http" are loaded through an image URI built from the
            // photo's media id; web paths load as they are.
            if (!path.startsWith("http") && !path.startsWith("https"))
                path = ImageUris.getImageUri(photo.mediaId).toString();
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(path).placeholder(DrawableRes.photo_none_square)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            builder.into(vh.photoImage);
            if (listener != null) {
                // The mask marks photos already placed in the project, so new picks are told apart
                // from candidates.
                vh.maskView.setVisibility(listener.isCandidate(photo) ? View.VISIBLE : View.GONE);
                vh.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPhotoOpen(photo);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        public interface OnPhotoActionListener {
            void onPhotoOpen(SelectedPhoto photo);

            boolean isCandidate(SelectedPhoto candidate);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public ImageView photoImage;
            public View itemRoot;
            public View maskView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemRoot = itemView;
                photoImage = (ImageView) itemView.findViewById(IdRes.img_photo);
                maskView = itemView.findViewById(IdRes.view_mask);
            }
        }
    }

    /**
     * Paging state for the current folder navigation; initSelectionState replaces the whole object
     * instead of clearing fields.
     */
    @SuppressLint("UseSparseArrays")
    public class ImageSelection {
        public String photoPath = "";
        public String albumsNextUrl = "";
        public String albumsAfterCursor = "";
        public HashMap<Integer, String> albumNames = new HashMap<>();
        public String pagePath = "";
        public String photosNextUrl = "";
        public String photosAfterCursor = "";
    }

    /**
     * Gives each preview cell a 2 dp bottom gap. The outer edges get 2 dp and the inner edges 6
     * dp, so neighbouring cells sit 12 dp apart and the first and last sit 2 dp from the ends.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount = 2;
        private final int spacing = 12;
        private int verticalSpacing;
        private int horizontalSpacing;

        private SpacingDecoration(Context context) {
            verticalSpacing = AppUtils.dpToPx(context, 2);
            horizontalSpacing = AppUtils.dpToPx(context, 6);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views being removed can report NO_POSITION, and they get no offsets.
            if (position == RecyclerView.NO_POSITION)
                return;
            outRect.bottom = verticalSpacing;
            if (position == 0) {
                outRect.left = verticalSpacing;
                outRect.right = horizontalSpacing;
            } else if (position == previewAdapter.getItemCount() - 1) {
                outRect.left = horizontalSpacing;
                outRect.right = verticalSpacing;
            } else {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            }
        }
    }
}
