/*
 * Copies an HTML template from in to out line by line, replacing @@TAG@@ placeholders. Ordinary
 * lines get team fields, while a line starting with the Rowdata or Imagedata marker is a row
 * template that is written 16 times, once per roster number, with each player's data. After the
 * template ends, lines from imageIn are appended, starting at the first header about team pictures
 * or match record. writeReport stores the skill names that fillPlayerRow reads, so fillPlayerRow
 * depends on writeReport having set them first. Filling rows can change Player stats and
 * team.coach, and temporarily shifts player ids.
 */
package garrivik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Fills an HTML template with team and player data. Numbers that are zero or below print as
 * "&nbsp" unless the caller asks for them to be shown.
 */
public class HtmlReportWriter
{
	/**
	 * Skill name per roster number, read as primaryPlayerSkills[id-1]. It is replaced on every
	 * writeReport call.
	 */
	private String[] primaryPlayerSkills=null;

	/**
	 * Values of zero or below become "&nbsp", so empty stat cells stay blank.
	 */
	private String replaceInt(String line,String tag,int value)
	{
		return replaceIntOrBlank(line,tag,value,false);
	}

	/**
	 * With showEmpty true, zero and negative values print as digits, e.g. a treasury of 0 prints
	 * "0".
	 */
	private String replaceIntOrBlank(String line,String tag,int value,boolean showEmpty)
	{
		if(value>0 || showEmpty==true)
			return replaceText(line,tag,Integer.toString(value));
		else
			return replaceText(line,tag,"&nbsp");
	}

	/**
	 * Replaces every occurrence by searching again from the start after each replacement. The
	 * replacement must therefore not contain the tag, or the loop never ends.
	 */
	private String replaceText(String line,String tag,String replacement)
	{
		int offset;

		String rline=line;

		while((offset=rline.indexOf(tag))>=0)
		{
			// When the tag ends the line, nothing after it needs copying.
			if(rline.length()>(offset+tag.length()))
				rline=rline.substring(0,offset)+replacement+rline.substring(offset+tag.length());
			else
				rline=rline.substring(0,offset)+replacement;
		}

		return rline;
	}

	/**
	 * Fills one player row from a template line. A null player blanks every field except the row
	 * number. With penaltyMarks this method also changes p: a "(-1 XX)" injury lowers that stat and
	 * raises its lost counter, up to 2 per stat.
	 */
	private String fillPlayerRow(Player p,String line,boolean penaltyMarks,int number)
	{
			String rline=replaceInt(line,"@@#@@",number);

            String blank="&nbsp";

			if(p!=null)
			{
				rline=replaceText(rline,"@@NAME@@",p.name);
				rline=replaceText(rline,"@@POSITION@@",p.position);

					String injuries="&nbsp";

					// Entered when there is injury text or code 10, which prints "d". Otherwise
					// the branches below handle niggles only, stat losses only, or death.
					if((p.injuryName!=null && !p.injuryName.equals("")) || p.injuryCode==10)
					{
						// Dead is tested first, so p.nickname is never read when it is null for a
						// dead player.
						if(p.injuryCode==10)
							injuries="d";
						else
							if(p.injuryName.indexOf("Niggling")!=-1)
								injuries="m, n";
							else
								injuries="m";

						if(injuries.equals("d")==false)
						{
							// This is an else-if chain, so only the first matching "(-1 XX)" is
							// applied per call, checked in MA, AG, ST, AV order. A stat already at
							// 2 losses is left unchanged.
							if(penaltyMarks && p.injuryName.indexOf("(-1 MA)")!=-1)
							{
								if(p.movementLosses<2)
								{
									p.movementLosses++;
									p.movement--;
								}
							}
							else
								if(penaltyMarks && p.injuryName.indexOf("(-1 AG)")!=-1)
								{
									if(p.agilityLosses<2)
									{
										p.agilityLosses++;
										p.agility--;
									}
								}
								else
									if(penaltyMarks && p.injuryName.indexOf("(-1 ST)")!=-1)
									{
										if(p.strengthLosses<2)
										{
											p.strengthLosses++;
											p.strength--;
										}
									}
									else
										if(penaltyMarks && p.injuryName.indexOf("(-1 AV)")!=-1)
										{
											if(p.armourLosses<2)
											{
												p.armourLosses++;
												p.armour--;
											}
										}

							// Appends one ", n" per niggle and one entry per stat loss. For
							// example, a non-niggling injury with 1 niggle and 1 MA loss gives "m,
							// n, -ma".
							for(int i=0;i<p.niggles;i++)
								injuries+=", n";

							for(int i=0;i<p.movementLosses;i++)
								injuries+=", -ma";

							for(int i=0;i<p.agilityLosses;i++)
								injuries+=", -ag";

							for(int i=0;i<p.strengthLosses;i++)
								injuries+=", -st";

							for(int i=0;i<p.armourLosses;i++)
								injuries+=", -av";
						}
					}
					else
						if(p.niggles>0 && p.isDead==false)
						{
							// The niggle list starts with a bare "n", so the loop starts at 1,
							// e.g. 2 niggles gives "n, n".
							injuries="n";

							for(int i=1;i<p.niggles;i++)
								injuries+=", n";

							for(int i=0;i<p.movementLosses;i++)
								injuries+=", -ma";

							for(int i=0;i<p.agilityLosses;i++)
								injuries+=", -ag";

							for(int i=0;i<p.strengthLosses;i++)
								injuries+=", -st";

							for(int i=0;i<p.armourLosses;i++)
								injuries+=", -av";
						}
						else
							if(p.isDead==false && (p.movementLosses>0 || p.agilityLosses>0 || p.strengthLosses>0 || p.armourLosses>0))
							{
								// injuries is still "&nbsp" here, so the first kind with a loss
								// replaces it without a leading comma. For example, 1 AG loss and
								// 2 ST losses give "-ag, -st, -st".
								int startIndex=0;

								if(injuries==null || injuries.equals("&nbsp"))
								{
									if(p.movementLosses>0)
									{
										injuries="-ma";
										startIndex=1;
									}
								}

								for(int i=startIndex;i<p.movementLosses;i++)
									injuries+=", -ma";

								startIndex=0;

								if(injuries==null || injuries.equals("&nbsp"))
								{
									if(p.agilityLosses>0)
									{
										injuries="-ag";
										startIndex=1;
									}
								}

								for(int i=startIndex;i<p.agilityLosses;i++)
									injuries+=", -ag";

								startIndex=0;

								if(injuries==null || injuries.equals("&nbsp"))
								{
									if(p.strengthLosses>0)
									{
										injuries="-st";
										startIndex=1;
									}
								}

								for(int i=startIndex;i<p.strengthLosses;i++)
									injuries+=", -st";

								startIndex=0;

								if(injuries==null || injuries.equals("&nbsp"))
								{
									if(p.armourLosses>0)
									{
										injuries="-av";
										startIndex=1;
									}
								}

								for(int i=startIndex;i<p.armourLosses;i++)
									injuries+=", -av";
							}
							else
								if(p.isDead==true)
									injuries="d";

					rline=replaceText(rline,"@@INJ@@",injuries);

					rline=replaceInt(rline,"@@MA@@",p.movement);
					rline=replaceInt(rline,"@@ST@@",p.strength);
					rline=replaceInt(rline,"@@AG@@",p.agility);
					rline=replaceInt(rline,"@@AV@@",p.armour);

					// Earlier SPP...
					int sppCompensated=p.spp;

					// ...plus the new points, but only for players who are not star players
					if(!p.skills.contains("star"))
					{
						// Points are weighted 1 per completion, 3 per touchdown, 2 per
						// interception or casualty and 5 per MVP, e.g. 2 touchdowns and 1 MVP add
						// 11.
						sppCompensated+=
							p.gameCompletions+
							(p.gameTouchdowns*3)+
							(p.gameInterceptions*2)+
							(p.gameCasualties*2)+
							(p.gameMvps*5);
					}

					rline=replaceInt(rline,"@@SPP@@",sppCompensated);

					String skills;
					if(!p.inventory.isEmpty())
					{
						// Items are joined with ", ". An empty inventory starts as blank so that
						// any skills appended below can be stripped back out.
						skills=(String)p.inventory.elementAt(0);

						for(int i=1;i<p.inventory.size();i++)
							skills+=", "+p.inventory.elementAt(i);
					}
					else
						skills=blank;

					// One skill name is appended for each threshold crossed by this game's points,
					// e.g. spp 14 rising to 33 crosses 16 and 31 and appends the name twice.
					if(sppCompensated>=176 && p.spp<176)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=126 && p.spp<126)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=76 && p.spp<76)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=51 && p.spp<51)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=31 && p.spp<31)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=16 && p.spp<16)
						skills+=  ", "+primaryPlayerSkills[p.id-1];
					if(sppCompensated>=6 && p.spp<6)
						skills+= ", "+primaryPlayerSkills[p.id-1];
					// Drops the placeholder when a skill was appended to an empty inventory, e.g.
					// "&nbsp, S" becomes "S".
					if(skills.startsWith(blank+", "))
						skills=skills.substring(blank.length()+2);

					rline=replaceText(rline,"@@SKILLS@@",skills);
					// Career columns show earlier totals plus this game's counts.
					rline=replaceInt(rline,"@@CMP@@",p.gameCompletions+p.completions);
					rline=replaceInt(rline,"@@TD@@",p.gameTouchdowns+p.touchdowns);
					rline=replaceInt(rline,"@@INT@@",p.gameInterceptions+p.interceptions);
					rline=replaceInt(rline,"@@CAS@@",p.gameCasualties+p.casualties);
					rline=replaceInt(rline,"@@MVP@@",p.gameMvps+p.mvps);
					rline=replaceInt(rline,"@@COST@@",p.valueGold);
			}
			else
			{
				// An empty roster slot keeps only its row number.
				rline=replaceText(rline,"@@NAME@@",blank);
				rline=replaceText(rline,"@@POSITION@@",blank);
				rline=replaceText(rline,"@@MA@@",blank);
				rline=replaceText(rline,"@@ST@@",blank);
				rline=replaceText(rline,"@@AG@@",blank);
				rline=replaceText(rline,"@@AV@@",blank);
				rline=replaceText(rline,"@@INJ@@",blank);
				rline=replaceText(rline,"@@SPP@@",blank);
				rline=replaceText(rline,"@@SKILLS@@",blank);
				rline=replaceText(rline,"@@CMP@@",blank);
				rline=replaceText(rline,"@@TD@@",blank);
				rline=replaceText(rline,"@@INT@@",blank);
				rline=replaceText(rline,"@@CAS@@",blank);
				rline=replaceText(rline,"@@MVP@@",blank);
				rline=replaceText(rline,"@@COST@@",blank);
			}

		return rline;
	}

	public void writeReport(BufferedReader in,BufferedWriter out,Team team,BufferedReader imageIn,String[] skillNames,boolean hideStarPlayers) throws IOException
	{
		primaryPlayerSkills=skillNames;

		String in_line;

		// Only the first marker line's rows change the players; later ones show them as they are.
		boolean penaltyMarks=true;

		while((in_line = in.readLine ()) != null)
		{
			if(!in_line.startsWith("<!-- Rowdata -->") && !in_line.startsWith("<!-- Imagedata -->"))
			{
				// The image marker is removed from ordinary lines.
				String out_line=replaceText(in_line,"<!-- Image -->","");

				// Team properties
				out_line=replaceIntOrBlank(out_line,"@@REROLLS@@",team.startingRerolls,true);
				out_line=replaceIntOrBlank(out_line,"@@FANFACTOR@@",team.fanFactor+team.fanFactorChange,true);
				out_line=replaceIntOrBlank(out_line,"@@COACHES@@",team.assistantCoaches,true);
				out_line=replaceIntOrBlank(out_line,"@@CHEERLEADERS@@",team.cheerleaderCount,true);
				// Prints 1 or 0 rather than the number of apothecaries.
				out_line=replaceText(out_line,"@@APOTHECARY@@",(team.apothecaries>0)?"1":"0");

				out_line=replaceIntOrBlank(out_line,"@@TREASURY@@",team.treasury,true);
				out_line=replaceText(out_line,"@@NAME@@",team.name);
				out_line=replaceText(out_line,"@@RACE@@",team.raceName);
				// Only on a line with a "COACH:" label is an empty coach set to "&nbsp". The value
				// is written back to team, so later lines see it too.
				if(out_line.toUpperCase().indexOf("COACH:")!=-1)
				{
					if(team.coach==null || team.coach.equals(""))
						team.coach="&nbsp";
				}
				out_line=replaceText(out_line,"@@COACH@@",team.coach);
				out_line=replaceIntOrBlank(out_line,"@@RATING@@",team.teamRating,true);
				out.write(out_line);
				out.newLine();
			}
			else
			{
				String rowLine=replaceText(in_line,"<!-- Rowdata -->","");
				rowLine=replaceText(rowLine,"<!-- Imagedata -->","");

				String originalRowLine=rowLine;

				int playerCount=team.players.size();

				int currentPlayerIndex=0;

				// Rows 1 to 16 are written; players are taken in list order and assumed to be
				// sorted by id.
				for(int rowIndex=1;rowIndex<17;rowIndex++)
				{
					Player currentPlayer=null;
					boolean disablePenaltyMarks=false;

					if(currentPlayerIndex<playerCount)
					{
						currentPlayer=(Player)team.players.elementAt(currentPlayerIndex);
						currentPlayerIndex++;
					}

					if(currentPlayer!=null)
					{
						if(currentPlayer.id>100)
						{
							// Removing the 100 offset lets the gap check and
							// primaryPlayerSkills[id-1] use the roster number. The offset is added
							// back once the row is written.
							currentPlayer.id=currentPlayer.id-100;
							disablePenaltyMarks=true;
						}

						// Check for missing players
						while(currentPlayer.id>rowIndex)
						{
							out.write(fillPlayerRow(null,rowLine,true,rowIndex));
							out.newLine();
							rowLine=originalRowLine;
							rowIndex++;
						}
					}

					Player shownPlayer=currentPlayer;

					// Skip over hidden star players
					if(hideStarPlayers && currentPlayer!=null)
					{
						// A hidden star player still takes up its row, which prints empty, and its
						// stats are left untouched.
						if(currentPlayer.skills.contains("star"))
							shownPlayer=null;
					}

					out.write(fillPlayerRow(shownPlayer,rowLine,penaltyMarks,rowIndex));
					out.newLine();
					rowLine=originalRowLine;

					if(disablePenaltyMarks)
						currentPlayer.id=currentPlayer.id+100;
				}
				// Later marker lines show the same players without lowering their stats again.
				penaltyMarks=false;
			}
		}

		boolean paragraphWritten=false;

		// Lines before the first header containing TEAM and PICTURES, or MATCH and RECORD (in any
		// case), are dropped. One empty paragraph is written before that header, and every line
		// from there on is copied.
		while((in_line = imageIn.readLine()) != null)
		{
			String tempHeaderLine=in_line.toUpperCase();

			if((tempHeaderLine.indexOf("TEAM")>-1) && (tempHeaderLine.indexOf("PICTURES")>-1) && (paragraphWritten==false))
			{
				out.write("<P>&nbsp</P>");
				out.newLine();
				paragraphWritten=true;
			}

			if((tempHeaderLine.indexOf("MATCH")>-1) && (tempHeaderLine.indexOf("RECORD")>-1) && (paragraphWritten==false))
			{
				out.write("<P>&nbsp</P>");
				out.newLine();
				paragraphWritten=true;
			}

			if(paragraphWritten==true)
			{
				out.write(in_line);
				out.newLine();
			}
		}
	}
}
