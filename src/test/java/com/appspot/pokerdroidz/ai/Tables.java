/*
 * Builds PokerTable fixtures. card() parses two-letter names, seated() fills seats with bots
 * holding the given stacks, and dealt() builds on seated() to set the board and each seat's hole
 * cards.
 */
package com.appspot.pokerdroidz.ai;

/** Builds tables of bot players with given cards, as the controller does with its seats. */
final class Tables {

  private Tables() {}

  /** "AS" is the ace of spades, "TD" the ten of diamonds; suits 1 spades to 4 clubs. */
  static Card card(String name) {
    Card c = new Card();
    // The index plus 2 gives 2 for a deuce and 14 for an ace. An unknown rank letter gives -1 + 2
    // = 1 and an unknown suit letter gives 0, with no error.
    c.rank = "23456789TJQKA".indexOf(name.charAt(0)) + 2;
    c.suit = "SDHC".indexOf(name.charAt(1)) + 1;
    return c;
  }

  /** Seats with these chips, seated in order. */
  static PokerTable seated(int... chips) {
    PokerTable table = new PokerTable();
    table.initGame();
    for (int seat = 0; seat < chips.length; seat++) {
      BotPlayer player = new BotPlayer();
      // The record is SEAT, then the seat number left-aligned in five characters, then eight
      // zeros.
      player.loadRecord(String.format("SEAT %-5d00000000", seat));
      player.setState(chips[seat], 0, 0, 0, 0);
      table.addPlayer(player);
    }
    // Counts every seat, even one given 0 chips.
    table.setActivePlayers(chips.length);
    return table;
  }

  /** A board of five cards and a pair of hole cards for each seat, e.g. "AS KS". */
  static PokerTable dealt(String board, String... holes) {
    int[] chips = new int[holes.length];
    java.util.Arrays.fill(chips, 1000);
    PokerTable table = seated(chips);
    StringBuilder code = new StringBuilder();
    for (String name : board.split(" ")) {
      Card c = card(name);
      // Each card becomes a suit digit followed by a two-digit rank, so AS gives 114 and TD gives
      // 210.
      code.append(c.suit).append(String.format("%02d", c.rank));
    }
    table.parseBoardCards(code.toString());
    for (int seat = 0; seat < holes.length; seat++) {
      String[] hole = holes[seat].split(" ");
      table.getPlayer(seat).setFirstCard(card(hole[0]));
      table.getPlayer(seat).setSecondCard(card(hole[1]));
    }
    return table;
  }
}
