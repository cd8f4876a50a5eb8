/*
 * Declares the callbacks that report a web view's lifecycle: ready, initialised, load start, load
 * finish with its status, loaded title and URL, and errors. Each one receives the MRGlue that sent
 * it.
 */
package com.dratelix.mostar;

import org.xwalk.core.XWalkUIClient;

public interface  MREventsListener {
    void viewDidReady(MRGlue obj);
    void viewLoaded(MRGlue obj, String title, String url);
    void viewInitialized(MRGlue obj, boolean result);
    void viewDidFinishLoad(MRGlue obj, String url, XWalkUIClient.LoadStatus status);
    void viewDidStartLoad(MRGlue obj, String url);
    void viewError(MRGlue obj, Object error);

}
