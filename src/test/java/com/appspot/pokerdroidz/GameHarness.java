/*
 * Test base that restarts the game as a fresh process would, launches it under Robolectric and
 * drives the real game thread by keys and touches while polling the shared controller. Each test
 * calls a launch method, then await to let the game thread reach a state, idling the main looper
 * meanwhile so dialogs and activity results get processed. The "pokerdroidz" preferences are where
 * tests seed saved players and read back what the game stored.
 */
package com.appspot.pokerdroidz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the game as the device does: a fresh controller (as in a new process), the launcher
 * activity, the view's surface callbacks and the real GameThread, with keys and touches sent to
 * the view.
 */
public abstract class GameHarness {

  protected ActivityController<PokerdroidzActivityHoldem> controller;
  protected PokerdroidzActivityHoldem activity;
  protected PokerdroidzView view;
  protected PokerGameController game;

  @Before
  public void newProcess() throws Exception {
    // Clearing the static singleton before each test makes the next getInstance build a new
    // controller that reloads from preferences, as after a process restart; without it state would
    // carry over between tests.
    Field instance = PokerGameController.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @After
  public void stopSurface() {
    if (view != null) {
      // Sends the same callback the platform sends when the surface goes, so the loop that
      // surfaceCreated started does not run into the next test; nulling the view makes a second
      // call do nothing, which resumeSavedGame relies on.
      view.surfaceDestroyed(view.getHolder());
      view = null;
    }
  }

  protected static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("pokerdroidz", Context.MODE_PRIVATE);
  }

  /** A player who accepted the terms, with this bankroll and the fastest speed. */
  protected static void returningPlayer(int chips) {
    // The bankroll D goes with DH, the String hash of "D" followed by the amount, e.g. the hash of
    // "D500" for 500 chips; SessionTest shows that a D without its matching DH leaves the player
    // with 10 chips.
    prefs().edit().putBoolean("eula", true).putInt("GameSpeed", 0)
        .putInt("D", chips).putInt("DH", ("D" + chips).hashCode()).commit();
  }

  /** Builds and resumes the activity, gives the surface a size and starts the game loop. */
  protected void launch() {
    // setup runs create, start and resume, so transitions 1001 to 1003 are requested before the
    // surface exists.
    controller = Robolectric.buildActivity(PokerdroidzActivityHoldem.class).setup();
    activity = controller.get();
    game = PokerGameController.getInstance();
    view = (PokerdroidzView) activity.findViewById(R.id.pokerdroidz_view);
    SurfaceHolder holder = view.getHolder();
    // The size is given before surfaceCreated starts the loop, matching the 720 by 1280 bitmaps
    // that screenshots draw into.
    view.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
    view.surfaceCreated(holder);
  }

  protected void launchToMenu() {
    launch();
    awaitMenu();
  }

  /** The title (111) or pause (110) screen with its buttons up and no transition running. */
  protected void awaitMenu() {
    // Transition 1000 is the stopped state playersTurn also checks, and both menu buttons must be
    // visible, so a screen still animating in does not count.
    await("title or pause screen", () -> (game.getGameState() == 110 || game.getGameState() == 111)
        && (game.getTransition() == 1000 || game.getTransition() == 1102) && button(100).isVisible()
        && button(101).isVisible());
  }

  protected void await(String what, BooleanSupplier condition) {
    // One minute by default; the long hand tests pass their own limits.
    await(what, condition, 60000);
  }

  protected void await(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // The failure reports the state and transition reached, to show where the game stalled.
        fail("timed out waiting for " + what + " (state " + game.getGameState() + ", transition "
            + game.getTransition() + ")");
      }
      // Idling the main looper each pass runs the dialog, menu and activity work posted to it;
      // sleeping 10 ms gives the game thread time to advance.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  protected ButtonSprite button(int id) {
    // Linear search of the view's buttons by action id; an unknown id fails the test rather than
    // returning null.
    for (ButtonSprite b : view.buttons) {
      if (b.getId() == id) {
        return b;
      }
    }
    throw new AssertionError("no button " + id);
  }

  protected void key(int keyCode) {
    // A down followed by an up, as one keypress, so handlers on either event run.
    view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  protected void touch(int action, int buttonId) {
    ButtonSprite b = button(buttonId);
    // The point lies 5 pixels right of and below the button's top-left corner (getX, getY), at
    // time 0 with no meta state.
    MotionEvent event = MotionEvent.obtain(0, 0, action, b.getX() + 5, b.getY() + 5, 0);
    view.onTouchEvent(event);
    // The event came from the pool, so it is returned after use.
    event.recycle();
  }

  /** Play from the menu, pick the level in the chooser and hand its result back. */
  protected void startLevel(int levelButton) {
    // G on the title or pause screen opens the chooser for a result; the test then runs the
    // chooser itself with the intent it was started with.
    key(KeyEvent.KEYCODE_G);
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(ChooseGameActivity.class.getName(), chooser.getComponent().getClassName());
    ChooseGameActivity choose = Robolectric.buildActivity(ChooseGameActivity.class, chooser).setup().get();
    choose.findViewById(levelButton).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    // Handing RESULT_OK back runs onActivityResult, which starts the tournament; the chips were
    // already charged by the click.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
  }

  /** The player is asked to act: the transition has stopped and the fold button is up. */
  protected boolean playersTurn() {
    // Seat 8 is the player, whose actions the hand log prints as PLAYER (9).
    return game.getTransition() == 1000 && game.isWaitingForUser() && button(201).isVisible()
        && game.getActingSeat() == 8;
  }

  protected int tableChips() {
    int sum = 0;
    // Seats 0 to 8; tests add the pot to this sum and expect the table's 9000 chips.
    for (int seat = 0; seat < 9; seat++) {
      sum += game.getChips(seat);
    }
    return sum;
  }
}
