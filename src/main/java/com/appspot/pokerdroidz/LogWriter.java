package com.appspot.pokerdroidz;

import android.content.Context;

import com.appspot.pokerdroidz.ai.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Appends game log text to one of ten files, log0.pkr to log9.pkr, chosen by a number modulo 10.
 */
public class LogWriter 
{
	private OutputStreamWriter out;
	private FileOutputStream fos;
	private PokerGameController game;
	
	Context context = null;
		
	public LogWriter(Context context)
	{
		this.context = context;
		game = PokerGameController.getInstance();
	}
	
	/**
	 * Closes any open file first, so only one writer is ever open. MODE_APPEND keeps the earlier
	 * content.
	 */
	private void openFile(int log)
	 {
		 close();
		 
		 try 
		 {
			 fos = context.openFileOutput("log" + Integer.toString(log) + ".pkr", Context.MODE_APPEND);
			 out = new OutputStreamWriter(fos);
		 }
		 catch(IOException e)
		 {
			 Logger.error(getClass().getName(), "Open Error " + e.getMessage());
		 }		 
	 }
	 
	 public void close()
	 {
		 try
		 {
			 if (out != null) 
			 {
				 out.flush();
				 out.close();
				 out = null;
			 }			 
		 }
		 catch (IOException e)
		 {
			 Logger.error(getClass().getName(), "Close Error " + e.getMessage());
			 try { fos.close(); } catch (IOException e2) { }
			 out = null;
		 }				 
	 }

	/**
	 * For example, 23 selects log3.pkr, the same file as 13 and 33.
	 */
	public void selectLog(int gameId)
	{
		openFile(gameId % 10);
	}
	
	 /**
	  * Opens the file on first use and flushes every write so LogDialog can read it. After a
	  * failed write the file is closed and the next write reopens it. A write is dropped when the
	  * file cannot be opened.
	  */
	 public void write(String s)
	 {
		 	try
			{
		 		if (out == null) {openCurrentLog();}
		 		if (out == null) {return;}
		 		out.append(s);
		 		out.flush();
			}
			catch (IOException e)
			{
				 Logger.error(getClass().getName(), "Write Error " + e.getMessage());
				 close();
			};	 
	 }

	public void openCurrentLog()
	{
		selectLog(game.getGameId());
	}
	
	public void resetLog(int gameId)
	{
		// Deleting first means the append-mode reopen starts with an empty file.
		context.deleteFile("log" + Integer.toString(gameId % 10) + ".pkr");
		selectLog(gameId);
	}
}
