/*
 * Builds the user center's menu list and routes each tapped item to the action for its menu type.
 * setupMenuList creates the adapter from the menu types 0 to 14 that MarsDefines enables and
 * attaches it to the list_menu RecyclerView. setupViews runs it on each refresh and updateArgs, so
 * the adapter is rebuilt every time, and the divider and scroll listener are removed before being
 * added again. itemClickListener reads the tapped item's menuType and then shows a LoginMessageHub
 * frame, opens a MarsPlatform panel or URL, starts customer service or login, or opens an embedded
 * web view through openEmbeddedWebview.
 */
package app.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;
import app.agreement.AgreementUrlProvider;
import app.fanpage.FanPage;
import app.fanpage.FanPageManager;
import app.login.layout.LoginMessageHub;
import app.passkey2.PasskeyActions;
import app.passkey2.PasskeyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName UserCenterView
 * @Description 用户中心界面逻辑类
 */
public class UserCenterView extends pribevan.marssdk.ujgeneric.ListPageBase {

    private UJUserCenterItemAdapter menuAdapter = null;
    /**
     * The position indexes the adapter built in setupMenuList, which is replaced on every setup.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {

        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            FrameManager frameManager;
            Object itemObj = UserCenterView.this.menuAdapter.getItem(position);
            // Items are dispatched by menuType, not by position, because the list holds only the
            // enabled types. Type 8 and any type above 9 have no action.
            int menuType = ((SingleUserCenterItem) itemObj).menuType;

            switch (menuType) {
                case 0:
                    // Go through passkey verification first when the bind page action is enabled
                    if (PasskeyManager.getInstance().hasAllowedCredentials()
                            && PasskeyActions.isActionEnabled("MSDK_BIND_PLATFORM_PAGE")) {
                        // No frame is shown on this path. It only starts loginWithPasskey with the
                        // player ID and the action name.
                        PasskeyManager.getInstance().loginWithPasskey(LoginMgr.Instance().GetPlayerID(),"MSDK_BIND_PLATFORM_PAGE",null);
                    } else {
                        frameManager = LoginMessageHub.getInstance();
                        frameManager.showFrameAsync(122);
                    }
                    break;
                case 1:
                    frameManager = LoginMessageHub.getInstance();
                    frameManager.showFrameAsync(121);
                    return;
                case 2:
                    MarsPlatform.OpenNewsPanel();
                    return;
                case 3:
                    // With no fan page list, the default fan page URL opens with item 3's menu
                    // title. With more than one page, the panel lists them. Otherwise the first
                    // page opens directly.
                    if (FanPageManager.getInstance().getFanPages() == null) {
                        MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(3).getMenuTitle());
                        return;
                    } else if (FanPageManager.getInstance().getFanPages().size() > 1) {
                        MarsPlatform.OpenFanPagePanel();
                        return;
                    } else {
                        FanPageManager.openFanPage((FanPage) FanPageManager.getInstance().getFanPages().get(0));
                        return;
                    }
                case 4:
                    // Logged-in players open customer service at once. Otherwise
                    // ACTION_OPEN_CUSTOM_SERVICE is stored in LoginMgr before login by hash
                    // account ID starts.
                    if (!LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                        PribevanPlatform.Instance().OpenCustomerServicePages(0, "");
                        return;
                    } else {
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                        return;
                    }
                case 5:
                    MarsPlatform.OpenFaqPanel();
                    return;
                case 6:
                    // The privacy and agreement items use the same URL provider as
                    // ReconfirmAgreementView, keyed by the current SDK language.
                    String privacyUrl = AgreementUrlProvider.getInstance().getPrivacyUrl(UjTools.GetSDKLanguage());
                    UjLog.LogErr(privacyUrl);
                    UserCenterView.this.openEmbeddedWebview(UjTools.GetStringResource("privacyPolicy"), privacyUrl);
                    return;
                case 7:
                    UserCenterView.this.openEmbeddedWebview(UjTools.GetStringResource("provisiontext"), AgreementUrlProvider.getInstance().getAgreementUrl(UjTools.GetSDKLanguage()));
                    return;
                case 9:
                    // Frame 114 when CLIENT_UI_TYPE is 1, otherwise frame 109.
                    if (MarsDefine.CLIENT_UI_TYPE == 1) {
                        frameManager = LoginMessageHub.getInstance();
                        frameManager.showFrameAsync(114);
                        return;
                    }
                    frameManager = LoginMessageHub.getInstance();
                    frameManager.showFrameAsync(109);
                    return;
                default:
                    return;
            }
        }
    });

    public UserCenterView(Object[] args) {
        super("view_user_center", args);
        initialize();
    }

    private void openEmbeddedWebview(String title, String url) {
        // Frame 120 reads the arguments by position: URL first, then title, then the layout name.
        String[] args = new String[3];
        args[0] = url;
        args[1] = title;
        args[2] = "view_webview_embedded";
        LoginMessageHub.getInstance().showFrameWithArgs(120, args);
    }

    @Override
    public void refresh() {
        // Unlike the other views, refresh here also calls the base refresh before rebuilding.
        super.refresh();
        setupViews();
    }

    @Override
    protected void updateArgs(Object[] args) {
        super.updateArgs(args);
        setupViews();
    }

    protected void setupMenuList() {
        setViewTitle(UjTools.GetStringResource("title_user_center"));
        List<SingleUserCenterItem> menuDataList = new ArrayList<>();
        // Checks each menu type 0 to 14 in order, so the list holds only enabled types in
        // ascending type order. Only type 0 shows a linked status.
        for (int i = 0; i < 15; i++) {
            if (MarsDefines.isUserCenterMenuEnabled(i)) {
                SingleUserCenterItem item = new SingleUserCenterItem(i);
                if (item.menuType == 0) {
                    item.enableLinkedStatus = true;
                }
                menuDataList.add(item);
            }
        }
        // A new adapter is made on every call, so item data and click handling follow the current
        // enabled set.
        this.menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), menuDataList);
        this.menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getHost()));
        this.menuAdapter.setOnItemClickListener(this.itemClickListener);
        // A getOrientation() value of 2 gives each item a 0.32 height share, twice the 0.16 used
        // otherwise.
        if (UjTools.getOrientation() == 2) {
            this.menuAdapter.setItemHeightPercent(0.32f);
        } else {
            this.menuAdapter.setItemHeightPercent(0.16f);
        }
        RecyclerView uj_rview_menu = (RecyclerView) findViewByName("list_menu");
        // Walks the decorations from the end, so removing one does not shift the indexes still to
        // be checked. With three decorations, d runs 2, 1, 0. Repeated calls leave a single
        // divider.
        for (int d = uj_rview_menu.getItemDecorationCount() - 1; d >= 0; d--) {
            if (uj_rview_menu.getItemDecorationAt(d) instanceof UJRViewItemDivider) {
                uj_rview_menu.removeItemDecorationAt(d);
            }
        }
        uj_rview_menu.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        uj_rview_menu.setAdapter(this.menuAdapter);
        // Removing before adding keeps scrollListener attached once, however often setupMenuList
        // runs.
        uj_rview_menu.removeOnScrollListener(scrollListener);
        uj_rview_menu.addOnScrollListener(scrollListener);
        // Turns off multi-touch splitting, so touches are not divided among several list items.
        uj_rview_menu.setMotionEventSplittingEnabled(false);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupMenuList();

        // setAdapter has already bound the new adapter. The notify runs only when the list has
        // items.
        if((null != this.menuAdapter) && (this.menuAdapter.getItemCount() > 0)) {
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
