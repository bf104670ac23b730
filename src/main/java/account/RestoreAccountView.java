/*
 * Drives the restore-account dialog from a RestoreAccountViewModel. On the UI thread it observes
 * countdown, status, expiry and tips data with this view as lifecycle owner, and writes each value
 * into its widget. The expiry value is kept in restoreConfirmed, which picks what the switch
 * button does. onDestroy clears the view model before the base class moves the lifecycle to
 * DESTROYED.
 */
package account;

import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import account.restore.RestoreAccountViewModel;
import app.ui.AccountDialogManager;

public class RestoreAccountView extends BaseAccountView {
    private final RestoreAccountViewModel viewModel;
    private final AlertDialog dialog;

    /**
     * Stays false until the expiry data emits, so the switch button takes the login path by
     * default.
     */
    private Boolean restoreConfirmed = false;

    public RestoreAccountView(AlertDialog dialog, View v) {
        super(v);
        this.dialog = dialog;
        viewModel = new RestoreAccountViewModel();
        bindViewModel();
    }

    private void setRestoreTime(String time) {
        ((MaterialTextView) findViewByResourceName("custom_restore_acc_time")).setText(time);
    }

    @Override
    public void onDestroy() {
        viewModel.onCleared();
        super.onDestroy();
    }

    public void bindViewModel() {
        // Inside the anonymous Runnable, this would mean the Runnable, so the view is captured
        // here as the lifecycle owner.
        final RestoreAccountView owner = this;
        // LiveData.observe must be called on the main thread, so the observers are attached inside
        // runOnUiThread.
        MarsMain.Instance().GetActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        viewModel.countdownText.observe(owner, new Observer<String>() {
                            @Override
                            public void onChanged(String restoreTime) {
                                setRestoreTime(restoreTime);
                            }
                        });
                        viewModel.statusText.observe(owner, new Observer<String>() {
                            @Override
                            public void onChanged(String text) {
                                ((MaterialTextView) findViewByResourceName("custom_restore_acc_title")).setText(text);
                            }
                        });
                        viewModel.expired.observe(owner, new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean confirmed) {
                                restoreConfirmed = confirmed;
                                View[] views = {
                                        findViewByResourceName("custom_restore_acc_time"),
                                        findViewByResourceName("custom_restore_acc_scrollview")
                                };
                                for (int i = 0; i < views.length; i++) {
                                    // Once expired, the countdown and the scroll view are hidden;
                                    // otherwise both are shown.
                                    views[i].setVisibility(restoreConfirmed ? View.GONE : View.VISIBLE);
                                }
                                findViewByResourceName("custom_restore_acc_restore_button").setEnabled(!restoreConfirmed);
                                // The switch button's label changes only when expiry turns true
                                // and is not set back if it later turns false.
                                if (restoreConfirmed) {
                                    ((MaterialButton) findViewByResourceName("custom_restore_acc_switch_button")).setText(UjTools.GetStringResource("UjAlertDialogConfirm"));
                                }
                            }
                        });
                        viewModel.tipsText.observe(owner, new Observer<SpannableString>() {
                            @Override
                            public void onChanged(SpannableString message) {
                                ((MaterialTextView) findViewByResourceName("custom_restore_acc_message")).setText(message);
                            }
                        });
                    }
                }
        );
        ((MaterialButton) findViewByResourceName("custom_restore_acc_switch_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After expiry, the switch button posts message 0 and clears the login info;
                // before it, the button opens the main login frame.
                if (restoreConfirmed) {
                    AccountDialogManager.getInstance().postMessage(0, null);
                    LoginMgr.Instance().ClearMarsInfoForLogin();
                } else {
                    AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_MAIN);
                }
                // The dialog closes on both paths.
                dialog.dismiss();
            }
        });

        ((MaterialButton) findViewByResourceName("custom_restore_acc_restore_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginMgr.Instance().RequestRestoreAccount();
                // Dismisses right after the request without waiting for its result.
                dialog.dismiss();
            }
        });
    }
}
