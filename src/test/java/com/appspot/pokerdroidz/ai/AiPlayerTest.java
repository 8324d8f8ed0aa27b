/*
 * Checks how AiPlayer rates its two hole cards and how it acts on them. droid() seats a filler bot
 * and the droid at a table with blinds of 10 and 20, and loads a record that sets the version,
 * tightness, aggression and passiveness. It then deals the hole cards. Each test reads getSpeed()
 * or sklanskyRating(), or the bet, fold and chip state left by act().
 */
package com.appspot.pokerdroidz.ai;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AiPlayerTest {

  /** A droid in seat 0 beside one other seat, with the big blind at 20. */
  private static AiPlayer droid(String record, String hole) {
    PokerTable table = Tables.seated(1000);
    AiPlayer droid = new AiPlayer();
    droid.loadRecord(record);
    droid.setState(1000, 0, 0, 0, 0);
    table.addPlayer(droid);
    // seated(1000) counted one active player, so the count is raised to two to include the droid.
    table.setActivePlayers(2);
    // Ante 0, small blind 10, big blind 20: the order TableRulesTest confirms from its chip
    // counts.
    table.setBlinds(0, 10, 20);
    table.setBigBlindSeat(0);
    String[] cards = hole.split(" ");
    droid.setFirstCard(Tables.card(cards[0]));
    droid.setSecondCard(Tables.card(cards[1]));
    return droid;
  }

  private static String record(int version, int tightness, int aggression, int passiveness) {
    // The name is padded to ten characters, followed by 00, a three-digit version and one digit
    // each for tightness, aggression and passiveness. A value of 10 or more would take two
    // characters and shift every field after it.
    return String.format("DROID     00%03d%d%d%d", version, tightness, aggression, passiveness);
  }

  @Test
  public void versionOneRatesPairsSuitedAndConnectedCards() {
    assertEquals(4, droid(record(1, 5, 5, 5), "9S 9D").getSpeed());
    assertEquals(2, droid(record(1, 5, 5, 5), "4S 4D").getSpeed());
    assertEquals(4, droid(record(1, 5, 5, 5), "AS KS").getSpeed());
    assertEquals(3, droid(record(1, 5, 5, 5), "AS 3S").getSpeed());
    assertEquals(0, droid(record(1, 5, 5, 5), "7S 2D").getSpeed());
  }

  @Test
  public void versionTwoSklanskyRatingLoosensWithLowTightness() {
    assertEquals(9, droid(record(2, 9, 5, 5), "AS AD").sklanskyRating());
    assertEquals(8, droid(record(2, 9, 5, 5), "AS KD").sklanskyRating());
    // The ace pair rates 9 but gets speed 2 at tightness 9 and speed 4 at tightness 0, so
    // tightness moves the speed, not the rating.
    assertEquals(2, droid(record(2, 9, 5, 5), "AS AD").getSpeed());
    assertEquals(4, droid(record(2, 0, 5, 5), "AS AD").getSpeed());
    assertEquals(0, droid(record(2, 9, 5, 5), "7S 2D").getSpeed());
  }

  @Test
  public void playStylesRateAcesPairsAndFallBacks() {
    assertEquals(4, droid("ACEY 1    0900301", "AS KS").getSpeed());    // style 1: aces
    assertEquals(0, droid("ACEY 1    0900301", "KS KD").getSpeed());
    assertEquals(4, droid("GEMINI 1  1000302", "KS KD").getSpeed());   // style 2: pairs
    assertEquals(3, droid("CAPTAIN   1200304", "KS QS").getSpeed());   // connected fallback
    assertEquals(2, droid("CAPTAIN   1200304", "JS 2S").getSpeed());   // style 4: high card
    assertEquals(0, droid("HAMMER    1300305", "JS 2S").getSpeed());   // style 5 stops before it
    assertEquals(2, droid("ACEY 1    0900303", "8S 7S").getSpeed());   // style 3: looser connectors
    assertEquals(0, droid("HAMMER    1300305", "8S 7S").getSpeed());
  }

  @Test
  public void strongHandsRaiseByAggressionWeakHandsFoldOrCheck() {
    AiPlayer raiser = droid(record(1, 5, 6, 5), "AS AD");
    raiser.act(203, 20);
    // Worked: the bet of 20 plus aggression 6 times the big blind of 20 gives 20 + 120 = 140.
    assertEquals(140, raiser.getBet());          // 6 big blinds over the bet
    AiPlayer tight = droid(record(1, 6, 5, 5), "7S 2D");
    tight.act(203, 20);
    assertTrue(tight.isFolded());
    AiPlayer free = droid(record(1, 6, 5, 5), "7S 2D");
    // With nothing to call, the weak hand checks: no chips leave its stack and it stays in.
    free.act(203, 0);
    assertEquals(1000, free.getChips());
    assertTrue(!free.isFolded());
  }

  @Test
  public void facingARaisePassivenessDecidesBetweenFoldAndCall() {
    AiPlayer caller = droid(record(1, 5, 5, 4), "QS JD");
    // With 20 already in, meeting 80 costs 60 more, which is three big blinds. Passiveness 4 calls
    // that and passiveness 3 folds.
    caller.setState(980, 203, 20, 20, 0);
    caller.act(203, 80);
    assertEquals(80, caller.getBet());           // a call of 3 big blinds at passiveness 4
    AiPlayer folder = droid(record(1, 5, 5, 3), "QS JD");
    folder.setState(980, 203, 20, 20, 0);
    folder.act(203, 80);
    assertTrue(folder.isFolded());
  }
}
