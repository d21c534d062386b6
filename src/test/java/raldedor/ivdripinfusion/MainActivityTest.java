/*
 * Drives MainActivity under Robolectric with its inputs reset to dose 50, weight 70 and
 * concentration 50 in a 50 mL volume, then changes one input at a time through its seek bar, text
 * field or spinner and checks the shown rate against worked numbers. Views are read only after the
 * main looper is idled, and pages are switched by drawing frames, so posted work and the pager's
 * scroll finish first. The last tests call the static calculation directly, stepping through each
 * unit category.
 */
package raldedor.ivdripinfusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // The sandbox keeps the statics from one test to the next.
        MainActivity.doseCat = 2;
        MainActivity.weightCat = 1;
        MainActivity.concCat = 2;
        MainActivity.dose = 50;
        MainActivity.weight = 70;
        MainActivity.conc = 50;
        // setup() runs create, start and resume, and visible() attaches the window so views are
        // laid out; this comes after the reset so the screen starts from those values.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private String text(int id) {
        // Runs any work posted to the main looper, such as a spinner's selection callback, before
        // the text is read; without it a fresh change may not yet be shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void progress(int bar, int value) {
        ((SeekBar) activity.findViewById(bar)).setProgress(value);
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
    }

    /** Picks a tab, then draws frames as the screen would, so that the pager's scroll ends. */
    private void showTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(position).select();
        // ViewPager advances its scroll in computeScroll, which runs while drawing, so idling
        // alone would leave the page change unfinished.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    @Test
    public void opensOnTheIvRatePage() {
        assertNotNull(activity.getSupportActionBar());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("IV Rate Calc", tabs.getTabAt(0).getText());
        assertEquals("Dose Calc", tabs.getTabAt(1).getText());
        assertEquals(" Conc Calc", tabs.getTabAt(2).getText());
        assertEquals("50.0", text(R.id.doseText));
        assertEquals("70", text(R.id.weightText));
        assertEquals("50.0", text(R.id.concText));
        assertEquals("mg", ((Spinner) activity.findViewById(R.id.spinnerDose)).getSelectedItem());
        assertEquals("50", ((Spinner) activity.findViewById(R.id.spinnerConc)).getSelectedItem());
        assertEquals("mg/kg/min", text(R.id.doseUnit));
        assertEquals("mg/50mL", text(R.id.concUnit));
        // The defaults give 50 × 70 ÷ 50 × 50 = 3500.
        assertEquals("3500.0", text(R.id.rateText));
    }

    @Test
    public void tabsShowTheirPagesAndRebuildTheFirst() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        showTab(2);
        assertEquals(2, pager.getCurrentItem());
        // With the third page showing, the pager keeps only the adjacent page, so the first page
        // and its rate view are gone.
        assertNull(activity.findViewById(R.id.rateText));
        // Pages 1 and 2 are both held now.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals("Error", ((TextView) pager.getChildAt(i)).getText().toString());
        }
        showTab(0);
        // The rebuilt first page shows the same 3500, since the inputs did not change.
        assertEquals("3500.0", text(R.id.rateText));
    }

    @Test
    public void doseBarSetsTheDoseInTenths() {
        // Progress is in tenths: 505 gives 50.5, and the rate becomes 50.5 × 70 = 3535.
        progress(R.id.doseBar, 505);
        assertEquals("50.5", text(R.id.doseText));
        assertEquals("3535.0", text(R.id.rateText));
    }

    @Test
    public void weightBarSetsTheWeightInTenths() {
        // 800 gives 80.0, and the rate becomes 50 × 80 = 4000.
        progress(R.id.weightBar, 800);
        assertEquals("80.0", text(R.id.weightText));
        assertEquals("4000.0", text(R.id.rateText));
    }

    @Test
    public void concBarSetsTheConcentrationInTenths() {
        // Halving the concentration to 25 doubles the rate to 7000; at 0 the double division
        // yields Infinity rather than throwing.
        progress(R.id.concBar, 250);
        assertEquals("25.0", text(R.id.concText));
        assertEquals("7000.0", text(R.id.rateText));
        progress(R.id.concBar, 0);
        assertEquals("0.0", text(R.id.concText));
        assertEquals("Infinity", text(R.id.rateText));
    }

    @Test
    public void typedDoseRecomputesAndBadTextIsIgnored() {
        EditText dose = (EditText) activity.findViewById(R.id.doseText);
        dose.setText("25");
        assertEquals("1750.0", text(R.id.rateText));
        // Neither empty text nor a lone dot is a number, so the dose stays at 25, checked exactly
        // with a delta of 0.
        dose.setText("");
        dose.setText(".");
        assertEquals(25, MainActivity.dose, 0);
        assertEquals("1750.0", text(R.id.rateText));
    }

    @Test
    public void doseSpinnerSetsTheUnit() {
        // Position 1 shows mcg and cuts the rate to a thousandth, 3.5.
        select(R.id.spinnerDose, 1);
        assertEquals("mcg/kg/min", text(R.id.doseUnit));
        assertEquals("3.5", text(R.id.rateText));
    }

    @Test
    public void concSpinnerSetsTheVolume() {
        // Position 3 is the 100 mL volume, which doubles the rate to 7000.
        select(R.id.spinnerConc, 3);
        assertEquals("mg/100mL", text(R.id.concUnit));
        assertEquals("7000.0", text(R.id.rateText));
    }

    @Test
    public void bannerRequestsAnAd() {
        // The banner's request is already in flight once setup has run.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void publicCalls() {
        assertEquals(3500, MainActivity.calculateIVRate(), 1e-9);
        assertEquals(3.14, MainActivity.roundNum(3.14159, 2), 1e-12);
    }

    @Test
    public void doseIsBroughtToMilligrams() {
        // Each dose category scales the rate 1000 times over the one before, with category 2
        // matching the default 3500; the array element is only the failure message.
        double[] rates = {0.0035, 3.5, 3500, 3500000};
        for (int cat = 0; cat < rates.length; cat++) {
            MainActivity.doseCat = cat;
            assertEquals(MainActivity.dosewithWeight[cat], rates[cat], MainActivity.calculateIVRate(), 1e-9);
        }
    }

    @Test
    public void weightIsBroughtToKilograms() {
        // The dose stays at category 2 from the reset, so only the weight factor changes: 1/1000,
        // 1 and 0.453597 times 3500.
        double[] rates = {3.5, 3500, 3500 * 0.453597};
        for (int cat = 0; cat < rates.length; cat++) {
            MainActivity.weightCat = cat;
            assertEquals(MainActivity.spinWeight[cat], rates[cat], MainActivity.calculateIVRate(), 1e-9);
        }
    }
}
