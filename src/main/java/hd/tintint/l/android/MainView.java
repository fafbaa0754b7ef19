/*
 * Hosts the main screen: a ViewPager2 of five tab container fragments paired with a TabLayout,
 * with swiping turned off so that pages change only through selectTab or tab taps. restoreState
 * wires up the pager, preloads product images and records the version and device name. It then
 * offers an update dialog and runs the unsaved-edit check, which leads to the review prompt. Each
 * resume fetches news, refreshes the badge, consumes any notification in the current intent and
 * registers broadcast receivers, which onPause removes. Child-activity results set pending tab,
 * product and bonus state for onResumeFragments to apply, and the result is also forwarded to the
 * current tab's fragment when one is found.
 */
package hd.tintint.l.android;

import android.os.Build;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import api.AlertApi.AlertData;

import app.auth.AppConfig;
import app.auth.EditorPrefs;
import app.model.Banner;
import app.bookshelf.ProductDetailFragment;
import app.bookshelf.ProductListFragment;
import app.card.ProjectEditor;
import app.cart.AnalyticsTracker;
import app.cart.BadgeHelper;
import app.cart.CartHelper;
import app.cart.LoginSession;
import app.cart.ProjectOpener;
import app.cart.PushTokenHelper;
import app.core.AppConstants;
import app.core.UserPrefs;
import app.dialog.FeedbackDialog;
import app.dialog.ReviewAppDialog;
import app.dialog2.ButtonListener;
import app.dialog2.OptionListener;
import app.dialog2.TextDialogFragment;
import app.image.ImageOptions;
import com.bumptech.glide.request.RequestOptions;
import app.model.TextItem;
import app.net.AttributeListHandler;
import app.services.EditorServices;
import app.tab.TabContainerFragment;
import app.toast.ToastFactory;
import app.ui.MainPagerAdapter;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.gson.Gson;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.editpage.DrawTextFrameReceiver;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Notification;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;
import hd.tintint.l.android.ttactivity.view.TTActivityActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MainView extends TTCoreActivity {
    // 處理完通知後用來清掉目前的 intent
    private static final Intent EMPTY_INTENT = new Intent();

    /**
     * Created once in setupViewPager and then reused; selectTab checks tab indexes against its
     * item count.
     */
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Holds the last tab fragment looked up; each user reassigns it through getCurrentFragment or
     * getFragmentAt before reading it.
     */
    private TabContainerFragment currentFragment;
    /**
     * Set to this in restoreState; the review dialogs and openActivityDetail go through it, so it
     * is null until restoreState runs.
     */
    private TTCoreActivity coreActivity;
    /**
     * Index of the selected page, written by onPageSelected. onActivityResult may set it ahead of
     * any page change, so that onResumeFragments selects that tab and getFragmentAt resolves
     * against it.
     */
    private int currentTab;
    /**
     * Product name waiting to be shown; set by result code 35 or by showProduct, and cleared by
     * showProduct's delayed runnable once the product is opened.
     */
    private String pendingProductName;
    private String bonusId;
    /**
     * Set together with bonusId by result code 36; onResumeFragments consumes both to open the
     * account container and then resets them.
     */
    private boolean pendingBonus = false;
    private int savedTab = -2;

    // 點兩次才 exit 的辨識
    private boolean backPressArmed = true;

    // 因為要註冊 Receiver, 所以最好每次要用要重新配置
    private NotificationReceiver notificationReceiver;
    private DrawTextFrameReceiver drawTextReceiver;

    /**
     * Registered for two actions in registerReceivers, but only the push-notification action is
     * handled; the broadcast intent itself goes to handleNotificationIntent, which reads the
     * notification extra from it.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent notification) {
            if(notification == null) {
                return;
            }

            if(notification.getAction().equals("hd.tintint.l.android.service.TTFirebaseMessagingService.ACTION_RECEIVE_NOTIFICATION")) {
                handleNotificationIntent(notification);
            }
        }
    }

    /**
     * 用來檢查有沒有可顯示的最新消息的 callback
     *
     * 有可顯示的消息 && 是新消息
     */
    final AttributeListHandler newsListener = new AttributeListHandler(this) {
        @Override
        public void onResult(int code, String message, String info, ArrayList<AlertData> news) {
            // Only a success code (1) with a non-empty list is considered, and the stored "group"
            // preference picks the mode. When the preference is empty, the first item grouped
            // "first" is shown and the preference is filled. Otherwise the last item not grouped
            // "first" is picked, and it is shown only if its id is newer than the latest stored
            // news id.
            if (code == 1 && news != null && news.size() > 0) {
                AlertData theNews = null;
                try {
                    String latestNewsId = DBAgent.getInstance(MainView.this.context).getLatestNewsId();

                    /**
                     * 取得對應的消息
                     */
                    SharedPreferences share = MainView.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                    String group = share.getString("group", "");

                    // Example with a stored group: items A(common, id 5), B(first, id 6) and C(no
                    // group, id 7) give C, because the loop keeps overwriting theNews. With an
                    // empty group the loop stops at B.
                    for(AlertData iNews : news) {

                        // 只處理沒有 banner 的消息
                        if(!AppUtils.isNullOrNullString(iNews.banner)) {
                            continue;
                        }

                        // Items without a group count as "common", so they can only be picked in
                        // the stored-group mode.
                        if (AppUtils.isNullOrNullString(iNews.group)) {
                            iNews.group = "common";
                        }

                        if(!AppUtils.isNullOrNullString(group)) {
                            if(!iNews.group.equals("first")) {
                                theNews = iNews;
                            }
                        } else {
                            if (iNews.group.equals("first")) {
                                theNews = iNews;
                                break;
                            }
                        }
                    }

                    // No eligible item (all had banners, or none matched the mode) ends here
                    // without a dialog.
                    if(theNews == null) {
                        return;
                    }

                    if(!AppUtils.isNullOrNullString(group)) {
                        // The item is stored before the comparison. A negative insert result, or a
                        // latest id at least as large as this item's id, throws so that the catch
                        // returns without showing anything. With latest "7" and item id "7"
                        // nothing is shown, while latest "6" shows it. A latest id that fails to
                        // parse counts as 0, and a non-numeric item id also ends in the catch.
                        long id = DBAgent.getInstance(MainView.this.context).insertNews(theNews.id, theNews.message);
                        if(id >= 0 ) {
                            long latestId = 0;
                            try {
                                latestId = Long.valueOf(latestNewsId);
                            } catch(Exception e) {
                            }

                            if(latestId >= Long.valueOf(theNews.id)) {
                                throw new Exception("");
                            }
                        } else {
                            throw new Exception("");
                        }
                    } else {
                        // Writing the version name makes the preference non-empty, as long as that
                        // name is non-empty, so later results take the stored-group branch and no
                        // longer pick the "first" item.
                        SharedPreferences.Editor edit = share.edit();
                        // The app version name set in restoreState.
                        edit.putString("group", AppConstants.appVersionName);
                        edit.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // 沒消息
                    return;
                }

                // 顯示消息
                try {
                    // A type value of "image" selects the full-image dialog instead of the text
                    // one.
                    if(!AppUtils.isNullOrNullString(theNews.type)) {
                        if(theNews.type.equals("image")) {
                            showImageDialog(theNews);
                            return;
                        }
                    }
                } catch(Exception e) {
                }

                // Items whose type is not "image", and image items whose dialog threw while
                // starting, fall through to the text dialog.
                try {
                    showNewsDialog(theNews);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * 評分選項的 callback
     */
    OptionListener ratingOptionListener = new OptionListener() {
        @Override
        public void onItemClick(DialogFragment dialog, View view, int option) {
            dialog.dismiss();
            // Option 0 rates now, option 1 asks again later, option 2 never asks. Only option 1
            // keeps evaluate true.
            if (option == 0) {
                UserPrefs.evaluate = false;
                UserPrefs.save(MainView.this.context);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: URI needs an app that handles it; if startActivity throws, the same
                // listing is opened as a web URL instead.
                try {
                    intent.setData(Uri.parse("market://details?id=hd.tintint.l.android"));
                    startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=hd.tintint.l.android"));
                    startActivity(intent);
                }
            } else if (option == 1) {
                UserPrefs.evaluate = true;
                UserPrefs.save(MainView.this.context);
            } else if (option == 2) {
                UserPrefs.evaluate = false;
                UserPrefs.save(MainView.this.context);
            }
        }

        @Override
        public void onCancelClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * 顯示消息 dialog
     *
     * @param news
     */

    private void showNewsDialog(AlertData news) {
        // The right button is labelled "visit" only when the news has a URL; otherwise it is given
        // an empty label.
        String btnLeft = getString(R.string.confirm);
        String btnRight = news.url;
        if(!AppUtils.isNullOrNullString(btnRight)) {
            btnRight = getString(R.string.visit);
        } else {
            btnRight = "";
        }

        final String url = news.url;
        TextDialogFragment dialog = TextDialogFragment.newInstance(getString(R.string.what_is_news), news.message, btnLeft, btnRight, new ButtonListener() {
            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                dialog.dismiss();
                openUrl(url);
            }
        });
        // Not cancelable, so the dialog closes through its buttons.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "NEWS");
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Shared by the news dialog, the notification alert and OpenLinkClickListener. It views the
     * URL with whatever app handles it, and startActivity throws if no app does.
     */
    final void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 顯示全圖的消息 dialog
     *
     * @param news
     */
    @SuppressLint("InflateParams")
    private void showImageDialog(AlertData news) {
        // The dialog is shown empty at once. ImageLoadTask fills the image and attaches its
        // listeners after loading finishes in the background, and an outside touch cancels the
        // dialog even before then.
        Dialog dg = new Dialog(context, R.style.show_image_dialog);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg.setContentView(R.layout.show_image_dialog);
        dg.setCanceledOnTouchOutside(true);
        dg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dg.show();

        ImageLoadTask task = new ImageLoadTask(this, news, dg);
        task.execute();
    }


    @Override
    protected void initViews() {
        // Must run before restoreState, which uses viewPager and tabLayout through setupViewPager.
        setContentView(R.layout.activity_main);
        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.view_pager);
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void refreshUi() {

    }

    /**
     * The click-tab action selects the index from the extra of the same name, accepting only 0 to
     * 4; a missing index defaults to -1 and is ignored. The change-page action maps "TAB_ACCOUNT"
     * to tab 4 and "TAB_MINE" to tab 3, ignoring case.
     */
    public void handleIntentAction() {
        String action = getIntent().getStringExtra("hd.tintint.l.android.mainview.actin");
        if (action != null && !AppUtils.isNullOrNullString(action)) {
            if (action.equalsIgnoreCase("hd.tintint.l.android.mainview.actin.clicktab")) {
                int tab = getIntent().getIntExtra("hd.tintint.l.android.mainview.actin.clicktab", -1);
                if (tab >= 0 && tab < 5) {
                    selectTab(tab);
                }
            } else if (action.equalsIgnoreCase("hd.tintint.l.android.mainview.action.changepage")) {
                // 目前只處理 TAB_ACCOUNT 與 TAB_MINE
                String page = getIntent().getStringExtra("hd.tintint.l.android.mainview.action.changepage");
                if (page.equalsIgnoreCase("TAB_ACCOUNT")) {
                    selectTab(4);
                } else if (page.equalsIgnoreCase("TAB_MINE")) {
                    selectTab(3);
                }
            }
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Must be set before the review prompt and other dialogs started below use it.
        coreActivity = this;

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // setupViewPager logs the launch tab and wires the pager to the tabs, using the views
        // found in initViews.
        setupViewPager();
        preloadProductImages();

        try {
            // The version name goes into both static holders, and the news callback later writes
            // AppConstants.appVersionName into the "group" preference. On failure, both keep their
            // previous values.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppConfig.version = version;
            AppConstants.appVersionName = version;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppConstants.deviceName = DeviceUtils.getDeviceName();
            AppConfig.deviceName = DeviceUtils.getDeviceName();
        } catch (Exception e) {
        }


        PushTokenHelper.fetchToken(getBaseContext());

        // The update prompt appears only when the launch intent flags a new version and carries a
        // non-empty message. Its update button opens this package's store listing, ignores the
        // error if no app handles it, and closes the dialog either way.
        boolean hasNewVersion = getIntent().getBooleanExtra("app_has_new_version", false);
        String msg = getIntent().getStringExtra("app_update_msg");
        if (hasNewVersion && !AppUtils.isNullOrNullString(msg)) {
            TextDialogFragment dialog = TextDialogFragment.newInstance("", msg, getString(R.string.confirm), getString(R.string.update), new ButtonListener() {
                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        // Nothing to do.
                    }

                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);
            dialog.show(fragmentManager, "NEW_VER_DIALOG");
        }

        // Starts the unsaved-edit check, which in turn leads to the review prompt.
        checkUnsavedEdit();
    }

    // 如果之前編輯過產品, 會進入這個 flow
    private void checkUnsavedEdit() {
        // When the editor reports a saved product, the project is looked up by the last edited id.
        // A missing project clears the saved flag and returns without the review prompt. Otherwise
        // the user either discards it (the flag is cleared, then the review prompt runs) or
        // resumes it in the editor. With no saved product, the review prompt runs directly.
        if (EditorSdk.isProductSaved(this)) {
            // 從 database 找對應的專案
            Project item = DBAgent.ProjectDao.findByProjectId(getApplicationContext(), EditorPrefs.lastEditProjectId);

            if (item == null) {
                EditorSdk.clearSavedProduct(this);
                return;
            }

            // 跳問要不要繼續做
            TextDialogFragment.newInstance(getString(R.string.continue_edit), getString(R.string.detecting_unsaved_project), getString(R.string.cancel), getString(R.string.confirm), new ButtonListener() {
                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                    EditorSdk.clearSavedProduct(MainView.this);
                    showReviewPrompt();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    dialog.dismiss();
                    // Looked up again at confirm time, so the project opened reflects the database
                    // at that moment.
                    Project item = DBAgent.ProjectDao.findByProjectId(getApplicationContext(), EditorPrefs.lastEditProjectId);
                    ProjectOpener.open(MainView.this, ProjectEditor.getInstance(), item);
                }
            }).show(getSupportFragmentManager(), "CONTINUE_EDIT_DIALOG");

            return;
        }

        showReviewPrompt();

    }

    /**
     * 評分 Dialog
     */
    private void showReviewPrompt() {
        // Only runs when the review prompt should be displayed. The display is recorded before the
        // dialog appears, so this check fails on the next call.
        if (LoginSession.shouldDisplayReview(this)) {
            // onClosed and onLiked call afterDialogClosed after dismissing, matching the
            // beforeShowDialog call made when the dialog is shown. onDisliked leaves that call to
            // the feedback dialog, and onReviewLaunched neither dismisses nor calls it.
            final Dialog dialog = new ReviewAppDialog(this, new ReviewAppDialog.ReviewListener() {
                @Override
                public void onClosed(Dialog dialog) {
                    dialog.dismiss();
                    coreActivity.afterDialogClosed();
                }

                @Override
                public void onReviewLaunched(ReviewManager manager, ReviewInfo reviewInfo, Dialog dialog) {
                    Task<Void> flow = manager.launchReviewFlow(coreActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // 評分流程結束後不需處理
                        }
                    });
                }

                @Override
                public void onLiked(Dialog dialog) {
                    dialog.dismiss();
                    coreActivity.afterDialogClosed();
                }

                @Override
                public void onDisliked(Dialog dialog) {
                    dialog.dismiss();
                    // A dislike replaces the review dialog with a feedback dialog; its back and
                    // send actions each dismiss it and call afterDialogClosed.
                    new FeedbackDialog(coreActivity, new FeedbackDialog.FeedbackListener() {
                        @Override
                        public android.app.Activity getActivity() {
                            return coreActivity;
                        }

                        @Override
                        public void onBack(Dialog back) {
                            back.dismiss();
                            coreActivity.afterDialogClosed();
                        }

                        @Override
                        public void onSent(Dialog sent) {
                            sent.dismiss();
                            coreActivity.afterDialogClosed();
                        }
                    }).show();
                }
            });

            dialog.setCancelable(false);

            LoginSession.recordReviewDisplay(coreActivity);

            // Shown 400 ms later through the pager's message queue, with beforeShowDialog called
            // just before it.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coreActivity.beforeShowDialog();
                    dialog.show();
                }
            }, 400);
        }
    }

    @Override
    protected void onResumeFragments() {
        // onActivityResult runs before the activity resumes, so the state it left is applied here.
        // A pending bonus opens the account container and is reset. Otherwise the pager moves to
        // currentTab, which selectTab ignores if it is already selected or out of range (such as
        // -1), and a pending product name is shown on the product tab.
        super.onResumeFragments();

        // 處理 pending bonus
        if (pendingBonus) {
            openAccountContainer(bonusId);
            pendingBonus = false;
            bonusId = "";
        } else {
            selectTab(currentTab);
            if (!AppUtils.isNullOrNullString(pendingProductName)) {
                reloadCurrentProduct();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // News is requested on every resume, and newsListener decides whether anything is shown.
        // The current intent is checked for a notification each time, which is why onNewIntent
        // replaces it and handleNotificationIntent clears it.
        EditorServices.alertApi.getNews(newsListener);
        BadgeHelper.updateBadge(this);
        handleNotificationIntent(getIntent());
        // Receivers are created and registered on each resume and unregistered in onPause, which
        // keeps one registration per resume.
        registerReceivers();
    }

    private void registerReceivers() {
        notificationReceiver = new NotificationReceiver();
        drawTextReceiver = new DrawTextFrameReceiver(null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("hd.tintint.l.android.service.TTFirebaseMessagingService.ACTION_RECEIVE_NOTIFICATION");
        // The badge-count action is registered too, but NotificationReceiver acts only on the
        // push-notification action.
        filter.addAction("hd.tintint.l.android.helper.BadgeHelper.ACTION_NOTIFICATION_COUNT_UPDATE");

        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED is available from API 33;
        // earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(drawTextReceiver, new IntentFilter("com.cyvetra.editor.editpage.DrawTextFrameReceiver.ACTION_DOWNLOAD_TEXT_FRAME_BITMAP"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter);
            registerReceiver(drawTextReceiver, new IntentFilter("com.cyvetra.editor.editpage.DrawTextFrameReceiver.ACTION_DOWNLOAD_TEXT_FRAME_BITMAP"));
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, so this must stay paired
     * with the registerReceivers call made in onResume.
     */
    private void unregisterReceivers() {
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(drawTextReceiver);
        notificationReceiver = null;
        drawTextReceiver = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 32, only for request 1 (the checkout), opens the preview of the returned project,
        // and 33 opens checkout. 34 moves to tab 3 and shows the project's cart dialog if the
        // project exists. 35 moves to tab 2 and stores a product name, 36 stores a bonus id, and
        // 37 stores a tab index (-1 if absent). onResumeFragments then applies the tab and the
        // pending values.
        if (requestCode == 1 && resultCode == 32) {
            if (data != null) {
                String project = data.getStringExtra("hd.tintint.l.android.MainView.PROJECT_ID");
                boolean viewOnly = data.getBooleanExtra("hd.tintint.l.android.MainView.PROJECT_PREVIEW_VIEW_ONLY", false);
                openPreview(project, viewOnly);
            }
        } else if (resultCode == 33) {
            openCheckout();
        } else if (resultCode == 34) {
            if (data != null) {
                String projectId = data.getStringExtra("hd.tintint.l.android.MainView.PROJECT_ID");
                final Project item = DBAgent.ProjectDao.findByProjectId(getApplicationContext(), projectId);
                if (currentTab != 3) {
                    currentTab = 3;
                }
                if (item != null && getCurrentFragment() != null) {

                    // Posted 300 ms later; the runnable fetches the current fragment again when it
                    // runs, by which time currentTab is 3.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CartHelper.showCartDialogFromFragment(MainView.this, getCurrentFragment(), item, true);
                        }
                    }, 300);


                }
            }
        } else if (resultCode == 35) {
            if (data != null) {
                if (currentTab != 2) {
                    currentTab = 2;
                }
                pendingProductName = data.getStringExtra("hd.tintint.l.android.MainView.PRODUCT_NAME");
            }
        } else if (resultCode == 36) {
            bonusId = data.getStringExtra("hd.tintint.l.android.MainView.BONUS_ID");
            pendingBonus = true;
        } else if (resultCode == 37) {
            if (data != null) {
                currentTab = data.getIntExtra("hd.tintint.l.android.MainView.TAB_INDEX", -1);
            }
        }

        // The result is also passed to the current tab's fragment, found through the possibly
        // updated currentTab. For example, a result 37 without a tab extra sets currentTab to -1,
        // no "f-1" fragment is found, and forwarding is skipped.
        currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }

        currentFragment.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 先讓目前的 Tab Fragment 處理返回鍵, 否則要按兩次才離開
     */
    @Override
    public void onBackPressed() {
        // cleanUp returning true means the tab fragment handled back itself. Otherwise the first
        // press shows a toast and disarms exit, and a second press within the 3 s that
        // exitResetTask waits finishes the activity. After the wait, the next press warns again.
        currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment.cleanUp()) {
                return;
            }
        }

        if (backPressArmed) {
            ToastFactory.makeToast(context, getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
            backPressArmed = false;
            new Thread(exitResetTask).start();
        } else {
            finish();
        }
    }


    /**
     * Thread to reset the backPressArmed to true so that the user can press the back to exit.
     **/
    Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                backPressArmed = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 讓 onResume 可以重新取到新的 intent
        setIntent(intent);
    }

    /**
     * The intent is replaced with an empty one before the null check, so later resumes do not see
     * the same notification, and a call without a notification still clears the intent.
     * Non-"alert" actions open the detail screen, while alerts report an open with the action id
     * and then show a dialog.
     */
    protected void handleNotificationIntent(Intent intent) {
        // 檢查是不是有通知進來
        Notification notification = intent.getParcelableExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA");
        setIntent(EMPTY_INTENT);
        if(notification == null) {
            return;
        }

        // 檢查 action
        if(!notification.action.equals("alert")) {
            openNotificationDetail(notification);
        } else {
            EditorServices.smsApi.sendOpen(String.valueOf(notification.actionId), null);
            showNotificationAlert(notification);
        }
    }

    /**
     * 產品的 tab 專用
     */
    public void reloadCurrentProduct() {
        // The empty name leaves pendingProductName unchanged, so showProduct displays the name
        // that is already pending.
        showProduct("");
    }

    /**
     * 切換到產品的 tab 並顯示選定的
     *
     * @param product
     */
    public void showProduct(String product) {
        // The product opens 100 ms after the switch to tab 2, through the pager's queue. The
        // runnable clears that tab's back stack, opens the product, and then clears the pending
        // name.
        if (!AppUtils.isNullOrNullString(product)) {
            pendingProductName = product;
        }
        selectTab(2);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFragment = getFragmentAt(currentTab);
                if (currentFragment == null) {
                    return;
                }

                // Go back to main fragment
                currentFragment.clearBackStack();

                // A product of type -1 opens as a list fragment titled with the product's title;
                // any other type opens its detail fragment by row id.
                Product p = DBAgent.ProductDao.findByName(context, pendingProductName);
                if (p.type == -1) {
                    String title = p.title;
                    currentFragment.showFragment(ProductListFragment.newInstance(title, 1, p.name), true);
                } else {
                    currentFragment.showFragment(ProductDetailFragment.newInstance(p.rowId), true);
                }

                // clean up
                pendingProductName = null;
            }
        }, 100);
    }

    /**
     * 等於按 tab
     *
     * @param tab
     */
    public void selectTab(int tab) {
        // Requests for the tab already shown, or for an index outside the adapter, are ignored.
        // Otherwise the page changes without animation, and onPageSelected updates currentTab and
        // logs the switch.
        viewPager.getCurrentItem();
        if (tab == viewPager.getCurrentItem()) {
            return;
        }
        if (tab < 0 || tab >= pagerAdapter.getItemCount()) {
            return;
        }
        viewPager.setCurrentItem(tab, false);
    }

    /**
     * 配置 ViewPager with TabLayout
     */
    private void setupViewPager() {
        HashMap<String, String> param = new HashMap<>();
        param.put("tab", "ideas");
        param.put("trigger", "launch");

        // One event is logged for the first tab at launch, before the callback is registered;
        // later page changes log with the trigger "click".
        AnalyticsTracker.getInstance().logEventWithMap(context, "app_root_tab_switch", param);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;

                String tabName;
                // Position 3, and any index not listed, is logged as "project".
                switch (currentTab) {
                    case 0:
                        tabName = "ideas";
                        break;
                    case 1:
                        tabName = "promo";
                        break;
                    case 2:
                        tabName = "product";
                        break;
                    case 4:
                        tabName = "account";
                        break;
                    default:
                        tabName = "project";
                        break;
                }

                HashMap<String, String> clickParam = new HashMap<>();
                clickParam.put("tab", tabName);
                clickParam.put("trigger", "click");
                AnalyticsTracker.getInstance().logEventWithMap(context, "app_root_tab_switch", clickParam);
            }
        });
        // The adapter is created only once, so repeating the setup reuses it.
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(this);
        }
        viewPager.setAdapter(pagerAdapter);

        // 交給 code 切換
        viewPager.setUserInputEnabled(false);

        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        // The mediator keeps tab and page selection in step, and gives each tab a custom view with
        // its title and icon.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();

        // Tab taps switch pages without animation, the same way selectTab does.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 切換 ViewPager
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * TabIndicator 的 UI
     *
     * @param tab
     * @param position
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(createTabView(position));
    }

    private View createTabView(int position) {
        // Inflated without a parent because the tab attaches its custom view itself. An unknown
        // position gets an empty title and keeps the layout's own icon.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);

        // title
        TextView title = tabView.findViewById(R.id.tab_title);
        title.setText(getTabTitle(position));

        ImageView icon = tabView.findViewById(R.id.tab_icon);
        Drawable d = getTabIcon(position);
        if (d != null) {
            icon.setImageDrawable(d);
        }

        return tabView;
    }

    /**
     * Positions 0 to 4 map to home, promo, product, mine and account, matching the indexes used
     * elsewhere (2 for products, 3 for mine, 4 for account).
     */
    private String getTabTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.tab_home);

            case 1:
                return getString(R.string.tab_promo);

            case 2:
                return getString(R.string.tab_product);

            case 3:
                return getString(R.string.tab_mine);

            case 4:
                return getString(R.string.tab_account);

            default:
                return "";
        }
    }

    private Drawable getTabIcon(int position) {
        switch (position) {
            case 0:
                return ContextCompat.getDrawable(this, R.drawable.selector_tab_icon_home);

            case 1:
                return ContextCompat.getDrawable(this, R.drawable.selector_tab_icon_promo);

            case 2:
                return ContextCompat.getDrawable(this, R.drawable.selector_tab_icon_products);

            case 3:
                return ContextCompat.getDrawable(this, R.drawable.selector_tab_icon_mine);

            case 4:
                return ContextCompat.getDrawable(this, R.drawable.selector_tab_icon_account);

            default:
                return null;
        }
    }

    private TabContainerFragment getCurrentFragment() {
        // -1 tells getFragmentAt to use currentTab.
        return getFragmentAt(-1);
    }

    /**
     * 取得指定的 Tab Fragment 位置
     *
     * @param position
     * @return
     */
    private TabContainerFragment getFragmentAt(int position) {
        // Relies on the pager's fragments being tagged "f" plus their position, so tab 2 is found
        // under "f2". A missing fragment, or one of another type, gives null.
        if (position < 0) {
            position = currentTab;
        }

        Fragment f = fragmentManager.findFragmentByTag("f" + position);
        if (f instanceof TabContainerFragment) {
            return (TabContainerFragment) f;
        }

        return null;
    }


    /**
     * 預先載入產品圖片
     */
    private void preloadProductImages() {
        // Warms Glide's cache for each standard product's icon, list icon and layer images using
        // the default options, so later loads of the same URLs can come from the cache.
        ArrayList<Product> list = DBAgent.ProductDao.listStandard(this);
        for (Product p : list) {
            if (!AppUtils.isNullOrNullString(p.icon)) {
                RequestOptions options = ImageOptions.DEFAULT;
                Glide.with(this).load(p.icon).apply(options).preload();
            }

            if (!AppUtils.isNullOrNullString(p.iconList)) {
                RequestOptions options = ImageOptions.DEFAULT;
                Glide.with(this).load(p.iconList).apply(options).preload();
            }

            if (p.layers != null && p.layers.size() > 0) {
                for (TextItem t : p.layers) {
                    RequestOptions options = ImageOptions.DEFAULT;
                    Glide.with(this).load(t.image).apply(options).preload();
                }
            }
        }
    }

    /**
     * 顯示 push notification dialog
     */
    private void showNotificationAlert(final Notification notification) {
        // With a URL, the buttons read confirm and visit. Without one, the left label is empty and
        // the right one reads confirm; its click then only dismisses, because the click report and
        // openUrl need a URL.
        String btnLeft = getString(R.string.confirm);
        String btnRight = getString(R.string.confirm);

        if (!AppUtils.isNullOrNullString(notification.url)) {
            btnLeft = getString(R.string.confirm);
            btnRight = getString(R.string.visit);
        } else {
            btnLeft = "";
        }

        final TextDialogFragment dialog = TextDialogFragment.newInstance(getString(R.string.app_name), notification.message, btnLeft, btnRight, new ButtonListener() {
            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment d) {
                d.dismiss();
                if (!AppUtils.isNullOrNullString(notification.url)) {
                    EditorServices.smsApi.sendClick(String.valueOf(notification.actionId), null);
                    openUrl(notification.url);
                }
            }
        });


        // Unlike the news dialog, this one can be cancelled.
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), "NOTIFICATION");
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });

    }

    /**
     * 顯示 Push notification detail
     *
     * @param notification
     */

    private void openNotificationDetail(Notification notification) {
        // Hands the notification to the container activity along with its segue and container type
        // extras, and starts it for a result under request code 18.
        Intent intent = new Intent(this, TTContainerActivity.class);
        intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 1);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", notification);
        startActivityForResult(intent, 18);
    }


    /**
     * 隱藏 TabLayout
     */
    public void hideTabs() {
        // The null check covers calls made before initViews; GONE also removes the space the tab
        // bar takes.
        if (tabLayout == null) {
            return;
        }
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * 顯示 TabLayout
     */
    public void showTabs() {
        if (tabLayout == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 開啟購物車
     */
    public void openCheckout() {
        Intent i = new Intent(this, TTCheckOutActivity.class);
        // REORDER_TO_FRONT brings an existing checkout activity forward instead of stacking a new
        // one. Request code 1 lets onActivityResult open the preview when checkout returns result
        // 32.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(i, 1);
    }

    public void openPreview(String projectId, boolean viewOnly) {
        Intent i = new Intent(this, TTPreviewActivity.class);
        i.putExtra(TTPreviewActivity.EXTRA_PROJECT_ID, projectId);
        startActivityForResult(i, 2);
    }

    /**
     * 開啟會員相關資料
     *
     * @param bonusId
     */
    public void openAccountContainer(String bonusId) {
        // Switches to the account tab first, then starts the account container under request code
        // 17. It uses type 7 when no bonus id is given, and type 8 with the bonus id as an extra
        // otherwise.
        if (currentTab != 4) {
            selectTab(4);
        }

        if (AppUtils.isNullOrNullString(bonusId)) {
            Intent intent = new Intent(this, TTContainerActivity.class);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 7);
            startActivityForResult(intent, 17);
        } else {
            Intent intent = new Intent(this, TTContainerActivity.class);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 8);
            intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", bonusId);
            startActivityForResult(intent, 17);
        }

    }

    /**
     * 開啟活動頁面
     *
     * @param theActivity
     */
    public void openActivityDetail(Banner theActivity) {
        // The banner is passed as a Gson JSON string, and the activity is started through
        // coreActivity, which restoreState sets to this.
        String activity = new Gson().toJson(theActivity);

        Intent intent = new Intent(this, TTActivityActivity.class);
        intent.putExtra("hd.tintint.l.android.ttactivity.view.ACTIVITY_MODEL", activity);
        coreActivity.startActivityForResult(intent, 24);
    }

}
