/*
 * Shows the login screen for the product family stored in SharedData as the gateway, and points
 * the login and create-account buttons at that family's handlers. On each onResume it reads the
 * stored gateway and, when the launching intent's action asks for it, logs in with the stored
 * email and password. It then calls the matching select method, which rewires both buttons and
 * writes the gateway back. A successful ICS1000 login stores the credentials; a successful gateway
 * login also stores the gateway reported by the server, opens the main tabbed screen and finishes
 * this activity.
 */
package com.veltanix.smarthome.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.activities.WebViewActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.Server;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Keyboard;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.commons.views.widgets.ProductTile;
import com.veltanix.smarthome.ics1000.activities.RegisterActivity;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.tasks.LoginTask;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.registration.CreateAccountActivity;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends TraceableActivity {
	
	/**
	 * Product families a user can log in as. Each constant carries one or more string ids, the
	 * first being its canonical id, and parse maps any of them back, so both "IPCAM2000" and
	 * "IPCam" give IPCAM2000.
	 */
	public enum State {
		NONE("NONE"),
		ICS1000("ICS1000"),
		ICS2000("ICS2000"),
		IPCAM2000("IPCAM2000", "IPCam"),
		Z1("Z1");
		
		/**
		 * Falls back to NONE's id only when a constant has no ids; every constant declared here is
		 * given at least one.
		 */
		public final String getId() {
			if (ids == null || ids.isEmpty()) {
				return NONE.getId();
			}
			return ids.get(0);
		}

		/**
		 * Linear scan over every constant and every alias using exact, case-sensitive equals; a
		 * null or unknown id matches nothing and yields NONE rather than throwing.
		 */
		public static State parse(String id) {
			for (State state : State.values()) {
				for (String otherId : state.ids) {
					if (otherId.equals(id)) {
						return state;
					}
				}
			}

			return NONE;
		}

		/**
		 * The varargs array is wrapped by Arrays.asList, so the list is fixed-size and backed by
		 * that array.
		 */
		State(String... ids) {
			this.ids = Arrays.asList(ids);
		}

		List<String> ids;
	}

	private Button loginButton;
	private Button createAccountButton;
	private EditText emailText;
	private EditText passwordText;
	private ProductTile productView;
	private View loginSection;
	/**
	 * Click handlers built once in onCreate and swapped onto loginButton and createAccountButton
	 * by the select methods. The camera login handler is a LoginToICS2000 instance, so cameras go
	 * through the same validation and login task as the gateways.
	 */
	private View.OnClickListener loginToICS1000;
	private View.OnClickListener loginToICS2000;
	private View.OnClickListener loginToIPCam;
	private View.OnClickListener registerICS1000;
	private View.OnClickListener registerICS2000;
	private View.OnClickListener registerIPCam;
	/**
	 * Holds the email, password, auto-login flag and selected gateway between launches; it is read
	 * and written by onResume, the select methods and the login callbacks.
	 */
	private SharedData preferences;

	@Override
	public final ThemeType getThemeType() {
		return ThemeType.LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		// Created before any stored email, auto-login flag or gateway is read below.
		preferences = new SharedData(this);

		loginToICS1000 = new LoginToICS1000();
		loginToICS2000 = new LoginToICS2000();
		loginToIPCam = new LoginToICS2000();
		registerICS1000 = new RegisterICS1000();
		registerICS2000 = new RegisterICS2000();
		registerIPCam = new RegisterIPCam();

		// Registers this activity with Home before any ICS1000 login task can run; loginToICS1000
		// registers it again before each login.
		Home.setMainActivity(this);
		Home.setLoginActivity(this);

		// Tapping the background outside the fields dismisses the soft keyboard.
		findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Keyboard.hide(LoginActivity.this);
			}
		});

		loginSection = findViewById(R.id.login_section);

		String lastEmail = preferences.getEmail();
		emailText = (EditText)findViewById(R.id.login_email);
		emailText.setText(lastEmail);
		// Moves the cursor to the end of a prefilled email so the user can keep typing.
		if (lastEmail != null && !lastEmail.isEmpty()) {
			emailText.setSelection(emailText.getText().length());
		}

		passwordText = (EditText)findViewById(R.id.login_pwd);
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		loginButton = (Button)findViewById(R.id.login_btn);
		createAccountButton = (Button)findViewById(R.id.create_account_button);
		createAccountButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The product tile and the change-product link both open the product picker without an
		// animation. Picking a product there stores the gateway and brings this activity back with
		// CLEAR_TOP, so onResume applies the new choice.
		View.OnClickListener onProductClickListener = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ProductsActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		};

		productView = (ProductTile)findViewById(R.id.product);
		productView.setOnClickListener(onProductClickListener);
		Button changeProduct = (Button)findViewById(R.id.change_product);
		changeProduct.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		changeProduct.setOnClickListener(onProductClickListener);

		CheckBox autoLoginCheckBox = (CheckBox)findViewById(R.id.autologin);
		// Persisted on every toggle; onResume honours the flag only for the "attempt_auto_login"
		// action.
		autoLoginCheckBox.setChecked(preferences.getAutoLogin());
		autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.setAutoLogin(isChecked);
			}
		});

		Button forgotPasswordButton = (Button)findViewById(R.id.reset_password);
		forgotPasswordButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Uri redirectUri;
				// Only ICS1000 has its own reset page; NONE and every other product fall to the
				// ICS2000 page.
				switch (preferences.getGateway()) {
				case ICS1000:
					redirectUri = HttpFactory.getRedirectUri(HttpFactory.Category.PASSWORD_RESET, HttpFactory.Item.ICS1000);
					break;
				default:
					redirectUri = HttpFactory.getRedirectUri(HttpFactory.Category.PASSWORD_RESET, HttpFactory.Item.ICS2000);
				}

				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("url", redirectUri.toString());
				startActivity(intent);
			}
		});

		// Developer server picker. The adapter order GAMMA, DELTA, EPSILON_UNSECURED must match
		// the index mapping in both switches below, for example DELTA at position 1.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter.add(Server.GAMMA.name());
		adapter.add(Server.DELTA.name());
		adapter.add(Server.EPSILON_UNSECURED.name());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner)findViewById(R.id.server_spinner);
		spinner.setAdapter(adapter);

		int selection;
		switch (HttpFactory.getCurrentServer()) {
		case DELTA:
			selection = 1;
			break;
		case EPSILON_UNSECURED:
			selection = 2;
			break;
		default:
			selection = 0;
			break;
		}

		spinner.setSelection(selection, false);
		spinner.setVisibility(Debugging.isDeveloper() ? View.VISIBLE : View.GONE);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Server server;
				switch (position) {
				case 0:
					server = Server.GAMMA;
					break;
				case 1:
					server = Server.DELTA;
					break;
				case 2:
					server = Server.EPSILON_UNSECURED;
					break;
				default:
					server = Server.GAMMA;
					break;
				}

				// Updates both the factory's current server and the default HttpClient options, so
				// later requests of either kind go to the chosen server; an unexpected position
				// falls back to GAMMA.
				HttpFactory.setCurrentServer(server);
				HttpClient.DEFAULT_OPTIONS.server = server;
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {
				// No code needed.
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		ApplicationContext.getInstance().setState(ApplicationContext.State.SCANNING);

		Intent intent = getIntent();
		// A launch without an action clears the stored password, so a plain launch cannot log in
		// with it; the stored email is kept.
		String action = (intent == null) ? null : intent.getAction();
		if (action == null) {
			preferences.setPassword(null);
		} else {
			String email = preferences.getEmail();
			String password = preferences.getPassword();
			// Logs in only when both the email and the password are stored. "force_login" ignores
			// the auto-login flag, while "attempt_auto_login" needs it; for example,
			// "attempt_auto_login" with the flag off only selects the product below. A NONE
			// gateway starts no login.
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
				boolean autoLogin = preferences.getAutoLogin();
				if (action.equals("force_login") || (autoLogin && action.equals("attempt_auto_login"))) {
					switch (preferences.getGateway()) {
					case ICS1000:
						loginToICS1000(email, password);
						break;
					case ICS2000:
					case IPCAM2000:
					case Z1:
						loginToICS2000(email, password);
						break;
					default:
					}
				}
			}
		}

		// Applies the stored gateway to the screen even when a login was just started; NONE leaves
		// the login section as the layout defines it.
		State state = preferences.getGateway();
		switch (state) {
		case ICS1000:
			selectICS1000(null);
			break;
		case ICS2000:
			selectICS2000(null);
			break;
		case IPCAM2000:
			selectIPCam(null);
			break;
		case Z1:
			selectZ1(null);
			break;
		default:
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the typed email, lowercased but not trimmed, in preferences across recreation.
		preferences.setEmail(emailText.getText().toString().toLowerCase());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Backing out while another activity lies beneath this one in the task resets the stored
		// gateway to NONE.
		if (!isTaskRoot()) {
			preferences.setGateway(State.NONE);
		}

		overridePendingTransition(0, 0);
	}

	/**
	 * Stores the credentials only on success, using the trimmed password as entered; this activity
	 * stays open.
	 */
	private void loginToICS1000(final String email, final String password) {
		Home.setMainActivity(this);
		new LoginTask(this, email, password) {

			@Override
			protected final void onSuccess() {
				super.onSuccess();

				preferences.setEmail(email);
				preferences.setPassword(password);
			}
		}.execute();
	}

	/**
	 * The password arrives already hashed, either from LoginToICS2000 or from preferences, and
	 * that same value is stored on success, so a later automatic login reuses it without hashing
	 * again.
	 */
	private void loginToICS2000(final String email, final String password) {
		new com.veltanix.smarthome.commons.tasks.LoginTask(this, email, password) {

			@Override
			protected final void onSuccess() {
				super.onSuccess();

				Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
				// Without a gateway only cameras are available
				boolean ipCam = (gateway == null);

				preferences.setEmail(email);
				preferences.setPassword(password);
				// The stored gateway follows the server's answer, not the user's pick: no gateway
				// gives IPCAM2000, an ICS2000 gateway gives ICS2000, and any other gateway gives
				// Z1.
				preferences.setGateway(ipCam ? State.IPCAM2000 : (gateway.isIcs2000() ? State.ICS2000 : State.Z1));

				Intent intent = new Intent(context, MainTabbedActivity.class);
				// Clearing the task keeps Back on the main screen from returning here; camera-only
				// accounts open on the camera tab.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (ipCam) {
					intent.putExtra(Extras.EXTRA_TAB_TO_OPEN, "camera");
				}
				startActivity(intent);
				finish();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is used by all three register handlers. Empty extras leave the stored
		// values untouched, and data is dereferenced without a null check whenever the result is
		// RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String email = data.getStringExtra(Extras.EXTRA_EMAIL);
			if (!TextUtils.isEmpty(email)) {
				preferences.setEmail(email);
			}
			String password = data.getStringExtra(Extras.EXTRA_PASSWORD);
			if (!TextUtils.isEmpty(password)) {
				preferences.setPassword(password);
			}

			// onResume runs after this callback and reads getIntent(), so the returned intent's
			// action decides whether the new credentials are used to log in.
			setIntent(data);
		}
	}

	// Needed so EventBus can call onEventMainThread on this activity.
	@SuppressWarnings("unused")
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Gateway gateway) {
		Log.d("Received update " + gateway + ", LAN access: " + gateway.isAccessibleByLAN());
	}

	/**
	 * The select methods take a View so they match a layout onClick handler; they ignore it and
	 * are also called with null from onResume. Each one shows the login section, updates the tile,
	 * rewires both buttons and persists its gateway. Z1 reuses the ICS2000 handlers.
	 */
	public void selectICS2000(View unused) {
		loginSection.setVisibility(View.VISIBLE);
		productView.update(new ProductsActivity.ProductViewModel(State.ICS2000, R.drawable.article_ics_2000, R.string.ics_2000));
		loginButton.setOnClickListener(loginToICS2000);
		createAccountButton.setOnClickListener(registerICS2000);
		preferences.setGateway(State.ICS2000);
	}

	public void selectZ1(View unused) {
		loginSection.setVisibility(View.VISIBLE);
		productView.update(new ProductsActivity.ProductViewModel(State.Z1, R.drawable.article_ics_2000, R.string.z1));
		loginButton.setOnClickListener(loginToICS2000);
		createAccountButton.setOnClickListener(registerICS2000);
		preferences.setGateway(State.Z1);
	}

	public void selectIPCam(View unused) {
		loginSection.setVisibility(View.VISIBLE);
		productView.update(new ProductsActivity.ProductViewModel(State.IPCAM2000, R.drawable.article_ipcam_2000, R.string.cameras));
		loginButton.setOnClickListener(loginToIPCam);
		createAccountButton.setOnClickListener(registerIPCam);
		preferences.setGateway(State.IPCAM2000);
	}

	public void selectICS1000(View unused) {
		loginSection.setVisibility(View.VISIBLE);
		productView.update(new ProductsActivity.ProductViewModel(State.ICS1000, R.drawable.article_ics_1000, R.string.ics_1000));
		loginButton.setOnClickListener(loginToICS1000);
		createAccountButton.setOnClickListener(registerICS1000);
		preferences.setGateway(State.ICS1000);
	}

	/**
	 * Checks run in order: email empty, email format, password empty, password format. The first
	 * failure shows an alert and stops. The email is lowercased and trimmed, the password only
	 * trimmed, and the password is passed on unhashed.
	 */
	private final class LoginToICS1000 implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			String email = emailText.getText().toString().toLowerCase().trim();
			String password = passwordText.getText().toString().trim();

			if (email.isEmpty()) {
				Dialogs.createAlertDialog(R.string.missing_email_address, R.string.please_enter_your_email_address, LoginActivity.this).show();
				return;
			}

			if (!Account.EMAIL_REGEX.matcher(email).matches()) {
				Dialogs.createAlertDialog(R.string.invalid_email_address, R.string.please_check_your_email_address, LoginActivity.this).show();
				return;
			}

			if (password.isEmpty()) {
				Dialogs.createAlertDialog(R.string.missing_password, R.string.please_use_4_numbers_in_your_password, LoginActivity.this).show();
				return;
			}

			if (!LightwaveRFAccount.PASSWORD_REGEX.matcher(password).matches()) {
				Dialogs.createAlertDialog(R.string.invalid_password, R.string.use_at_least_4_characters, LoginActivity.this).show();
				return;
			}

			loginToICS1000(email, password);
		}
	}

	/**
	 * There is no email format check here. A password of exactly four characters is refused with
	 * an alert pointing to another account type: "1234" stops here, while "abcd5" proceeds.
	 */
	private final class LoginToICS2000 implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			String email = emailText.getText().toString().toLowerCase().trim();
			String password = passwordText.getText().toString().trim();

			if (email.isEmpty()) {
				Dialogs.createAlertDialog(R.string.missing_email_address, R.string.please_enter_your_email_address, LoginActivity.this).show();
				return;
			}

			if (password.isEmpty()) {
				Dialogs.createAlertDialog(R.string.missing_password, R.string.please_enter_your_password, LoginActivity.this).show();
				return;
			}

			if (password.length() == 4) {
				Dialogs.createAlertDialog(R.string.invalid_credentials, R.string.error_other_account_required, LoginActivity.this).show();
				return;
			}

			Integer errorCode = ConnectionResult.SUCCESS;
			if (errorCode == ConnectionResult.SUCCESS) {
				// The password is hashed with Account.hash before it reaches the login task. The
				// email is saved right away, before the login result is known.
				loginToICS2000(email, Account.hash(password));

				new SharedData(LoginActivity.this).setEmail(email);
			} else {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, LoginActivity.this, 0);
				if (errorDialog != null) {
					errorDialog.show();
				}
			}
		}
	}

	/**
	 * Opens registration with request code 1, which onActivityResult checks.
	 */
	private final class RegisterICS1000 implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);
		}
	}

	private final class RegisterICS2000 implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
			// Prefills registration with the current email, lowercased.
			intent.putExtra("email", emailText.getText().toString().toLowerCase());
			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);
		}
	}

	private final class RegisterIPCam implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
			intent.putExtra("email", emailText.getText().toString().toLowerCase());
			// The same create-account screen as for ICS2000, told through the "ipcam" extra that
			// the account is for cameras.
			intent.putExtra("ipcam", true);
			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);
		}
	}
}
