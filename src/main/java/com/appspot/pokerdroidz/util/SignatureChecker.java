/*
 * Reports whether the running app looks altered. A package name or installer other than the
 * expected ones counts as suspicious, as does a signing certificate whose SHA-1 hex matches no
 * expected value. An unmatched signature forces true, while a matched one defers to the source
 * check. Outside release builds, which are detected by a reflective method lookup, the result is
 * always false.
 */
package com.appspot.pokerdroidz.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SignatureChecker {

	public static boolean isTampered(Context con) {
		boolean result = false;
		boolean isSigned = true;
		
		// suspicious if not the original package or not installed from the store
		boolean wrongSource = con.getPackageName().compareTo("com.appspot.pokerdroidz") != 0;
		
		String installedBy = con.getPackageManager()
                .getInstallerPackageName("com.appspot.pokerdroidz");
		String whitelist = "com.android.vending";
		// An unknown (null) installer counts the same as a non-matching one.
		if (installedBy == null) {
			wrongSource = true;
		} else if (installedBy.compareTo(whitelist) != 0) {
			wrongSource = true;
		}
		
		isSigned = hasValidSignature(con);
        if(isSigned) {
        	result = wrongSource;
        } else {
    		result = true;
    	}
        
        //Only check when release build
        if(isReleaseBuild() == false) {
        	result = false;
        }
        
		return result;
	}
	
	public static boolean hasValidSignature(Context context) {

		boolean isSigned = false;
		
	    try {
	        PackageInfo pi = context.getPackageManager().getPackageInfo(
	        		context.getPackageName(), PackageManager.GET_SIGNATURES);

	        // One matching certificate is enough, and any lookup or hashing failure leaves the
	        // result false.
	        for (Signature signature : pi.signatures) {
	            if ("5222641F677E9D79DF4FD859F42D7CDD997E751F".equals(sha1Hex(signature.toByteArray()))) {
	                isSigned = true;
	            }
	        }
	    } catch (Exception ignored) {
	        // we will interpret this as = false
	    }
	    
	    return isSigned;
	}

	public static String sha1Hex(byte[] cert) {

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1", "BC");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		digest.update(cert);
		// Yields 40 uppercase hex characters for the 20-byte digest, the form compared in
		// hasValidSignature.
		return toHex(digest.digest());
		
	}
	
	public static boolean isReleaseBuild() {
		
		// Release is reported when the named public method can't be found or access to it is
		// refused; a successful lookup means a non-release build.
		boolean releaseBuild = false;
		try
		{
		    // This method will not exist in the minified code
		    SignatureChecker.class.getMethod("minificationRemovesThis", (Class[])null);
		    releaseBuild = false;
		}
		catch(NoSuchMethodException e)
		{
			releaseBuild = true;
		}
		catch(SecurityException e)
		{
			releaseBuild = true;
		}

		return releaseBuild;
	}

	public static String toHex(byte[] bytes) {
		char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] result = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble comes first, so byte 0x3A gives '3' then 'A'; masking with 0xFF
			// stops sign extension for negative bytes.
			result[(i * 2)] = hex[((bytes[i] & 0xFF) >>> 4)];
			result[(i * 2 + 1)] = hex[(bytes[i] & 0xF)];
		}
		return new String(result);

	}
}
