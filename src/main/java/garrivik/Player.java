/*
 * Holds one player's roster data, characteristics, career and per-game tallies, and status flags
 * as package-private fields with no behaviour of its own, so other code in the package reads and
 * writes them directly. Ids and codes start at -1, counts at 0 and text at an empty string, while
 * skills, inventory and trophies are untyped Vectors.
 */
package garrivik;

import java.util.Vector;

/**
 * The player role. Containing all information relating
 * to a single player and its attributes.
 */
public class Player
{
  /**
   * Team.findPlayer matches players by this value.
   */
  int rosterRow           = -1;
  String name             = "";
  String position         = "";
  String role             = "";
  int    positionType     = -1;
  int    injuryCode       = -1;
  int    id               = -1;
  String injuryName       = "";
  String value            = "";
  int niggles             = 0;
  int movement            = 0;
  int strength            = 0;
  int agility             = 0;
  int armour              = 0;
  int rosterAgility       = 0;
  /**
   * Losses and gains per characteristic are kept apart from the base values above.
   */
  int movementLosses      = 0;
  int strengthLosses      = 0;
  int agilityLosses       = 0;
  int armourLosses        = 0;
  int movementGains       = 0;
  int strengthGains       = 0;
  int agilityGains        = 0;
  int armourGains         = 0;
  int spp                 = 0;

  
  String portrait         = "";
  String primarySkill     = "";
  String secondarySkill   = "";
  String skillText        = "";
  Vector skills           = new Vector();
  Vector inventory        = new Vector();
  Vector trophies         = new Vector();
  int casualties          = 0;
  int touchdowns          = 0;
  int completions         = 0;
  int interceptions       = 0;
  int mvps                = 0;
  /**
   * The game-prefixed tallies count a single match, apart from the career counts above.
   */
  int gameCasualties      = 0;
  int gameTouchdowns      = 0;
  int gameCompletions     = 0;
  int gameInterceptions   = 0;
  int gameMvps            = 0;
  int pickups             = 0;
  int gameFouls           = 0;
  int teamSlot            = 0;
  String remarks          = "";
  
  /**
   * All status flags start false.
   */
  boolean isUnavailable   = false;
  boolean isRetired       = false;
  boolean isStar          = false;
  boolean isDead          = false;
  boolean isCaptain       = false;
  boolean isSelected      = false;
  boolean isFreeAgent     = false;
  boolean isMvp           = false;
  boolean isNewbie        = false;
  boolean isSuspended     = false;
  boolean isMissingNextGame = false;
  
  int ratingScore         = 0;
  int gamePassing         = 0;
  int valueGold           = 0;
  int mvp                 = -1;
  /** The roster's INJ column text, e.g. "m, n, -ma". */
  String rosterInjuries   = "";
  int gameRushing         = 0;
  int gameBlocks          = 0;
  /** Icon file of the board token (icons.ini), null for the opponent's players. */
  String icon             = "";
  /** The positions.ini entry of the player's position. */
  String positionMapping  = "";
}
