package dispatch;

import com.pribevan.mars.core.MarsMessageProcess;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the message processes: every MarsMessageProcess registers itself here under its
 * agent id, extension id and platform id. The message routers send here what they do not handle
 * themselves; a send returns false when no process is registered under the id.
 */
public class PluginDispatcher {
    private static final Map<String, MarsMessageProcess> agents = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, MarsMessageProcess> extensions = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Integer, MarsMessageProcess> platforms = Collections.synchronizedMap(new HashMap<>());

    public static void registerAgent(String agentId, MarsMessageProcess process) {
        agents.put(agentId, process);
    }

    public static void registerExtension(String extensionId, MarsMessageProcess process) {
        extensions.put(extensionId, process);
    }

    public static void registerPlatform(int platformId, MarsMessageProcess process) {
        platforms.put(platformId, process);
    }

    public static boolean sendToAgent(String agentId, String message, String[] args) {
        return send(agents.get(agentId), message, args);
    }

    public static boolean sendToExtension(String extensionId, String message, String[] args) {
        return send(extensions.get(extensionId), message, args);
    }

    public static boolean sendToPlatform(int platformId, String message, String[] args) {
        return send(platforms.get(platformId), message, args);
    }

    private static boolean send(MarsMessageProcess process, String message, String[] args) {
        if (process == null) return false;
        process.DoMessageProcess(message, args);
        return true;
    }
}
