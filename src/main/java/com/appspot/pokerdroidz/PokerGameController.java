/*
 * Runs a nine-seat tournament poker game as a single shared state machine. A caller starts a step
 * with requestTransition, plays any animation for it, then calls processTransition with the same
 * id. That call runs the game step, moves gameState on, and starts the next transition: first from
 * messageQueue, otherwise from queueStateMessage based on the new state. A hand goes start,
 * blinds, then flop, turn, river and showdown; each street settles its betting round through
 * PokerTable and writes the table's outbox to the transmitter. Settings, the chip balance with its
 * hash check and a snapshot of the hand share one SharedPreferences, so a later launch can resume.
 * The preferences, transmitter and tracker must be set before any transition that uses them runs.
 */
package com.appspot.pokerdroidz;

import android.content.SharedPreferences;

import com.appspot.pokerdroidz.ai.AiPlayer;
import com.appspot.pokerdroidz.ai.BotPlayer;
import com.appspot.pokerdroidz.ai.Logger;
import com.appspot.pokerdroidz.ai.PokerTable;
import com.appspot.pokerdroidz.ai.Player;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class PokerGameController {
  /**
   * Text for the finishing place, set when a tournament ends with a prize.
   */
  public String statusText = "";
  /**
   * Prize most recently added by payPrize, for example 360 for first place at level 3.
   */
  public int lastWinnings = 0;
  /**
   * setState copies this into previousState before each change, so the pair always records the
   * last step taken.
   */
  private int gameState = STATE_STARTUP;
  private int previousState = STATE_STARTUP;
  /**
   * Id of the transition in progress, or TRAN_NONE while the game waits for the user or for a new
   * request.
   */
  private int transition = TRAN_NONE;
  /**
   * Start time and caller-set stage of the running transition; startTransition resets both.
   */
  private long transitionStart = 0;
  private int transitionCount = 0;
  /**
   * Amount the user is about to bet. nextTurn preloads it with the call amount, and setBet keeps
   * -1 as its own value.
   */
  private int bet;
  private int focus = 0;
  private int previousFocus = 0;
  /**
   * Set by setFocus and cleared by consumeFocusChange, so each focus change is reported once.
   */
  private boolean focusChanged = false;
  private int opponents = 1;
  private int structure = 0;
  private int progVersion;
  /**
   * Loaded from the NeedSync preference on restore, saved back by saveGameState and cleared by
   * clearSync.
   */
  private boolean needSync = false;
  private int gameSpeed = 2;
  private boolean controlsLeft = false;
  private boolean soundOn = true;
  private int deckDisplay = 3;
  private int backColor = 3;
  private boolean tourneyEnded = false;
  private boolean showAd = false;
  private boolean fastFoldEnabled = true;
  private boolean fastFold = false;
  private boolean showdownPending = false;
  // Chips and best chips are saved together with a hash check
  private int chips = 0;
  /**
   * Holds a game level rather than a chip count: updateBestChips receives gameLevel, or 6, and
   * keeps the highest.
   */
  private int bestChips = 0;
  /**
   * Reloaded from preferences by getVideoCount, which resets the count when the day of month
   * changes.
   */
  private int videoCount = 0;
  private int videoDay = 0;
  /**
   * Level 1 to 9 chosen in onLevelSelected; while it is 0, getBlindAmount returns 0.
   */
  private int gameLevel = 0;
  /**
   * gameId rises once per tournament; handId rises once per hand and drives the blind schedule in
   * startHand.
   */
  private int gameId = 0;
  private int handId = 0;
  /**
   * Player loaded from the P8 keys. Its amount to call is the call offered to the user, and
   * performAction applies the user's bet through it.
   */
  private BotPlayer dealer;
  /**
   * Created by the first loadPlayers and reused afterwards; most getters need it to be non-null.
   */
  private PokerTable table;

  //
  // GAME STATES
  //
  /** Shared Preferences key saving Resume state */
  private static final String KEY_SAVE_STATE = "SaveState";
  /**
   * Ids below 200 cover launch, restore and idle or finished games; ids of 200 and above are steps
   * of a running tournament and hand.
   */
  private static final int STATE_STARTUP = 100;
  private static final int STATE_LAUNCHED = 101;
  private static final int STATE_SETTINGS_RESTORED = 102;
  private static final int STATE_RESTORING = 103;
  private static final int STATE_IDLE = 110;
  private static final int STATE_GAME_OVER = 111;
  private static final int STATE_WON_TOURNEY = 112;
  private static final int STATE_LOST_TOURNEY = 113;
  private static final int STATE_TOURNEY_STARTED = 200;
  private static final int STATE_HAND_STARTED = 201;
  private static final int STATE_BLINDS_POSTED = 202;
  private static final int STATE_PREFLOP = 203;
  private static final int STATE_FLOP = 204;
  private static final int STATE_TURN = 205;
  private static final int STATE_RIVER = 206;
  private static final int STATE_SHOW_CARDS = 207;
  private static final int STATE_HAND_OVER = 208;

  // Transition State
  private static final int TRAN_NONE = 1000;
  /**
   * Ids without a case in processTransition's switch, such as TRAN_AI_MOVE, TRAN_ASK_MOVE and
   * TRAN_SYNC, change no state there; callers see them through getTransition.
   */
  private static final int TRAN_LAUNCH = 1001;
  private static final int TRAN_RESTORE_SETTINGS = 1002;
  private static final int TRAN_RESTORE_GAME = 1003;
  private static final int TRAN_CHECK_RESTORE = 1100;
  private static final int TRAN_RESET = 1101;
  private static final int TRAN_GAME_OVER = 1102;
  private static final int TRAN_RESUME = 1201;
  private static final int TRAN_RESUMED = 1202;
  private static final int TRAN_START = 1301;
  private static final int TRAN_SYNC = 1311;
  private static final int TRAN_START_HAND = 1351;
  private static final int TRAN_POST_BLINDS = 1401;
  private static final int TRAN_TABLE_SETUP = 1451;
  private static final int TRAN_FLOP = 1601;
  private static final int TRAN_TURN = 1701;
  private static final int TRAN_RIVER = 1801;
  private static final int TRAN_SHOWDOWN = 1901;
  private static final int TRAN_AI_MOVE = 2000;
  private static final int TRAN_ASK_MOVE = 3000;
  private static final int TRAN_PLAYER_ACTED = 3001;
  private static final int TRAN_PLAYER_ACTION_DONE = 3002;
  private static final int TRAN_SHOW_CARDS = 5000;
  private static final int TRAN_SHOWDOWN_NEXT = 5001;
  private static final int TRAN_SHOWDOWN_LAST = 5002;
  private static final int TRAN_END_HAND = 8000;
  private static final int TRAN_WON_TOURNEY = 8201;
  private static final int TRAN_WON_DONE = 8202;
  private static final int TRAN_LOST_TOURNEY = 8301;
  private static final int TRAN_LOST_DONE = 8302;

  // Last table output written to the transmitter
  private String lastState = "";
  /**
   * FIFO of transition ids waiting to start. processTransition takes them from index 0, and isIdle
   * reports true only when it is empty.
   */
  private ArrayList<Integer> messageQueue = new ArrayList<Integer>();

  /**
   * Free text that is persisted with the game under the Message key.
   */
  private String message = "";
  private SharedPreferences prefs;

  private GoogleAnalyticsTracker tracker;

  /**
   * Single instance created lazily by getInstance.
   */
  private static PokerGameController instance = null;
  private LogWriter transmitter;

  /**
   * Fields start at their defaults; setPrefs, setTransmitter, setTracker and setProgVersion supply
   * the dependencies afterwards.
   */
  protected PokerGameController() {}

  /**
   * Calling this twice in a row, as the restore code does, leaves previousState at the first value
   * and gameState at the second.
   */
  private synchronized void setState(int newState) {
    this.previousState = this.gameState;
    this.gameState = newState;
    Logger.warn(getClass().getName(), "Game State:" + this.gameState + " Previous:" + this.previousState);
  }

  /**
   * Resets the age and count that getElapsedTime and getAnimStage report.
   */
  private void startTransition(int newTran) {
    Logger.warn(getClass().getName(), "Start GameTransition:" + newTran);
    this.transition = newTran;
    transitionStart = System.currentTimeMillis();
    transitionCount = 0;
  }

  /**
   * Writes one seat under keys prefixed P plus the seat number, such as P3Chips, which loadPlayer
   * reads back. The action-pending flag goes under isHandShown. Each call commits on its own, so
   * saveGameState's loop commits nine times.
   */
  private synchronized void savePlayer(int p) {
    String key = "P" + p;
    Player player = table.getPlayer(p);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key + "GamePosition", player.getPosition());
    editor.putInt(key + "Chips", player.getChips());
    editor.putInt(key + "ThisRound", player.getBetRound());
    editor.putInt(key + "ChipsThisRound", player.getBet());
    editor.putInt(key + "ChipsInPot", player.getContributed());
    editor.putInt(key + "ChipsWon", player.getPendingChips());
    editor.putString(key + "HoleCards", player.getHoleCards());
    editor.putBoolean(key + "isFolded", player.isFolded());
    editor.putBoolean(key + "isHandShown", player.getActionPending());
    editor.putString(key + "AI", player.getRecord());
    editor.commit();
  }

  /**
   * Synchronized on the class, so concurrent first calls still create only one instance.
   */
  public static synchronized PokerGameController getInstance() {
    if (PokerGameController.instance == null) PokerGameController.instance = new PokerGameController();
    return PokerGameController.instance;
  }

  /**
   * A value is accepted only when its stored hash equals the String hashCode of the value with its
   * letter prefix, computed as getChipsHash and getBestHash do. On a mismatch the field keeps its
   * current value. If chips is still 0 afterwards, addChips(10) grants 10 chips and saves
   * settings, which writes a matching hash.
   */
  private synchronized void checkSettingsHash(int chipsIn, int chipsHashIn, int bestIn, int bestHashIn) {
    // Protect chips and best chips from casual editing
    if (("D" + Integer.toString(chipsIn)).hashCode() == chipsHashIn) chips = chipsIn;
    if (chips==0)addChips(10);
    if (("L" + Integer.toString(bestIn)).hashCode() == bestHashIn) bestChips = bestIn;
  }

  /**
   * Starting stack by level: 1000 up to level 3, 2500 for levels 4-6 and 5000 above 6. A fresh
   * start ignores the saved keys. The keys read here must stay paired with what savePlayer writes,
   * including "ThisRound" holding the bet round.
   */
  private synchronized void loadPlayer(Player aPlayer, String player, boolean freshStart) {
    String holeCards;
    int startingChips = 1000;
    if (gameLevel > 6) {
      startingChips = 5000;
    } else if (gameLevel > 3) {
      startingChips = 2500;
    }
    // Uses the same argument order as the restore branch: chips, bet round, bet, contributed and
    // pending chips. A fresh start zeroes all but the stack.
    if (freshStart) {
      aPlayer.setState(startingChips, 0, 0, 0, 0);
    } else {
      // Missing keys fall back to position 0, the level's starting stack, zero amounts and a
      // six-character string of zeros for hole cards.
      aPlayer.startHand(prefs.getInt(player + "GamePosition", 0));
      aPlayer.setState(prefs.getInt(player + "Chips", startingChips), prefs.getInt(player + "ThisRound", 0), prefs.getInt(
          player + "ChipsThisRound", 0), prefs.getInt(player + "ChipsInPot", 0), prefs.getInt(player + "ChipsWon", 0));
      holeCards = prefs.getString(player + "HoleCards", "000000");
      if (prefs.getBoolean(player + "isFolded", false)) aPlayer.fold();
      if (prefs.getBoolean(player + "isHandShown", false)) aPlayer.setActionPending();
      aPlayer.parseHoleCards(holeCards);
    }
  }

  /**
   * Stored next to chips under DH; checkSettingsHash recomputes it the same way on restore.
   */
  private synchronized int getChipsHash() {
    return ("D" + Integer.toString(chips)).hashCode();
  }

  private synchronized int getBestHash() {
    return ("L" + Integer.toString(bestChips)).hashCode();
  }

  /**
   * Runs for TRAN_RESTORE_SETTINGS. Each default matches the field's initial value, so a missing
   * key keeps the startup setting.
   */
  private synchronized void restoreSettings() {
    controlsLeft = prefs.getBoolean("AreControlsLeft", false);
    soundOn = prefs.getBoolean("IsSoundOn", true);
    deckDisplay = prefs.getInt("DeckDisplay", 3);
    gameSpeed = prefs.getInt("GameSpeed", 2);
    backColor = prefs.getInt("Bcolor", 3);
    fastFoldEnabled = prefs.getBoolean("FastFoldEnabled", true);
    checkSettingsHash(prefs.getInt("D", 10), prefs.getInt("DH", 0), prefs.getInt("L", 0), prefs.getInt("LH", 0));
    Logger.debug(getClass().getName(), "+!+!+" + "restoreSettings");
  }

  /*
   * Save user configurable options and status info
   */
  private synchronized void saveSettings() {
    // Called by every option setter and every chip change, so chips and best level are always
    // rewritten together with their hashes.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("AreControlsLeft", controlsLeft);
    editor.putBoolean("IsSoundOn", soundOn);
    editor.putInt("DeckDisplay", deckDisplay);
    editor.putInt("GameSpeed", gameSpeed);
    editor.putInt("Bcolor", backColor);
    editor.putBoolean("FastFoldEnabled", fastFoldEnabled);
    editor.putInt("D", chips);
    editor.putInt("DH", getChipsHash());
    editor.putInt("L", bestChips);
    editor.putInt("LH", getBestHash());
    editor.commit();
    Logger.debug(getClass().getName(), "+!+!+" + "saveSettings");
  }

  /**
   * Example traces. Saved version 5, savingGameState 0 and NeedSync false give restoreStatus 0 and
   * a full restore. NeedSync true forces the flag to 1, so the hand is skipped and TRAN_SYNC is
   * queued. A saved version of 0 leaves restoreStatus at 0, so the hand is restored whatever the
   * flag says.
   */
  private synchronized void restoreGameState() {
    int restoreStatus = 0;
    int savingFlag = prefs.getInt("savingGameState", 1);
    if (!prefs.getBoolean("eula", false)) {
      // First time in, so force game to idle state
      Logger.warn(getClass().getName(), "New Install");
      // Same two-step trick: previousState becomes a result state, so isGameOver() reports
      // true while idle. TRAN_CHECK_RESTORE then sends the game to TRAN_RESET, which does
      // nothing when already idle.
      setState(STATE_LOST_TOURNEY);
      setState(STATE_IDLE);
    } else {
      if (prefs.getBoolean("NeedSync", true)) {
        Logger.warn(getClass().getName(), "Need Sync");
        needSync = true;
        savingFlag = 1;
      }
      // A different saved version is overwritten with the current one but does not block the
      // restore.
      int savedVersion = prefs.getInt("ProgVersion", 0);
      if (savedVersion != 0) {
        if (savedVersion != progVersion) {
          prefs.edit().putInt("ProgVersion", progVersion).commit();
        }
        restoreStatus = savingFlag;
      }
      // Each key read here pairs with one that saveGameState writes.
      if (restoreStatus == 0) {
        int savedState = prefs.getInt(KEY_SAVE_STATE, STATE_GAME_OVER);
        Logger.debug(getClass().getName(), "+++" + "restoreStateSettings: " + previousState);
        opponents = prefs.getInt("Opponents", 1);
        structure = prefs.getInt("Structure", 0);
        gameId = prefs.getInt("GameID", 0);
        gameLevel = prefs.getInt("GameLevel", 0);
        handId = prefs.getInt("HandID", 0);
        message = prefs.getString("Message", "");
        // Players must be loaded before setBet runs, because setBet asks the P8 player that
        // loadPlayers creates for its amount to call.
        loadPlayers(false);
        table.setDealerSeat(prefs.getInt("Dealer", 0));
        table.setSmallBlindSeat(prefs.getInt("InSmallBlind", 0));
        table.setBigBlindSeat(prefs.getInt("InBigBlind", 0));
        table.setBigBlindFlag(prefs.getBoolean("BigBlindOption", true));
        table.setAnte(prefs.getInt("Ante", 0));
        table.setSmallBlind(prefs.getInt("SmallBlind", 0));
        table.setBigBlind(prefs.getInt("BigBlind", 0));
        table.setPreviousBigBlind(prefs.getInt("BigBlindLastRound", 0));
        table.setActivePlayers(prefs.getInt("PlayersInHand", 0));
        table.setLastToAct(prefs.getInt("LastToAct", -1));
        table.setLastRaiser(prefs.getInt("LastToRaise", -1));
        table.setActionCode(prefs.getInt("LastAction", 0));
        table.setLastActionAmount(prefs.getInt("LastBet", 0));
        table.setActionRound(prefs.getInt("StartingBet", 0));
        table.setCurrentBet(prefs.getInt("LargestBet", 0));
        setBet(prefs.getInt("Bet", 0));
        table.setHandComplete(prefs.getBoolean("OneWinner", false));
        String cards = prefs.getString("Cards", "000000000000000");
        table.parseBoardCards(cards);
        // The game ends idle with previousState set to the saved state. TRAN_CHECK_RESTORE can
        // then spot a finished game, and TRAN_RESUME can return to the saved step.
        setState(savedState);
        setState(STATE_IDLE);
        showAd = prefs.getBoolean("ShowAd", false);
      } else if (restoreStatus == 1) {
        // Recovering the game did not work, so queue a sync
        setState(STATE_LOST_TOURNEY);
        setState(STATE_IDLE);
        Logger.error(getClass().getName(), "Restore Failed - Syncing");
        // This is queued before the TRAN_CHECK_RESTORE that processTransition adds after this
        // method returns, so the sync starts first.
        messageQueue.add(TRAN_SYNC);
      }
    }
  }

  /**
   * Advances the showdown one step per call and keeps the outbox text in lastState for
   * getShowdownScript. While the showdown is incomplete it queues TRAN_SHOWDOWN_NEXT. On the final
   * step it queues TRAN_SHOWDOWN_LAST and writes every player's hole cards tagged with the hand
   * id.
   */
  private void showHand() {
    setState(STATE_SHOW_CARDS);
    boolean showdownComplete = table.advanceRound();
    lastState = table.drainOutbox(); 
    transmitter.write(lastState);
    if (!showdownComplete) {
      messageQueue.add(TRAN_SHOWDOWN_NEXT);
    } else {
      messageQueue.add(TRAN_SHOWDOWN_LAST);
      transmitter.write("PCS" + handId + "," + table.holeCardsMessage());
    }
  }

  /**
   * Passes the current state, the table's current bet and the user's chosen bet to the P8 player,
   * then queues TRAN_PLAYER_ACTION_DONE.
   */
  private void applyPlayerBet() {
    dealer.performAction(gameState, table.getCurrentBet(), bet);
    messageQueue.add(TRAN_PLAYER_ACTION_DONE);
    transmitter.write(table.drainOutbox());
  }

  /**
   * When seat 8 is to act and the action code shows the table is waiting for the user, bet is
   * preset to the call amount and the user is asked. When another seat is to act, an AI move is
   * queued. When seat 8 is to act but no wait is flagged, nothing is queued, and processTransition
   * falls back to queueStateMessage.
   */
  private void nextTurn() {
    Logger.info(getClass().getName(), "State:" + gameState + " Last to act:" + table.getLastToAct());
    if (table.getLastToAct() == 8) {
      if (isWaitingForUser()) {
        bet = dealer.getAmountToCall(gameState);
        messageQueue.add(TRAN_ASK_MOVE);
      }
    } else {
      messageQueue.add(TRAN_AI_MOVE);
      transmitter.write(table.drainOutbox());
    }
  }

  /**
   * Each deal step first sets gameState to the street just played and tries to settle its betting.
   * An unsettled round keeps taking turns; a settled one moves on. Here the river round settles,
   * the showdown marker is written and showing cards begins.
   */
  private void dealShowdown() {
    setState(STATE_RIVER);
    if (!table.settleIfComplete(gameState)) {
      nextTurn();
    } else {
      transmitter.write(table.drainOutbox() + "\nDSH0,");
      messageQueue.add(TRAN_SHOW_CARDS);
    }
  }

  private void dealRiver() {
    // Board cards come from getCards in 3-character slots: the flop uses 0 to 9, the turn 9 to 12
    // and the river 12 to 15, matching the 15-character default used on restore.
    setState(STATE_TURN);
    if (!table.settleIfComplete(gameState)) {
      nextTurn();
    } else if (table.isHandComplete()) {
      messageQueue.add(TRAN_SHOW_CARDS);
    } else {
      String card = getCards().substring(12, 15).trim();
      transmitter.write(table.drainOutbox() + "\nDRI" + card + ",");
      messageQueue.add(TRAN_SHOWDOWN);
    }
  }

  private void dealTurn() {
    // The flop betting round is settled here before the turn card is written.
    setState(STATE_FLOP);
    if (!table.settleIfComplete(gameState)) {
      nextTurn();
    } else if (table.isHandComplete()) {
      messageQueue.add(TRAN_SHOW_CARDS);
    } else {
      String card = getCards().substring(9, 12).trim();
      transmitter.write(table.drainOutbox() + "\nDTU" + card + ",");
      messageQueue.add(TRAN_RIVER);
    }
  }

  private void dealFlop() {
    // Preflop betting is settled here; the flop is the first nine characters, which hold three
    // cards.
    setState(STATE_PREFLOP);
    if (!table.settleIfComplete(gameState)) {
      nextTurn();
    } else if (table.isHandComplete()) {
      messageQueue.add(TRAN_SHOW_CARDS);
    } else {
      String card = getCards().substring(0, 9).trim();
      transmitter.write(table.drainOutbox() + "\nDFL" + card + ",");
      messageQueue.add(TRAN_TURN);
    }
  }

  /**
   * gameState is set to STATE_PREFLOP before the blinds are posted, because both posts receive it.
   * Positions are assigned before the dealer seat is written, and antes are collected before hole
   * cards are dealt.
   */
  private void playBlinds() {
    Logger.debug(getClass().getName(), "playBlinds");
    // Assign table positions
    table.assignPositions();
    transmitter.write(table.drainOutbox());
    transmitter.write("DDE" + table.getDealerSeat() + ",");
    // Collect an ante from each player
    table.collectAntes();
    transmitter.write(table.drainOutbox());
    // Deal two cards to each player
    table.dealHoleCards();
    setState(STATE_PREFLOP);
    // Take small blind
    table.postSmallBlind(gameState);
    transmitter.write(table.drainOutbox());
    // Take big blind
    table.postBigBlind(gameState);
    transmitter.write(table.drainOutbox());
  }

  /**
   * handId is committed immediately, ahead of the full snapshot, and written as the header for
   * this hand.
   */
  private void startHand() {
    Logger.debug(getClass().getName(), "Start Hand");
    // Increment hand id and save
    SharedPreferences.Editor editor = prefs.edit();
    handId = handId + 1;
    editor.putInt("HandID", handId);
    editor.commit();
    transmitter.write("\nDHA" + handId + ",");
    // Set blind levels
    switch (handId) {
      case 1:
        table.setBlinds(0, 10, 20);
        break;
      case 10:
        table.setBlinds(0, 15, 30);
        break;
      case 20:
        table.setBlinds(0, 20, 40);
        break;
      case 30:
        table.setBlinds(0, 25, 50);
        break;
      case 40:
        table.setBlinds(5, 30, 60);
        break;
      case 50:
        table.setBlinds(5, 40, 80);
        break;
      case 60:
        table.setBlinds(10, 50, 100);
        break;
      case 70:
        table.setBlinds(10, 60, 120);
        break;
      case 80:
        table.setBlinds(20, 75, 150);
        break;
      case 90:
        table.setBlinds(20, 100, 200);
        break;
      case 100:
        table.setBlinds(50, 150, 300);
        break;
    }
    transmitter.write("DAL" + table.getAnte() + ",DSL" + table.getSmallBlind() + ",DBL" + table.getBigBlind() + ",\n");
  }

  /**
   * Cases are checked in order. If seat 8 is the only active seat, it takes first place. If seat 8
   * has no chips, it places 3rd when two players still have chips, 2nd when one does, and
   * otherwise loses. Any other result starts the next hand.
   */
  private void endHand() {
    showdownPending = false;
    if (table.findSoleActiveSeat() == 8) {
      tourneyEnded = true;
      // Records the current level as the best result.
      updateBestChips(gameLevel);
      payPrize(1);
      statusText = "1st - Congratulations!";
      messageQueue.add(TRAN_WON_TOURNEY);
    } else if (table.getPlayer(8).getChips() == 0) {
      tourneyEnded = true;
      int playersWithChips=table.countPlayersWithChips();
      if (playersWithChips== 2) {
        payPrize(3);
        statusText = "3rd - Good Job!";
        messageQueue.add(TRAN_WON_TOURNEY);
      } else {
        if (playersWithChips== 1) {
          payPrize(2);
          statusText = "2nd - Well Done!";
          messageQueue.add(TRAN_WON_TOURNEY);
        } else {
          messageQueue.add(TRAN_LOST_TOURNEY);
        }
      }
    } else {
      messageQueue.add(TRAN_START_HAND);
    }
  }

  /**
   * Returns a random integer within a range, between the parameters.
   * @param pMin The lowest value possible.
   * @param pMax The highest value possible.
   * @return A random number between the specified boundaries.
   */
  private static int randomInRange(int pMin, int pMax) {
    // Both bounds are inclusive, so (1, 7) yields 1 to 7; equal bounds also throw.
    if (pMin >= pMax) { throw new IllegalArgumentException("max must be greater than min"); }

    return new Random().nextInt(pMax - pMin + 1) + pMin;
  }

  /*
   * Swap the AI records stored for two seats.
   */
  private void swapAiPlayers(int player1, int player2) {
    // A missing record falls back to a default record string for that seat before the swap.
    String key1 = "P" + player1;
    String key2 = "P" + player2;
    String rec1 = prefs.getString(key1 + "AI", "DROID     00001555");
    String rec2 = prefs.getString(key2 + "AI", "DROID     00001555");
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key1 + "AI", rec2);
    editor.putString(key2 + "AI", rec1);
    editor.commit();
  }

  /*
   * Load player records to initiate the Player objects.
   */
  private synchronized void loadPlayers(boolean freshGame) {
    // Reuses an existing table and calls initGame on it each time, so every call starts the table
    // over.
    Logger.debug(getClass().getName(), "Load Players");
    if (table == null) {
      table = new PokerTable();
      Logger.debug(getClass().getName(), "Game IS null");
    } else {
      Logger.debug(getClass().getName(), "Game NOT null");
    }
    table.initGame();
    String playerKey;
    SharedPreferences.Editor editor = prefs.edit();
    if (freshGame) {
      // Records for the eight AI seats depend on the game level
      for (int i = 0; i < 8; i++) {
        playerKey = "P" + i;
        String aiRecord;
        switch (i) {
          case 0:
            if (gameLevel == 1) {
              aiRecord = "ZIGGY     01001654";
            } else {
              if (gameLevel < 4) {
                aiRecord = "ACEY 1    0900301";
              } else {
                if (gameLevel < 6) {
                  aiRecord = "ACEY 2    0900401";
                } else {
                  if (gameLevel < 8) {
                    aiRecord = "ACEY 3    0900501";
                  } else {
                    aiRecord = "ACEY 4    0900601";
                  }
                }
              }
            }
            break;
          case 1:
            if (gameLevel == 1) {
              aiRecord = "KATE      08002888";
            } else {
              if (gameLevel < 4) {
                aiRecord = "GEMINI 1  1000302";
              } else {
                if (gameLevel < 6) {
                  aiRecord = "GEMINI 2  1000402";
                } else {
                  if (gameLevel < 8) {
                    aiRecord = "GEMINI 3  1000502";
                  } else {
                    aiRecord = "GEMINI 4  1000602";
                  }
                }
              }
            }
            break;
          case 2:
            if (gameLevel < 3) {
              aiRecord = "GABRIEL   02002555";
            } else {
              if (gameLevel < 5) {
                aiRecord = "TIGER 1   1100303";
              } else {
                if (gameLevel < 7) {
                  aiRecord = "TIGER 2   1100403";
                } else {
                  if (gameLevel < 9) {
                    aiRecord = "TIGER 3   1100503";
                  } else {
                    aiRecord = "TIGER 4   1100603";
                  }
                }
              }
            }
            break;
          case 3:
            if (gameLevel < 3) {
              aiRecord = "PIRATE ANT07002333";
            } else {
              aiRecord = "CAPTAIN   1200304";
            }
            break;
          case 4:
            if (gameLevel < 5) {
              aiRecord = "STEVIE    06001863";
            } else {
              aiRecord = "HAMMER    1300305";
            }
            break;
          case 5:
            aiRecord = "JIMBOB    04001545";
            break;
          case 6:
            aiRecord = "JACK BRICK05001455";
            break;
          case 7:
            if (gameLevel < 9) {
              aiRecord = "THE DUKE  03001585";
            } else {
              aiRecord = "RANDOM    16008";
            }
            break;
          default:
            aiRecord = prefs.getString(playerKey + "AI", "DROID" + (i+1) + "    00001555");
        }
        editor.putString(playerKey + "AI", aiRecord);
      }
      editor.commit();
      // Move random records into seats 0 and 7
      swapAiPlayers(0, randomInRange(1, 7));
      swapAiPlayers(randomInRange(0, 6), 7);
    }
    // Builds new player objects on every call: starting stacks for a fresh game, otherwise each
    // seat's saved state.
    for (int i = 0; i < 8; i++) {
      playerKey = "P" + i;
      String aiRecord = prefs.getString(playerKey + "AI", "DROID     00001555");
      AiPlayer player = new AiPlayer();
      player.loadRecord(aiRecord);
      loadPlayer(player, playerKey, freshGame);
      table.addPlayer(player);
    }
    // The P8 player is added last, after the eight AI players.
    dealer = new BotPlayer();
    dealer.loadRecord("PLAYER    00000000");
    loadPlayer(dealer, "P8", freshGame);
    table.addPlayer(dealer);
  }

  public synchronized boolean isIdle() {
    return messageQueue.isEmpty();
  }

  /**
   * Milliseconds since startTransition last ran.
   */
  public synchronized long getElapsedTime() {
    return System.currentTimeMillis() - transitionStart;
  }

  public synchronized int getAnimStage() {
    return transitionCount;
  }

  // Save State
  public synchronized void saveGameState() {
    Logger.debug(getClass().getName(), "+++" + "saveGameState Start: " + previousState);
    // Mark the save as in progress until it completes
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("savingGameState", 1);
    editor.commit();
    // previousState is stored rather than gameState: resetGame sets STATE_IDLE just before saving,
    // so previousState still holds the step that was running.
    editor.putInt(KEY_SAVE_STATE, previousState);
    if (table != null) {
      editor.putString("Cards", table.encodeBoardCards());
      editor.putInt("Dealer", table.getDealerSeat());
      editor.putInt("InSmallBlind", table.getSmallBlindSeat());
      editor.putInt("InBigBlind", table.getBigBlindSeat());
      editor.putBoolean("BigBlindOption", table.getBigBlindFlag());
      editor.putInt("Ante", table.getAnte());
      editor.putInt("SmallBlind", table.getSmallBlind());
      editor.putInt("BigBlind", table.getBigBlind());
      editor.putInt("BigBlindLastRound", table.getPreviousBigBlind());
      editor.putInt("PlayersInHand", table.getActivePlayers());
      editor.putInt("LastToAct", table.getLastToAct());
      editor.putInt("LastToRaise", table.getLastRaiser());
      editor.putInt("LastAction", table.getActionCode());
      editor.putInt("LastBet", table.getLastActionAmount());
      editor.putInt("StartingBet", table.getActionRound());
      editor.putInt("LargestBet", table.getCurrentBet());
      editor.putInt("Bet", bet);
      editor.putBoolean("OneWinner", table.isHandComplete());
      editor.putInt("GameID", gameId);
      editor.putInt("GameLevel", gameLevel);
      editor.putInt("HandID", handId);
      editor.putString("Message", message);
      editor.commit();
      // Saves all nine seats, 0 to 8, each with its own commit.
      for (int i = 0; i < 9; i++) {
        savePlayer(i);
      }
      editor.putBoolean("NeedSync", needSync);
      editor.putBoolean("ShowAd", showAd);
      // Cleared only after everything else is written, so an interrupted save leaves 1 and the
      // next restore skips the hand.
      editor.putInt("savingGameState", 0);
      editor.commit();
    } else {
      Logger.error(getClass().getName(), "+++" + "saveGameState Game is null!");
    }
    Logger.debug(getClass().getName(), "+++" + "saveGameState Complete");
  }

  public synchronized String getMessage() {
    return message;
  }

  /**
   * Does nothing while idle, so repeated calls are harmless. Otherwise it drops queued
   * transitions, saves the snapshot and closes the transmitter.
   */
  public synchronized void resetGame() {
    if (gameState != STATE_IDLE) {
      setState(STATE_IDLE);
      messageQueue.clear();
      transition = TRAN_NONE;
      saveGameState();
      transmitter.close();
    }
  }

  public synchronized int getCurrentBet() {
    return bet;
  }

  public synchronized int getDealerBet() {
    return dealer.getAmountToCall(gameState);
  }

  /**
   * Call amount for seat 8, given the bet the user has set.
   */
  public synchronized int getCallAmount() {
    return table.computeCallAmount(8, bet, gameState);
  }

  public int getActingSeat() {
    return table.getLastToAct();
  }

  public String getActingName() {
    // -1 means no seat is to act.
    if (table.getLastToAct() == -1) {
      return "";
    } else {
      return table.getPlayer(table.getLastToAct()).getName();
    }
  }

  public int getActingChips() {
    if (table.getLastToAct() == -1) {
      return 0;
    } else {
      // Returns the acting seat's current bet, not its stack.
      return table.getPlayer(table.getLastToAct()).getBet();
    }
  }

  public int getLastMove() {
    return table.getActionCode();
  }

  public int getLastBet() {
    return table.getLastActionAmount();
  }

  public int getPot() {
    return table.totalChipsInPot();
  }

  public int getDealerSeat() {
    return table.getDealerSeat();
  }

  public int getSmallBlindSeat() {
    return table.getSmallBlindSeat();
  }

  public int getBigBlindSeat() {
    return table.getBigBlindSeat();
  }

  public int getAnte() {
    return table.getAnte();
  }

  public int getBigBlind() {
    return table.getBigBlind();
  }

  public int getSmallBlind() {
    return table.getSmallBlind();
  }

  public synchronized boolean isBigBlindRaised() {
    // True when the big blind rose since the previous round, for example 30 after 20.
    return table.getBigBlind() > table.getPreviousBigBlind();
  }

  public String getCards() {
    return table.encodeBoardCards();
  }

  public synchronized String getShowdownScript() {
    return lastState;
  }

  public synchronized boolean isWaitingForUser() {
    // An action code of -100 means the table waits for the user
    return table.getActionCode() == -100;
  }

  /**
   * Pays first place at the current level's prize and records 6 as the best level.
   */
  public synchronized void awardTourneyWin() {
    updateBestChips(6);
    payPrize(1);
    statusText = "1st - Congrats!";
    messageQueue.add(TRAN_WON_TOURNEY);
  }

  public synchronized int getUnusedCardSlot(int player, int card) {
    return table.findUnusedCardSlot(player, card);
  }

  public synchronized void setProgVersion(int pv) {
    this.progVersion = pv;
  }

  public synchronized void setPrefs(SharedPreferences p) {
    this.prefs = p;
  }

  public synchronized void setTransmitter(LogWriter transmitter) {
    this.transmitter = transmitter;
  }

  public synchronized void setTracker(GoogleAnalyticsTracker tracker) {
    this.tracker = tracker;
  }

  public synchronized void setMessage(String newMessage) {
    this.message = newMessage;
  }

  public synchronized void setShowAd(boolean showAd) {
    this.showAd = showAd;
  }

  /**
   * gameId is incremented and saved with ProgVersion before the players load. The log then
   * restarts under the new game id, and a header and the player identities are written before the
   * first hand is queued.
   */
  public void startTourney() {
    Logger.debug(getClass().getName(), "Start Tourney");
    needSync = false;
    if (needSync) {
      messageQueue.add(TRAN_SYNC);
    } else {
      setState(STATE_TOURNEY_STARTED);
      SharedPreferences.Editor editor = prefs.edit();
      gameId = gameId + 1;
      handId = 0;
      editor.putInt("GameID", gameId);
      editor.putInt("ProgVersion", progVersion);
      editor.commit();
      saveSettings();
      loadPlayers(true);
      transmitter.resetLog(gameId);
      int playerId = prefs.getInt("PlayerID", 0);
      transmitter.write("PLV1,PID" + playerId + ",PGA" + gameId + ",\n");
      transmitter.write(table.playerIdentityMessage());
      messageQueue.add(TRAN_START_HAND);
      tourneyEnded = false;

      tracker.trackPageView("/tourneyStart");
      tracker.dispatch();

    }
  }

  public synchronized void flushMessages() {
    transmitter.close();
  }

  /**
   * Picks the follow-up transition when nothing is queued. In the betting states the next deal
   * step is held back while the user must act. States not listed queue nothing, which leaves the
   * game idle.
   */
  public synchronized void queueStateMessage() {
    switch (gameState) {
      case STATE_GAME_OVER:
        messageQueue.add(TRAN_GAME_OVER);
        break;
      case STATE_WON_TOURNEY:
        messageQueue.add(TRAN_WON_DONE);
        break;
      case STATE_LOST_TOURNEY:
        messageQueue.add(TRAN_LOST_DONE);
        break;
      case STATE_HAND_STARTED:
        messageQueue.add(TRAN_POST_BLINDS);
        break;
      case STATE_BLINDS_POSTED:
        messageQueue.add(TRAN_TABLE_SETUP);
        break;
      case STATE_PREFLOP:
        if (!isWaitingForUser()) messageQueue.add(TRAN_FLOP);
        break;
      case STATE_FLOP:
        if (!isWaitingForUser()) messageQueue.add(TRAN_TURN);
        break;
      case STATE_TURN:
        if (!isWaitingForUser()) messageQueue.add(TRAN_RIVER);
        break;
      case STATE_RIVER:
        if (!isWaitingForUser()) messageQueue.add(TRAN_SHOWDOWN);
        break;
      case STATE_SHOW_CARDS:
        messageQueue.add(TRAN_SHOW_CARDS);
        break;
      case STATE_HAND_OVER:
        messageQueue.add(TRAN_END_HAND);
        break;
    }
  }

  public boolean isDebugBuild() {
    boolean ret = false;
    // Reports false until the first loadPlayers has created a table.
    if (table != null) ret = PokerTable.canLookUpMethods();
    return ret;
  }

  public synchronized int getSpeed() {
    return gameSpeed;
  }

  public synchronized void setSpeed(int newGameSpeed) {
    if (newGameSpeed != gameSpeed) {
      this.gameSpeed = newGameSpeed;
      saveSettings();
    }
  }

  public synchronized void setTourneyEnded(boolean ended) {
    tourneyEnded = ended;
  }

  public synchronized int getChips() {
    return chips;
  }

  public synchronized void setControlsLeft(boolean newControlsLeft) {
    if (newControlsLeft != controlsLeft) {
      this.controlsLeft = newControlsLeft;
      saveSettings();
    }
  }

  /**
   * Saves at once, so the new balance is stored with a fresh hash.
   */
  public synchronized void addChips(int credits) {
    this.chips += credits;
    saveSettings();
  }

  /**
   * Cost to enter a level and the base of its prize; any level outside 1 to 9 gives 0.
   */
  public synchronized int getBlindAmount() {
    int retValue = 0;
    switch (gameLevel) {
      case 1:
        retValue = 10;
        break;
      case 2:
        retValue = 30;
        break;
      case 3:
        retValue = 90;
        break;
      case 4:
        retValue = 100;
        break;
      case 5:
        retValue = 300;
        break;
      case 6:
        retValue = 900;
        break;
      case 7:
        retValue = 1000;
        break;
      case 8:
        retValue = 3000;
        break;
      case 9:
        retValue = 9000;
        break;
    }
    return retValue;
  }

  /**
   * Example: level 2, second place pays 30 × 3 = 90. A place other than 1 to 3 pays the base
   * amount unchanged.
   */
  public synchronized void payPrize(int place) {
    // Reward is a multiple of the level amount, by finishing place
    int winnings = getBlindAmount();
    if (place == 3) {
      winnings *= 2;
    } else if (place == 2) {
      winnings *= 3;
    } else if (place == 1) {
      winnings *= 4;
    }
    lastWinnings = winnings;
    this.chips = this.chips + winnings;
    saveSettings();
  }

  public synchronized void setSoundOn(boolean newSoundOn) {
    if (newSoundOn != soundOn) {
      this.soundOn = newSoundOn;
      saveSettings();
    }
  }

  public synchronized int getBestChips() {
    return bestChips;
  }


  /**
   * Floors the balance at 10: a balance of 50 minus 90 ends at 10, not -40.
   */
  public synchronized void deductChips(int amount) {
    chips = chips - amount;
    if (chips < 10) chips = 10;
    saveSettings();
  }

  public synchronized void setFastFoldEnabled(boolean enabled) {
    if (enabled != fastFoldEnabled) {
      this.fastFoldEnabled = enabled;
      saveSettings();
    }
  }

  public synchronized int getVideoCount() {
    videoDay = prefs.getInt("VidDay", 0);
    videoCount = prefs.getInt("VidCount", 0);
    long now = System.currentTimeMillis();
    // Compares only the day of month of the current time with the stored day; when they differ,
    // the count is reset and saved.
    int today = Integer.parseInt(new SimpleDateFormat("dd").format(now));
    if (videoDay != today) {
      videoDay = today;
      videoCount = 0;
      SharedPreferences.Editor editor = prefs.edit();
      // new day, reset video count
      editor.putInt("VidCount", 0);
      editor.putInt("VidDay", videoDay);
      editor.commit();
    }
    return videoCount;
  }

  public synchronized void updateBestChips(int newBest) {
    if (newBest > bestChips) this.bestChips = newBest;
  }

  public synchronized void setFastFold(boolean newFastFold) {
    this.fastFold = newFastFold;
  }

  /**
   * Adds to the in-memory count that getVideoCount loaded, then stores the result.
   */
  public synchronized void incrementVideoCount() {
    this.videoCount++;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("VidCount", videoCount);
    editor.commit();
  }

  public synchronized void setDeckDisplay(int newDeckDisplay) {
    this.deckDisplay = newDeckDisplay;
    saveSettings();
  }

  /**
   * Marks an ad as due for every third game id, including 0.
   */
  public synchronized void scheduleAd() {
    if (gameId % 3 == 0) setShowAd(true);
  }

  public synchronized void setBackColor(int newBackColor) {
    this.backColor = newBackColor;
    saveSettings();
  }


  public synchronized void setOpponents(int opponents) {
    this.opponents = opponents;
  }

  public synchronized boolean isShowAd() {
    return showAd;
  }

  /**
   * Also persists opponents, so setOpponents must run first for its value to be saved, as
   * onLevelSelected does.
   */
  public synchronized void setStructure(int structure) {
    this.structure = structure;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("Opponents", opponents);
    editor.putInt("Structure", this.structure);
    editor.commit();
  }

  public synchronized boolean isSoundOn() {
    return soundOn;
  }

  public synchronized void setFocus(int newFocus) {
    // Remember the previous focus
    previousFocus = focus;
    focus = newFocus;
    focusChanged = true;
    Logger.warn(getClass().getName(), "Focus:" + focus);
  }

  public synchronized boolean isControlsLeft() {
    return controlsLeft;
  }

  public synchronized int getDeckDisplay() {
    return deckDisplay;
  }

  public synchronized void setHandId(int newHandId) {
    Logger.warn(getClass().getName(), "HandID:" + newHandId);
    this.handId = newHandId;
  }

  public synchronized int getBackColor() {
    return backColor;
  }

  public synchronized void setAnimStage(int newTransitionCount) {
    this.transitionCount = newTransitionCount;
  }

  public synchronized boolean isFastFoldEnabled() {
    return fastFoldEnabled;
  }

  /**
   * When idle, the request starts at once, except TRAN_NONE. While another transition runs, a
   * different id is queued behind it, and a repeat of the running id is dropped.
   */
  public synchronized void requestTransition(int newTrans) {
    if (this.transition == TRAN_NONE) {
      if (newTrans != TRAN_NONE) startTransition(newTrans);
    } else if (this.transition != newTrans) {
      messageQueue.add(newTrans);
      Logger.debug(getClass().getName(), "Start GameTransition: Queue " + newTrans);
      Logger.debug(getClass().getName(), "TransitionQueue Size=" + messageQueue.size());
    } else {
      Logger.warn(getClass().getName(), "Start GameTransition:" + newTrans + " Ignored, already in progress");
    }
  }

  public synchronized boolean isFastFold() {
    return fastFold;
  }

  public synchronized void setBet(int newBet) {
    // Any value other than -1 is compared with the P8 player's amount to call, so players must be
    // loaded before this is called.
    if (newBet==-1) {
      bet=-1;
    } else if (newBet < dealer.getAmountToCall(gameState)) 
      bet = newBet;
    else if (newBet == dealer.getAmountToCall(gameState))
      bet = dealer.getAmountToCall(gameState);
    else 
      bet = newBet;
  }

  public synchronized void setShowdownPending() {
    this.showdownPending = true;
  }

  public synchronized int getMaxBet(int player) {
    // Bet limits for a seat come from the table, based on the user's current bet and the current
    // state.
    return table.computeRaiseAmount(player, bet, gameState);
  }

  public synchronized boolean isShowdownPending() {
    return showdownPending;
  }

  public synchronized int getMinRaise(int player) {
    return table.computeBetSize(player, bet, gameState);
  }

  public synchronized int getFocus() {
    return focus;
  }

  public synchronized int getChips(int player) {
    return table.getPlayer(player).getChips();
  }

  public synchronized int getSeatImage(int player) {
    return table.getPlayer(player).getImageId();
  }

  /**
   * Returns true once after each setFocus, then false until the focus changes again.
   */
  public synchronized boolean consumeFocusChange() {
    boolean retValue = true;
    if (focusChanged) {
      focusChanged = false;
    } else {
      retValue = false;
    }
    return retValue;
  }

  public synchronized int getGameState() {
    return gameState;
  }

  public boolean isBusted(int player) {
    return table.getPlayer(player).isSittingOut();
  }

  /**
   * True in a result state, or while idle directly after one. The restore paths rely on this to
   * make a new install or a failed restore appear finished.
   */
  public synchronized boolean isGameOver() {
    boolean retVal = false;
    if (getGameState() == STATE_IDLE) {
      if (getPreviousState() == STATE_GAME_OVER || getPreviousState() == STATE_WON_TOURNEY
          || getPreviousState() == STATE_LOST_TOURNEY) retVal = true;
    } else if (getGameState() == STATE_GAME_OVER || getGameState() == STATE_WON_TOURNEY || getGameState() == STATE_LOST_TOURNEY)
      retVal = true;
    return retVal;
  }

  public boolean hasFolded(int player) {
    return table.getPlayer(player).isFolded();
  }

  /**
   * Clearing the saving marker lets the next restore load the saved hand; the game is then reset
   * to idle.
   */
  public synchronized void clearSync() {
    needSync = false;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("NeedSync", needSync);
    editor.putInt("savingGameState", 0);
    editor.commit();
    resetGame();
  }

  public boolean isAllIn(int player) {
    // Seat -1, meaning no seat, reports false.
    if (player > -1) {
      return table.getPlayer(player).isAllIn();
    } else {
      return false;
    }
  }

  public synchronized int getPreviousState() {
    return previousState;
  }

  public String getPlayerName(int player) {
    return table.getPlayer(player).getName();
  }

  public synchronized int getGameId() {
    return gameId;
  }

  public String getHoleCards(int player) {
    return table.getPlayer(player).getHoleCards();
  }

  public synchronized int getHandNumber() {
    return handId;
  }

  public void onLevelSelected(int levelButtonId) {
    // Opponents is set before setStructure so that both are persisted. Structure is 1, 2 or 3 for
    // each group of three levels. An unknown id leaves gameLevel unchanged, and its amount is
    // still charged below.
    setOpponents(8);
    switch (levelButtonId) {
      case R.id.buttonl1:
        setStructure(1);
        gameLevel = 1;
        break;
      case R.id.buttonl2:
        setStructure(1);
        gameLevel = 2;
        break;
      case R.id.buttonl3:
        setStructure(1);
        gameLevel = 3;
        break;
      case R.id.buttonl4:
        setStructure(2);
        gameLevel = 4;
        break;
      case R.id.buttonl5:
        setStructure(2);
        gameLevel = 5;
        break;
      case R.id.buttonl6:
        setStructure(2);
        gameLevel = 6;
        break;
      case R.id.buttonl7:
        setStructure(3);
        gameLevel = 7;
        break;
      case R.id.buttonl8:
        setStructure(3);
        gameLevel = 8;
        break;
      case R.id.buttonl9:
        setStructure(3);
        gameLevel = 9;
        break;
    }
    // Deduct cost of level start
    deductChips(getBlindAmount());
  }

  public synchronized int getTransition() {
    return transition;
  }

  public synchronized void processTransition(int newTran) {
    // An id other than the running transition is logged and changes nothing.
    if (this.transition != newTran) {
      Logger.error(getClass().getName(), "End GameTransition Problem:" + newTran + " State:" + gameState);
    } else {
      switch (transition) {
        case TRAN_LAUNCH:
          setState(STATE_LAUNCHED);
          break;
        case TRAN_RESTORE_SETTINGS:
          restoreSettings();
          setState(STATE_SETTINGS_RESTORED);
          break;
        case TRAN_RESTORE_GAME:
          setState(STATE_RESTORING);
          restoreGameState();
          // The restore check runs as a later transition, after anything the restore itself
          // queued.
          messageQueue.add(TRAN_CHECK_RESTORE);
          break;

        case TRAN_CHECK_RESTORE:
          // Here previousState holds the saved state that restoreGameState's two setState calls
          // left behind.
          if (previousState == STATE_GAME_OVER) {
            setState(STATE_GAME_OVER);
            messageQueue.add(TRAN_GAME_OVER);
          } else
            messageQueue.add(TRAN_RESET);
          break;
        case TRAN_RESET:
          resetGame();
          break;
        case TRAN_RESUME:
          // Returns to the step that was running when the game was saved.
          setState(previousState);
          messageQueue.add(TRAN_RESUMED);
          break;
        case TRAN_START:
          startTourney();
          break;
        case TRAN_START_HAND:
          startHand();
          setState(STATE_HAND_STARTED);
          break;
        case TRAN_POST_BLINDS:
          playBlinds();
          setState(STATE_BLINDS_POSTED);
          break;
        case TRAN_TABLE_SETUP:
          setState(STATE_PREFLOP);
          break;
        case TRAN_FLOP:
          dealFlop();
          break;
        case TRAN_TURN:
          dealTurn();
          break;
        case TRAN_RIVER:
          dealRiver();
          break;
        case TRAN_SHOWDOWN:
          dealShowdown();
          break;
        case TRAN_PLAYER_ACTED:
          applyPlayerBet();
          break;
        case TRAN_SHOW_CARDS:
          showHand();
          break;
        case TRAN_SHOWDOWN_LAST:
          setState(STATE_HAND_OVER);
          break;
        case TRAN_END_HAND:
          endHand();
          break;
        case TRAN_WON_TOURNEY:
          tracker.trackPageView("/tourneyWin");
          tracker.dispatch();
          setState(STATE_WON_TOURNEY);
          break;
        case TRAN_WON_DONE:
          setState(STATE_GAME_OVER);
          break;
        case TRAN_LOST_TOURNEY:
          tracker.trackPageView("/tourneyLose");
          tracker.dispatch();
          setState(STATE_LOST_TOURNEY);
          break;
        case TRAN_LOST_DONE:
          setState(STATE_GAME_OVER);
          break;
      }

      Logger.debug(getClass().getName(), "End GameTransition:" + newTran + " State:" + gameState + " Queue:" + messageQueue.size());
      // If the step queued nothing, the new state chooses what follows. If still nothing is
      // queued, the transition becomes TRAN_NONE and the game waits for requestTransition.
      if (messageQueue.isEmpty()) queueStateMessage();
      if (messageQueue.isEmpty()) {
        Logger.debug(getClass().getName(), "No Transition (TRAN_NONE) - waiting for user");
        this.transition = TRAN_NONE;
      } else {
        // The next queued id starts with a fresh timer and stage before it is removed from the
        // queue.
        startTransition(messageQueue.get(0));
        messageQueue.remove(0);
      }
    }
  }
}
