/*
 * Settings-style page with no store header or sticky button. It adds commands for reading and
 * saving notification preferences and for the tutorial switch. In a ModalController it removes the
 * inherited menu button.
 */
package com.dratelix.ikea.controller;

import app.api2.TutorialSettings;

import api.client.ApiClient;
import api.client.PreferenceStore;

import com.dratelix.uikit.ViewController;

import app.page.ModalController;

import java.util.ArrayList;
import java.util.HashMap;

public class DemoViewController extends BaseOperationController {
    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        // Always tells the page that notifications can be received.
        glue.register("notification.canReceieve", 0, command -> glue.respondWith(command.requestId, true, 1));
        // With data, the page is saving. Without data, the stored flags are sent back, each
        // defaulting to true when never saved.
        glue.register("notification.settings", 0, params -> {
            if (params.data != null) {

                // parseBoolean returns true only for "true", ignoring case, so any other text
                // means false. A missing "g" or "p" key throws on toString.
                Boolean general = Boolean.parseBoolean(params.data.get("g").toString());
                Boolean personal = Boolean.parseBoolean(params.data.get("p").toString());

                // The stored id and token default to "" when none has been saved yet.
                String userId = (String) PreferenceStore.getInstance().getValue("RolloNotificationUserId", "");
                String deviceToken = (String) PreferenceStore.getInstance().getValue("RolloNotificationDeviceToken", "");

                // Note the argument order: personal before general. The page gets status 1 on
                // success and 0 on failure.
                ApiClient.getInstance().saveUserPreferences(userId, deviceToken, personal, general, new ApiClient.PreferenceCallback() {
                    @Override
                    public void onSaved() {
                        glue.respondWith(params.requestId, null, 1);
                    }

                    @Override
                    public void onSaveUserPreferenceFailed(Error error) {
                        glue.respondWith(params.requestId, null, 0);
                    }
                });
            } else {
                HashMap<String, Object> settings = new HashMap<>();
                settings.put("g", PreferenceStore.getInstance().getValue("RolloNotificationGeneral", true));
                settings.put("p", PreferenceStore.getInstance().getValue("RolloNotificationPersonal", true));

                glue.respondWith(params.requestId, settings, 1);

            }
        });

        glue.register("tutorial.settings", 1, params -> {
            // A raw Boolean turns tutorials on or off. The reply is always the current state, so
            // calling with no payload only reads it.
            if (params.raw != null) {
                TutorialSettings.getInstance().setTutorialActive((Boolean) params.raw);
            }

            glue.respondWith(params.requestId, TutorialSettings.getInstance().isTutorialActive(), 1);
        });
    }

    @Override
    protected void loadView() {
        // Both flags are cleared before super.loadView because that call reads them to size the
        // top and bottom padding.
        shouldStickyButton = shouldShowStoreHeader = false;

        super.loadView();
    }

    @Override
    public void viewWillAppear(ViewController parentViewController, Boolean animated) {
        super.viewWillAppear(parentViewController, animated);
        // When shown inside a ModalController, the left menu button added in viewDidLoad is
        // replaced with an empty list.
        if (navigationController() instanceof ModalController) {
            navigationItem().setLeftItems(new ArrayList<>());
        }
    }
}
