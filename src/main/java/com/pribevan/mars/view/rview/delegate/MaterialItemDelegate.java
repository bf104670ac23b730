/*
 * Binds a SingleMaterialItem into the shared material item layout: start icon, title text and an
 * optional end icon. The three view names kept in fields must match IDs in that layout, because
 * the holder looks views up by these strings. Every item is accepted, and drawables are resolved
 * by name through UjTools.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleMaterialItem;

public class MaterialItemDelegate implements UJRViewItemDelegateBase<SingleMaterialItem> {

    private final String iconViewId = "iconImage";
    private final String titleViewId = "textTitle";
    private final String endIconViewId = "endIconImage";

    @Override
    public boolean isForViewType(SingleMaterialItem item, int position) {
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
    public void fillItem(UJRViewHolder holder, SingleMaterialItem item, int position) {
        holder.setImageResource(iconViewId, UjTools.GetResourceId("drawable",item.getStartIconName()));
        holder.setTextOfMaterialTextView(titleViewId,item.getTitleName());
        // isShowEndIconImage returns a drawable name, not a boolean. It must be non-null, because
        // equals is called on it.
        String showResName = item.isShowEndIconImage();
        // On an empty name the end image is not touched, so it keeps what the layout or an earlier
        // bind set.
        if(!showResName.equals(""))
            holder.setImageResource(endIconViewId, UjTools.GetResourceId("drawable",showResName));
    }
}
