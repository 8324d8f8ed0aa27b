/*
 * Shows one frame of a three-frame sheet according to a single state number, so the frame drawn
 * and the button's availability never disagree: hide, show and select each set both, and every
 * availability check asks only whether the state is nonzero.
 */
package com.appspot.pokerdroidz;

import android.graphics.Bitmap;

/**
 * A button drawn from a sheet of three frames in a row: 0 hidden, 1 shown, 2 selected (focused).
 * Its id is the action id that GameThread.handleAction takes. A new button is hidden.
 */
public class ButtonSprite extends SpriteSheet {

  private int state = 0;

  public ButtonSprite(Bitmap sheet, int id) {
    super(sheet, id, 3, 1);
  }

  private void setState(int newState) {
    state = newState;
    setFrameColumn(newState);
  }

  public void hide() {
    setState(0);
  }

  public void show() {
    setState(1);
  }

  public void select() {
    setState(2);
  }

  public boolean isVisible() {
    return state != 0;
  }

  /**
   * Active, focusable and clickable all reduce to visible, so a selected button counts the same as
   * a shown one.
   */
  public boolean isActive() {
    return isVisible();
  }

  public boolean isFocusable() {
    return isVisible();
  }

  public boolean isClickable() {
    return isVisible();
  }
}
