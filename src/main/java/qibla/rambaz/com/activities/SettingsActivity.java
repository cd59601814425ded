/*
 * Settings screen with rows for customer support, removing ads, the privacy policy and the terms,
 * each handing off to an ActivityUtils helper. onResume hides the remove-ads row and swaps the
 * support label for premium users.
 */
package qibla.rambaz.com.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.applika.qibla.direction.R;

import base.BaseActivity;

import app.util.ActivityUtils;

public class SettingsActivity extends BaseActivity {

    LinearLayout removeAdsLayout,privacyLayout,termsLayout,customerSupportLayout;
    TextView customerSupportText;

    private void setupClickListeners() {
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        // An interstitial is shown before closing the screen.
        ActivityUtils.showInterstitial(this);
        finish();
    }

    private void onCustomerSupportClicked(View v) {
        ActivityUtils.contactSupport(this);
    }

    private void onRemoveAdsClicked(View v) {
        // Only logs an analytics event here.
        ActivityUtils.logEvent(this, "settings_remove_ads");
    }

    private void onPrivacyClicked(View v) {
        ActivityUtils.openPrivacyPolicy(this);
    }

    private void onTermsClicked(View v) {
        ActivityUtils.openTerms(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        customerSupportLayout = findViewById(R.id.ll_customer_support);
        removeAdsLayout = findViewById(R.id.ll_remove_ads);
        privacyLayout = findViewById(R.id.ll_privacy_policy);
        termsLayout = findViewById(R.id.ll_terms);
        customerSupportText = findViewById(R.id.tv_customer_support);

        customerSupportLayout.setOnClickListener(this::onCustomerSupportClicked);
        removeAdsLayout.setOnClickListener(this::onRemoveAdsClicked);
        privacyLayout.setOnClickListener(this::onPrivacyClicked);
        termsLayout.setOnClickListener(this::onTermsClicked);

        setupClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isPremium = ActivityUtils.isPremium();
        // Checked on every resume, so a purchase made elsewhere hides the row without recreating
        // the screen.
        removeAdsLayout.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        customerSupportText.setText(getString(isPremium ? R.string.ph_feature_4: R.string.customer_support));
    }
}
