/*
 * Acts as the account platform behind login and as a static front door that the application calls
 * for voice, image, web-page and account-panel features. The constructor maps each string message
 * code to a private handler through reflection, and each handler passes the message values to the
 * shared static Callback, or logs an error and drops the message when no Callback is set. Most
 * static methods forward to singletons such as VoiceRecorder, DSSManager, LoginMgr and
 * AccountDialogManager. Panels that need server settings first send a settings request and then
 * start WaitSettigs, which polls the shared MarsDefine.CLIENT_SETTING_STATUS on a background task
 * and afterwards calls a public _inner method through reflection. Callback must be assigned before
 * messages arrive, because messages handled while it is null are lost.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import app.ui.AccountDialogManager;
import app.data.ConfigData;
import app.data.SystemSettings;
import voice.VoicePlayer;
import app.prefs.PrefsStore;
import app.data.PlayerDataStore;
import services.AdvertisingIdManager;
import app.social.SocialLink;
import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.view.ViewDefine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

// Mars 登入的平台
public class MarsPlatform extends BasePlatform<MarsPlatform>
{
    ///////////////////////////////// Static //////////////////////////////////
    
    private static MarsPlatform instance = null;
	
	/**
	 * 是否已收到設定資料
	 */
	private static boolean settingComplete = false;

	// =================================================================================================================
	// Mars 内部使用的信息

    public static final String MARS_PLATFORM_TEST_MSG = "0";                        // 测试讯息
    /**
     * Each code below is a key that the constructor binds to one private handler, so a new code
     * needs both a constant and a registration line there; the values skip from "6" to "9".
     */
    public static final String MARS_PLATFORM_MSG_SUCCESS = "1";											// 登入成功
    public static final String MARS_PLATFORM_MSG_ERROR = "2";												// 登入失败
    public static final String MARS_PLATFORM_MSG_NET_ERROR = "3";                                            //网络错误
    public static final String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";                                     //绑定成功
    public static final String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";                                //修改成功
    public static final String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";          //密码已经被修改
    public static final String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";  				//附加協定。。。
    public static final String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";  				//清除帳號資料
    public static final String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "11"; 	// 聊天語音上傳結果
    public static final String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12"; 	// 語音播放完成
    public static final String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13"; 	// 語音播放發生錯誤
    public static final String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";  		//登入視窗關閉
    public static final String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";  //使用者拒絕給予錄音權限
    public static final String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";  // 語音權限未開啟
    public static final String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";  // 上傳個人圖片結果
    public static final String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";  // 聊天圖片上傳結果
    public static final String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";  // 是否需要顯示使用者遊戲規則更新通知
    /**
     * Still registered in the constructor, so messages with this code keep reaching
     * MsgProcessGetUJWebURL and the deprecated callback method.
     */
    @Deprecated
    public static final String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20"; // 拿取網址，ex.FAQ, News, CustomerService
    public static final String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "21";    //解除绑定成功
	public static final String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "22";	// 取得設定完成
    public static final String MARS_PLATFORM_MSG_NEED_RELOGIN = "23"; 				// 需要重新登入
    public static final String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "24";  // 玩家錄音與標籤上傳結果
    public static final String MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE = "25";  // 玩家錄音完成
    public static final String MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO = "26"; // 查詢使用者遊戲規則資訊回覆
    @Deprecated
    public static final String MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT = "27"; // 更新由GPG取得的玩家資訊結果
    public static final String MARS_PLATFORM_MSG_ACCOUNT_DELETED = "28"; // 玩家帳號被刪除
    public static final String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS = "29"; // 玩家請求刪除帳號成功
    public static final String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE = "30"; // 玩家的刪除帳號請求失敗
    
    public static final String MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED = "31"; // MSDK初始化完成
    public static final String MARS_PLATFORM_MSG_INIT_MSDK_FAILED = "32"; // MSDK初始化失敗
    public static final String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS = "33"; // 回復帳號成功
    public static final String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE = "34"; // 回復帳號失敗
	public static final String MARS_PLATFORM_MSG_SHOW_MESSAGE = "35"; // 顯示訊息
	public static final String MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD = "36"; // 玩家進入猶豫期
	/**
	 * The handler for this code treats the first value as a module name and passes only the
	 * remaining values as parameters.
	 */
	public static final String MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE = "37"; // 該功能拓增模組遺漏
    
	// ===========================================================================================
    // Mars Callback
    
	public static MessageProcess Callback = null;
    
    /**
     * The receiver that the application implements for every dispatched message; each method gets
     * the raw values array of one message, except the extension method, which gets the module name
     * split off.
     */
    public interface MessageProcess
    {
    	void doMsgProcessDelegateBindSuccess(String[] values);
        void doMsgProcessDelegateUnBindSuccess(String[] values);
        void doMsgProcessPasswordModified( String[] values );
        void doMsgProcessPasswordHadBeenModified( String[] values );
        void doMsgProcessDelegateSuccess( String[] values );		// Activity的登入成功
        void doMsgProcessDelegateError( String[] values );		// Act上的登入错误
        void doMsgProcessDelegateNetError( String[] values );
        void doMsgProcessDelegateTest( String[] values );
        
        void doMsgProcessDelegateAdditionalProtocol( String[] values );
        void doMsgProcessClearUserInfo( String[] values );
        /**
         * The voice, image and personal-voice upload results each arrive under one code and are
         * split into a Success and a Fail method by the handler: a first value that parses to 1
         * goes to Success, and any other number goes to Fail.
         */
        void doMsgProcessVoiceMessageUploadSuccess( String[] values );
        void doMsgProcessVoiceMessageUploadFail( String[] values );

        /**
         * Reached from the code "24" handler; the recording methods below send "24" with a first
         * value of "0" when their checks fail, and that value lands here in Fail if the message is
         * dispatched back.
         */
        void doMsgProcessVoicePersonalUploadSuccess( String[] values );
        void doMsgProcessVoicePersonalUploadFail( String[] values );

        void doMsgProcessVoiceRecordComplete( String[] values );

        void doMsgProcessVoicePlayComplete( String[] values );
        void doMsgProcessVoicePlayError( String[] values );

        void doMsgProcessLoginViewClose( String[] values );
        void doMsgProcessUserCancelVoicePermission( String[] values );
        void doMsgProcessVoicePermissionDeny( String[] values );

        /**
         * Paired with doMsgProcessImagePersonalUploadFail; UploadPersonalImage reports its own
         * early failures under code "17" with a first value of "0".
         */
        void doMsgProcessImagePersonalUploadSuccess( String[] values );
        void doMsgProcessImagePersonalUploadFail( String[] values );
        void doMsgProcessImageMessageUploadSuccess( String[] values );
        void doMsgProcessImageMessageUploadFail( String[] values );

        void doMsgProcessUserRuleNeedUpdate( String[] values );
        /**
         * Deprecated, but the handler for code "20" still calls it, so an implementation must
         * still provide it.
         */
        @Deprecated
        void doMsgProcessGetUJWebURL ( String[] values );

		/**
		 * By the time this runs, settingComplete has already been set, so IsGetSettingComplete
		 * returns true inside the callback.
		 */
		void doMsgProcessGetSettingComplete( String[] values );
        void doMsgProcessNeedRelogin( String[] values );

		void doMsgProcessReplyUserRuleInfo( String[] values );
		@Deprecated
		void doMsgProcessSyncPGSDataResult( String[] values );
        void doMsgProcessAccountDeleted( String[] values );
        void doMsgProcessRequestDeleteAccountSuccess( String[] values );
        void doMsgProcessRequestDeleteAccountFailure( String[] values );
        
        void doMsgProcessInitMSDKCompleted( String[] values );
        void doMsgProcessInitMSDKFailed( String[] values );
        void doMsgProcessRequestRestoreAccountSuccess( String[] values );
        void doMsgProcessRequestRestoreAccountFailure( String[] values );
		void doMsgProcessAccountHesitationDeletionPeriod( String[] values );
		/**
		 * For values ["Ads", "a", "b"] this receives "Ads" and ["a", "b"]; a single-element
		 * message gives an empty parameter array.
		 */
		void doMsgProcessExtensionNotAvailable( String moduleName, String[] values );
    }

    ///////////////////////////////// Public //////////////////////////////////
	
    public static MarsPlatform Instance()
    {
    	// Lazily creates the single instance on the first call; every later call returns that same
    	// object, so the handler table built in the constructor is filled only once.
    	if( instance == null )
    		instance = new MarsPlatform();
    	
    	return instance;
    }
    
    ///////////////////////////////// Protected //////////////////////////////////
    
    @Override
    protected boolean DoInitialize( Object[] args )
	{
		// No setup is done here; initialization reports success at once.
		UjLog.LogInfo("MarsPlatform : do init");
		return true;
	}
    
    @Override
    protected boolean DoLogin( Object[] args )
	{
		UjLog.LogInfo("MarsPlatform : do login");
		// Expects args[0] to be the temporary user id and args[1] the encrypted password, both
		// Strings; fewer elements or other types throw before any request is sent.
		String tempUserID = (String)args[ 0 ];
		String passwordEnc = (String)args[ 1 ];
		// Joins the two values with a comma, so "abc" and "x9" become "abc,x9"; 13 is the same
		// number this platform passes as the second base constructor argument.
		LoginMgr.Instance().RequestHashedAccountIdBySnsV2( 13, tempUserID + "," + passwordEnc );
		return true;
	}

	@Override
	protected MarsPlatform V_Self()
	{
		// Returns this object typed as MarsPlatform so the generic base class can hand back the
		// concrete type.
		return this;
	}

	public MarsPlatform() 
    {
    	// The id "1" is the same first argument that the recording and upload methods below pass
    	// to MarsMain SendMessage when they report a failure.
    	super("1", 13 );
    	
    	// 注册消息处理
    	
    	try
		{
    		// getDeclaredMethod is used because every handler is private; each lookup needs the
    		// exact method name and a single String[] parameter, so renaming a handler without
    		// updating its string here throws NoSuchMethodException.
    		AddMessageProcess( MarsPlatform.MARS_PLATFORM_TEST_MSG, getClass().getDeclaredMethod("MsgProcessTest", new Class[]{String[].class}) );
    		AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, getClass().getDeclaredMethod("MsgProcessSuccess", new Class[]{String[].class}) );
    		AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_ERROR, getClass().getDeclaredMethod("MsgProcessError", new Class[]{String[].class}) );

			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getDeclaredMethod("MsgProcessDelegateBindSuccess", new Class[]{String[].class}) );
    		AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, getClass().getDeclaredMethod("MsgProcessPasswordModified", new Class[]{String[].class}) );

    		AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, getClass().getDeclaredMethod("MsgProcessPasswordHadBeenModified", new Class[]{String[].class}) );
			// Binds the net-error code "3" to MsgProcessNetError; the table, not the annotation on
			// the handler, decides which method this registration calls.
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, getClass().getDeclaredMethod("MsgProcessNetError", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getDeclaredMethod("MsgProcessAdditionalProtocol", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getDeclaredMethod("MsgProcessClearUserInfo", new Class[]{String[].class}) );

			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, getClass().getDeclaredMethod("MsgProcessVoiceMessageUploadResult", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, getClass().getDeclaredMethod("MsgProcessVoicePlayComplete", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, getClass().getDeclaredMethod("MsgProcessVoicePlayError", new Class[]{String[].class}) );

			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getDeclaredMethod("MsgProcessLoginViewClose", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, getClass().getDeclaredMethod("MsgProcessUserCancelVoicePermission", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, getClass().getDeclaredMethod("MsgProcessVoicePermissionDeny", new Class[]{String[].class}) );

			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, getClass().getDeclaredMethod("MsgProcessImagePersonalUploadResult", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, getClass().getDeclaredMethod("MsgProcessImageMessageUploadResult", new Class[]{String[].class}) );

			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, getClass().getDeclaredMethod("MsgProcessUserRuleNeedUpdate", new Class[]{String[].class}) );
			// The deprecated URL code is still bound, so its handler and callback stay reachable.
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL, getClass().getDeclaredMethod("MsgProcessGetUJWebURL", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS, getClass().getDeclaredMethod("MsgProcessDelegateUnBindSuccess", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, getClass().getDeclaredMethod("MsgProcessDelegateGetSettingComplete", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, getClass().getDeclaredMethod("MsgProcessDelegateNeedRelogin", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, getClass().getDeclaredMethod("MsgProcessDelegateVoicePersonalUploadResult", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, getClass().getDeclaredMethod("MsgProcessVoiceRecordComplete", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO, getClass().getDeclaredMethod("MsgProcessReplyUserRuleInfo", new Class[]{String[].class}) );
            // The deprecated sync code is still bound, matching the response to
            // RequestSyncPGSData.
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, getClass().getDeclaredMethod("MsgProcessSyncPGSDataResult", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_ACCOUNT_DELETED, getClass().getDeclaredMethod("MsgProcessAccountDeleted", new Class[]{String[].class}) );
            
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, getClass().getDeclaredMethod("MsgProcessRequestDeleteAccountSuccess", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, getClass().getDeclaredMethod("MsgProcessRequestDeleteAccountFailure", new Class[]{String[].class}) );
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, getClass().getDeclaredMethod("MsgProcessRequestRestoreAccountSuccess", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, getClass().getDeclaredMethod("MsgProcessRequestRestoreAccountFailure", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD, getClass().getDeclaredMethod("MsgProcessAccountHesitationDeletionPeriod", new Class[]{String[].class}) );
            
            AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, getClass().getDeclaredMethod("MsgProcessInitMSDKCompleted", new Class[]{String[].class}) );
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED, getClass().getDeclaredMethod("MsgProcessInitMSDKFailed", new Class[]{String[].class}) );
			// The last binding; a failed lookup on any earlier line skips everything after it, so
			// this code would then go unhandled.
			AddMessageProcess( MarsPlatform.MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE, getClass().getDeclaredMethod("MsgProcessExtensionNotAvailable", new Class[]{String[].class}) );
		}
		catch (NoSuchMethodException e)
		{
			// One missing method aborts the whole try block, leaving every code registered after
			// it without a handler; the exception is only logged.
			UjLog.printStackTrace( e );
		}
    }

	/**
	 * All handlers follow the same pattern: log an error naming the missing callback when Callback
	 * is null, otherwise pass the values straight through.
	 */
	@MarsMessageProcessTag(MARS_PLATFORM_TEST_MSG)
	private void MsgProcessTest(String[] args)
	{
		// Callback is a shared static, so this check runs on every message; there is no queue, and
		// a message arriving before assignment is not replayed.
		if( Callback == null )
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest" );
		}
		else
			Callback.doMsgProcessDelegateTest( args );
	}

	@MarsMessageProcessTag(MARS_PLATFORM_MSG_SUCCESS)
	private void MsgProcessSuccess(String[] args)
	{
		if( Callback == null )
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess" );
		}
		else
			Callback.doMsgProcessDelegateSuccess( args );
	}

	@MarsMessageProcessTag(MARS_PLATFORM_MSG_ERROR)
	private void MsgProcessError(String[] args)
	{
		if( Callback == null )
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError" );
		}
		else
			Callback.doMsgProcessDelegateError( args );
	}

	@MarsMessageProcessTag(MARS_PLATFORM_MSG_BIND_SUCCESS)
	private void MsgProcessDelegateBindSuccess(String[] args)
	{
		if( Callback == null )
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess" );
		}
		else
			Callback.doMsgProcessDelegateBindSuccess( args );
	}
    
    @MarsMessageProcessTag(MARS_PLATFORM_MSG_MODIFY_SUCCESS)
    private void MsgProcessPasswordModified(String[] args)
    {
    	if( Callback == null )
    	{
    		UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified" );
    	}
    	else
    		Callback.doMsgProcessPasswordModified( args );
    }

    @MarsMessageProcessTag(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED)
    private void MsgProcessPasswordHadBeenModified(String[] args)
    {
    	if( Callback == null )
    	{
    		UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified" );
    	}
    	else
    		Callback.doMsgProcessPasswordHadBeenModified( args );
    }

	/**
	 * Registered in the constructor under MARS_PLATFORM_MSG_NET_ERROR.
	 */
	@MarsMessageProcessTag( "4" )
	private void MsgProcessNetError( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError" );
		}
		else
			Callback.doMsgProcessDelegateNetError( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_ADD_PROTOCOL )
	private void MsgProcessAdditionalProtocol( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol" );
		}
		else
			Callback.doMsgProcessDelegateAdditionalProtocol( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_CLEAR_USERINFO )
	private void MsgProcessClearUserInfo( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo" );
		}
		else
			Callback.doMsgProcessClearUserInfo( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT )
	private void MsgProcessVoiceMessageUploadResult( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail" );
		}
		else
		{
			// The first value must be a decimal integer: "1" picks Success, "0" or "14" picks
			// Fail, a non-numeric value throws NumberFormatException and an empty array throws
			// ArrayIndexOutOfBoundsException before either callback runs.
			if( Integer.parseInt( args[0] ) == 1 )
				Callback.doMsgProcessVoiceMessageUploadSuccess( args );
			else
				Callback.doMsgProcessVoiceMessageUploadFail( args );
		}
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE )
	private void MsgProcessVoicePlayComplete( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete" );
		}
		else
			Callback.doMsgProcessVoicePlayComplete( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_PLAY_ERROR )
	private void MsgProcessVoicePlayError( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError" );
		}
		else
			Callback.doMsgProcessVoicePlayError( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE )
	private void MsgProcessLoginViewClose( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose" );
		}
		else
			Callback.doMsgProcessLoginViewClose( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION )
	private void MsgProcessUserCancelVoicePermission( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission" );
		}
		else
			Callback.doMsgProcessUserCancelVoicePermission( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY )
	private void MsgProcessVoicePermissionDeny( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny" );
		}
		else
			Callback.doMsgProcessVoicePermissionDeny( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT )
	private void MsgProcessImagePersonalUploadResult( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail" );
		}
		else
		{
			// Same rule as the voice message result: only a first value parsing to 1 counts as
			// success; UploadPersonalImage sends "0" as its first value for its local failures.
			if( Integer.parseInt( args[0] ) == 1 )
				Callback.doMsgProcessImagePersonalUploadSuccess( args );
			else
				Callback.doMsgProcessImagePersonalUploadFail( args );
		}
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT )
	private void MsgProcessImageMessageUploadResult( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail" );
		}
		else
		{
			// Only a first value of 1 means success; UploadMessageImage sends "0" first when it
			// fails before uploading, such as for an oversized buffer.
			if( Integer.parseInt( args[0] ) == 1 )
				Callback.doMsgProcessImageMessageUploadSuccess( args );
			else
				Callback.doMsgProcessImageMessageUploadFail( args );
		}
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE )
	private void MsgProcessUserRuleNeedUpdate( String[] args )
	{
		if( Callback == null)
		{
			// The log text names the handler rather than the callback method, but the call below
			// goes to doMsgProcessUserRuleNeedUpdate.
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail" );
		}
		else
			Callback.doMsgProcessUserRuleNeedUpdate( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_GET_UJ_WEB_URL )
	private void MsgProcessGetUJWebURL( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail" );
		}
		else
			Callback.doMsgProcessGetUJWebURL( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_UNBIND_SUCCESS )
	private void MsgProcessDelegateUnBindSuccess( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateUnBindSuccess" );
		}
		else
			Callback.doMsgProcessDelegateUnBindSuccess( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE )
	private void MsgProcessDelegateGetSettingComplete( String[] args )
	{
		// Set before the Callback check so the flag records receipt even when no Callback exists;
		// nothing in this class sets it back to false.
		settingComplete = true;

		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateGetSettingComplete" );
		}
		else
			Callback.doMsgProcessGetSettingComplete( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_NEED_RELOGIN )
	private void MsgProcessDelegateNeedRelogin( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateNeedRelogin" );
		}
		else
			Callback.doMsgProcessNeedRelogin( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT )
	private void MsgProcessDelegateVoicePersonalUploadResult( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail" );
		}
		else
		{
			// Splits the personal voice upload result like the others; the recording methods below
			// send this code with "0" first when a precondition fails.
			if( Integer.parseInt( args[0] ) == 1 )
				Callback.doMsgProcessVoicePersonalUploadSuccess( args );
			else
				Callback.doMsgProcessVoicePersonalUploadFail( args );
		}
	}
    
    @MarsMessageProcessTag( MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE )
    private void MsgProcessVoiceRecordComplete( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceRecordComplete" );
		}
		else
			Callback.doMsgProcessVoiceRecordComplete( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO )
    private void MsgProcessReplyUserRuleInfo( String[] args )
    {
    	if( Callback == null)
		{
			// The message names a different callback, but the call goes to
			// doMsgProcessReplyUserRuleInfo, the reply to RequestUserRuleInfo.
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPopupUserRule" );
		}
		else
			Callback.doMsgProcessReplyUserRuleInfo( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT )
    private void MsgProcessSyncPGSDataResult( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessSyncPGSDataResult" );
		}
		else
			Callback.doMsgProcessSyncPGSDataResult( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_ACCOUNT_DELETED )
    private void MsgProcessAccountDeleted( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessAccountDeleted" );
		}
		else
			Callback.doMsgProcessAccountDeleted( args );
    }
    
    @MarsMessageProcessTag( MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS )
    private void MsgProcessRequestDeleteAccountSuccess( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountSuccess" );
		}
		else
			Callback.doMsgProcessRequestDeleteAccountSuccess( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE )
    private void MsgProcessRequestDeleteAccountFailure( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountFailure" );
		}
		else
			Callback.doMsgProcessRequestDeleteAccountFailure( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED )
    private void MsgProcessInitMSDKCompleted( String[] args )
    {
    	if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKComplete" );
		}
		else
			Callback.doMsgProcessInitMSDKCompleted( args );
    }

    @MarsMessageProcessTag( MARS_PLATFORM_MSG_INIT_MSDK_FAILED )
	private void MsgProcessInitMSDKFailed( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKFailed" );
		}
		else
			Callback.doMsgProcessInitMSDKFailed( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS )
	private void MsgProcessRequestRestoreAccountSuccess( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountSuccess" );
		}
		else
			Callback.doMsgProcessRequestRestoreAccountSuccess( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE )
	private void MsgProcessRequestRestoreAccountFailure( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountFailure" );
		}
		else
			Callback.doMsgProcessRequestRestoreAccountFailure( args );
	}

	@MarsMessageProcessTag( MARS_PLATFORM_MSG_ACCOUNT_HESITATION_DELETION_PERIOD )
	private void MsgProcessAccountHesitationDeletionPeriod( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessAccountHesitationDeletionPeriod" );
		}
		else
			Callback.doMsgProcessAccountHesitationDeletionPeriod( args );
	}
	
	@MarsMessageProcessTag( MARS_PLATFORM_MSG_EXTENSION_NOT_AVAILAVLE )
	private void MsgProcessExtensionNotAvailable( String[] args )
	{
		if( Callback == null)
		{
			UjLog.LogErr( "[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessMissingExtensionPackage" );
		}
		else
		{
			// The first value is the module name; args must have at least one element or this line
			// throws.
			String actionName = args[0];
			// Copies from index 1 to the end, so ["Ads", "a", "b"] yields ["a", "b"], and a
			// one-element array yields an empty array, not null.
			String[] parameters = Arrays.copyOfRange( args, 1, args.length );
			Callback.doMsgProcessExtensionNotAvailable( actionName, parameters );
		}
	}

	// 透過應用程式送出自訂的 api protocol
	public static void AdditionalApiProtocol( int commandId, String[] values )
	{
		// Goes to the API agent with the fixed value 999 in the slot that AdditionalMarsProtocol
		// fills with PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS; the caller picks commandId and values.
		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.ApiAgent, 999, commandId, values );
	}

	// 透過應用程式送出自訂的 game protocol
	public static void AdditionalGameProtocol( int commandId, String[] values )
	{
		// Same shape as AdditionalApiProtocol, but sent through the game agent.
		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.GameAgent, 999, commandId, values );
	}

	// 透過應用程式送出自訂的 mars protocol
	public static void AdditionalMarsProtocol( int commandId, String[] values )
	{
		// The Mars agent is addressed with its named additional-protocols request instead of 999.
		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, commandId, values );
	}

	// 應用程式告知使用者設定音量用的
	public static void AdjustVolumeShowUI()
	{
		VoiceRecorder.Instance().AdjustVolumeShowUI();
	}

	// 下載後開始播放檔案
	public static void DownloadAndPlayFile( String fileName )
	{
		// DSSManager checks permission before playback, so the file may not start at once if
		// permission must first be requested.
		DSSManager.Instance().CheckPermissionAndPlay(fileName);
	}

	/** 開啟圖片下載/上傳 等待畫面，呼叫時機為收到 net error 時可呼叫 */
	public static void EnableImageWaitProgress(boolean enableProgress, boolean enableCancel)
	{
		// Only forwards both flags to DSSManager, which owns the image wait view.
		DSSManager.Instance().EnableImageWaitProgress(enableProgress, enableCancel);
	}
    
    /** 開啟錄音 等待畫面，呼叫時機為收到 net error 時可呼叫 */
    public static void EnableVoiceWaitProgress( boolean enableProgress, boolean enableCancel )
	{
		DSSManager.Instance().EnableVoiceWaitProgress( enableProgress, enableCancel);
	}

	// 取得AdvertisingId
	public static String GetAdvertisingId()
	{
		// The id is read before the support check, so the value is returned even when support is
		// missing; in that case a warning is only logged.
		String advertisingId = AdvertisingIdManager.getInstance().getAdvertisingId();
		if( AdvertisingIdManager.getInstance().checkSupported( true ) == false )
		{
			UjLog.LogWarn( "GetAdvertisingId is not available, plz check the extension is available or not" );
		}
		return advertisingId;
	}
	
	// 取得後端環境
	public static String GetEnvironment()
	{
		return ConfigData.getInstance().getEnvironment();
	}
    
    // 取得可設定的最大音量
    public static int GetMAXVolume()
    {
    	return VoiceRecorder.Instance().GetMAXVolume();
    }
	
	// 取資料
	public static String GetValue_SystemSetting(String id)
	{
		return SystemSettings.getInstance().getValue( id );
	}

	// 取得音量值
	public static int GetVolume()
	{
		return VoiceRecorder.Instance().GetVolume();
	}

	// 放弃本次语音输入
	public static void GiveUpTemporaryVoice()
	{
		VoiceRecorder.Instance().GiveUpTemporaryVoice();
	}

	// 外部的systemSetting設定值
	public static void SetValue_SystemSetting(String id,String value)
	{
		SystemSettings.getInstance().setValue( id,value );
	}

	/**
	 * 是否啟用 Advertising Id
	 * */
	public static boolean IsEnabledAdvertisingId()
	{
		// Returns false without asking for the id when support is missing; otherwise returns the
		// manager's limit-ad-tracking flag.
		if( AdvertisingIdManager.getInstance().checkSupported( true ) == false )
		{
			UjLog.LogWarn( "GetAdvertisingId is not available, plz check the extension is available or not" );
			return false;
		}

		return AdvertisingIdManager.getInstance().isLimitAdTracking();
	}
	
	/**
	 * 拿取是否已收到設定資料
	 * */
	public static boolean IsGetSettingComplete()
	{
    	// Reads the static flag set by the settings-complete handler; it stays true for the rest
    	// of the process once set.
    	return settingComplete;
    }

	// 檔案是否正在播放中
	public static boolean IsPlayingFile( String fileName )
	{
		return DSSManager.Instance().IsPlayingFile( fileName );
	}

	public static boolean IsPlayingTemporaryVoice()
	{
		return DSSManager.Instance().IsPlayingTemporaryVoice();
	}

	/**
	 * 修改 Mars 帳號密碼
	 */
	public static void ModifyMarsPassword(String playerName, String password)
	{
		LoginMgr.Instance().ModifyMarsPassword(playerName, password);
	}

	// 開啟 fanPage 面板
	public static void OpenFanPagePanel()
	{
		// A null or empty page list falls back to the single fan page URL, titled from user-center item 3.
		if(SocialMedia.getInstance().getLinks() == null || SocialMedia.getInstance().getLinks().isEmpty())
		{
			MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(3).getMenuTitle());
			return;
		}

		// 有多頁粉絲頁要選擇
		if(SocialMedia.getInstance().getLinks().size() > 1)
		{
			// More than one fan page opens a chooser frame rather than a link.
			AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_FAN_PAGE);
		}
		// 只有一頁粉絲頁，直接開啟
		else
		{
			// Exactly one link is opened directly; the cast assumes the list holds SocialLink
			// objects.
			SocialMedia.openLink((SocialLink) SocialMedia.getInstance().getLinks().get(0));
		}
	}

    // 開啟 faq 面板
    public static void OpenFaqPanel()
    {
    	// When not logged in, the FAQ request is parked as an action after login and a
    	// hashed-account login is started instead of opening anything now.
    	if( LoginMgr.Instance().GetLoginState().equals( LoginMgr.LoginState.NOT_LOGIN ) )
    	{
    		LoginMgr.Instance().SetActionAfterLogin( LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ );
    		LoginMgr.Instance().LoginByHashAccountId();
    	}
    	else
        {
	        // An empty FAQ_URL falls back to the platform FAQ pages with 0 and an empty string;
	        // otherwise the URL opens in the titled embedded web view, titled from user-center
	        // item 5.
	        if( MarsDefine.FAQ_URL.equals( "" ) )
	        	PribevanPlatform.Instance().OpenFAQPages( 0, "" );
	        else
	        	MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, new SingleUserCenterItem(5).getMenuTitle());
        }
    }
    
    // 開啟 登入流程用的帳密登入面板
    public static void OpenLoginAccountPanel()
    {
		try
		{
			// 沒有送出過要拿取設定的請求
			if( MarsDefine.CLIENT_SETTING_STATUS == MarsDefine.CLIENT_SETTING_STATUS_NONE )
			{
				// The first call sends the settings request with the device id and then waits on a
				// background task; the wait calls _innerOpenLoginAccountPanel by reflection, which
				// is why that method is public.
				NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS, new String[] { LoginMgr.Instance().GetDeviceID() } );
				WaitSettigs.Instance( Instance().getClass().getMethod( "_innerOpenLoginAccountPanel", new Class[] {} ) ).execute();
			}
			else if( MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REQUESTING )
			{
				// Runs at once only when settings are neither unrequested nor being requested;
				// while a request is in flight this method does nothing.
				_innerOpenLoginAccountPanel();
			}
		}
		catch( NoSuchMethodException e )
		{
			UjLog.printStackTrace( e );
		}
    }

	// 開啟 登入流程用的帳密登入面板
	public static void OpenLoginPasswordPanel()
	{
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_INPUT);
	}

	// 開啟登入畫面
	public static void OpenLoginUIProcess()
	{
		// Chooses frame 114 when CLIENT_UI_TYPE is 1 and frame 109 for any other value.
		AccountDialogManager.getInstance().showFrameAsync(MarsDefine.CLIENT_UI_TYPE == 1 ? 114 : 109);
	}

	// 開啟 驗證信面板
	public static void OpenMailVertifyPanel()
    {
    	MailVerify.Instance().SwitchToView();
    }

	// 開啟 密碼修改面板
	public static void OpenModifyPasswordPanel()
	{
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD);
	}

    // 開啟 最新消息面板
	public static void OpenNewsPanel()
	{
		if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN))
		{
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS);
			LoginMgr.Instance().LoginByHashAccountId();
		}
		else
		{
			if(MarsDefine.NEWS_URL.equals(""))
				PribevanPlatform.Instance().OpenNewsPages(0, "");
			else
				OpenURL(MarsDefine.NEWS_URL, true, new SingleUserCenterItem(2).getMenuTitle());
		}
	}

	// 開啟 平台綁定面板
	public static void OpenPlatformBindingPanel()
	{
		AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_ACCOUNT_BINDING);
	}

	// OpenPrivacyPanel  開啟 客製化網頁
	public static void OpenPrivacyPanel()
	{
		// The privacy URL is looked up for the current SDK language; a missing or empty entry logs
		// a warning and opens nothing.
		String url = PrefsStore.getInstance().getPrivacyUrl(UjTools.GetSDKLanguage());
		if(url == null || url.isEmpty())
		{
			UjLog.LogWarn("URL invalid.");
			return;
		}
		UjLog.LogDebug("OpenPrivacyPanel , url :" + url);
		OpenURL( url, true, UjTools.GetStringResource( "privacyPolicy" ) );
	}

	// OpenReadmePanel  開啟 客製化網頁
	public static void OpenReadmePanel() {
		// Looks up the agreement URL for the SDK language; a null or empty value stops here with a
		// warning.
		String url = PrefsStore.getInstance().getAgreementUrl(UjTools.GetSDKLanguage());
		if(url == null || url.isEmpty())
		{
			UjLog.LogWarn("URL invalid.");
			return;
		}
		UjLog.LogDebug("OpenUserRulePanel , url :" + url);
		OpenURL( url, true, UjTools.GetStringResource( "provisiontext" ) );
	}

	// OpenReadmePanel  開啟 客製化網頁  ， 加入可否關閉網頁參數
	public static void OpenReadmePanel(boolean isCloseClick, boolean isBackClick, String MenuTitle, String URL)
	{
		// The frame receives its arguments in this exact order: close allowed, back allowed,
		// title, URL.
		AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_README, new Object[]{isCloseClick, isBackClick, MenuTitle, URL});
	}

	// 開啟 驗證電話面板
	public static void OpenTelephoneVertifyPanel()
	{
		TelephoneVerify.Instance().SwitchToView();
	}

	// 預設開啟客製化網頁，含title
	public static void OpenURL(String URL, boolean istitleshow, String MenuTitle)
	{
    	// The flag only chooses the layout name passed on to openWebFrame: "view_webview_embedded"
    	// with a title, "view_webview_notitle" without.
    	if (istitleshow)
    		openWebFrame(URL, MenuTitle, "view_webview_embedded");
    	else
    		openWebFrame(URL, MenuTitle, "view_webview_notitle");
    }

	public static void OpenURLWithSystemBrowser(String url) {
		// Posts to the activity's UI thread, so the method returns before the browser opens; the
		// URL is parsed inside the posted task.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	// 以全螢幕開啟客製化網頁，含title
	public static void OpenURLwithFullScreen(String URL, boolean istitleshow, String MenuTitle)
	{
		// Same as OpenURL but with the two fullscreen layout names.
		if (istitleshow)
			openWebFrame(URL, MenuTitle, "view_webview_fullscreen");
		else
			openWebFrame(URL, MenuTitle, "view_webview_fullscreen_notitle");
    }
    
    // 開啟 用戶中心面板
    public static void OpenUserCenterPanel()
    {
    	try
		{
			// 沒有收到設定資料
			if( MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED )
			{
				NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS, new String[] { LoginMgr.Instance().GetDeviceID() } );
				// Waits for the reply on a background task, which then calls the public
				// _innerOpenUserCenterPanel by reflection.
				WaitSettigs.Instance( Instance().getClass().getMethod( "_innerOpenUserCenterPanel", new Class[] {} ) ).execute();
			}
			else
				_innerOpenUserCenterPanel();
		}
		catch( NoSuchMethodException e )
		{
			UjLog.printStackTrace( e );
		}
    }

	// 播放暫存語音
	public static void PlayTemporaryVoice()
	{
		DSSManager.Instance().PlayTemporaryVoice();
	}

	// 取消錄音
	public static void RecordCancel_SyncLock()
	{
		VoiceRecorder.Instance().RecordCancel_SyncLock();
	}

	// 開始錄音的接口2
	public static void RecordPersonalVoiceStart_SyncLock(String AndroidRecordFilePath, String AndroidDumpFilePath, int IphoneRecordFileIndex, int recordTimeLimit, boolean autoUpload)
	{
		// Checks run in a fixed order and stop at the first failure: environment match, then a
		// non-empty session key, then the personal key for the given file index.
		if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
		{
			// Reports failure under code "24", the same value as
			// MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, with "0" as the first value so the
			// result handler chooses the Fail callback.
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "14" } );
			return;
		}

		// GetSessionKey must not return null, since equals is called on its result.
		if( DSSManager.Instance().GetSessionKey().equals( "" ) )
		{
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "7" } );
			return;
		}
		
		if( DSSManager.Instance().CheckUploadVoicePersonalKey( IphoneRecordFileIndex ) )
		{
			VoiceRecorder.Instance().SetAutoUpload(autoUpload);
			// Mode 1 is set together with the personal file paths and index, in contrast to mode 2
			// used by RecordStart_SyncLock with blank values.
			VoiceRecorder.Instance().SetRecordMode( 1 );
			VoiceRecorder.Instance().SetPersonalVoiceInfo( AndroidRecordFilePath, AndroidDumpFilePath, IphoneRecordFileIndex );
			// The caller's time limit goes straight to the recorder, which checks permission
			// before it starts.
			VoiceRecorder.Instance().CheckPermissionAndRecordStart( recordTimeLimit );
		}
		else
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "13" } );
	}

	// 开始录音的接口2
	public static void RecordPersonalVoiceStart_SyncLock(String AndroidRecordFilePath, String AndroidDumpFilePath, int IphoneRecordFileIndex, boolean autoUpload)
	{
		// Same checks and setup as the overload above, in the same order.
		if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
		{
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "14" } );
			return;
		}

		if( DSSManager.Instance().GetSessionKey().equals( "" ) )
		{
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "7" } );
			return;
		}
		
		if( DSSManager.Instance().CheckUploadVoicePersonalKey( IphoneRecordFileIndex ) )
		{
			VoiceRecorder.Instance().SetAutoUpload(autoUpload);
			VoiceRecorder.Instance().SetRecordMode( 1 );
			VoiceRecorder.Instance().SetPersonalVoiceInfo( AndroidRecordFilePath, AndroidDumpFilePath, IphoneRecordFileIndex );
			// This overload always passes 0 as the time limit.
			VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
		}
		else
			MarsMain.Instance().SendMessage( "1", "24", new String[]{ "0", "13" } );
	}

	// 开始录音的接口
	public static void RecordStart_SyncLock (int time, boolean autoUpload)
	{
		// Failures here use code "11", the same value as
		// MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, with "0" first.
		if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
		{
			MarsMain.Instance().SendMessage( "1", "11", new String[]{ "0", "14" } );
			return;
		}
		
		if( DSSManager.Instance().GetSessionKey().equals( "" ) )
		{
			MarsMain.Instance().SendMessage( "1", "11", new String[]{ "0", "7" } );
			return;
		}
        
		VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        // Mode 2 with empty paths and index 0 replaces any personal-voice settings left by an
        // earlier personal recording.
        VoiceRecorder.Instance().SetRecordMode( 2 );
        VoiceRecorder.Instance().SetPersonalVoiceInfo( "", "", 0 );
        VoiceRecorder.Instance().CheckPermissionAndRecordStart( time );
	}

	// 开始录音的接口2
	public static void RecordStart_SyncLock(boolean autoUpload)
	{
		// Same checks as the timed overload; the only difference is the fixed 0 passed to the
		// recorder below.
		if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
		{
			MarsMain.Instance().SendMessage( "1", "11", new String[]{ "0", "14" } );
			return;
		}
		
		if( DSSManager.Instance().GetSessionKey().equals( "" ) )
		{
			MarsMain.Instance().SendMessage( "1", "11", new String[]{ "0", "7" } );
			return;
		}
        
		VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        VoiceRecorder.Instance().SetRecordMode( 2 );
        VoiceRecorder.Instance().SetPersonalVoiceInfo( "", "", 0 );
        VoiceRecorder.Instance().CheckPermissionAndRecordStart( 0 );
	}

	// 录音停止相关信息
	public static void RecordStop_SyncLock()
	{
		VoiceRecorder.Instance().RecordStop_SyncLock();
	}

	// 已廢棄的
	@Deprecated
	public static void RequestSyncPGSData(String pgsData)
	{
		// Sends the device id and the caller's data together to the Mars agent; the reply comes
		// back as code "27".
		NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SYNC_PGS_DATA,
				new String[]{LoginMgr.Instance().GetDeviceID(), pgsData});
	}

	// 取得是否需要重新詢問使用者遊戲規則
	public static void RequestUserRuleInfo()
	{
		// The answer comes back later as a MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO message, not as
		// a return value.
		LoginMgr.Instance().RequestUserRuleStatusOuter();
	}

	// 重新設置AdvertisingId
	public static void ResetAdvertisingId()
	{
		// Without support only a warning is logged and no reset happens.
		if(AdvertisingIdManager.getInstance().checkSupported(true) == false )
		{
			UjLog.LogWarn( "GetAdvertisingId is not available, plz check the extension is available or not" );
			return;
		}

		AdvertisingIdManager.getInstance().resetAdvertisingId();
	}

	// 設定是否啟用多重語音撥放器 (Android 限定)
	public static void SetEnableMultiVoicePlayer(boolean enabled)
	{
		DSSManager.Instance().SetEnableMultiVoicePlayer( enabled );
	}

	// 僅 iOS 有效，Android 只輸出警告
	public static void SetMSDKUIOrientation(int value)
	{
		// The value is ignored on this platform.
		UjLog.LogWarn( "SetMSDKUIOrientation only works on iOS platform" );
	}

	// 設置遊戲聲音
	public static void SetVoiceVolume(int percent)
	{
		// Goes to the static VoicePlayer setting, separate from the recorder volume set by
		// SetVolume.
		VoicePlayer.setVolumePercent(percent);
	}

	// 設置音量值
	public static void SetVolume(int volume)
	{
		VoiceRecorder.Instance().SetVolume(volume);
	}

	// 停止所有播放中檔案
	public static void StopAllPlayingFiles()
	{
		DSSManager.Instance().StopAllPlayingFiles();
	}

	// 停止播放檔案
	public static void StopPlayingFile( String fileName )
	{
		DSSManager.Instance().StopPlayingFile( fileName );
	}

	// 停止播放暫存語音
	public static void StopTemporaryVoice()
	{
		DSSManager.Instance().StopTemporaryVoice();
	}

	public static void TouchStartTesting()
	{
	}
	
	// 使用系統的資料
	public static void UseSystemData(boolean value)
	{
		// Writes the shared MarsDefine flag, so the change is seen by every reader of
		// USE_SYSTEM_DATA.
		MarsDefine.USE_SYSTEM_DATA = value;
	}

	// 透過 Unity 開啟主面板
	public static void UnityFC_OpenMainFrame()
	{
		// Passes null as the message payload to the plugin.
		PluginBase.Instance().SendMessageToPlugin( UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null );
	}
	
	// 透過 Unity 開啟網頁
	public static void UnityFC_OpenWebFrame()
	{
		// Passes null as the payload, as UnityFC_OpenMainFrame does.
		PluginBase.Instance().SendMessageToPlugin( UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null );
	}

	// unity - 開啟 主面板
	public void UnityFC_OpenMainFrame2()
	{
		// An instance method, unlike its static neighbors, so it must be called through
		// Instance(); it posts message 0 with no data.
		AccountDialogManager.getInstance().postMessage( 0, null );
	}
    
    // 上傳圖片的接口
    public static void UploadMessageImage( byte[] bufferBig, byte[] bufferSmall )
    {
        // Failures under code "18", the same value as
        // MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, carry "0" first so the handler picks the
        // Fail callback.
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
        {
            MarsMain.Instance().SendMessage( "1", "18", new String[]{ "0", "14" } );
            return;
        }
        
    	if( DSSManager.Instance().GetSessionKey().equals( "" ) )
    	{
    		MarsMain.Instance().SendMessage( "1", "18", new String[]{ "0", "7" } );
    		return;
    	}
    	
        // 307200 is 300 × 1024, so either buffer larger than 300 KB is rejected; a buffer of
        // exactly 307200 bytes still passes.
        if( 307200 < bufferBig.length || 307200 < bufferSmall.length )
        {
        	UjLog.LogWarn( "image size over 300KB" );
        	MarsMain.Instance().SendMessage( "1", "18", new String[]{ "0", "10" } );
        	return;
        }
    	
		// Both buffers are stored in DSSManager before the request is sent, and only the player id
		// goes in the request values.
		DSSManager.Instance().SetBuffer( bufferBig );
		DSSManager.Instance().SetBuffer2( bufferSmall );
        String PlayerID = LoginMgr.Instance().GetPlayerID();

		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.ImageMessageUploadAgent, 1, new String[]{ PlayerID } );
    }
    
    // 上傳 個人圖片
    public static void UploadPersonalImage( String Album, String AppOwnerID, String Filename, byte[] buffer )
   	{
        // Failures use code "17", the same value as
        // MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT.
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false )
        {
            MarsMain.Instance().SendMessage( "1", "17", new String[]{ "0", "14" } );
            return;
        }
        
    	if( DSSManager.Instance().GetSessionKey().equals( "" ) )
    	{
    		MarsMain.Instance().SendMessage( "1", "17", new String[]{ "0", "7" } );
    		return;
    	}
    	
        // The same 300 × 1024 byte limit as message images, applied to the single buffer.
        if( 307200 < buffer.length )
        {
        	UjLog.LogWarn( "image size over 300KB" );
        	MarsMain.Instance().SendMessage( "1", "17", new String[]{ "0", "10" } );
        	return;
        }
        
		// The image bytes are stored in DSSManager, while album, owner id and file name travel in
		// the request values.
		DSSManager.Instance().SetBuffer( buffer );
   		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{ Album, AppOwnerID, Filename } );
   	}
    
    // 上傳 近期圖片
    public static void UploadRecentImage( String AppOwnerID, String Filename, byte[] buffer )
   	{
    	// The same upload with the album fixed to "RecentImage", so every check and failure code
    	// of UploadPersonalImage applies.
    	UploadPersonalImage( "RecentImage", AppOwnerID, Filename, buffer );
   	}
    
    public static void UploadTemporaryVoice()
    {
    	VoiceRecorder.Instance().UploadTemporaryVoice();
    }
    
	// 外部測試圖片、語音流程用  送出交易資料
	public static void WebBillingTest_SendTradeData()
	{
		// Logged at error level so the test call stands out; it then sends command 3 to the game
		// agent with an empty values array.
		UjLog.LogErr( "!!!!! WebBillingTest_SendTradeData" );
		
		// 送出資料
		NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.GameAgent, 3, new String[] { } );
	}
    
	///////////////////////////////// Inner function //////////////////////////////////

	// 以反射呼叫，須為 public
	public static void _innerOpenLoginAccountPanel()
	{
		// With scoped storage no storage permission is asked for and the login UI opens at once.
		if ( UjTools.IsUseScopedStorage())
		{
			OpenLoginUIProcess();
		}
		else
		{
			// Dialogs and the permission request must run on the UI thread, so the whole check is
			// posted there.
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog shown after a denial; only the positive button opens the app's
					// permission settings.
					UjMaterialAlertDialog.AlertDialogEvent doPermissionSetting = new UjMaterialAlertDialog.AlertDialogEvent()
					{
						@Override
						public void onClickEvent(UjMaterialAlertDialog.ButtonType type)
						{
							if (type == UjMaterialAlertDialog.ButtonType.Positive)
								PermissionManager.Instance().OpenPermissionSetting();
						}
					};

					PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks()
					{
						@Override
						public void OnCancel(String[] permission)
						{
							UjLog.LogInfo("permission request OnCancel");
							// Every outcome resets PERMISSION_REQUEST_STATUS to 0, which lets the
							// prompt below appear again later.
							PermissionManager.PERMISSION_REQUEST_STATUS = 0;
							// A cancel starts the whole login-panel path again, including the
							// settings-status check.
							OpenLoginAccountPanel();
						}

						@Override
						public void OnConfirm(String[] permission)
						{
							UjLog.LogInfo("permission request OnConfirm");
							PermissionManager.PERMISSION_REQUEST_STATUS = 0;
							OpenLoginUIProcess();
						}

						@Override
						public void OnDenied(String[] permission)
						{
							PermissionManager.PERMISSION_REQUEST_STATUS = 0;
							String message = UjTools.GetStringResource("gotopermissionsetting");
							// A denial does not open the login UI; it offers the settings dialog
							// instead.
							UjMaterialAlertDialog.getInstance().createPermissionDialog(message, doPermissionSetting).show();
						}
					};

					UjMaterialAlertDialog.AlertDialogEvent requestPermission = new UjMaterialAlertDialog.AlertDialogEvent()
					{
						@Override
						public void onClickEvent(UjMaterialAlertDialog.ButtonType type)
						{
							if (type == UjMaterialAlertDialog.ButtonType.Positive)
							{
								// storagePermissions is fixed when the class is first initialized,
								// from MarsDefine.ENABLE_EXTERNAL_STORAGES; later changes to that
								// flag do not change the list.
								PermissionManager.Instance().RequestPermissions(storagePermissions, callbacks, true);
							}
							else
							{
								// Declining the first prompt only resets the status; the login UI
								// is not opened.
								PermissionManager.PERMISSION_REQUEST_STATUS = 0;
							}
						}
					};

					if (PermissionManager.Instance().CheckPermissions(storagePermissions) == false)
					{
						// While any dialog from UjMaterialAlertDialog is up, no second prompt is
						// stacked.
						if (UjMaterialAlertDialog.getInstance().isShowing()) return;
						if (UjMaterialAlertDialog.getInstance().isShowing() == false && PermissionManager.PERMISSION_REQUEST_STATUS != 2)
						{
							String message = UjTools.GetStringResource("needpermission");
							UjMaterialAlertDialog.getInstance().createPermissionDialog(message, requestPermission).show();
							// Status 2 marks that the prompt is showing, so repeated calls do not
							// show it again until one of the outcomes above sets it back to 0.
							PermissionManager.PERMISSION_REQUEST_STATUS = 2;
						}
					}
					else
					{
						OpenLoginUIProcess();
					}
				}
			});
		}
	}

	// 以反射呼叫，須為 public
	public static void _innerOpenUserCenterPanel()
	{
		// Without login info the user center is not opened and nothing is reported.
		if(LoginMgr.Instance().HasInfoForLogin() == false)
			return;

    	//*** 若沒做使用者資訊與遊戲規則確認，則先進行再開啟使用者中心
		long userPrivacyConfirmTime = PlayerDataStore.forPlayer( LoginMgr.Instance().GetPlayerID() ).getPrivacyTime( 0L );
		// A stored time of 0, the default for a player who never confirmed, is below any positive
		// update time; for example 0 < 1000 requires confirmation.
		long userRuleConfirmTime = PlayerDataStore.forPlayer( LoginMgr.Instance().GetPlayerID() ).getUserRuleTime( 0L );

		// Confirmation is needed only when asking is enabled and the stored time is older than the
		// agreement's update time; equal times need no confirmation.
		boolean needPrivacyConfirm = UjTools.IsAskPrivacyEnabled() == true && userPrivacyConfirmTime < UJConfirmAgreement.getInstance().getPrivacyUpdateTime();
		boolean needUserRuleConfirm = UjTools.IsAskUserRuleEnabled() == true && userRuleConfirmTime < UJConfirmAgreement.getInstance().getUserUpdateTime();
		if( needPrivacyConfirm == false && needUserRuleConfirm == false )
		{
			AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_USER_CENTER);	//開啟用戶中心
		}
		else
		{
			// 尚未確認使用者協議
			UjLog.LogDebug( "_innerOpenUserCenterPanel, need reconfirm agreement." );
			// 進行使用者協議確認
			UJConfirmAgreement.getInstance().setAction( UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL );
			NetworkAgentMgr.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ASK_USER_RULE_INNER, null );
		}
	}

	// 測試用
	public static void _innerTouchStartTesting()
	{
	}

	/**
	 * Shared by OpenURL and OpenURLwithFullScreen; the frame receives its arguments in the order
	 * URL, title, layout mode.
	 */
	private static void openWebFrame(String url, String title, String mode)
	{
		AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_OPEN_URL, new Object[]{url, title, mode});
	}

	///////////////////////////////// Internal Class //////////////////////////////////
    private static String[] storagePermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" } : new String[] { };
	// 內部使用的檢查工作
	public static class WaitSettigs extends ExecutorAsyncTask<Void, Void, Void>
	{
		/**
		 * The public static method to run after the wait; cleared after each run.
		 */
		private Method method;
		/**
		 * Holds the latest task, so a new call replaces the reference to an older one that may
		 * still be running.
		 */
		private static WaitSettigs current = null;
		/**
		 * Maximum wait in milliseconds; with the 200 ms interval the loop sleeps at most 50 times.
		 */
		private final int timeout = 10000;
		private int sleepInterval = 200;
		/**
		 * Per-task counter, so each new task waits the full timeout again.
		 */
		private int elapsedTime;

		public WaitSettigs( Method method )
		{
			this.method = method;
			elapsedTime = 0;
		}

		public static WaitSettigs Instance( Method method )
		{
			// Both branches build a new task, so every call returns a fresh object with
			// elapsedTime at 0.
			current = current == null ? new WaitSettigs( method ) : new WaitSettigs( method );
			return current;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// After a timeout the status goes back to none, so the next OpenLoginAccountPanel call
			// sends a fresh settings request rather than doing nothing.
			if( MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED )
				MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
			else
			{
				if( method != null )
				{
					try
					{
						// Only run once settings have been replied; the target is static, so the
						// context passed as receiver is ignored by reflection, and exceptions
						// thrown by the target are logged.
						method.invoke( MarsMain.Instance().GetContext(), new Object[] {});
					}
					catch (IllegalAccessException|InvocationTargetException e)
					{
						UjLog.printStackTrace( e );
					}
				}
			}
			// Clearing both fields lets the task and its method be released once it finishes.
			method = null;
			current = null;
		}

		@Override
		protected Void doInBackground( Void... params )
		{
			// Polls the shared status each interval; elapsed time grows by 200 before each sleep,
			// so the loop ends on the reply or once 10000 is reached.
			while( MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED && elapsedTime < timeout )
			{
				try
				{
					elapsedTime +=sleepInterval;
					Thread.sleep( sleepInterval );
				}
				catch( InterruptedException e )
				{
					// Restores the interrupt flag that sleep cleared when it threw.
					final Thread thread = Thread.currentThread();
					thread.interrupt();
				}
				catch( Exception e )
				{
					UjLog.printStackTrace( e );
				}
			}

			return null;
		}
	}
}
