/*
 * Shows the platforms the account can be linked to and lets a tap on a row bind or unbind that
 * platform. onCreateView is reached from both onShown and onArgsReceived. It runs initViews to
 * find the RecyclerView, then setupPlatformList to build a new adapter whose rows are drawn by
 * itemDelegate. A tap on a row's image button checks LoginMgr.IsBindPlatform: a linked platform
 * asks for confirmation and then calls unbindPlatform, and an unlinked one calls bindPlatform.
 * Both methods act at once when the login state is LOGIN_SUCCESS; otherwise they store an action
 * with SetActionAfterLogin and start LoginByHashAccountId.
 */
package app.account;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujcast.AccountInfoFrame;

public class AccountBindingView extends AccountInfoFrame {
    /**
     * Assigned by initViews on every onCreateView, and read by setupPlatformList, so initViews
     * must run first.
     */
    private RecyclerView platformList;
    /**
     * Replaced with a new adapter on every setupPlatformList call, and null until the first
     * onCreateView.
     */
    private UJAccountBindingItemAdapter bindingAdapter;

    public AccountBindingView(Object[] args) {
        super("view_account_binding_v2", args);
        show();
    }

    /**
     * Builds the rows from the IDs 0 to 29 that MarsDefines.hasPriorityPlatform accepts, then
     * wires a new adapter to platformList. Example: if only 1, 3 and 6 pass the check, the rows
     * are 3, 1, 6, because 3 is added before the loop and skipped inside it.
     */
    private void setupPlatformList() {
        List<SinglePlatformItem> platformItems = new ArrayList<>();
        // Platform 3 is always listed first
        if (MarsDefines.hasPriorityPlatform(3)) {
            platformItems.add(new SinglePlatformItem(3));
        }

        // ID 9 never gets a row, and 3 is skipped here so it cannot be added a second time.
        for (int i = 0; i < 30; i++) {
            if (9 == i || 3 == i)
                continue;

            if (MarsDefines.hasPriorityPlatform(i))
                platformItems.add(new SinglePlatformItem(i));
        }

        bindingAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), platformItems);
        // itemDelegate supplies the row layout and fills each row's icons and touch handling.
        bindingAdapter.addItemViewDelegate(itemDelegate);
        bindingAdapter.setRecyclerView(platformList);
        // The fraction handed to the adapter is 0.32 in landscape and 0.16 in any other
        // orientation.
        bindingAdapter.setItemHeightPercent(UjTools.getOrientation()== Configuration.ORIENTATION_LANDSCAPE?0.32f:0.16f);
        // The divider is added only when none exists, so repeated rebuilds on the same
        // RecyclerView do not stack dividers.
        if (platformList.getItemDecorationCount() == 0)
            platformList.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        platformList.setAdapter(bindingAdapter);
        // Removing the listener before adding it keeps the inherited scrollListener registered
        // once, however many times the list is rebuilt.
        platformList.removeOnScrollListener(scrollListener);
        platformList.addOnScrollListener(scrollListener);
        // With splitting off, one multi-finger gesture is not split across two rows, so two row
        // buttons cannot be pressed together.
        platformList.setMotionEventSplittingEnabled(false);
    }

    /**
     * Shared by every adapter that setupPlatformList builds. Each filled row gets its rectangle
     * platform image, a status icon chosen by item.isLinked(), and a touch listener on imgButton.
     */
    private AccountBindingItemDelegate itemDelegate = new AccountBindingItemDelegate() {
        @Override
        public int getItemViewLayoutId() {
            return UjTools.GetResourceId("layout", "view_account_binding_menu_item_v2");
        }

        @Override
        public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
            holder.setImageResource("imgButton", MarsImageManager.getPlatformImageId(item.platformID, MarsImageManager.PlatformImageType.Rectangle));
            holder.setImageResource("imgBindingStatus", MarsImageManager.getStatusIconId(item.isLinked()));
            // One listener darkens the button while it is pressed and runs the bind or unbind
            // choice on release.
            holder.setButtonOnTouchListener("imgButton", new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // The choice is read from the current LoginMgr binding state at release
                        // time, not from the item.isLinked() value used to draw the icon.
                        case MotionEvent.ACTION_UP: {
                            final int platformId = item.platformID;
                            // A linked platform is unbound only if the user picks the positive
                            // button; the neutral button triggers nothing in alertListener.
                            if (LoginMgr.Instance().IsBindPlatform(platformId)) {
                                final String title = UjTools.GetStringResource("unbind_alert_title");
                                final String content = UjTools.GetStringResource("user_center_already_linked_msg");
                                UjMaterialAlertDialog.AlertDialogEvent alertListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                            unbindPlatform(platformId);
                                        }
                                    }
                                };

                                String ok = UjTools.GetStringResource("UjAlertDialogConfirm");
                                String cancel = UjTools.GetStringResource("UjAlertDialogCancel");

                                UjMaterialAlertDialog.getInstance()
                                        .createAlert(title, content, alertListener)
                                        .setPositiveButton(ok)
                                        .setNeutralButton(cancel)
                                        .show();
                            } else if (platformId == 9 ||
                                    PlatformMgr.Instance().isRegister(platformId)
                            ) {
                                // ID 9 skips the PlatformMgr registration check. Any other ID must
                                // be registered, or the tap only logs a warning and shows a toast.
                                bindPlatform(platformId);
                            } else {
                                UjLog.LogWarn("Platform["+platformId+"] not initialized yet.");
                                UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                            }
                        }
                        // ACTION_UP has no break, so it falls through to here and clears the tint
                        // after the tap is handled.
                        case MotionEvent.ACTION_CANCEL: {
                            ImageButton imgButton = (ImageButton) view;
                            clearTint(imgButton.getDrawable());
                        }
                        break;

                        case MotionEvent.ACTION_DOWN: {
                            ImageButton imgButton = (ImageButton) view;
                            // The tint set here remains until an UP or CANCEL event clears it.
                            tint(imgButton.getDrawable(),0x77000000);
                        }
                        break;
                    }

                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }
            });
        }

    };

    /**
     * Handles only IDs 3, 1, 6, 23 and 22; for any other ID, including 9 passed in from the row
     * handler, it only logs. Every branch sets SetIsUJLoginUI(true). When the state is not
     * LOGIN_SUCCESS, the matching ACTION_BIND value is stored with SetActionAfterLogin before
     * LoginByHashAccountId starts.
     */
    private void bindPlatform(int platform) {
        UjLog.LogDebug("doBindPlatform : " + platform);
        switch (platform) {
            case 3:
                // Case 3 signs out of GooglePlatform before choosing a branch, so the sign-out
                // happens whether or not the user is logged in.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 23:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // ID 22 has no dedicated bind method and goes through BindBySNS with 0 and an
                    // empty array.
                    LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
            }
            break;
        }
    }

    /**
     * Matches bindPlatform case for case, using the UnBind methods and the ACTION_UNBIND values.
     * It is reached only from the positive button of the confirmation dialog.
     */
    private void unbindPlatform(int platform) {
        UjLog.LogDebug("doUnBindPlatform : " + platform);
        switch (platform) {
            case 3:
                // As in bindPlatform, case 3 signs out of GooglePlatform before either branch
                // runs.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 23:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // The SNS unbind for 22 passes null as its second argument.
                    LoginMgr.Instance().UnBindSNS(22, null);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
            }
            break;
        }
    }

    /**
     * Always returns true, so initViews always puts the bind hint into the inherited warningText.
     */
    @Override
    protected boolean isGuest() {
        return true;
    }

    @Override
    protected void onShown() {
        super.onShown();
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] args) {
        super.onArgsReceived(args);
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        initViews();
        setupPlatformList();

        if (bindingAdapter != null && bindingAdapter.getItemCount() > 0) {
            bindingAdapter.notifyDataSetChanged();
        }
    }

    protected void initViews() {
        setTitle(UjTools.GetStringResource("title_bind_account"));
        platformList = (RecyclerView) findView("list_menu");

        if(isGuest())
            warningText.setText(UjTools.GetStringResource("platform_bind_hint_msg"));
    }
}
