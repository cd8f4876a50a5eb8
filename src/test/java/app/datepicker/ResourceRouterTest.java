package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceRouterTest {

    @Test
    public void fsRouteServesBundledAssetsAndOnlyMostarUris() throws Exception {
        // The handler reads assets through this context, so it is set before any lookup.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ResourceHandler handler = ResourceRouter.findHandler(Uri.parse("mostar://fs/www/android-device/rollo.json"));
        assertNotNull(handler);
        InputStream data = handler.handle(Uri.parse("mostar://fs/www/android-device/rollo.json")).getData();
        assertNotNull(data);
        // The bundled JSON file starts with an object, so the first byte is an opening brace.
        assertEquals('{', (char) data.read());
        // Same host and path shape but another scheme finds no handler; an unknown host under
        // mostar finds none either.
        assertNull(ResourceRouter.findHandler(Uri.parse("https://fs/www/index.htm")));
        assertNull(ResourceRouter.findHandler(Uri.parse("mostar://unknown.fs/a")));
    }

    @Test
    public void resolveUriFoldsParentSegments() {
        assertEquals("www/pages/home.htm", ResourceRouter.resolveUri("www/app/../pages/home.htm").toString());
    }
}
