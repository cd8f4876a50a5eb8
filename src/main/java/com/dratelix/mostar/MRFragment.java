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
        vi = new RelativeLayout(inflater.getContext());

        // The glue forwards its readiness and URL callbacks to this fragment so that subclasses
        // can handle them.
        glue = new MRGlue(){
            @Override
            public void viewDidReady() {
                MRFragment.this.viewDidReady();
            }

            @Override public boolean shouldOverrideUrlLoading(MRWebView view,String url,Boolean isMainFrame){
                return MRFragment.this.shouldOverrideUrlLoading(view, url, isMainFrame);
            }
        };
        glue.setContext(getActivity());

        View webView = (View)glue.initWebView();

        // The web view goes in the view returned by this method, which the fragment's container
        // holds while the view lives.
        vi.addView(webView);
        return vi;
    }
}
