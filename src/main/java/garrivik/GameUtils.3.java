package garrivik;

public class GameUtils implements Rules {

	// Maps a race and a position name to a player type id; unknown races fall back to the position alone.
	public static int getPlayerTypeId(String race, String type) {
		// race is the receiver of equalsIgnoreCase, so a null race throws. A known race with an
		// unlisted position also falls through to getPositionId.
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
			// These ids are shared with the UNDEAD branch, and 38 is shared between CHAOS and the
			// Rotters. Changing one changes the player type for both races.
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

		return getPositionId(type);
	}

	// Text of the table cell that follows the tag found at start, without a trailing </FONT>.
	public static String getCellText(String html, int start) {
		int endCell = html.indexOf("</TD>", html.indexOf(">", start) + 1);
		// Seven is the length of "</FONT>". Pulling endCell back makes the last ">" before it the
		// end of the opening FONT tag. For "<TD><FONT x>12</FONT></TD>" the result is "12".
		if (html.substring(endCell - 7, endCell).equals("</FONT>")) {
			endCell -= 7;
		}
		return html.substring(html.lastIndexOf(">", endCell) + 1, endCell);
	}

	public static int parseCellInt(String html, int start) {
		int result = 0;
		int endCell = html.indexOf("</TD>", html.indexOf(">", start) + 1);
		String str = html.substring(html.lastIndexOf(">", endCell) + 1, endCell);

		try {
			// Any non-numeric cell text, including surrounding spaces, gives 0.
			result = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {}

		return result;
	}

	// Reads the number in the next cell, dropping a trailing "k" unit.
	public static int parseCellIntStripK(String html, int start) {
		int result = 0;
		// Skips past the end of the cell at start, so the number is read from the following cell.
		int ssind = html.indexOf("</TD>", start) + 5;
		int endCell = html.indexOf("</TD>", html.indexOf(">", ssind) + 1);
		String str = html.substring(html.lastIndexOf(">", endCell) + 1, endCell);

		if (str != null) {
			int kIndex;
			// An upper-case K is looked for first. Everything from the last K on is dropped and
			// the rest trimmed, so "120 k" gives 120.
			if ((kIndex = str.lastIndexOf("K")) == -1)
				kIndex = str.lastIndexOf("k");
			if (kIndex != -1) str = str.substring(0, kIndex).trim();
		}

		try {
			// Integer.parseInt does not trim, so text with spaces around it, as well as any
			// non-numeric text, leaves the result at 0.
			result = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {}

		return result;
	}

	// Text of the next cell, or "" if it holds a non-breaking space.
	public static String getCellTextOrEmpty(String html, int start) {
		int result = 0;
		// Like parseCellIntStripK, this reads the cell after the one at start.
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

	public static void awardMvps(Game game, Team team1, Team team2) {
		int numMVPs1 = 1;
		int numMVPs2 = 1;
		int goodCount1 = 16;
		int goodCount2 = 16;
		int difGames = Math.abs(team1.wins - team2.wins);

		int iaMod = 0;
		int plusOne = 0;

		// Team 1 gets extra picks only when it has fewer wins than team 2, or when team 2 is
		// active. The handicap value needs mvpHandicap. With it off, team 1 at 100 wins and team 2
		// at 120 gives team 1 just the base 1.
		if (team1.wins < team2.wins || team2.isActive) {
			iaMod = 0;
			if (game.mvpHandicap)
				iaMod = getTableValue(team1.wins, difGames);
			if (team2.isActive) plusOne = 1;
			numMVPs1 += iaMod + plusOne;
		}

		// This overrides any bonus above, so an active team never gets MVPs.
		if (team1.isActive) numMVPs1 = 0;

		for (int i = 0; i < numMVPs1; i++) {
			boolean found = false;
			while (!found) {
				// Keeps rolling until it lands on a listed player with rushingYards of 0 who is
				// not a rookie. So no player is picked twice in one call.
				int hit = game.dice.roll(goodCount1);
				player_ cantrip = (player_) game.players.get(Integer.toString(hit));
				if (cantrip != null && cantrip.rushingYards == 0 && !cantrip.isRookie) {
					cantrip.rushingYards++;
					found = true;
					game.addMessage(cantrip.name + " gets an MVP award.", true);
					game.updatePlayer(cantrip.agility);
				}
			}
		}

		if (team2.wins < team1.wins || team1.isActive) {
			iaMod = 0;
			plusOne = 0;
			if (game.mvpHandicap)
				iaMod = getTableValue(team2.wins, difGames);
			if (team1.isActive) plusOne = 1;
			numMVPs2 += iaMod + plusOne;
		}

		if (team2.isActive) numMVPs2 = 0;

		// Team 2 players are keyed from 100 upwards
		for (int i = 0; i < numMVPs2; i++) {
			boolean found = false;
			while (!found) {
				// Team 1 keys are the rolled values themselves. Team 2 keys are offset by 100.
				int hit = game.dice.roll(goodCount2) + 100;
				player_ cantrip = (player_) game.players.get(Integer.toString(hit));
				if (cantrip != null && cantrip.rushingYards == 0 && !cantrip.isRookie) {
					cantrip.rushingYards++;
					found = true;
					game.addMessage(cantrip.name + " gets an MVP award.", true);
					game.updatePlayer(cantrip.agility);
				}
			}
		}
	}

	public static void payWinnings(Game game, Team team1, Team team2, TurnPanel tp) {
		int tdTot = team1.touchdowns + team2.touchdowns;
		int column = 0;
		int c1roll = 0;
		int c1mod = 0;
		int c2roll = 0;
		int c2mod = 0;
		int c1carry = 0;

		// The brackets widen as totals grow, with upper bounds of 15, 30, 45, 60, 75, 100, 150 and
		// 250. Anything above 250 uses column 8.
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

		c1roll = game.dice.rollD6();
		if (team1.isHidden) {
			game.addMessage(team1.coachName + " News Feature adds d6.", true);
			c1roll += game.dice.rollD6();
		}
		c1mod = lookupPayTable(1, column, team1, team2);
		// Only the team with strictly more rerolls gets +1. A tie gives neither team the bonus.
		if (tp.getRerollCount(1) > tp.getRerollCount(2)) {
			c1mod++;
		}
		team1.casualties = c1roll + c1mod;

		String text = team1.coachName + " Winnings";
		text += "\n  Roll: " + c1roll + " + " + c1mod;
		game.addMessage(text, true);

		int c1alchemist = 0;

		if (team1.isReadOnly) {
			game.addMessage(team1.coachName + " Sponsorship deals adds 10k.", true);
			// Each unit is the 10k named in the message. The alchemist roll is added on top, so
			// the logged alchemist figure includes this point.
			c1alchemist++;
		}

		if (team1.isVisible && !team1.isActive) {
			c1alchemist += game.dice.rollD6();
			game.addMessage(team1.coachName + " Alchemist\n  Roll: " + c1alchemist, true);
		}

		// An active team hands its roll plus modifier to the other team and keeps only its
		// sponsorship and alchemist amount. Team 1's total is not sent yet when team 2 is active,
		// because team 2's carry is added to it below.
		if (team1.isActive) {
			c1carry = team1.casualties;
			team1.casualties = c1alchemist;
			game.addMessage("  Goes to other team.", true);
		} else {
			if (!team2.isActive) {
				team1.casualties += c1alchemist;
				game.setWinnings(1, team1.casualties);
			} else {
				team1.casualties += c1alchemist;
			}
		}

		c2roll = game.dice.rollD6();
		if (team2.isHidden) {
			game.addMessage(team2.coachName + " News Feature adds d6.", true);
			c2roll += game.dice.rollD6();
		}
		c2mod = lookupPayTable(2, column, team1, team2);
		if (tp.getRerollCount(2) > tp.getRerollCount(1)) {
			c2mod++;
		}
		team2.casualties = c2roll + c2mod;

		text = team2.coachName + " Winnings";
		text += "\n  Roll: " + c2roll + " + " + c2mod;
		game.addMessage(text, true);

		int c2alchemist = 0;

		if (team2.isReadOnly) {
			game.addMessage(team2.coachName + " Sponsorship deals adds 10k.", true);
			c2alchemist++;
		}

		if (team2.isVisible && !team2.isActive) {
			c2alchemist += game.dice.rollD6();
			game.addMessage(team2.coachName + " Alchemist\n  Roll: " + c2alchemist, true);
		}

		// Team 1's carried amount lands on team 2 here. Team 1's winnings are set at most once:
		// above when neither team is active, or at the end when team 2 is active.
		if (team1.isActive) {
			team2.casualties += c1carry + c2alchemist;
		} else {
			if (team2.isActive) {
				team1.casualties += team2.casualties;
				team2.casualties = c2alchemist;
				game.addMessage("  Goes to other team.", true);
			} else {
				team2.casualties += c2alchemist;
			}
		}

		game.setWinnings(2, team2.casualties);
		if (team2.isActive) game.setWinnings(1, team1.casualties);
	}

	private static int lookupPayTable(int team, int row, Team team1, Team team2) {
		int wins = 0;
		int winTier = 0;

		if (team == 1)
			wins = team1.wins;
		else
			wins = team2.wins;

		// The tiers are uneven: up to 99, then steps of 25 to 200, then 250, 300, 400, and above.
		// Zero or negative wins fall in tier 0.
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

		// Indexed as [touchdown column][wins tier]. For example, tdTot 40 gives row 2 and 130 wins
		// gives tier 2, so PAY_TABLE[2][2].
		return PAY_TABLE[row][winTier];
	}

	public static void payWinningsAlt(Game game, Team team1, Team team2, TurnPanel tp) {
		int tdTot = team1.touchdowns + team2.touchdowns;
		int column = 0;
		int c1roll = 0;
		int c1mod = 0;
		int c2roll = 0;
		int c2mod = 0;
		int c1carry = 0;

		// The alternate table uses even steps of 20, and anything above 160 uses column 8.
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

		c1roll = game.dice.rollD6();
		if (team1.isHidden) {
			game.addMessage(team1.coachName + " News Feature adds d6.", true);
			c1roll += game.dice.rollD6();
		}
		c1mod = ratingTableValue(1, column, team1, team2);
		if (tp.getRerollCount(1) > tp.getRerollCount(2)) {
			c1mod++;
		}
		team1.casualties = c1roll + c1mod;
		// The clamp applies to roll plus modifier only, before sponsorship, alchemist or carried
		// amounts are added. The logged roll still shows the unclamped parts.
		if (team1.casualties < 0 && !game.allowNegativeWinnings) {
			team1.casualties = 0;
		}

		String text = team1.coachName + " Winnings";
		text += "\n  Roll: " + c1roll + " + " + c1mod;
		game.addMessage(text, true);

		int c1alchemist = 0;

		if (team1.isReadOnly) {
			game.addMessage(team1.coachName + " Sponsorship deals adds 10k.", true);
			c1alchemist++;
		}

		if (team1.isVisible && !team1.isActive) {
			c1alchemist += game.dice.rollD6();
			game.addMessage(team1.coachName + " Alchemist\n  Roll: " + c1alchemist, true);
		}

		if (team1.isActive) {
			c1carry = team1.casualties;
			team1.casualties = c1alchemist;
			game.addMessage("  Goes to other team.", true);
		} else {
			if (!team2.isActive) {
				team1.casualties += c1alchemist;
				game.setWinnings(1, team1.casualties);
			} else {
				team1.casualties += c1alchemist;
			}
		}

		c2roll = game.dice.rollD6();
		if (team2.isHidden) {
			game.addMessage(team2.coachName + " News Feature adds d6.", true);
			c2roll += game.dice.rollD6();
		}
		c2mod = ratingTableValue(2, column, team1, team2);
		if (tp.getRerollCount(2) > tp.getRerollCount(1)) {
			c2mod++;
		}
		team2.casualties = c2roll + c2mod;
		if (team2.casualties < 0 && !game.allowNegativeWinnings) {
			team2.casualties = 0;
		}

		text = team2.coachName + " Winnings";
		text += "\n  Roll: " + c2roll + " + " + c2mod;
		game.addMessage(text, true);

		int c2alchemist = 0;

		if (team2.isReadOnly) {
			game.addMessage(team2.coachName + " Sponsorship deals adds 10k.", true);
			c2alchemist++;
		}

		if (team2.isVisible && !team2.isActive) {
			c2alchemist += game.dice.rollD6();
			game.addMessage(team2.coachName + " Alchemist\n  Roll: " + c2alchemist, true);
		}

		if (team1.isActive) {
			team2.casualties += c1carry + c2alchemist;
		} else {
			if (team2.isActive) {
				team1.casualties += team2.casualties;
				team2.casualties = c2alchemist;
				game.addMessage("  Goes to other team.", true);
			} else {
				team2.casualties += c2alchemist;
			}
		}

		game.setWinnings(2, team2.casualties);
		if (team2.isActive) game.setWinnings(1, team1.casualties);
	}

}
