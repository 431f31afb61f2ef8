/*
 * Shows the privacy policy screen and makes links in its body and link text views respond to taps,
 * since a TextView only follows link spans once LinkMovementMethod is set.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HC_PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        TextView privacyPolicy=(TextView)findViewById(R.id.txtPrivacyPolicyBody);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyPolicyLink=(TextView)findViewById(R.id.txtPrivacyPolicyLink);
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
