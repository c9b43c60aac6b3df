package garrivik;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 *  This file contains extra utility methods for the game
 *
 */

public class GameUtils implements Rules {

  // -----------------------
  // PUBLIC METHODS
  // -----------------------

  /**
   * The chainsaw is a risky business.  This method roles the chainsaw
   * to see if it will start and does the handling for the various
   * skills that can be used.  (PRO and TEAM RE-ROLL).
   *
   * @return true if the chainsaw started, false otherwise
   */
  public static boolean rollChainsaw(Game g, Player p) {

    // The target comes from rollTargetFor. Level 3 needs 4+, while level 0 needs 7, which a d6 can
    // never reach.
    int target = rollTargetFor(p.level);
    boolean done = false;
    boolean canReroll = true;

    // loop until the chainsaw starts or the player gives up.

    while (!done) {

      int roll = g.dice.rollD6();

      if (roll >= target) {

        g.logMessage("TARGET: " + target + " --- ROLL: " + roll +
                     "\nThe chainsaw started!", true);

        // select the player and give him the no hands skill.

        p.isSelected = true;
        // The guard keeps "no hands" from being added twice when the chainsaw is started again.
        if(!p.skills.contains("no hands"))
          p.skills.addElement("no hands");

        // we are done, make sure we break out of the while loop.
        done = true;
      } else {

        g.logMessage("TARGET: " + target + " --- ROLL: " + roll +
                     "\nThe chainsaw did not start.", true);

        // lets see if the player has PRO
        if((p.skills.contains("pro") && (!g.proUsed))) {
          switch(g.askChoice("Re-roll Result?",
                         p.name + " failed to start the chainsaw.\n\n" +
                         "Use PRO to re-roll the result?")) {

            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.NO_OPTION:
              // the user did not want to use PRO
              canReroll = true;
              break;

            case JOptionPane.YES_OPTION:

              // lets use PRO to re-roll the result
              g.proUsed = true;
              // After PRO is used, canReroll stays false for the rest of this call, so no team
              // re-roll follows a PRO re-roll even if a later roll fails.
              canReroll = false;
              roll = g.dice.rollD6();
              g.rollLog.logRoll(4, roll);

              // PRO itself needs 4+ on a d6. Passing goes back to roll the chainsaw again; failing
              // ends the action at once.
              if(roll >= 4) // PRO passed
              {
                g.logMessage("PRO Roll(" + roll + ") - PRO works!", true);
                continue;
              } else {
                g.logMessage("PRO Roll(" + roll + ") - PRO fails", true);
                g.endPlayerAction();
                g.clearActiveAction();
                g.board.updatePhase(0);
                g.pendingAction = false;
                g.board.clearSelection();
                g.inMove = false;
                return false;
              }

            // Any other answer falls through to the team re-roll offer.
            default:
              break;
          }
        }

        // Lets see if a team reroll will do the trick.

        if(p.skills.contains("big guy"))
          canReroll = false;

        // A big guy never gets a team re-roll here, and neither does a player who has already used
        // PRO in this call.
        if((g.getTeamRerolls(g.board.teamFor(p.agility)) > 0) &&
           (!g.currentTeam.rerollUsed) && (canReroll) &&
           (g.canUseTeamReroll(g.board.teamFor(p.agility)))) {
          switch(g.askChoice("Re-roll Result?",
                         p.name + " failed to start the chainsaw.\n\n" +
                         "Use a TEAM RE-ROLL to re-roll the result?")) {

            // this is the case where the player did not want to use
            // a TEAM RE-ROLL to re-roll the chainsaw result.
            case JOptionPane.CLOSED_OPTION:
            // Declining the team re-roll ends the action as a failure.
            case JOptionPane.NO_OPTION:
              g.endPlayerAction();
              g.clearActiveAction();
              g.board.updatePhase(0);
              g.pendingAction = false;
              g.board.clearSelection();
              g.inMove = false;
              return false;

            case JOptionPane.YES_OPTION:

              // lets use a team re-roll to re-roll the result
              g.useTeamReroll(g.board.teamFor(p.agility));
              // Goes back to roll the chainsaw again.
              continue;

            default:
              continue;
          }
        }

        // this is the case where the player had no PRO skill,
        // no TEAM RE-ROLL available or the skill marked him as
        // big guy
        g.endPlayerAction();
        g.clearActiveAction();
        g.board.updatePhase(0);
        g.pendingAction = false;
        g.board.clearSelection();
        g.inMove = false;
        return false;
      } // end roll failed.
    } // end of chainsaw loop.

    // On success, inMove is left as it is and the player stays selected, unlike the failure exits.
    g.endPlayerAction();
    g.clearActiveAction();
    g.board.updatePhase(0);

    g.pendingAction = false;
    g.board.clearSelection();

    return true;
  }

  /**
   * Method determines a scatter square for a player after a B.B. push.
   *
   * @param the coordinates of the player that caused the push.
   * @param the coordinates of other players that were previously pushed
   * as part of this push.
   * @return the new square for the pushed player.  If there is no
   * square left for the player to go to, then the point value returned
   * is (-2,-2)
   */
  public static Point pickPushSquare(Game g,
                              Point startPt, Vector pushedPlayers)
  {
    Point tmpPt = new Point();

    int cnt = 1;
    int[] array = new int[9];

    array[0] = -1;
    // res is indexed by d8 face: 0 is open, 1 holds a player, -1 is off the field and -2 is a
    // square already used in this push chain, which is never chosen.
    int[] res = array;

    // Maps the neighbour visit order (cnt 1..8, x outer, y inner, centre skipped) to the d8 face
    // that applyScatter moves toward. For example, cnt 1 is (-1,-1), which is face 1, and cnt 2 is
    // (-1,0), which is face 8. Index 0 is never read. Keep this in step with the cases in
    // applyScatter.
    int[] dirArr = {-1, 1, 8, 7, 2, 6, 3, 4, 5};

    // loop through the surrounding squares and determine what moves are
    // valid.

    int outOfField = 0;
    int occupied = 0;
    int open = 0;
    int overOpponent = 0;

    for (int x = -1; x < 2; x++) {
      for (int y = -1; y < 2; y++) {
        tmpPt.x = startPt.x + x;
        tmpPt.y = startPt.y + y;

        if (!tmpPt.equals(startPt)) {
          if(pushedPlayers != null) {
            int i = 0;
            Enumeration nums = pushedPlayers.elements();
            while(nums.hasMoreElements()) {
              Point compPt = (Point) nums.nextElement();
              if(tmpPt.equals(compPt)) {
                res[dirArr[cnt]] = -2;
                occupied++;
                break;
              }
              i++;
            }
            if(res[dirArr[cnt]] == -2) {
              cnt++; // next direction.
              continue;
            }
          }

          if (!g.board.isInsideField(tmpPt)) {
            res[dirArr[cnt]] = -1;
            cnt++; // next direction.
            outOfField++;
          } else {

            if (g.board.getPlayerAt(tmpPt) > -1) {
              res[dirArr[cnt]] = 1;
              cnt++; // next direction.
              overOpponent++;
            } else {
              // got an open square
              cnt++; // next direction.
              open++;
            }
          }
        }
      }
    }

    // determine the new position for the player by rolling a d8

    Point ptr = null;
    boolean done = false;
    boolean forceEnd = false;

    // A square with a player is only chosen when no open square exists. An off-field square is
    // only chosen when there is neither an open nor an occupied one.
    if ((open <= 0) && (overOpponent > 0))
      forceEnd = true;

    boolean outSideOk = false;

    if ((open <= 0) && (overOpponent <= 0) && (outOfField > 0))
      outSideOk = true;


    // Every neighbour was already used in this chain, so there is no square at all. The caller
    // reads (-2,-2) as the player being crushed.
    if((open <= 0) && (overOpponent <= 0) && (outOfField <= 0))
      return new Point(-2, -2);

    // Rerolls until the face lands on an allowed square; the checks above ensure at least one
    // exists. These rerolls are not logged.
    while (!done)
    {
      int rollValue = g.dice.rollD8();
      if ((res[rollValue] == 0) ||
          ((forceEnd) && res[rollValue] == 1) ||
          ((outSideOk) && res[rollValue] == -1)) {
        // applyScatter moves the point in place, so the clone keeps the caller's startPt
        // unchanged.
        ptr = applyScatter(g, (Point) startPt.clone(), rollValue);
        done = true;
      }
    }

    return ptr;
  }

  /**
  * Method returns a scatter square based on a roll of a d8
  */
  public static Point scatterFrom(Game g, Point p) {
    // Passes the caller's Point itself, so that Point is moved and also returned.
    return applyScatter(g, p, -1);
  }

  /**
  * Method returns a scatter square based on a d8 dice roll that is
  * passed as a parameter
  */
  public static Point applyScatter(Game g, Point p, int diceRoll) {
    // -1 means roll here and log the result. Any face other than 1..8 returns the point unchanged.
    if (diceRoll == -1)
    {
      diceRoll = g.dice.rollD8();
      g.logMessage("Scatter roll: " + diceRoll, true);
    }
    switch (diceRoll) {
      case 1:
        p.x--;
        p.y--;
        break;
      case 2:
        p.y--;
        break;
      case 3:
        p.x++;
        p.y--;
        break;
      case 4:
        p.x++;
        break;
      case 5:
        p.x++;
        p.y++;
        break;
      case 6:
        p.y++;
        break;
      case 7:
        p.x--;
        p.y++;
        break;
      case 8:
        p.x--;
    }
    return p;
  }

  /**
  * Method takes a player and pushes him in a random direction
  */
  public static int pushPlayer(Game g, int playerId, Vector pushedPlayers) {
    int ret = 0;
    Point startPt = g.board.getSlotPoint(playerId);
    Point endPt = pickPushSquare(g, startPt, pushedPlayers);
    if (g.board.isInsideField(endPt)) {
      int opponent = g.board.getPlayerAt(endPt);
      if(opponent > -1) {
        // give the next player a pointer to all the players already pushed.
        pushedPlayers.addElement(g.board.getSlotPoint(playerId));
        // The occupant is pushed first, so endPt is empty before this player moves in. The result
        // from deeper in the chain is kept unless this player's own end-zone check below replaces
        // it.
        ret = pushPlayer(g, opponent, pushedPlayers);
      }

      int phase = g.board.getPhase();
      // The board phase is switched to 11 only for the move and then restored, so the caller's
      // phase is unchanged.
      g.board.updatePhase(11);
      g.movePlayerTo(playerId, endPt);
      g.board.updatePhase(phase);
      Player plyr = (Player) g.playersById.get(Integer.toString(playerId));

      g.logMessage(plyr.name + " pushed to (" +
          endPt.x + ", " + endPt.y + ")", true);

      // ret becomes playerId only when the selected player lands in the end zone board.teamFor
      // gives for him. Otherwise it is 0 or the result from further down the chain.
      if((g.board.getSelectedPlayer() == playerId) &&
         (g.board.isEndZone(
            g.board.teamFor(playerId), endPt)))
        ret = playerId;

    } else {
      // pushed off the field, or no square left to go to

      boolean crushed = false;
      // The (-2,-2) marker from pickPushSquare means no square was left, as opposed to a push into
      // the crowd.
      if((endPt.x == -2) && (endPt.y == -2))
        crushed = true;

      Player plyr = (Player) g.playersById.get(Integer.toString(playerId));
      if(!crushed)
        g.logMessage(plyr.name +
          " was pushed into the crowd and beaten up!", true);
      else
        g.logMessage(plyr.name + " was crushed in the scuffle!", true);

      boolean isSelected = false;
      if(g.board.getSelectedPlayer() == playerId) {
        isSelected = true;

        g.removeFromPitch(playerId);
        // Read after removeFromPitch, so for a crushed player the cursor goes to the slot point he
        // has once removed.
        if(crushed)
          endPt = g.board.getSlotPoint(playerId);

        g.board.moveCursor(endPt);
        if(g.debugMode != 0) {
          Point tmp = (Point) endPt.clone();
          tmp = g.board.mirrorPoint(tmp);
          g.debugLog(tmp.x + ":" + tmp.y);
        }
      }

      // Both the crowd case and the crushed case take an injury roll.
      int injuryType = g.rollInjury(playerId, false);
      g.applyInjury(playerId, injuryType, plyr, false);

      // Only a selected player pushed into the crowd bounces the ball out from that square; a
      // crushed one does not.
      if(isSelected && !crushed) {
        g.board.bounceBallOut(endPt);
      }
    }

    return ret;
  }


  /**
   * Converts a casualty type to a string.
   *
   * @param castv The casualty type
   * @return String The casualty string.
   */
  public static String casualtyToString(int castv) {
    // Codes 8, 9 and 10 round-trip with casualtyFromString; any other code gives "".
    switch(castv) {
      case 8:
        return "BH";
      case 9:
        return "SI";
      case 10:
        return "RIP";
      default:
        return "";
    }
  }

  /**
   * Converts a casualty string to an integer value.
   *
   * @param castv the string value.
   * @return int The casualty int.
   */
  public static int casualtyFromString(String castv)
  {
    // Matching ignores case. Null or unknown text gives -1.
    if(castv == null) return -1;
    if(castv.equalsIgnoreCase("BH"))
      return 8;
    if(castv.equalsIgnoreCase("SI"))
      return 9;
    if(castv.equalsIgnoreCase("RIP"))
      return 10;

    // failed conversion.
    return -1;
  }

  // -----------------------
  // STATIC UTILITY METHODS
  // -----------------------

  public static void loadColorOptions(BoardPanel board, Game g)
  {
    Properties options = OptionsReader.loadProperties("./options.nfo");

    if(options == null) return;  // yikes, we're boned.

    // load the color settings for both teams.
    String color = options.getProperty("lforecolor");
    try {
      // Colors are stored as the int from getRGB. A missing key makes parseInt throw, which keeps
      // the board's current color. Slots 0..2 are the left team's fore, back and highlight colors,
      // and 3..5 are the right team's.
      board.setColor(0, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("lbackcolor");
    try {
      board.setColor(1, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("lhlcolor");
    try {
      board.setColor(2, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("rforecolor");
    try {
      board.setColor(3, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("rbackcolor");
    try {
      board.setColor(4, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("rhlcolor");
    try {
      board.setColor(5, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    color = options.getProperty("spectatorcolor");
    try {
      g.setSpectatorColor(new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    // load up the proxy flag.
    String proxy = options.getProperty("proxy");
    // The flag is only set here, never cleared, so a missing or other value leaves it as it was.
    if((proxy != null) && (proxy.equals("true"))) {
      g.proxyEnabled = true;
    }

    // load up the field designations.
    String fieldNames = options.getProperty("fields");
    if(fieldNames != null) {
      g.fieldNames = fieldNames;
    }

    String font = options.getProperty("lfont");
    Font f = null;
    if(font != null) {
      try {
        if((f = new Font(font, Font.BOLD, 5)) != null) {
          String style = options.getProperty("lstyle");
          int val = Font.BOLD; // default.
          if(style != null) {
            // Style must be 0..3 (PLAIN up to BOLD|ITALIC). Out-of-range values fall back to BOLD,
            // and non-numeric text skips setTeamName entirely.
            val = Integer.parseInt(style);
            if((val < Font.PLAIN) || (val > (Font.BOLD | Font.ITALIC)))
              val = Font.BOLD;
          }

          board.setTeamName(1, font, val);
        }
      } catch (Exception e) {} // no big deal, just go with defaults.
    }

    font = options.getProperty("rfont");
    f = null;
    if(font != null) {
      try {
        if((f = new Font(font, Font.BOLD, 5)) != null) {
          String style = options.getProperty("rstyle");
          int val = Font.BOLD; // default.
          if(style != null) {
            val = Integer.parseInt(style);
            if((val < Font.PLAIN) || (val > (Font.BOLD | Font.ITALIC)))
              val = Font.BOLD;
          }
          board.setTeamName(2, font, val);
        }
      } catch (Exception e) {} // no big deal, just go with defaults.
    }

  }

  public static void saveOptions(BoardPanel board, Game g) {
    saveOptions(board, g, false);
  }

  public static void saveOptions(BoardPanel board, Game g, boolean fieldsOnly)
  {
    // The file is re-read so that keys this method does not write, such as the fonts and
    // spectatorcolor, keep their stored values. If it can't be loaded, nothing is written.
    Properties options = OptionsReader.loadProperties("./options.nfo");

    if(options == null) return;  // yikes, we're boned.

    // save the color settings for both teams.
    int i = 0;

    // With fieldsOnly set, only the proxy flag is rewritten; colors and field names keep their
    // stored values.
    if(!fieldsOnly) {
      options.setProperty("lforecolor",
          Integer.toString(board.getColor(0).getRGB()));
      options.setProperty("lbackcolor",
          Integer.toString(board.getColor(1).getRGB()));
      options.setProperty("lhlcolor",
          Integer.toString(board.getColor(2).getRGB()));

      options.setProperty("rforecolor",
          Integer.toString(board.getColor(3).getRGB()));
      options.setProperty("rbackcolor",
          Integer.toString(board.getColor(4).getRGB()));
      options.setProperty("rhlcolor",
          Integer.toString(board.getColor(5).getRGB()));

      // Properties rejects a null value, so g.fieldNames must be set by this point.
      options.setProperty("fields", g.fieldNames);
    }

    // save the proxy flag.
    if(g.proxyEnabled) {
      options.setProperty("proxy", "true");
    } else {
      options.setProperty("proxy", "false");
    }

    try {
      // false overwrites the whole file rather than appending to it.
      FileOutputStream output = new FileOutputStream("./options.nfo", false);
      options.store(output, "Java GarriVik Options");
      output.flush();
      output.close();
    } catch (Exception ex) {
      // we don't care if the save fails, but the java docs say it can.
      // Just catch any exception and run away.
    }
  }

  public static void applyTeamSettings(BoardPanel board, Game g,
                                       int teamNum, String team,
                                       HashMap teamOptionsMap)
  {
    if((teamOptionsMap == null ) ||
       (teamOptionsMap.isEmpty())) return;

    // look up the team options from the hashmap and then
    // override the color settings
    HashMap props = (HashMap) teamOptionsMap.get(team);

    if((props == null ) || (props.isEmpty())) return;

    // Keys are looked up in upper case. Team 2 uses the R keys and board slots 3..5, and any other
    // teamNum uses the L keys and slots 0..2. LOGO and LOGODARKNESS are shared by both teams.
    String foreColorStr = "LFORECOLOR", backColorStr = "LBACKCOLOR";
    String hlColorStr = "LHLCOLOR", teamNameStr = "LFONT";
    String teamNameBoldStr = "LSTYLE", teamCircleStr = "LCIRCLEGIF";
    String teamLogoStr = "LOGO", teamLogoDarknessStr = "LOGODARKNESS";

    if(teamNum == 2) {
      foreColorStr = "RFORECOLOR";
      backColorStr = "RBACKCOLOR";
      hlColorStr = "RHLCOLOR";
      teamNameStr = "RFONT";
      teamNameBoldStr = "RSTYLE";
      teamCircleStr = "RCIRCLEGIF";
    }

    int boardTeam = 0;
    if(teamNum == 2)
      boardTeam = 3;

    String color = (String) props.get(foreColorStr);
    try {
      board.setColor(boardTeam, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    boardTeam = 1;
    if(teamNum == 2)
      boardTeam = 4;

    color = (String) props.get(backColorStr);
    try {
      board.setColor(boardTeam, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    boardTeam = 2;
    if(teamNum == 2)
      boardTeam = 5;

    color = (String) props.get(hlColorStr);
    try {
      board.setColor(boardTeam, new Color(Integer.parseInt(color)));
    } catch (Exception ex) {} // no big deal, just go with defaults.

    Font f = null;
    String fontName = (String) props.get(teamNameStr);

    if(fontName != null) {
      try {
        if((f = new Font(fontName, Font.BOLD, 5)) != null) {
          String style = (String) props.get(teamNameBoldStr);
          int val = Font.BOLD; // default.
          if(style != null) {
            val = Integer.parseInt(style);
            if((val < Font.PLAIN) || (val > (Font.BOLD | Font.ITALIC)))
              val = Font.BOLD;
          }
          board.setTeamName(teamNum, fontName, val);
        }
      } catch (Exception e) {} // no big deal, just go with defaults.
    }

    String teamCircleStr1 = (String) props.get(teamCircleStr);

    if(teamCircleStr1 != null) {
      File f1 = new File("./pics/" + teamCircleStr1);
      if(f1.exists()) {
        try {
          board.loadIcon(teamNum, f1.getAbsolutePath());
        } catch (Exception ex) {
          // won't matter, default icon will be used.
        }
      }
    }

    String teamLogo = (String) props.get(teamLogoStr);

    // Team 2's logo becomes the overlay and any other team's becomes the backdrop, drawn first at
    // 0.25 darkness. The file must exist under ./pics/teamlogos/.
    if((teamLogo != null) &&
       ((new File("./pics/teamlogos/" + teamLogo)).exists())) {
      try {
        if(teamNum == 2) {
          board.loadOverlay("./pics/teamlogos/" + teamLogo, 0.25F);
        } else {
          board.loadBackdrop("./pics/teamlogos/" + teamLogo, 0.25F);
        }
      } catch (Exception ex) {
        // an exception here won't hurt anything, there just won't be
        // a logo on the field of play.  No big deal.
      }
    }

    // now set how dark the team logo is drawn.
    String logoDarknessStr = (String) props.get(teamLogoDarknessStr);

    if(logoDarknessStr != null) {
      try {
        // Clamped to 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0, then passed along with a null
        // path.
        float darkness = Float.parseFloat(logoDarknessStr);
        if(darkness > 1.0F)
          darkness = 1.0F;
        if(darkness < 0.0F)
          darkness = 0.0F;

        if(teamNum == 2) {
          board.loadOverlay(null, darkness);
        } else {
          board.loadBackdrop(null, darkness);
        }
      } catch(Exception ex) {
        // no big deal, just go with defaults.
      }
    }


  }

  /**
   * Reads a simple ini file into a map from section name to key/value map. Returns null when the
   * file is missing. A read error is logged with its line number, and the entries read so far are
   * returned.
   */
  public static HashMap loadPositions(Game g) {
    HashMap map = new HashMap(0);

    File posFile = new File("./positions.ini");

    if(!posFile.exists())
      return null;

    int lineNum = 0;

    try {
      BufferedReader in = new BufferedReader(
                   new InputStreamReader(
                    new FileInputStream(posFile.getPath())));

      String key = ".";
      int pos = 0, type = 0;
      HashMap tmp = null;

      while(key != null) {
        key = in.readLine();
        lineNum++;
        if((key == null) || (key.equals("")))
          continue;

        // A section name is the text between the first '[' and the last ']'. A repeated section
        // gets a fresh map that is never stored, so its entries are dropped. Lines before any
        // section have no map and are ignored.
        if((key.indexOf('[') != -1) && (key.indexOf(']') != -1)) {
          key = key.substring(key.indexOf('[') + 1, key.lastIndexOf(']'));
          tmp = new HashMap();
          if(!map.containsKey(key)) // check for multiple mappings. lame.
            map.put(key, tmp);
        } else {
          if((tmp != null) && (key.indexOf('=') != -1)) {
            // Splits at the first '=', so values may contain '='. Neither side is trimmed, and
            // keys are stored upper-cased.
            pos = key.indexOf('=');
            String tmpKey = key.substring(0, pos);
            String tmpVal = key.substring(pos + 1);

            if(!tmp.containsKey(tmpKey)) { // prevent multiple mappings.
              tmp.put(tmpKey.toUpperCase(), tmpVal);
            }
          }
        }
      } // end while-loop
    } catch (Exception ex) {
      g.logMessage("Error reading \"positions.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the positions.
    return map;
  }

  public static HashMap loadIcons(Game g) {
    HashMap map = new HashMap(0);

    File posFile = new File("./icons.ini");

    if(!posFile.exists())
      return null;

    int lineNum = 0;

    try {
      BufferedReader in = new BufferedReader(
                   new InputStreamReader(
                    new FileInputStream(posFile.getPath())));

      String key = ".";
      int pos = 0, type = 0;
      HashMap tmp = null;

      while(key != null) {
        key = in.readLine();
        lineNum++;
        if((key == null) || (key.equals("")))
          continue;

        if((key.indexOf('[') != -1) && (key.indexOf(']') != -1)) {
          key = key.substring(key.indexOf('[') + 1, key.lastIndexOf(']'));
          tmp = new HashMap();
          if(!map.containsKey(key)) // check for multiple mappings. lame.
            map.put(key, tmp);
        } else {
          if((tmp != null) && (key.indexOf('=') != -1)) {
            pos = key.indexOf('=');
            String tmpKey = key.substring(0, pos);
            String tmpVal = key.substring(pos + 1);

            // weird section.  we can support multiple mappings
            // in this section/file.  Just add an integer ordinal value
            // to the tmpKey, and keep incrementing it until we haven't
            // seen it before.  Lame coding, but we don't expect much
            // more out of our users.

            int i = 1;
            // Every key gets an ordinal starting at 1. For example, "Lineman=a.gif" followed by
            // "lineman=b.gif" stores LINEMAN1 and LINEMAN2.
            while(tmp.containsKey(tmpKey.toUpperCase() + i)) {
              i++;
            }

            tmp.put(tmpKey.toUpperCase() + i, tmpVal);
          }
        }
      } // end while-loop
    } catch (Exception ex) {
      g.logMessage("Error reading \"icons.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the icons.
    return map;
  }

  public static HashMap loadPortraits(Game g) {
    HashMap map = new HashMap(0);

    File posFile = new File("./portraits.ini");

    if(!posFile.exists())
      return null;

    int lineNum = 0;

    try {
      BufferedReader in = new BufferedReader(
                   new InputStreamReader(
                    new FileInputStream(posFile.getPath())));

      String key = ".";
      int pos = 0, type = 0;
      HashMap tmp = null;

      while(key != null) {
        key = in.readLine();
        lineNum++;
        if((key == null) || (key.equals("")))
          continue;

        if((key.indexOf('[') != -1) && (key.indexOf(']') != -1)) {
          key = key.substring(key.indexOf('[') + 1, key.lastIndexOf(']'));
          tmp = new HashMap();
          if(!map.containsKey(key)) // check for multiple mappings. lame.
            map.put(key, tmp);
        } else {
          if((tmp != null) && (key.indexOf('=') != -1)) {
            pos = key.indexOf('=');
            String tmpKey = key.substring(0, pos);
            String tmpVal = key.substring(pos + 1);

            // weird section.  we can support multiple mappings
            // in this section/file.  Just add an integer ordinal value
            // to the tmpKey, and keep incrementing it until we haven't
            // seen it before.  Lame coding, but we don't expect much
            // more out of our users.

            int i = 1;
            // Uses the same key numbering as loadIcons.
            while(tmp.containsKey(tmpKey.toUpperCase() + i)) {
              i++;
            }

            tmp.put(tmpKey.toUpperCase() + i, tmpVal);
          }
        }
      } // end while-loop
    } catch (Exception ex) {
      g.logMessage("Error reading \"portraits.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the portraits.
    return map;
  }


  /**
   * Turns a level into a d6 target of 7 minus the level, with levels 6 to 10 all giving 1. For
   * example, level 2 needs 5+. Any other value gives 0, which every roll meets.
   */
  public static int rollTargetFor(int roll)
  {
    int value = 0;
    switch(roll) {
      case 0: value = 7; break;
      case 1: value = 6; break;
      case 2: value = 5; break;
      case 3: value = 4; break;
      case 4: value = 3; break;
      case 5: value = 2; break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10: value = 1; break;
    }

    return value;
  }

  /**
   * Names the block die face. Faces 3 and 4 are both PUSHBACK, and any value outside 1..6 gives
   * "".
   */
  public static String blockResultName(int val)
  {
    String s = "";
    switch (val) {
      case 1: s = "SKULL";  break;
      case 2: s = "POW/SKULL"; break;
      case 3: s = "PUSHBACK"; break;
      case 4: s = "PUSHBACK"; break;
      case 5: s = "PUSHBACK/POW"; break;
      case 6: s = "POW"; break;
    }

    return s;
  }

  // SECRET WEAPON RULE
  public static boolean rollSecretWeapon(Game g, int action, Player p)
  {

    int target = 8;

    // On 2d6, a target of 7 is met 21 times in 36, a target of 8 is met 15 times in 36, and a
    // target of 10 only 6 times in 36.
    switch(action)
    {
      case 2: target = 7; break;
      case 3:
      case 4:
      case 5:
      case 7: target = 10; break;
      default: target = 8; break;
    }

    int r1 = g.dice.rollD6();
    int r2 = g.dice.rollD6();

    String result = "The ref does not notice the secret weapon.";
    boolean returnVal = false;
    if((r1 + r2) >= target)
    {
      result = "The ref spots the secret weapon and bans the " +
               "player from the rest of the game!";
      returnVal = true;
    }

    g.logMessage("Secret Weapon roll for " + p.name + "\n" +
      "Target: " + target + " --- " +
      "Roll: " + r1 + " + " + r2 +
      " = " + (r1 + r2) + "\n" +
      result, true);

    // true means the player is banned for the rest of the game.
    return returnVal;
  }
}
