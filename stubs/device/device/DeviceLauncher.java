package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.dalleren.melronia.GuideTestSupport;
import com.dalleren.melronia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device: starts the guide's service stand-in on 127.0.0.1, then the launcher
 * activity under Robolectric; once the channels arrive it prints the texts on the screen and
 * writes a picture of it to target/screen.png.
 * Run: mvn -q test -Dtest=DeviceLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-w411dp-h891dp-xxhdpi")
public class DeviceLauncher {

    @Test
    public void start() throws Exception {
        GuideTestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        if (!GuideTestSupport.waitFor(() -> {
            GridView grid = screen.findViewById(com.dalleren.melronia.fr.R.id.gridview);
            return grid != null && grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0;
        }))
            throw new AssertionError("the channels did not arrive");
        // the logos come one request each
        GuideTestSupport.waitFor(() -> false);

        List<String> texts = new ArrayList<>();
        GuideTestSupport.texts(screen, texts);
        System.out.println("On the screen: " + texts);

        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/screen.png");
    }
}
