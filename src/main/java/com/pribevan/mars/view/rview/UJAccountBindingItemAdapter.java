/*
 * An adapter for a list of SinglePlatformItem rows; it passes the context and items to
 * UJRViewAdapterBase and adds nothing of its own.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem>
{
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> datas) {
        super(context,datas);
    }

}
