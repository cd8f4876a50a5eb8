/*
 * Translates keys through the shared WebResourceHost; localizeFormat then fills {0}, {1}
 * placeholders using MessageFormat.
 */
package app.common;

import java.text.MessageFormat;

import app.api2.WebResourceHost;

public class LocalizedStrings {
    public static String localize(String key){
        return WebResourceHost.getSharedInstance().translate(key);
    }
    public static String localizeFormat(String key,Object... args){

        return MessageFormat.format(WebResourceHost.getSharedInstance().translate(key), args);

    }
}
