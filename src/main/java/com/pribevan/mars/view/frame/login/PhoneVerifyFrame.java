/*
 * Collects an area code and a phone number, then asks TelephoneVerify to send a verification code
 * to the two joined together. Area codes from UjTools.GetAreaCodeList fill an autocomplete
 * dropdown with duplicates removed; when the list has exactly one entry, that code is fixed and
 * the dropdown is hidden. A chosen code sets selectedArea, and applySelectedArea turns it into the
 * area field text and the phone field prefix. In landscape the two fields take turns on screen
 * through show and hide animations. The `animating` flag blocks the send button while fields swap,
 * and `verifyShown` records that the phone field is the one in front. As in the email frame, the
 * callback sits in the static TelephoneVerify.Callback slot and is cleared on release only while
 * it is still this frame's. onVerifyCodeSending opens the verify-code frame, first launching
 * SMSProxyActivity when needSmsProxy is set.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.ViewDefine;

import java.util.Arrays;
import java.util.LinkedHashSet;

import app.ui.AccountDialogManager;

import pribevan.marssdk.ujcast.BaseFrame;

public class PhoneVerifyFrame extends BaseFrame {

    // 目前已選的區碼（由 ListView 點選時更新）
    private String selectedArea = "";
    private MaterialButton sendButton;
    private TextInputLayout areaLayout;
    private TextInputLayout phoneLayout;
    /**
     * Read only in onVerifyCodeSending, where it decides whether SMSProxyActivity starts before
     * the verify-code frame.
     */
    private boolean needSmsProxy = false;
    /**
     * Recomputed on each onCreateView, so a rebuild after rotation picks the matching layout
     * behaviour. Every animation path checks it.
     */
    private boolean isLandscape;
    /**
     * Set to true when the phone field finishes animating in, and to false when the area field
     * comes back in front. The send click uses it to decide whether to bring the phone field
     * forward.
     */
    private boolean verifyShown = false;
    /**
     * True from the start to the end of either swap animation. While it is true, the send click
     * returns without doing anything.
     */
    private boolean animating = false;
    private TextWatcher phoneWatcher;
    private TextWatcher areaWatcher;
    private TelephoneVerify.VerifyCallback ownCallback;
    /**
     * Stays null when the list has exactly one code, which is why the area watcher checks it
     * before filtering.
     */
    public ArrayAdapter areaAdapter = null;

    /**
     * Receives a new Placeholder object on each initCallback.
     */
    public static Placeholder instance;
    // 空的標記介面
    public interface Placeholder {}

    /**
     * The callback is registered before show(), so events from TelephoneVerify that arrive while
     * the view builds already reach this frame.
     */
    public PhoneVerifyFrame(Object[] values) {
        super("view_mobile_phone_verify", values);
        initCallback();
        show();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setTitle(UjTools.GetStringResource("title_phone_vertify"));
        // Orientation is sampled once per build. Changing orientation without a rebuild leaves the
        // old mode in effect.
        isLandscape = UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        areaLayout = (TextInputLayout) findView("areaInputLayout");
        phoneLayout = (TextInputLayout) findView("phoneInputLayout");
        sendButton = (MaterialButton) findView("btnPhoneVerfiySend");
        // Both flags are reset so that a rebuilt view starts with the send button enabled and the
        // area field treated as the one in front.
        animating = false;
        verifyShown = false;

        if(isLandscape) {
            // In landscape the phone field starts hidden. Its end icon is later used to swap the
            // area field back into view.
            phoneLayout.setVisibility(View.INVISIBLE);
            phoneLayout.setEndIconVisible(true);
            phoneLayout.setEndIconDrawable(UjTools.GetResourceId("drawable","ic_baseline_reply_24"));
        }

        bindListeners();
        setupAreaCodes();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        clearCallback();
    }

    /**
     * Rebuilding the view attaches the text watchers again, replacing the ones attached by the
     * previous build.
     */
    @Override
    protected void onArgsReceived(Object[] values) { onCreateView(); }

    @Override
    public void showContent() { initCallback(); onCreateView(); }

    private void bindListeners() {
        // Detaching the previous watcher first means a rebuild replaces it rather than adding a
        // second one.
        phoneLayout.getEditText().removeTextChangedListener(phoneWatcher);
        phoneLayout.getEditText().addTextChangedListener(phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 手動輸入時清除舊的錯誤提示
                phoneLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (isLandscape) {
            // The end icon runs the reverse of playShowAnimation: the area field fades in and the
            // phone field fades out.
            phoneLayout.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneLayout.setEndIconVisible(false);
                    Animation animationShow = loadShowAnimation();
                    animationShow.setFillAfter(true);
                    animationShow.setDuration(1000);

                    animationShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                            areaLayout.setVisibility(View.VISIBLE);
                            // The hidden phone field stops taking focus; playShowAnimation makes
                            // it focusable again when it returns.
                            phoneLayout.getEditText().setFocusable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            phoneLayout.getEditText().setVisibility(View.INVISIBLE);
                            phoneLayout.setVisibility(View.INVISIBLE);
                            // Marking the phone field as not shown lets the next send click with
                            // only a missing number bring it forward again.
                            verifyShown = false;
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            ;
                        }
                    });

                    Animation animationTelDis = loadHideAnimation();
                    animationTelDis.setFillAfter(true);
                    animationTelDis.setDuration(1000);

                    areaLayout.startAnimation(animationShow);
                    phoneLayout.startAnimation(animationTelDis);
                    // Any error left on the area field is cleared as the area field comes back
                    // into view.
                    areaLayout.setError(null);
                }
            });
        }

        // ===== 區碼欄位 =====
        areaLayout.getEditText().removeTextChangedListener(areaWatcher);
        // Any text change in the area field, including setText from applySelectedArea, runs this
        // watcher.
        areaLayout.getEditText().addTextChangedListener(areaWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 使用者手動打字時，重新 filter 下拉
                if (areaAdapter != null) {
                    // Filtering on the typed text narrows the dropdown. With a single fixed code,
                    // no adapter exists and nothing is filtered.
                    areaAdapter.getFilter().filter(s);
                }
            }

            // Each edit installs a new item listener that replaces the one from setupAreaCodes.
            // This listener stores the clicked text as is and, when it is non-empty, brings the
            // phone field forward in landscape.
            @Override
            public void afterTextChanged(Editable s) {
                // 監聽下拉點選事件，設定新選擇的區碼
                ((AppCompatAutoCompleteTextView) areaLayout.getEditText())
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
                                // 點到的內容就是顯示文字
                                selectedArea = (String) listView.getItemAtPosition(i);
                                applySelectedArea();

                                if (!selectedArea.isEmpty()) {
                                    // 清除錯誤
                                    areaLayout.setError(null);

                                    // 選到後播放顯示動畫
                                    playShowAnimation();
                                }
                            }
                        });
            }
        });

        // All checks run before any decision, so both fields can show their errors at the same
        // time.
        sendButton.setOnClickListener(throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a swap are ignored, so the send logic never sees a field that is
                // half hidden.
                if (animating) {
                    return;
                }

                if (areaLayout.getEditText().getText().toString().isEmpty()) {
                    areaLayout.setError(UjTools.GetStringResource("phone_area_please_select"));
                }
                if (selectedArea.isEmpty()) {
                    areaLayout.setError(UjTools.GetStringResource("phone_area_please_select"));
                }
                if (phoneLayout.getEditText().getText().toString().isEmpty()) {
                    phoneLayout.setError(UjTools.GetStringResource("phone_number_hint"));
                }

                // The dial code is joined to the typed number. For example, selectedArea
                // "Name(+886)" with the number "912345678" becomes "+886912345678".
                if (areaLayout.getError() == null && phoneLayout.getError() == null) {
                    String phoneNumberText = normalizePhoneNumber(selectedArea);
                    phoneNumberText += phoneLayout.getEditText().getText().toString();
                    // Result 6 opens the verify-code frame and skips the error timer. Result 2
                    // marks the number as wrongly formatted and falls through to the timer. Any
                    // other result returns at once.
                    switch (TelephoneVerify.Instance().RequestSendVerifyCode(phoneNumberText)) {
                        case 6:
                            showPhoneVerifyCode();
                            return;
                        case 2:
                            phoneLayout.setError(UjTools.GetStringResource("phone_verify_format_prompt"));
                            break;
                        default:
                            return;
                    }
                } else if (!verifyShown) {
                    if (areaLayout.getError() == null) {
                        playShowAnimation();
                    }
                }

                // This point is reached only after a validation error or result 2, so the error
                // text shown disappears on its own.
                startErrorClearTimer();
            }
        }));
    }

    private void showPhoneVerifyCode() {
        // The Phone type is set before the shared verify-code frame is shown, so that view knows
        // which flow opened it.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_VERIFY_CODE_VIEW);
    }

    private void playShowAnimation() {
        // In portrait both fields are always visible, so this method does nothing there.
        if(isLandscape) {
            Animation animationShow = loadShowAnimation();
            animationShow.setFillAfter(true);
            animationShow.setDuration(1000);

            animationShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneLayout.getEditText().setVisibility(View.VISIBLE);
                    // Restores the focus that the end icon click removed, then moves focus into
                    // the number field.
                    phoneLayout.getEditText().setFocusableInTouchMode(true);
                    phoneLayout.getEditText().setFocusable(true);
                    phoneLayout.getEditText().requestFocus();
                    phoneLayout.setEndIconVisible(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    areaLayout.setVisibility(View.INVISIBLE);
                    verifyShown = true;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    ;
                }
            });

            Animation animationTelDis = loadHideAnimation();
            animationTelDis.setFillAfter(true);
            animationTelDis.setDuration(1000);

            // The area field fades out while the phone field fades in, the mirror of the end icon
            // swap.
            areaLayout.startAnimation(animationTelDis);
            phoneLayout.startAnimation(animationShow);
        }
    }

    /**
     * Runs on every build and again from onBindTimeout to reload the list.
     */
    private void setupAreaCodes() {
        // 取得區碼清單
        String[] codes = UjTools.GetAreaCodeList();

        // 去除重複
        String[] afc = new LinkedHashSet<String>(Arrays.asList(codes)).toArray(new String[0]);

        // 建立 ArrayAdapter
        int id = UjTools.GetResourceId("layout", "list_item");
        // The deduplicated list uses LinkedHashSet, so the dropdown keeps the source order and
        // only the first copy of each entry.
        ArrayAdapter adapter;
        // The length check uses the original list, not the deduplicated one. If the list has two
        // or more entries that are all identical, the dropdown still shows, with a single item. An
        // empty list gives an empty dropdown with no preselection.
        if (codes.length != 1) {
            // The adapter receives the deduplicated array, while the length test above uses the
            // original array.
            adapter = new ArrayAdapter(MarsMain.Instance().GetContext(),id,afc);
            areaAdapter = adapter;
            // 初始不給預選
            selectedArea = "";
            // Writing an empty selection clears the area field and leaves the phone prefix as a
            // single space.
            applySelectedArea();
        } else {
            areaLayout.setEndIconVisible(false);
            // The list is fetched again here and its only entry becomes the fixed selection.
            selectedArea = UjTools.GetAreaCodeList()[0];
            applySelectedArea();
            refreshHelperText(); // 提前顯示 bindCode 剩餘次數
            adapter = null;
        }

        ((AppCompatAutoCompleteTextView) areaLayout.getEditText()).setAdapter(adapter);

        // 設定使用者點選了下拉項目後的動作
        ((AppCompatAutoCompleteTextView) areaLayout.getEditText())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
                        // 在區碼清單中找出包含點選內容的項目
                        String selection = (String) listView.getItemAtPosition(i);
                        // Every code that contains the clicked text is applied in turn, so when
                        // several match, the last one in the list wins. This listener holds only
                        // until the next change in the area field, when afterTextChanged replaces
                        // it.
                        for (String code : UjTools.GetAreaCodeList()) {
                            if (code.contains(selection)) {
                                selectedArea = code;
                                applySelectedArea();
                                refreshHelperText();
                            }
                        }
                    }
                });
    }

    /**
     * 當 selectedArea 變更時，將顯示與提示文字同步更新。
     */
    private void applySelectedArea() {
        // Example: "Name(+886)" shows "Name" in the area field and sets the phone prefix to "+886
        // ".
        String dialCode = normalizePhoneNumber(selectedArea);
        // "+8210" 改顯示為 "010"
        if(dialCode.contains("+8210"))
            dialCode = "010";

        // 顯示在欄位
        ((AutoCompleteTextView) areaLayout.getEditText()).setText(extractAreaCode(selectedArea), false);
        // 前綴提示
        phoneLayout.setPrefixText(dialCode + " ");
    }

    /** 取出第一個 "(" 之前的部分 */
    private String extractAreaCode(String areaName) {
        // Text without "(" comes back whole; text starting with "(" gives an empty string.
        String[] split = areaName.split("\\(");
        return split[0];
    }

    /** 僅保留數字、逗號與 + */
    private String normalizePhoneNumber(String value) {
        // For example, "Name(+886)" becomes "+886".
        return value.replaceAll("[^0-9,+]", "");
    }

    /** 依最新 bindCode 次數/鎖定狀態更新 helper 與 error */
    private void refreshHelperText() {
        // 強制鎖定：直接交由 AccountDialogManager 顯示 pending 的提示
        if (TelephoneVerifyPlatform.Instance().GetLockStatus()) {
            // Under a lock, a message is posted only while the dialog shows frame 123. The helper
            // text below is still refreshed.
            if(AccountDialogManager.getInstance().getDialog().isShowing() && AccountDialogManager.getInstance().getCurrentFrameId() == 123) {
                AccountDialogManager.getInstance().postMessage(0, null);
            }
        }

        // The helper reads as the request message directly followed by the remaining count, for
        // example the message then "3".
        int remaining = TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount();
        String tip = UjTools.GetStringResource("verify_code_request_msg").concat(String.valueOf(remaining));
        phoneLayout.setHelperText(tip);

        // 清空錯誤
        areaLayout.setError(null);
        phoneLayout.setError(null);
    }

    /** 兩秒後自動清除錯誤提示 */
    private void startErrorClearTimer() {
        // The 1000 ms tick does nothing, and only onFinish at 2000 ms acts. Each call starts its
        // own timer, so repeated taps leave several timers, each clearing errors when it ends.
        new CountDownTimer(2000, 1000) {
            @Override public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() {
                // 只清除錯誤樣式
                if (phoneLayout != null) phoneLayout.setError(null);
                if (areaLayout != null) areaLayout.setError(null);
            }
        }.start();
    }

    private void initCallback() {
        // TelephoneVerify.Callback is a single static slot, so only the most recently shown frame
        // receives events. onRelease sets it back to null unless another frame has replaced it.
        TelephoneVerify.Callback = ownCallback = new TelephoneVerify.VerifyCallback() {
            @Override
            public void onStatusUpdated() {
                // Every status update from TelephoneVerify refreshes the remaining-count helper
                // and clears both errors.
                refreshHelperText();
            }

            @Override
            public void onVerifyCodeFailed() {
                // A failed code posts a message only when locked and while the dialog shows frame
                // 123; otherwise nothing visible changes.
                if (TelephoneVerifyPlatform.Instance().GetLockStatus() && AccountDialogManager.getInstance().getDialog().isShowing() && AccountDialogManager.getInstance().getCurrentFrameId() == 123) {
                    AccountDialogManager.getInstance().postMessage(0, null);
                }
            }

            @Override
            public void onBindSucceeded() { }

            @Override
            public void onVerifyCodeSending() {
                if(needSmsProxy) {
                    // The proxy activity starts before showPhoneVerifyCode runs.
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), SMSProxyActivity.class);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }

                showPhoneVerifyCode();
            }

            @Override
            public void onBindFailed() { }

            @Override
            public void onVerifyCodeCancelled() { }

            @Override
            public void onNumberRepeated() { }

            /** 重新載入區碼清單 */
            @Override
            public void onBindTimeout() {
                // A progress message is shown around the reload of the area codes, and 2000 is
                // passed to Dismiss.
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("LoadingFinish"));
                setupAreaCodes();
                WaitProgressManager.Instance().Dismiss(2000);
            }
        };

        // A fresh Placeholder replaces the previous one each time a callback is registered.
        instance = newPlaceholder();
    }

    private static Placeholder newPlaceholder() {
        return new Placeholder() {};
    }

    private void clearCallback() {
        // The identity check keeps a newer frame's callback in place when this frame is released.
        if (TelephoneVerify.Callback == ownCallback) TelephoneVerify.Callback = null;
    }

    private Animation loadShowAnimation() {
        // Both animations are looked up by resource name through UjTools and loaded with the main
        // context.
        int resId = UjTools.GetResourceId("anim", "telephone_verify_show");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), resId);
    }

    private Animation loadHideAnimation() {
        int resId = UjTools.GetResourceId("anim", "telephone_verify_hide");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), resId);
    }
}
