package garrivik;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The team role. Containing all information relating to
 * a single team and its members.
 */
public class Team
{
  String teamName        = "";
  String coachName       = "";
  String raceName        = "";
  String logoPath        = "";
  
  String notes           = "";
  
  String slogan          = "";
  int rerollCost         = 0;
  int fanFactor          = 0;
  int cheerleaders       = 0;
  int assistantCoaches   = 0;
  
  String description     = "";
  /**
   * Holds Player objects only, since findPlayer casts every element to Player.
   */
  Vector players         = new Vector();
  int wins               = 0;
  int draws              = 0;
  int losses             = 0;
  int treasury           = 0;
  int rating             = 0;
  int tournamentPoints   = 0;
  int goalsFor           = 0;
  int goalsAgainst       = 0;
  int touchdowns         = 0;
  int casualties         = 0;
  int kills              = 0;
  int ranking            = 0;
  int dedicatedFans      = 0;
  int bank               = 0;
  int draftRound         = 0;
  int teamSize           = 0;
  int lastPosition       = 0;
  boolean isActive       = false;
  String tag             = "";
  
  boolean isOnline       = false;
  int sackedCount        = 0;
  int pointsScored       = 0;
  int halfTime           = 0;
  int mvp                = 0;
  boolean isLocked       = false;
  int seasonCount        = 0;
  boolean isVisible      = false;
  boolean isFinished      = false;
  boolean isSaved         = false;
  int selectedPlayer      = -1;
  int hiredSlot           = -1;
  boolean isDirty         = false;
  boolean isPaused        = false;  
  boolean isLoaded        = false;
  boolean isDeleted       = false;
  boolean isReadOnly      = false;
  boolean isHidden        = false;
  boolean isPublic        = false;
  boolean isTemplate      = false;
  boolean isNew           = false;

  boolean isLeague        = false;
  int rankPosition        = -1;
  int drawCount           = -1;
  int lastRank            = -1;
  int selectedIndex       = -1;
  int prevRank            = -1;
  int maxPlayers          = -1;
  int maxRoster           = -1;
  int currentSlot         = -1;
  /** The roster's Wizard, Master Chef, Runesmith or Alchemist. */
  String specialist       = "";
  boolean bribeTheRef2    = false;

  /**
   * Only the fields listed here are reset. teamName, slogan, rerollCost, cheerleaders, losses,
   * rating and the flag and index fields keep their values.
   */
  public void clearStats()
  {
    coachName       = "";
    raceName        = "";
    logoPath        = "";
    notes           = "";
    
    fanFactor       = 0;
    assistantCoaches = 0;
    wins            = 0;
    draws           = 0;
    treasury        = 0;
    tournamentPoints = 0;
    
    description     = "";
    // The Vector is emptied in place, so anything holding a reference to it sees it empty as well.
    players.clear();
    goalsFor        = 0;
    goalsAgainst    = 0;
    touchdowns      = 0;
    casualties      = 0;
    kills           = 0;
    ranking         = 0;
    dedicatedFans   = 0;
    bank            = 0;
    draftRound      = 0;
    teamSize        = 0;
    lastPosition    = 0;
    int a = 0, b = 0, c = 0, d = 0;
  }

  
  /**
   * Linear search by playerNumber that returns the first match in insertion order, or null when no
   * player has that number. With duplicate numbers, only the earliest one can be found.
   */
  public Player findPlayer(int n)
  {
    Enumeration e = players.elements();

    while (e.hasMoreElements())
    {
      Player pl = (Player) e.nextElement();

      if (pl.playerNumber == n)
      {
        return pl;
      }
    }
    
    return null;
  }
}
