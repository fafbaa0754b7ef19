/*
 * Shows a read-only preview of one stored project and lets the user flip, zoom, share, edit,
 * delete or add it to the cart. The project is loaded from the database by the id in the launching
 * intent, and the activity swaps between a paged flip view (PreviewFlipFragment) and a grid view
 * (PreviewGridFragment), keeping each view's page index so the other can be reopened at the same
 * place. Actions that open dialogs first force portrait. When the device is not yet portrait, a
 * flag is set, kept across saved state, and the click is replayed in onResume. Dialog dismissal,
 * cart dismissal and the blur-hide broadcast give rotation back to the user.
 */
package hd.tintint.l.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.cart.AccountApi;
import app.cart.AnalyticsTracker;
import app.cart.CartHelper;
import app.cart.CartUtils;
import app.cart.ProjectOpener;
import app.dialog2.ButtonListener;
import app.dialog2.SingleOptionsDialogFragment;
import app.dialog2.TextDialogFragment;
import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.model.ProjectPage;
import app.net.JsonObjectHandler;
import app.network.ApiResponse;
import app.util3.ProjectXmlParser;
import app.preview.PreviewFlipFragment;
import app.preview.PreviewGridFragment;
import app.services.EditorServices;
import app.dialog.ShareCheckDialog;
import app.task.Task2;
import app.task.TaskCallback;
import app.tasks.PermissionCheckTask;
import app.util2.AppUtils;

import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.ver2.Ver2MainActivity;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * restoreState does the real setup (project lookup, toolbar, listeners, first fragment), so views
 * from initViews must already exist by the time it runs.
 */
public class TTPreviewActivity extends TTCoreActivity {
    /**
     * Intent extra holding the project id; restoreState and reloadProject both look the project up
     * with it.
     */
    public static String EXTRA_PROJECT_ID = "hd.tintint.l.android.TTPreviewActivity.PROJECT_ID";
    public static String EXTRA_DISPLAY_TYPE = "hd.tintint.l.android.TTPreviewActivity.DISPLAY_TYPE";

    /**
     * Display modes read from EXTRA_DISPLAY_TYPE: normal shows delete and edit, finish-cart hides
     * edit and turns the cart button into a finish-and-save action.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_FINISH_CART = 1;

    /**
     * Values for flipType: FLIP_FRONT means the flip fragment is the intended view, FLIP_BACK
     * means the grid fragment.
     */
    private static int FLIP_FRONT = 0;
    private static int FLIP_BACK = 1;

    /**
     * Bundle keys used by onSaveInstanceState and restoreState; each key pairs with one field
     * below.
     */
    private final String keyFlipType = "hd.tintint.l.android.TTPreviewActivity.FLIP_TYPE";
    private final String keyFlagCart = "hd.tintint.l.android.TTPreviewActivity.FLAG_CART";
    private final String keyFlagDelete = "hd.tintint.l.android.TTPreviewActivity.FLAG_DELETE";
    private final String keyFlagEdit = "hd.tintint.l.android.TTPreviewActivity.FLAG_EDIT";
    private final String keyFlagView = "hd.tintint.l.android.TTPreviewActivity.FLAG_VIEW";
    private final String keyCalendarViewType = "hd.tintint.l.android.TTPreviewActivity.CALENDAR_VIEW_TYPE";

    private Project project;
    private int mode;
    /**
     * Chooses which fragment reloadProject rebuilds and which icon the zoom button shows.
     */
    private int flipType = FLIP_FRONT;
    // 0: front side of the calendar, 1: back side
    private int flipSide = 0;
    /**
     * Grid page index remembered when leaving the grid, so the zoom button can reopen the grid at
     * that page.
     */
    private int zoomIndex;
    /**
     * Flip-view page index, remembered when leaving the flip view and recomputed by the flip
     * button.
     */
    private int pageIndex;
    /**
     * Pending-action flags set when an action had to wait for a switch to portrait; onResume
     * checks them in order reload, cart, delete, edit, view and replays at most one per resume.
     */
    private boolean flagCart = false;
    private boolean flagDelete = false;
    private boolean flagEdit = false;
    private boolean flagReload = false;
    private boolean flagView = false;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * activity is in the foreground.
     */
    private BlurReceiver blurReceiver;
    private TextDialogFragment dialog;
    private SingleOptionsDialogFragment optionsDialog;

    private Activity activity;

    private Toolbar toolbar;
    private ImageButton backButton;
    private ImageButton deleteButton;
    private ImageButton zoomButton;
    private ImageButton shareButton;
    private ImageButton flipButton;
    private TextView flipTitleView;
    private Button editButton;
    private Button cartButton;
    private ImageView rotateHintView;

    private AutoResizeTextView titleView;
    private AutoResizeTextView infoView;

    /**
     * Wires every toolbar and bottom button; each handler first calls isTooSoon() so rapid repeat
     * taps are dropped.
     */
    private void setupClickListeners() {
        // Back button
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                finish();
            }
        });

        // Delete button
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                deleteProject();
            }
        });

        flipButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                // With no fragment shown there is no page position to convert, so the flip is
                // ignored.
                if (currentFragment == null) {
                    return;
                }

                // The side is toggled before the page index is worked out, so flipSide == 1 below
                // means the user is moving to the back side.
                if (flipSide == 1)
                    setFlipSide(0);
                else
                    setFlipSide(1);

                if (currentFragment instanceof PreviewFlipFragment) {
                    int pageCount = ((PreviewFlipFragment)currentFragment).getPageCount();
                    int viewPagerCurIndex = ((PreviewFlipFragment)currentFragment).getCurrentPageIndex();
                    // Wooden-base calendars keep the same index on both sides; other calendars
                    // shift by one page between front and back.
                    if (project.product.equalsIgnoreCase("wooden-base-calendar")) {
                        pageIndex = viewPagerCurIndex;
                    } else if (flipSide == 1) {
                        if (viewPagerCurIndex == 0)
                            pageIndex = pageCount;
                        else
                            pageIndex = viewPagerCurIndex - 1;
                    } else {
                        // Moving to the front: the last page wraps to 0, the second-to-last keeps
                        // its index, and the rest step forward. With 13 pages, 12 becomes 0, 11
                        // stays 11, and 5 becomes 6.
                        if (viewPagerCurIndex == (pageCount - 1))
                            pageIndex = 0;
                        else if (viewPagerCurIndex == (pageCount - 2))
                            pageIndex = viewPagerCurIndex;
                        else
                            pageIndex = viewPagerCurIndex + 1;
                    }

                    // A new flip fragment is built at the converted index so it renders the side
                    // now stored in flipSide.
                    replaceFragment(PreviewFlipFragment.newInstance(project.projectId, pageIndex, null), true, null, false, true);
                }
            }
        });

        // Zoom button
        zoomButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                // The zoom button toggles between the flip view and the grid, each reopened at the
                // index last saved for it.
                if (flipType == FLIP_FRONT) {
                    showBackView(zoomIndex);
                } else {
                    showFrontView(pageIndex, null);
                }
            }
        });

        // Edit button
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                editProject();
            }
        });

        // Cart button
        cartButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                // In finish-cart mode the cart button marks the project finished instead of
                // opening the cart.
                if (mode == MODE_FINISH_CART) {
                    showFinishCartDialog();
                    return;
                }
                addToCart();
            }
        });

        // Share button
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                if (isTooSoon()) return;
                // The account check runs asynchronously, so its result is handed back to the UI
                // thread before any dialog or activity is shown.
                AccountApi.fetchAccount(activity, response -> activity.runOnUiThread(() -> handleAccountResult(response)));
            }

            private void handleAccountResult(ApiResponse response) {
                // Code 1 with data counts as signed in. Otherwise the sign-in screen opens with
                // request code 37, and onActivityResult resumes sharing when it returns RESULT_OK.
                if (response.getCode() == 1 && response.getData() != null) {
                    showShareDialog(project);
                } else {
                    Intent intent = new Intent(activity, Ver2MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionSignIn.getValue());
                    activity.startActivityForResult(intent, 37);
                }
            }
        });
    }

    /**
     * Does nothing if the flip view is already shown. Any other non-null fragment is treated as
     * the grid, and its page becomes zoomIndex so the grid can be reopened there later.
     */
    public void showFrontView(int pageIndex, String uuid) {
        if (currentFragment instanceof PreviewFlipFragment) {
            return;
        }

        flipType = FLIP_FRONT;
        zoomIndex = currentFragment != null ? ((PreviewGridFragment) currentFragment).currentPageIndex() : 0;
        zoomButton.setImageResource(R.mipmap.icon_navigationbar_photo_zoomout);

        PreviewFlipFragment fragment = PreviewFlipFragment.newInstance(project.projectId, pageIndex, uuid);
        replaceFragment(fragment, true, null, false, true);
    }

    /**
     * Portrait is required. From landscape, flagCart is set and portrait requested, and onResume
     * replays the cart click after a 300 ms delay.
     */
    private void addToCart() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            flagCart = true;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Drafts never reach the cart dialog. A draft at 100 percent is offered a jump into
            // the editor to finish it; any other draft only gets an explanation.
            if (project.state.equals("draft")) {
                if (project.percent == 100) {
                    // Returning while a dialog is already showing stops repeated taps from
                    // stacking dialogs.
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        return;
                    }

                    dialog = TextDialogFragment.newInstance(getString(R.string.alert_title_hint), getString(R.string.alert_message_can_not_add_cart_need_finished), "", getString(R.string.action_continue_finished),
                            new ButtonListener() {
                                @Override
                                public void onLeftClick(DialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                }

                                @Override
                                public void onRightClick(DialogFragment dialogFragment) {
                                    // The flip fragment is prepared before the editor opens, and
                                    // the editor is resumed on the existing project.
                                    resetFlipState();
                                    ProjectOpener.openOrResume(TTPreviewActivity.this, ProjectEditor.getInstance(), project, true);
                                    dialogFragment.dismiss();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show(fragmentManager, "TTPreviewActivity");
                    // The activity is the dismiss listener, so onDismiss unlocks orientation when
                    // this dialog closes.
                    dialog.getDialog().setOnDismissListener(this);
                    return;
                }

                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    return;
                }

                dialog = TextDialogFragment.newInstance(getString(R.string.alert_title_hint), getString(R.string.alert_message_can_not_add_cart), "", getString(R.string.action_got_it),
                        new ButtonListener() {
                            @Override
                            public void onLeftClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        });
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "TTPreviewActivity");
                dialog.getDialog().setOnDismissListener(this);
                return;
            }

            // Only non-draft projects reach the cart dialog. On dismissal it restores the flip
            // view and frees rotation; while it loads, the flip is prepared.
            CartHelper.showCartDialog(TTPreviewActivity.this, fragmentManager, project, new CartHelper.CartActionListener() {
                @Override
                public void onCartDismissed() {
                    resetFlipView();
                    // FULL_USER needs API 18 (JELLY_BEAN_MR2); older versions fall back to
                    // UNSPECIFIED.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                    else {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }

                @Override
                public void onCartLoading() {
                    resetFlipState();
                }

                @Override
                public void onDraftRestored() {

                }
            });
        }
    }

    /**
     * Swaps the toolbar content for the preview layout with zero insets, then sets button
     * visibility from the project state, the mode and the page count. project and mode must
     * already be set.
     */
    private void setupToolbar() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.toolbar_preview, null);

        toolbar.removeAllViews();
        toolbar.addView(view);
        toolbar.setContentInsetsAbsolute(0, 0);

        backButton = findViewIn(toolbar, R.id.action_back);
        deleteButton = findViewIn(toolbar, R.id.action_delete);
        zoomButton = findViewIn(toolbar, R.id.action_zoom);
        shareButton = findViewIn(toolbar, R.id.action_share);

        // Only published projects can be shared, matching the check at the start of
        // showShareDialog.
        if (this.project.state.equals("published")) shareButton.setVisibility(View.VISIBLE);
        else shareButton.setVisibility(View.GONE);

        deleteButton.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
        zoomButton.setImageResource(flipType == FLIP_FRONT ? R.mipmap.icon_navigationbar_photo_zoomout : R.mipmap.icon_navigationbar_photo_zoomin);
        // INVISIBLE rather than GONE keeps the zoom button's space in the toolbar layout.
        zoomButton.setVisibility(shouldHideZoom() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Fallback when the permission check fails: once the user confirms, the project's permission
     * is changed and then shared.
     */
    private void showCopyDialog(final Project project) {
        ShareCheckDialog dialog = new ShareCheckDialog(activity, project);
        dialog.setListener(new ShareCheckDialog.ShareConfirmListener() {
            @Override
            public void onConfirm() {
                checkPermissionThenShare(project);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A successful PermissionCheckTask goes straight to the share sheet; a failed one shows the
     * copy/confirm dialog.
     */
    private void showShareDialog(final Project project) {
        if (!project.state.equals("published")) {
            return;
        }

        PermissionCheckTask task = new PermissionCheckTask(activity, project);
        task.setListener(new TaskCallback() {
            @Override
            public void onItemDone(Object response) { }

            @Override
            public void onTaskSucceeded(Task2 task2) {
                shareProject(project);
            }

            @Override
            public void onTaskFailed(Task2 task2) {
                showCopyDialog(project);
            }
        });
        task.execute();
    }

    /**
     * Same portrait-first pattern as addToCart, using flagDelete. The guard on an open dialog runs
     * before the orientation check.
     */
    private void deleteProject() {
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return;
        }

        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            flagDelete = true;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog = TextDialogFragment.newInstance(getString(R.string.delete_project), getString(R.string.project_cannot_restore), getString(R.string.cancel), getString(R.string.confirm),
                    new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onRightClick(DialogFragment dialogFragment) {
                            dialogFragment.dismiss();

                            // After confirmation, deletion runs in this order: analytics event,
                            // remote destroy by permalink, local page files, project folder,
                            // database row, then finish.
                            showLoading();

                            AnalyticsTracker.getInstance().logProjectEvent(context, "project_delete", project);

                            String permalink = project.permalink;
                            EditorServices.projectApi.destroy(permalink, null);

                            // Page file names come from the database before the project row is
                            // deleted, because the row is needed to find them.
                            ArrayList<ProjectPage> pages = DBAgent.ProjectPageDao.listPages(context, project.projectId);
                            String folder = getFilesDir() + "/" + project.folder + "/";

                            for (ProjectPage page : pages) {
                                File file = new File(folder + page.file);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // File.delete on a directory only succeeds when it is empty, which is
                            // why the page files are removed first.
                            File file = new File(folder);
                            if (file.exists()) {
                                file.delete();
                            }

                            DBAgent.ProjectDao.deleteProject(context, project.projectId);

                            finish();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show(fragmentManager, "TTPreviewActivity");
            dialog.getDialog().setOnDismissListener(this);
        }
    }

    /**
     * Uploaded projects cannot be edited and only get an explanation. Others have the flip state
     * prepared and open in the editor.
     */
    private void editProject() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            flagEdit = true;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (project.state.equals("uploaded")) {
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    return;
                }

                dialog = TextDialogFragment.newInstance(getString(R.string.alert_title_hint), getString(R.string.alert_message_can_not_edit_uploaded_project), "", getString(R.string.action_got_it),
                        new ButtonListener() {
                            @Override
                            public void onLeftClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        });
                dialog.show(fragmentManager, "TTPreviewActivity");
                dialog.setCancelable(false);
                dialog.getDialog().setOnDismissListener(this);
                return;
            }

            resetFlipState();
            ProjectOpener.open(this, ProjectEditor.getInstance(), project);
        }
    }

    // MARK: Helper

    private boolean shouldHideZoom() {
        // Zoom is hidden when there is at most one page (nothing to grid) and for framed-print
        // products.
        ArrayList<ProjectPage> pages = DBAgent.ProjectPageDao.listPages(activity, project.projectId);
        if (pages.size() <= 1) {
            return true;
        } else if (ProductHelper.isFramedPrintProduct(project.product)) {
            return true;
        };

        return false;
    }

    /**
     * Acts only on the blur-hide action, which unlocks orientation; the blur-show action is
     * received but ignored.
     */
    private class BlurReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_SHOW")) {
                if (intent != null && intent.getAction().equals("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_HIDE")) {
                    unlockOrientation();
                }
            }
        }
    }

    /**
     * From API 33 a runtime receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
     * limits it to broadcasts from this app.
     */
    private void registerBlurReceiver() {
        blurReceiver = new BlurReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_SHOW");
        intentFilter.addAction("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_HIDE");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(blurReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(blurReceiver, intentFilter);
        }
    }

    /**
     * Runs from onResume after the editor returns RESULT_OK. It re-reads the project and rebuilds
     * the view flipType points to, starting at page 0.
     */
    private void reloadProject() {
        unlockOrientation();
        // Clearing currentFragment lets showFrontView and showBackView skip their "already shown"
        // checks and their index reads from the old fragment.
        currentFragment = null;
        zoomIndex = 0;
        pageIndex = 0;
        project = DBAgent.ProjectDao.findByProjectId(context, getIntent().getStringExtra(EXTRA_PROJECT_ID));
        refreshInfo();
        // refreshInfo has already called finish when the project no longer exists, so no fragment
        // is built.
        if (project == null) {
            return;
        }
        if (flipType == FLIP_FRONT) {
            showFrontView(pageIndex, null /*uuid*/);
        } else {
            showBackView(zoomIndex);
        }
    }

    /**
     * FULL_USER lets the device rotate freely again, subject to the user's rotation lock.
     */
    private void unlockOrientation() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    private void setOrientation(int type) {
        setRequestedOrientation(type);
    }

    /**
     * Closes the activity if the project is gone. Otherwise it fills the title and info line as
     * product, then page count, then state, and enables the cart button only at 100 percent.
     */
    private void refreshInfo() {
        if (project == null) {
            finish();
            return;
        }

        titleView.setText(project.title);

        String stateText = "";
        if (project.state.equals("draft")) {
            // A draft at 100 percent is shown as 99%, so an unsaved draft never reads as complete.
            // A draft at 45 shows 45%.
            stateText = String.format(getString(R.string.project_state_draft), project.percent == 100 ? 99 : project.percent);
            stateText += "%";
        } else if (project.state.equals("finished")) {
            stateText = getString(R.string.project_state_finished);
        } else if (project.state.equals("uploaded")) {
            stateText = getString(R.string.project_state_uploaded);
        } else if (project.state.equals("published")) {
            stateText = getString(R.string.project_state_published);
        }

        // Books and photo prints get a page-count prefix; photo prints use the prints unit, so the
        // line reads as count, unit, "|", state.
        if (ProductHelper.isBookProduct(project.product) || ProductHelper.isPhotoPrintProduct(project.product)) {
            Product product = DBAgent.ProductDao.findByName(context, project.product);
            int pageCount = CartUtils.getDefaultPageCount(context, project, null);
            if (ProductHelper.isPhotoPrintProduct(project.product)) {
                stateText = pageCount + getString(R.string.unit_page_prints_short) + " | " + stateText;
            } else {
                stateText = pageCount + getString(R.string.unit_page_short) + " | " + stateText;
            }
        }

        // Calendar products append the appearance title from the project XML in brackets when one
        // is present.
        String prodName = CartUtils.getLocalizedName(context, project.product);
        if (ProductTemplates.isCalendarProduct(project.product)) {
            String appearanceTitle = ProjectXmlParser.getAppearanceTitle(project.projectData);
            if (!AppUtils.isNullOrNullString(appearanceTitle)) {
                prodName = prodName + " " + context.getString(R.string.add_square_brackets, appearanceTitle);
            }
        }
        infoView.setText(prodName + " | " + stateText);

        if (project.percent != 100) {
            cartButton.setEnabled(false);
        } else {
            cartButton.setEnabled(true);
        }
    }

    /**
     * Asks the server to set the permission to "notlist". Sharing goes ahead only if the call
     * returns code 1 and the reported permission is "notlist" or "public".
     */
    private void checkPermissionThenShare(final Project project) {
        EditorServices.projectApi.setPermission(project.permalink, "notlist", new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String message, String data, JSONObject result) {
                if (code == 1) {
                    String permission = result.optString("permission");
                    if (permission.equals("notlist") || permission.equals("public")) {
                        shareProject(project);
                    }
                }
            }
        });
    }

    private void shareProject(Project project) {
        // The share URL is a prefix decoded from Base64 at runtime, followed by the project's
        // permalink.
        String shareUrl = new String(Base64.decode("aHR0cHM6Ly93d3cudGludGludC5jb20vcHJvamVjdC9pbmZvLw==", Base64.DEFAULT)) + project.permalink;
        String shareMsg = activity.getString(R.string.share_project_message) + shareUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        intent.setType("text/plain");
        // A chooser with a null title lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Swing hint on the rotate icon, started in onResume and cleared in onPause.
     */
    private void startSwingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_swing);
        rotateHintView.startAnimation(animation);
    }

    private void stopSwingAnimation() {
        rotateHintView.clearAnimation();
    }

    /**
     * Setting the field to null after unregistering leaves no stale receiver; onResume always
     * creates a fresh one.
     */
    private void unregisterBlurReceiver() {
        unregisterReceiver(blurReceiver);
        blurReceiver = null;
    }

    /**
     * Only binds views. Toolbar buttons are looked up later in setupToolbar, after the preview
     * layout is inflated into the toolbar.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_preview);

        toolbar = findViewById(R.id.toolBar);
        rotateHintView = findViewById(R.id.img_hint_rotate);
        editButton = findViewById(R.id.btn_edit);
        cartButton = findViewById(R.id.btn_cart);
        titleView = findViewById(R.id.txt_title);
        infoView = findViewById(R.id.txt_info);
        flipButton = findView(R.id.ib_flip_btn);
        flipTitleView = findView(R.id.tv_flip_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 600 with RESULT_OK only sets flagReload; the reload happens in onResume, once
        // the activity is back in the foreground.
        if (requestCode == 600 && resultCode == RESULT_OK) {
            flagReload = true;
        } else if (requestCode == 600 && resultCode == 34) {
            if (data != null) setResult(34, data);
            ProjectEditor.getInstance().getStringOverrides().clear();
            finish();
        } else if (requestCode == 37 && resultCode == RESULT_OK) {
            showShareDialog(project);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so both calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Every dialog here registers the activity as dismiss listener, so closing any of them frees
     * rotation again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        unlockOrientation();
    }

    /**
     * Undoes onResume's receiver and animation setup. With flagView set, an added options dialog
     * is dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterBlurReceiver();
        stopSwingAnimation();
        if (flagView && optionsDialog != null && optionsDialog.isAdded()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBlurReceiver();
        startSwingAnimation();

        // At most one pending action is replayed per resume. The cart click is posted 300 ms later
        // on the content view, while delete and edit fire at once.
        if (flagReload) {
            flagReload = false;
            reloadProject();
        } else if (flagCart) {
            flagCart = false;
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                @Override
                public void run() {
                    cartButton.callOnClick();
                }
            }, 300);
        } else if (flagDelete){
            flagDelete = false;
            deleteButton.callOnClick();
        } else if (flagEdit) {
            flagEdit = false;
            editButton.callOnClick();
        } else if (flagView) {
            flagView = false;
        } else {
            unlockOrientation();
        }
    }

    /**
     * Saves the pending-action flags and view state, so a click deferred by a rotation survives
     * the recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(keyFlipType, flipType);
        outState.putBoolean(keyFlagCart, flagCart);
        outState.putBoolean(keyFlagDelete, flagDelete);
        outState.putBoolean(keyFlagEdit, flagEdit);
        outState.putBoolean(keyFlagView, flagView);
        outState.putInt(keyCalendarViewType, flipSide);
    }

    /**
     * Restores the flags, loads the project and mode from the intent, then builds the toolbar,
     * listeners and info line, in that order, because setupToolbar reads project and mode.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            flipType = savedInstanceState.getInt(keyFlipType, FLIP_FRONT);
            flagCart = savedInstanceState.getBoolean(keyFlagCart, false);
            flagDelete = savedInstanceState.getBoolean(keyFlagDelete, false);
            flagEdit = savedInstanceState.getBoolean(keyFlagEdit, false);
            flagView = savedInstanceState.getBoolean(keyFlagView, false);
            flipSide = savedInstanceState.getInt(keyCalendarViewType, 0);
        }

        project = DBAgent.ProjectDao.findByProjectId(context, getIntent().getStringExtra(EXTRA_PROJECT_ID));

        mode = getIntent().getIntExtra(EXTRA_DISPLAY_TYPE, MODE_NORMAL);
        activity = this;

        // Finish-cart mode hides the edit button and clears the cart button's margins so it fills
        // the row alone.
        if (mode == MODE_FINISH_CART) {
            editButton.setVisibility(View.GONE);
            cartButton.setText(R.string.action_finish_and_cart);

            ((LinearLayout.LayoutParams)cartButton.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        setupToolbar();
        setupClickListeners();
        refreshInfo();

        // Only a fresh start creates the first flip fragment here at page 0; a restored state
        // creates none.
        if (savedInstanceState == null) {
            showFrontView(pageIndex, null /*uuid*/);
        }
    }

    /**
     * segueType is set before the base initData runs.
     */
    @Override
    protected void initData() {
        segueType = 2;
        super.initData();
    }

    /**
     * Public entry points so other components can trigger the flip, read the current side, and
     * show or hide the flip controls.
     */
    public void clickFlipButton() {
        flipButton.callOnClick();
    }

    public int getFlipSide() {
        return flipSide;
    }

    public void hideFlipButton() {
        flipButton.setVisibility(View.GONE);
        flipTitleView.setVisibility(View.GONE);
    }

    /**
     * Delegates to the flip fragment's prepareFlip; does nothing when the grid, or no fragment, is
     * shown.
     */
    public void resetFlipState() {
        if (currentFragment instanceof PreviewFlipFragment) {
            ((PreviewFlipFragment)currentFragment).prepareFlip();
        }
    }

    /**
     * Counterpart of resetFlipState, run when the cart dialog closes.
     */
    public void resetFlipView() {
        if (currentFragment instanceof PreviewFlipFragment) {
            ((PreviewFlipFragment)currentFragment).restoreFlip();
        }
    }

    /**
     * Only stores the side. The flip button recalculates pageIndex and swaps the fragment itself.
     */
    public void setFlipSide(int side) {
        flipSide = side;
    }

    /**
     * Mutates the existing FrameLayout params in place, so the flip button must sit inside a
     * FrameLayout.
     */
    public void setFlipButtonMargin(int leftMargin, int topMargin) {
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams)flipButton.getLayoutParams();
        mParams.leftMargin = leftMargin;
        mParams.topMargin = topMargin;
    }

    /**
     * Also sets the label text from flipSide (0 front, otherwise back) before positioning it.
     */
    public void setFlipTitleMargin(int leftMargin, int topMargin) {
        if (flipSide == 0) {
            flipTitleView.setText(R.string.project_flip_view_front);
        } else {
            flipTitleView.setText(R.string.project_flip_view_back);
        }

        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams)flipTitleView.getLayoutParams();
        mParams.leftMargin = leftMargin;
        mParams.topMargin = topMargin;
    }

    /**
     * Does nothing if the grid is already shown. Otherwise any non-null fragment is treated as the
     * flip view, and its page is saved in pageIndex for the way back.
     */
    public void showBackView(int index) {
        if (currentFragment instanceof PreviewGridFragment) {
            return;
        }

        flipType = FLIP_BACK;
        pageIndex = currentFragment != null ? ((PreviewFlipFragment) currentFragment).getCurrentPageIndex() : 0;
        zoomButton.setImageResource(R.mipmap.icon_navigationbar_photo_zoomin);

        // The grid is pushed, unlike the flip view, which is swapped in with replaceFragment.
        PreviewGridFragment fragment = PreviewGridFragment.newInstance(project.projectId, index);
        pushFragment(fragment);
    }

    /**
     * The isAdded guard blocks a second dialog even before the first is shown on screen.
     */
    public void showFinishCartDialog() {
        if (dialog != null && dialog.isAdded()) {
            return;
        }

        // The product row supplies workingDays for the confirmation message.
        Product product = DBAgent.ProductDao.findByName(context, project.product);

        dialog = TextDialogFragment.newInstance(getString(R.string.com_tt_editor_checkproject_beforce_save_photoprints), String.format(getString(R.string.com_tt_editor_save_licence_beforce_save), product.workingDays),
                getString(R.string.com_tt_editor_agree_and_done_photoprints_cancel), getString(R.string.com_tt_editor_agree_and_done_photoprints_confirm),
                new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onRightClick(DialogFragment dialogFragment) {
                        // Confirming writes state "finished" straight to the project row, then
                        // returns RESULT_OK to the caller and closes.
                        ContentValues values = new ContentValues();
                        values.put("state", "finished");
                        DBAgent.ProjectDao.updateProject(context, project.projectId, values);

                        dialogFragment.dismiss();

                        setResult(RESULT_OK);

                        finish();
                    }
        });
        // setupCheckBox is called after show, once the dialog has been shown.
        dialog.show(fragmentManager, "");
        dialog.setupCheckBox();
        dialog.setCancelable(false);
    }

    /**
     * Shows the flip button and its title label together, the reverse of hideFlipButton.
     */
    public void showFlipButton() {
        flipButton.setVisibility(View.VISIBLE);
        flipTitleView.setVisibility(View.VISIBLE);
    }
}
