package qibla.rambaz.com.activities;

import android.os.Bundle;

import com.applika.qibla.direction.R;
import com.telriro.premiumhelper.ui.splash.PHSplashActivity;

import qibla.rambaz.com.util.MApp;

/**
 * Splash screen built on PHSplashActivity that also starts importing cities in the background.
 */
public class SplashActivity extends PHSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Any failure from the cast or the import is swallowed, so the splash still proceeds.
        try {
            MApp app = (MApp) getApplicationContext();
            app.importCitiesInBackground();
        } catch (Exception e) {}
    }
}
