/*
 * Shows SingleFanPageItem values in a RecyclerView; context and list pass straight to
 * UJRViewAdapterBase, whose added delegates supply layout and binding.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleFanPageItem;

import java.util.List;

public class UJFanPageItemAdapter extends UJRViewAdapterBase<SingleFanPageItem> {

    public UJFanPageItemAdapter(Context context, List<SingleFanPageItem> datas) {
        super(context, datas);
    }
}
