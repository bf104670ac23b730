/*
 * Binds a SinglePlatformItem into an account binding menu row: name text, platform icon, and a
 * status image picked by whether the platform is linked. It accepts every item, so it serves every
 * row of any list it is registered for. Layout and drawable resources are all resolved by name
 * through UjTools.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

public class AccountBindingItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        return true;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_account_binding_menu_item");
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem platform, int position) {
        holder.setText("textItemName", platform.getPlatformName()).setImageResource("imgIcon", UjTools.GetResourceId("drawable", platform.getPlatformIconName()));

        // The item supplies both the linked and the not-linked image names. The row picks one of
        // them and resolves it as a drawable.
        String imageName = platform.isLinked() ? platform.getPlatformLinkedImage() : platform.getPlatformNotLinkedImage();
        holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", imageName));
    }
}
