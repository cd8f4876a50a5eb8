/*
 * Offers content (title, text, link and optional image URL read from a map) for sharing to the
 * targets set in a bitmask, either through a pick-list dialog or straight to the system chooser.
 * Building an instance does all the work: it may start an image download into a cache folder,
 * builds four index-aligned arrays of labels, icons, package hints and missing-app markers, then
 * shows the dialog or shares at once. A pick runs share, which branches on the chosen package hint
 * to a web page, an alert, the clipboard or initShareIntent. initShareIntent picks a MIME type,
 * finds a matching installed activity and sends the intent filled by shareDataIntent to the
 * chooser. The flags hasImageURL and isUrlValid, set in the constructor, steer those later steps,
 * and shareDataIntent clears hasImageURL after its first use.
 */
package com.dratelix.ikea.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;

import app.files.FileOpener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi") public class ShareManager {
	/**
	 * Each id is a distinct power of two, so callers OR them into the target bitmask; for example
	 * 1 | 4 = 5 asks for clipboard and mail.
	 */
	public enum kShareManagerTarget {
        ShareManagerTargetClipboard(1), ShareManagerTargetSMS(2), ShareManagerTargetMail(4), ShareManagerTargetWhatsApp(8), SharedManagerTargetFacebook(16), SharedManagerTargetTwitter(32), SharedManagerTargetPinterest(64);
        private int id;
        kShareManagerTarget(int i) {
        	id = i;
        }
    }

	/**
	 * Held statically for getInstance, together with the Activity it was built with, until a new
	 * instance replaces it.
	 */
	private static ShareManager mInstance = null;
    private boolean mState;
    private ShareManagerListener shareListener;
    private HashMap<String, Object> shareData;
    /**
     * types, notFoundApps, icon and items are parallel arrays filled by presentSharingOptions;
     * index i in each describes the same dialog row, and share reads them by the row index the
     * dialog reports.
     */
    String[] types = {};
    String[] notFoundApps = {};
    Integer[] icon = {};
    
    String[] items;
    /**
     * Bitmask of kShareManagerTarget ids, also passed back through onCompletion.
     */
    int target;
    Activity context;
    Intent shareIntent;
    private String filePath;
    private String imageName;
    
    File file;
    private boolean hasImage = false;
    private boolean hasImageURL = false;
    private boolean isUrlValid = false;
    
    int SHARE_REQUEST = 1;
    
    /**
     * The dialog or chooser appears before the constructor returns. Values read with toString must
     * be present or a NullPointerException is thrown: "content", "contentTitle" and "su" whenever
     * something is shared, and "title" when the dialog is shown.
     */
    public ShareManager(int target, Activity context, HashMap<String, Object> shareData) {
    	this.context = context;
    	this.target = target;
    	this.shareData = shareData;
    	
    	// isUrlValid only changes the MIME type chosen for Facebook in initShareIntent.
    	if(URLUtil.isValidUrl((String) this.shareData.get("content"))) {
    		
    		isUrlValid = true;
    		
    	}
    	
    	if(this.shareData.get("imageUrl") != null) {
    		
    		// hasImageURL makes shareDataIntent attach the cached image and steers the Twitter,
    		// Facebook and Pinterest MIME types.
    		hasImageURL = true;
    		setFilePath(this.shareData.get("imageUrl").toString());
    		
    		String myFileName = this.shareData.get("contentTitle").toString();
    		// Keeps contentTitle from index 10 to the end, since len - (len - 10) is 10. For "Wall
    		// Shelf Unit" (15 chars) that gives "elf Unit". A title of 10 characters or fewer gives "".
    		myFileName =  myFileName.substring(Math.min((myFileName.length()) - (myFileName.length() - 10), myFileName.length()), myFileName.length());
    		setImageName(myFileName);
    		
    		imageUrlDownload();
    		
    	}
    	
    	// Must run before getItems is read, since items stays null until presentSharingOptions
    	// assigns it.
    	presentSharingOptions();
    	
    	// Index 0 on an empty types array fails the bounds test in share, so indexOf(null) gives
    	// -1 and the default branch runs.
    	if(getItems().length == 0) {

    		// With no targets selected, share runs straight away with the system chooser and no
    		// dialog is shown.
    		share(this.shareData.get("contentTitle").toString() + System.getProperty("line.separator"), this.shareData.get("content").toString(), 0, null);
    		
    	} else {
    		
    		// The adapter rows come from the same items and icons arrays, so a clicked position is
    		// a valid index into types and notFoundApps.
    		showShareManagerAlertDialog(this.shareData.get("title").toString(), new ArrayAdapterWithIcon(context, getItems(), getIcons()));

    	}
    }

    /**
     * Only the first call builds an instance, and again once its activity is destroyed. Other
     * calls ignore their arguments and return that same instance without showing anything.
     */
    public static ShareManager getInstance(int target, Activity context, HashMap<String, Object> data) {
        if (mInstance == null || mInstance.context.isDestroyed()) {
          mInstance = new ShareManager(target, context, data);
        }
        return mInstance;
    }

    public void setListener(ShareManagerListener listener) {
        shareListener = listener;
    }

    /**
     * Does nothing, not even store the state, until a listener is set; the listener then always
     * gets finished=true and the target bitmask, never the new state.
     */
    public void changeState(boolean state) {
        if (shareListener != null) {
            mState = state;
            notifyStateChange();
        }
    }

    private void notifyStateChange() {
        shareListener.onCompletion(true, target, null);
    }
    
    /**
     * The order of checks fixes row order: clipboard, SMS, Facebook, Twitter, Pinterest, WhatsApp,
     * mail, which is not bit order. Each enabled target appends one entry to all four lists,
     * keeping them aligned. notAppList holds "" when searchPackages found a handler and the
     * package hint itself when not; share compares against it to detect a missing app. Example:
     * target 12 (mail 4 + WhatsApp 8) gives items Whatsapp, then the mail label.
     */
    public void presentSharingOptions() {
    	Integer[] iconList = {};
    	String[] itemList = {};
    	String[] typeList = {};
    	String[] notAppList = {};
    	if((target & kShareManagerTarget.ShareManagerTargetClipboard.id) == kShareManagerTarget.ShareManagerTargetClipboard.id) {

    		itemList = append(itemList, Lang.value("{@button.copy@}"));
    		iconList = append(iconList, R.mipmap.logo);
    		typeList = append(typeList, "clipboard");
    		notAppList = append(notAppList, "");
    	}
    	if((target & kShareManagerTarget.ShareManagerTargetSMS.id) == kShareManagerTarget.ShareManagerTargetSMS.id) {
    		
    		itemList = append(itemList, "SMS");
    		iconList = append(iconList, R.mipmap.logo);
    		typeList = append(typeList, "com.android.mms");
    		// Each searchPackages call replaces the shareIntent field with a fresh text/plain
    		// query intent.
    		if(!searchPackages("com.android.mms")) {
    			
    			notAppList = append(notAppList, "com.android.mms");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}
    	}

    	if((target & kShareManagerTarget.SharedManagerTargetFacebook.id) == kShareManagerTarget.SharedManagerTargetFacebook.id) {
    		
    		itemList = append(itemList, "Facebook");
    		iconList = append(iconList, R.mipmap.logo);
    		typeList = append(typeList, "com.facebook.katana");
    		if(!searchPackages("com.facebook.katana")) {
    			
    			notAppList = append(notAppList, "com.facebook.katana");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}

    	}
    	if((target & kShareManagerTarget.SharedManagerTargetTwitter.id) == kShareManagerTarget.SharedManagerTargetTwitter.id) {
    		
    		itemList = append(itemList, "Twitter");
    		typeList = append(typeList, "com.twitter.android");
    		iconList = append(iconList, R.mipmap.logo);
    		if(!searchPackages("com.twitter.android")) {
    			
    			notAppList = append(notAppList, "com.twitter.android");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}

    	}
    	if((target & kShareManagerTarget.SharedManagerTargetPinterest.id) == kShareManagerTarget.SharedManagerTargetPinterest.id) {
    		
    		itemList = append(itemList, "Pinterest");
    		typeList = append(typeList, "com.pinterest");
    		iconList = append(iconList, R.mipmap.logo);
    		if(!searchPackages("com.pinterest")) {
    			
    			notAppList = append(notAppList, "com.pinterest");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}

    	}
    	
    	if((target & kShareManagerTarget.ShareManagerTargetWhatsApp.id) == kShareManagerTarget.ShareManagerTargetWhatsApp.id) {
    		
    		itemList = append(itemList, "Whatsapp");
    		iconList = append(iconList, R.mipmap.logo);
    		typeList = append(typeList, "com.whatsapp");
    		if(!searchPackages("com.whatsapp")) {
    			
    			notAppList = append(notAppList, "com.whatsapp");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}

    	}
 
    	if((target & kShareManagerTarget.ShareManagerTargetMail.id) == kShareManagerTarget.ShareManagerTargetMail.id) {
    		
    		itemList = append(itemList, Lang.value("{@label.share.e_mail@}"));
    		iconList = append(iconList, R.mipmap.logo);
    		typeList = append(typeList, "mail");
    		// "mail" is matched as a substring of package and activity names, so any handler whose
    		// name contains it counts.
    		if(!searchPackages("mail")) {
    			
    			notAppList = append(notAppList, "mail");
    			
    		} else {
    			
    			notAppList = append(notAppList, "");    		
    		}

    	}
    	
    	icon = iconList;
    	items = itemList;
    	types = typeList;
    	notFoundApps = notAppList;
    	
    }
    
    /**
     * For an installed app it defers to initShareIntent; for a missing Facebook, Twitter or
     * Pinterest it opens the web share page; for missing WhatsApp or mail it shows an alert. The
     * listener is stored only after the share has started, and both callers in this class pass
     * null, so their shares clear any listener set through setListener.
     */
    public void share(String title, String message, int item, ShareManagerListener listener) {
    	String url = shareData.get("su").toString();
    	// The cases follow the chosen entry's type, whatever its place in the list.
    	switch(java.util.Arrays.asList("com.facebook.katana", "com.twitter.android", "com.pinterest", "com.whatsapp", "mail", "clipboard", "com.android.mms").indexOf(item < getTypes().length ? getTypes()[item] : null)) {
    		case 0:
    			// A row lacks its app exactly when notFoundApps holds the package hint instead of
    			// "", so the two strings are equal.
    			if(getTypes()[item].toString().equals(getNotFoundApps()[item].toString())) {
    				
    				String urlString = "https://www.facebook.com/sharer/sharer.php?u="+url;
    				Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
    				context.startActivity(facebook);
    				
    			} else {
    				
    				initShareIntent(getTypes()[item], title, message);    				

    			}
    		break;
    		
    		case 1:

    			if(getTypes()[item].toString().equals(getNotFoundApps()[item].toString())) {
    			
    				String urlString = "https://twitter.com/intent/tweet?text="+message+"&url="+url;
    				Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
    				context.startActivity(twitter);

    			} else {

    				// For message "Nice shelf" the installed app gets "Nice shelf", a newline,
    				// then the su value.
    				String shareMe = message + "\n" + url;
    				initShareIntent(getTypes()[item], title, shareMe);
    				
    			}
    			
    		break;
    		
    		case 2:
    			
    			if(getTypes()[item].toString().equals(getNotFoundApps()[item].toString())) {

    				// The web form gets the page link, the image URL and the text as description.
    				String urlString = "https://www.pinterest.com/pin/create/button/?url="+url+"&media="+shareData.get("imageUrl").toString()+"&description="+message;
    				Intent pinterest = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
    				context.startActivity(pinterest);

    			} else {
    				
    				initShareIntent(getTypes()[item], title, message);    				

    			}

    		break;
    		
    		case 3:
    			
    			if(getTypes()[item].toString().equals(getNotFoundApps()[item].toString())) {

    				showAlertDialog("", Lang.value("{@message.share.no_whatsapp_account_title@}"));

    			} else {
    				
    				// WhatsApp gets only the link when su holds one; the text "null" counts as no
    				// link and the message is sent instead.
    				if(url != null && !url.equals("null")) {

	    				initShareIntent(getTypes()[item], title, url);
	    				
    				} else {

	    				initShareIntent(getTypes()[item], title, message);
	    				
    				}

    			}

    		break;
    		
    		case 4:
    			
    			if(getTypes()[item].toString().equals(getNotFoundApps()[item].toString())) {

    				showAlertDialog("", Lang.value("{@message.share.no_mail_account_title@}"));

    			} else {
    				
    				initShareIntent(getTypes()[item], title, message);
    				
    			}
    			
    		break;

    		case 5:
    			copyToClipBoard(message);
    		break;

    		// SMS skips the missing-app test because initShareIntent handles it: Google Talk as
    		// fallback, otherwise a toast.
    		case 6:
    			initShareIntent(getTypes()[item], title, message);
    		break;
    		
    		default:
    			// No target: the text goes to the system chooser.
    			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    			shareIntent.setType("text/plain");
    			shareDataIntent(shareIntent, title, message);
    			startShareIntent(shareIntent);
    		break;
    	}
    	
    	shareListener = listener;
    }
	   
    /**
     * Answers whether any activity for a plain-text ACTION_SEND has the hint inside its lowercased
     * package or class name; for the SMS hint a Google Talk handler also counts. Queries through
     * the application context and overwrites the shareIntent field as a side effect.
     */
    public boolean searchPackages(String packageName) {
    	
    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	Context mContext = IkeaApplication.getInstance();
    	
    	
    	List<ResolveInfo> application = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
        if(!application.equals("")) {
        	
        	for(ResolveInfo app: application) {
        		
        		if(app.activityInfo.packageName.toLowerCase().contains(packageName) || app.activityInfo.name.toLowerCase().contains(packageName)){
                	
        			return true;
                	
        		} else {
        			
        			// Google Talk counts as an SMS handler
        			if(packageName.contains("com.android.mms") && (app.activityInfo.packageName.toLowerCase().contains("com.google.android.talk") || app.activityInfo.name.toLowerCase().contains("com.google.android.talk"))) {
        				
        				return true;
        				
        			} else {
            			
                		continue;
            			
            		}
        			
            	}
            }
        	
        }
        
    	return false;
    }
    
    @SuppressLint("NewApi")
	public void copyToClipBoard(String text) {
    	
    	
    	// The android.content ClipboardManager exists from Honeycomb on; older releases use the
    	// android.text one, both obtained under CLIPBOARD_SERVICE.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		
    		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);

    	} else {

    		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);

    	}
		
		Toast toast = Toast.makeText(context, Lang.value("@message.share.copied_to_clipboard@"), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
          
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread; the toast is cancelled 3000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                @Override
    		    public void run() {
    		        toast.cancel(); 
    		    }
		}, 3000);
    }
    
    /**
     * Works in three steps: a MIME type, a query for activities that accept it, and the first
     * activity whose lowercased package or class name contains type. Later type checks override
     * the base type; for example Twitter with hasImageURL ends as image/jpeg, so only apps that
     * accept JPEG are searched. Mail and SMS keep the base type.
     */
    public void initShareIntent(String type, String title, String text) {

    	
    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	
    	if(hasImage) {
    		
    		shareIntent.setType("*/*");
    		
    	} else {

    		shareIntent.setType("text/plain");
    		   		
    	}
    	
    	if(type.contains("twitter")) {

    		if(hasImageURL) {

    			shareIntent.setType("image/jpeg");
    			
    		} else {
    		
    			shareIntent.setType("text/plain");
    			
    		}
    	
    	}
    	
    	// Facebook gets text/plain when content is a URL, even with an image; otherwise image/jpeg
    	// when an image is present, and the base type when not.
    	if(type.contains("facebook")) {

    		if(isUrlValid) {

    			shareIntent.setType("text/plain");
    			
    		} else {
    			
    			if(hasImage || hasImageURL) {
    	    		
    				shareIntent.setType("image/jpeg");
    	    		
    	    	}
    			
    		}
    		
    	}
    	
    	if(type.contains("whatsapp")) {

			shareIntent.setType("text/*");
			
    	}
    	
    	if(type.contains("pinterest")) {
    		
    		if(hasImage || hasImageURL) {
        		
    			shareIntent.setType("image/*");
        		
        	} else {
        		
        		shareIntent.setType("text/plain");
        		
        	}
    		
    	}
    	
    	
    	String textShare = text;
    	
    	// An empty text falls back to the title; shareDataIntent repeats this check.
    	if(title != null && text.equals("")) {
    		
    		textShare = title;	
    		
    	}
    	
    	// Queried with the final MIME type, so the list can differ from the one searchPackages saw
    	// with text/plain.
    	List<ResolveInfo> application = IkeaApplication.getInstance().getPackageManager().queryIntentActivities(shareIntent, 0);
        
        if(!application.equals("")) {
        	
        	boolean found = false;
        	boolean hasGoogleTalk = false;
        	for(ResolveInfo app: application) {
            	
            	// The first match wins and pins the intent to its package, so the chooser offers
            	// only that package's matching activities.
            	if (app.activityInfo.packageName.toLowerCase().contains(type) || app.activityInfo.name.toLowerCase().contains(type)) {
            		
            		shareDataIntent(shareIntent, title, textShare);
            		
            		shareIntent.setPackage(app.activityInfo.packageName);
            		found = true;
            		break;
            		
            	} else {
            		
            		// Google Talk is remembered while scanning so SMS can fall back to it when no
            		// messaging app matches.
            		if(app.activityInfo.packageName.toLowerCase().contains("com.google.android.talk") || app.activityInfo.name.toLowerCase().contains("com.google.android.talk")) {
            			
            			hasGoogleTalk = true;
            			
            		}
            		
            	}
            }
        	
        	if(!found) {

        		if(hasGoogleTalk && type.equals("com.android.mms")) {
        			
        			shareDataIntent(shareIntent, title, textShare);
        			shareIntent.setPackage("com.google.android.talk");
            		startShareIntent(shareIntent);
            		
        		} else {
        			
        			Toast toast = Toast.makeText(context, "You should install", Toast.LENGTH_SHORT);
        			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        	        toast.show();
        	          
        	        Handler handler = new Handler();
        	        handler.postDelayed(new Runnable() {
        	                @Override
        	    		    public void run() {
        	    		        toast.cancel(); 
        	    		    }
        			}, 3000);
        		}
            	
            	
        		
        	} else {
        	
        		startShareIntent(shareIntent);

        	}
        	
        }
        

    }
    
    /**
     * Because && binds tighter than ||, the title replaces the text when the text is "null" and a
     * title exists, or whenever the text is empty, even with a null title.
     */
    public void shareDataIntent(Intent shareIntent, String title, String textShare) {

    	

    	if(title != null && textShare.equals("null") || textShare.equals("")) {
    		
    		textShare = title;
    		
    	}
    	
    	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textShare);
    	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	
    	// The file name matches what imageUrlDownload writes, imageName plus ".png" in the
    	// cacheImage folder, so the image is there only once that download has been saved.
    	// hasImageURL is cleared after one use, so a later share from the same instance sends no
    	// image and gets text MIME types.
    	if(hasImageURL) {
    		
    		File cacheFolder = IkeaApplication.getInstance().getExternalFilesDir("cacheImage");
    		
    		shareIntent.putExtra(Intent.EXTRA_STREAM, FileOpener.getUri(context, new File(cacheFolder, getImageName()+".png")));
    		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		file = null;
			hasImageURL = false;
			
    	}
    	
    	if(hasImage) {
    		

			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			file = null;
			hasImage = false;
    		
    	}

    }
    
    public void startShareIntent(Intent shareIntent) {

    	// SHARE_REQUEST comes back as the request code in the activity's onActivityResult.
    	context.startActivityForResult(Intent.createChooser(shareIntent, "Select"), SHARE_REQUEST);

    }
    
	/**
	 * 0 marks "not yet computed"; the value is densityDpi divided by the 160 dpi baseline.
	 */
	private float scale = 0;

	private float getScale() {
		
		if (scale == 0) {
		
			scale = ((float) IkeaApplication.getInstance().getResources().getDisplayMetrics().densityDpi) / 160f;
			
		}
		
		return scale;
		
	}

	/**
	 * At 480 dpi the scale is 3, so dpToPx(16) returns 48.
	 */
	public float dpToPx(float dp) {
		
		return dp * getScale();
		
	}

	/**
	 * Turns a list-like value such as [255, 128, 64] into "#ff8040": spaces and brackets are
	 * stripped, the text is split on commas and each of the first three parts is written in hex. A
	 * parse failure is swallowed and whatever colorStr holds by then goes to Color.parseColor.
	 */
	private int transformRGB_Color(Object color) {

		String colorStr = "#";

		try {

			String[] colorList = color.toString().replace(" ", "").replace("[", "").replace("]", "").split(",");
			colorStr += Integer.toHexString(Integer.valueOf(colorList[0]));
			colorStr += Integer.toHexString(Integer.valueOf(colorList[1]));
			colorStr += Integer.toHexString(Integer.valueOf(colorList[2]));

		} catch (Exception ex) {
		}

		return Color.parseColor(colorStr);

	}
	
	public String[] getTypes() {
		
		return types;
		
	}
	
	public String[] getItems() {
		
        return items;
        
    }
    
    public String[] getNotFoundApps() {
		
        return notFoundApps;
        
    }
    
    public Integer[] getIcons() {
		
        return icon;
        
    }

    public interface ShareManagerListener {
        public void onCompletion(boolean finished, int target, Error err);
    }
    /**
     * Returns a new array one longer with the element at the end and leaves the input unchanged.
     * The component type is kept through reflection, so appending to a String[] yields a String[]
     * and the cast holds. Each call copies the whole array.
     */
    static <T> T[] append(T[] fileArray, T file) {
    	int fileArrayLength = fileArray.length;
		T[] newFileArray = (T[]) resizeArray(fileArray, fileArrayLength + 1);
		newFileArray[fileArrayLength] = file;
		return newFileArray;
	}
    
	@SuppressWarnings({ "rawtypes" })
	private static Object resizeArray(Object oldArray, int newSize) {
		int oldSize = java.lang.reflect.Array.getLength(oldArray);
		Class elementType = oldArray.getClass().getComponentType();
		Object newArray = java.lang.reflect.Array.newInstance(elementType, newSize);
		int minimumSize = (oldSize < newSize) ? oldSize : newSize;
		if (minimumSize > 0) {
			System.arraycopy(oldArray, 0, newArray, 0, minimumSize);
		}
		return newArray;
	}
 
	/**
	 * The OK button has no handler, so pressing it only closes the dialog.
	 */
	public void showAlertDialog(String title, String message) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(Lang.value("{@button.OK@}"), null);
		alertDialog.show();

	}
	
	/**
	 * Each click shares with contentTitle plus a line separator as title and content as text,
	 * passing which as the row index into the parallel arrays.
	 */
	private void showShareManagerAlertDialog(String title, ListAdapter listItems) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setAdapter(listItems, new DialogInterface.OnClickListener() {
        	
                public void onClick(DialogInterface dialog, int which) {
                	
                	String title = shareData.get("contentTitle").toString() + System.getProperty("line.separator");
        			String message = shareData.get("content").toString();
                	share(title, message, which, null);
                	
                }
                
        });
        
        alertDialog.setNeutralButton(Lang.value("{@button.Cancel@}"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        
        alertDialog.show();

	}

	public File myImageFile;
	/**
	 * Fetches the image URL held in filePath and, on success, saves the bitmap as PNG under
	 * cacheImage/imageName.png in the app's external files folder, the path shareDataIntent
	 * attaches later. Errors, progress and save results are ignored, so a failed download just
	 * leaves no file.
	 */
	private void imageUrlDownload() {

		BasicImageDownloader downloader = new BasicImageDownloader(new BasicImageDownloader.OnImageLoaderListener() {
        	
            @Override
            public void onError(BasicImageDownloader.ImageError error) {
            	
                
            }
 
            @Override
            public void onProgressChange(int percent) {
            	
                
            }
 
            @Override
            public void onComplete(Bitmap result) {
                
            	/*
                 * Save the image to the disk.
                 */

                 Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                 File cacheFolder = IkeaApplication.getInstance().getExternalFilesDir("cacheImage");
                 
                 myImageFile = new File(cacheFolder,
                         getImageName() + "." + compressFormat.name().toLowerCase());
                 BasicImageDownloader.writeToDisk(myImageFile, result, new BasicImageDownloader.OnBitmapSaveListener() {
                    public void onBitmapSaved() {
 
                    }
 
                    @Override
                    public void onBitmapSaveError(BasicImageDownloader.ImageError error) {
                    	
                    }
                 }, compressFormat, true);
             
            }
            
    	});
		
		downloader.download(getFilePath(), true);

	}

	public void setFilePath(String filePath) {
		
		this.filePath = filePath;
		
	}
	
	/**
	 * Holds the image URL taken from shareData, not a local path.
	 */
	public String getFilePath() {
		
		return this.filePath;
		
	}
	
	/**
	 * The name is both the downloaded file's name and the one shareDataIntent looks up, so both
	 * must see the same value.
	 */
	public void setImageName(String imageName) {
		
		this.imageName = imageName;
		
	}
	
	public String getImageName() {
		
		return this.imageName;
		
	}
	
}
