/*
 * Tests of what outlives a run: the payout of a finished tournament, saving a hand when the window
 * is lost and restoring it in a new process, an unfinished save, the stored hand log, the rate
 * prompt and the signature check. Most tests write the "pokerdroidz" preferences directly, restart
 * through resumeSavedGame and then read the controller.
 */
package com.appspot.pokerdroidz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.appspot.pokerdroidz.util.SignatureChecker;

import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends GameHarness {

  /** A saved game whose hand is over, at this level, with these chips in seats 0 to 8. */
  private void savedHandOver(int level, int... chips) {
    // Clearing first stops one pass of a loop from leaving keys for the next.
    prefs().edit().clear().commit();
    returningPlayer(500);
    // savingGameState 0 marks a finished save and SaveState 208 a point after the hand; the chips
    // per seat then decide the finishing place.
    SharedPreferences.Editor editor = prefs().edit().putBoolean("NeedSync", false)
        .putInt("savingGameState", 0).putInt("SaveState", 208).putInt("GameLevel", level);
    for (int seat = 0; seat < 9; seat++) {
      editor.putInt("P" + seat + "Chips", chips[seat]);
    }
    editor.commit();
  }

  private void resumeSavedGame() throws Exception {
    // Stops the previous loop and clears the singleton before launching, so the save is read as in
    // a new process.
    stopSurface();
    newProcess();
    launchToMenu();
    // A saved game brings the game up on the pause screen, and G then resumes it instead of
    // opening the chooser.
    assertEquals(110, game.getGameState());
    key(KeyEvent.KEYCODE_G);
  }

  @Test
  public void winningPaysFourTimesTheLevelThenShowsTheTitle() throws Exception {
    // Only seat 8, the player, has chips, so the tournament is won.
    savedHandOver(2, 0, 0, 0, 0, 0, 0, 0, 0, 9000);
    resumeSavedGame();
    await("won screen", () -> game.getGameState() == 112);
    // Level 2 pays 120: 500 plus 120 is 620, four times 30, the same factor that gives 90 and 60
    // in the next test.
    assertEquals(620, game.getChips());
    assertEquals("1st - Congratulations!", game.statusText);
    await("title", () -> game.getGameState() == 111, 30000);
    // The best result is recorded as 2, the level won.
    assertEquals(2, game.getBestChips());
    assertTrue(game.isShowAd());                   // every third game; no ad is shown
    awaitMenu();
    // G clears the due-ad flag and goes straight to the chooser.
    key(KeyEvent.KEYCODE_G);
    assertFalse(game.isShowAd());
    assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
  }

  @Test
  public void secondAndThirdPayThreeAndTwoTimesTheLevelAndALossNothing() throws Exception {
    // Seat 8 is empty at each table and one, two or three other seats hold the 9000: one left
    // means second (90 = 3 × 30), two third (60 = 2 × 30), three a loss on screen 113 with nothing
    // paid.
    int[][] tables = {
        {9000, 0, 0, 0, 0, 0, 0, 0, 0}, {4500, 4500, 0, 0, 0, 0, 0, 0, 0}, {3000, 3000, 3000, 0, 0, 0, 0, 0, 0}};
    int[] paid = {90, 60, 0};
    int[] screen = {112, 112, 113};
    for (int i = 0; i < tables.length; i++) {
      savedHandOver(2, tables[i]);
      resumeSavedGame();
      await("result screen", () -> game.getGameState() == 112 || game.getGameState() == 113);
      assertEquals(screen[i], game.getGameState());
      // Each pass starts from 500 chips, since savedHandOver clears and re-seeds the preferences.
      assertEquals(500 + paid[i], game.getChips());
    }
  }

  @Test
  public void losingTheWindowSavesTheHandThatANewProcessRestores() throws Exception {
    returningPlayer(500);
    launchToMenu();
    startLevel(R.id.buttonl1);
    await("player's turn", this::playersTurn);
    String cards = game.getHoleCards(8);
    int chips = game.getChips(8);
    int state = game.getGameState();
    // Losing focus pauses at once: the state is 110 right after the call, before the activity is
    // even paused.
    view.onWindowFocusChanged(false);
    assertEquals(110, game.getGameState());
    // Destroying the activity and then clearing the singleton leaves only what was saved in
    // preferences.
    controller.pause().stop().destroy();
    resumeSavedGame();
    await("player's turn again", this::playersTurn);
    assertEquals(state, game.getGameState());
    assertEquals(cards, game.getHoleCards(8));
    assertEquals(chips, game.getChips(8));
    // The same hand, number 1, comes back with the same cards, chips and street.
    assertEquals(1, game.getHandNumber());

    prefs().edit().putInt("D", 99999).commit();   // edited without its hash
    stopSurface();
    newProcess();
    launchToMenu();
    // Chips without a matching DH are not taken; the player starts from 10 instead.
    assertEquals(10, game.getChips());
  }

  @Test
  public void anInterruptedSaveStartsANewGameInsteadOfRestoring() throws Exception {
    savedHandOver(2, 0, 0, 0, 0, 0, 0, 0, 0, 9000);
    // savingGameState 1 marks a save that never finished, so the stored hand is not restored.
    prefs().edit().putInt("savingGameState", 1).putInt("ProgVersion", 1).commit();
    resumeSavedGame();
    // G goes to the chooser for a new game, and the 500 chips stay as they were instead of taking
    // the saved hand's winnings.
    assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
    assertEquals(500, game.getChips());
  }

  @Test
  public void handLogShowsEachActionOfTheChosenHand() throws Exception {
    returningPlayer(500);
    launchToMenu();
    // log0.pkr is written straight into the app's files, so the dialog can be checked against
    // known text.
    try (OutputStreamWriter log = new OutputStreamWriter(activity.openFileOutput("log0.pkr", Context.MODE_PRIVATE))) {
      log.write("PLV1,PID0,PGA0,\n\nDHA1,DAL5,DSL10,DBL20,\nDDE3,\nDAN35,DAN45,\nDPA303,DPA4-1,DPA502,DPA800,\n"
          + "DFL114213312,\nDPA803150,DPA502,\nDTU410,\nDRI209,\nDSH0,\nDSC8114113,DMU5,DWI8340,DPT340,DHD0,\n"
          + "PCS1,PHC8114113,\n\nDHA2,DAL5,DSL10,DBL20,\n");
    }
    // H from the menu opens dialog 4, whose spinner lists one entry per hand.
    key(KeyEvent.KEYCODE_H);
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = shadowOf(activity).getDialogById(4);
    Spinner hands = (Spinner) dialog.findViewById(R.id.spinner_log);
    // The entry shows the hand number, the player's hole cards and the pot.
    assertEquals("H001 AS KS Pot 340", hands.getItemAtPosition(0).toString());
    hands.setSelection(0);
    TextView text = (TextView) dialog.findViewById(R.id.text_log);
    // The text view fills only some time after the selection, hence the wait.
    await("hand 1 shown", () -> text.getText().toString().startsWith("***Hand: 1"));
    String shown = text.getText().toString();
    for (String line : new String[] {"Ante: 5   Small blind: 10   Big blind: 20\n", "Dealer: DROID (4) \n",
        "DROID (4) Ante 5\n", "DROID (4) bets\n", "DROID (5) folds\n", "DROID (6) calls\n", "PLAYER (9) checks\n",
        "* Flop AS KD QH\n", "PLAYER (9) bets 150\n", "* Turn TC\n", "* River 9D\n", "* Showdown\n",
        "PLAYER (9) shows AS KS\n", "DROID (6) mucks\n", "PLAYER (9) wins 340 Chips\n", "***Hand over\n"}) {
      assertTrue(line + " in " + shown, shown.contains(line));
    }
  }

  @Test
  public void ratePromptComesAfterFiveLaunchesAndFiveDaysUntilNoThanks() {
    returningPlayer(500);
    // The rate prompt keeps its own "apprater" preferences: a launch count, the first-launch time
    // and a don't-show flag.
    SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    // Ten launches but a first launch just now: the day rule alone holds the prompt back.
    rater.edit().putLong("launch_count", 10).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
    Robolectric.buildActivity(PokerdroidzActivityHoldem.class).create();
    assertNull(ShadowDialog.getLatestDialog());
    // Six days ago in milliseconds: 6 × 24 × 60 × 60 × 1000 = 518,400,000.
    rater.edit().clear().putLong("date_firstlaunch", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000).commit();
    // Four launches from the cleared count bring no prompt.
    for (int launch = 1; launch < 5; launch++) {
      Robolectric.buildActivity(PokerdroidzActivityHoldem.class).create();
      assertNull(ShadowDialog.getLatestDialog());
    }
    // The fifth launch meets both rules and the prompt shows.
    Robolectric.buildActivity(PokerdroidzActivityHoldem.class).create();
    Dialog rate = ShadowDialog.getLatestDialog();
    assertTrue(rate.isShowing());
    ViewGroup buttons = (ViewGroup) ((ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
    // The fourth child of the dialog's button row is the decline button.
    Button noThanks = (Button) buttons.getChildAt(3);
    assertEquals("No, thanks", noThanks.getText().toString());
    noThanks.performClick();
    assertTrue(rater.getBoolean("dontshowagain", false));
    // Clears Robolectric's record of dialogs, so a null after the next launch means no new prompt.
    ShadowDialog.reset();
    Robolectric.buildActivity(PokerdroidzActivityHoldem.class).create();
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void aBuildNotSignedAndInstalledByTheStoreIsTampered() {
    // Under Robolectric the app is neither signed nor installed as the checker requires, so it
    // reports tampering.
    assertTrue(SignatureChecker.isTampered(RuntimeEnvironment.getApplication()));
  }
}
