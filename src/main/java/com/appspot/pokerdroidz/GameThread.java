package com.appspot.pokerdroidz;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import com.appspot.pokerdroidz.ai.Logger;
import com.appspot.pokerdroidz.ai.PokerTable;

/**
 * GameThread performs all the active work for the game.
 * The main run loop processes queued updates and responds to input from the user.
 * 
 * State and Graphics updates are synchronized to ensure that they do not collide.
 * 
 * Main Threads that jump in:
 * 
 * + UI Thread produces Events for
 *   + MenuEvent (menu related stuff)
 *   + Key
 *   + Touch/MotionEvent
 *   + FocusEvent (touch the screen - simulate moving the trackball)
 *  
 * 
 * @see PokerdroidzActivityHoldem
 * @see PokerGameController handles the logic of the game
 */

public class GameThread extends Thread {
	// Simple boolean is used to shut the thread down
	private volatile boolean running = false;              

	private PokerdroidzView view;                 // this view

	private SoundManager sounds;
	private SurfaceHolder holder;
	private PokerGameController state;
	private PokerdroidzActivityHoldem activity;

	/**
	 * Create the thread for the given view.
	 */
	public GameThread(PokerdroidzView view) {
		this.view = view;
		// All threads share the same controller instance, so its state is kept across thread
		// restarts.
		this.state = PokerGameController.getInstance();
		this.holder = view.getHolder();
		// The cast requires the view's context to be a PokerdroidzActivityHoldem, otherwise it
		// throws ClassCastException.
		this.activity = (PokerdroidzActivityHoldem) view.getContext();
	};

	//************************************************************
	// High-level PokerGame methods
	//************************************************************
	
	/**
	 * Move the focus - Which button to press if the user hits enter
	 * focus is an array position in the buttons array
	 * @param forward
	 */
	private void moveFocus(boolean forward) {
		boolean found = true;
		int focus = state.getFocus();
		int max = view.buttons.size() - 1;
		
		int tries = 0;
		// The index wraps at both ends. With four buttons max is 3, so forward from 3 goes to 0
		// and backward from 0 goes to 3. The tries counter ends the loop after max checks even if
		// no button is focusable, and then the focus is left unchanged.
		while (found == true) {
			// Increment or decrement the focus
			if (forward)
				focus = ((focus+1) > max ? 0 : focus + 1);
			else
				focus = ((focus-1) < 0 ? max : focus - 1);
			Logger.debug(getClass().getName(), "TAB - check " + focus);
			if (view.buttons.get(focus).isFocusable() == true) {
				Logger.debug(getClass().getName(), "TAB - OK ;-> " + focus);
				state.setFocus(focus);
				found = false;
			} 
			else {
				Logger.debug(getClass().getName(), "TAB - NO " + focus);
			}
			// Check to see when this is finished
			tries++;
			if (tries >= max) {
				found = false;
			}
		}
	};

	/**
	 * Load the sounds into the manager.  Start with the resource
	 */
	private void loadSounds() {
		// Load sounds (need access to the context)
		sounds = SoundManager.getInstance();
		sounds.init(view.getContext());
		
		// These ids are what playSound takes: 1 on resume, 2 on fold, 3 and 4 on bets, 7 on a win
		// and 8 on a loss.
		sounds.loadSound(1, R.raw.resume);
		sounds.loadSound(2, R.raw.cards);
		sounds.loadSound(3, R.raw.chips);
		sounds.loadSound(4, R.raw.knock);
		sounds.loadSound(5, R.raw.winhand);
		sounds.loadSound(6, R.raw.losehand);
		sounds.loadSound(7, R.raw.applause);
		sounds.loadSound(8, R.raw.donkey);
	}

	/**
	 * Execute State Transitions - Controller manages timing and triggers State transitions as needed
	 * There is a delay after some stuff  is displayed so you can see and process what happened.
	 * Then the state is advanced.
	 * 
	 * Actions within one of the transitions can cancel the transitions by pressing a button (ready for next hand)
	 */
	private void processTransition() {
		boolean inhibit = false;
		boolean cancelled = false;
		int code = state.getTransition();

		// Cancel a transition after the user presses a button to advance on
		if (state.isIdle() != true) {
			Logger.debug(getClass().getName(), "Controller - Complete or Cancel Transition " + code);
			cancelled = true;
		}
		switch (code) {
		case 1001:
			Logger.debug(getClass().getName(), "Process Activity Launch");
			break;
		case 1002:
			Logger.debug(getClass().getName(), "Process Activity Visible");
			// Sounds load only at this code, and playSound needs them loaded first.
			loadSounds();
			break;
		case 1003:
			Logger.debug(getClass().getName(), "Process Activity Resume");
			view.initGraphics();
			view.layoutGraphics();              // Layout the graphics on the screen
			break;
			
		case 1100:
			Logger.debug(getClass().getName(), "Process Ready");
			view.showInfoScreen();
			view.startGame();
			break;
		case 1101:
			Logger.debug(getClass().getName(), "Process Pause Screen");
			// Only an Error is caught here. A failed pause screen is logged and the loop carries
			// on.
			try {
				view.showInfoScreen();
				view.startGame();
			}
			catch (Error err) {
				Logger.info(getClass().getName(), "Unable to show Pause Screen, Error " + err.getMessage());
			}
			break;
		case 1102:
			inhibit = view.animateStart(cancelled);
			break;
		case 1103:
			Logger.debug(getClass().getName(), "Upgraded - wait to clear log");
			// This method runs on the game thread, so the dialog is posted to the main looper,
			// which is where Android dialogs must be shown, once on the state's first frame.
			final Handler h = new Handler(Looper.getMainLooper());
			Runnable r = new Runnable() {
				@Override
				public void run() {
					view.showDialog(6);
				}
			};
			if (state.getAnimStage() == 0) h.post(r);
			state.setAnimStage(1);
			// Nothing here requests another code, so this state is re-entered every frame until
			// something else calls requestTransition.
			inhibit = true;              // stay in this state
			break;
			
		case 1201:
			Logger.debug(getClass().getName(), "Process Resume");
			view.restoreScreen();
			this.playSound(1);
			break;
		case 1202:
			inhibit = view.animateFade(cancelled);
			break;
			
		case 1301:
			Logger.debug(getClass().getName(), "Process Tourney");
			break;

		case 1311:
			Logger.debug(getClass().getName(), "Process SYNC");
			// The 1311 code hands straight over to the 1101 pause screen.
			postTransition(1101);
			break;
			
		case 1351:
			Logger.debug(getClass().getName(), "Process Sitdown");
			inhibit = view.animateSitDown(cancelled);
			break;
			
		case 1401:
			Logger.debug(getClass().getName(), "Process Blinds");
			view.refreshTableState();
			break;
		case 1451:
			Logger.debug(getClass().getName(), "Process Blinds Anim");
			inhibit = view.animateBlinds(cancelled);
			break;

		case 1601:
			Logger.debug(getClass().getName(), "Process PreFlop");
			break;
		case 1701:
			Logger.debug(getClass().getName(), "Process Flop");
			view.showFlop();
			inhibit = view.animateShortPause(cancelled);
			break;
		case 1801:
			Logger.debug(getClass().getName(), "Process Turn");
			view.showTurn();
			inhibit = view.animateShortPause(cancelled); 
			break;
		case 1901:
			Logger.debug(getClass().getName(), "Process River");
			view.showRiver();
			inhibit = view.animateShortPause(cancelled); 
			break;

		case 3000:
			Logger.debug(getClass().getName(), "Process GetInput");
			if (state.isShowdownPending()) {
				// Immediate Fold for empty seats or if the hero folded before his turn
				state.setBet(-1);
				postTransition(3001);
			}
			else {
				// Player can interact now, so update the display
				view.refreshTableState();
				view.showPlayScreen();
			}
			break;
		case 3001:
			Logger.debug(getClass().getName(), "Process User Action");
			break;
		case 3002:		
			Logger.debug(getClass().getName(), "Animate User Action");
			// Wait a bit and give the user a chance to see the state
			inhibit = view.animateUserAction(cancelled);
			break;

		case 5000:
			Logger.debug(getClass().getName(), "Process Showdown");
			break;
		case 5001:
			Logger.debug(getClass().getName(), "Process Showdown Anim");
			inhibit = view.animateShowdown(cancelled); 
			break;
		case 5002:
			Logger.debug(getClass().getName(), "Process Showdown Anim (Final)");
			inhibit = view.animateShowdown(cancelled); 
			break;

		case 2000:
			inhibit = view.animateBetting(cancelled);
			break;
		case 8201:
			Logger.debug(getClass().getName(), "Process Win");
			view.showInfoScreen();
			this.playSound(7);
			break;
		case 8202:
			inhibit = view.animateWin(cancelled); 
			break;
		case 8301:
			Logger.debug(getClass().getName(), "Process Lose");
			view.showInfoScreen();
			this.playSound(8);
			break;
		case 8302:
			inhibit = view.animateLoseTourney(cancelled);
			break;

		case 8000:
			break;
			
		default:
			Logger.error(getClass().getName(), "processTransition (" + code + " not handled)" );
			break;
		}
		// When a handler sets inhibit, the controller is not advanced. Because run() calls this
		// method on every frame while state.getTransition() is not 1000, the same code is handled
		// again next frame until its animation returns false.
		if (inhibit != true) {
			// Advance to next state
			state.processTransition(code);
		}
	}
		
	/**
	 * Start a game: choose a new game, or pause and show the new game dialog
	 */
	private void startGame() {
		if (state.isGameOver()) {
			startChooseGame();
		}
		else {
			pauseAndShow(1);
		}
	}
	
	/**
	 * Pause the game and show a dialog
	 * @param id	dialog id
	 */
	private void pauseAndShow(int id) {
		// The pause is requested before the dialog opens, so the loop holds instead of moving on
		// while the dialog is up.
		postTransition(1101);	// Force a Pause right after this message is received
		view.showDialog(id);
	}
	
	/**
	 * Resume Hand - some operations need to pause the game
	 */
	private void resumeGame() {
		// This clears the flag that the pause menu item sets.
		state.setTourneyEnded(false);
		if (state.isGameOver())
			startGame();
		else
			postTransition(1201);
	}
			
	/**
	 * Look through list of actions and see if there is a match which is clickable
	 * If so, apply the actions
	 * @param action		ButtonID
	 */
	private void handleAction(int action) {
		// Buttons are matched by id, not by position. Each clickable match first sets the focus to
		// its list index, so keyboard focus follows the last action fired.
		for (ButtonSprite b: view.buttons) {
			if (b.getId() == action) {
				if (b.isClickable()) {
					Logger.debug(getClass().getName(), "***User Action ID:" + action);
					int iarrayidx = view.buttons.indexOf(b); 
					Logger.debug(getClass().getName(), "Action Set focus iarrayidx " + iarrayidx);
					state.setFocus(iarrayidx);

					switch (action) {
					case 100:		// show cards / continue
						if (state.isShowAd()) {
							state.setShowAd(false);
							activity.onAdDue();
						}
						else {
							// To continue - give user the buttons
							resumeGame();
						}
						break;
					case 101:		// options
						activity.openOptionsMenu();
						break;
						
					case 201:		// fold
						// Fast fold, or process an actual fold
						playSound(2);
						// When isFastFold() is true, the fold only resets the buttons and
						// status text and does not request 3001.
						if (state.isFastFold()) {
							state.setShowdownPending();
							view.setStatusText("Fast Fold");
							view.resetButtons();
						}
						else {
							if (state.isFastFoldEnabled()) {
								state.setShowdownPending();
							}
							// Both fold paths here and in case 3000 pass -1 as the bet before
							// requesting 3001.
							state.setBet(-1);
							postTransition(3001);
						}
						break;
					case 202:		// check or call the dealer's bet
						int dBet = state.getDealerBet();
						state.setBet(dBet);
						// A zero dealer bet is a check and plays the knock sound (4). A call plays
						// the chips sound (3).
						if (dBet == 0)
							playSound(4);
						else
							playSound(3);
						
						postTransition(3001);
						break;
					case 203:		// all-in
						playSound(3);
						postTransition(3001);
						break;
					case 204:		// hand log
						if (PokerTable.canLookUpMethods())
							resumeGame();
						else
							activity.showDialog(3);
						break;
					case 205:		// call amount
						view.showBottomButtons();
						int callamount = state.getCallAmount();
						state.setBet(callamount);
						view.updateChipsStatus();
						break;
					case 206:		// maximum bet
						view.resetBottomButtons();
						callamount = state.getMaxBet(8);
						state.setBet(callamount);
						view.updateChipsStatus();
						break;
					case 207:		// minimum raise
						callamount = state.getMinRaise(8); 
						state.setBet(callamount);
						view.updateChipsStatus();
						break;
					default:
						Logger.error(getClass().getName(), "***User Action ID:"+ action + " not handled");
						break;
					}
				}
				else {
					Logger.debug(getClass().getName(), "***User Action ID:"+ action + " ignored, button not clickable");
				}
			}
		}
	}

	//************************************************************
	// Thread Control Methods
	//************************************************************	

	/**
	 * Start the first tournament
	 */
	public void startTourney() {
		state.requestTransition(1301);	
	}

	/**
	 * A sound plays only when state.isSoundOn() is true.
	 */
	public void playSound(int sound) {
		// Only play when sound is switched on
		if (state.isSoundOn())
			sounds.play(sound);
	}
	
	public void setRunning(boolean value) {
		running = value;
	}

	/**
	 * Key pressed - consumed here, handled in handleKey
	 */
	boolean onKeyDown(int keyCode, KeyEvent msg) {
		// This does nothing but return true. Taking the holder lock makes it wait until the
		// current frame is finished.
		synchronized (holder) {
			return true;
		}
	}

	/**
	 * Touch Event
	 * 
	 * @param event
	 * @returns true if the event was an up, down or move
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		synchronized (holder) {
			float x = event.getX();
			float y = event.getY();
			int action = -1;
			int ix = (int) x;
			int iy = (int) y;

			// Only a finger lift fires a button. Down and move just move the focus, so dragging
			// across buttons highlights them without acting. Any other action returns false.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Logger.debug(getClass().getName(), "MotionEvent UP");
				// Check to see if it is over a button
				for (ButtonSprite b: view.buttons) {
					if (b.contains(ix, iy)) {
						action = b.getId();
						handleAction(action);
					}
				}
				handled = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE  ) {
				Logger.debug(getClass().getName(), "MotionEvent DOWN or MOVE");
				for (ButtonSprite b: view.buttons) {
					if (b.contains(ix, iy)) {
						int iaction = b.getId();
						onFocusEvent(iaction);
					}
				}
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Launch the game chooser
	 */
	public void startChooseGame() {
  	    Intent in = new Intent(activity, ChooseGameActivity.class);
	    activity.startActivityForResult(in, PokerdroidzActivityHoldem.REQUEST_CHOOSE_GAME);
	}
	
	/**
	 * Post Transition
	 * Transition will occur after this method is called.
	 * @param code
	 */
	public void postTransition(int code) {
		state.requestTransition(code);
	}

	//********************************************************************
	// Handle user input - Trackball and Menu Buttons
	//********************************************************************
	
	/**
	 * Keyboard event handler
	 */
	boolean handleKey(int keyCode, KeyEvent msg) {
		synchronized (holder) {
			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				Logger.warn(getClass().getName(), "***DR");
				moveFocus(true);							// Move the focus down for the next button
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				Logger.warn(getClass().getName(), "***UL");
				moveFocus(false);							// Move the focus up to the previous button
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				Logger.warn(getClass().getName(), "***Fire");
				// The value from state.getFocus() is used as the focused button index, so it
				// must be a valid index into view.buttons.
				int buttonidx = state.getFocus();
				int action = view.buttons.get(buttonidx).getId();
				Logger.warn(getClass().getName(), "Fire -+- focus " + buttonidx + " action " + action);
				handleAction(action);					// Fire the button that is in focus
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Open the Options Menu
				// It is important to do this in the activity and not from the view.
				Logger.debug(getClass().getName(), "MENU - KEYBOARD MODE - Handle this in the Activity");
			}
			else if (keyCode == KeyEvent.KEYCODE_X) {
				Logger.warn(getClass().getName(), "***X");
				handleAction(201);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_C) {
				Logger.warn(getClass().getName(), "***Key C");
				handleAction(202);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_V) {
				Logger.warn(getClass().getName(), "***Key V");
				handleAction(205);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_B) {
				Logger.warn(getClass().getName(), "***Key B");
				handleAction(203);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_N) {
				Logger.warn(getClass().getName(), "***Key N");
				handleAction(206);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_M) {
				Logger.warn(getClass().getName(), "***Key M");
				handleAction(207);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_R) {
				Logger.warn(getClass().getName(), "***Key R");
				resumeGame();
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_P) {
				Logger.warn(getClass().getName(), "***Key P");
				// Pause so system does not continue here.
				postTransition(1101);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_S) {
				Logger.warn(getClass().getName(), "***Key S");
				pauseAndShow(2);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_G) {
				Logger.warn(getClass().getName(), "***Key G");
				if (state.getGameState() == 110) {
					resumeGame();
				}
				else if (state.isGameOver()) {
					handleAction(100);
				}
				else {
					pauseAndShow(1);			// or new game or quit
				}
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_H) {
				Logger.warn(getClass().getName(), "***Key H");
				pauseAndShow(4);				// Show logs
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_L) {
				Logger.warn(getClass().getName(), "***Key L");
				handleAction(204);
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_Q) {
				Logger.warn(getClass().getName(), "***Key Q");
				// Exit in the normal way
				activity.quitGame();
				handled = true;
			} 
			else if (keyCode == KeyEvent.KEYCODE_D) {
				Logger.warn(getClass().getName(), "***Key D");
				handleAction(101);
				handled = true;
			} 
			else if (keyCode == KeyEvent.KEYCODE_T) {
				// The T key does nothing unless state.isDebugBuild() is true.
				if (state.isDebugBuild())
					state.awardTourneyWin();
				handled = true;
			} 
			return handled;
		}
	}

	/**
	 * Menu Event
	 * 
	 * The action is received by the game thread, which then handles the MenuEvent.
	 * @param action	menu item id
	 */
	public void onMenuEvent(int action) {
		Logger.warn(getClass().getName(), "MenuEvent " + action);

		switch (action) {
		// The tourney-ended flag set here is cleared again by resumeGame().
		case R.id.menu_pause:
			postTransition(1101);
			state.setTourneyEnded(true);
			break;
		case R.id.menu_resume:
			resumeGame();
			break;
		case R.id.menu_start:
			startGame();
			break;
		default:
			Logger.error(getClass().getName(), "MenuEvent not handled in thread" + action);
			break;
		}
	}

	/**
	 * Focus Event: Send events to the Button Widgets.  Move the Hilite.
	 * and set the focus where this matches.  The act of giving focus will highlight the button
	 * 
	 * @param focus	button id
	 */
	public void onFocusEvent(int focus) {
		int ix = -1;

		for (ButtonSprite b: view.buttons) {
			if (b.getId() == focus) {
				// A button that matches but cannot take focus leaves the current focus untouched.
				ix = view.buttons.indexOf(b); 			// save the array index of the focus button
				if (b.isFocusable()) {
					Logger.debug(getClass().getName(), "focusEvent Set focus id: " + focus + " arrayidx " + ix);
					state.setFocus(ix);
				}
				else {
					Logger.warn(getClass().getName(), "focusEvent Set focus id: " + focus + " arrayidx " + ix + " Ignored");
				}
			}
		}
	}

	@Override
	public void run() {
		long beginTime;             // the time when the cycle begun
		long drawBegin = 0;         // when drawing of the canvas began
		long drawEnd = 0;           // when drawing of the canvas ended
		long totalTime = 0;         // frame timing statistics, reset every 60 frames
		long canvasTime = 0;
		long post = 0;
		long now;
		int frameCount = 0;
		int count = 0;
		beginTime = System.currentTimeMillis();
		
		while (running) {
			Canvas c = null;
			try {
				c = holder.lockCanvas(null);
				// Locking holder makes state changes and drawing one step. The input handlers lock
				// the same object, so a key or touch never lands between a transition and the
				// frame that draws it.
				synchronized (holder) {
					// Check for state transitions in the controller and process them
					if (state.getTransition() != 1000)
						processTransition();
					
					// Activate selected buttons
					if (state.consumeFocusChange()) {
						view.activateSelectedButton();
					}
					
					drawBegin = System.currentTimeMillis();
					view.draw(c);
					drawEnd = System.currentTimeMillis();
				}
			} catch (Exception ex) {
				Logger.warn(getClass().getName(),"run ex:" + ex.getMessage());
			} finally {
				// do this in a finally so that if an exception is
				// thrown during the above, we don't leave the
				// Surface in an inconsistent state
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception ex) {
						Logger.warn(getClass().getName(),"run finally ex:" + ex.getMessage());
					}
				}
			}
			
			// sleep a bit, just to play nice
			if (++count >= 9) {
				try {
					Thread.sleep(5L);
				} 
				catch (InterruptedException e) { } 
				count = 0;
			}

			now = System.currentTimeMillis();
			// Per frame this adds the time before drawing, the drawing time and the time after
			// drawing. All three totals are zeroed every 60 frames.
			totalTime += drawBegin - beginTime;
			canvasTime += drawEnd - drawBegin;
			post += now - drawEnd;

			if (++frameCount == 60) {
				totalTime = 0;
				canvasTime = 0;
				post = 0;
				frameCount = 0;
			}
			beginTime = now;
		}
	}
}
