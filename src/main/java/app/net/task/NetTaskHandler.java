/*
 * Abstract base for one network request: it holds the request settings (cmd, requestType, body,
 * args, url, fileName), the error flags, the response text and the error code. Subclasses supply
 * buildRequest, onResponse, onHttpError and handleResponse, and the public entry points
 * onComplete, onError, onHttpResponseError and onConnected forward to them. The silent flag is
 * state shared across these paths. It starts true, and only showProgress clears it. While it is
 * false, each completion or error path first dismisses the progress dialog before handing control
 * to the subclass.
 */
package app.net.task;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetTaskHandler {
    public int cmd;
    public int requestType;
    public String requestBody;
    public int retryCount = -1;
    /**
     * These four flags are the only inputs to hasError. Each one that is set makes onError log its
     * own line with cmd and the exception text.
     */
    public boolean timedOut = false;
    public boolean malformedUrl = false;
    public boolean ioError = false;
    public boolean interrupted = false;
    /**
     * Read only in onError, and only when timedOut is false, to pick the second on-screen message.
     */
    public boolean retryable = false;
    public String[] args;
    public String message = "";
    public String exception = "";
    public int errorCode;
    public String responseText;
    public String url;
    public String fileName;
    public boolean silent = true;

    public NetTaskHandler(int reqType) {
        requestType = reqType;
    }

    /**
     * retryable is not part of this check, so a task with only retryable set reports no error.
     */
    public boolean hasError() {
        return timedOut || malformedUrl || ioError || interrupted;
    }

    /**
     * Any failure reading args[idx], such as an out-of-range index or null args, is rethrown as a
     * plain checked Exception that names idx and cmd. The original exception is not attached.
     */
    public String getArgument(int idx) throws Exception {
        String value;
        try {
            value = args[idx];
        } catch (Exception e) {
            throw new Exception("Got Exception error, index = " + idx + ", cmd = " + cmd);
        }

        return value;
    }

    /**
     * Only the upper bound is checked. For example, with two args, i = 1 returns args[1], while i
     * = 2 returns def.
     */
    public String getArgumentOrDefault(int i, String def) {
        if (args.length > i)
            return args[i];
        else
            return def;
    }

    public abstract String buildRequest();

    public abstract void onResponse(String responseText);

    public abstract void onHttpError(String publicKey, int errorCode);

    /**
     * The progress dialog is dismissed before handleResponse so handlers that open dialogs are not
     * covered.
     */
    public void onComplete() {
        if (!silent)
            WaitProgressManager.Instance().Dismiss(0);

        handleResponse();
    }

    /**
     * The error text goes to onResponse before any logging, so subclasses receive it through the
     * same callback as a normal response. Several flags can be set at once, and each set flag logs
     * separately.
     */
    public void onError(String error) {
        onResponse(error);

        if (timedOut) {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (malformedUrl) {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (ioError) {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (interrupted) {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        // Timeout takes precedence: if timedOut and retryable are both set, only the "(1)" message
        // is shown. With neither set, the dialog is just dismissed.
        if (!silent) {
            WaitProgressManager.Instance().Dismiss(0);
            if (timedOut) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(" + 1 + ")");
                WaitProgressManager.Instance().Dismiss(3000);
            } else if (retryable) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(" + 2 + ")");
                WaitProgressManager.Instance().Dismiss(3000);
            }
        }
    }

    /**
     * Every code is logged with cmd and the value passed as publicKey. The progress dialog is
     * dismissed before onHttpError, so the subclass handler runs with no dialog showing.
     */
    public void onHttpResponseError(String publicKey, int errorCode) {
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd + ", code = " + errorCode + ", url = " + publicKey);
        // Only a 502 status raises a toast; every code is logged and passed to onHttpError.
        if (errorCode == 502) {
            UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + errorCode);
        }

        if (!silent)
            WaitProgressManager.Instance().Dismiss(0);

        onHttpError(publicKey, errorCode);
    }

    /**
     * The default onDownloadProcess only logs a warning, so subclasses that need the open
     * connection override onDownloadProcess.
     */
    public void onConnected(HttpURLConnection conn) {
        onDownloadProcess(conn);
    }

    public abstract void handleResponse();

    /**
     * Clearing silent here makes the later onComplete, onError and onHttpResponseError calls
     * dismiss the dialog opened now.
     */
    public void showProgress(String message){
        silent = false;
        WaitProgressManager.Instance().ShowProgressWithMessage(message);
    }

    protected void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
    }

    public void onDownloadProcess(HttpURLConnection conn) {
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
    }

}
