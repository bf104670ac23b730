/*
 * Presents the login screen: a large sign-in button for one default platform plus a list of the
 * other enabled login platforms, turning a choice into the matching LoginMgr call. setupView picks
 * the default platform (3 when enabled, else 9), lists the remaining platforms, and hooks both the
 * list and the button to onPlatformSelected. onPlatformSelected refuses while lockState is LOCKED,
 * warns about unregistered platforms and asks before clearing stored login info. loginByPlatform
 * sets LOCKED and dispatches by platform ID, and the tap and touch handlers set UNLOCKED once the
 * selection returns. Scroll arrows show only while the list can move further in that direction.
 */
package app.view;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.login.layout.LoginMessageHub;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujgeneric.LoginViewBase;

public class LoginMainView extends LoginViewBase {
    private final UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position)
        {
            SinglePlatformItem platform = (SinglePlatformItem) bindingAdapter.getItem(position);
            onPlatformSelected(platform.platformID);
            // Runs after onPlatformSelected returns, so the LOCKED state set by loginByPlatform is
            // lifted whether or not a login was started.
            lockState = LockState.UNLOCKED;
        }
    });
    /**
     * Orientation at the last setupView; onScrolled ignores events when the current orientation
     * differs, since only the arrow images for the recorded orientation were looked up.
     */
    int orientation = 0;
    /**
     * Set to LOCKED by loginByPlatform and reset by the handlers; onPlatformSelected drops any
     * selection made while it is LOCKED.
     */
    LockState lockState = LockState.UNLOCKED;
    ImageView imgLeft;
    ImageView imgRight;
    ImageView imgDown;
    private UJAccountBindingItemAdapter bindingAdapter = null;
    /**
     * Either 3 or 9, chosen by setupView and used by the main sign-in button.
     */
    private int defaultPlatformId;
    private ImageButton signInButton;

    public LoginMainView(Object[] data) {
        super("view_login_main", data);
        initialize();
    }

    private void loginByPlatform(int platformId) {
        // The lock is set before dispatch, so an ID with no case below still leaves the view
        // locked until the calling handler unlocks it.
        lockState = LockState.LOCKED;

        switch (platformId) {
            case 1:
                LoginMgr.Instance().LoginByFacebook();
                break;
            case 3:
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            case 6:
                LoginMgr.Instance().LoginByTwitter();
                break;
            case 23:
                LoginMgr.Instance().LoginByApple();
                break;
            case 22:
                // Platform 22 goes through the generic LoginBySNS call with false.
                LoginMgr.Instance().LoginBySNS(22, false);
                break;
            case 9: // guest
                // The guest choice dialog is built and shown on the UI thread through
                // runOnUiThread.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent()
                        {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type)
                            {
                                // Positive starts a new one-click login with 109 and Neutral opens
                                // frame 114; any other button does nothing.
                                switch (type)
                                {
                                    case Positive: {
                                        LoginMgr.Instance().LoginByOneClickV2(109);
                                        break;
                                    }
                                    case Neutral: {
                                        LoginMessageHub.getInstance().showFrameAsync(114);
                                        break;
                                    }
                                }
                            }
                        };
                        String title = UjTools.GetStringResource("guest_login_alert_title");
                        String message = UjTools.GetStringResource("guest_login_alert_msg");
                        UjMaterialAlertDialog.getInstance().createAlert(title, message, dialogEvent)
                                .setPositiveButton(UjTools.GetStringResource("new_account_login"))
                                .setNeutralButton(UjTools.GetStringResource("account_id_login"))
                                .show();
                    }
                });
                break;
        }
    }

    private void onPlatformSelected(int platformId) {
        if (lockState == LockState.LOCKED) return;

        // Guest (9) skips the registration check; every other platform must be registered with
        // PlatformMgr.
        if (platformId == 9 || PlatformMgr.Instance().isRegister(platformId)) {
            // With no stored login info the login starts at once; otherwise the user must first
            // confirm clearing it.
            if (!LoginMgr.Instance().HasInfoForLogin()) {
                loginByPlatform(platformId);
            } else {
                final UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        switch (type) {
                            case Positive: {
                                // Order: clear stored login info, hide the back button, clear the
                                // pending phone verification, then log in.
                                LoginMgr.Instance().ClearMarsInfoForLogin();
                                setBackButtonVisibility(View.INVISIBLE);
                                TelephoneVerify.Instance().clearIsWaitToVerify();
                                loginByPlatform(platformId);
                                // This callback runs after the tap handler has already unlocked,
                                // so the lock set by loginByPlatform is lifted here.
                                lockState = LockState.UNLOCKED;
                                break;
                            }
                        }
                    }
                };
                String title = UjTools.GetStringResource("ClearLoginInfoTitle");
                String message = UjTools.GetStringResource("ClearLoginInfoMessage");
                // Uses the danger dialog style; Cancel has no case in the callback, so nothing is
                // cleared.
                UjMaterialAlertDialog.getInstance().createAlert(title, message, "MarsWidget.Light.Dialog.Danger", dialogEvent)
                        .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                        .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel")).show();
            }
        } else {
            // An unregistered non-guest platform is only logged and toasted, and no login starts.
            UjLog.LogWarn("Platform[" + platformId + "] not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
        }
    }

    private void bindSignInButton()
    {
        // The main button goes through the same onPlatformSelected path as list taps, using
        // defaultPlatformId from the last setupView, and unlocks afterwards.
        signInButton.setOnTouchListener(
                createTouchListener(
                        new Handler.Callback()
                        {
                            @Override
                            public boolean handleMessage(Message message)
                            {
                                onPlatformSelected(defaultPlatformId);
                                lockState = LockState.UNLOCKED;
                                return true;
                            }
                        }));
    }

    @Override
    public void refresh() {
        setupView();
    }

    @Override
    protected void loadScene(Object[] data) {
        setupView();
    }

    @Override
    protected void setupView() {
        super.setupView();

        // The back button shows only when stored login info exists and there are earlier frames to
        // return to.
        boolean showBackButton = LoginMgr.Instance().HasInfoForLogin() && LoginMessageHub.getInstance().hasPreviousFrames();
        setBackButtonVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
        signInButton = (ImageButton) findViewByName("mainSignInButton");

        // Platform 3 is preferred as the default; when it is disabled the guest platform 9 takes
        // its place.
        if (MarsDefines.isPlatformEnabled(3))
        {
            defaultPlatformId = 3;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImageId(defaultPlatformId, MarsImageManager.PlatformImageType.Rectangle));
        }
        else
        {
            defaultPlatformId = 9;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImageId(defaultPlatformId, MarsImageManager.PlatformImageType.Rectangle));
        }

        // With earlier frames present the title uses the change-account string, otherwise the main
        // title.
        String title = LoginMessageHub.getInstance().hasPreviousFrames() ? UjTools.GetStringResource("main_changeaccount") : UjTools.GetStringResource("main_title");
        setTitle(title);

        List<SinglePlatformItem> items = new ArrayList<>();

        // Guest login comes first unless it is already the main sign-in button
        if (MarsDefines.isPlatformEnabled(9) && defaultPlatformId != 9)
        {
            // Added first, so guest heads the list whenever it is not the main button.
            items.add(new SinglePlatformItem(9));
        }

        // Walks IDs 0 to 29, skipping 3 and 9, so each enabled platform shows once, either on the
        // button or in the list. E.g. enabled {1, 3, 9, 23} gives button 3 and list 9, 1, 23.
        for (int id = 0; id < 30; id++)
        {
            if (id == 3
                    || !MarsDefines.isPlatformEnabled(id)
                    || id == 9)
            {
                continue;
            }

            items.add(new SinglePlatformItem(id));
        }

        RecyclerView menuView = (RecyclerView) findViewByName("list_menu");
        bindingAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), items);
        bindingAdapter.addItemViewDelegate(new PlatformItemDelegate());
        bindingAdapter.setOnItemClickListener(itemClickListener);
        bindingAdapter.setRecyclerView(menuView);
        // Landscape sizes items by width at 0.22 and uses left and right arrows, and portrait
        // sizes by height at 0.6 with a down arrow; only the current orientation's images are
        // looked up.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            bindingAdapter.setItemWidthPercent(0.22f);
            imgLeft = (ImageView)findViewByName("imgLeft");
            imgRight = (ImageView)findViewByName("imgRight");
        }
        else
        {
            bindingAdapter.setItemHeightPercent(0.6f);
            imgDown = (ImageView)findViewByName("imgDown");
        }

        menuView.setAdapter(bindingAdapter);
        menuView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (orientation != UjTools.getOrientation()) return;

                if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // canScrollHorizontally(1) tests rightward scrolling and -1 leftward; each
                    // arrow is hidden once that edge is reached.
                    imgRight.setVisibility((!recyclerView.canScrollHorizontally(1))? View.INVISIBLE: View.VISIBLE);
                    imgLeft.setVisibility((!recyclerView.canScrollHorizontally(-1))? View.INVISIBLE: View.VISIBLE);
                }
                else
                    imgDown.setVisibility((!recyclerView.canScrollVertically(1))? View.INVISIBLE: View.VISIBLE);
            }
        });

        // Recorded after the listener is attached; onScrolled compares against this value.
        orientation = UjTools.getOrientation();

        bindSignInButton();
    }

    @Override
    public boolean isBackAllowed() {
        // Back navigation is always refused on the login screen.
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Guards against a second selection while a login call is being dispatched.
     */
    enum LockState
    {
        LOCKED,
        UNLOCKED
    }

}
