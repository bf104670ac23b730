/*
 * Platform with ID 21 and no class ID. Its initialize and login both return false, so
 * BasePlatform.Login always fails for it. It only reports binding through LoginMgr and stores a
 * display name and account UID in PrefsDictionary.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;

import app.data.PrefsDictionary;

public class GameCenterPlatform extends BasePlatform<GameCenterPlatform> {
    //Fields
    private static GameCenterPlatform instance;
    public static MessageProcess Callback;

    public GameCenterPlatform() {
        super(21);
    }
    //region Methods ---------------------------------------Methods---------------------------------------
    public static GameCenterPlatform Instance() {
        if(instance == null)
            instance = new GameCenterPlatform();
        return instance;
    }
    @Override
    protected GameCenterPlatform V_Self(){
        return this;
    }

    @Override
    protected boolean DoInitialize(Object[] args) {
        // Returning false makes the first Login return false. initialized is already set by then,
        // so later Logins reach DoLogin, which also returns false.
        return false;
    }

    @Override
    protected boolean DoLogin(Object[] args) {
        return false;
    }

    //endregion

    //region MessageProcess----------------------------------MessageProcess---------------------------------------
    public static boolean IsBindGameCenter() {
        // Counts as bound when the bind list has the key "_GC_", whatever its value.
        return LoginMgr.Instance().GetBindPlatformList().has("_GC_");
    }

    //endregion

    //region Get & Set--------------------------------Get & Set---------------------------------------
    public static String GetGameCenterDisplayName() {
        // Returns an empty string when no name has been stored.
        return PrefsDictionary.getInstance().getString("GameCenter_Display_Name", "");
    }

    public static void SetGameCenterDisplayName(String name) {
        PrefsDictionary.getInstance().putString("GameCenter_Display_Name", name);
    }

    public static void SetGameCenterAccountUID(String pos) {
        PrefsDictionary.getInstance().putString("GameCenter_Uid", pos);
    }

    public static String GetGameCenterAccountUID(){
        return PrefsDictionary.getInstance().getString("GameCenter_Uid", "");
    }

    //endregion

    //region inner class--------------------------------------------
    public interface MessageProcess {
    }
}
