/*
 * A tasbeeh counter screen whose count lives in Prefs under Prefs.TASBEEH_COUNT, so it outlasts
 * the activity: each tap reads the stored value, adds one, writes it back, and then updateCount
 * redraws both count texts from storage. Two layouts are wired at once, and a stored boolean
 * "tasbeeh_theme" decides which one is visible. A stored index "tasbeeh_preview" picks the same
 * position from two parallel five-entry theme lists. Sound and vibration flags default to on and
 * gate the feedback for each tap. onCreate must look up every view before it calls setupToggles,
 * updateThemeVisibility and updateCount, because those methods use the fields.
 */
package qibla.rambaz.com.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;

import base.BaseActivity;

import adapters.ThemeAdapter;

import models.ThemeItem;

import java.util.ArrayList;

import app.util.ActivityUtils;
import app.util.Prefs;

public class TasbeehCounterActivity extends BaseActivity {

    private ImageView countImage;
    private ImageView resetButton, soundIcon, vibrationIcon;
    private View counterBackground;
    private TextView countText;
    private View circleLayout, digitalLayout;
    /**
     * These strings are the stored preference keys, so changing either one makes saved choices
     * unreadable and the setting falls back to its default of on.
     */
    private final String vibrationKey = "tasbeeh_viration";
    private final String soundKey = "tasbeeh_sound";


    private View counterBackgroundCC;
    private TextView countTextCC;
    private ImageView resetButtonCC;
    private ScrollView scrollView;
    private MediaPlayer mediaPlayer;
    /**
     * One shared animation object is started on every tapped view, fading it from full to 0.8
     * alpha.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    /**
     * Lets updateTheme skip the ad on its first run after creation or after onThemeToggle clears
     * it. Later runs, such as theme picks from the adapter, show one.
     */
    private boolean shownOnce = false;

    /**
     * A missing key counts as on, so the first tap on a fresh install turns sound off and shows
     * the off icon.
     */
    private void onSoundToggle(View view){
        if(!Prefs.getBoolean(this, soundKey,true)){
            Prefs.putBoolean(this, soundKey,true);
            soundIcon.setImageResource(R.drawable.ic_tasbeeh_sound);
        }else {
            Prefs.putBoolean(this, soundKey,false);
            soundIcon.setImageResource(R.drawable.ic_tasbeeh_sound_off);
        }
    }

    /**
     * Runs on every updateThemeVisibility call, so each layout toggle builds a new adapter and
     * reapplies the theme. The adapter callback reapplies whatever index is stored at that moment.
     */
    private void setupRecycler() {
        updateTheme();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ThemeAdapter(this, () -> {
            updateTheme();
        }));
    }

    private void updateTheme(){
        if (shownOnce)
        {
            ActivityUtils.showAd(this,1500);
        }
        shownOnce = true;

        // Both lists have five entries, so the stored index must stay within 0..4; get throws
        // IndexOutOfBoundsException for anything outside that range.
        int index = Prefs.getInt(this,"tasbeeh_preview");
        ThemeItem counterTheme = getCounterThemes().get(index);
        counterBackground.setBackgroundResource(counterTheme.getBackground());
        countImage.setImageResource(counterTheme.getCountImage());
        resetButton.setImageResource(counterTheme.getResetImage());

        ThemeItem resetTheme =getResetThemes().get(index);
        counterBackgroundCC.setBackgroundResource(resetTheme.getBackground());
        resetButtonCC.setImageResource(resetTheme.getResetImage());

    }

    /**
     * The order must match getCounterThemes, because updateTheme uses one stored index for both
     * lists. Each call builds a new list.
     */
    public static ArrayList<ThemeItem> getResetThemes() {
        ArrayList<ThemeItem> list = new ArrayList<>();
        list.add(new ThemeItem(R.drawable.ic_circle_tasbeeh_them_5, R.drawable.ic_circle_tasbeeh_them_5, R.drawable.ic_tasbeeh_reset_default,R.drawable.ic_tasbeeh_reset_default));
        list.add(new ThemeItem(R.drawable.ic_circle_tasbeeh_them_1, R.drawable.ic_circle_tasbeeh_them_1, R.drawable.ic_tasbeeh_reset_1,R.drawable.ic_tasbeeh_reset_1));
        list.add(new ThemeItem(R.drawable.ic_circle_tasbeeh_them_2, R.drawable.ic_circle_tasbeeh_them_2, R.drawable.ic_tasbeeh_reset_2,R.drawable.ic_tasbeeh_reset_2));
        list.add(new ThemeItem(R.drawable.ic_circle_tasbeeh_them_3, R.drawable.ic_circle_tasbeeh_them_3, R.drawable.ic_tasbeeh_reset_3,R.drawable.ic_tasbeeh_reset_3));
        list.add(new ThemeItem(R.drawable.ic_circle_tasbeeh_them_4, R.drawable.ic_circle_tasbeeh_them_4, R.drawable.ic_tasbeeh_reset_4,R.drawable.ic_tasbeeh_reset_4));
        return list;
    }


    public static ArrayList<ThemeItem> getCounterThemes() {
        ArrayList<ThemeItem> list = new ArrayList<>();
        list.add(new ThemeItem(R.drawable.ic_theme_default_prev, R.drawable.ic_tasbeeh_counter_bg, R.drawable.ic_theme_default_btn,R.drawable.ic_theme_default_reset));
        list.add(new ThemeItem(R.drawable.ic_theme_1_prev, R.drawable.ic_tasbeeh_counter_bg_1, R.drawable.ic_theme_1_btn,R.drawable.ic_theme_1_reset));
        list.add(new ThemeItem(R.drawable.ic_theme_2_prev, R.drawable.ic_tasbeeh_counter_bg_2, R.drawable.ic_theme_2_btn,R.drawable.ic_theme_2_reset));
        list.add(new ThemeItem(R.drawable.ic_theme_3_prev, R.drawable.ic_tasbeeh_counter_bg_3, R.drawable.ic_theme_3_btn,R.drawable.ic_theme_3_reset));
        list.add(new ThemeItem(R.drawable.ic_theme_4_prev, R.drawable.ic_tasbeeh_counter_bg_4, R.drawable.ic_theme_4_btn,R.drawable.ic_theme_4_reset));
        return list;
    }

    /**
     * playTick checks the sound flag itself, so vibration is still tested even when sound is off.
     * On API 26 and above it uses VibrationEffect; older devices use the plain duration overload,
     * 50 ms either way.
     */
    private void playFeedback(){

        playTick();

        if(!Prefs.getBoolean(this, vibrationKey,true))
            return;
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            v.vibrate(50);
        }

    }

    private void setupBackButton(){
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClick);

    }

    /**
     * ActivityUtils.handleBack runs first, and then the activity closes.
     */
    private void onBackClick(View view){
        ActivityUtils.handleBack(this);
        finish();
    }

    /**
     * Writes 0 and then redraws both texts, so both layouts show the reset value. onResetCCClick
     * does the same thing for the other layout's button.
     */
    private void onResetClick(View view){
        view.startAnimation(clickAnimation);
        Prefs.putInt(this, Prefs.TASBEEH_COUNT,0);
        updateCount();
    }

    private void onResetCCClick(View view){
        view.startAnimation(clickAnimation);
        Prefs.putInt(this, Prefs.TASBEEH_COUNT,0);
        updateCount();
    }

    /**
     * Clearing shownOnce stops the updateTheme call reached through updateThemeVisibility and
     * setupRecycler from showing an ad. The flag defaults to true, so the first toggle switches to
     * the circle layout.
     */
    private void onThemeToggle(View view){

        shownOnce = false;



        Prefs.putBoolean(this, "tasbeeh_theme",!Prefs.getBoolean(this, "tasbeeh_theme",true));

        updateThemeVisibility();


    }

    private void onVibrationToggle(View view){
        if(!Prefs.getBoolean(this, vibrationKey,true)){
            Prefs.putBoolean(this, vibrationKey,true);
            vibrationIcon.setImageResource(R.drawable.ic_tasbeeh_vibration);
        }else {
            Prefs.putBoolean(this, vibrationKey,false);
            vibrationIcon.setImageResource(R.drawable.ic_tasbeeh_vibration_off);
        }
    }

    /**
     * maybeShowAd must run before the increment, because it reads the stored count and tests the
     * value this tap will produce. The new value is stored before redrawing, and feedback comes
     * last.
     */
    void onCountClick(View view) {
        maybeShowAd();
        view.startAnimation(clickAnimation);
        int currentCount = Prefs.getInt(this, Prefs.TASBEEH_COUNT);
        currentCount++;
        Prefs.putInt(this, Prefs.TASBEEH_COUNT, currentCount);
        updateCount();
        playFeedback();
    }
    /**
     * Releases any earlier player before creating a new one, so rapid taps hold only one player at
     * a time. MediaPlayer.create returns null when it fails, and the resulting exception from
     * start is caught and printed.
     */
    public void playTick(){
        if(!Prefs.getBoolean(this, soundKey,true))
            return;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            mediaPlayer = MediaPlayer.create(this, R.raw.sound_tik);
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The layout is assumed to supply the on icons, so only the off state is set here from stored
     * flags.
     */
    void setupToggles(){
        soundIcon = (ImageView) findViewById(R.id.imgSound);
        vibrationIcon = (ImageView) findViewById(R.id.imgVibration);
        if(!Prefs.getBoolean(this, soundKey,true)){
            soundIcon.setImageResource(R.drawable.ic_tasbeeh_sound_off);
        }
        if(!Prefs.getBoolean(this, vibrationKey,true)){
            vibrationIcon.setImageResource(R.drawable.ic_tasbeeh_vibration_off);
        }
        vibrationIcon.setOnClickListener(view -> { onVibrationToggle(view);});
        soundIcon.setOnClickListener(view -> { onSoundToggle(view);});
    }

    void updateCount(){
        int currentCount = Prefs.getInt(this, Prefs.TASBEEH_COUNT);
        countText.setText(String.valueOf(currentCount));
        countTextCC.setText(String.valueOf(currentCount));
    }

    /**
     * True shows the digital layout. INVISIBLE keeps the hidden layout's space in the layout pass,
     * unlike GONE.
     */
    void updateThemeVisibility( ) {
        if (Prefs.getBoolean(this, "tasbeeh_theme",true)) {
            digitalLayout.setVisibility(View.VISIBLE);
            circleLayout.setVisibility(View.INVISIBLE);
        } else {
            digitalLayout.setVisibility(View.INVISIBLE);
            circleLayout.setVisibility(View.VISIBLE);
        }

        setupRecycler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasbeeh_counter);
        countImage = findViewById(R.id.imgCount);
        resetButton = findViewById(R.id.imgRset);
        counterBackground = findViewById(R.id.tasbehbg);
        countText = (TextView) findViewById(R.id.txtTasbeehCount);
        circleLayout = findViewById(R.id.layoutCircle);
        digitalLayout = findViewById(R.id.layoutDegital);

        resetButtonCC = (ImageView)findViewById(R.id.imgRsetCC);
        counterBackgroundCC = findViewById(R.id.tasbehbgCC);
        countTextCC= (TextView) findViewById(R.id.txtTasbeehCountCC);
        scrollView = findViewById(R.id.scroll_view);

        // In one layout only the count image counts taps; in the other, both the background and
        // the text count taps.
        resetButton.setOnClickListener(view -> {onResetClick(view);});
        countImage.setOnClickListener(this::onCountClick);
        counterBackgroundCC.setOnClickListener(this::onCountClick);
        countTextCC.setOnClickListener(this::onCountClick);
        resetButtonCC.setOnClickListener(view -> {onResetCCClick(view);});

        findViewById(R.id.imgTheme).setOnClickListener(view -> {onThemeToggle(view);});

        setupToggles();
        updateThemeVisibility();
        updateCount();
        setupBackButton();

        // Scrolls back to the top after setup.
        scrollView.smoothScrollTo(0, 0);
    }

    // Every 99th count triggers an ad.
    void maybeShowAd() {
        // Example: stored 98 becomes 99, and 99 % 99 == 0, so the tap that reaches 99 shows the
        // ad, as do those reaching 198, 297 and so on. A reset restarts the cycle.
        int currentCount = Prefs.getInt(this, Prefs.TASBEEH_COUNT);
        currentCount ++;
        if (currentCount % 99 == 0)
        {
            ActivityUtils.showAd(this,1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last tick player. Earlier players were already released in playTick.
        if (mediaPlayer != null) mediaPlayer.release();
    }
}
