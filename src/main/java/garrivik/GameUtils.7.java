package garrivik;
import java.awt.Point;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class GameUtils implements Rules {

	public static void lightningBolt(final Game g, final int side, final Point to) {
		g.pitch.setMode(0);
		g.pitch.clearMarks();
		g.startAction(19);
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
		// Walks five rows starting at the target row, moving down from row 0 and up from any other
		// row, across the two columns to.x and to.x+1. Targets are queued row by row, so nearer
		// rows are tested first.
		for(int i=0;i<5;i++) {
			// get the players on both squares of this row, in random order
			temp_pt1.setLocation(startX,startY);
			temp_pt2.setLocation(endX,startY);
			// A die roll decides which of the two squares in this row is tested first.
			if(g.dice.roll()<4) {
				int agility = g.pitch.playerAt(temp_pt1);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
				agility = g.pitch.playerAt(temp_pt2);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
			} else {
				int agility = g.pitch.playerAt(temp_pt2);
				if(agility!=-1)
					targets.addElement(g.players.get
							   (Integer.toString(agility)));
				agility = g.pitch.playerAt(temp_pt1);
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
			roll1 = g.dice.roll();
			roll2 = g.dice.roll();
			g.log("TARGET: "+p.level+" --- ROLL: "+roll1+" + "+roll2+
				" = "+(roll1+roll2),true);
			// The first target whose two dice exceed its level is hit and the loop stops, so
			// players further along the path are never rolled for. A total equal to the level
			// still dodges.
			if(roll1+roll2<=p.level) {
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
			if(g.pitch.sideOf(target.agility)==2) {
				tar_team = g.team2;
			}
			// Hitting the active player causes a turnover after the screen update. same_side
			// records whether that player belongs to the casting side.
			if(g.pitch.activePlayer()==target.agility) {
				foul = true;
				if(g.pitch.sideOf(target.agility)==side)
					same_side=true;
			}
			if(target.movement==59) {
				g.removePlayer(target);
			} else {
				g.knockDown(target.agility,1);
				int status = 
					g.rollInjury(target.agility,0,true);
				// Only injuries above 7 on a team passing the draws-goalsFor check, and not on an
				// undead player, get the apothecary choice. Other non-1 results are resolved
				// directly.
				if(status>7&&
				   tar_team.draws-
				   tar_team.goalsFor>0 &&
				   !target.skills.contains("undead")) {
					// offer apothecary to other coach
					if(g.pitch.sideOf(target.agility)!=side&&g.netMode!=0) {
						// wait for response
						g.pendingSameSide = same_side;
						g.pendingFoul = foul;
						foul = false; same_side = false;
						g.log("Waiting for opponent to use apothecary.",false);
						g.setInputEnabled(false);
						g.sendMessage(Integer.toString
						    (target.agility-100),
						    GameUtils.casualtyToString
						    (status),9);
					} else {
						g.injuryView.setActive(true,target);
						int rt = g.askApothecary
							(target,status);
						g.injuryView.setActive(false,target);
						g.injuryView.refresh();
						if(rt==0) {
							g.log("\n"+
							    "Apothecary used on "+
							    target.name+"."
							    ,true);
							g.applyInjury(target.agility,
							    status,target,
							    true,true);
						} else {
							g.applyCasualty(target.agility,
							    status,target,false);
						}
					}
				} else if(status!=1) {
					g.resolveInjury(target.agility,status,
					    target);
				}
			}
		}
		// Only side 1 advances the turn here; side 2 is just paused.
		if(side==1) {
			g.team1.isPaused = true;
			g.advanceTurn(1);
		} else
			g.team2.isPaused = true;
		g.updateScreen();
		if(foul) {
			g.lastSameSide = same_side;
			g.turnover();
		}
	}

	public static void hypnoticGaze(final Game g, final Player target_player,int agility) {
		int roll = g.dice.roll();

		String str= "HYPNOTIC GAZE\n"+ "Roll= "+roll+"\n";
		// Any roll except 1 succeeds; the target loses its tackle zones and is recorded by its
		// agility key.
		if (roll != 1) {
			str+= "HYPNOTIC GAZE SUCCEEDS!";
			g.setTackleZones(agility, false);
			g.hypnotized.add(Integer.toString(agility));
		} else {
		  g.log(str+ "HYPNOTIC GAZE FAILS.",true);
		  str="";
		  boolean rerollable= true;
		  boolean please_do = true;
		  int rolledbying_team= g.pitch.sideOf(target_player.agility);
		  if (target_player.skills.contains("pro") && !g.proUsed) {
			roll= g.askOption("Re-roll Result?", "HYPNOTIC GAZE has failed!\n\nUse PRO to re-roll the result?");
			// askOption returns 0 for yes; 1 and -1 both mean no.
			switch(roll) {
		    case -1:
			case 1:
			  rerollable= true;
			  please_do= true; break;
			case 0:
			  // PRO is spent as soon as it is tried, whatever the result. A PRO roll under 4
			  // leaves the failure standing.
			  g.proUsed= true;
			  // no team re-roll once PRO has been tried
			  rerollable= false;

			  roll= g.dice.roll();
			  g.diceView.showDice(4, roll);

			  if (roll < 4) {
				g.log("PRO Roll("+roll+") - PRO fails", true);
				please_do= true; break;
			  }
			  g.log("PRO Roll("+roll+") - PRO works!", true);
			  roll= g.dice.roll();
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

		  // A big guy can never use a team re-roll on this gaze.
		  if (target_player.skills.contains("big guy") ) {
		    rerollable= false;
		  }

		  // A team re-roll is offered only with re-rolls left, none used this turn, canReroll
		  // true, and neither PRO nor big guy having blocked it.
		  if (g.rerollsLeft(rolledbying_team) > 0 && !g.turnInfo.rerollUsed && rerollable &&
			g.canReroll(rolledbying_team) ) {
			roll= g.askOption("Re-roll Result?", "HYPNOTIC GAZE has failed!\n\nUse a TEAM RE-ROLL to re-roll the result?");
			switch (roll) {
		    case -1:
			case 1:
			  please_do= true;break;
			case 0:
			  g.useReroll(rolledbying_team);

			  roll= g.dice.roll();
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
		explodeBomb(g,side,to,false);
	}

	public static void explodeBomb(final Game g, final int side, final Point to, final boolean select) {
		g.pitch.setMode(0);
		g.pitch.clearMarks();
		g.startAction(15);
		if(!g.pitch.isOnPitch(to)) {
			// in the crowd
			g.log("The bomb explodes in the crowd.",true);
			return;
		}
		int agility;
		Vector targets = new Vector(9);
		// first the player on the target square
		if((agility = g.pitch.playerAt(to))!=-1) {
			int type = g.pitch.stateOf(agility);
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
		for(int x=-1;x<2;x++) {
			for(int y=-1;y<2;y++) {
				temp_pt.x = to.x+x;
				temp_pt.y = to.y+y;
				if(temp_pt.equals(to))
					continue;
				if(!g.pitch.isOnPitch(temp_pt))
					continue;
				if((agility=g.pitch.playerAt(temp_pt))>-1) {
					int type = g.pitch.stateOf(agility);
					if(type==1||type==2||type==6)
						continue;
					Player player=
						(Player)g.players.get
						(Integer.toString(agility));
					int roll = g.dice.roll();
					g.log("ROLL: "+roll,true);
					// Adjacent players are hit only on a roll of 4 or more.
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
		// Starts from the caller's select flag and becomes true if any hit player belongs to the
		// bombing side.
		boolean same_side = select;
		// start the massacre!
		for(e=targets.elements();e.hasMoreElements();) {
			Player player = (Player)e.nextElement();
			// first see who's injury roll is being made
			Team tar_team = g.team1;
			if(g.pitch.sideOf(player.agility)==2) {
				tar_team = g.team2;
			}
			// next, check whether the active player was hit
			if(g.pitch.activePlayer()==player.agility)
				foul = true;
			if(g.pitch.sideOf(player.agility)==side)
				same_side = true;
			if(player.movement==59) {
				g.removePlayer(player);
			} else {
			g.knockDown(player.agility,1);
			int status = g.rollInjury(player.agility,0,false);
			if(status>7&&tar_team.draws-tar_team.goalsFor>0&&
			   !player.skills.contains("undead")) {
				// serious injury: collect it for the apothecary
				if(g.pitch.sideOf(player.agility)==side) {
					mul.put(player,
						Integer.toString(status));
					mp.add(player);
				// multp holds comma-separated agility-100 values and multcs the matching casualty
				// strings, in the same order as mp; for example "3,7" with two entries. The same
				// holds for the opponent lists below.
				if(multp.equals("")) {
					multp = Integer.toString
						(player.agility-100);
					multcs = GameUtils.
						casualtyToString(status);
				} else {
					multp+=","+Integer.toString
						(player.agility-100);
					multcs+=","+GameUtils.
					       casualtyToString(status);
				  }
				} else {
					mulp2.put(player,
						  Integer.toString(status));
					mp2.add(player);
				if(multp2.equals("")) {
					multp2 = Integer.toString
						(player.agility-100);
					multcs2 = GameUtils.
						casualtyToString(status);
				} else {
					multp2+=","+Integer.toString
						(player.agility-100);
					multcs2+=","+GameUtils.
					       casualtyToString(status);
				  }
				}

			} else if(status!=1)
				g.resolveInjury(player.agility,status,player);
		}
		}
		if(!mp.isEmpty()) {
			boolean hid=false;
			// Unlock afterwards only if this call did the locking, so an existing lock is kept.
			if(!g.pitch.isLocked()) {
				g.pitch.setLocked(true);
				hid=true;
			}
			HandicapDialog dia =
			      new HandicapDialog(g,
					     "Multiple Injuries",
					     mp,multcs);
			dia.show();
			if(dia.isConfirmed()) {
				Player p1 = dia.getSelectedPlayer();
				// The player chosen for the apothecary gets applyInjury; every player still in the
				// map then takes applyCasualty. HashMap key order is unspecified, so those
				// casualties are applied in no fixed order.
				mul.remove(p1);
				g.log("\n"+
				    "Apothecary used on "+
				    p1.name+"."
				    ,true);
				int rt = dia.getInjury();
				g.applyInjury(p1.agility,rt,p1,true,true);
			}
			dia.dispose();
			if(hid)
				g.pitch.setLocked(false);
			if(!mul.isEmpty()) {
			for(Player p : mul.keySet()) {
				int stinj = Integer.parseInt(mul.get(p));
				g.applyCasualty(p.agility,stinj,p,false);
			}
			}
		}
		if(!mp2.isEmpty()) {
			if(g.netMode==0) {
			boolean hid=false;
			if(!g.pitch.isLocked()) {
				g.pitch.setLocked(true);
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
				g.applyInjury(p1.agility,rt,p1,true,true);
			}
			dia.dispose();
			if(hid)
				g.pitch.setLocked(false);
			if(!mulp2.isEmpty()) {
			for(Player p : mulp2.keySet()) {
				int stinj = Integer.parseInt(mulp2.get(p));
				g.applyCasualty(p.agility,stinj,p,false);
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
		if(foul) {
			g.lastSameSide = same_side;
			g.turnover();
		} else if(same_side)
			g.endActivation();
	}

	private static int rollRuneSmith(final Game g) {
		int roll = g.dice.roll();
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
		// Roll 1 produces no rune; awardRune returns without a dialog for it. Rolls 2 to 6 become
		// the hiredslot values of applyRune.
		if (roll != 1)
			g.log("("+roll+") The Rune Smith produces are Rune of " + msg, true);
		return roll;
	}

	public static void giveRune(final Game g, final int hiredslot, final Player player, final Team team) {
		applyRune(g, hiredslot, player, team, true);
	}

	/**
	 * Records the slot and recipient on the team. Each case must stay the exact inverse of its
	 * case in removeRune, which undoes every added entry and counter change.
	 */
	public static void applyRune(final Game g, final int hiredslot, final Player player, final Team team, final boolean doMsg) {
		team.hiredSlot = hiredslot;
		team.selectedPlayer = player.agility;

		switch (hiredslot) {
		case 2: // speed
			player.skills.addElement("speed rune");
			player.trophies.addElement("Speed Rune");
			player.skills.addElement("sprint");
			player.trophies.addElement("Sprint");
			player.experience++;
			player.sppPoints++;
			break;
		case 3: // might
			player.skills.addElement("might rune");
			player.trophies.addElement("Might Rune");
			player.completions++;
			player.armour++;
			break;
		case 4: // dexterity
			player.skills.addElement("dexterity rune");
			player.trophies.addElement("Dexterity Rune");
			player.level++;
			player.lastDiceRoll++;
			break;
		case 5: // stone
			player.skills.addElement("stone rune");
			player.trophies.addElement("Stone Rune");
			player.skills.addElement("stand firm");
			player.trophies.addElement("Stand Firm");
			player.passes++;
			player.blocks++;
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
			g.announceRune(player.agility, hiredslot, true);
	}
	
	/**
	 * removeElement drops only the first matching entry from skills and trophies.
	 */
	public static void removeRune(final Game g, final int hiredslot, final Player player, final Team team) {
		team.hiredSlot = -1;
		team.selectedPlayer = -1;
		switch (hiredslot) {
		case 2: // speed
			player.skills.removeElement("sprint");
			player.trophies.removeElement("Sprint");
			player.skills.removeElement("speed rune");
			player.trophies.removeElement("Speed Rune");
			player.experience--;
			player.sppPoints--;
			break;
		case 3: // might
			player.skills.removeElement("might rune");
			player.trophies.removeElement("Might Rune");
			player.completions--;
			player.armour--;
			break;
		case 4: // dexterity
			player.skills.removeElement("dexterity rune");
			player.trophies.removeElement("Dexterity Rune");
			player.level--;
			player.lastDiceRoll--;
			break;
		case 5: // stone
			player.skills.removeElement("stand firm");
			player.trophies.removeElement("Stand Firm");
			player.skills.removeElement("stone rune");
			player.trophies.removeElement("Stone Rune");
			player.passes--;
			player.blocks--;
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

		if(!g.pitch.isLocked()) {
			g.pitch.setLocked(true);
			hid=true;
		}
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
			g.pitch.setLocked(false);
	}

	/**
	 * Case-insensitive match; returns -1 when no handicap name matches.
	 */
	public static int indexOfName(String str) {
		for(int a=0;a<Rules.HANDICAP_NAMES.length;a++)
			if(Rules.HANDICAP_NAMES[a].equalsIgnoreCase(str))
				return a;
		return -1;
	}

	/**
	 * Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
	 */
	public static String nameAt(int index) {
		if (index >= Rules.HANDICAP_NAMES.length)
			return null;
		return Rules.HANDICAP_NAMES[index];
	}

	/**
	 * Keys are the two dice joined as digits, the tens digit from the first die; dice 3 and 4 give
	 * "34". All 36 pairs are present.
	 */
	private static Properties defaultHandicapTable() {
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
		int [] handicaps = new int[turns];
		Properties fileprops=null;
		int count = 0;
		int roll = 0;
		int numRolls = 0;	// make sure we don't loop too much

		// make sure we have a source for the handicap results
		if(g.customHandicaps) {
		// The path is relative to the working directory. A missing or empty file falls back to the
		// built-in table.
		fileprops = OptionsReader.load("./handicap.ini");
		}
		if (fileprops == null || fileprops.isEmpty())
			fileprops = defaultHandicapTable();

		// Stops after 2000 attempts even if fewer than turns results were found. Slots from count
		// onward then keep 0 or the last rejected value.
		while (count < turns && numRolls < 2000) {
			numRolls++;	// enforce a limit in case of problems...
			// First die times ten plus the second; dice 5 and 2 give 52, matching the table keys.
			roll = (g.dice.roll()*10)+g.dice.roll();
			String line = fileprops.getProperty(Integer.toString(roll));
			if (line == null || line.equalsIgnoreCase("reroll") == true) {
				continue;
			}
			// The candidate is stored before checking, so a rejected value is overwritten by the
			// next accepted one.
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
	 * Scans the whole array, including the candidate already stored; a second match means the
	 * value repeats.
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
		// Bands by the absolute wins difference; for example 30 gives 2, and exactly 25 gives 1.
		int dist = Math.abs(team1.wins-team2.wins);
		if (dist > 100) return 5;
		else if (dist > 75) return 4;
		else if (dist > 50) return 3;
		else if (dist > 25) return 2;
		else if (dist > 10) return 1;
		else return 0;
	}

	// returns 2 if team1 is ahead of team2, else 1
	public static int relativeSide(final Team team1, final Team team2) {
		// A tie returns 1.
		if(team1.wins-team2.wins<=0)
			return 1;
		else
			return 2;
	}

}
