package com.appspot.pokerdroidz.ai;

public abstract class Player {

	protected PokerTable table = null;

	protected int playerNumber = 0;
	protected int seatIndex = 0;
	/** Play position: 1st, 2nd, etc. */
	protected int position = -1;
	/** Current number of chips. */
	protected int chips = 0;
	/** Identifies the betting round that {@link #roundBet} belongs to; -1 once folded. */
	protected int betRound = 0;
	/** Current bet for betRound. */
	protected int roundBet = 0;
	/** Current total contribution for the round. */
	protected int contributed = 0;
	/** Amount collected in the bet but not yet added to chips. */
	protected int pendingChips = 0;
	protected boolean sittingOut = false;
	protected boolean folded = false;
	protected boolean allIn = false;
	/** Set when chips are pending for this player. */
	protected boolean actionPending = false;
	/** For BB special */
	protected boolean yetToAct = true;
	/** First hole card. */
	protected Card firstCard = new Card();
	/** Second hole card. */
	protected Card secondCard = new Card();
	/** Name of the human or bot associated with this player. */
	protected String name;
	/** Raw player record; name and number are parsed from it. */
	protected String record;

	/**
	 * endRound() runs first so pending chips are collected before the chip check. A player left
	 * with zero chips keeps their folded, all-in and sitting-out flags.
	 */
	public void startHand(int position) {
		endRound();
		if (chips > 0) {
			allIn = false;
			folded = false;
			actionPending = false;
			sittingOut = false;
		}
		this.position = position;
	}

	public abstract void act(int round, int largestBet);

	public void setState(int chips, int betRound, int bet, int contributed,
			int pending) {
		this.chips = chips;
		this.betRound = betRound;
		this.roundBet = bet;
		this.contributed = contributed;
		this.pendingChips = pending;
		Logger.info(this.getClass().getName(), name + " Chips set " + chips + ", " + betRound + ", " + roundBet + ", " + contributed + ", " + pendingChips + ", ");
		// Zero chips with a contribution means all-in; zero chips with no contribution means
		// sitting out.
		if (this.chips == 0) {
			if (contributed == 0) {
				sittingOut = true;
				Logger.info(this.getClass().getName(), name + " Already Sitting Out");
			} else {
				allIn = true;
				Logger.info(this.getClass().getName(), name + " Already AllIn");
			}
		}
		if (betRound == -1) {
			folded = true;
			Logger.info(this.getClass().getName(), name + " Already Folded");
		}
		if(this.pendingChips > 0) {
			actionPending = true;
		}
		
	}

	public void setFirstCard(Card firstCard) {
		this.firstCard = firstCard;
	}

	/**
	 * Position falls back to the seat index only when it is still unset. Sitting out always forces
	 * -100.
	 */
	public void joinTable(PokerTable table, int seatIndex) {
		this.table = table;
		this.seatIndex = seatIndex;
		if(this.position == -1) {
			this.position = seatIndex;
		}
		if(this.sittingOut) {
			this.position = -100;
		}
	}

	/**
	 * The record is fixed-width: characters 0-9 hold the name and 10-11 the player number. Lines
	 * shorter than 12 characters throw.
	 */
	public void loadRecord(String line) {
		this.record = line;
		name = line.substring(0, 10).trim();
		playerNumber = Integer.parseInt(line.substring(10, 12));
	
	}
	
	public void setYetToAct(boolean status) {
		yetToAct = status;;
	}
	
	public void setContributed(int contributed) {
		this.contributed = contributed;
	}

	/**
	 * act is -100 (wait), -10 (nothing required), -1 (fold), another negative (no change), or a
	 * chip amount. Every path, including the no-ops, ends in table.recordAction with the final
	 * act.
	 */
	protected synchronized void applyAction(int round, int largestBet, int act) {
		
		// -100: wait for input, -10: no action required
		if (( act == -100 ) || ( act == -10 )) {
			// do Nothing
		} else if (( betRound == round ) && ( this.roundBet == largestBet ) && ( yetToAct == true )) {
			Logger.info(this.getClass().getName(), name + " Already Acted");
		} else {
			
			// isBigBlind() is true for the big blind seat. postBigBlind clears this flag again after
			// the blind is applied.
			if(isBigBlind()) {
				yetToAct = true;
			}
			
			if (act < 0) {
				
				// -1 is a fold
				if (( act == -1 ) && ( folded == false )) {
					Logger.info(this.getClass().getName(), name + " FOLD");
					folded = true;
					betRound = -1;
				}
				
			} else {
				
				// Does this player have the option to Raise.
				if(table.allOthersFoldedOrAllIn(seatIndex) == true) {
					int ownBet = 0;
					if(betRound == round) {
						ownBet = this.roundBet;
					}
					if(ownBet + act > largestBet) {
						Logger.info(this.getClass().getName(), name + " CANNOT RERAISE");
						act = largestBet - ownBet;
					}
				}
				// Process a call, bet, AIR
				if (act == 0) {
					Logger.info(this.getClass().getName(), name + " CHECK");
				} else {
					// Betting exactly the remaining chips also counts as all-in.
					if (chips > act) {
						Logger.info(this.getClass().getName(), name + " BET " + act);
					} else {
						act = chips;
						Logger.info(this.getClass().getName(), name + " BET " + act + " ALLIN");
						this.allIn = true;
					}
				}
				// The same round adds to roundBet, while a new round restarts roundBet at this amount.
				if (betRound == round) {
					this.roundBet += act;
				} else {
					this.roundBet = act;
					betRound = round;
				}
				chips -= act;
				contributed += act;
			}
		}
			table.recordAction(seatIndex, act);	
	}

	public void setSecondCard(Card secondCard) {
		this.secondCard = secondCard;
	}

	/**
	 * The layout matches getHoleCards(): suit at 0, rank at 1-2, suit at 3, rank at 4-5. Values
	 * are written into the Card objects currently held.
	 */
	public void parseHoleCards(String line) {
		firstCard.suit = Integer.parseInt(line.substring(0, 1).trim());
		firstCard.rank = Integer.parseInt(line.substring(1, 3).trim());
		secondCard.suit = Integer.parseInt(line.substring(3, 4).trim());
		secondCard.rank = Integer.parseInt(line.substring(4, 6).trim());
	}


	/**
	 * Returns false once the player has folded, is sitting out or is all-in. After matching
	 * largestBet in this round, only the big blind with yetToAct false may act, and not when
	 * everyone else has folded or is all-in.
	 */
	public boolean canAct(int round, int largestBet) {

		boolean result = false;
		
		if ((sittingOut || folded)) {
			Logger.info(this.getClass().getName(), name + " Already Folded");
		} else if (this.allIn) {
			Logger.info(this.getClass().getName(), name + " Already AllIn");
		} else if (this.betRound == round) {
			if ((this.roundBet == largestBet)) {
		
				if(isBigBlind() && (yetToAct == false)) {
					Logger.info(this.getClass().getName(), name + " Big Blind has Option to raise");
					result = true;
				} else {
					Logger.info(this.getClass().getName(), name + " Already met required Bet");
					result = false;
				}
				if(table.allOthersFoldedOrAllIn(seatIndex) == true) {
					Logger.info(this.getClass().getName(), name + " Opponents ALLIN");
					result = false;
				}
				
			} else {
				result = true;
			}
		} else {
			
				if(table.allOthersFoldedOrAllIn(seatIndex) == true && largestBet <= 0) {
					Logger.info(this.getClass().getName(), name + " Opponents ALLIN");
					result = false;
				} else {
					result = true;
				}
		}
		return result;
	}

	public int getSeatIndex() {
		return seatIndex;
	}

	public void addPendingChips(int amount) {
		pendingChips += amount;
	}

	public void postSmallBlind(int round, int blind) {
		applyAction(round, blind, blind);
		Logger.info(this.getClass().getName(), name + " POST SMALL BLIND");
	}

	public String getRecord() {
		return record;
	}

	/**
	 * Any other round means nothing has been committed to it yet.
	 */
	public int betOf(int round) {
		return betRound == round?roundBet:0;
	}

	/**
	 * yetToAct is cleared after applyAction has set it true for this seat, so canAct later grants
	 * the big blind its option.
	 */
	public void postBigBlind(int round, int blind) {
		applyAction(round, blind, blind);
		yetToAct = false;
		Logger.info(this.getClass().getName(), name + " POST BIG BLIND");
	}

	/**
	 * A current bet of -1 counts as 0. For example, a current bet of 50 with own roundBet 20 in the
	 * same bet gives 30.
	 */
	public int getAmountToCall(int round) {
		int currentBet = table.getCurrentBet();
		if(currentBet == -1) {
			currentBet = 0;
		}
		return round == betRound?currentBet - roundBet:currentBet;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return playerNumber;
	}

	public void postAnte(int ante) {
		Logger.info(this.getClass().getName(), name + " ANTE");
		// Antes use round 0.
		applyAction(0, ante, ante);
	}

	public Card getFirstCard() {
		return firstCard;
	}

	public Card getSecondCard() {
		return secondCard;
	}

	public String getHoleCards() {
		// This is a one-digit suit plus a two-digit rank, e.g. suit 1 rank 9 gives "109". A suit
		// above 9 would break parseHoleCards.
		return firstCard.suit
				+ String.format("%02d", firstCard.rank)
				+ secondCard.suit
				+ String.format("%02d", secondCard.rank);
	}

	public int getPosition() {
		return position;
	}

	public int getChips() {
		return chips;
	}

	public int getContributed() {
		return contributed;
	}

	public int getPendingChips() {
		return pendingChips;
	}

	public int getBet() {
		return roundBet;
	}

	public int getBetRound() {
		return betRound;
	}

	public boolean isAllIn() {
		return allIn;
	}

	public boolean isFolded() {
		return folded;
	}

	public boolean isSittingOut() {
		return sittingOut;
	}

	public void sitOut() {
		position = -100;
		sittingOut = true;
	}

	public void setActionPending() {
		actionPending = true;
	}

	public boolean getActionPending() {
		return actionPending;
	}

	public boolean getYetToAct() {
		return yetToAct;
	}
	
	public synchronized void fold() {
		folded = true;
	}

	public synchronized void collectChips() {
		chips += pendingChips;
		pendingChips = 0;
	}

	/**
	 * betRound and the flags are left unchanged.
	 */
	public synchronized void endRound() {
		collectChips();
		this.roundBet = 0;
		this.contributed = 0;
	}

	public boolean isBigBlind() {
		return seatIndex == table.getBigBlindSeat();
	}

	public String toString() {
		String holeCards = "";
		if (firstCard != null) {
			holeCards = " H1:" + firstCard.toString() + " H2:" + secondCard.toString();
		}

		return name
		+ " IDX:" + seatIndex + " Pos:" + position + " Chp:" + chips + holeCards;
	}
}
