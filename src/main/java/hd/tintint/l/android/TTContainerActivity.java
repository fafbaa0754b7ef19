/*
 * Shows one screen chosen by an integer container type in the launch intent. restoreState() calls
 * showContainerContent(), which maps types 1 to 9, 11 and 12 to a fragment built from the
 * BUNDLE_TAG_EXTRA_DATA1 to DATA4 string, boolean or parcelable extras. Types with no case, such
 * as 10 or the -1 default, add no fragment. onActivityResult() handles result code 34 separately:
 * it looks up a project by id and opens the cart dialog for it after 300 ms.
 */
package hd.tintint.l.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.bonus.BonusFragment;
import bonus.BonusListFragment;
import app.bookshelf.WebViewFragment;
import app.cart.CartHelper;
import app.notification.NotificationFragment;
import app.notification.NotificationListFragment;
import app.order.info.OrderHistoryFragment;
import app.tab.TabContainerFragment;
import app.util2.AppUtils;

import checkout.CartDeliveryCvsProcessFragment;
import checkout.CartOptionFragment;
import checkout.CartSelectPackingProjectFragment;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Notification;
import hd.tintint.l.android.modal.Project;

// Hosts a single fragment chosen by the CONTAINER_TYPE intent extra.
public class TTContainerActivity extends TTCoreActivity {
    protected final int  sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Returns -1 when there is no intent or the extra is missing, and -1 falls through to the
     * default branch that adds nothing.
     */
    private  int getContainerType() { return  getIntent() == null ? -1 : getIntent().getIntExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE",-1); }

    private void showContainerContent() {
        switch (getContainerType()) {
            case 1: {
                // The parcelable extra is cast to Notification and passed on as it is, including
                // null when it is absent.
                Notification notification = (Notification)getIntent().getParcelableExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1");
                replaceFragment(NotificationFragment.newInstance(notification));
                break;
            }
            case 2: {
                replaceFragment(NotificationListFragment.newInstance());
                break;
            }
            case 3:{
                String content  = getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1");
                String path     = getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2");
                String rotateExtra = getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3");
                // Rotation is on only for the exact string "true". A missing extra, "TRUE" or any
                // other text means no rotation.
                boolean isRotate = !AppUtils.isNullOrNullString(rotateExtra) && rotateExtra.equals("true");
                replaceFragment(WebViewFragment.newInstanceWithRotation(content, path, isRotate));
                break;
            }

            case 4:
                // DATA1 is passed unchecked here, so the fragment can receive null.
                replaceFragment(CartDeliveryCvsProcessFragment.newInstance(getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1")));
                break;
            case 5:
                replaceFragment(OrderHistoryFragment.newInstance());
                break;
            case 6:
                replaceFragment(BonusListFragment.newInstance());
                break;
            case 7:
                // Type 7 always passes an empty string, and type 8 passes DATA1, or "" when it is
                // missing.
                replaceFragment(BonusFragment.newInstance(""));
                break;
            case 8:
                replaceFragment(BonusFragment.newInstance(getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") != null ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") : ""));
                break;
            case 9: {
                // Missing string extras are replaced by "", and DATA4 defaults to false.
                replaceFragment(CartOptionFragment.newInstance(
                  getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") != null ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") : "",
                  getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2") != null ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2") : "",
                  getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3") != null ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3") : "",
                  getIntent().getBooleanExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA4", false)
                ));
                break;
            }

            case 11:
                // The Cart extra may be null; the fragment is created with whatever is present.
                replaceFragment(CartSelectPackingProjectFragment.newInstance(null != getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") : "", null != getIntent().getParcelableExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2") ? (Cart) getIntent().getParcelableExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2") : null));
                break;
            case 12: {
                String path = null != getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") ? getIntent().getStringExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1") : "";
                // A missing or null-like path finishes the activity without adding any fragment,
                // and the return skips the break.
                if (AppUtils.isNullOrNullString(path)) {
                    finish();
                    return;
                }

                replaceFragment(TabContainerFragment.newInstance(path));
                break;
            }
            default:
                break;
        }
    }

    /*******************************************************************************
     * status bar
     ******************************************************************************/
    @Override
    @TargetApi(21)
    protected void setupStatusBar() {
        // From API 21 on, the status bar is colored colorGray1 with translucency cleared, the same
        // as in the checkout activity.
        if( sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray1));
        }
    }
    /*******************************************************************************
     * init views
     ******************************************************************************/
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_container);
    }
    /*******************************************************************************
     * events
     ******************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only result code 34 with data is handled here,
        // whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (  resultCode == 34 && data != null) {
            String projectId = data.getStringExtra("hd.tintint.l.android.MainView.PROJECT_ID");
            final TTCoreActivity coreActivity = this;
            // Looks the project up in the local database by the returned id. If it is not found,
            // nothing further happens.
            final Project project = DBAgent.ProjectDao.findByProjectId(getApplicationContext(), projectId);
            if (project != null) {
                // The dialog is posted with a 300 ms delay on a Handler created on the current
                // thread instead of being shown at once. The activity is held in a final local so
                // the Runnable can reach it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {  CartHelper.showCartDialogWithOptions(coreActivity, coreActivity.fragmentManager, project, true, null); }
                }, 300L);
            }
        }
    }
    /*******************************************************************************
     * UI
     ******************************************************************************/
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Runs on every restoreState() call, whatever savedInstanceState holds, so the fragment
        // for the container type is added each time.
        showContainerContent();
    }

}
