/*
 * Builds the login screen: one large sign-in button for a default platform, plus a scrollable list
 * of the other platforms that MarsDefines.hasPriorityPlatform enables. The chosen platform's login
 * is started through LoginMgr. Taps on the button and on the list both go to onPlatformSelected,
 * which rejects unregistered platforms and asks before clearing saved login info when some exists,
 * then hands off to loginWithPlatform. These paths share lockState: loginWithPlatform sets it to
 * LOCKED, and each caller sets it back to UNLOCKED once its call returns. onCreateView runs on
 * first display and on every new args, rebuilding the adapter and the scroll arrows each time.
 */
package app.account;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;
import app.ui.AccountDialogManager;
import pribevan.marssdk.ujcast.BaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Login main screen with the platform login buttons.
 */
public class LoginMainScreen extends BaseFrame {

    private UJAccountBindingItemAdapter platformAdapter = null;
    /**
     * Platform id used by the main sign-in button, chosen in onCreateView: 3 when that platform is
     * enabled, otherwise 9. The list then leaves this id out.
     */
    private int signInPlatformId;

    ImageView leftArrow;
    ImageView rightArrow;
    ImageView downArrow;
    private ImageButton signInButton;
    /**
     * Orientation at the end of the last onCreateView. The scroll listener does nothing while the
     * current orientation differs from it, because only the arrow views of that orientation were
     * looked up.
     */
    int orientationCache = 0;

    enum LockState {
        LOCKED,
        UNLOCKED
    }

    /**
     * onPlatformSelected returns at once while this is LOCKED. It becomes LOCKED at the start of
     * loginWithPlatform and stays so until the caller that triggered it sets it back.
     */
    LockState lockState;

    /**
     * Creates a LoginMainScreen.
     * @param args screen arguments
     */
    public LoginMainScreen(Object[] args) {
        super("view_login_main", args);
        lockState = LockState.UNLOCKED;
        show();
    }

    @Override
    public void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] object) {
        // Unlike other screens this skips super.onArgsReceived, so new args only trigger a rebuild.
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        // The back navigation buttons show only when saved login info exists and the dialog
        // manager still has earlier frames to return to.
        boolean showBack = LoginMgr.Instance().HasInfoForLogin()
                && AccountDialogManager.getInstance().hasPreviousFrames();
        setNavButtonsVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        signInButton = (ImageButton) findView("mainSignInButton");
        if (MarsDefines.hasPriorityPlatform(3)) {
            signInPlatformId = 3;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImage(3, MarsImageManager.PlatformImageType.Rectangle));
        } else {
            // GUEST = 9
            signInPlatformId = 9;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImage(9, MarsImageManager.PlatformImageType.Rectangle));
        }

        String title = UjTools.GetStringResource(
                AccountDialogManager.getInstance().hasPreviousFrames()
                        ? "main_changeaccount" : "main_title");
        setTitle(title);

        List<SinglePlatformItem> mPlatformLIst = new ArrayList<>();
        // With platforms 3 and 9 both enabled, the button takes 3 and the list starts with 9. With
        // 3 disabled, the button takes 9, so 9 is not added here and the loop below skips it too,
        // leaving it out of the list.
        if (MarsDefines.hasPriorityPlatform(9)
                && signInPlatformId != 9) {
            mPlatformLIst.add(new SinglePlatformItem(9));
        }

        // Ids 0 to 29 are scanned in order, skipping the button's id and 9, which is handled
        // above, so each enabled platform appears at most once.
        for (int t = 0; t < 30; t++) {
            if (t == signInPlatformId) {
                continue;
            }

            if (MarsDefines.hasPriorityPlatform(t)) {
                if (t != 9)
                    mPlatformLIst.add(new SinglePlatformItem(t));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView("list_menu");
        platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), mPlatformLIst);
        platformAdapter.addItemViewDelegate(new PlatformItemDelegate());
        platformAdapter.setOnItemClickListener(platformClickListener);

        platformAdapter.setRecyclerView(recyclerView);
        // Landscape sizes items by width and uses left and right arrows, while portrait sizes them
        // by height and uses a down arrow. Only the arrows of the current orientation are looked
        // up.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            platformAdapter.setItemWidthPercent(0.22f);
            leftArrow = (ImageView) findView("imgLeft");
            rightArrow = (ImageView) findView("imgRight");
        } else {
            platformAdapter.setItemHeightPercent(0.6f);
            downArrow = (ImageView) findView("imgDown");
        }

        recyclerView.setAdapter(platformAdapter);
        // Shows each arrow only while the list can still scroll that way; for example, the left
        // arrow hides once the list is back at its start.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (orientationCache != UjTools.getOrientation()) {
                    return;
                }

                if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    rightArrow.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
                    leftArrow.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // Set after the listener is attached, so the listener's orientation check compares against
        // the layout just built.
        orientationCache = UjTools.getOrientation();
        setupSignInTouch();
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Throttled by the base frame's throttleItemClick. It resets lockState after
     * onPlatformSelected returns, so the lock lasts only for that call.
     */
    private UJRViewAdapterBase.OnItemClickListener platformClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        /**
         * @param view Item view
         * @param holder UJRViewHolder
         * @param position Item position
         */
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            SinglePlatformItem item = (SinglePlatformItem) platformAdapter.getItem(position);
            int type = item.platformID;
            onPlatformSelected(type);
            lockState = LockState.UNLOCKED;
        }
    });

    /**
     * Maps a platform id to its LoginMgr call. An id not listed in the switch does nothing except
     * leave lockState LOCKED until the caller resets it.
     */
    private void loginWithPlatform(int platformId) {
        lockState = LockState.LOCKED;
        switch (platformId) {
            case 1:
                LoginMgr.Instance().LoginByFacebook();
                break;
            case 3:
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            case 23:
                LoginMgr.Instance().LoginByApple();
                break;
            case 6:
                LoginMgr.Instance().LoginByTwitter();
                break;
            case 9:

                // Platform 9 does not log in directly; instead it shows a dialog on the UI thread.
                // The dialog's positive button calls LoginByOneClickV2, its neutral button opens
                // the login input frame, and any other button does nothing.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UjMaterialAlertDialog.AlertDialogEvent clearListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                switch (type) {
                                    case Positive:
                                        LoginMgr.Instance().LoginByOneClickV2(109);
                                        break;
                                    case Neutral:
                                        AccountDialogManager.getInstance()
                                                .showFrameAsync(ViewDefine.FRAME_ID_LOGIN_INPUT);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        UjMaterialAlertDialog.getInstance()
                                .createAlert(UjTools.GetStringResource("guest_login_alert_title"), UjTools.GetStringResource("guest_login_alert_msg"), clearListener)
                                .setPositiveButton(UjTools.GetStringResource("new_account_login"))
                                .setNeutralButton(UjTools.GetStringResource("account_id_login"))
                                .show();
                    }
                });
                break;
            case 22:
                LoginMgr.Instance().LoginBySNS(22, false);
                break;
        }
    }

    /**
     * Handle platform button click.
     * Verifies that the platform is available before initiating login
     * and asks to clear the saved login info first if there is any.
     * @param platformId The platform type to login with.
     */
    private void onPlatformSelected(int platformId) {
        if (lockState == LockState.LOCKED) return;

        // Platform 9 skips the registration check that every other id must pass. An unregistered
        // id gets a warning log and a toast and stops here.
        if (platformId != 9 && !PlatformMgr.Instance().isRegister(platformId)) {
            UjLog.LogWarn("Platform[" + platformId + "]" + " not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
            return;
        }

        // Without saved login info the login starts right away; otherwise a confirm dialog runs.
        // Only its positive button clears the saved info, hides the back buttons, clears any
        // pending phone verification and then logs in.
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            loginWithPlatform(platformId);
        } else {
            UjMaterialAlertDialog.AlertDialogEvent clearListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                    if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        setNavButtonsVisibility(View.INVISIBLE);

                        TelephoneVerify.Instance().clearIsWaitToVerify();

                        loginWithPlatform(platformId);
                        lockState = LockState.UNLOCKED;
                    }
                }
            };
            UjMaterialAlertDialog.getInstance()
                    .createAlert(
                            UjTools.GetStringResource("ClearLoginInfoTitle"),
                            UjTools.GetStringResource("ClearLoginInfoMessage"),
                            "MarsWidget.Light.Dialog.Danger",
                            clearListener)
                    .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                    .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                    .show();
        }
    }

    private void setupSignInTouch() {
        // The main sign-in button logs in with its default platform
        signInButton.setOnTouchListener(createTouchListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // createTouchListener from the base frame delivers the touch as a message. This
                // handler selects the platform chosen in onCreateView and unlocks, and returning
                // true marks the message handled.
                onPlatformSelected(signInPlatformId);
                lockState = LockState.UNLOCKED;
                return true;
            }
        }));
    }
}
