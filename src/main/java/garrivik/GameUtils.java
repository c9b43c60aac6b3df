package garrivik;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class GameUtils implements Rules
{
	private static long gameCount = 0;
	private static long turnCount = 0;
	private static boolean enabled = true;
	private static boolean turnLimitReached = false;
	private static long limit = 4;
	private static String defaultHome = "";
	private static String defaultAway = "";
	private static String lastLabel = "";
	private static long pingMillis = 0;
	/**
	 * Both caches map gameID to a per-game HashMap passed to nextNumberedName.
	 */
	private static HashMap fieldCache = new HashMap();
	private static HashMap emblemCache = new HashMap();
	
	public static boolean isEnabled() {return enabled;}
	
	public static void setEnabled(boolean set) {enabled = set;}
	
	public static void setLimit(long lim) {limit = lim;}
	
	/**
	 * After this the map is null and nothing here recreates it, so copyPlayerForTeam must not run
	 * again afterwards.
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
	 * Same as clearFieldCache: the map stays null after this call.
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
	 * Replaces every occurrence of name until none is left. The end of each match is the next
	 * underscore after its first character, not name's length, so name must be "_TAG_" with no
	 * inner underscore; "_NAME_" replaces exactly those six characters.
	 */
	public static String replaceTag(String html, String name, String value)
	{
		String tmp = html;
		boolean keepGoing = true;
		int tmpX = 0;
		int tmpX2 = 0;
		
		while (keepGoing)
		{
			tmpX = tmp.indexOf(name);
			
			if (tmpX != -1)
			{
				// Got one
				tmpX2 = tmp.indexOf('_', tmpX + 1);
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
	 * Team 1 uses keys "1" to "16" and team 2 uses "101" to "116". Any teamNum other than 2 reads
	 * the team 1 range.
	 */
	public static String renderStatRows(String rows, int teamNum, HashMap team)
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
			
			if (tmpPlayer != null &&
				(tmpPlayer.casualties > 0 || tmpPlayer.completions > 0 ||
				tmpPlayer.interceptions > 0 || tmpPlayer.interceptions > 0 ||
				tmpPlayer.touchdowns > 0 || tmpPlayer.mvps > 0))
			{
				// Player had at least some stats worth reporting!
				s.append(formatPlayerTemplate(rows, tmpPlayer));
			}
		}
		
		return s.toString();
	}
	
	/**
	 * Same key ranges as renderStatRows. Negative values count as worth showing because the test
	 * is != 0.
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
			
			if (tmpPlayer != null &&
				(tmpPlayer.passing != 0 || tmpPlayer.rushing != 0 ||
				tmpPlayer.blocks != 0 || tmpPlayer.fouls != 0))
			{
				// Player had at least some stats worth reporting!
				s.append(formatPlayerTemplate(rows, tmpPlayer));
			}
		}

		return s.toString();
	}
	
	/**
	 * Team 1 is drawn in red, any other team in blue. A named serious injury takes precedence over
	 * status 10, and dead players are listed without a number.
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

		for (tmp = 1 + start; tmp <= end + start; tmp++)
		{
			// Go through in order from the team HashMap and see if this
			// one was seriously injured or killed...
			tmpPlayer = (Player)team.get(Integer.toString(tmp));
			
			if (tmpPlayer != null)
			{
				if (tmpPlayer.seriousInjury != null &&
					!(tmpPlayer.seriousInjury.equals("")))
				{
					// Player had a serious injury
					s.append("<P ALIGN=\"CENTER\">");
					s.append("(#");
					int tmpNum = tmpPlayer.number;
					if (tmpNum >= 100) {tmpNum -= 100;}
					s.append(tmpNum);
					s.append(") ");
					s.append(tmpPlayer.name);
					s.append(" [");
					s.append(tmpPlayer.seriousInjury);
					s.append("]</P>");
				}
				else if (tmpPlayer.status == 10)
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
	 * Fills a row template for one player. tags and vals2 are matched by index, so any tag added
	 * or moved here needs its value at the same position in vals2.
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
		
		tmp = tmpplayer.number; 
		// Away players are keyed from 101, so 107 prints as 7.
		if (tmp >= 100) {tmp -= 100;}
		valw = new String(Integer.toString(tmpplayer.completions)).split("@");
		vala = new String(Integer.toString(tmpplayer.touchdowns)).split("@");
		valx = new String(Integer.toString(tmpplayer.interceptions)).split("@");
		valr = new String(Integer.toString(tmpplayer.casualties)).split("@");
		valp = new String(Integer.toString(tmpplayer.mvps)).split("@");
		vald = new String(Integer.toString(tmpplayer.rushing)).split("@");
		valb = new String(Integer.toString(tmpplayer.passing)).split("@");
		vals = new String(Integer.toString(tmpplayer.blocks)).split("@");
		valf = new String(Integer.toString(tmpplayer.fouls)).split("@");
	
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
		
		if (!tmpplayer.skillList.contains("star"))
		{
			// Star players always score 0. Otherwise, for example, 2 completions, 1 touchdown, 0
			// interceptions, 1 casualty and 1 MVP give 2 + 3 + 0 + 2 + 5 = 12.
			sp = tmpplayer.completions + tmpplayer.touchdowns*3 + tmpplayer.interceptions*2 + tmpplayer.casualties*2
				+ tmpplayer.mvps*5;
		}
		else
		{
			sp = 0;
		}
		
		String vals2[] = {
			Integer.toString(tmp),
			tmpplayer.name,
			tmpplayer.positionName,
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
		p.number = player.number;

		// and the player's name
		p.name = player.name;

		list = player.position;
		// The level prefix must go before the uppercase lookups, or "Rookie ..." would not match
		// any type.
		list = stripLevelPrefix(list);
		p.position = list;
		
		list = p.position.toUpperCase(); 
		p.typeId = getPlayerTypeId(gameID, list);
		
		p.positionMapping = lookupWithBigGuysFallback(gameID, list, posMap);
		
		if (opTeam)
		{
			p.skin = null;
		}
		else
		{
			p.skin = nextNumberedName(gameID, list, skinMap, posCount);
		}

		p.positionName = getPositionName(p.typeId);
		
		// getPositionName gives "" for ids with no case, such as 4, 51, 52 and 199, so the
		// stripped position text is used instead.
		if (p.positionName.equals(""))
		{
			p.positionName = p.position;
		}
		
		// Look up a picture for the position
		list = nextNumberedName(gameID, list, sizeMap, posMapCache);
		
		// A null result from the size map falls back to the built-in picture for the type id.
		if (list == null)
		{
			p.picture = getPicturePath(p.typeId);
		}
		else
		{
			p.picture = (new StringBuffer("./pics/")).append(list).toString();
		}

		p.movement = player.movement;
		p.strength = player.strength;
		p.agility = player.agility;

		p.armour = player.armour;
		p.extraStat = player.extraStat;

		list = player.skills;

		if (list != null &&
			!list.equals("") && !list.equals("&nbsp") && !list.equals("&nbsp;"))
		{
			// parseSkillList gets the lowercased list, so the "ball & chain" test below matches in
			// any case. The ability and plain lists keep the original casing.
			list = list.toLowerCase();
			parseSkillList(p, list, htmlReplay);
			parseAbilityList(p, player.skills);
			parseRegularSkills(p, player.skills);

			if (p.skillList.contains("ball & chain") || p.typeId == 59)
			{
				p.skillList.addElement("no hands");
			}
		}

		// injuries must not be null. splitSkills lowercases entries and drops "&nbsp" ones, so an
		// "m" or "d" entry marks a missed game, and "d" also marks death.
		Vector starList = splitSkills(player.injuries);
		
		if (starList.contains("M") ||
			starList.contains("m") ||
			starList.contains("D") ||
			starList.contains("d")
		   )
		{
			p.status = 2;
			p.missesNextGame = true;
			
			if (starList.contains("D") || starList.contains("d"))
			{
				p.dead = true; 
			}
		}
		else
		{
			p.status = 0;
		}

		for (Enumeration enumeration = starList.elements();
			enumeration.hasMoreElements();)
		{
			tmpS = (String)(enumeration.nextElement());
			
			// The niggle test runs first, so an entry containing "n" never counts as a stat
			// injury.
			if (tmpS.indexOf("n") != -1 || tmpS.indexOf("N") != -1)
			{
				p.niggles++;
			}
			else if (tmpS.toUpperCase().indexOf("-MA") != -1)
			{
				p.movementInjuries++;
			}
			else if (tmpS.toUpperCase().indexOf("-ST") != -1)
			{
				p.strengthInjuries++;
			}
			else if (tmpS.toUpperCase().indexOf("-AG") != -1)
			{
				p.agilityInjuries++;
			}
			else if (tmpS.toUpperCase().indexOf("-AV") != -1)
			{
				p.armourInjuries++;
			}
		}
		
		starList.clear();
		starList = null;

		list = null;

		p.startValue = player.startValue;
		p.maxValue = player.maxValue;

		p.injuryLevel = player.injuryLevel;
		p.injuryCount = player.injuryCount;
		p.injuryDetail = player.injuryDetail;
		
		p.career = player.career;

		list = player.valueText;
		
		// Value given in thousands, e.g. "50K"
		if (list != null)
		{
			// "50K" or "50k" gives 50, and values under 1000 are taken as thousands, so both "50K"
			// and "50" give 50000. Unreadable text leaves value at its default.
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
				p.value = Integer.parseInt(list.trim());
				
				if (p.value < 1000)
				{
					p.value *= 1000;
				}
			}
			catch (Exception e)
			{
				// Leave the value unset if it can't be read.
			}
		}

		if (p.name.equals("&nbsp") || p.name.equals("&nbsp;"))
		{
			// Empty roster slot
			p = null;
		}
		
		return p; 
	}
	
	/**
	 * Each cut is the prefix length plus one separator character, so "Veteran Blitzer" becomes
	 * "Blitzer". "Star Player" is kept whole because it is a position name, not a level.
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
	 * are counted but not added to skillList. A trailing comma adds an empty entry.
	 */
	public static void parseSkillList(Player p, String s, boolean html2Mode)
	{
		int last = 0;
		int tmp = 0;
		String strtmp = "";
		
		while ((tmp = s.indexOf(",", last)) > -1)
		{
			strtmp = s.substring(last, tmp).toLowerCase().trim();
			
			if (strtmp.equals("+ma") || strtmp.equals("+mv"))
			{
				p.movementIncreases++;
			}
			else if (strtmp.equals("+st"))
			{
				p.strengthIncreases++;
			}
			else if (strtmp.equals("+ag"))
			{
				p.agilityIncreases++;
			}
			else if (strtmp.equals("+av"))
			{
				p.armourIncreases++;
			}

			if (!html2Mode || !strtmp.startsWith("+"))
			{
				p.skillList.addElement(strtmp);
			}
			
			last = tmp + 1;
		}

		// The text after the last comma, or the whole string when there is no comma, is handled
		// the same as the loop body.
		strtmp = s.substring(last).toLowerCase().trim();
		
		if (strtmp.equals("+ma") || strtmp.equals("+mv"))
		{
			p.movementIncreases++;
		}
		else if (strtmp.equals("+st"))
		{
			p.strengthIncreases++;
		}
		else if (strtmp.equals("+ag"))
		{
			p.agilityIncreases++;
		}
		else if (strtmp.equals("+av"))
		{
			p.armourIncreases++;
		}
		
		if (!html2Mode || !strtmp.startsWith("+"))
		{
			p.skillList.addElement(strtmp);
		}
	}
	
	/**
	 * Keeps every entry, including "+" ones, with its original case.
	 */
	public static void parseAbilityList(Player p, String s)
	{
		int last = 0;
		int tmp = 0;
		String strtmp = "";
		
		while ((tmp = s.indexOf(",", last)) > -1)
		{
			strtmp = s.substring(last, tmp).trim();
			p.skillNames.addElement(strtmp);
			last = tmp + 1;
		}

		strtmp = s.substring(last).trim();
		p.skillNames.addElement(strtmp);
	}
	
	/**
	 * Same split, but entries starting with "+" are dropped.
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
			
			p.plainSkills.addElement(strtmp);
			last = tmp + 1;
		}

		strtmp = s.substring(last).trim();
		
		if (strtmp.startsWith("+"))
		{
			return;
		}
		p.plainSkills.addElement(strtmp);
	}

	/**
	 * Returns lowercased entries without any containing "nbsp". An empty string gives one empty
	 * entry, and list must not be null.
	 */
	public static Vector splitSkills(String list)
	{
		int lastPos = 0;
		int tmp = 0;
		Vector v = null;
		String s = "";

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
	 * Unlisted ids give "". Ids 43 and 66 share one picture.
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
	 * Ids 42 and 76 share "Goblin", and 53 and 74 share "Vampire".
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
}
