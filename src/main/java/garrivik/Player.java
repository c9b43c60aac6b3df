package garrivik;

import java.util.Vector;

/**
 * The player role. Containing all information relating
 * to a single player and its attributes.
 */
public class Player
{
  /**
   * Team.findPlayer matches players by this number. A player left at -1 is found only by a search
   * for -1, and of two players with the same number only the first added is returned.
   */
  int playerNumber        = -1;
  String name             = "";
  String position         = "";
  String role             = "";
  int    movement         = -1;
  int    strength         = -1;
  int    agility          = -1;
  String nickname         = "";
  String notes            = "";
  int injuries            = 0;
  int experience          = 0;
  int completions         = 0;
  int level               = 0;
  int passes              = 0;
  int interceptions       = 0;
  int catches             = 0;
  int touchdowns          = 0;
  int casualties          = 0;
  int mvpAwards           = 0;
  int sppPoints           = 0;
  int armour              = 0;
  int lastDiceRoll        = 0;
  int blocks              = 0;
  int fouls               = 0;

  
  String equipment        = "";
  String primarySkill     = "";
  String secondarySkill   = "";
  String statusText       = "";
  /**
   * Each player gets its own Vectors, so changing one player's skills, inventory or trophies never
   * touches another's.
   */
  Vector skills           = new Vector();
  Vector inventory        = new Vector();
  Vector trophies         = new Vector();
  int recoveryTurns       = 0;
  int missedTurns         = 0;
  int salary              = 0;
  int age                 = 0;
  int cost                = 0;
  int turnsPlayed         = 0;
  int sacks               = 0;
  int starPoints          = 0;
  int passingYards        = 0;
  int rushingYards        = 0;
  int pickups             = 0;
  int assists             = 0;
  int teamSlot            = 0;
  String remarks          = "";
  
  boolean isRookie        = false;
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
  int shotsTaken          = 0;
  int valueGold           = 0;
  int mvp                 = -1;
  /** The roster's INJ column text, e.g. "m, n, -ma". */
  String portrait         = "";
  int rushing             = 0;
  int goalsScored         = 0;
  /** Icon file of the board token (icons.ini), null for the opponent's players. */
  String skin             = "";
  /** The positions.ini entry of the player's position. */
  String positionMapping  = "";
}
