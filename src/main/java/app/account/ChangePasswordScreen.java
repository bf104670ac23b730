/*
 * Lets the user type a new password twice and submits it through LoginMgr once both fields are
 * filled, the first passes UjTools.CheckPasswordFormat and the second matches it. onCreateView
 * finds the views and adds a watcher to each field that clears that field's error as soon as its
 * text changes. It also attaches the submit check, and it runs on first display and again whenever
 * new args arrive. onHidden empties both fields and their errors, so a later display starts blank.
 */
package app.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import pribevan.marssdk.ujcast.BaseFrame;

/**
 * Change password screen.
 */
public class ChangePasswordScreen extends BaseFrame {

	private static String password = null;

	private TextInputLayout passwordLayout;
	private TextInputLayout confirmLayout;

	private TextInputEditText passwordField;
	private TextInputEditText confirmField;
	private MaterialButton submitButton;
	/**
	 * Holds the first nonzero measured height of the password field and is never reset.
	 * onCreateView runs again on new args, and measuring the already shrunk field would compound
	 * the shrink: with 100 px measured first, the field stays at 80 on every rebuild instead of
	 * dropping to 64.
	 */
	private int passwordBaseHeight;

	/**
	 * Creates a ChangePasswordScreen.
	 * @param args args[0]=password (optional)
	 */
	public ChangePasswordScreen(Object[] args) {
		super("view_change_pwd", args);
		if (args != null && args.length > 0) {
			password = args[0].toString();
		}
		show();
	}

	@Override
	protected void showContent() {
		onCreateView();
	}

	@Override
	protected void onArgsReceived(Object[] object) {
		super.onArgsReceived(object);
		onCreateView();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();

		setTitle(UjTools.GetStringResource("title_change_pwd"));

		passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
		confirmLayout = (TextInputLayout) findView("inputFieldLayoutConfirmPassword");

		passwordField = (TextInputEditText) findView("inputFieldPassword");
		confirmField = (TextInputEditText) findView("inputFieldConfirmPassword");
		submitButton = (MaterialButton) findView("sendButton");

		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable editable) {
				passwordLayout.setError(null);
			}
		});

		confirmField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable editable) {
				confirmLayout.setError(null);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String password = passwordField.getText().toString();
				String confirm = confirmField.getText().toString();

				String hintMsg = "*" + UjTools.GetStringResource("required");

				// When either field is empty, each empty one gets the required hint and nothing
				// else is checked. For example, an empty password with a filled confirmation marks
				// only the password layout.
				if (password.equals("") || confirm.equals("")) {
					if (password.equals("")) {
						passwordLayout.setError(hintMsg);
					}
					if (confirm.equals("")) {
						confirmLayout.setError(hintMsg);
					}
				} else {
					// The format check comes before the match check and returns early, so at most
					// one of these two errors shows when both fields are filled.
					if (!UjTools.CheckPasswordFormat(password)) {
						String errorMsg = UjTools.GetStringResource("NewPasswordFormatError");
						passwordLayout.setError(errorMsg);
						return;
					}
					if (!confirm.equals(password)) {
						confirmLayout.setError(UjTools.GetStringResource("password_not_match"));
						return;
					}
					// Reached only when both strings are non-empty, well formed and equal.
					LoginMgr.Instance().ModifyMarsPassword(password, confirm);
				}
			}
		});

		// Shrinks the field to 80% of its first measured height. Before the first layout pass
		// nothing is measured yet, and the field keeps its own height.
		if (passwordBaseHeight == 0) {
			passwordBaseHeight = passwordField.getMeasuredHeight();
		}
		if (passwordBaseHeight > 0) {
			passwordField.setHeight((int) (passwordBaseHeight * 0.8));
		}
	}

	@Override
	public void onHidden() {
		passwordLayout.setError(null);
		confirmLayout.setError(null);

		passwordField.setText("");
		confirmField.setText("");
	}

	@Override
	public void onRelease() {

	}

	@Override
	public boolean isPersistent() {
		return false;
	}
}
