/*
 * Robolectric tests for MainActivity's blood-gas screen, each starting from a freshly set-up
 * activity. Screen tests reach the eight NumberPickers by index into PICKERS and simulate a user
 * turn by setting a value and firing the picker's listener themselves, then read the result
 * TextView. Calculation tests skip the screen and pass six numbers straight to calculateStatus.
 * Picker order and calculateStatus order differ: pH takes three pickers and HCO3 is the last
 * picker but the third value.
 */
package com.raldedor.abgcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index i here matches DEFAULTS[i], so pickers 0 to 2 hold the pH digits and 7 holds HCO3.
     */
    private static final int[] PICKERS = {R.id.numberPicker1, R.id.numberPicker2,
            R.id.numberPicker3, R.id.numberPicker4, R.id.numberPicker5, R.id.numberPicker6,
            R.id.numberPicker7, R.id.numberPicker8};
    // pH digits 7 . 4 5, pCO2 36, Na 128, bicarbonate for the gap 24, Cl 100, HCO3 24
    private static final int[] DEFAULTS = {7, 4, 5, 36, 128, 24, 100, 24};

    private MainActivity activity;

    @Before
    public void startScreen() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private NumberPicker picker(int index) {
        return (NumberPicker) activity.findViewById(PICKERS[index]);
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    /** Turns picker {@code index} to {@code value} the way a user's change reaches the listener. */
    private void change(int index, int value) {
        NumberPicker picker = picker(index);
        // The old value must be read before setValue, because the listener receives it as the
        // previous value.
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify the listener, so the test calls the registered
        // listener itself, as a user change would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void assertDefaults() {
        for (int i = 0; i < PICKERS.length; i++) {
            assertEquals("picker " + (i + 1), DEFAULTS[i], picker(i).getValue());
        }
    }

    /** values: pH, pCO2, HCO3, Na, bicarbonate for the gap, Cl, in numValues order. */
    private void assertStatus(String start, double... values) {
        String status = activity.calculateStatus(values);
        // The full status is the failure message, so a mismatch shows the whole text.
        assertTrue(status, status.startsWith(start));
    }

    @Test
    public void opensWithDefaultsAndLoadsTheBanner() {
        assertDefaults();
        // The pCO2 picker's displayed values are indexed from its minimum of 10, so index 26 shows
        // "36".
        assertEquals(10, picker(3).getMinValue());
        assertEquals(79, picker(3).getMaxValue());
        assertEquals("36", picker(3).getDisplayedValues()[36 - 10]);
        // Index 48 showing "128" means the Na labels start at 80.
        assertEquals("128", picker(4).getDisplayedValues()[128 - 80]);
        assertEquals(149, picker(6).getMaxValue());
        assertEquals(59, picker(7).getMaxValue());
        // The stub AdView only shows "Ad" after loadAd, so this proves the activity requested the
        // banner while starting.
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void pickerChangeShowsTheInterpretation() {
        change(3, 40); // pCO2 40 at pH 7.45 and HCO3 24
        assertTrue(result(), result().startsWith("Primary metabolic alkalosis,\nwith full respiratory compensation"));
        // The expected pH line is checked with its trailing newline so 7.4 is not a prefix of a
        // longer number.
        assertTrue(result(), result().contains("expected pH = 7.4\n"));

        change(1, 3); // pH 7.35
        change(7, 12); // HCO3 12, with Na 128, bicarbonate 24 and Cl 100 the gap stays 4
        // pCO2 is still the default 36, above the asserted 24.0 - 28.0 range for HCO3 12, so a
        // respiratory acidosis is added.
        assertTrue(result(), result().startsWith("Primary metabolic acidosis, with normal anion gap,\n"
                + "with superimposed respiratory acidosis\n\n(expected Pco2 = 24.0 - 28.0)"));
    }

    @Test
    public void resetMenuPutsDefaultsBackAndShowsTheDisclaimer() {
        // Changes to pH, pCO2 and Cl first, so assertDefaults after the reset proves the values
        // were restored.
        change(0, 6);
        change(3, 60);
        change(6, 120);
        // Goes through the activity's options-menu handling, as a tap on the reset item would.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertDefaults();
        assertTrue(result(), result().startsWith("DISCLAIMER"));
        assertTrue(result(), result().contains("any user's use"));
    }

    /**
     * Each gap is Na minus Cl minus the gap bicarbonate, e.g. 140 - 116 - 12 = 12. The case
     * comments measure its rise from 12 and HCO3's fall from 24.
     */
    @Test
    public void metabolicAcidosisGapAndCompensation() {
        // HCO3 12 expects pCO2 24-28
        assertStatus("Primary metabolic acidosis, with normal anion gap,\nwith full respiratory compensation\n\n(expected Pco2 = 24.0 - 28.0)",
                7.25, 26, 12, 140, 12, 116);
        // gap 28 rose 16 while HCO3 fell 12
        assertStatus("Primary metabolic acidosis, with increased anion gap,\nwith superimposed respiratory acidosis",
                7.25, 35, 12, 140, 12, 100);
        // gap 38 rose 26 while HCO3 fell 12: more than 7 beyond
        assertStatus("Primary metabolic acidosis, with increased anion gap,\nmixed with a metabolic alkalosis,\nwith superimposed respiratory alkalosis",
                7.25, 20, 12, 150, 12, 100);
        // gap 18 rose 6 while HCO3 fell 16
        assertStatus("Primary metabolic acidosis, with increased anion gap,\nmixed with a normal-gap metabolic acidosis",
                7.20, 20, 8, 126, 8, 100);
        // acidemic with pCO2 41-44 falls in no other branch
        assertStatus("Primary metabolic acidosis, with normal anion gap,\nwith superimposed respiratory acidosis",
                7.30, 42, 20, 140, 20, 110);
    }

    @Test
    public void metabolicAlkalosisAddsAnUncomputedGap() {
        // HCO3 30 expects pCO2 40-44
        assertStatus("Primary metabolic alkalosis,\nwith full respiratory compensation\n\n(expected Pco2 = 40.0 - 44.0)",
                7.50, 42, 30, 140, 30, 100);
        // pCO2 48 is above the 40.0 - 44.0 range, and the gap 150 - 100 - 30 = 20 adds an
        // increased-gap acidosis.
        assertStatus("Primary metabolic alkalosis,\nwith superimposed respiratory acidosis,\nwith metabolic acidosis, with increased anion gap",
                7.50, 48, 30, 150, 30, 100);
        // alkalemic with pCO2 36-39 falls in no other branch
        assertStatus("Primary metabolic alkalosis,\nwith full respiratory compensation",
                7.50, 38, 26, 140, 26, 104);
    }

    @Test
    public void respiratoryAcidosisBands() {
        // pCO2 60: acute pH 7.24 and HCO3 26, chronic pH 7.34 and HCO3 31
        assertStatus("Acute (uncompensated) primary respiratory acidosis\n\n"
                + "pH < 7.24 and HCO3 < 26.0, for acute (uncompensated)\npH > 7.34 and HCO3 > 31.0, for chronic (compensated)",
                7.24, 60, 26, 140, 26, 104);
        // HCO3 20 is below the acute 26, and the gap 140 - 100 - 20 = 20 is reported as increased.
        assertStatus("Acute (uncompensated) primary respiratory acidosis,\nwith metabolic acidosis, with increased anion gap",
                7.24, 60, 20, 140, 20, 100);
        // pCO2 50: exactly .02 below the chronic pH 7.37 still counts as chronic
        assertStatus("Chronic (compensated) primary respiratory acidosis\n",
                7.35, 50, 28, 140, 28, 100);
        // HCO3 36 is above the chronic 31, which adds a metabolic alkalosis.
        assertStatus("Chronic (compensated) primary respiratory acidosis,\nwith metabolic alkalosis",
                7.34, 60, 36, 140, 36, 100);
        // pH 7.29 lies between the acute 7.24 and chronic 7.34, so the ambiguous list is shown.
        assertStatus("(1) partially compensated primary respiratory acidosis, or\n(2) acute superimposed on chronic primary respiratory acidosis, or\n",
                7.29, 60, 28, 140, 28, 100);
        // pCO2 45, pH 7.37: in both the acute and the chronic band
        assertStatus("Acute (uncompensated) primary respiratory acidosis\n",
                7.37, 45, 25, 140, 25, 104);
    }

    @Test
    public void respiratoryAlkalosisBands() {
        // pCO2 30: chronic pH 7.42 and HCO3 19, acute pH 7.48 and HCO3 22
        assertStatus("Chronic (compensated) primary respiratory alkalosis\n\n"
                + "pH > 7.48 and HCO3 > 22.0, for acute (uncompensated)\npH < 7.42 and HCO3 < 19.0, for chronic (compensated)",
                7.42, 30, 19, 140, 19, 105);
        // HCO3 15 is below the chronic 19, and the gap 140 - 110 - 15 = 15 is reported as normal.
        assertStatus("Chronic (compensated) primary respiratory alkalosis,\nwith metabolic acidosis, with normal anion gap",
                7.42, 30, 15, 140, 15, 110);
        // pH 7.50 and HCO3 26 are both above the acute 7.48 and 22, which adds a metabolic
        // alkalosis.
        assertStatus("Acute (uncompensated) primary respiratory alkalosis,\nwith metabolic alkalosis",
                7.50, 30, 26, 140, 26, 100);
        // pH 7.45 falls between the chronic 7.42 and acute 7.48.
        assertStatus("(1) partially compensated primary respiratory alkalosis, or\n(2) acute superimposed on chronic primary respiratory alkalosis, or\n",
                7.45, 30, 21, 140, 21, 105);
        // pCO2 35, pH 7.43: in both the chronic and the acute band
        assertStatus("Chronic (compensated) primary respiratory alkalosis\n",
                7.43, 35, 23, 140, 23, 104);
    }

    @Test
    public void mixedDisordersAtNormalPh() {
        // At pH 7.40, pCO2 50 and HCO3 30 are both high, so the two disorders offset each other.
        assertStatus("Mixed respiratory acidosis / metabolic alkalosis\n\n(expected Pco2 = 40.0 - 44.0)",
                7.40, 50, 30, 140, 30, 104);
        assertStatus("Mixed respiratory alkalosis / metabolic acidosis, with increased anion gap\n\n(expected Pco2 = 36.0 - 40.0)",
                7.40, 38, 20, 140, 20, 100);
        // pCO2 and HCO3 are normal, but the gap 150 - 100 - 24 = 26 is raised.
        assertStatus("Mixed metabolic alkalosis / metabolic acidosis, with increased anion gap",
                7.40, 40, 24, 150, 24, 100);
    }

    @Test
    public void normalAbgShowsHendersonHasselbalchValues() {
        // Compared whole rather than by prefix, so the blank line holding a single space is part
        // of the expected text.
        assertEquals("Normal ABG\n\n \n\nexpected pH = 7.4\nexpected CO2 = 40.0\nexpected HCO3- = 24.0",
                activity.calculateStatus(new double[] {7.40, 40, 24, 140, 24, 104}));
    }
}
