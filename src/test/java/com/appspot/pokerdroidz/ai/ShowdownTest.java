/*
 * Plays out the river from given contributions and checks how the pot is settled. river() deals
 * the cards, takes each seat's contribution off a stack of 1000 and marks the last raiser.
 * showdown() calls advanceRound until it reports done, joining every drained outbox into one log
 * for the tests to search.
 */
package com.appspot.pokerdroidz.ai;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowdownTest {

  /** Seat contributions for a hand that reached the river; the raiser shows first. */
  private static PokerTable river(int raiser, int[] contributed, String board, String... holes) {
    PokerTable table = Tables.dealt(board, holes);
    for (int seat = 0; seat < holes.length; seat++) {
      // Each stack shrinks by exactly what its seat put in, so every seat's chips plus its
      // contribution total 1000.
      table.getPlayer(seat).setState(1000 - contributed[seat], 206, 0, contributed[seat], 0);
    }
    table.setLastRaiser(raiser);
    return table;
  }

  private static String showdown(PokerTable table) {
    StringBuilder log = new StringBuilder();
    boolean done = false;
    while (!done) {
      done = table.advanceRound();
      log.append(table.drainOutbox());
    }
    return log.toString();
  }

  @Test
  public void raiserShowsFirstAndABeatenHandMucks() {
    PokerTable table = river(1, new int[] {100, 100}, "2S 7D 9C JH KD", "KS KC", "AS QC");
    String log = showdown(table);
    assertTrue(log, log.startsWith("DSC1"));
    assertTrue(log, log.contains("DSC0"));
    assertTrue(log, log.contains("DMU1"));
    assertEquals(1100, table.getPlayer(0).getChips());
    assertEquals(900, table.getPlayer(1).getChips());
  }

  @Test
  public void tiedHandsSplitThePotWithTheOddChipToTheFirstSeat() {
    PokerTable table = river(0, new int[] {151, 150, 0}, "AS KD QC JH 9D", "2S 3C", "4S 5C", "6S 7C");
    table.getPlayer(2).fold();
    String log = showdown(table);
    assertTrue(log, log.contains("DSP0"));
    // A pot of 301 is tied between seats 0 and 1. It splits 151 and 150, with the odd chip going
    // to the lower seat, so both seats end at 1000.
    assertEquals(849 + 151, table.getPlayer(0).getChips());
    assertEquals(850 + 150, table.getPlayer(1).getChips());
  }

  @Test
  public void shortAllInWinsOnlyTheMainPotAndTheSidePotGoesToTheBestOfTheRest() {
    PokerTable table = river(1, new int[] {100, 300, 300}, "2S 7D 9C JH 3D", "AS AC", "KS KC", "QS QC");
    showdown(table);
    // The main pot of 3 x 100 = 300 goes to the aces. The side pot of 200 + 200 = 400, between
    // seats 1 and 2, goes to the kings.
    assertEquals(900 + 300, table.getPlayer(0).getChips());
    assertEquals(700 + 400, table.getPlayer(1).getChips());
    assertEquals(700, table.getPlayer(2).getChips());
  }

  @Test
  public void anUncalledBetGoesBackAndTheLastPlayerWinsWithoutShowing() {
    PokerTable table = river(0, new int[] {300, 100, 50}, "2S 7D 9C JH 3D", "AS AC", "KS KC", "QS QC");
    table.getPlayer(1).fold();
    table.getPlayer(2).fold();
    assertTrue(table.settleIfComplete(206));
    // Seat 0 put in 300 against a highest other contribution of 100, so 200 comes back before the
    // hand is won.
    assertEquals("DRN0CP200,", table.drainOutbox());
    assertTrue(table.isHandComplete());
    String log = showdown(table);
    assertTrue(log, log.startsWith("DUW0,"));
    assertFalse(log, log.contains("DSC"));
    // 700 left, plus the 200 returned, plus the 100 + 100 + 50 pot.
    assertEquals(700 + 200 + 250, table.getPlayer(0).getChips());
  }
}
