/*
 * Static helpers the screens call instead of using the premium helper library or Android directly.
 * Ad, premium, relaunch, rating and logging calls all go through PremiumHelper.getInstance(), so
 * that singleton must exist first. The permission helpers wrap Java callbacks for Kotlin
 * requesters that register result launchers, so they must be built before the activity starts. The
 * remaining helpers send share, mail and web intents and run transitions, haptics and a fade.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.applika.qibla.direction.R;
import com.telriro.permissions.MultiplePermissionsRequester;
import com.telriro.permissions.PermissionRequester;
import com.telriro.premiumhelper.AdCallbackAdapter;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.Configuration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The screens' calls into the premium helper (ads, premium state, relaunch, exit review, rating)
 * and small shared actions: permissions, share, support, web pages, transitions and feedback.
 */
public final class ActivityUtils {

    private ActivityUtils() { }

    /**
     * The singleton is looked up on every call, so this class keeps no state of its own.
     */
    private static PremiumHelper helper() {
        return PremiumHelper.getInstance();
    }

    /** An interstitial, unless capping skips it or the user is premium. */
    public static void showInterstitial(Activity activity) {
        helper().showInterstitialAd(activity, new AdCallbackAdapter(null));
    }

    /** Leaving a screen with back: an interstitial, as the screens show on leaving. */
    public static void handleBack(Activity activity) {
        // Only shows the interstitial. It neither finishes nor navigates, so the caller still
        // closes the screen.
        showInterstitial(activity);
    }

    /** A happy moment after {@code delayMs} milliseconds. */
    public static void showAd(AppCompatActivity activity, int delayMs) {
        helper().onHappyMoment(activity, delayMs);
    }

    public static boolean isPremium() {
        return helper().hasActivePurchases();
    }

    /** Back on the main activity: true when it may finish; false when the exit review finishes it. */
    public static boolean shouldExit(Activity activity) {
        return helper().onMainActivityBackPressed(activity);
    }

    /** A settings screen opens next: the return to the app is no relaunch. */
    public static void prepareSettingsLaunch() {
        helper().ignoreNextAppStart();
    }

    /**
     * Same as prepareSettingsLaunch. Call it right before opening location settings.
     */
    public static void prepareLocationSettings() {
        prepareSettingsLaunch();
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
        helper().showRateDialog(fragmentManager);
    }

    public static void logEvent(Context context, String event) {
        // The context is not used. The event goes to the helper's logger at info level, with
        // "Event: " in front.
        helper().getLogger().i("Event: " + event);
    }

    public static boolean hasLocationPermission(Context context) {
        // Returns true when either precise or approximate location is granted, so a true result
        // does not mean fine accuracy.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** A requester for {@code permissions}; {@code onGranted} runs once all are granted. */
    public static MultiplePermissionsRequester requestPermissions(ComponentActivity activity, String[] permissions, Function0<?> onGranted) {
        // Despite its name, this only builds the requester and registers its launcher; nothing is
        // asked until request() is called. The lambda adapts onGranted to the Kotlin function type
        // by returning Unit.INSTANCE and dropping onGranted's own result.
        return new MultiplePermissionsRequester(activity, permissions, () -> {
            onGranted.invoke();
            return Unit.INSTANCE;
        });
    }

    public static MultiplePermissionsRequester createPermissionsRequester(ComponentActivity activity, String[] permissions, Function0<?> onGranted) {
        // Same requester, built the same way as requestPermissions.
        return requestPermissions(activity, permissions, onGranted);
    }

    public static MultiplePermissionsRequester createMultiplePermissionsRequester(ComponentActivity activity, String[] permissions, Function0<?> onGranted) {
        return requestPermissions(activity, permissions, onGranted);
    }

    /** A requester for the notification permission; {@code onGranted} runs once it is granted. */
    public static PermissionRequester createPermissionRequester(ComponentActivity activity, Function0<?> onGranted) {
        // The permission is always POST_NOTIFICATIONS. As with requestPermissions, the requester
        // comes back unasked and request() starts the prompt.
        return new PermissionRequester(activity, Manifest.permission.POST_NOTIFICATIONS, () -> {
            onGranted.invoke();
            return Unit.INSTANCE;
        });
    }

    public static void shareApp(Activity activity) {
        // The store link is built from the running app's package name and passed as the format
        // argument of the share text.
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.ph_share_text, link));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.nav_share)));
    }

    public static void contactSupport(Activity activity) {
        // The address comes from the helper's configuration. ACTION_SENDTO with a mailto: URI
        // limits the choice to mail apps.
        String email = helper().getConfiguration().get(Configuration.SUPPORT_EMAIL);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ph_support_subject, activity.getString(R.string.app_name)));
        start(activity, intent);
    }

    public static void openPrivacyPolicy(Activity activity) {
        openUrl(activity, helper().getConfiguration().get(Configuration.PRIVACY_POLICY_URL));
    }

    public static void openTerms(Activity activity) {
        openUrl(activity, helper().getConfiguration().get(Configuration.TERMS_URL));
    }

    private static void openUrl(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Catching ActivityNotFoundException turns a missing mail or browser app into a logged error
     * instead of a crash.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityUtils", "No activity for " + intent, e);
        }
    }

    public static void playBackTransition(Activity activity) {
        // overridePendingTransition only takes effect when called right after startActivity or
        // finish. The new screen slides in from the left and the old one out to the right.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void applyExitTransition(Activity activity) {
        playBackTransition(activity);
    }

    public static void applyEnterTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** A short haptic tap. */
    public static void playTapFeedback(Activity activity) {
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /** Fades the screen's content in over {@code durationMs}. */
    public static void animateResultIn(Activity activity, int durationMs) {
        // android.R.id.content is the view holding the screen's layout, so everything shown fades
        // from transparent to opaque.
        View content = activity.findViewById(android.R.id.content);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        content.startAnimation(fadeIn);
    }
}
