/*
 * Shows the player's bankroll and best result, then turns a tap on a level button into a charged
 * level choice that goes back to the launcher activity through the result code.
 */
package com.appspot.pokerdroidz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Level chooser: shows the chips and best level, and a level button pays that level's cost and
 * returns RESULT_OK. Back returns RESULT_CANCELED and charges nothing.
 */
public class ChooseGameActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The text is built once here from the controller singleton, so it shows the chips as they
    // stood when the chooser opened.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choose_game);
    PokerGameController game = PokerGameController.getInstance();
    ((TextView) findViewById(R.id.text_chips)).setText(getText(R.string.chips) + " "
        + PokerdroidzView.formatChips(game.getChips()) + "   " + getText(R.string.best) + " "
        + game.getBestChips());
  }

  /** android:onClick of the nine level buttons */
  public void onLevelClicked(View button) {
    // The clicked view's id is the level, passed before the result is set; the launcher starts a
    // tournament only on RESULT_OK, and PlayTest shows level 3 taking 500 chips down to 410.
    PokerGameController.getInstance().onLevelSelected(button.getId());
    setResult(RESULT_OK);
    finish();
  }
}
