/*
 * Checks the long that evaluatePlayerHand returns for seat 0 over a five-card board. Hand classes
 * must order strictly. The exact expected values show the layout: each class has its own
 * power-of-ten scale multiplied by the leading rank, and the further ranks are packed two decimal
 * digits each below it.
 */
package com.appspot.pokerdroidz.ai;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HandValueTest {

  private static long value(String board, String hole) {
    return Tables.dealt(board, hole).evaluatePlayerHand(0);
  }

  @Test
  public void eachHandClassBeatsTheOneBelow() {
    String board = "9H TH JH 2C 2D";
    long[] ranked = {
        value(board, "QH KH"),          // straight flush
        value(board, "2S 2H"),          // four of a kind
        value(board, "9C 9D"),          // full house
        value(board, "3H 5H"),          // flush
        value(board, "QC KD"),          // straight
        value(board, "2S 7C"),          // three of a kind
        value(board, "9C TD"),          // two pair
        value(board, "AC 3D"),          // one pair (the board's deuces)
    };
    // Only neighbours are compared, and because the order is strict, every class must beat all the
    // classes after it.
    for (int i = 1; i < ranked.length; i++) {
      assertTrue("class " + i + " against " + (i - 1), ranked[i - 1] > ranked[i]);
    }
    assertTrue(ranked[7] > value("9H TH JH 2C 5D", "AC 3D"));   // high card
  }

  @Test
  public void handValuesCarryTheirRanks() {
    // Straight flush from nine to king: the top rank 13 at the 10^16 scale.
    assertEquals(13L * 10000000000000000L, value("9H TH JH 2C 2D", "QH KH"));
    assertEquals(2L * 1000000000000000L + 11, value("9H TH JH 2C 2D", "2S 2H"));
    // Nines full of deuces: 9 at the 10^14 scale and the pair rank 2 at 10^12.
    assertEquals(9L * 100000000000000L + 2L * 1000000000000L, value("9H TH JH 2C 2D", "9C 9D"));
    assertEquals(13L * 1000000000000L, value("9H TH JH 2C 2D", "QC KD"));
    // off-suit cards that carry on a four-card suited run leave the hand a flush
    assertEquals(13L * 10000000000000L + 9080706, value("KH 9H 8H 7H 6H", "5C 6C"));
    // High card packs all five ranks, two digits each: 14, 13, 09, 07, 04.
    assertEquals(1413090704L, value("AS KD 9C 7H 4D", "3S 2C"));
  }

  @Test
  public void theWheelIsAFiveHighStraight() {
    // Ace to five counts with 5 as its top card, at both the straight and the straight-flush
    // scale.
    assertEquals(5L * 1000000000000L, value("AS 2D 3C 4H 9D", "5S KC"));
    assertEquals(5L * 10000000000000000L, value("AS 2S 3S 4S 9D", "5S KC"));
    assertTrue(value("AS 2D 3C 4H 9D", "5S 6C") > value("AS 2D 3C 4H 9D", "5S KC"));
  }

  @Test
  public void kickersDecideEqualHands() {
    assertTrue(value("9S 9D 5C 3H 2D", "AS 7C") > value("9S 9D 5C 3H 2D", "KS QC"));
    assertTrue(value("9S 9D 5C 5H 2D", "AS 3C") > value("9S 9D 5C 5H 2D", "KS 3C"));
    assertTrue(value("9S 9D 9C 5H 2D", "AS 3C") > value("9S 9D 9C 5H 2D", "KS QC"));
    assertTrue(value("KS 9S 7S 4S 2D", "AS 3C") > value("KS 9S 7S 4S 2D", "QS JC"));
    // the board plays: both hands are the same five cards
    assertEquals(value("AS KD QC JH 9D", "2S 3C"), value("AS KD QC JH 9D", "4S 5C"));
    // of three pairs the best two count, the third pair's rank may be the kicker
    assertEquals(13L * 10000000000L + 9L * 100000000L + 4, value("KS KD 9C 9H 4D", "4S 2C"));
  }
}
