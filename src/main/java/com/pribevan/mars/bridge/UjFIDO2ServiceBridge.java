/*
 * An eagerly created singleton through which passkey registration, sign-in and deletion go to the
 * shared PasskeyManager, using LoginMgr's player id. Before delegating, it checks device support
 * (and for sign-in, stored credentials). Failed checks are reported as MarsMain messages under
 * category "25", never as return values. The listener interface lists register, authenticate and
 * delete outcomes.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.annotation.KeepForMSDKExportAPI;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;

import org.json.JSONObject;

import app.passkey2.PasskeyManager;

@KeepForMSDKExportAPI
public class UjFIDO2ServiceBridge
{
  public interface ICallbackEvent
  {
    void onRegisterSuccess(JSONObject jsonObject);

    void onRegisterError(int errorCode, JSONObject jsonObject);

    void onRegisterCancel();

    void onAuthenticateSuccess(JSONObject jsonObject);

    void onAuthenticateError(int errorCode, JSONObject jsonObject);

    void onAuthenticateCancel(JSONObject jsonObject);

    void onDeleteAuthenticatorResult(int errorCode, JSONObject jsonObject);
  }

  public static ICallbackEvent Callback = null;
  private static final UjFIDO2ServiceBridge instance = new UjFIDO2ServiceBridge();

  public static UjFIDO2ServiceBridge getInstance()
  {
    return instance;
  }

  /**
   * An unsupported device is reported under subtype "5" with only the code "139002", unlike
   * StartAuthenticate, which also sends a message entry and the challenge.
   */
  public void DeleteAuthenticator()
  {
    if(!isDeviceSupported())
    {
      MarsMain.Instance().SendMessage(
        "25",
        "5",
        new String[] {"139002"});
      return;
    }
    PasskeyManager.getInstance().deletePasskey(LoginMgr.Instance().GetPlayerID());
  }

  public void LoginWithPasskeyCredential()
  {
    PasskeyManager.getInstance().passkeyLogin();
  }

  public void LoginWithPasswordCredential()
  {
    // Passes an empty string to loginWithPassword.
    PasskeyManager.getInstance().loginWithPassword("");
  }

  /**
   * Checks run in order: device support gives "139002", then stored credentials give "139003".
   * Each is sent under subtype "5" with an empty message and the challenge. An
   * UnsupportedOperationException from any step is reported as "139002" with its message.
   */
  public void StartAuthenticate(String challenge)
  {
    try
    {
      if(!isDeviceSupported())
      {
        MarsMain.Instance().SendMessage(
          "25",
          "5",
          new String[] {"139002", "", challenge});
        return;
      }
      if(!hasPasskeysInDevice())
      {
        MarsMain.Instance().SendMessage(
          "25",
          "5",
          new String[] {"139003", "", challenge});
        return;
      }

      PasskeyManager.getInstance().loginWithPasskey(LoginMgr.Instance().GetPlayerID(), challenge, null);
    }
    catch(UnsupportedOperationException e)
    {
      MarsMain.Instance().SendMessage(
        "25",
        "5",
        new String[] {"139002", e.getMessage(), challenge});
    }
  }

  /**
   * Uses subtype "2". On a failed check the array holds only the code, and after an
   * UnsupportedOperationException it also holds the exception message.
   */
  public void StartRegistration()
  {
    try
    {
      if(!isDeviceSupported())
      {
        MarsMain.Instance().SendMessage(
          "25",
          "2",
          new String[] {"139002"});
        return;
      }

      // Passes the player id, an empty string and null to registerPasskey.
      PasskeyManager.getInstance().registerPasskey(LoginMgr.Instance().GetPlayerID(), "", null);
    }
    catch(UnsupportedOperationException e)
    {
      MarsMain.Instance().SendMessage(
        "25",
        "2",
        new String[] {"139002", e.getMessage()});
    }
  }

  public boolean hasPasskeysInDevice()
  {
    return PasskeyManager.getInstance().hasAllowedCredentials();
  }

  public boolean isDeviceSupported()
  {
    return PasskeyManager.getInstance().isPasskeySupported();
  }
}
