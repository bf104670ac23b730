package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform manager, to control all platform interfaces.
 * 
 * All platforms kept in the manager object, until the application quits.
 * Platform instances are created on first request.
 */
public class PlatformMgr
{
	/**
	 * Raw map keyed by autoboxed Integer platform ids.
	 */
	private final Map platforms;
	private static PlatformMgr instance;

	public static PlatformMgr Instance()
	{
		if (null == instance)
			instance = new PlatformMgr();

		return instance;
	}

	public PlatformMgr()
	{
		platforms = new HashMap();
	}

	/**
	 * Get a desired platform.
	 * 
	 * @param platId
	 *            The platform ID.
	 * @param param
	 *            The platform initiate parameter.
	 */
	public BasePlatform<?> Get(int platId, Object[]... param)
	{
		// An unknown id still runs Set with null, so later calls find the key and return null
		// without logging again.
		if (false == platforms.containsKey(platId))
		{
			BasePlatform<?> plat = null;

			if (1 == platId)
				plat = FacebookPlatform.Instance();
			else if (16 == platId)
				plat = PribevanByFacebookPlatform.Instance();
			else if (12 == platId)
				plat = XiaomiPlatform.Instance();
			else if (10 == platId)
				plat = PribevanPlatform.Instance();
			else if (13 == platId)
				plat = MarsPlatform.Instance();
			else if (19 == platId)
				plat = MobileMailPlatform.Instance();

			else if (3 == platId)
				plat = GooglePlatform.Instance();
			else if (23 == platId)
				plat = ApplePlatform.Instance();
			else if (6 == platId)
				plat = TwitterPlatform.Instance();

			else if (26 == platId)
				plat = DmmAppStorePlatform.Instance();
			else if (29 == platId)
				plat = ErolabsPlatform.Instance();

			else
				UjLog.LogInfo("PlatformMgr : Should not come here!");

			Set(platId, plat);
		}

		// Returns null for ids with no mapping; callers must check, as OnCreateUjOrder does.
		return (BasePlatform<?>) platforms.get(platId);
	}

	/**
	 * Create a desired platform order.
	 * 
	 * 
	 * @param platId
	 *            The platform ID.
	 * @param param
	 *            The platform pay parameter.
	 */
	public void OnCreateUjOrder(int platId, int productIdx, String cporderid, String[] param)
	{
		// Uses the no-parameter form of Get, so a platform created here is built without init
		// parameters.
		BasePlatform<?> plat = Get(platId);

		if (plat != null)
			plat.onCreateUjOrderResult(productIdx, cporderid, param);
	}

	/**
	 * Set a plugin to the manager.
	 * 
	 * @param platformId
	 *            The platform ID.
	 * @param platform
	 *            The platform object.
	 */
	public void Set(int platformId, BasePlatform<?> platform)
	{
		platforms.put(platformId, platform);
	}

	/**
	 * Is the platform registered.
	 * 
	 * @param platId
	 *            The platform ID.
	 */
	public boolean isRegister(int platId)
	{
		// Calling this creates and caches the platform as a side effect.
		return (null != Get(platId));
	}
}
