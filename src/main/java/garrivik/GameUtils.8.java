package garrivik;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Static helpers that pick players and apply event and equipment effects by name. Outcomes applied
 * with random true are passed to game.recordEvent.
 */
public class GameUtils
	implements Rules
	{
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
		// Keys for the second team's players are offset by 100, so a roll of 3 looks up key "103"
		// for team 2 and "3" for team 1.
		int base = 0;
		int num;
		int play;
		boolean picked;
		Player player;
		Vector final_list = new Vector();
		// The request is capped at the roster size. Each pick keeps rolling until it hits a listed
		// player who is not a rookie, not already taken and not in state 2.
		if (team.players.size() < amount)
			amount = team.players.size();
		if (teamNumber == 2)
			base = 100;
		for (num = 0; num < amount; num++)
			{
			picked = false;
			while (picked == false)
				{
				play = game.dice.roll(16);
				player = (Player)game.playersByKey.get(Integer.toString(play + base));
				if ((player != null) && (player.isRookie == false) && (final_list.contains(player) == false) && (game.playerStates.getState(play + base) != 2))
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
	 * Each id is first tried as an event effect. Successes are overwritten with -1 in the caller's
	 * array, so the array ends up holding only the ids still pending.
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
			// In interactive play, team numbers other than 1 do not resolve leftovers here. The
			// pending ids are sent as "AQ:" plus a comma list, e.g. "AQ:7,12", and false is
			// returned.
			if ((game.interactive != 0) && (teamNumber != 1))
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
				game.sendMessage("AQ:" + buffer, true);
				return (false);
				}
			// Otherwise leftovers are tried as equipment, and the result is true even if some
			// still fail.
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
	
	private static boolean applyEvent(Game game, String name, int teamNumber, Team team, Team opponent)
		{
		// redirect
		return (applyEventEffect(game, name, teamNumber, team, opponent, null, -1, true));
		}
	
	/**
	 * Returns true when the name matched, and false for unknown names and for PALMED COIN, which
	 * only stores the team, so applyAll treats it as pending. With random false, nothing is
	 * recorded and chosen and roll supply the picks and results. RUNNING LATE always rolls.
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
		if (nplay == 3)
			{
			base = 100;
			nplay = 1;
			}
		if (name.equalsIgnoreCase("EXTRA TRAINING"))
			{
			game.log(team.coachName + " gain a reroll from EXTRA TRAINING.", false);
			team.fanFactor++;
			if (random)
				game.recordEvent(1, "-1", -1);
			game.rerollTracker.setRerolls(teamNumber, team.fanFactor);
			return (true);
			}
		if (name.equalsIgnoreCase("UNDER SCRUTINY"))
			{
			game.log(opponent.coachName + " are UNDER SCRUTINY.", false);
			opponent.isOnline = true;
			// recreate event
			if (random)
				game.recordEvent(3, "-1", -1);
			playerlist = opponent.players.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				if ((player != null) && ((player.skills.contains("chainsaw")) || (player.skills.contains("ball & chain")) || (player.skills.contains("blunderbuss")) || (player.skills.contains("pogo stick")) || (player.skills.contains("poisoned dagger")) || (player.movement == 59) || (player.skills.contains("stakes")) || (player.skills.contains("bomb"))))
					{
					if ((player.isRetired == false) && (player.isRookie == false))
						{
						player.isMvp = true;
						// clear off board
						if (player.isStar)
							game.removeFromPitch(player, false);
						game.setPlayerState(player.agility, 2);
						player.trophies.addElement("Under Scrutiny");
						}
					}
				}
			return (true);
			}
		if (name.equalsIgnoreCase("BAD PRESS"))
			{
			game.log(opponent.coachName + " suffer from BAD PRESS.", false);
			// Halves, rounding half up: 5 becomes 3, 4 becomes 2, 1 stays 1.
			opponent.assistantCoaches = (int)(opponent.assistantCoaches / 2.0F + 0.5F);
			if (random)
				game.recordEvent(4, "-1", -1);
			return (true);
			}
		if (name.equalsIgnoreCase("BAD HABITS"))
			{
			game.log(opponent.coachName + " lose a reroll from BAD HABITS.", false);
			opponent.fanFactor--;
			if (opponent.fanFactor < 0)
				opponent.fanFactor = 0;
			// rerollTracker is set again after every fanFactor change so the two stay equal.
			game.rerollTracker.setRerolls(nplay, opponent.fanFactor);
			if (random)
				game.recordEvent(5, "-1", -1);
			return (true);
			}
		if (name.equalsIgnoreCase("BIASED REFEREE"))
			{
			/* BIASED REFEREE */
			team.isNew = true;
			return (true);
			}
		if (name.equalsIgnoreCase("APPEARANCE FEE"))
			{
			/* APPEARANCE FEE */
			return (true);
			}
		if (name.equalsIgnoreCase("RUNNING LATE"))
			{
			play = 0;
			play = game.dice.rollDie();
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
				game.setPlayerState(player.agility, 1);
				game.log(player.name + " is RUNNING LATE.", true);
				player.trophies.addElement("Running Late");
				}
			return (true);
			}
		if (name.equalsIgnoreCase("MORLEY'S REVENGE"))
			{
			/* MORLEY'S REVENGE */
			play = 0;
			// Without random, play stays 0, so pickPlayers returns an empty list and the players
			// must come in chosen.
			if (random)
				{
				play = game.dice.roll(3);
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
					int result = game.dice.rollDie();
					// Results below 4 take the player off the pitch into state 1, unless the
					// player is already in state 2.
					if (result < 4)
						{
						game.log("(" + result + ") Morley's Revenge strikes!\n" + player.name + " is unavailable.", true);
						// clear off board
						if (game.playerStates.getState(player.agility) != 2)
							{
							game.removeFromPitch(player, true);
							game.setPlayerState(player.agility, 1);
							}
						}
					else
						{
						game.log("(" + result + ") Morley's Revenge is avoided.", true);
						}
					// Recorded ids are agility shifted by base. With teamNumber 1, an opposing
					// player with agility 105 is stored as 5.
					play = player.agility + base;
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
			team.isDeleted = true;
			if (random)
				game.recordEvent(11, "-1", -1);
			game.log(team.coachName + " gain SMELLING SALTS.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("SPONSORSHIP DEAL"))
			{
			/* SPONSORSHIP DEAL */
			team.isReadOnly = true;
			if (random)
				game.recordEvent(12, "-1", -1);
			game.log(team.coachName + " gain SPONSORSHIP DEAL.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("PALMED COIN"))
			{
			/* PALMED COIN */
			// Remember for later
			game.palmedCoinTeam = teamNumber;
			return (false);
			}
		if (name.equalsIgnoreCase("TEAM ANTHEM"))
			{
			/* TEAM ANTHEM */
			team.assistantCoaches++;
			if (random)
				game.recordEvent(15, "-1", -1);
			game.log(team.coachName + " gain TEAM ANTHEM.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("DOOM & GLOOM"))
			{
			/* DOOM & GLOOM */
			game.log(opponent.coachName + " lose half their rerolls from DOOM & GLOOM.", false);
			opponent.isLeague = true;
			if (random)
				game.recordEvent(16, "-1", -1);
			// Takes off half of rerollCost, truncated, with a floor of zero. For example,
			// rerollCost 5 and fanFactor 1 leaves 0.
			opponent.fanFactor -= (int)(opponent.rerollCost / 2.0F);
			if (opponent.fanFactor < 0)
				opponent.fanFactor = 0;
			game.rerollTracker.setRerolls(nplay, opponent.fanFactor);
			return (true);
			}
		if (name.equalsIgnoreCase("IT WASN'T ME"))
			{
			/* IT WASN'T ME */
			if (chosen == null)
				chosen = pickPlayers(game, nplay, opponent, 1);
			// chosen must hold at least one player, since elementAt(0) throws on an empty vector.
			player = (Player)chosen.elementAt(0);
			player.isRookie = true;
			game.log(player.name + " claims IT WASN'T ME.", true);
			// clear off board
			if (player.isStar)
				game.removeFromPitch(player, false);
			game.setPlayerState(player.agility, 2);
			game.setPlayerFlag(player.agility, true);
			player.trophies.addElement("It Wasn't Me");
			return (true);
			}
		if (name.equalsIgnoreCase("NEWS FEATURE"))
			{
			/* NEWS FEATURE */
			team.isHidden = true;
			if (random)
				game.recordEvent(18, "-1", -1);
			game.log(team.coachName + " gain a NEWS FEATURE.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("BRIBE THE REF"))
			{
			/* BRIBE THE REF */
			team.isPublic = true;
			if (random)
				game.recordEvent(19, "-1", -1);
			game.log(team.coachName + " BRIBE THE REF.", false);
			return (true);
			}
		if (name.equalsIgnoreCase("MICKEY FINN"))
			{
			/* MICKEY FINN */
			if (opponent.treasury > 0)
				{
				opponent.treasury--;
				if (random)
					game.recordEvent(20, "-1", -1);
				}
			game.log(team.coachName + " pull a MICKEY FINN.", false);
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
			opponent.rankPosition = player.agility;
			buffer = Integer.toString(player.agility + base);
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
			game.log(team.coachName + " BRIBE THE REF 2.", false);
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
				if ((player != null) && (player.injuries > 0) && (player.isRetired == false) && (player.isRookie == false))
					{
					// Clear from pitch and mark as out
					if (player.isStar)
						game.removeFromPitch(player, false);
					game.setPlayerState(player.agility, 2);
					player.isRookie = true;
					game.setPlayerFlag(player.agility, true);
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
			if (random)
				play = game.dice.rollDie();
			game.log("THAT BABE'S GOT TALENT! roll: " + play, false);
			team.tournamentPoints += play;
			if (random)
				game.recordEvent(27, "-1", play);
			game.log(team.coachName + " discover THAT BABE'S GOT TALENT!", false);
			return (true);
			}
		if (name.equalsIgnoreCase("IRON MAN"))
			{
			/* IRON MAN */
			if (chosen == null)
				chosen = pickPlayers(game, teamNumber, team, 1);
			player = (Player)chosen.elementAt(0);
			player.skills.addElement("iron man");
			player.trophies.addElement("Iron Man");
			team.drawCount = player.agility;
			game.log(player.name + " gains IRON MAN.", false);
			// Own-team ids shift the other way. With teamNumber 1 (base -100), agility 5 is stored
			// as 105.
			buffer = Integer.toString(player.agility - base);
			if (random)
				game.recordEvent(28, buffer, -1);
			return (true);
			}
		return (false);
		}
	
	private static boolean applyItem(Game game, String name, int teamNumber, Team team, Team opponent)
		{
		// redirect
		return (applyEquipment(game, name, teamNumber, team, opponent, null, -1, true));
		}
	
	/**
	 * Returns false for names not handled here. ASSASIN matches but changes nothing.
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
		if (nplay == 3)
			{
			base = 100;
			}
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
			// and the other answer stores 1. team.prevRank then selects the bonus below and is
			// recorded.
			if (roll == -1)
				{
				if (game.askChoice(name, "Do you want +1 ST or +1 AG?", "+1 ST", "+1 AG") == 0)
					roll = 0;
				else
					roll = 1;
				}
			team.prevRank = roll;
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
		// A non-null but empty chosen vector passed in is filled with the candidates, so the
		// caller sees them afterwards.
		if ((chosen == null) || (chosen.isEmpty()))
			{
			if (chosen == null)
				chosen = new Vector();
			playerlist = shortlist.players.elements();
			player = null;
			while (playerlist.hasMoreElements())
				{
				player = (Player)playerlist.nextElement();
				// Candidates exclude retired players, rookies and anyone in state 2.
				if ((player != null) && (player.isRetired == false) && (player.isRookie == false) && (game.playerStates.getState(player.agility) != 2))
					{
					chosen.addElement(player);
					}
				}
			boolean temp = false;
			// Player states are locked during the dialog. They are unlocked afterwards only if
			// this call did the locking, so an outer lock stays in place.
			if (game.playerStates.isLocked() == false)
				{
				game.playerStates.setLocked(true);
				temp = true;
				}
			// Let the user pick the player
			dialog = new HandicapDialog(game, "Handicap - " + name, chosen, 0, false);
			dialog.show();
			if (dialog.isConfirmed())
				player = dialog.selectedPlayer();
			dialog.dispose();
			if (temp)
				game.playerStates.setLocked(false);
			}
		else
			player = (Player)chosen.elementAt(0);
		if (name.equalsIgnoreCase("BUZZING!"))
			{
			/* BUZZING! */
			player.skills.addElement("no hands");
			player.trophies.addElement("Buzzing");
			player.skills.addElement("jump up");
			player.trophies.addElement("Jump Up");
			player.skills.addElement("frenzy");
			player.trophies.addElement("Frenzy");
			shortlist.currentSlot = player.agility;
			game.log(player.name + " is BUZZING!", false);
			targeting = Integer.toString(player.agility - base);
			if (random)
				game.recordEvent(29, targeting, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("GREASED SHOES"))
			{
			/* GREASED SHOES */
			player.level = 1;
			player.skills.addElement("greased shoes");
			player.trophies.addElement("Greased Shoes");
			opponent.lastRank = player.agility;
			game.log(player.name + " gets GREASED SHOES.", false);
			targeting = Integer.toString(player.agility + base);
			if (random)
				game.recordEvent(8, targeting, -1);
			return (true);
			}
		if (name.equalsIgnoreCase("ILLEGAL DRUGS"))
			{
			/* ILLEGAL DRUGS */
			if (team.prevRank == 0)
				{
				player.completions++;
				player.armour++;
				}
			else
				{
				player.level++;
				player.lastDiceRoll++;
				}
			player.skills.addElement("illegal drugs");
			player.trophies.addElement("Illegal Drugs");
			team.selectedIndex = player.agility;
			targeting = Integer.toString(player.agility - base);
			if (random)
				game.recordEvent(9, targeting, team.prevRank);
			return (true);
			}
		if (name.equalsIgnoreCase("STILETTO"))
			{
			/* STILETTO */
			player.skills.addElement("razor sharp claws");
			player.trophies.addElement("Stiletto");
			shortlist.maxPlayers = player.agility;
			game.log(player.name + " gets a STILETTO.", false);
			targeting = Integer.toString(player.agility - base);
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
			shortlist.maxRoster = player.agility;
			game.log(player.name + " gets KNUCKLEDUSTERS.", false);
			targeting = Integer.toString(player.agility - base);
			if (random)
				game.recordEvent(25, targeting, -1);
			return (true);
			}
		// Not implemented, ignore
		return (false);
		}
	}
