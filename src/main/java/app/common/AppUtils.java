/*
 * Static helpers used across the app: unit conversion against the system display metrics, drawing
 * a view into a bitmap, typed reads and writes through DataStore, URI query parsing and building,
 * Gson conversion, and simple alert dialogs. The methods do not depend on each other, and the only
 * shared state is the display metrics read when the class loads.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.datepicker.ContextCheck;
import app.datepicker.DataStore;
import com.google.gson.Gson;
import mobile.MapProvider;

import com.dratelix.ikea.IkeaApplication;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class AppUtils {

    /**
     * System display metrics, read once at class load and shared by the three converters below, so
     * they need no activity or window.
     */
    static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /**
     * For example, 16 dp at density 2.0 gives 32.0.
     */
    public static float dipToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int dipToPxRounded(int dp) {
        // The int cast truncates toward zero, so 3 dp at density 1.5 gives 4.5 and returns 4, not
        // 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static float roundPx(int px) {
        // applyDimension returns a pixel value unchanged, so the result equals px as a float; for
        // example, 7 gives 7.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, displayMetrics);
    }

    /**
     * The context must be an Activity, because its window manager supplies the screen size. The
     * view is laid out over the full screen, the bitmap takes the view's measured width and height
     * in ARGB_8888, and the view then draws itself onto it.
     */
    public static Bitmap captureView(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the stored value only when it is non-null and an instance of clazz or a subtype of
     * it, so a missing key and a value of another type both give null. The type argument selects
     * which DataStore is read.
     */
    @Nullable
   public static <T> T loadValue(String key, int type, @NonNull Class<T> clazz){
       DataStore store = new DataStore(type);
       if (store.get(key) != null && clazz.isAssignableFrom(store.get(key).getClass())){
           return ((T) store.get(key));
       }
       return null;
   }

    /**
     * Returns "android" for every map provider except the one constant checked here.
     */
    public static String getPlatform(){
        if (IkeaApplication.getInstance().getMobileServices() == MapProvider.Huawei){
            return "huawei";
        }
        else {
            return "android";
        }
    }

    /**
     * Each call returns a new map, and opaque URIs and URIs without a query give an empty one.
     */
    public static HashMap<String,String> parseQuery(Uri uri){

        if (uri.isOpaque()){
            return new HashMap<>();
        }

        String query = uri.getEncodedQuery();
        if (query==null) return new HashMap<>();

        HashMap<String,String> output = new HashMap<>();
        int pos = 0;
        // Each pass reads one pair that ends at the next '&' or at the end. For "a=1&b&c=x=y", a
        // maps to 1; b has no '=' before its '&', so it maps to ""; and c maps to "x=y", because
        // only the first '=' splits. A later duplicate key replaces an earlier one, and an empty
        // query still runs once, storing an empty key with an empty value.
        do {
            int amp = query.indexOf('&', pos);
            if(amp == -1) amp = query.length();

            int eq = query.indexOf('=', pos);
            // An '=' that lies past this pair's '&' belongs to a later pair, so the key runs up to
            // the '&'.
            if(eq > amp || eq == -1) eq = amp;

            String key = query.substring(pos, eq);
            String value = (eq < amp) ? query.substring(eq+1, amp) : "";

            output.put(Uri.decode(key), Uri.decode(value));

            // A trailing '&', as in "a=1&", moves pos to the query length, which ends the loop
            // without adding an empty pair.
            pos = amp + 1;
        } while(pos < query.length());
        return output;
    }

    /**
     * Pairs come out in HashMap iteration order, not insertion order, joined by '&', and an empty
     * map gives an empty string. Keys and values must be Strings, because encodeEntry casts them.
     */
    public static String buildQuery(HashMap<String,String> hashMap){

        return hashMap.entrySet()
                .stream()
                .map(AppUtils::encodeEntry)
                .collect(Collectors.joining("&"));
    }

    /**
     * The string goes through URL first, so it needs a scheme with a known protocol handler.
     * "example.com" alone throws MalformedURLException and gives null, as does any string that URI
     * parsing rejects.
     */
    public static URI toUri(String uriString){

        try {
            URL url = new URL(uriString);
            return url.toURI();

        } catch (MalformedURLException | URISyntaxException e) {
            return null;
        }
    }

    /**
     * An empty array returns true, because no element differs.
     */
    public static boolean allEqual(final int[] a, final int element) {

        for(int i : a)
            if(i != element)
                return false;

        return true;
    }


    private static String encodeEntry(Map.Entry entry){
        return Uri.encode((String) entry.getKey()) + "=" + Uri.encode((String) entry.getValue());
    }

    /**
     * Any exception while parsing returns null, so a null result can mean bad JSON as well as the
     * parser's own null.
     */
    public static <T> T fromJson(String json, Class<T> clazz){
        try {
            return new Gson().fromJson(json,clazz);
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * persist runs after put so that the new value is part of what is written.
     */
    public static void savePref(String key, Object value, int request){
        DataStore store = new DataStore(request);
        store.put(key, value);
        store.persist();
    }

    /**
     * The handler's which argument is the index of the clicked item in items. Cancelling with back
     * calls no handler.
     */
    public static void showListDialog(Context context, String messageTitle, final CharSequence[] items, DialogInterface.OnClickListener handler){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageTitle);
        builder.setCancelable(true);
        builder.setItems(items, handler);
        builder.show();

    }

    /**
     * The OK button ends the whole process with status -1. When the activity is not active, the
     * dialog is never shown and the process keeps running.
     */
    public static void showErrorAndExit(Activity activity, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(LocalizedStrings.localize("{@ button.OK @}"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(-1);
            }
        });

        if (ContextCheck.isActive(activity)){
            builder.show();
        }
    }

    public static String toJson(Object object){
        return new Gson().toJson(object);
    }
}
