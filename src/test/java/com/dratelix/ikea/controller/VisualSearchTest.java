/*
 * Runs each nyris command from the home page against the stub server. Searches and region lookups
 * are made by image link and by local file, with a crop region for the local search. Feedback is
 * also sent, and the test checks that it reaches the server as a nyris/feedback/v1 call.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Host;
import host.Page;
import host.ServedTest;
import stubserver.StubServer;

/** J21: the nyris.* commands search the visual-search service (the stub server) with the page's image. */
@RunWith(RobolectricTestRunner.class)
public class VisualSearchTest extends ServedTest {
    private final Host host = new Host();

    /** A photo on the device: a PNG the stub server draws, written for the run. */
    static File photo(StubServer server, String name) throws Exception {
        // createTempFile already creates the file, so the copy below needs REPLACE_EXISTING or
        // Files.copy throws FileAlreadyExistsException.
        File file = File.createTempFile(name, ".png");
        // try-with-resources closes the download stream even when the copy fails.
        try (InputStream in = new URL(server.url() + "/images/" + name + ".png").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    // J21
    @Test
    public void visualSearchCommandsAnswerWithTheServiceReply() throws Exception {
        Page home = StoreApiTest.home(host);
        String link = server.url() + "/urunler/500_500/10000003.png";
        String byLink = home.request("nyris.searchByLinkImage", map("u", link));
        // The reply is passed as the assert message so that a failure shows it. The "1000000"
        // prefix matches any eight-digit sku from 10000000 to 10000009.
        assertTrue(byLink, byLink.startsWith("1:{\"id\":\"") && byLink.contains("\"results\":[{\"sku\":\"1000000"));
        String local = photo(server, "sofa").getPath();
        // "r" gives the crop as left, top, right and bottom edges of the local photo.
        String cropped = home.request("nyris.searchByLocalImage", map("u", local, "r", map("left", 8, "top", 8, "right", 40, "bottom", 50)));
        assertTrue(cropped, cropped.startsWith("1:{\"id\":\"") && cropped.contains("\"sku\":\"1000000"));
        assertTrue(home.request("nyris.regionByLinkImage", map("u", link)).startsWith("1:{\"regions\":[{\"className\":\"object\""));
        assertTrue(home.request("nyris.regionByLocalImage", map("u", local)).startsWith("1:{\"regions\":[{\"className\":\"object\""));
        // Feedback succeeds with an empty body, hence exactly "1:".
        assertEquals("1:", home.request("nyris.feedback", map("d", map("event", "click", "sku", "10000003"))));
        // The stub server records each call as its path and params; the newest one must be this
        // feedback.
        assertEquals("{call=nyris/feedback/v1, params={event=click, sku=10000003}}", server.getEvents().get(server.getEvents().size() - 1).toString());
    }
}
