/*
 * Base for login platforms. It registers each instance with PlatformMgr under its platform ID
 * unless the ID is the -126 sentinel, and runs subclass initialization once before the first
 * login. Subclasses supply DoInitialize and DoLogin.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.MarsMessageProcess;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;

import org.json.JSONObject;

public abstract class BasePlatform<T> extends MarsMessageProcess<T> {
    private boolean initialized = false;

    public BasePlatform(int platformId) {
        this(null, platformId);
    }
    public BasePlatform(String classId){
        this(classId, -126);
    }
    public BasePlatform(String classId, int platformId) {
        super(classId, platformId);

        // -126 comes from the classId-only constructor, so those instances are not registered.
        if(_platformId != -126)
            PlatformMgr.Instance().Set(_platformId, this);
    }

    public boolean Login(Object[] args) {
        // initializeOnce sets the flag before DoInitialize runs, so a false result still marks the
        // platform initialized. The first Login then returns false, and later calls go straight to
        // DoLogin.
        if(!this.initialized && !this.initializeOnce(args))
            return false;

        return DoLogin(args);
    }

    protected boolean initializeOnce(Object[] args) {
        if(this.initialized) {
            UjLog.LogWarn("Platform Initialize : Should not come here!");
            return false;
        } else {
            this.initialized = true;
            return DoInitialize(args);
        }
    }

    protected abstract boolean DoInitialize(Object[] args);
    protected abstract boolean DoLogin(Object[] args);

    protected void onMessage(int errorCode, String errorType, String[] datas) {    }

    // The result of a UJ order creation (PlatformMgr.OnCreateUjOrder); store platforms override it.
    protected void onCreateUjOrderResult(int state, String orderId, String[] extra) {    }

    protected int sendMarsRequest(String accountID, int packageIndex, String agentId, String cmdID, String messageBody, String attachTokenName, JSONObject extraParam) {
        NetworkAgentMgr agent = NetworkAgentMgr.getInstance();
        // Sends request type 105 to MarsAgent with a fixed order: account, agent, command, body,
        // token name, package index, platform ID, then extraParam as JSON text. extraParam must
        // not be null.
        return agent.sendRequest(NetworkDefine.AgentID.MarsAgent, 105, new String[]{accountID, agentId, cmdID, messageBody, attachTokenName, String.valueOf(packageIndex), String.valueOf(_platformId), extraParam.toString()});
    }
}
