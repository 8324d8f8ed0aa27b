package com.appspot.pokerdroidz.ai;

/**
 * Computer player that rates its two pocket cards and turns the rating into a fold, check, call or
 * raise. version picks the rating scheme, tightness, aggression and passiveness tune it, and style
 * is read only for versions 3 to 7.
 */
public class AiPlayer extends Player {

  protected int version = 0;          // AI version to be used.
  protected int tightness = 0;        // Loosens the Sklansky entry rating
  protected int aggression = 0;       // Used to calculate raise amounts
  protected int passiveness = 0;      // Controls calling of raises
  protected int style = 0;            // Play style for the newer AI versions
  protected String label = "";        // AI / Automated Player Label
  protected String description = "";  // AI / Automated Player Description

  /**
   * Genting preflop rating of the pocket cards (0-4)
   */
  private int gentingRating() {

    // Version 1 rating. Ranks run 2 to 14 with the ace as 14, and pairs of 9 or better score 4.
    // Cards count as connected when their ranks are at most 4 apart, e.g. 9 and 5.
    boolean isConnected = false;
    boolean isSuited = false;
    int actionSpeed = 0;
    int gradientA;
    int gradientB;

     // Check if the pocket hands are a pair
    if (this.firstCard.rank == this.secondCard.rank) {
      if (this.firstCard.rank >= 9) {
        actionSpeed = 4;
      } else if (this.firstCard.rank >= 5) {
        actionSpeed = 3;
      } else {
        actionSpeed = 2;
      }
    } else {

      // Order the cards by rank
      if (this.firstCard.rank > this.secondCard.rank) {
        gradientA = this.firstCard.rank;
        gradientB = this.secondCard.rank;
      } else {
        gradientA = this.secondCard.rank;
        gradientB = this.firstCard.rank;
      }

      // Check if the cards are connected
      if (gradientA - gradientB <= 4) {
        isConnected = true;
      }

      // An ace with 5 or lower is also connected because the ace plays low in A2345, e.g. A-3.
      if (gradientA == 14 && gradientB <= 5) {
        isConnected = true;
      }

      if (this.firstCard.suit == this.secondCard.suit) {
        isSuited = true;
      }

      // Check if the cards are connected and suited
      if (isSuited && isConnected) {

        // Special Rules for the Ace Low Straight hand, A2345 (The Wheel)
        if (gradientA == 14) {

          // Good ACE (Rate Higher)
          if (gradientB > 5) {
            actionSpeed = 4;
          } else {
            actionSpeed = 3;
          }
        } else {
          if (gradientA >= 10) {
            actionSpeed = 4;
          } else {
            actionSpeed = 3;
          }
        }
      }
      else if (isSuited) {
        if (gradientA == 14) {
          actionSpeed = 4;
        } else if (gradientA == 13) {
          actionSpeed = 3;
        } else {
          actionSpeed = 2;
        }
      } else if (isConnected) {
        if (gradientA == 14) {
          if (gradientB > 5) {
            actionSpeed = 4;
          } else {
            actionSpeed = 2;
          }
        } else if (gradientA >= 11) {
          actionSpeed = 3;
        } else {
          actionSpeed = 2;
        }
      } else {
        if (gradientA == 14) {
          actionSpeed = 3;
        } else if (gradientA >= 11) {
          actionSpeed = 2;
        } else {
          actionSpeed = 0;
        }
      }
    }

    Logger.info(this.getClass().getName(), "Genting Eval Action " + actionSpeed + " "
                                           + this.toString());

    return actionSpeed;

  }

  /**
   * Preflop rating for pocket aces and ace-high hands (0-4)
   */
  private int aceRating() {
    // Scores only hands holding an ace. Every hand without one, including pairs other than aces,
    // falls through to 0.
    boolean isConnected = false;
    boolean isSuited = false;
    int gradientA;
    int gradientB;

    // Check if the pocket hands are a pair
    if (this.firstCard.rank == this.secondCard.rank) {
      if (this.firstCard.rank == 14) {
        return 4;
      }
    } else {

      // Order the cards by rank
      if (this.firstCard.rank > this.secondCard.rank) {
        gradientA = this.firstCard.rank;
        gradientB = this.secondCard.rank;
      } else {
        gradientA = this.secondCard.rank;
        gradientB = this.firstCard.rank;
      }

      // Check for straight potential
      if (gradientA - gradientB <= 4) {
        isConnected = true;
      }

      // Special Rules for the Ace Low Straight hand, A2345
      if (gradientA == 14 && gradientB <= 5) {
        isConnected = true;
      }

      if (this.firstCard.suit == this.secondCard.suit) {
        isSuited = true;
      }

      // Check for straight flush potential
      if (isSuited && isConnected) {

        // Special Rules for the Ace Low Straight hand, A2345 (The Wheel)
        if (gradientA == 14) {

          // Good ACE (Rate Higher)
          if (gradientB > 5) {
            return 4;
          }

          // Bad Ace, Rate 3
          return 3;
        }

      } else if (isSuited) {

        // Potential for flush
        if (gradientA == 14) {
          return 4;
        }
      } else if (isConnected) {

        // Special Rules for the Ace Low Straight hand, A2345 (The Wheel)
        if (gradientA == 14) {

          // Good ACE (Rate Higher)
          if (gradientB > 5) {
            return 4;
          }

          // Bad Ace, Rate 2
          return 2;
        }

      } else {

        if (gradientA == 14) {
          return 1;
        }
      }
    }

    // Default Rating
    return 0;
  }

  /**
   * Preflop rating for pocket pairs (0-4)
   */
  private int pairRating() {

    // Rate a pair by its rank
    if (this.firstCard.rank == this.secondCard.rank) {
      // Pairs of ten or better score 4 here, one rank higher than in the version 1 rating.
      if (this.firstCard.rank >= 10) {
        return 4;
      } else if (this.firstCard.rank >= 5) {
        return 3;
      } else {
        return 2;
      }
    }

    return 0;

  }

  /**
   * Preflop rating for connected cards (0-3)
   */
  private int connectedRating() {

    // Unlike the other ratings there is no wheel rule, so an ace with a low card is not connected.
    // Adjacent means ranks exactly 1 apart: suited adjacent cards need a king or ace on top (KQ,
    // AK), and offsuit only AK qualifies.
    boolean isConnected = false;
    boolean isSuited = false;
    int gradientA;
    int gradientB;

    // Order the cards by rank
    if (this.firstCard.rank > this.secondCard.rank) {
      gradientA = this.firstCard.rank;
      gradientB = this.secondCard.rank;
    } else {
      gradientA = this.secondCard.rank;
      gradientB = this.firstCard.rank;
    }

    // Check for straight potential
    if (gradientA - gradientB <= 4) {
      isConnected = true;
    }

    // Check whether the cards are adjacent
    boolean isNextTo = false;
    if (gradientA - gradientB == 1) {
      isNextTo = true;
    }

    // Check for suited
    if (this.firstCard.suit == this.secondCard.suit) {
      isSuited = true;
    }

    // Check for straight flush potential
    if (isSuited && isConnected) {

      // Check to see if the Hand is Next To
      if (isNextTo) {
        if (gradientA >= 13) {
          return 3;
        }
      } else {
        if (gradientA >= 11) {
          return 2;
        }
      }
    } else if (isConnected) {

      // Check to see if the Hand is Next To
      if (isNextTo) {
        if (gradientA >= 14) {
          return 3;
        }
      } else {
        if (gradientA >= 12) {
          return 1;
        }
      }
    }

    // Default Action
    return 0;
  }

  /**
   * Alternative preflop rating for connected cards (0-3)
   */
  private int looseConnectedRating() {

    // Same shape as connectedRating with looser thresholds: suited adjacent cards from 7-6 up score
    // 2, and suited gapped cards with a jack or better on top score 3.
    boolean isConnected = false;
    boolean isSuited = false;
    int gradientA;
    int gradientB;

    // Order the cards by rank
    if (this.firstCard.rank > this.secondCard.rank) {
      gradientA = this.firstCard.rank;
      gradientB = this.secondCard.rank;
    } else {
      gradientA = this.secondCard.rank;
      gradientB = this.firstCard.rank;
    }

    // Check for straight potential
    if (gradientA - gradientB <= 4) {
      isConnected = true;
    }

    // Check whether the cards are adjacent
    boolean isNextTo = false;
    if (gradientA - gradientB == 1) {
      isNextTo = true;
    }

    // Check for suited
    if (this.firstCard.suit == this.secondCard.suit) {
      isSuited = true;
    }

    // Check for straight flush potential
    if (isSuited && isConnected) {

      // Check to see if the Hand is Next To
      if (isNextTo) {
        if (gradientA >= 7) {
          return 2;
        }
      } else {
        if (gradientA >= 11) {
          return 3;
        }
      }
    } else if (isConnected) {

      // Check to see if the Hand is Next To
      if (isNextTo) {
        if (gradientA >= 8) {
          return 2;
        }
      } else {
        if (gradientA >= 11) {
          return 1;
        }
      }
    }

    // Default Action
    return 0;
  }

  /**
   * Rating from the high card and suitedness
   *          0 - Below jack and offsuit
   *          1 - Either jack or better, or suited
   *          2 - Jack or better and suited
   */
  private int highCardRating() {

    // Find highest rank
    int gradientA;
    // Jack is rank 11, so the threshold below splits jack-high and better from ten-high and lower.
    if (this.firstCard.rank > this.secondCard.rank) {
      gradientA = this.firstCard.rank;
    } else {
      gradientA = this.secondCard.rank;
    }

    boolean isSuited = false;
    if (this.firstCard.suit == this.secondCard.suit) {
      isSuited = true;
    }

    if (gradientA >= 11 && isSuited) {
      return 2;
    } else if (gradientA < 11 && !isSuited) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Preflop rating according to the play style (0-4)
   */
  private int styleRating() {

    // Any style other than 1 to 5, including the default 0, rates every hand 0.
    int aceScore;
    int pairScore;

    // Default Speed
    int actionSpeed = 0;

    // Style 1 rates aces only
    if (this.style == 1) {

      actionSpeed = this.aceRating();
    }

    // Style 2 rates pairs only
    else if (this.style == 2) {

      actionSpeed = this.pairRating();
    }

    // Styles 3 to 5 combine the ratings
    else if (this.style == 3 || this.style == 4 || this.style == 5) {

      // Ace rating
      aceScore = this.aceRating();

      // Pair rating
      pairScore = this.pairRating();

      // Select the overall Action
      if (aceScore > pairScore) {
        actionSpeed = aceScore;
      } else {
        actionSpeed = pairScore;
      }

      // Fall back to the connected cards rating
      if (actionSpeed == 0) {
        // Each fallback runs only while the rating is still 0, so a later rating never lowers an
        // earlier one. Style 5 stops after the connected-cards rating.
        actionSpeed = this.connectedRating();
      }

      // Style 4 falls back to the high card rating
      if (this.style == 4 && actionSpeed == 0) {
        actionSpeed = this.highCardRating();
      }

      // Style 3 falls back to the alternative connected cards rating
      if (this.style == 3 && actionSpeed == 0) {
        actionSpeed = this.looseConnectedRating();
      }
    }

    // Return the best action
    return actionSpeed;
  }

  /**
   * Compute a raise of callFactor big blinds, capped at the player's chips
   */
  private int computeRaise(int largestBet, int min, int callFactor) {

    // Raise by callFactor big blinds
    // Example: big blind 20, largestBet 50 and callFactor 3 give 110; after an earlier action with
    // roundBet of 20 it becomes 90. Since 90 is below twice 50, the call amount is kept instead.
    int raise = callFactor * table.getBigBlind() + largestBet;
    if (!this.yetToAct) {
      raise = raise - this.roundBet;
    }

    // Sanity check the raise
    if (raise < largestBet * 2) {
      Logger.info(this.getClass().getName(), this.name + " Raise not big enough so call");
    } else {

      // Sanity Check the Raise Value
      if (raise > this.chips * 0.9) {
        // Above 90% of the chips the raise becomes all-in; above 60% it does so only when
        // aggression is 6 or more.
        raise = this.chips;
      } else if (raise > this.chips * 0.6 && this.aggression >= 6) {
        raise = this.chips;
      }
      Logger.info(this.getClass().getName(), this.name + " Raise");

      // Set the Min Raise
      min = raise;

    }

    // Sanity Check the Minimum
    if (min > this.chips) {
      // The returned amount never exceeds the chips held, whether it is a raise or a call.
      min = this.chips;
    }

    return min;
  }

  /**
   * Compute the correct passive behavior
   */
  private int foldOrCall(int largestBet, int min) {

    // Check the Passive Activity Against the Raise
    int bigBlind = table.getBigBlind();
    // Fold thresholds rise with the size of the call. A call of up to 2 big blinds folds when
    // passiveness is below 2, up to 4 big blinds when below 4, and anything larger when below 6.
    // With a big blind of 20, a call of 60 folds at passiveness 3. A call of 0 falls in the first
    // tier.
    if (min <= bigBlind * 2 ? this.passiveness < 2
        : min <= bigBlind * 4 ? this.passiveness < 4
        : this.passiveness < 6) {
      // -1 is the fold code passed on to applyAction.
      min = -1;
    }

    // Print the Computed Message
    if (min == -1) {
      Logger.info(this.getClass().getName(), this.name + " Fold to Raise");
    } else {
      Logger.info(this.getClass().getName(), this.name + " Call the Raise");
    }

    return min;
  }

  /**
   * Sklansky preflop rating of the pocket cards (0-9)
   */
  public int sklanskyRating() {

    // Version 2 rating, 0 to 9. Pairs of jacks or better score 9, and twos and threes score 0. An
    // ace with a ten through king offsuit is connected, so it scores in the isConnected branch: AK
    // 8, AQ 7.
    boolean isConnected = false;
    boolean isSuited = false;
    int rating = 1;
    int gradientA;
    int gradientB;

    // Check if the pocket hands are a pair
    if (this.firstCard.rank == this.secondCard.rank) {
      if (this.firstCard.rank >= 11) {
        rating = 9;
      } else if (this.firstCard.rank >= 9) {
        rating = 8;
      } else if (this.firstCard.rank == 8) {
        rating = 7;
      } else if (this.firstCard.rank == 7) {
        rating = 6;
      } else if (this.firstCard.rank == 6) {
        rating = 4;
      } else if (this.firstCard.rank == 5) {
        rating = 3;
      } else if (this.firstCard.rank == 4) {
        rating = 1;
      } else {
        rating = 0;
      }
    } else {

      // Order the cards by rank
      if (this.firstCard.rank > this.secondCard.rank) {
        gradientA = this.firstCard.rank;
        gradientB = this.secondCard.rank;
      } else {
        gradientA = this.secondCard.rank;
        gradientB = this.firstCard.rank;
      }

      // Check for straight potential
      if (gradientA - gradientB <= 4) {
        isConnected = true;
      }

      // Special Rules for the Ace Low Straight hand, A2345
      if (gradientA == 14 && gradientB <= 5) {
        isConnected = true;
      }

      if (this.firstCard.suit == this.secondCard.suit) {
        isSuited = true;
      }

      // Check for straight flush potential
      if (isSuited && isConnected) {

        // Special Rules for the Ace Low Straight hand, A2345 (The Wheel)
        if (gradientA == 14) {

          // With an ace on top, 11 or more below king means jack or queen. A6 to A9 suited are
          // more than 4 apart and are not wheel cards, so they are rated in the suited branch
          // instead.
          if (gradientB == 13) {
            rating = 9;
          } else if (gradientB >= 11) {
            rating = 8;
          } else if (gradientB == 10) {
            rating = 7;
          } else if (gradientB == 5) {
            rating = 5;
          } else if (gradientB == 4) {
            rating = 4;
          } else if (gradientB == 3) {
            rating = 3;
          } else if (gradientB == 2) {
            rating = 2;
          } else {
            rating = 0;
          }

        } else if (gradientA == 13) {
          if (gradientB == 12) {
            rating = 8;
          } else if (gradientB >= 10) {
            rating = 7;
          } else if (gradientB == 9) {
            rating = 5;
          } else {
            rating = 0;
          }
        } else if (gradientA == 12) {
          if (gradientB == 11) {
            rating = 7;
          } else if (gradientB == 10) {
            rating = 6;
          } else if (gradientB == 9) {
            rating = 4;
          } else if (gradientB == 8) {
            rating = 1;
          } else {
            rating = 0;
          }
        } else if (gradientA == 11) {
          if (gradientB == 10) {
            rating = 6;
          } else if (gradientB == 9) {
            rating = 3;
          } else if (gradientB == 8) {
            rating = 1;
          } else {
            rating = 0;
          }
        } else if (gradientA == 10) {
          if (gradientB == 9) {
            rating = 4;
          } else if (gradientB == 8) {
            rating = 2;
          } else {
            rating = 0;
          }
        } else if (gradientA == 9) {
          if (gradientB == 8) {
            rating = 2;
          } else {
            rating = 0;
          }
        } else if (gradientA == 8) {
          if (gradientB == 7) {
            rating = 1;
          } else {
            rating = 0;
          }
        } else if (gradientA == 7) {
          if (gradientB == 6) {
            rating = 1;
          } else {
            rating = 0;
          }

        } else {

          rating = 0;
        }

      } else if (isSuited) {

        // Potential for flush
        if (gradientA == 14) {
          if (gradientB == 9) {
            rating = 6;
          } else if (gradientB == 8) {
            rating = 5;
          } else if (gradientB == 7) {
            rating = 5;
          } else if (gradientB == 6) {
            rating = 3;
          } else {
            rating = 0;
          }
        } else if (gradientA == 13) {
          if (gradientB == 8) {
            rating = 3;
          } else if (gradientB == 7) {
            rating = 2;
          } else {
            rating = 0;
          }
        } else {
          rating = 0;
        }

      }

      // Check for straight potential
      else if (isConnected) {

        // Special Rules for the Ace Low Straight hand, A2345 (The Wheel)
        if (gradientA == 14) {

          if (gradientB == 13) {
            rating = 8;
          } else if (gradientB == 12) {
            rating = 7;
          } else if (gradientB == 11) {
            rating = 6;
          } else if (gradientB == 10) {
            rating = 5;
          } else {
            rating = 0;
          }

        } else if (gradientA == 13) {

          // King
          if (gradientB == 12) {
            rating = 6;
          } else if (gradientB == 11) {
            rating = 4;
          } else if (gradientB == 10) {
            rating = 3;
          } else {
            rating = 0;
          }
        } else if (gradientA == 12) {

          // Queen
          if (gradientB == 11) {
            rating = 3;
          } else if (gradientB == 10) {
            rating = 1;
          } else {
            rating = 0;
          }
        } else {

          // Jack-Ten
          if (gradientB == 10 && gradientA == 11) {
            rating = 1;
          } else {
            rating = 0;
          }
        }
      } else {

        // Ace-Nine
        if (gradientA == 14) {

          // Offsuit unconnected hands score only for ace-nine; ace-eight and lower score 0.
          if (gradientB == 9) {
            rating = 1;
          } else {
            rating = 0;
          }

        } else {
          rating = 0;
        }
      }
    }

    // Report the calculation
    Logger.info(this.getClass().getName(), "Sklansky Eval " + rating + " " + this.toString());

    return rating;
  }

  /**
   * Decide and apply this player's action for the round.
   *
   * @param round The current round
   * @param largestBet This is the largest bet or raise the user must adhere too to stay in the game
   */
  @Override
  public void act(int round, int largestBet) {

    int min;
    int action;

    // Adjust the largestBet to always be zero at a minimum
    if (largestBet == -1) {
      // -1 means no bet, so the arithmetic below starts from 0.
      largestBet = 0;
    }

    // Amount still needed to call
    if (round == this.betRound) {
      // The player's own roundBet is subtracted only when round equals betRound, e.g. largestBet 60
      // with roundBet 20 leaves 40 to call. Otherwise the full largestBet is required.
      min = largestBet - this.roundBet;
    } else {
      min = largestBet;
    }

    // Log the conditions for the minimum required
    Logger.info(this.getClass().getName(), this.name + " round(" + round + ") largestBet("
                                          + largestBet + ")");

    // Check whether an action is needed
    if (canAct(round, largestBet)) {

      // Check if a raise has been placed
      if (round == this.betRound && largestBet > this.roundBet) {

        // Get the Speed
        int speed = getSpeed();

        // Hand speed variations
        if (speed == 4) {
          // Facing a raise with a top hand, a very passive player re-raises 5 big blinds and
          // others 3.
          if (this.passiveness >= 6) {
            action = computeRaise(largestBet, min, 5);
          } else {
            action = computeRaise(largestBet, min, 3);
          }
        } else if (speed == 3) {

          // Passive / Aggressive Playing
          if (this.passiveness >= 5) {

            if (this.aggression >= 5) {
              action = computeRaise(largestBet, min, 3);
            } else {

              // Use the Passive Rules
              action = foldOrCall(largestBet, min);
            }
          } else {

            // Use the Passive Rules
            action = foldOrCall(largestBet, min);
          }
        } else if (speed == 1 || speed == 2) {
          action = foldOrCall(largestBet, min);
        } else {

          // Weak hand: limp if the call is below the big blind and play is loose
          if (min < table.getBigBlind() && this.tightness <= 5) {
            // The limp still goes through foldOrCall, so low passiveness can turn it into a fold.
            Logger.info(this.getClass().getName(), this.name + " Limp");

            // Compute how to limp passive
            action = foldOrCall(largestBet, min);

          } else {

            // Fold to the RAISE
            Logger.info(this.getClass().getName(), this.name + " Fold to Raise");
            action = -1;
          }
        }

      } else {

        // Get the Speed
        int speed = getSpeed();

        // Hand speed variations
        if (speed == 4) {
          // With no raise to face, a top hand raises 6, 5 or 3 big blinds depending on aggression.
          if (this.aggression >= 6) {
            action = computeRaise(largestBet, min, 6);
          } else if (this.aggression >= 4) {
            action = computeRaise(largestBet, min, 5);
          } else {
            action = computeRaise(largestBet, min, 3);
          }
        } else if (speed == 3) {
          if (this.aggression >= 5) {
            action = computeRaise(largestBet, min, 5);
          } else {
            action = computeRaise(largestBet, min, 3);
          }
        } else if (speed == 1 || speed == 2) {

          if (this.aggression >= 6) {
            action = computeRaise(largestBet, min, 3);

            // Use the Passive Rules
          } else {
            action = foldOrCall(largestBet, min);
          }

        } else {

          // Weak hand: limp if the call is below the big blind and play is loose
          if (min < table.getBigBlind() && this.tightness <= 5) {

            // Compute how to limp passive
            action = foldOrCall(largestBet, min);
            Logger.info(this.getClass().getName(), this.name + " Limp");

          } else if (min == 0) {

            // Check if Free and this is the big blind
            Logger.info(this.getClass().getName(), this.name + " Check when free (Big Blind)");
            // Reached with min 0 only when tightness is above 5; a looser player with min 0 goes
            // through foldOrCall instead.
            action = 0;
          } else {

            // Fold
            Logger.info(this.getClass().getName(), this.name + " Fold");
            action = -1;
          }

        }
      }
    } else {

      // No action required
      action = -10;

      Logger.info(this.getClass().getName(), this.name + " no action required");
    }

    // Apply the action (-1 is a fold)
    Logger.info(this.getClass().getName(), this.name + " action " + action);
    // applyAction receives -1 for fold, 0 for check, -10 when canAct reported nothing to do, and
    // otherwise a chip amount.
    applyAction(round, largestBet, action);
  }

  @Override
  public void loadRecord(String playerRecord) {

    // Inherit rest of header and card information
    super.loadRecord(playerRecord);

    // Characters 12 to 14 hold a three-digit version such as 002. A shorter record throws
    // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
    this.version = Integer.parseInt(playerRecord.substring(12, 15));

    // Versions below 3 read tightness, aggression and passiveness
    if (this.version < 3) {
      // One digit each, so tightness, aggression and passiveness range 0 to 9. Version 0 also
      // takes this path.
      this.tightness = Integer.parseInt(playerRecord.substring(15, 16));
      this.aggression = Integer.parseInt(playerRecord.substring(16, 17));
      this.passiveness = Integer.parseInt(playerRecord.substring(17, 18));

      Logger.info(this.getClass().getName(), this.name + " ImageID:" + this.playerNumber
                                             + " AI V:" + this.version + " TL:" + this.tightness
                                             + " AP:" + this.aggression + " SW:" + this.passiveness);
    }

    // Versions 3 to 7 read the play style
    else if (this.version < 8) {

      // Style is two digits, characters 15 and 16.
      this.style = Integer.parseInt(playerRecord.substring(15, 17));
      Logger.info(this.getClass().getName(), "New:" + this.name + " ImageID:" + this.playerNumber
                                             + " AI V:" + this.version + " S:" + this.style);
    }

    else if (this.version == 8) {

      // Versions 8 and 9 read nothing more, so style keeps its current value, 0 by default, which
      // makes styleRating rate every hand 0.
      Logger.info(this.getClass().getName(), "New:" + this.name + " ImageID:" + this.playerNumber
                                             + " AI V:" + this.version);
    }

    else if (this.version == 9) {
      Logger.info(this.getClass().getName(), "New:" + this.name + " ImageID:" + this.playerNumber
                                             + " AI V:" + this.version);
    } else if (this.version > 9) {

      // Error Not Yet Implemented
      Logger.info(this.getClass().getName(), "Error - AI Not Yet Implemented ");
      // Versions above 9 abort loading with an Error rather than an exception.
      throw new Error();
    }

  }

  /**
   * Rating 0 to 4 used by act: version 1 uses gentingRating, version 2 the Sklansky rating, and
   * every other version the style rating.
   */
  public int getSpeed() {

    int action = 0;

    if (this.version == 1) {
      action = gentingRating();

      // Print the Computed Message
      Logger.info(this.getClass().getName(), "Genting Eval Action " + action + " "
                                             + this.toString());
    }

    // Sklansky rating adjusted by tightness
    else if (this.version == 2) {

      int base = sklanskyRating();
      // Tightness 9 adds nothing and tightness 0 adds 9. Example: rating 7 with tightness 3 gives
      // 13, which maps to 3, while pocket aces (9) at tightness 9 give 9, only 2.
      int adjustment = 9 - this.tightness;

      base = base + adjustment;

      if (base > 14) {
        action = 4;
      } else if (base > 11) {
        action = 3;
      } else if (base > 8) {
        action = 2;
      } else if (base > 5) {
        action = 1;
      } else {
        action = 0;
      }

      // Print the Computed Action
      Logger.info(this.getClass().getName(), "Sklansky Eval Action " + action + " " + this.toString());

    } else {

      // Get the style-based rating
      action = styleRating();

      // Show the computed
      Logger.info(this.getClass().getName(), "v2AI Eval Action for Style:" + this.style + " Action: "
                                             + action + " - " + this.toString());
    }

    return action;
  }
}
