/*
 * Builds AccountActivity through Robolectric with a chosen balance and checks the texts it shows
 * and how its two back controls close it. open sets the balance on the shared SipProfile before
 * setup so the value is in place when the activity is built.
 */
package com.renmevik.itok.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renmevik.itok.R;
import com.renmevik.itok.engine.SipProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private AccountActivity open(String balance) {
        SipProfile.getInstance().setBalance(balance);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static String text(AccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredAccountAndBalance() {
        // commit writes synchronously, so both values are stored before the activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("sip_user", "alice").putString("sip_pass", "s3cret").commit();
        AccountActivity activity = open("$3.456");
        assertEquals("My Account", text(activity, R.id.title));
        assertEquals("Username   alice", text(activity, R.id.user_name));
        assertEquals("Password   s3cret", text(activity, R.id.password));
        // "$3.456" shows as "3.46": the leading sign is dropped and the amount is rounded to two
        // decimals.
        assertEquals("Balance   3.46", text(activity, R.id.balance));
    }

    @Test
    public void backImageAndBackButtonCloseWithSlide() {
        // Each control gets a fresh activity, because after its click the previous one is already
        // finishing.
        for (int id : new int[] {R.id.back, R.id.custom_back_button}) {
            AccountActivity activity = open("$7.00");
            // "$7.00" shows as "7", so trailing zeros are dropped rather than padded to two
            // places.
            assertEquals("Balance   7", text(activity, R.id.balance));
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
            ShadowActivity shadow = shadowOf(activity);
            // Closing must also set the slide_enter and slide_exit transition pair, not just
            // finish the activity.
            assertEquals(R.anim.slide_enter, shadow.getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_exit, shadow.getPendingTransitionExitAnimationResourceId());
        }
    }
}
