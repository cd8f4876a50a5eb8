/*
 * Callbacks that a WebViewBridge user receives: a result, a message, a status flag, a failure
 * description and completion.
 */
package app.datepicker;

public interface ResultListener {

    void onResult(WebViewBridge jsbridge, Object result);

    void onMessage(WebViewBridge jsbridge, String message);

    void onFinished(WebViewBridge jsbridge);

    void onStatus(WebViewBridge jsbridge, boolean status);

    void onFailure(WebViewBridge jsbridge, String description);

}
