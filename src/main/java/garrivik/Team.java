/*
 * Holds one team's identity, its roster of Player objects, money and match tallies, plus flags and
 * player references for one-off options, all as package-private fields. players is an untyped
 * Vector that findPlayer scans by rosterRow, and clearStats empties it along with most counters.
 */
package garrivik;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The team role. Containing all information relating to
 * a single team and its members.
 */
public class Team
{
  /**
   * Both teamName and name exist; clearStats empties name but keeps teamName.
   */
  String teamName        = "";
  String name            = "";
  String raceName        = "";
  String race            = "";
  
  String coach           = "";
  
  String slogan          = "";
  int startingRerolls    = 0;
  int rerolls            = 0;
  int cheerleaders       = 0;
  int fanFactor          = 0;
  
  String description     = "";
  Vector players         = new Vector();
  int teamRating         = 0;
  int apothecaries       = 0;
  int losses             = 0;
  int assistantCoaches   = 0;
  int rating             = 0;
  int cheerleaderCount   = 0;
  int apothecariesUsed   = 0;
  int treasury           = 0;
  int gate               = 0;
  int winnings           = 0;
  int completions        = 0;
  int interceptions      = 0;
  int badlyHurt          = 0;
  int seriouslyInjured   = 0;
  int kills              = 0;
  int score              = 0;
  int fanFactorChange    = 0;
  boolean conceded       = false;
  String tag             = "";
  
  boolean underScrutiny  = false;
  int raisedPlayer1      = 0;
  int raisedPlayer2      = 0;
  int raisedPlayer3      = 0;
  int raisedPlayer4      = 0;
  boolean isLocked       = false;
  int seasonCount        = 0;
  boolean hasAlchemist   = false;
  boolean isFinished      = false;
  boolean isSaved         = false;
  int runePlayer          = -1;
  int runeSlot            = -1;
  boolean isDirty         = false;
  boolean wizardUsed      = false;  
  boolean isLoaded        = false;
  boolean smellingSalts   = false;
  boolean sponsorshipDeal = false;
  boolean newsFeature     = false;
  boolean bribeTheRef     = false;
  boolean isTemplate      = false;
  boolean biasedReferee   = false;

  boolean doomAndGloom    = false;
  /**
   * These player references start at -1, like runePlayer and runeSlot.
   */
  int boneHeadPlayer      = -1;
  int ironManPlayer       = -1;
  int greasedShoesPlayer  = -1;
  int illegalDrugsPlayer  = -1;
  int illegalDrugsChoice  = -1;
  int stilettoPlayer      = -1;
  int knuckledustersPlayer = -1;
  int buzzingPlayer       = -1;
  /** The roster's Wizard, Master Chef, Runesmith or Alchemist. */
  String specialist       = "";
  boolean bribeTheRef2    = false;

  /**
   * Resets identity, roster, staff, money and match counters, but leaves teamName, slogan, tag,
   * startingRerolls, cheerleaders, rating, losses, seasonCount and every boolean flag and player
   * reference as they are.
   */
  public void clearStats()
  {
    name            = "";
    raceName        = "";
    race            = "";
    coach           = "";
    
    rerolls         = 0;
    fanFactor        = 0;
    teamRating      = 0;
    apothecaries    = 0;
    assistantCoaches = 0;
    cheerleaderCount = 0;
    
    description     = "";
    // Removes every Player from this Vector itself rather than replacing it, so any other holder
    // of the same Vector sees it empty too.
    players.clear();
    apothecariesUsed = 0;
    treasury        = 0;
    gate            = 0;
    winnings        = 0;
    completions     = 0;
    interceptions   = 0;
    badlyHurt       = 0;
    seriouslyInjured = 0;
    kills           = 0;
    score           = 0;
    fanFactorChange = 0;
    int a = 0, b = 0, c = 0, d = 0;
  }

  
  /**
   * Scans players in order and returns the first whose rosterRow equals n, or null when none
   * matches, as with an empty roster; each element is cast to Player, so anything else in the
   * Vector throws ClassCastException.
   */
  public Player findPlayer(int n)
  {
    Enumeration e = players.elements();

    while (e.hasMoreElements())
    {
      Player pl = (Player) e.nextElement();

      if (pl.rosterRow == n)
      {
        return pl;
      }
    }
    
    return null;
  }
}
