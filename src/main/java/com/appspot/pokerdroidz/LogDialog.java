/*
 * Shows one poker hand at a time from the current game's saved log file. onStart reads the whole
 * file and builds one spinner entry per hand, holding its hand label, seat 8's hole cards and the
 * pot total. It then selects the last entry. Choosing an entry parses the hand number from its
 * label; if that number changed, a background thread rereads the file and turns only that hand's
 * records into readable text. That text is posted back to the UI thread, which shows it and closes
 * the progress dialog. Both readers open log<gameId % 10>.pkr, the same name the log writer
 * appends to.
 */
package com.appspot.pokerdroidz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appspot.pokerdroidz.ai.Card;
import com.appspot.pokerdroidz.ai.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogDialog extends Dialog
{
private PokerGameController game;
private Resources resources = null;
private Context context = null;

private DialogInterface.OnDismissListener dismissListener = null;

private Spinner spinner = null;
private ArrayAdapter<String> adapter = null;
private ArrayList<String> lines;
private ProgressDialog progressDialog = null;
private Thread logThread;
/**
 * Holds the spinner entry count after onStart, then the selected hand number once the spinner
 * listener sets it; loadLog matches DHA records against it.
 */
private int handNumber = 0;
/**
 * A selection equal to this value starts no reload, so picking the same hand again does not reread
 * the file.
 */
private int lastHandNumber = 0;
/**
 * Written by the worker thread in loadLog and read by updateLogRunnable on the UI thread.
 */
private String logText;

	// Create runnable for posting
	private Runnable updateLogRunnable = new Runnable() {
	    // Runs on the UI thread. Empty text leaves the previous view content, but the progress
	    // dialog is still dismissed and the worker reference cleared.
	    public void run() {
	    	if ((logText != null) && (logText.length() > 0)) {
	    		((TextView) findViewById(R.id.text_log)).setText(logText);
	    		((ScrollView) findViewById(R.id.scroll_log)).fullScroll(ScrollView.FOCUS_DOWN);
	    	}
	    	logThread = null;
	    	progressDialog.dismiss();
	    }
	};

	/**
	 * Only its run method is used; the spinner listener passes an instance as the Runnable of a
	 * separately named thread.
	 */
	private class LogThread extends Thread {
	    public void run() {
	    	loadLog();
	    }
	};

	public LogDialog(Context context, DialogInterface.OnDismissListener dismissListener)
	{
		super(context);
		this.context = context;
		this.resources = context.getResources();
		this.dismissListener = dismissListener;
		this.setOnDismissListener(this.dismissListener);
		game = PokerGameController.getInstance();
	}

	/**
	 * Seats are stored zero-based and shown one-based, so seat 2 becomes "<name> (3) " with a
	 * trailing space for the text that follows.
	 */
	private String seatLabel(int seat)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(game.getPlayerName(seat));
		sb.append(" (");
		sb.append(seat+1);
		sb.append(") ");
		return sb.toString();
	}

	/**
	 * Expects at least three characters: the first is the suit digit and the next two the rank,
	 * e.g. "112" gives suit 1 and rank 12.
	 */
	private String parseCard(String card)
	{
		Card c = new Card();
		
		c.suit = Integer.parseInt(card.substring(0, 1).trim());
		c.rank = Integer.parseInt(card.substring(1, 3).trim());
		
		return c.toString();
	}
	
	private void loadLog() 
	{
		// thisHand turns on at the matching DHA line and stays on, so every following line is
		// rendered until handOver is set by a DHD record.
		boolean thisHand = false;
		boolean handOver = false;
		FileInputStream fis = null;
		
		// Read the selected hand from the saved log file
		game.flushMessages();
		try
	 	{
	 		// Game id 23, for example, reads log3.pkr, so only the last ten games map to distinct
	 		// files.
	 		fis = context.openFileInput("log" + Integer.toString(game.getGameId() % 10) + ".pkr");
	 		
	 		DataInputStream in = new DataInputStream(fis);
	 		
	 		BufferedReader br = new BufferedReader(new InputStreamReader(in), 32768);
			String strLine;
			StringBuilder sb = new StringBuilder();
				
			// The handOver check comes after readLine, so reading stops on the line following the
			// one that held DHD.
			while (((strLine = br.readLine()) != null) && (!handOver))
			{
				if (strLine.length() > 0)
				{
					// A DHA line carries the hand number between the code and the first comma;
					// "DHA12,..." yields 12.
					if ((!thisHand) && (strLine.substring(0, 3).equals("DHA")))
					{
						int handLength = strLine.indexOf(",");
						int thisHandNumber = Integer.parseInt(strLine.substring(3, handLength));
						if (thisHandNumber == handNumber)
						{
							thisHand = true;
						}
					}
			
					if (thisHand == true)
					{
						// Each comma-separated token is one record; only tokens starting with D
						// are rendered, by their three-letter code.
						StringTokenizer st = new StringTokenizer(strLine, ",");
						while (st.hasMoreTokens())
						{
							String token = st.nextToken();
							
							if (token.substring(0, 1).equals("D"))
							{
								// Parsed for every D record, including those whose digit here is
								// really part of a hand number or an amount. Any token shorter
								// than four characters or with a non-digit here throws, which ends
								// the read via the catch below.
								int seat = Integer.parseInt(token.substring(3, 4));
								String card_1 = "";
								String card_2 = "";
								String card_3 = "";
								
								if (token.substring(0, 3).equals("DHA"))
								{
									// Hand, ante-level and blind records put their value right
									// after the code; seat-based records put a seat digit at index
									// 3 and the value from index 4.
									int hand = Integer.parseInt(token.substring(3, token.length()));
									sb.append("***" + resources.getText(R.string.hand) + ": " + hand + "\n");
								}
								else if (token.substring(0, 3).equals("DAL"))
								{
									int ante = Integer.parseInt(token.substring(3, token.length()));
									sb.append(resources.getText(R.string.ante) + ": " + ante + "   ");
								}
								else if (token.substring(0, 3).equals("DSL"))
								{
									int small = Integer.parseInt(token.substring(3, token.length()));
									sb.append(resources.getText(R.string.small) + " " + resources.getText(R.string.blind) + ": " + small + "   ");
								}
								else if (token.substring(0, 3).equals("DBL"))
								{
									int big = Integer.parseInt(token.substring(3, token.length()));
									sb.append(resources.getText(R.string.big) + " " + resources.getText(R.string.blind) + ": " + big + "\n");
								}
								else if (token.substring(0, 3).equals("DDE"))
								{
									sb.append(resources.getText(R.string.dealer) + ": " + seatLabel(seat) + "\n");
								}
								else if (token.substring(0, 3).equals("DAN"))
								{
									int ante = Integer.parseInt(token.substring(4, token.length()));
									if (ante > 0) {sb.append(seatLabel(seat) + resources.getText(R.string.ante) + " " + ante + "\n");}
								}
								else if (token.substring(0, 3).equals("DPA"))
								{
									// The action code is two characters after the seat digit, so
									// "DPA203150" is seat 2, action 3, amount 150. Unlisted codes
									// write only the newline.
									int action = Integer.parseInt(token.substring(4, 6));
									
									switch(action)
									{
										case 0:
											sb.append(seatLabel(seat) + resources.getText(R.string.checks));
											break;
											
										case 2:
											sb.append(seatLabel(seat) + resources.getText(R.string.calls));
											break;
											
										case 3:
											sb.append(seatLabel(seat) + resources.getText(R.string.bets));
											if (token.length() > 6)
											{
												int amount = Integer.parseInt(token.substring(6, token.length()));
												sb.append(" " + amount);
											}
											break;
											
										case 5:
											{
												sb.append(seatLabel(seat) + resources.getText(R.string.mucks));
												break;
											}
											
										case -1:
											sb.append(seatLabel(seat) + resources.getText(R.string.folds));
											break;
											
										default:
											break;
									}
									sb.append("\n");
								}
								else if (token.substring(0, 3).equals("DFL"))
								{
									// Flop cards follow the code directly as three 3-character
									// fields with no seat digit.
									card_1 = parseCard(token.substring(3, 6).trim());
									card_2 = parseCard(token.substring(6, 9).trim());
									card_3 = parseCard(token.substring(9, 12).trim());
									
									sb.append("* " + resources.getText(R.string.flop) + " ");
									sb.append(card_1 + " ");
									sb.append(card_2 + " ");
									sb.append(card_3 + "\n");
								}
								else if (token.substring(0, 3).equals("DTU"))
								{
									card_1 = parseCard(token.substring(3, 6).trim());
									
									sb.append("* " + resources.getText(R.string.turn) + " ");
									sb.append(card_1 + "\n");
								}
								else if (token.substring(0, 3).equals("DRI"))
								{
									card_1 = parseCard(token.substring(3, 6).trim());
									
									sb.append("* " + resources.getText(R.string.river) + " ");
									sb.append(card_1 + "\n");
								}
								else if (token.substring(0, 3).equals("DSH"))
								{
									sb.append("* " + resources.getText(R.string.showdown) + "\n");
								}
								else if (token.substring(0, 3).equals("DMU"))
								{
									sb.append(seatLabel(seat) + resources.getText(R.string.mucks) + "\n");
								}
								else if ((token.substring(0, 3).equals("DSC")) || (token.substring(0, 3).equals("DDR")))
								{
									// Shown cards follow the seat digit as two 3-character fields.
									card_1 = parseCard(token.substring(4, 7).trim());
									card_2 = parseCard(token.substring(7, 10).trim());
									
									sb.append(seatLabel(seat) + resources.getText(R.string.shows) + " ");
									sb.append(card_1 + " ");
									sb.append(card_2 + "\n");
								}
								else if (token.substring(0, 3).equals("DWI"))
								{
									int winnings = Integer.parseInt(token.substring(4, token.length()));
									sb.append(seatLabel(seat) + resources.getText(R.string.wins) + " " + winnings + " " + resources.getText(R.string.chips) + "\n");
								}
								else if (token.substring(0, 3).equals("DHD"))
								{
									sb.append("***" + resources.getText(R.string.hand) + " " + resources.getText(R.string.over) + "\n");
									// Tokens after DHD on the same line are still processed, since
									// only the outer loop tests handOver.
									handOver = true;
								}
							}
						}
					}
				}
			}
			
			// Reached only if the whole read succeeded. After an exception logText keeps its
			// previous value, and the runnable below still runs.
			logText = sb.toString();
			br.close();
			in.close();
	 	}
	 	catch (Exception e)
	 	{
	 		Logger.error(getClass().getName(), e.toString());
	 	}
	 	finally
	 	{
	 		if (fis != null)
	 		{
	 			try
	 			{
	 				fis.close();
	 			}
	 			catch (IOException e)
	 			{
	 				Logger.error(getClass().getName(), e.toString());
	 			}
	 		}
	 	}		
		
		// Post runnable to UI thread, who is displaying the log
		((Activity) context).runOnUiThread(updateLogRunnable);
	}
	  
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    // The spinner, its listener and the progress dialog are set up here, before onStart fills
	    // the spinner and triggers the first load.
	    setContentView(R.layout.log);
	    
	    // Set the title, ckeck buttons
	    setTitle(resources.getText(R.string.dialog_log_title));
	    ((Button) findViewById(R.id.button_log_ok)).setOnClickListener(new OkButtonListener());
	    ((Button) findViewById(R.id.button_log_settings)).setOnClickListener(new SettingsButtonListener());	    
	    
	   	// Set spinner listener
	    spinner = (Spinner) findViewById(R.id.spinner_log);
	    spinner.setOnItemSelectedListener(new SpinnerListener());
	    
	    // Create progress dialog
	    progressDialog = new ProgressDialog(context);
	    progressDialog.setTitle(resources.getText(R.string.dialog_progress_wait));
	    progressDialog.setMessage(resources.getText(R.string.dialog_progress_loading));
	  }

	private class OkButtonListener implements android.view.View.OnClickListener
	{
		public void onClick(View v) 
		{			
			// Closing also fires the dismiss listener passed to the constructor.
			dismiss();
		}
	}
	
	private class SettingsButtonListener implements android.view.View.OnClickListener
	{
		public void onClick(View v) 
		{			
			// After the dialog closes, a 100 ms delay passes before the controller transition and
			// the options menu call. The context must be a PokerdroidzActivityHoldem.
			dismiss();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					game.requestTransition(1101);
					((PokerdroidzActivityHoldem) context).openOptionsMenu();					
				}
			}, 100L);
		}
	}

	private class SpinnerListener implements android.widget.AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int index, long id)
		{
			try
			{
				TextView tv = (TextView) view;
				// Labels look like "H007 ...", so characters 1 to 3 give 7. Entries with an empty
				// label throw here, and the dialog is closed.
				handNumber = Integer.parseInt(tv.getText().toString().substring(1, 4));
				
				if (lastHandNumber != handNumber)
				{				 	
				  	LogThread lt = new LogThread();
		 	    	// The thread is started before the progress dialog is shown; the runnable
		 	    	// dismisses that dialog on the UI thread when loading ends.
		 	    	logThread = new Thread(null, lt, "LogRunner");
		 	    	logThread.start();
		 	    	
		 	    	progressDialog.show();
		 	    	lastHandNumber = handNumber;
				}
			}
			catch (Exception e)
			{
				// Probably empty hand number
				dismiss();
			}
		}

		public void onNothingSelected(AdapterView<?> parent)	{}
	}
	
    /**
     * The entry list is rebuilt each time the dialog starts, so hands logged since the last
     * showing appear.
     */
    @Override
    public void onStart() 
	{
	 	 FileInputStream fis = null;
	 	 String holeCards;
	 	 // Counts entries locally and is copied into the field only when parsing finishes without
	 	 // an exception.
	 	 int handNumber = 0;
	 	 
		lines = new ArrayList<String>();
		logText = "";
		game.flushMessages();
    	
    	// Read hole cards from saved log file and display them in list
		try
	 	{
			String winners = null;
			String handLabel = null;
			int totalPot = 0;
			
			fis = context.openFileInput("log" + Integer.toString(game.getGameId() % 10) + ".pkr");
			
			DataInputStream ds = new DataInputStream(fis);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(ds), 32768);
		    String strLine;
			
			while ((strLine = br.readLine()) != null)
			{ 
				 StringTokenizer st = new StringTokenizer(strLine, ",");
				 while (st.hasMoreTokens())
				 {
					 String token = st.nextToken();
					 
					 // A token shorter than three characters throws; the catch keeps the entries
					 // built so far, and they are still shown.
					 if (token.substring(0, 3).equals("DHA"))
					 {
						 int handNum = Integer.parseInt(token.substring(3, token.length()));
						 // Hand 7 becomes "H007 "; the label waits until a PHC8 record completes
						 // the entry.
						 handLabel = "H" + String.format("%03d", handNum) + " ";
					 }
					 else if (token.substring(0, 3).equals("DWI"))
					 {
						 int id = Integer.parseInt(token.substring(3, 4));
						 
						 if (winners == null)
						 {								 
							 winners = seatLabel(id);
						 }
						 else
						 {
							 winners = winners + seatLabel(id);
						 }
					 }
					 else if (token.substring(0, 3).equals("DPT"))
					 {
						 // Pot records add up until the next PHC8 record, so each entry shows the
						 // total for its hand.
						 int potValue = Integer.parseInt(token.substring(3, token.length()));
						 totalPot = totalPot + potValue; 
					 }
					 else if (token.substring(0, 4).equals("PHC8"))
					 {
						 String line = null;
						 String card_1 = "";
						 String card_2 = "";

						 card_1 = parseCard(token.substring(4, 7).trim());
						 card_2 = parseCard(token.substring(7, 10).trim());
						 line = (card_1 + " " + card_2 + " ");
						 line = handLabel + line + resources.getText(R.string.pot) + " " + totalPot;
						 lines.add(line);
						 handNumber ++;
						 handLabel = "";
						 totalPot = 0; 
					 }
				 }
			}
			
			// A hand that has a label but no PHC8 record yet gets an entry from the controller's
			// current hole cards for seat 8, without a pot figure.
			if ((handLabel != null) && (handLabel.equals("") == false))
			{
				 String line = null;
				 
				 holeCards = game.getHoleCards(8);
				 String card_1 = parseCard(holeCards.substring(0, 3).trim());
				 String card_2 = parseCard(holeCards.substring(3, 6).trim());
				 
				 line = handLabel + card_1 + " " + card_2;
				 lines.add(line);
				 handNumber ++;
			}
			
			this.handNumber = handNumber;				
			br.close();
			ds.close();
	 	}
	 	catch (Exception e)
	 	{
	 		Logger.error(getClass().getName(), e.toString());
	 	}
		finally
	 	{
			if (fis != null)
			{
				try
    			{
					fis.close();
    			}
    			catch (IOException e)
    			{
    				Logger.error(getClass().getName(), e.toString());
    			}     			
			}
	 	}
		
		// Fill spinner and select the last hand
	    spinner = (Spinner) findViewById(R.id.spinner_log);
	    adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lines);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    	
	    spinner.setAdapter(adapter);
	    // The pre-decrement turns the count into the last index; five entries select index 4. The
	    // selection listener then loads that hand.
	    spinner.setSelection(--handNumber);
	        
   }
}
