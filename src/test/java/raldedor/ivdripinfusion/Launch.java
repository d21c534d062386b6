package raldedor.ivdripinfusion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the host's part under Robolectric. Builds MainActivity, prints the tab titles and the
 * rate shown, and writes the window to target/screen.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window; the bitmap size below comes from that
        // layout, and createBitmap throws on a zero size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        System.out.println("rate: " + ((TextView) activity.findViewById(R.id.rateText)).getText());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
