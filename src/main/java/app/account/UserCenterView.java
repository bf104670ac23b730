/*
 * Shows the user center menu as a RecyclerView list and sends each tapped item to another frame, a
 * panel or a web page. setupList builds the items from the menu types 0 to 13 that MarsDefines
 * reports as enabled. onCreateView runs setupList whenever the view is shown or receives new
 * arguments, so each of those events installs a fresh adapter. The click listener reads the tapped
 * item's menuType and dispatches to binding, account management, news, fan pages, a StartUJWeb
 * page, the FAQ, the privacy or agreement page, or the login frames.
 */
package app.account;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.social.SocialLink;
import app.prefs.PrefsStore;
import app.ui.AccountDialogManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

import character.PlayerCharactor;
import pribevan.marssdk.ujcast.AccountInfoFrame;

public class UserCenterView extends AccountInfoFrame
{
    private UJUserCenterItemAdapter menuAdapter = null;
    /**
     * Dispatch uses menuType rather than the list position, because disabled types are skipped and
     * the positions shift. Types 8 and 10 to 13 have no case here, so tapping them does nothing.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View v, UJRViewHolder holder, int position) {
            SingleUserCenterItem item = (SingleUserCenterItem)menuAdapter.getItem(position);
            switch(item.menuType){
                case 0:
                    AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_ACCOUNT_BINDING);
                    break;
                case 1: {
                    AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_ACCOUNT_MANGEMENT);
                    break;
                }
                case 2:{
                    MarsPlatform.OpenNewsPanel();
                    break;
                }
                case 3:{

                    // With no fan pages the default page opens, with more than one a chooser
                    // opens, and with exactly one it opens directly.
                    if(SocialMedia.getInstance().getLinks() == null || SocialMedia.getInstance().getLinks().isEmpty()){
                        // A new item of type 3 supplies the menu title shown with the default fan
                        // page.
                        SingleUserCenterItem fbItem = new SingleUserCenterItem(3);
                        MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, fbItem.getMenuTitle());
                    }
                    else if(SocialMedia.getInstance().getLinks().size() > 1){
                        MarsPlatform.OpenFanPagePanel();
                    }
                    else{
                        SocialMedia.openLink((SocialLink) SocialMedia.getInstance().getLinks().get(0));
                    }
                    break;
                }
                case 4: {

                    // A player who is not logged in is sent through hash-account login instead.
                    // The UI flag and the follow-up action are stored in the login manager before
                    // the login starts.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }
                    else {
                        // If the character is not initialized or its ID is empty, the shown user
                        // name is sent with empty server and character IDs. Otherwise the
                        // character's name, server ID and ID are sent. "5" is passed unchanged in
                        // both cases.
                        if(!PlayerCharactor.getInstance().isInitialized() || PlayerCharactor.getInstance().getCharacterId().equals("")) {
                            String char_name = userNameText.getText().toString();
                            PribevanPlatform.StartUJWeb(char_name, "", "5", "");
                        }
                        else
                            PribevanPlatform.StartUJWeb(PlayerCharactor.getInstance().getCharacterName(), PlayerCharactor.getInstance().getServerId(), "5", PlayerCharactor.getInstance().getCharacterId());
                    }
                    break;
                }
                case 5:{
                    MarsPlatform.OpenFaqPanel();
                    break;
                }
                case 6: {
                    String privateUrl = PrefsStore.getInstance().getPrivacyUrl(UjTools.GetSDKLanguage());
                    UjLog.LogErr(privateUrl);
                    openWebPage(UjTools.GetStringResource("privacyPolicy"), privateUrl);
                    break;
                }
                case 7:{
                    String rule = PrefsStore.getInstance().getAgreementUrl(UjTools.GetSDKLanguage());
                    openWebPage(UjTools.GetStringResource("provisiontext"), rule );
                    break;
                }
                case 9:{
                    // A CLIENT_UI_TYPE of 1 opens the login input frame; any other value opens the
                    // main login frame.
                    if(MarsDefine.CLIENT_UI_TYPE == 1) {
                        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_INPUT);
                    }
                    else {
                        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_MAIN);
                    }
                    break;
                }
            }
        }
    });
    public UserCenterView(Object[] params) {
        super("view_user_center", params);
        show();
    }

    private void openWebPage(String title, String url){
        // The open-URL frame takes positional arguments: the URL, the title, then the layout name
        // view_webview_embedded.
        String[] data = {url, title, "view_webview_embedded"};
        AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_OPEN_URL,data);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Both showing and receiving arguments rebuild the list through onCreateView.
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] params)
    {
        super.onArgsReceived(params);
        onCreateView();
    }

    /**
     * Rebuilt on every show and refresh: a new adapter replaces the old one, while the divider and
     * the scroll listener are attached only once.
     */
    protected void setupList(){

        setTitle(UjTools.GetStringResource("title_user_center"));

        List<SingleUserCenterItem> items = new ArrayList<SingleUserCenterItem>();
        // Types 0 to 13 are tried in ascending order, so the list follows the type number. Only
        // types that MarsDefines enables are added, and only type 0 shows its linked status.
        for(int i = 0; i < 14; i++) {
            if(MarsDefines.isEnabledPlatform(i)){
                SingleUserCenterItem item = new SingleUserCenterItem(i);
                if(item.menuType == 0)
                    item.enableLinkedStatus = true;

                items.add(item);
            }
        }
        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), items);
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        float percentage;

        // Item height is a fraction that depends on orientation: 0.32 in landscape and 0.16
        // otherwise.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            percentage = 0.32f;
        }
        else
        {
            percentage = 0.16f;
        }
        menuAdapter.setItemHeightPercent(percentage);
        RecyclerView menuList = (RecyclerView) findView("list_menu");
        if (menuList.getItemDecorationCount() == 0)
            menuList.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        menuList.setAdapter(menuAdapter);
        menuList.removeOnScrollListener(scrollListener);
        menuList.addOnScrollListener(scrollListener);
        // With splitting off, touches are not split across child views, so two fingers cannot
        // press two items at once.
        menuList.setMotionEventSplittingEnabled(false);
    }

    @Override
    protected void onCreateView()
    {
        super.onCreateView();

        setupList();

        // The notify call runs only when at least one menu type is enabled.
        if(menuAdapter != null && menuAdapter.getItemCount() > 0)
            menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
