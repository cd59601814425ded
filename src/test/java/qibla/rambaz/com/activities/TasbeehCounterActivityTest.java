/*
 * Robolectric tests of the tasbeeh counter. Taps count up, counts survive re-creating the screen
 * and reset to zero, and every 99th count shows an interstitial. The layout swap and the picked
 * theme are kept, and sound and vibration follow their toggles. open builds a new activity into a,
 * which every helper reads. tap clicks, then runs 2 s of main looper time so delayed work finishes
 * before the assert.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.Prefs;
import com.applika.qibla.direction.R;
import com.telriro.premiumhelper.PremiumHelper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TasbeehCounterActivityTest {
    private Activity a;

    /**
     * Joins the two count labels with a slash, e.g. "3/3" after three taps.
     */
    private String counts() {
        return ((TextView) a.findViewById(R.id.txtTasbeehCount)).getText() + "/"
                + ((TextView) a.findViewById(R.id.txtTasbeehCountCC)).getText();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons are compared
     * with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void open() {
        a = Robolectric.setupActivity(TasbeehCounterActivity.class);
    }

    @Test
    public void tapsCountKeptAndReset() {
        open();
        // Three different views each add one to both counters, so three taps give "3/3".
        tap(R.id.imgCount);
        tap(R.id.tasbehbgCC);
        tap(R.id.txtTasbeehCountCC);
        assertEquals("3/3", counts());
        // A new activity still shows 3/3, so the counts are stored outside the instance.
        open();
        assertEquals("3/3", counts());
        tap(R.id.imgRsetCC);
        assertEquals("0/0", counts());
    }

    @Test
    public void every99thTapIsAHappyMoment() {
        open();
        // Set after open, so the stored 97 is read when the tap happens. Tap one gives 98 and no
        // ad; tap two gives 99 and the first interstitial.
        Prefs.putInt(a, Prefs.TASBEEH_COUNT, 97);
        tap(R.id.imgCount);
        assertEquals(0, PremiumHelper.getInstance().getAdManager().getInterstitialsShown());
        tap(R.id.imgCount);
        assertEquals(1, PremiumHelper.getInstance().getAdManager().getInterstitialsShown());
    }

    @Test
    public void layoutSwapAndPickedThemeAreKept() {
        open();
        // The theme button hides the digital layout as INVISIBLE rather than GONE and lists five
        // themes.
        tap(R.id.imgTheme);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutDegital).getVisibility());
        RecyclerView themes = a.findViewById(R.id.recyclerView);
        assertEquals(5, themes.getAdapter().getItemCount());
        // Theme 2 changes the reset icon at once. After a re-open, the circle layout is still
        // shown and the count button uses ic_theme_2_btn, so both choices were stored.
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.drawable.ic_tasbeeh_reset_2, icon(R.id.imgRsetCC));
        open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutCircle).getVisibility());
        assertEquals(R.drawable.ic_theme_2_btn, icon(R.id.imgCount));
    }

    @Test
    public void tapTicksAndVibratesUntilTurnedOff() {
        // A one-element array lets the listener keep the shadow of each new player. Every data
        // source is given a 100 ms duration with no preparation delay.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = s);
        open();
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE));
        // No idle after this click, so playback has already started and the 50 ms vibration has
        // already been requested by the time the asserts run.
        a.findViewById(R.id.imgCount).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.sound_tik),
                player[0].getDataSource());
        assertEquals(50, vibrator.getMilliseconds());
        tap(R.id.imgSound);
        tap(R.id.imgVibration);
        assertEquals(R.drawable.ic_tasbeeh_sound_off, icon(R.id.imgSound));
        assertEquals(R.drawable.ic_tasbeeh_vibration_off, icon(R.id.imgVibration));
        // Cleared before the last tap; staying null proves that with sound off, no player is
        // created.
        player[0] = null;
        tap(R.id.imgCount);
        assertNull(player[0]);
        assertFalse(vibrator.isVibrating());
    }
}
