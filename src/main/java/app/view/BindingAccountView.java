/*
 * Lists sign-in platforms that the account can bind or unbind, with one row per enabled platform
 * id showing the platform image and its link status. setupViews runs again on refresh and on new
 * arguments; it sets the title and hint, rebuilds the rows and a new adapter, and re-attaches the
 * scroll listener. Releasing a row's button asks to unbind a platform that is already bound, binds
 * an unbound one, or warns when the platform isn't registered. bindPlatform and unbindPlatform act
 * directly when LoginMgr reports LOGIN_SUCCESS; otherwise they store a matching after-login action
 * and start a hash-account login.
 */
package app.view;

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

import pribevan.marssdk.ujgeneric.GenericListView;

public class BindingAccountView extends GenericListView {
    
    private RecyclerView menuList;
    private UJAccountBindingItemAdapter bindingAdapter;

    /**
     * setupLayout is called once here; later refreshes go through setupViews.
     */
    public BindingAccountView(Object[] args) {
        super("view_account_binding_v2", args);

        setupLayout();
    }

    /**
     * Returning true makes initViews fill hintText with the bind hint.
     */
    @Override
    protected boolean isHintVisible() {
        return true;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        setupViews();
    }

    @Override
    protected void updateArgs(Object[] args) {
        super.updateArgs(args);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initViews();
        populatePlatforms();

        // notifyDataSetChanged is called only when the freshly built adapter has at least one row;
        // with no enabled platforms the list stays empty.
        if (bindingAdapter != null && bindingAdapter.getItemCount() > 0)
            bindingAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up list_menu on each call, so menuList refers to the view found in the current layout.
     */
    protected void initViews() {
        setTitle(UjTools.GetStringResource("title_bind_account"));
        menuList = (RecyclerView) findView("list_menu");

        if (isHintVisible())
            hintText.setText(UjTools.GetStringResource("platform_bind_hint_msg"));
    }

    /**
     * Rows come out as 3 if enabled, then every other enabled id from 0 to 29 in ascending order.
     * Example: with 1, 3, 6 and 9 enabled, the rows are 3, 1, 6.
     */
    private void populatePlatforms() {
        List<SinglePlatformItem> platforms = new ArrayList<>();

        // platform 3 is listed first, platform 9 is never listed
        if (MarsDefines.isPlatformEnabled(3)) {
            platforms.add(new SinglePlatformItem(3));
        }

        // Ids of 30 and above are never checked.
        for (int i = 0; i < 30; i++) {
            if (9 == i || 3 == i) {
                continue;
            }

            if (MarsDefines.isPlatformEnabled(i)) {
                platforms.add(new SinglePlatformItem(i));
            }
        }

        // A new adapter is built on every setupViews call, so rows are rebuilt from the current
        // enabled set each time.
        bindingAdapter = new UJAccountBindingItemAdapter(
                MarsMain.Instance().GetContext(),
                platforms
        );
        bindingAdapter.addItemViewDelegate(platformDelegate);
        bindingAdapter.setRecyclerView(menuList);
        // Row height is a fraction passed to the adapter: 0.32 in landscape, 0.16 otherwise.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            bindingAdapter.setItemHeightPercent(0.32f);
        else
            bindingAdapter.setItemHeightPercent(0.16f);

        // The divider is added only when the list has no decorations yet, so repeated setupViews
        // calls don't stack dividers.
        if (menuList.getItemDecorationCount() == 0)
            menuList.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));

        menuList.setAdapter(bindingAdapter);
        // Removing before adding keeps scrollListener registered once across repeated calls.
        menuList.removeOnScrollListener(scrollListener);
        menuList.addOnScrollListener(scrollListener);
        // Disabling motion-event splitting keeps a multi-touch gesture from being delivered to two
        // rows at once.
        menuList.setMotionEventSplittingEnabled(false);
    }

    /**
     * Fills each row with the platform image and the link status image, and sets a touch listener
     * on imgButton that drives the tint and the bind or unbind flow.
     */
    private AccountBindingItemDelegate platformDelegate = new AccountBindingItemDelegate() {

        @Override
        public int getItemViewLayoutId() {
            return UjTools.GetResourceId("layout", "view_account_binding_menu_item_v2");
        }

        @Override
        public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {

            holder.setImageResource("imgButton",
                    MarsImageManager.getPlatformImageId(
                            item.platformID,
                            MarsImageManager.PlatformImageType.Rectangle)
            );

            holder.setImageResource("imgBindingStatus",
                    MarsImageManager.getBindingStatusImageId(
                            item.isLinked()
                    )
            );

            holder.setButtonOnTouchListener(
                    "imgButton",
                    new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // ACTION_DOWN tints the button. ACTION_UP runs the action and then
                            // falls into the ACTION_CANCEL branch, so the tint is cleared whether
                            // the touch ends normally or is cancelled.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ImageButton button1 = (ImageButton) v;
                                    setPressedTint(button1.getDrawable(), 0x77000000);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // The id is read from the row's item at release time and
                                    // captured for the dialog callback.
                                    int platformID = item.platformID;

                                    // Bound platforms get a confirmation dialog; only the Positive
                                    // button calls unbindPlatform, and the neutral cancel button
                                    // does nothing.
                                    if (LoginMgr.Instance().IsBindPlatform(platformID)) {
                                        String title = UjTools.GetStringResource("unbind_alert_title");
                                        String content = UjTools.GetStringResource("user_center_already_linked_msg");
                                        String confirm = UjTools.GetStringResource("UjAlertDialogConfirm");
                                        String cancel = UjTools.GetStringResource("UjAlertDialogCancel");

                                        UjMaterialAlertDialog.AlertDialogEvent alertLisneter = new UjMaterialAlertDialog.AlertDialogEvent() {
                                            @Override
                                            public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType) {

                                                if (btnType == UjMaterialAlertDialog.ButtonType.Positive) {
                                                    unbindPlatform(platformID);
                                                }
                                            }
                                        };

                                        UjMaterialAlertDialog.getInstance()
                                                .createAlert(title, content, alertLisneter)
                                                .setPositiveButton(confirm)
                                                .setNeutralButton(cancel)
                                                .show();
                                    } else if (platformID == 9 || PlatformMgr.Instance().isRegister(platformID)) {
                                        // Platform 9 reaches bindPlatform without the PlatformMgr
                                        // registration check.
                                        bindPlatform(platformID);
                                    } else {
                                        // Reached when the platform is neither bound nor
                                        // registered with PlatformMgr; the user sees a toast
                                        // instead of a bind attempt.
                                        UjLog.LogWarn("Platform[" + platformID + "] not initialized yet.");
                                        UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                                    }
                                    // fall through: the pressed tint is cleared on release too
                                case MotionEvent.ACTION_CANCEL:
                                    ImageButton button = (ImageButton) v;
                                    clearPressedTint(button.getDrawable());
                                    break;
                                default:
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the view's own touch
                            // handling still runs.
                            return false;
                        }
                    }
            );
        }
    };

    /**
     * Each handled id follows one pattern. When LoginMgr is in LOGIN_SUCCESS, it calls that
     * platform's bind method and returns; otherwise it stores the matching ACTION_BIND value with
     * SetActionAfterLogin and calls LoginByHashAccountId. Ids without a case, and 9, do nothing
     * beyond the debug log.
     */
    private void bindPlatform(int platformId) {
        UjLog.LogDebug("doBindPlatform : " + platformId);

        switch (platformId) {
            case 9:
                break;
            case 1:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {

                    LoginMgr.Instance().BindByFacebook();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                LoginMgr.Instance().LoginByHashAccountId();

                break;
            case 3:
                // SignOut runs before the login check, so it happens on both the direct bind and
                // the deferred path.
                GooglePlatform.Instance().SignOut();

                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().BindByGooglePlay();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().BindByTwitter();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 23:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().BindByApple();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 22:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // Platform 22 goes through the generic BindBySNS with id 22, 0 and an empty
                    // string array.
                    LoginMgr.Instance().BindBySNS(22, 0, new String[]{});
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors bindPlatform: it unbinds directly when LOGIN_SUCCESS, and otherwise sets an
     * after-login action and starts a hash-account login; 9 and unlisted ids only log.
     */
    private void unbindPlatform(int platformId) {
        UjLog.LogDebug("doUnBindPlatform : " + platformId);
        switch (platformId) {
            case 9:
                break;
            case 1:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().UnBindFacebook();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 23:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().UnBindApple();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 3:
                // As in bindPlatform, the Google sign-out happens before either branch.
                GooglePlatform.Instance().SignOut();

                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().UnBindGooglePlay();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 6:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().UnBindTwitter();
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            case 22:
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // Unbinding 22 uses the generic UnBindSNS with a null second argument.
                    LoginMgr.Instance().UnBindSNS(22, null);
                    return;
                }

                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                LoginMgr.Instance().LoginByHashAccountId();
                break;
            default:
                break;
        }
    }
}
