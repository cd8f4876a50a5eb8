/*
 * Brings the launched app to its RootActivity, then shows that screen in two ways: print walks the
 * decor view tree depth first and skips any view that is not VISIBLE together with its whole
 * subtree, and the test then lays the tree out at a fixed 1080 by 1920 pixels and draws it into a
 * bitmap. Native graphics mode lets that draw produce real pixels.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import host.Host;
import stubserver.StubServer;

/**
 * The start command (README): Robolectric hosts the app. Starts the stub server, points the app at it, launches the
 * manifest's launcher activity, runs the start flow until the main screen, prints what the screen shows and writes a
 * PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // The app is pointed at the server before launchApp, so the started app reaches this
        // server.
        server.useForApp();
        Host host = new Host();
        host.launchApp();
        Activity activity = host.runUntil("RootActivity", 20000);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        print(root, "  ");
        // Nothing has given the decor view a size here, so it is measured at exactly 1080 by 1920
        // and laid out in that box before drawing; unlaid-out views have zero size and would draw
        // nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        // Only non-empty text is quoted: a TextView reading Hello prints TextView "Hello", an
        // empty one prints just its class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof WebView) line += " " + ((WebView) view).getUrl();
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
