package com.pribevan.mars.bridge;

import app.login.layout.LoginMessageHub;

/**
 * Eagerly created singleton that forwards dialog requests to the login message hub.
 */
public class DeleteAccountBridge
{
  private static final DeleteAccountBridge instance = new DeleteAccountBridge();
  public static DeleteAccountBridge getInstance()
  {
    return instance;
  }

  public void ShowDeleteAccountDialog()
  {
    LoginMessageHub.getInstance().showDeleteAccountDialog();
  }

  public void ShowRestoreAccountDialog()
  {
    LoginMessageHub.getInstance().showRestoreAccountDialog();
  }
}
