/*
 * Shows SingleSocialMediaItem values in a RecyclerView; context and list pass straight to
 * UJRViewAdapterBase, whose added delegates supply item layout and binding.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.List;

public class UJSocialMediaItemAdapter extends UJRViewAdapterBase<SingleSocialMediaItem> {
    public UJSocialMediaItemAdapter(Context context, List<SingleSocialMediaItem> data) {
        super(context,data);
    }
}
