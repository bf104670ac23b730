/*
 * Drives an account-restore screen that counts down to a deadline and then reports the account's
 * deletion status. The constructor reads the player ID and a deadline (in epoch seconds) from the
 * login manager, starts a once-per-second countdown on a background scheduler, builds highlighted
 * tip text, and attaches an observer to the expired flag. Each tick posts the remaining time to
 * countdownText; once no time is left it posts true to expired and shuts the scheduler down. The
 * observer turns each expired value into a status string in statusText, and onCleared detaches it
 * and stops the scheduler. Updates go through postValue, so the scheduler thread can post them.
 */
package account.restore;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RestoreAccountViewModel extends ViewModel {
    private final String playerId;
    /**
     * Deadline in whole seconds since the epoch, compared against System.currentTimeMillis() /
     * 1000.
     */
    private final long restoreTimestamp;
    /**
     * Created by startCountdown during construction; stopCountdown dereferences it without a null
     * check.
     */
    private ScheduledExecutorService countdownExecutor;
    /**
     * Raw-typed LiveData: statusText and countdownText carry Strings, expired a Boolean, and
     * tipsText a SpannableString, so observers must cast accordingly.
     */
    public MutableLiveData statusText;
    public MutableLiveData countdownText;
    public MutableLiveData expired;
    public MutableLiveData tipsText;
    /**
     * Kept in a field so onCleared can remove the same instance that observeForever registered,
     * since observeForever has no lifecycle owner to detach it.
     */
    private final Observer statusObserver;

    public RestoreAccountViewModel()
    {
        this.playerId = LoginMgr.Instance().GetPlayerID();
        this.statusText = new MutableLiveData();
        this.countdownText = new MutableLiveData();
        this.expired = new MutableLiveData();
        this.tipsText = new MutableLiveData();
        this.statusObserver = new Observer() { // from class: account.restore.RestoreAccountViewModel.1
            @Override // androidx.lifecycle.Observer
            public void onChanged(Object isExpired) {
                onAccountStatusChanged((Boolean) isExpired);
            }

            public void onAccountStatusChanged(Boolean isExpired) {
                String statusValue;
                // When expired, a non-empty player ID on an account not yet marked deleted gives
                // "<id> <delete_account_now text>", for example "1234 " plus the resource;
                // otherwise the completion text is shown. Not expired shows the page title.
                if (isExpired) {
                    if (!RestoreAccountViewModel.this.playerId.equals("") && !LoginMgr.Instance().GetAccountIsDelete()) {
                        statusValue = String.format("%s %s", RestoreAccountViewModel.this.playerId, UjTools.GetStringResource("delete_account_now"));
                    } else {
                        statusValue = UjTools.GetStringResource("delete_account_complete");
                    }
                } else {
                    statusValue = UjTools.GetStringResource("restore_account_page_title");
                }
                RestoreAccountViewModel.this.statusText.postValue(statusValue);
            }
        };
        // Seeds the flag with false so the observer first shows the page title; postValue delivers
        // on the main thread afterwards, so the observer attached later in this constructor still
        // receives it.
        this.expired.postValue(false);
        // Must be set before startCountdown: the first tick runs with no delay and reads this
        // field, and at 0 it would see the deadline as passed and expire at once.
        this.restoreTimestamp = LoginMgr.Instance().GetRestoreAccountTimestamp();
        startCountdown();
        buildTipsText();
        this.expired.observeForever(this.statusObserver);
    }

    private long getRemainingSeconds() {
        // Negative differences are clamped to 0, so a deadline of 1000 checked at 1200 reports 0
        // rather than -200.
        long diff = this.restoreTimestamp - (System.currentTimeMillis() / 1000);
        return diff < 0 ? 0L : diff;
    }

    private void startCountdown() {
        ScheduledExecutorService newSingleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        this.countdownExecutor = newSingleThreadScheduledExecutor;
        // Zero initial delay, then 1 s between the end of one run and the start of the next. Each
        // run posts fresh text.
        newSingleThreadScheduledExecutor.scheduleWithFixedDelay(new Runnable() { // from class: account.restore.RestoreAccountViewModel.2
            @Override // java.lang.Runnable
            public void run() {
                long seconds = RestoreAccountViewModel.this.getRemainingSeconds();
                // Any time left posts text and returns; zero means the deadline has passed, so the
                // flag flips and the scheduler is shut down, which prevents further ticks.
                if (seconds > 0) {
                    String countdownString;
                    // Worked cases: 200000 s gives days 2 and "2 days"; 90000 s gives "1 day";
                    // 3725 s gives days 0, then hours 1, minutes 2, secs 5 and "01:02:05". Under a
                    // day, hours stay below 24.
                    long days = seconds / 86400;
                    if (days > 1) {
                        countdownString = String.format("%d days", Long.valueOf(days));
                    } else if (days == 1) {
                        countdownString = String.format("%d day", Long.valueOf(days));
                    } else {
                        long hours = seconds / 3600;
                        long minutes = (seconds % 3600) / 60;
                        long secs = seconds % 60;
                        countdownString = String.format("%02d:%02d:%02d", hours, minutes, secs);
                    }
                    RestoreAccountViewModel.this.setCountdownText(countdownString);
                    return;
                }
                RestoreAccountViewModel.this.expired.postValue(true);
                RestoreAccountViewModel.this.stopCountdown();
            }
        }, 0L, 1L, TimeUnit.SECONDS);
    }

    @Override // androidx.lifecycle.ViewModel
    public void onCleared() {
        super.onCleared();
        // Both steps are needed: the observer is only removed explicitly, and without stopping the
        // scheduler, ticks would keep posting into this cleared view model.
        this.expired.removeObserver(this.statusObserver);
        stopCountdown();
    }

    public void setCountdownText(String text) {
        MutableLiveData countdownData = this.countdownText;
        if (countdownData != null) {
            countdownData.postValue(text);
        }
    }

    public void stopCountdown() {
        // Both the expiry tick and onCleared call this, so it can run twice.
        if (!this.countdownExecutor.isShutdown()) {
            this.countdownExecutor.shutdown();
        }
    }

    public void buildTipsText() {

        String prefix = UjTools.GetStringResource("delete_account_page_account_tips");
        String uid = LoginMgr.Instance().GetPlayerID();
        String rule = UjTools.GetStringResource("restore_account_page_title_rules");
        // Produces "<prefix> <playerId>\n\n<rule>\n". The red bold spans cover the first
        // occurrence of the ID: with prefix "ID:" and ID "42", that is indices 4 to 6.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
        String tipsText = String.format("%s %s\n\n%s\n", prefix, this.playerId, rule);
        SpannableString spannableTips = new SpannableString(tipsText);
        int uidStartIndex = tipsText.indexOf(uid);
        int uidEndIndex = uidStartIndex + uid.length();
        spannableTips.setSpan(new ForegroundColorSpan(Color.RED), uidStartIndex, uidEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTips.setSpan(new StyleSpan(Typeface.BOLD), uidStartIndex, uidEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tipsText.postValue(spannableTips);
    }
}
