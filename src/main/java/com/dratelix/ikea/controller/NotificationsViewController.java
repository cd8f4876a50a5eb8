/*
 * Inbox page backed by two bridge commands. "inbox" answers at once with the stored messages and
 * then fetches unread ones, which are saved and pushed to the page as an "inbox.updated" event on
 * the UI thread. "notification.click" dismisses the screen and opens the message's link in the
 * app, through the deep-link handler, or in an outside app, by its scheme and host. When shown
 * from a navigation stack, the page adds a close button on the right.
 */
package com.dratelix.ikea.controller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import api.client.ApiClient;

import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import inbox.InboxManager;
import inbox.PushMessage;

import app.page.DismissibleScreen;

import app.common.DeepLinkHandler;

import java.util.ArrayList;
import java.util.HashMap;

import app.datepicker.WebViewBridge;

public class NotificationsViewController extends BaseOperationController implements DismissibleScreen {
    public NotificationsViewController() {
        super.shouldStickyButton = super.shouldShowStoreHeader = false;
    }
    /**
     * The failure and single-message callbacks are empty, so errors leave the inbox as it was.
     */
    private void fetchUnread() {
        ApiClient.getInstance().getUnreadNotifications(new ApiClient.NotificationCallback() {
            @Override
            public void onGetNotificationFailed(Error err) {

            }
            @Override
            public void onNotificationDetailArrived(PushMessage pushMessage) {

            }
            @Override
            public void onNotificationDetailsArrived(ArrayList<PushMessage> messages) {
                // Every message is saved first, then the full stored list, not only the new ones,
                // is sent to the page.
                for( PushMessage p : messages ){
                    InboxManager.getInstance().saveMessage(p);
                }
                final HashMap<String, Object> data = new HashMap<>();
                data.put("inbox", InboxManager.getInstance().getMessages());
                // The callback may not run on the main thread, so the event is posted to the top
                // activity's UI thread.
                RootActivity.getTopInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        glue.trigger("inbox.updated", data);
                    }
                });
            }
        });
    }
    @Override
    public Boolean disposeOnDismissed() {
        if (navigationController() != null && navigationController().getControllers() != null && navigationController().getControllers().size() > 0 && navigationController().getControllers().get(0).equals(this)) {
            return false;
        } else {
            return super.disposeOnDismissed();
        }
    }
    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();
        glue.register("inbox", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand invokedCommand) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("inbox", InboxManager.getInstance().getMessages());
                // The reply uses stored messages; newer ones reach the page only through the later
                // "inbox.updated" event.
                glue.respondWith(invokedCommand.requestId, data, 1);
                fetchUnread();
            }
        });
        glue.register("notification.click", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand invokedCommand) {
                if ( invokedCommand != null && invokedCommand.data != null && invokedCommand.data.get("u") != null ) {
                    navigationController().dismissViewControllerAnimated(Boolean.TRUE, null);
                    String url = (String) invokedCommand.data.get("u");
                    if (url.startsWith("/")) {
                        url = RootActivity.getTopInstance().getString(R.string.appScheme) + ":/" + url;
                    }
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        if (uri.getScheme().equals(RootActivity.getTopInstance().getString(R.string.appScheme))) {
                            RootActivity.getTopInstance().openUri(uri);
                        } else if (uri.getScheme().equals(RootActivity.getTopInstance().getString(R.string.https)) && uri.getHost().equals(RootActivity.getTopInstance().getString(R.string.base_domain_name))) {
                            DeepLinkHandler.handleDeepLink(uri, "rollo", RootActivity.getTopInstance().getNavigationController());
                        } else {
                            RootActivity.getTopInstance().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        // Status 1 tells the page the link was opened; a missing "u" entry or
                        // unparsed URI answers 0.
                        glue.respondWith(invokedCommand.requestId, null, 1);
                    } else {
                        glue.respondWith(invokedCommand.requestId, null, 0);
                    }
                } else {
                    glue.respondWith(invokedCommand.requestId, null, 0);
                }
            }
        });
    }
    @Override
    public void viewWillAppear(ViewController caller, Boolean animated) {
        super.viewWillAppear(caller, animated);
        container().setBackgroundColor(Color.WHITE);
        if ( navigationController() != null && navigationBar() != null ) {
            // Treated as modal whenever the stack holds at least one controller.
            Boolean isModal = navigationController().getControllers().size() < 1 ? false : true;
            if ( isModal ) {
                ArrayList<NavigationBarItem> barItems = new ArrayList<>();
                NavigationBarItem closeItem = barButtonWithTextOrIcon(null, "\ue90b".charAt(0));
                closeItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigationController().dismissViewControllerAnimated(true, null);
                    }
                });
                closeItem.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                barItems.add(closeItem);
                navigationItem().setRightItems(barItems);
                navigationBar().setTintColor(Color.WHITE);
            }
        }
    }
}
