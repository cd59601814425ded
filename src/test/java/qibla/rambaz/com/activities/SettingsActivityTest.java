/*
 * Robolectric tests of the settings screen. Each row's click is read back as the intent it starts.
 * Remove-ads is checked through the log, and back through the interstitial count of
 * PremiumHelper's ad manager. A second launch after marking active purchases shows the premium
 * form of the rows.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.applika.qibla.direction.R;
import com.telriro.premiumhelper.PremiumHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Activity a;

    /**
     * Clicks the view and returns the next started intent not yet taken from the shadow's queue.
     * The result is null if the click started nothing.
     */
    private Intent open(int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rowsActAndBackShowsAdAndLeaves() {
        a = Robolectric.setupActivity(SettingsActivity.class);
        Intent mail = open(R.id.ll_customer_support);
        // ACTION_SENDTO with a mailto: link to the address in ph_support_email, so only mail apps
        // handle it.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.ph_support_email), mail.getDataString());
        Intent page = open(R.id.ll_privacy_policy);
        // Action and URL are joined in one assert, so a mismatch in either one fails it.
        assertEquals(Intent.ACTION_VIEW + a.getString(R.string.ph_privacy_policy_url), page.getAction() + page.getDataString());
        assertEquals(a.getString(R.string.ph_terms_url), open(R.id.ll_terms).getDataString());
        a.findViewById(R.id.ll_remove_ads).performClick();
        // Remove ads starts nothing that can be checked here, so the test only looks for
        // "settings_remove_ads" in some log message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("settings_remove_ads")));
        a.findViewById(R.id.imgBack).performClick();
        // Back shows exactly one interstitial before the screen finishes.
        assertEquals(1, PremiumHelper.getInstance().getAdManager().getInterstitialsShown());
        assertTrue(a.isFinishing());
    }

    @Test
    public void premiumHidesRemoveAdsAndChangesSupport() {
        a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_remove_ads).getVisibility());
        // Set on PremiumHelper's shared preferences, so only the screen created after this reads
        // the premium state. The first instance is not checked again.
        PremiumHelper.getInstance().getPreferences().setHasActivePurchases(true);
        a = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.ll_remove_ads).getVisibility());
        // For premium users, the support row's text switches to ph_feature_4.
        assertEquals(a.getString(R.string.ph_feature_4),
                ((TextView) a.findViewById(R.id.tv_customer_support)).getText().toString());
    }
}
