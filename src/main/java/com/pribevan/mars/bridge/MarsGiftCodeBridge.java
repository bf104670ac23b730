/*
 * An eagerly created singleton that wraps the shared GiftCodeManager. Every call returns the
 * manager's result code, or 41005 when the manager could not be obtained. When the query or redeem
 * calls return a non-zero code, that code is also sent as a MarsMain message, with the code as a
 * single string.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import giftcode.GiftCodeManager;

public class MarsGiftCodeBridge
{
  public interface IGiftCodeCallback
  {
    void doEventRedeemCodeResult(int code, String[] data);
    void doEventQueryGiftsResult(int code, String[] data);
    void doEventNewGiftIsComing(String[] data);
  }

  private static final MarsGiftCodeBridge INSTANCE = new MarsGiftCodeBridge();
  public static IGiftCodeCallback Callback = null;
  private GiftCodeManager manager = null;
  /**
   * If getInstance throws, manager stays null. QueryGifts and redeemGiftCode then return 41005
   * from their catch blocks, and the OpenGiftCodePanel overloads return it as well.
   */
  private MarsGiftCodeBridge() {
    try
    {
      manager = GiftCodeManager.getInstance();
    }
    catch(Exception e)
    {
      UjLog.printStackTrace(e);
    }
  }
  public static MarsGiftCodeBridge getInstance()
  {
    return INSTANCE;
  }
  /**
   * Both overloads return the manager's code directly and send no message, unlike QueryGifts and
   * redeemGiftCode.
   */
  public int OpenGiftCodePanel(){
    if(manager == null) return 41005;
    return manager.initCharacter();
  }
  public int OpenGiftCodePanel(String cId, String cName, String sId){
    if(manager == null) return 41005;
    return manager.initCharacterData(cId, cName, sId);
  }
  public int QueryGifts(){ 
    try
    {
      int ret = manager.requestQueryGifts();
      // A non-zero result is sent under category "20", subtype "2". Zero is only returned.
      if(ret != 0)
      {
        MarsMain.Instance().SendMessage(
          "20",
          "2",
          new String[] {String.valueOf(ret)});
      }
      return ret;
    }
    catch(Exception e)
    {
      UjLog.printStackTrace(e);
    }
    return 41005;
  }
  public int redeemGiftCode(String code){
    try
    {
      int ret = manager.redeemCode(code);
      // Same pattern as QueryGifts, but under subtype "1".
      if(ret != 0)
      {
        MarsMain.Instance().SendMessage(
          "20",
          "1",
          new String[] {String.valueOf(ret)});
      }
      return ret;
    }
    catch(Exception e)
    {
      UjLog.printStackTrace(e);
    }
    return 41005;
  }
}
