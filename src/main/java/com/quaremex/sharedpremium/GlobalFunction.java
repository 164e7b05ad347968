/*
 * Static helpers shared across the app: a connectivity check, a byte-count formatter,
 * soft-keyboard hiding and detection of an installed browser. None keeps state; each call works
 * only from its arguments and system services.
 */
package com.quaremex.sharedpremium;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;

public class GlobalFunction {
	
	public static final String SERVICE_NAMESPACE = "http://api.soap.shared.pmstation.com/";
	public static final String SERVICE_URL = "http://api.4shared.com/jax2/DesktopApp";
	
	/**
	 * Returns false when there is no active network; a network that is still connecting counts as
	 * online.
	 */
	public static boolean isOnline(FragmentActivity fragmentActivity) {
		ConnectivityManager cm = (ConnectivityManager)
		fragmentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Picks the unit from the base-1024 logarithm: 1536 gives 1.06, so group 1 and "1.5 KB"; 500
	 * gives group 0 and "500 B"; zero or a negative size returns "0".
	 */
	public static String readableFileSize(long size) {  
	    if(size <= 0) return "0";  
	    String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };  
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));  
	    String s = new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	    return s;
	}
	
	public static void HideKeyboard(Activity activity, View v){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	
	/**
	 * Returns the first package, in the fixed priority order, that is installed, or null when none
	 * of them is.
	 */
	public static String getBrowser(Context context){
		String[] browser = {"com.android.chrome","com.android.browser","org.mozilla.firefox","com.sec.android.app.sbrowser","com.sec.android.app.sbrowsertry","com.opera.browser","mobi.mgeek.TunnyBrowser","com.UCMobile.intl","com.ksmobile.cb","com.uc.browser.en","com.boatbrowser.free"};			
		String browsername = null; 
		for(int i=0;i< browser.length;i++){	
			if(isPackageInstalled(browser[i], context)) {	
			     browsername = browser[i];
			     break;
			}
		}
		return browsername;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case is returned as false.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
		   pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		   app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		   app_installed = false;
		}
		return app_installed ;
	}
}
