/*
 * End-to-end play tests: the terms dialog on first launch, paying for a level, and one hand driven
 * by keys through every street, each run against the real game thread and checked through the
 * controller's getters.
 */
package com.appspot.pokerdroidz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameHarness {

  @Test
  public void firstLaunchShowsTermsOnPauseScreenAndAcceptingRestoresTheGame() {
    // With no stored answer to the terms, the game settles on the pause screen (110) behind the
    // terms dialog rather than on the title.
    launchToMenu();
    assertEquals(110, game.getGameState());
    assertTrue(button(101).isVisible());
    AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(eula.isShowing());
    // Accepting stores eula true and requests the resume transition, which moves the game on to
    // the title (111).
    eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(prefs().getBoolean("eula", false));
    await("title screen", () -> game.getGameState() == 111);
  }

  @Test
  public void decliningTheTermsClosesTheGame() {
    launch();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    // The default true would come back if nothing were stored, so this proves declining writes
    // false.
    assertFalse(prefs().getBoolean("eula", true));
  }

  @Test
  public void levelChargesItsCostAndStartsATournament() {
    returningPlayer(500);
    // the first game's log file cannot be opened: the tournament starts without its log
    assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log1.pkr/x").mkdirs());
    launchToMenu();
    startLevel(R.id.buttonl3);
    // Level 3 costs 90: the 500 chips are 410 once the chooser has charged it.
    assertEquals(410, game.getChips());
    await("player's turn", this::playersTurn);
    // Seat chips plus the pot stay at 9000 while a hand runs, and the game id is 1 even though its
    // log could not be opened.
    assertEquals(9000, tableChips() + game.getPot());
    assertEquals(1, game.getGameId());
  }

  @Test
  public void handIsPlayedThroughEveryStreetToAPaidPot() {
    returningPlayer(500);
    launchToMenu();
    startLevel(R.id.buttonl1);
    await("player's turn", this::playersTurn);
    assertEquals(10, game.getSmallBlind());
    assertEquals(20, game.getBigBlind());
    // The dealer bet is what must be matched; the keys below only change the amount chosen,
    // nothing is committed yet.
    int toCall = game.getDealerBet();
    int callAmount = game.getCallAmount();
    key(KeyEvent.KEYCODE_V);                 // minus: the call amount
    assertEquals(callAmount, game.getCurrentBet());
    key(KeyEvent.KEYCODE_N);                 // plus: a raise, and the all-in button shows
    assertTrue(game.getCurrentBet() > toCall);
    assertTrue(button(207).isVisible());
    // Read before M is pressed, so the all-in button's amount can be checked against it.
    int potRaise = game.getMinRaise(8);
    key(KeyEvent.KEYCODE_M);                 // all-in button: the pot-sized raise
    assertEquals(potRaise, game.getCurrentBet());
    Set<Integer> streets = new HashSet<Integer>();
    // A one-element array lets the lambda keep the hand number between polls.
    int[] hand = {1};
    await("a hand played to the showdown", () -> {
      // A changed hand number means the previous hand is over: the wait ends if it reached state
      // 207, otherwise tracking restarts for the new hand.
      if (game.getHandNumber() != hand[0]) {
        if (streets.contains(207)) {
          return true;
        }
        streets.clear();
        hand[0] = game.getHandNumber();
      }
      streets.add(game.getGameState());
      if (playersTurn()) {
        key(KeyEvent.KEYCODE_C);             // check or call every bet
      }
      return false;
    }, 300000);
    // The finished hand must have passed through each of states 204 to 208.
    assertTrue(streets.toString(), streets.containsAll(Arrays.asList(204, 205, 206, 207, 208)));
    await("player's turn", this::playersTurn);
    // After the pot is paid out, the chips still add up to 9000.
    assertEquals(9000, tableChips() + game.getPot());
  }
}
