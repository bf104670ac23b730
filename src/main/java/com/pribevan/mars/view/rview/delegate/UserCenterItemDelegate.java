/*
 * Fills a user center menu row in the shared material item layout: title, menu icon and an end
 * image. Most rows get an arrow. When linked status is enabled and menuType is 10, 11 or 12, the
 * end image shows the link status instead. For a linked item in that case, the row's enabled state
 * is also set through the holder. Icon IDs come from MarsImageManager using menuType and link
 * status.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

public class UserCenterItemDelegate  implements UJRViewItemDelegateBase<SingleUserCenterItem>  {

    private final float textSize;

    public UserCenterItemDelegate(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public boolean isForViewType(SingleUserCenterItem item, int position) {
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
    public void fillItem(UJRViewHolder holder, SingleUserCenterItem item, int position) {

        holder.setText("textTitle", item.getMenuTitle());

        // This ID comes straight from MarsImageManager by menuType, not from a drawable name.
        holder.setImageResource("iconImage", MarsImageManager.getMenuIconId(item.menuType));

        // The arrow is the default: it is used when linked status is off, or for any menuType
        // outside 10, 11 and 12, and binding stops there.
        if (!item.enableLinkedStatus || (item.menuType != 10 && item.menuType != 11 && item.menuType != 12)) {
            holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", "menu_icon_arrow"));
            return;
        }

        // Reached only for menuType 10, 11 or 12 with linked status enabled, so the status icon
        // replaces the arrow.
        holder.setImageResource("endIconImage", MarsImageManager.getStatusIconId(item.getLinkStatus()));

        // Only linked items change the row's enabled state. Unlinked rows are left with whatever
        // state the holder already had.
        if (item.getLinkStatus()) {
            boolean disableLink = (item.menuType == 11 || item.menuType == 10 || item.menuType == 12);
            if (item.menuType == 0) {
                return;
            }
            holder.setItemEnabled(disableLink);
        }
    }
}
