package com.pribevan.mars.bridge;

import com.pribevan.mars.LocalNotification.LocalNotificationPlugin;

/**
 * 推播功能
 */
public class NotificationBridge {

    private static NotificationBridge instance;

    /**
     * 推播
     * @return  The instance of NotificationBridge
     */
    public static NotificationBridge getInstance(){

        // Lazy and unsynchronized; the bridge holds no state, so a duplicate instance is harmless.
        if (instance == null) {
            instance = new NotificationBridge();
        }
        return instance;
    }

    /**
     * 確認推播狀態
     * @return true: 開啟
     */
    public boolean areNotificationsEnabled()
    {
        return LocalNotificationPlugin.Instance().areNotificationsEnabled();
    }

    /**
     * 推播是否暫停
     * @return true: 暫停
     */
    public boolean areNotificationsPaused()
    {
        return LocalNotificationPlugin.Instance().areNotificationsPaused();
    }

    /**
     * 取得推播權限確認畫面
     * @param silent    是否彈出確認畫面
     */
    public void getNotificationPermission(boolean silent)
    {
        LocalNotificationPlugin.Instance().getNotificationPermission(silent);
    }

    /**
     * 是否需要執行執行階段權限
     * @return	true: 需要
     */
    public boolean hasRuntimePermissionSupported()
    {
        return LocalNotificationPlugin.Instance().hasRuntimePermissionSupported();
    }

    /**
     * 推播一般推播
     * @param tag 推播標籤
     * @param id 推播Id
     * @param title 推播的Title
     * @param message 推播的內容
     * @param ticker 推播的Ticker
     * @param delay 延遲推播時間
     */
    public void registerNotify(String tag, int id, String title, String message, String ticker, long delay)
    {
        LocalNotificationPlugin.Instance().registerNotify(tag, id, title, message, ticker, delay);
    }
    /**
     * 推播圖片推播
     * @param tag 推播標籤
     * @param id 推播Id
     * @param title 推播的Title
     * @param message 推播的內容
     * @param ticker 推播的Ticker
     * @param delay 延遲推播時間
     * @param image 推播圖片
     */
    public void registerNotifyWithImage(String tag, int id, String title, String message, String ticker, long delay, byte[] image)
    {
        LocalNotificationPlugin.Instance().registerNotifyWithImage(tag, id, title, message, ticker, delay, image);
    }

    /**
     * 網址推播
     * @param tag 推播標籤
     * @param id 推播Id
     * @param title 推播的Title
     * @param message 推播的內容
     * @param ticker 推播的Ticker
     * @param delay 延遲推播時間
     * @param urlString 網址
     */
    public void registerNotifyWithURL(String tag, int id, String title, String message, String ticker, long delay, String urlString)
    {
        LocalNotificationPlugin.Instance().registerNotifyWithURL(tag, id, title, message, ticker, delay, urlString);
    }

    /**
     * 大圖片推播
     * @param tag 推播標籤
     * @param id 推播Id
     * @param message 推播的內容
     * @param delay 延遲推播時間
     * @param bigPicture 巨大圖片
     * @param icon 圖片
     * @param largeIcon 大圖示
     */
    public void registerBannerNotify(String tag, int id, String message, long delay, byte[] bigPicture, byte[] icon, byte[] largeIcon)
    {
        LocalNotificationPlugin.Instance().registerBannerNotify(tag, id, message, delay, bigPicture, icon, largeIcon);
    }
    /**
     * 刪除單個推播
     * @param id    推播Id
     */
    public void cancelNotify(int id)
    {
        LocalNotificationPlugin.Instance().cancelNotify(id);
    }
    /**
     * 刪除所有推播
     */
    public void cancelAllNotify()
    {
        LocalNotificationPlugin.Instance().cancelAllNotify();
    }

    //----------推播通道-----------
    /**
     * 創通道群組
     * @param id 通道群組Id
     * @param name 通道群組名稱
     * @param description 說明
     */
    public void createChannelGroup(String id, String name, String description){
        LocalNotificationPlugin.Instance().createChannelGroup(id, name, description);
    }
    /**
     * 刪除通道群組
     * @param channelGroupId 通道群組Id
     */
    public void deleteChannelGroup(String channelGroupId){
        LocalNotificationPlugin.Instance().deleteChannelGroup(channelGroupId);
    }
    /**
     * 取得通道群組
     * @return 所有的通道群組
     */
    public String[] getAllGroup(){
        return LocalNotificationPlugin.Instance().getAllGroup();
    }
    /**
     * 創建通道
     * @param channelId 通道Id
     * @param channelName 通道名稱
     * @param importance 推播等級
     * @param channelGroupId 該通道群組Id
     */
    public void createChannel(String channelId, String channelName, int importance, String channelGroupId){
        LocalNotificationPlugin.Instance().createChannel(channelId, channelName, importance, channelGroupId);
    }
    /**
     * 刪除通道
     * @param channelId 通道Id
     */
    public void deleteChannel(String channelId){
        LocalNotificationPlugin.Instance().deleteChannel(channelId);
    }
    /**
     * 取得所有推播通道資訊
     * @return 通道資訊
     */
    public String[] getAllChannel(){
        return LocalNotificationPlugin.Instance().getAllChannel();
    }
    /**
     * 取得通道群組資訊
     * @param channelId 通道Id
     * @return 群組資訊
     */
    public String checkChannelParentGroup(String channelId){
        return LocalNotificationPlugin.Instance().checkChannelParentGroup(channelId);
    }

    /**
     * Events Callback.
     */
    public static ICallbackEvent Callback = null;
    /**
     * Every callback has an empty default, so an implementer may ignore permission results it does
     * not need.
     */
    public interface ICallbackEvent {

        /**
         * 允許推播的權限
         */
        default void OnNotificationPermissionAllow()
        {

        }
        /**
         * 不允許推播的權限
         */
        default void OnNotificationPermissionDontAllow()
        {

        }
        /**
         * 拒絕推播的權限
         */
        default void OnNotificationPermissionDenied()
        {

        }
        /**
         * 取消推播的權限彈窗
         */
        default void OnNotificationPermissionCancel()
        {

        }
    }
}
