/*
 * Shows a tutorial page on a transparent web view and closes it when the page reports completion
 * or dismissal.
 */
package com.dratelix.ikea.controller;

import android.graphics.Color;
import android.view.ViewGroup;

import com.dratelix.ikea.activity.RootActivity;

import app.api2.TutorialSettings;
import app.datepicker.WebViewBridge;

public class TutorialViewController extends PlainViewController {

    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        glue.register("tutorialCompleted", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // The payload is used as the flag name and set to true before closing, so
                // completion is remembered; a non-string payload fails the cast.
                TutorialSettings.getInstance().setFlag((String) command.raw, true);
                RootActivity.getTopInstance().dismissTutorial();
            }
        });

        glue.register("tutorialDismissed", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Dismissal closes the tutorial without setting any flag.
                RootActivity.getTopInstance().dismissTutorial();
            }
        });
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // The title is cleared and the web view made transparent so that whatever lies beneath
        // shows through.
        setTitle("");
        ((ViewGroup) glue.webView).setBackgroundColor(Color.TRANSPARENT);
    }
}
