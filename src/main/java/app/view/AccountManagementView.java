/*
 * Builds the account-management menu as a RecyclerView list and sends each tap to the matching
 * passkey, phone or email verification, password, account-switch or account-deletion flow.
 * setupView rebuilds the item list from the enabled account settings and creates a fresh adapter
 * bound to the shared click listener. It also reattaches the divider and scroll listener; refresh
 * and loadScene both call it after the base-class work. On every tap the click listener reads the
 * login state. When logged in it opens the flow directly; otherwise it records the action with
 * LoginMgr and starts a login so the action can follow. menuAdapter is shared state: setupView
 * replaces it and the listener reads items from it.
 */
package app.view;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.login.layout.LoginMessageHub;
import app.passkey2.PasskeyActionPolicy;
import app.passkey2.PasskeyManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujgeneric.ListViewBase;

public class AccountManagementView extends ListViewBase
{
    /**
     * Created once per view and wrapped by the base class's wrapItemClickListener; every adapter
     * that setupView builds is given this same instance.
     */
    private final UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener( new UJRViewAdapterBase.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position)
        {
            // Ignores a position the current adapter does not hold, e.g. with 3 items a click
            // reported at position 3 returns without acting.
            if(position >= menuAdapter.getItemCount())
                return;

            SingleUserCenterItem item = (SingleUserCenterItem)menuAdapter.getItem(position);
            // Only LOGIN_SUCCESS counts as logged in; any other state sends the login-gated
            // entries through loginAndRunAction.
            boolean isLogin = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);

            // Only menu types 8 to 14 have a case, so taps on types 0 to 7 from the range
            // setupView walks do nothing.
            switch (item.menuType)
            {
                case 14: // FIDO2 register
                    // Passes the current player ID and true to togglePasskey.
                    if (isLogin)
                        PasskeyManager.getInstance().togglePasskey(LoginMgr.Instance().GetPlayerID(), true);
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_FIDO2_REGISTER);
                    break;

                case 10: // verify mobile
                    if (isLogin)
                        TelephoneVerify.Instance().SwitchToView();
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                    break;
                case 11: // verify email
                    if (isLogin)
                        MailVerify.Instance().SwitchToView();
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
                    break;
                case 12: // MoJoy verify email
                    if (isLogin)
                        MoJoyMailVerify.Instance().SwitchToView();
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
                    break;
                case 8: // quick account password
                    if (isLogin)
                    {
                        // The passkey path needs both stored credentials and the policy enabling
                        // this page's action key; the same key is then passed to loginWithPasskey.
                        // Otherwise frame 119 is shown.
                        if(PasskeyManager.getInstance().hasAllowedCredentials() &&
                                PasskeyActionPolicy.isActionEnabled("MSDK_MODIFY_PASSWORD_PAGE"))
                        {
                            PasskeyManager.getInstance().loginWithPasskey(LoginMgr.Instance().GetPlayerID(), "MSDK_MODIFY_PASSWORD_PAGE", null);
                        }
                        else
                            LoginMessageHub.getInstance().showFrameAsync(119);
                    }
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                    break;
                case 9: // switch account
                    // Unlike the other entries this one does not check isLogin; it branches on
                    // platform binding. An account bound to no platform gets a three-button
                    // warning first, and a bound account switches at once.
                    if (!LoginMgr.Instance().IsBindAnyPlatform())
                    {
                        final UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent(){
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType which) {
                                // Positive switches the account and Negative replaces the current
                                // frame with frame 122; the neutral Cancel button has no case, so
                                // it triggers no action here.
                                switch (which) {
                                    case Positive: {
                                        switchAccount();
                                        break;
                                    }
                                    case Negative: {
                                        LoginMessageHub.getInstance().replaceFrame(122);
                                        break;
                                    }
                                }
                            }
                        };
                        String title = UjTools.GetStringResource("switch_account_warning_title");

                        String content = UjTools.GetStringResource("switch_account_warning_content");
                        UjMaterialAlertDialog.getInstance().createAlert(title, content, dialogEvent)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                                .setNegativeButton(UjTools.GetStringResource("switch_binding_button_title"))
                                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                                .show();
                    }
                    else
                        switchAccount();
                    break;
                case 13: // reset (delete) account
                    if (isLogin)
                    {
                        // Same passkey gate as the password entry, keyed on the delete-account
                        // page action.
                        if(PasskeyManager.getInstance().hasAllowedCredentials() &&
                                PasskeyActionPolicy.isActionEnabled("MSDK_DELETE_ACCOUNT_PAGE"))
                        {
                            PasskeyManager.getInstance().loginWithPasskey(LoginMgr.Instance().GetPlayerID(), "MSDK_DELETE_ACCOUNT_PAGE", null);
                        }
                        else
                        {
                            // An account already waiting for reset or flagged as deleted gets the
                            // restore dialog instead of the delete dialog.
                            if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete())
                                LoginMessageHub.getInstance().showRestoreAccountDialog();
                            else
                                LoginMessageHub.getInstance().showDeleteAccountDialog();
                        }
                    }
                    else
                        loginAndRunAction(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
                    break;
            }            
        }
    });
    /**
     * Null until the first setupView, then replaced by a new adapter on each rebuild.
     */
    private UJUserCenterItemAdapter menuAdapter = null;

    public AccountManagementView(Object[] data) {
        super("view_account_management", data);
        initialize();
    }

    private void switchAccount()
    {
        // UI type 1 opens frame 114; any other UI type opens frame 109.
        if (MarsDefine.CLIENT_UI_TYPE == 1)
            LoginMessageHub.getInstance().showFrameAsync(114);
        else
            LoginMessageHub.getInstance().showFrameAsync(109);
    }

    private void loginAndRunAction(LoginMgr.ActionAfterLogin action)
    {
        // Acts only from NOT_LOGIN; in any other state nothing is recorded and no login is
        // started.
        if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN))
        {
            // The action is stored before the login call, so it is already set when the login
            // finishes.
            LoginMgr.Instance().SetActionAfterLogin(action);
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }

    @Override
    public void refresh()
    {
        super.refresh();
        setupView();
    }

    @Override
    protected void loadScene(Object[] data)
    {
        super.loadScene(data);
        setupView();
    }

    @Override
    protected void setupView()
    {
        super.setupView();

        setTitle(UjTools.GetStringResource("title_acc_profile"));

        List<SingleUserCenterItem> items = new ArrayList<>();
        // Walks setting types 0 to 14 and keeps the enabled ones in type order, e.g. with types 8,
        // 9 and 13 enabled the menu lists 8, 9, 13.
        for (int type = 0; type < 15; type++)
        {
            if(MarsDefines.isAccountSettingEnabled(type))
            {
                SingleUserCenterItem item = new SingleUserCenterItem(type);

                // The phone, email and passkey entries (10, 11, 12, 14) get the linked-status
                // display.
                if(type == 10 ||
                        type == 11 ||
                        type == 12 ||
                        type == 14)
                {
                    item.enableLinkedStatus = true;
                }

                items.add(item);
            }
        }

        RecyclerView menuView = (RecyclerView) findViewByName("list_menu");
        // A new adapter is built on every rebuild; the previous one is dropped when setAdapter
        // replaces it.
        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), items);
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getDelegateContext()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        // Landscape uses 0.32 as the item height percent and portrait 0.16.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            menuAdapter.setItemHeightPercent(0.32f);
        else
            menuAdapter.setItemHeightPercent(0.16f);

        // Walks backwards so removing an index does not shift the entries still to be checked;
        // clearing every UJRViewItemDivider before adding one leaves exactly one after any number
        // of rebuilds.
        for (int i = menuView.getItemDecorationCount() - 1; i >= 0; i--)
            if (menuView.getItemDecorationAt(i) instanceof UJRViewItemDivider)
                menuView.removeItemDecorationAt(i);
        menuView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        menuView.setAdapter(menuAdapter);
        // Removing before adding keeps the shared scrollListener registered once however often
        // setupView runs.
        menuView.removeOnScrollListener(scrollListener);
        menuView.addOnScrollListener(scrollListener);
        menuView.setMotionEventSplittingEnabled(false);

        // Notifies only when the list holds at least one item.
        if(menuAdapter != null && menuAdapter.getItemCount() > 0)
            menuAdapter.notifyDataSetChanged();
    }
}
