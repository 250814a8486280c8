/*
 * Collects name, email and password for a new account and validates them when the next button is
 * pressed. Without an "ipcam" extra, a valid form starts LinkGatewayActivity to obtain a gateway
 * MAC address, and onActivityResult then creates the account linked to that gateway. With the
 * extra, the account is created at once with no gateway. Both paths, on success, return RESULT_OK
 * using the launching intent, with action "force_login" and the email and password extras. Going
 * back returns RESULT_CANCELED.
 */
package com.veltanix.smarthome.ics2000.registration;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.tasks.CreateAccount;
import com.veltanix.smarthome.commons.tasks.CreateEmptyAccount;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.HideHintOnInput;
import com.veltanix.smarthome.commons.utils.Keyboard;
import com.veltanix.smarthome.commons.utils.Strings;

public class CreateAccountActivity extends TraceableActivity {
	/**
	 * Request codes tell onActivityResult which sub-screen returned; they only need to differ from
	 * each other.
	 */
	private static final int			REQUEST_LINK_GATEWAY = 96;
	/**
	 * A RESULT_OK for this request re-runs validation by clicking the next button again.
	 */
	private static final int			REQUEST_PRIVACY_AGREEMENT = 97;

	private EditText					emailEditText, nameEditText;
	private CheckBox					newsletterSubscriptionCheckBox;
	private CheckBox					privacyAgreementCheckbox;
	private EditText					passwordEditText, passwordVerifyEditText;
	private Button						nextButton;
	private ApplicationContext applicationContext;
    /**
     * Only the presence of the "ipcam" key counts; its value is never read.
     */
    private boolean isIPCam = false;

    @Override
    public final ThemeType getThemeType() {
        return ThemeType.LOGIN;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_account_view);

        View parent = findViewById(R.id.parent_layout);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Keyboard.hide(CreateAccountActivity.this);
            }
        });

        applicationContext = (ApplicationContext) getApplicationContext();

        TextView backButton = (TextView) findViewById(R.id.back_button);
        backButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                onBackPressed();
            }
        });

		nameEditText = (EditText) findViewById(R.id.name);

		nameEditText.setOnFocusChangeListener(new HideHintOnInput(getString(R.string.name)));

		emailEditText = (EditText) findViewById(R.id.email);

        emailEditText.setText(getIntent().getExtras().containsKey("email") ? getIntent().getStringExtra("email") : "");

		passwordEditText = (EditText) findViewById(R.id.password);

		passwordEditText.setOnFocusChangeListener(new HideHintOnInput(getString(R.string.password)));

		// Both password fields get the default typeface explicitly so they render in the same face
		// as the other inputs.
		passwordEditText.setTypeface(Typeface.DEFAULT);

		passwordVerifyEditText = (EditText) findViewById(R.id.password_verify);

		passwordVerifyEditText.setTypeface(Typeface.DEFAULT);

		passwordVerifyEditText.setTransformationMethod(new PasswordTransformationMethod());

		newsletterSubscriptionCheckBox = (CheckBox) findViewById(R.id.checkbox);

		privacyAgreementCheckbox = (CheckBox) findViewById(R.id.privacy_agreement);

		// Builds the checkbox label from a format string whose placeholder becomes a link, with
		// the lower-cased policy title as text and the privacy redirect URI as target.
		privacyAgreementCheckbox.setText(
                Strings.format(
                        R.string.i_accept_the_x_android,
                        new Strings.Hyperlink(
                                getString(R.string.privacy_policy).toLowerCase(),
                                HttpFactory.getRedirectUri(HttpFactory.Category.PRIVACY, HttpFactory.Item.ICS2000).toString()
                        )));

		// Without a link movement method the link in the label would show but not respond to taps.
		privacyAgreementCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

		nextButton = (Button) findViewById(R.id.create_account_button);

		nextButton.setOnClickListener(new Next());

        isIPCam  = getIntent().getExtras().containsKey("ipcam");
	}

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity; the
        // zero transitions that follow turn off the exit animation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, and so are unknown request codes, leaving the form as it
		// was.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
				case REQUEST_LINK_GATEWAY: {
					// The account is built from the form fields as they stand when the gateway
					// screen returns, since they were not stored at validation time.
					String					name = nameEditText.getText().toString();
					String					email = emailEditText.getText().toString();
					String					password = passwordEditText.getText().toString();
					boolean					subscribe = newsletterSubscriptionCheckBox.isChecked();
					// LinkGatewayActivity puts the chosen gateway's MAC address on its result
					// intent under this key.
					String					macAddress = data.getStringExtra(Extras.EXTRA_MAC_ADDRESS);

					final Account			account = new Account(name, email, Account.hash(password), subscribe);
					Gateway					gateway = Gateway.getInstance(macAddress);
                    new CreateAccount(this, account, gateway) {
						@Override
						protected final void onSuccess() {
							Toast.makeText(CreateAccountActivity.this, R.string.successfully_linked, Toast.LENGTH_LONG).show();

							// The launching intent is reused as the result, so the caller receives
							// its own extras plus the login action, email and the password held by
							// the new Account.
							Intent		intent = getIntent();

							intent.setAction("force_login");
							intent.putExtra(Extras.EXTRA_EMAIL, account.email);
							intent.putExtra(Extras.EXTRA_PASSWORD, account.password);

							setResult(RESULT_OK, intent);
							finish();
                            overridePendingTransition(0, 0);
						}
					}.execute();

					break;
				}
				case REQUEST_PRIVACY_AGREEMENT: {
					nextButton.performClick();
					break;
				}
			}
		}
	}

	private final class Next implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
            String name = nameEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String passwordVerify = passwordVerifyEditText.getText().toString();

            boolean valid = false;

            Database database = applicationContext.database;

            // Checks run in order and only the first failure shows a dialog. For example, a
            // seven-character password such as "abc1234" passes the empty check and is rejected by
            // the length check; with eight characters it passes and the verify field is checked
            // next.
            if (name.isEmpty()) {
                Dialogs.createAlertDialog(R.string.missing_name, R.string.please_enter_your_name, CreateAccountActivity.this).show();
            }
            else if (email.isEmpty()) {
                Dialogs.createAlertDialog(R.string.missing_email_address, R.string.please_enter_your_email_address, CreateAccountActivity.this).show();
            }
            else if (!Account.EMAIL_REGEX.matcher(email).matches()) {
                Dialogs.createAlertDialog(R.string.invalid_email_address, R.string.please_check_your_email_address, CreateAccountActivity.this).show();
            }
            else if (password.isEmpty()) {
                Dialogs.createAlertDialog(R.string.missing_password, R.string.registration_password_requirements_error, CreateAccountActivity.this).show();
            }
            else if (password.length() < 8) {
                Dialogs.createAlertDialog(R.string.invalid_password, R.string.registration_password_requirements_error, CreateAccountActivity.this).show();
            }
            else if (passwordVerify.isEmpty()) {
                Dialogs.createAlertDialog(R.string.verify_password, R.string.please_verify_your_password, CreateAccountActivity.this).show();
            }
            else if (!password.equals(passwordVerify)) {
                Dialogs.createAlertDialog(R.string.register_password_do_not_match, R.string.please_verify_your_password, CreateAccountActivity.this).show();
            }
            else if (!privacyAgreementCheckbox.isChecked()) {
                Dialogs.createAlertDialog(null, getString(R.string.register_please_accept_privacy), CreateAccountActivity.this).show();
            }
			else {
                database.accountDao.get(email);
                valid = true;
			}

			// valid is true only when the final else branch ran, so a shown dialog always stops
			// here.
			if (valid) {
				// Without the ipcam flag, a gateway must be picked first; the account is created
				// later in onActivityResult under REQUEST_LINK_GATEWAY.
				if (!isIPCam) {
                    Intent intent = new Intent(CreateAccountActivity.this, LinkGatewayActivity.class);
                    startActivityForResult(intent, REQUEST_LINK_GATEWAY);
                    overridePendingTransition(0, 0);
                }
                else {
                    String                    accountName = nameEditText.getText().toString();
                    String                    accountEmail = emailEditText.getText().toString();
                    String                    accountPassword = passwordEditText.getText().toString();
                    boolean                    subscribe = newsletterSubscriptionCheckBox.isChecked();

                    // Same account construction as the gateway path, but CreateEmptyAccount takes
                    // no gateway, and success shows account_created rather than
                    // successfully_linked.
                    final Account account = new Account(accountName, accountEmail, Account.hash(accountPassword), subscribe);
                    new CreateEmptyAccount(CreateAccountActivity.this, account) {
                        @Override
                        protected final void onSuccess() {
                            Toast.makeText(CreateAccountActivity.this, R.string.account_created, Toast.LENGTH_LONG).show();

                            Intent        intent = getIntent();

                            intent.setAction("force_login");
                            intent.putExtra(Extras.EXTRA_EMAIL, account.email);
                            intent.putExtra(Extras.EXTRA_PASSWORD, account.password);

                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }.execute();
                }
			}
		}
	}
}
