/*
 * Binds a SingleSocialMediaItem into the shared material item layout, using its title and start
 * icon only. The end icon is hidden and the title takes the text size given to the constructor.
 * Every item is accepted.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

public class SocialMediaItemDelegate  implements UJRViewItemDelegateBase<SingleSocialMediaItem>  {
    private final float textSize;

    public SocialMediaItemDelegate(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public boolean isForViewType(SingleSocialMediaItem item, int position) {
        return true;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_material_item");
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleSocialMediaItem item, int position) {
        // INVISIBLE keeps the end icon's space in the layout, so titles line up with material rows
        // that do show an end icon.
        holder.setVisibility("endIconImage", View.INVISIBLE);

        // The title is read directly from the item's socialMediaData field.
        holder.setText("textTitle", item.socialMediaData.title);
        holder.setTextSize("textTitle", this.textSize);

        holder.setImageResource("iconImage", UjTools.GetResourceId("drawable",item.getIconName()));
    }
}
