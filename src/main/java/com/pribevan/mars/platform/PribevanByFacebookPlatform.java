package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentMgr;

import app.facebook.FacebookManager;

/**
 * Login platform backed by FacebookLoginManager. Unlike the other platforms, it registers no
 * message handlers.
 */
public class PribevanByFacebookPlatform
	extends BasePlatform<PribevanByFacebookPlatform>
{
	private static PribevanByFacebookPlatform		instance		= null;

	public static PribevanByFacebookPlatform Instance()
	{
		if (null == instance) {
			instance = new PribevanByFacebookPlatform();
		}
		return instance;
	}

	public PribevanByFacebookPlatform()
	{
		super(16);
	}



	/** Initialize platform resources.
	 * @param InitParamObject initialize parameter object
	 * @return always true */
	@Override
	protected boolean DoInitialize(Object[] InitParamObject) {
		UjLog.LogInfo("PribevanByFacebookPlatform : do init");
		return true;
	}

	/** Try logging in to platform via specified account.
	 * @param LoginParamObject specified login account
	 * @return false while the network sender is not ready, otherwise true */
	@Override
	protected boolean DoLogin(Object[] LoginParamObject) {
		if(!NetworkAgentMgr.getInstance().checkNetworkAvailable()) {
			return false;
		}

		UjLog.LogInfo("PribevanByFacebookPlatform : do login");

		String[] loginParams = (String[])LoginParamObject;
		// Passes the same 16 that the constructor gives to the base class.
		FacebookManager.getInstance().forceLogin(loginParams, 16);

		return true;
	}

	@Override
	protected PribevanByFacebookPlatform V_Self() {
		return this;
	}
}
