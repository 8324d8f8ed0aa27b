/*
 * Runs one Texas hold'em table of up to nine Player objects. It assigns positions and blind seats,
 * deals hole and board cards from a Deck, tracks the betting level and who acts next, scores
 * seven-card hands as long values, and settles showdowns and side pots. Protocol messages pile up
 * in the outbox string, which some methods replace and others append to, until drainOutbox hands
 * them over and clears it. initGame must run before addPlayer, because it allocates the seat array
 * and the board cards. All hand scoring shares the one cards scratch array, so each evaluation
 * reorders it, and findUnusedCardSlot reads the layout the last evaluation left.
 */
package com.appspot.pokerdroidz.ai;

public class PokerTable {

    private Deck deck;
    private Player[] players;
    /**
     * Filled with blank Card objects by initGame and replaced by deck draws in dealHoleCards,
     * where all five are drawn together with the hole cards.
     */
    private Card boardCard1, boardCard2, boardCard3, boardCard4, boardCard5;
    /**
     * Pending protocol text made of comma-terminated codes such as DPA, DSC or DWI, each followed
     * by digits; drainOutbox returns it and resets it to empty.
     */
    private String outbox = "";

    private int playerCount = 0;
    private int ante = 0;
    private int smallBlind = 0;
    private int bigBlind = 0;
    private int previousBigBlind = 0;
    private int dealerSeat = 0;
    private int smallBlindSeat = 0;
    private int bigBlindSeat = 0;
    private int activePlayers = 0;
    /**
     * Slot of the player who acted last, or -1 at the start of a pass; findNextToAct searches from
     * the position after this player.
     */
    private int lastToAct = -1;
    /**
     * recordAction sets 0 for a check, 2 for a call and 3 for a raise, and passes negative amounts
     * through. advanceRound and distributePots set 4 when a hand is shown, 5 for a muck and 6 when
     * a pot is won or nothing is left to pay.
     */
    private int actionCode = 0;
    private int lastActionAmount = 0;
    /**
     * Bet level at which the current pass round the table began, or -1 before the first action of
     * a round; findNextToAct starts a fresh pass when currentBet has risen above it.
     */
    private int actionRound = -1;
    /**
     * Highest per-round bet so far; set to -1 between rounds and reset to 0 by the first
     * recordAction of a round.
     */
    private int currentBet = 0;
    private int lastRaiser = -1;
    /**
     * Slot holding the best hand shown so far in the showdown, or -1 before anyone has shown.
     */
    private int showdownRaiser = -1;
    private boolean handComplete = false;
    /**
     * Seven-card scratch area for hand scoring: row i holds a rank in [i][0], with the ace counted
     * as 14, and a suit code in [i][1]. Slots 0-1 start as hole cards and 2-6 as board cards, but
     * the evaluators reorder the rows so the five cards that play end in slots 0-4.
     */
    private int cards[][];

    public PokerTable() {
        cards = new int[7][2];
    }

    private void clearPlayers() {
        int i;

        for (i = 0; i < playerCount; i++) {
            players[i] = null;
        }

        playerCount = 0;
    }

    /**
     * Returns the highest slot whose player has not folded, or -1 if all have folded; advanceRound
     * uses it to find the single remaining player.
     */
    private int findLastActivePlayer() {
        int i;
        int ret = -1;

        for (i = 0; i < playerCount; i++) {
            if (!players[i].isFolded()) {
                ret = i;
            }
        }

        return ret;
    }

    /**
     * Refunds the part of the top contribution that nobody matched. The maximum is taken over all
     * players, folded ones included. If exactly one player holds it, the gap down to the next
     * highest contribution goes back to that player as pending chips, and a DRN message gives the
     * slot and the amount. A tie at the top refunds nothing.
     */
    private synchronized void returnUncalledBet() {
        int i;
        int max = 0;
        int myPot;
        int mySlot = -1;
        int maxCount = 0;
        int next = 0;

        for (i = 0; i < playerCount; i++) {
            myPot = players[i].getContributed();

            if (myPot > max) {
                max = myPot;
            }
        }

        for (i = 0; i < playerCount; i++) {
            myPot = players[i].getContributed();

            if (myPot == max) {
                maxCount++;
                mySlot = i;
            } else {
                if (myPot > next) {
                    next = myPot;
                }
            }
        }

        // Example: contributions of 500, 200 and 120 give max 500, next 200 and uncalled 300, so
        // the leader's contribution drops to 200 and 300 is returned. If only one player
        // contributed anything, next stays 0 and the whole contribution is returned.
        if (maxCount == 1) {
            int uncalled = max - next;
            players[mySlot].setContributed(max - uncalled);
            players[mySlot].addPendingChips(uncalled);

            outbox += "DRN" + mySlot + "CP" + uncalled + ",";
        }
    }

    private void checkReflection() {
        if (canLookUpMethods()) {
            // The result is not used
        }
    }

    /**
     * Exchange sort of all seven rows by rank, highest first. Suits travel with their ranks, but
     * cards of equal rank end in no fixed suit order.
     */
    private void sortCardsByRank() {
        int i, j;
        int vector = cards.length;

        checkReflection();

        for (i = 0; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[j][0] > cards[i][0]) {
                    swapCards(i, j);
                }
            }
        }

        checkReflection();
    }

    // Suits: 1 = spade, 2 = diamond, 3 = heart, 4 = club
    private long detectFlush() {
        int i;
        long flush = 0;
        long spade = 0;
        long club = 0;
        long heart = 0;
        long diamond = 0;

        for (i = 0; i < cards.length; i++) {
            switch (cards[i][1]) {
                case 1: spade++;
                    break;
                case 3: heart++;
                    break;
                case 4: club++;
                    break;
                case 2: diamond++;
                    break;
            }
        }

        // Seven cards can hold five of at most one suit, so the order of these tests does not
        // change the result. The return is that suit's code, or 0 when there is no flush.
        if (spade >= 5) {
            flush = 1;
            Logger.info(getClass().getName(), "SPADE Flush");
        } else if (club >= 5) {
            flush = 4;
            Logger.info(getClass().getName(), "CLUB Flush");
        } else if (heart >= 5) {
            flush = 3;
            Logger.info(getClass().getName(), "HEART Flush");
        } else if (diamond >= 5) {
            flush = 2;
            Logger.info(getClass().getName(), "DIAMOND Flush");
        }

        return flush;
    }

    /**
     * Switches each ace between 14 and 1, so a second call undoes the first. scoreHand brackets a
     * second straight search with it to find the five-high straight.
     */
    private void swapAceLow() {
        int i;
        int vector = cards.length;

        for (i = 0; i < vector; i++) {
            if (cards[i][0] == 14) {
                cards[i][0] = 1;
            } else if (cards[i][0] == 1) {
                cards[i][0] = 14;
            }
        }
    }

    /**
     * Scores four of a kind, full house, three of a kind, two pair and one pair, and returns 0
     * when no rank repeats. The category weights keep the ranges apart. Four of a kind is its rank
     * times 10^15. A full house is the trips rank times 10^14 plus the pair rank times 10^12.
     * Three of a kind is its rank times 10^11. Two pair is the top pair times 10^10 plus the
     * second times 10^8. One pair is its rank times 10^9. Kicker digits are added below these.
     */
    private long evaluateMultiples() {
        int i, j;
        int vector = cards.length;
        int multi = 0;
        int mP = 0;
        int tK = 0;
        int k = 0;
        int typ = 0;
        int high1 = 0, high2 = 0, pair1 = 0, pair2 = 0, trip = 0;
        long mult = 0;

        sortCardsByRank();

        // After the descending sort, equal ranks sit together. multi counts the extra copies found
        // after cards[i], and i steps over each copy, so multi is 1 for a pair, 2 for three of a
        // kind and 3 for four. Example: 9,9,9,5,... gives multi 2, which puts 9 into pair1.
        for (i = 0; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[j][0] == cards[i][0]) {
                    multi++;
                    i++;
                    k = cards[j][0];
                }
            }

            if (multi > 0) {
                if (multi == 3) {
                    typ = k;
                }

                if (multi == 2) {
                    if (pair1 == 0) {
                        pair1 = k;
                    } else {
                        pair2 = k;
                    }
                }

                if (multi == 1) {
                    if (high1 == 0) {
                        high1 = k;
                    } else if (high2 == 0) {
                        high2 = k;
                    }
                }

                multi = 0;
                k = 0;
            }
        }

        // Four of a kind takes one kicker from the other three cards, e.g. four 9s with an ace
        // score 9*10^15 + 14.
        if (typ > 0) {
            mP = typ;
            mult = (mP * 1000000000000000L) + evaluateTopCards(mP, 4);
        } else if (pair1 > 0) {
            if (pair2 > 0) {
                mP = pair1;
                tK = pair2;
            } else {
                mP = pair1;
                tK = high1;
            }

            // A tK of 0 means trips alone, which take two kickers as four digits; e.g. trips of 7
            // with K and J score 7*10^11 + 1311.
            if (tK > 0) {
                arrangeFullHouse(mP, tK);
                mult = (mP * 100000000000000L) + (tK * 1000000000000L);
            } else {
                mult = (mP * 100000000000L) + evaluateTopCards(mP, 3);
            }
        } else if (high1 > 0) {
            if (high2 > 0) {
                int kickerScore = arrangeOnePairKickers(high1, high2);
                mult = (high1 * 10000000000L) + (high2 * 100000000L) + kickerScore;
            } else {
                mult = (high1 * 1000000000L) + evaluateTopCards(high1, 2);
            }
        }

        return mult;
    }

    /**
     * Scores a hand with no pair, straight or flush as its five highest ranks written as two-digit
     * groups, e.g. A,K,9,7,4 gives 1413090704. Comparing the numbers then compares the cards from
     * the top down.
     */
    private long evaluateHighCard() {
        StringBuilder handVal = new StringBuilder();
        long retVal;
        int i;

        sortCardsByRank();

        for (i = 0; i < 5; i++) {
            handVal.append(String.format("%02d", cards[i][0]));
        }

        retVal = Long.parseLong(handVal.toString(), 10);

        return retVal;
    }

    /**
     * Largest contribution over every player, folded ones included; 0 when nobody has contributed.
     */
    private int maxContribution() {
        int i, max = 0;

        for (i = 0; i < playerCount; i++) {
            if (players[i].contributed > 0) {
                if (players[i].contributed > max) {
                    max = players[i].contributed;
                }
            }
        }

        return max;
    }

    /**
     * Largest contribution below the maximum among players who have not folded, or 0 if there is
     * none. Example: live 300, folded 200 and live 100 give 100. distributePots uses it as the
     * floor of the top pot layer.
     */
    private int secondHighestContribution() {
        int i, second = 0;
        int max = maxContribution();

        for (i = 0; i < playerCount; i++) {
            if (players[i].contributed > 0) {
                if (!players[i].isFolded()) {
                    if (players[i].contributed < max) {
                        if (players[i].contributed > second) {
                            second = players[i].contributed;
                        }
                    }
                }
            }
        }

        return second;
    }

    /**
     * Pays out one layer: everything contributed above secondHighestContribution. Contributions are
     * cut down to that floor. The layer is shared among non-folded players still marked
     * action-pending, who are the showdown contenders. Example: 301 split two ways pays 151 to the
     * first contender by slot and 150 to the second. Each call peels off one layer, so
     * advanceRound repeats it for side pots.
     */
    private synchronized void distributePots() {
        int i;
        int secondHighest = secondHighestContribution();
        int playerPot;
        int potDivisor = 0;
        int share = 0;
        int rem = 0;
        int total = 0;

        for (i = 0; i < playerCount; i++) {
            playerPot = players[i].getContributed();

            // Chips above the floor from folded players also join the layer, but only live
            // contenders still marked pending count as sharers.
            if (playerPot > secondHighest) {
                total += (playerPot - secondHighest);

                players[i].setContributed(secondHighest);

                if (!players[i].isFolded()) {
                    if (players[i].getActionPending()) {
                        potDivisor++;
                    }
                }
            }
        }

        if (total > 0) {
            if (potDivisor > 1) {
                outbox += "DSP0,";

                share = total / potDivisor;
                rem = total % potDivisor;
            } else {
                share = total;
            }

            for (i = 0; i < playerCount; i++) {
                if (!players[i].isFolded()) {
                    if (players[i].getActionPending()) {
                        // The odd chips left by the division go whole to the first eligible slot.
                        // rem is then cleared, so later sharers get the plain share.
                        if (rem > 0) {
                            int temp = share + rem;
                            players[i].addPendingChips(temp);
                            outbox += "DWI" + i + temp + ",";
                            rem = 0;
                        } else {
                            players[i].addPendingChips(share);
                            outbox += "DWI" + i + share + ",";
                        }
                    }
                }
            }

            // DPT reports the layer total after the DWI entries for each winner; when the layer is
            // split, a DSP0 entry comes before them.
            outbox += "DPT" + total + ",";
        } else {
            // Nothing is left above the floor, so nothing is paid and only the action code is set.
            actionCode = 6;
        }

        // Every player's pending chips are collected after each layer, whether or not anything was
        // paid.
        for (i = 0; i < playerCount; i++) {
            players[i].collectChips();
        }
    }

    /**
     * Picks the next player to show at showdown, or returns -1 when nothing has been contributed
     * or nobody is left to show. When lastToAct is -1, a non-folded last raiser shows first.
     * Otherwise it returns the highest slot that matched the top contribution, has not folded and
     * is not yet marked pending. Marking a player pending therefore removes that player from later
     * picks.
     */
    private int findShowdownPlayer() {
        int i;
        int ret = -1;
        int max = maxContribution();

        if (max != 0) {
            if (lastToAct == -1 && !players[lastRaiser].isFolded()) {
                ret = lastRaiser;
            } else {
                for (i = 0; i < playerCount; i++) {
                    if (players[i].contributed == max && !players[i].isFolded() && !players[i].getActionPending()) {
                        ret = i;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Scores a flush. It moves cards of the given suit to the front and sorts them by rank. The
     * value is the top suited rank times 10^13 plus the next four suited ranks as two-digit
     * groups; e.g. hearts K, J, 8, 6, 3 give 13*10^13 + 11080603. The suited cards stay in front
     * for evaluateStraight.
     */
    private long evaluateSuitedHand(long suit) {
        int i, j;
        int vector = cards.length;
        int finalIndex;

        checkReflection();

        // For each slot that does not hold the suit, a later card of the suit is swapped in. Once
        // the slot holds the suit the inner loop stops, so suited cards collect in the leading
        // slots.
        for (i = 0; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][1] == suit) {
                    j = vector;
                } else if (cards[j][1] == suit) {
                    swapCards(i, j);
                }
            }
        }

        checkReflection();

        // Descending sort restricted to the leading run of suited cards; a comparison stops at the
        // first pair of cards that are not both suited.
        for (i = 0; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[j][1] == suit && cards[i][1] == suit) {
                    if (cards[j][0] > cards[i][0]) {
                        swapCards(i, j);
                    }
                } else {
                    j = vector;
                }
            }
        }

        checkReflection();

        StringBuilder handVal = new StringBuilder();
        long suited;
        int rank;
        int count = 0;
        finalIndex = 0;

        // Reads at most the first five suited cards: the first supplies finalIndex and the next
        // four become the eight-digit tail.
        for (i = 0; i < vector - 1; i++) {
            if (cards[i][1] == suit) {
                rank = cards[i][0];

                if (count == 0) {
                    finalIndex = rank;
                } else {
                    handVal.append(String.format("%02d", cards[i][0]));
                }

                count++;

                if (count > 4) {
                    i = vector;
                }
            }
        }

        suited = (finalIndex * 10000000000000L) + Long.parseLong(handVal.toString());
        return suited;
    }

    /**
     * Returns true only when reflection finds a public method with that exact name on this class;
     * a missing method and a refused lookup both give false.
     */
    public static boolean canLookUpMethods() {
        boolean b = false;

        try {
            PokerTable.class.getMethod("minificationRemovesThis", (Class[]) null);
            b = true;
        } catch (final NoSuchMethodException nsme) {
            // Method not present
        } catch (final SecurityException se) {
            // Lookup not allowed
        }

        return b;
    }

    /**
     * Returns the top rank of the best five-card straight, or 0 when there is none. With suit 0 it
     * sorts all cards by rank, and with a suit it uses the layout from evaluateSuitedHand. When a
     * straight is found, its five cards are moved into slots 0-4 from the top rank down.
     */
    private long evaluateStraight(long suit) {
        int i, j;
        int vector = cards.length;
        int ends = 0;
        int startPoint = 0;
        int count = 0;
        boolean sameSuit = true;

        if (suit == 0) {
            sortCardsByRank();
        } else {
            evaluateSuitedHand(suit);
        }

        checkReflection();

        // For each start slot, the walk goes forward counting steps of exactly one rank down.
        // Equal ranks are stepped over and any other gap ends the walk. Four steps mean five
        // consecutive ranks. Example: 10,9,9,8,7,6,2 reaches a count of 4 at the 6, which gives
        // startPoint 10.
        for (i = 0; i < vector - 1; i++) {
            count = 0;

            for (j = i + 1; j < vector; j++) {
                if (cards[j][0] == cards[j - 1][0] - 1) {
                    // In a suited search, the first off-suit card met in a run clears sameSuit,
                    // and it stays cleared for the later start slots.
                    if (suit > 0 && cards[j][1] != suit) {
                        sameSuit = false;
                    }

                    if (sameSuit) {
                        count++;
                        if (count == 4) {
                            startPoint = cards[i][0];
                            ends = count;
                            i = vector;
                        }
                    }
                } else if (cards[j][0] != cards[j - 1][0]) {
                    j = vector;
                }
            }
        }

        if (ends >= 4) {
            int next;

            // Puts rank startPoint-i into slot i by swapping in any later card of that rank, so
            // slots 5 and 6 end up holding the two cards left out.
            for (i = 0; i < 5; i++) {
                next = startPoint - i;

                if (cards[i][0] != next) {
                    for (j = i + 1; j < vector; j++) {
                        if (cards[j][0] == next) {
                            swapCards(i, j);
                        }
                    }
                }
            }

            checkReflection();
        }

        return startPoint;
    }

    /**
     * evaluateStraight runs first with aces high. If that finds nothing, it runs again with aces
     * as 1 to catch A-2-3-4-5, whose top rank is 5, and the aces are switched back afterwards. A
     * straight is weighted by 10^16 when suited, which makes it a straight flush, and by 10^12
     * otherwise; 0 means no straight.
     */
    private long scoreHand(long suit) {
        long retHand = evaluateStraight(suit);

        if (retHand == 0) {
            swapAceLow();
            retHand = evaluateStraight(suit);
            swapAceLow();
            checkReflection();
        }

        if (retHand > 0) {
            if (suit > 0) {
                retHand = (10000000000000000L * retHand);
            } else {
                retHand = (1000000000000L * retHand);
            }
        }

        return retHand;
    }

    /**
     * Exchanges two rows, moving rank and suit together.
     */
    private void swapCards(int skip, int replace) {
        int swapNum = cards[skip][0];
        int swapSuit = cards[skip][1];
        cards[skip][0] = cards[replace][0];
        cards[skip][1] = cards[replace][1];
        cards[replace][0] = swapNum;
        cards[replace][1] = swapSuit;
    }

    /**
     * Moves three cards of tripRank into slots 0-2 and cards of pairRank into slots 3-4. When
     * pairRank is a second three of a kind, only two of its cards move, and the third stays beyond
     * slot 4.
     */
    private void arrangeFullHouse(int tripRank, int pairRank) {
        int i, j;
        int vector = cards.length;

        checkReflection();

        for (i = 0; i < 3; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][0] != tripRank) {
                    if (cards[j][0] == tripRank) {
                        swapCards(i, j);
                        j = vector;
                    }
                }
            }
        }

        for (i = 3; i < 5; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][0] != pairRank) {
                    if (cards[j][0] == pairRank) {
                        swapCards(i, j);
                        j = vector;
                    }
                }
            }
        }

        checkReflection();
    }

    /**
     * Puts the higher pair in slots 0-1 and the lower pair in slots 2-3, then sorts slots 4-6 by
     * rank and returns the rank in slot 4 as the kicker. Each slot loop stops at its first swap,
     * which relies on the earlier descending sort.
     */
    private int arrangeOnePairKickers(int pairRank, int kickerRank) {
        int i, j;
        int vector = cards.length;
        int retVal;

        checkReflection();

        for (i = 0; i < 2; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][0] != pairRank) {
                    if (cards[j][0] == pairRank) {
                        swapCards(i, j);
                        j = vector;
                    }
                }
            }
        }

        for (i = 2; i < 4; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][0] != kickerRank) {
                    if (cards[j][0] == kickerRank) {
                        swapCards(i, j);
                        j = vector;
                    }
                }
            }
        }

        for (i = 4; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[j][0] > cards[i][0]) {
                    swapCards(i, j);
                }
            }
        }

        checkReflection();

        retVal = cards[4][0];

        return retVal;
    }

    // Returns 1-2 for the player's cards, 3-7 for the board cards, 0 if not found
    private int findCardSlot(int playerSlot, int rank, int suit) {
        int ret = 0;

        // Matches on both rank and suit, checking the hole cards first and then the board in
        // order, and the first match decides.
        if (players[playerSlot].getFirstCard().rank == rank && players[playerSlot].getFirstCard().suit == suit) {
            ret = 1;
        } else if (players[playerSlot].getSecondCard().rank == rank && players[playerSlot].getSecondCard().suit == suit) {
            ret = 2;
        } else if (boardCard1.rank == rank && boardCard1.suit == suit) {
            ret = 3;
        } else if (boardCard2.rank == rank && boardCard2.suit == suit) {
            ret = 4;
        } else if (boardCard3.rank == rank && boardCard3.suit == suit) {
            ret = 5;
        } else if (boardCard4.rank == rank && boardCard4.suit == suit) {
            ret = 6;
        } else if (boardCard5.rank == rank && boardCard5.suit == suit) {
            ret = 7;
        }

        return ret;
    }

    /**
     * Moves topVal cards of pairRank to the front, sorts the rest by rank and returns slots topVal
     * to 4 as two-digit groups. Example: with topVal 2 and A, Q, 8, 5, 3 left over, the kickers
     * give 141208; a topVal of 4 leaves room for one kicker.
     */
    private long evaluateTopCards(int pairRank, int topVal) {
        int i, j;
        int vector = cards.length;
        long topCards;

        checkReflection();

        for (i = 0; i < topVal; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[i][0] != pairRank) {
                    if (cards[j][0] == pairRank) {
                        swapCards(i, j);
                        j = vector;
                    }
                }
            }
        }

        for (i = topVal; i < vector - 1; i++) {
            for (j = i + 1; j < vector; j++) {
                if (cards[j][0] > cards[i][0]) {
                    swapCards(i, j);
                }
            }
        }

        checkReflection();

        StringBuilder handVal = new StringBuilder();

        for (i = topVal; i < 5; i++) {
            handVal.append(String.format("%02d", cards[i][0]));
        }

        topCards = Long.parseLong(handVal.toString(), 10);

        return topCards;
    }

    public boolean isHandComplete() {
        return handComplete;
    }

    /**
     * Builds one PHC entry, slot then hole cards, for each player not sitting out, and ends the
     * line with a newline; the outbox is not touched.
     */
    public synchronized String holeCardsMessage() {
        String targetMsg = "";
        int j;

        for (j = 0; j < playerCount; j++) {
            if (!players[j].isSittingOut()) {
                targetMsg += "PHC" + j + players[j].getHoleCards() + ",";
            }
        }

        return targetMsg + "\n";
    }

    /**
     * Builds one PID entry per player with the seat index and record, ends it with a newline and
     * leaves the outbox alone.
     */
    public synchronized String playerIdentityMessage() {
        String aiMsg = "";
        int j;

        for (j = 0; j < playerCount; j++) {
            aiMsg += "PID" + players[j].getSeatIndex() + "AI" + players[j].getRecord() + ",";
        }

        return aiMsg + "\n";
    }

    /**
     * Steps the showdown one player at a time and returns true once the hand is fully paid. Each
     * call settles a one-player hand, shows or mucks one contender, or pays the current pot layer
     * when no contender remains. A false return after a payout means a side pot remains, and the
     * caller must call again. Showdown messages replace the outbox, while payout messages are
     * appended.
     */
    public synchronized boolean advanceRound() {
        boolean ready = false;
        int playersStill = countActivePlayers();

        if (playersStill == 1) {
            Logger.info(getClass().getName(), "Only 1 Player left so Game is done");
            handComplete = true;
            int target = findLastActivePlayer();
            lastToAct = target;

            // The lone player is marked pending so distributePots pays that player. The DUW
            // message and action code are only written the first time.
            if (!players[target].getActionPending()) {
                players[target].setActionPending();
                actionCode = 6;
                outbox = "DUW" + target + ",";
            }

            ready = true;
        } else {
            int target = findShowdownPlayer();

            if (target != -1) {
                // The first contender only shows; each later contender is compared with the best
                // hand shown so far.
                if (showdownRaiser == -1) {
                    showdownRaiser = target;
                    players[target].setActionPending();
                    outbox = "DSC" + target + players[target].getHoleCards() + ",";
                    actionCode = 4;
                    Logger.info(getClass().getName(), "SHOWDOWN - Last to raise - " + players[target].toString());
                } else {
                    // compareHands gives 0 for a tie, 1 when the hand already shown is higher and
                    // 2 when this player's hand is higher.
                    int res = compareHands(showdownRaiser, target);

                    // On a tie this player is marked pending too, so both share the next payout.
                    if (res == 0) {
                        players[target].setActionPending();
                        actionCode = 4;
                        outbox = "DDR" + target + players[target].getHoleCards() + ",";
                        Logger.info(getClass().getName(), "SHOWDOWN - DRAW - " + players[target].toString());
                    } else {
                        if (res == 1) {
                            players[target].fold();
                            actionCode = 5;
                            outbox = "DMU" + target + ",";
                            Logger.info(getClass().getName(), "SHOWDOWN - MUCKS - " + players[target].toString());
                        } else {
                            showdownRaiser = target;
                            players[target].setActionPending();
                            actionCode = 4;
                            outbox = "DSC" + target + players[target].getHoleCards() + ",";
                            Logger.info(getClass().getName(), "SHOWDOWN - BETTER - " + players[target].toString());

                            muckLosers(target);
                        }
                    }
                }

                lastToAct = target;
            } else {
                actionCode = 6;
                ready = true;
            }
        }

        // distributePots pays one layer. If findShowdownPlayer still finds a player who can show
        // for the remaining contributions, that is a side pot and false is returned.
        if (ready) {
            distributePots();

            if (findShowdownPlayer() != -1) {
                Logger.info(getClass().getName(), "Side Pot");
                ready = false;
            } else {
                Logger.info(getClass().getName(), "Main Pot");
                // Only after the last layer does DHD0 end the hand; each player's round is ended
                // and the raiser and last-actor markers are reset for the next hand.
                outbox += "DHD0,\n";
                int j;

                for (j = 0; j < playerCount; j++) {
                    players[j].endRound();
                }

                lastRaiser = -1;
                showdownRaiser = -1;
                lastToAct = -1;
            }
        }

        return ready;
    }

    /**
     * Folds every other player still marked pending who has chips in the pot and writes a DMU
     * entry for each. These are the earlier best or tied hands that target has just beaten.
     */
    private void muckLosers(int target) {
        int p;

        for (p = 0; p < playerCount; p++) {
            if (players[p].contributed > 0) {
                if (!players[p].isFolded()) {
                    if (players[p].getActionPending()) {
                        if (p != target) {
                            players[p].fold();
                            outbox += "DMU" + p + ",";
                            Logger.info(getClass().getName(), players[p].getName() + " Beaten so Muck");
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot of the player at the given position, or -1 when there is none; if several match, the
     * highest slot wins.
     */
    private int findPlayerIndexAtPosition(int pos) {
        int j;
        int ret = -1;

        for (j = 0; j < playerCount; j++) {
            if (players[j].getPosition() == pos) {
                ret = j;
            }
        }

        return ret;
    }

    public Player getPlayer(int slot) {
        return players[slot];
    }

    /**
     * Records one action and classifies it against currentBet, using the player's round bet from
     * getBet. The outbox is replaced by one DPA entry made of the slot, a two-digit action code
     * and, for a raise, the new currentBet. Example: slot 3 raising to 400 writes "DPA303400,".
     */
    public synchronized void recordAction(int slot, int amt) {
        int bet;

        // A negative amount is itself the action code and skips the bet comparison; %02d writes it
        // with its minus sign, so -1 becomes "-1".
        if (amt < 0) { // Encoded Amt
            actionCode = amt;
        } else if (amt >= 0) {
            // On the first action of a round, currentBet starts from 0 in place of the -1 left by
            // settleIfComplete or dealHoleCards.
            if (actionRound < 0) {
                Logger.info(getClass().getName(), players[slot].getName() + " (first to act) action " + amt);
                actionRound = 0;
                currentBet = 0;
            } 

            bet = players[slot].getBet();

            // The bet equals currentBet: a zero amount or a round with no bet yet is a check (0),
            // and anything else is a call (2).
            if (bet == currentBet) { // Check or call
                if (amt == 0) {
                    Logger.info(getClass().getName(), players[slot].getName() + " checked (BB)");
                    actionCode = 0;
                } else if (currentBet == 0) {
                    Logger.info(getClass().getName(), players[slot].getName() + " checked");
                    actionCode = 0;
                } else {
                    Logger.info(getClass().getName(), players[slot].getName() + " called (shoving " + amt + ", total " + bet + ")");
                    actionCode = 2;
                }
            } else if (bet > currentBet) { // Raise
                Logger.info(getClass().getName(), players[slot].getName() + " raised " + (bet - currentBet) + " (shoving " + amt + ", total " + bet + ")");
                actionCode = 3;
                currentBet = bet;
                lastRaiser = slot;
            } else if (bet < currentBet) {
                Logger.info(getClass().getName(), players[slot].getName() + " raised " + (bet - currentBet) + " (shoving " + amt + ", total " + bet + ")");
                actionCode = 2;
            }
        }

        lastToAct = slot;
        lastActionAmount = amt;

        String actionTxt = "DPA" + slot + String.format("%02d", actionCode);

        if (actionCode == 3) {
            actionTxt += currentBet;
        }

        actionTxt += ",";

        outbox = actionTxt;
    }

    /**
     * Returns the slot of the next player who can act, or -1 when the betting round is done.
     * Positions are scanned from the one after lastToAct up to the last, then position 0; when
     * lastToAct is -1 the scan begins at position 1. Example: with four active players and
     * lastToAct at position 2, positions 3 and then 0 are tried.
     */
    private int findNextToAct(int round) {
        int nxt = -1;
        int i;
        int p;
        Logger.info(getClass().getName(), "mLastToAct " + lastToAct);

        if (lastToAct == -1) {
            i = 0;
        } else {
            i = players[lastToAct].getPosition();
        }

        for (i++; i < activePlayers + 1; i++) {
            if (i == activePlayers) {
                p = findPlayerIndexAtPosition(0);
            } else {
                p = findPlayerIndexAtPosition(i);
            }

            if (players[p].canAct(round, currentBet)) {
                i = activePlayers + 1;
                nxt = p;
            }
        }

        // Nobody was found, but the bet has risen since this pass began, so a new pass starts from
        // position 1 at the new level. The recursion stops because actionRound then equals
        // currentBet.
        if (nxt == -1 && currentBet > actionRound) {
            lastToAct = -1;
            actionRound = currentBet;
            nxt = findNextToAct(round);
        }

        return nxt;
    }

    /**
     * Keeps the old big blind in previousBigBlind before the new levels are stored.
     */
    public void setBlinds(int ant, int sm, int lg) {
        previousBigBlind = bigBlind;
        ante = ant;
        smallBlind = sm;
        bigBlind = lg;

        Logger.info(getClass().getName(), "Blinds Set (Ante " + ante + ", Small " + smallBlind + ", Big " + bigBlind + ")");
    }

    public void setHandComplete(boolean hnd) {
        handComplete = hnd;
    }

    /**
     * Reads five three-character groups, each a one-digit suit then a two-digit rank, the format
     * encodeBoardCards writes; e.g. "114" is suit 1, rank 14. The string needs at least 15
     * characters. The values are written into the existing board Card objects.
     */
    public void parseBoardCards(String bcs) {
        int slot = 0;
        boardCard1.suit = Integer.parseInt(bcs.substring(slot, slot + 1).trim());
        slot++;
        boardCard1.rank = Integer.parseInt(bcs.substring(slot, slot + 2).trim());
        slot += 2;
        boardCard2.suit = Integer.parseInt(bcs.substring(slot, slot + 1).trim());
        slot++;
        boardCard2.rank = Integer.parseInt(bcs.substring(slot, slot + 2).trim());
        slot += 2;
        boardCard3.suit = Integer.parseInt(bcs.substring(slot, slot + 1).trim());
        slot++;
        boardCard3.rank = Integer.parseInt(bcs.substring(slot, slot + 2).trim());
        slot += 2;
        boardCard4.suit = Integer.parseInt(bcs.substring(slot, slot + 1).trim());
        slot++;
        boardCard4.rank = Integer.parseInt(bcs.substring(slot, slot + 2).trim());
        slot += 2;
        boardCard5.suit = Integer.parseInt(bcs.substring(slot, slot + 1).trim());
        slot++;
        boardCard5.rank = Integer.parseInt(bcs.substring(slot, slot + 2).trim());
    }

    /**
     * Reads the yetToAct flag of the player at bigBlindSeat, using that seat as the slot index.
     */
    public boolean getBigBlindFlag() {
        return players[bigBlindSeat].getYetToAct();
    }

    public void setBigBlindFlag(boolean flag) {
        players[bigBlindSeat].setYetToAct(flag);
    }

    /**
     * Seats the player in the next free slot. It returns false if that fails, for example when all
     * nine slots are taken or initGame has not run. If joinTable throws, the slot still holds the
     * player but playerCount does not grow, so the next add overwrites that slot.
     */
    public boolean addPlayer(Player p) {
        Logger.info(getClass().getName(), "Add Player " + p.getName());
        boolean ret = true;

        try {
            players[playerCount] = p;
            players[playerCount].joinTable(this, playerCount);
            playerCount++;
        } catch (Exception ex) {
            Logger.error(getClass().getName(), "Problem adding Player, Exception: " + ex.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Evaluation moves the best five cards into slots 0-4, so this reports which original card
     * ended in slot 5 (card 1) or slot 6, the two that do not play.
     */
    public synchronized int findUnusedCardSlot(int playerSlot, int card) {
        evaluatePlayerHand(playerSlot);
        int c = card == 1 ? 5 : 6;

        return findCardSlot(playerSlot, cards[c][0], cards[c][1]);
    }

    /**
     * Sizes a raise as bigBlind plus baseline. The result is raised to at least twice currentBet,
     * less the player's betOf(min) when that is positive, and then capped at the player's chips.
     * The incoming min is only used for betOf. Example: big blind 20, baseline 100, currentBet 150
     * and betOf 50 give a floor of 200, so a player with 180 chips gets 180.
     */
    public synchronized int computeRaiseAmount(int slot, int baseline, int min) {
        int maxBet = players[slot].getChips();
        int raiseAmt = baseline;

        int amtAdjust = players[slot].betOf(min);
        int currentAdjust = currentBet;

        if (amtAdjust > 0) {
            currentAdjust -= amtAdjust;
        }

        min = bigBlind + raiseAmt;
        if (min < currentAdjust * 2) {
            min = currentAdjust * 2;
        }

        if (min <= maxBet) {
            raiseAmt = min;
        } else {
            raiseAmt = maxBet;
        }

        return raiseAmt;
    }

    /**
     * Resets the table to no players, five new blank board cards and every counter and marker at
     * its starting value; the deck is kept.
     */
    public void initGame() {
        Logger.info(getClass().getName(), "Init Game");
        // clearPlayers works on the old array and count before a fresh nine-slot array replaces
        // them. On the first call playerCount is 0, so the null array is never read.
        clearPlayers();
        players = new Player[9];
        // Cards
        boardCard1 = new Card();
        boardCard2 = new Card();
        boardCard3 = new Card();
        boardCard4 = new Card();
        boardCard5 = new Card();
        // Table State / Variables
        ante = 0;
        smallBlind = 0;
        bigBlind = 0;
        previousBigBlind = 0;
        dealerSeat = 0;
        smallBlindSeat = 0;
        bigBlindSeat = 0;
        activePlayers = 0;
        lastToAct = -1;
        actionCode = 0;
        lastActionAmount = 0;
        actionRound = -1;
        currentBet = 0;
        lastRaiser = -1;
        showdownRaiser = -1;
        handComplete = false;
    }

    public void setDealerSeat(int p) {
        dealerSeat = p;
    }

    /**
     * Slot of the only player with chips, or -1 when no player or more than one player has chips.
     */
    public int findSoleActiveSeat() {
        int cnt = 0;
        int ret = -1;
        int i;

        for (i = 0; i < playerCount; i++) {
            if (players[i].getChips() > 0) {
                cnt++;
                ret = i;
            }
        }

        if (cnt != 1) {
            ret = -1;
        }

        return ret;
    }

    /**
     * Sizes a bet from pot fractions. A baseline below half the pot bets half, below three
     * quarters bets three quarters, below the pot bets the pot, and below one and a half pots bets
     * that. Anything larger bets all chips. The result is then raised to at least twice the
     * adjusted currentBet and capped at the player's chips.
     */
    public synchronized int computeBetSize(int slot, int baseline, int min) {
        int maxBet = players[slot].getChips();

        int amtAdjust = players[slot].betOf(min);
        int currentAdjust = currentBet;

        if (amtAdjust > 0) {
            currentAdjust -= amtAdjust;
        }

        int tP = totalChipsInPot();

        int half = tP / 2;
        // The quarter is taken first and then tripled, so the division truncates early: a pot of
        // 10 gives 6, not 7. Example: a pot of 400 gives tiers of 200, 300 and 600, so a baseline
        // of 350 bets 400.
        int threeQuarter = (tP / 4) * 3;
        int tT = (int) (tP * (1.5));
        int betAmt = half;

        if (baseline >= half) { // Below half pot the bet stays at half pot
            if (baseline < threeQuarter) {
                betAmt = threeQuarter;
            } else if (baseline < tP) {
                betAmt = tP;
            } else if (baseline < tT) {
                betAmt = tT;
            } else {
                betAmt = maxBet;
            }
        }

        if (betAmt < currentAdjust * 2) {
            betAmt = currentAdjust * 2;
        }

        if (betAmt > maxBet) {
            betAmt = maxBet;
        }

        return betAmt;
    }

    public void setSmallBlindSeat(int p) {
        smallBlindSeat = p;
    }

    public int countPlayersWithChips() {
        int cnt = 0;
        int i;

        for (i = 0; i < playerCount; i++) {
            if (players[i].getChips() > 0) {
                cnt++;
            }
        }

        return cnt;
    }

    /**
     * Chooses between the call amount from getAmountToCall and a pot tier picked by exact matches
     * of baseline. A baseline equal to the pot maps to three quarters, three quarters maps to
     * half, a baseline up to half maps to baseline minus the big blind, and other values up to one
     * and a half pots map to 0. A larger baseline keeps the whole pot. The tier is used only if it
     * reaches twice the gap to currentBet; otherwise the call is returned, capped at the player's
     * chips.
     */
    public synchronized int computeCallAmount(int slot, int baseline, int min) {
        int maxBet = players[slot].getChips();
        int min2 = players[slot].getAmountToCall(min);
        int callAmt = min2;

        int bet = players[slot].getBet();

        if (bet < 0) {
            bet = 0;
        }

        // Example: a bet of 100 against a currentBet of 150 gives a minRaise of 100. With a pot of
        // 400, a baseline of 300 and a call of 50, the tier is 200, which reaches minRaise, so 200
        // is returned if the player holds that many chips.
        int minRaise = (currentBet - bet) * 2;
        int tP = totalChipsInPot();
        int betAmt = tP;

        int half = tP / 2;
        int threeQuarter = (tP / 4) * 3;
        int tT = (int) (tP * (1.5));

        if (baseline <= tT) {
            if (baseline == tP) {
                betAmt = threeQuarter;
            } else if (baseline == threeQuarter) {
                betAmt = half;
            } else if (baseline <= half) {
                betAmt = baseline - bigBlind;
            } else {
                betAmt = 0;
            }
        }

        if (betAmt < min2) {
            betAmt = min2;
        }

        if (betAmt >= minRaise) {
            callAmt = betAmt;
        } else {
            callAmt = min2;
        }

        if (callAmt > maxBet) {
            callAmt = maxBet;
        }

        return callAmt;
    }

    public void setBigBlindSeat(int p) {
        bigBlindSeat = p;
    }

    public int getDealerSeat() {
        return dealerSeat;
    }

    public void setAnte(int amt) {
        ante = amt;
    }

    public int getSmallBlindSeat() {
        return smallBlindSeat;
    }

    public void setBigBlind(int amt) {
        bigBlind = amt;
    }

    public int getBigBlindSeat() {
        return bigBlindSeat;
    }

    public void setSmallBlind(int amt) {
        smallBlind = amt;
    }

    public void setPreviousBigBlind(int amt) {
        previousBigBlind = amt;
    }

    /**
     * Sums the contributions of the players found at positions 0 to activePlayers-1.
     */
    public int totalChipsInPot() {
        int tot = 0;
        int i;
        int slot;

        for (i = 0; i < activePlayers; i++) {
            slot = findPlayerIndexAtPosition(i);
            tot += players[slot].getContributed();
        }

        return tot;
    }

    public void setActivePlayers(int num) {
        activePlayers = num;
    }

    public int getPreviousBigBlind() {
        return previousBigBlind;
    }

    public void setLastToAct(int p) {
        lastToAct = p;
    }

    /**
     * Hands over the pending messages and clears them, so each message is returned once.
     */
    public synchronized String drainOutbox() {
        String ret = outbox;
        outbox = "";
        return ret;
    }

    /**
     * True when every other non-folded player is all in, which includes the case where nobody else
     * is left. The loop ends early at the first other player who is neither folded nor all in.
     */
    public boolean allOthersFoldedOrAllIn(int slot) {
        int i;
        boolean ret = true;

        for (i = 0; i < playerCount; i++) {
            if (!players[i].isFolded()) {
                if (i != slot) {
                    if (!players[i].isAllIn()) {
                        i = playerCount;
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    public void setLastRaiser(int p) {
        lastRaiser = p;
    }

    public int getAnte() {
        return ante;
    }

    public void setActionCode(int code) {
        actionCode = code;
    }

    public int getBigBlind() {
        return bigBlind;
    }

    public void setLastActionAmount(int amt) {
        lastActionAmount = amt;
    }

    public int getSmallBlind() {
        return smallBlind;
    }

    public void setActionRound(int bet) {
        actionRound = bet;
    }

    public int getActivePlayers() {
        return activePlayers;
    }

    public void setCurrentBet(int bet) {
        currentBet = bet;
    }

    public int getLastToAct() {
        return lastToAct;
    }

    public void postSmallBlind(int round) {
        players[smallBlindSeat].postSmallBlind(round, smallBlind);
    }

    public int getLastRaiser() {
        return lastRaiser;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void postBigBlind(int round) {
        players[bigBlindSeat].postBigBlind(round, bigBlind);
    }

    /**
     * Drives one step of a betting round. If only one player remains, the hand is over. Otherwise
     * the next player able to act is asked to act, and a -1 from findNextToAct ends the round. On
     * completion the round markers are cleared, with currentBet at -1 so the next recordAction
     * restarts at 0, and any uncalled part of the top bet is refunded.
     */
    public synchronized boolean settleIfComplete(int round) {
        int target;
        boolean ret = false;
        int playersStill = countActivePlayers();

        if (playersStill == 1) {
            Logger.info(getClass().getName(), "Only 1 Player left so Game is done");
            handComplete = true;
            ret = true;
        } else {
            target = findNextToAct(round);

            if (target != -1) {
                players[target].act(round, currentBet);
            } else {
                ret = true;
            }
        }

        if (ret) {
            lastToAct = -1;
            actionRound = -1;
            currentBet = -1;

            returnUncalledBet();
        }

        return ret;
    }

    public int getLastActionAmount() {
        return lastActionAmount;
    }

    public int getActionRound() {
        return actionRound;
    }

    /**
     * Scores both players in turn, each call reordering cards. It returns 0 for equal values, 1
     * when the first value is higher and 2 when the second is higher.
     */
    private int compareHands(int one, int two) {
        long val1;
        long val2;
        int result;

        val1 = evaluatePlayerHand(one);
        val2 = evaluatePlayerHand(two);

        if (val1 == val2) {
            result = 0;
        } else if (val1 > val2) {
            result = 1;
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Loads the player's hole cards into slots 0-1 and the board into slots 2-6, then scores the
     * seven cards in category order and stops at the first nonzero value. A higher value is a
     * better hand. The cards array keeps the layout from the last evaluator that ran.
     */
    public synchronized long evaluatePlayerHand(int playerSlot) {
        long value;
        long suit = 0;

        cards[0][0] = players[playerSlot].getFirstCard().rank;
        cards[0][1] = players[playerSlot].getFirstCard().suit;

        cards[1][0] = players[playerSlot].getSecondCard().rank;
        cards[1][1] = players[playerSlot].getSecondCard().suit;

        cards[2][0] = boardCard1.rank;
        cards[2][1] = boardCard1.suit;

        cards[3][0] = boardCard2.rank;
        cards[3][1] = boardCard2.suit;

        cards[4][0] = boardCard3.rank;
        cards[4][1] = boardCard3.suit;

        cards[5][0] = boardCard4.rank;
        cards[5][1] = boardCard4.suit;

        cards[6][0] = boardCard5.rank;
        cards[6][1] = boardCard5.suit;

        // Seven cards cannot hold a flush together with four of a kind or a full house, so the
        // flush path only has to look for a straight flush.
        suit = detectFlush();

        if (suit > 0) // Is it a Flush?
        {
            value = scoreHand(suit); // Possible Straight Flush or Royal Flush
            if (value == 0) {
                value = evaluateSuitedHand(suit);
            }
        } else {
            value = scoreHand(0);

            if (value == 0) // Check for Trips, Pairs, Full House or 4OAK
            {
                value = evaluateMultiples();
            }

            if (value == 0) // Check for High Ace, Hight Card/Kicker Values
            {
                value = evaluateHighCard();
            }
        }

        Logger.info(getClass().getName(), players[playerSlot].getName() + " Hand Value=" + value);

        return value;
    }

    public int getCurrentBet() {
        return currentBet;
    }

    /**
     * Writes the board as five groups of a suit digit plus a two-digit rank, the format
     * parseBoardCards reads. If building it throws, for example because the board cards are null,
     * a string of fifteen zeros is returned.
     */
    public String encodeBoardCards() {
        String rawR;

        try {
            rawR = boardCard1.suit
                    + String.format("%02d", boardCard1.rank)
                    + boardCard2.suit
                    + String.format("%02d", boardCard2.rank)
                    + boardCard3.suit
                    + String.format("%02d", boardCard3.rank)
                    + boardCard4.suit
                    + String.format("%02d", boardCard4.rank)
                    + boardCard5.suit
                    + String.format("%02d", boardCard5.rank);
        } catch (Exception ex) {
            Logger.error(getClass().getName(), "Error: " + ex.getMessage());
            rawR = "000000000000000";
        }

        return rawR;
    }

    /**
     * Counts the non-folded players among positions 0 to activePlayers-1. When exactly one is
     * left, it also copies bigBlind into previousBigBlind, so every call that sees one player left
     * has that side effect.
     */
    public int countActivePlayers() {
        int count = 0;
        int i;

        for (i = 0; i < activePlayers; i++) {
            int p = findPlayerIndexAtPosition(i);

            if (!players[p].isFolded()) {
                count++;
            }
        }

        if (count == 1) // No more rounds of betting to complete - hand over
        { 
            previousBigBlind = bigBlind;
        }
        return count;
    }

    /**
     * Starts a new hand's seating by walking once round all slots, beginning after the old
     * position-0 player. Each player with chips gets the next position and a PPS entry, and each
     * player without chips sits out. Position 0 becomes the dealer. With more than two players,
     * positions 1 and 2 take the small and big blind; heads-up, the dealer takes the small blind.
     * The outbox is replaced by the PPS line.
     */
    public void assignPositions() {
        int i;
        int pos;
        int idx;
        int dealSeat;
        activePlayers = 0;
        handComplete = false;

        idx = findPlayerIndexAtPosition(0); // Player at position zero before reassigning

        String hPS = "";

        // Go round the table from the previous position zero, giving each
        // player with chips the next position
        for (i = 0; i < playerCount; i++) {
            // The index wraps round the slots; when no player held position 0, idx starts at -1
            // and the walk begins at slot 0.
            idx = idx + 1;

            if (idx >= playerCount) {
                idx = idx - playerCount;
            }

            if (players[idx].getChips() > 0) {
                players[idx].startHand(activePlayers);

                hPS += "PPS" + activePlayers + "ID" + players[idx].getSeatIndex() + "CP"
                        + players[idx].getChips() + ",";
                activePlayers++;

                Logger.info(getClass().getName(), players[idx].getName() + " is in position " + players[idx].getPosition());
            } else {
                players[idx].sitOut(); // Player Busted

                Logger.info(getClass().getName(), players[idx].getName() + " is sitting out");
            }
        }

        // If a two-player game, dealer button is the small blind, or it's the normal dealer
        pos = findPlayerIndexAtPosition(0);
        dealerSeat = players[pos].getSeatIndex();

        if (countActivePlayers() > 2) {
            pos = findPlayerIndexAtPosition(1);
            smallBlindSeat = players[pos].getSeatIndex();

            pos = findPlayerIndexAtPosition(2);
            bigBlindSeat = players[pos].getSeatIndex();
        } else {
            smallBlindSeat = dealerSeat; // Position Zero

            pos = findPlayerIndexAtPosition(1);
            bigBlindSeat = players[pos].getSeatIndex();
        }

        outbox = hPS + "\n";
    }

    /**
     * Posts the ante for every position and replaces the outbox with one DAN entry per player.
     * Each entry holds the seat index followed by the table's lastActionAmount as it stands after
     * postAnte.
     */
    public void collectAntes() {
        int pos;
        int idx;
        String hPS = "";

        for (pos = 0; pos < activePlayers; pos++) {
            idx = findPlayerIndexAtPosition(pos);
            players[idx].postAnte(ante);
            hPS += "DAN" + players[idx].getSeatIndex() + lastActionAmount + ",";
        }

        outbox = hPS + "\n";
    }

    /**
     * Shuffles, deals two cards to each player starting at position 1 with position 0 last, draws
     * all five board cards and resets the round markers. The deck is created on first use and
     * reused afterwards, and it is shuffled on each call.
     */
    public void dealHoleCards() {
        int pos;
        int idx;

        if (deck == null) {
            deck = new Deck();
        }

        deck.shuffle();

        // Deal from position one on, position zero is dealt last
        for (pos = 1; pos < activePlayers; pos++) {
            idx = findPlayerIndexAtPosition(pos);
            players[idx].setFirstCard(deck.drawCard());
            players[idx].setSecondCard(deck.drawCard());
            Logger.info(getClass().getName(), players[idx].toString());
        }

        idx = findPlayerIndexAtPosition(0);
        players[idx].setFirstCard(deck.drawCard());
        players[idx].setSecondCard(deck.drawCard());
        Logger.info(getClass().getName(), players[idx].toString());

        // Deal Board Cards
        boardCard1 = deck.drawCard();
        boardCard2 = deck.drawCard();
        boardCard3 = deck.drawCard();
        boardCard4 = deck.drawCard();
        boardCard5 = deck.drawCard();
        // Table State / Variables
        lastActionAmount = 0;
        lastToAct = -1;
        actionRound = -1;
        // -1 means no betting level is set yet; recordAction turns it into 0 on the first action.
        currentBet = -1;
        lastRaiser = -1;
    }
}
