/*
 * Shows the configured fan pages as a tappable list, and a tap passes the chosen page's data to
 * FanPageManager.openFanPage. setupView sets the title through applyTitle, then loadSocialMedia
 * rebuilds the adapter from FanPageManager's current pages and binds it to the list_menu
 * RecyclerView. socialMediaAdapter is replaced on each rebuild and read by the click listener.
 */
package app.view;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.fanpage.FanPage;
import app.fanpage.FanPageManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujgeneric.ListViewBase;

public class FanPageView extends ListViewBase {
    private final UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener(new UJRViewAdapterBase.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position)
        {
            // The position is looked up in whichever adapter the last setupView built.
            SingleSocialMediaItem menuItem = (SingleSocialMediaItem) socialMediaAdapter.getItem(position);
            FanPageManager.openFanPage(menuItem.socialMediaData);
        }
    });
    private UJSocialMediaItemAdapter socialMediaAdapter;

    public FanPageView(Object[] data) {
        super("view_fanpage", data);
        initialize();
    }

    private void loadSocialMedia()
    {
        RecyclerView menuView = (RecyclerView) findViewByName("list_menu");
        List<SingleSocialMediaItem> items = new ArrayList<>();

        // Pages are read afresh on each rebuild, and list order follows the order getPages
        // returns; the result is cast to ArrayList.
        for (FanPage fanPage : (ArrayList<FanPage>) FanPageManager.getInstance().getPages())
        {
            items.add(new SingleSocialMediaItem(fanPage));
        }

        socialMediaAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), items);
        socialMediaAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getDelegateContext()));
        socialMediaAdapter.setOnItemClickListener(itemClickListener);
        socialMediaAdapter.setRecyclerView(menuView);

        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            socialMediaAdapter.setItemHeightPercent(0.32f);
        else
            socialMediaAdapter.setItemHeightPercent(0.16f);

        // Unlike the account menu, an existing divider is kept and reused, so rebuilds never stack
        // a second one.
        if (!hasDivider(menuView))
            menuView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        menuView.setAdapter(socialMediaAdapter);
        // Removing before adding keeps the shared scrollListener registered once across rebuilds.
        menuView.removeOnScrollListener(scrollListener);
        menuView.addOnScrollListener(scrollListener);
        menuView.setMotionEventSplittingEnabled(false);
    }

    /**
     * Returns true at the first UJRViewItemDivider found and false when the view has no such
     * decoration, including when it has none at all.
     */
    private static boolean hasDivider(RecyclerView view)
    {
        for (int i = 0; i < view.getItemDecorationCount(); i++)
            if (view.getItemDecorationAt(i) instanceof UJRViewItemDivider)
                return true;
        return false;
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

        applyTitle();
        loadSocialMedia();

        if(socialMediaAdapter != null && socialMediaAdapter.getItemCount() > 0)
            socialMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Protected, so a subclass can override it to set a different title before the list loads.
     */
    protected void applyTitle()
    {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }
}
