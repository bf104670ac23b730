/*
 * A named logger for extension code that adds nothing to its parent. Each constructor passes the
 * class name and the optional switches straight through.
 */
package com.pribevan.mars.extensions.shared;

import com.pribevan.mars.common.utils.UjSimpleLog;

public class UjExtensionLog extends UjSimpleLog {
	public UjExtensionLog(String className) {
		super(className);
	}
	public UjExtensionLog(String className, boolean turnOn) {
		super(className, turnOn);
	}
	public UjExtensionLog(String className, boolean turnOn, boolean outputStackTrace) {
		super(className, turnOn, outputStackTrace);
	}
}
