/*
 * Builds a 52-card deck in a fixed order and shuffles it on construction. Cards are then dealt in
 * sequence from nextIndex, which shuffle resets to zero.
 */
package com.appspot.pokerdroidz.ai;

import java.util.Random;

public class Deck {
	protected Card[] cards;
	protected int nextIndex = 0;

	public Deck() {
		initStandardDeck();
		shuffle();
	}

	public int getNextIndex() {
		return nextIndex;
	}

	public void shuffle() {
		Random random = new Random();

		Logger.info(this.getClass().getName(), "Shuffle");

		// Eight passes, each swapping every position with a randomly chosen index, which may be
		// the position itself.
		for (int i = 0; i < 8; i++) {

			for (int cardno = 0; cardno < cards.length; cardno++) {
				int card = random.nextInt(cards.length);
				Card temp = cards[cardno];
				cards[cardno] = cards[card];
				cards[card] = temp;
			}

		}
		nextIndex = 0;
	}

	public Card drawCard() {
		int index = getNextIndex();
		// Past the last card the index wraps, so a 53rd draw returns position 0 again while
		// nextIndex keeps rising.
		while(index > cards.length - 1) {
			index -= cards.length;
		}
		
			Card c = cards[index];
			nextIndex++;
			return c;
		
		
	}

	protected void initStandardDeck() {
		Logger.info(this.getClass().getName(), "Using Standard Deck");
		cards = new Card[52];
		// 13 cards per suit, ranks 2 to 14
		for (int card = 0; card < 52; card++) {
			cards[card] = new Card();
			// Blocks of 13 cards get ranks 2 to 14: cards 0-12 are suit 1, 13-25 suit 4, 26-38
			// suit 2 and 39-51 suit 3; for example, card 39 gets rank 39-25-12 = 2.
			if (card > 25 + 13) {
				cards[card].suit = 3;
				cards[card].rank = card - 25 - 12;
			} else if (card > 25) {
				cards[card].suit = 2;
				cards[card].rank = card - 24;
			} else if (card > 12) {
				cards[card].suit = 4;
				cards[card].rank = card - 11;
			} else {
				cards[card].suit = 1;
				cards[card].rank = card + 2;
			}
		}

	}

}
