/*
 * Shows web content whose links are filtered. http and https links stay in this web view only when
 * their host is the configured base domain or one of its subdomains; other web links are stopped.
 * Links with any other scheme are turned into an app route path and either loaded here or handed
 * to the route table.
 */
package com.dratelix.ikea.controller;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.router.RolloPackage;
import app.router.RouteTable;

import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;

import app.datepicker.WebViewController;

import java.util.Locale;

public class ExternalAccessViewController extends BaseOperationController {
    @Override
    protected void initWebView() {
        // A null user agent makes WebSettings fall back to the system default string.
        super.initWebView();
        ((WebView) glue.webView).getSettings().setUserAgentString(null);
    }
    @Override
    protected void loadView() {
        super.shouldStickyButton = false;
        super.loadView();
    }
    @Override
    public boolean shouldOverrideUrlLoading(final WebViewController view, final String url, Boolean isRedirect) {
        final Uri uri = Uri.parse(url);
        // Any scheme starting with "http" (http and https) is checked against the base domain;
        // links to other hosts are swallowed by returning true.
        if ( uri.getScheme().startsWith("http") ) {
            if ( isBaseDomainHost(uri.getHost(), view.getContext().getString(R.string.base_domain_name)) ) {
                return super.shouldOverrideUrlLoading(view, url, isRedirect);
            }
            return true;
        }

        String routePath = "/";
        if (uri.getHost() != null && !uri.getHost().isEmpty()) {
            routePath += uri.getHost();
        }

        if (uri.getPath() != null && !uri.getPath().isEmpty()) {
            routePath += uri.getPath();
        }

        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            routePath += "?" + uri.getQuery();
        }

        RolloPackage.ResolvedRoute resolvedRoute = RolloPackage.getInstance().resolveRoute(routePath);

        // A route known to the package loads its page into this controller; unknown routes go to
        // the route table with the top activity.
        if ( resolvedRoute != null ) {
            _pageName = resolvedRoute.url;
            super.prepareAndLoad();

        } else {
            RouteTable.getInstance().dispatch(uri, null, RootActivity.getTopInstance());
        }
        if ( super.shouldOverrideUrlLoading(view, url, isRedirect) ) {
            return true;
        } else {
            return false;
        }
    }
    private static boolean isBaseDomainHost(String host, String domain) {
        if ( host == null || domain == null || domain.isEmpty() ) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        CookieManager.getInstance().setAcceptThirdPartyCookies(((WebView) glue.webView), true);
    }
}
