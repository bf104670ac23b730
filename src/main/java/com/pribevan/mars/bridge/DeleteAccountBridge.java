/*
 * An eagerly created singleton that passes requests to show the delete-account and restore-account
 * dialogs to the shared AccountDialogManager instance, adding no logic of its own.
 */
package com.pribevan.mars.bridge;

import app.ui.AccountDialogManager;

public class DeleteAccountBridge
{
  private static final DeleteAccountBridge instance = new DeleteAccountBridge();
  public static DeleteAccountBridge getInstance()
  {
    return instance;
  }

  public void ShowDeleteAccountDialog()
  {
    AccountDialogManager.getInstance().showDeleteAccountDialog();
  }

  public void ShowRestoreAccountDialog()
  {
    AccountDialogManager.getInstance().showRestoreAccountDialog();
  }
}
