/*
 * Builds a list of eight compass styles, each pairing a compass drawable with a pin drawable, and
 * shows the compass styles layout; onCreate sets the content view first and then fills the list
 * once.
 */
package qibla.rambaz.com.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.applika.qibla.direction.R;

import models.CompassStyle;

import java.util.ArrayList;

public class CompassStylesActivity extends AppCompatActivity {

    ArrayList<CompassStyle> styles;

    /**
     * Replaces the styles field with a new list on each call, so repeated calls never stack
     * duplicates; the returned list is the same object the field now holds.
     */
    public ArrayList<CompassStyle> loadStyles() {
        styles = new ArrayList<>();
        styles.add(new CompassStyle(R.drawable.compass1, R.drawable.pin1));
        styles.add(new CompassStyle(R.drawable.compass2, R.drawable.pin2));
        styles.add(new CompassStyle(R.drawable.compass3, R.drawable.pin3));
        styles.add(new CompassStyle(R.drawable.compass4, R.drawable.pin4));
        styles.add(new CompassStyle(R.drawable.compass5, R.drawable.pin5));
        styles.add(new CompassStyle(R.drawable.compass6, R.drawable.pin6));
        styles.add(new CompassStyle(R.drawable.comnpass7, R.drawable.pin7));
        styles.add(new CompassStyle(R.drawable.compass8, R.drawable.pin8));
        return styles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compass_styles);
        loadStyles();

    }
}
