/*
 * Draws a droid seat from a three-frame sheet whose id is its seat number, and keeps the seat's
 * chip count as formatted text to draw below it.
 */
package com.appspot.pokerdroidz;

import android.graphics.Bitmap;

/**
 * A droid seat: three frames in a row (0 seated, 1 acting, 2 folded or busted), its id the seat,
 * and a label with the seat's chips drawn under it.
 */
public class SeatSprite extends SpriteSheet {

  /**
   * Empty until setChips first runs, so a new seat draws no label.
   */
  private String label = "";

  public SeatSprite(Bitmap droid, int seat) {
    super(droid, seat, 3, 1);
  }

  /**
   * Swapping the picture keeps the three-by-one frame grid.
   */
  public void setBitmap(Bitmap droid) {
    setImage(droid, 3, 1);
  }

  public void setChips(int chips) {
    label = PokerdroidzView.formatChips(chips);
  }

  public String getLabel() {
    return label;
  }
}
