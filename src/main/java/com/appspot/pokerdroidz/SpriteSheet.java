package com.appspot.pokerdroidz;

import android.graphics.Bitmap;

/**
 * Used to manage the use of sprite sheets
 *
 */
public class SpriteSheet {

  /**
   * The sheet is cut into columns by rows equal frames. frame holds a cropped copy of the current
   * one, and x and y place it for contains.
   */
  private Bitmap sheet;
  private Bitmap frame;
  private int id = 0;
  private int columns = 1;
  private int rows = 1;
  private int row = 0;
  private int column = 0;
  private int frameWidth = 0;
  private int frameHeight = 0;
  private int x = 0;
  private int y = 0;
  private int height = 0;
  private int width = 0;
  private boolean recycled = false;

  /**
   * Constructor for SpriteSheet
   *
   * @param sheet Image used for this sprite sheet
   * @param id Numerical id for the sprite sheet
   * @param columns Number of columns of the overall sprite sheet
   * @param rows Number of rows of the overall sprite sheet
   */
  public SpriteSheet(Bitmap sheet, int id, int columns, int rows) {

    // Save the sheet and its layout
    this.sheet = sheet;
    this.id = id;
    this.columns = columns;
    this.rows = rows;
    // Integer division: a 500-pixel sheet with 3 columns gives 166-pixel frames, leaving 2 pixels
    // unused. Zero columns or rows throws ArithmeticException.
    this.frameWidth = this.sheet.getWidth() / columns;
    this.frameHeight = this.sheet.getHeight() / rows;

    // Preload frame zero
    this.cropFrame(0,0);

  }

  /**
   * Called from the constructor or from the setFrame method
   *
   * @param column Number of column to be used for the sprite sheet
   * @param row Number of row to be used for the sprite sheet
   */
  private void cropFrame(int column, int row) {

    this.column = column;
    this.row = row;

    // Column 2 with 166-pixel frames starts at x 332. column must be below columns and row below
    // rows, or createBitmap throws IllegalArgumentException for running past the sheet.
    int pixelX = this.column * frameWidth;
    int pixelY = this.row * frameHeight;

    this.frame = Bitmap.createBitmap(sheet,pixelX,pixelY,frameWidth,frameHeight);

  }

  /**
   * Used to display the selected frame
   *
   * @param column Number of column to be used for the sprite sheet
   * @param row Number of row to be used for the sprite sheet
   */
  public void setFrame(int column, int row) {
    this.cropFrame(column,row);
  }

  /**
   * Used to assign a new image to this sprite sheet.
   *
   * @param sheet Image used for this sprite sheet
   * @param columns Number of columns of the overall sprite sheet
   * @param rows Number of rows of the overall sprite sheet
   */
  public void setImage(Bitmap sheet,int columns,int rows) {

    // Save the sheet and its layout
    this.sheet = sheet;
    this.columns = columns;
    this.rows = rows;
    this.frameWidth = this.sheet.getWidth() / columns;
    this.frameHeight = this.sheet.getHeight() / rows;

    // Preload frame zero
    this.cropFrame(0,0);

  }

  /**
   * Set the frame column
   *
   * @param column Number of column to be set for the sprite sheet
   */
  public void setFrameColumn(int column) {
    // Always uses row 0, so this only reaches the first row of the sheet.
    this.cropFrame(column,0);
  }

  /**
   * Used to tell whether a point lies within the placed frame
   *
   * @param x The x position to test
   * @param y The y position to test
   */
  public boolean contains(int x, int y) {
    // The right and bottom edges are exclusive, so the hit box is frameWidth pixels wide: at x 10
    // with width 166, points 10 through 175 hit.
    if (x >= this.x && x < this.x + frameWidth && y >= this.y
        && y < this.y + frameHeight) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Change the X position of the SpriteSheet object
   *
   * @param x The new x position of this frame
   */
  public void setX(int x) {
    this.x = x;
  }

  /**
   * Change the Y position of the SpriteSheet object
   *
   * @param y The new y position of this frame
   */
  public void setY(int y) {
    this.y = y;
  }

  /**
   * Get a handle to the current frame
   */
  public Bitmap getFrame() {
    return frame;
  }

  /**
   * Used to recycle the sprite sheet
   */
  public void recycle() {

    // Recycle the bitmaps
    sheet.recycle();
    // After this the sheet and frame bitmaps cannot be drawn or cropped, and setImage with a new
    // bitmap is needed before further use. Position and id are kept.
    frame.recycle();

    // Reset all values
    this.row = 0;
    this.column = 0;
    this.frameWidth = 0;
    this.frameHeight = 0;

    // Flag the object as recycled
    this.recycled = true;

  }

  /**
   * Get the sprite id
   */
  public int getId() {
    // Fixed at construction; setImage does not change it.
    return id;
  }

  /**
   * Get the frame width
   */
  public int getFrameWidth() {
    return frameWidth;
  }

  /**
   * Get the frame height
   */
  public int getFrameHeight() {
    return frameHeight;
  }

  /**
   * Get the frame X
   */
  public int getX() {
    return x;
  }

  /**
   * Get the frame Y
   */
  public int getY() {
    return y;
  }

}
