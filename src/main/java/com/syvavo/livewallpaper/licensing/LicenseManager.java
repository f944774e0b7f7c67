/*
 * Records this app's license status in the license database through dbLicenseAdapter, as one of
 * "legal", "illegal" or "unchecked". The constructor first checks for an active network. With one,
 * it builds a LicenseChecker whose ServerManagedPolicy scrambles its cached data with AES, keyed
 * from the salt array, the package name and the device ANDROID_ID, and starts a check. The checker
 * later calls back into the inner callback, which writes "legal" or "illegal". Without a network,
 * "unchecked" is written at once. Each write opens the adapter, sets the state and closes it
 * again.
 */
package com.syvavo.livewallpaper.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.syvavo.livewallpaper.db.dbLicenseAdapter;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseManager {

	// Salt for the AESObfuscator; fill with random bytes
	private static final byte[] obfuscatorKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Kept because the callback builds its own adapter from this context after the constructor has
	 * returned.
	 */
	Context context;
	/**
	 * Shared by the constructor and the callback, and replaced by a new adapter on every write.
	 */
	dbLicenseAdapter licenseDb;
	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker; 
	
	/**
	 * Either starts an asynchronous check or writes "unchecked". It never does both.
	 */
	public LicenseManager(Context ctx) {
		this.context = ctx;
		if (isNetworkAvailable() == true) {
			
			// The device ID goes into the AES key, so cached policy data only decodes on this
			// device for this package.
			String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
	
			// Library calls this when it's done.
			licenseCallback = new MyLicenseCheckerCallback();
			// Construct the LicenseChecker with a policy.
			licenseChecker = new LicenseChecker(ctx, new ServerManagedPolicy(ctx,new AESObfuscator(LicenseManager.obfuscatorKey, ctx.getPackageName(), android_id)),
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlpgcuQ2d4MCTYfNFHX9pokOw059zI6FxNKH1HNgyGipyQwu0ZrRNzqfa9ll4ctxB+nVJxPJmJLk9ImX9hlLYv9LwWbu9lZztnCv3l3MEGkSJUsbGuF9OUvq2SAhbpohYj1moYn1XkOWN3+OTXarq2Sgujk8604Pt3/hJJRHqdaJo1/P30jUg+ivEKGm0pBsE5d/W5kFNkdu3ujWzKXJMZHDDW10fpV1/NpDTU9cT+GlFUvWFV9/GZDT0pYW8J+L1NMbZOJsDG8ebgDP73IKVaapoAAHOYhe51MzVQBNF13x2moxInlqIkKcLakDzXBdM54wCM3uFrBQ+V+H/TcggIwIDAQAB"
			);
			// Only reached in the network branch, after licenseChecker has been assigned.
			checkLicense();
			
		}
		else {
			
			//setting "unchecked" if network unavailable
			licenseDb = new dbLicenseAdapter(ctx);
			licenseDb.open();
			licenseDb.setState("unchecked");
			licenseDb.close();
			
		}
		
	}
    
    /**
     * Requires licenseChecker, which only the network branch of the constructor sets. On an
     * instance built offline this call dereferences null.
     */
    public void checkLicense() {        
        // Initiate LicenseCheck
        licenseChecker.checkAccess(licenseCallback);
    }
	
    /**
     * The LicenseChecker calls this after checkAccess, and the calls can arrive after construction
     * has finished.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(final int policyReason) {
        	licenseDb = new dbLicenseAdapter(context);
			licenseDb.open();
			System.out.println("VVVVVVV OPEN IN LEGAL");
			licenseDb.setState("legal");
			System.out.println("VVVVVVV Current State: legal");
			System.out.println("VVVVVVV CLOSE IN LEGAL");
			licenseDb.close();           
        }

        @Override
        public void applicationError(int errorCode) {
        	// Errors are only printed and leave the stored state unchanged. A code not matched
        	// here prints nothing.
        	if (LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_CHECK_IN_PROGRESS");
        	else if (LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_INVALID_PACKAGE_NAME");
        	else if (LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_INVALID_PUBLIC_KEY");
        	else if (LicenseCheckerCallback.ERROR_MISSING_PERMISSION == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_MISSING_PERMISSION");
        	else if (LicenseCheckerCallback.ERROR_NON_MATCHING_UID == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_NON_MATCHING_UID");
        	else if (LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED == errorCode)
        		System.out.println("VVVVVVV APPLICATION ERROR!!!!  => ERROR_NOT_MARKET_MANAGED");
        }

        @Override
        public void dontAllow(int policyReason) {
	    licenseDb = new dbLicenseAdapter(context);
			licenseDb.open();
			System.out.println("VVVVVVV OPEN IN ILLEGAL");
			licenseDb.setState("illegal");
			System.out.println("VVVVVVV Current State: illegal");
			System.out.println("VVVVVVV CLOSE IN ILLEGAL");
			licenseDb.close();        	
        }
    }
    
    /**
     * Treats any non-null active NetworkInfo as available. Whether that network is actually
     * connected is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
