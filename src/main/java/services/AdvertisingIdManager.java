/*
 * Gets the device advertising ID through an optional ad library class loaded by reflection and
 * keeps it in PrefsDictionary under "mars_aaid", which getAdvertisingId reads. With
 * MarsDefine.USE_SYSTEM_DATA on, the value is mirrored in SystemSettings under "SYS_mars_aaid",
 * and the constructor and syncSystemData reconcile the two stores. A fetch runs on an
 * ExecutorAsyncTask that calls the library's getAdvertisingIdInfoAsync, and the answer arrives
 * later through the shared callback.
 */
package services;

import android.Manifest;
import android.content.Context;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.extensions.MarsExtensionBridge;
import com.pribevan.mars.extensions.shared.UjAdmobCaller;

import app.data.PrefsDictionary;
import app.data.SystemSettings;
import reflection.ReflectionHelper;

import java.lang.reflect.Method;

public class AdvertisingIdManager {

	private final UjAdmobCaller.IAAIDCallback callback = new UjAdmobCaller.IAAIDCallback() {
		@Override
		public void OnAAIDReceived(boolean isLimitAdTracking, String aaid) {
			limitAdTracking = isLimitAdTracking;
			if (aaid.isEmpty()) {
				return;
			}
			advertisingId = aaid;
			logger.LogDebug("OnAAIDReceived : " + advertisingId);
			PrefsDictionary.getInstance().putString("mars_aaid", advertisingId);
		}
	};
	private static AdvertisingIdManager instance;
	private boolean limitAdTracking;
	private String advertisingId;

	private ReflectionHelper reflector;

	private final static String[] storagePermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[]{
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	} : new String[0];

	private final UjSimpleLog logger = new UjSimpleLog("MARS-AdvertisingId");

	public AdvertisingIdManager() {
		advertisingId = "";
		limitAdTracking = false;
		logger.LogDebug("UjAdvertisingId create.");
		try {
			reflector = ReflectionHelper.create()
				.setPackageName("com.pribevan.mars.thirdparty.extensions.admoblib")
				.setClassName("UjAdvertisingIdClient")
				.loadInstance();
		} catch (Exception exception) {
			logger.LogErr("Create advertisingIdClient reflector failed.", exception);
		}
		// Work starts only when no ID is stored. A non-empty system value is copied in first; only
		// without one does a fetch start, and only if the library class loaded.
		if (PrefsDictionary.getInstance().getString("mars_aaid", "").isEmpty()) {
			if (MarsDefine.USE_SYSTEM_DATA && !SystemSettings.getInstance().getValue("SYS_mars_aaid").isEmpty()) {
				PrefsDictionary.getInstance().putString("mars_aaid", SystemSettings.getInstance().getValue("SYS_mars_aaid"));
			} else if (isSupported()) {
				new FetchAdvertisingIdTask().execute(new String[0]);
			}
		}
	}

	public static AdvertisingIdManager getInstance() {
		if (instance == null) {
			instance = new AdvertisingIdManager();
		}
		return instance;
	}

	public void syncSystemData() {
		if (!MarsDefine.USE_SYSTEM_DATA) {
			return;
		}
		if (!PermissionManager.Instance().CheckPermissions(storagePermissions)) {
			return;
		}
		// When both values are set and differ, the system value wins. When only the stored ID
		// exists, it is copied into the system settings. When both are empty or equal, nothing
		// changes.
		if (!SystemSettings.getInstance().getValue("SYS_mars_aaid").isEmpty() &&
			!PrefsDictionary.getInstance().getString("mars_aaid", "").equals(SystemSettings.getInstance().getValue("SYS_mars_aaid"))) {
			PrefsDictionary.getInstance().putString("mars_aaid", SystemSettings.getInstance().getValue("SYS_mars_aaid"));
		} else if (SystemSettings.getInstance().getValue("SYS_mars_aaid").isEmpty() && !PrefsDictionary.getInstance().getString("mars_aaid", "").isEmpty()) {
			SystemSettings.getInstance().setValue("SYS_mars_aaid", PrefsDictionary.getInstance().getString("mars_aaid", ""));
		}
	}

	public String getAdvertisingId() {
		return PrefsDictionary.getInstance().getString("mars_aaid", "");
	}

	public boolean checkSupported(boolean sendErrorCallback) {
		boolean supported = isSupported();
		if (!supported) {
			logger.LogInfo("AdvertisingId is not supported");
			if (sendErrorCallback) {
				MarsExtensionBridge.sendExtensionNotAvailableCallback("201");
			}
		}
		return supported;
	}

	public boolean isLimitAdTracking() {
		return limitAdTracking;
	}

	public void resetAdvertisingId() {
		advertisingId = "";
		// The singleton is dropped before the permission check, so the next getInstance builds a
		// fresh manager even if this call returns early. The fetch below runs on this old object
		// and stores the new ID through its callback.
		instance = null;
		if (!PermissionManager.Instance().CheckPermissions(storagePermissions)) {
			return;
		}
		SystemSettings.getInstance().setValue("SYS_mars_aaid", "");
		PrefsDictionary.getInstance().putString("mars_aaid", "");
		new FetchAdvertisingIdTask().execute(new String[0]);
	}

	public boolean isSupported() {
		return reflector != null && reflector.isLoaded();
	}

	private class FetchAdvertisingIdTask extends ExecutorAsyncTask {
		/**
		 * Always returns an empty string, because the ID reaches the callback instead. Any
		 * failure, including a null reflector, is reported to the callback as (false, "").
		 */
		protected String fetchId(String... sth) {
			try {
				if (!reflector.isLoaded()) {
					logger.LogWarn("Get AdvertisingId is not supported");
					return "";
				}
				Method asyncMethod = reflector.getMethod("getAdvertisingIdInfoAsync", new Class[]{Context.class, UjAdmobCaller.IAAIDCallback.class});
				reflector.invokeMethod(asyncMethod, new Object[]{MarsMain.Instance().GetContext(), callback});
				return "";
			} catch (Exception exception) {
				logger.LogErr("getAdvertisingIdInfoAsync failed", exception);
				callback.OnAAIDReceived(false, "");
				return "";
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchId((String[]) params);
		}
	}
}
