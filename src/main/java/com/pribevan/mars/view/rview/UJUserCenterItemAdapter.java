/*
 * Shows SingleUserCenterItem values in a RecyclerView; context and list pass straight to
 * UJRViewAdapterBase, whose added delegates supply item layout and binding.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.List;

public class UJUserCenterItemAdapter extends UJRViewAdapterBase<SingleUserCenterItem>
{
    public UJUserCenterItemAdapter(Context context, List<SingleUserCenterItem> datas) {
        super(context,datas);
    }

}
