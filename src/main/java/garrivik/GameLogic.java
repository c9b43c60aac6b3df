package garrivik;
import java.awt.Point;
import java.io.BufferedWriter;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class containing general static methods dealing with the
 * game and game state like management of time as well as
 * checking state of Players in certain Positions.
 */
public class GameLogic implements GameConstants {

   public static void writePlayers(BufferedWriter writer, int team, TeamResult player, HashMap players, StringBuffer io) throws Exception {

      writeLine("        <players>", writer);

      String team1_2 = "NumTeam1";
      int n = 0;

      // Team 2 players are keyed 101 to 116, team 1 players 1 to 16. n adds that offset to every
      // lookup below.
      if(team == 2) {
         n = 100;
         String team2 = "NumTeam2";
      }

      String status = ""; // injury type
      String effects = ""; // injury effects
      Player p;

      int start = 1 + n;
      int end = 16 + n;

      for(int i = start; i <= end; i++) {

         p = (Player)players.get(Integer.toString(i));

         if(p == null) continue;

         // if the player has done nothing, don't show that on the XML file
         if(p.turnsPlayed <= 0 && p.starPoints <= 0 && p.passingYards <= 0 && p.passingYards <= 0 && p.sacks <= 0 && p.rushingYards <= 0
            && p.rushing == 0 && p.shotsTaken == 0 && p.goalsScored == 0 && p.assists == 0 && (p.nickname == null || p.nickname.equals("")) && p.strength != 10) continue;

         int agility = p.agility;
         // Removes the team 2 offset, so the written number is always 1 to 16 for either team.
         if(agility >= 100) agility -= 100;

         writeLine("            <performance player=\"" + agility + "\">", writer);
         // Every value written to the XML is also appended to io, in the same order, so both
         // outputs hold the same fields.
         appendInt(io, agility);

         // completions
         if(p.starPoints > 0) {
            writeLine("                <completions>" + p.starPoints + "</completions>", writer);
            appendInt(io, p.starPoints);
         }

         // touchdowns
         if(p.sacks > 0) {
            writeLine("                <touchdowns>" + p.sacks +"</touchdowns>", writer);
            appendInt(io, p.sacks);
         }
         // interceptions
         if(p.passingYards > 0) {
            writeLine("                <interceptions>" + p.passingYards + "</interceptions>", writer);
            appendInt(io, p.passingYards);
         }
         // casualties
         if(p.turnsPlayed > 0) {
            writeLine("                <casualties>" + p.turnsPlayed +"</casualties>", writer);
            appendInt(io, p.turnsPlayed);
         }

         // mvps
         if(p.rushingYards > 0) {
            writeLine("                <mvps>" + p.rushingYards + "</mvps>", writer);
            appendInt(io, p.rushingYards);
         }

         // rushing
         if(p.rushing != 0) {
            writeLine("                <rushing>" + p.rushing + "</rushing>", writer);
            appendInt(io, p.rushing);
         }

         // passing
         if(p.shotsTaken != 0) {
            writeLine("                <passing>" + p.shotsTaken + "</passing>", writer);
            appendInt(io, p.shotsTaken);
         }

         // blocks
         if(p.goalsScored != 0) {
            writeLine("                <blocks>" + p.goalsScored + "</blocks>", writer);
            appendInt(io, p.goalsScored);
         }

         // fouls commited
         if(p.assists != 0) {
            writeLine("                <fouls>" + p.assists + "</fouls>", writer);
            appendInt(io, p.assists);
         }

         // no injury to report, move on
         if((p.nickname == null || p.nickname.equals("")) && p.strength != 10) {
            writeLine("            </performance>", writer);
            // move on to next player
            continue;
         }
         if(p.strength == 10) {
            effects = "d";
         } else if(p.nickname.indexOf("Niggling") != -1) {
            effects = "m, n";
         } else {
            effects = "m";
         }

         // add any characteristic loss
         if(!effects.equals("d")) {
            if (p.nickname.indexOf("(-1 MA)") != -1) {
               effects += ", -ma";
            } else if (p.nickname.indexOf("(-1 AG)") != -1) {
               effects += ", -ag";
            } else if (p.nickname.indexOf("(-1 ST)") != -1) {
               effects += ", -st";
            } else if (p.nickname.indexOf("(-1 AV)") != -1) {
               effects += ", -av";
            }
         }

         boolean nor = false; // no injury recorded

         // Strength 8 gives bh, 9 gives si and 10 gives k. Any other strength that has effects is
         // recorded as si.
         switch(p.strength) {
            case 8:
               status = "bh";
               break; // badly hurt
            case 9:
               status = "si";
               break; // serious injury
            case 10:
               status = "k";
               break; // killed
            default:
               if(effects != null && !effects.equals("")) {
                  status = "si";
               } else {
                  nor = true;
               }
         }
         if(!nor) {
            writeLine("            <injury type=\"" + status + "\">", writer);
            writeLine("                <effect>" + effects + "</effect>", writer);
            writeLine("            </injury>", writer);
            appendText(io, status);
            appendText(io, effects);
         }

         writeLine("            </performance>", writer);
      }

      if(player.sackedCount != 0) {

         // The stored number is 1 to 16, and the team offset turns it into a key. That key must be
         // in players, because p.name is read without a null check.
         p = (Player)players.get(Integer.toString(player.sackedCount + n));

         writeLine("            <new>", writer);
         writeLine("                <number>" + player.sackedCount + "</number>", writer);
         writeLine("                <name>" + p.name + "</name>", writer);
         writeLine("            </new>", writer);
         appendInt(io, player.sackedCount);
         appendText(io, p.name);
      }

      if(player.pointsScored != 0) {

         p = (Player)players.get(Integer.toString(player.pointsScored + n));

         writeLine("            <new>", writer);
         writeLine("                <number>" + player.pointsScored + "</number>", writer);
         writeLine("                <name>" + p.name + "</name>", writer);
         writeLine("            </new>", writer);
         appendInt(io, player.pointsScored);
         appendText(io, p.name);
      }

      if(player.halfTime != 0) {

         p = (Player)players.get(Integer.toString(player.halfTime + n));

         writeLine("            <new>", writer);
         writeLine("                <number>" + player.halfTime + "</number>", writer);
         writeLine("                <name>" + p.name + "</name>", writer);
         writeLine("            </new>", writer);
         appendInt(io, player.halfTime);
         appendText(io, p.name);
      }

      if(player.mvp != 0) {

         p = (Player)players.get(Integer.toString(player.mvp + n));

         writeLine("            <new>", writer);
         writeLine("                <number>" + player.mvp + "</number>", writer);
         writeLine("                <name>" + p.name + "</name>", writer);
         writeLine("            </new>", writer);
         appendInt(io, player.mvp);
         appendText(io, p.name);
      }

      writeLine("        </players>", writer);
   }

   /**
    * Count number of Players on pitch in state 0.
    * @param teamNumber - number of team we are counting Players
    *                     of.
    */
   public static int countPlayersOnPitch(int teamNumber, Pitch pitch) {

      int count = 0;
      int s = 0;

      if(teamNumber == 2) s = 100;

      int start = 1  + s;
      int end = 16 + s;

      for(int i = start; i <= end; i++) {

         Point p = pitch.getPosition(i);

         // && binds tighter than ||, so a square counts when y is 7 or less, or when x lies
         // between 2 and 27 inclusive.
         if(p.y <= 7 || p.x >= 2 && p.x <= 27) {
            // Only players in state 0 are counted.
            if(pitch.getState(i) == 0) {

               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Check if team has a Leader on the pitch.
    * @param teamNumber - number of team we are counting Players
    *                     of.
    */
   public static boolean hasLeaderOnPitch(int teamNumber, GameFrame game) {

      int s = 0;

      if(teamNumber == 2) s = 100;

      int start = 1  + s;
      int end = 16 + s;

      Point p;
      Player pI;

      for(int i = start; i <= end; i++) {

         pI = (Player)game.players.get(Integer.toString(i));

         if(pI != null) {

            p = game.pitch.getPosition(i);

            if(game.pitch.isOnField(p)) { // on FIELD
               if(pI.skills.contains("leader")) {

                  return true;
               }
            }
         }
      }

      return false;
   }

   //-----------------------------------------------------
   //
   // MANAGEMENT OF GAME TIME
   //
   //-----------------------------------------------------

   // used to track game time
   private static long gameCount = 0;

   // used to manage turn time
   private static long turnCount = 0;
   private static boolean enabled = true;
   private static boolean turnLimitReached = false;
   private static long limit = 4; // turn limit in minutes

   // saved game time and displayed game time
   private static String defaultHome = "";
   private static String defaultAway = "";

   // for internal use keeping track of current turn displayed time
   private static String lastLabel = "";

   // ping value shown in the title
   private static long pingMillis = 0;

   public static void resetTurnTimer() {

      // Clearing turnLimitReached here lets the limit warning sound once in every turn.
      turnCount = System.currentTimeMillis();
      turnLimitReached = false;
   }

   public static void startGameTimer() {

      // A gameCount of 0 means the timer is not running. Calling this again does not reset the
      // start time.
      if(gameCount == 0) gameCount = System.currentTimeMillis();
   }

   /**
    * Restore game time, unless the game timer is already running.
    * @param gameTime - number of milliseconds to restore
    *                   time to.
    */
   public static void restoreGameTimer(long gameTime) {

      // Moves the start time back so elapsed time continues from gameTime. For example, restoring
      // 90000 makes the timer read 90 seconds straight away.
      if(gameCount == 0) gameCount = System.currentTimeMillis() - gameTime;
   }

   /**
    * @return - current game time.
    */
   public static long getGameElapsedMillis() {

      if (gameCount != 0) {
         return (System.currentTimeMillis() - gameCount);
      } else {
         return 0;
      }
   }

   /**
    * Save the current game time as a formatted string.
    */
   public static void snapshotGameTime() {

      // Saved separately from the title value, so a later title refresh does not overwrite it.
      defaultHome = formatGameTime(System.currentTimeMillis());
   }

   /**
    * @return - saved game time as a formatted string
    */
   public static String getSavedGameTime() {

      return defaultHome;
   }

   /**
    * Standard game time format, hours and minutes.
    */
   private static String formatGameTime(long time) {

      StringBuffer timeS = new StringBuffer();

      // Example: 3725000 ms is 3725 s, which is 62 minutes, shown as "1 h 02 m".
      long count = time - gameCount;
      long seconds = count / 1000;

      long minutes = seconds / 60;

      long hours = minutes / 60;
      minutes %= 60;

      String hoursS = Long.toString(hours);
      // A leading zero is added and then removed if there are three digits. So 5 becomes "05" and
      // 42 becomes "042", then "42".
      String minutesS = new StringBuffer("0").append(minutes).toString();

      if(minutesS.length() > 2) { // truncate to 2 places
         minutesS = minutesS.substring(1);
      }

      timeS.append(hoursS).append(" h ").append(minutesS).append(" m");

      return timeS.toString();
   }

   /**
    * Record ping value.
    */
   public static void setPingMillis(int pingMillis) {

      GameLogic.pingMillis = (long)pingMillis;
   }

   // standard format for display of turn time, also checks the turn time limit
   private static String formatTurnTime(long time, GameFrame game) {

      StringBuffer timeS = new StringBuffer();

      long count = time - turnCount;
      long seconds = count / 1000;

      long minutes = seconds / 60;

      long hours = minutes / 60;
      minutes %= 60;
      // Minutes and seconds are reduced modulo 60. The hours value is not shown.
      seconds %= 60;

      String minutesS = Long.toString(minutes);
      String secondsS = new StringBuffer("0").append(seconds).toString();

      if(secondsS.length() > 2) {
         secondsS = secondsS.substring(1);
      }

      // The warning fires on the first call while the elapsed minutes equal limit. Example: 250000
      // ms is 4 m 10 s, which matches the default of 4. The flag then stops it from repeating
      // until resetTurnTimer is called.
      if(enabled && !turnLimitReached && limit == minutes) {

         turnLimitReached = true;

         game.pitch.playSound(17);

         game.logMessage("\nTurn time limit reached.\n", false);
      }

      timeS.append(minutesS).append(" m ").append(secondsS).append(" s");

      return timeS.toString();
   }

   /**
    * Update the window title with game and turn
    * times, ping and luck.
    */
   public static void updateWindowTitle(GameFrame game) {

      long time = System.currentTimeMillis();

      lastLabel = formatTurnTime(time, game);
      defaultAway = formatGameTime(time);

   	StringBuffer title = new StringBuffer();

   	title.append("Java GarriVik ").append(game.version)
   	     .append("  ---  Game Time [ ").append(defaultAway).append(" ]")
             .append("  ---  Turn Time [ ").append(lastLabel).append(" ]");

        // Game type 0 shows no ping and no luck threshold.
        if (game.gameType != 0) {
           title.append("   ---   Ping ").append(pingMillis).append(" ms");
        }

   	// Game types 3 and 6 show no luck percentage. The probability is rounded to a whole percent,
   	// so 0.537 shows as 54.
   	if(game.gameType != 3 && game.gameType != 6) {

   	   title.append("   ---   Luck  ").append(Math.round(game.luck.getProbability() * 100.0)).append(" %");
   	}

        if (game.gameType != 0) {
           title.append(" - ").append(game.luck.getThreshold()).append(" % ");
        }

   	game.setTitle(title.toString());
   }

   public static boolean isInTeamHalf(GameFrame game, int team) {

      boolean inTeamHalf = false;

      Point p = game.pitch.getBallPosition();

      // Team 1 owns columns up to 14 and team 2 owns columns from 15. Any other team number gives
      // false while the ball is on the field.
      if(game.pitch.isOnField(p)) { // on FIELD
         if(team == 1) {
            if(p.x <= 14) {

               inTeamHalf = true;
            }
         } else if(team == 2) {

            if (p.x >= 15) {

               inTeamHalf = true;
            }
         }
      } else {

         // off the pitch
         inTeamHalf = true;
      }

      return inTeamHalf;
   }

   //------------------------------------------------------------------------
   //
   // GAME LOGIC METHODS
   //
   //------------------------------------------------------------------------



    /**
    * Resolve a SHADOWING attempt: the shadower succeeds if his
    * roll plus movement allowance is at least the dodger's.
    *
    * @param shadowingPlayer - current player shadowing.
    * @param movingPlayer - player who just moved
    * @param shadowingRoll - shadowing roll
    * @param movingRoll - roll to move
    */
   public static boolean resolveShadowing(GameFrame game, Player shadowingPlayer,
                                       Player movingPlayer, int shadowingRoll,
                                       int movingRoll) {

      game.logMessage("SHADOWING skill used.", true);

      game.logMessage("Shadower ROLL: " + shadowingRoll +
                       " + " + shadowingPlayer.experience + " ma", true);
      game.logMessage("Dodger ROLL: " + movingRoll +
                       " + " + movingPlayer.experience + " ma", true);

      // Each side adds its roll to its experience value. Ties go to the shadower, so equal totals
      // count as success.
      if (shadowingRoll + shadowingPlayer.experience >= movingRoll + movingPlayer.experience) {

         game.logMessage("SHADOWING successful.", true);
         return true;
      } else{

         game.logMessage("SHADOWING fails.", true);
         return false;
      }
   }


   /**
    * Return a vector containing a list of team-mate Players
    * who have the RIGHT STUFF skill and are adjacent to the
    * specified player.
    *
    * @param pos - player adjacent to whom we are to look for
    *               team-mates with RIGHT STUFF skill on
    *               the pitch.
    * @return the team-mates or null if there are none.
    */
   public static Vector getRightStuffTeammates(GameFrame game, Reroll reroll, int pos) {

      Vector teammates = null;
      Point p = new Point();

      int x, y, n;

      Point q = game.pitch.getPosition(pos);

      // Checks the eight squares around pos. The centre square and squares off the field are
      // skipped, and p is reused for each square.
      for(x = -1; x < 2; x++) { // check surrounding squares
         for(y = -1; y < 2; y++) {

            p.x = q.x + x;
            p.y = q.y + y;

            if(!p.equals(q)) {

               if(game.pitch.isOnField(p)) {

                  // is there a player in this position?
                  n = game.pitch.getPlayerAt(p);

                  if(n > -1) {

                     // check for same team
                     if(game.pitch.getTeam(pos) == game.pitch.getTeam(n)) {

                        // skip players in states 1, 2 and 6
                        int state = game.pitch.getState(n);

                        // Team-mates in states 1, 2 and 6 cannot help, so they are left out.
                        if(state != 1 &&
                              state != 2 &&
                              state != 6) {

                           // Every occupied square must map to an entry in players, because mate
                           // is used without a null check.
                           Player mate = (Player)game.players.get(Integer.toString(n));

                           // does player have correct skill
                           if(mate.skills.contains("right stuff") ||
                                 mate.skills.contains("the right stuff")) {


                              // The Vector is created only when a match is found, so callers get
                              // null, not an empty list, when there are none.
                              if(teammates == null) {
                                 teammates = new Vector();
                              }

                              teammates.add(mate);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return teammates;
   }

   /**
    * @param pos - player for whom we want a list
    *               of adjacent teammates.
    * @return a vector of adjacent teammates or null if there are none.
    */
   public static Vector getAdjacentTeammates(GameFrame game, int pos) {

      Vector teammates = null;
      Point p = new Point();

      int x, y, n;

      Point q = game.pitch.getPosition(pos);

      for(x = -1; x < 2; x++) { // check surrounding squares
         for(y = -1; y < 2; y++) {

            p.x = q.x + x;
            p.y = q.y + y;

            if(!p.equals(q)) {

               if(game.pitch.isOnField(p)) { // on FIELD

                  // is there a player in this position?
                  n = game.pitch.getPlayerAt(p);

                  if(n > -1) {

                     // check for same team
                     if(game.pitch.getTeam(pos) == game.pitch.getTeam(n)) {

                        game.pitch.getState(n);

                        Player mate = (Player)game.players.get(Integer.toString(n));

                        // skip players who are off for a bite
                        if(mate.skills.contains("off for a bite")) {
                           // Continues the inner loop, so only this square is skipped.
                           continue;
                        }

                        // As above, null is returned when no team-mate qualifies.
                        if(teammates == null) {
                           teammates = new Vector();
                        }

                        teammates.add(mate);
                     }
                  }
               }
            }
         }
      }

      return teammates;
   }

   /**
    * ALWAYS HUNGRY logic, with PRO re-rolls.
    *
    * @return 0 = the player can be thrown, -1 = squirmed free,
    *         -2 = eaten.
    */
   public static int resolveAlwaysHungry(GameFrame game, Player ghostPlayer) {

      // Players without ALWAYS HUNGRY may always be thrown.
      if (!ghostPlayer.skills.contains("always hungry")) {
         return 0;
      }

      int result = game.dice.roll();

      game.luck.addSimpleRoll(2, result);

      // Only a 1 fails ALWAYS HUNGRY. A failure that is not overturned by PRO goes on to the roll
      // that decides whether the team-mate is eaten.
      if (result == 1) {

         game.logMessage("ALWAYS HUNGRY roll(" + result + ") fails.", true);

         // check for PRO and offer it
         if (ghostPlayer.skills.contains("pro") && !game.proUsed) {

            // PRO needs a 4 or more on its own roll before the ALWAYS HUNGRY roll is made again.
            // proUsed is set before rolling, so a failed PRO is still spent.
            switch(game.askChoice("Re-roll Result?",
                           ghostPlayer.name + " is trying to eat his team-mate!"
                           + "\n\nUse PRO to re-roll the result?")) {

               case 0: {

                  game.proUsed = true;

                  result = game.dice.roll();

                  game.luck.addSimpleRoll(4, result);

                  if (result >= 4) {
                     game.logMessage("PRO Roll(" + result + ") - PRO works!", true);
                     result = game.dice.roll();
                     game.luck.addSimpleRoll(2, result);
                     if(result == 1) {
                        game.logMessage("ALWAYS HUNGRY re-roll(" + result + ") fails.", true);
                     } else {
                        game.logMessage("ALWAYS HUNGRY re-roll(" + result + ") passes.", true);
                        return 0; // throw out Player
                     }
                  } else {
                     game.logMessage("PRO Roll(" + result + ") - PRO fails", true);
                  }
                  // A failed PRO, a failed re-roll and a declined offer all fall through to the
                  // eaten roll below.
                  break;
               }

               default:
                  break;
            }
         }

         // roll to see if the team-mate is eaten
         result = game.dice.roll();

         game.luck.addSimpleRoll(2, result);

         // On the eaten roll, only a 1 eats the team-mate. Any other result returns -1.
         if(result == 1) {

            game.logMessage("(" + result + ") Team-mate is eaten!", true);

            if (ghostPlayer.skills.contains("pro") && !game.proUsed) {

               switch(game.askChoice("Re-roll Result?",
                     ghostPlayer.name + " has eaten his team-mate!"
                     + "\n\nUse PRO to re-roll the result?")) {

                  case 0: {

                     game.proUsed = true;

                     result = game.dice.roll();

                     game.luck.addSimpleRoll(4, result);

                     if (result >= 4) {
                        game.logMessage("PRO Roll(" + result + ") - PRO works!", true);
                        result = game.dice.roll();
                        game.luck.addSimpleRoll(2, result);
                        // The result of the re-roll stands, whichever way it goes.
                        if(result == 1) {
                           game.logMessage("(" + result + ") Team-mate is eaten!", true);
                           return -2; // eaten
                        } else {
                           game.logMessage("(" + result + ") Team-mate squirms free.", true);
                           return -1; // squirmed free
                        }
                     } else {
                        game.logMessage("PRO Roll(" + result + ") - PRO fails", true);
                        return -2; // eaten
                     }
                  }

                  default: {

                     return 0;
                  }
               }
            } else {
               return -2; // eaten
            }
         }

         game.logMessage("(" + result + ") Team-mate squirms free.", true);
         return -1; // squirmed free
      }

      game.logMessage("ALWAYS HUNGRY roll(" + result + ") passes.", true);
      return 0; // success
   }

   /**
    * BOMB re-throw logic
    */
   public static boolean resolveBombRethrow(GameFrame game, Player bomberPlayer,
                                        boolean trying) {

      return resolveBomb(game, bomberPlayer, true, trying);
   }

   /**
    * LIGHT FUSE logic
    */
   public static boolean resolveLightFuse(GameFrame game, Player bomberPlayer) {

      return resolveBomb(game, bomberPlayer, false, true);
   }

   /**
    * Light a bomb or re-throw a bomb, with support for
    * BIG GUY skill, PRO re-roll and team re-rolls.
    *
    * @param reThrow - true = re-throw roll, false = light fuse roll.
    * @param proCanHelp - some circumstances do not allow
    *                     re-rolls to help with the result.
    * Returns true = can throw, false = cannot
    */
   public static boolean resolveBomb(GameFrame game, Player mole, boolean reThrow, boolean proCanHelp) {

      boolean th = false;

      // A light fuse roll fails only on a 1, and a re-throw roll fails on 1 to 3. For example, a
      // re-throw roll of 4 passes and a roll of 3 explodes.
      int fuseNumber = 1;

      if (reThrow) {
         fuseNumber = 3;

         game.logMessage("Re-throw bomb roll:", true);
      } else {
         game.logMessage("Light fuse roll:", true);
      }

      boolean passing = false;

      // whether a team re-roll may still be offered
      boolean pro = true;

      // Each pass makes one roll. A PRO success or a team re-roll leads back here for a fresh
      // roll, so the loop ends only on a pass or on a return.
      while(!passing) {

         int result = game.dice.roll();

         if (result <= fuseNumber) {

            game.logMessage("ROLL: " + result + "\nThe bomb explodes prematurely!", true);

            // check for PRO and offer it
            if (mole.skills.contains("pro") && !game.proUsed && proCanHelp) {

               switch(game.askChoice("Re-roll Result?",
                              mole.name + ": The bomb explodes prematurely!"
                              + "\n\nUse PRO to re-roll the result?")) {

                  case 0: {

                     game.proUsed = true;
                     // Once PRO has been spent, pro stays false for the rest of the loop, so a
                     // team re-roll is never offered after a PRO attempt, even if the PRO roll
                     // works and the next roll fails.
                     pro = false;

                     result = game.dice.roll();

                     game.luck.addSimpleRoll(4, result);

                     if(result >= 4) {

                        game.logMessage("PRO Roll(" + result + ") - PRO works!", true);
                     } else {
                        game.logMessage("PRO Roll(" + result + ") - PRO fails", true);
                        // A failed PRO roll ends the attempt and leaves th false. No team re-roll
                        // is offered.
                        return th; // he blew himself up
                     }
                     continue; // roll again
                  }

                  case 1:
                  case -1: {
                     pro = true;
                     break; // Don't use a PRO event!
                  }

                  default:
                     break;
               }
            }

            // BIG GUY players, and calls made with proCanHelp false, may never use a team re-roll
            // here.
            if(mole.skills.contains("big guy") || !proCanHelp) {
               pro = false;
            }

            // if result is still bad and the team has
            // rerolls left then offer one
            if(game.rerollCount(game.pitch.getTeam(mole.agility)) > 0 &&
                  !game.teamState.rerollUsed &&
                  pro &&
                  game.canUseReroll(game.pitch.getTeam(mole.agility))) {

               switch(game.askChoice("Re-roll Result?",
                              mole.name + ": The bomb explodes prematurely!"
                              + "\n\nUse a TEAM RE-ROLL to re-roll the result?")) {

                  case -1:
                  case 1:
                     return th; // don't re-roll result
                  case 0: {
                     // After the re-roll is spent, the switch falls out and the loop rolls again.
                     game.useTeamReroll(game.pitch.getTeam(mole.agility));
                     break;
                  }
                  default:
                     break;
               }
            } else {
               // no chances left!
               return th;
            }
         } else {

            if(reThrow) {
               game.logMessage("ROLL: " + result + "\nThe bomb can be re-thrown!", true);
            } else {
               game.logMessage("ROLL: " + result + "\nThe fuse is lit!", true);
            }

            // th becomes true only here, so every early return gives false.
            th = true;
            passing = true;
         }
      }

      return th;
   }
}
