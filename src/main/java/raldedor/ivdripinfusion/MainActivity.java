/*
 * Runs a drip-rate calculator on the first of three swipeable tabs, whose other two tabs only show
 * an error label. The activity wires a ViewPager to a TabLayout through the nested pager adapter,
 * which builds one fragment per position. Dose, weight, concentration and their unit choices live
 * in static fields that the first tab's text box, spinners and seek bars write. Each listener then
 * calls calculateIVRate, which reads those fields, and shows the result in the rate label. Because
 * the state is static, every fragment instance and any rebuilt page read and write the same
 * values.
 */
package raldedor.ivdripinfusion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    /**
     * Indexes into the arrays below, so each must stay within its array's bounds: doseCat selects
     * from dosewithWeight and textdose, concCat selects from spinConc, and weightCat 1 stands for
     * kilograms in calculateIVRate. These defaults match the fields shown when the tab first
     * opens.
     */
    static int doseCat = 2, weightCat = 1, concCat = 2;
    static double dose = 50, weight = 70, conc = 50;

    /**
     * Order matters: calculateIVRate compares the selected entry by name, and textdose must list
     * the matching short unit at the same index.
     */
    static final String[] dosewithWeight = new String[] {
            "nanograms", "mcg", "mg", "grams"
    };

    static final String[] textdose = new String[] {
            "ng", "mcg", "mg","g"
    };

    static final String[] spinWeight = new String[] {
            "grams", "Kg", "lbs"
    };

    /**
     * Volumes in mL that the concentration spinner offers; calculateIVRate parses the selected
     * entry as a number, so each entry must stay numeric.
     */
    static final String[] spinConc = new String[] {
            "10", "20", "50", "100"
    };

    ArrayAdapter<CharSequence> doseSpinnerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Tabs come from the adapter's page titles, so the pager's adapter is set before
        // setupWithViewPager.
        DesignDemoPagerAdapter adapter = new DesignDemoPagerAdapter(getSupportFragmentManager());
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Multiplies the dose converted to mg, the weight converted to kg, a time factor and the
     * volume, then divides by the concentration mass. With the defaults (dose 50 mg, weight 70 kg,
     * conc 50 in 50 mL) and the time factor left at 1, the result is 50 * 70 * 1 * 50 / 50 = 3500.
     */
    public static double calculateIVRate(){
        String dType = dosewithWeight[doseCat];
        Boolean isWt = true;
        int wType = weightCat;
        String cType = "nothing";
        double cMass = conc;
        int cVolType = 50;
        double concVol = Double.valueOf(spinConc[concCat]), tInf = 1, value, cDose, cWeight;
        String timeType = "minmvvnut";
        cDose = dose;
        cWeight = weight;

        // Dose is normalised to mg: 500 mcg becomes 0.5, 500000 ng becomes 0.5, and 0.5 g becomes
        // 500.
        if(dType.equals("mcg")){
            cDose = cDose/1000;
        }

        if(dType.equals("nanograms")){
            cDose = cDose/1000000;
        }

        if(dType.equals("grams")){
            cDose = cDose*1000;
        }

        // Weight is normalised to kg: 70000 g becomes 70, and 154 lbs times 0.453597 becomes about
        // 69.85.
        if(isWt==true){
            if(wType == 0){ //If wType == grams
                cWeight = cWeight/1000;
            }
            if(wType == 2){ //If wType == lbs
                cWeight = cWeight * 0.453597;
            }
        }
        if(isWt==false){
            cWeight = 1;
        }

        //Now figure out conversions for Concentration
        if(cType == "nanograms"){
            cMass = cMass/1000000;
        }

        if(cType == "mcg"){
            cMass = cMass/1000;
        }

        if(cType == "grams"){
            cMass = cMass*1000;
        }

        if(cVolType==1){ //If Liters
            concVol = concVol *1000;
        }

        //tInf conversions
        if(timeType == "min"){
            tInf = 60;
        }
        if(timeType == "hr"){
            tInf = 1;
        }
        if(timeType == "day"){
            tInf = 1/24;
        }
        // A concentration of zero gives infinity, or NaN when the dose is also zero; either is
        // printed as text rather than raising an error.
        value = cDose * cWeight * tInf * concVol/cMass;
        return value;
    }


    /**
     * Scales by 10 to the power dec, rounds to the nearest whole number and scales back, so
     * roundNum(3.14159, 2) gives round(314.159) / 100 = 3.14.
     */
    public static double roundNum(double thisNum, double dec){
        return Math.round(thisNum * Math.pow(10,dec))/Math.pow(10,dec);
    }



    /**
     * The state-saving pager adapter can drop and rebuild off-screen fragments; each rebuilt
     * fragment finds its tab position again from its arguments.
     */
    static class DesignDemoPagerAdapter extends FragmentStatePagerAdapter{
        public DesignDemoPagerAdapter(FragmentManager fm){
            super(fm);
        }

        public Fragment getItem(int position){
            return DesignDemoFragment.newInstance(position);
        }

        @Override
        public int getCount(){
            // Must agree with the titles below; a position past the last handled title gets the
            // "Error" title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position){
            if(position == 0){
                return "IV Rate Calc";
            }
            if(position == 1){
                return "Dose Calc";
            }
            if(position == 2){
                return " Conc Calc";
            }
            else{
                return "Error";
            }
        }
    }


    public static class DesignDemoFragment extends Fragment {
        private static final String TAB_POSITION = "tab_position";


        /**
         * Stores the position in the arguments bundle rather than a field, because the framework
         * keeps arguments when it recreates the fragment.
         */
        public static DesignDemoFragment newInstance(int tabPosition){
            DesignDemoFragment frag = new DesignDemoFragment();
            Bundle args = new Bundle();
            args.putInt(TAB_POSITION, tabPosition);
            frag.setArguments(args);
            return frag;
        }


        @Nullable
        @Override

            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            Bundle args = getArguments();
            int position = args.getInt(TAB_POSITION);
            View v;

            // Only position 0 builds the calculator; positions 1 and 2 fall through to the plain
            // error label.
            if (position == 0){
                v = inflater.inflate(R.layout.ivdrip, container, false);
                final TextView ivText = (TextView) v.findViewById(R.id.rateText);
                final TextView concUnit = (TextView)v.findViewById(R.id.concUnit);
                final TextView doseUnit = (TextView)v.findViewById(R.id.doseUnit);
                final EditText doseText = (EditText)v.findViewById(R.id.doseText);
                final SeekBar doseSeekBar = (SeekBar)v.findViewById(R.id.doseBar);
                final EditText weightText = (EditText)v.findViewById(R.id.weightText);
                final SeekBar weightSeekBar = (SeekBar)v.findViewById(R.id.weightBar);
                final EditText concText = (EditText)v.findViewById(R.id.concText);
                final SeekBar concSeekBar = (SeekBar)v.findViewById(R.id.concBar);


                // Starting texts mirror the static defaults, so the first result agrees with what
                // is shown.
                doseText.setText("50.0");
                weightText.setText("70");
                concText.setText("50.0");

                AdView mAdView = (AdView) v.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                doseText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // While the dose seek bar is being touched, its own listener has already
                        // set dose and the result, so the text change it causes is not handled
                        // twice. Text that doesn't parse, such as an empty box or a lone ".",
                        // leaves dose and the result unchanged.
                        if (!doseSeekBar.isPressed()) {
                            try {
                                dose = Double.valueOf(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            ivText.setText(Double.toString(calculateIVRate()));
                        }

                    }
                });

                final Spinner doseSpinner = (Spinner)v.findViewById(R.id.spinnerDose);
                final Spinner concSpinner = (Spinner)v.findViewById(R.id.spinnerConc);

                ArrayAdapter<String> doseSpinnerAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_list_item_1, dosewithWeight);
                doseSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

                ArrayAdapter<String> concSpinnerAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, spinConc);
                concSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The listener is attached before the adapter and selection, so the selection made
                // below also runs it and sets doseCat and the unit label.
                doseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        // Reads the position from the spinner itself, which equals the position
                        // argument.
                        doseCat = doseSpinner.getSelectedItemPosition();
                        doseUnit.setText(textdose[doseCat] + "/kg/min");
                        ivText.setText(Double.toString(calculateIVRate()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent){

                    }
                });

                doseSpinner.setAdapter(doseSpinnerAdapter);
                // Index 2 is "mg"; the unit text set just after uses doseCat, whose static default
                // is already 2.
                doseSpinner.setSelection(2);
                doseUnit.setText(textdose[doseCat] + "/kg/min");

                // Same pattern as the dose spinner: the chosen index sets concCat, the label shows
                // the volume, and the rate is recomputed.
                concSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        concCat = concSpinner.getSelectedItemPosition();
                        concUnit.setText("mg/"+spinConc[concCat]+"mL");
                        ivText.setText(Double.toString(calculateIVRate()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent){

                    }
                });

                // Index 2 selects the 50 mL entry, matching the static default of concCat.
                concSpinner.setAdapter(concSpinnerAdapter);
                concSpinner.setSelection(2);
                concUnit.setText("mg/"+spinConc[concCat]+"mL");

                doseSeekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                // Progress is read in tenths, so a progress of 505 gives 50.5.
                                float dVal = ((float) progresValue / 10);
                                // Setting the text also triggers the dose text watcher; that
                                // watcher skips its work while the bar is pressed.
                                doseText.setText(Float.toString(dVal));
                                dose = dVal;
                                ivText.setText(Double.toString(calculateIVRate()));
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

                weightSeekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                // Same tenths scaling as the dose bar, so progress 700 gives a
                                // weight of 70.0 in the unit chosen by weightCat.
                                float wVal = ((float) progresValue / 10);
                                weightText.setText(Float.toString(wVal));
                                weight = wVal;
                                ivText.setText(Double.toString(calculateIVRate()));
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

                concSeekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                // Progress 505 gives 50.5 as the concentration mass that the
                                // selected volume is divided against.
                                float cVal = ((float)progresValue / 10);
                                concText.setText(Float.toString(cVal));
                                conc = cVal;
                                ivText.setText(Double.toString(calculateIVRate()));
                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

            }
            else{
                // Returned straight away, so none of the calculator listeners are attached for
                // these tabs.
                TextView textView = new TextView(getActivity());
                textView.setText("Error");
                return textView;
            }

            return v;
        }
    }
}
