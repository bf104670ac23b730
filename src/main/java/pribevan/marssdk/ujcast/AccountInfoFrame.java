/*
 * Base for an account info screen. onCreateView calls the base setup and then bindViews, which
 * finds the views by resource name and fills them. bindViews wires the copy button to the player
 * ID, sets the app icon and auto-sizes the warning text on API 26 and later. It then shows or
 * hides the warning bar through the overridable shouldShowWarning and fills the name and platform
 * icon from the last login platform, or with guest placeholders for an unbound account. The shared
 * scroll listener drives a scroll-hint image through updateScrollIcon.
 */
package pribevan.marssdk.ujcast;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;

import java.util.Objects;

public abstract class AccountInfoFrame extends BaseFrame {
    protected final float scrollRatioLow = 0.16F;
    protected final float scrollRatioHigh = 0.32F;
    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int deltaX, int deltaY) {
            super.onScrolled(rv, deltaX, deltaY);
            // When the list fits without scrolling either way, the hint image is hidden and the
            // arrow is left unchanged.
            if (!rv.canScrollVertically(1) && !rv.canScrollVertically(-1)) {
                AccountInfoFrame.this.scrollImage.setVisibility(View.INVISIBLE);
                return;
            }
            AccountInfoFrame.this.scrollImage.setVisibility(View.VISIBLE);
            // Scrolling down with more content below shows the down arrow. Reaching the bottom, or
            // scrolling up with content above, shows the up arrow. Scrolling up into the top shows
            // the down arrow again. Example: deltaY -5 at the top gives the down arrow. A deltaY
            // of 0 leaves the arrow as it was.
            if (deltaY > 0 && rv.canScrollVertically(1)) {
                AccountInfoFrame.this.updateScrollIcon(true);
            } else if ((deltaY > 0 && !rv.canScrollVertically(1))
                || (deltaY < 0 && rv.canScrollVertically(-1))
            ) {
                AccountInfoFrame.this.updateScrollIcon(false);
            } else if (deltaY < 0 && !rv.canScrollVertically(-1)) {
                AccountInfoFrame.this.updateScrollIcon(true);
            }
        }
    };

    protected MaterialTextView warningText;
    protected MaterialButton copyButton;
    protected MaterialTextView userNameText;
    protected MaterialTextView accountIdText;
    protected AppCompatImageView platformIconImage;
    protected AppCompatImageView appIconImage;
    protected ConstraintLayout warningBarSection;
    protected ImageView scrollImage;
    protected MaterialTextView versionText2;


    public AccountInfoFrame(String layoutName, Object[] args) {
        super(layoutName, args);
    }

    @Override
    protected void onArgsReceived(Object[] args) {
        super.onArgsReceived(args);
    }


    @Override
    protected void showContent() {
    }

    protected boolean shouldShowWarning() {
        return true;
    }

    protected void applyUniformAutoSize() {
        // The match is exact and case-sensitive, so only a manufacturer string of "SHARP" keeps
        // the warning text's fixed size.
        if (Objects.equals(Build.MANUFACTURER, "SHARP")) {
            return;
        }
        // Text shrinks or grows between 8 and 50 sp in 1 sp steps to fit the view.
        warningText.setAutoSizeTextTypeUniformWithConfiguration(8, 50, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    protected boolean isGuest() {
        return !LoginMgr.Instance().IsBindAnyPlatform();
    }

    protected void bindViews() {
        // The lookups come first because every later step uses these fields.
        userNameText = (MaterialTextView) findView("textUserName");
        accountIdText = (MaterialTextView) findView("textAccountID");
        warningText = (MaterialTextView) findView("warning_textView");
        copyButton = (MaterialButton) findView("accountIdCopyButton");
        versionText2 = (MaterialTextView) findView("marsVersionTextView");
        appIconImage = (AppCompatImageView) findView("ImgAppIcon");
        platformIconImage = (AppCompatImageView) findView("imgPlatformIcon");
        warningBarSection = (ConstraintLayout) findView("warningBar_section");
        scrollImage = (ImageView) findView("scrollImageView");

        copyButton.setOnClickListener(throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player ID is read when the button is clicked, not when the views are bound.
                UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(), UjTools.GetStringResource("text_copy_account"));
            }
        }));

        appIconImage.setImageDrawable(UjTools.getAppIcon());

        // The auto-size call exists on TextView only from API 26 (O), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyUniformAutoSize();
        }

        warningBarSection.setVisibility(this.shouldShowWarning() ? View.VISIBLE : View.INVISIBLE);
        // A bound account shows the last login platform's display name and circular icon, and its
        // warning text is blanked. A guest gets the guest string and drawable, loaded by resource
        // name.
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            int platform = LoginMgr.Instance().GetLastLoginPlatformType();

            this.userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platform));
            int platformImageId = MarsImageManager.getPlatformImageId(platform, MarsImageManager.PlatformImageType.Circle);
            platformIconImage.setImageResource(platformImageId);
            if (!isGuest()) {
                warningText.setText("");
            }
        } else {
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            int drawableId = MarsImageManager.getResourceId("userinfo_icon_guest");
            platformIconImage.setImageResource(drawableId);
        }
        // The player ID is shown for bound and guest accounts alike.
        accountIdText.setText(LoginMgr.Instance().GetPlayerID());
    }

    protected float getAccountIdTextSize() {
        return accountIdText.getTextSize();
    }

    protected void updateScrollIcon(boolean updateScrollDown) {
        // true selects the down arrow and false the up arrow.
        String drawableName = updateScrollDown ? "view_scroll_down" : "view_scroll_up";
        int drawableId = MarsImageManager.getResourceId(drawableName);
        this.scrollImage.setImageResource(drawableId);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // super.onCreateView sets the version text before the views are bound here.
        bindViews();
    }
}
