/*
 * Shows the stored SIP username and password and the profile balance in a read-only screen, closed
 * by either of two back controls with a slide animation.
 */
package com.renmevik.itok.main.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevik.itok.R;
import com.renmevik.itok.engine.SipProfile;
import com.renmevik.itok.main.utils.ZemSettings;

import java.text.DecimalFormat;

public class AccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_view);

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);

        TextView pageTitle = topToolBar.findViewById(R.id.title);
        pageTitle.setText("My Account");

        ImageView back_button = topToolBar.findViewById(R.id.back);
        // Both back controls do the same thing: finish, then apply the slide transition.
        back_button.setOnClickListener((v)->{
            finish();
            overridePendingTransition(R.anim.slide_enter,R.anim.slide_exit);
        });

        TextView customBackButton = findViewById(R.id.custom_back_button);
        customBackButton.setOnClickListener((v)->{
            finish();
            overridePendingTransition(R.anim.slide_enter,R.anim.slide_exit);
        });

        // The username and password shown come from ZemSettings; the balance comes from the
        // SipProfile singleton.
        ZemSettings settings=new ZemSettings(getApplicationContext());

        final TextView userName = findViewById(R.id.user_name);
        final TextView password = findViewById(R.id.password);
        final TextView balance = findViewById(R.id.balance);

        userName.setText("Username   ".concat(settings.getSipUser()));
        password.setText("Password   ".concat(settings.getSipPass()));
        // Drops the first character of the balance string, parses the rest as a double and prints
        // it with at most two decimals and no trailing zeros, e.g. a remainder of "10.50" shows
        // "10.5". A non-numeric remainder makes parseDouble throw.
        balance.setText("Balance   ".concat(new DecimalFormat("#.##").format(Double.parseDouble(SipProfile.getInstance().getBalance().substring(1)))));
    }
}
