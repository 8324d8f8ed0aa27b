/*
 * Gives the shared controller its storage, a log transmitter, an analytics tracker and the app
 * version, inflates the game view, and turns each lifecycle step into a numbered transition
 * request. Menu items, dialog buttons and the chooser's result go to the view's game thread, while
 * the settings dialog writes straight to the controller and redraws the view. Dialog 1 offers a
 * new game or quitting, 2 is the settings and 3 and 4 open the hand log.
 */
package com.appspot.pokerdroidz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.appspot.pokerdroidz.util.EulaDialog;
import com.appspot.pokerdroidz.util.RateDialog;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * The launcher activity: hosts the PokerdroidzView, hands the controller its parts and requests
 * the transitions of its life (1001 launch, 1002 visible, 1003 resume).
 */
public class PokerdroidzActivityHoldem extends Activity {

  /**
   * onActivityResult starts a tournament only for this request code together with RESULT_OK.
   */
  public static final int REQUEST_CHOOSE_GAME = 1;

  private PokerGameController game;
  private PokerdroidzView view;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The controller is a process-wide singleton, so it gets its preferences, transmitter, tracker
    // and version here, before the first transition is requested.
    game = PokerGameController.getInstance();
    game.setPrefs(getSharedPreferences("pokerdroidz", MODE_PRIVATE));
    game.setTransmitter(new LogWriter(this));
    game.setTracker(GoogleAnalyticsTracker.getInstance());
    try {
      game.setProgVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // Without its package info the version is recorded as 0 rather than failing the launch.
      game.setProgVersion(0);
    }
    setContentView(R.layout.main);
    view = (PokerdroidzView) findViewById(R.id.pokerdroidz_view);
    game.requestTransition(1001);
    // The terms dialog comes after the launch transition; accepting calls onEulaAccepted and
    // declining finishes, and PlayTest shows the game waiting on the pause screen meanwhile.
    EulaDialog.showEula(this, true);
    // RateDialog itself decides whether a prompt is due; SessionTest shows it after five launches
    // spread over more than five days.
    RateDialog.showIfDue(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    game.requestTransition(1002);
  }

  @Override
  protected void onResume() {
    super.onResume();
    game.requestTransition(1003);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.options, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Settings is the one item handled here; every other item id goes unchanged to the game
    // thread's onMenuEvent.
    if (item.getItemId() == R.id.menu_settings) {
      showDialog(2);
    } else {
      view.getThread().onMenuEvent(item.getItemId());
    }
    // Returning true marks every item as handled.
    return true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 1:
        return new AlertDialog.Builder(this)
            .setMessage(R.string.dialog_new_game)
            .setPositiveButton(R.string.new_game, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // The positive button leads to the level chooser through the game thread; the
                // negative one saves the hand and finishes through quitGame.
                view.getThread().startChooseGame();
              }
            })
            .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                quitGame();
              }
            })
            .create();
      case 2:
        // The dialog is seeded from the controller's current values, and the listener writes all
        // six back when they are confirmed.
        Dialog settings = new SettingsDialog(this, game.isSoundOn(), game.isControlsLeft(),
            game.isFastFoldEnabled(), game.getSpeed(), game.getDeckDisplay(), game.getBackColor(),
            new SettingsDialog.SettingsListener() {
              public void onSettingsChanged(boolean soundOn, boolean leftHanded, boolean fastFoldOn,
                                            int speed, int deck, int bcolor) {
                game.setSoundOn(soundOn);
                game.setControlsLeft(leftHanded);
                game.setFastFoldEnabled(fastFoldOn);
                game.setSpeed(speed);
                game.setDeckDisplay(deck);
                game.setBackColor(bcolor);
                // Colours are refreshed and the graphics laid out again because the hand and the
                // deck or back colour change where and how the view draws; TableTest shows the
                // fold button moving left.
                view.updateColors();
                view.layoutGraphics();
              }
            });
        // Built anew each time, so it opens on the current values
        settings.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            removeDialog(2);
          }
        });
        return settings;
      case 3:
      // Ids 3 and 4 both build a LogDialog; in TableTest the L key opens 3 and the H key opens 4.
      case 4:
        return new LogDialog(this, null);
      default:
        return null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled chooser, which charges nothing, leaves the game where it was.
    if (requestCode == REQUEST_CHOOSE_GAME && resultCode == RESULT_OK) {
      view.getThread().startTourney();
    }
  }

  /** Play while an ad was due: no ads are shown, so the game carries on as Play does. */
  public void onAdDue() {
    view.getThread().onMenuEvent(R.id.menu_resume);
  }

  /** Saves a running hand and closes the game. */
  public void quitGame() {
    // resetGame runs before finish so the running hand is stored; TableTest then reads
    // savingGameState 0 and a SaveState above 200.
    game.resetGame();
    finish();
  }

  public void onEulaAccepted() {
    // Accepting the terms asks for the same transition as onResume, so play continues as on a
    // normal resume.
    game.requestTransition(1003);
  }

  public void onEulaDeclined() {
    finish();
  }
}
