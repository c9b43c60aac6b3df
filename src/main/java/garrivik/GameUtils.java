/*
 * Static helpers for a two-team, turn-based game played on a square grid. All of them share one
 * players map, keyed "1" to "16" for team 1 and "101" to "116" for team 2. One group turns roster
 * text and ini lookup tables into display players, fills HTML templates, and writes the .res, .xml
 * and .zip result files; the .res and .xml files can carry a CRC32 checksum built from the values
 * written. Another group resolves dice-driven rules through the Game object, offers PRO and team
 * re-rolls by dialog, and hands apothecary choices to an online opponent when needed. Static
 * fields hold per-game lookup counters, the game and turn clocks, and the last formatted times
 * shown in the window title.
 */
package garrivik;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JOptionPane;

/**
 * Every member is static and there is no instance state, so the clocks and caches below are shared
 * by every caller in the JVM.
 */
public class GameUtils implements Rules
{
	/**
	 * Wall-clock millis at which the game clock started, or 0 while it is not running.
	 * startGameTimer and restoreGameTimer set it only while it is 0. Elapsed game time and the
	 * formatted game time are both measured from it.
	 */
	private static long gameCount = 0;
	/**
	 * Wall-clock millis at the start of the current turn, set by resetTurnTimer. formatTurnTime
	 * measures the turn clock from this value.
	 */
	private static long turnCount = 0;
	/**
	 * Switches the turn-limit warning in formatTurnTime on or off. The turn clock itself keeps
	 * running either way.
	 */
	private static boolean enabled = true;
	/**
	 * Set once the warning for the current turn has fired, so it sounds only once per turn.
	 * resetTurnTimer clears it again.
	 */
	private static boolean turnLimitReached = false;
	/**
	 * Turn limit in whole minutes. formatTurnTime tests it for equality with the elapsed minutes,
	 * so with 4 the warning can fire anywhere from 4:00 to 4:59, and only if the title is
	 * refreshed during that minute.
	 */
	private static long limit = 4;
	/**
	 * Formatted game time captured by snapshotGameTime and returned by getSavedGameTime. It keeps
	 * its value until the next snapshot.
	 */
	private static String defaultHome = "";
	/**
	 * Game time string from the last updateWindowTitle call.
	 */
	private static String defaultAway = "";
	/**
	 * Turn time string from the last updateWindowTitle call.
	 */
	private static String lastLabel = "";
	/**
	 * Last ping in milliseconds. It is shown in the title only for games whose gameType is not 0.
	 */
	private static long pingMillis = 0;
	/**
	 * Per-game counters for icon numbering. Each game ID maps to a HashMap from base key to the
	 * last index used, as nextNumberedName keeps it.
	 */
	private static HashMap fieldCache = new HashMap();
	/**
	 * Per-game counters for portrait numbering, laid out like fieldCache. They are kept apart so
	 * icon and portrait sequences advance independently.
	 */
	private static HashMap emblemCache = new HashMap();
	
	public static boolean isEnabled() {return enabled;}
	
	public static void setEnabled(boolean set) {enabled = set;}
	
	/**
	 * Limit in minutes; see the limit field for when the warning actually fires.
	 */
	public static void setLimit(long lim) {limit = lim;}
	
	/**
	 * Empties the icon counters and drops the map. A second call finds null and returns at once.
	 */
	public static void clearFieldCache()
	{
		if (fieldCache == null)
		{
			return;
		}
		
		fieldCache.clear();
		fieldCache = null;
	}
	
	/**
	 * Does the same as clearFieldCache, for the portrait counters.
	 */
	public static void clearEmblemCache()
	{
		if (emblemCache == null)
		{
			return;
		}
		
		emblemCache.clear();
		emblemCache = null;
	}
	
	/**
	 * Replaces every occurrence of name with value. Each match is cut from its start up to the
	 * first '_' after its first character, so tags are expected to open and close with
	 * underscores. Example: html "a_CP_b", name "_CP_", value "3": the match starts at 1 and the
	 * closing '_' is at 4, giving "a" + "3" + "b" = "a3b".
	 */
	public static String replaceTag(String html, String name, String value)
	{
		String tmp = html;
		boolean keepGoing = true;
		int tmpX = 0;
		int tmpX2 = 0;
		
		while (keepGoing)
		{
			// The search starts again at index 0 after each replacement. The loop ends only once
			// name no longer occurs anywhere in the text.
			tmpX = tmp.indexOf(name);
			
			if (tmpX != -1)
			{
				// Got one
				tmpX2 = tmp.indexOf('_', tmpX + 1);
				// Rebuilds the text from three parts: what comes before the match, the value, and
				// everything after the closing underscore.
				tmp = (new StringBuffer(tmp.substring(0, tmpX)))
					.append(value)
					.append(tmp.substring(tmpX2 + 1))
					.toString();
			}
			else
			{
				keepGoing = false;
			}
		}
		
		return tmp;
	}

	/**
	 * Renders one copy of the rows template for each player of a team who has a positive casualty,
	 * completion, interception, touchdown or MVP count this game. Players come in shirt-number
	 * order, and the result is "" when nobody qualifies.
	 */
	public static String renderStatRows(String rows, int teamNum, HashMap team)
	{
		StringBuffer s = new StringBuffer("");
		int tmp = 0;
		Player tmpPlayer = null;
		String num = "NumTeam1";
		int start = 0;
		int end = 0;
		
		// Team 2 players are keyed 101 to 116. Any teamNum other than 2 therefore reads team 1's
		// keys, 1 to 16.
		start = (teamNum == 2) ? 100 : 0;
		end = 16;
		
		if (teamNum == 2)
		{
			num = "NumTeam2";
		}
		
		// For team 2 this walks keys 101 to 116. A missing key just skips that number.
		for (tmp = 1 + start; tmp <= end + start; tmp++)
		{
			// Go through in order from the team HashMap and see if this
			// one had any stats worth reporting...
			tmpPlayer = (Player)team.get(Integer.toString(tmp));
			
			// Only positive counts qualify here. The running totals such as passing and rushing
			// are handled by renderSecondaryRows.
			if (tmpPlayer != null &&
				(tmpPlayer.gameCasualties > 0 || tmpPlayer.gameCompletions > 0 ||
				tmpPlayer.gameInterceptions > 0 || tmpPlayer.gameInterceptions > 0 ||
				tmpPlayer.gameTouchdowns > 0 || tmpPlayer.gameMvps > 0))
			{
				// Player had at least some stats worth reporting!
				s.append(formatPlayerTemplate(rows, tmpPlayer));
			}
		}
		
		return s.toString();
	}
	
	/**
	 * Walks the players the same way as renderStatRows. Here a player qualifies on any nonzero
	 * passing, rushing, blocks or fouls total, so negative totals are listed too.
	 */
	public static String renderSecondaryRows(String rows, int teamNum, HashMap team)
	{
		StringBuffer s = new StringBuffer("");
		int tmp = 0;
		Player tmpPlayer = null;
		String num = "NumTeam1";
		int start = 0;
		int end = 0;
		
		start = (teamNum == 2) ? 100 : 0;
		end = 16;
		
		if (teamNum == 2)
		{
			num = "NumTeam2";
		}

		for (tmp = 1 + start; tmp <= end + start; tmp++)
		{
			// Go through in order from the team HashMap and see if this
			// one had any stats worth reporting...
			tmpPlayer = (Player)team.get(Integer.toString(tmp));
			
			// Tested with != 0 rather than > 0 because these totals can drop below zero.
			if (tmpPlayer != null &&
				(tmpPlayer.gamePassing != 0 || tmpPlayer.gameRushing != 0 ||
				tmpPlayer.gameBlocks != 0 || tmpPlayer.gameFouls != 0))
			{
				// Player had at least some stats worth reporting!
				s.append(formatPlayerTemplate(rows, tmpPlayer));
			}
		}

		return s.toString();
	}
	
	/**
	 * Builds an HTML block listing a team's seriously injured and dead players, in red for team 1
	 * and blue otherwise. The heading and the closing tags are written even when no player is
	 * listed.
	 */
	public static String renderSeriousInjuries(String html, int teamNum, HashMap team)
	{
		StringBuffer s = new StringBuffer("");
		int tmp = 0;
		Player tmpPlayer = null;
		String num = "NumTeam1";
		int start = 0;
		int end = 0;
		
		start = (teamNum == 2) ? 100 : 0;
		end = 16;
		
		if (teamNum == 2)
		{
			num = "NumTeam2";
		}

		if (teamNum == 1)
		{
			s.append("<FONT FACE=\"Arial\" COLOR=\"#ff0000\"><B>");
		}
		else
		{
			s.append("<FONT FACE=\"Arial\" COLOR=\"#0000ff\"><B>");
		}
		
		s.append("<P ALIGN=\"CENTER\">Serious Injuries:</P>");

		// Walks shirt numbers 1 to 16 (or 101 to 116), so the list comes out in number order.
		for (tmp = 1 + start; tmp <= end + start; tmp++)
		{
			// Go through in order from the team HashMap and see if this
			// one was seriously injured or killed...
			tmpPlayer = (Player)team.get(Integer.toString(tmp));
			
			if (tmpPlayer != null)
			{
				// A non-empty injuryName takes precedence. Such a player is shown with number,
				// name and injury text, even if injuryCode is 10.
				if (tmpPlayer.injuryName != null &&
					!(tmpPlayer.injuryName.equals("")))
				{
					// Player had a serious injury
					s.append("<P ALIGN=\"CENTER\">");
					s.append("(#");
					int tmpNum = tmpPlayer.id;
					// Team 2 ids carry the 100 offset, so id 107 is shown as #7.
					if (tmpNum >= 100) {tmpNum -= 100;}
					s.append(tmpNum);
					s.append(") ");
					s.append(tmpPlayer.name);
					s.append(" [");
					s.append(tmpPlayer.injuryName);
					s.append("]</P>");
				}
				else if (tmpPlayer.injuryCode == 10)
				{
					s.append("<P ALIGN=\"CENTER\">");
					s.append(tmpPlayer.name);
					s.append(" [DEAD]</P>");
				}					
			}
		}
		
		s.append("</B></FONT>");

		return s.toString();
	}
	
	/**
	 * Fills the per-player row template by replacing 13 underscore tags, where tags[i] receives
	 * vals2[i]. _SP_ gets the computed points; every other tag comes straight from the player's
	 * name, position or game totals.
	 */
	public static String formatPlayerTemplate(String html, Player tmpplayer)
	{
		String tags[] = {"_#_", "_NAME_", "_POS_", "_CP_", "_TD_", "_IN_",
			"_CS_", "_VP_", "_SP_", "_RUSH_", "_PASS_", "_BLOCKS_", "_FOULS_"
		};
		int tmp = 0;
		String vals[] = null;
		String valw[] = null;
		String vala[] = null;
		String valx[] = null;
		String valr[] = null;
		String valp[] = null;
		String valb[] = null;
		String vald[] = null;
		String valf[] = null;
		int sp = 0;
		
		// Shirt number shown in the template; ids of 100 and above lose the offset.
		tmp = tmpplayer.id; 
		if (tmp >= 100) {tmp -= 100;}
		// A decimal int string never contains "@", so the split always yields a one-element array
		// and index 0 holds the whole number text.
		valw = new String(Integer.toString(tmpplayer.gameCompletions)).split("@");
		vala = new String(Integer.toString(tmpplayer.gameTouchdowns)).split("@");
		valx = new String(Integer.toString(tmpplayer.gameInterceptions)).split("@");
		valr = new String(Integer.toString(tmpplayer.gameCasualties)).split("@");
		valp = new String(Integer.toString(tmpplayer.gameMvps)).split("@");
		vald = new String(Integer.toString(tmpplayer.gameRushing)).split("@");
		valb = new String(Integer.toString(tmpplayer.gamePassing)).split("@");
		vals = new String(Integer.toString(tmpplayer.gameBlocks)).split("@");
		valf = new String(Integer.toString(tmpplayer.gameFouls)).split("@");
	
		// Zero counts render as "&nbsp" so the cell shows blank; the computed points value is not
		// blanked and still shows "0".
		if (valw[0].equals("0")) {valw[0] = "&nbsp";}
		if (vala[0].equals("0")) {vala[0] = "&nbsp";}
		if (valx[0].equals("0")) {valx[0] = "&nbsp";}
		if (valr[0].equals("0")) {valr[0] = "&nbsp";}
		if (valp[0].equals("0")) {valp[0] = "&nbsp";}
		if (vald[0].equals("0")) {vald[0] = "&nbsp";}
		if (valb[0].equals("0")) {valb[0] = "&nbsp";}
		if (vals[0].equals("0")) {vals[0] = "&nbsp";}
		if (valf[0].equals("0")) {valf[0] = "&nbsp";}
		
		// skills is searched for an exact "star" element, and such players score 0. Everyone else
		// scores completions + 3×touchdowns + 2×interceptions + 2×casualties + 5×MVPs; for example
		// 2 completions, 1 touchdown and 1 MVP give 2 + 3 + 5 = 10.
		if (!tmpplayer.skills.contains("star"))
		{
			sp = tmpplayer.gameCompletions + tmpplayer.gameTouchdowns*3 + tmpplayer.gameInterceptions*2 + tmpplayer.gameCasualties*2
				+ tmpplayer.gameMvps*5;
		}
		else
		{
			sp = 0;
		}
		
		// Must stay in the same order as tags. Adding an entry to one array without the other
		// shifts every later value onto the wrong tag.
		String vals2[] = {
			Integer.toString(tmp),
			tmpplayer.name,
			tmpplayer.position,
			valw[0],
			vala[0],
			valx[0],
			valr[0],
			valp[0],
			Integer.toString(sp),
			vald[0],
			valb[0],
			vals[0],
			valf[0]
		};
		
		String tmpS = html;
		
		// Tags missing from the template are skipped, so a template may use any subset of them.
		for (tmp = 0; tmp < tags.length; tmp++)
		{
			if (tmpS.indexOf(tags[tmp]) != -1)
			{
				tmpS = replaceTag(tmpS, tags[tmp], vals2[tmp]);
			}
		}

		return tmpS;
	}

	/**
	 * Builds a display copy of a roster player. It returns null for an empty slot (name "&nbsp"),
	 * so callers must check the result. The per-game maps are created on first use for each gameID
	 * and are reused by later players of the same game.
	 */
	public static Player copyPlayerForTeam(
		String gameID, Player player, HashMap posMap, HashMap skinMap, HashMap sizeMap,
		boolean opTeam, boolean htmlReplay)
	{
		// Fetches this game's icon counters, creating and storing an empty map the first time the
		// game ID is seen.
		HashMap posCount = null;
		
		if (!(fieldCache.containsKey(gameID)))
		{
			posCount = new HashMap();
			fieldCache.put(gameID, posCount);
		}
		else
		{
			posCount = (HashMap)(fieldCache.get(gameID));
		}

		HashMap posMapCache = null;

		// Does the same for the portrait counters. Keeping them separate lets portraits and icons
		// number independently.
		if (!(emblemCache.containsKey(gameID)))
		{
			posMapCache = new HashMap();
			emblemCache.put(gameID, posMapCache);
		}
		else
		{
			posMapCache = (HashMap)(emblemCache.get(gameID));
		}

		Player p = new Player();
		int tmp = 0;
		String list = null;
		String tmpS = null;

		// Start with the numbering
		p.id = player.id;

		// and the player's name
		p.name = player.name;

		// Drops a leading experience level such as "Rookie " so only the role name is used in the
		// lookups.
		list = player.role;
		list = stripLevelPrefix(list);
		p.role = list;
		
		// The upper-case role is the key for every lookup below. gameID is passed where the
		// helpers expect a race, so the same string picks the race bucket in each table and also
		// keys the counters.
		list = p.role.toUpperCase(); 
		p.positionType = getPlayerTypeId(gameID, list);
		
		// Resolved through the race bucket, then the BIG GUYS bucket, then a split of the key. The
		// result is null when posMap has no match or is null.
		p.positionMapping = lookupWithBigGuysFallback(gameID, list, posMap);
		
		// No icon is chosen for the opposing team, so only the own team's icon counters advance.
		if (opTeam)
		{
			p.icon = null;
		}
		else
		{
			// Each call takes the next numbered icon for this role. Two linemen of one game get
			// LINEMAN1 and then LINEMAN2, wrapping back to 1 when the table runs out.
			p.icon = nextNumberedName(gameID, list, skinMap, posCount);
		}

		// getPositionName returns "" for ids it has no name for, such as 199 or 51. In that case
		// the raw role text is shown instead.
		p.position = getPositionName(p.positionType);
		
		if (p.position.equals(""))
		{
			p.position = p.role;
		}
		
		// Look up a picture for the position
		list = nextNumberedName(gameID, list, sizeMap, posMapCache);
		
		if (list == null)
		{
			p.portrait = getPicturePath(p.positionType);
		}
		else
		{
			// Table entries are file names relative to ./pics/.
			p.portrait = (new StringBuffer("./pics/")).append(list).toString();
		}

		p.movement = player.movement;
		p.strength = player.strength;
		p.agility = player.agility;

		p.armour = player.armour;
		p.rosterAgility = player.rosterAgility;

		// Skill text from the roster cell. An empty cell may hold "&nbsp" or "&nbsp;", and both
		// are treated as no skills.
		list = player.skillText;

		if (list != null &&
			!list.equals("") && !list.equals("&nbsp") && !list.equals("&nbsp;"))
		{
			// The lower-cased text feeds the skills list and stat gains. trophies and inventory
			// get the original text, so their case is kept.
			list = list.toLowerCase();
			parseSkillList(p, list, htmlReplay);
			parseAbilityList(p, player.skillText);
			parseRegularSkills(p, player.skillText);

			// A ball & chain player, or type 59 (named "Death Roller" by getPositionName), also
			// gets "no hands", even if the player already had it.
			if (p.skills.contains("ball & chain") || p.positionType == 59)
			{
				p.skills.addElement("no hands");
			}
		}

		// injuries must not be null. splitSkills lowercases entries and drops "&nbsp" ones, so an
		// "m" or "d" entry marks a missed game, and "d" also marks death.
		Vector starList = splitSkills(player.rosterInjuries);
		
		// An m or d entry sets injuryCode 2 and isUnavailable; with no such entry injuryCode is 0.
		if (starList.contains("M") ||
			starList.contains("m") ||
			starList.contains("D") ||
			starList.contains("d")
		   )
		{
			p.injuryCode = 2;
			p.isUnavailable = true;
			
			if (starList.contains("D") || starList.contains("d"))
			{
				p.isDead = true; 
			}
		}
		else
		{
			p.injuryCode = 0;
		}

		// Each injury entry counts once, under the first rule it meets. Any n makes it a niggle;
		// otherwise -ma, -st, -ag or -av counts a characteristic loss. Entries are already lower
		// case, so they are upper-cased before the stat tests.
		for (Enumeration enumeration = starList.elements();
			enumeration.hasMoreElements();)
		{
			tmpS = (String)(enumeration.nextElement());
			
			if (tmpS.indexOf("n") != -1 || tmpS.indexOf("N") != -1)
			{
				p.niggles++;
			}
			else if (tmpS.toUpperCase().indexOf("-MA") != -1)
			{
				p.movementLosses++;
			}
			else if (tmpS.toUpperCase().indexOf("-ST") != -1)
			{
				p.strengthLosses++;
			}
			else if (tmpS.toUpperCase().indexOf("-AG") != -1)
			{
				p.agilityLosses++;
			}
			else if (tmpS.toUpperCase().indexOf("-AV") != -1)
			{
				p.armourLosses++;
			}
		}
		
		starList.clear();
		starList = null;

		list = null;

		// Career totals are copied unchanged. The per-game counters keep their Player defaults.
		p.completions = player.completions;
		p.touchdowns = player.touchdowns;

		p.interceptions = player.interceptions;
		p.casualties = player.casualties;
		p.mvps = player.mvps;
		
		p.spp = player.spp;

		// Value text may end in K or k, meaning thousands. The marker is cut at its last
		// occurrence before parsing.
		list = player.value;
		
		// Value given in thousands, e.g. "50K"
		if (list != null)
		{
			tmp = list.lastIndexOf("K");
			
			if (tmp == -1)
			{
				tmp = list.lastIndexOf("k");
			}
			
			if (tmp != -1)
			{
				list = list.substring(0, tmp);
			}

			try
			{
				// Numbers below 1000 are read as thousands: "50K" gives 50 and then 50000, while
				// "150000" is kept as is. Text that does not parse leaves valueGold at its
				// default.
				p.valueGold = Integer.parseInt(list.trim());
				
				if (p.valueGold < 1000)
				{
					p.valueGold *= 1000;
				}
			}
			catch (Exception e)
			{
				// Leave the value unset if it can't be read.
			}
		}

		// This check comes last, so an empty slot has already advanced the icon and portrait
		// counters above before it is dropped.
		if (p.name.equals("&nbsp") || p.name.equals("&nbsp;"))
		{
			// Empty roster slot
			p = null;
		}
		
		return p; 
	}
	
	/**
	 * Strips one experience-level word and the single character after it: "Rookie Lineman" gives
	 * "Lineman" and "Veteran Blitzer" gives "Blitzer". Text starting "Star Player" is left alone.
	 * s must not be null.
	 */
	public static String stripLevelPrefix(String s)
	{
		if (s.startsWith("Rookie"))
		{
			s = s.substring(7);
		}
		else if (s.startsWith("Experienced"))
		{
			s = s.substring(12);
		}
		else if (s.startsWith("Veteran"))
		{
			s = s.substring(8);
		}
		else if (s.startsWith("Star") && !s.startsWith("Star Player"))
		{
			s = s.substring(5);
		}
		else if (s.startsWith("Peaked"))
		{
			s = s.substring(7);
		}
		
		return s;		
	}
	
	/**
	 * Splits on commas and counts "+ma"/"+mv", "+st", "+ag" and "+av". In html2Mode, "+" entries
	 * are counted but not added to skills. A trailing comma adds an empty entry.
	 */
	public static void parseSkillList(Player p, String s, boolean html2Mode)
	{
		int last = 0;
		int tmp = 0;
		String strtmp = "";
		
		// Walks the comma-separated entries. Each one is lower-cased and trimmed before the tests.
		while ((tmp = s.indexOf(",", last)) > -1)
		{
			strtmp = s.substring(last, tmp).toLowerCase().trim();
			
			// Both "+ma" and "+mv" count as a movement gain. A stat entry is counted whether or
			// not it is also kept as a skill.
			if (strtmp.equals("+ma") || strtmp.equals("+mv"))
			{
				p.movementGains++;
			}
			else if (strtmp.equals("+st"))
			{
				p.strengthGains++;
			}
			else if (strtmp.equals("+ag"))
			{
				p.agilityGains++;
			}
			else if (strtmp.equals("+av"))
			{
				p.armourGains++;
			}

			// Example "+ma, block": with html2Mode the skills get only "block"; without it they
			// get "+ma" and "block". Either way movementGains rises by 1.
			if (!html2Mode || !strtmp.startsWith("+"))
			{
				p.skills.addElement(strtmp);
			}
			
			last = tmp + 1;
		}

		// The text after the last comma goes through the same tests, so an empty input still adds
		// one "" skill.
		strtmp = s.substring(last).toLowerCase().trim();
		
		if (strtmp.equals("+ma") || strtmp.equals("+mv"))
		{
			p.movementGains++;
		}
		else if (strtmp.equals("+st"))
		{
			p.strengthGains++;
		}
		else if (strtmp.equals("+ag"))
		{
			p.agilityGains++;
		}
		else if (strtmp.equals("+av"))
		{
			p.armourGains++;
		}
		
		if (!html2Mode || !strtmp.startsWith("+"))
		{
			p.skills.addElement(strtmp);
		}
	}
	
	/**
	 * Copies every comma-separated entry into trophies, trimmed but with its case kept. "+" gains
	 * and empty entries are included.
	 */
	public static void parseAbilityList(Player p, String s)
	{
		int last = 0;
		int tmp = 0;
		String strtmp = "";
		
		while ((tmp = s.indexOf(",", last)) > -1)
		{
			strtmp = s.substring(last, tmp).trim();
			p.trophies.addElement(strtmp);
			last = tmp + 1;
		}

		strtmp = s.substring(last).trim();
		p.trophies.addElement(strtmp);
	}
	
	/**
	 * Works like parseAbilityList but fills inventory, and skips every entry that starts with "+".
	 */
	public static void parseRegularSkills(Player p, String s)
	{
		int last = 0;
		int tmp = 0;
		String strtmp = "";
		
		while ((tmp = s.indexOf(",", last)) > -1)
		{
			strtmp = s.substring(last, tmp).trim();
			
			if (strtmp.startsWith("+"))
			{
				last = tmp + 1;
				continue;
			}
			
			p.inventory.addElement(strtmp);
			last = tmp + 1;
		}

		strtmp = s.substring(last).trim();
		
		if (strtmp.startsWith("+"))
		{
			return;
		}
		p.inventory.addElement(strtmp);
	}

	/**
	 * Splits a comma list into trimmed, lower-case entries and drops any entry that contains
	 * "nbsp". For example "M, -MA, &nbsp" gives ["m", "-ma"]. list must not be null.
	 */
	public static Vector splitSkills(String list)
	{
		int lastPos = 0;
		int tmp = 0;
		Vector v = null;
		String s = "";

		// Initial capacity 3, growing by one slot at a time.
		v = new Vector(3, 1);
		
		while ((tmp = list.indexOf(",", lastPos)) > -1)
		{
			s = list.substring(lastPos, tmp).toLowerCase().trim();
			
			if (s != null && s.indexOf("nbsp") == -1)
			{
				v.addElement(s);
			}
			lastPos = tmp + 1;
		}
		
		s = list.substring(lastPos).toLowerCase().trim();			

		if (s != null && s.indexOf("nbsp") == -1)
		{
			v.addElement(s);
		}
		
		return v;
	}

	/**
	 * Maps a player type id to its picture path under ./pics/. Ids 43 and 66 share one picture and
	 * 199 has its own unknown-type picture; any unlisted id, such as 4 or anything above 77 other
	 * than 199, gives "".
	 */
	public static String getPicturePath(int i)
	{				
		switch (i)
		{				
			case 0:
				return "./pics/hLineman.gif";
			case 1:
				return "./pics/hBlitzer.gif";
			case 2:
				return "./pics/hThrower.gif";
			case 3:
				return "./pics/hCatcher.gif";
			case 5:
				return "./pics/oLineman.gif";
			case 6:
				return "./pics/oBlack.gif";
			case 7:
				return "./pics/oThrower.gif";
			case 8:
				return "./pics/oBlitzer.gif";
			case 9:
				return "./pics/weLineman.gif";
			case 10:
				return "./pics/weWardancer.gif";
			case 11:
				return "./pics/weThrower.gif";
			case 12:
				return "./pics/weCatcher.gif";
			case 13:
				return "./pics/heLineman.gif";
			case 14:
				return "./pics/heLion.gif";
			case 15:
				return "./pics/hePhoenix.gif";
			case 16:
				return "./pics/heDragon.gif";
			case 17:
				return "./pics/skLineman.gif";
			case 18:
				return "./pics/skStorm.gif";
			case 19:
				return "./pics/skThrower.gif";
			case 20:
				return "./pics/skGutter.gif";
			case 21:
				return "./pics/dwLongbeard.gif";
			case 22:
				return "./pics/dwSlayer.gif";
			case 23:
				return "./pics/dwBlitzer.gif";
			case 24:
				return "./pics/dwRunner.gif";
			case 25:
				return "./pics/deLineman.gif";
			case 26:
				return "./pics/deWitch.gif";
			case 27:
				return "./pics/deBlitzer.gif";
			case 28:
				return "./pics/deThrower.gif";
			case 29:
				return "./pics/unSkeleton.gif";
			case 30:
				return "./pics/unZombie.gif";
			case 31:
				return "./pics/unGhoul.gif";
			case 32:
				return "./pics/unWight.gif";
			case 33:
				return "./pics/unMummy.gif";
			case 34:
				return "./pics/noLineman.gif";
			case 35:
				return "./pics/noBlitzer.gif";
			case 36:
				return "./pics/noThrower.gif";
			case 37:
				return "./pics/noCatcher.gif";
			case 38:
				return "./pics/chBeastman.gif";
			case 39:
				return "./pics/chWarrior.gif";
			case 40:
				return "./pics/cdBlocker.gif";
			case 41:
				return "./pics/cdHobgob.gif";
			case 42:
				return "./pics/goGob.gif";
			case 43:
				return "./pics/haHalf.gif";
			case 44:
				return "./pics/amThrower.gif";
			case 45:
				return "./pics/amCatcher.gif";
			case 46:
				return "./pics/amBlitzer.gif";
			case 47:
				return "./pics/amLineman.gif";
			case 48:
				return "./pics/lmSkink.gif";
			case 49:
				return "./pics/lmSaurus.gif";
			case 50:
				return "./pics/kmGuardian.gif";
			case 51:
				return "./pics/kmMummy.gif";
			case 52:
				return "./pics/kmSkeleton.gif";
			case 53:
				return "./pics/unVampire.gif";
			case 54:
				return "./pics/oOgre.gif";
			case 55:
				return "./pics/goTroll.gif";
			case 56:
				return "./pics/skRatOgre.gif";
			case 57:
				return "./pics/chMinotaur.gif";
			case 58:
				return "./pics/cdBull.gif";
			case 59:
				return "./pics/dwDeathRoller.gif";
			case 60:
				return "./pics/haTreeman.gif";
			case 61:
				return "./pics/lmKroxigor.gif";
			case 62:
				return "./pics/nkWerewolf.gif";
			case 63:
				return "./pics/nkFleshGolem.gif";
			case 64:
				return "./pics/rtBeast.gif";
			case 65:
				return "./pics/rtRotter.gif";
			case 66:
				return "./pics/haHalf.gif";
			case 67:
				return "./pics/khBlitzRa.gif";
			case 68:
				return "./pics/khThrowRa.gif";
			case 69:
				return "./pics/khMummy.gif";
			case 70:
				return "./pics/khSkeleton.gif";
			case 71:
				return "./pics/skSnots.gif";
			case 72:
				return "./pics/vaLord.gif";
			case 73:
				return "./pics/vaThrall.gif";
			case 74:
				return "./pics/vaVampire.gif";
			case 75:
				return "./pics/goFanatic.gif";
			case 76:
				return "./pics/goPogo.gif";
			case 77:
				return "./pics/goBomber.gif";
			case 199:
				return "./pics/unknownType.gif";
			default:
				return "";
		}
	}

	/**
	 * Display name for a type id. Several ids share a name (42 and 76, 53 and 74). Ids 4, 51, 52,
	 * 199 and any other unlisted id give "", which callers treat as no name.
	 */
	public static String getPositionName(int i)
	{
		switch (i)
		{
			case 0:
				return "Human Lineman";
			case 1:
				return "Human Blitzer";
			case 2:
				return "Human Thrower";
			case 3:
				return "Human Catcher";
			case 5:
				return "Orc Lineman";
			case 6:
				return "Black Orc";
			case 7:
				return "Orc Thrower";
			case 8:
				return "Orc Blitzer";
			case 9:
				return "Wood Elf Lineman";
			case 10:
				return "Wood Elf Blitzer";
			case 11:
				return "Wood Elf Thrower";
			case 12:
				return "Wood Elf Catcher";
			case 13:
				return "High Elf Lineman";
			case 14:
				return "Lion Warrior";
			case 15:
				return "Phoenix Warrior";
			case 16:
				return "Dragon Warrior";
			case 17:
				return "Skaven Lineman";
			case 18:
				return "Storm Vermin";
			case 19:
				return "Skaven Thrower";
			case 20:
				return "Gutter Runner";
			case 21:
				return "Dwarf Longbeard";
			case 22:
				return "Troll Slayer";
			case 23:
				return "Dwarf Blitzer";
			case 24:
				return "Dwarf Runner";
			case 25:
				return "Dark Elf Lineman";
			case 26:
				return "Witch Elf";
			case 27:
				return "Dark Elf Blitzer";
			case 28:
				return "Dark Elf Thrower";
			case 29:
				return "Skeleton";
			case 30:
				return "Zombie";
			case 31:
				return "Ghoul";
			case 32:
				return "Wight";
			case 33:
				return "Mummy";
			case 34:
				return "Norse Lineman";
			case 35:
				return "Norse Blitzer";
			case 36:
				return "Norse Thrower";
			case 37:
				return "Norse Catcher";
			case 38:
				return "Chaos Beastman";
			case 39:
				return "Chaos Warrior";
			case 40:
				return "Chaos Dwarf";
			case 41:
				return "Chaos Hobgoblin";
			case 42:
			case 76:
				return "Goblin";
			case 43:
				return "Halfling";
			case 44:
				return "Amazon Thrower";
			case 45:
				return "Amazon Catcher";
			case 46:
				return "Amazon Blitzer";
			case 47:
				return "Amazon Linewoman";
			case 48:
				return "Lizardman Skink";
			case 49:
				return "Lizardman Saurus";
			case 50:
				return "Khemrian Guardian";
			case 53:
			case 74:
				return "Vampire";
			case 54:
				return "Ogre";
			case 55:
				return "Troll";
			case 56:
				return "Rat Ogre";
			case 57:
				return "Minotaur";
			case 58:
				return "Bull Centaur";
			case 59:
				return "Death Roller";
			case 60:
				return "Treeman";
			case 61:
				return "Lizardman Kroxigor";
			case 62:
				return "Werewolf";
			case 63:
				return "Flesh Golem";
			case 64:
				return "Beast";
			case 65:
				return "Rotter";
			case 66:
				return "Chaos Halfling";
			case 67:
				return "Khemrian Blitz-Ra";
			case 68:
				return "Khemrian Thro-Ra";
			case 69:
				return "Khemrian Mummy";
			case 70:
				return "Khemrian Skeleton";
			case 71:
				return "Snotling";
			case 72:
				return "Vampire Lord";
			case 73:
				return "Vampire Thrall";
			case 75:
				return "Goblin Fanatic";
			case 77:
				return "Goblin Bombardier";
			default:
				return "";
		}
	}

	/*
	* Position ids and lookups in the nested name tables.
	*/
	
	/**
	* Converts the name of a player to the corresponding type id according to its position.
	* @param position the position name of the player.
	* @returns a integer corresponding to the type id.
	*/
	public static int getPositionId(String position) {
		
		// Tests run top to bottom, ignoring case, and the first match decides. An alias listed in
		// two branches therefore gets the earlier branch's id, and anything unmatched gives 199.
		if (position.equalsIgnoreCase("HUMAN THROWER")) return 2;	
		else if (position.equalsIgnoreCase("HUMAN CATCHER")) return 3;	
		else if (position.equalsIgnoreCase("HUMAN BLITZER")) return 1;	
		else if (position.equalsIgnoreCase("HUMAN LINEMAN")) return 0;
		else if (position.equalsIgnoreCase("NORSE THROWER")) return 36;	
		else if (position.equalsIgnoreCase("NORSE CATCHER")) return 37;	
		else if (position.equalsIgnoreCase("NORSE BLITZER")) return 35;	
		else if (position.equalsIgnoreCase("NORSE LINEMAN")) return 34;
		else if (position.equalsIgnoreCase("ORC THROWER")) return 7;
		else if (position.equalsIgnoreCase("ORC BLACK ORC") || position.equalsIgnoreCase("ORC BLACK ORC BLOCKER")
			|| position.equalsIgnoreCase("BLACK ORC BLOCKER") || position.equalsIgnoreCase("BLACK ORC")) 
			return 6;
		else if (position.equalsIgnoreCase("ORC BLITZER")) return 8;
		else if (position.equalsIgnoreCase("ORC LINEMAN")) return 5;
		else if (position.equalsIgnoreCase("UNDEAD VAMPIRE") || position.equalsIgnoreCase("VAMPIRE")) return 53;
		else if (position.equalsIgnoreCase("UNDEAD MUMMY") || position.equalsIgnoreCase("MUMMY")) return 33;
		else if (position.equalsIgnoreCase("UNDEAD WIGHT") || position.equalsIgnoreCase("WIGHT")
			|| position.equalsIgnoreCase("NECRO WIGHT") || position.equalsIgnoreCase("NECROMANTIC WIGHT"))
			return 32;
		else if (position.equalsIgnoreCase("UNDEAD GHOUL") || position.equalsIgnoreCase("GHOUL")
			|| position.equalsIgnoreCase("NECRO GHOUL") || position.equalsIgnoreCase("NECROMANTIC GHOUL"))
			return 31;
		else if (position.equalsIgnoreCase("UNDEAD ZOMBIE") || position.equalsIgnoreCase("ZOMBIE")
			 || position.equalsIgnoreCase("NECRO ZOMBIE") || position.equalsIgnoreCase("NECROMANTIC ZOMBIE"))
			return 30;
		else if (position.equalsIgnoreCase("UNDEAD SKELETON") || position.equalsIgnoreCase("SKELETON"))
			return 29;
		else if (position.equalsIgnoreCase("DWARF BLITZER")) return 23;
		else if (position.equalsIgnoreCase("DWARF TROLL SLAYER") || position.equalsIgnoreCase("DWARF SLAYER")
			 || position.equalsIgnoreCase("TROLL SLAYER")) 
			return 22;
		else if (position.equalsIgnoreCase("DWARF RUNNER")) return 24;
		else if (position.equalsIgnoreCase("DWARF LONGBEARD") || position.equalsIgnoreCase("LONGBEARD")) 
			return 21;
		else if (position.equalsIgnoreCase("SKAVEN THROWER")) return 19;
		else if (position.equalsIgnoreCase("SKAVEN STORM VERMIN") || position.equalsIgnoreCase("SKAVEN STORM")
			 || position.equalsIgnoreCase("STORM VERMIN")) 
			return 18;
		else if (position.equalsIgnoreCase("SKAVEN RUNNER") || position.equalsIgnoreCase("SKAVEN GUTTER RUNNER"))
			return 20;
		else if (position.equalsIgnoreCase("SKAVEN LINEMAN")) return 17;
		else if (position.equalsIgnoreCase("HIGH ELF LION WARRIOR") || position.equalsIgnoreCase("HIGH ELF THROWER")
			 || position.equalsIgnoreCase("LION WARRIOR"))
			return 14;
		else if (position.equalsIgnoreCase("HIGH ELF DRAGON WARRIOR") || position.equalsIgnoreCase("HIGH ELF BLITZER")
			 || position.equalsIgnoreCase("DRAGON WARRIOR"))
			return 16;
		else if (position.equalsIgnoreCase("HIGH ELF PHOENIX WARRIOR") || position.equalsIgnoreCase("HIGH ELF CATCHER")
			 || position.equalsIgnoreCase("PHOENIX WARRIOR"))
			return 15;
		else if (position.equalsIgnoreCase("HIGH ELF LINEMAN")) return 13;
		else if (position.equalsIgnoreCase("DARK ELF THROWER")) return 28;
		else if (position.equalsIgnoreCase("DARK ELF WITCH") || position.equalsIgnoreCase("DARK ELF WITCH ELF")
			 || position.equalsIgnoreCase("WITCH ELF"))
			return 26;
		else if (position.equalsIgnoreCase("DARK ELF BLITZER")) return 27;
		else if (position.equalsIgnoreCase("DARK ELF LINEMAN")) return 25;
		else if (position.equalsIgnoreCase("WOOD ELF THROWER")) return 11;
		else if (position.equalsIgnoreCase("WOOD ELF WARDANCER") || position.equalsIgnoreCase("WARDANCER"))
			return 10;
		else if (position.equalsIgnoreCase("WOOD ELF CATCHER")) return 12;
		else if (position.equalsIgnoreCase("WOOD ELF LINEMAN")) return 9;
		else if (position.equalsIgnoreCase("CHAOS BEASTMAN") || position.equalsIgnoreCase("BEASTMAN")) return 38;
		else if (position.equalsIgnoreCase("CHAOS WARRIOR")) return 39;
		else if (position.equalsIgnoreCase("CHAOS DWARF BLOCKER")) return 40;
		else if (position.equalsIgnoreCase("CHAOS DWARF HOBGOBLIN") || position.equalsIgnoreCase("HOBGOBLIN")) 
			return 41;
		else if (position.equalsIgnoreCase("GOBLIN GOBLIN") || position.equalsIgnoreCase("GOBLIN")) return 42;
		else if (position.equalsIgnoreCase("GOBLIN FANATIC") || position.equalsIgnoreCase("FANATIC")) return 75;
		else if (position.equalsIgnoreCase("GOBLIN POGO") || position.equalsIgnoreCase("GOBLIN POGO STICK"))
			return 76;
		else if (position.equalsIgnoreCase("GOBLIN BOMB") || position.equalsIgnoreCase("GOBLIN BOMBARDIER"))
			return 77;
		else if (position.equalsIgnoreCase("HALFLING HALFLING") || position.equalsIgnoreCase("HALFLING"))
			return 43; 
		else if (position.equalsIgnoreCase("CHAOS HALFLING")) return 43;
		else if (position.equalsIgnoreCase("AMAZON THROWER")) return 44;
		else if (position.equalsIgnoreCase("AMAZON CATCHER")) return 45;
		else if (position.equalsIgnoreCase("AMAZON BLITZER")) return 46;
		else if (position.equalsIgnoreCase("AMAZON LINEWOMAN") || position.equalsIgnoreCase("AMAZON LINEMAN") 
			 || position.equalsIgnoreCase("AMAZON LINEPERSON")) return 47;
		else if (position.equalsIgnoreCase("LIZARDMAN SKINK") || position.equalsIgnoreCase("LIZARDMEN SKINK"))
			return 48;
		else if (position.equalsIgnoreCase("LIZARDMAN SAURUS") || position.equalsIgnoreCase("LIZARDMEN SAURUS"))
			return 49;
		else if (position.equalsIgnoreCase("LIZARDMAN KROXIGOR") 
			 || position.equalsIgnoreCase("LIZARDMEN KROXIGOR")) return 61;
		else if (position.equalsIgnoreCase("KHEMRIAN GUARDIAN") || position.equalsIgnoreCase("KHEMRIAN TOMB GUARDIAN")
			 || position.equalsIgnoreCase("TOMB GUARDIAN")) return 50;
		else if (position.equalsIgnoreCase("KHEMRIAN MUMMY")) return 69;
		else if (position.equalsIgnoreCase("KHEMRIAN SKELETON")) return 70;
		else if (position.equalsIgnoreCase("NURGLE BEAST") || position.equalsIgnoreCase("NURGLE'S BEAST")) return 64;
		else if (position.equalsIgnoreCase("NURGLE ROTTER") || position.equalsIgnoreCase("NURGLE'S ROTTER")) return 65;
		else if (position.equalsIgnoreCase("NURGLE BEASTMAN") 
			 || position.equalsIgnoreCase("NURGLE'S BEASTMAN")) return 38;
		else if (position.equalsIgnoreCase("NECRO WEREWOLF")
			 || position.equalsIgnoreCase("NECROMANTIC WEREWOLF")) return 62;
		else if (position.equalsIgnoreCase("NECRO FLESH GOLEM")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 63;
		else if (position.equalsIgnoreCase("NECRO WIGHT")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 32;
		else if (position.equalsIgnoreCase("NECRO GHOUL")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 31;
		else if (position.equalsIgnoreCase("NECRO ZOMBIE")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 30;
		else if (position.equalsIgnoreCase("VAMPIRE LORD")) return 72;
		else if (position.equalsIgnoreCase("VAMPIRE THRALL")) return 73;
		else if (position.equalsIgnoreCase("VAMPIRE")) return 53;
		else if (position.equalsIgnoreCase("OGRE")) return 54;
		else if (position.equalsIgnoreCase("TROLL")) return 55;
		else if (position.equalsIgnoreCase("RAT OGRE") || position.equalsIgnoreCase("RATOGRE")) return 56;
		else if (position.equalsIgnoreCase("MINOTAUR")) return 57;
		else if (position.equalsIgnoreCase("BULL CENTAUR") || position.equalsIgnoreCase("BULLCENTAUR")) return 58;
		else if (position.equalsIgnoreCase("DEATH ROLLER") || position.equalsIgnoreCase("DEATHROLLER")) return 59;
		else if (position.equalsIgnoreCase("TREEMAN")) return 60;
		else if (position.equalsIgnoreCase("KROXIGOR")) return 61;
		else return 199;	
	}
	
	/** Key of the shared bucket that is searched when the race bucket has no entry. */
	private static final String BIG_GUYS = "BIG GUYS";

	/**
	* Looks up an entry in the race bucket, falling back to the Big Guys bucket and then
	* to a lookup that splits the key into bucket and entry.
	* @param race - the qualifying race or position name.
	* @param key - the lookup key.
	* @param table - the nested table being queried (race -> key -> value).
	* @return the matching value, or null when nothing matches.
	*/
	public static String lookupWithBigGuysFallback(String race, String key, HashMap table) {
		// Example: race "ORC" with key "BLITZER" tries table["ORC"]["BLITZER"], then table["BIG
		// GUYS"]["BLITZER"], then lookupSplitKey("BLITZER"), which reads
		// table["BLITZER"]["BLITZER"].
		if (table == null) return null;
		HashMap inRace = (HashMap)table.get(race);
		// A race with no bucket of its own is searched as an empty one, so the Big Guys bucket and
		// the split-key lookup are still tried.
		if (inRace == null) inRace = new HashMap();
		String code = (String)inRace.get(key);
		if (code != null) return code;
		HashMap big = (HashMap)table.get(BIG_GUYS);
		if (big != null) code = (String)big.get(key);
		if (code != null) return code;
		return lookupSplitKey(key, table);
	}

	/**
	* Splits the key at its first (or, failing that, second) space: the left part names the
	* bucket, the rest is the entry key. A key without a space is looked up in its own bucket.
	* @param key - the full key.
	* @param table - the nested hash table to query.
	* @return the matching value, or null when no bucket gives a match.
	*/
	public static String lookupSplitKey(String key, HashMap table) {
		// Example "WOOD ELF LINEMAN": bucket "WOOD" is tried first; if it is missing, bucket "WOOD
		// ELF" is searched for entry "LINEMAN". "OGRE" has no space and reads
		// table["OGRE"]["OGRE"].
		int separator = key.indexOf(' ');
		if (separator == -1) {
			HashMap inner = (HashMap)table.get(key);
			if (inner == null) return null;
			return (String)inner.get(key);
		} else {
			// If the first word is no bucket, try the first two words.
			HashMap inner = (HashMap)table.get(key.substring(0, separator));
			if (inner == null) {
				int fallbackSep = key.indexOf(' ', separator + 1);
				// A key with a single space whose first word names no bucket has no two-word
				// bucket to try.
				if (fallbackSep == -1) return null;	
				inner = (HashMap)table.get(key.substring(0, fallbackSep));
				if (inner == null) return null;
				separator = fallbackSep;
			}
			// separator now points at the space that ends whichever bucket name matched, so the
			// rest of the key is the entry.
			return (String)inner.get(key.substring(separator + 1));
		}
	}

	/**
	* Fetches the next numbered entry (key1, key2, ...) from the race bucket, falling back to
	* the Big Guys bucket and then to a lookup that splits the key into bucket and entry.
	* Indices start at 1 and wrap back to 1 when the next number is missing.
	* @param race - the qualifying race or position name.
	* @param key - the base key.
	* @param table - the nested numbered table being queried.
	* @param counts - lookup state holding the last index used per key.
	* @return the next numbered entry, or null when the table has no match.
	*/
	public static String nextNumberedName(String race, String key, HashMap table, HashMap counts) {
		// Entries are numbered KEY1, KEY2 and so on, as loadIcons and loadPortraits store them.
		// The counters are strings in counts, keyed by the base key. Example: the first call for
		// "LINEMAN" stores "1" and looks up LINEMAN1; the next stores "2" and looks up LINEMAN2;
		// if LINEMAN2 is missing it falls back to LINEMAN1 and resets the counter to "1".
		if (table == null) return null;
		HashMap inRace = (HashMap)table.get(race);
		if (inRace == null) inRace = new HashMap();
		String code;
		int idx;
		// The counter advances on every call, whether or not an entry is found.
		if (!counts.containsKey(key)) {
			counts.put(key, Integer.toString(1));
			idx = 1;
		} else {
			idx = Integer.parseInt( (String)counts.get(key) ) + 1;
			counts.put(key, Integer.toString(idx));
		}
		code = (String)inRace.get( key + Integer.toString(idx) );
		if (code == null && idx > 1) {
			// Wrap around to the first entry.
			code = (String)inRace.get( key + Integer.toString(1) );
			if (code != null) counts.put(key, Integer.toString(1));
		}
		if (code != null) return code;
		// The BIG GUYS bucket is read with the same index, so race and BIG GUYS entries share one
		// counter per key.
		HashMap big = (HashMap)table.get(BIG_GUYS);
		if (big != null) {
			code = (String)big.get( key + Integer.toString(idx) );
			if (code == null && idx > 1) {
				code = (String)big.get( key + Integer.toString(1) );
				if (code != null) counts.put(key, Integer.toString(1));
			}
		}
		if (code != null) return code;
		// lookupNumberedName splits the key into bucket and entry.
		return lookupNumberedName(key, table, counts);
	}

	/**
	* Splits the key like lookupSplitKey and fetches the next numbered entry from that bucket;
	* a key without a space returns the first entry of its own bucket.
	*/
	public static String lookupNumberedName(String key, HashMap table, HashMap counts) {
		// Without a space, the first entry of the key's own bucket is returned and no counter
		// moves.
		int separator = key.indexOf(' ');
		if (separator == -1) {
			HashMap bucket = (HashMap)table.get(key);
			if (bucket == null) return null;
			return (String)bucket.get(key + "1");
		}
		// Chooses the bucket the same way as lookupSplitKey: first the first word, then the first
		// two words.
		HashMap bucket = (HashMap)table.get(key.substring(0, separator));
		if (bucket == null) {
			int fallbackSep = key.indexOf(' ', separator + 1);
			if (fallbackSep == -1) return null;
			bucket = (HashMap)table.get(key.substring(0, fallbackSep));
			separator = fallbackSep;
		}
		if (bucket == null) return null;
		String base = key.substring(separator + 1);
		int idx;
		if (bucket == null) return null;
		// Counted under the entry part only. "HIGH ELF LINEMAN" therefore shares the LINEMAN
		// counter in counts with any other lookup counted under LINEMAN.
		if (!counts.containsKey(base)) {
			counts.put(base, Integer.toString(1));
			idx = 1;
		} else {
			idx = Integer.parseInt( (String)counts.get(base) ) + 1;
			counts.put(base, Integer.toString(idx));
		}
		String code = (String)bucket.get( base + Integer.toString(idx) );
		// Wraps to entry 1 when the next number is missing. The counter is reset to 1 even if
		// entry 1 is missing too.
		if (code == null && idx > 1) {
			idx = 1;
			code = (String)bucket.get( base + Integer.toString(idx) );
			counts.put(base, Integer.toString(idx));
		}
		return code;
	}


	// Maps a race and a position name to a player type id; unknown races fall back to the position alone.
	public static int getPlayerTypeId(String race, String type) {
		// Race-specific names are tried first. When the race is unknown, or the type is not listed
		// for it, getPositionId(type) decides. Example: race "ORC", type "LINE ORC" gives 5; race
		// "NOBODY", type "TROLL" gives 55 through getPositionId.
		if (race.equalsIgnoreCase("HUMAN")) {
			if (type.equalsIgnoreCase("THROWER")) return 2;
			if (type.equalsIgnoreCase("CATCHER")) return 3;
			if (type.equalsIgnoreCase("BLITZER")) return 1;
			if (type.equalsIgnoreCase("LINEMAN")) return 0;
		} else if (race.equalsIgnoreCase("NORSE")) {
			if (type.equalsIgnoreCase("THROWER")) return 36;
			if (type.equalsIgnoreCase("CATCHER")) return 37;
			if (type.equalsIgnoreCase("BLITZER")) return 35;
			if (type.equalsIgnoreCase("LINEMAN")) return 34;
		} else if (race.equalsIgnoreCase("AMAZON")) {
			if (type.equalsIgnoreCase("THROWER")) return 44;
			if (type.equalsIgnoreCase("CATCHER")) return 45;
			if (type.equalsIgnoreCase("BLITZER")) return 46;
			if (type.equalsIgnoreCase("LINEWOMAN") || type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINEPERSON") || type.equalsIgnoreCase("LINE PERSON"))
				return 47;
		} else if (race.equalsIgnoreCase("ORC")) {
			if (type.equalsIgnoreCase("THROWER")) return 7;
			if (type.equalsIgnoreCase("BLACK ORC") || type.equalsIgnoreCase("BLACK ORC BLOCKER")) return 6;
			if (type.equalsIgnoreCase("BLITZER")) return 8;
			if (type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINEORC") || type.equalsIgnoreCase("LINE ORC")) return 5;
		} else if (race.equalsIgnoreCase("UNDEAD")) {
			if (type.equalsIgnoreCase("VAMPIRE")) return 53;
			if (type.equalsIgnoreCase("MUMMY")) return 33;
			if (type.equalsIgnoreCase("WIGHT")) return 32;
			if (type.equalsIgnoreCase("GHOUL")) return 31;
			if (type.equalsIgnoreCase("ZOMBIE")) return 30;
			if (type.equalsIgnoreCase("SKELETON")) return 29;
		} else if (race.equalsIgnoreCase("DWARF")) {
			if (type.equalsIgnoreCase("BLITZER")) return 23;
			if (type.equalsIgnoreCase("TROLL SLAYER") || type.equalsIgnoreCase("SLAYER")) return 22;
			if (type.equalsIgnoreCase("RUNNER")) return 24;
			if (type.equalsIgnoreCase("LONGBEARD") || type.equalsIgnoreCase("LONG BEARD")) return 21;
		} else if (race.equalsIgnoreCase("SKAVEN")) {
			if (type.equalsIgnoreCase("THROWER")) return 19;
			if (type.equalsIgnoreCase("STORM VERMIN") || type.equalsIgnoreCase("STORM")) return 18;
			if (type.equalsIgnoreCase("RUNNER") || type.equalsIgnoreCase("GUTTER RUNNER")) return 20;
			if (type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINERAT")) return 17;
		} else if (race.equalsIgnoreCase("WOOD ELF")) {
			if (type.equalsIgnoreCase("THROWER")) return 11;
			if (type.equalsIgnoreCase("WARDANCER")) return 10;
			if (type.equalsIgnoreCase("CATCHER")) return 12;
			if (type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINEELF") || type.equalsIgnoreCase("LINE ELF")) return 9;
		} else if (race.equalsIgnoreCase("HIGH ELF")) {
			if (type.equalsIgnoreCase("LION WARRIOR") || type.equalsIgnoreCase("THROWER")) return 14;
			if (type.equalsIgnoreCase("DRAGON WARRIOR") || type.equalsIgnoreCase("BLITZER")) return 16;
			if (type.equalsIgnoreCase("PHOENIX WARRIOR") || type.equalsIgnoreCase("CATCHER")) return 15;
			if (type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINEELF") || type.equalsIgnoreCase("LINE ELF")) return 13;
		} else if (race.equalsIgnoreCase("DARK ELF")) {
			if (type.equalsIgnoreCase("THROWER")) return 28;
			if (type.equalsIgnoreCase("WITCH") || type.equalsIgnoreCase("WITCH ELF")) return 26;
			if (type.equalsIgnoreCase("BLITZER")) return 27;
			if (type.equalsIgnoreCase("LINEMAN") || type.equalsIgnoreCase("LINEELF") || type.equalsIgnoreCase("LINE ELF")) return 25;
		} else if (race.equalsIgnoreCase("CHAOS")) {
			if (type.equalsIgnoreCase("BEASTMAN")) return 38;
			if (type.equalsIgnoreCase("WARRIOR")) return 39;
		} else if (race.equalsIgnoreCase("CHAOS DWARF")) {
			if (type.equalsIgnoreCase("BLOCKER")) return 40;
			if (type.equalsIgnoreCase("HOBGOBLIN") || type.equalsIgnoreCase("HOB GOBLIN")) return 41;
		} else if (race.equalsIgnoreCase("GOBLIN")) {
			if (type.equalsIgnoreCase("GOBLIN")) return 42;
			if (type.equalsIgnoreCase("FANATIC")) return 75;
			if (type.equalsIgnoreCase("GOBLIN POGO") || type.equalsIgnoreCase("GOBLIN POGO STICK")
					|| type.equalsIgnoreCase("POGO") || type.equalsIgnoreCase("POGO STICK")) return 76;
			if (type.equalsIgnoreCase("GOBLIN BOMB") || type.equalsIgnoreCase("GOBLIN BOMBARDIER")
					|| type.equalsIgnoreCase("BOMBARDIER") || type.equalsIgnoreCase("BOMB")) return 77;
		} else if (race.equalsIgnoreCase("HALFLING") || race.equalsIgnoreCase("CHAOS HALFLING")) {
			if (type.equalsIgnoreCase("HALFLING")) return 43;
		} else if (race.equalsIgnoreCase("LIZARDMAN") || race.equalsIgnoreCase("LIZARDMEN")) {
			if (type.equalsIgnoreCase("SKINK")) return 48;
			if (type.equalsIgnoreCase("SAURUS")) return 49;
			if (type.equalsIgnoreCase("KROXIGOR")) return 61;
		} else if (race.equalsIgnoreCase("OLD KHEMRIAN") || race.equalsIgnoreCase("OLD KHEMRI") || race.equalsIgnoreCase("OLD KHEMRIAN UNDEAD")) {
			if (type.equalsIgnoreCase("GUARDIAN") || type.equalsIgnoreCase("TOMB GUARDIAN")) return 50;
			if (type.equalsIgnoreCase("MUMMY")) return 51;
			if (type.equalsIgnoreCase("SKELETON")) return 52;
		} else if (race.equalsIgnoreCase("KHEMRI") || race.equalsIgnoreCase("KHEMRIAN") || race.equalsIgnoreCase("KHEMRIAN UNDEAD")) {
			if (type.equalsIgnoreCase("BLITZ-RA")) return 67;
			if (type.equalsIgnoreCase("THROW-RA") || type.equalsIgnoreCase("THRO-RA")) return 68;
			if (type.equalsIgnoreCase("MUMMY")) return 69;
			if (type.equalsIgnoreCase("SKELETON")) return 70;
		} else if (race.equalsIgnoreCase("NECRO") || race.equalsIgnoreCase("NECROMANTIC")) {
			if (type.equalsIgnoreCase("FLESH GOLEM")) return 63;
			if (type.equalsIgnoreCase("WEREWOLF") || type.equalsIgnoreCase("WERE WOLF")) return 62;
			if (type.equalsIgnoreCase("WIGHT")) return 32;
			if (type.equalsIgnoreCase("GHOUL")) return 31;
			if (type.equalsIgnoreCase("ZOMBIE")) return 30;
		} else if (race.equalsIgnoreCase("NURGLE'S ROTTERS") || race.equalsIgnoreCase("NURGLE'S") || race.equalsIgnoreCase("NURGLES ROTTERS") || race.equalsIgnoreCase("ROTTERS")) {
			if (type.equalsIgnoreCase("BEAST")) return 64;
			if (type.equalsIgnoreCase("ROTTER")) return 65;
			if (type.equalsIgnoreCase("BEASTMAN")) return 38;
		} else if (race.equalsIgnoreCase("VAMPIRE")) {
			if (type.equalsIgnoreCase("LORD")) return 72;
			if (type.equalsIgnoreCase("VAMPIRE")) return 74;
			if (type.equalsIgnoreCase("THRALL")) return 73;
		}

		// Reached by every race branch that found no matching type, as well as by unknown races.
		return getPositionId(type);
	}

	// Text of the table cell that follows the tag found at start, without a trailing </FONT>.
	public static String getCellText(String html, int start) {
		// Starts after the first '>' following start, which ends that opening tag, and stops at
		// the next "</TD>". Example: "<TD><FONT x>Bob</FONT></TD>" with start 0: the seven
		// characters before "</TD>" are "</FONT>", so the end moves back, and the text after the
		// last '>' before it is "Bob".
		int endCell = html.indexOf("</TD>", html.indexOf(">", start) + 1);
		// Assumes at least seven characters come before the "</TD>"; otherwise substring throws.
		if (html.substring(endCell - 7, endCell).equals("</FONT>")) {
			endCell -= 7;
		}
		return html.substring(html.lastIndexOf(">", endCell) + 1, endCell);
	}

	/**
	 * Reads the integer in the cell opened at start. The text is not trimmed and no </FONT> is
	 * stripped, so " 5", a font-wrapped number or any unparsable text gives 0.
	 */
	public static int parseCellInt(String html, int start) {
		int result = 0;
		int endCell = html.indexOf("</TD>", html.indexOf(">", start) + 1);
		String str = html.substring(html.lastIndexOf(">", endCell) + 1, endCell);

		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {}

		return result;
	}

	// Reads the number in the next cell, dropping a trailing "k" unit.
	public static int parseCellIntStripK(String html, int start) {
		int result = 0;
		// Skips past the cell at start and reads the next one. Example:
		// "<TD>Value</TD><TD>50k</TD>" gives the text "50k", trimmed to "50" and parsed as 50;
		// text that does not parse gives 0.
		int ssind = html.indexOf("</TD>", start) + 5;
		int endCell = html.indexOf("</TD>", html.indexOf(">", ssind) + 1);
		String str = html.substring(html.lastIndexOf(">", endCell) + 1, endCell);

		if (str != null) {
			int kIndex;
			if ((kIndex = str.lastIndexOf("K")) == -1)
				kIndex = str.lastIndexOf("k");
			if (kIndex != -1) str = str.substring(0, kIndex).trim();
		}

		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {}

		return result;
	}

	// Text of the next cell, or "" if it holds a non-breaking space.
	public static String getCellTextOrEmpty(String html, int start) {
		int result = 0;
		// Also skips the cell at start and returns the raw text of the next cell.
		int ssind = html.indexOf("</TD>", start) + 5;
		int endCell = html.indexOf("</TD>", html.indexOf(">", ssind) + 1);
		String str = html.substring(html.lastIndexOf(">", endCell) + 1, endCell);

		// Only all-lower or all-upper "&nbsp" is matched, anywhere in the cell. A cell with other
		// text plus a non-breaking space still becomes "".
		if (str.indexOf("&nbsp") != -1 || str.indexOf("&NBSP") != -1) {
			str = "";
		}

		return str;
	}

	/**
	 * Each team starts with one MVP. The team with the lower rating, or whose opponent conceded,
	 * may get more: a bracketModifier bonus when mvpHandicap is set, plus one for the opponent's
	 * concession. A conceding team gets none. With equal ratings and no concession, both teams
	 * stay at one.
	 */
	public static void awardMvps(Game game, Team team1, Team team2) {
		int numMVPs1 = 1;
		int numMVPs2 = 1;
		int goodCount1 = 16;
		int goodCount2 = 16;
		// Absolute rating gap, used as the bracket amount. Example: 120 against 180 gives 60, and
		// team 1 then gets bracketModifier(120, 60), which reads row 4 and column 0.
		int difGames = Math.abs(team1.teamRating - team2.teamRating);

		int iaMod = 0;
		int plusOne = 0;

		if (team1.teamRating < team2.teamRating || team2.conceded) {
			iaMod = 0;
			if (game.mvpHandicap)
				iaMod = bracketModifier(team1.teamRating, difGames);
			if (team2.conceded) plusOne = 1;
			numMVPs1 += iaMod + plusOne;
		}

		if (team1.conceded) numMVPs1 = 0;
		// Capped at the number of players still eligible.
		numMVPs1 = Math.min(numMVPs1, countMvpCandidates(game, 0, goodCount1));

		for (int i = 0; i < numMVPs1; i++) {
			boolean found = false;
			while (!found) {
				// The roll is used directly as the player key. A missing player, one who already
				// has an MVP, or one who is unavailable just makes the loop roll again.
				int hit = game.dice.rollDie(goodCount1);
				Player cantrip = (Player) game.players.get(Integer.toString(hit));
				if (cantrip != null && cantrip.gameMvps == 0 && !cantrip.isUnavailable) {
					cantrip.gameMvps++;
					found = true;
					game.log(cantrip.name + " gets an MVP award.", true);
					// Each award is logged and the player refreshed at once. A player never gets
					// two MVPs from one call, because only players with gameMvps 0 are picked.
					game.updatePlayer(cantrip.id);
				}
			}
		}

		// Team 2 is judged the same way. plusOne is reset here because it may still hold team 1's
		// bonus for team 2's concession.
		if (team2.teamRating < team1.teamRating || team1.conceded) {
			iaMod = 0;
			plusOne = 0;
			if (game.mvpHandicap)
				iaMod = bracketModifier(team2.teamRating, difGames);
			if (team1.conceded) plusOne = 1;
			numMVPs2 += iaMod + plusOne;
		}

		if (team2.conceded) numMVPs2 = 0;
		numMVPs2 = Math.min(numMVPs2, countMvpCandidates(game, 100, goodCount2));

		// Team 2 players are keyed from 100 upwards
		for (int i = 0; i < numMVPs2; i++) {
			boolean found = false;
			while (!found) {
				// Team 2 players are keyed from 101, so the roll is shifted by 100.
				int hit = game.dice.rollDie(goodCount2) + 100;
				Player cantrip = (Player) game.players.get(Integer.toString(hit));
				if (cantrip != null && cantrip.gameMvps == 0 && !cantrip.isUnavailable) {
					cantrip.gameMvps++;
					found = true;
					game.log(cantrip.name + " gets an MVP award.", true);
					game.updatePlayer(cantrip.id);
				}
			}
		}
	}

	// Counts the players who can still get an MVP award, so the picks above always end.
	private static int countMvpCandidates(Game game, int base, int count) {
		int n = 0;
		for (int k = 1; k <= count; k++) {
			Player c = (Player) game.players.get(Integer.toString(k + base));
			if (c != null && c.gameMvps == 0 && !c.isUnavailable) n++;
		}
		return n;
	}

	/**
	 * Works out winnings in units that the result files multiply by 10000. Each team rolls a d6
	 * (two with newsFeature) and adds the PAY_TABLE entry for the gate row and its own rating
	 * tier. A sponsorship deal adds 1 and an alchemist adds a d6 on top. A conceding team's rolled
	 * amount goes to the other team.
	 */
	public static void payWinnings(Game game, Team team1, Team team2, TurnPanel tp) {
		int tdTot = team1.gate + team2.gate;
		int column = 0;
		int c1roll = 0;
		int c1mod = 0;
		int c2roll = 0;
		int c2mod = 0;
		int c1carry = 0;

		// The combined gate picks the row: 15 or less is row 0, up to 30 row 1, and so on to row 8
		// above 250. Example: gates 20 + 15 = 35 give row 2.
		if (tdTot <= 15)
			column = 0;
		else if (tdTot <= 30)
			column = 1;
		else if (tdTot <= 45)
			column = 2;
		else if (tdTot <= 60)
			column = 3;
		else if (tdTot <= 75)
			column = 4;
		else if (tdTot <= 100)
			column = 5;
		else if (tdTot <= 150)
			column = 6;
		else if (tdTot <= 250)
			column = 7;
		else
			column = 8;

		c1roll = game.dice.rollD6Default();
		if (team1.newsFeature) {
			game.log(team1.name + " News Feature adds d6.", true);
			c1roll += game.dice.rollD6Default();
		}
		// lookupPayTable reads the row chosen by the gate, at the column for this team's rating
		// tier.
		c1mod = lookupPayTable(1, column, team1, team2);
		// Only the team with the higher score (TurnPanel.getRerollCount) gets +1. A tie gives neither
		// team the bonus.
		if (tp.getRerollCount(1) > tp.getRerollCount(2)) {
			c1mod++;
		}
		// Sponsorship and alchemist amounts are kept apart from the rolled winnings, so a
		// concession moves only the rolled part.
		team1.winnings = c1roll + c1mod;

		String text = team1.name + " Winnings";
		text += "\n  Roll: " + c1roll + " + " + c1mod;
		game.log(text, true);

		int c1alchemist = 0;

		if (team1.sponsorshipDeal) {
			game.log(team1.name + " Sponsorship deals adds 10k.", true);
			c1alchemist++;
		}

		// A conceding team gets no alchemist roll, only the sponsorship unit.
		if (team1.hasAlchemist && !team1.conceded) {
			c1alchemist += game.dice.rollD6Default();
			game.log(team1.name + " Alchemist\n  Roll: " + c1alchemist, true);
		}

		// The rolled amount is carried over to team 2 below, and team 1 keeps only its sponsorship
		// unit. Example: a roll of 4 plus a modifier of 2 carries 6.
		if (team1.conceded) {
			c1carry = team1.winnings;
			team1.winnings = c1alchemist;
			game.log("  Goes to other team.", true);
		} else {
			// With no concession, team 1's total is final at this point and is published
			// immediately.
			if (!team2.conceded) {
				team1.winnings += c1alchemist;
				game.setWinnings(1, team1.winnings);
			} else {
				team1.winnings += c1alchemist;
			}
		}

		c2roll = game.dice.rollD6Default();
		if (team2.newsFeature) {
			game.log(team2.name + " News Feature adds d6.", true);
			c2roll += game.dice.rollD6Default();
		}
		c2mod = lookupPayTable(2, column, team1, team2);
		if (tp.getRerollCount(2) > tp.getRerollCount(1)) {
			c2mod++;
		}
		team2.winnings = c2roll + c2mod;

		text = team2.name + " Winnings";
		text += "\n  Roll: " + c2roll + " + " + c2mod;
		game.log(text, true);

		int c2alchemist = 0;

		if (team2.sponsorshipDeal) {
			game.log(team2.name + " Sponsorship deals adds 10k.", true);
			c2alchemist++;
		}

		if (team2.hasAlchemist && !team2.conceded) {
			c2alchemist += game.dice.rollD6Default();
			game.log(team2.name + " Alchemist\n  Roll: " + c2alchemist, true);
		}

		// Team 1's carried amount lands on team 2 here. Team 1's winnings are set once: above when
		// neither team is active, else at the end.
		if (team1.conceded) {
			// Example: team 1 conceded and carries 6; team 2 rolled 4 in all and has an alchemist
			// roll of 2, so team 2 ends with 4 + 6 + 2 = 12.
			team2.winnings += c1carry + c2alchemist;
		} else {
			if (team2.conceded) {
				// If team 2 conceded, team 1 takes team 2's rolled amount and team 2 keeps only
				// its sponsorship unit.
				team1.winnings += team2.winnings;
				team2.winnings = c2alchemist;
				game.log("  Goes to other team.", true);
			} else {
				team2.winnings += c2alchemist;
			}
		}

		// Team 2 is always published here. Team 1 is published here only when a concession delayed
		// it.
		game.setWinnings(2, team2.winnings);
		if (team1.conceded || team2.conceded) game.setWinnings(1, team1.winnings);
	}

	/**
	 * Returns PAY_TABLE[row][tier], where the tier bands the team's rating: 99 or less is tier 0,
	 * 100 to 125 tier 1, and so on to tier 8 above 400. Example: rating 130 gives tier 2.
	 */
	private static int lookupPayTable(int team, int row, Team team1, Team team2) {
		int wins = 0;
		int winTier = 0;

		if (team == 1)
			wins = team1.teamRating;
		else
			wins = team2.teamRating;

		if (wins <= 99)
			winTier = 0;
		else if (wins <= 125)
			winTier = 1;
		else if (wins <= 150)
			winTier = 2;
		else if (wins <= 175)
			winTier = 3;
		else if (wins <= 200)
			winTier = 4;
		else if (wins <= 250)
			winTier = 5;
		else if (wins <= 300)
			winTier = 6;
		else if (wins <= 400)
			winTier = 7;
		else
			winTier = 8;

		return PAY_TABLE[row][winTier];
	}

	/**
	 * Follows the same flow as payWinnings with different tables: gate rows in steps of 20, and
	 * ratingModifier's ten rating columns. A rolled total below zero is raised to 0 unless
	 * allowNegativeWinnings is set.
	 */
	public static void payWinningsAlt(Game game, Team team1, Team team2, TurnPanel tp) {
		int tdTot = team1.gate + team2.gate;
		int column = 0;
		int c1roll = 0;
		int c1mod = 0;
		int c2roll = 0;
		int c2mod = 0;
		int c1carry = 0;

		// Example: gates 50 + 45 = 95 give row 4, which covers 81 to 100.
		if (tdTot <= 20)
			column = 0;
		else if (tdTot <= 40)
			column = 1;
		else if (tdTot <= 60)
			column = 2;
		else if (tdTot <= 80)
			column = 3;
		else if (tdTot <= 100)
			column = 4;
		else if (tdTot <= 120)
			column = 5;
		else if (tdTot <= 140)
			column = 6;
		else if (tdTot <= 160)
			column = 7;
		else
			column = 8;

		c1roll = game.dice.rollD6Default();
		if (team1.newsFeature) {
			game.log(team1.name + " News Feature adds d6.", true);
			c1roll += game.dice.rollD6Default();
		}
		c1mod = ratingModifier(1, column, team1, team2);
		if (tp.getRerollCount(1) > tp.getRerollCount(2)) {
			c1mod++;
		}
		team1.winnings = c1roll + c1mod;
		// Clamped before the sponsorship and alchemist amounts are added and before any concession
		// transfer, so with clamping on, a carried amount is never negative.
		if (team1.winnings < 0 && !game.allowNegativeWinnings) {
			team1.winnings = 0;
		}

		String text = team1.name + " Winnings";
		text += "\n  Roll: " + c1roll + " + " + c1mod;
		game.log(text, true);

		int c1alchemist = 0;

		if (team1.sponsorshipDeal) {
			game.log(team1.name + " Sponsorship deals adds 10k.", true);
			c1alchemist++;
		}

		if (team1.hasAlchemist && !team1.conceded) {
			c1alchemist += game.dice.rollD6Default();
			game.log(team1.name + " Alchemist\n  Roll: " + c1alchemist, true);
		}

		if (team1.conceded) {
			c1carry = team1.winnings;
			team1.winnings = c1alchemist;
			game.log("  Goes to other team.", true);
		} else {
			if (!team2.conceded) {
				team1.winnings += c1alchemist;
				game.setWinnings(1, team1.winnings);
			} else {
				team1.winnings += c1alchemist;
			}
		}

		c2roll = game.dice.rollD6Default();
		if (team2.newsFeature) {
			game.log(team2.name + " News Feature adds d6.", true);
			c2roll += game.dice.rollD6Default();
		}
		c2mod = ratingModifier(2, column, team1, team2);
		if (tp.getRerollCount(2) > tp.getRerollCount(1)) {
			c2mod++;
		}
		team2.winnings = c2roll + c2mod;
		// Team 2 gets the same clamp, also applied before the transfer and the extras.
		if (team2.winnings < 0 && !game.allowNegativeWinnings) {
			team2.winnings = 0;
		}

		text = team2.name + " Winnings";
		text += "\n  Roll: " + c2roll + " + " + c2mod;
		game.log(text, true);

		int c2alchemist = 0;

		if (team2.sponsorshipDeal) {
			game.log(team2.name + " Sponsorship deals adds 10k.", true);
			c2alchemist++;
		}

		if (team2.hasAlchemist && !team2.conceded) {
			c2alchemist += game.dice.rollD6Default();
			game.log(team2.name + " Alchemist\n  Roll: " + c2alchemist, true);
		}

		if (team1.conceded) {
			team2.winnings += c1carry + c2alchemist;
		} else {
			if (team2.conceded) {
				team1.winnings += team2.winnings;
				team2.winnings = c2alchemist;
				game.log("  Goes to other team.", true);
			} else {
				team2.winnings += c2alchemist;
			}
		}

		game.setWinnings(2, team2.winnings);
		if (team1.conceded || team2.conceded) game.setWinnings(1, team1.winnings);
	}



    // Looks up a table value by the rating bracket of the chosen team (1 or 2).
    private static int ratingModifier(int teamIndex,
    int row,
    Team team1,
    Team team2)
    {
        // Rating bands in steps of 25 from 100 up: 99 or less is column 0, 100 to 125 column 1, up
        // to 276 to 300 as column 8, and above 300 column 9. Example: 260 gives column 7. row is
        // the gate row the caller chose.
        int rating;
        if (teamIndex == 1)
        {
            rating = team1.teamRating;
        }
        else
        {
            rating = team2.teamRating;
        }

        int column;
        if (rating <= 99)
        {
            column = 0;
        }
        else if (rating <= 125)
        {
            column = 1;
        }
        else if (rating <= 150)
        {
            column = 2;
        }
        else if (rating <= 175)
        {
            column = 3;
        }
        else if (rating <= 200)
        {
            column = 4;
        }
        else if (rating <= 225)
        {
            column = 5;
        }
        else if (rating <= 250)
        {
            column = 6;
        }
        else if (rating <= 275)
        {
            column = 7;
        }
        else if (rating <= 300)
        {
            column = 8;
        }
        else
        {
            column = 9;
        }

        return Rules.ratingModifiers[row][column];
    }

    // Looks up a table value by the brackets of both values.
    private static int bracketModifier(int rating,
    int amount)
    {
        // amount is the rating gap: 10 or less is row 0, 11 to 20 row 1, 21 to 30 row 2, 31 to 50
        // row 3, and so on to row 8 above 200.
        int row;
        if (amount <= 10)
        {
            row = 0;
        }
        else if (amount <= 20)
        {
            row = 1;
        }
        else if (amount <= 30)
        {
            row = 2;
        }
        else if (amount <= 50)
        {
            row = 3;
        }
        else if (amount <= 75)
        {
            row = 4;
        }
        else if (amount <= 100)
        {
            row = 5;
        }
        else if (amount <= 150)
        {
            row = 6;
        }
        else if (amount <= 200)
        {
            row = 7;
        }
        else
        {
            row = 8;
        }

        // Rating columns: 150 or less is column 0, up to 200 column 1, up to 300 column 2, higher
        // column 3. Example: rating 180 with a gap of 25 reads Rules.bracketModifiers[2][1].
        int column;
        if (rating <= 150)
        {
            column = 0;
        }
        else if (rating <= 200)
        {
            column = 1;
        }
        else if (rating <= 300)
        {
            column = 2;
        }
        else
        {
            column = 3;
        }

        return Rules.bracketModifiers[row][column];
    }

    /**
     * Builds 16 strings of the form "SKILL ROLL(a-b), AGEING ROLL(c-d), AGEING RESULT(e-f)". Each
     * uses six fresh d6 rolls in that order, 96 rolls in all.
     */
    public static String[] buildAgeingRolls(Game state)
    {
        String[] rolls = new String[16];
        for (int index = 0; index < 16; index++)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SKILL ROLL(");
            buffer.append(state.dice.rollD6Default());
            buffer.append("-");
            buffer.append(state.dice.rollD6Default());
            buffer.append("), ");
            buffer.append("AGEING ROLL(");
            buffer.append(state.dice.rollD6Default());
            buffer.append("-");
            buffer.append(state.dice.rollD6Default());
            buffer.append("), ");
            buffer.append("AGEING RESULT(");
            buffer.append(state.dice.rollD6Default());
            buffer.append("-");
            buffer.append(state.dice.rollD6Default());
            buffer.append(")");
            rolls[index] = buffer.toString();
        }

        return rolls;
    }

    /**
     * Writes one PlayerStats model block for a team, followed by its reference line. When
     * hashBuffer is given, every line also goes into it, so the line order and text here feed the
     * .res checksum.
     */
    public static void writePlayerStats(BufferedWriter writer,
    int teamIndex,
    HashMap players,
    StringBuffer hashBuffer) throws Exception
    {
        writeLine("--BeginModel PlayerStats", writer, hashBuffer);
        int offset = 0;
        if (teamIndex == 2)
        {
            offset = 100;
        }

        int count = 16;
        // Keys 1 to 16 for team 1, 101 to 116 for team 2.
        for (int key = 1 + offset; key <= count + offset; ++key)
        {
            Player player = (Player) players.get(Integer.toString(key));
            // Players with no positive stats and no injury are left out. A dead player (code 10)
            // is written even with empty stats.
            if (player != null && (player.gameCasualties > 0 || player.gameCompletions > 0 || player.gameInterceptions > 0
                    || player.gameInterceptions > 0 || player.gameTouchdowns > 0 || player.gameMvps > 0
                    || player.injuryName != null && !player.injuryName.equals("") || player.injuryCode == 10))
            {
                writeLine("--BeginProperty PlayerStats", writer, hashBuffer);
                int number = player.id;
                if (number >= 100)
                {
                    number -= 100;
                }

                writeLine("IPlayer : " + number, writer, hashBuffer);

                String injury = "";
                // Injury text is "d" for code 10, "m, n" when the name mentions Niggling, and
                // otherwise "m". The first matching characteristic loss is then added, checked in
                // MA, AG, ST, AV order. Example: "Niggling (-1 MA)" gives "m, n, -ma".
                if ((player.injuryName != null && !player.injuryName.equals("")) || player.injuryCode == 10)
                {
                    if (player.injuryCode == 10)
                    {
                        injury = "d";
                    }
                    else if (player.injuryName.indexOf("Niggling") != -1)
                    {
                        injury = "m, n";
                    }
                    else
                    {
                        injury = "m";
                    }

                    if (!injury.equals("d"))
                    {
                        if (player.injuryName.indexOf("(-1 MA)") != -1)
                        {
                            injury = injury + ", -ma";
                        }
                        else if (player.injuryName.indexOf("(-1 AG)") != -1)
                        {
                            injury = injury + ", -ag";
                        }
                        else if (player.injuryName.indexOf("(-1 ST)") != -1)
                        {
                            injury = injury + ", -st";
                        }
                        else if (player.injuryName.indexOf("(-1 AV)") != -1)
                        {
                            injury = injury + ", -av";
                        }
                    }
                }

                // Written with an empty value when the player has no injury.
                writeLine("SInj : " + injury, writer, hashBuffer);
                writeLine("ICmp : " + player.gameCompletions, writer, hashBuffer);
                writeLine("ITD : " + player.gameTouchdowns, writer, hashBuffer);
                writeLine("IInt : " + player.gameInterceptions, writer, hashBuffer);
                writeLine("ICas : " + player.gameCasualties, writer, hashBuffer);
                writeLine("IMVP : " + player.gameMvps, writer, hashBuffer);
                writeLine("--EndProperty", writer, hashBuffer);
            }
        }

        writeLine("--EndModel", writer, hashBuffer);
        // Reference line that names the block, for example "PlayerStats2 : ModelData".
        writeLine("PlayerStats" + teamIndex + " : ModelData", writer, hashBuffer);
    }

    // Writes a line and, when a hash buffer is given, adds it to the checksum input.
    private static void writeLine(String line,
    BufferedWriter writer,
    StringBuffer hashBuffer) throws Exception
    {
        // The checksum gets the line text without the line separator, so the hash does not depend
        // on the platform's newline.
        writer.write(line);
        if (hashBuffer != null)
        {
            hashBuffer.append(line);
        }

        writer.newLine();
    }

    /**
     * Writes a line that is never added to the checksum.
     */
    private static void writePlainLine(String line,
    BufferedWriter writer) throws Exception
    {
        writeLine(line, writer, null);
    }

    /**
     * Adds text to the checksum only; nothing is written to the file.
     */
    private static void appendText(StringBuffer hashBuffer,
    String text) throws Exception
    {
        if (hashBuffer != null)
        {
            hashBuffer.append(text);
        }
    }

    /**
     * Adds the decimal form of value to the checksum only.
     */
    private static void appendInt(StringBuffer hashBuffer,
    int value) throws Exception
    {
        if (hashBuffer != null)
        {
            hashBuffer.append(value);
        }
    }

    /**
     * Writes the match result to ./results/<first four letters of team 1>vs<first four of team
     * 2>.res, overwriting any earlier file. On failure it shows a Retry/No dialog in a loop. Only
     * No (index 1) ends the loop; Retry or closing the dialog writes the file again.
     */
    public static void writeResFile(BoardPanel panel,
    Team team1,
    Team team2,
    HashMap players,
    DiceStats stats)
    {
        boolean done = false;

        while (!done)
        {
            try
            {
                String path = "./results/" + truncateName(team1.name) + "vs" + truncateName(team2.name) + ".res";
                File dir = new File("./results");
                if (!dir.exists())
                {
                    // mkdir creates only the last directory level, relative to the working
                    // directory.
                    dir.mkdir();
                }

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, false)));
                StringBuffer hashBuffer = null;
                // A checksum is built only when team 1 has a teamName. It starts with a fixed
                // prefix, then the teamName and a space.
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    hashBuffer = new StringBuffer();
                    hashBuffer.append("WninOObjy Mrrxevg Unfuxbbqr: " + team1.teamName + " ");
                }

                writeLine("--BeginProperty Match", writer, hashBuffer);
                writeLine("RTeam1 : t" + team1.name, writer, hashBuffer);
                writeLine("IRating1 : " + team1.teamRating, writer, hashBuffer);
                writeLine("IScore1 : " + team1.score, writer, hashBuffer);
                writeLine("ICompletions1 : " + team1.completions, writer, hashBuffer);
                writeLine("IInterceptions1 : " + team1.interceptions, writer, hashBuffer);
                writeLine("IBH1 : " + team1.badlyHurt, writer, hashBuffer);
                writeLine("ISI1 : " + team1.seriouslyInjured, writer, hashBuffer);
                writeLine("IRIP1 : " + team1.kills, writer, hashBuffer);
                // Winnings are written in units of 10000.
                writeLine("IWinnings1 : " + team1.winnings * 10000, writer, hashBuffer);
                writeLine("IFFchange1 : " + team1.fanFactorChange, writer, hashBuffer);
                // Team 1's luck field is the luck probability as a rounded percentage; team 2's
                // luck field below is the threshold instead.
                writeLine("ILuck1 : " + Math.round(stats.getProbability() * 100.0D), writer, hashBuffer);
                Object raised;
                if (team1.raisedPlayer1 != 0)
                {
                    // Team 1 raised players are looked up by their plain number and must exist in
                    // players.
                    raised = players.get(Integer.toString(team1.raisedPlayer1));
                    writeLine("IRaised1 : " + team1.raisedPlayer1 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.raisedPlayer2 != 0)
                {
                    raised = players.get(Integer.toString(team1.raisedPlayer2));
                    writeLine("IRaised1 : " + team1.raisedPlayer2 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.raisedPlayer3 != 0)
                {
                    raised = players.get(Integer.toString(team1.raisedPlayer3));
                    writeLine("IRaised1 : " + team1.raisedPlayer3 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.raisedPlayer4 != 0)
                {
                    raised = players.get(Integer.toString(team1.raisedPlayer4));
                    writeLine("IRaised1 : " + team1.raisedPlayer4 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                writePlayerStats(writer, 1, players, hashBuffer);
                // For team 2 the score line comes before the team name, unlike team 1. The
                // checksum depends on this order.
                writeLine("IScore2 : " + team2.score, writer, hashBuffer);
                writeLine("RTeam2 : t" + team2.name, writer, hashBuffer);
                writeLine("IRating2 : " + team2.teamRating, writer, hashBuffer);
                writeLine("ICompletions2 : " + team2.completions, writer, hashBuffer);
                writeLine("IInterceptions2 : " + team2.interceptions, writer, hashBuffer);
                writeLine("IBH2 : " + team2.badlyHurt, writer, hashBuffer);
                writeLine("ISI2 : " + team2.seriouslyInjured, writer, hashBuffer);
                writeLine("IRIP2 : " + team2.kills, writer, hashBuffer);
                writeLine("IWinnings2 : " + team2.winnings * 10000, writer, hashBuffer);
                writeLine("IFFchange2 : " + team2.fanFactorChange, writer, hashBuffer);
                writeLine("ILuck2 : " + stats.getThreshold(), writer, hashBuffer);
                if (team2.raisedPlayer1 != 0)
                {
                    // Team 2 raised numbers are written plain but looked up with the 100 offset.
                    raised = players.get(Integer.toString(team2.raisedPlayer1 + 100));
                    writeLine("IRaised2 : " + team2.raisedPlayer1 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.raisedPlayer2 != 0)
                {
                    raised = players.get(Integer.toString(team2.raisedPlayer2 + 100));
                    writeLine("IRaised2 : " + team2.raisedPlayer2 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.raisedPlayer3 != 0)
                {
                    raised = players.get(Integer.toString(team2.raisedPlayer3 + 100));
                    writeLine("IRaised2 : " + team2.raisedPlayer3 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.raisedPlayer4 != 0)
                {
                    raised = players.get(Integer.toString(team2.raisedPlayer4 + 100));
                    writeLine("IRaised2 : " + team2.raisedPlayer4 + " " + ((Player) raised).name, writer, hashBuffer);
                }

                writePlayerStats(writer, 2, players, hashBuffer);
                // Gates are kept in thousands, so they are multiplied by 1000 here.
                int gate = (team1.gate + team2.gate) * 1000;
                writeLine("IGate : " + gate, writer, hashBuffer);
                writeLine("BConceded : " + (team1.conceded || team2.conceded), writer, hashBuffer);
                writeLine("--EndProperty", writer, hashBuffer);
                long checksum = 0L;
                // The CRC32 of the collected text, encoded with the platform default charset, is
                // written as a final unsigned decimal line. Without a teamName there is no
                // checksum line.
                if (hashBuffer != null)
                {
                    CRC32 crc = new CRC32();
                    crc.update(hashBuffer.toString().getBytes());
                    checksum = crc.getValue();
                    crc.reset();
                    crc = null;
                    writer.write(String.valueOf(checksum));
                    writer.newLine();
                    hashBuffer = null;
                }

                writer.flush();
                writer.close();
                done = true;
            }
            catch (Exception e)
            {
                // Index 1 of the retry dialog is No.
                int answer = showRetryDialog(panel, "Retry?", "Error writing .res file:\n\n" + e.toString());
                if (answer == 1)
                {
                    done = true;
                }
            }
        }

    }

    /**
     * Returns the first four characters of a name; "Reavers" gives "Reav", and shorter names come
     * back whole. Result file names depend on this, so matches whose team names share their first
     * four letters write to the same files.
     */
    public static String truncateName(String name)
    {
        String result = name;
        if (name.length() > 4)
        {
            result = result.substring(0, 4);
        }

        return result;
    }

    /**
     * Writes the match result as XML to ./results/<four>vs<four>.xml. Elements are written with
     * writePlainLine, so the optional checksum is fed separately, with each append following the
     * same condition as its element. Retry handling is the same as in writeResFile.
     */
    public static void writeXmlFile(BoardPanel panel,
    Team team1,
    Team team2,
    HashMap players,
    DiceStats stats,
    String clientVersion1,
    String clientVersion2,
    boolean authorized)
    {
        boolean done = false;

        while (!done)
        {
            try
            {
                String path = "./results/" + truncateName(team1.name) + "vs" + truncateName(team2.name) + ".xml";
                File dir = new File("./results");
                if (!dir.exists())
                {
                    dir.mkdir();
                }

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, false)));
                StringBuffer hashBuffer = null;
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    hashBuffer = new StringBuffer();
                    // Unlike the .res file, this prefix is not followed by the teamName; the team
                    // names are appended later.
                    hashBuffer.append("WninOObjy Mrrxevg Unfuxbbqr:");
                }

                String xmlVersion = "1.0";
                String reportVersion = "1.1";
                Calendar now = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from
                // 0, hence the +1, and the values are not zero-padded.
                String date = now.get(1) + "-" + (now.get(2) + 1) + "-" + now.get(5);
                writePlainLine("<?xml version=\"" + xmlVersion + "\"?>", writer);
                writePlainLine("<!DOCTYPE match SYSTEM \"result.dtd\">", writer);
                // authorized is written into the root element and is also added to the checksum.
                writePlainLine("<report version=\"" + reportVersion + "\" date=\"" + date + "\" authorized=\"" + authorized + "\">", writer);
                int gate = (team1.gate + team2.gate) * 1000;
                writePlainLine("    <gate>" + gate + "</gate>", writer);
                // The id attribute appears only when the team has a teamName.
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    writePlainLine("    <result team=\"" + team1.name + "\" id=\"" + team1.teamName + "\">", writer);
                }
                else
                {
                    writePlainLine("    <result team=\"" + team1.name + "\">", writer);
                }

                writePlainLine("        <client name=\"JavaGarriVik\" version=\"" + clientVersion1 + "\" />", writer);
                writePlainLine("        <rating>" + team1.teamRating + "</rating>", writer);
                if (team1.conceded)
                {
                    writePlainLine("        <score conceded=\"true\">" + team1.score + "</score>", writer);
                }
                else
                {
                    writePlainLine("        <score>" + team1.score + "</score>", writer);
                }

                // Completions and interceptions are written only when positive.
                if (team1.completions > 0)
                {
                    writePlainLine("        <completions>" + team1.completions + "</completions>", writer);
                }

                if (team1.interceptions > 0)
                {
                    writePlainLine("        <interceptions>" + team1.interceptions + "</interceptions>", writer);
                }

                writePlainLine("        <winnings>" + team1.winnings * 10000 + "</winnings>", writer);
                writePlainLine("        <fanfactor>" + team1.fanFactorChange + "</fanfactor>", writer);
                writePlainLine("        <luck>" + Math.round(stats.getProbability() * 100.0D) + "</luck>", writer);
                // A casualties element appears only when at least one of the three counts is
                // positive, and it lists only the positive ones.
                if (team1.badlyHurt + team1.seriouslyInjured + team1.kills > 0)
                {
                    String attributes = "";
                    if (team1.badlyHurt > 0)
                    {
                        attributes = attributes + "bh=\"" + team1.badlyHurt + "\" ";
                    }

                    if (team1.seriouslyInjured > 0)
                    {
                        attributes = attributes + "si=\"" + team1.seriouslyInjured + "\" ";
                    }

                    if (team1.kills > 0)
                    {
                        attributes = attributes + "k=\"" + team1.kills + "\" ";
                    }

                    writePlainLine("        <casualties " + attributes + "/>", writer);
                }

                // The checksum covers the reported values rather than the XML text.
                appendText(hashBuffer, reportVersion);
                appendText(hashBuffer, date);
                appendText(hashBuffer, "" + authorized);
                appendInt(hashBuffer, gate);
                appendText(hashBuffer, team1.name);
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    appendText(hashBuffer, team1.teamName);
                }

                appendText(hashBuffer, "JavaGarriVik");
                appendText(hashBuffer, clientVersion1);
                appendInt(hashBuffer, team1.teamRating);
                // A concession adds only the text "true"; a team that did not concede adds nothing
                // here.
                if (team1.conceded)
                {
                    appendText(hashBuffer, "true");
                }

                appendInt(hashBuffer, team1.score);
                if (team1.completions > 0)
                {
                    appendInt(hashBuffer, team1.completions);
                }

                if (team1.interceptions > 0)
                {
                    appendInt(hashBuffer, team1.interceptions);
                }

                appendInt(hashBuffer, team1.winnings * 10000);
                appendInt(hashBuffer, team1.fanFactorChange);
                // Cast to int to match the rounded percentage written in the luck element.
                appendInt(hashBuffer, (int) Math.round(stats.getProbability() * 100.0D));
                if (team1.badlyHurt > 0)
                {
                    appendInt(hashBuffer, team1.badlyHurt);
                }

                if (team1.seriouslyInjured > 0)
                {
                    appendInt(hashBuffer, team1.seriouslyInjured);
                }

                if (team1.kills > 0)
                {
                    appendInt(hashBuffer, team1.kills);
                }

                // writePlayers writes the team's performances and appends their values to the same
                // checksum.
                writePlayers(writer, 1, team1, players, hashBuffer);
                writePlainLine("    </result>", writer);
                if (team2.teamName != null && !team2.teamName.equals(""))
                {
                    writePlainLine("    <result team=\"" + team2.name + "\" id=\"" + team2.teamName + "\">", writer);
                }
                else
                {
                    writePlainLine("    <result team=\"" + team2.name + "\">", writer);
                }

                writePlainLine("        <client name=\"JavaGarriVik\" version=\"" + clientVersion2 + "\" />", writer);
                writePlainLine("        <rating>" + team2.teamRating + "</rating>", writer);
                if (team2.conceded)
                {
                    writePlainLine("        <score conceded=\"true\">" + team2.score + "</score>", writer);
                }
                else
                {
                    writePlainLine("        <score>" + team2.score + "</score>", writer);
                }

                if (team2.completions > 0)
                {
                    writePlainLine("        <completions>" + team2.completions + "</completions>", writer);
                }

                if (team2.interceptions > 0)
                {
                    writePlainLine("        <interceptions>" + team2.interceptions + "</interceptions>", writer);
                }

                writePlainLine("        <winnings>" + team2.winnings * 10000 + "</winnings>", writer);
                writePlainLine("        <fanfactor>" + team2.fanFactorChange + "</fanfactor>", writer);
                writePlainLine("        <luck>" + stats.getThreshold() + "</luck>", writer);
                if (team2.badlyHurt + team2.seriouslyInjured + team2.kills > 0)
                {
                    String attributes = "";
                    if (team2.badlyHurt > 0)
                    {
                        attributes = attributes + "bh=\"" + team2.badlyHurt + "\" ";
                    }

                    if (team2.seriouslyInjured > 0)
                    {
                        attributes = attributes + "si=\"" + team2.seriouslyInjured + "\" ";
                    }

                    if (team2.kills > 0)
                    {
                        attributes = attributes + "k=\"" + team2.kills + "\" ";
                    }

                    writePlainLine("        <casualties " + attributes + "/>", writer);
                }

                appendText(hashBuffer, team2.name);
                if (team2.teamName != null && !team2.teamName.equals(""))
                {
                    appendText(hashBuffer, team2.teamName);
                }

                appendText(hashBuffer, "JavaGarriVik");
                appendText(hashBuffer, clientVersion2);
                appendInt(hashBuffer, team2.teamRating);
                if (team2.conceded)
                {
                    appendText(hashBuffer, "true");
                }

                appendInt(hashBuffer, team2.score);
                if (team2.completions > 0)
                {
                    appendInt(hashBuffer, team2.completions);
                }

                if (team2.interceptions > 0)
                {
                    appendInt(hashBuffer, team2.interceptions);
                }

                appendInt(hashBuffer, team2.winnings * 10000);
                appendInt(hashBuffer, team2.fanFactorChange);
                // Team 2's luck is the threshold value, as in its XML element above.
                appendInt(hashBuffer, stats.getThreshold());
                if (team2.badlyHurt > 0)
                {
                    appendInt(hashBuffer, team2.badlyHurt);
                }

                if (team2.seriouslyInjured > 0)
                {
                    appendInt(hashBuffer, team2.seriouslyInjured);
                }

                if (team2.kills > 0)
                {
                    appendInt(hashBuffer, team2.kills);
                }

                writePlayers(writer, 2, team2, players, hashBuffer);
                writePlainLine("    </result>", writer);
                long checksum = 0L;
                if (hashBuffer != null)
                {
                    CRC32 crc = new CRC32();
                    crc.update(hashBuffer.toString().getBytes());
                    checksum = crc.getValue();
                    crc.reset();
                    crc = null;
                    // The hash element sits inside the report, after both results.
                    writePlainLine("    <hash>" + checksum + "</hash>", writer);
                    hashBuffer = null;
                }

                writePlainLine("</report>", writer);
                writer.flush();
                writer.close();
                done = true;
            }
            catch (Exception e)
            {
                int answer = showRetryDialog(panel, "Retry?", "Error writing .xml file:\n\n" + e.toString());
                if (answer == 1)
                {
                    done = true;
                }
            }
        }

    }

	/*
	 *  This file contains extra utility methods for the game
	 *
	 */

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

    // The target comes from rollTargetFor(agility); for example agility 3 needs a 4 or more.
    int target = rollTargetFor(p.agility);
    boolean done = false;
    boolean canReroll = true;

    // loop until the chainsaw starts or the player gives up.

    while (!done) {

      int roll = g.dice.rollD6Default();

      // On success the player is selected and gains "no hands", added only if not already present.
      if (roll >= target) {

        g.log("TARGET: " + target + " --- ROLL: " + roll +
                     "\nThe chainsaw started!", true);

        // select the player and give him the no hands skill.

        p.isSelected = true;
        if(!p.skills.contains("no hands"))
          p.skills.addElement("no hands");

        // we are done, make sure we break out of the while loop.
        done = true;
      } else {

        g.log("TARGET: " + target + " --- ROLL: " + roll +
                     "\nThe chainsaw did not start.", true);

        // lets see if the player has PRO
        if((p.skills.contains("pro") && (!g.proUsed))) {
          // PRO is offered only if the player has it and nobody has used PRO yet.
          switch(g.askChoice("Re-roll Result?",
                         p.name + " failed to start the chainsaw.\n\n" +
                         "Use PRO to re-roll the result?")) {

            // Declining or closing the dialog keeps the team re-roll available.
            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.NO_OPTION:
              // the user did not want to use PRO
              canReroll = true;
              break;

            case JOptionPane.YES_OPTION:

              // lets use PRO to re-roll the result
              g.proUsed = true;
              // Once PRO has been tried, no team re-roll is offered for the rest of this call.
              canReroll = false;
              roll = g.dice.rollD6Default();
              g.luck.addSimpleRoll(4, roll);

              // A PRO roll of 4 or more restarts the loop and re-rolls the chainsaw; a lower roll
              // ends the action as a failure.
              if(roll >= 4) // PRO passed
              {
                g.log("PRO Roll(" + roll + ") - PRO works!", true);
                continue;
              } else {
                g.log("PRO Roll(" + roll + ") - PRO fails", true);
                // Failure cleanup: ends the player's action, clears the active action, returns the
                // board to phase 0, and clears the pending, selection and moving state.
                g.endPlayerAction();
                g.clearActiveAction();
                g.board.updatePhase(0);
                g.pendingAction = false;
                g.board.clearSelection();
                g.inMove = false;
                return false;
              }

            default:
              break;
          }
        }

        // Lets see if a team reroll will do the trick.

        if(p.skills.contains("big guy"))
          canReroll = false;

        // A team re-roll needs rerolls left, none used this turn, canUseReroll true, and canReroll
        // still set.
        if((g.getTeamRerolls(g.board.teamFor(p.id)) > 0) &&
           (!g.turnState.rerolled) && (canReroll) &&
           (g.canUseReroll(g.board.teamFor(p.id)))) {
          switch(g.askChoice("Re-roll Result?",
                         p.name + " failed to start the chainsaw.\n\n" +
                         "Use a TEAM RE-ROLL to re-roll the result?")) {

            // this is the case where the player did not want to use
            // a TEAM RE-ROLL to re-roll the chainsaw result.
            case JOptionPane.CLOSED_OPTION:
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
              g.useReroll(g.board.teamFor(p.id));
              // The loop rolls the chainsaw again once the re-roll is spent.
              continue;

            default:
              continue;
          }
        }

        // this is the case where the player had no PRO skill,
        // no TEAM RE-ROLL available or the skill marked him as
        // big guy
        g.endPlayerAction();
        // Reached when neither PRO nor a team re-roll can be offered, for example after PRO was
        // declined by a big guy or with no rerolls left.
        g.clearActiveAction();
        g.board.updatePhase(0);
        g.pendingAction = false;
        g.board.clearSelection();
        g.inMove = false;
        return false;
      } // end roll failed.
    } // end of chainsaw loop.

    // Success cleanup matches the failure path, except that inMove is left unchanged.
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
    // tmpPt is reused for each of the eight neighbours.
    Point tmpPt = new Point();

    // cnt numbers the neighbours 1 to 8 in scan order. The start square is skipped without
    // advancing it.
    int cnt = 1;
    // res[d] classifies the neighbour in d8 direction d: 0 is open (the default), -1 off the
    // field, 1 holding a player, and -2 a square already used in this push chain.
    int[] array = new int[9];

    array[0] = -1;
    int[] res = array;

    // Maps scan order (x-major from (-1,-1) to (1,1), centre skipped) to d8 directions as
    // applyScatter moves them. The first neighbour (-1,-1) is 1 (north-west), (-1,0) is 8 (west),
    // and (1,1) is 5 (south-east).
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
          // Squares in pushedPlayers are marked -2 and not examined further.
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

    // With no open square, a square holding a player may be chosen, which starts a chain push.
    if ((open <= 0) && (overOpponent > 0))
      forceEnd = true;

    boolean outSideOk = false;

    // The crowd is allowed only when there is neither an open nor an occupied square.
    if ((open <= 0) && (overOpponent <= 0) && (outOfField > 0))
      outSideOk = true;


    // Every neighbour is already part of the chain, so there is nowhere to go.
    if((open <= 0) && (overOpponent <= 0) && (outOfField <= 0))
      return new Point(-2, -2);

    // Rolls the d8 again until it names an allowed square. Whenever open squares exist, they are
    // the only choice.
    while (!done)
    {
      int rollValue = g.dice.rollD8();
      if ((res[rollValue] == 0) ||
          ((forceEnd) && res[rollValue] == 1) ||
          ((outSideOk) && res[rollValue] == -1)) {
        // applyScatter changes the Point it is given, so a clone keeps startPt intact.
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
    // Rolls a d8, logs it and moves p one square. p itself is changed and returned.
    return applyScatter(g, p, -1);
  }

  /**
  * Method returns a scatter square based on a d8 dice roll that is
  * passed as a parameter
  */
  public static Point applyScatter(Game g, Point p, int diceRoll) {
    // -1 asks for a fresh, logged d8 roll; any other value is used as the direction.
    if (diceRoll == -1)
    {
      diceRoll = g.dice.rollD8();
      g.log("Scatter roll: " + diceRoll, true);
    }
    // Directions match movePoint: 1 north-west, 2 north (y-1), 3 north-east, 4 east, 5 south-east,
    // 6 south, 7 south-west, 8 west. Any other value leaves p unchanged.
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
    // Returns the selected player's id if a push in this chain left him in an end zone, as
    // isEndZone reports for his team. Otherwise it returns 0 or whatever a deeper push returned.
    int ret = 0;
    Point startPt = g.board.getSlotPoint(playerId);
    // pickPushSquare may return a field square, an off-field square or (-2,-2).
    Point endPt = pickPushSquare(g, startPt, pushedPlayers);
    if (g.board.isInsideField(endPt)) {
      int opponent = g.board.getPlayerAt(endPt);
      // The occupant is pushed first, recursively, so the square is free before this player moves.
      // This player's square joins pushedPlayers so the chain never pushes back into it, which
      // means pushedPlayers must be non-null here.
      if(opponent > -1) {
        // give the next player a pointer to all the players already pushed.
        pushedPlayers.addElement(g.board.getSlotPoint(playerId));
        ret = pushPlayer(g, opponent, pushedPlayers);
      }

      int phase = g.board.getPhase();
      // Phase 11 is set only for the move, and the previous phase is restored right after.
      g.board.updatePhase(11);
      g.movePlayerTo(playerId, endPt);
      g.board.updatePhase(phase);
      Player plyr = (Player) g.players.get(Integer.toString(playerId));

      g.log(plyr.name + " pushed to (" +
          endPt.x + ", " + endPt.y + ")", true);

      // Only the selected player landing in an end zone counts.
      if((g.board.getSelectedPlayer() == playerId) &&
         (g.board.isEndZone(
            g.board.teamFor(playerId), endPt)))
        ret = playerId;

    } else {
      // pushed off the field, or no square left to go to

      boolean crushed = false;
      // (-2,-2) from pickPushSquare means no square at all; it ends up in this branch when
      // isInsideField rejects it.
      if((endPt.x == -2) && (endPt.y == -2))
        crushed = true;

      Player plyr = (Player) g.players.get(Integer.toString(playerId));
      if(!crushed)
        g.log(plyr.name +
          " was pushed into the crowd and beaten up!", true);
      else
        g.log(plyr.name + " was crushed in the scuffle!", true);

      boolean isSelected = false;
      // The selected player leaves the pitch and the cursor follows him: to the crowd square, or
      // to his own slot point when crushed.
      if(g.board.getSelectedPlayer() == playerId) {
        isSelected = true;

        g.removeFromPitch(playerId);
        if(crushed)
          endPt = g.board.getSlotPoint(playerId);

        g.board.moveCursor(endPt);
        // With debugMode set, the mirrored coordinates are logged.
        if(g.debugMode != 0) {
          Point tmp = (Point) endPt.clone();
          tmp = g.board.mirrorPoint(tmp);
          g.debugLog(tmp.x + ":" + tmp.y);
        }
      }

      // Both the crowd and the crush lead to an injury roll.
      int injuryType = g.rollInjury(playerId, false);
      g.applyInjury(playerId, injuryType, plyr, false);

      // Only a selected player pushed into the crowd makes the ball bounce out from the crowd
      // square.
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
    // Codes 8, 9 and 10 become BH, SI and RIP; any other code gives "".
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
    // Inverse of casualtyToString, ignoring case. null or any other text gives -1.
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
    // Loads ./options.nfo. A missing or unreadable file leaves every setting as it is.
    Properties options = OptionsReader.loadProperties("./options.nfo");

    if(options == null) return;  // yikes, we're boned.

    // load the color settings for both teams.
    String color = options.getProperty("lforecolor");
    // Colors are stored as decimal ints, as saveOptions writes them with getRGB. A missing key
    // makes parseInt throw, and the default is kept. Slots 0 to 2 are the left team's colors and 3
    // to 5 the right team's.
    try {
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

    // load up the proxy flag, and the proxy's host, port, user and password while it is on.
    String proxy = options.getProperty("proxy");
    // Proxy details are read only when the flag is exactly "true"; otherwise the game's proxy
    // fields keep their values.
    if((proxy != null) && (proxy.equals("true"))) {
      g.proxyEnabled = true;
      g.proxyHost = options.getProperty("proxyhost");
      g.proxyPort = options.getProperty("proxyport");
      g.proxyUser = options.getProperty("proxyuser");
      g.proxyPassword = options.getProperty("proxypassword");
    }

    // load up the custom handicap flag (./handicap.ini), set the same way.
    if("true".equals(options.getProperty("customhandicaps"))) {
      g.customHandicaps = true;
    }

    // load up the field designations.
    String fieldNames = options.getProperty("fields");
    // fields replaces fieldNames only when the key is present.
    if(fieldNames != null) {
      g.fieldNames = fieldNames;
    }

    String font = options.getProperty("lfont");
    Font f = null;
    if(font != null) {
      try {
        // The Font is built only to check the name; setTeamName receives the name string itself. A
        // constructor never returns null, so the test always passes.
        if((f = new Font(font, Font.BOLD, 5)) != null) {
          String style = options.getProperty("lstyle");
          int val = Font.BOLD; // default.
          if(style != null) {
            // Style must be 0 to 3 (PLAIN through BOLD|ITALIC); out-of-range values fall back to
            // BOLD. Non-numeric text throws, and the team name font is then skipped entirely.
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

  /**
   * Saves everything the three-argument form writes, with fieldsOnly false.
   */
  public static void saveOptions(BoardPanel board, Game g) {
    saveOptions(board, g, false);
  }

  public static void saveOptions(BoardPanel board, Game g, boolean fieldsOnly)
  {
    // Existing properties are loaded first, so keys not written here, such as the proxy host, user
    // and password, are kept.
    Properties options = OptionsReader.loadProperties("./options.nfo");

    if(options == null) return;  // yikes, we're boned.

    // save the color settings for both teams.
    int i = 0;

    // With fieldsOnly set, only the proxy flag below is updated.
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

      options.setProperty("fields", g.fieldNames);

      // Written as "true" or "false", matching what loadColorOptions tests for.
      options.setProperty("customhandicaps", g.customHandicaps ? "true" : "false");
    }

    // save the proxy flag.
    if(g.proxyEnabled) {
      options.setProperty("proxy", "true");
    } else {
      options.setProperty("proxy", "false");
    }

    try {
      // Overwrites options.nfo with the merged properties.
      FileOutputStream output = new FileOutputStream("./options.nfo", false);
      options.store(output, "Java GarriVik Options");
      output.flush();
      output.close();
    } catch (Exception ex) {
      // we don't care if the save fails, but the java docs say it can.
      // Just catch any exception and run away.
    }
  }

  /**
   * Overrides board colors, team name font, circle icon and logo from per-team settings.
   * teamOptionsMap maps a team name to a HashMap of upper-case keys. Missing or unparsable values
   * leave the current settings in place.
   */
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

    String foreColorStr = "LFORECOLOR", backColorStr = "LBACKCOLOR";
    String hlColorStr = "LHLCOLOR", teamNameStr = "LFONT";
    String teamNameBoldStr = "LSTYLE", teamCircleStr = "LCIRCLEGIF";
    // LOGO and LOGODARKNESS have no left and right variants; the team number decides how the logo
    // is drawn.
    String teamLogoStr = "LOGO", teamLogoDarknessStr = "LOGODARKNESS";

    if(teamNum == 2) {
      foreColorStr = "RFORECOLOR";
      backColorStr = "RBACKCOLOR";
      hlColorStr = "RHLCOLOR";
      teamNameStr = "RFONT";
      teamNameBoldStr = "RSTYLE";
      teamCircleStr = "RCIRCLEGIF";
    }

    // Board color slots 0, 1 and 2 belong to team 1 and 3, 4 and 5 to team 2. Any teamNum other
    // than 2 acts as team 1.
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
      // The circle icon must exist under ./pics/; its absolute path is passed to loadIcon.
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

    // Team 2's logo is drawn as an overlay and team 1's as a backdrop, both at 0.25 to begin with.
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

    // Darkness is clamped to the range 0.0 to 1.0, so 1.7 becomes 1.0. It is then applied again
    // with a null path.
    if(logoDarknessStr != null) {
      try {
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
   * Reads ./positions.ini into a map from section name to a map of upper-case key to value.
   * Returns null when the file is missing. After a read error it logs the line count and returns
   * what was read so far.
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

      // The loop ends after readLine returns null, because the continue goes straight to the while
      // test.
      while(key != null) {
        key = in.readLine();
        lineNum++;
        if((key == null) || (key.equals("")))
          continue;

        // A line with both brackets starts a section named by the text between the first '[' and
        // the last ']', with its case kept. A repeated section gets a fresh map that is never
        // stored, so its entries are dropped and the first section wins.
        if((key.indexOf('[') != -1) && (key.indexOf(']') != -1)) {
          key = key.substring(key.indexOf('[') + 1, key.lastIndexOf(']'));
          tmp = new HashMap();
          if(!map.containsKey(key)) // check for multiple mappings. lame.
            map.put(key, tmp);
        } else {
          // key=value lines before any section are ignored. The line is split at the first '=';
          // the key part is upper-cased and the value is kept as written, spaces included.
          if((tmp != null) && (key.indexOf('=') != -1)) {
            pos = key.indexOf('=');
            String tmpKey = key.substring(0, pos);
            String tmpVal = key.substring(pos + 1);

            // Within a section, the first mapping for a key wins.
            if(!tmp.containsKey(tmpKey.toUpperCase())) { // prevent multiple mappings.
              tmp.put(tmpKey.toUpperCase(), tmpVal);
            }
          }
        }
      } // end while-loop
      in.close();
    } catch (Exception ex) {
      g.log("Error reading \"positions.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the positions.
    return map;
  }

  /**
   * Parses ./icons.ini the same way as loadPositions, except that repeated keys are kept under
   * numbered names for nextNumberedName.
   */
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
            // Example: two LINEMAN lines in one section become LINEMAN1 and LINEMAN2. Even a
            // single line is stored as LINEMAN1.
            while(tmp.containsKey(tmpKey.toUpperCase() + i)) {
              i++;
            }

            tmp.put(tmpKey.toUpperCase() + i, tmpVal);
          }
        }
      } // end while-loop
      in.close();
    } catch (Exception ex) {
      g.log("Error reading \"icons.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the icons.
    return map;
  }

  /**
   * Parses ./portraits.ini exactly as loadIcons parses icons.ini.
   */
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
            while(tmp.containsKey(tmpKey.toUpperCase() + i)) {
              i++;
            }

            tmp.put(tmpKey.toUpperCase() + i, tmpVal);
          }
        }
      } // end while-loop
      in.close();
    } catch (Exception ex) {
      g.log("Error reading \"portraits.ini\" file.  Line: " +
                    lineNum, false);
    }

    // return the map with the portraits.
    return map;
  }


  /**
   * Maps a characteristic to the d6 target needed. Values 0 to 5 give 7 minus the value (3 gives
   * 4), 6 to 10 give 1, and anything outside 0 to 10 gives 0.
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
   * Names the block die faces 1 to 6. Faces 3 and 4 both read PUSHBACK, and any other value gives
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

    // 2d6 must reach the target for the player to be banned: action 2 needs 7, actions 3, 4, 5 and
    // 7 need 10, and anything else needs 8. Example: 3 + 5 = 8 against the default 8 bans the
    // player.
    int target = 8;

    switch(action)
    {
      case 2: target = 7; break;
      case 3:
      case 4:
      case 5:
      case 7: target = 10; break;
      default: target = 8; break;
    }

    int r1 = g.dice.rollD6Default();
    int r2 = g.dice.rollD6Default();

    String result = "The ref does not notice the secret weapon.";
    boolean returnVal = false;
    if((r1 + r2) >= target)
    {
      result = "The ref spots the secret weapon and bans the " +
               "player from the rest of the game!";
      returnVal = true;
    }

    g.log("Secret Weapon roll for " + p.name + "\n" +
      "Target: " + target + " --- " +
      "Roll: " + r1 + " + " + r2 +
      " = " + (r1 + r2) + "\n" +
      result, true);

    return returnVal;
  }

	// Dice-driven game rules (collapse rolls, blood lust, ball and chain, fireball),
	// file and zip helpers, and a few utilities.
	
	// Roll for collapsing (returns true if collapsed, false if not)
	public static boolean collapseRoll(Game g, Player p) {
		
		// The player collapses on a 1. The method returns true when he still collapses after every
		// re-roll offer, and false on a pass.
		boolean allowRR = true;
		
		while(true) {
			
			int roll = g.dice.rollD6Default();
			
			// askChoice answers 0 for yes, 1 for no and -1 for a closed dialog.
			if(roll <= 1) {
				
				g.log("Collapse Roll ("+roll+") - "+p.name+" has collapsed!", true);
				
				if(p.skills.contains("pro") && !g.proUsed) {
					int response = g.askChoice("Re-roll Result?", p.name+" has collapsed!\n\nUse PRO to re-roll the result?");
					switch(response) {
					case -1: case 1:
						allowRR = true;
						break;
					// A PRO roll of 4 or more restarts the loop and re-rolls the collapse; a lower
					// roll confirms the collapse. Either way no team re-roll is offered
					// afterwards.
					case 0:
						allowRR = false;
						g.proUsed = true;
						int roll2 = g.dice.rollD6Default();
						g.luck.addSimpleRoll(4, roll2);
						if(roll2 < 4) {
							g.log("PRO Roll("+roll2+") - PRO fails", true);
							return true;
						}
						g.log("PRO Roll("+roll2+") - PRO works!", true);
						continue;
					}
				}
				
				if(p.skills.contains("big guy")) { allowRR = false; }		
				
				// A team re-roll needs rerolls left, none used this turn and canUseReroll true. An
				// earlier PRO use or the big guy skill rules it out.
				if(g.getTeamRerolls(g.board.teamFor(p.id))>0 && !g.turnState.rerolled && allowRR
						&& g.canUseReroll(g.board.teamFor(p.id))) {
					int response = g.askChoice("Re-roll Result?", p.name+" has collapsed!\n\nUse a TEAM RE-ROLL to re-roll the result?");
					switch(response) {
					case -1: case 1:
						return true;
					case 0:
						// The loop rolls again once the re-roll is spent.
						g.useReroll(g.board.teamFor(p.id));
						continue;
					default:
						continue;
					}
				}
				return true;
				
			} else {
				g.log("Collapse Roll ("+roll+") - "+p.name+" does not collapse.", true);
				return false;
			}
			
		}
	}	
	
	// Roll for success with Blood Lust for "Off For A Bite"
	public static boolean bloodLustRoll(Game g, int team) {
		
		// Returns false without rolling unless blood lust is enabled, the hovered player has "off
		// for a bite", and the board does not skip it. The hovered player must exist in players.
		if(!g.bloodLustEnabled) { return false; }
		Player p = (Player)g.players.get(Integer.toString(g.board.getHoveredPlayer()));
		if(!p.skills.contains("off for a bite")) { return false; }
		
		if(g.board.skipsBloodLust()) { return false; }
		
		boolean allowRR = true;
		
		while(true) {
			
			int roll = g.dice.rollD6Default();
			
			// Works like collapseRoll: a 1 fails, then PRO and then a team re-roll are offered.
			// Every failing outcome logs the thrall rule and records a "Failed OFAB" event before
			// returning true.
			if(roll <= 1) {
				
				g.log("OFAB Roll ("+roll+") - "+p.name+" cannot resist the blood lust!", true);
				
				if(p.skills.contains("pro") && !g.proUsed) {
					int response = g.askChoice("Re-roll Result?", p.name+" cannot resist the blood lust!\n\nUse PRO to re-roll the result?");
					switch(response) {
					case -1: case 1:
						allowRR = true;
						break;
					case 0:
						allowRR = false;
						g.proUsed = true;
						int roll2 = g.dice.rollD6Default();
						g.luck.addSimpleRoll(4, roll2);
						if(roll2 < 4) {
							g.log("PRO Roll("+roll2+") - PRO fails", true);
							g.log(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
							g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");							
							return true;
						}
						g.log("PRO Roll("+roll2+") - PRO works!", true);
						continue;
					}
				}
				
				if(p.skills.contains("big guy")) { allowRR = false; }		
				
				if(g.getTeamRerolls(g.board.teamFor(p.id))>0 && !g.turnState.rerolled && allowRR
						&& g.canUseReroll(g.board.teamFor(p.id))) {
					int response = g.askChoice("Re-roll Result?", p.name+" cannot resist the blood lust!\n\nUse a TEAM RE-ROLL to re-roll the result?");
					switch(response) {
					case -1: case 1:
						g.log(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
						g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");
						return true;
					case 0:
						g.useReroll(g.board.teamFor(p.id));
						continue;
					default:
						continue;
					}
				}
				
				g.log(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
				g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");
				return true;
				
			} else {
				g.log("OFAB Roll ("+roll+") - "+p.name+" resists the blood lust.", true);
				return false;
			}
			
		}
	}
	
	// Finds player given name
	public static Player findPlayer(HashMap players, int team, String pName) {
		// Searches one team's 16 keys in number order, ignoring case in the name. Returns the
		// first match, or null if there is none.
		int add = 0;
		if(team==2) { add = 100; }
		for(int i=1+add;i<=16+add;i++) {
			Player p = (Player)players.get(Integer.toString(i));
			if(p != null) {
				if(p.name.equalsIgnoreCase(pName)) {
					return p;
				}
			}
		}
		return null;
	}
	
	// Ball & Chain move, returns new point to which attacker should move
	public static Point ballAndChainMove(Game g, Point attacker, Point target) {
		
		int bcDir = 0;
		int roll = 0;
		// Direction from attacker to target. x is checked before y, so a diagonal step counts as
		// east or west. 4 is east, 8 west, 6 south (y+1) and 2 north.
		int xmod = target.x-attacker.x;
		int ymod = target.y-attacker.y;
		Point newTarget = (Point)target.clone();
		
		// Determine direction of attacker -> target
		if(xmod==1) {			// Attacker coming from west to east
			bcDir = 4;
		} else if(xmod==-1) {	// Attacker coming from east to west
			bcDir = 8;
		} else if(ymod==1) {	// Attacker coming from north to south
			bcDir = 6;
		} else {				// Attacker coming from south to north
			bcDir = 2;
		}
		
		// Roll die
		roll = g.dice.rollD6Default();
		g.log("Ball & Chain move roll = "+roll, true);
		
		// Determine new target location
		switch(roll) {
		// 1 or 2 shifts the target one square to one side, 3 or 4 keeps it, and 5 or 6 shifts it
		// to the other side. Example: attacker (5,5) and target (6,5) is an east move, and a roll
		// of 5 gives (6,6).
		case 1: case 2:
			switch(bcDir) {
			case 2: case 6:		// North, South
				newTarget.x--;
				break;
			case 4: case 8:		// East, West
				newTarget.y--;
				break;
			}
			break;
		case 3: case 4:
			
			break;
		case 5: case 6:
			switch(bcDir) {
			case 2: case 6:		// North, South
				newTarget.x++;
				break;
			case 4: case 8:		// East, West
				newTarget.y++;
				break;
			}
			break;
		}
		
		return newTarget;
	}
	
	// Given Point and direction + # of squares, return new point
	public static Point movePoint(Point p, int dir, int squares) {
		
		// Works on a clone, so p is unchanged. Example: (3,3) in direction 3 for 2 squares gives
		// (5,1). An unknown direction returns an unmoved copy.
		Point newP = (Point)p.clone();
		
		switch(dir) {
		case 1:		// North-west
			newP.x -= squares;
			newP.y -= squares;
			break;
		case 2:		// North
			newP.y -= squares;
			break;
		case 3:		// North-east
			newP.x += squares;
			newP.y -= squares;
			break;
		case 4:		// East
			newP.x += squares;
			break;
		case 5:		// South-east
			newP.x += squares;
			newP.y += squares;
			break;
		case 6:		// South
			newP.y += squares;
			break;
		case 7:		// South-west
			newP.x -= squares;
			newP.y += squares;
			break;
		case 8:		// West
			newP.x -= squares;
			break;
		}
		
		return newP;
	}
	
	// Sets background image for field according to weather
	public static void setFieldBackground(int weather, String bInfo, BoardPanel bPanel) {
		// refresh defaults to false.
		setFieldBackground(weather, bInfo, bPanel, false);
	}
	
	public static void setFieldBackground(int weather, String bInfo, BoardPanel bPanel, boolean refresh) {
		
		String imageName = "";
		boolean small = bPanel.isCompact();		
		// Weather 0 is heat, 1 sunny, 3 rain and 4 blizzard. Any other value, 2 included, uses the
		// good-weather image. A compact board uses the small variants.
		switch(weather) {
		case 0:		// Heat
			if(!small) 	{ imageName = "field_heat.jpg"; }
			else 		{ imageName = "field_smallheat.jpg"; }
			break;
		case 3:		// Rain
			if(!small) 	{ imageName = "field_rain.jpg"; }
			else 		{ imageName = "field_smallrain.jpg"; }
			break;
		case 4:		// Blizzard
			if(!small) 	{ imageName = "field_blizzard.jpg"; }
			else 		{ imageName = "field_smallblizzard.jpg"; }
			break;
		case 1:		// Sunny
			if(!small) 	{ imageName = "field_sunny.jpg"; }
			else 		{ imageName = "field_smallsunny.jpg"; }
			break;
		default:
			if(!small) 	{ imageName = "field_good.jpg"; }
			else 		{ imageName = "field_smallgood.jpg"; }
			break;
		}
		
		bPanel.loadBoardImage(bInfo, imageName, refresh);
		
	}
	
	// Saves results in a .ZIP format
	public static void saveResultsZip(Game g, String team1Name, String team2Name,
									  boolean writeLog, boolean writePortrait, boolean writeHTML) {
		
		// Zips the .xml result plus, on request, tmp.log, the .html result and both team portraits
		// into ./results/<four>vs<four>.zip, skipping files that do not exist. Any exception
		// brings up Retry/No. Only No stops; Retry or closing the dialog rebuilds the zip from the
		// start.
		boolean result = false;
		while(!result) {
			try {
				String filename = truncateName(team1Name)+"vs"+truncateName(team2Name);
				new File("./results").mkdirs();
				ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream("./results/"+filename+".zip"));
				zipOut.setMethod(ZipOutputStream.DEFLATED);
				// First, save .XML file to .zip
				CRC32 crc32 = new CRC32();
				String fileStr = "./results/"+filename+".xml";
				File f = new File(fileStr);
				FileInputStream in = null;
				if(f.exists()) {
					in = new FileInputStream(f);
					byte[] buffer = new byte[4096];
					int bytesRead = 0;
					// Each file is read twice: once to compute the CRC32 set on the entry, then
					// again to write its bytes into the zip.
					while ((bytesRead = in.read(buffer)) > -1) {
						crc32.update(buffer, 0, bytesRead);
					}
					in.close();
					ZipEntry zipEntry = new ZipEntry(filename+".xml");
					zipEntry.setSize(f.length());
					zipEntry.setTime(f.lastModified());
					zipEntry.setCrc(crc32.getValue());
					zipOut.putNextEntry(zipEntry);
					in = new FileInputStream(f);
					while ((bytesRead = in.read(buffer)) > -1) {
						zipOut.write(buffer, 0, bytesRead);
					}
					in.close();
					zipOut.closeEntry();
				}								
				// Now, save .LOG to .zip
				if(writeLog) {
					crc32 = new CRC32();
					// tmp.log is read from the working directory, not from ./results, and is
					// stored as <name>.log.
					fileStr = "tmp.log";
					f = new File(fileStr);
					if(f.exists()) {					
						in = new FileInputStream(f);
						byte[] buffer = new byte[4096];
						int bytesRead = 0;
						while ((bytesRead = in.read(buffer)) > -1) {
							crc32.update(buffer, 0, bytesRead);
						}
						in.close();
						ZipEntry zipEntry = new ZipEntry(filename+".log");
						zipEntry.setSize(f.length());
						zipEntry.setTime(f.lastModified());
						zipEntry.setCrc(crc32.getValue());
						zipOut.putNextEntry(zipEntry);
						in = new FileInputStream(f);
						while ((bytesRead = in.read(buffer)) > -1) {
							zipOut.write(buffer, 0, bytesRead);
						}
						in.close();
						zipOut.closeEntry();
					}
				}				
				// Now, save .HTML to .zip
				if(writeHTML) {
					crc32 = new CRC32();
					fileStr = "./results/"+filename+".html";
					f = new File(fileStr);
					if(f.exists()) {
						in = new FileInputStream(f);
						byte[] buffer = new byte[4096];
						int bytesRead = 0;
						while ((bytesRead = in.read(buffer)) > -1) {
							crc32.update(buffer, 0, bytesRead);
						}
						in.close();
						ZipEntry zipEntry = new ZipEntry(filename+".html");
						zipEntry.setSize(f.length());
						zipEntry.setTime(f.lastModified());
						zipEntry.setCrc(crc32.getValue());
						zipOut.putNextEntry(zipEntry);
						in = new FileInputStream(f);
						while ((bytesRead = in.read(buffer)) > -1) {
							zipOut.write(buffer, 0, bytesRead);
						}
						in.close();
						zipOut.closeEntry();
					}
				}				
				// Finally, save team portraits
				if(writePortrait) {
					// i 0 is team 1's portrait and i 1 is team 2's. Their entries use the bare
					// file name.
					for(int i = 0; i < 2; i++) {
						crc32 = new CRC32();
						String filePath;
						if(i==0) { filePath = g.team1Portrait; }
						else 	 { filePath = g.team2Portrait; }	
						f = new File(filePath);
						// Portraits are stored under their bare file name: a second portrait with the
						// first one's name is left out (a duplicate entry would fail on every retry).
						if(f.exists() && !(i==1 && f.getName().equals(new File(g.team1Portrait).getName()))) {
							in = new FileInputStream(f);
							byte[] buffer = new byte[4096];
							int bytesRead = 0;
							while ((bytesRead = in.read(buffer)) > -1) {
								crc32.update(buffer, 0, bytesRead);
							}
							in.close();
							ZipEntry zipEntry = new ZipEntry(f.getName());
							zipEntry.setSize(f.length());
							zipEntry.setTime(f.lastModified());
							zipEntry.setCrc(crc32.getValue());
							zipOut.putNextEntry(zipEntry);
							in = new FileInputStream(f);
							while ((bytesRead = in.read(buffer)) > -1) {
								zipOut.write(buffer, 0, bytesRead);
							}
							in.close();
							zipOut.closeEntry();
						}
					}
				}	
				zipOut.close();
				result = true;
			} catch (Exception e) {
				int sel = showRetryDialog(g.board, "Retry?", "Error writing .zip file:\n\n"+e.toString());
				switch(sel) {
				case 0: // Retry
					break;
				case 1: // No
					result = true;
					break;
				}
			}
		}
	}
	
	// Generates a numeric token from CRCs of the current time and a random letter string
	public static String generateRandomToken() {
		
		// Picks 26 letters at random from the alphabet, repeats allowed.
		String uniquePre = "abcdefghijklmnopqrstuvwxyz";
		String time = Long.toString(System.currentTimeMillis());
		String randStr = "";
		
		for(int i = 0; i < uniquePre.length(); i++) {
			int index = (int)(Math.random()*uniquePre.length());
			randStr += String.valueOf(uniquePre.charAt(index));
		}
		
		// Returns the decimal CRC32 of the current millis string followed by the CRC32 of the
		// letters, each unpadded. The token is therefore at most 20 digits long and its length
		// varies.
		CRC32 crc = new CRC32();
		crc.update(time.getBytes());
		String timeCRC = String.valueOf(crc.getValue());
		crc.reset();
		
		crc.update(randStr.getBytes());
		String randCRC = String.valueOf(crc.getValue());
		crc.reset();
		crc = null;
		
		return (timeCRC + randCRC);
		
	}
	
	// Displays a modal Retry/No dialog, returning the index of the chosen option
	public static int showRetryDialog(BoardPanel parent, String title, String msgStr) {
		// Returns 0 for Retry, 1 for No, and JOptionPane.CLOSED_OPTION (-1) if the dialog is
		// closed. The call blocks until the user answers.
		String[] optionList = { "Retry", "No" };
		return JOptionPane.showOptionDialog(parent, msgStr, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, optionList, optionList[0]);
	}
	
	// Opens the given URL, through the configured proxy if any, and reads its content
	public static void fetchUrl(Game g, String urlStr) {
		
		try {
			InputStream in = null;
			// With a proxy host and port set, this puts proxySet, proxyHost and proxyPort into the
			// JVM-wide system properties, where they stay for later connections.
			if(g.proxyHost != null && !g.proxyHost.equals("") && g.proxyPort != null && !g.proxyPort.equals("")) {
				System.getProperties().put("proxySet", "true");
				System.getProperties().put("proxyHost", g.proxyHost);
				System.getProperties().put("proxyPort", g.proxyPort);
			}
			URLConnection con = (new URL(urlStr)).openConnection();
			// With a proxy user and password set, a Basic Proxy-Authorization header is built from
			// "user:password" in Base64.
			if(g.proxyUser != null && !g.proxyUser.equals("") && g.proxyPassword != null && !g.proxyPassword.equals("")) {
				String uEnc = "Basic " + Base64.getEncoder().encodeToString((g.proxyUser+":"+g.proxyPassword).getBytes());
				con.setRequestProperty("Proxy-Authorization", uEnc);
			}
			in = con.getInputStream();
			con.getContentLength();
			final byte[] buffer = new byte[2048];
			int read = -1, progress = 0;
			// The body is read to its end and discarded; progress only counts bytes. Every
			// exception is caught and ignored, so the caller cannot tell success from failure.
			while((read = in.read(buffer)) != -1) {
				progress += read;
			}			
			in.close();
		} catch (MalformedURLException ex) {
			// Invalid URL
		} catch (FileNotFoundException ex) {
			// File Not Found 
		} catch (IOException ex ) {
			// Error Reading URL
		} catch (Exception ex) {
			// General error
		}
	}
	
	// Resolves a fireball cast on the 3x3 area around the target square
	public static void fireballAttack(Game g, int team, Point target) {
		
		Player victim;
		Point testSquare;
		int playerId, roll;
		// Leaves any action mode and selection before resolving the fireball.
		g.board.setActionMode(0);
		g.board.clearSelection();
		g.board.playSound(18);
		Vector fireList = new Vector(9);
		
		// First, get list of players to roll damage for
		testSquare = (Point)target.clone();
		g.log("Fireball rolls:", true);
		// Scans the 3×3 block centred on target, the target square included. Players in state 1, 2
		// or 6 are skipped. Each other player rolls a d6 and is hit when it beats his agility;
		// agility 3 is hit on 4 to 6.
		for(int x = -1; x < 2; x++) {
			for(int y = -1; y < 2; y++) {
				testSquare.x = target.x+x;
				testSquare.y = target.y+y;
				if(g.board.isInsideField(testSquare)) {
					playerId = g.board.getPlayerAt(testSquare);
					if(playerId > -1) {
						int status = g.board.getPlayerStatus(playerId);
						if(status!=1 && status!=2 && status!=6) {
							victim = (Player)g.players.get(Integer.toString(playerId)); 
							roll = g.dice.rollD6Default();
							g.log("TARGET: "+victim.agility+" --- ROLL: "+roll, true);
							if(roll > victim.agility) {
								// Fireball hits
								g.log(victim.name+" is hit by the blast.", true);
								fireList.addElement(g.players.get(Integer.toString(playerId)));
							} else {
								g.log(victim.name+" manages to dodge the blast.", true);
							}
						}					
					}
				}			
			}
		}
		// Then, roll for damage on individual players
		Team team1, team2;
		team1 = g.team1;
		team2 = g.team2;
		HashMap t1Lasts = new HashMap();
		Vector t1Targets = new Vector(9);
		String t1Ids = "";
		String t1Injuries = "";
		HashMap t2Lasts = new HashMap();
		Vector t2Targets = new Vector(9);
		String t2Ids = "";
		String t2Injuries = "";
		int injury = -1;
		boolean halt = false;
		boolean cyanide = false;
		Team target_team = null;
		Enumeration enum_ = fireList.elements();
		while(enum_.hasMoreElements()) {
			victim = (Player)enum_.nextElement();
			target_team = team1;
			if(g.board.teamFor(victim.id)==2) { target_team = team2; }
			// Ball carrier was hit; remember whether he belongs to the given team
			if(g.board.getBallCarrierId()==victim.id) {
				halt = true;
				if(g.board.teamFor(victim.id)==team) { cyanide = true; }
			}
			// Status 59 players go to removePlayer and get no injury roll.
			if(victim.positionType == 59) {
				g.removePlayer(victim);
			} else {
				g.setPlayerState(victim.id, 1);
				// Results above 7 (8, 9 or 10) are held back for the apothecary dialog when the
				// victim's team has an apothecary left and the victim is not undead. Every other
				// result except 1 is applied immediately.
				injury = g.rollInjury(victim.id, 0, true);
				if(injury > 7 && (target_team.apothecaries - target_team.apothecariesUsed)>0 && !victim.skills.contains("undead")) {
					// Victims on the casting team go into the t1 lists and all others into the t2
					// lists, whatever their team number.
					if(g.board.teamFor(victim.id)==team) {
						t1Lasts.put(victim, Integer.toString(injury));
						t1Targets.add(victim);						
						if(t1Ids.equals("")) {
							t1Ids = Integer.toString(victim.id-100);
							t1Injuries = casualtyToString(injury);	
						} else {
							t1Ids = t1Ids+","+Integer.toString(victim.id-100);
							t1Injuries = t1Injuries+","+casualtyToString(injury);
						}
					} else {
						t2Lasts.put(victim, Integer.toString(injury));
						t2Targets.add(victim);						
						if(t2Ids.equals("")) {
							// Ids go out as id - 100, so team 2's id 107 is sent as "7". The
							// injuries follow as casualty strings in the same order.
							t2Ids = Integer.toString(victim.id-100);
							t2Injuries = casualtyToString(injury);	
						} else {
							t2Ids = t2Ids+","+Integer.toString(victim.id-100);
							t2Injuries = t2Injuries+","+casualtyToString(injury);
						}
					}
				} else {
					if(injury!=1) {
						g.applyInjury(victim.id, injury, victim);
					}
				}			
			}
		}	
		// Next, check for Apothecary usage for target team (unless it's other team and other team is online).
		if(!t1Targets.isEmpty()) {
			boolean usedApo = false;
			// The board is locked for the dialog, and unlocked afterwards only if this method
			// locked it.
			if(g.board.isLocked() == false) {
				g.board.setLocked(true);
				usedApo = true;
			}
			// Then, present the apothecary dialog
			HandicapDialog hDialog = new HandicapDialog(g, "Multiple Injuries", t1Targets, t1Injuries);
			hDialog.show();			
			// Next, check for the use of apothecary
			if(hDialog.isConfirmed()) {					
				// See if any of the threshold injuries were healed
				Player healed = hDialog.getSelectedPlayer();
				// At most one victim is healed, and the apothecary's result replaces the rolled
				// one. The others then get their held casualty.
				t1Lasts.remove(healed);					
				g.log("\nApothecary used on "+healed.name+".", true);
				g.applyInjury(healed.id, hDialog.getInjury(), healed, true, true);
			}
			hDialog.dispose();
			if(usedApo) { g.board.setLocked(false); }
			if(!t1Lasts.isEmpty()) {				
				for(Player p : (Set<Player>)t1Lasts.keySet()) {			
					injury = Integer.parseInt((String)t1Lasts.get(p));
					g.applyCasualty(p.id, injury, p, false);
				}
			}
		}
		if(!t2Targets.isEmpty()) {
			// The other team's apothecary is offered locally in netMode 0 or when it is team 1, this
			// coach's own; otherwise the choice is sent to the opponent.
			if(g.netMode == 0 || team == 2) {
				boolean usedApo = false;
				if(g.board.isLocked() == false) {
					g.board.setLocked(true);
					usedApo = true;
				}
				// Then, present the apothecary dialog
				HandicapDialog hDialog = new HandicapDialog(g, "Multiple Injuries", t2Targets, t2Injuries);
				hDialog.show();			
				// Next, check for the use of apothecary
				if(hDialog.isConfirmed()) {					
					// See if any of the threshold injuries were healed
					Player healed = hDialog.getSelectedPlayer();
					t2Lasts.remove(healed);					
					g.log("\nApothecary used on "+healed.name+".", true);
					g.applyInjury(healed.id, hDialog.getInjury(), healed, true, true);
				}
				hDialog.dispose();
				if(usedApo) { g.board.setLocked(false); }
				if(!t2Lasts.isEmpty()) {				
					for(Player p : (Set<Player>)t2Lasts.keySet()) {			
						injury = Integer.parseInt((String)t2Lasts.get(p));
						g.applyCasualty(p.id, injury, p, false);
					}
				}
			} else {
				// Otherwise, save injuries for later, until online opponent has responded.
				g.pendingCarrierOwnTeam = cyanide;
				// The carrier flags move into pending fields and the local ones are cleared, so
				// handleCarrierDown waits for the opponent's reply to message 9.
				g.pendingCarrierHit = halt;
				halt = false;
				cyanide = false;
				g.log("Waiting for opponent to use apothecary.", false);
				g.setInputEnabled(false);
				g.sendMessage(t2Ids, t2Injuries, 9);
			}
		}
		// Then, mark the team's wizard as used.
		if(team==1) {
			// Only team 1's panel is refreshed here.
			team1.wizardUsed = true;
			g.refreshTeam(1);
		} else {
			team2.wizardUsed = true;
		}				
		// Finally, update statistics.
		g.updateStatistics();
		// A hit ball carrier is handled last, after all injuries. carrierOwnTeam tells whether he
		// belonged to the casting team.
		if(halt) {
			g.carrierOwnTeam = cyanide;
			g.handleCarrierDown();
		}	
	}



	public static void lightningBolt(final Game g, final int side, final Point to) {
		int active = g.board.getHoveredPlayer(); // clearSelection drops the active player
		g.board.setActionMode(0);
		g.board.clearSelection();
		g.board.playSound(19);
		// The bolt covers two columns, to.x and to.x+1, for five rows starting at to.y. It moves
		// down (y+1) when to.y is 0 and up otherwise.
		int startX = to.x;
		int endX = startX+1;
		int startY = to.y;
		int y=1;
		if(to.y!=0)
			y = -1;
		Vector targets = new Vector(10);
		Point temp_pt1 = new Point();
		Point temp_pt2 = new Point();
		Player target = null;
		int dist_1=0,dist_2=0;
		int rolls_no=-1;
		for(int i=0;i<5;i++) {
			// get the players on both squares of this row, in random order
			temp_pt1.setLocation(startX,startY);
			temp_pt2.setLocation(endX,startY);
			// The two squares of each row are taken in random order: on a d6 below 4 the to.x
			// column comes first. The local agility holds what getPlayerAt returns, -1 for an
			// empty square.
			if(g.dice.rollD6Default()<4) {
				int agility = g.board.getPlayerAt(temp_pt1);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
				agility = g.board.getPlayerAt(temp_pt2);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
			} else {
				int agility = g.board.getPlayerAt(temp_pt2);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
				agility = g.board.getPlayerAt(temp_pt1);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
			}
			startY+=y;
		}
		int roll1,roll2;
		g.log("Lightning Bolt rolls:",true);
		Enumeration e = targets.elements();
		// for each target in the path, roll against its level;
		// the first one that fails is hit
		while(e.hasMoreElements()) {
			Player p = (Player)e.nextElement();
			roll1 = g.dice.rollD6Default();
			roll2 = g.dice.rollD6Default();
			g.log("TARGET: "+p.agility+" --- ROLL: "+roll1+" + "+roll2+
				" = "+(roll1+roll2),true);
			// A 2d6 total of at most agility dodges, so agility 3 dodges on 2 or 3 and is hit on 4
			// or more. Once one player is hit, nobody later in the path is rolled for.
			if(roll1+roll2<=p.agility) {
				g.log(p.name+" manages to dodge the lightning bolt.",
				    true);
				continue;
			} else {
				g.log(p.name+" is hit by the lightning bolt.",
				    true);
				target = p;
				break;
			}
		}

		boolean foul = false;
		boolean same_side = false;
		if(target!=null) {
			Team tar_team = g.team1;
			if(g.board.teamFor(target.id)==2) {
				tar_team = g.team2;
			}
			// Hitting the active player counts as a foul for the turnover below. same_side records
			// whether that player is on the caster's side.
			if(active==target.id) {
				foul = true;
				if(g.board.teamFor(target.id)==side)
					same_side=true;
			}
			// Type 59 is removed without an injury roll.
			if(target.positionType==59) {
				g.removePlayer(target);
			} else {
				g.setPlayerState(target.id,1);
				int status = 
					g.rollInjury(target.id,0,true);
				if(status>7&&
				   tar_team.apothecaries-
				   tar_team.apothecariesUsed>0 &&
				   !target.skills.contains("undead")) {
					// offer apothecary to other coach
					if(g.board.teamFor(target.id)!=side&&g.netMode!=0&&side==1) {
						// wait for response
						g.pendingSameSide = same_side;
						// The choice goes to the opponent when the victim is not on the caster's
						// side, the game is networked and the caster is side 1. The foul flags
						// wait in pending fields for the reply.
						g.pendingFoul = foul;
						foul = false; same_side = false;
						g.log("Waiting for opponent to use apothecary.",false);
						g.setInputEnabled(false);
						g.sendMessage(Integer.toString
						    (target.id-100),
						    GameUtils.casualtyToString
						    (status),9);
					} else {
						g.injuryView.setPlayerUpdating(true,target);
						// askApothecary returns 0 when the apothecary is used.
						int rt = g.askApothecary
							(target,status);
						g.injuryView.setPlayerUpdating(false,target);
						g.injuryView.repaint();
						if(rt==0) {
							g.log("\n"+
							    "Apothecary used on "+
							    target.name+"."
							    ,true);
							g.applyInjury(target.id,
							    status,target,
							    true,true);
						} else {
							g.applyCasualty(target.id,
							    status,target,false);
						}
					}
				} else if(status!=1) {
					g.applyInjury(target.id,status,
					    target);
				}
			}
		}
		// For side 1 the wizard is marked used and advanceTurn(1) is also called; side 2 only
		// marks the wizard used.
		if(side==1) {
			g.team1.wizardUsed = true;
			g.advanceTurn(1);
		} else
			g.team2.wizardUsed = true;
		g.updateScreen();
		// A foul ends the turn, with lastSameSide passing on whether the caster hit his own
		// player.
		if(foul) {
			g.lastSameSide = same_side;
			g.turnover();
		}
	}

	public static void hypnoticGaze(final Game g, final Player target_player,int agility) {
		// Any roll but 1 succeeds. The agility argument is then passed to setTackleZones with
		// false and stored as a string in hypnotized.
		int roll = g.dice.rollD6Default();

		String str= "HYPNOTIC GAZE\n"+ "Roll= "+roll+"\n";
		if (roll != 1) {
			str+= "HYPNOTIC GAZE SUCCEEDS!";
			g.setTackleZones(agility, false);
			g.hypnotized.add(Integer.toString(agility));
		} else {
		  // On failure the message is logged at once and str is cleared, so the final log holds
		  // only what a re-roll produces. If no re-roll is used, that final line is empty.
		  g.log(str+ "HYPNOTIC GAZE FAILS.",true);
		  str="";
		  boolean rerollable= true;
		  boolean please_do = true;
		  // Re-rolls are charged to target_player's team.
		  int rolledbying_team= g.board.teamFor(target_player.id);
		  if (target_player.skills.contains("pro") && !g.proUsed) {
			roll= g.askChoice("Re-roll Result?", "HYPNOTIC GAZE has failed!\n\nUse PRO to re-roll the result?");
			// askChoice returns 0 for yes; 1 and -1 both mean no.
			switch(roll) {
		    case -1:
			case 1:
			  rerollable= true;
			  please_do= true; break;
			case 0:
			  g.proUsed= true;
			  // no team re-roll once PRO has been tried
			  rerollable= false;

			  roll= g.dice.rollD6Default();
			  g.luck.addSimpleRoll(4, roll);

			  if (roll < 4) {
				g.log("PRO Roll("+roll+") - PRO fails", true);
				// A failed PRO leaves rerollable false, so no team re-roll follows.
				please_do= true; break;
			  }
			  g.log("PRO Roll("+roll+") - PRO works!", true);
			  // A working PRO re-rolls the gaze once, and that result is final.
			  roll= g.dice.rollD6Default();
			  str= "HYPNOTIC GAZE\n"+ "Roll= "+roll+"\n";
			  if (roll != 1) {
				str+= "HYPNOTIC GAZE SUCCEEDS!";
				g.setTackleZones(agility, false);
				g.hypnotized.add(Integer.toString(agility));
				break;
			  }
			  str+= "HYPNOTIC GAZE FAILS.";
			  please_do= false;
			  break;
			default: break;
			}
		  }

		  // Checked after PRO, so a big guy never gets the team re-roll.
		  if (target_player.skills.contains("big guy") ) {
		    rerollable= false;
		  }

		  // A team re-roll is offered only with re-rolls left, none used this turn, canUseReroll
		  // true, and neither PRO nor big guy having blocked it.
		  if (g.getTeamRerolls(rolledbying_team) > 0 && !g.turnState.rerolled && rerollable &&
			g.canUseReroll(rolledbying_team) ) {
			roll= g.askChoice("Re-roll Result?", "HYPNOTIC GAZE has failed!\n\nUse a TEAM RE-ROLL to re-roll the result?");
			switch (roll) {
		    case -1:
			case 1:
			  please_do= true;break;
			case 0:
			  g.useReroll(rolledbying_team);

			  // The team re-roll re-rolls the gaze once.
			  roll= g.dice.rollD6Default();
			  str= "HYPNOTIC GAZE\n"+ "Roll= "+roll+"\n";
			  if (roll != 1) {
				str+= "HYPNOTIC GAZE SUCCEEDS!";
				g.setTackleZones(agility, false);
				g.hypnotized.add(Integer.toString(agility));
				break;
			  }
			  str+= "HYPNOTIC GAZE FAILS.";
			  please_do = false;
			  break;
			default: break;
			}
		  }
		}

		g.log(str,true);
	}

	public static void explodeBomb(final Game g, final int side, final Point to) {
		// select seeds same_side, and is false here.
		explodeBomb(g,side,to,false);
	}

	public static void explodeBomb(final Game g, final int side, final Point to, final boolean select) {
		int active = g.board.getHoveredPlayer(); // clearSelection drops the active player
		g.board.setActionMode(0);
		g.board.clearSelection();
		g.board.playSound(15);
		// A target off the field only logs a crowd explosion; nobody is hit.
		if(!g.board.isInsideField(to)) {
			// in the crowd
			g.log("The bomb explodes in the crowd.",true);
			return;
		}
		int agility;
		Vector targets = new Vector(9);
		// first the player on the target square
		if((agility = g.board.getPlayerAt(to))!=-1) {
			// The player on the target square is hit without a roll, unless in state 1, 2 or 6.
			int type = g.board.getPlayerStatus(agility);
			if(type!=1&&type!=2&&type!=6) {
				targets.addElement
					(g.players.get(Integer.toString(agility)));
			}
		}
		Point temp_pt = (Point)to.clone();
		// now go through all the 8 surrounding squares and see
		// if there are any other targets
		Enumeration e;
		int c = 0;
		Player bomber = null;
		g.log("Bomb explosion rolls:",true);
		// Each neighbour inside the field holding a player not in state 1, 2 or 6 is hit on a d6
		// of 4 or more.
		for(int x=-1;x<2;x++) {
			for(int y=-1;y<2;y++) {
				temp_pt.x = to.x+x;
				temp_pt.y = to.y+y;
				if(temp_pt.equals(to))
					continue;
				if(!g.board.isInsideField(temp_pt))
					continue;
				if((agility=g.board.getPlayerAt(temp_pt))>-1) {
					int type = g.board.getPlayerStatus(agility);
					if(type==1||type==2||type==6)
						continue;
					Player player=
						(Player)g.players.get
						(Integer.toString(agility));
					int roll = g.dice.rollD6Default();
					g.log("ROLL: "+roll,true);
					if(roll>=4) {
						g.log(player.name+" is hit by the blast.",true);
						targets.addElement(g.players.get(Integer.toString(agility)));
					} else {
						g.log(player.name+" manages to dodge the blast.",true);
						continue;
					}
				}
			}
		}
		HashMap<Player,String> mul = new HashMap<Player,String>();
		Vector mp = new Vector(9);
		String multp = "";
		String multcs= "";
		HashMap<Player,String> mulp2 = new HashMap<Player,String>();
		Vector mp2 = new Vector(9);
		String multp2 = "";
		String multcs2= "";
		boolean foul = false;
		// same_side starts from select and becomes true as soon as any victim is on side's team.
		boolean same_side = select;
		// start the massacre!
		for(e=targets.elements();e.hasMoreElements();) {
			Player player = (Player)e.nextElement();
			// first see who's injury roll is being made
			Team tar_team = g.team1;
			if(g.board.teamFor(player.id)==2) {
				tar_team = g.team2;
			}
			// next, check whether the active player was hit
			if(active==player.id)
				foul = true;
			// Any victim on the bomber's side sets same_side, which ends the activation below
			// unless a foul occurs.
			if(g.board.teamFor(player.id)==side)
				same_side = true;
			if(player.positionType==59) {
				g.removePlayer(player);
			} else {
			g.setPlayerState(player.id,1);
			// Serious results are collected for the apothecary as in fireballAttack: the bomber's
			// side goes into mul and mp, the other side into mulp2 and mp2. Any other result
			// except 1 is applied immediately.
			int status = g.rollInjury(player.id,0,false);
			if(status>7&&tar_team.apothecaries-tar_team.apothecariesUsed>0&&
			   !player.skills.contains("undead")) {
				// serious injury: collect it for the apothecary
				if(g.board.teamFor(player.id)==side) {
					mul.put(player,
						Integer.toString(status));
					mp.add(player);
				// multp holds comma-separated id-100 values and multcs the matching casualty
				// strings, in the same order as mp; for example "3,7" with two entries. The same
				// holds for the opponent lists below.
				if(multp.equals("")) {
					multp = Integer.toString
						(player.id-100);
					multcs = GameUtils.
						casualtyToString(status);
				} else {
					multp+=","+Integer.toString
						(player.id-100);
					multcs+=","+GameUtils.
					       casualtyToString(status);
				  }
				} else {
					mulp2.put(player,
						  Integer.toString(status));
					mp2.add(player);
				if(multp2.equals("")) {
					multp2 = Integer.toString
						(player.id-100);
					multcs2 = GameUtils.
						casualtyToString(status);
				} else {
					multp2+=","+Integer.toString
						(player.id-100);
					multcs2+=","+GameUtils.
					       casualtyToString(status);
				  }
				}

			} else if(status!=1)
				g.applyInjury(player.id,status,player);
		}
		}
		// For the bomber's side, one serious injury may be healed through the dialog and the rest
		// get their held casualty. The board lock is released only if it was taken here.
		if(!mp.isEmpty()) {
			boolean hid=false;
			if(!g.board.isLocked()) {
				g.board.setLocked(true);
				hid=true;
			}
			HandicapDialog dia =
			      new HandicapDialog(g,
					     "Multiple Injuries",
					     mp,multcs);
			dia.show();
			if(dia.isConfirmed()) {
				Player p1 = dia.getSelectedPlayer();
				mul.remove(p1);
				g.log("\n"+
				    "Apothecary used on "+
				    p1.name+"."
				    ,true);
				int rt = dia.getInjury();
				g.applyInjury(p1.id,rt,p1,true,true);
			}
			dia.dispose();
			if(hid)
				g.board.setLocked(false);
			if(!mul.isEmpty()) {
			for(Player p : mul.keySet()) {
				int stinj = Integer.parseInt(mul.get(p));
				g.applyCasualty(p.id,stinj,p,false);
			}
			}
		}
		if(!mp2.isEmpty()) {
			// The other side's choice is made locally in netMode 0 or when the bomber is side 2.
			// Otherwise it is sent as message 9 and the foul flags wait in pending fields.
			if(g.netMode==0||side==2) {
			boolean hid=false;
			if(!g.board.isLocked()) {
				g.board.setLocked(true);
				hid=true;
			}
			HandicapDialog dia =
			      new HandicapDialog(g,
					     "Multiple Injuries",
					     mp2,multcs2);
			dia.show();
			if(dia.isConfirmed()) {
				Player p1 = dia.getSelectedPlayer();
				mulp2.remove(p1);
				g.log("\n"+
				    "Apothecary used on "+
				    p1.name+"."
				    ,true);
				int rt = dia.getInjury();
				g.applyInjury(p1.id,rt,p1,true,true);
			}
			dia.dispose();
			if(hid)
				g.board.setLocked(false);
			if(!mulp2.isEmpty()) {
			for(Player p : mulp2.keySet()) {
				int stinj = Integer.parseInt(mulp2.get(p));
				g.applyCasualty(p.id,stinj,p,false);
			}
			}
			} else {
			// wait for other coach to decide about apos...
			g.pendingSameSide = same_side;
			g.pendingFoul = foul;
			foul = false;
			same_side = false;
			g.log("Waiting for opponent to use apothecary.",false);
			g.setInputEnabled(false);
			g.sendMessage(multp2,multcs2,9);
			}
		}
		// A foul takes precedence and causes a turnover with lastSameSide. Otherwise a hit on the
		// bomber's side ends the activation.
		if(foul) {
			g.lastSameSide = same_side;
			g.turnover();
		} else if(same_side)
			g.endActivation();
	}

	private static int rollRuneSmith(final Game g) {
		// Rolls a d6: 1 is a flawed rune, and 2 to 6 name Speed, Might, Dexterity, Stone and
		// Courage. The roll is returned and doubles as the rune slot.
		int roll = g.dice.rollD6Default();
		String msg = "";
		switch (roll) {
		case 2:
			msg = "Speed.";
			break;
		case 3:
			msg = "Might.";
			break;
		case 4:
			msg = "Dexterity.";
			break;
		case 5:
			msg = "Stone.";
			break;
		case 6:
			msg = "Courage.";
			break;
		default:
			g.log("(1) The Rune Smith produces a flawed RUNE.", true);
			break;
		}
		if (roll != 1)
			g.log("("+roll+") The Rune Smith produces are Rune of " + msg, true);
		return roll;
	}

	public static void giveRune(final Game g, final int hiredslot, final Player player, final Team team) {
		// Applies the rune and announces it.
		applyRune(g, hiredslot, player, team, true);
	}

	public static void applyRune(final Game g, final int hiredslot, final Player player, final Team team, final boolean doMsg) {
		// The team records a single rune slot and player, so a second call overwrites both.
		team.runeSlot = hiredslot;
		team.runePlayer = player.id;

		// Slots 2 to 5 raise MA, ST, AG or AV by one, along with the matching gain counter. Slot 2
		// also adds sprint and slot 5 stand firm; slot 6 adds dauntless and frenzy with no stat
		// change. Skills are added in lower case and trophies in title case; any other slot leaves
		// the player unchanged.
		switch (hiredslot) {
		case 2: // speed
			player.skills.addElement("speed rune");
			player.trophies.addElement("Speed Rune");
			player.skills.addElement("sprint");
			player.trophies.addElement("Sprint");
			player.movement++;
			player.movementGains++;
			break;
		case 3: // might
			player.skills.addElement("might rune");
			player.trophies.addElement("Might Rune");
			player.strength++;
			player.strengthGains++;
			break;
		case 4: // dexterity
			player.skills.addElement("dexterity rune");
			player.trophies.addElement("Dexterity Rune");
			player.agility++;
			player.agilityGains++;
			break;
		case 5: // stone
			player.skills.addElement("stone rune");
			player.trophies.addElement("Stone Rune");
			player.skills.addElement("stand firm");
			player.trophies.addElement("Stand Firm");
			player.armour++;
			player.armourGains++;
			break;
		case 6: // courage
			player.skills.addElement("courage rune");
			player.trophies.addElement("Courage Rune");
			player.skills.addElement("dauntless");
			player.trophies.addElement("Dauntless");
			player.skills.addElement("frenzy");
			player.trophies.addElement("Frenzy");
			break;
		default:
			break;
		} // end of switch()

		if (doMsg)
			g.announceRune(player.id, hiredslot, true);
	}
	
	/**
	 * Undoes applyRune for the slot. removeElement drops one copy of each entry, so a skill the
	 * player already had keeps one copy. Stats are lowered without a floor.
	 */
	public static void removeRune(final Game g, final int hiredslot, final Player player, final Team team) {
		// -1 marks the team as having no rune.
		team.runeSlot = -1;
		team.runePlayer = -1;
		switch (hiredslot) {
		case 2: // speed
			player.skills.removeElement("sprint");
			player.trophies.removeElement("Sprint");
			player.skills.removeElement("speed rune");
			player.trophies.removeElement("Speed Rune");
			player.movement--;
			player.movementGains--;
			break;
		case 3: // might
			player.skills.removeElement("might rune");
			player.trophies.removeElement("Might Rune");
			player.strength--;
			player.strengthGains--;
			break;
		case 4: // dexterity
			player.skills.removeElement("dexterity rune");
			player.trophies.removeElement("Dexterity Rune");
			player.agility--;
			player.agilityGains--;
			break;
		case 5: // stone
			player.skills.removeElement("stand firm");
			player.trophies.removeElement("Stand Firm");
			player.skills.removeElement("stone rune");
			player.trophies.removeElement("Stone Rune");
			player.armour--;
			player.armourGains--;
			break;
		case 6: // courage
			player.skills.removeElement("dauntless");
			player.trophies.removeElement("Dauntless");
			player.skills.removeElement("frenzy");
			player.trophies.removeElement("Frenzy");
			player.skills.removeElement("courage rune");
			player.trophies.removeElement("Courage Rune");
			break;
		default:
			break;
		} // end of switch()
	}

	public static void awardRune(final Game g, final Team team, final Vector possarray) {
		// get roll
		int hiredslot = rollRuneSmith(g);
		// A roll of 1 returns before any dialog, and nothing is given.
		String runename = "";

		// select the recipient of the RUNE
		boolean hid=false;
		switch (hiredslot) {
		case 2: // speed
			runename = "Speed";
			break;
		case 3: // might
			runename = "Might";
			break;
		case 4: // dexterity
			runename = "Dexterity";
			break;
		case 5: // stone
			runename = "Stone";
			break;
		case 6: // courage
			runename = "Courage";
			break;
		default:
			return;
		} // end of switch()

		if(!g.board.isLocked()) {
			g.board.setLocked(true);
			hid=true;
		}
		// The player is picked from possarray; cancelling the dialog gives no rune.
		HandicapDialog dia =
		       new HandicapDialog(g,
					  "Rune Smith - "+runename+" Rune",
					  possarray,0,false);
		dia.show();
		if(dia.isConfirmed()) {
			Player p1 = dia.getSelectedPlayer();
			giveRune(g, hiredslot, p1, team);
			g.log(runename+" Rune given to player "+p1.name+".",true);
		}
		dia.dispose();
		if(hid)
			g.board.setLocked(false);
	}

	/**
	 * Searches Rules.HANDICAP_NAMES ignoring case; returns -1 when the name is absent.
	 */
	public static int indexOfName(String str) {
		for(int a=0;a<Rules.HANDICAP_NAMES.length;a++)
			if(Rules.HANDICAP_NAMES[a].equalsIgnoreCase(str))
				return a;
		return -1;
	}

	public static String nameAt(int index) {
		// An index past the end gives null; a negative one throws.
		if (index >= Rules.HANDICAP_NAMES.length)
			return null;
		return Rules.HANDICAP_NAMES[index];
	}

	private static Properties defaultHandicapTable() {
		// Default handicap table, keyed by two d6 faces as tens and units, from 11 to 66. The
		// names must match Rules.HANDICAP_NAMES, except REROLL, which rollHandicaps rolls again.
		Properties fileprops = new Properties();
		fileprops.put("11","REROLL");
		fileprops.put("12","EXTRA TRAINING");
		fileprops.put("13","REROLL");
		fileprops.put("14","REROLL");
		fileprops.put("15","REROLL");
		fileprops.put("16","UNDER SCRUTINY");
		fileprops.put("21","BAD PRESS");
		fileprops.put("22","BAD HABITS");
		fileprops.put("23","REROLL");
		fileprops.put("24","RUNNING LATE");
		fileprops.put("25","GREASED SHOES");
		fileprops.put("26","ILLEGAL DRUGS");
		fileprops.put("31","MORLEY'S REVENGE");
		fileprops.put("32","REROLL");
		fileprops.put("33","SMELLING SALTS");
		fileprops.put("34","SPONSORSHIP DEAL");
		fileprops.put("35","PALMED COIN");
		fileprops.put("36","REROLL");
		fileprops.put("41","TEAM ANTHEM");
		fileprops.put("42","REROLL");
		fileprops.put("43","DOOM & GLOOM");
		fileprops.put("44","IT WASN'T ME");
		fileprops.put("45","REROLL");
		fileprops.put("46","NEWS FEATURE");
		fileprops.put("51","BRIBE THE REF");
		fileprops.put("52","REROLL");
		fileprops.put("53","MICKEY FINN");
		fileprops.put("54","STILETTO");
		fileprops.put("55","DUH, WHERE AM I");
		fileprops.put("56","REROLL");
		fileprops.put("61","BRIBE THE REF 2");
		fileprops.put("62","KNUCKLEDUSTERS");
		fileprops.put("63","VIRUS");
		fileprops.put("64","THAT BABE'S GOT TALENT!");
		fileprops.put("65","IRON MAN");
		fileprops.put("66","BUZZING!");
		return fileprops;
	}

	// this method returns an array of ints representing random but distinct
	// handicap results according to the handicap table.
	// results of REROLL, unknown results and duplicates are rolled again.
	public static int[] rollHandicaps(final Game g, final int turns) {
		// Each roll is d6×10 + d6, so 3 then 4 gives 34, which is SPONSORSHIP DEAL in the default
		// table.
		int [] handicaps = new int[turns];
		Properties fileprops=null;
		int count = 0;
		int roll = 0;
		int numRolls = 0;	// make sure we don't loop too much

		// make sure we have a source for the handicap results
		if(g.customHandicaps) {
		// A custom table from ./handicap.ini is used only when customHandicaps is set, and only if
		// it loads with entries.
		fileprops = OptionsReader.loadProperties("./handicap.ini");
		}
		if (fileprops == null || fileprops.isEmpty())
			fileprops = defaultHandicapTable();

		// At most 2000 attempts in all, so the result can hold fewer than turns picks if the table
		// cannot supply enough distinct names.
		while (count < turns && numRolls < 2000) {
			numRolls++;	// enforce a limit in case of problems...
			roll = (g.dice.rollD6Default()*10)+g.dice.rollD6Default();
			String line = fileprops.getProperty(Integer.toString(roll));
			if (line == null || line.equalsIgnoreCase("reroll") == true) {
				continue;
			}
			// A rejected result is overwritten by the next attempt, because count does not
			// advance.
			handicaps[count] = GameUtils.indexOfName(line);
			if(handicaps[count] == -1) {
				g.log("Unknown handicap result "+roll+":"+line+". Rerolling result.",true);
				continue;
			}
			else if(GameUtils.isDuplicate(handicaps, handicaps[count]))
			{
				g.log("Duplicate handicap result "+roll+":"+line+". Rerolling result.",true);
				continue;
			}
			g.log("Handicap result "+roll+":"+line+".",true);
			count++;
		}
		return handicaps;
	}

	/**
	 * Counts matches across the whole array, including the slot just written and slots not yet
	 * filled, and reports a duplicate at the second match.
	 */
	private static boolean isDuplicate(final int [] array, final int item) {
		int num = 0;
		for (int i = 0; i < array.length; i++)
			if (array[i] == item)
				if (++num == 2)
					return true;
		return false;
	}

	// returns the distance band between two teams based on their wins
	public static int distanceBand(final Team team1, final Team team2)
	{
		// Rating gap bands: 10 or less gives 0, 11 to 25 gives 1, 26 to 50 gives 2, 51 to 75 gives
		// 3, 76 to 100 gives 4, and above 100 gives 5. Example: 130 and 70 differ by 60, giving 3.
		int dist = Math.abs(team1.teamRating-team2.teamRating);
		if (dist > 100) return 5;
		else if (dist > 75) return 4;
		else if (dist > 50) return 3;
		else if (dist > 25) return 2;
		else if (dist > 10) return 1;
		else return 0;
	}

	// returns 2 if team1 is ahead of team2, else 1
	public static int relativeSide(final Team team1, final Team team2) {
		// Equal ratings give 1.
		if(team1.teamRating-team2.teamRating<=0)
			return 1;
		else
			return 2;
	}


	/**
	 * Pick the given number of random available players of a team
	 * @param game Game reference
	 * @param teamNumber Team number
	 * @param team Team reference
	 * @param amount Amount of players to pick
	 * @return List of players
	 */
	public static Vector pickPlayers(Game game, int teamNumber, Team team, int amount)
		{
		int base = 0;
		int num;
		int play;
		boolean picked;
		Player player;
		Vector final_list = new Vector();
		// The request is capped at the number of available players. Each pick keeps rolling until
		// it hits a listed player who is not a rookie, not already taken and not in state 2.
		if (team.players.size() < amount)
			amount = team.players.size();
		if (teamNumber == 2)
			base = 100;
		// The code checks three things, here and in the picks below: the player exists,
		// isUnavailable is false, and the board status is not 2. The request is cut to that count,
		// so every pick can succeed.
		int available = 0;
		for (play = 1; play <= 16; play++)
			{
			player = (Player)game.players.get(Integer.toString(play + base));
			if ((player != null) && (player.isUnavailable == false) && (game.board.getPlayerStatus(play + base) != 2))
				available++;
			}
		if (available < amount)
			amount = available;
		for (num = 0; num < amount; num++)
			{
			picked = false;
			while (picked == false)
				{
				// The roll plus base is the player key; for team 2 a roll of 7 reads "107".
				// Ineligible or repeated rolls are retried.
				play = game.dice.rollDie(16);
				player = (Player)game.players.get(Integer.toString(play + base));
				if ((player != null) && (player.isUnavailable == false) && (final_list.contains(player) == false) && (game.board.getPlayerStatus(play + base) != 2))
					{
					// Found one
					final_list.addElement(player);
					picked = true;
					}
				}
			}
		return (final_list);
		}
	
	/**
	 * Applies rolled handicaps by index and sets each applied entry to -1 in the caller's array.
	 * In a networked game for a team other than 1, whatever applyEventEffect could not apply is
	 * sent as "AQ:" plus the remaining indexes, and false is returned. Otherwise each leftover is
	 * tried through applyEquipment and true is returned.
	 */
	public static boolean applyAll(Game game, int[] events, int teamNumber, Team team, Team opponent)
		{
		int num;
		boolean bBlocked = false;
		String buffer = "";
		for (num = 0; num < events.length; num++)
			{
			if (applyEvent(game, nameAt(events[num]), teamNumber, team, opponent))
				events[num] = -1;
			else
				bBlocked = true;
			}
		if (bBlocked)
			{
			if ((game.netMode != 0) && (teamNumber != 1))
				{
				// Convert list of pending effects
				boolean first = true;
				for (num = 0; num < events.length; num++)
					{
					if (events[num] != -1)
						{
						if (first)
							first = false;
						else
							buffer += ",";
						buffer += events[num];
						}
					}
				// Example: events [-1, 7, -1] after the first pass send "AQ:7".
				game.sendMessage("AQ:" + buffer, true);
				return (false);
				}
			for (num = 0; num < events.length; num++)
				{
				if (events[num] != -1)
					{
					if (applyItem(game, nameAt(events[num]), teamNumber, team, opponent))
						events[num] = -1;
					else
						bBlocked = true;
					}
				}
			return (true);
			}
		// All applied
		return (true);
		}
	
	/**
	 * Applies a rolled event with no preset players and no preset roll. With random set, the dice
	 * are rolled and the event recorded.
	 */
	private static boolean applyEvent(Game game, String name, int teamNumber, Team team, Team opponent)
		{
		// redirect
		return (applyEventEffect(game, name, teamNumber, team, opponent, null, -1, true));
		}
	
	/**
	 * Applies one named event for teamNumber, against opponent. chosen and roll carry preset
	 * players and roll values; with random true the dice are rolled and the event is recorded with
	 * recordEvent. Returns false for PALMED COIN and for names not handled here.
	 */
	public static boolean applyEventEffect(Game game, String name, int teamNumber, Team team, Team opponent, Vector chosen, int roll, boolean random)
		{
		int play;
		int nplay = teamNumber;
		int base = -100;
		Player player;
		String buffer = null;
		Enumeration playerlist;
		// Opposing team number and player id offset
		nplay++;
		// nplay becomes the opposing team number and base the id offset: teamNumber 1 gives nplay
		// 2 and base -100, teamNumber 2 gives nplay 1 and base 100.
		if (nplay == 3)
			{
			base = 100;
			nplay = 1;
			}
		if (name.equalsIgnoreCase("EXTRA TRAINING"))
			{
			game.log(team.name + " gain a reroll from EXTRA TRAINING.", false);
			team.rerolls++;
			if (random)
				game.recordEvent(1, "-1", -1);
			game.rerollTracker.setTeamRerolls(teamNumber, team.rerolls);
			return (true);
			}
		if (name.equalsIgnoreCase("UNDER SCRUTINY"))
			{
			game.log(opponent.name + " are UNDER SCRUTINY.", false);
			opponent.underScrutiny = true;
			// recreate event
			if (random)
				game.recordEvent(3, "-1", -1);
			// Opposing players who carry any listed weapon skill, or are of type 59, and are still
			// available are flagged isMvp and put in state 2. Star players are also taken off the
			// pitch first.
			playerlist = opponent.players.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				if ((player != null) && ((player.skills.contains("chainsaw")) || (player.skills.contains("ball & chain")) || (player.skills.contains("blunderbuss")) || (player.skills.contains("pogo stick")) || (player.skills.contains("poisoned dagger")) || (player.positionType == 59) || (player.skills.contains("stakes")) || (player.skills.contains("bomb"))))
					{
					if ((player.isRetired == false) && (player.isUnavailable == false))
						{
						player.isMvp = true;
						// clear off board
						if (player.isStar)
							game.removeFromPitch(player, false);
						game.setPlayerState(player.id, 2);
						player.trophies.addElement("Under Scrutiny");
						}
					}
				}
			return (true);
			}
		if (name.equalsIgnoreCase("BAD PRESS"))
			{
			game.log(opponent.name + " suffer from BAD PRESS.", false);
			// Halved, rounding .5 up: 5 gives 3 and 4 gives 2.
			opponent.fanFactor = (int)(opponent.fanFactor / 2.0F + 0.5F);
			if (random)
				game.recordEvent(4, "-1", -1);
			return (true);
			}
		if (name.equalsIgnoreCase("BAD HABITS"))
			{
			game.log(opponent.name + " lose a reroll from BAD HABITS.", false);
			opponent.rerolls--;
			if (opponent.rerolls < 0)
				opponent.rerolls = 0;
			// rerollTracker is set again after every rerolls change so the two stay equal.
			game.rerollTracker.setTeamRerolls(nplay, opponent.rerolls);
			if (random)
				game.recordEvent(5, "-1", -1);
			return (true);
			}
		// Not in the default table; it only sets a flag.
		if (name.equalsIgnoreCase("BIASED REFEREE"))
			{
			/* BIASED REFEREE */
			team.biasedReferee = true;
			return (true);
			}
		// Reports success without changing anything.
		if (name.equalsIgnoreCase("APPEARANCE FEE"))
			{
			/* APPEARANCE FEE */
			return (true);
			}
		if (name.equalsIgnoreCase("RUNNING LATE"))
			{
			play = 0;
			// The d6 is rolled and logged even when chosen is preset. It sizes a new pick only
			// when chosen is null, and pickPlayers may return fewer players.
			play = game.dice.rollD6Default();
			game.log("RUNNING LATE roll: " + play, true);
			if (chosen == null)
				chosen = pickPlayers(game, nplay, opponent, play);
			playerlist = chosen.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				// clear off board
				game.removeFromPitch(player, true);
				// Each player is removed from the pitch and put in state 1. This event is not
				// recorded with recordEvent.
				game.setPlayerState(player.id, 1);
				game.log(player.name + " is RUNNING LATE.", true);
				player.trophies.addElement("Running Late");
				}
			return (true);
			}
		if (name.equalsIgnoreCase("MORLEY'S REVENGE"))
			{
			/* MORLEY'S REVENGE */
			play = 0;
			// Without random, play stays 0, so a missing chosen list picks nobody.
			if (random)
				{
				play = game.dice.rollDie(3);
				game.log("MORLEY'S REVENGE roll: " + play, true);
				}
			if (chosen == null)
				chosen = pickPlayers(game, nplay, opponent, play);
			buffer = "";
			int num = 0;
			playerlist = chosen.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				player.isSuspended = true;
				game.log(player.name + " suffers from MORLEY'S REVENGE.", false);
				player.trophies.addElement("Morley's Revenge");
				if (random)
					{
					// Each suspended player then rolls a d6: below 4 he is taken off the pitch and
					// put in state 1, unless he is already in state 2.
					int result = game.dice.rollD6Default();
					if (result < 4)
						{
						game.log("(" + result + ") Morley's Revenge strikes!\n" + player.name + " is unavailable.", true);
						// clear off board
						if (game.board.getPlayerStatus(player.id) != 2)
							{
							game.removeFromPitch(player, true);
							game.setPlayerState(player.id, 1);
							}
						}
					else
						{
						game.log("(" + result + ") Morley's Revenge is avoided.", true);
						}
					// Recorded ids are ids shifted by base. With teamNumber 1, an opposing
					// player with id 105 is stored as 5.
					play = player.id + base;
					// Ids are recorded comma-separated, for example "5,9" for two opposing players
					// when teamNumber is 1.
					if (num != 0)
						buffer += ",";
					buffer += play;
					}
				num++;
				}
			// Store chosen players
			if (random)
				game.recordEvent(10, buffer, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("SMELLING SALTS"))
			{
			/* SMELLING SALTS */
			team.smellingSalts = true;
			if (random)
				game.recordEvent(11, "-1", -1);
			game.log(team.name + " gain SMELLING SALTS.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("SPONSORSHIP DEAL"))
			{
			/* SPONSORSHIP DEAL */
			team.sponsorshipDeal = true;
			if (random)
				game.recordEvent(12, "-1", -1);
			game.log(team.name + " gain SPONSORSHIP DEAL.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("PALMED COIN"))
			{
			/* PALMED COIN */
			// Remember for later
			game.palmedCoinTeam = teamNumber;
			// Returns false, so applyAll treats it as not applied and passes it on.
			return (false);
			}
		if (name.equalsIgnoreCase("TEAM ANTHEM"))
			{
			/* TEAM ANTHEM */
			team.fanFactor++;
			if (random)
				game.recordEvent(15, "-1", -1);
			game.log(team.name + " gain TEAM ANTHEM.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("DOOM & GLOOM"))
			{
			/* DOOM & GLOOM */
			game.log(opponent.name + " lose half their rerolls from DOOM & GLOOM.", false);
			opponent.doomAndGloom = true;
			if (random)
				game.recordEvent(16, "-1", -1);
			// Takes off half of startingRerolls, truncated, with a floor of zero. For example,
			// startingRerolls 5 and rerolls 1 leaves 0.
			opponent.rerolls -= (int)(opponent.startingRerolls / 2.0F);
			if (opponent.rerolls < 0)
				opponent.rerolls = 0;
			game.rerollTracker.setTeamRerolls(nplay, opponent.rerolls);
			return (true);
			}
		if (name.equalsIgnoreCase("IT WASN'T ME"))
			{
			/* IT WASN'T ME */
			if (chosen == null)
				chosen = pickPlayers(game, nplay, opponent, 1);
			// At least one eligible opposing player is needed, because elementAt(0) throws on an
			// empty list.
			player = (Player)chosen.elementAt(0);
			player.isUnavailable = true;
			game.log(player.name + " claims IT WASN'T ME.", true);
			// clear off board
			if (player.isStar)
				game.removeFromPitch(player, false);
			game.setPlayerState(player.id, 2);
			// The player is made unavailable, moved to state 2 and flagged.
			game.setPlayerFlag(player.id, true);
			player.trophies.addElement("It Wasn't Me");
			return (true);
			}
		if (name.equalsIgnoreCase("NEWS FEATURE"))
			{
			/* NEWS FEATURE */
			team.newsFeature = true;
			if (random)
				game.recordEvent(18, "-1", -1);
			game.log(team.name + " gain a NEWS FEATURE.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("BRIBE THE REF"))
			{
			/* BRIBE THE REF */
			team.bribeTheRef = true;
			if (random)
				game.recordEvent(19, "-1", -1);
			game.log(team.name + " BRIBE THE REF.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("MICKEY FINN"))
			{
			/* MICKEY FINN */
			if (opponent.assistantCoaches > 0)
				{
				// Recorded only when a coach was actually removed.
				opponent.assistantCoaches--;
				if (random)
					game.recordEvent(20, "-1", -1);
				}
			game.log(team.name + " pull a MICKEY FINN.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("DUH, WHERE AM I"))
			{
			/* DUH, WHERE AM I */
			if (chosen == null)
				chosen = pickPlayers(game, nplay, opponent, 1);
			player = (Player)chosen.elementAt(0);
			player.skills.addElement("bone head");
			player.trophies.addElement("Bone Head");
			opponent.boneHeadPlayer = player.id;
			// Recorded as the id shifted by base, so 105 becomes 5 when teamNumber is 1.
			buffer = Integer.toString(player.id + base);
			if (random)
				game.recordEvent(22, buffer, -1);
			game.log(player.name + " suffers from DUH, WHERE AM I.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("BRIBE THE REF 2"))
			{
			/* BRIBE THE REF 2 */
			team.bribeTheRef2 = true;
			if (random)
				game.recordEvent(24, "-1", -1);
			game.log(team.name + " BRIBE THE REF 2.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("VIRUS"))
			{
			/* VIRUS */
			playerlist = opponent.players.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				// Only opposing players with a niggle who are neither retired nor unavailable are
				// affected.
				if ((player != null) && (player.niggles > 0) && (player.isRetired == false) && (player.isUnavailable == false))
					{
					// Clear from pitch and mark as out
					if (player.isStar)
						game.removeFromPitch(player, false);
					game.setPlayerState(player.id, 2);
					player.isUnavailable = true;
					game.setPlayerFlag(player.id, true);
					game.log(player.name + " suffers from a VIRUS.", true);
					player.trophies.addElement("Virus");
					}
				}
			return (true);
			}
		if (name.equalsIgnoreCase("THAT BABE'S GOT TALENT!"))
			{
			/* THAT BABE'S GOT TALENT! */
			play = roll;
			// Without random, the given roll is used; with random, a d6 is rolled and recorded
			// with the event.
			if (random)
				play = game.dice.rollD6Default();
			game.log("THAT BABE'S GOT TALENT! roll: " + play, false);
			team.cheerleaderCount += play;
			if (random)
				game.recordEvent(27, "-1", play);
			game.log(team.name + " discover THAT BABE'S GOT TALENT!", false);
			return (true);
			}
		if (name.equalsIgnoreCase("IRON MAN"))
			{
			/* IRON MAN */
			if (chosen == null)
				chosen = pickPlayers(game, teamNumber, team, 1);
			// Picked from the casting team, so the recorded id is shifted the opposite way.
			player = (Player)chosen.elementAt(0);
			player.skills.addElement("iron man");
			player.trophies.addElement("Iron Man");
			team.ironManPlayer = player.id;
			game.log(player.name + " gains IRON MAN.", false);
			// Own-team ids shift the other way. With teamNumber 1 (base -100), id 5 is stored
			// as 105.
			buffer = Integer.toString(player.id - base);
			if (random)
				game.recordEvent(28, buffer, -1);
			return (true);
			}
		// For an unknown name, applyAll tries applyEquipment next.
		return (false);
		}
	
	private static boolean applyItem(Game game, String name, int teamNumber, Team team, Team opponent)
		{
		// redirect
		return (applyEquipment(game, name, teamNumber, team, opponent, null, -1, true));
		}
	
	/**
	 * Returns false for names not handled here and when no player is chosen. ASSASIN matches but
	 * changes nothing.
	 */
	public static boolean applyEquipment(Game game, String name, int teamNumber, Team team, Team opponent, Vector chosen, int roll, boolean random)
		{
		int nplay = teamNumber;
		int base = -100;
		Player player = null;
		Team shortlist = null;
		String targeting = null;
		Enumeration playerlist;
		HandicapDialog dialog;
		// Player id offset depends on the opposing team
		nplay++;
		// Only base is used here: -100 for teamNumber 1 and 100 for teamNumber 2.
		if (nplay == 3)
			{
			base = 100;
			}
		// Chooses whose players are offered: the casting team for most items, the opponent for
		// GREASED SHOES and ASSASIN.
		if (name.equalsIgnoreCase("BUZZING!"))
			{
			/* BUZZING */
			shortlist = team;
			}
		else if (name.equalsIgnoreCase("GREASED SHOES"))
			{
			/* GREASED SHOES */
			shortlist = opponent;
			}
		else if (name.equalsIgnoreCase("ILLEGAL DRUGS"))
			{
			/* ILLEGAL DRUGS */
			shortlist = team;
			// A roll of -1 means no choice was supplied, so the user is asked. "+1 ST" stores 0
			// and the other answer stores 1. team.illegalDrugsChoice then selects the bonus below and is
			// recorded.
			if (roll == -1)
				{
				if (game.askChoice(name, "Do you want +1 ST or +1 AG?", "+1 ST", "+1 AG") == 0)
					roll = 0;
				else
					roll = 1;
				}
			team.illegalDrugsChoice = roll;
			}
		else if (name.equalsIgnoreCase("STILETTO"))
			{
			/* STILETTO */
			shortlist = team;
			}
		else if (name.equalsIgnoreCase("KNUCKLEDUSTERS"))
			{
			/* KNUCKLEDUSTERS */
			shortlist = team;
			}
		else if (name.equalsIgnoreCase("ASSASIN"))
			{
			/* ASSASIN -> OPPONENT */
			shortlist = opponent;
			}
		else
			{
			// None found, ignore
			return (false);
			}
		// Without preset players, the user picks from the shortlist team's players who are not
		// retired, not unavailable and not in state 2. An empty Vector passed in is filled in
		// place.
		if ((chosen == null) || (chosen.isEmpty()))
			{
			if (chosen == null)
				chosen = new Vector();
			playerlist = shortlist.players.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				if ((player != null) && (player.isRetired == false) && (player.isUnavailable == false) && (game.board.getPlayerStatus(player.id) != 2))
					{
					chosen.addElement(player);
					}
				}
			boolean temp = false;
			if (game.board.isLocked() == false)
				{
				game.board.setLocked(true);
				temp = true;
				}
			// Let the user pick the player
			dialog = new HandicapDialog(game, "Handicap - " + name, chosen, 0, false);
			dialog.show();
			// A cancelled dialog leaves player null, and the item is not applied.
			player = dialog.isConfirmed() ? dialog.getSelectedPlayer() : null;
			dialog.dispose();
			if (temp)
				game.board.setLocked(false);
			}
		else
			player = (Player)chosen.elementAt(0);
		if (player == null)
			return (false);
		if (name.equalsIgnoreCase("BUZZING!"))
			{
			/* BUZZING! */
			player.skills.addElement("no hands");
			player.trophies.addElement("Buzzing");
			player.skills.addElement("jump up");
			player.trophies.addElement("Jump Up");
			player.skills.addElement("frenzy");
			player.trophies.addElement("Frenzy");
			shortlist.buzzingPlayer = player.id;
			game.log(player.name + " is BUZZING!", false);
			// Items for the casting team record id - base, so 5 becomes 105 when teamNumber is 1.
			targeting = Integer.toString(player.id - base);
			if (random)
				game.recordEvent(29, targeting, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("GREASED SHOES"))
			{
			/* GREASED SHOES */
			player.agility = 1;
			// The opposing player's agility was set to 1 outright rather than lowered.
			player.skills.addElement("greased shoes");
			player.trophies.addElement("Greased Shoes");
			opponent.greasedShoesPlayer = player.id;
			game.log(player.name + " gets GREASED SHOES.", false);
			// Recorded as id + base, because the player is on the other team.
			targeting = Integer.toString(player.id + base);
			if (random)
				game.recordEvent(8, targeting, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("ILLEGAL DRUGS"))
			{
			/* ILLEGAL DRUGS */
			if (team.illegalDrugsChoice == 0)
				{
				// illegalDrugsChoice 0 gives +1 ST and any other value +1 AG. The choice is
				// recorded with the event.
				player.strength++;
				player.strengthGains++;
				}
			else
				{
				player.agility++;
				player.agilityGains++;
				}
			player.skills.addElement("illegal drugs");
			player.trophies.addElement("Illegal Drugs");
			team.illegalDrugsPlayer = player.id;
			targeting = Integer.toString(player.id - base);
			if (random)
				game.recordEvent(9, targeting, team.illegalDrugsChoice);
			return (true);
			}
		if (name.equalsIgnoreCase("STILETTO"))
			{
			/* STILETTO */
			player.skills.addElement("razor sharp claws");
			player.trophies.addElement("Stiletto");
			shortlist.stilettoPlayer = player.id;
			game.log(player.name + " gets a STILETTO.", false);
			targeting = Integer.toString(player.id - base);
			if (random)
				game.recordEvent(21, targeting, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("ASSASIN"))
			{
			/* ASSASIN */
			return (true);
			}
		if (name.equalsIgnoreCase("KNUCKLEDUSTERS"))
			{
			/* KNUCKLEDUSTERS */
			player.skills.addElement("mighty blow");
			player.trophies.addElement("Knuckledusters");
			shortlist.knuckledustersPlayer = player.id;
			game.log(player.name + " gets KNUCKLEDUSTERS.", false);
			targeting = Integer.toString(player.id - base);
			if (random)
				game.recordEvent(25, targeting, -1);
			return (true);
			}
		// Not implemented, ignore
		return (false);
		}

	/*
	 * Class containing general static methods dealing with the
	 * game and game state like management of time as well as
	 * checking state of Players in certain Positions.
	 */

   public static void writePlayers(BufferedWriter writer, int team, Team roster, HashMap players, StringBuffer io) throws Exception {

      // Writes the players element of one team's XML result and appends the same values to the
      // checksum io. Team 2 reads keys 101 to 116, and numbers are written without the offset.
      writePlainLine("        <players>", writer);

      String team1_2 = "NumTeam1";
      int n = 0;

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
         if(p.gameCasualties <= 0 && p.gameCompletions <= 0 && p.gameInterceptions <= 0 && p.gameInterceptions <= 0 && p.gameTouchdowns <= 0 && p.gameMvps <= 0
            && p.gameRushing == 0 && p.gamePassing == 0 && p.gameBlocks == 0 && p.gameFouls == 0 && (p.injuryName == null || p.injuryName.equals("")) && p.injuryCode != 10) continue;

         // The number is written and hashed without the 100 offset.
         int number = p.id;
         if(number >= 100) number -= 100;

         writePlainLine("            <performance player=\"" + number + "\">", writer);
         appendInt(io, number);

         // completions
         if(p.gameCompletions > 0) {
            // Each stat is written and hashed only when it is set: counts when positive, running
            // totals when nonzero. The hash order follows the element order.
            writePlainLine("                <completions>" + p.gameCompletions + "</completions>", writer);
            appendInt(io, p.gameCompletions);
         }

         // touchdowns
         if(p.gameTouchdowns > 0) {
            writePlainLine("                <touchdowns>" + p.gameTouchdowns +"</touchdowns>", writer);
            appendInt(io, p.gameTouchdowns);
         }
         // interceptions
         if(p.gameInterceptions > 0) {
            writePlainLine("                <interceptions>" + p.gameInterceptions + "</interceptions>", writer);
            appendInt(io, p.gameInterceptions);
         }
         // casualties
         if(p.gameCasualties > 0) {
            writePlainLine("                <casualties>" + p.gameCasualties +"</casualties>", writer);
            appendInt(io, p.gameCasualties);
         }

         // mvps
         if(p.gameMvps > 0) {
            writePlainLine("                <mvps>" + p.gameMvps + "</mvps>", writer);
            appendInt(io, p.gameMvps);
         }

         // rushing
         if(p.gameRushing != 0) {
            writePlainLine("                <rushing>" + p.gameRushing + "</rushing>", writer);
            appendInt(io, p.gameRushing);
         }

         // passing
         if(p.gamePassing != 0) {
            writePlainLine("                <passing>" + p.gamePassing + "</passing>", writer);
            appendInt(io, p.gamePassing);
         }

         // blocks
         if(p.gameBlocks != 0) {
            writePlainLine("                <blocks>" + p.gameBlocks + "</blocks>", writer);
            appendInt(io, p.gameBlocks);
         }

         // fouls commited
         if(p.gameFouls != 0) {
            writePlainLine("                <fouls>" + p.gameFouls + "</fouls>", writer);
            appendInt(io, p.gameFouls);
         }

         // no injury to report, move on
         if((p.injuryName == null || p.injuryName.equals("")) && p.injuryCode != 10) {
            writePlainLine("            </performance>", writer);
            // move on to next player
            continue;
         }
         // Injury effects follow the same rules as writePlayerStats: "d", or "m" with "n" for
         // Niggling, plus the first MA, AG, ST or AV loss.
         if(p.injuryCode == 10) {
            effects = "d";
         } else if(p.injuryName.indexOf("Niggling") != -1) {
            effects = "m, n";
         } else {
            effects = "m";
         }

         // add any characteristic loss
         if(!effects.equals("d")) {
            if (p.injuryName.indexOf("(-1 MA)") != -1) {
               effects += ", -ma";
            } else if (p.injuryName.indexOf("(-1 AG)") != -1) {
               effects += ", -ag";
            } else if (p.injuryName.indexOf("(-1 ST)") != -1) {
               effects += ", -st";
            } else if (p.injuryName.indexOf("(-1 AV)") != -1) {
               effects += ", -av";
            }
         }

         boolean nor = false; // no injury recorded

         // Codes 8, 9 and 10 map to bh, si and k. Other codes are written as si, because effects
         // always holds at least "m" by this point.
         switch(p.injuryCode) {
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
            writePlainLine("            <injury type=\"" + status + "\">", writer);
            writePlainLine("                <effect>" + effects + "</effect>", writer);
            writePlainLine("            </injury>", writer);
            appendText(io, status);
            appendText(io, effects);
         }

         writePlainLine("            </performance>", writer);
      }

      if(roster.raisedPlayer1 != 0) {

         // Raised players are written with their plain number but looked up with the team offset;
         // each one must exist in players.
         p = (Player)players.get(Integer.toString(roster.raisedPlayer1 + n));

         writePlainLine("            <new>", writer);
         writePlainLine("                <number>" + roster.raisedPlayer1 + "</number>", writer);
         writePlainLine("                <name>" + p.name + "</name>", writer);
         writePlainLine("            </new>", writer);
         appendInt(io, roster.raisedPlayer1);
         appendText(io, p.name);
      }

      if(roster.raisedPlayer2 != 0) {

         p = (Player)players.get(Integer.toString(roster.raisedPlayer2 + n));

         writePlainLine("            <new>", writer);
         writePlainLine("                <number>" + roster.raisedPlayer2 + "</number>", writer);
         writePlainLine("                <name>" + p.name + "</name>", writer);
         writePlainLine("            </new>", writer);
         appendInt(io, roster.raisedPlayer2);
         appendText(io, p.name);
      }

      if(roster.raisedPlayer3 != 0) {

         p = (Player)players.get(Integer.toString(roster.raisedPlayer3 + n));

         writePlainLine("            <new>", writer);
         writePlainLine("                <number>" + roster.raisedPlayer3 + "</number>", writer);
         writePlainLine("                <name>" + p.name + "</name>", writer);
         writePlainLine("            </new>", writer);
         appendInt(io, roster.raisedPlayer3);
         appendText(io, p.name);
      }

      if(roster.raisedPlayer4 != 0) {

         p = (Player)players.get(Integer.toString(roster.raisedPlayer4 + n));

         writePlainLine("            <new>", writer);
         writePlainLine("                <number>" + roster.raisedPlayer4 + "</number>", writer);
         writePlainLine("                <name>" + p.name + "</name>", writer);
         writePlainLine("            </new>", writer);
         appendInt(io, roster.raisedPlayer4);
         appendText(io, p.name);
      }

      writePlainLine("        </players>", writer);
   }

   /**
    * Count number of Players on pitch in state 0.
    * @param teamNumber - number of team we are counting Players
    *                     of.
    */
   public static int countPlayersOnPitch(int teamNumber, BoardPanel pitch) {

      int count = 0;
      int s = 0;

      if(teamNumber == 2) s = 100;

      int start = 1  + s;
      int end = 16 + s;

      for(int i = start; i <= end; i++) {

         Point p = pitch.getSlotPoint(i);

         // Only the field squares, columns 2 to 27, count; the dugouts do not.
         if(p.x >= 2 && p.x <= 27) {
            if(pitch.getPlayerStatus(i) == 0) {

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
   public static boolean hasLeaderOnPitch(int teamNumber, Game game) {

      int s = 0;

      if(teamNumber == 2) s = 100;

      int start = 1  + s;
      int end = 16 + s;

      Point p;
      Player pI;

      // Any player of the team inside the field with the "leader" skill counts, whatever his
      // status.
      for(int i = start; i <= end; i++) {

         pI = (Player)game.players.get(Integer.toString(i));

         if(pI != null) {

            p = game.board.getSlotPoint(i);

            if(game.board.isInsideField(p)) { // on FIELD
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


   public static void resetTurnTimer() {

      // Starts the turn clock and re-arms the once-per-turn limit warning.
      turnCount = System.currentTimeMillis();
      turnLimitReached = false;
   }

   public static void startGameTimer() {

      // Has no effect while the game clock is running, so repeated calls keep the first start.
      if(gameCount == 0) gameCount = System.currentTimeMillis();
   }

   /**
    * Restore game time, unless the game timer is already running.
    * @param gameTime - number of milliseconds to restore
    *                   time to.
    */
   public static void restoreGameTimer(long gameTime) {

      // Backdates the start so elapsed time resumes from gameTime; 90000 makes the clock read 1
      // min 30 s straight away.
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

      // Captured in the same format as the game time shown in the title.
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

      // Hours and zero-padded minutes of game time. Example: 3,725,000 ms is 3725 s, or 62 min,
      // which is 1 h and 2 min, shown as "1 h 02 m".
      StringBuffer timeS = new StringBuffer();

      long count = time - gameCount;
      long seconds = count / 1000;

      long minutes = seconds / 60;

      long hours = minutes / 60;
      minutes %= 60;

      String hoursS = Long.toString(hours);
      // Prefixing "0" and dropping it again when three digits result pads to two digits: 5 gives
      // "05", and 12 gives "012", then "12".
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

      GameUtils.pingMillis = (long)pingMillis;
   }

   // standard format for display of turn time, also checks the turn time limit
   private static String formatTurnTime(long time, Game game) {

      StringBuffer timeS = new StringBuffer();

      // Turn time in minutes and zero-padded seconds; 245,000 ms gives "4 m 05 s". Minutes wrap at
      // 60.
      long count = time - turnCount;
      long seconds = count / 1000;

      long minutes = seconds / 60;

      long hours = minutes / 60;
      minutes %= 60;
      seconds %= 60;

      String minutesS = Long.toString(minutes);
      String secondsS = new StringBuffer("0").append(seconds).toString();

      if(secondsS.length() > 2) {
         secondsS = secondsS.substring(1);
      }

      // Fires once per turn, during the minute equal to limit, playing sound 17 and logging a
      // notice.
      if(enabled && !turnLimitReached && limit == minutes) {

         turnLimitReached = true;

         game.board.playSound(17);

         game.log("\nTurn time limit reached.\n", false);
      }

      timeS.append(minutesS).append(" m ").append(secondsS).append(" s");

      return timeS.toString();
   }

   /**
    * Update the window title with game and turn
    * times, ping and luck.
    */
   public static void updateWindowTitle(Game game) {

      // Both clocks are formatted from one time reading. Formatting the turn time also runs the
      // turn-limit check, so the warning relies on this method being called regularly.
      long time = System.currentTimeMillis();

      lastLabel = formatTurnTime(time, game);
      defaultAway = formatGameTime(time);

   	StringBuffer title = new StringBuffer();

   	title.append("Java GarriVik ").append(game.version)
   	     .append("  ---  Game Time [ ").append(defaultAway).append(" ]")
             .append("  ---  Turn Time [ ").append(lastLabel).append(" ]");

        // Ping and luck threshold appear only when gameType is not 0, and the luck percentage is
        // left out for gameType 3 and 6.
        if (game.gameType != 0) {
           title.append("   ---   Ping ").append(pingMillis).append(" ms");
        }

   	if(game.gameType != 3 && game.gameType != 6) {

   	   title.append("   ---   Luck  ").append(Math.round(game.luck.getProbability() * 100.0)).append(" %");
   	}

        if (game.gameType != 0) {
           title.append(" - ").append(game.luck.getThreshold()).append(" % ");
        }

   	game.setTitle(title.toString());
   }

   public static boolean isInTeamHalf(Game game, int team) {

      boolean inTeamHalf = false;

      // Team 1's half is columns up to 14 and team 2's is columns from 15. A ball off the field
      // counts as in either team's half, and any other team number gives false while the ball is
      // on the field.
      Point p = game.board.getBallPosition();

      if(game.board.isInsideField(p)) { // on FIELD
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
   public static boolean resolveShadowing(Game game, Player shadowingPlayer,
                                       Player movingPlayer, int shadowingRoll,
                                       int movingRoll) {

      game.log("SHADOWING skill used.", true);

      game.log("Shadower ROLL: " + shadowingRoll +
                       " + " + shadowingPlayer.movement + " ma", true);
      game.log("Dodger ROLL: " + movingRoll +
                       " + " + movingPlayer.movement + " ma", true);

      // Example: shadower 3 + MA 6 = 9 against dodger 4 + MA 5 = 9; the tie goes to the shadower.
      if (shadowingRoll + shadowingPlayer.movement >= movingRoll + movingPlayer.movement) {

         game.log("SHADOWING successful.", true);
         return true;
      } else{

         game.log("SHADOWING fails.", true);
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
   public static Vector getRightStuffTeammates(Game game, TurnPanel reroll, int pos) {

      Vector teammates = null;
      Point p = new Point();

      int x, y, n;

      Point q = game.board.getSlotPoint(pos);

      // Scans the eight neighbours inside the field for team-mates as teamFor reports them.
      // Returns null rather than an empty Vector when nobody qualifies.
      for(x = -1; x < 2; x++) { // check surrounding squares
         for(y = -1; y < 2; y++) {

            p.x = q.x + x;
            p.y = q.y + y;

            if(!p.equals(q)) {

               if(game.board.isInsideField(p)) {

                  // is there a player in this position?
                  n = game.board.getPlayerAt(p);

                  if(n > -1) {

                     // check for same team
                     if(game.board.teamFor(pos) == game.board.teamFor(n)) {

                        // skip players in states 1, 2 and 6
                        int state = game.board.getPlayerStatus(n);

                        if(state != 1 &&
                              state != 2 &&
                              state != 6) {

                           // Either skill spelling, "right stuff" or "the right stuff", qualifies.
                           Player mate = (Player)game.players.get(Integer.toString(n));

                           // does player have correct skill
                           if(mate.skills.contains("right stuff") ||
                                 mate.skills.contains("the right stuff")) {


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
   public static Vector getAdjacentTeammates(Game game, int pos) {

      Vector teammates = null;
      Point p = new Point();

      int x, y, n;

      Point q = game.board.getSlotPoint(pos);

      // Every adjacent team-mate inside the field is returned whatever his status, except those
      // with "off for a bite"; the result is null when there are none.
      for(x = -1; x < 2; x++) { // check surrounding squares
         for(y = -1; y < 2; y++) {

            p.x = q.x + x;
            p.y = q.y + y;

            if(!p.equals(q)) {

               if(game.board.isInsideField(p)) { // on FIELD

                  // is there a player in this position?
                  n = game.board.getPlayerAt(p);

                  if(n > -1) {

                     // check for same team
                     if(game.board.teamFor(pos) == game.board.teamFor(n)) {

                        game.board.getPlayerStatus(n);

                        Player mate = (Player)game.players.get(Integer.toString(n));

                        // skip players who are off for a bite
                        if(mate.skills.contains("off for a bite")) {
                           continue;
                        }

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
   public static int resolveAlwaysHungry(Game game, Player ghostPlayer) {

      // No team re-roll is offered at any point in this method; only PRO can change a result.
      if (!ghostPlayer.skills.contains("always hungry")) {
         return 0;
      }

      // Hunger and eat rolls are recorded in the luck tracker with type 2, PRO rolls with type 4.
      int result = game.dice.rollD6Default();

      game.luck.addSimpleRoll(2, result);

      // A 1 means the thrower tries to eat the team-mate, and PRO may re-roll that once. If the
      // hunger still stands, a second d6 decides: 1 means the team-mate is eaten, anything else
      // that he squirms free.
      if (result == 1) {

         game.log("ALWAYS HUNGRY roll(" + result + ") fails.", true);

         // check for PRO and offer it
         if (ghostPlayer.skills.contains("pro") && !game.proUsed) {

            switch(game.askChoice("Re-roll Result?",
                           ghostPlayer.name + " is trying to eat his team-mate!"
                           + "\n\nUse PRO to re-roll the result?")) {

               case 0: {

                  game.proUsed = true;

                  result = game.dice.rollD6Default();

                  game.luck.addSimpleRoll(4, result);

                  // A PRO roll of 4 or more re-rolls the hunger. A pass returns 0; a fail falls
                  // through to the eat roll.
                  if (result >= 4) {
                     game.log("PRO Roll(" + result + ") - PRO works!", true);
                     result = game.dice.rollD6Default();
                     game.luck.addSimpleRoll(2, result);
                     if(result == 1) {
                        game.log("ALWAYS HUNGRY re-roll(" + result + ") fails.", true);
                     } else {
                        game.log("ALWAYS HUNGRY re-roll(" + result + ") passes.", true);
                        return 0; // throw out Player
                     }
                  } else {
                     game.log("PRO Roll(" + result + ") - PRO fails", true);
                  }
                  break;
               }

               default:
                  break;
            }
         }

         // roll to see if the team-mate is eaten
         result = game.dice.rollD6Default();

         game.luck.addSimpleRoll(2, result);

         if(result == 1) {

            game.log("(" + result + ") Team-mate is eaten!", true);

            // PRO is offered again here only if it was not used on the hunger roll. Declining or
            // closing the dialog means the team-mate is eaten.
            if (ghostPlayer.skills.contains("pro") && !game.proUsed) {

               switch(game.askChoice("Re-roll Result?",
                     ghostPlayer.name + " has eaten his team-mate!"
                     + "\n\nUse PRO to re-roll the result?")) {

                  case 0: {

                     game.proUsed = true;

                     result = game.dice.rollD6Default();

                     game.luck.addSimpleRoll(4, result);

                     if (result >= 4) {
                        game.log("PRO Roll(" + result + ") - PRO works!", true);
                        result = game.dice.rollD6Default();
                        game.luck.addSimpleRoll(2, result);
                        if(result == 1) {
                           game.log("(" + result + ") Team-mate is eaten!", true);
                           return -2; // eaten
                        } else {
                           game.log("(" + result + ") Team-mate squirms free.", true);
                           return -1; // squirmed free
                        }
                     } else {
                        game.log("PRO Roll(" + result + ") - PRO fails", true);
                        return -2; // eaten
                     }
                  }

                  default: {

                     return -2; // eaten
                  }
               }
            } else {
               return -2; // eaten
            }
         }

         // Any eat roll but 1 frees the team-mate.
         game.log("(" + result + ") Team-mate squirms free.", true);
         return -1; // squirmed free
      }

      game.log("ALWAYS HUNGRY roll(" + result + ") passes.", true);
      return 0; // success
   }

   /**
    * BOMB re-throw logic
    */
   public static boolean resolveBombRethrow(Game game, Player bomberPlayer,
                                        boolean trying) {

      // A re-throw fails on 1 to 3. trying false also rules out every re-roll.
      return resolveBomb(game, bomberPlayer, true, trying);
   }

   /**
    * LIGHT FUSE logic
    */
   public static boolean resolveLightFuse(Game game, Player bomberPlayer) {

      // Lighting fails only on a 1, and re-rolls are allowed.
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
   public static boolean resolveBomb(Game game, Player mole, boolean reThrow, boolean proCanHelp) {

      boolean th = false;

      // The roll fails on results up to fuseNumber: 1 when lighting, 3 when re-throwing.
      int fuseNumber = 1;

      if (reThrow) {
         fuseNumber = 3;

         game.log("Re-throw bomb roll:", true);
      } else {
         game.log("Light fuse roll:", true);
      }

      boolean passing = false;

      // whether a team re-roll may still be offered
      boolean pro = true;

      while(!passing) {

         int result = game.dice.rollD6Default();

         // A failure offers PRO and then a team re-roll. The method returns false when the team
         // re-roll is declined or none can be offered.
         if (result <= fuseNumber) {

            game.log("ROLL: " + result + "\nThe bomb explodes prematurely!", true);

            // check for PRO and offer it
            if (mole.skills.contains("pro") && !game.proUsed && proCanHelp) {

               switch(game.askChoice("Re-roll Result?",
                              mole.name + ": The bomb explodes prematurely!"
                              + "\n\nUse PRO to re-roll the result?")) {

                  case 0: {

                     game.proUsed = true;
                     // After PRO has been tried, no team re-roll is offered.
                     pro = false;

                     result = game.dice.rollD6Default();

                     game.luck.addSimpleRoll(4, result);

                     // A PRO roll of 4 or more restarts the loop and rolls again; a lower roll
                     // returns false.
                     if(result >= 4) {

                        game.log("PRO Roll(" + result + ") - PRO works!", true);
                     } else {
                        game.log("PRO Roll(" + result + ") - PRO fails", true);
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

            // Big guys, and calls with proCanHelp false, get no team re-roll.
            if(mole.skills.contains("big guy") || !proCanHelp) {
               pro = false;
            }

            // if result is still bad and the team has
            // rerolls left then offer one
            if(game.getTeamRerolls(game.board.teamFor(mole.id)) > 0 &&
                  !game.turnState.rerolled &&
                  pro &&
                  game.canUseReroll(game.board.teamFor(mole.id))) {

               switch(game.askChoice("Re-roll Result?",
                              mole.name + ": The bomb explodes prematurely!"
                              + "\n\nUse a TEAM RE-ROLL to re-roll the result?")) {

                  case -1:
                  case 1:
                     return th; // don't re-roll result
                  case 0: {
                     // The loop rolls again once the re-roll is spent.
                     game.useReroll(game.board.teamFor(mole.id));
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
               game.log("ROLL: " + result + "\nThe bomb can be re-thrown!", true);
            } else {
               game.log("ROLL: " + result + "\nThe fuse is lit!", true);
            }

            th = true;
            passing = true;
         }
      }

      return th;
   }
}
