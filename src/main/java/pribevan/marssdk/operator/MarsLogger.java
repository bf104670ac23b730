/*
 * Base logger that filters by the global LogConfig.Debug_Threshold and a per-instance enabled
 * flag. debug, info, warning and error map to levels 3, 4, 5 and 6 in MarsLogReporter, and a
 * level-N call is emitted only when the threshold is at most N. Warnings also go to Android's log
 * whenever the threshold allows, even when enabled is false. errorAndReport can also send the
 * message to the server through the network agent, at most once per distinct message and for no
 * more than 30 messages per logger instance.
 */
package pribevan.marssdk.operator;

import android.util.Log;

import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import config.LogConfig;

import logreport.MarsLogReporter;

public abstract class MarsLogger {
    private String tag = "MARS";
    private boolean enabled = true;
    /**
     * Holds the messages already sent to the server. It grows to at most 30 entries and is never
     * cleared, so the cap lasts for the logger's lifetime.
     */
    private List reportedErrors = new LinkedList();

    public MarsLogger(String tag) {
        this.tag = tag;
    }

    public MarsLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    protected void logException(Throwable throwable) {
        // A throwable with no message is logged under a fixed marker text, so logWarning always
        // gets a non-null message.
        String exceptionMessage = throwable.getMessage() != null ? throwable.getMessage() : "[Mars-PrintStackTrace]";
        logWarning(exceptionMessage, throwable);
    }

    protected void debug(String message) {
        // Example: with a threshold of 4, debug is skipped while info, warnings and errors pass.
        if (LogConfig.Debug_Threshold <= 3 && enabled) {
            MarsLogReporter.getInstance().report(3, tag, message, null);
        }
    }

    protected void info(String message, Throwable throwable) {
        if (LogConfig.Debug_Threshold <= 4 && enabled) {
            MarsLogReporter.getInstance().report(4, tag, message, throwable);
        }
    }

    protected void logWarning(String message, Throwable throwable) {
        if (LogConfig.Debug_Threshold <= 5) {
            if (throwable != null) {
                Log.w(tag, message, throwable);
            } else {
                Log.w(tag, message);
            }
            if (enabled) {
                MarsLogReporter.getInstance().report(5, tag, message, throwable);
            }
        }
    }

    protected void errorAndReport(String message, Throwable throwable, boolean shouldReport) {
        if (LogConfig.Debug_Threshold <= 6) {
            if (enabled) {
                MarsLogReporter.getInstance().report(6, tag, message, throwable);
            }
            // Server reporting depends only on shouldReport, so it happens even when enabled is
            // false and the local report was skipped.
            if (shouldReport) {
                // Each distinct message is sent once, up to a fixed number of reports.
                int maxReports = 30;
                // Once 30 distinct messages have been sent, every later report is dropped,
                // including new messages.
                if (reportedErrors.size() >= maxReports) {
                    return;
                }
                Iterator iterator = reportedErrors.iterator();
                while (iterator.hasNext()) {
                    String existingMsg = (String) iterator.next();
                    if (existingMsg.equals(message)) {
                        return;
                    }
                }
                // The error code is always "0" for these reports.
                String errorCode = "0";
                sendReport(errorCode, message, "");
                reportedErrors.add(message);
            }

        }
    }

    private void sendReport(String errorCode, String message, String additionalInfo) {
        // Parameter order is message, extra info, error code and then a fixed "1".
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_SEND_LOGTOSERVER,
                new String[]{message, additionalInfo, errorCode, "1"});
    }
}
