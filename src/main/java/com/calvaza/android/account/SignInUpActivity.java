/*
 * Entry screen that offers sign-in and registration, starting LoginActivity or RegisterActivity
 * with request code 1 when a network is available. When a child returns non-null result data under
 * request 1 or 2, this screen opens AccountActivity and closes itself. The result code is not
 * checked, so any result that carries an Intent counts as done.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public class SignInUpActivity extends AppCompatActivityBase {

    public Button signInButton, registerButton;
    /**
     * Reused by both buttons. It holds whichever activity was started last.
     */
    public Intent launchIntent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data means the child finished without setting a result Intent, for example through
        // RegisterActivity's back arrow, so this screen stays open.
        if (data != null) {
            if (requestCode == 1 || requestCode == 2) {
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_signin);

        signInButton = findViewById(R.id.btnsign);
        registerButton = findViewById(R.id.btnregister);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())) {
                    launchIntent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(launchIntent, 1);
                } else {
                    Utils.ShowCustomDialog(getContext(), "NO INTERNET CONNECTION"
                            , R.layout.dialog_top_slider_msg);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())) {
                    launchIntent = new Intent(getContext(), RegisterActivity.class);
                    // "from" set to "account" makes RegisterActivity's sign-in link open
                    // LoginActivity instead of simply finishing.
                    launchIntent.putExtra("from", "account");
                    startActivityForResult(launchIntent, 1);
                } else {
                    Utils.ShowCustomDialog(getContext(), "NO INTERNET CONNECTION"
                            , R.layout.dialog_top_slider_msg);
                }

            }
        });
    }


}
