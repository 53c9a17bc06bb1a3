/*
 * Collects a username, email and password, checks them locally in a fixed order, and then
 * registers the account through WebManager. When no session id is stored, the register tap first
 * requests authentication as request 1; processResponse stores the returned session id and then
 * calls registerUser, which sends request 32. A status 1 reply to 32 saves the user data and
 * premium state in the PreferenceStore and finishes with that status as the result code. A status
 * -1 reply starts authentication again, and any other status shows a taken-name or existing-email
 * message.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.RegisterDo;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import app.data.PreferenceStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivityBase {

    public EditText usernameField, emailField, passwordField, rePasswordField;
    public Button registerButton;
    public LinearLayout signInLayout;
    public ImageView backImage;

    public TextView termsText;
    /**
     * Filled from the "from" extra in onCreate. Empty makes the sign-in link simply finish; any
     * other value makes it open LoginActivity for a result.
     */
    public String fromSource = "";

    /**
     * Created in onCreate before any listener reads it. It holds the session id and the saved user
     * data.
     */
    public PreferenceStore sessionStore;

    public void ShowDialog(String msg, int type) {
        Utils.ShowCustomDialog(this, msg, type);
    }

    /**
     * Sends the trimmed email, password and username plus two empty strings under request id 32,
     * which is the id processResponse handles as the registration reply.
     */
    public void registerUser() {
        WebManager.getInstance().register(this, emailField.getText().toString().trim(),
                passwordField.getText().toString().trim(),
                usernameField.getText().toString().trim(),
                "",
                "",
                32);
    }

    /**
     * Finds any character outside a-z and 0-9, and CASE_INSENSITIVE extends this to upper case.
     * For example "abc1" gives false and "abc_1" gives true; an empty string gives false.
     */
    public boolean isContainSpecialCharacter(String s) {
        Pattern p = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * Returns true as soon as any whitespace character is found anywhere in the string.
     */
    public boolean isEmptySpace(String s) {
        Pattern p = Pattern.compile("[\\s]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        return m.find();
    }

    public boolean isValidEmailAddress(String email) {
        String stricterFilterString = "^[\\w-+]+(\\.[\\w-+]+)*@([a-z0-9-]+\\.)+([a-z]{2,6})$";
        Pattern p = Pattern.compile(stricterFilterString, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * matches() makes the 3 to 40 bound apply to the whole name, so a 41-character name or one
     * containing a space fails.
     */
    public boolean isValidUsername(String s) {
        Pattern pat = Pattern.compile("^[\\w-]{3,40}", Pattern.CASE_INSENSITIVE);
        Matcher mat = pat.matcher(s);
        return mat.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a LoginActivity started from the sign-in link (request 1) that returns code 1
        // closes this screen. It passes code 1 on with an empty, non-null Intent, so a caller that
        // checks for non-null data, such as SignInUpActivity, treats the flow as done.
        if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent();
            setResult(resultCode, intent);
            finish();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sessionStore = new PreferenceStore(this);

        // Without the extra, fromSource keeps its "" default.
        if (getIntent().hasExtra("from"))
            fromSource = getIntent().getExtras().getString("from");

        usernameField = findViewById(R.id.etUsername);
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        rePasswordField = findViewById(R.id.etRePassword);
        signInLayout = findViewById(R.id.lldosignin);
        backImage = findViewById(R.id.ivBack);
        termsText = findViewById(R.id.tvterms);
        TextView tvRegister = findViewById(R.id.alReadyRegister);
        TextView tvSignin = findViewById(R.id.tvSignin);
        registerButton = findViewById(R.id.btnregister);

        String terms = "By signing up, you accept our <u>Terms of Services</u>";
        termsText.setText(Utils.HtmlToSpanned(terms));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before validation, so an offline tap shows only the
                // no-connection dialog.
                if (Utils.isNetworkAvailable(RegisterActivity.this)) {
                    // Read on every tap, so a session id stored by an earlier authentication reply
                    // skips the authentication round trip.
                    String persistAuthKey = sessionStore.getPersistSid();
                    String userName = usernameField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    String email = emailField.getText().toString().trim();

                    // The checks run top to bottom and only the first failure is shown. For
                    // example, username "ab" reports the 3-character minimum before the pattern
                    // check is reached.
                    if (StringUtils.isEmpty(userName)) {
                        ShowDialog("User name is empty", R.layout.dialog_top_slider_msg);
                    } else if (userName.length() < 3) {
                        ShowDialog("Username must be minimum 3 characters", R.layout.dialog_top_slider_msg);
                    } else if (!isValidUsername(userName)) {
                        ShowDialog("Invalid \"Username\", it should contain only letters and/or digits.", R.layout.dialog_top_slider_msg);
                    } else if (StringUtils.isEmpty(email)) {
                        ShowDialog("E-mail address is empty", R.layout.dialog_top_slider_msg);
                    } else if (!isValidEmailAddress(email)) {
                        ShowDialog("E-mail address is invalid", R.layout.dialog_top_slider_msg);
                    } else if (isEmptySpace(password) || isContainSpecialCharacter(password)) {
                        ShowDialog("Invalid \"Password\", it should contain only letters and/or digits.", R.layout.dialog_top_slider_msg);
                    } else if (StringUtils.isEmpty(password) || password.length() < 6) {
                        ShowDialog("Password must be minimum 6 characters", R.layout.dialog_top_slider_msg);
                    } else if (!password.equals(rePasswordField.getText().toString().trim())) {
                        ShowDialog("Password fields do not match", R.layout.dialog_top_slider_msg);
                    } else if (persistAuthKey.equals("")) {
                        // no session yet: authenticate first, registration continues in processResponse
                        WebManager.getInstance().getauthenticate(RegisterActivity.this, 1, false);
                    } else {
                        // A session id already exists, so registration is sent directly as request
                        // 32.
                        registerUser();
                    }
                } else {
                    Utils.ShowCustomDialog(RegisterActivity.this, "NO INTERNET CONNECTION"
                            , R.layout.dialog_top_slider_msg);
                }
            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(fromSource)) {
                    finish();
                } else {
                    Intent launchIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                    launchIntent.putExtra("from", "register");
                    // Request code 1 matches the check in onActivityResult that closes this screen
                    // after a successful login.
                    startActivityForResult(launchIntent, 1);
                }
                // Runs in both branches, so finishing and opening LoginActivity use the same slide
                // animation.
                overridePendingTransition(R.anim.right, R.anim.left);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Utils.TermsAndCondUrl in whichever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.TermsAndCondUrl));
                startActivity(browserIntent);
            }
        });

    }


    /**
     * Called with the reply for a request id. Id 1 is the authentication reply and 32 is the
     * registration reply; a null or empty reply is ignored without any message.
     */
    public void processResponse(String response, int requestId) {

        if (requestId == 1) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo loginResponse = gson.fromJson(response, BaseDo.class);
                // BaseDo carries its status as a string, so it is compared with "1". RegisterDo's
                // status is compared as an int below.
                if (loginResponse.getStatus().equals("1")) {
                    // The session id must be stored before registerUser, so that later taps see a
                    // non-empty id and skip authentication.
                    sessionStore.persistSid(loginResponse.getSid());
                    registerUser();
                }

            }
        } else if (requestId == 32) {

            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                RegisterDo loginResponse = gson.fromJson(response, RegisterDo.class);
                // Status -1 starts authentication again. That reply arrives as request 1, which
                // stores the new session id and resends registration.
                if (loginResponse.getStatus() == -1) {
                    WebManager.getInstance().getauthenticate(this, 1, false);
                } else if (loginResponse.getStatus() == 1) {
                    sessionStore.setUserName(loginResponse.getScreen_name());
                    // The stored password is the trimmed field value.
                    sessionStore.setUserPassword(passwordField.getText().toString().trim());
                    sessionStore.setUserLoggedIn(1);
                    sessionStore.setUserPremium(loginResponse.getUserPremium());
                    if (loginResponse.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginResponse.getPremiumExpirationDate());
                    }
                    // The result carries the username and password untrimmed, unlike the stored
                    // values. Its result code is the status, which is 1 here.
                    Intent intent = new Intent();
                    intent.putExtra("value", "register");
                    intent.putExtra("username", usernameField.getText().toString());
                    intent.putExtra("password", passwordField.getText().toString());
                    setResult(loginResponse.getStatus(), intent);
                    finish();

                } else if (loginResponse.getStatus() == 2 && loginResponse.getErr() == 1) {
                    ShowDialog("This screen name has been taken. Please choose a different one.", R.layout.dialog_top_slider_msg);
                } else {
                    ShowDialog("This email already exists in our database. " +
                            "Please use the login form to login to your account. " +
                            "If you don't remember your password, please use the password " +
                            "recovery form to retrieve it.", R.layout.dialog_top_slider_msg);
                }
            }
        }
    }

}
