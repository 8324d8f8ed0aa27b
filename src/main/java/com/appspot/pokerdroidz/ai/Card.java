package com.appspot.pokerdroidz.ai;

public class Card {

  //
  // These are numeric values associated with a card.
  //

  public int suit = 0;
  /**
   * Suit codes are 1 spades, 2 diamonds and 3 hearts; any other value, including the default 0,
   * reads as clubs.
   */
  public int rank = 0; // 2, 3, ... 14(A)

  // Single-letter suit code
  public static char suitChar(Card c) {
    if (c.suit == 1) {
      return 'S';
    } else if (c.suit == 3) {
      return 'H';
    } else if (c.suit == 2) {
      return 'D';
    } else {
      return 'C';
    }
  }

  public static char rankChar(Card c) {
    if (c.rank == 10) {
      return 'T';
    } else if (c.rank == 11) {
      return 'J';
    } else if (c.rank == 12) {
      return 'Q';
    } else if (c.rank == 13) {
      return 'K';
    } else if (c.rank == 14) {
      return 'A';
    } else {
      // Ranks 2 to 9 print their digit, the default rank 0 prints '0', and 15 or more would print
      // only the first digit.
      return Integer.toString(c.rank).charAt(0);
    }
  }

  // Rank letter followed by suit letter
  public String toString() {
    String s = "";
    // Example: rank 10 of suit 3 prints TH. A failure leaves the empty string.
    try {
      s = rankChar(this) + "" + suitChar(this);
    } catch (Exception e) {
    }
    return s;
  }
}
