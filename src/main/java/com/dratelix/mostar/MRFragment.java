package com.dratelix.mostar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 *  Class Wrapper around XWalkWebView : Fragments integration
 */
public abstract class MRFragment extends Fragment{
    private RelativeLayout vi;
    public MRGlue glue;

    public void viewDidReady(){}
    /**
     * Subclasses decide how URL loads in the web view are handled.
     */
    public abstract boolean shouldOverrideUrlLoading(MRWebView mrWebView,String url,Boolean isMainFrame);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        vi = (RelativeLayout)super.onCreateView(inflater, container,savedInstanceState);

        // The glue forwards its readiness and URL callbacks to this fragment so that subclasses
        // can handle them.
        glue = new MRGlue(){
            @Override
            public void viewDidReady() {
                MRFragment.this.viewDidReady();
            }

            @Override public boolean shouldOverrideUrlLoading(MRWebView view,String str,Boolean isMainFrame){
                return MRFragment.this.shouldOverrideUrlLoading(view, str, isMainFrame);
            }
        };

        View webView = (View)glue.initWebView();

        // The web view is added to the container, not to the view returned by this method.
        container.addView(webView);
        return vi;
    }
}
