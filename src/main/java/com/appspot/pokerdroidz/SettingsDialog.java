package com.appspot.pokerdroidz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Used to display the Settings Dialog Window
 * 
 */
public class SettingsDialog extends Dialog {

  /**
   * The fields start as the constructor values. Pressing OK overwrites leftHanded, speed, deck and
   * bcolor from the widgets, but the sound and fast-fold values reported come straight from the
   * toggles.
   */
  private Context context;
  private int speed;
  private int deck;
  private int bcolor;
  private boolean soundOn;
  private boolean leftHanded;
  private boolean fastFold;
  private SettingsListener listener;
  private Resources resources;

  /**
   * Constructor for SettingsDialog
   *
   * @param context Main Activity
   * @param soundOn True/False sets the sound toggle
   * @param leftHanded True/False sets the leftHanded toggle
   * @param fastFold True/False sets the fastFold toggle
   * @param speed Number indicating which speed option to display
   * @param deck Number indicating which deck option to display
   * @param bcolor Number indicating which color option to display
   * @param listener Callback listener
   */
  public SettingsDialog(Context context,
                        boolean soundOn,
                        boolean leftHanded,
                        boolean fastFold,
                        int speed,
                        int deck,
                        int bcolor,
                        SettingsListener listener) {
    // Only stores the values. The widgets are primed in onCreate because the views exist only
    // after setContentView.
    super(context);

    // Save for later
    this.context = context;
    this.listener = listener;

    // Get a handle to the resources
    resources = context.getResources();

    // Save the toggle button values
    this.soundOn = soundOn;
    this.leftHanded = leftHanded;
    this.fastFold = fastFold;

    // Save the settings dropdown values
    this.speed = speed;
    this.deck = deck;
    this.bcolor = bcolor;

  }

  /**
   * Called when this Dialog is created
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Set the layout and the dialog title
    setContentView(R.layout.settings);
    // setContentView must run before any findViewById below, or every lookup returns null.
    setTitle(resources.getText(R.string.menu_settings));

    // Prime the sound toggle
    final ToggleButton soundToggle = ((ToggleButton) findViewById(R.id.togglebutton_sound));
    // Changing a toggle only shows a toast; nothing is reported until OK is pressed.
    soundToggle.setChecked(soundOn);

    // Set the onclick listener
    soundToggle.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        // The context passed to the constructor must be an Activity, otherwise this cast throws
        // ClassCastException on the first toggle click.
        Activity a = (Activity) context;

        // Display an informative message
        if (soundToggle.isChecked()) {
          Toast.makeText(a, resources.getText(R.string.message_sound_on),
                         Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(a, resources.getText(R.string.message_sound_off),
                         Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Prime the fastfold toggle
    final ToggleButton fastFoldToggle = ((ToggleButton) findViewById(R.id.togglebutton_fastfold));
    fastFoldToggle.setChecked(fastFold);

    // Set the onclick listener
    fastFoldToggle.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        Activity a = (Activity) context;

        // Display an informative message
        if (fastFoldToggle.isChecked()) {
          Toast.makeText(a, resources.getText(R.string.message_fold_on),
                         Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(a, resources.getText(R.string.message_fold_off),
                         Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Prime the radio hand toggle
    if (leftHanded) {
      ((RadioButton)findViewById(R.id.radio_left)).setChecked(true);
    } else {
      ((RadioButton)findViewById(R.id.radio_right)).setChecked(true);
    }

    // Prime the speed spinner
    Spinner speedSpinner = (Spinner) findViewById(R.id.spinner_speed);
    ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(context,
                                                 R.array.speeds,
                                                 android.R.layout.simple_spinner_item);
    speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    speedSpinner.setAdapter(speedAdapter);
    // speed, deck and bcolor are positions in their string arrays and must lie inside them. For an
    // ArrayAdapter the item id equals the position, so OK hands back the same kind of index.
    speedSpinner.setSelection(speed);

    // Prime the deck spinner
    Spinner deckSpinner = (Spinner) findViewById(R.id.spinner_deck);
    ArrayAdapter<CharSequence> deckAdapter = ArrayAdapter.createFromResource(context,
                                                 R.array.deck,
                                                 android.R.layout.simple_spinner_item);
    deckAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    deckSpinner.setAdapter(deckAdapter);
    deckSpinner.setSelection(deck);

    // Prime the bcolor spinner
    Spinner bcolorSpinner = (Spinner) findViewById(R.id.spinner_bcolor);
    ArrayAdapter<CharSequence> bcolorAdapter = ArrayAdapter.createFromResource(context,
                                                 R.array.bcolors,
                                                 android.R.layout.simple_spinner_item);
    bcolorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    bcolorSpinner.setAdapter(bcolorAdapter);
    bcolorSpinner.setSelection(bcolor);

    // Handle user presses OK
    ((Button) findViewById(R.id.button_settings_ok))
      .setOnClickListener(new OkClickListener());

  }

  /**
   * Reads every widget, reports once to the listener, then closes the dialog, so the listener sees
   * the values before dismissal.
   */
  private class OkClickListener implements View.OnClickListener {
    public void onClick(View v) {

      /** Radio Buttons **/
      if (((RadioButton)SettingsDialog.this.findViewById(R.id.radio_left)).isChecked()) {
        // Only radio_left decides; any other state, including neither button checked, counts as
        // right-handed.
        leftHanded = true;
      } else {
        leftHanded = false;
      }

      /** Toggle Buttons **/

      // Get toggle button handles
      final ToggleButton soundToggle = ((ToggleButton) findViewById(R.id.togglebutton_sound));
      final ToggleButton fastFoldToggle = ((ToggleButton) findViewById(R.id.togglebutton_fastfold));

      /** Dropdowns **/

      // Grab spinner widgets
      Spinner spinner = (Spinner) SettingsDialog.this.findViewById(R.id.spinner_speed);
      // With no selection getSelectedItemId returns INVALID_ROW_ID (Long.MIN_VALUE), whose low 32
      // bits are zero, so the cast yields position 0.
      speed = (int) spinner.getSelectedItemId();
      spinner = (Spinner) SettingsDialog.this.findViewById(R.id.spinner_deck);
      deck = (int) spinner.getSelectedItemId();
      spinner = (Spinner) SettingsDialog.this.findViewById(R.id.spinner_bcolor);
      bcolor = (int) spinner.getSelectedItemId();

      // Report the new settings to the listener
      listener.onSettingsChanged(soundToggle.isChecked(),
                                 leftHanded,
                                 fastFoldToggle.isChecked(),
                                 speed,
                                 deck,
                                 bcolor);


      // Exit the dialog window
      SettingsDialog.this.dismiss();

    }
  }

  /**
   * Receives spinner positions, not display text, once per OK press.
   */
  public interface SettingsListener {
    void onSettingsChanged(boolean soundOn,
                           boolean leftHanded,
                           boolean fastFoldOn,
                           int speed,
                           int deck,
                           int bcolor);
  }
}
