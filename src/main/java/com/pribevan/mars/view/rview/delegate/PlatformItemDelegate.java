/*
 * Fills a login main menu row from a SinglePlatformItem with the platform name and a circle-style
 * platform icon. The icon is first set from the item's own icon name, then set again from
 * MarsImageManager using platformID. Every item is accepted.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

public class PlatformItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        return true;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_login_main_menu_item");
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem platform, int position) {
        holder.setText("textItemName", platform.getPlatformName()).setImageResource("imgIcon", UjTools.GetResourceId("drawable", platform.getPlatformIconName()));

        // The image name comes from platformID and the Circle type, not from the item's icon name.
        String imageName = MarsImageManager.getPlatformImageName(platform.platformID, MarsImageManager.PlatformImageType.Circle);
        // This replaces the drawable set on imgIcon above, so the circle image is the one shown.
        holder.setImageResource("imgIcon", UjTools.GetResourceId("drawable", imageName));

        // Set on every bind, so a recycled row whose title was hidden elsewhere shows it again.
        holder.setVisibility("textItemName", View.VISIBLE);
    }
}
