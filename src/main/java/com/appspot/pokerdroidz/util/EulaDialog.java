package com.appspot.pokerdroidz.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.appspot.pokerdroidz.PokerdroidzActivityHoldem;
import com.appspot.pokerdroidz.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Displays an EULA ("End User License Agreement") that the user has to accept
 * before using the application. The user's choice is stored in the
 * preferences and reported to the activity.
 */
public class EulaDialog {
	
    /**
     * Callback to notify user clicked accept
     */
    static interface AcceptListener {
        public void onAccept();
    }

    /**
     * Displays the EULA if necessary.
     *
     * @param activity The Activity showing the EULA
     * @param showLessVerbose If true, the EULA is not shown when it was
     *            already accepted
     * @return true if no dialog was shown
     */
    public static boolean showEula(
    		final Activity activity,
    		boolean showLessVerbose) {
    	
        // The choice is stored in the "pokerdroidz" preferences under "eula". With showLessVerbose
        // false, the dialog is shown even after acceptance.
        final SharedPreferences preferences = activity.getSharedPreferences("pokerdroidz",
                Activity.MODE_PRIVATE);
        
        final Resources resources = activity.getResources();
        
        boolean showAcceptDialog = true;
        
        if(showLessVerbose) {
        	showAcceptDialog = !preferences.getBoolean("eula", false);
        }
        
        if (showAcceptDialog) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resources.getText(R.string.eula_title));
            builder.setCancelable(true);
            builder.setPositiveButton(resources.getText(R.string.eula_accept), 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// The choice is committed before the activity is told, so the activity already
                	// sees "eula" set to true.
                	acceptEula(activity, preferences);
                    // Notify caller
                    if (activity instanceof AcceptListener) {
                        ((AcceptListener)activity).onAccept();
                    }
                }
            });
            builder.setNegativeButton(resources.getText(R.string.eula_refuse), 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    declineEula(activity, preferences);
                }
            });
            // Cancelling, for example with back, counts as declining.
            builder.setOnCancelListener(
            		new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	declineEula(activity, preferences);
                }
            });
            
            builder.setMessage(readTerms(activity));
            builder.create().show();
        }
        
        // True only when no dialog was shown. The dialog does not block, so the caller learns the
        // outcome only through the callbacks.
        return !showAcceptDialog;
    }

    /**
     * Stores the acceptance of the EULA in a package specific
     * {@link android.content.SharedPreferences}. This way it is remembered that
     * the user has already seen the EULA.
     * 
     * @param activity
     *            The activity to notify
     * @param preferences
     *            The SharedPreferences used to store the EULAs state
     */
    private static void acceptEula(Activity activity, SharedPreferences preferences) {
    	// The cast requires the activity to be PokerdroidzActivityHoldem, or a ClassCastException
    	// is thrown. AcceptListener is notified afterwards as well.
    	preferences.edit().putBoolean("eula", true).commit();
    	((PokerdroidzActivityHoldem) activity).onEulaAccepted();
    }

    /**
     * Unstores the acceptance of the EULA in a package specific
     * {@link android.content.SharedPreferences}.
     * 
     * @param activity
     *            The activity to notify
     * @param preferences
     *            The SharedPreferences used to store the EULAs state
     */
    private static void declineEula(Activity activity, SharedPreferences preferences) {
    	// Writing false also revokes an earlier acceptance, so a later showLessVerbose call shows
    	// the dialog again.
    	preferences.edit().putBoolean("eula", false).commit();
    	((PokerdroidzActivityHoldem) activity).onEulaDeclined();
    }

    /**
     * Reads the terms of the EULA from the terms.txt asset.
     *
     * @param context The context is need to resolve the asset
     * @return The terms of the EULA
     */
    private static CharSequence readTerms(Activity context) {
        // An IOException yields an empty message instead of an error. Each line gets a trailing
        // newline, and closeQuietly runs in finally on both paths.
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("terms.txt")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing if
     * 'closeable' is null.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
