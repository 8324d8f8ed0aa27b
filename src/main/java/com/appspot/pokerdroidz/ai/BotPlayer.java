/*
 * A bot seat that never chooses a move itself: act only records whether input is awaited, and
 * performAction later applies the supplied decision.
 */
package com.appspot.pokerdroidz.ai;

public class BotPlayer extends Player {

	@Override
	public void act(int round, int largestBet) {

		// -100: wait for input, -10: no action required
		int decision = -100;

		if ( canAct(round, largestBet)) {
			Logger.info(this.getClass().getName(), name + " Action is GETINPUT");
		} else {
			decision = -10;
			Logger.info(this.getClass().getName(),  name + " No Action required");
		}

		// Both markers still pass through applyAction, so the table records this turn.
		applyAction(round, largestBet, decision);
	}

	public void performAction(int round, int largestBet, int act) {
		applyAction(round, largestBet, act);
	}

}
