package com.veltanix.smarthome.ics1000.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.ics1000.controllers.HTTPFactory;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Second registration step: the 4-digit code is set in the cloud for the email address and gateway
 * MAC address RegisterActivity passes ("email address", "mac address"). RESULT_OK lets the
 * registration go on.
 */
public class CodeActivity extends TraceableActivity {
    @Override
    public final ThemeType getThemeType() {
        return ThemeType.LOGIN;
    }

    private String email;
    private String macAddress;
    private EditText codeEditText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ics1000_code_view);

        email = getIntent().getStringExtra("email address");
        macAddress = getIntent().getStringExtra("mac address");

        codeEditText = (EditText) findViewById(R.id.code);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String code = codeEditText.getText().toString().trim();
                if (!Pattern.matches("^[0-9]{4}$", code)) {
                    Dialogs.createAlertDialog(R.string.invalid_password, R.string.please_use_4_numbers_in_your_password, CodeActivity.this).show();
                    return;
                }
                new SendCodeTask().execute(code);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private final class SendCodeTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            progressDialog = Dialogs.createProgressDialog(CodeActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected final Boolean doInBackground(String... codes) {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(HTTPFactory.sendPIN(email, macAddress, codes[0]));
                return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected final void onPostExecute(Boolean sent) {
            progressDialog.dismiss();
            if (sent) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else {
                Dialogs.createAlertDialog(R.string.registration_failed, R.string.check_your_internet_connection, CodeActivity.this).show();
            }
        }
    }
}
