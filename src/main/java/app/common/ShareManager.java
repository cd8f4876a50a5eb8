/*
 * Shows a share chooser for content passed in a map and sends that content to the chosen app. The
 * constructor does all the work: it reads the map, starts an image download whose callback caches
 * a PNG file, fills the parallel target arrays in buildTargets, then shows the chooser. A click
 * goes to shareToTarget, which either opens a web share page or an alert for a missing app, or
 * calls shareViaPackage. shareViaPackage sets the MIME type, adds extras through putShareExtras
 * and hands off to startShare. The bitmap and imageFile fields are set only when the download
 * finishes, so a share chosen earlier goes out without an image stream.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.datepicker.ContextCheck;
import app.files.FileOpener;

import com.dratelix.ikea.util.BasicImageDownloader;

import com.dratelix.ikea.IkeaApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ShareManager {
    /**
     * Each flag is a distinct power of two, so targets combine in one int mask; for example, 2 |
     * 16 = 18 selects SMS and Facebook.
     */
    public enum ShareTarget {
        ShareManagerTargetClipboard(1),
        ShareManagerTargetSMS (2),
        ShareManagerTargetMail (4),
        ShareManagerTargetWhatsApp (8),
        SharedManagerTargetFacebook (16),
        SharedManagerTargetTwitter (32),
        SharedManagerTargetPinterest (64);


        ShareTarget(int flag){
            this.flag=flag;
        }
        private int flag;
    }
    private boolean mixedContent = false;
    /**
     * Set when the map has an imageUrl, and it selects image MIME types for some targets in
     * shareViaPackage.
     */
    private boolean hasImage = false;
    /**
     * True when "content" is a valid URL; only the Facebook branch of shareViaPackage reads it.
     */
    private boolean isUrl = false;
    private String imageUrl;

    /**
     * Set by the download callback to the cacheImage folder under the app's external files, and
     * null until then or when the download fails.
     */
    public File imageFile;
    /**
     * The downloaded image, kept so that startShare can write the file again when it is missing.
     */
    private Bitmap bitmap;


    /**
     * Bit mask of ShareTarget flags given by the caller.
     */
    int targets;
    //labels
    String[] labels;
    /**
     * Parallel to labels and icons: the same position always refers to the same target.
     */
    String[] packageNames = new String[0];
    String[] alternativePackages = new String[0];
    /**
     * Shared by isInstalled and shareViaPackage, and each of them replaces it with a new intent.
     */
    Intent shareIntent;
    private HashMap<String,Object> data;
    Activity activity;

    /**
     * Passed to startActivityForResult when the system chooser is used.
     */
    int requestCode = 1;

    Integer[] icons = new Integer[0];

    private String fileName;

    private float ratio=0.0f;

    /**
     * The map keys read here are content, imageUrl, contentTitle and title, and shareToTarget also
     * reads su.
     */
    public ShareManager(int targets, Activity activity, HashMap<String,Object> data){
        this.activity = activity;
        this.targets = targets;
        this.data = data;
        // URLUtil.isValidUrl returns false for null, so a missing content leaves isUrl false.
        if (URLUtil.isValidUrl((String)this.data.get("content"))){
            isUrl = true;
        }

        if (this.data.get("imageUrl") != null){
            hasImage = true;
            setImageUrl(this.data.get("imageUrl").toString());
            // contentTitle must be in the map whenever imageUrl is, because toString is called on
            // it.
            String fileName = this.data.get("contentTitle").toString();
            // The start index is length - (length - 1 - 9) = 10 for any length, so this keeps
            // everything from the 11th character on. For example, "ABCDEFGHIJKLM" gives "KLM".
            // Titles of 10 characters or fewer give an empty name.
            setFileName(fileName.substring(Math.min(fileName.length()-(fileName.length()-1-9), fileName.length()), fileName.length()));
            // The download runs asynchronously, and its callback fills bitmap and imageFile later.
            cacheImage();
        }

        // The targets must be built first, because the label count decides between sharing
        // directly and showing the chooser.
        buildTargets();
        if (getLabels().length == 0){
            shareToTarget(this.data.get("contentTitle").toString() + System.getProperty("line.separator"), this.data.get("content").toString(),0, null);
        }
        else{
            showChooser(this.data.get("title").toString(), new PaddedArrayAdapter(activity, getLabels(), getIcons()));
        }


    }


    /**
     * Returns a new array one element longer with lastElement at the end, and leaves the input
     * array unchanged.
     */
    static <T> T[] append(T[] arr, T lastElement) {
        final int N = arr.length;
        arr = (T[]) resizeArray(arr, N + 1);
        arr[N] = lastElement;
        return arr;
    }

    private void cacheImage() {
        BasicImageDownloader imageDownloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
            @Override
            public void onProgressChange(int percent) {

            }

            @Override
            public void onComplete(Bitmap bitmap) {
                ShareManager.this.bitmap = bitmap;
                final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                File savePath = IkeaApplication.getInstance().getExternalFilesDir("cacheImage");
                // format.name() is "PNG", so a file name of "KLM" becomes KLM.png in the
                // cacheImage folder.
                imageFile = new File(savePath, getFileName() + "." +format.name().toLowerCase());
                // The save listener ignores both outcomes, so imageFile is set even if the write
                // fails; startShare writes the file again from bitmap when it is missing.
                BasicImageDownloader.writeToDisk(imageFile, bitmap, new BasicImageDownloader.OnBitmapSaveListener() {
                    @Override
                    public void onBitmapSaved() {

                    }

                    @Override
                    public void onBitmapSaveError(BasicImageDownloader.ImageError error) {

                    }
                }, format, true);

            }

            @Override
            public void onError(BasicImageDownloader.ImageError error) {

            }
        });
        imageDownloader.download(getImageUrl(), true);
    }

    /**
     * Creates an array of the same component type through reflection and copies the first min(old,
     * new) elements. Growing leaves the new slots null, and shrinking drops the tail.
     */
    private static Object resizeArray (Object oldArray, int newSize) {
        int oldSize = java.lang.reflect.Array.getLength(oldArray);
        Class elementType = oldArray.getClass().getComponentType();
        Object newArray = java.lang.reflect.Array.newInstance(
                elementType,newSize);
        int preserveLength = Math.min(oldSize,newSize);
        if (preserveLength > 0)
            System.arraycopy (oldArray,0,newArray,0,preserveLength);
        return newArray;
    }

    /**
     * The clicked position is passed unchanged as the index into shareToTarget, which reads the
     * package at that position.
     */
    private void showChooser(String title, ListAdapter adapter) {
        AlertDialog.Builder dlgAlert= new AlertDialog.Builder(activity);
        dlgAlert.setTitle(title);
        dlgAlert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Title and content are read from the map at click time, and the title gets a line
                // separator appended, as on the constructor's direct path.
                String sTitle = data.get("contentTitle").toString();
                String sText =  data.get("content").toString();
                sTitle = sTitle + System.getProperty("line.separator");
                shareToTarget(sTitle, sText, i,null);
            }
        });


        // Cancel only dismisses the dialog, and nothing is shared.
        dlgAlert.setNeutralButton(LocalizedStrings.localize("{@button.Cancel@}"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        IkeaApplication ikeaApplication = IkeaApplication.getInstance();
        // The dialog appears only when the application's current activity is active, which may be
        // a different activity from the one held here; otherwise nothing is shown or shared.
        if(ContextCheck.isActive(ikeaApplication.getLifecycleTracker().getCurrentActivity())){
            dlgAlert.show();
        }


    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer[] getIcons(){
        return icons;
    }

    public String getFileName() {
        return fileName;
    }

    public String[]  getLabels(){
        return labels;
    }

    public String[] getAlternativePackages() {
        return alternativePackages;
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    /**
     * Finds an installed ACTION_SEND handler whose package or class name contains packageName and
     * sends to it. With no match, SMS falls back to another messaging package; any other target
     * shows a short toast.
     */
    public void shareViaPackage(String packageName, String title, String text){
        shareIntent= new Intent(Intent.ACTION_SEND);

        if (mixedContent){
            shareIntent.setType("*/*");
        }
        else {
            shareIntent.setType("text/plain");
        }

        // The per-service checks run after the default and in order, so the last matching check
        // sets the type. For example, Facebook with non-URL text and an image gets image/jpeg,
        // while Facebook with a URL stays text/plain.
        if (packageName.contains("twitter")){
            if (hasImage){
                shareIntent.setType("image/jpeg");
            }
            else {
                shareIntent.setType("text/plain");
            }
        }

        if (packageName.contains("facebook")){

            if (isUrl){
                shareIntent.setType("text/plain");
            }
            else{
                if (mixedContent || hasImage){
                    shareIntent.setType("image/jpeg");
                }
            }
        }

        if (packageName.contains("whatsapp")){
            shareIntent.setType("text/*");
        }

        if (packageName.contains("pinterest")) {
            if (mixedContent || hasImage){
                shareIntent.setType("image/*");
            }
            else {
                shareIntent.setType("text/plain");
            }
        }


        String shareSubject = title;
        String shareText = text;

        // When the text is empty and a title is set, the title is also sent as the text. text must
        // not be null.
        if(shareSubject != null && shareText.equals("")) {
            shareText = shareSubject;
        }
        // Handlers are looked up for the type just chosen, so an image type can list different
        // apps than text/plain.
        List<ResolveInfo> resInfo = IkeaApplication.getInstance().getPackageManager().queryIntentActivities(shareIntent, 0);

        String SmsPackage="com.google.android.talk";

        if(!resInfo.equals("")) {

            Boolean packageFound = false;
            Boolean canshareSMS = false;

            for (ResolveInfo ri : resInfo) {

                // Activity names are lowercased but packageName is not, so matching relies on the
                // lowercase package names from buildTargets. The first match wins and stops the
                // scan.
                if (ri.activityInfo.packageName.toLowerCase().contains(packageName) || ri.activityInfo.name.toLowerCase().contains(packageName)) {
                    // Extras are added only after setType, because putShareExtras reads the type
                    // to decide whether to attach the image file.
                    putShareExtras(shareIntent, shareSubject, shareText);
                    shareIntent.setPackage(ri.activityInfo.packageName);
                    packageFound = true;
                    break;
                }
                // Only activities before the first match are checked here. Without a match the
                // whole list is scanned, so canshareSMS then covers every handler.
                if (ri.activityInfo.packageName.toLowerCase().contains(SmsPackage) || ri.activityInfo.name.toLowerCase().contains(SmsPackage)) {
                    canshareSMS = true;
                }
            }
            if (packageFound == false) {
                // For SMS with no direct handler, the fallback messaging package receives the
                // share instead.
                if (canshareSMS == true && packageName.equals("com.android.mms")) {
                    //start hangouts message content
                    putShareExtras(shareIntent, shareSubject, shareText);
                    shareIntent.setPackage(SmsPackage);
                    startShare(shareIntent);
                    return;
                }
                final Toast toast = Toast.makeText(activity, "You should install", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                // new Handler() binds to the calling thread's looper, and the toast is cancelled
                // 3000 ms after posting.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 3000);

                return;
            }
            startShare(shareIntent);
        }
    }



    /**
     * Fills parallel arrays indexed by position. In alternativePackages, an entry equal to the
     * package name means not installed and "" means installed. shareToTarget picks Facebook,
     * Twitter, Pinterest, WhatsApp or Mail by the package at the chosen position.
     */
    public void buildTargets(){
        Integer[] tempI = new Integer[0];
        String[] tempL = new String[0];
        String[] tempP = new String[0];
        String[] tempA = new String[0];

        // every target uses the same icon resource
        Integer icon = 2131623936;

        // Each block tests one bit of targets and appends to all four arrays together, which keeps
        // them the same length. The order of the blocks, not the flag values, sets chooser
        // positions: targets 21 (1 | 4 | 16) gives copy, Facebook and e-mail at positions 0, 1 and
        // 2.
        if ((targets & ShareTarget.ShareManagerTargetClipboard.flag) == ShareTarget.ShareManagerTargetClipboard.flag) {
            tempL = append(tempL, LocalizedStrings.localize("{@button.copy@}"));
            tempI = append(tempI, icon);
            tempP = append(tempP, "clipboard");
            // Clipboard is never checked for installation, so its entry always counts as
            // installed.
            tempA = append(tempA, "");
        }

        if ((targets & ShareTarget.ShareManagerTargetSMS.flag) == ShareTarget.ShareManagerTargetSMS.flag) {
            tempL = append(tempL, "SMS");
            tempI = append(tempI, icon);
            tempP = append(tempP, "com.android.mms");

            // isInstalled also replaces shareIntent; shareViaPackage builds a new one before using
            // it.
            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "com.android.mms");
            }else {
                tempA = append(tempA,"");
            }
        }

        if ((targets & ShareTarget.SharedManagerTargetFacebook.flag) == ShareTarget.SharedManagerTargetFacebook.flag) {
            tempL = append(tempL, "Facebook");
            tempI = append(tempI, icon);
            tempP = append(tempP,"com.facebook.katana");

            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "com.facebook.katana");
            }else {
                tempA = append(tempA,"");
            }
        }

        if ((targets & ShareTarget.SharedManagerTargetTwitter.flag) == ShareTarget.SharedManagerTargetTwitter.flag) {
            tempL = append(tempL, "Twitter");
            tempP = append(tempP,"com.twitter.android");
            tempI = append(tempI, icon);

            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "com.twitter.android");
            }else {
                tempA = append(tempA,"");
            }
        }

        if ((targets & ShareTarget.SharedManagerTargetPinterest.flag) == ShareTarget.SharedManagerTargetPinterest.flag) {
            tempL = append(tempL, "Pinterest");
            tempP = append(tempP,"com.pinterest");
            tempI = append(tempI, icon);

            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "com.pinterest");
            }else {
                tempA = append(tempA,"");
            }
        }

        if ((targets & ShareTarget.ShareManagerTargetWhatsApp.flag) == ShareTarget.ShareManagerTargetWhatsApp.flag) {
            tempL = append(tempL, "Whatsapp");
            tempI = append(tempI, icon);
            tempP = append(tempP, "com.whatsapp");
            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "com.whatsapp");
            }else {
                tempA = append(tempA,"");
            }
        }

        if ((targets & ShareTarget.ShareManagerTargetMail.flag) == ShareTarget.ShareManagerTargetMail.flag) {
            tempL = append(tempL, LocalizedStrings.localize("{@label.share.e_mail@}"));
            tempI = append(tempI, icon);
            tempP = append(tempP, "mail");
            if (!isInstalled(tempP[tempP.length -1])){
                tempA = append(tempA, "mail");
            }else {
                tempA = append(tempA,"");
            }
        }

        // The four fields are replaced together after every block has run.
        icons = tempI;
        labels = tempL;
        packageNames = tempP;
        alternativePackages = tempA;

    }

    /**
     * Looks only at text/plain ACTION_SEND handlers and matches a substring of the lowercased
     * package or class name, so "mail" counts as installed for any handler whose name contains
     * mail. For the SMS package, the fallback messaging package also counts.
     */
    public boolean isInstalled(String packageName){


        shareIntent= new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo = IkeaApplication.getInstance().getPackageManager().queryIntentActivities(shareIntent, 0);


        if(!resInfo.equals("")) {
            for (ResolveInfo ri : resInfo) {
                if (ri.activityInfo.packageName.toLowerCase().contains(packageName) || ri.activityInfo.name.toLowerCase().contains(packageName)){
                    return true;
                }

                if (packageName.contains("com.android.mms")) {
                    if (ri.activityInfo.packageName.toLowerCase().contains("com.google.android.talk") || ri.activityInfo.name.toLowerCase().contains("com.google.android.talk")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public interface ShareListener{
    }
    /**
     * index is the chooser position, and the same position indexes packageNames and
     * alternativePackages. urlString is read before the bounds check, so su must be in the map on
     * every call.
     */
    public void shareToTarget(String title, String text, int index, ShareListener shareListener){

        String urlString = data.get("su").toString();

        // With no targets there is no package to share to.
        if (index >= getPackageNames().length) {
            return;
        }

        // The package's position in this list picks the case. Other packages, such as clipboard
        // and com.android.mms, give -1 and match no case, so nothing happens for them.
        switch (java.util.Arrays.asList("com.facebook.katana", "com.twitter.android", "com.pinterest", "com.whatsapp", "mail").indexOf(getPackageNames()[index])){
            case 0:
                // Equal entries mean buildTargets found the app missing, so the web sharer page
                // opens in a browser with the encoded URL instead.
                if (getPackageNames()[index].toString().equals(getAlternativePackages()[index].toString())){
                    String url = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(urlString);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(i);
                }else {
                    shareViaPackage(getPackageNames()[index], title, text);
                }
                break;

            case 1:
                if (getPackageNames()[index].toString().equals(getAlternativePackages()[index].toString())){
                    String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(urlString);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(i);
                }else {
                    // The installed app gets the URL appended on a new line after the text.
                    text = text + "\n" + urlString;
                    shareViaPackage(getPackageNames()[index], title, text);
                }
                break;
            case 2:
                if (getPackageNames()[index].toString().equals(getAlternativePackages()[index].toString())){
                    // The web pin page needs imageUrl in the map as well as su.
                    String url = "https://www.pinterest.com/pin/create/button/?url=" +  Uri.encode(urlString) + "&media=" + Uri.encode(data.get("imageUrl").toString()) + "&description=" + Uri.encode(text);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(i);
                }else {
                    shareViaPackage(getPackageNames()[index], title, text);
                }
                break;
            case 3:
                if (getPackageNames()[index].toString().equals(getAlternativePackages()[index].toString())){
                    showAlert("", LocalizedStrings.localize("{@message.share.no_whatsapp_account_title@}"));
                }else {
                    // urlString comes from toString, so this test catches a value whose string
                    // form is "null"; in that case the text is sent instead of the URL.
                    if (urlString != null && !urlString.equals("null")) {
                        shareViaPackage(getPackageNames()[index], title, urlString);
                    }
                    else {
                        shareViaPackage(getPackageNames()[index], title, text);
                    }
                }
                break;
            case 4:
                // A missing mail handler shows an alert instead of opening a browser.
                if (getPackageNames()[index].toString().equals(getAlternativePackages()[index].toString())){
                    showAlert("", LocalizedStrings.localize("{@message.share.no_mail_account_title@}"));
                }else {
                    shareViaPackage(getPackageNames()[index], title, text);
                }
                break;
        }
    }


    /**
     * A text of "null" or "" is replaced by the subject. setFlags replaces any flags already on
     * the intent. An image type gets the cached image file as its stream.
     */
    public void putShareExtras(Intent shareIntent, String shareSubject, String shareText) {
        String textToShare = shareText;

        // Because || binds looser than &&, an empty text is replaced even when the subject is
        // null, which leaves EXTRA_TEXT null.
        if ((shareSubject != null && shareText.equals("null")) || shareText.equals("")) {
            textToShare = shareSubject;
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The type must already be set, because getType is dereferenced here.
        if (shareIntent.getType().startsWith("image") && imageFile != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }

    }


    public void showAlert(String title, String message){
        AlertDialog.Builder dlgAlert= new AlertDialog.Builder(activity);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);

        // A null listener makes OK only close the dialog.
        dlgAlert.setPositiveButton(LocalizedStrings.localize("{@button.OK@}"), null);
        IkeaApplication ikeaApplication = IkeaApplication.getInstance();
        if(ContextCheck.isActive(ikeaApplication.getLifecycleTracker().getCurrentActivity())){
            dlgAlert.show();
        }

    }

    /**
     * An intent that carries a stream is opened as an image file through FileOpener instead of the
     * system chooser. All other intents go through a chooser titled "Select" with requestCode.
     */
    public void startShare(Intent intent){
        File f;
        if (intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_STREAM) != null){
            Uri a = ((Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM));
            if (a != null){
                f = new File(a.getPath());
                // The file can be missing when the earlier save has not finished or has failed.
                // The cached bitmap is then written again, and a failed write logs and ends the
                // share.
                if (!f.exists() && bitmap != null){
                    if (!ImageFiles.saveBitmap(bitmap, f)){
                        Log.e("ShareManager", "Bitmap could not write to file and could not share.");
                        return;
                    }
                }
                FileOpener.open(activity, new File(a.getPath()), "image/*",false);
                return;
            }
        }

        activity.startActivityForResult(Intent.createChooser(intent, "Select"), requestCode);
    }
}
