/*
 * Routes Android runtime permission requests and reports their outcome to one shared callback
 * object. Each request first checks that the permission is declared in the app manifest and then
 * whether it is already granted. Missing grants are handed to PermissionProxyActivity, and the
 * dialog variants show a prompt first. Outcomes arrive as string codes through V_doMessageProcess
 * and become integer codes posted to a main-looper handler. The handler uses the code as an index
 * into the processors array, and the chosen processor calls the matching method on whatever
 * GetCallback() returns at that moment.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reached through the lazily created singleton from Instance(). The static activity, callbacks and
 * instance fields are shared by every caller.
 */
public class PermissionManager extends MarsMessageProcess<PermissionManager> {


    /**
     * String codes that arrive in V_doMessageProcess; each one maps to the integer code of the
     * same meaning below.
     */
    public static final String PERMISSION_MSG_ONCANCEL = "0";
    public static final String PERMISSION_MSG_ONCONFIRM = "1";
    public static final String PERMISSION_MSG_USRDENIED = "2";
    /**
     * These integer codes double as indexes into processors, so each must stay below
     * processorCount.
     */
    public static final int MESSAGE_ONCANCEL = 0;
    public static final int MESSAGE_ONCONFIRM = 1;
    public static final int MESSAGE_ONDENIED = 2;
    public static final int REQUEST_ANDROID_PERMISSION = 1;
    public static final int PERMISSION_NONE = 0;            //未執行權限請求
    public static final int PERMISSION_PREPARE = 1;         //權限詢問確認
    public static final int PERMISSION_PROCESSING = 2;      //權限請求處理中
    public static final int PERMISSION_EXIST = 3;           //已存在權限
    public static final int PERMISSION_DENIE = 4;           //使用者拒絕權限確認
    public static final int PERMISSION_CANCEL = 5;           //使用者關閉權限確認

    public static int PERMISSION_REQUEST_STATUS = PERMISSION_NONE;

    /**
     * Captured once in the constructor and used afterwards by CheckPermission and the request
     * methods.
     */
    private static Activity activity;
    private static PermissionManager instance;
    /**
     * Sets the length of processors and must cover the highest MESSAGE_ code, or handleMessage
     * will index past the end of the array.
     */
    private static int processorCount = 3;


    public interface PermissionRequestCallbacks
    {
         void OnConfirm(String[] permissions);
         void OnCancel(String[] permissions);
         void OnDenied(String[] permissions);
    }
    /**
     * Replaced by every request overload that takes a callback argument. The overloads without one
     * leave it alone, so their results go to whichever callback was set last, or to the logging
     * default.
     */
    private static PermissionRequestCallbacks callbacks;

    /**
     * Creates on first use a fallback whose methods only log a warning, so processors never call
     * through a null reference.
     */
    public static PermissionRequestCallbacks GetCallback()
    {
        if(callbacks == null)
        {
            callbacks = new PermissionRequestCallbacks() {
                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
                }

                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
                }

                @Override
                public void OnDenied(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
                }
            };
        }
        return callbacks;
    }
    public interface MessageProcessor {
        void process(MessageArgs args);
    }

    /**
     * Wraps the permission array so it can travel as Message.obj; handleMessage casts obj back to
     * this type.
     */
    public class MessageArgs {
        private String[] args;

        public MessageArgs(String[] args) {
            this.args = args;
        }

        public String[] getArgs() {
            return args;
        }
    }

    /**
     * Fills every slot of processors at construction. A slot keeps it only if processorCount grows
     * past the three codes assigned in the constructor.
     */
    protected MessageProcessor defaultProcessor = new MessageProcessor()
    {

        @Override
        public void process(MessageArgs args)
        {
            UjLog.LogErr("You should override PermissionProcesser!");
        }
    };

    protected MessageProcessor[] processors;
    /**
     * Calls GetCallback() when the message is handled rather than when it is posted, so a callback
     * replaced in between receives the result.
     */
    MessageProcessor confirmProcessor = new MessageProcessor() {
        @Override
        public void process(MessageArgs args)
        {
            GetCallback().OnConfirm(args.getArgs());
        }
    };
    MessageProcessor cancelProcessor = new MessageProcessor()
    {
        @Override
        public void process(MessageArgs args)
        {
            GetCallback().OnCancel(args.getArgs());
        }
    };
    MessageProcessor deniedProcessor = new MessageProcessor()
    {
        @Override
        public void process(MessageArgs args)
        {
            GetCallback().OnDenied(args.getArgs());
        }
    };

    private MessageHandler handler;
    /**
     * Builds the manager on the first call and returns the same object after that.
     */
    public static PermissionManager Instance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }
    public PermissionManager() {
        // Hands PERMISSION_MSG_ONCANCEL to the base class. The same value is passed as the first
        // argument of MarsMain.SendMessage in the already-granted branches.
        super(PERMISSION_MSG_ONCANCEL);
        // Binding to the main looper makes every callback run on the UI thread, whichever thread
        // posts the message.
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
        activity = MarsMain.Instance().GetActivity();

        processors = new MessageProcessor[processorCount];
        // Fills defaults first so no slot is left null, then assigns the three real processors at
        // the indexes of their codes.
        for (int i = 0; i < processorCount; i++) {
            processors[i] = defaultProcessor;
        }
        processors[MESSAGE_ONCANCEL] = cancelProcessor;
        processors[MESSAGE_ONCONFIRM] = confirmProcessor;
        processors[MESSAGE_ONDENIED] = deniedProcessor;

    }

    /**
     * Checks against the activity cached at construction, not the current one from MarsMain.
     */
    public boolean CheckPermission(String permission) {
        boolean bRet = true;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
        {
            bRet = false;
        }
        return bRet;
    }


    /**
     * Returns false at the first permission that is either absent from the manifest or not
     * granted, and a missing one also triggers a log entry and a toast. An empty array returns
     * true.
     */
    public boolean CheckPermissions(String[] permissions)
    {
        boolean bRet = true;

        for (String permission : permissions)
        {
            if (PermissionInManifest(permission) )
            {
                if(CheckPermission(permission) == false)
                {
                    bRet = false;
                    break;
                }
            }
            else
            {
                String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
                UjLog.LogErr(warringMessage);
                UjTools.SafeToast(warringMessage);
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Opens the system app-details screen for this package so the user can change grants by hand.
     * It uses the activity current at call time.
     */
    public void OpenPermissionSetting() {
        Intent mIntent = new Intent();
        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", MarsMain.Instance().GetActivity().getPackageName(), null);
        mIntent.setData(uri);
        MarsMain.Instance().GetActivity().startActivityForResult(mIntent, REQUEST_ANDROID_PERMISSION);
    }

    /**
     * Reads the declared permissions through PackageManager.GET_PERMISSIONS. requestedPermissions
     * is null when the manifest declares none, and that case returns false.
     */
    public boolean PermissionInManifest(String permission)
    {
        boolean bFound = false;
        try {
            PackageInfo info = MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if(permissions != null)
            {
                for(String perm : permissions)
                {
                    if(perm.equals(permission) == true)
                    {
                        bFound = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
        return bFound;
    }

    /**
     * A permission missing from the manifest stops here with a log and a toast, and no callback
     * fires.
     */
    public void RequestPermission(String permission)
    {
        if( PermissionInManifest(permission) == false)
        {
            String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
            UjLog.LogErr(warringMessage);
            UjTools.SafeToast(warringMessage);
            return;
        }

        if(CheckPermission(permission) == false)
        {
            // PermissionProxyActivity gets a single permission under the "permission" extra.
            // IsNative is true only when the plugin type is 1.
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == 1);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else
        {
            // An already-granted permission skips the proxy and reports a confirmation at once
            // through MarsMain.
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL, PERMISSION_MSG_ONCONFIRM, new String[]{permission});
        }
    }


    public void RequestPermission(String permission, PermissionRequestCallbacks Callbasks)
    {
        if( PermissionInManifest(permission) == false)
        {
            String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
            UjLog.LogErr(warringMessage);
            UjTools.SafeToast(warringMessage);
            return;
        }

        // The callback is stored only after the manifest check passes, so an undeclared permission
        // leaves the previous callback in place.
        callbacks = Callbasks;
        if(CheckPermission(permission) == false)
        {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            // Writes the permission name to the error log before launching the proxy.
            UjLog.LogErr(permission);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == 1);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else
        {
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL, PERMISSION_MSG_ONCONFIRM, new String[]{permission});
        }
    }
    public void RequestPermissionByDialog(final String permission, String message , PermissionRequestCallbacks Callbasks)
    {
        if( PermissionInManifest(permission) == false)
        {
            String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
            UjLog.LogErr(warringMessage);
            UjTools.SafeToast(warringMessage);
            return;
        }
        // Set before the dialog opens; the callback receives the proxy's result whenever it
        // arrives.
        callbacks = Callbasks;
        if(CheckPermission(permission) == false)
        {
            UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): " + permission);
            UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent()
            {
                // Only the Positive button starts the proxy. Other buttons do nothing in this
                // handler.
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                {
                    if(btnType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permission", permission);
                        // Always marks the request as native, whatever the plugin type.
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog(message,alertDialogEvent).show();
        }
        else
        {
            // An already-granted permission posts the confirmation straight to this manager's
            // handler instead of going through MarsMain.
            SendMessageToPermissionManager(MESSAGE_ONCONFIRM, new String[]{permission});
        }
    }

    /**
     * Keeps only the permissions that are declared but not yet granted. Example: with {CAMERA,
     * RECORD_AUDIO} where CAMERA is granted, the proxy receives {RECORD_AUDIO}. One undeclared
     * entry aborts the whole request.
     */
    public void RequestPermissions(String[] permissions)
    {
        ArrayList<String> permissionList = new ArrayList<String>();
        for (String permission : permissions)
        {
            if( PermissionInManifest(permission) )
            {
                if(CheckPermission(permission) == false)
                {
                    permissionList.add(permission);
                }
            }
            else
            {
                String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
                UjLog.LogErr(warringMessage);
                UjTools.SafeToast(warringMessage);
                return;
            }
        }
        if(permissionList.size() > 0)
        {
            String[] array = permissionList.toArray(new String[permissionList.size()]);
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", array);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == 1);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else
        {
            // When nothing is missing, the confirmation carries the full original array, not the
            // filtered list.
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL, PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks Callbasks)
    {
        // Derives isNative from the plugin type, in the same way as the single-permission
        // overloads.
        RequestPermissions(permissions,Callbasks,MarsMain.Instance().GetPluginType() == 1);
    }
    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks Callbasks ,boolean isNative)
    {
        ArrayList<String> permissionList = new ArrayList<String>();
        // Unlike the single-permission overload, the callback is replaced before the manifest
        // check, so it is swapped even when the request aborts.
        callbacks = Callbasks;

        for (String permission : permissions)
        {
            if ( PermissionInManifest(permission) )
            {
                if(CheckPermission(permission) == false)
                {
                    permissionList.add(permission);
                }
            }
            else
            {
                String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
                UjLog.LogErr(warringMessage);
                UjTools.SafeToast(warringMessage);
                return;
            }
        }

        if(permissionList.size() > 0)
        {
            String[] array = permissionList.toArray(new String[permissionList.size()]);
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            // Multi-permission requests use the "permissions" extra with an array, while single
            // requests use "permission" with one string.
            intent.putExtra("permissions", array);
            intent.putExtra("IsNative", isNative);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else
        {
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL, PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    public void RequestPermissionsByDialog(final String[] permissions, String message,  PermissionRequestCallbacks Callbasks)
    {
        ArrayList<String> permissionList = new ArrayList<String>();
        // Stored before any check, so an undeclared permission still replaces the shared callback.
        callbacks = Callbasks;

        UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : "+ Arrays.toString(permissions));
        for (String permission : permissions)
        {
            if (PermissionInManifest(permission) )
            {
                if(CheckPermission(permission) == false)
                {
                    permissionList.add(permission);
                }
            }
            else
            {
                String warringMessage = "Pemission [" + permission + "] not found in AndroidManifest ";
                UjLog.LogErr(warringMessage);
                UjTools.SafeToast(warringMessage);
                return;
            }
        }

        if(permissionList.size() > 0)
        {
            UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): "+permissionList.toString());
            UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent()
            {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType btnType)
                {
                    if(btnType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        // Turns the filtered list into an array only when the button is clicked.
                        // The list is captured by the inner class, which Java permits because it
                        // is effectively final.
                        String[] array = permissionList.toArray(new String[permissionList.size()]);
                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permissions", array);
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    }
                }
            };
            UjMaterialAlertDialog.getInstance().createPermissionDialog(message,alertDialogEvent).show();




        }
        else
        {
            // When every permission is already granted, no dialog appears and the full input array
            // is confirmed through the handler.
            SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissions);

        }
    }

    /**
     * Posts rather than calls directly, so the callback always runs later on the main thread. The
     * caller must pass msg in 0 to processorCount - 1.
     */
    public void SendMessageToPermissionManager(int msg, String[] permissiones) {
        MessageArgs msgObj = new MessageArgs(permissiones);
        handler.obtainMessage(msg, msgObj).sendToTarget();
    }
    private class MessageHandler extends Handler
    {
        /**
         * Holds the manager weakly. If it has been collected, handleMessage drops the message
         * without calling anything.
         */
        private final WeakReference managerRef;

        public MessageHandler(Looper looper, PermissionManager manager) {
            super(looper);
            managerRef = new WeakReference(manager);
        }

        public void handleMessage(Message msg) {
            PermissionManager permissionManager = (PermissionManager) managerRef.get();
            if (permissionManager != null)
            {
                MessageArgs msgObj = (MessageArgs) msg.obj;
                // msg.what picks the processor directly. Example: MESSAGE_ONDENIED (2) reaches
                // deniedProcessor, which calls OnDenied.
                permissionManager.processors[msg.what].process(msgObj);
            }
        }
    }

    @Override
    protected PermissionManager V_Self()
    {
        return this;
    }

    @Override
    protected void V_doMessageProcess(String msg, String[] permissiones)
    {
        switch (msg)
        {
            case PERMISSION_MSG_ONCANCEL:
            {
                SendMessageToPermissionManager(MESSAGE_ONCANCEL, permissiones);
                break;
            }
            case PERMISSION_MSG_ONCONFIRM:
            {
                SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissiones);
                break;
            }
            case PERMISSION_MSG_USRDENIED:
            {
                SendMessageToPermissionManager(MESSAGE_ONDENIED, permissiones);
                break;
            }
            // An unrecognised code is logged and dropped, so no callback method runs for it.
            default:
            {
                UjLog.LogErr("PermissionProocess DoMessage msg:" + msg + " , not defined");
                break;
            }
        }
    }

}
