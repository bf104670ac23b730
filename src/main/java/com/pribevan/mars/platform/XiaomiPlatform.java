/*
 * Provides a platform whose initialize and login steps only write a log line and report success. A
 * single shared instance is created lazily and handed out by Instance().
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public class XiaomiPlatform extends BasePlatform<XiaomiPlatform>{
    private static XiaomiPlatform instance; // Instance

    /**
     * Builds the shared object on the first call and returns that same object on every later call.
     */
    public static XiaomiPlatform Instance() {
        if (instance == null) {
            instance = new XiaomiPlatform();
        }
        return instance;
    }
    public XiaomiPlatform() {
        // Unlike PribevanPlatform, this passes only a platform id and no message prefix.
        super(12);
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        UjLog.LogInfo("XiaomiPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        UjLog.LogInfo("XiaomiPlatform : do login");
        return true;
    }

    /**
     * Returns this object typed as XiaomiPlatform, matching the type argument given to
     * BasePlatform.
     */
    @Override
    protected XiaomiPlatform V_Self() {
        return this;
    }
}
