/*
 * Base class for objects that receive string-named messages and dispatch each one to a handler
 * method found by reflection. The constructor registers the instance with PluginDispatcher under
 * its agent id. It also registers it as an extension when OperationBase treats the agent id as
 * one, and under its platform id unless that id is -126. Subclasses fill the handler table,
 * normally through RegisterMessageProcessWithTags. DoMessageProcess then logs the message and
 * invokes the matching method on V_Self() with the String[] as its one argument.
 */
package com.pribevan.mars.core;

import dispatch.PluginDispatcher;

import com.pribevan.mars.annotation.KeepForMSDK;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@KeepForMSDK
abstract public class MarsMessageProcess<T>
{
    private final Map messageProcesses;
    private final UjSimpleLog logger = new UjSimpleLog("MARS-MessageProcess");

    protected String _agentId;
    protected String _extensionId = null;
    protected int _platformId;
    /**
     * Must return the subclass instance, because handlers are looked up on its class and invoked
     * on it.
     */
    protected abstract T V_Self();

    // -126 表示沒有 platformId
    public MarsMessageProcess(String callBackClassName) {
        // The single argument becomes the agent id, and no platform is registered.
        this(callBackClassName, -126);
    }

    public MarsMessageProcess(String agentId, int platformId)
    {
        _agentId = agentId;
        _platformId = platformId;

        if(OperationBase.isExtensionPlugin(agentId))
            _extensionId = agentId;

        messageProcesses = Collections.synchronizedMap(new HashMap());

        if(_agentId != null) PluginDispatcher.registerAgent(_agentId, this);
        if(_extensionId != null) PluginDispatcher.registerExtension(_extensionId, this);
        if(_platformId != -126) PluginDispatcher.registerPlatform(_platformId, this);
    }

    public final void DoMessageProcess(String method, String[] param)
    {
        // 特定訊息不需log
        if (!this.isSpecialMessage(method)) logger.LogInfo(buildLogPrefix()+"DoMessageProcess : " + method);
        V_doMessageProcess(method, param);
    }

    private boolean isSpecialMessage(String method) {
        // Agent "22" logs no messages at all, and agent "1" skips logging only for method "35".
        if (Objects.equals(_agentId, "22")) {
            return true;
        }
        if (Objects.equals(_agentId, "1") && "35".equals(method)) {
            return true;
        }
        return false;
    }

    protected void V_doMessageProcess(String method, String[] param) {
        try {
            Method process = (Method) messageProcesses.get(method);
            if (process != null)
            {
                // setAccessible lets private handler methods be invoked.
                if (!process.isAccessible()) process.setAccessible(true);
                // The whole param array is passed as one argument, so each handler must take a
                // single String[].
                Object[] args = { param };
                process.invoke(V_Self(), args);
            }
            else logger.LogWarn("No message process found for " + buildLogPrefix() + " : " + method );
        } catch (Exception e) {
            // Reflection failures and exceptions thrown by the handler are printed and swallowed
            // here, so they do not reach the caller of DoMessageProcess.
            UjLog.printStackTrace(e);
        }
    }

    private String buildLogPrefix()
    {
        String log = "";
        // For example, agent "5", platform 3 and no extension give "[A_#5][P_#3]".
        if(_agentId != null) log = log + "[A_#" + _agentId + "]";
        if(_platformId != -126) log = log +"[P_#" + _platformId +"]";
        if(_extensionId != null) log = log + "[E_#" + _extensionId + "]";
        return log;
    }

    /**
     * Sends a message under this process's agent id through MarsMain, the way results reach the
     * game.
     */
    protected void postMessage(String method, String[] param) {
        MarsMain.Instance().SendMessage(_agentId, method, param);
    }

    protected final void AddMessageProcess(String key, Method method) {
        if (method == null) return;
        // Each message key maps to one handler, and a later put with the same key replaces the
        // earlier one.
        this.messageProcesses.put(key, method);
    }

    protected Method GetMessageProcess(String key) {
        return (Method)this.messageProcesses.get(key);
    }

    /* 透過註釋自動註冊MessageProcess */
    protected void RegisterMessageProcessWithTags() {
        // getDeclaredMethods covers only methods declared on V_Self()'s own class, not inherited
        // ones.
        Method[] processes = V_Self().getClass().getDeclaredMethods();
        int idx = 0;
        for (Method process : processes) {
            if (process.isAnnotationPresent(MarsMessageProcessTag.class)) {
                try {
                    MarsMessageProcessTag tag = process.getAnnotation(MarsMessageProcessTag.class);
                    if(tag != null){
                        AddMessageProcess(tag.value(),process);
                        idx++;
                    }
                }
                catch (Exception e) {
                    UjLog.printStackTrace(e);
                }
            }
        }
        logger.LogDebug(buildLogPrefix()+" Reflect Message Process : " + idx + " methods added");
    }
}
