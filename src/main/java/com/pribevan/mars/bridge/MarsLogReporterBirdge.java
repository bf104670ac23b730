/*
 * An eagerly created singleton that logs each crash-report and log-report setting at debug level
 * and passes it to the shared MarsLogReporter instance. Its static Callback holds a listener whose
 * two methods default to logging a warning.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.common.utils.UjLog;

import logreport.MarsLogReporter;

public class MarsLogReporterBirdge
{
  /**
   * Both methods have default bodies, so an implementer may override only the results it handles;
   * any method left out only logs a warning.
   */
  public interface ICallbackEvent
  {
    default void doEventLogReportResult(int code, String[] data)
    {
      UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventLogReportResult");
    }

    default void doEventCrashReportResult(int code, String[] data)
    {
      UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventCrashReportResult");
    }
  }
  private static final MarsLogReporterBirdge instance = new MarsLogReporterBirdge();
  public static ICallbackEvent Callback = null;
  private MarsLogReporterBirdge()
  {
  }

  public static MarsLogReporterBirdge getInstance()
  {
    return instance;
  }
  public void setCrashReportEnabled(boolean isEnable)
  {
    UjLog.LogDebug("setCrashReportEnabled: "+isEnable);
    MarsLogReporter.getInstance().setCrashReportEnabled(isEnable);
  }
  
  public void setLogReportEnabled(boolean isEnable)
  {
    UjLog.LogDebug("setLogReportEnabled: "+isEnable);
    MarsLogReporter.getInstance().setLogReportEnabled(isEnable);
  }

  public void setLogReportThreshold(int threshold)
  {
    UjLog.LogDebug("setLogReportThreshold: "+threshold);
    MarsLogReporter.getInstance().setLogReportThreshold(threshold);
  }
}
