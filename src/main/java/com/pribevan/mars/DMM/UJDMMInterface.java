/*
 * Forwards DMM login, logout and token requests to whatever implementation has been placed in the
 * static UICallback and CheckCallback fields, through a lazily created singleton. Each forwarding
 * method first checks its callback. When the callback is null, the method logs a warning and
 * returns a fallback instead of calling it. The useDMM flag is only stored and read back here.
 */
package com.pribevan.mars.DMM;

import com.pribevan.mars.core.common.utils.UjLog;

public class UJDMMInterface {
    public interface UIAction {
        public void doLogin(String[] params);

        public void doLogout(String[] params);

        public void doUpdateToken(String[] params);
    }

    public interface CheckAction {
        public boolean isAccessTokenExpired();
        public boolean isAbleUpdateToken();
    }

    /**
     * Static, so one assignment serves the singleton; UI actions go through this field and status
     * queries go through CheckCallback.
     */
    public static UIAction UICallback;
    public static CheckAction CheckCallback;

    private static UJDMMInterface instance;
    private boolean useDMM = false;

    public static UJDMMInterface Instance() {
        if (instance == null)
            instance = new UJDMMInterface();
        return instance;
    }

    public void DMMLogin(String[] params) {
        if (UICallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            return;
        }
        UICallback.doLogin(params);
    }
    public void BindDMM(String[] params) {
        if (UICallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            return;
        }
    }
    public void DMMLogout(String[] params) {
        if (UICallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            return;
        }
        UICallback.doLogout(params);
    }
    public boolean DMMIsAccessTokenExpired() {
        if (CheckCallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            // Without a checker the token is reported as expired, so callers see the same state as
            // a real expiry.
            return true;
        }
        return CheckCallback.isAccessTokenExpired();
    }

    public void DMMUpdateToken(String[] params) {
        if (UICallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            return;
        }
        UICallback.doUpdateToken(params);
    }
    public boolean DMMIsAbleUpdateToken() {
        if (CheckCallback == null) {
            UjLog.LogWarn("missing msdk-dmm sdk, please check your project...");
            // Without a checker, updating is reported as impossible.
            return false;
        }
        return CheckCallback.isAbleUpdateToken();
    }
    public boolean GetUseDMM() {
        return useDMM;
    }
    public void SetUseDMM(boolean use){
        useDMM = use;
    }
}
