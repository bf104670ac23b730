package logreport;

import android.util.Log;

import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONObject;

/**
 * The output of MarsLogger: every entry goes to logcat. With log reporting on, entries at or above
 * the report threshold are also sent to the server as error logs (request 6); with crash reporting
 * on, crash reports are sent the same way. The server's "marsLogReport" setting may switch both.
 */
public class MarsLogReporter {
    private static MarsLogReporter instance;

    private boolean crashReportEnabled = true;
    private boolean logReportEnabled = false;
    private int logReportThreshold = Log.ERROR;
    // set while a report is being sent, so that what the sending logs is not sent again
    private boolean sending = false;

    public static MarsLogReporter getInstance() {
        if (instance == null) {
            instance = new MarsLogReporter();
        }
        return instance;
    }

    public void report(int level, String tag, String msg, Throwable t) {
        String text = t != null ? msg + "\n" + Log.getStackTraceString(t) : msg;
        Log.println(level, tag, text);
        if (logReportEnabled && level >= logReportThreshold) {
            send(msg, t != null ? Log.getStackTraceString(t) : "", level);
        }
    }

    public void reportCrash(String crashReport) {
        Log.e("MARS-CrashReport", crashReport);
        if (crashReportEnabled) {
            send("crash", crashReport, Log.ASSERT);
        }
    }

    /**
     * Reads the "marsLogReport" object of the client settings reply: "crashReport" and
     * "logReport" ("0"/"1") and "logReportThreshold" (a log level); missing keys keep the
     * current values.
     */
    public void setLogReportConfig(JSONObject reply) {
        JSONObject config = reply.optJSONObject("marsLogReport");
        if (config == null) return;
        if (config.has("crashReport")) crashReportEnabled = config.optString("crashReport").equals("1");
        if (config.has("logReport")) logReportEnabled = config.optString("logReport").equals("1");
        if (config.has("logReportThreshold")) logReportThreshold = config.optInt("logReportThreshold", logReportThreshold);
    }

    public void setCrashReportEnabled(boolean enabled) {
        crashReportEnabled = enabled;
    }

    public void setLogReportEnabled(boolean enabled) {
        logReportEnabled = enabled;
    }

    public void setLogReportThreshold(int threshold) {
        logReportThreshold = threshold;
    }

    private synchronized void send(String log, String stackTrace, int type) {
        if (sending) return;
        sending = true;
        try {
            NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SEND_LOGTOSERVER,
                    new String[]{log, stackTrace, String.valueOf(type), "1"});
        } catch (Exception e) {
            Log.w("MARS-LogReport", "send failed: " + e.getMessage());
        } finally {
            sending = false;
        }
    }
}
