/*
 * Opens the info screen and the privacy-policy screen and checks the text they show. Info must
 * begin with the app name and a fixed phrase, and its back button must finish the screen. The
 * privacy policy must show its body string resource unchanged, plus a link text that carries
 * exactly one URLSpan.
 */
package com.quavezo.calcvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void infoShowsItsTextWithTheAppName() {
        HC_InfoActivity activity = Robolectric.setupActivity(HC_InfoActivity.class);
        String body = ((TextView) activity.findViewById(R.id.txtInfoBody)).getText().toString();
        // The app name is joined in front of the body text, so checking the prefix confirms both
        // parts.
        assertTrue(body.startsWith(activity.getString(R.string.app_name) + " looks and works like a calculator"));
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyShowsItsTextAndLink() {
        HC_PrivacyPolicyActivity activity = Robolectric.setupActivity(HC_PrivacyPolicyActivity.class);
        assertEquals(activity.getString(R.string.privacy_policy_body), ((TextView) activity.findViewById(R.id.txtPrivacyPolicyBody)).getText().toString());
        Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.txtPrivacyPolicyLink)).getText();
        // Exactly one clickable URL span, so the link text has been turned into a link rather than
        // plain text.
        assertEquals(1, link.getSpans(0, link.length(), URLSpan.class).length);
    }
}
