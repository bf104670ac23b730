/*
 * An activity that requests one or more Android runtime permissions named in its intent extras
 * under request code 1. It sorts the results into granted, denied and permanently denied lists and
 * reports them, then finishes. Results go to MarsMain as category "0" messages and, unless
 * IsNative is true, to PermissionManager as well. While the activity exists,
 * PermissionManager.PERMISSION_REQUEST_STATUS is 2; onDestroy sets it back to 0.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionProxyActivity extends Activity
{
/**
 * The three lists are rebuilt on each result callback and filled with permission names in request
 * order.
 */
ArrayList grantedPermissions;  // 已被授權的權限
  ArrayList deniedPermissions;  // 被拒絕的權限
  ArrayList permanentlyDeniedPermissions;  // 被永遠拒絕的權限
  /**
   * When true, results skip PermissionManager and go only to MarsMain.
   */
  boolean isNative=false;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PermissionManager.PERMISSION_REQUEST_STATUS = 2;
    // The single "permission" key is checked first and wins over the "permissions" array. If
    // neither key is present, no request is made.
    if(this.getIntent().getExtras().containsKey("permission"))
      {
        String[] requestPermissions = new String[ 1 ];
        requestPermissions[0] = this.getIntent().getExtras().getString("permission");
        ActivityCompat.requestPermissions(this, requestPermissions, 1);
      }
    else if(this.getIntent().getExtras().containsKey("permissions"))
    {
      String[] requestPermissions = this.getIntent().getExtras().getStringArray("permissions");
      if(requestPermissions == null){
        UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
      }else{
        ActivityCompat.requestPermissions(this, requestPermissions, 1);
      }
    }
    // Read after the request starts. The result arrives later through a callback, so the flag is
    // already set when it is used.
    if(getIntent().getExtras().containsKey("IsNative"))
      isNative = getIntent().getExtras().getBoolean("IsNative");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:"+ Arrays.toString(permissions) +" , grantResults : "+Arrays.toString(grantResults));
    grantedPermissions = new ArrayList();  // 已被授權的權限
    deniedPermissions = new ArrayList();  // 被拒絕的權限
    permanentlyDeniedPermissions = new ArrayList();  // 被永遠拒絕的權限
    // Any other request code records nothing and only finishes the activity.
    if(requestCode == 1){
      // When the request is interrupted, both arrays are empty, and it is reported as a cancel (0).
      for(int i=0; i<permissions.length; i++) {
        String permission = permissions[i];
        int result = grantResults[i];

        if (result == PackageManager.PERMISSION_GRANTED)
        {
          UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);
          grantedPermissions.add(permission);
        }
        else if (result == PackageManager.PERMISSION_DENIED)
        {
          // A denial with no rationale to show is counted as permanent. Example: [A, B] with
          // results [GRANTED, DENIED], and a rationale still shown for B, reports status 0 with
          // [B] only.
          if(!shouldShowRequestPermissionRationale(permission))
            // never ask again
            permanentlyDeniedPermissions.add(permission);
          else
            deniedPermissions.add(permission);
        }
      }
      // Only a full grant reports status 1. Otherwise permanent denials (2) and then ordinary
      // denials (0) are reported, each only if non-empty or, for denials, if the request was
      // interrupted. Permissions granted within a partial result are not reported.
      if(permissions.length > 0 && grantedPermissions.size() == permissions.length)
      {
        String[] grantedPermission = new String[ grantedPermissions.size() ];
        for(int ii=0;ii<grantedPermissions.size();ii++)
          grantedPermission[ii] = (String)grantedPermissions.get(ii);
        if(!isNative)
          PermissionManager.Instance().SendMessageToPermissionManager(1, grantedPermission);
        MarsMain.Instance().SendMessage(
          "0",
          "1",
          grantedPermission);
      }
      else
      {
        if(permanentlyDeniedPermissions.size() > 0)
        {
          String[] permanentlyDeniedPermissionsList = new String[permanentlyDeniedPermissions.size()];
          for (int ii = 0; ii < permanentlyDeniedPermissions.size(); ii++)
            permanentlyDeniedPermissionsList[ii] = (String) permanentlyDeniedPermissions.get(ii);
          if(!isNative)
            PermissionManager.Instance().SendMessageToPermissionManager(2,
                                                                        permanentlyDeniedPermissionsList);
          MarsMain.Instance().SendMessage(
            "0",
            "2",
            permanentlyDeniedPermissionsList);
        }
        // An interrupted request (empty arrays) reaches here and sends status 0 with an empty
        // array.
        if(deniedPermissions.size() > 0 || permissions.length == 0)
        {
          String[] deniedPermissionsList = new String[deniedPermissions.size()];
          for (int ii = 0; ii < deniedPermissions.size(); ii++)
            deniedPermissionsList[ii] = (String) deniedPermissions.get(ii);
          if(!isNative)
            PermissionManager.Instance().SendMessageToPermissionManager(0,
                                                                        deniedPermissionsList);
          MarsMain.Instance().SendMessage(
            "0",
            "0",
            deniedPermissionsList);
        }
      }
    }
    // Finishing here on every path leads to onDestroy, which resets the request status.
    this.finish();
  }

}
