/*
 * Draws a poker table on a SurfaceView and runs its timed animations from the state held by the
 * shared PokerGameController. Each animate method is meant to be called repeatedly: it divides
 * game.getElapsedTime() into ticks with getTimingUnit, moves game's animation stage forward, and
 * returns true while it still has frames to show and false once it ends or is skipped.
 * initGraphics must run before layoutGraphics, and both before draw or any animation, because they
 * build and place every sprite the other methods read. The surface callbacks start and stop the
 * GameThread and recycle the sprite bitmaps, and key and touch input is forwarded to that thread.
 */
package com.appspot.pokerdroidz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.appspot.pokerdroidz.ai.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * View that draws, takes keystrokes, etc. for the Poker game.
 */
public class PokerdroidzView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Holder taken in the constructor; this view registers itself on it so the surface lifecycle
	 * callbacks below are delivered.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Created in the constructor but only started in surfaceCreated, which replaces it with a new
	 * instance when the current one is not alive. Input events and sounds go through whichever
	 * instance is current.
	 */
	private GameThread gameThread;                // thread that animates the sprites.
	private Context context;
	private SpriteSheet splash = null;            // splash screen graphic.
	/**
	 * Set from the display metrics in surfaceChanged; in this class it is only written to the log.
	 */
	private float screenDensity = 1;

	/**
	 * The volatile applies only to the list references, not to their contents. Button order
	 * matters: activateSelectedButton treats game.getFocus() as a list index, so the add order in
	 * initGraphics (play, droids, fold, check/call, bet, minus, plus, log, all-in) fixes which
	 * index means which button.
	 */
	public volatile ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>();
	/**
	 * Filled in seat order 0 to 7 by loadBitmaps, so seats.get(i) is the sprite of seat i; seat 8
	 * has no entry here.
	 */
	public volatile ArrayList<SeatSprite> seats = new ArrayList<SeatSprite>();
	/**
	 * Every SpriteSheet is registered here so that surfaceDestroyed can recycle all of their
	 * bitmaps in one pass.
	 */
	public volatile ArrayList<SpriteSheet> sprites = new ArrayList<SpriteSheet>(); // Sprites used by app

	private PokerGameController game;
	private Resources resources;
	private PokerdroidzActivityHoldem activity;

	/**
	 * Zero until surfaceChanged reports the surface size; layoutGraphics and setStatusText center
	 * elements with these values.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private boolean landscape = false;
	/**
	 * Alpha of the green overlay that draw paints last: 255 hides the table completely, 0 leaves
	 * it fully visible.
	 */
	private int fadeAlpha = 0;
	/**
	 * Chosen by updateColors from game.getBackColor() and painted first on every draw.
	 */
	private int backgroundColor;
	/**
	 * Baseline of the game message in table states. layoutGraphics sets both values, and each
	 * setStatusText call then recenters statusX on the new text.
	 */
	private int statusX = 0;
	private int statusY = 0;
	/**
	 * Board card codes cached by showDroidHoleCards from game.getCards(). showFlop, showTurn and
	 * showRiver read three characters per card: one character for the first field and two for the
	 * second, so five cards need 15 characters.
	 */
	private String handCodes;

	private ButtonSprite playButton;
	private ButtonSprite droidsButton;
	private SpriteSheet pauseSprite;
	private SpriteSheet winSprite;
	private SpriteSheet loseSprite;

	private ButtonSprite checkCallButton;
	private ButtonSprite betButton;
	private ButtonSprite allInButton;
	private ButtonSprite foldButton;
	private ButtonSprite logButton;
	private ButtonSprite minusButton;
	private ButtonSprite plusButton;

	/**
	 * Points to smallCards or largeCards after layoutGraphics; getCardBitmap moves its current
	 * frame to pick one card face.
	 */
	private SpriteSheet cardSet;
	private SpriteSheet smallCards;
	private SpriteSheet largeCards;
	/**
	 * These two sprites show the faces of seat 8's hole cards (see showDroidHoleCards), and
	 * playerHoleCard1 and 2 are drawn over them.
	 */
	private SpriteSheet droidHoleCard1;
	private SpriteSheet droidHoleCard2;
	private SpriteSheet boardCard1;
	private SpriteSheet boardCard2;
	private SpriteSheet boardCard3;
	private SpriteSheet boardCard4;
	private SpriteSheet boardCard5;
	/**
	 * Reveal a seat's hole cards during showdown and are reset to faceDownCard whenever the table
	 * is refreshed.
	 */
	private SpriteSheet droidShowCard1;
	private SpriteSheet droidShowCard2;
	private SpriteSheet cardBack;
	private SpriteSheet faceDownCard;
	/**
	 * Moved by positionActionMarkers onto the two card slots that game reports for a showdown.
	 */
	private SpriteSheet betMarker1;
	private SpriteSheet betMarker2;

	private SpriteSheet droidMarker;
	/**
	 * Drawn at the same spots as droidHoleCard1 and 2; frame column 3 while seat 8 has folded,
	 * column 0 otherwise.
	 */
	private SpriteSheet playerHoleCard1;
	private SpriteSheet playerHoleCard2;

	/**
	 * Small blind, big blind and dealer markers for seats 0 to 7, each fixed to one frame column
	 * of the same image and moved by updateDroidButtonPositions.
	 */
	private SpriteSheet droidButton0;
	private SpriteSheet droidButton1;
	private SpriteSheet droidButton2;
	/**
	 * Shows seat 8's blind or dealer role through its frame column, set in updateDroidSeatMarker.
	 */
	private SpriteSheet playerButtons;
	private SpriteSheet turnMarker;
	private SpriteSheet actionMarker;
	private SpriteSheet cardBubble;
	/**
	 * Seat images indexed 0 to 20 by game.getSeatImage in updateSeatCards.
	 */
	private Bitmap droidFrame0, droidFrame1, droidFrame2, droidFrame3, droidFrame4, droidFrame5, droidFrame6, droidFrame7, droidFrame8,
			droidFrame9, droidFrame10, droidFrame11, droidFrame12, droidFrame13, droidFrame14, droidFrame15, droidFrame16, droidFrame17,
			droidFrame18, droidFrame19, droidFrame20;

	/**
	 * Named references to the same objects held in seats, used where code needs a specific seat.
	 */
	private SeatSprite seat0;
	private SeatSprite seat1;
	private SeatSprite seat2;
	private SeatSprite seat3;
	private SeatSprite seat4;
	private SeatSprite seat5;
	private SeatSprite seat6;
	private SeatSprite seat7;

	private Paint fadePaint;           // Color/opacity for fading
	private Paint outlinePaint;        // green outline.
	private Paint statusPaint;         // Seat label texts; measures the status text width.
	private Paint bannerPaint;         // Status message and win texts.
	private Typeface boldTypeface;     // For boldface texts


	/**
	 * Only wires the view: the bitmaps come later from initGraphics. The context must be a
	 * PokerdroidzActivityHoldem, otherwise the cast at the end throws.
	 */
	public PokerdroidzView(final Context context, final AttributeSet att) {
		super(context, att);
		// Register for surface callbacks
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(PokerdroidzView.this);

		this.context = context;
		game = PokerGameController.getInstance();

		// Not started here; surfaceCreated starts it once a drawing surface exists.
		this.gameThread = new GameThread(this);

		setFocusable(true); // need to get the key events
		setFocusableInTouchMode(true); // should get the touch events as well as the button events

		resources = getResources();
		activity = (PokerdroidzActivityHoldem) this.getContext();
	}

	/**
	 * Converts an amount of chips into a formatted string: 1000999 -> 1,000,999
	 */
	public static String formatChips(final Integer chps) {
		// The grouping size comes from the last group, so any length groups by three, e.g.
		// 1234567890 becomes 1,234,567,890.
		final DecimalFormat fmt = new DecimalFormat("#,###,###");
		return fmt.format(chps);
	}

	/**
	 * Used by the menu states so the play and droids buttons appear only while visible.
	 */
	private void drawMenuButtons(final Canvas canvas) {
		if (playButton.isVisible()) {
			canvas.drawBitmap(playButton.getFrame(), playButton.getX(), playButton.getY(), null);
		}
		if (droidsButton.isVisible()) {
			canvas.drawBitmap(droidsButton.getFrame(), droidsButton.getX(), droidsButton.getY(), null);
		}
	}

	/**
	 * Maps 0 to 7 onto the seat fields; any other value returns null, so callers must not pass
	 * seat 8 or an out-of-range value.
	 */
	private SeatSprite seatAt(final int pos) {
		SeatSprite st;
		switch (pos) {
			case 0:
				st = seat0;
				break;
			case 1:
				st = seat1;
				break;
			case 2:
				st = seat2;
				break;
			case 3:
				st = seat3;
				break;
			case 4:
				st = seat4;
				break;
			case 5:
				st = seat5;
				break;
			case 6:
				st = seat6;
				break;
			case 7:
				st = seat7;
				break;
			default:
				st = null;
		}
		return st;
	}

	private SpriteSheet cardMarkerFor(final int position, final int boardCardPos) {
		SpriteSheet ret = droidHoleCard1;
		// Slots from game.getUnusedCardSlot: 1 and 2 are hole cards (the hole-card sprites for seat
		// 8, the show cards for other seats), and 3–7 are board cards 1–5. Values of 7 and up fall
		// to boardCard5. Values below 3 other than 1 and 2 keep droidHoleCard1.
		if (boardCardPos < 3) {
			if (position == 8) {
				if (boardCardPos == 1) {
					ret = droidHoleCard1;
				} else if (boardCardPos == 2) {
					ret = droidHoleCard2;
				}
			} else {
				if (boardCardPos == 1) {
					ret = droidShowCard1;
				} else if (boardCardPos == 2) {
					ret = droidShowCard2;
				}
			}
		} else {
			ret = boardCardPos == 3 ? boardCard1 : boardCardPos == 4 ? boardCard2 : boardCardPos == 5 ? boardCard3 : boardCardPos == 6
					? boardCard4 : boardCard5;
		}
		return ret;
	}

	/**
	 * Shows every button whose id matches; initGraphics gives each button a distinct id, so this
	 * shows at most one.
	 */
	private void resetButtonsById(final int id) {
		for (final ButtonSprite bt : buttons) {
			if (bt.getId() == id) bt.show();
		}
	}

	/**
	 * Each returned slot is turned into a sprite by cardMarkerFor and the bet marker copies that
	 * sprite's position, so the layout must already be done. Frame column 2 makes both markers
	 * visible; refreshTableState and animateSitDown return them to column 0.
	 */
	private void positionActionMarkers(final int position) {
		final int boardCardPos1 = game.getUnusedCardSlot(position, 1);
		final int boardCardPos2 = game.getUnusedCardSlot(position, 2);
		final SpriteSheet mark1 = cardMarkerFor(position, boardCardPos1);
		final SpriteSheet mark2 = cardMarkerFor(position, boardCardPos2);

		betMarker1.setX(mark1.getX());
		betMarker1.setY(mark1.getY());
		betMarker1.setFrameColumn(2);

		betMarker2.setX(mark2.getX());
		betMarker2.setY(mark2.getY());
		betMarker2.setFrameColumn(2);
	}

	/**
	 * Returns milliseconds per animation tick. With turboMode false it is always 50. With turbo,
	 * speeds 4 down to 0 give 50, 40, 30, 20 and 15; only these five speeds are mapped. Example:
	 * speed 1 gives 20 ms, so a 25-tick pause lasts 500 ms.
	 */
	private int getTimingUnit(final boolean turboMode) {
		int msInc = 0;
		switch (game.getSpeed()) {
			case 4:
				msInc = 50;
				break;
			case 3:
				msInc = 40;
				break;
			case 2:
				msInc = 30;
				break;
			case 1:
				msInc = 20;
				break;
			case 0:
				msInc = 15;
				break;
		}
		if (!turboMode) {
			msInc = 50;
		}
		return msInc;
	}

	/* Load and create Bitmaps and Sprite sheets */
	private void loadBitmaps() {
		/* Droid bitmap frames */
		droidFrame0 = BitmapFactory.decodeResource(resources, R.drawable.droid0);
		droidFrame1 = BitmapFactory.decodeResource(resources, R.drawable.droid1);
		droidFrame2 = BitmapFactory.decodeResource(resources, R.drawable.droid2);
		droidFrame3 = BitmapFactory.decodeResource(resources, R.drawable.droid3);
		droidFrame4 = BitmapFactory.decodeResource(resources, R.drawable.droid4);
		droidFrame5 = BitmapFactory.decodeResource(resources, R.drawable.droid5);
		droidFrame6 = BitmapFactory.decodeResource(resources, R.drawable.droid6);
		droidFrame7 = BitmapFactory.decodeResource(resources, R.drawable.droid7);
		droidFrame8 = BitmapFactory.decodeResource(resources, R.drawable.droid8);
		droidFrame9 = BitmapFactory.decodeResource(resources, R.drawable.droid9);
		droidFrame10 = BitmapFactory.decodeResource(resources, R.drawable.droid10);
		droidFrame11 = BitmapFactory.decodeResource(resources, R.drawable.droid11);
		droidFrame12 = BitmapFactory.decodeResource(resources, R.drawable.droid12);
		droidFrame13 = BitmapFactory.decodeResource(resources, R.drawable.droid13);
		droidFrame14 = BitmapFactory.decodeResource(resources, R.drawable.droid14);
		droidFrame15 = BitmapFactory.decodeResource(resources, R.drawable.droid15);
		droidFrame16 = BitmapFactory.decodeResource(resources, R.drawable.droid16);
		droidFrame17 = BitmapFactory.decodeResource(resources, R.drawable.droid17);
		droidFrame18 = BitmapFactory.decodeResource(resources, R.drawable.droid18);
		droidFrame19 = BitmapFactory.decodeResource(resources, R.drawable.droid19);
		droidFrame20 = BitmapFactory.decodeResource(resources, R.drawable.droid20);

		// Every seat starts with frame 0 and is given its real image in updateSeatCards; adding
		// them in id order keeps seats.get(i) equal to seat i.
		seat0 = new SeatSprite(droidFrame0, 0);
		seats.add(seat0); // add to the sprite array
		seat1 = new SeatSprite(droidFrame0, 1);
		seats.add(seat1);
		seat2 = new SeatSprite(droidFrame0, 2);
		seats.add(seat2);
		seat3 = new SeatSprite(droidFrame0, 3);
		seats.add(seat3);
		seat4 = new SeatSprite(droidFrame0, 4);
		seats.add(seat4);
		seat5 = new SeatSprite(droidFrame0, 5);
		seats.add(seat5);
		seat6 = new SeatSprite(droidFrame0, 6);
		seats.add(seat6);
		seat7 = new SeatSprite(droidFrame0, 7);
		seats.add(seat7);
	}

	// Update the player marker to show which table position the player (seat 8) holds
	private void updateDroidSeatMarker() {
		// Column 0 means no role, 1 small blind, 2 big blind, 3 dealer. Dealer overrides both
		// blinds, and when seat 8 is both blinds the column stays 1: small blind sets 1, then the
		// big blind check keeps 1.
		int col = 0;
		if (game.getSmallBlindSeat() == 8) col = 1;
		if (game.getBigBlindSeat() == 8) col = col == 1 ? 1 : 2;
		if (game.getDealerSeat() == 8) col = 3;
		playerButtons.setFrameColumn(col);
	}

	/**
	 * Ends a pause either when a showdown is pending or after 25 turbo ticks, e.g. 25 × 30 ms =
	 * 750 ms at speed 2. The cast applies to the elapsed time before the division.
	 */
	private boolean isPauseExpired() {
		boolean br = game.isShowdownPending();
		final int pos = getTimingUnit(true) * 1;
		if (((int) game.getElapsedTime() / pos) >= 25) {
			br = true;
			Logger.debug(getClass().getName(), "pauseAnim Ends");
		}
		return br;
	}

	/** Returns the bitmap of a single card **/
	public Bitmap getCardBitmap(final int frameXloc, final int frameYloc) {
		// setFrame receives (14 minus the second field, first field minus 1). Example: first 2 and
		// second 14 give (0, 1). When the deck display is 1 or 3, index 1 becomes 4 and index 3
		// becomes 5, selecting other frames of the same sheet.
		final int y = 14 - frameYloc;
		int x = frameXloc - 1;

		if (game.getDeckDisplay() == 1 || game.getDeckDisplay() == 3) {
			if (x == 1) {
				x = 4;
			}
			if (x == 3) {
				x = 5;
			}
		}

		cardSet.setFrame(y, x);
		return cardSet.getFrame();

	}

	/** Sets each seat's droid bitmap from its state **/
	public void updateSeatCards() {
		// b is declared outside the loop, so a seat image value outside 0 to 20 leaves the bitmap
		// chosen for the previous seat, or frame 0 for seat 0. Any exception from getSeatImage
		// counts as image 0.
		int typ = 0;
		Bitmap b = droidFrame0;

		for (int cnt = 0; cnt < 8; cnt++) {
			try {
				typ = game.getSeatImage(cnt);
			} catch (final Exception e) {
				typ = 0;
			}
			switch (typ) {
				case 0:
					b = droidFrame0;
					break;
				case 1:
					b = droidFrame1;
					break;
				case 2:
					b = droidFrame2;
					break;
				case 3:
					b = droidFrame3;
					break;
				case 4:
					b = droidFrame4;
					break;
				case 5:
					b = droidFrame5;
					break;
				case 6:
					b = droidFrame6;
					break;
				case 7:
					b = droidFrame7;
					break;
				case 8:
					b = droidFrame8;
					break;
				case 9:
					b = droidFrame9;
					break;
				case 10:
					b = droidFrame10;
					break;
				case 11:
					b = droidFrame11;
					break;
				case 12:
					b = droidFrame12;
					break;
				case 13:
					b = droidFrame13;
					break;
				case 14:
					b = droidFrame14;
					break;
				case 15:
					b = droidFrame15;
					break;
				case 16:
					b = droidFrame16;
					break;
				case 17:
					b = droidFrame17;
					break;
				case 18:
					b = droidFrame18;
					break;
				case 19:
					b = droidFrame19;
					break;
				case 20:
					b = droidFrame20;
					break;
			}
			switch (cnt) {
				case 0:
					seat0.setBitmap(b);
					break;
				case 1:
					seat1.setBitmap(b);
					break;
				case 2:
					seat2.setBitmap(b);
					break;
				case 3:
					seat3.setBitmap(b);
					break;
				case 4:
					seat4.setBitmap(b);
					break;
				case 5:
					seat5.setBitmap(b);
					break;
				case 6:
					seat6.setBitmap(b);
					break;
				case 7:
					seat7.setBitmap(b);
					break;
			}

		}

	}

	// Interacts with calling Activity
	public void showDialog(final int dialogId) {
		((Activity) context).showDialog(dialogId);
	}

	/**
	 * Stores the text in game so draw can read it back, then centers it with the bold status
	 * paint: with viewWidth 480 and a 200-pixel text, statusX becomes 140. statusPaint must exist,
	 * so initGraphics must have run.
	 */
	public void setStatusText(String text) {
		game.setMessage(text);
		final int textWidth = (int) statusPaint.measureText(text);
		statusX = (viewWidth - textWidth) / 2;
	}

	/**
	 * Fade-in animation: refreshes the table, then fades the screen in.
	 **/
	public boolean animateFade(final boolean skipFlag) {
		boolean br = false;

		if (!skipFlag) {
			final int pos = (int) game.getElapsedTime() / (getTimingUnit(false) * 1);
			if (game.getAnimStage() == 2) {
				fadeAlpha = 0;
			} else {
				if (game.getAnimStage() == 1) {
					if (pos >= 10) {
						game.setAnimStage(2);
					} else {
						fadeAlpha = 255 - (pos * 25);
					}
				}
				if (game.getAnimStage() == 0) {
					updateSeatCards();
					refreshTableState();
					setStatusText("");
					game.setAnimStage(1);
				}
				br = true;
			}
		} else {
			fadeAlpha = 0;
		}
		return br;
	}

	/**
	 * Back color 1 and 2 pair a light table with dark gray text, 3 a near-black table with white
	 * text, and any other value the default dark green with white text. The paints must exist, so
	 * this runs at the end of initGraphics.
	 */
	public void updateColors() {
		int color = Color.argb(255, 20, 80, 0); // Green background
		statusPaint.setColor(Color.WHITE);
		bannerPaint.setColor(Color.WHITE);

		if (game.getBackColor() == 1) {
			color = Color.argb(255, 135, 200, 115); // Light green
			statusPaint.setColor(Color.DKGRAY); // Dark text
			bannerPaint.setColor(Color.DKGRAY);
		} else if (game.getBackColor() == 2) {
			color = Color.argb(255, 130, 145, 130); // Grey-green
			statusPaint.setColor(Color.DKGRAY); // Dark text
			bannerPaint.setColor(Color.DKGRAY);
		} else if (game.getBackColor() == 3) {
			color = Color.argb(255, 40, 50, 40); // Greenish to almost Black
		}
		backgroundColor = color;
	}

	/* Start Game Animation. Animates the splash graphic. */
	public boolean animateStart(final boolean skipFlag) {
		boolean done = false;

		if (!skipFlag) {
			final int pos = (int) game.getElapsedTime() / (getTimingUnit(false) * 2);
			if (pos >= 30) {
				done = true;
				Logger.debug(getClass().getName(), "animateStart Ends");
			} else if (pos < 5) {
				splash.setFrameColumn(0);
			} else if (pos < 15) {
				splash.setFrameColumn(pos - 5);
			} else if (pos < 20) {
				splash.setFrameColumn(9);
			} else if (pos < 30) {
				splash.setFrameColumn(29 - pos);
			}
		} else {
			Logger.debug(getClass().getName(), "animateStart Cancelled");
			done = true;
		}

		if (done) {
			if (splash != null) splash.setFrameColumn(0);
		}
		return !done;
	}

	/* Init Game Graphics. */
	public void initGraphics() {

		if (splash == null) {
			Logger.debug(getClass().getName(), "initGraphics");
			splash = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.pokerdroidz_splash), 501, 10, 1);
			sprites.add(splash);

			pauseSprite = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.pokerdroidz_pause), 502, 1, 1);
			sprites.add(pauseSprite);
			winSprite = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.pokerdroidz_win), 502, 10, 1);
			sprites.add(winSprite);
			loseSprite = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.pokerdroidz_lose), 503, 5, 1);
			sprites.add(loseSprite);

			// Creates the seat images and seat sprites that layoutGraphics and updateSeatCards
			// rely on.
			loadBitmaps();

			droidButton0 = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.buttons_droid), 651, 3, 1);
			droidButton0.setFrameColumn(0);
			sprites.add(droidButton0);
			droidButton1 = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.buttons_droid), 652, 3, 1);
			droidButton1.setFrameColumn(1);
			sprites.add(droidButton1);
			droidButton2 = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.buttons_droid), 653, 3, 1);
			droidButton2.setFrameColumn(2);
			sprites.add(droidButton2);

			playerButtons = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.buttons_player), 654, 4, 1);
			sprites.add(playerButtons);

			turnMarker = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.seat), 504, 5, 1);
			sprites.add(turnMarker);
			actionMarker = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.seat), 505, 5, 1);
			sprites.add(actionMarker);

			cardBubble = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.seat), 506, 5, 1);
			sprites.add(cardBubble);


			// The order of these adds defines the list index used as focus by
			// activateSelectedButton.
			playButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_play), 100);
			buttons.add(playButton); // add to the sprite array
			droidsButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_droids), 101);
			buttons.add(droidsButton);
			foldButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_fold), 201);
			buttons.add(foldButton);
			checkCallButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_checkcall), 202);
			buttons.add(checkCallButton);
			betButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_bet), 203);
			buttons.add(betButton);
			minusButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_minus), 205);
			buttons.add(minusButton);
			plusButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_plus), 206);
			buttons.add(plusButton);
			logButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_log), 204);
			buttons.add(logButton);

			allInButton = new ButtonSprite(BitmapFactory.decodeResource(resources, R.drawable.btn_allin), 207);
			buttons.add(allInButton);

			// Both card sheets share one decoded bitmap; layoutGraphics later points cardSet at
			// smallCards or largeCards, so the sheet built here is used only until then.
			final Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.cards);
			smallCards = new SpriteSheet(bmp, 701, 13, 6);
			sprites.add(smallCards);
			cardSet = new SpriteSheet(bmp, 700, 13, 6);
			sprites.add(cardSet);

			largeCards = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.cards_large), 702, 13, 6);
			sprites.add(largeCards);

			droidMarker = new SpriteSheet(BitmapFactory.decodeResource(resources, R.drawable.droid_marker), 507, 3, 1);
			sprites.add(droidMarker);

			// All table card slots, markers and card backs are frames of this one 4-frame image.
			final Bitmap bmp2 = BitmapFactory.decodeResource(resources, R.drawable.card_marker);

			droidHoleCard1 = new SpriteSheet(bmp2, 711, 4, 1);
			sprites.add(droidHoleCard1);
			droidHoleCard1.setFrameColumn(1);
			droidHoleCard2 = new SpriteSheet(bmp2, 712, 4, 1);
			sprites.add(droidHoleCard2);
			droidHoleCard2.setFrameColumn(1);
			boardCard1 = new SpriteSheet(bmp2, 721, 4, 1);
			sprites.add(boardCard1);
			boardCard1.setFrameColumn(1);
			boardCard2 = new SpriteSheet(bmp2, 722, 4, 1);
			sprites.add(boardCard2);
			boardCard2.setFrameColumn(1);
			boardCard3 = new SpriteSheet(bmp2, 723, 4, 1);
			sprites.add(boardCard3);
			boardCard3.setFrameColumn(1);
			boardCard4 = new SpriteSheet(bmp2, 724, 4, 1);
			sprites.add(boardCard4);
			boardCard4.setFrameColumn(1);
			boardCard5 = new SpriteSheet(bmp2, 725, 4, 1);
			sprites.add(boardCard5);
			boardCard5.setFrameColumn(1);
			droidShowCard1 = new SpriteSheet(bmp2, 731, 4, 1);
			sprites.add(droidShowCard1);
			droidShowCard2 = new SpriteSheet(bmp2, 732, 4, 1);
			sprites.add(droidShowCard2);

			faceDownCard = new SpriteSheet(bmp2, 706, 4, 1);
			sprites.add(faceDownCard);

			cardBack = new SpriteSheet(bmp2, 705, 4, 1);
			sprites.add(cardBack);
			cardBack.setFrameColumn(1);
			playerHoleCard1 = new SpriteSheet(bmp2, 709, 4, 1);
			sprites.add(playerHoleCard1);
			playerHoleCard2 = new SpriteSheet(bmp2, 710, 4, 1);
			sprites.add(playerHoleCard2);

			betMarker1 = new SpriteSheet(bmp2, 707, 4, 1);
			sprites.add(betMarker1);
			betMarker2 = new SpriteSheet(bmp2, 708, 4, 1);
			sprites.add(betMarker2);

			fadePaint = new Paint();
			fadePaint.setAlpha(255);

			outlinePaint = new Paint();
			outlinePaint.setAntiAlias(true);
			outlinePaint.setARGB(255, 0, 255, 0);

			boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

			statusPaint = new Paint();
			statusPaint.setTypeface(boldTypeface);
			bannerPaint = new Paint();
			bannerPaint.setTypeface(boldTypeface);

			// Called last because it sets colors on the paints created just above.
			updateColors();
		} else {
			Logger.debug(getClass().getName(), "initGraphics ALREADY DONE");
		}
	}

	/*
	 * Seats the table: shows card backs on the table cards and resets the markers.
	 */
	public boolean animateSitDown(final boolean skipFlag) {
		boolean done = false;
		int pos = 0;

		if (!skipFlag) {
			pos = (int) game.getElapsedTime() / (getTimingUnit(true) * 2);
			if (game.getAnimStage() == 0) {
				Logger.debug(getClass().getName(), "animateSitDown Starts");
				updateSeatCards();
				setStatusText("");
				refreshTableState();

				droidHoleCard1.setImage(cardBack.getFrame(), 1, 1); // Show Card Backs rather than Faces
				droidHoleCard2.setImage(cardBack.getFrame(), 1, 1);
				boardCard1.setImage(cardBack.getFrame(), 1, 1);
				boardCard2.setImage(cardBack.getFrame(), 1, 1);
				boardCard3.setImage(cardBack.getFrame(), 1, 1);
				boardCard4.setImage(cardBack.getFrame(), 1, 1);
				boardCard5.setImage(cardBack.getFrame(), 1, 1);
				
				playerHoleCard1.setFrameColumn(0);
				playerHoleCard2.setFrameColumn(0);

				betMarker1.setFrameColumn(0);
				betMarker2.setFrameColumn(0);

				game.setAnimStage(1);
			}

			if ((game.getAnimStage() == 1) && (pos >= 3)) {
				done = true;
				Logger.debug(getClass().getName(), "animateSitDown Ends");
			}
		} else {
			Logger.debug(getClass().getName(), "animateSitDown Cancelled");
			done = true;
		}

		if (done) {
			winSprite.setFrameColumn(0);
		}
		return !done;
	}

	// Set location and size of table graphic elements according to layout.
	// Concept: Given device screen dimensions, we define how much screen percentage is allocated for cards/buttons,
	// hence their size. Then we set button by button the layout to dictate where they should be placed.
	public void layoutGraphics() {
		Logger.debug(getClass().getName(), "layoutGraphics");
		// Example: a 150-pixel droid frame gives a 20-pixel font.
		final double CARD_PER = 7.5; // font size as a fraction of the droid width

		final int statusFont = (int) (droidFrame0.getWidth() / CARD_PER);
		statusPaint.setTextSize(statusFont);
		bannerPaint.setTextSize(statusPaint.getTextSize());

		// The splash starts one eighth of the height from the top in landscape and one fifth in
		// portrait, e.g. 160 px on an 800-pixel-high portrait screen. The two menu buttons follow
		// below it, each separated by a gap of viewHeight / 30.
		final int topRowPer = landscape ? 8 : 5; // Splash graphic / title = 1/8 or 1/5 of screen height
		// The subtraction and the division are integer math before the value becomes a float.
		float offsetX = (viewWidth - splash.getFrameWidth()) / 2;
		splash.setX((int) offsetX); // Center horizontally.
		offsetX = (viewWidth - playButton.getFrameWidth()) / 2;
		playButton.setX((int) offsetX);
		droidsButton.setX((int) offsetX);
		offsetX = viewHeight / topRowPer;
		splash.setY((int) offsetX);
		float offsetY = offsetX + splash.getFrameHeight() + (viewHeight / 30);
		playButton.setY((int) offsetY); // Place info button under splash
		offsetY = offsetY + (viewHeight / 30) + droidsButton.getFrameHeight();
		droidsButton.setY((int) offsetY);

		pauseSprite.setX(splash.getX());
		pauseSprite.setY(splash.getY());
		this.winSprite.setX(splash.getX());
		this.winSprite.setY(splash.getY());
		loseSprite.setX(splash.getX());
		loseSprite.setY(splash.getY());

		// Layout Player Seats according to Device Orientation

		final int seatWidth = seat0.getFrameWidth(); // All frames must be of same width and height.
		final int seatHeight = seat0.getFrameHeight();
		int offsetStartX;
		int gapX;
		// Quarter of a seat height; it serves as the vertical spacing unit for everything below.
		final int blockHeight = seatHeight / 4; // Seat Block Gap
		final int cardWidth = droidHoleCard1.getFrameWidth();
		int cardGap;
		int offsetTableY; // Position of Table graph, cards below seats.

		// Landscape puts all eight seats in one row with quarter-seat gaps, 8 widths plus 7 gaps
		// wide. Example: 80-pixel seats with 20-pixel gaps take 780 px, so on a 1280-pixel screen
		// the row starts at 250.
		if (landscape) {
			gapX = seatWidth / 4; // Gap between seats = 1/4th seatWidth
			offsetStartX = (viewWidth - ((seatWidth * 8) + (gapX * 7))) / 2; // Center based on seat box array width
			seat0.setX(offsetStartX + (seatWidth * 0) + (gapX * 0));
			seat1.setX(offsetStartX + (seatWidth * 1) + (gapX * 1));
			seat2.setX(offsetStartX + (seatWidth * 2) + (gapX * 2));
			seat3.setX(offsetStartX + (seatWidth * 3) + (gapX * 3));
			seat4.setX(offsetStartX + (seatWidth * 4) + (gapX * 4));
			seat5.setX(offsetStartX + (seatWidth * 5) + (gapX * 5));
			seat6.setX(offsetStartX + (seatWidth * 6) + (gapX * 6));
			seat7.setX(offsetStartX + (seatWidth * 7) + (gapX * 7));
			seat0.setY(blockHeight);
			seat1.setY(blockHeight);
			seat2.setY(blockHeight);
			seat3.setY(blockHeight);
			seat4.setY(blockHeight);
			seat5.setY(blockHeight);
			seat6.setY(blockHeight);
			seat7.setY(blockHeight);
			cardGap = cardWidth / 2;
			offsetTableY = blockHeight * 4 + seatHeight * 1;
		} else {
			// Portrait uses two rows of four with half-seat gaps, and seats 4 to 7 reuse the x
			// positions of 0 to 3. gapY spends a quarter of the extra height on the top margin,
			// e.g. (800 − 480) / 4 = 80.
			final int gapY = (viewHeight - viewWidth) / 4; // Gap = how much offset from top is
			gapX = seatWidth / 2; // Gap between seats = 1/2 seatWidth
			offsetStartX = (viewWidth - ((seatWidth * 4) + (gapX * 3))) / 2; // Center h.
			seat0.setX(offsetStartX + (seatWidth * 0) + (gapX * 0));
			seat1.setX(offsetStartX + (seatWidth * 1) + (gapX * 1));
			seat2.setX(offsetStartX + (seatWidth * 2) + (gapX * 2));
			seat3.setX(offsetStartX + (seatWidth * 3) + (gapX * 3));
			seat4.setX(offsetStartX + (seatWidth * 0) + (gapX * 0));
			seat5.setX(offsetStartX + (seatWidth * 1) + (gapX * 1));
			seat6.setX(offsetStartX + (seatWidth * 2) + (gapX * 2));
			seat7.setX(offsetStartX + (seatWidth * 3) + (gapX * 3));

			seat0.setY(blockHeight * 2 + gapY);
			seat1.setY(blockHeight * 2 + gapY);
			seat2.setY(blockHeight * 2 + gapY);
			seat3.setY(blockHeight * 2 + gapY);
			seat4.setY(blockHeight * 6 + gapY + seatHeight);
			seat5.setY(blockHeight * 6 + gapY + seatHeight);
			seat6.setY(blockHeight * 6 + gapY + seatHeight);
			seat7.setY(blockHeight * 6 + gapY + seatHeight);

			cardGap = cardWidth / 4;
			offsetTableY = blockHeight * 10 + gapY + seatHeight * 2;
		}

		// Deck display 2 or more selects the large card faces; card sizes in the layout still come
		// from the card marker frame.
		if (game.getDeckDisplay() >= 2) {
			cardSet = largeCards;
		} else {
			cardSet = smallCards;
		}

		// Center Board cards, place right below seat boxes;
		final int podWidth = (cardWidth * 5) + (cardGap * 4);
		final int offsetBoardX = (viewWidth - podWidth) / 2;

		boardCard1.setX(offsetBoardX + (cardWidth * 0) + (cardGap * 0));
		boardCard2.setX(offsetBoardX + (cardWidth * 1) + (cardGap * 1));
		boardCard3.setX(offsetBoardX + (cardWidth * 2) + (cardGap * 2));
		boardCard4.setX(offsetBoardX + (cardWidth * 3) + (cardGap * 3));
		boardCard5.setX(offsetBoardX + (cardWidth * 4) + (cardGap * 4));

		boardCard1.setY(offsetTableY);
		boardCard2.setY(offsetTableY);
		boardCard3.setY(offsetTableY);
		boardCard4.setY(offsetTableY);
		boardCard5.setY(offsetTableY);

		// Puts the message two spacing units below the board cards, plus 2 px; the left edge is
		// replaced by setStatusText's centering.
		statusY = offsetTableY + boardCard1.getFrameHeight() + blockHeight * 2 + 2;
		statusX = offsetBoardX;

		// Place hole cards, show cards and the lower buttons in same row
		final int offsetCardY = offsetTableY + blockHeight * 4 + boardCard1.getFrameHeight();

		droidHoleCard1.setY(offsetCardY);
		droidHoleCard2.setY(offsetCardY);
		droidShowCard1.setY(offsetCardY);
		droidShowCard2.setY(offsetCardY);
		logButton.setY(offsetCardY);
		minusButton.setY(offsetCardY);
		plusButton.setY(offsetCardY);
		droidMarker.setY(offsetCardY);

		// Player action Buttons below table cards.
		final int offsetActionY = offsetCardY + (boardCard1.getFrameHeight() / 2);
		foldButton.setY(offsetActionY);
		checkCallButton.setY(offsetActionY);
		betButton.setY(offsetActionY);

		// Controls-left puts the buttons in board columns 0 to 2 and the hole cards in 3 and 4;
		// otherwise the hole cards take 0 and 1 and the buttons 2 to 4. The droid marker and show
		// cards reuse button columns in both layouts.
		if (game.isControlsLeft()) {
			minusButton.setX(offsetBoardX + (cardWidth * 0) + (cardGap * 0));
			plusButton.setX(offsetBoardX + (cardWidth * 1) + (cardGap * 1));
			logButton.setX(offsetBoardX + (cardWidth * 2) + (cardGap * 2));
			foldButton.setX(offsetBoardX + (cardWidth * 0) + (cardGap * 0));
			checkCallButton.setX(offsetBoardX + (cardWidth * 1) + (cardGap * 1));
			betButton.setX(offsetBoardX + (cardWidth * 2) + (cardGap * 2));
			droidHoleCard1.setX(offsetBoardX + (cardWidth * 3) + (cardGap * 3));
			droidHoleCard2.setX(offsetBoardX + (cardWidth * 4) + (cardGap * 4));
			droidMarker.setX(logButton.getX());
			droidShowCard1.setX(minusButton.getX());
			droidShowCard2.setX(plusButton.getX());
		} else {
			droidHoleCard1.setX(offsetBoardX + (cardWidth * 0) + (cardGap * 0));
			droidHoleCard2.setX(offsetBoardX + (cardWidth * 1) + (cardGap * 1));
			minusButton.setX(offsetBoardX + (cardWidth * 2) + (cardGap * 2));
			plusButton.setX(offsetBoardX + (cardWidth * 3) + (cardGap * 3));
			logButton.setX(offsetBoardX + (cardWidth * 4) + (cardGap * 4));
			foldButton.setX(offsetBoardX + (cardWidth * 2) + (cardGap * 2));
			checkCallButton.setX(offsetBoardX + (cardWidth * 3) + (cardGap * 3));
			betButton.setX(offsetBoardX + (cardWidth * 4) + (cardGap * 4));
			droidMarker.setX(minusButton.getX());
			droidShowCard1.setX(plusButton.getX());
			droidShowCard2.setX(logButton.getX());
		}

		playerHoleCard1.setX(droidHoleCard1.getX());
		playerHoleCard1.setY(droidHoleCard1.getY());
		playerHoleCard2.setX(droidHoleCard2.getX());
		playerHoleCard2.setY(droidHoleCard2.getY());
		playerButtons.setX(logButton.getX()); // Player Buttons at Log button position
		playerButtons.setY(logButton.getY());
		// All-in and log share one spot; resetBottomButtons and showBottomButtons choose which one
		// is shown.
		allInButton.setX(logButton.getX()); // All In button at Log button position
		allInButton.setY(logButton.getY());

		// Card bubble next to the Droid Marker
		this.cardBubble.setX(droidMarker.getX() + cardGap / 2);
		this.cardBubble.setY(cardGap / 2 + droidMarker.getY());

		// Droid buttons placed outside of screen until needed
		droidButton0.setX(-100);
		droidButton0.setY(-100);
		droidButton1.setX(-100);
		droidButton1.setY(-100);
		droidButton2.setX(-100);
		droidButton2.setY(-100);

		playerButtons.setFrameColumn(0);
	}

	/** Animates the win screen. **/
	public boolean animateWin(final boolean skipFlag) {
		boolean done = false;
		int pos = 0;

		if (!skipFlag) {
			pos = (int) game.getElapsedTime() / (getTimingUnit(false) * 2);
			if (game.getAnimStage() == 2) {
				done = true;
				Logger.debug(getClass().getName(), "animateWin Ends");
			} else if (game.getAnimStage() == 1) {
				if (!playButton.isVisible()) {
					startGame();
					game.scheduleAd();
				}
				game.setAnimStage(2);
				Logger.debug(getClass().getName(), "animateWin Ends");
			} else if (pos >= 100) {
				game.setAnimStage(1);
				Logger.debug(getClass().getName(), "animation done");
			} else {

				if (pos >= 50) {
					pos = pos - 50;
				}

				if (pos < 15) {
					winSprite.setFrameColumn(0);
				} else if (pos < 25) {
					winSprite.setFrameColumn(pos - 15);
				} else if (pos < 40) {
					winSprite.setFrameColumn(9);
				} else if (pos < 49) {
					winSprite.setFrameColumn(49 - pos);
				}
			}
		} else {
			Logger.debug(getClass().getName(), "animateWin Cancelled");
			done = true;
		}

		if (done) {
			winSprite.setFrameColumn(0);
		}
		return !done;
	}

	// Draws the current screen
	@Override
	@SuppressLint("MissingSuperCall")
	public void draw(final Canvas canvas) {

		canvas.drawColor(backgroundColor);
		if (splash != null) {
			switch (game.getGameState()) {
				case 110:
					canvas.drawBitmap(pauseSprite.getFrame(), pauseSprite.getX(), pauseSprite.getY(), null);
					drawMenuButtons(canvas);
					break;
				case 111:
					canvas.drawBitmap(splash.getFrame(), splash.getX(), splash.getY(), null);
					drawMenuButtons(canvas);
					break;
				case 112:
					canvas.drawBitmap(winSprite.getFrame(), winSprite.getX(), winSprite.getY(), null);
					drawMenuButtons(canvas);
					// Both texts start half a button width left of their button and sit at the
					// button's vertical middle.
					canvas.drawText(game.statusText, playButton.getX() - (playButton.getFrameWidth() / 2), playButton.getY() + (playButton.getFrameHeight() / 2), bannerPaint);
					canvas.drawText("You Won $" + formatChips(game.lastWinnings), droidsButton.getX() - (droidsButton.getFrameWidth() / 2), droidsButton.getY() + (droidsButton.getFrameHeight() / 2), bannerPaint);
					break;
				case 113:
					canvas.drawBitmap(loseSprite.getFrame(), loseSprite.getX(), loseSprite.getY(), null);
					drawMenuButtons(canvas);
					break;

				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:

					canvas.drawBitmap(actionMarker.getFrame(), actionMarker.getX(), actionMarker.getY(), null);

					// Places each seat label below its image: for a 100-pixel seat, 100 + 25 + 4 =
					// 129 px under the seat's top.
					final int appendY = seat0.getFrameHeight() + seat0.getFrameHeight() / 4 + 4;

					for (final SeatSprite seat : seats) {
						canvas.drawBitmap(seat.getFrame(), seat.getX(), seat.getY(), null);
						canvas.drawText(seat.getLabel(), seat.getX(), seat.getY() + appendY, statusPaint);
					}

					canvas.drawBitmap(turnMarker.getFrame(), turnMarker.getX(), turnMarker.getY(), null);

					// Droid Markers
					canvas.drawBitmap(droidButton2.getFrame(), droidButton2.getX(), droidButton2.getY(), null);
					canvas.drawBitmap(droidButton1.getFrame(), droidButton1.getX(), droidButton1.getY(), null);
					canvas.drawBitmap(droidButton0.getFrame(), droidButton0.getX(), droidButton0.getY(), null);

					// Hole Cards
					canvas.drawBitmap(droidHoleCard1.getFrame(), droidHoleCard1.getX(), droidHoleCard1.getY(), null);
					canvas.drawBitmap(droidHoleCard2.getFrame(), droidHoleCard2.getX(), droidHoleCard2.getY(), null);
					// The player overlays use the hole card sprites' coordinates, so they always
					// cover those cards.
					canvas.drawBitmap(playerHoleCard1.getFrame(), droidHoleCard1.getX(), droidHoleCard1.getY(), null);
					canvas.drawBitmap(playerHoleCard2.getFrame(), droidHoleCard2.getX(), droidHoleCard2.getY(), null);

					// Board Cards
					canvas.drawBitmap(boardCard1.getFrame(), boardCard1.getX(), boardCard1.getY(), null);
					canvas.drawBitmap(boardCard2.getFrame(), boardCard2.getX(), boardCard2.getY(), null);
					canvas.drawBitmap(boardCard3.getFrame(), boardCard3.getX(), boardCard3.getY(), null);
					canvas.drawBitmap(boardCard4.getFrame(), boardCard4.getX(), boardCard4.getY(), null);
					canvas.drawBitmap(boardCard5.getFrame(), boardCard5.getX(), boardCard5.getY(), null);

					canvas.drawBitmap(foldButton.getFrame(), foldButton.getX(), foldButton.getY(), null);
					canvas.drawBitmap(checkCallButton.getFrame(), checkCallButton.getX(), checkCallButton.getY(), null);
					canvas.drawBitmap(betButton.getFrame(), betButton.getX(), betButton.getY(), null);
					canvas.drawBitmap(minusButton.getFrame(), minusButton.getX(), minusButton.getY(), null);
					canvas.drawBitmap(plusButton.getFrame(), plusButton.getX(), plusButton.getY(), null);
					canvas.drawBitmap(allInButton.getFrame(), allInButton.getX(), allInButton.getY(), null);
					canvas.drawBitmap(logButton.getFrame(), logButton.getX(), logButton.getY(), null);

					// Player Markers
					canvas.drawBitmap(playerButtons.getFrame(), playerButtons.getX(), playerButtons.getY(), null);

					// Droid Marker
					canvas.drawBitmap(droidMarker.getFrame(), droidMarker.getX(), droidMarker.getY(), null);

					canvas.drawBitmap(cardBubble.getFrame(), cardBubble.getX(), cardBubble.getY(), null);

					// Showdown cards
					canvas.drawBitmap(droidShowCard1.getFrame(), droidShowCard1.getX(), droidShowCard1.getY(), null);
					canvas.drawBitmap(droidShowCard2.getFrame(), droidShowCard2.getX(), droidShowCard2.getY(), null);

					// Extra top layer
					canvas.drawBitmap(betMarker1.getFrame(), betMarker1.getX(), betMarker1.getY(), null);
					canvas.drawBitmap(betMarker2.getFrame(), betMarker2.getX(), betMarker2.getY(), null);
					canvas.drawText(game.getMessage(), statusX, statusY, bannerPaint);

					break;

				default:
					canvas.drawColor(Color.argb(255, 20, 80, 0));
					break;
			}

			// fade in/out screen.
			canvas.drawColor(Color.argb(fadeAlpha, 20, 80, 0));
		}
	}

	/**
	 * Seat 8 has no seat sprite, so its markers are moved off screen and its role is shown by
	 * playerButtons instead. Any other seat must be 0 to 7, because seatAt returns null for other
	 * values.
	 */
	public void updateDroidButtonPositions() {
		SeatSprite st;
		int pos = game.getSmallBlindSeat();
		if (pos != 8) {
			st = seatAt(pos);
			droidButton0.setX(st.getX());
			droidButton0.setY(st.getY());
		} else {
			droidButton0.setX(-200);
			droidButton0.setY(-200);
		}

		pos = game.getBigBlindSeat();
		if (pos != 8) {
			st = seatAt(pos);
			droidButton1.setX(st.getX());
			droidButton1.setY(st.getY());
		} else {
			droidButton1.setX(-200);
			droidButton1.setY(-200);
		}

		pos = game.getDealerSeat();
		if (pos != 8) {
			st = seatAt(pos);
			droidButton2.setX(st.getX());
			droidButton2.setY(st.getY());
		} else {
			droidButton2.setX(-200);
			droidButton2.setY(-200);
		}
	}

	/*
	 * Animates the lost tournament screen.
	 */
	public boolean animateLoseTourney(final boolean skipFlag) {
		boolean done = false;
		int pos = 0;

		if (!skipFlag) {
			pos = (int) game.getElapsedTime() / (getTimingUnit(false) * 2);
			if (game.getAnimStage() == 2) {
				done = true;
				Logger.debug(getClass().getName(), "animateLoseTourney Ends");
			} else if (game.getAnimStage() == 1) {
				if (!playButton.isVisible()) {
					startGame();
					game.scheduleAd();
				}
				game.setAnimStage(2);
				Logger.debug(getClass().getName(), "animateLoseTourney Ends");
			} else if (pos >= 100) {
				game.setAnimStage(1);
				Logger.debug(getClass().getName(), "animateLoseTourney done");
			} else {
				if (pos >= 50) {
					pos -= 50;
				}
				if (pos < 15) {
					loseSprite.setFrameColumn(0);
				} else if (pos < 20) {
					loseSprite.setFrameColumn(pos - 15);
				} else if (pos < 40) {
					loseSprite.setFrameColumn(4);
				} else if (pos < 44) {
					loseSprite.setFrameColumn(44 - pos);
				} else {
					loseSprite.setFrameColumn(0);
				}
			}
		} else {
			Logger.debug(getClass().getName(), "animateLoseTourney Cancelled");
			done = true;
		}

		if (done) {
			if (loseSprite != null) loseSprite.setFrameColumn(0);
		}
		return !done;
	}

	// Messages
	public void updateStatusText() {
		final int bet = game.getLastBet();
		final int pos = game.getActingSeat();
		final int chp = game.getActingChips();
		String statusMsg = game.getActingName() + " (" + (pos + 1) + ") ";

		final int move = game.getLastMove();

		switch (move) {
			case -1:
				statusMsg = statusMsg + resources.getText(R.string.folds);
				break;
			case 0:
				statusMsg = statusMsg + resources.getText(R.string.checks);
				break;
			case 2:
				statusMsg = statusMsg + resources.getText(R.string.calls) + " " + bet + " (" + chp + ")";
				break;
			case 3:
				statusMsg = statusMsg + resources.getText(R.string.bets) + " " + bet + " (" + chp + ")";
				break;
		}

		if (game.isAllIn(pos)) {
			statusMsg = statusMsg + " " + resources.getText(R.string.allin);
		}

		setStatusText(statusMsg);
	}

	/*  ANIMATE BETTING: Marks the acting seat, then shows the action message and plays its sound.
	 */
	public boolean animateBetting(final boolean skipFlag) {
		boolean done = false;
		boolean exit = false;

		if (game.isShowdownPending()) return false;

		final SeatSprite tsp = seats.get(game.getActingSeat());

		if (!skipFlag) {
			final int pos = (int) game.getElapsedTime() / (getTimingUnit(true) * 1);
			if (pos >= 20) {
				Logger.debug(getClass().getName(), "animateBetting Ends");
				exit = true;
			} else {
				// STARTS: Mark the player that is acting.
				if (game.getAnimStage() < 1) {
					Logger.debug(getClass().getName(), "animateBetting Starts");
					actionMarker.setX(tsp.getX());
					actionMarker.setY(tsp.getY());
					tsp.setFrameColumn(1);

					showFastFoldButton();

					game.setAnimStage(1);
				}

				if (pos >= 10) {
					// CONT: print message and play sound
					if (game.getAnimStage() < 2) {
						updateStatusText();
						switch (game.getLastMove()) {
							case -1:
								gameThread.playSound(2);
								actionMarker.setFrameColumn(4);
								break;
							case 0:
								gameThread.playSound(4);
								actionMarker.setFrameColumn(2);
								break;
							case 2:
								gameThread.playSound(3);
								actionMarker.setFrameColumn(2);
								break;
							case 3:
								gameThread.playSound(3);
								actionMarker.setFrameColumn(3);
								break;
						}
						game.setAnimStage(2);
					}
				}
			}
		} else {
			Logger.debug(getClass().getName(), "animateBetting Cancelled");
			exit = true;
		}

		if (exit) {
			refreshTableState();
			setStatusText("");
		} else {
			done = true;
		}
		return done;
	}

	/**
	 * Shows seat 8's chips, the pot and what acting costs. Bet 0 shows check. A current bet above
	 * the call amount shows that bet. Chips below the call amount show a call of all the chips
	 * plus all-in text; otherwise a call of the current bet. Example: bet 100, call amount 100 and
	 * 60 chips give "call 60 all-in".
	 */
	public void updateChipsStatus() {

		final int prev = game.getChips(8);
		final String s = resources.getText(R.string.chips) + " " + prev + "       " + resources.getText(R.string.pot) + " " + game.getPot() + "       ";

		String statusMsg = s;
		if (game.getCurrentBet() == 0) {
			statusMsg = statusMsg + resources.getText(R.string.check);
		} else {
			final int curBet = game.getCurrentBet();
			final int dlBet = game.getCallAmount();
			if (curBet > dlBet) {
				statusMsg = statusMsg + resources.getText(R.string.bet) + " " + curBet;
			} else if (prev < dlBet) {
				statusMsg = statusMsg + resources.getText(R.string.call) + " " + prev + " " + resources.getText(R.string.allin);
			} else {
				statusMsg = statusMsg + resources.getText(R.string.call) + " " + curBet;
			}
		}

		setStatusText(statusMsg);
	}

	/* Short pause between moves. */
	public boolean animateShortPause(final boolean skipFlag) {
		boolean exit = false;
		boolean done = false;

		if (game.isShowdownPending()) return false;

		if (!skipFlag) {
			exit = isPauseExpired();
		} else {
			Logger.debug(getClass().getName(), "animateShortPause Cancelled");
			exit = true;
		}
		if (exit) {
			done = false;
		} else {
			done = true;
		}
		return done;
	}

	// Update Hand# message, Blinds, ante, etc. at beginning of each Hand
	public boolean animateBlinds(final boolean skipFlag) {
		boolean done = false;
		boolean exit = false;

		if (!skipFlag) {
			if (game.getAnimStage() == 0) {
				Logger.debug(getClass().getName(), "animateBlinds Starts");
				setStatusText(resources.getText(R.string.hand) + ":" + game.getHandNumber() + "~" + game.getGameId() + " " + resources.getText(R.string.ante) + ":" + game.getAnte() + " " + resources.getText(R.string.blinds) + ":" + game.getSmallBlind() + "/" + game.getBigBlind());

				updateDroidButtonPositions();
				refreshTableState();

				game.setAnimStage(1);
			}

			if (game.getAnimStage() == 1) {
				final int pos = (int) game.getElapsedTime() / (getTimingUnit(true) * 1);
				// The hand banner holds 50 ticks when the big blind has risen and 35 otherwise,
				// which is 750 or 525 elapsed at speed 0.
				if (game.isBigBlindRaised()) {
					if (pos >= 50) {
						game.setAnimStage(2);
					}
				} else {
					if (pos >= 35) {
						game.setAnimStage(2);
					}
				}
			}
			if (game.getAnimStage() == 2) {
				exit = true;
				showDroidHoleCards();
			}
		} else {
			Logger.debug(getClass().getName(), "animateBlinds Cancelled");
			exit = true;
		}
		if (exit) {
			setStatusText("");
		} else {
			done = true;
		}
		return done;
	}

	// Refreshes seat states and chips, clears the markers and shown cards.
	public void refreshTableState() {
		for (final SeatSprite seat : seats) {
			final int id = seat.getId();
			if (game.isBusted(id)) {
				seat.setFrameColumn(2);
			} else if (game.hasFolded(id)) {
				if (!game.isShowdownPending()) {
					seat.setFrameColumn(2);
				} else {
					seat.setFrameColumn(0);
				}
			} else {
				seat.setFrameColumn(0);
			}
			seat.setChips(game.getChips(id));
		}
		if (game.getLastMove() == -100) {
			updateChipsStatus();
		}
		actionMarker.setFrameColumn(0);
		droidMarker.setFrameColumn(0);
		turnMarker.setFrameColumn(0);
		cardBubble.setImage(turnMarker.getFrame(), 1, 1);
		droidShowCard1.setImage(faceDownCard.getFrame(), 1, 1);
		droidShowCard2.setImage(faceDownCard.getFrame(), 1, 1);
		updateDroidButtonPositions();
	}

	// Hides all buttons and resets the player marker.
	public void resetButtons() {
		for (final ButtonSprite bt : buttons) {
			bt.hide();
		}
		playerButtons.setFrameColumn(0);
	}

	// Animates a player's action.
	public boolean animateUserAction(final boolean skipFlag) {
		boolean done = false;
		boolean exit = false;

		if (!skipFlag) {
			if (game.getAnimStage() == 0) // first time out.
			{
				Logger.debug(getClass().getName(), "animateUserAction Starts");
				resetButtons();
				updateStatusText();
				showDroidHoleCards();
				game.setAnimStage(1);
			}
			if (game.getAnimStage() == 1) {
				if (isPauseExpired()) {
					game.setAnimStage(2);
				}
			}
			if (game.getAnimStage() == 2) {
				exit = true;
				setStatusText("");
			}
		} else {
			Logger.debug(getClass().getName(), "animateUserAction Cancelled");
			resetButtons();
			setStatusText("");
			exit = true;
		}

		if (exit) {
			done = false;
		} else {
			done = true;
		}
		return done;
	}

	/* Selects the chosen button, returning the other active buttons to normal */
	public void activateSelectedButton() {
		final int id = game.getFocus();
		final ButtonSprite bt = buttons.get(id);
		if (bt.isActive()) {
			for (final ButtonSprite b : buttons) {
				if (b.isActive()) b.show();
			}
			bt.select();
		}
	}

	/**
	 * Hides all buttons on every call and returns false at once while a showdown is pending.
	 * Acting seat 8 is the player. Seat 0 keeps the seat0 default, and other seats are looked up,
	 * so any value from 0 to 8 works. Code 6 or seat −1 jumps straight to result stage 4;
	 * otherwise the card reveal stages come first.
	 */
	public boolean animateShowdown(final boolean skipFlag) {
		boolean done = false;
		resetButtons();

		if (!game.isShowdownPending()) {
			SpriteSheet showSeat = seat0; // Seat of the player showing his cards
			final int pos = game.getActingSeat();
			final boolean isDroid;
			if (pos == 8) {
				isDroid = false;
			} else if (pos > 0) {
				showSeat = seatAt(pos);
				isDroid = true;
			} else {
				isDroid = true;
			}
			final int showdownCode = game.getLastMove();
			boolean exit;

			if (!skipFlag) {
				final int tickMark = (int) game.getElapsedTime() / (getTimingUnit(true) * 1);
				int waitTicks;

				// For a seat 0 to 7 that shows its cards: stage 0 shows the board and card backs
				// with the markers, stage 1 waits 10 ticks, stage 2 reveals the cards and stage 3
				// hides them after 65 ticks. Code 5 only waits 25 ticks and shows nothing.
				if (showdownCode != 6 && pos != -1) {
					if (isDroid) {
						if (showdownCode != 5) {
							switch (game.getAnimStage()) {
								case 0:
									Logger.debug(getClass().getName(), "animateShowDroidCards Starts");
									showRiver();
									setStatusText("");
									resetButtons();
									droidShowCard1.setImage(cardBack.getFrame(), 1, 1);
									droidShowCard2.setImage(cardBack.getFrame(), 1, 1);
									if (!game.isControlsLeft()) {
										droidMarker.setFrameColumn(1);
									} else {
										droidMarker.setFrameColumn(2);
									}
									turnMarker.setX(showSeat.getX());
									turnMarker.setY(showSeat.getY());
									turnMarker.setFrameColumn(1);
									cardBubble.setImage(showSeat.getFrame(), 1, 1);
									game.setAnimStage(1);
									waitTicks = 0;
									break;
								case 1:
									if (tickMark > 10) {
										game.setAnimStage(2);
									}
									waitTicks = 0;
									break;
								case 2: {
									// Hole card codes use the board card format: characters 0 and
									// 3 are the first fields, 1–2 and 4–5 the second fields, all
									// fed to getCardBitmap.
									final String sc = game.getHoleCards(pos);
									final int p1 = Integer.parseInt(sc.substring(0, 1).trim());
									final int p2 = Integer.parseInt(sc.substring(1, 3).trim());
									final int p3 = Integer.parseInt(sc.substring(3, 4).trim());
									final int p4 = Integer.parseInt(sc.substring(4, 6).trim());
									droidShowCard1.setImage(getCardBitmap(p1, p2), 1, 1);
									droidShowCard2.setImage(getCardBitmap(p3, p4), 1, 1);
									positionActionMarkers(pos);
									game.setAnimStage(3);
									waitTicks = 0;
									break;
								}
								case 3:
									if (tickMark > 65) {
										droidMarker.setFrameColumn(0);
										turnMarker.setFrameColumn(0);
										cardBubble.setImage(turnMarker.getFrame(), 1, 1);
										droidShowCard1.setImage(faceDownCard.getFrame(), 1, 1);
										droidShowCard2.setImage(faceDownCard.getFrame(), 1, 1);
										game.setAnimStage(4);
										waitTicks = 65;
										break;
									}
									waitTicks = 0;
									break;
								default:
									waitTicks = 0;
									break;
							}
						} else if (game.getAnimStage() == 0 && tickMark > 25) {
							setStatusText("");
							game.setAnimStage(4);
							waitTicks = 25;
						} else {
							waitTicks = 0;
						}
					} else {
						// For the player, stage 0 shows the board plus either a showdown message
						// with the bet markers or a muck message with sound 6; after 45 ticks the
						// result stage begins.
						if (game.getAnimStage() == 0) {
							showRiver();
							if (showdownCode != 5) {
								setStatusText(resources.getText(R.string.player) + " " + resources.getText(R.string.showdown));
								positionActionMarkers(pos);
							} else {
								setStatusText(resources.getText(R.string.player) + " " + resources.getText(R.string.mucks));
								gameThread.playSound(6);
							}
							game.setAnimStage(1);
						}
						if (game.getAnimStage() == 1 && tickMark > 45) {
							setStatusText("");
							game.setAnimStage(4);
							waitTicks = 45;
						} else {
							waitTicks = 0;
						}
					}
				} else if (game.getAnimStage() == 0) {
					game.setAnimStage(4);
					waitTicks = 0;
				} else {
					waitTicks = 0;
				}

				// Splits the script on commas. A token with DWI gives the winning seat from its
				// fourth character, DSP marks a split, DHD the main pot, and DPT carries the
				// amount after its first three characters. Example: "DWI2,DWI5,DSP,DPT300" reads
				// "Players 3 6 split side pot 300"; without DSP only the last winner is named. A
				// script without DWI skips to stage 7.
				if (game.getAnimStage() == 4) {
					final String scr = game.getShowdownScript();
					Logger.debug(getClass().getName(), "Showdown script:" + scr);
					if (scr.indexOf("DWI") > -1) {
						if (scr.indexOf("DWI8") > -1) {
							gameThread.playSound(5);
						}

						StringTokenizer st = new StringTokenizer(scr, ",");
						String winners = "";
						String words = "";
						boolean main = false;
						String cash = "";
						boolean split = false;
						while (st.hasMoreTokens()) {
							final String word = st.nextToken();
							if (word.indexOf("DWI") > -1) {
								final int winnerpos = Integer.parseInt(word.substring(3, 4));
								winners = game.getPlayerName(winnerpos) + " (" + (winnerpos + 1) + ") ";
								words = words + " " + (winnerpos + 1);
							}
							if (word.indexOf("DSP") > -1) {
								split = true;
							}
							if (word.indexOf("DHD") > -1) {
								main = true;
							}
							if (word.indexOf("DPT") > -1) {
								cash = word.substring(3);
							}
						}

						String statusMsg = "";
						if (split) {
							statusMsg = "Players" + words + " ";
							statusMsg = statusMsg + resources.getText(R.string.split) + " ";
						} else {
							statusMsg = winners + " " + resources.getText(R.string.wins) + " ";
						}

						if (main) {
							statusMsg = statusMsg + resources.getText(R.string.main);
						} else {
							statusMsg = statusMsg + resources.getText(R.string.side);
						}

						statusMsg = statusMsg + " " + resources.getText(R.string.pot) + " " + cash;
						setStatusText(statusMsg);
						game.setAnimStage(5);
					} else {
						game.setAnimStage(7);
					}
				} else if (game.getAnimStage() == 5) {
					// waitTicks is a local value set by the branches above during this same call,
					// and stages 5 and 6 move on once the tick count passes it plus 25 or plus 50.
					waitTicks += 25;
					if (tickMark > waitTicks) {
						refreshTableState();
						game.setAnimStage(6);
					}
				} else if (game.getAnimStage() == 6) {
					waitTicks += 50;
					if (tickMark > waitTicks) {
						game.setAnimStage(7);
					}
				}

				if (game.getAnimStage() == 7) {
					Logger.debug(getClass().getName(), "animateShowdown Ends");
					refreshTableState();
					exit = true;
				} else {
					exit = false;
				}

			} else {
				Logger.debug(getClass().getName(), "animateShowdown Cancelled");
				exit = true;
			}

			// Ending or skipping puts the markers, card bubble, show cards and bet markers back to
			// idle and refreshes the table.
			if (exit) {
				droidMarker.setFrameColumn(0);
				turnMarker.setFrameColumn(0);
				cardBubble.setImage(turnMarker.getFrame(), 1, 1);

				droidShowCard1.setImage(faceDownCard.getFrame(), 1, 1);
				droidShowCard2.setImage(faceDownCard.getFrame(), 1, 1);

				betMarker1.setFrameColumn(0);
				betMarker2.setFrameColumn(0);
				setStatusText("");
				refreshTableState();
			} else {
				done = true;
			}
		}
		return done;
	}

	/**
	 * Reveals cards through a chain: showRiver calls showTurn, which calls showFlop, which reloads
	 * handCodes. One call therefore shows every board card, and the codes must have at least 15
	 * characters. The river uses characters 12 to 14.
	 */
	public void showRiver() {
		if (!game.isShowdownPending()) {
			showTurn();
			final int faceValue = Integer.parseInt(handCodes.substring(12, 13).trim());
			final int faceSuit = Integer.parseInt(handCodes.substring(13, 15).trim());
			boardCard5.setImage(getCardBitmap(faceValue, faceSuit), 1, 1);
		}
	}

	public void showTurn() {
		if (!game.isShowdownPending()) {
			showFlop();
			final int faceValue = Integer.parseInt(handCodes.substring(9, 10).trim());
			final int faceSuit = Integer.parseInt(handCodes.substring(10, 12).trim());
			boardCard4.setImage(getCardBitmap(faceValue, faceSuit), 1, 1);
		}
	}

	public void showFlop() {
		showDroidHoleCards();
		if (!game.isShowdownPending()) {
			int faceValue = Integer.parseInt(handCodes.substring(0, 1).trim());
			int faceSuit = Integer.parseInt(handCodes.substring(1, 3).trim());
			boardCard1.setImage(getCardBitmap(faceValue, faceSuit), 1, 1);

			faceValue = Integer.parseInt(handCodes.substring(3, 4).trim());
			faceSuit = Integer.parseInt(handCodes.substring(4, 6).trim());
			boardCard2.setImage(getCardBitmap(faceValue, faceSuit), 1, 1);

			faceValue = Integer.parseInt(handCodes.substring(6, 7).trim());
			faceSuit = Integer.parseInt(handCodes.substring(7, 9).trim());
			boardCard3.setImage(getCardBitmap(faceValue, faceSuit), 1, 1);
		}
	}

	/**
	 * Reads seat 8's hole cards and stores the board codes, so it must run before any board card
	 * is shown. Frame column 3 on the overlays marks the player's cards as folded.
	 */
	public void showDroidHoleCards() {
		if (!game.isShowdownPending()) {
			handCodes = game.getCards();
			String sc = game.getHoleCards(8);
			int p1 = Integer.parseInt(sc.substring(0, 1).trim());
			int p2 = Integer.parseInt(sc.substring(1, 3).trim());
			droidHoleCard1.setImage(getCardBitmap(p1, p2), 1, 1);
			int p3 = Integer.parseInt(sc.substring(3, 4).trim());
			int p4 = Integer.parseInt(sc.substring(4, 6).trim());
			droidHoleCard2.setImage(getCardBitmap(p3, p4), 1, 1);

			if (game.hasFolded(8)) {
				playerHoleCard1.setFrameColumn(3);
				playerHoleCard2.setFrameColumn(3);
			} else {
				playerHoleCard1.setFrameColumn(0);
				playerHoleCard2.setFrameColumn(0);
			}
		}
	}

	/* Shows the all-in button in place of the log button. */
	public void resetBottomButtons() {
		logButton.hide();
		allInButton.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses and touches go to the thread's handlers, while key releases go to its
		// handleKey method.
		return gameThread.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return gameThread.handleKey(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gameThread.onTouchEvent(event);
	}

	/* Pauses the game when the window loses focus. */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus resets the game through the controller; regaining focus does nothing
		// here.
		if (!hasWindowFocus) {
			Logger.warn(getClass().getName(), "WindowFocusChanged Pause");
			game.resetGame();
		}
	}

	/**
	 * The thread can be replaced in surfaceCreated, so a reference kept from an earlier call may
	 * point at a finished thread.
	 */
	public GameThread getThread() {
		return gameThread;
	}

	/* Shows the log button in place of the all-in button. */
	public void showBottomButtons() {
		allInButton.hide();
		logButton.show();
	}

	/* Shows the info screen. */
	public void showInfoScreen() {
		Logger.debug(getClass().getName(), "Show Info");
		resetButtons();
		if (fadePaint != null) fadePaint.setAlpha(155);
		splash.setFrameColumn(0);
	}

	/**
	 * Selects the play button, raises focus event 100 (the play button's id) on the thread, and
	 * makes the droids button visible.
	 */
	public void startGame() {
		playButton.select();
		gameThread.onFocusEvent(100);
		droidsButton.show();
	}

	/* Shows the player's action buttons. */
	public void showPlayScreen() {
		Logger.debug(getClass().getName(), "Show Play");
		resetButtons();
		game.setFastFold(false); // Reset fast fold flag
		resetButtonsById(203);
		resetButtonsById(202);
		resetButtonsById(201);
		resetButtonsById(204);
		updateDroidSeatMarker();
		resetButtonsById(205);
		resetButtonsById(206);
		gameThread.onFocusEvent(203);
	}

	/* Monitor changes to window sizing (when user toggles from landscape to portrait for instance) */
	@Override
	public void surfaceChanged(SurfaceHolder holder, final int format, final int width, final int height) {
		viewWidth = width;
		viewHeight = height;
		landscape = width > height;
		screenDensity = getContext().getResources().getDisplayMetrics().density;
		Logger.warn(getClass().getName(), "surfaceChanged - Width:" + width + " Height:" + height + " Landscape:" + landscape + " Density:" + screenDensity);
	}

	/* Start thread and set it to run when the surface is created */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.warn(getClass().getName(), "surfaceCreated");
		if (!gameThread.isAlive()) {
			Logger.warn(getClass().getName(), "surfaceCreated - Thread Created");
			this.gameThread = new GameThread(this);
		}
		gameThread.setRunning(true);
		gameThread.start(); // start gamethread
	}

	/* When the surface is destroyed, stop thread and free the bitmaps. */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Logger.warn(getClass().getName(), "surfaceDestroyed");
		gameThread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (final InterruptedException e) {
			}
		}

		Logger.warn(getClass().getName(), "Thread Terminated");
		// Thread as been shut down, now clean up
		for (final ButtonSprite b : buttons) {
			b.recycle();
		}
		buttons.clear();
		for (final SeatSprite ses : seats) {
			ses.recycle();
		}
		seats.clear();
		for (final SpriteSheet sst : sprites) {
			sst.recycle();
		}
		sprites.clear();
		splash = null;

		Logger.warn(getClass().getName(), "Sprite Bitmaps memory freed");
	}

	/* Shows only the fold button when fast fold is allowed and the player is not all-in */
	public void showFastFoldButton() {
		// With fast fold disabled, nothing changes; when enabled, every button is hidden first.
		if (game.isFastFoldEnabled()) {
			resetButtons();
			// allIn holds whether seat 8 is all-in. Fast fold starts only when it is not,
			// though all buttons are hidden in both cases.
			final boolean allIn = game.isAllIn(8);
			if (!allIn) {
				game.setFastFold(true); // Enter Fast Fold mode
				Logger.debug(getClass().getName(), "Show Fast Fold");
				resetButtonsById(201);
				gameThread.onFocusEvent(201);
			}
		}
	}

	/* Restore game screen after activity resume from background.
	 * Must restore color theme, cards and buttons according to the saved screen.
	 */
	public void restoreScreen() {
		Logger.debug(getClass().getName(), "Restore Screen");
		updateColors();
		fadeAlpha = 255;
		switch (game.getPreviousState()) {
			case 110:
			case 111:
			case 112:
			case 113:
				showInfoScreen();
				break;
			case 203:
				showDroidHoleCards();
				break;
			case 204:
				showFlop();
				break;
			case 205:
				showTurn();
				break;
			case 206:
				showRiver();
				break;
		}
		if (game.isWaitingForUser()) {
			showPlayScreen();
			updateChipsStatus();
		} else {
			showFastFoldButton();
			updateStatusText();
		}
	}
}
