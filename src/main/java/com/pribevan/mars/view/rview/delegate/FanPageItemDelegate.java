/*
 * Fills a fan page menu row from a SingleFanPageItem's menuType. The title and icon name come from
 * static lookups on SingleFanPageItem. The text size given to the constructor is applied to the
 * title on every bind.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleFanPageItem;

public class FanPageItemDelegate implements UJRViewItemDelegateBase<SingleFanPageItem> {

    /**
     * Fixed for the delegate's lifetime and passed to holder.setTextSize on every bind.
     */
    private final float textSize;

    public FanPageItemDelegate(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public boolean isForViewType(SingleFanPageItem item, int position) {
        return true;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_fanpage_menu_item");
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleFanPageItem item, int position) {
        // Both lookups take only menuType, so any two items with the same menuType render the same
        // title and icon.
        holder.setText("textItemName", SingleFanPageItem.getMenuTitle(item.menuType)).setImageResource("imgIcon", UjTools.GetResourceId("drawable", SingleFanPageItem.getIconName(item.menuType)));

        holder.setTextSize("textItemName", this.textSize);
    }
}
