/*
 * Lets the user dial blood gas and electrolyte values on eight NumberPickers and shows a text
 * interpretation beneath them. onCreate sets each picker's range, labels and default, and attaches
 * one shared listener to all eight. On any change the listener reads every picker into numValues,
 * passes that array to calculateStatus and writes the returned report to the TextView. The menu's
 * reset item restores the defaults and replaces the report with a disclaimer. calculateStatus
 * classifies the values with fixed thresholds and compensation formulas, then adds
 * Henderson–Hasselbalch expected values.
 */
package com.raldedor.abgcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends ActionBarActivity {

    /**
     * Refilled by the listener on every change and read by calculateStatus by position: [0] pH,
     * [1] pCO2, [2] HCO3, [3] Na, [4] second HCO3 used for the anion gap, [5] Cl.
     */
    double[] numValues = new double[8];

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Look up the AdView as a resource and load a request.
		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		// The AdView comes from the layout and gets a default request each time the activity is
		// created.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

        // value change listener
        NumberPicker.OnValueChangeListener onValueChanged = new NumberPicker.OnValueChangeListener() {
            // One listener instance serves all eight pickers, so it ignores which picker changed
            // and its old and new values and recomputes from the current state of every picker.
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){

                // The pickers are looked up again on each change instead of reusing the array
                // built in onCreate, which is local to that method.
                NumberPicker[] nps = new NumberPicker[8];
                nps[0] = (NumberPicker) findViewById(R.id.numberPicker1);
                nps[1] = (NumberPicker) findViewById(R.id.numberPicker2);
                nps[2] = (NumberPicker) findViewById(R.id.numberPicker3);
                nps[3] = (NumberPicker) findViewById(R.id.numberPicker4);
                nps[4] = (NumberPicker) findViewById(R.id.numberPicker5);
                nps[5] = (NumberPicker) findViewById(R.id.numberPicker6);
                nps[6] = (NumberPicker) findViewById(R.id.numberPicker7);
                nps[7] = (NumberPicker) findViewById(R.id.numberPicker8);

                //populate
                String temp = Integer.toString(nps[0].getValue()) + ".";
                // The three digit pickers are joined as text and then parsed, so pickers 1 to 3
                // hold the units, tenths and hundredths of pH: 7, 4 and 5 give "7.45", which
                // parses to 7.45.
                temp += Integer.toString(nps[1].getValue());
                temp += Integer.toString(nps[2].getValue());
                numValues[0] = Double.parseDouble(temp);

                // Picker-to-slot order matters here: picker 8 feeds the HCO3 used in the gas
                // formulas, while picker 6 feeds the HCO3 used only in the anion gap.
                numValues[1] = nps[3].getValue();
                numValues[2] = nps[7].getValue();
                numValues[3] = nps[4].getValue();
                numValues[4] = nps[5].getValue();
                numValues[5] = nps[6].getValue();

                // temp is reused to hold the full report string returned by calculateStatus.
                temp = calculateStatus(numValues);

                TextView tv = (TextView) findViewById(R.id.textView);
                tv.setText(temp);

            }
        };




        //number pickers
        //pH
        String[] values = new String[10];
        // Labels "0" to "9" are shared by the three pH digit pickers, so each picker's value
        // equals its shown digit.
        for(int i=0; i < values.length; i++){
            values[i] = Integer.toString(i);
        }
        NumberPicker[] nps = new NumberPicker[8];
        nps[0] = (NumberPicker) findViewById(R.id.numberPicker1);
        nps[1] = (NumberPicker) findViewById(R.id.numberPicker2);
        nps[2] = (NumberPicker) findViewById(R.id.numberPicker3);
        nps[3] = (NumberPicker) findViewById(R.id.numberPicker4);
        nps[4] = (NumberPicker) findViewById(R.id.numberPicker5);
        nps[5] = (NumberPicker) findViewById(R.id.numberPicker6);
        nps[6] = (NumberPicker) findViewById(R.id.numberPicker7);
        nps[7] = (NumberPicker) findViewById(R.id.numberPicker8);

        for(int i=0; i < 3; i++) {
            nps[i].setMaxValue(values.length - 1);
            nps[i].setMinValue(0);
            nps[i].setDisplayedValues(values);
            nps[i].setOnValueChangedListener(onValueChanged);
        }
        // Defaults spell pH 7.45.
        nps[0].setValue(7);
        nps[1].setValue(4);
        nps[2].setValue(5);


        //pCO2
        values = new String[70];
        int num = 10;
        for(int i=0; i < values.length; i++){
            values[i] = Integer.toString(num);
            num++;
        }

        // With min 10, value v shows values[v - 10], which is "v", so picker value and label agree
        // over 10-79.
        nps[3].setMaxValue(10 + values.length - 1);
        nps[3].setMinValue(10);
        nps[3].setDisplayedValues(values);
        nps[3].setValue(36);
        nps[3].setOnValueChangedListener(onValueChanged);

        //HCO3
        values = new String[60];
        for(int i=0; i < values.length; i++){
            values[i] = Integer.toString(i);
        }
        // Picker 8 is the HCO3 passed to the pH and compensation formulas, with a range of 0 to 59
        // and a default of 24.
        nps[7].setMaxValue(values.length - 1);
        nps[7].setMinValue(0);
        nps[7].setDisplayedValues(values);
        nps[7].setValue(24);
        nps[7].setOnValueChangedListener(onValueChanged);
        // Picker 6 has the same range and default but only enters the anion gap, as the bicarb
        // term.
        nps[5].setMaxValue(values.length - 1);
        nps[5].setMinValue(0);
        nps[5].setDisplayedValues(values);
        nps[5].setValue(24);
        nps[5].setOnValueChangedListener(onValueChanged);


        //na (picker value equals the displayed value, 80 - 149)
        values = new String[70];
        num = 80;
        for(int i=0; i < values.length; i++){
            values[i] = Integer.toString(num);
            num++;
        }
        nps[4].setMaxValue(80 + values.length - 1);
        nps[4].setMinValue(80);
        nps[4].setDisplayedValues(values);
        // Na defaults to 128.
        nps[4].setValue(128);
        nps[4].setOnValueChangedListener(onValueChanged);

        //cl (picker value equals the displayed value, 80 - 149)
        values = new String[70];
        num = 80;
        for(int i=0; i < values.length; i++){
            values[i] = Integer.toString(num);
            num++;
        }
        nps[6].setMaxValue(80 + values.length - 1);
        nps[6].setMinValue(80);
        nps[6].setDisplayedValues(values);
        // Cl defaults to 100, so the default anion gap is 128 - (24 + 100) = 4, below the
        // threshold of 16.
        nps[6].setValue(100);
        nps[6].setOnValueChangedListener(onValueChanged);


	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean returnVal = true;

        // The reset item is consumed here and reports true; every other item is passed to the
        // superclass.
        if(id == R.id.action_reset){
            resetValues();
        }else{
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * Puts every picker back to the onCreate defaults (pH 7.45, pCO2 36, both HCO3 24, Na 128, Cl
     * 100) and shows the disclaimer in place of a report.
     */
    public void resetValues(){
        NumberPicker[] nps = new NumberPicker[8];
        nps[0] = (NumberPicker) findViewById(R.id.numberPicker1);
        nps[1] = (NumberPicker) findViewById(R.id.numberPicker2);
        nps[2] = (NumberPicker) findViewById(R.id.numberPicker3);
        nps[3] = (NumberPicker) findViewById(R.id.numberPicker4);
        nps[4] = (NumberPicker) findViewById(R.id.numberPicker5);
        nps[5] = (NumberPicker) findViewById(R.id.numberPicker6);
        nps[6] = (NumberPicker) findViewById(R.id.numberPicker7);
        nps[7] = (NumberPicker) findViewById(R.id.numberPicker8);

        //reset
        nps[6].setValue(100);
        nps[4].setValue(128);
        nps[5].setValue(24);
        nps[7].setValue(24);
        nps[3].setValue(36);
        nps[0].setValue(7);
        nps[1].setValue(4);
        nps[2].setValue(5);

        TextView tv = (TextView) findViewById(R.id.textView);
        tv.setText("DISCLAIMER: All calculations must be confirmed before use. The authors make no claims of the accuracy of the information contained herein; and these suggested doses are not a substitute for clinical judgement. Neither Dr.Doe nor any other party involved in the preparation or publication of this site shall be liable for any special, consequential, or exemplary damages resulting in whole or part from any user's use of or reliance upon this material.");
    }



    /**
     * Expects the numValues layout in values and returns the diagnosis, then the expected-range
     * text, then three expected values, separated by blank lines.
     */
    public String calculateStatus(double[] values){
        double ph = values[0];
        double pco2 = values[1];
        double hco3 = values[2];
        double na = values[3];
        double bicarb = values[4];
        double cl = values[5];
        String whatText = "";
        String expectedText = "";


        //expected
        double eph = 6.1 + (Math.log(hco3/(0.0301*pco2))/Math.log(10));
        // The three expected values rearrange one relation, pH = 6.1 + log10(HCO3 /
        // (0.0301·pCO2)), to solve for each quantity from the other two. With the defaults (pH
        // 7.45, pCO2 36, HCO3 24) they round to pH 7.45, HCO3 24 and CO2 36.
        double ehco3 = (Math.pow(10,ph-6.1))*.0301*pco2;
        double eco2 = hco3/(.0301*(Math.pow(10,ph-6.1)));

        eph = roundNum(eph, 2);
        ehco3 = roundNum(ehco3, 0);
        eco2 = roundNum(eco2, 0);


        // agap -1 marks a gap that has not been computed yet, which lets the final check know
        // whether to compute it. expectedPco2 left at 0 means no expected range is printed.
        double agap = -1;
        double expectedPco2 = 0;
        //simple acid alkaline
        if(ph < 7.36 && pco2 <= 44){
            // The four primary branches have disjoint pH and pCO2 conditions, so at most one runs.
            // Any pH outside 7.36 to 7.44 always falls into one of them.
            whatText = "Primary metabolic acidosis";
            // Example: HCO3 12 gives 1.5·12 + 8 = 26, a range of 24 to 28, so a pCO2 of 30 reports
            // a superimposed respiratory acidosis.
            expectedPco2 = 1.5*hco3 + 8;

            //anion gap
            agap = na - (bicarb + cl);
            if(agap <= 16){
                whatText += ", with normal anion gap";
            }else{
                whatText += ", with increased anion gap";
                // A gap rise from 12 is compared with an HCO3 fall from 24. With Na 140, bicarb
                // 10, Cl 100 and HCO3 10, the gap is 30, the changes are 18 and 14, and the
                // difference of 4 adds nothing.
                double agapChange = agap - 12;
                double hco3Change = 24-hco3;
                if((agapChange - hco3Change) > 7) whatText += ",\nmixed with a metabolic alkalosis";
                if((agapChange - hco3Change) < -7) whatText += ",\nmixed with a normal-gap metabolic acidosis";
            }

            expectedPco2 = roundNum(expectedPco2, 0);

            // The three tests split pCO2 into above, below or inside the ±2 band, so exactly one
            // phrase is appended.
            if(pco2 > expectedPco2+2){
                whatText += ",\nwith superimposed respiratory acidosis";
            }
            if(pco2 < expectedPco2-2){
                whatText += ",\nwith superimposed respiratory alkalosis";
            }
            if(pco2 <= expectedPco2+2 && pco2 >= expectedPco2-2){
                whatText += ",\nwith full respiratory compensation";
            }
            // The rounded values are doubles, so the text reads like "(expected Pco2 = 24.0 -
            // 28.0)".
            expectedText = "(expected Pco2 = " + (expectedPco2-2) + " - " + (expectedPco2+2) + ")";
        }


        if(ph > 7.44 && pco2 >= 36){
            whatText = "Primary metabolic alkalosis";
            // Example: HCO3 34 gives 23.8 + 21 = 44.8, which rounds to 45 for a range of 43 to 47.
            // No gap is computed here, so the final gap check runs.
            expectedPco2 = 0.7*hco3 + 21;

            expectedPco2 = roundNum(expectedPco2, 0);
            if(pco2 > expectedPco2+2){
                whatText += ",\nwith superimposed respiratory acidosis";
            }
            if(pco2 < expectedPco2-2){
                whatText += ",\nwith superimposed respiratory alkalosis";
            }
            if(pco2 <= expectedPco2+2 && pco2 >= expectedPco2-2){
                whatText += ",\nwith full respiratory compensation";
            }
            expectedText = "(expected Pco2 = " + (expectedPco2-2) + " - " + (expectedPco2+2) + ")";
        }

        if(ph < 7.4 && pco2 > 44){
            //respiratory acidosis
            whatText = "primary respiratory acidosis";
            // phHigh and hco3High are the chronic limits and phLow and hco3Low the acute ones. For
            // pCO2 60 they give pH 7.34 and 7.24 and HCO3 31 and 26, so a pH up to 7.26 is acute,
            // 7.32 or more is chronic, and values between fall into the middle case.
            double phHigh = 7.4 - (.003*(pco2-40));
            double phLow = 7.4 - (.008*(pco2-40));
            double hco3High = 24 + (.35*(pco2-40));
            double hco3Low = 24 + (.1*(pco2-40));

            //round everything
            phLow = roundNum(phLow, 2);
            phHigh = roundNum(phHigh, 2);
            hco3Low = roundNum(hco3Low, 0);
            hco3High = roundNum(hco3High, 0);

            // An acute result with HCO3 more than 2 below the acute limit adds a metabolic
            // acidosis. Only that path sets agap in this branch.
            if(ph <= phLow+.02){
                whatText = "Acute (uncompensated) " + whatText;
                if(hco3 < hco3Low-2){
                    whatText += ",\nwith metabolic acidosis";
                    //anion gap
                    agap = na - (bicarb + cl);
                    if(agap <= 16){
                        whatText += ", with normal anion gap";
                    }else{
                        whatText += ", with increased anion gap";
                    }
                }
            }
            // The extra .00001 keeps a pH exactly .02 below phHigh in the chronic band despite
            // floating-point subtraction. The middle test uses the same margin so the bands meet.
            // Where the bands overlap (pCO2 45-49) the acute one, tested first, wins.
            else if(ph >= phHigh-.02001){
                whatText = "Chronic (compensated) " + whatText;
                if(hco3 > hco3High+2){
                    whatText += ",\nwith metabolic alkalosis";
                }
            }
            // This runs only when neither band matched, so whatText still holds the plain "primary
            // respiratory acidosis" that is spliced into option (2).
            if(ph > phLow+.02 && ph < phHigh-.02001){
                whatText = "(1) partially compensated primary respiratory acidosis, or\n(2) acute superimposed on chronic " + whatText + ", or\n(3) mixed acute respiratory acidosis with a small metabolic alkalosis";
            }



            // The printed limits are the rounded acute and chronic values, without the ±.02
            // margins used in the tests.
            expectedText = "pH < "+phLow+" and HCO3 < "+hco3Low+", for acute (uncompensated)\n";
            expectedText += "pH > "+phHigh+" and HCO3 > "+hco3High+", for chronic (compensated)";
        }

        if(ph > 7.4 && pco2 < 36){
            //respiratory alkalosis
            whatText = "primary respiratory alkalosis";
            // Here phLow and hco3Low are the chronic limits and phHigh and hco3High the acute
            // ones. For pCO2 30 they give pH 7.42 and 7.48 and HCO3 19 and 22 (21.5 rounded up),
            // so a pH up to 7.44 is chronic, 7.46 or more is acute, and values between fall into
            // the middle case.
            double phLow = 7.4 + (.0017*(40-pco2));
            double phHigh = 7.4 + (.008*(40-pco2));
            double hco3Low = 24 - (.5*(40-pco2));
            double hco3High = 24 - (.25*(40-pco2));

            //round everything
            phLow = roundNum(phLow, 2);
            phHigh = roundNum(phHigh, 2);
            hco3Low = roundNum(hco3Low, 0);
            hco3High = roundNum(hco3High, 0);


            // Where the bands overlap (pCO2 just below 36) the chronic one, tested first, wins.
            if(ph <= phLow+.02){
                whatText = "Chronic (compensated) " + whatText;
                if(hco3 < hco3Low-2){
                    whatText += ",\nwith metabolic acidosis";
                    //anion gap
                    agap = na - (bicarb + cl);
                    if(agap <= 16){
                        whatText += ", with normal anion gap";
                    }else{
                        whatText += ", with increased anion gap";
                    }
                }
            }else if(ph >= phHigh-.02){
                whatText = "Acute (uncompensated) " + whatText;
                if(hco3 > hco3High+2){
                    whatText += ",\nwith metabolic alkalosis";
                }
            }
            // As in the acidosis branch, the middle case excludes both bands and so wraps the
            // unprefixed phrase.
            if(ph > phLow+.02 && ph < phHigh-.02){
                whatText = "(1) partially compensated primary respiratory alkalosis, or\n(2) acute superimposed on chronic " + whatText + ", or\n(3) mixed acute respiratory alkalosis with a small metabolic acidosis";
            }

            expectedText = "pH > "+phHigh+" and HCO3 > "+hco3High+", for acute (uncompensated)\n";
            expectedText += "pH < "+phLow+" and HCO3 < "+hco3Low+", for chronic (compensated)";

        }

        //mixed if still not identified
        if((whatText == "" || whatText == null) && (ph >= 7.36 && ph <= 7.44)){
            // Reached only for pH 7.36 to 7.44 when no primary branch applied. Opposing pCO2 and
            // HCO3 shifts name a mixed disorder, and otherwise only a gap above 16 names one.
            if(pco2 > 40 && hco3 > 26){
                whatText = "Mixed respiratory acidosis / metabolic alkalosis";
                expectedPco2 = 0.7*hco3 + 21;
            }else if(pco2 < 40 && hco3 < 22){
                whatText = "Mixed respiratory alkalosis / metabolic acidosis";
                expectedPco2 = 1.5*hco3 + 8;
                //anion gap
                agap = na - (bicarb + cl);
                if(agap <= 16){
                    whatText += ", with normal anion gap";
                }else{
                    whatText += ", with increased anion gap";
                }
            }else{
                //anion gap
                agap = na - (bicarb + cl);
                // Setting agap here keeps the final gap check from appending a second
                // increased-gap phrase.
                if(agap > 16){
                    whatText = "Mixed metabolic alkalosis / metabolic acidosis, with increased anion gap";
                }

            }
            //round expected pco2
            expectedPco2 = roundNum(expectedPco2, 0);
            // expectedPco2 stays 0 only in the third case, so no range is printed there.
            if(expectedPco2 != 0) expectedText = "(expected Pco2 = " + (expectedPco2-2) + " - " + (expectedPco2+2) + ")";
        }

        //anion gap check
        if(agap == -1){
            // Runs when no branch computed the gap, such as chronic respiratory acidosis or
            // metabolic alkalosis, and appends a high-gap acidosis to the existing text.
            agap = na - (bicarb + cl);
            if(agap > 16){
                whatText += ",\nwith metabolic acidosis, with increased anion gap";
            }
        }

        //normal
        if((whatText == "" || whatText == null)){
            // The single space keeps the blank-line layout of the final report.
            whatText = "Normal ABG";
            expectedText = " ";
        }

        //expected
        String expectedText2 = "expected pH = "+eph+"\n";
        expectedText2 += "expected CO2 = "+eco2+"\n";
        expectedText2 += "expected HCO3- = "+ehco3;

        // Every path ends with the same three-part layout, so the expected values always appear,
        // even for a normal result.
        whatText += "\n\n" + expectedText + "\n\n" + expectedText2;

        return whatText;
    }

    public double roundNum(double thisNum, double dec){
        // Scales, rounds half up with Math.round, then scales back: 7.2345 with dec 2 becomes
        // 723.45, then 723, then 7.23.
        return Math.round(thisNum*(Math.pow(10, dec)))/(Math.pow(10, dec));
    }
}
