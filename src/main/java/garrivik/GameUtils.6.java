package garrivik;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

// Dice-driven game rules (collapse rolls, blood lust, ball and chain, fireball),
// file and zip helpers, and a few utilities.
public class GameUtils implements Rules {
	
	// Roll for collapsing (returns true if collapsed, false if not)
	public static boolean collapseRoll(Game g, Player p) {
		
		// The loop re-rolls after a successful Pro or team re-roll; each continue starts a fresh
		// roll, and only a 1 collapses.
		boolean allowRR = true;
		
		while(true) {
			
			int roll = g.dice.rollD6();
			
			if(roll <= 1) {
				
				g.addLog("Collapse Roll ("+roll+") - "+p.name+" has collapsed!", true);
				
				if(p.skills.contains("pro") && !g.proUsed) {
					int response = g.askYesNo("Re-roll Result?", p.name+" has collapsed!\n\nUse PRO to re-roll the result?");
					// Answer 0 accepts; 1 or -1 declines and falls through to the team re-roll
					// offer.
					switch(response) {
					case -1: case 1:
						allowRR = true;
						break;
					case 0:
						// Once Pro is tried, allowRR stays false for every later pass, so a team
						// re-roll cannot follow a Pro re-roll.
						allowRR = false;
						g.proUsed = true;
						int roll2 = g.dice.rollD6();
						g.diceView.showDie(4, roll2);
						// Pro succeeds on 4+; on success the collapse roll itself is made again,
						// not accepted.
						if(roll2 < 4) {
							g.addLog("PRO Roll("+roll2+") - PRO fails", true);
							return true;
						}
						g.addLog("PRO Roll("+roll2+") - PRO works!", true);
						continue;
					}
				}
				
				// Big Guy players cannot use a team re-roll here, even if Pro was declined.
				if(p.skills.contains("big guy")) { allowRR = false; }		
				
				if(g.getRerollCount(g.board.getTeamOf(p.id))>0 && !g.turnState.rerollUsed && allowRR
						&& g.canUseReroll(g.board.getTeamOf(p.id))) {
					int response = g.askYesNo("Re-roll Result?", p.name+" has collapsed!\n\nUse a TEAM RE-ROLL to re-roll the result?");
					switch(response) {
					case -1: case 1:
						return true;
					case 0:
						g.useReroll(g.board.getTeamOf(p.id));
						continue;
					default:
						continue;
					}
				}
				// Reached when no re-roll is offered or allowed; the collapse stands.
				return true;
				
			} else {
				g.addLog("Collapse Roll ("+roll+") - "+p.name+" does not collapse.", true);
				return false;
			}
			
		}
	}	
	
	// Roll for success with Blood Lust for "Off For A Bite"
	public static boolean bloodLustRoll(Game g, int team) {
		
		// These checks come before any roll, so a disabled rule, a player without the skill or a
		// board skip never rolls or logs.
		if(!g.bloodLustEnabled) { return false; }
		Player p = (Player)g.players.get(Integer.toString(g.board.getActivePlayerId()));
		if(!p.skills.contains("off for a bite")) { return false; }
		
		if(g.board.skipsBloodLust()) { return false; }
		
		// Same re-roll flow as collapseRoll: Pro first, then team re-roll, with the roll repeated
		// after each accepted re-roll.
		boolean allowRR = true;
		
		while(true) {
			
			int roll = g.dice.rollD6();
			
			if(roll <= 1) {
				
				g.addLog("OFAB Roll ("+roll+") - "+p.name+" cannot resist the blood lust!", true);
				
				if(p.skills.contains("pro") && !g.proUsed) {
					int response = g.askYesNo("Re-roll Result?", p.name+" cannot resist the blood lust!\n\nUse PRO to re-roll the result?");
					switch(response) {
					case -1: case 1:
						allowRR = true;
						break;
					case 0:
						allowRR = false;
						g.proUsed = true;
						int roll2 = g.dice.rollD6();
						g.diceView.showDie(4, roll2);
						if(roll2 < 4) {
							g.addLog("PRO Roll("+roll2+") - PRO fails", true);
							// Every failing exit logs the same message and adds the same event;
							// keep these exits in step.
							g.addLog(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
							g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");							
							return true;
						}
						g.addLog("PRO Roll("+roll2+") - PRO works!", true);
						continue;
					}
				}
				
				if(p.skills.contains("big guy")) { allowRR = false; }		
				
				if(g.getRerollCount(g.board.getTeamOf(p.id))>0 && !g.turnState.rerollUsed && allowRR
						&& g.canUseReroll(g.board.getTeamOf(p.id))) {
					int response = g.askYesNo("Re-roll Result?", p.name+" cannot resist the blood lust!\n\nUse a TEAM RE-ROLL to re-roll the result?");
					switch(response) {
					case -1: case 1:
						g.addLog(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
						g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");
						return true;
					case 0:
						g.useReroll(g.board.getTeamOf(p.id));
						continue;
					default:
						continue;
					}
				}
				
				g.addLog(p.name+" must end his turn next to a thrall or suffer a turnover.", true);
				g.addEvent("Failed OFAB", p.name+" must end his turn next to a thrall or suffer a turnover.");
				return true;
				
			} else {
				g.addLog("OFAB Roll ("+roll+") - "+p.name+" resists the blood lust.", true);
				return false;
			}
			
		}
	}
	
	// Finds player given name
	public static Player findPlayer(HashMap players, int team, String pName) {
		// Team 2 ids run 101-116 and every other team value searches 1-16; the first
		// case-insensitive name match wins, and null means none.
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
		
		// Direction codes match movePoint: 2 north, 4 east, 6 south, 8 west.
		int bcDir = 0;
		int roll = 0;
		// xmod is tested first, so a diagonal neighbour resolves to east or west, and any other
		// offset falls to north.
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
		roll = g.dice.rollD6();
		g.addLog("Ball & Chain move roll = "+roll, true);
		
		// Determine new target location
		switch(roll) {
		// 1-2 shifts the target one square toward the lower coordinate across the line of
		// approach; 3-4 keeps it; 5-6 shifts toward the higher coordinate. Example: attacker
		// (5,5), target (6,5), roll 2 gives (6,4).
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
		
		// The returned point can lie off the field; bounds are not checked here.
		return newTarget;
	}
	
	// Given Point and direction + # of squares, return new point
	public static Point movePoint(Point p, int dir, int squares) {
		
		// Works on a copy, so the caller's point is unchanged. Directions run clockwise from 1
		// north-west, with y growing southward; any other dir returns an unmoved copy. Example:
		// (3,3), dir 5, 2 squares gives (5,5).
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
		setFieldBackground(weather, bInfo, bPanel, false);
	}
	
	public static void setFieldBackground(int weather, String bInfo, BoardPanel bPanel, boolean refresh) {
		
		String imageName = "";
		boolean small = bPanel.isCompact();		
		// 0 heat, 1 sunny, 3 rain, 4 blizzard; any other value, 2 included, uses the "good" image.
		// Compact panels use the "small" variants.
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
		
		boolean result = false;
		// Repeats the whole archive until it succeeds or the user picks No; closing the dialog
		// returns -1, which matches no case, so the loop retries.
		while(!result) {
			try {
				String filename = truncateName(team1Name)+"vs"+truncateName(team2Name);
				ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream("./results/"+filename+".zip"));
				zipOut.setMethod(ZipOutputStream.DEFLATED);
				// First, save .XML file to .zip
				CRC32 crc32 = new CRC32();
				String fileStr = "./results/"+filename+".xml";
				File f = new File(fileStr);
				FileInputStream in = null;
				// Each file is read twice: the first pass only computes the CRC set on the entry
				// before putNextEntry, and the second writes the bytes. Missing files are skipped
				// silently.
				if(f.exists()) {
					in = new FileInputStream(f);
					byte[] buffer = new byte[in.available()];
					int bytesRead = 0;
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
					fileStr = "tmp.log";
					f = new File(fileStr);
					if(f.exists()) {					
						in = new FileInputStream(f);
						byte[] buffer = new byte[in.available()];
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
						byte[] buffer = new byte[in.available()];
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
					for(int i = 0; i < 2; i++) {
						crc32 = new CRC32();
						String filePath;
						if(i==0) { filePath = g.team1Portrait; }
						else 	 { filePath = g.team2Portrait; }	
						f = new File(filePath);
						if(f.exists()) {
							in = new FileInputStream(f);
							byte[] buffer = new byte[in.available()];
							int bytesRead = 0;
							while ((bytesRead = in.read(buffer)) > -1) {
								crc32.update(buffer, 0, bytesRead);
							}
							in.close();
							// Portraits are stored under their bare file name; two portraits with
							// the same name make putNextEntry throw, which leads to the retry
							// dialog.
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
		
		String uniquePre = "abcdefghijklmnopqrstuvwxyz";
		String time = Long.toString(System.currentTimeMillis());
		String randStr = "";
		
		// 26 letters drawn with repetition, not a permutation of the alphabet.
		for(int i = 0; i < uniquePre.length(); i++) {
			int index = (int)(Math.random()*uniquePre.length());
			randStr += String.valueOf(uniquePre.charAt(index));
		}
		
		CRC32 crc = new CRC32();
		crc.update(time.getBytes());
		String timeCRC = String.valueOf(crc.getValue());
		crc.reset();
		
		crc.update(randStr.getBytes());
		String randCRC = String.valueOf(crc.getValue());
		crc.reset();
		crc = null;
		
		// Each CRC is an unsigned 32-bit value written in decimal with 1 to 10 digits, so the
		// token length varies from 2 to 20 characters.
		return (timeCRC + randCRC);
		
	}
	
	// Displays a modal Retry/No dialog, returning the index of the chosen option
	public static int showRetryDialog(BoardPanel parent, String title, String msgStr) {
		String[] optionList = { "Retry", "No" };
		// Returns 0 for Retry, 1 for No and -1 if the dialog is closed.
		return JOptionPane.showOptionDialog(parent, msgStr, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, optionList, optionList[0]);
	}
	
	// Opens the given URL, through the configured proxy if any, and reads its content
	public static void fetchUrl(Game g, String urlStr) {
		
		try {
			InputStream in = null;
			// Proxy settings go into JVM-wide system properties and stay in force after this call.
			// They are set only when host and port are both non-empty.
			if(g.proxyHost != null && !g.proxyHost.equals("") && g.proxyPort != null && !g.proxyPort.equals("")) {
				System.getProperties().put("proxySet", "true");
				System.getProperties().put("proxyHost", g.proxyHost);
				System.getProperties().put("proxyPort", g.proxyPort);
			}
			URLConnection con = (new URL(urlStr)).openConnection();
			// The header is sent only when user and password are both non-empty.
			if(g.proxyUser != null && !g.proxyUser.equals("") && g.proxyPassword != null && !g.proxyPassword.equals("")) {
				String uEnc = Base64Codec.encode(g.proxyUser+":"+g.proxyPassword);
				con.setRequestProperty("Proxy-Authorization", uEnc);
			}
			in = con.getInputStream();
			con.getContentLength();
			final byte[] buffer = new byte[2048];
			int read = -1, progress = 0;
			// The body is read to the end and discarded; progress counts bytes but is not
			// returned.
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
		g.board.setActionMode(0);
		g.board.clearSelection();
		g.playEffect(18);
		Vector fireList = new Vector(9);
		
		// First, get list of players to roll damage for
		testSquare = (Point)target.clone();
		g.addLog("Fireball rolls:", true);
		// Covers the 3x3 block centred on the target; squares off the field are skipped.
		for(int x = -1; x < 2; x++) {
			for(int y = -1; y < 2; y++) {
				testSquare.x = target.x+x;
				testSquare.y = target.y+y;
				if(g.board.isOnField(testSquare)) {
					playerId = g.board.getPlayerIdAt(testSquare);
					if(playerId > -1) {
						int status = g.board.getPlayerStatus(playerId);
						// Players in status 1, 2 or 6 are not rolled for.
						if(status!=1 && status!=2 && status!=6) {
							victim = (Player)g.players.get(Integer.toString(playerId)); 
							roll = g.dice.rollD6();
							g.addLog("TARGET: "+victim.agility+" --- ROLL: "+roll, true);
							// A hit needs a roll above agility. Example: agility 3 is hit on 4-6.
							if(roll > victim.agility) {
								// Fireball hits
								g.addLog(victim.name+" is hit by the blast.", true);
								fireList.addElement(g.players.get(Integer.toString(playerId)));
							} else {
								g.addLog(victim.name+" manages to dodge the blast.", true);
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
			if(g.board.getTeamOf(victim.id)==2) { target_team = team2; }
			// Ball carrier was hit; remember whether he belongs to the given team
			if(g.board.getBallCarrierId()==victim.id) {
				halt = true;
				if(g.board.getTeamOf(victim.id)==team) { cyanide = true; }
			}
			// Status 59 players go to handleRemovedPlayer and get no injury roll.
			if(victim.status == 59) {
				g.handleRemovedPlayer(victim);
			} else {
				g.setPlayerState(victim.id, 1);
				injury = g.rollInjury(victim.id, 0, true);
				// Results above 7 are held back only while the victim's team has an apothecary
				// left and the victim is not undead; all others are applied now, except result 1.
				if(injury > 7 && (target_team.apothecaries - target_team.apothecariesUsed)>0 && !victim.skills.contains("undead")) {
					// t1 lists hold the casting team's victims and t2 lists hold the other team's,
					// whichever of team1 or team2 that is.
					if(g.board.getTeamOf(victim.id)==team) {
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
			// The board is unlocked afterwards only if this method locked it.
			if(g.board.isLocked() == false) {
				g.board.setLocked(true);
				usedApo = true;
			}
			// Then, present the apothecary dialog
			Handicap hDialog = new Handicap(g, "Multiple Injuries", t1Targets, t1Injuries);
			hDialog.show();			
			// Next, check for the use of apothecary
			if(hDialog.isApothecaryUsed()) {					
				// See if any of the threshold injuries were healed
				Player healed = hDialog.getHealedPlayer();
				// The healed player is removed before the rest are applied, so his held-back
				// injury is not applied as well.
				t1Lasts.remove(healed);					
				g.addLog("\nApothecary used on "+healed.name+".", true);
				g.applyHealedInjury(healed.id, hDialog.getHealedInjury(), healed, true, true);
			}
			hDialog.dispose();
			if(usedApo) { g.board.setLocked(false); }
			if(!t1Lasts.isEmpty()) {				
				// HashMap order is unspecified, so held-back injuries are applied in no fixed
				// order.
				for(Player p : (Set<Player>)t1Lasts.keySet()) {			
					injury = Integer.parseInt((String)t1Lasts.get(p));
					g.applyPendingInjury(p.id, injury, p, false);
				}
			}
		}
		if(!t2Targets.isEmpty()) {
			// The other team's apothecary is offered locally only in gameMode 0; otherwise the
			// choice is sent to the opponent.
			if(g.gameMode == 0) {
				boolean usedApo = false;
				if(g.board.isLocked() == false) {
					g.board.setLocked(true);
					usedApo = true;
				}
				// Then, present the apothecary dialog
				Handicap hDialog = new Handicap(g, "Multiple Injuries", t2Targets, t2Injuries);
				hDialog.show();			
				// Next, check for the use of apothecary
				if(hDialog.isApothecaryUsed()) {					
					// See if any of the threshold injuries were healed
					Player healed = hDialog.getHealedPlayer();
					t2Lasts.remove(healed);					
					g.addLog("\nApothecary used on "+healed.name+".", true);
					g.applyHealedInjury(healed.id, hDialog.getHealedInjury(), healed, true, true);
				}
				hDialog.dispose();
				if(usedApo) { g.board.setLocked(false); }
				if(!t2Lasts.isEmpty()) {				
					for(Player p : (Set<Player>)t2Lasts.keySet()) {			
						injury = Integer.parseInt((String)t2Lasts.get(p));
						g.applyPendingInjury(p.id, injury, p, false);
					}
				}
			} else {
				// Otherwise, save injuries for later, until online opponent has responded.
				g.pendingCarrierOwnTeam = cyanide;
				// Carrier handling moves to the pending fields and halt is cleared, so
				// handleCarrierDown does not run now.
				g.pendingCarrierHit = halt;
				halt = false;
				cyanide = false;
				g.addLog("Waiting for opponent to use apothecary.", false);
				g.setInputEnabled(false);
				g.sendRequest(t2Ids, t2Injuries, 9);
			}
		}
		// Then, mark the team's wizard as used.
		if(team==1) {
			team1.wizardUsed = true;
			g.refreshTeam(1);
		} else {
			team2.wizardUsed = true;
		}				
		// Finally, update statistics.
		g.updateStatistics();
		if(halt) {
			g.carrierOwnTeam = cyanide;
			g.handleCarrierDown();
		}	
	}

}
