/*
 * Shows a list of photo albums for one of four pages the host selector activity tracks by index:
 * device albums (0), a cached-product album page (1), Facebook albums (2) and Instagram (3). Page
 * 1 fills the activity's albumsByName map once in a background task; buildFolderList then picks
 * one representative PhotoItem per album for the current page and binds it to the list. Facebook
 * albums come from paged Graph API requests, and the scroll listener asks for more pages. Static
 * fields keep the fetched albums and paging cursors across fragment instances. updateContentState
 * shows the list, an empty message or a login button.
 */
package app.editor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.editor.InstagramLoginActivity;
import com.cyvetra.editor.TTBasicActivity;
import com.cyvetra.editor.TTImageSelectorActivity;

import app.auth.AppConfig;
import app.auth.BaseFragment;
import app.auth.DrawableIds;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.picker.ImageFolderAdapter;
import app.picker.PhotoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.res.TTSdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.editor.helper.ProductCaches;

import app.net.JsonObjectHandler;

import app.util2.AppUtils;

/**
 * 이 클라스는 앨범목록을 현시해주기 위한 Fragment로서 기기의 앨범들과 더불어 TintTint, 페이스북, 인스타그람앨범들을 지원해준다.
 */

public class ImageFoldersFragment extends BaseFragment {
    /**
     * Paging state of the last Facebook album response. requestFacebookAlbums writes it and
     * restoreCachedFolders copies it back into the activity's selection state, so a new fragment
     * instance can keep paging.
     */
    private static String cachedNextPage = "";
    private static String cachedAfterCursor = "";
    /**
     * Static album-name map. After applyCachedFolders it is the same object as the activity's
     * selectionState.albumNames, which is why both places check identity before clearing.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> cachedFolderNames = new HashMap();
    /**로딩창*/
    private TTProgressLoading progressDialog;
    /**앨범들의 자료원*/
    private ArrayList<PhotoItem> folders;
    /**앨범목록 List 뷰*/
    private ListView folderListView;
    private ImageFolderAdapter adapter;
    /**
     * 앨범현시모드 (기기앨범, 내 작품, 페이스북, 인스타그람)
     */
    private int albumStatus;
    /**
     * Set in restoreState from getActivity(). It is passed to the adapters and progress dialogs.
     */
    private Context context;
    /**
     * Stays null until loginFacebook runs, so onActivityResult forwards login results only after a
     * login has started.
     */
    private CallbackManager callbackManager;
    private AccessToken fbAccessToken;
    private TextView titleView;
    private TextView messageView;
    private ImageView obstacleView;
    private RelativeLayout loginButtonGroup;
    private ImageView loginButtonIcon;
    private TextView loginButtonTitle;
    /**
     * Set when a result arrives with request code 140, the code startInstagramLogin uses. onResume
     * then rebuilds the list once and clears the flag.
     */
    private boolean needRefresh = false;
    /**
     * The host activity, cast in restoreState. Page index, album maps, loading UI and paging state
     * all live on it.
     */
    private TTImageSelectorActivity activity;
    /**
     * Largest album count seen by sortFolders. It starts at -1 and is only ever raised, so the
     * special folders' weights stay above every count.
     */
    private int maxCount = -1;
    /**
     * Index of the last row before a new Facebook page is added. applyCachedFolders scrolls back
     * to it.
     */
    private int scrollPosition = 0;
    /**
     * 중복요청방지를 위한 마지막 요청시각
     */
    private long lastClickTime;
    /**
     * The onResult body is empty, so any response handed to this handler is dropped.
     */
    private JsonObjectHandler resultListener = new JsonObjectHandler(activity) {
        @Override
        public void onResult(int statusCode, String responseString, String description, JSONObject responses) {
        }
    };
    private Resources resources;

    /**
     * The page index travels in the arguments bundle, so the fragment can be re-created. onAttach
     * reads it back under the same key.
     */
    public static ImageFoldersFragment newInstance(int albumStatus) {
        ImageFoldersFragment fragment = new ImageFoldersFragment();
        Bundle args = new Bundle();
        args.putInt("com.cyvetra.editor.fragment.ISImageFoldersFragment.ALBUM_STATUS", albumStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment registers itself and its page with the activity before loading. Both
     * loadFolders and updateTitle branch on the activity's page index.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.onTopFragmentChanged(this);
        activity.setPageIndex(albumStatus);
        loadFolders();
    }

    /**
     * Facebook login results must reach callbackManager here, or the FacebookCallback in
     * loginFacebook never fires.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 140) {
            needRefresh = true;
        }
    }

    /**
     * Without arguments, albumStatus stays 0, the device-album page.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            albumStatus = getArguments().getInt("com.cyvetra.editor.fragment.ISImageFoldersFragment.ALBUM_STATUS");
        }
    }

    /**
     * Rebuilds only after a flagged result, for example returning from Instagram login, and clears
     * the flag afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            buildFolderList();
            updateContentState();
            needRefresh = false;
        }
    }

    /**
     * The Facebook SDK is initialised before any login or Graph request this fragment can make.
     */
    @Override
    protected void initViews(View rootView) {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        folderListView = (ListView) rootView.findViewById(IdRes.imagefolders_listview);
        titleView = (TextView) rootView.findViewById(IdRes.imagefolders_title);
        messageView = (TextView) rootView.findViewById(IdRes.imagefolders_message);
        loginButtonGroup = (RelativeLayout) rootView.findViewById(IdRes.rl_btn_group);
        loginButtonIcon = (ImageView) rootView.findViewById(IdRes.iv_btn_ic);
        loginButtonTitle = (TextView) rootView.findViewById(IdRes.tv_btn_title);
        obstacleView = (ImageView) rootView.findViewById(IdRes.obstacle);
    }

    /**
     * Runs before the lifecycle callbacks that use activity and context, so both are set here.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        context = getActivity();
        resources = context.getResources();
        activity = (TTImageSelectorActivity) getActivity();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_is_imagefolders;
    }

    @Override
    protected void setupViews() {
    }

    /**
     * Clears each visible row's bitmap. Any exception, such as a row without that image view, is
     * swallowed so release never fails.
     */
    @Override
    protected void releaseResources() {
        try {
            int i;
            ImageView imageView;
            for (i = 0; i < folderListView.getChildCount(); i++) {
                imageView = (ImageView) folderListView.getChildAt(i).findViewById(IdRes.image);
                imageView.setImageBitmap(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void clearData() {
    }

    /**
     * Only page 1 needs background loading, and only until the activity's page-full flag is set.
     * Every other case, and every later visit, goes straight to refreshView.
     */
    private void loadFolders() {
        if (activity.getPageIndex() != 1 || activity.isPageFull()) {
            refreshView();
            return;
        }
        activity.initLoadingView();
        activity.setLoadingStyle(TTLoadingView.STYLE_LIGHT);
        activity.showLoading();
        activity.setLoadingMessage(activity.getString(StringResources.com_tt_editor_tintint_albums_loading));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Resets the data source before the cached albums are merged into albumsByName.
                com.cyvetra.editor.EditorSdk.getInstance().getDataSource().reset();
                loadLocalAlbums();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Marks page 1 as loaded, so the next loadFolders skips the background task.
                activity.setPageFull(true);
                refreshView();
                activity.hideLoading();
            }
        }.execute(new Void[0]);
    }

    /**
     * Sets the title first, then rebuilds the list, then picks the visible state, which depends on
     * the list and the login tokens.
     */
    private void refreshView() {
        updateTitle();
        buildFolderList();
        updateContentState();
    }

    /**
     * Sets the generic title first and overrides it on pages 2 and 3. Each substring drops the two
     * escaped leading characters and the trailing slash.
     */
    private void updateTitle() {
        activity.setTitle(getString(StringResources.com_tt_editor_select_image_folder));
        if (activity.getPageIndex() == 2) {
            activity.setTitle("\u6211\u7684Facebook/".substring(2, 10));
        } else if (activity.getPageIndex() == 3) {
            activity.setTitle("\u6211\u7684Instagram/".substring(2, 11));
        }
    }

    /**
     * Picks one of four screens. Page 1 with an empty string cache shows the empty message. Page 2
     * or 3 without a token shows a login button, or starts login at once if a token was saved
     * earlier. Anything else shows the list.
     */
    private void updateContentState() {
        if (activity.getPageIndex() == 1 && ProductCaches.stringCache.size() == 0) {
            obstacleView.setVisibility(View.INVISIBLE);
            folderListView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            titleView.setText(getString(StringResources.com_tt_editor_tintint_albums_empty_title));
            messageView.setText(getString(StringResources.com_tt_editor_tintint_albums_empty_message));
        } else if (activity.getPageIndex() == 2 && AppConfig.accessToken == null) {
            // A saved token in the "login" preferences starts a new Facebook login instead of
            // showing the button. Any preference error falls through to the button.
            try {
                // 페북로그인검사
                SharedPreferences tintintPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                String fbToken = tintintPreferences.getString("fbAccessToken", "");
                if (!AppUtils.isEmpty(fbToken)) {
                    loginFacebook();
                    return;
                }
            } catch (Exception e) {
            }
            obstacleView.setVisibility(View.INVISIBLE);
            folderListView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            loginButtonGroup.setVisibility(View.VISIBLE);
            titleView.setText(getString(StringResources.com_tt_editor_facebook_albums_login_msg));
            loginButtonGroup.setBackgroundResource(DrawableIds.bg_btn_fb);
            loginButtonIcon.setImageResource(DrawableIds.logo_fb_wh);
            loginButtonTitle.setText(StringResources.com_tt_editor_facebook_albums_login_btn_title);
            // The button retries login on tap release. The listener is set again on each call.
            loginButtonGroup.setOnTouchListener(new TTBasicActivity.PressListener() {
                @Override
                public void onTapRelease(View v) {
                    loginFacebook();
                }
            });
        } else if (activity.getPageIndex() == 3 && AppConfig.instagramAccessToken == null) {
            // Same rule for Instagram: a saved token starts the login activity at once.
            try {
                // 인스따그람로그인검사
                SharedPreferences tintintPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                String igToken = tintintPreferences.getString("igAccessToken", "");
                if (!AppUtils.isEmpty(igToken)) {
                    startInstagramLogin();
                    return;
                }
            } catch (Exception e) {

            }
            obstacleView.setVisibility(View.INVISIBLE);
            folderListView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            loginButtonGroup.setVisibility(View.VISIBLE);
            loginButtonIcon.setImageResource(DrawableIds.logo_ig_wh);
            loginButtonGroup.setBackgroundResource(DrawableIds.bg_btn_tintint2);
            loginButtonTitle.setText(StringResources.com_tt_editor_instagram_albums_login_btn_title);
            titleView.setText(getString(StringResources.com_tt_editor_instagram_albums_login_msg));
            loginButtonGroup.setOnTouchListener(new TTBasicActivity.PressListener() {
                @Override
                public void onTapRelease(View v) {
                    startInstagramLogin();
                }
            });
        } else {
            // Covers page 0 and pages 1–3 once their data or token exist.
            obstacleView.setVisibility(View.INVISIBLE);
            folderListView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            loginButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each cache entry is read as a list of id, name and path. An entry joins an album only when
     * its name matches one of the activity's album names, and it is grouped under its path. For
     * example, ["7","a.jpg","P/x"] with "a.jpg" among the names adds a PhotoItem with id 7 to
     * albumsByName["P/x"].
     */
    private void loadLocalAlbums() {
        ArrayList<String> mediaStAlbumNames = activity.getAlbumNames();
        for (int i = 0; i < ProductCaches.stringListCache.size(); i++) {
            ArrayList<String> tintintAlbum = ProductCaches.stringListCache.get(i);
            String albumName = tintintAlbum.get(1);
            if (albumName != null && albumName.length() > 0) {
                for (int j = 0; j < mediaStAlbumNames.size(); j++) {
                    if (albumName.equals(mediaStAlbumNames.get(j))) {
                        albumName = tintintAlbum.get(2);
                        ArrayList<PhotoItem> album = activity.albumsByName.get(albumName);
                        if (album == null) {
                            album = new ArrayList();
                            activity.albumsByName.put(albumName, album);
                        }
                        PhotoItem p = new PhotoItem();
                        // A non-numeric id throws NumberFormatException, which nothing in this
                        // method catches.
                        p.id = Integer.parseInt(tintintAlbum.get(0));
                        p.setUrl(tintintAlbum.get(1));
                        p.path = tintintAlbum.get(2);
                        album.add(p);
                        // Stops at the first match, so each cache entry is added at most once.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds folders from scratch for the current page and installs a new adapter and click
     * listener each time.
     */
    private void buildFolderList() {
        folders = new ArrayList<PhotoItem>();
        if (activity.getPageIndex() == 1) {
            // The outer loop over the string cache sets the output order. Each album appears once
            // per cache entry equal to its first item's path, and only if that path has the
            // escaped prefix.
            for (int i = 0; i < ProductCaches.stringCache.size(); i++) {
                for (Map.Entry<String, ArrayList<PhotoItem>> entry : activity.albumsByName.entrySet()) {
                    ArrayList<PhotoItem> album = entry.getValue();
                    // The first item of each album represents it in the list, and its data field
                    // holds the album size as a string. sortFolders parses that string.
                    album.get(0).data = String.valueOf(album.size());
                    if (album.get(0).path.startsWith("\u6211\u7684\u4f5c\u54c1/")) {
                        String sid = ProductCaches.stringCache.get(i);
                        if (sid != null && sid.equals(album.get(0).path)) {
                            folders.add(album.get(0));
                        }
                    }
                }
            }

        } else if (activity.getPageIndex() == 2) {
            // Without a token this branch adds nothing, and updateContentState shows the login
            // button.
            if (AppConfig.accessToken != null) {
                // A non-empty static allPhotos means albums were already fetched, so the list is
                // restored from the static cache instead of fetched again.
                if (TTImageSelectorActivity.allPhotos.size() > 0) {
                    restoreCachedFolders();
                } else {
                    progressDialog = TTProgressLoading.show(context, "", false);
                    requestFacebookAlbums();
                }
            }
        } else if (activity.getPageIndex() == 3) {
            if (AppConfig.instagramAccessToken != null) {
                // In editing mode, the page index is reset to 0 and the activity goes back instead
                // of opening the editor.
                if (activity.isEditingMode()) {
                    activity.setPageIndex(0);
                    activity.setEditingMode(false);
                    activity.onBackPressed();
                    return;
                }
                // Otherwise the editor opens with the Instagram marker path.
                PhotoItem p = new PhotoItem();
                p.path = "\u6211\u7684Instagram/";
                activity.openPhotoEditor(p);
            }
        } else {
            // Page 0 lists every album whose first item's path lacks the escaped prefix. An empty
            // album throws on get(0) and is skipped.
            if (activity.albumsByName != null) {
                for (Map.Entry<String, ArrayList<PhotoItem>> entry2 : activity.albumsByName.entrySet()) {
                    ArrayList<PhotoItem> tinttinAlbumItems = entry2.getValue();
                    try {
                        tinttinAlbumItems.get(0).data = String.valueOf(tinttinAlbumItems.size());
                        if (!tinttinAlbumItems.get(0).path.startsWith("\u6211\u7684\u4f5c\u54c1/")) {
                            folders.add(tinttinAlbumItems.get(0));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Only page 0 is sorted. Page 1 keeps the cache order, and Facebook keeps the order from
        // applyCachedFolders.
        if (activity.getPageIndex() == 0) {
            sortFolders();
        }
        adapter = new ImageFolderAdapter(context, folders);
        folderListView.setAdapter(adapter);
        // Rows whose path equals one of the three marker names open pages 1, 2 or 3. Every other
        // row opens the editor with that item.
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem p = ImageFoldersFragment.this.folders.get(position);
                if (p.path.equals("\u6211\u7684\u4f5c\u54c1/".substring(0, 4))) {
                    ImageFoldersFragment.this.activity.openPageAt(1);
                } else if (p.path.equals("\u6211\u7684Facebook/".substring(0, 10))) {
                    ImageFoldersFragment.this.activity.openPageAt(2);
                } else if (p.path.equals("\u6211\u7684Instagram/".substring(0, 11))) {
                    ImageFoldersFragment.this.activity.openPageAt(3);
                } else {
                    ImageFoldersFragment.this.activity.openPhotoEditor(p);
                }
            }
        });
    }

    /**
     * Finds the largest count first, so getSortWeight can rank the marker folders above every real
     * album. Example: counts 10 and 3 plus the page-1 marker with count 1 give maxCount 10; the
     * marker weighs 16 and sorts first, then 10, then 3.
     */
    private void sortFolders() {
        for (int i = 0; i < folders.size(); i++) {
            PhotoItem folder = folders.get(i);
            if (Integer.parseInt(folder.data.toString()) > maxCount) {
                maxCount = Integer.parseInt(folder.data.toString());
            }
        }
        Collections.sort(folders, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem lhs, PhotoItem rhs) {
                int left = Integer.parseInt(lhs.data.toString());
                int right = Integer.parseInt(rhs.data.toString());
                String pathLeft = lhs.path.trim().toLowerCase(Locale.getDefault());
                // Only the part after the last slash is compared, trimmed and lowercased.
                pathLeft = pathLeft.substring(pathLeft.lastIndexOf("/") + 1);
                left = ImageFoldersFragment.this.getSortWeight(pathLeft, left, ImageFoldersFragment.this.maxCount);
                String pathRight = rhs.path.trim().toLowerCase(Locale.getDefault());
                pathRight = pathRight.substring(pathRight.lastIndexOf("/") + 1);
                // Subtracting right minus left sorts by weight, largest first.
                return ImageFoldersFragment.this.getSortWeight(pathRight, right, ImageFoldersFragment.this.maxCount) - left;
            }
        });
    }

    /**
     * Ordinary names keep their count as weight. The three marker names get maxCount plus 6, 5 and
     * 4, so they lead in the order products, Facebook, Instagram.
     */
    @SuppressLint("DefaultLocale")
    private int getSortWeight(String sName, int sCount, int maxCount) {
        if (sName.equals("facebook")) {
            return sCount;
        }
        if (sName.equals("instagram")) {
            return sCount;
        }
        if (sName.equals("naver_line")) {
            return sCount;
        }
        if (sName.equals("com.tt.editor.imageselector.not working")) {
            return sCount;
        }
        if (sName.equals("\u6211\u7684\u4f5c\u54c1/".substring(0, 4).toLowerCase())) {
            return maxCount + 6;
        }
        if (sName.equals("\u6211\u7684Facebook/".substring(0, 10).toLowerCase())) {
            return maxCount + 5;
        }
        if (sName.equals("\u6211\u7684Instagram/".substring(0, 11).toLowerCase())) {
            return maxCount + 4;
        }
        return sCount;
    }

    /**
     * Asks for up to 25 albums. The after cursor is added only when both the next link and the
     * cursor are non-empty; otherwise the first page is requested. Any error reading the state
     * just leaves the cursor out.
     */
    protected void requestFacebookAlbums() {
        Bundle params = new Bundle();
        params.putString("limit", "25");
        params.putString("fields", "cover_photo,id,name,count,updated_time,created_time,picture");
        try {
            if (!AppUtils.isEmpty(activity.selectionState.albumsNextUrl) && !AppUtils.isEmpty(activity.selectionState.albumsAfterCursor)) {
                params.putString("after", activity.selectionState.albumsAfterCursor);
            }
        } catch (Exception e) {
        }
        // Saved before the response adds rows. It is -1 if folders is empty.
        scrollPosition = folders.size() - 1;
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/albums", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    // Returning here still runs the finally block, so the loading dialog is
                    // dismissed.
                    if (response.getRawResponse() == null) {
                        return;
                    }
                    JSONObject root = new JSONObject(response.getRawResponse());
                    JSONArray albums = root.getJSONArray("data");
                    try {
                        // albumsNextUrl keeps paging.next and albumsAfterCursor keeps the after cursor. A
                        // missing paging block or an empty next link clears both, which stops the
                        // scroll listener from fetching more.
                        String pageName = root.getJSONObject("paging").getString("next");
                        String cursorName = root.getJSONObject("paging").getJSONObject("cursors").getString("after");
                        if (!AppUtils.isEmpty(pageName)) {
                            activity.selectionState.albumsNextUrl = pageName;
                            activity.selectionState.albumsAfterCursor = cursorName;
                        } else {
                            activity.selectionState.albumsNextUrl = "";
                            activity.selectionState.albumsAfterCursor = "";
                        }
                    } catch (Exception e) {
                        activity.selectionState.albumsNextUrl = "";
                        activity.selectionState.albumsAfterCursor = "";
                    }
                    try {
                        cachedNextPage = activity.selectionState.albumsNextUrl;
                        cachedAfterCursor = activity.selectionState.albumsAfterCursor;
                    } catch (Exception e2) {
                    }
                    // lastAdded is the index of the last album added. addFacebookAlbum receives
                    // length minus k, which equals 1 only for the final element and triggers
                    // applyCachedFolders there. If the final album is skipped, the call happens
                    // below instead. Example: 25 albums with the last count "0" leave lastAdded at
                    // most 23, not 24.
                    int lastAdded = -1;
                    for (int k = 0; k < albums.length(); k++) {
                        JSONObject albumFields = albums.getJSONObject(k);
                        boolean emptyAlbum;
                        try {
                            // An album missing cover_photo or count throws here and is skipped.
                            if (albumFields.getString("cover_photo").equals("")) {
                                continue;
                            }
                            emptyAlbum = albumFields.getString("count").equals("0");
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            continue;
                        }
                        if (!emptyAlbum) {
                            // Keys are 0, 1, 2 and so on in arrival order across pages, which
                            // keeps the display order in applyCachedFolders.
                            activity.selectionState.albumNames.put(activity.selectionState.albumNames.size(), albumFields.getString("name"));
                            addFacebookAlbum(albumFields, albums.length() - k);
                            lastAdded = k;
                        }
                    }
                    if (lastAdded != albums.length() - 1) {
                        applyCachedFolders();
                    }
                } catch (JSONException e4) {
                    e4.printStackTrace();
                } finally {
                    dismissLoading();
                }
            }
        }).executeAsync();
    }

    /**
     * Builds a folder row from one Graph album object. The id is set to -1, the album id goes in
     * the url, the name in path, the count string in data and the picture URL in extra.
     */
    protected void addFacebookAlbum(JSONObject albumFields, int albumsNum) throws JSONException {
        String albumProfileId = albumFields.getString("id");
        String albumName = albumFields.getString("name");
        String albumSize = albumFields.getString("count");
        String albumProfileUrl = "";
        JSONObject pictureObject = albumFields.optJSONObject("picture");
        if (pictureObject != null) {
            JSONObject dataObject = pictureObject.optJSONObject("data");
            if (dataObject != null) {
                String url = dataObject.optString("url");
                if (url != null) {
                    albumProfileUrl = url;
                }
            }
        }
        PhotoItem p = new PhotoItem();
        p.setExtra(albumProfileUrl);
        p.id = -1;
        p.setUrl(albumProfileId);
        p.path = albumName;
        p.data = albumSize;
        folders.add(p);
        // Each album is shown as soon as it is added.
        adapter.notifyDataSetChanged();
        // A value of 1 marks the response's last album, so the list is rebuilt from the name map.
        if (albumsNum == 1) {
            applyCachedFolders();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds folders in name-map key order, taking the first folder whose path equals each name.
     * If two albums share a name, both keys resolve to the same first folder.
     */
    protected void applyCachedFolders() {
        ArrayList<PhotoItem> applyFolders = new ArrayList();
        Object[] keys = activity.selectionState.albumNames.keySet().toArray();
        // HashMap key order is unspecified, so the integer keys are sorted to restore arrival
        // order.
        Arrays.sort(keys);
        for (int j = 0; j < keys.length; j++) {
            System.out.println(j + " : " + activity.selectionState.albumNames.get(keys[j]));
            for (PhotoItem folder : folders) {
                if (folder.path.equals(activity.selectionState.albumNames.get(keys[j]))) {
                    applyFolders.add(folder);
                    break;
                }
            }
        }
        // Publishes the list statically, so buildFolderList can restore it without a new request.
        TTImageSelectorActivity.allPhotos = applyFolders;
        folders = applyFolders;
        // 현재 앨범이름 map과 같은 객체이면 비우지 않는다
        if (cachedFolderNames != activity.selectionState.albumNames) {
            cachedFolderNames.clear();
        }
        // From here on, both references point to one map.
        cachedFolderNames = activity.selectionState.albumNames;
        adapter = new ImageFolderAdapter(context, folders);
        adapter.notifyDataSetChanged();
        folderListView.setAdapter(adapter);
        folderListView.setOnScrollListener(scrollListener);
        // Returns the view to the row saved before the request.
        folderListView.setSelection(scrollPosition);
    }

    /**
     * Restores folders, paging cursors and the name map from the static cache, then rebinds the
     * list with the scroll listener so paging continues.
     */
    protected void restoreCachedFolders() {
        folders = TTImageSelectorActivity.allPhotos;
        activity.selectionState.albumsNextUrl = cachedNextPage;
        activity.selectionState.albumsAfterCursor = cachedAfterCursor;
        if (cachedFolderNames != null && cachedFolderNames.size() > 0) {
            // 캐쉬와 같은 객체이면 비우지 않는다
            if (activity.selectionState.albumNames != cachedFolderNames) {
                activity.selectionState.albumNames.clear();
            }
            activity.selectionState.albumNames = cachedFolderNames;
        }
        adapter = new ImageFolderAdapter(context, folders);
        adapter.notifyDataSetChanged();
        folderListView.setAdapter(adapter);
        folderListView.setOnScrollListener(scrollListener);
    }

    /**
     * Loads the next page only when scrolling stops on the last row, both paging values are
     * non-empty and no request started in the last 2000 ms.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !activity.selectionState.albumsNextUrl.equals("") && !activity.selectionState.albumsAfterCursor.equals("") && !isTooFrequent()) {
                progressDialog = TTProgressLoading.show(context, "", false);
                requestFacebookAlbums();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Dismisses the loading dialog if it is showing.
     */
    private void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns false and records the time when at least 2000 ms have passed, or when elapsed time
     * is zero or negative. Example: calls at 10000 and 11500 ms return false, then true, and the
     * second leaves the recorded time at 10000, so a call at 12000 is allowed.
     */
    private boolean isTooFrequent() {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastClickTime;
        if (0 >= elapsed || elapsed >= 2000) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * Logs out before logging in, so any earlier session is replaced. The callback is registered
     * on a new manager, and its results arrive through onActivityResult.
     */
    protected void loginFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), TTSdkConfig.getFacebookPermissions(getActivity()));
        try {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @SuppressLint("CommitPrefEdits")
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Saves a non-empty token to the "login" preferences and sets the global
                    // token. Rebuilding then takes the Facebook branch and requests albums.
                    ImageFoldersFragment.this.fbAccessToken = loginResult.getAccessToken();
                    try {
                        SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                        if (ImageFoldersFragment.this.fbAccessToken.getToken() != null && !ImageFoldersFragment.this.fbAccessToken.getToken().isEmpty()) {
                            sharedPreferencesEditor.putString("fbAccessToken", ImageFoldersFragment.this.fbAccessToken.getToken());
                            sharedPreferencesEditor.commit();
                        }
                    } catch (Exception e2) {

                    }
                    AppConfig.accessToken = ImageFoldersFragment.this.fbAccessToken;
                    buildFolderList();
                    updateContentState();
                }

                @Override
                public void onCancel() {
                }

                // An authorization error while a token still exists logs out and retries login.
                // Other errors are only printed.
                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        loginFacebook();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Started through the activity with request code 140, the value onActivityResult checks to set
     * needRefresh.
     */
    private void startInstagramLogin() {
        Intent intent = new Intent(activity, InstagramLoginActivity.class);
        activity.startActivityForResult(intent, 140);
    }
}
