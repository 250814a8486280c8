/*
 * Shows the splash layout and then either logs in automatically or sends the user to product
 * choice or login. Auto-login runs only when the stored flag is set and both stored email and
 * password are non-empty. It then starts one of two login tasks, picked by the stored product. The
 * ICS2000, Z1 and IPCAM2000 task, on success, saves the credentials and detected gateway type and
 * opens MainTabbedActivity; on timeout or error it calls skip(). Without auto-login, skip() runs
 * after DURATION ms or on the first touch, whichever comes first.
 */
package com.veltanix.smarthome.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.ActiveActivitiesTracker;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.tasks.LoginTask;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;

public class SplashActivity extends ThemedActivity {
    /**
     * Delay in milliseconds before the splash leaves on its own when no auto-login runs.
     */
    private final int DURATION = 1000;

    View autoLoginLayout;
    SharedData preferences;
    private boolean performAutoLogin;

    @Override
    public final ThemeType getThemeType() {
        return ThemeType.LOGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Sets a static listener by casting the application object, so this only works while
        // ApplicationContext is the app's Application class.
        ActiveActivitiesTracker.listener = (ApplicationContext) getApplicationContext();

        autoLoginLayout = findViewById(R.id.autologin_layout);
        preferences = new SharedData(this);
        final String email = preferences.getEmail();
        final String password = preferences.getPassword();

        // Example: auto-login on with a stored email but an empty password gives false, so the
        // timer path below runs instead of a login.
        performAutoLogin = preferences.getAutoLogin() && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);

        if (performAutoLogin) {
            // The stored product picks the login task; each task shows the "auto login" layout in
            // onPreExecute before its work starts.
            LoginActivity.State product = preferences.getGateway();

            switch (product) {
                case ICS1000:
                    Home.setMainActivity(this);
                    new LoginTask(this, email, password) {
                        @Override
                        protected void onPreExecute() {
                            autoLoginLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected final void onSuccess() {
                            // Credentials are written back only after a successful login, so a
                            // failed attempt leaves the stored values unchanged.
                            super.onSuccess();
                            // Save data for future autologin
                            preferences.setEmail(email);
                            preferences.setPassword(password);
                        }
                    }.execute();
                    break;
                case IPCAM2000:
                case Z1:
                case ICS2000:
                    final Activity context = this;
                    new com.veltanix.smarthome.commons.tasks.LoginTask(context, email, password) {
                        @Override
                        protected void onPreExecute() {
                            autoLoginLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onSuccess() {
                            super.onSuccess();

                            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;

                            // A successful login with no gateway in the shared context is treated
                            // as a camera-only account.
                            boolean openCamera = gateway == null;

                            preferences.setEmail(email);
                            preferences.setPassword(password);
                            // Example: gateway null stores IPCAM2000; a gateway with isIcs2000()
                            // true stores ICS2000; any other gateway stores Z1. The next launch
                            // reads this value to pick the login task.
                            preferences.setGateway(openCamera ? LoginActivity.State.IPCAM2000 : (gateway.isIcs2000() ? LoginActivity.State.ICS2000 : LoginActivity.State.Z1));
                            final Intent i = new Intent(context, MainTabbedActivity.class);
                            if (openCamera) {
                                // The extra tells MainTabbedActivity to open its "camera" tab,
                                // because a camera-only account has no gateway.
                                i.putExtra(Extras.EXTRA_TAB_TO_OPEN, "camera");
                            }
                            startActivity(i);
                            // Finishing removes the splash from the back stack, so Back from the
                            // main screen does not return here.
                            finish();
                        }

                        @Override
                        protected void onTimeout() {
                            super.onTimeout();
                            // Both timeout and error fall back to skip(), so the user reaches the
                            // manual login flow instead of waiting on the splash.
                            skip();
                        }

                        @Override
                        protected void onError(Integer errorCode) {
                            super.onError(errorCode);
                            skip();
                        }
                    }.execute();
                    break;
            }
        } else {
            // A Handler built without arguments uses the current (main) thread's looper, so skip()
            // runs on the UI thread after DURATION.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    skip();
                }
            }, DURATION);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches skip only when no auto-login is running, so a login in progress cannot be cut
        // short. ACTION_DOWN is consumed by returning true.
        if (!performAutoLogin && event.getAction() == MotionEvent.ACTION_DOWN) {
            skip();
            return true;
        }
        return super.onTouchEvent(event);
    }

    final void skip() {
        // The timer and a touch can both call skip(). The second call sees the activity finishing
        // and returns, so only one next screen starts.
        if (isFinishing()) {
            return;
        }

        LoginActivity.State product = preferences.getGateway();

        // A missing or NONE product means no product has been chosen yet, so go to
        // ProductsActivity. Otherwise go to LoginActivity.
        startActivity(new Intent(this, (product == null || product == LoginActivity.State.NONE) ? ProductsActivity.class : LoginActivity.class));
        finish();
        // Fades between screens instead of using the default activity animation; it applies to the
        // transition just started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
