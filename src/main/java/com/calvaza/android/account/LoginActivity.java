/*
 * Sign-in screen. It checks the typed user name and password, then logs in directly when a session
 * id is stored. Otherwise it first saves the credentials and requests a session. Replies reach
 * processResponse by type. Type 1 reruns the request named by pendingRequestType: the login (31),
 * or password recovery (34) using recoveryUsername. Reply 31 saves the account data and finishes
 * with the login status as the result code. Reply 34 reports the recovery outcome, and a -1 status
 * on 31 or 34 sets pendingRequestType and authenticates again. The register link opens
 * RegisterActivity for a result.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.PreferenceStore;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.BaseResponse;
import com.calvaza.android.web.response.LoginResponse;
import com.calvaza.android.web.response.PasswordRecoveryResponse;

public class LoginActivity extends AppCompatActivityBase {

    public ImageView backButton;
    public EditText usernameField, passwordField;
    public TextView forgotPasswordLink;
    public LinearLayout registerContainer;
    public Button signInButton;
    /**
     * Starts at 31, so a session reply with nothing else pending retries the login.
     */
    public int pendingRequestType = 31;
    /**
     * Static, so every instance shares it. It is cleared after a successful recovery.
     */
    public static String recoveryUsername;
    public PreferenceStore preferences;
    /**
     * Filled from the "from" extra. When it is non-empty, the register link only closes this
     * screen.
     */
    public String fromScreen = "";

    public void ShowDialog(String s, int resId) {
        Utils.ShowCustomDialog(this, s, resId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the RegisterActivity launch. Its result 1 is passed on to this
        // screen's caller with an empty intent, and this screen closes.
        if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent();
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        if (getIntent().hasExtra("from")) {
            fromScreen = getIntent().getExtras().getString("from");
        }

        preferences = new PreferenceStore(this);

        usernameField = findViewById(R.id.etUsername);
        passwordField = findViewById(R.id.etPassword);
        forgotPasswordLink = findViewById(R.id.etforgotpassword);

        TextView alReadyRegisterText = findViewById(R.id.alReadyRegister);
        TextView registerNowText = findViewById(R.id.tvRegisterNow);

        signInButton = findViewById(R.id.btnsignin);
        registerContainer = findViewById(R.id.lldoregister);
        backButton = findViewById(R.id.ivBack);

        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(LoginActivity.this)) {
                    String username, password;
                    String sid = preferences.getPersistSid();
                    username = usernameField.getText().toString().trim();
                    password = passwordField.getText().toString().trim();
                    // Both values are trimmed first, so a field holding only spaces fails
                    // validation.
                    if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {

                        ShowDialog("Validation failed", R.layout.dialog_top_slider_msg);
                        return;
                    }
                    // With no session, the credentials are saved so that the type-1 reply can log
                    // in with them.
                    if (sid.equals("")) {
                        preferences.setUserName(username);
                        preferences.setUserPassword(password);
                        WebManager.getInstance().authenticate(LoginActivity.this, 1, true);
                    } else if (!username.equals("") && !password.equals("") && password.length() < 16) {
                        WebManager.getInstance().login(LoginActivity.this, username, password, 31);
                    }
                } else {
                    ShowDialog("NO INTERNET CONNECTION",
                            R.layout.dialog_top_slider_msg);
                }
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDialog("Enter your email or username and you will receive your password at the email address registered to your account.",
                        R.layout.dialog_user_forgot_password);
            }
        });
        registerContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StringUtils.isEmpty(fromScreen)) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    LoginActivity.this.finish();
                }
                // The slide transition is applied in both branches, whether RegisterActivity opens
                // or this screen closes.
                overridePendingTransition(R.anim.right, R.anim.left);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public <T> void processResponse(T response, int responseType) {
        if (response != null && response != "") {
            if (responseType == 1) {
                // Only a BaseResponse with status "1" goes on; any other reply type or status is
                // ignored.
                if (response instanceof BaseResponse &&
                        ((BaseResponse) response).getStatus().equals("1")) {
                    // retry the request that was waiting for a fresh session
                    switch (pendingRequestType) {
                        case 31:
                            WebManager.getInstance().login(LoginActivity.this, preferences.getUserName(), preferences.getUserPassword(), 31);
                            break;
                        case 34:
                            WebManager.getInstance().account_recovery(LoginActivity.this, recoveryUsername, 34);
                            break;
                    }
                }
            } else if (responseType == 31) {
                if (response instanceof LoginResponse) {
                    LoginResponse loginObject = (LoginResponse) response;
                    // Statuses 1 and 2 both count as success. The status itself becomes the result
                    // code, so the caller receives 1 or 2.
                    if (loginObject.getStatus() == 1 || loginObject.getStatus() == 2) {

                        Intent i = new Intent();
                        i.putExtra("value", "login");
                        preferences.setUserName(loginObject.getScreen_name());
                        // The stored name is the screen name the server returned, but the password
                        // is re-read from the field.
                        preferences.setUserPassword(passwordField.getText().toString());
                        preferences.setUserLoggedIn(1);
                        preferences.setUserPremium(loginObject.getUser_premium());

                        if (loginObject.getUser_premium() == 1) {
                            Upgrade.setUserPremiumByExpiration(loginObject.getUr_premium_exp());
                        }
                        setResult(loginObject.getStatus(), i);
                        finish();
                    } else if (loginObject.getStatus() == -1) {
                        WebManager.getInstance().authenticate(LoginActivity.this, 1, true);
                        pendingRequestType = 31;
                    } else if (loginObject.getStatus() == 0) {
                        // Status 0 clears both fields and puts focus back on the user name before
                        // showing the error.
                        usernameField.setText("");
                        passwordField.setText("");
                        usernameField.requestFocus();
                        ShowDialog("Invalid login or password", R.layout.dialog_top_slider_msg);
                    }
                }
            } else if (responseType == 34) {
                if (response instanceof PasswordRecoveryResponse) {
                    PasswordRecoveryResponse recoveryResponse = (PasswordRecoveryResponse) response;
                    // Recovery status is compared as a string: "1" done, "0" not found, "-1" a new
                    // session is needed first.
                    if (recoveryResponse.getStatus().equals("1")) {
                        ShowDialog("Done.", R.layout.dialog_top_slider_msg);
                        recoveryUsername = "";
                    } else if (recoveryResponse.getStatus().equals("0")) {
                        ShowDialog("Email/Username not found", R.layout.dialog_top_slider_msg);
                    } else if (recoveryResponse.getStatus().equals("-1")) {
                        WebManager.getInstance().authenticate(LoginActivity.this, 1, true);
                        pendingRequestType = 34;
                    }
                }
            }
        }
    }
}
