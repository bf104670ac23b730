/*
 * Bridges Instagram photo sharing: SharePhoto opens PlatformProxyActivity with the image path, and
 * the outcome message ids "1", "2" and "3" are paired with handler methods that forward to the
 * static Callback. The constructor gives each id and its reflected handler to AddMessageProcess,
 * so the handler names must match the strings passed to getDeclaredMethod. Callback is shared
 * static state that the host sets; while it is null, each outcome is only logged.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class InstagramPlatform extends BasePlatform
{
	
    /** Instagram Platform Callback Message */
    public static final String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static final String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static final String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    
	public static final int INSTAGRAM_SHAREPHOTO = 1;
	public static String SharePhoto_API = "SharePhoto";

	/**
	 * Static and shared by every instance; while it is null the handlers log an error and the
	 * result is dropped.
	 */
	public static MessageProcess Callback;
	private static InstagramPlatform instance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static InstagramPlatform Instance()
	{
		if(instance == null)
		{
			instance = new InstagramPlatform();
		}
		return instance;
	}

	public InstagramPlatform()
	{
		super("8");
		
		try
		{
            // getDeclaredMethod searches only the runtime class's own methods, so a renamed
            // handler or a subclass instance makes the lookup throw; the error is logged,
            // construction goes on, and any registrations after the failing one are skipped.
            AddMessageProcess(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getDeclaredMethod("MsgProcessOnSuccess", String[].class));
            AddMessageProcess(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getDeclaredMethod("MsgProcessOnCancel", String[].class));
            AddMessageProcess(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getDeclaredMethod("MsgProcessOnError", String[].class));
		}
		catch(NoSuchMethodException e)
		{
			UjLog.printStackTrace(e);
		}
	}

	@MarsMessageProcessTag(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG)
    private void MsgProcessOnSuccess(String[] value)
    {
        if (Callback != null)
        {
        	Callback.doInstagramCallbackOnSuccess(value);
        }
        else
        {
    		UjLog.LogErr("[Interface not implement exception] " + "Please implement an instance for InstagramPlatform.Callback " + "doInstagramCallbackOnSuccess");
        }
    }
    
	@MarsMessageProcessTag(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG)
    private void MsgProcessOnCancel(String[] value)
    {
        if (Callback != null)
        {
        	Callback.doInstagramCallbackOnCancel(value);
        }
        else
        {
    		UjLog.LogErr("[Interface not implement exception] " + "Please implement an instance for InstagramPlatform.Callback " + "doInstagramCallbackOnCancel");
        }
    }
    
	@MarsMessageProcessTag(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG)
    private void MsgProcessOnError(String[] value)
    {
        if (Callback != null)
        {
        	Callback.doInstagramCallbackOnError(value);
        }
        else
        {
    		UjLog.LogErr("[Interface not implement exception] " + "Please implement an instance for InstagramPlatform.Callback " + "doInstagramCallbackOnError");
        }
    }
    
	@Override
	protected Object V_Self()
	{
		return this;
	}
	
	@Override
	protected boolean DoInitialize(Object objs[])
	{
		return false;
	}

	@Override
	protected boolean DoLogin(Object objs[])
	{
		return false;
	}
	
    /**
     * Instagram Platform Message Process Interface
     */
    public interface MessageProcess
    {
    	void doInstagramCallbackOnCancel(String[] value);
    	void doInstagramCallbackOnError(String[] value);
    	void doInstagramCallbackOnSuccess(String[] value);
    }
    
	/**
	 * The launch goes through runOnUiThread, which runs it at once when called on the UI thread
	 * and posts it otherwise; path must be final so the anonymous Runnable can capture it.
	 */
	public static void SharePhoto(final String path)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				{
				Intent proxy = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				// The proxy receives the target package, the path unchanged, and protocol
				// INSTAGRAM_SHAREPHOTO, whose value is 1.
				bundle.putString("appPackage", "com.instagram.android");
				bundle.putString("imgPath", path);
				bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				proxy.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(proxy);
				}
			}
		});
	}
}
