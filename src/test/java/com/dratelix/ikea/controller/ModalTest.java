package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.page.ModalController;
import host.Host;
import host.Page;
import host.ServedTest;

/** J17: ui.modal presents a route in a bottom sheet; when its page closes it, the page below hears ui.modalDismiss. */
@RunWith(RobolectricTestRunner.class)
public class ModalTest extends ServedTest {
    private final Host host = new Host();

    // J17
    @Test
    public void modalPresentsABottomSheetAndItsDismissalIsTriggered() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Page home = Page.find(root, "/home.htm");
        // the app syncs the page's context before it builds the sheet, and presents the sheet before the page answers
        Object bridge = shadowOf(home.webView).getJavascriptInterface("__mostar");
        bridge.getClass().getMethod("exec", String.class).invoke(bridge, "[90,\"ui.modal\",{\"p\":\"/product/7\",\"t\":\"Product\",\"h\":300},[]]");
        while (!"mostar.sync(true)".equals(home.lastScript())) shadowOf(Looper.getMainLooper()).runOneTask();
        ValueCallback<String> sync = shadowOf(home.webView).getLastEvaluatedJavascriptCallback();
        host.step();
        sync.onReceiveValue("{}");
        Page product = Page.await(host, "product.htm", 10000);
        ModalController modal = (ModalController) root.getMainController().getTopController().presentingViewController();
        assertEquals(300, modal.container().getLayoutParams().height);

        product.exec(host, "ui.returnToLastNativeView", null);
        assertEquals("mostar.sync(true)", product.lastScript());
        shadowOf(product.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        for (int i = 0; i < 5; i++) host.step();
        assertFalse(Page.urls(root).toString(), Page.urls(root).toString().contains("product.htm"));
        // the page below reports ready and hears the events queued for it, one after another
        List<String> heard = new ArrayList<>();
        home.exec(host, "mostar.ready", null);
        for (ValueCallback<String> answered = null; shadowOf(home.webView).getLastEvaluatedJavascriptCallback() != answered; host.step()) {
            heard.add(home.lastScript());
            answered = shadowOf(home.webView).getLastEvaluatedJavascriptCallback();
            answered.onReceiveValue("true");
        }
        assertTrue(heard.toString(), heard.contains("mostar.trigger('ui.modalDismiss',{\"p\":\"product.htm?id=7\"})"));

        // the side menu builds no sheet: the route opens in the main stack once the menu has closed
        root.getSlideMenu().open(false, false);
        Page.find(root, "menu.htm").exec(host, "ui.modal", Collections.singletonMap("p", "/product/8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        home.syncWhenAsked(host, 5000);
        Page.await(host, "product.htm?id=8", 10000);
    }
}
