/*
 * Runs the end of the match and reads back what it writes: the .res, .xml, .html and .zip files
 * under the RESULTS base name, and tmp.log. Tests set scores and player fields directly, seed dice
 * where rolls matter, and give answer() the reply to the dialog that endMatch opens. endMatch runs
 * on the Swing thread through invokeAndWait, and the timeouts make a dialog left unanswered fail
 * the test instead of hanging it. The writers in GameUtils are also called directly, to compare
 * checksums and to report winnings.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** After the match: MVPs, winnings, the game log and the result files under ./results/. */
class ResultsTest extends GameFixture
{
	static String read(String path) throws Exception
	{
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	/** End match from the menu in the first half, the away team concedes; a score, a TD, a casualty, a new injury. */
	@Test
	@Timeout(20)
	void endMatchWritesTheFiles() throws Exception
	{
		// Team 1 is made to lead 1 - 0, as the fan-factor test below does with the tracker alone.
		g.team1.score=1;
		g.rerollTracker.setRerollCount(1,1);
		g.team1.teamName="G1";
		player(3).gameTouchdowns=1;
		player(12).gameCasualties=1;
		player(105).injuryCode=9;
		player(105).injuryName="Niggling Injury";
		// The answer names the away team, which is flagged as conceding afterwards.
		answer("Mudhollow Maulers");
		SwingUtilities.invokeAndWait(g::endMatch);

		assertTrue(g.team2.conceded);
		String res=read(RESULTS+".res");
		assertTrue(res.contains("IScore1 : 1\n"),res);
		// Each player block begins with IPlayer and keeps the order SInj, ICmp, ITD, IInt, ICas.
		assertTrue(res.contains("IPlayer : 3\nSInj : \nICmp : 0\nITD : 1\n"),res);
		assertTrue(res.contains("IPlayer : 12\nSInj : \nICmp : 0\nITD : 0\nIInt : 0\nICas : 1\n"),res);
		// Player 105 is written as IPlayer 5, 100 less than his id, with the new injury as m, n.
		assertTrue(res.contains("IPlayer : 5\nSInj : m, n\n"),res);
		assertTrue(res.contains("ISI2 : 1\n") && res.contains("BConceded : true\n"),res);
		// The file ends with --EndProperty and a numeric checksum line, the line
		// checksumFollowsTheValues compares.
		assertTrue(res.matches("(?s).*--EndProperty\n\\d+\n"),res);

		String xml=read(RESULTS+".xml");
		assertTrue(xml.contains("<score>1</score>") && xml.contains("<score conceded=\"true\">0</score>"),xml);
		assertTrue(xml.contains("<touchdowns>1</touchdowns>") && xml.contains("<casualties>1</casualties>"),xml);
		// The indentation is matched exactly, so a change in the XML writer's spacing breaks this
		// check.
		assertTrue(xml.contains("<injury type=\"si\">\n                <effect>m, n</effect>"),xml);
		assertTrue(xml.contains("<hash>"),xml);

		// both teams in one page; Cato Lind: 12 completions before, 1 TD now
		String html=read(RESULTS+".html");
		assertTrue(html.contains("<TD>Cato Lind</TD>") && html.contains("<TD>Lagduf</TD>"),html);
		assertTrue(html.contains("<TD>&nbsp</TD><TD>12</TD><TD>1</TD><TD>&nbsp</TD>"),html);
		assertTrue(html.contains("<TD>m, n"),html);
		// The number of pieces less one counts the closing BODY tags, which must be exactly one.
		assertEquals(1,html.split("</BODY>").length-1);

		String log=read("tmp.log");
		// The game log ends with tallies for each die and a Luck line.
		assertTrue(log.contains("D6: 1(") && log.contains("D8: 1(") && log.contains("Luck: "),log);

		List<String> names=new ArrayList<>();
		try(ZipFile zip=new ZipFile(RESULTS+".zip"))
		{
			Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
		}
		assertTrue(names.containsAll(List.of("GarrvsMudh.xml","GarrvsMudh.log","GarrvsMudh.html")),names.toString());

		// the match is over: a second End match is refused and writes nothing
		assertEquals(Game.OVER,g.stage);
		new File(RESULTS+".res").delete();
		SwingUtilities.invokeAndWait(g::endMatch);
		assertFalse(new File(RESULTS+".res").exists());
	}

	/** Each team's gate (2d6 + fan factor) and the weather at the start; the fan-factor rolls at the end. */
	@Test
	@Timeout(20)
	void gateWeatherAndFanFactorChange() throws Exception
	{
		// The gate is 2d6 plus the fan factor, 5 at home and 4 away: 7 to 17 and 6 to 16.
		assertTrue(g.team1.gate>=2+5 && g.team1.gate<=12+5,""+g.team1.gate);
		assertTrue(g.team2.gate>=2+4 && g.team2.gate<=12+4,""+g.team2.gate);
		assertTrue(g.weather>=0 && g.weather<=4);
		// 1 - 0: the winner rolls 12, above his fan factor 5; the loser 2, below his 4
		g.rerollTracker.setRerollCount(1,1);
		// 6+6 is the winner's 12 and 1+1 the loser's 2.
		d6(6,6,1,1);
		// Answering None leaves both teams not conceding.
		answer("None");
		SwingUtilities.invokeAndWait(g::endMatch);
		String res=read(RESULTS+".res");
		assertTrue(res.contains("IFFchange1 : 1\n") && res.contains("IFFchange2 : -1\n"),res);
		// IGate is the sum of both gates times 1000; for example, gates 12 and 10 give 22000.
		assertTrue(res.contains("IGate : "+(g.team1.gate+g.team2.gate)*1000+"\n"),res);
	}

	/** The checksum line of the .res and the hash of the .xml follow the values. */
	@Test
	void checksumFollowsTheValues() throws Exception
	{
		g.team1.teamName="G1";
		String[] sums=new String[2];
		String[] hashes=new String[2];
		// Both files are written twice, with only player 3's touchdowns changed from 0 to 1, and
		// the last .res line and the hash are kept from each pass.
		for(int i=0;i<2;i++)
		{
			player(3).gameTouchdowns=i;
			GameUtils.writeResFile(g.board,g.team1,g.team2,g.players,g.luck);
			GameUtils.writeXmlFile(g.board,g.team1,g.team2,g.players,g.luck,"1.0","1.0",false);
			String[] lines=read(RESULTS+".res").split("\n");
			sums[i]=lines[lines.length-1];
			String xml=read(RESULTS+".xml");
			// The substring runs from <hash> up to </hash>, so the opening tag is part of both
			// compared strings.
			hashes[i]=xml.substring(xml.indexOf("<hash>"),xml.indexOf("</hash>"));
		}
		assertTrue(sums[0].matches("\\d+"),sums[0]);
		assertNotEquals(sums[0],sums[1]);
		assertNotEquals(hashes[0],hashes[1]);
	}

	/** A home team that concedes still has its winnings (its sponsorship and alchemist) reported. */
	@Test
	void concedingHomeTeamsWinningsAreReported() throws Exception
	{
		g.team1.conceded=true;
		// Called directly, without endMatch; the log text is read back through
		// HandicapTest.logText.
		GameUtils.payWinningsAlt(g,g.team1,g.team2,g.rerollTracker);
		assertTrue(HandicapTest.logText(g).contains("Garrivik Griffins winnings: "),HandicapTest.logText(g));
	}

	/** A game log that cannot be opened leaves the match going without one. */
	@Test
	void unwritableGameLogIsSkipped()
	{
		// The folder does not exist, so the writer cannot open its file; logging an injury must
		// still return without throwing, and close is reached after it.
		GameLogWriter log=new GameLogWriter("no-such-folder/tmp.log");
		assertDoesNotThrow(() -> log.logInjury(GameLogWriter.SERIOUS_INJURY,1,101,1,true));
		log.close();
	}

	/** With one player left who can get one, a second MVP draw gives no more and ends. */
	@Test
	void secondMvpDrawWithTooFewPlayersEnds() throws Exception
	{
		// Every player is made unavailable except 7 and 107, one on each team.
		for(Object o : g.players.values())
			((Player)o).isUnavailable=true;
		player(7).isUnavailable=false;
		player(107).isUnavailable=false;
		// The preemptive timeout makes a draw that never ends fail after 10 seconds instead of
		// hanging.
		assertTimeoutPreemptively(Duration.ofSeconds(10),() -> {
			GameUtils.awardMvps(g,g.team1,g.team2);
			GameUtils.awardMvps(g,g.team1,g.team2);
		});
		int total=0;
		for(Object o : g.players.values())
			total+=((Player)o).gameMvps;
		assertEquals(1,player(7).gameMvps);
		assertEquals(1,player(107).gameMvps);
		// Each team's only eligible player gets one MVP from the first call and none from the
		// second, 2 in all.
		assertEquals(2,total);
	}
}
