/*
 * Shows the SocialMedia links as a list and opens a link when its row is tapped. Every
 * onCreateView rebuilds the list, and it runs both when the screen is shown and when new args
 * arrive. setupList wraps each SocialLink in a SingleSocialMediaItem, creates a fresh adapter over
 * them, sizes rows by orientation and attaches the adapter to the list_menu RecyclerView. The
 * click listener reads items back from whichever adapter socialMediaAdapter currently holds.
 */
package app.account;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;
import app.social.SocialLink;
import pribevan.marssdk.ujcast.AccountInfoFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Fan page screen listing the social media links.
 */
public class FanPageScreen extends AccountInfoFrame {

    /**
     * Replaced by each setupList call. The click listener resolves tapped positions against this
     * field, so it must point at the adapter currently set on the RecyclerView.
     */
    private UJSocialMediaItemAdapter socialMediaAdapter;

    /**
     * Creates a FanPageScreen.
     * @param args screen arguments
     */
    public FanPageScreen(Object[] args) {
        super("view_fanpage", args);
        // Field initializers such as socialMediaClickListener run after the super constructor
        // returns and before this line, so the listener exists by the time show() runs.
        show();
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) findView("list_menu");
        List<SingleSocialMediaItem> itemList = new ArrayList<>();
        // The cast assumes getLinks returns an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<SocialLink> socialMediaData =
                (ArrayList<SocialLink>) SocialMedia.getInstance().getLinks();
        for (SocialLink socialMedia : socialMediaData) {
            itemList.add(new SingleSocialMediaItem(socialMedia));
        }
        socialMediaAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), itemList);
        socialMediaAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getAccountIdTextSize()));
        socialMediaAdapter.setOnItemClickListener(socialMediaClickListener);
        socialMediaAdapter.setRecyclerView(recyclerView);
        // The landscape row height fraction, 0.32f, is twice the portrait one, 0.16f.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            socialMediaAdapter.setItemHeightPercent(0.32f);
        } else {
            socialMediaAdapter.setItemHeightPercent(0.16f);
        }
        // addItemDecoration and addOnScrollListener add to the RecyclerView rather than replace,
        // so the divider is added only once and the listener is removed before it is added again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        }
        recyclerView.setAdapter(socialMediaAdapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setMotionEventSplittingEnabled(false);
    }

    /**
     * Wrapped by the base frame's throttleItemClick before it becomes the adapter's listener. The
     * tapped position indexes into socialMediaAdapter's items, each holding the SocialLink passed
     * to SocialMedia.openLink.
     */
    private UJRViewAdapterBase.OnItemClickListener socialMediaClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            SingleSocialMediaItem item = (SingleSocialMediaItem) socialMediaAdapter.getItem(position);
            SocialMedia.openLink(item.socialMediaData);
        }
    });

    @Override
    public void onShown() {
        super.onShown();
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] object) {
        super.onArgsReceived(object);
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setTitle();
        setupList();
        // The adapter was just built by setupList, so this refresh runs only when the link list
        // produced at least one item.
        if (socialMediaAdapter != null && socialMediaAdapter.getItemCount() > 0) {
            socialMediaAdapter.notifyDataSetChanged();
        }
    }

    protected void setTitle() {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }
}
