/*
 * Keeps one HTTP agent per NetworkDefine.AgentID, each built from a URL in ConfigData, and hands
 * each request to the matching agent. A successful send returns a connection ID, which is recorded
 * against its agent ID in requestAgents. That entry is dropped when HttpAgentBase reports a safe
 * delete through the static callback slot the constructor fills. checkNetworkAvailable is the
 * shared gate that the platform classes call before login or share work.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import net.NetMessageHandler;
import app.data.ConfigData;
import app.net.NetRequestFactory;
import upload.ImageUploadCast;
import imagepersonalupload.ImagePersonalUploadNetworkAgent;
import voicedownload.VoiceDownloadNetworkAgent;
import app.voice.VoiceUploadNetCast;

import java.util.HashMap;
import java.util.Map;

//封装各种Request
public class NetworkAgentMgr {
    /**
     * Maps agent ID to HttpAgentBase. Only registerAgent writes it, so registering an ID a second
     * time replaces the earlier agent.
     */
    private Map agents = new HashMap();
    /**
     * Maps a connection ID (boxed Integer) to the AgentID that sent it, for requests that are
     * still alive.
     */
    private Map requestAgents = new HashMap();
    private static NetworkAgentMgr instance;

    /**
     * Receives the connection ID of a request that HttpAgentBase has deleted. The int autoboxes to
     * Integer, which matches the keys put by sendRequest.
     */
    com.pribevan.mars.core.net.HttpAgentBase.SafeDeleteProcessor safeDeleteCallback = new com.pribevan.mars.core.net.HttpAgentBase.SafeDeleteProcessor() {
        @Override
        public void process(int request) {
            requestAgents.remove(request);
        }
    };

    //--------------------------- 初始 --------------------------------
    public NetworkAgentMgr(){
        // Six agents are registered here; GameAgent has a case in registerAgent but is not
        // registered by this constructor. MarsAgent and ApiAgent share the same service URL.
        registerAgent(NetworkDefine.AgentID.MarsAgent, ConfigData.getInstance().getServiceUrl());
        registerAgent(NetworkDefine.AgentID.ApiAgent, ConfigData.getInstance().getServiceUrl());
        registerAgent(NetworkDefine.AgentID.VoiceUploadAgent, ConfigData.getInstance().getDssUploadUrl());
        registerAgent(NetworkDefine.AgentID.VoiceDownloadAgent, ConfigData.getInstance().getDssDownloadUrl());
        registerAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, ConfigData.getInstance().getImagePersonalUploadUrl());
        registerAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, ConfigData.getInstance().getImageMessageUploadUrl());

        // This is a static slot on HttpAgentBase, so only the most recently built manager receives
        // safe-delete callbacks.
        com.pribevan.mars.core.net.HttpAgentBase.doAfterSafeDeleteProcesser = safeDeleteCallback;
    }

    //--------------------------- 靜態方法 --------------------------------
    public static NetworkAgentMgr getInstance(){
        // Builds the manager lazily on first use, which also runs every registerAgent call and
        // installs safeDeleteCallback.
        if(instance == null)
            instance = new NetworkAgentMgr();
        return instance;
    }

    //--------------------------- public --------------------------------

    /**
     * Send Request
     * @param agentID
     * @param requestType
     * @param staticPackageIndex
     * @param datas
     * @return ConnectionID
     */
    public int sendRequest(NetworkDefine.AgentID agentID, int requestType, int staticPackageIndex, String[] datas){
        com.pribevan.mars.core.net.HttpAgentBase agent = getAgent(agentID);
        // An agent that is not ready for this request type sends nothing, and nothing is recorded.
        // -1 is the failure value both for this case and for a failed send.
        if(!agent.isReady(requestType))
            return -1;

        int result = agent.sendRequest(requestType, staticPackageIndex, datas);
        if(result != -1){
            // Only real connection IDs are tracked; for example, a send returning 17 stores 17 ->
            // agentID until safeDeleteCallback removes it.
            requestAgents.put(result, agentID);
        }
        return result;
    }

    /**
     * 指定agent傳送requestType資料
     * @param agentID
     * @param requestType
     * @param datas
     * @return ConnectionID
     */
    public int sendRequest(NetworkDefine.AgentID agentID, int requestType, String[] datas){
        // Same flow as the overload above, without a static package index.
        com.pribevan.mars.core.net.HttpAgentBase agent = getAgent(agentID);
        if(!agent.isReady(requestType))
            return -1;

        int result = agent.sendRequest(requestType, datas);
        if(result != -1){
            requestAgents.put(result, agentID);
        }
        return result;
    }

    /**
     * 取得agent
     * @param agentID 要取得的agentID
     */
    public com.pribevan.mars.core.net.HttpAgentBase getAgent(NetworkDefine.AgentID agentID){
        // Returns null for an ID that was never registered.
        return (com.pribevan.mars.core.net.HttpAgentBase)agents.get(agentID);
    }

    /**
     * 註冊Agent
     * @param agentID
     * @param serverUrl
     */
    public void registerAgent(NetworkDefine.AgentID agentID, String serverUrl){
        com.pribevan.mars.core.net.HttpAgentBase agent = null;
        // Each case builds a different HttpAgentBase subclass bound to serverUrl.
        switch (agentID){
            case MarsAgent:
                agent = new MarsNetworkAgent(serverUrl);
                break;
            case GameAgent:
                agent = new NetRequestFactory(serverUrl);
                break;
            case ApiAgent:
                agent = new NetMessageHandler(serverUrl);
                break;
            case VoiceUploadAgent:
                agent = new VoiceUploadNetCast(serverUrl);
                break;
            case VoiceDownloadAgent:
                agent = new VoiceDownloadNetworkAgent(serverUrl);
                break;
            case ImagePersonalUploadAgent:
                agent = new ImagePersonalUploadNetworkAgent(serverUrl);
                break;
            case ImageMessageUploadAgent:
                agent = new ImageUploadCast(serverUrl);
                break;
        }
        agents.put(agentID, agent);
        // The agent keeps the enum constant's string form as its own ID.
        agent.agentID = agentID.toString();
    }

    public boolean checkNetworkAvailable(){
        //Check network available
        if(!NetworkState.getInstance().hasInternetCapability()){
            // With no internet capability, shows a localized error toast and sends a NetworkDetect
            // message through MarsMain, then returns false. Callers therefore only need to stop.
            UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
            MarsMain.Instance().SendMessage("1", "3", new String[]{"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});
            return false;
        }
        return true;
    }
}
