/*
 * Shows the account management menu and routes a tap on a row to a verification, password, delete
 * or restore, or account switch screen. onCreateView runs from both onShown and onArgsReceived. It
 * builds rows from the IDs 0 to 13 that MarsDefines.isDisabledPlatform accepts and attaches
 * itemClickListener to a new adapter. Most rows act at once when LoginMgr reports LOGIN_SUCCESS;
 * otherwise they go through performAfterLogin, which stores the action and starts
 * LoginByHashAccountId. The switch row works differently: it checks whether any platform is bound
 * and shows a warning first when none is.
 */
package app.account;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AccountDialogManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujcast.AccountInfoFrame;

public class AccountManagementView extends AccountInfoFrame {
    /**
     * Replaced on every onCreateView, and itemClickListener reads rows from it, so taps are
     * resolved against the latest list.
     */
    private UJUserCenterItemAdapter menuAdapter = null;

    public AccountManagementView(Object[] args) {
        super("view_account_management", args);
        show();
    }

    /**
     * Wrapped in throttleItemClick so rapid repeated taps are limited. A position at or past the
     * current item count is ignored.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            if (position >= menuAdapter.getItemCount())
                return;
            SingleUserCenterItem item = menuAdapter.getItem(position);
            boolean isLogin = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);
            // The row is chosen by menuType, the ID it was built with; an ID without a case does
            // nothing.
            switch (item.menuType) {
                case 10:
                    if (isLogin) {
                        TelephoneVerify.Instance().SwitchToView();
                    } else {
                        performAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                    }
                    break;
                case 11:
                    if (isLogin) {
                        MailVerify.Instance().SwitchToView();
                    } else {
                        performAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
                    }
                    break;
                case 12:
                    if (isLogin) {
                        MoJoyMailVerify.Instance().SwitchToView();
                    } else {
                        performAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
                    }
                    break;
                case 8:
                    if (isLogin) {
                        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD);
                    } else {
                        performAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                    }
                    break;
                // A logged-in account that is waiting to reset, or is marked deleted, gets the
                // restore dialog; any other account gets the delete dialog.
                case 13:
                    if (isLogin) {
                        if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()) {
                            AccountDialogManager.getInstance().showRestoreAccountDialog();
                        } else {
                            AccountDialogManager.getInstance().showDeleteAccountDialog();
                        }
                    } else {
                        performAfterLogin(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
                    }
                    break;
                // This row needs no login first. With no platform bound, a three-button warning
                // appears: confirm opens the login panel, the bind button replaces this frame with
                // the binding frame, and cancel triggers nothing. With any platform bound, the
                // panel opens at once.
                case 9:
                    if (!LoginMgr.Instance().IsBindAnyPlatform()) {
                        UjMaterialAlertDialog.AlertDialogEvent alertListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                switch (type) {
                                    case Positive:
                                        showAccountPanel();
                                        break;
                                    case Negative:
                                        AccountDialogManager.getInstance().replaceFrame(ViewDefine.FRAME_ID_ACCOUNT_BINDING);
                                        break;
                                }
                            }
                        };
                        String title = UjTools.GetStringResource("switch_account_warning_title");
                        String content = UjTools.GetStringResource("switch_account_warning_content");
                        String ok = UjTools.GetStringResource("UjAlertDialogConfirm");
                        String bind = UjTools.GetStringResource("switch_binding_button_title");
                        String cancel = UjTools.GetStringResource("UjAlertDialogCancel");
                        UjMaterialAlertDialog.getInstance()
                                .createAlert(title, content, alertListener)
                                .setPositiveButton(ok)
                                .setNegativeButton(bind)
                                .setNeutralButton(cancel)
                                .show();
                    } else {
                        showAccountPanel();
                    }
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * A CLIENT_UI_TYPE of 1 selects FRAME_ID_LOGIN_INPUT; any other value selects
     * FRAME_ID_LOGIN_MAIN.
     */
    private void showAccountPanel() {
        if (MarsDefine.CLIENT_UI_TYPE == 1) {
            AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_INPUT);
        } else {
            AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_MAIN);
        }
    }

    /**
     * Acts only in NOT_LOGIN, so in a state that is neither that nor LOGIN_SUCCESS the tap is
     * dropped without feedback. Example: tapping row 10 while in NOT_LOGIN stores
     * ACTION_VERTIFY_MOBILE and starts LoginByHashAccountId.
     */
    private void performAfterLogin(LoginMgr.ActionAfterLogin action) {
        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetIsUJLoginUI(true);
            LoginMgr.Instance().SetActionAfterLogin(action);
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }

    @Override
    public void onShown() {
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
        setTitle(UjTools.GetStringResource("title_acc_profile"));

        List<SingleUserCenterItem> menuList = new ArrayList<>();
        // A row is added, in ascending ID order, only where isDisabledPlatform returns true for
        // the ID.
        for (int i = 0; i < 14; ++i) {
            if (MarsDefines.isDisabledPlatform(i)) {
                SingleUserCenterItem item = new SingleUserCenterItem(i);
                // Only rows 10, 11 and 12 turn on the linked status; other rows keep the default
                // of enableLinkedStatus.
                if (i == 10
                        || i == 11
                        || i == 12) {
                    item.enableLinkedStatus = true;
                }
                menuList.add(item);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView("list_menu");
        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), menuList);
        // The delegate takes the inherited account ID text size at the moment the list is rebuilt.
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        // The fraction handed to the adapter is 0.32 in landscape and 0.16 in any other
        // orientation.
        menuAdapter.setItemHeightPercent(UjTools.getOrientation()== Configuration.ORIENTATION_LANDSCAPE?0.32f:0.16f);
        // The divider decoration and the scroll listener are attached once, however often the
        // list is rebuilt on the same RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        recyclerView.setAdapter(menuAdapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // With splitting off, one multi-finger gesture cannot reach two rows at once.
        recyclerView.setMotionEventSplittingEnabled(false);
        // The refresh runs only when at least one row was built.
        if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
            menuAdapter.notifyDataSetChanged();
        }
    }
}
