/*
 * Shows SingleMaterialItem values in a RecyclerView; context and list pass straight to
 * UJRViewAdapterBase, whose added delegates supply layout and binding.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleMaterialItem;

import java.util.List;

public class UJMaterialItemAdapter extends UJRViewAdapterBase<SingleMaterialItem>
{
    public UJMaterialItemAdapter(Context context, List<SingleMaterialItem> datas) {
        super(context,datas);
    }
}
