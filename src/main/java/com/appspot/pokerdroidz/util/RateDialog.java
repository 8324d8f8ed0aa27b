package com.appspot.pokerdroidz.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
* Counts the launches of the app in SharedPreferences. Once the app was launched at least
* LAUNCHES_UNTIL_PROMPT times and DAYS_UNTIL_PROMPT days have passed since the first launch,
* a dialog with three options is shown.
* Rate: open the app Market, dismiss the dialog and never ask again.
* Remind me later: dismiss the dialog.
* No, thanks: dismiss the dialog and never ask again.
*/
public class RateDialog {
	
	/**
	 * Every call counts as a launch, even when no dialog follows. Once dontshowagain is set, the
	 * counter stops.
	 */
	public static void showIfDue(Context mContext) {
		final int LAUNCHES_UNTIL_PROMPT = 5;
        final int DAYS_UNTIL_PROMPT = 5;
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0); 
        if (prefs.getBoolean("dontshowagain", false)) { return ; } 
         
        SharedPreferences.Editor editor = prefs.edit(); 
         
        // Increment launch counter 
        long launch_count = prefs.getLong("launch_count", 0) + 1; 
        editor.putLong("launch_count", launch_count); 
 
        // Get date of first launch 
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0); 
        // A stored 0 means no first launch has been recorded, so the current time is stored now.
        if (date_firstLaunch == 0) { 
                date_firstLaunch = System.currentTimeMillis(); 
                editor.putLong("date_firstlaunch", date_firstLaunch); 
        } 
         
        // Wait at least n days before opening 
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) { 
                // 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, computed in int. More than 24 days
                // would overflow before the value is widened to long.
                if (System.currentTimeMillis() >= date_firstLaunch +  
                                (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) { 
                	// Once both limits are met, the dialog appears on every launch until Rate or
                	// No, thanks is chosen.
                	showDialog(mContext, editor);
                } 
        } 
         
        // The launch count is committed right away. The buttons commit dontshowagain later through
        // the same editor.
        editor.commit();
	}
	
	/**
	 * editor may be null. In that case the Rate and No, thanks buttons only dismiss the dialog and
	 * the choice is not stored.
	 */
	public static void showDialog(
			final Context mContext,
			final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + "PokerDroidz");
	
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
	
        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + "PokerDroidz" + ", " +
                        "please take a moment to rate it. Thanks for your support!");
        tv.setWidth(300);
        tv.setPadding(15, 15, 15, 15);
        ll.addView(tv);
	
        Button b1 = new Button(mContext);
        b1.setText("Rate " + "PokerDroidz");
        b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { 
                        if (editor != null) { 
                                editor.putBoolean("dontshowagain", true); 
                                editor.commit(); 
                        } 
                        dialog.dismiss(); 
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,  
                                        Uri.parse("market://details?id=com.appspot.pokerdroidz"))); 
                } 
        }); 
        ll.addView(b1); 
 
        Button b2 = new Button(mContext); 
        b2.setText("Remind me later"); 
        b2.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View v) { 
                        dialog.dismiss(); 
                } 
        }); 
        ll.addView(b2); 
 
        Button b3 = new Button(mContext); 
        b3.setText("No, thanks"); 
        b3.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View v) { 
                        if (editor != null) { 
                                editor.putBoolean("dontshowagain", true); 
                                editor.commit(); 
                        } 
                        dialog.dismiss(); 
                } 
        }); 
        ll.addView(b3); 
 
        dialog.setContentView(ll); 
        dialog.show();
	}
}
