/*
 * Table tests for input and options: keys and touches moving focus and firing buttons, fast fold,
 * the options menu, the settings dialog and its stored values, the running game's hand log, the
 * new-game dialog and sounds. Dialogs are checked through the shadow activity's last shown dialog
 * id after idling the main looper.
 */
package com.appspot.pokerdroidz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest extends GameHarness {

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Dialog shownDialog(int id) {
    idle();
    // The dialog must be the one shown last and still showing; dismissing it afterwards lets the
    // next step open another.
    assertEquals(Integer.valueOf(id), shadowOf(activity).getLastShownDialogId());
    Dialog dialog = shadowOf(activity).getDialogById(id);
    assertTrue(dialog.isShowing());
    return dialog;
  }

  private boolean chooserStarted() {
    // Robolectric removes the intent it returns, so each started chooser is seen only once.
    return shadowOf(activity).getNextStartedActivityForResult() != null;
  }

  private void playToTurn(int level) {
    returningPlayer(500);
    launchToMenu();
    startLevel(level);
    await("player's turn", this::playersTurn);
  }

  @Test
  public void keysMoveFocusFireButtonsAndDriveTheGame() {
    playToTurn(R.id.buttonl1);
    int focus = game.getFocus();
    // Down moves the focus, and up moves it back to the same button.
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    assertTrue(game.getFocus() != focus);
    key(KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(focus, game.getFocus());
    key(KeyEvent.KEYCODE_L);                      // log button: hand log
    shownDialog(3).dismiss();
    key(KeyEvent.KEYCODE_V);
    int call = game.getCurrentBet();
    key(KeyEvent.KEYCODE_N);
    assertTrue(game.getCurrentBet() > call);
    key(KeyEvent.KEYCODE_B);                      // bet the chosen amount
    await("bet made", () -> !button(201).isVisible());
    key(KeyEvent.KEYCODE_T);                      // nothing in these builds
    key(KeyEvent.KEYCODE_P);
    await("paused", () -> game.getGameState() == 110);
    key(KeyEvent.KEYCODE_R);
    await("resumed", () -> game.getGameState() > 200);
    key(KeyEvent.KEYCODE_S);
    shownDialog(2).dismiss();
    key(KeyEvent.KEYCODE_H);
    shownDialog(4).dismiss();
    // After these dialogs the game is back on a menu screen with both buttons up.
    awaitMenu();
    key(KeyEvent.KEYCODE_D);                      // droids button: options menu
    idle();
    assertNotNull(shadowOf(activity).getOptionsMenu());
    // The options menu leaves focus on button 1; up moves it to Play, which the centre key then
    // fires.
    assertEquals(1, game.getFocus());
    key(KeyEvent.KEYCODE_DPAD_UP);
    key(KeyEvent.KEYCODE_DPAD_CENTER);            // fires the focused button: Play resumes
    await("hand resumed", () -> game.getGameState() > 200);
    await("player's turn", this::playersTurn, 120000);
    // X folds; the hand may also end before the fold registers, hence the second condition.
    key(KeyEvent.KEYCODE_X);
    await("player folded", () -> game.hasFolded(8) || game.getHandNumber() > 1);
    // Q quits, which finishes the activity.
    key(KeyEvent.KEYCODE_Q);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void touchDownOrMoveFocusesAndLiftingFires() {
    returningPlayer(500);
    launchToMenu();
    // Touching down only focuses: button 101 takes focus 1.
    touch(MotionEvent.ACTION_DOWN, 101);
    assertEquals(1, game.getFocus());
    // Sliding onto button 100 moves the focus without firing, so no chooser has started yet.
    touch(MotionEvent.ACTION_MOVE, 100);
    assertEquals(0, game.getFocus());
    assertFalse(chooserStarted());
    // Lifting over button 100 fires it and opens the chooser.
    touch(MotionEvent.ACTION_UP, 100);
    assertTrue(chooserStarted());
  }

  @Test
  public void fastFoldEndsThePlayersHandAndTheRestRunsUnanimated() {
    playToTurn(R.id.buttonl1);
    key(KeyEvent.KEYCODE_C);
    // Calls each turn until a droid is acting (transition 2000) while the fold button is up and
    // fast fold is on offer.
    await("a droid acting with the fast fold button up", () -> {
      if (playersTurn()) {
        key(KeyEvent.KEYCODE_C);
      }
      return game.getTransition() == 2000 && button(201).isVisible() && game.isFastFold();
    }, 120000);
    int hand = game.getHandNumber();
    await("fast fold", () -> {
      if (button(201).isVisible()) {
        // Folding out of turn leaves a showdown pending, and the rest of the hand plays without
        // the player.
        key(KeyEvent.KEYCODE_X);
      }
      return game.isShowdownPending();
    });
    await("player folded", () -> game.hasFolded(8) || game.getHandNumber() > hand);
    await("next hand", () -> game.getHandNumber() > hand);
    // The pending showdown is cleared once the next hand starts.
    assertFalse(game.isShowdownPending());
  }

  @Test
  public void optionsMenuPausesResumesStartsAndOpensSettings() {
    playToTurn(R.id.buttonl1);
    // Each item goes through onOptionsItemSelected: pause and resume to the game thread, start to
    // dialog 1, settings to dialog 2.
    shadowOf(activity).clickMenuItem(R.id.menu_pause);
    await("paused", () -> game.getGameState() == 110);
    shadowOf(activity).clickMenuItem(R.id.menu_resume);
    await("back at the table", this::playersTurn);
    shadowOf(activity).clickMenuItem(R.id.menu_start);
    shownDialog(1).dismiss();
    // Dialog 1 pauses the game; the test waits for the pause after dismissing it.
    await("paused for the dialog", () -> game.getGameState() == 110);
    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    assertTrue(shownDialog(2) instanceof SettingsDialog);
  }

  @Test
  public void settingsAreStoredAndApplied() {
    returningPlayer(500);
    launchToMenu();
    // The fold button's position with right-hand controls, to compare after switching.
    int foldX = button(201).getX();
    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    Dialog settings = shownDialog(2);
    ((ToggleButton) settings.findViewById(R.id.togglebutton_sound)).setChecked(false);
    ((ToggleButton) settings.findViewById(R.id.togglebutton_fastfold)).setChecked(false);
    ((RadioButton) settings.findViewById(R.id.radio_left)).setChecked(true);
    ((Spinner) settings.findViewById(R.id.spinner_speed)).setSelection(4);
    ((Spinner) settings.findViewById(R.id.spinner_deck)).setSelection(1);
    ((Spinner) settings.findViewById(R.id.spinner_bcolor)).setSelection(1);
    // OK confirms all six values at once through the launcher's listener.
    settings.findViewById(R.id.button_settings_ok).performClick();
    idle();
    assertFalse(game.isSoundOn());
    // Each value is stored in the preferences under its own key.
    assertFalse(prefs().getBoolean("FastFoldEnabled", true));
    assertTrue(prefs().getBoolean("AreControlsLeft", false));
    assertEquals(4, prefs().getInt("GameSpeed", 0));
    assertEquals(1, prefs().getInt("DeckDisplay", 0));
    assertEquals(1, prefs().getInt("Bcolor", 0));
    assertTrue(button(201).getX() < foldX);       // the action buttons move to the left
    Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    synchronized (view.getHolder()) {
      view.draw(new Canvas(screen));
    }
    // The top-left pixel shows the back colour chosen at position 1.
    assertEquals(Color.rgb(135, 200, 115), screen.getPixel(2, 2));
    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    Dialog again = shownDialog(2);
    // Dialog 2 is removed on dismiss, so reopening builds it from the stored values.
    assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_deck)).getSelectedItemPosition());
    assertTrue(((RadioButton) again.findViewById(R.id.radio_left)).isChecked());
  }

  @Test
  public void handLogListsThisGamesHandsAndShowsTheChosenOne() {
    playToTurn(R.id.buttonl1);
    // Folds every turn until hand 2 reaches state 203 or beyond, so hand 1 is complete in the log.
    await("second hand", () -> {
      if (playersTurn()) {
        key(KeyEvent.KEYCODE_X);
      }
      return game.getHandNumber() == 2 && game.getGameState() >= 203;
    }, 120000);
    key(KeyEvent.KEYCODE_H);
    Dialog log = shownDialog(4);
    Spinner hands = (Spinner) log.findViewById(R.id.spinner_log);
    // Two entries: the finished hand 1 and the running hand 2.
    assertEquals(2, hands.getCount());
    assertTrue(hands.getItemAtPosition(0).toString().startsWith("H001 "));
    hands.setSelection(0);
    TextView text = (TextView) log.findViewById(R.id.text_log);
    await("hand 1 shown", () -> text.getText().toString().startsWith("***Hand: 1"));
    assertTrue(text.getText().toString().contains("Hand over"));
  }

  @Test
  public void dialogOneStartsANewGameOrQuitsSavingTheHand() {
    playToTurn(R.id.buttonl1);
    // G during play asks through dialog 1 instead of leaving the hand.
    key(KeyEvent.KEYCODE_G);
    AlertDialog dialog = (AlertDialog) shownDialog(1);
    await("paused", () -> game.getGameState() == 110);
    // New game goes through the game thread to the chooser.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(chooserStarted());
    shadowOf(activity).clickMenuItem(R.id.menu_start);
    dialog = (AlertDialog) shownDialog(1);
    // Quit runs quitGame: the hand is saved and the activity finishes.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
    // savingGameState 0 and a SaveState above 200 mean a completed save of a hand in play.
    assertEquals(0, prefs().getInt("savingGameState", 1));
    assertTrue(prefs().getInt("SaveState", 0) > 200);
  }

  @Test
  public void soundsPlayForActionsOnlyWithSoundOn() throws Exception {
    playToTurn(R.id.buttonl1);
    // The pool is private in SoundManager, so it is read by reflection to see what was played.
    Field pool = SoundManager.class.getDeclaredField("soundPool");
    pool.setAccessible(true);
    ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundManager.getInstance()));
    // Forgets the sounds played while dealing.
    sounds.clearPlayed();
    key(KeyEvent.KEYCODE_C);
    // Checking or calling plays one of these two sounds.
    assertTrue(sounds.wasResourcePlayed(R.raw.chips) || sounds.wasResourcePlayed(R.raw.knock));
    game.setSoundOn(false);
    key(KeyEvent.KEYCODE_P);
    await("paused", () -> game.getGameState() == 110);
    key(KeyEvent.KEYCODE_R);
    await("resumed", () -> game.getGameState() > 200);
    // With sound off, resuming plays no resume sound.
    assertFalse(sounds.wasResourcePlayed(R.raw.resume));
    game.setSoundOn(true);
    key(KeyEvent.KEYCODE_P);
    await("paused", () -> game.getGameState() == 110);
    key(KeyEvent.KEYCODE_R);
    // With sound back on, resuming plays it.
    await("resume sound", () -> sounds.wasResourcePlayed(R.raw.resume));
  }
}
