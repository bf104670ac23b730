/*
 * An eagerly created singleton over the shared PlayerCharactor instance. It returns the stored
 * character id, name and server id, checks whether given values differ from them, and updates
 * them. A non-zero update result is also sent as a MarsMain message. The listener's one method
 * defaults to logging an error.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import character.PlayerCharactor;

public class PlayerCharactorBridge
{
  public interface ICallbackEvent {
    default void doEventPlayerCharacterDataSetResult(int code, String[] data){
      UjLog.LogErr("[Interface not implement exception] PlayerCharactorBridge.ICallbackEvent.doEventPlayerCharacterDataSetResult");
    }
  }
  
  private static final PlayerCharactorBridge instance = new PlayerCharactorBridge();
  public static ICallbackEvent Callback = null;
  private PlayerCharactorBridge()
  {
  }

  public static PlayerCharactorBridge getInstance()
  {
    return instance;
  }

  public String GetCharacterId(){ return PlayerCharactor.getInstance().getCharacterId(); }
  public String GetCharacterName(){ return PlayerCharactor.getInstance().getCharacterName(); }

  public String GetServerId(){ return PlayerCharactor.getInstance().getServerId(); }

  /**
   * Returns whatever isChanged reports for the given id, name and server id against the stored
   * character.
   */
  public boolean isNewCharacter(String c_id, String c_name, String s_id){
    return PlayerCharactor.getInstance().isChanged(c_id, c_name, s_id);
  }

  public boolean isSet(){
    return PlayerCharactor.getInstance().isInitialized();
  }

  /**
   * null is passed as the fourth argument of updateCharacter. A non-zero code is sent under
   * category "21", subtype "1", as a single string, and is also returned.
   */
  public int setCharacterData(String c_id, String c_name, String s_id)
  {
    int ret = PlayerCharactor.getInstance().updateCharacter(c_id, c_name, s_id, null);
    if(ret != 0)
    {
      MarsMain.Instance().SendMessage(
        "21",
        "1",
        new String[] {String.valueOf(ret)});
    }
    return ret;
  }
}
