/*
 * Shows one album's photos in a three-column grid inside TTImageSelectorActivity and passes taps,
 * select-all and clear-all to that activity, which owns the selection. Photos come from one of
 * three places: the activity's cached albumsByName list, Facebook Graph album pages of 66 that
 * load as the user scrolls near the end, or Instagram media downloaded through a batch queue and
 * added once the queue empties. Paging state lives in activity.selectionState, where photosNextUrl
 * and photosAfterCursor are rewritten from each Graph response. The isLoading flag and a
 * two-second throttle gate new page requests. restoreState must have stored the activity before
 * onActivityCreated, which builds the footer, title, grid and buttons in a fixed order.
 */
package app.editor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.customwidget.NavigationBar;
import com.cyvetra.editor.templates.item.SelectedPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import app.auth.AppConfig;
import app.auth.BaseFragment;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.util.ResourceUtils;
import app.editor.check.InstagramMediaListTask;
import app.editor.check.InstagramMediaTask;
import app.editor.page.DeviceUtils;
import app.picker.PhotoGridAdapter;
import app.picker.PhotoItem;
import app.shared.ImageUtils;
import app.task.BatchTaskQueue;
import app.task.QueueListener;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerFragment extends BaseFragment {

    /**
     * Stores the folder name and folder picture in the fragment's arguments. onAttach reads them
     * back with the same two key strings, so a key changed in one place must be changed in the
     * other.
     */
    public static ImagePickerFragment newInstance(String folderName, String folderPicture) {
        ImagePickerFragment fragment = new ImagePickerFragment();
        Bundle args = new Bundle();
        args.putString("com.cyvetra.editor.fragment.ISImagePickerFragment.FOLDER_NAME", folderName);
        args.putString("com.cyvetra.editor.fragme  nt.ISImagePickerFragment.FOLDER_PICTURE", folderPicture);
        fragment.setArguments(args);
        return fragment;
    }

    private String folderName;
    /**
     * A non-empty value makes showFolderTitle show the full folder name, possibly shortened,
     * instead of only its last path segment.
     */
    private String folderPicture;
    private Context context;
    private TTImageSelectorActivity activity;
    private PhotoGridAdapter photoAdapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Photos known to this fragment. It starts as the activity's cached list for folderName or a
     * new list, and grows as parsePhotos and the Instagram callback append pages. selectAllPhotos
     * and clearSelection scan it.
     */
    private ArrayList<PhotoItem> photoItems;
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private LinearLayout selectAllBar;
    private TextView albumCategoryText;
    private TextView tipsText;
    private Button selectAllButton;
    private AccessToken currentSource;
    /**
     * Inflated once by showLoadingFooter and given to the adapter by startLoading; hideLoading
     * removes it with setFooterView(null).
     */
    private View loadingFooter;
    protected int lastVisiblePosition = 0;

    private CallbackManager callbackManager;

    protected boolean isNotScrolling = true;
    /**
     * allPhotos holds the list returned by the media list task. loadedPhotos collects each
     * downloaded media item that came back non-null, in finishing order, until onEmpty sorts it.
     */
    private ArrayList<InstagramMediaTask.InstagramMedia> allPhotos;
    private ArrayList<InstagramMediaTask.InstagramMedia> loadedPhotos;
    /**
     * Time of the last request let through by isRequestThrottled. It starts at 0, so the first
     * call is not throttled.
     */
    private long lastClickTime;
    /**
     * Listener given to the Instagram BatchTaskQueue. Only onEmpty acts: it turns the collected
     * media into grid items in one batch.
     */
    private QueueListener loadCallback = new QueueListener<InstagramMediaTask.InstagramMedia>() {

        @Override
        public void onProgress(int done, int total) {
        }

        @Override
        public void onItemStarted(InstagramMediaTask.InstagramMedia item) {
        }

        @Override
        public void onItemFinished(InstagramMediaTask.InstagramMedia item) {
        }

        @Override
        public void onEmpty() {
            // Sorts ascending by index so the grid follows the media list order rather than the
            // order in which downloads completed. For example, items finished as 2, 0, 1 end up as
            // 0, 1, 2.
            Collections.sort(loadedPhotos, new Comparator<InstagramMediaTask.InstagramMedia>() {
                @Override
                public int compare(InstagramMediaTask.InstagramMedia o1, InstagramMediaTask.InstagramMedia o2) {
                    return o1.index - o2.index;
                }
            });
            // newItems goes to the adapter, and photoItems also receives each item so select-all
            // and clear-all see Instagram photos. Width and height are stored as strings through
            // setTag and setMimeOverride, the same way parsePhotos fills Facebook items.
            final ArrayList<PhotoItem> newItems = new ArrayList<>();
            for (InstagramMediaTask.InstagramMedia media : loadedPhotos) {
                PhotoItem item = new PhotoItem();
                item.id = Integer.parseInt(DeviceUtils.randomString(9, 2, 2));
                item.setTag(String.valueOf(media.width));
                item.setMimeOverride(String.valueOf(media.height));
                item.setUrl(media.url);
                item.setExtra(media.url);
                newItems.add(item);
                photoItems.add(item);
            }
            // Posted with runOnUiThread so the view changes run on the UI thread whatever thread
            // onEmpty is called from. hideLoading also clears isLoading and removes the footer
            // that loadInstagramPhotos showed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if ((recyclerView != null) && (photoAdapter != null)) {
                        recyclerView.setVisibility(View.VISIBLE);
                        photoAdapter.addItems(newItems);
                    }
                }
            });
        }
    };

    private void setupSelectAllButton() {
        // The button label doubles as its mode. While it reads the select-all string a tap
        // selects; otherwise a tap clears. selectAllPhotos and clearSelection each switch the
        // label to the other string. Taps for which the inherited isRapidClick returns true are
        // ignored.
        selectAllButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }
                if (selectAllButton.getText().equals(activity.getString(StringResources.com_tt_editor_photo_picker_select_all))) {
                    selectAllPhotos();
                } else {
                    clearSelection();
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Reuses the activity's cached photo list for this folder. Any exception is ignored and
        // photoItems then keeps its previous value; the Facebook branch below creates a new list
        // when it is null.
        try {
            photoItems = activity.albumsByName.get(folderName);
        } catch (Exception ex) {
        }
        // Three columns. GridSpacingDecoration also assumes three when it computes column =
        // position % 3.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = photoAdapter.getItemViewType(position);
                // view types 0 and 1 span the whole row, type 2 is a single cell
                if ((type == 0) || (type == 1)) {
                    return 3;
                } else if (type == 2) {
                    return 1;
                }
                return -1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        photoAdapter = new PhotoGridAdapter(this.context, photoItems, adapterListener);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(photoAdapter);
        // A 5 dp gap converted to pixels, which GridSpacingDecoration splits across the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(context, 5)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int childCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                    // Paging fires when the last laid-out child reaches the end of the list. For
                    // example, 12 children from first visible position 54 in 66 items gives 66 >=
                    // 66. isLoading blocks a second request while one is pending.
                    if (!isLoading && (childCount + firstVisiblePosition) >= totalItemCount) {
                        // photosNextUrl (the next URL) and photosAfterCursor (the after cursor) are written
                        // together from each response. Both are cleared to "" on the last page,
                        // which stops paging.
                        if (!ResourceUtils.isNullOrEmpty(activity.selectionState.photosNextUrl) && !ResourceUtils.isNullOrEmpty(activity.selectionState.photosAfterCursor)) {
                            // The throttle is checked after the paging test, so lastClickTime
                            // moves only when a request is about to start.
                            if (isRequestThrottled()) {
                                return;
                            }
                            loadAlbumPhotos(activity.selectionState.pagePath);
                        }
                    }
                }
            }
        });

        // A non-empty pagePath marks a Graph album. With no cached list, both paging fields are
        // cleared first so loadAlbumPhotos fetches page one without an after cursor.
        if (!ResourceUtils.isNullOrEmpty(activity.selectionState.pagePath)) {
            currentSource = AppConfig.accessToken;
            if (photoItems == null) {
                photoItems = new ArrayList<>();
                activity.selectionState.photosNextUrl = "";
                activity.selectionState.photosAfterCursor = "";
                loadAlbumPhotos(activity.selectionState.pagePath);
            }
        }

        // page index 3 is the Instagram source
        if (activity.getPageIndex() == 3) {
            // A usable Instagram token replaces any cached list with a new one, which loadCallback
            // fills once the downloads finish.
            if (!AppUtils.isNullOrNullString(AppConfig.instagramAccessToken)) {
                photoItems = new ArrayList<>();
                loadInstagramPhotos();
            }
        }

        // Restores the offset that onPause saved for this folder. Posting it with a delay lets the
        // first layout pass finish before scrollBy runs.
        final int savedScroll = activity.getScrollOffset(folderName);
        if (savedScroll > 0) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, savedScroll);
                }
            }, 10);
        }

    }

    private int pagingOffset = 0;

    private void showFolderTitle() {
        // The title rules apply in order and the last setTitle wins. By default the title is the
        // last path segment. With a folder picture it is the full name, cut to 10 characters plus
        // "...." when longer than 16, so "Summer Holiday Trip" shows "Summer Hol....". For names
        // with the prefix below, it is the last segment without its final three characters.
        activity.setTitle(folderName.substring(folderName.lastIndexOf("/") + 1));
        try {
            if (!ResourceUtils.isNullOrEmpty(folderPicture)) {
                activity.setTitle(folderName);
                if (folderName.length() > 16) {
                    activity.setTitle(folderName.substring(0, 10) + "....");
                }
            }
        } catch (Exception ex) {
        }

        if (folderName.startsWith("\u6211\u7684\u4f5c\u54c1/")) {
            // For example, a last segment "Name123" becomes "Name". This step sits outside the
            // try, so it needs a segment of at least three characters.
            final String lastSegment = folderName.substring(folderName.lastIndexOf("/") + 1);
            // drop the last three characters of the project name
            final String projectName = lastSegment.substring(0, lastSegment.length() - 3);
            activity.setTitle(projectName);
        }
    }

    /**
     * Returns true when the last let-through call was less than 2000 ms ago, and records the time
     * only when it lets a call through. Calls at 0, 1500 and 2500 ms give false, true, false,
     * because the 1500 ms call did not move lastClickTime. A zero or negative difference is not
     * throttled.
     */
    private boolean isRequestThrottled() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        if (0 < diff && diff < 2000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Deselects by calling onPhotoClicked again for each photo whose url matches a selected
     * photo's original path; selectAllPhotos uses the same call to select. The loop iterates a
     * copy of getSelectedPhotos because those calls run mid-loop and may change the activity's
     * list.
     */
    private void clearSelection() {
        ArrayList<SelectedPhoto> selectedPhotoList = new ArrayList(activity.getSelectedPhotos());
        for (SelectedPhoto selectedPhoto : selectedPhotoList) {
            for (PhotoItem photoItem : photoItems) {
                if (selectedPhoto.getOriginalPhotoPath().equals(photoItem.getUrl())) {
                    activity.onPhotoClicked(photoItem);
                }
            }
        }
        selectAllButton.setText(activity.getString(StringResources.com_tt_editor_photo_picker_select_all));
    }

    /**
     * Bridge the adapter queries for each cell. After clearData sets activity to null, the three
     * query methods return null or false instead of calling it.
     */
    PhotoGridAdapter.PhotoListener adapterListener = new PhotoGridAdapter.PhotoListener() {

        @Override
        public void onPhotoClick(PhotoItem photoItem) {
            // A tap on an unsupported photo is not passed to the activity. The tip instead
            // explains whether the format or the color space is the reason.
            if (!photoItem.supported) {
                showPhotoError(photoItem.mimeType, photoItem.colorSpace);
                return;
            }
            activity.onPhotoClicked(photoItem);
        }

        @Override
        public String getDisplayText(PhotoItem photoItem) {
            return activity != null ? activity.getReuseLabel(photoItem) : null;
        }

        // isCheckable and isChecked ask different activity lists: the preview list and the
        // candidate list.
        @Override
        public boolean isCheckable(PhotoItem photoItem) {
            return activity != null && activity.findPreviewIndex(photoItem) != -1;
        }

        @Override
        public boolean isChecked(PhotoItem photoItem) {
            return activity != null && (activity.findCandidateIndex(photoItem) != -1);
        }
    };

    private void showPhotoError(String mimeType, String colorSpace) {
        String messageText;
        // Picks one of three messages. With no MIME type, it says the format is missing. With a
        // supported color space, the format itself is the problem and is shown by its formatLabel.
        // Otherwise the unsupported color space is shown by name. The tip fades in over 300 ms,
        // stays 3000 ms, then fades out over 300 ms unless it was already hidden.
        if (mimeType == null) {
            messageText = activity.getString(StringResources.com_tt_editor_photo_picker_photo_format_null);
        } else {
            ImageUtils.Companion companion = ImageUtils.Companion;
            if (companion.isSupportedColorSpace(colorSpace)) {
                String formatLabel = companion.formatLabel(mimeType);
                messageText = activity.getString(StringResources.com_tt_editor_photo_picker_photo_format_not_support, formatLabel);
            } else {
                messageText = activity.getString(StringResources.com_tt_editor_photo_picker_photo_color_space_not_support, colorSpace);
            }
        }
        tipsText.setText(messageText);
        AnimationUtils2.fadeIn(tipsText, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tipsText.getVisibility() == View.VISIBLE) {
                            AnimationUtils2.fadeOut(tipsText, 300, null);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private TTProgressLoading loadingDialog;

    /**
     * True from startLoading until hideLoading. Both scroll listeners skip paging while it is set,
     * so scrolling does not start another page request while one is pending.
     */
    private boolean isLoading;

    /**
     * Clears the flag even when the adapter does not exist yet, which lets showLoadingFooter use
     * it before the grid is built.
     */
    private void hideLoading() {
        isLoading = false;
        if (photoAdapter == null) {
            return;
        }
        photoAdapter.setFooterView(null);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Inflates the footer once. onActivityCreated calls it before setupRecyclerView, so
     * startLoading has a footer to show for the first page. The closing hideLoading only resets
     * isLoading here, because photoAdapter is still null at that point.
     */
    private void showLoadingFooter() {
        if (loadingFooter != null) {
            return;
        }
        loadingFooter = LayoutInflater.from(this.context).inflate(LayoutRes.com_tt_editor_loading_footer, null);
        AVLoadingIndicatorView loadingAnimView = findView(loadingFooter, IdRes.indicatorView);
        loadingAnimView.setIndicator("com.cyvetra.android.design.progress.TTBallRectanglePathIndicator");
        hideLoading();
    }

    private void updateAlbumCategory() {
        // Single-select mode hides the whole bar, including the select-all button, so neither
        // select-all nor clear-all can be reached.
        if (activity.isSingleSelect()) {
            selectAllBar.setVisibility(View.GONE);
        } else {
            String sourceName;
            // page indexes: 2 Facebook, 3 Instagram, 1 own projects, otherwise local photos
            if (activity.getPageIndex() == 2) {
                sourceName = activity.getString(StringResources.com_tt_editor_photo_picker_photo_album_category_facebook);
            } else if (activity.getPageIndex() == 3) {
                sourceName = activity.getString(StringResources.com_tt_editor_photo_picker_photo_album_category_instagram);
            } else if (activity.getPageIndex() == 1) {
                sourceName = activity.getString(StringResources.com_tt_editor_photo_picker_photo_album_category_my_project);
            } else {
                sourceName = activity.getString(StringResources.com_tt_editor_photo_picker_photo_album_category_local);
            }
            albumCategoryText.setText(sourceName);
        }
    }

    /**
     * Keeps a single dialog: a call while one is showing is ignored. dismissLoadingDialog drops
     * the reference so the next call creates a new dialog.
     */
    private void showLoadingDialog(String message, boolean cancelable) {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = TTProgressLoading.show(getActivity(), message, cancelable);
    }

    private void showDefaultLoadingDialog(boolean cancelable) {
        showLoadingDialog("", cancelable);
    }

    /**
     * Page fetch used by select-all on the Facebook page. It shows a non-cancelable dialog,
     * fetches the next 66 photos after the stored cursor, and on success adds them and calls
     * selectAllPhotos again. That call fetches again while paging data remains, so select-all
     * walks the album's pages before selecting, and the last round closes the dialog.
     */
    private void loadFacebookPhotos(String albumId) {
        showDefaultLoadingDialog(false);
        Bundle parameters = new Bundle();
        parameters.putString("limit", String.valueOf(66));
        parameters.putString("fields", "width,height,images,id,picture");

        try {
            // The after cursor is sent only when both paging fields are set; without it the Graph
            // API returns the album's first page.
            if (!ResourceUtils.isNullOrEmpty(activity.selectionState.photosNextUrl) && !ResourceUtils.isNullOrEmpty(activity.selectionState.photosAfterCursor)) {
                parameters.putString("after", activity.selectionState.photosAfterCursor);
                pagingOffset = photoItems.size() - 1;
            }
        } catch (Exception ex) {
        }

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), albumId + "/photos", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // With no raw body the dialog is closed and select-all stops without selecting
                // anything.
                if (response.getRawResponse() == null) {
                    dismissLoadingDialog();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.getRawResponse());
                    JSONArray photoArr = jsonObject.optJSONArray("data");
                    JSONObject paging = jsonObject.optJSONObject("paging");
                    JSONObject cursors = paging != null ? paging.optJSONObject("cursors") : null;
                    // optString returns "" for a missing key, so a response without paging or
                    // cursors yields empty strings rather than null.
                    String nextUrl = paging != null ? paging.optString("next") : "";
                    String afterStr = cursors != null ? cursors.optString("after") : "";
                    if (!ResourceUtils.isNullOrEmpty(nextUrl)) {
                        activity.selectionState.photosNextUrl = nextUrl;
                        activity.selectionState.photosAfterCursor = afterStr;
                    } else {
                        activity.selectionState.photosNextUrl = "";
                        activity.selectionState.photosAfterCursor = "";
                    }
                    parsePhotos(photoArr, new PhotosCallback() {
                        @Override
                        public void onPhotosLoaded(ArrayList<PhotoItem> arrayList) {
                            photoAdapter.addItems(arrayList);
                            selectAllPhotos();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    dismissLoadingDialog();

                }
            }
        });
        request.executeAsync();
    }

    /**
     * Works in two stages. First, InstagramMediaListTask delivers the media list. Then a
     * BatchTaskQueue, built with that list, the number 4 and loadCallback, creates an
     * InstagramMediaTask per item through createTask. Downloads that return null are left out, and
     * nothing reaches the grid until loadCallback.onEmpty.
     */
    private void loadInstagramPhotos() {
        activity.setEditingMode(true);
        startLoading();
        // Reset before the list task starts so results from an earlier run are not mixed in.
        loadedPhotos = new ArrayList<>();
        InstagramMediaListTask listTask = new InstagramMediaListTask(activity, new InstagramMediaListTask.OnMediaListLoadedListener() {
            @Override
            public void onLoaded(ArrayList<InstagramMediaTask.InstagramMedia> photos) {
                allPhotos = photos;
                BatchTaskQueue<InstagramMediaTask.InstagramMedia, InstagramMediaTask> queue = new BatchTaskQueue<InstagramMediaTask.InstagramMedia, InstagramMediaTask>(activity, allPhotos, 4, loadCallback) {
                    @Override
                    protected InstagramMediaTask createTask(InstagramMediaTask.InstagramMedia item) {
                        return new InstagramMediaTask(activity, item, new InstagramMediaTask.OnMediaLoadedListener() {
                            @Override
                            public void onMediaLoaded(InstagramMediaTask.InstagramMedia media) {
                                if (media != null) {
                                    loadedPhotos.add(media);
                                }
                            }

                        });
                    }
                };
                queue.start();
            }
        });

        listTask.start();
    }

    public interface PhotosCallback {
        void onPhotosLoaded(ArrayList<PhotoItem> arrayList);
    }

    private void selectAllPhotos() {
        // On the Facebook page (index 2), remaining pages are fetched first through
        // loadFacebookPhotos, which calls back here. Selection proceeds only when
        // AppUtils.isNullOrNullString is true for both paging fields, and the dialog is closed
        // first.
        if (activity.getPageIndex() == 2) {
            if (!AppUtils.isNullOrNullString(activity.selectionState.photosAfterCursor) || !AppUtils.isNullOrNullString(activity.selectionState.photosNextUrl)) {
                loadFacebookPhotos(activity.selectionState.pagePath);
                return;
            } else {
                dismissLoadingDialog();
            }
        }
        // Free slots are the maximum minus the photos already in preview. Max 9 with 3 previewed
        // leaves 6, so of 10 eligible photos the first 6 in list order are clicked. With zero or
        // fewer slots nothing is selected, though the button label still switches.
        final int REMAIN_COUNT = activity.getMaxCount() - activity.getPreviewPhotos().size();
        ArrayList<PhotoItem> unSelectPhotoList = new ArrayList<>();
        // Eligible photos are supported and in neither the selected nor the candidate list, so a
        // repeat select-all does not call onPhotoClicked on photos already chosen.
        for (PhotoItem photoItem : photoItems) {
            if ((activity.findSelectedIndex(photoItem) == -1) && (activity.findCandidateIndex(photoItem) == -1)) {
                if (photoItem.supported) {
                    unSelectPhotoList.add(photoItem);
                }
            }
        }
        for (int i = 0; i < REMAIN_COUNT; i++) {
            if (i < unSelectPhotoList.size()) {
                PhotoItem photoItem = unSelectPhotoList.get(i);
                activity.onPhotoClicked(photoItem);
            } else {
                break;
            }
        }
        selectAllButton.setText(activity.getString(StringResources.com_tt_editor_photo_picker_cancel_all_selected));
    }

    /**
     * Sets the flag before the adapter check, so paging is blocked even before the grid exists;
     * the footer appears only once photoAdapter is set.
     */
    private void startLoading() {
        isLoading = true;
        if (photoAdapter == null) {
            return;
        }
        photoAdapter.setFooterView(loadingFooter);
    }

    /**
     * Scroll-driven page fetch. It sends the same request as loadFacebookPhotos but shows the grid
     * footer instead of a dialog, and on success it only appends the page, without selecting. A
     * null body or a JSON error clears isLoading so the next scroll can retry.
     */
    protected void loadAlbumPhotos(String albumId) {
        Bundle parameters = new Bundle();
        parameters.putString("limit", String.valueOf(66));
        parameters.putString("fields", "width,height,images,id,picture");
        try {
            if (!ResourceUtils.isNullOrEmpty(activity.selectionState.photosNextUrl) && !ResourceUtils.isNullOrEmpty(activity.selectionState.photosAfterCursor)) {
                parameters.putString("after", activity.selectionState.photosAfterCursor);
                pagingOffset = photoItems.size() - 1;
            }
        } catch (Exception ex) {
        }

        // Called before the async request so isLoading is already set when further scroll events
        // arrive.
        startLoading();

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), albumId + "/photos", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getRawResponse() == null) {
                    hideLoading();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.getRawResponse());
                    JSONArray photoArr = jsonObject.optJSONArray("data");
                    JSONObject paging = jsonObject.optJSONObject("paging");
                    JSONObject cursors = paging != null ? paging.optJSONObject("cursors") : null;
                    String nextUrl = paging != null ? paging.optString("next") : "";
                    String afterStr = cursors != null ? cursors.optString("after") : "";
                    if (!ResourceUtils.isNullOrEmpty(nextUrl)) {
                        activity.selectionState.photosNextUrl = nextUrl;
                        activity.selectionState.photosAfterCursor = afterStr;
                    } else {
                        activity.selectionState.photosNextUrl = "";
                        activity.selectionState.photosAfterCursor = "";
                    }
                    parsePhotos(photoArr, new PhotosCallback() {
                        @Override
                        public void onPhotosLoaded(ArrayList<PhotoItem> arrayList) {
                            hideLoading();
                            if ((recyclerView != null) && (photoAdapter != null)) {
                                recyclerView.setVisibility(View.VISIBLE);
                                photoAdapter.addItems(arrayList);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();

                }
            }
        });
        request.executeAsync();
    }

    /**
     * Walks the JSON on AsyncTask's background thread and delivers the result on the main thread.
     * There onPostExecute appends to photoItems before the callback runs, so photoItems already
     * holds the page when the callback adds it to the adapter. An exception stops the walk and
     * returns the photos parsed before it.
     */
    protected void parsePhotos(final JSONArray data, final PhotosCallback callback) {
        new AsyncTask<Void, Void, ArrayList<PhotoItem>>() {
            Bitmap bitmap = null;
            File outputfile = null;
            ImageLoader displayHelper = ImageLoader.getInstance();

            @Override
            protected ArrayList<PhotoItem> doInBackground(Void... voids) {
                ArrayList<PhotoItem> arrayList = new ArrayList<PhotoItem>();
                try {
                    for (int idx = 0; idx < data.length(); idx++) {
                        JSONObject photoObj = data.optJSONObject(idx);
                        if (photoObj != null) {
                            // Starts from the photo's declared size and keeps the image variant
                            // that is larger in both dimensions or equal in both. With declared
                            // 720x960 and images 1440x1920, 720x960 and 360x480, the first is
                            // larger, so its source is kept and the bar rises to 1440x1920; the
                            // others then match nothing. If no variant qualifies, the url stays
                            // empty.
                            String url = "";
                            int width = photoObj.getInt("width");
                            int height = photoObj.getInt("height");
                            JSONArray images = photoObj.optJSONArray("images");
                            if (images != null) {
                                for (int j = 0; j < images.length(); j++) {
                                    JSONObject imageObj = images.optJSONObject(j);
                                    if (imageObj != null) {
                                        int w = imageObj.getInt("width");
                                        int h = imageObj.getInt("height");
                                        if ((h > height) && (w > width)) {
                                            url = imageObj.getString("source");
                                            width = w;
                                            height = h;
                                        } else if ((h == height) && (w == width)) {
                                            url = imageObj.getString("source");
                                        }
                                    }
                                }
                            }

                            PhotoItem photoItem = new PhotoItem();
                            photoItem.id = Integer.parseInt(DeviceUtils.randomString(9, 2, 2));
                            // Width and height go in as strings via setTag and setMimeOverride.
                            // The picture field is kept as the extra, and the shared photoPath
                            // becomes the path.
                            photoItem.setTag(String.valueOf(width));
                            photoItem.setMimeOverride(String.valueOf(height));
                            photoItem.setUrl(url);
                            photoItem.setExtra(photoObj.getString("picture"));
                            photoItem.path = activity.selectionState.photoPath;

                            arrayList.add(photoItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<PhotoItem> result) {
                photoItems.addAll(result);
                callback.onPhotosLoaded(result);
            }
        }.execute();

    }

    /**
     * Redraws only the on-screen cells, so selection marks update without rebinding the whole
     * list. For example, first visible 6 and last 17 gives a count of 17 - 6 + 1 = 12.
     */
    public void refreshVisibleItems() {
        photoAdapter.notifyItemRangeChanged(gridLayoutManager.findFirstVisibleItemPosition(), gridLayoutManager.findLastVisibleItemPosition() - gridLayoutManager.findFirstVisibleItemPosition() + 1);
    }

    /**
     * The left button goes back; the right button hands the selection to the activity's
     * processSelection.
     */
    NavigationBar.ButtonClickListener navigationListener = new NavigationBar.ButtonClickListener() {
        @Override
        public void onLeftClick() {
            activity.onBackPressed();
        }

        @Override
        public void onRightClick() {
            activity.processSelection();
        }
    };

    /**
     * AbsListView variant of the paging trigger. When scrolling stops and the list's last visible
     * position is its final item, it requests the next album page under the same paging, throttle
     * and isLoading checks. It returns early when the grid's first visible position equals
     * lastVisiblePosition.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView v, int first, int count, int total) {
        }

        @Override
        public void onScrollStateChanged(AbsListView v, int state) {
            isNotScrolling = false;
            scrollState = state;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int currentFirstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                if (lastVisiblePosition == currentFirstVisible) {
                    return;
                }
                if (v.getLastVisiblePosition() == (v.getCount() - 1)) {
                    if (!ResourceUtils.isNullOrEmpty(activity.selectionState.photosNextUrl) && !ResourceUtils.isNullOrEmpty(activity.selectionState.photosAfterCursor)) {
                        // Here the throttle is checked before isLoading, so a call blocked by
                        // isLoading still advances lastClickTime.
                        if (isRequestThrottled()) {
                            return;
                        }
                        if (isLoading) {
                            return;
                        }
                        loadAlbumPhotos(activity.selectionState.pagePath);
                    }
                }
            }
        }
    };

    @SuppressLint("DefaultLocale")
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        context = getActivity();
        activity = (TTImageSelectorActivity) getActivity();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_is_imagepicker;
    }

    @Override
    protected void initViews(View rootView) {
        // Initializes the Facebook SDK with the application context, which GraphRequest and
        // AccessToken rely on.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.imagepicker);
        selectAllBar = (LinearLayout) rootView.findViewById(IdRes.ll_select_all_bar);
        albumCategoryText = (TextView) rootView.findViewById(IdRes.tv_albums_category);
        tipsText = (TextView) rootView.findViewById(IdRes.tv_tips);
        selectAllButton = (Button) rootView.findViewById(IdRes.btn_select_all);
    }

    @Override
    protected void setupViews() {

    }

    /**
     * Recycles each item's bitmap through BitmapUtils.recycleSafely. A null photoItems or any
     * other exception is swallowed.
     */
    @Override
    protected void releaseResources() {
        try {
            for (PhotoItem photoItem : photoItems) {
                BitmapUtils.recycleSafely(photoItem.bitmap);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drops references to the activity and listeners. The adapter listener's query methods return
     * null or false once activity is null.
     */
    @Override
    protected void clearData() {
        context = null;
        activity = null;
        navigationListener = null;
        scrollListener = null;
        adapterListener = null;
    }


    /**
     * Order matters here: the footer must exist before setupRecyclerView may call startLoading for
     * the first page, and onTopFragmentChanged tells the activity first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity.onTopFragmentChanged(this);
        showLoadingFooter();
        showFolderTitle();
        setupRecyclerView();
        updateAlbumCategory();
        setupSelectAllButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the two arguments with the keys newInstance wrote. Without arguments both stay null,
     * and showFolderTitle needs a non-null folderName.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            folderName = getArguments().getString("com.cyvetra.editor.fragment.ISImagePickerFragment.FOLDER_NAME");
            folderPicture = getArguments().getString("com.cyvetra.editor.fragme  nt.ISImagePickerFragment.FOLDER_PICTURE");
        }
    }

    @Override
    public void onPause() {
        // page index 0 is the local photo source
        if (activity.getPageIndex() == 0) {
            // Only the local page saves its offset, keyed by folderName, for setupRecyclerView to
            // restore on the next visit. The gridLayoutManager check skips saving when the grid
            // was never set up.
            if (gridLayoutManager != null) {
                activity.setScrollOffset(folderName, recyclerView.computeVerticalScrollOffset());
            }
        }
        super.onPause();
    }

    /**
     * Splits the horizontal gap so all three columns lose the same width. With spacing 15 px,
     * column 0 gets right 10, column 1 gets left 5 and right 5, and column 2 gets left 10. Each
     * cell gives up 10 px in total, neighbours end up 15 px apart, and the outer edges get none.
     * Rows after the first get the full spacing above them.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Views without an adapter position, such as ones being removed, keep their
                // offsets unchanged.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int column = position % 3;
                if (column == 0) {
                    rect.right = spacing * 2 / 3;
                    rect.left = 0;
                } else if (column == 1) {
                    rect.left = spacing / 3;
	                rect.right = spacing / 3;
                } else {
                    rect.left = spacing * 2 / 3;
	                rect.right = 0;
                }
                if (position < 3) {
                    rect.top = 0;

                } else {
                    rect.top = spacing;
                }
        }
    }
}
