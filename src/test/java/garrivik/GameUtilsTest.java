/*
 * Tests GameUtils' static rule helpers against one Game started from the shipped rosters. All
 * tests share that Game and may change its state: player positions, gates, ratings, reroll counts,
 * MVPs and proxy fields. The MVP flag, the proxy fields and the dice are put back in finally
 * blocks. `withD6` swaps in a DiceBoard whose d6 follows a fixed list of faces and runs the step
 * on the event thread through BoardPanelTest.edt. This makes winnings, MVPs and ageing rolls
 * predictable.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The static rules helpers, called the way the program calls them, on a Game from the shipped rosters. */
class GameUtilsTest
{
	/**
	 * Created once before all tests and disposed once after them.
	 */
	private static Game g;

	@BeforeAll
	static void startGame() throws Exception
	{
		g = GameStartTest.start();
	}

	@AfterAll
	static void closeGame() throws Exception
	{
		SwingUtilities.invokeAndWait(g::dispose);
	}

	/** Runs s with dice whose d6 shows the given faces in turn (other dice stay random). */
	private static void withD6(BoardPanelTest.Step s, int... faces) throws Exception
	{
		DiceBoard real = g.dice;
		// Only rollD6Default is overridden. The counter wraps with a modulo, so faces {3} gives 3
		// on every call, and 1..6 gives 1,2,3,4,5,6,1,... for as long as the step rolls.
		g.dice = new DiceBoard(g)
		{
			int n = 0;

			public int rollD6Default()
			{
				return faces[n++ % faces.length];
			}
		};
		try
		{
			BoardPanelTest.edt(s);
		}
		finally
		{
			// The real dice go back even if the step throws, since later tests share g.
			g.dice = real;
		}
	}

	@Test
	void scatterAndPushSquares() throws Exception
	{
		// The d8 template: 1 north-west, then clockwise, 8 west; y grows southward.
		int[][] step = {{0, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}};
		// For each face, applyScatter moves one square and movePoint three squares the same way.
		// For example, face 4 from (10,7) gives (11,7) and (13,7).
		for (int face = 1; face <= 8; face++)
		{
			Point p = new Point(10, 7);
			assertEquals(new Point(10 + step[face][0], 7 + step[face][1]), GameUtils.applyScatter(g, p, face));
			assertEquals(new Point(10 + 3 * step[face][0], 7 + 3 * step[face][1]),
				GameUtils.movePoint(new Point(10, 7), face, 3));
		}
		// Face 0 is the {0,0} entry: the point stays where it is.
		assertEquals(new Point(10, 7), GameUtils.applyScatter(g, new Point(10, 7), 0));
		Point ball = new Point(10, 7);
		Point[] rolled = new Point[1];
		// scatterFrom rolls its own d8, so only the distance is checked: exactly one square,
		// counting diagonals as one.
		BoardPanelTest.edt(() -> rolled[0] = GameUtils.scatterFrom(g, ball));
		// The same Point comes back, moved in place rather than copied.
		assertSame(ball, rolled[0]);
		assertEquals(1, Math.max(Math.abs(ball.x - 10), Math.abs(ball.y - 7)));

		// Pushed from (2,0), the field's corner: (3,0) and (3,1) taken, (2,1) the only open square.
		Point corner = new Point(2, 0);
		Point[] to = new Point[4];
		BoardPanelTest.edt(() -> {
			// Players 1 and 2 take both in-field neighbours beside the corner. These positions
			// stay for any later test in the shared game.
			g.board.movePlayerSilently(1, new Point(3, 0));
			g.board.movePlayerSilently(2, new Point(3, 1));
			// An empty Vector means no square has been used yet in this push.
			to[0] = GameUtils.pickPushSquare(g, corner, new Vector());
			// (2,1) already used in this push: a square with a player is taken.
			to[1] = GameUtils.pickPushSquare(g, corner, new Vector(Arrays.asList(new Point(2, 1))));
			// All three used: into the crowd.
			to[2] = GameUtils.pickPushSquare(g, corner,
				new Vector(Arrays.asList(new Point(2, 1), new Point(3, 0), new Point(3, 1))));
			// Every neighbour used: no square at all.
			Vector all = new Vector();
			// All eight neighbours of (10,7), so every candidate is marked used.
			for (int face = 1; face <= 8; face++)
				all.add(GameUtils.movePoint(new Point(10, 7), face, 1));
			to[3] = GameUtils.pickPushSquare(g, new Point(10, 7), all);
		});
		assertEquals(new Point(2, 1), to[0]);
		// Once (2,1) is used, either occupied square may be picked, so both are accepted.
		assertTrue(to[1].equals(new Point(3, 0)) || to[1].equals(new Point(3, 1)), to[1].toString());
		assertFalse(g.board.isInsideField(to[2]), to[2].toString());
		// The crowd square is still a neighbour of the corner, only outside the field.
		assertEquals(1, Math.max(Math.abs(to[2].x - 2), Math.abs(to[2].y)));
		// (-2,-2) is what pickPushSquare returns when no square is left.
		assertEquals(new Point(-2, -2), to[3]);
		// The corner argument is unchanged after four calls.
		assertEquals(new Point(2, 0), corner);
	}

	@Test
	void casualtyCodesRollTargetsAndHandicapNames()
	{
		String[] names = {"BH", "SI", "RIP"};
		// Codes 8, 9 and 10 name BH, SI and RIP; the reverse lookup also takes lower case.
		for (int code = 8; code <= 10; code++)
		{
			assertEquals(names[code - 8], GameUtils.casualtyToString(code));
			assertEquals(code, GameUtils.casualtyFromString(names[code - 8].toLowerCase()));
		}
		// Code 7 has no name; an unknown name and null both give -1.
		assertEquals("", GameUtils.casualtyToString(7));
		assertEquals(-1, GameUtils.casualtyFromString("KO"));
		assertEquals(-1, GameUtils.casualtyFromString(null));

		// 7 minus the level, at least 1; anything else 0.
		assertEquals(7, GameUtils.rollTargetFor(0));
		// Level 2 gives 7 - 2 = 5; level 10 would give -3, raised to the floor of 1.
		assertEquals(5, GameUtils.rollTargetFor(2));
		assertEquals(1, GameUtils.rollTargetFor(6));
		assertEquals(1, GameUtils.rollTargetFor(10));
		// Past 10 the target is 0 rather than the floor of 1.
		assertEquals(0, GameUtils.rollTargetFor(11));

		// NEWS FEATURE is entry 18 of Rules.HANDICAP_NAMES.
		assertEquals(18, GameUtils.indexOfName("News Feature"));
		// nameAt gives the table's upper case, while indexOfName took mixed case.
		assertEquals("NEWS FEATURE", GameUtils.nameAt(18));
		assertEquals(-1, GameUtils.indexOfName("WEATHER"));
		// One past the last entry gives null instead of throwing.
		assertNull(GameUtils.nameAt(Rules.HANDICAP_NAMES.length));
	}

	@Test
	void winningsComeFromTheGateAndRatingTables() throws Exception
	{
		Team t1 = g.team1, t2 = g.team2;
		t1.gate = 20;
		t2.gate = 25;
		// Team 1's count is set above team 2's, and the expected +1 below goes to team 1.
		g.rerollTracker.setRerollCount(1, 2);
		g.rerollTracker.setRerollCount(2, 1);
		// Gate 45: bracket "up to 45" (row 2). Ratings 150 and 300: tiers "up to 150" (2) and
		// "up to 300" (6). The team with the higher score gets +1. A d6 of 3 each.
		t1.teamRating = 150;
		t2.teamRating = 300;
		withD6(() -> GameUtils.payWinnings(g, t1, t2, g.rerollTracker), 3);
		// With a d6 of 3, team 1 gets 3 + PAY_TABLE[2][2] + 1.
		assertEquals(3 + Rules.PAY_TABLE[2][2] + 1, t1.winnings);
		assertEquals(3 + Rules.PAY_TABLE[2][6], t2.winnings);

		// Alternate table: gate 40 is the "up to 40" row 1; ratings 150 and 301 are columns 2 and 9.
		// A d6 of 1: team 2's 1 - 2 is clamped to 0.
		t2.gate = 20;
		t2.teamRating = 301;
		// payWinningsAlt reads ratingModifiers instead of PAY_TABLE.
		withD6(() -> GameUtils.payWinningsAlt(g, t1, t2, g.rerollTracker), 1);
		assertEquals(1 + Rules.ratingModifiers[1][2] + 1, t1.winnings);
		// The -2 modifier makes team 2's total 1 - 2 = -1, which is stored as 0.
		assertEquals(-2, Rules.ratingModifiers[1][9]);
		assertEquals(0, t2.winnings);
	}

	@Test
	void underdogGetsExtraMvpsFromTheBracketTable() throws Exception
	{
		Team t1 = g.team1, t2 = g.team2;
		// All game MVPs are cleared so the sums below count only this call.
		for (Object p : g.players.values())
			((Player) p).gameMvps = 0;
		// Ratings 200 and 275: a difference of 75 is the "up to 75" row 4, a rating of 200 the
		// "up to 200" column 1; the stronger team gets the single base MVP.
		t1.teamRating = 200;
		t2.teamRating = 275;
		// The flag is turned off again in finally because g is shared.
		g.mvpHandicap = true;
		try
		{
			BoardPanelTest.edt(() -> GameUtils.awardMvps(g, t1, t2));
		}
		finally
		{
			g.mvpHandicap = false;
		}
		int[] mvps = new int[3];
		for (Object o : g.players.values())
		{
			Player p = (Player) o;
			// In the started game, ids below 100 are team 1 and ids from 100 are team 2.
			mvps[p.id < 100 ? 1 : 2] += p.gameMvps;
			// No player gets more than one, so extra MVPs go to different players.
			assertTrue(p.gameMvps <= 1);
		}
		// Team 1, rated 75 lower, gets the base MVP plus bracketModifiers[4][1].
		assertEquals(1 + Rules.bracketModifiers[4][1], mvps[1]);
		assertEquals(1, mvps[2]);
	}

	@Test
	void ageingRollsAreSixD6PerPlayer() throws Exception
	{
		String[][] rolls = new String[1][];
		// Faces 1 to 6 in turn give each player's six d6 as 1..6, so every line reads the same.
		withD6(() -> rolls[0] = GameUtils.buildAgeingRolls(g), 1, 2, 3, 4, 5, 6);
		// The shipped rosters give 16 lines.
		assertEquals(16, rolls[0].length);
		for (String r : rolls[0])
			assertEquals("SKILL ROLL(1-2), AGEING ROLL(3-4), AGEING RESULT(5-6)", r);
	}

	@Test
	void positionAndTypeIds()
	{
		// One id drives the position name and the picture path.
		assertEquals(1, GameUtils.getPlayerTypeId("Human", "Blitzer"));
		assertEquals("Human Blitzer", GameUtils.getPositionName(1));
		assertEquals("./pics/hBlitzer.gif", GameUtils.getPicturePath(1));
		// A position the race does not list is looked up by its name alone.
		assertEquals(54, GameUtils.getPlayerTypeId("Human", "Ogre"));
		assertEquals(54, GameUtils.getPositionId("ogre"));
		assertEquals("Ogre", GameUtils.getPositionName(54));
		assertEquals(6, GameUtils.getPositionId("Black Orc Blocker"));
		// The Amazon id is not fixed here; the race lookup and the name lookup must agree.
		assertEquals(GameUtils.getPositionId("Amazon Blitzer"), GameUtils.getPlayerTypeId("Amazon", "Blitzer"));
		assertEquals("Amazon Blitzer", GameUtils.getPositionName(GameUtils.getPlayerTypeId("Amazon", "Blitzer")));
		assertEquals(17, GameUtils.getPlayerTypeId("Skaven", "Lineman"));
		assertEquals("./pics/skLineman.gif", GameUtils.getPicturePath(17));
		// An unknown position: no table name (the roster's text is used), the unknown-type picture.
		assertEquals(199, GameUtils.getPositionId("Snow Troll"));
		assertEquals("", GameUtils.getPositionName(199));
		assertEquals("./pics/unknownType.gif", GameUtils.getPicturePath(199));
		// The started game's players carry these ids and names.
		Player ogre = (Player) g.players.get("12");
		assertEquals(54, ogre.positionType);
		assertEquals("Ogre", ogre.position);
	}

	@Test
	void rosterCellReaders()
	{
		String row = "<TR><TD>1</TD><TD><FONT SIZE=2>Aldo Brask</FONT></TD><TD>Blitzer</TD><TD>7</TD>"
			+ "<TD>Block</TD><TD>&nbsp;</TD><TD>16</TD><TD>90k</TD></TR>";
		// Given the index of a `<TD>`, getCellText returns the text without the inner FONT tag.
		assertEquals("Aldo Brask", GameUtils.getCellText(row, row.indexOf("<TD><FONT")));
		assertEquals("Blitzer", GameUtils.getCellText(row, row.indexOf("<TD>Blitzer")));
		assertEquals(7, GameUtils.parseCellInt(row, row.indexOf("<TD>7")));
		// A cell that is not a number reads as 0.
		assertEquals(0, GameUtils.parseCellInt(row, row.indexOf("<TD>Blitzer")));
		// These two read the cell after the one at start.
		assertEquals(90, GameUtils.parseCellIntStripK(row, row.indexOf("<TD>16")));
		assertEquals("Block", GameUtils.getCellTextOrEmpty(row, row.indexOf("<TD>7")));
		// The cell after Block holds only &nbsp; and reads as empty.
		assertEquals("", GameUtils.getCellTextOrEmpty(row, row.indexOf("<TD>Block")));
	}

	@Test
	void fetchThroughTheProxySendsItsCredentials() throws Exception
	{
		// Port 0 picks a free port. The handler records each request's Proxy-Authorization header,
		// or "none".
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Vector<String> auth = new Vector<>();
		proxy.createContext("/", x -> {
			String a = x.getRequestHeaders().getFirst("Proxy-Authorization");
			auth.add(a == null ? "none" : a);
			byte[] body = "ok".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		proxy.start();
		try
		{
			// fetchUrl reads host, port, user and password (not proxyEnabled).
			g.proxyHost = "127.0.0.1";
			g.proxyPort = Integer.toString(proxy.getAddress().getPort());
			g.proxyUser = "coach";
			g.proxyPassword = "s3cret";
			// The URL's host is not the local server, so the request only arrives there through
			// the proxy settings.
			GameUtils.fetchUrl(g, "http://results.example/upload");
			// Without a password no header goes.
			g.proxyPassword = "";
			// With an empty password the second request carries no credentials.
			GameUtils.fetchUrl(g, "http://results.example/upload");
			// "Y29hY2g6czNjcmV0" is base64 of "coach:s3cret".
			assertEquals(List.of("Basic Y29hY2g6czNjcmV0", "none"), auth);
		}
		finally
		{
			proxy.stop(0);
			// The shared proxy fields and the JVM-wide proxy properties are cleared so later
			// requests in this JVM go direct.
			g.proxyHost = g.proxyPort = g.proxyUser = g.proxyPassword = null;
			System.clearProperty("proxySet");
			System.clearProperty("proxyHost");
			System.clearProperty("proxyPort");
		}
	}
}
