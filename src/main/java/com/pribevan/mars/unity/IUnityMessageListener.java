/*
 * Supplies default bodies for the three OperationMessageListener callbacks that only log a warning
 * naming the callback, so an implementer overrides just the callbacks it needs and any other call
 * is logged instead of handled.
 */
package com.pribevan.mars.unity;

import com.pribevan.mars.core.common.utils.UjLog;

import app.messaging.OperationMessageListener;

public interface IUnityMessageListener extends OperationMessageListener{
	@Override
	public default void OnOperationSendMessage(String target, String method, String[] args) {
		UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessage");
	}
	@Override
	public default void OnOperationSendMessageToPlugin(String target, String method, String[] args) {
		UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessageToPlugin");
	}
	@Override
	public default void OnOperationSendMessageWithPlatformId(int platformId, String method, String[] args) {
		UjLog.LogWarn("[IUnityMessageListener not implement] OnOperationSendMessageWithPlatformId");
	}
}
