/*
 * Sends each visual-search command with input that cannot give a result and checks the reply. The
 * inputs are a region with no image, a link the server does not serve, an empty image file, and a
 * region lookup with no arguments. Each reply is "0:" followed by the localized not-found text.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;
import host.Page;
import host.ServedTest;

/** J21's failures: no image, or one the service refuses, is answered 0 with the page's "not found" text. */
@RunWith(RobolectricTestRunner.class)
public class VisualSearchErrorsTest extends ServedTest {

    @Test
    public void missingOrRefusedImagesAnswerNotFound() throws Exception {
        Page home = StoreApiTest.home(new Host());
        // Replies take the form status:text, where 0 marks failure and the text is the localized
        // products_not_found message.
        String notFound = "0:" + app.common.LocalizedStrings.localize("{@ message.search.products_not_found @}");
        // A crop region "r" with no image path "u".
        assertEquals(notFound, home.request("nyris.searchByLocalImage", map("r", map())));
        assertEquals(notFound, home.request("nyris.searchByLinkImage", map("u", server.url() + "/nowhere.png")));
        // createTempFile makes a real file with no bytes in it.
        assertEquals(notFound, home.request("nyris.searchByLocalImage", map("u", File.createTempFile("empty", ".jpg").getPath())));
        // The region lookup answers with its own message, regions_not_found.
        assertEquals("0:" + app.common.LocalizedStrings.localize("{@ message.search.regions_not_found @}"), home.request("nyris.regionByLocalImage", map()));
    }
}
