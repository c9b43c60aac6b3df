/*
 * Tests the pre-match handicap step. `writeTable` writes a ./handicap.ini covering all 36 two-dice
 * results, and `logText` reads what the game reported from the first text area in its window. The
 * tests check that the menu step is refused after kick-off and rolls once, only for the weaker
 * team, and that rollHandicaps rolls again on duplicate or unknown names. They also check that
 * event and equipment effects change rerolls, status, trophies, stats and the event log.
 * SwingUtils.all walks the component tree so tests can reach lists and buttons without references
 * to them.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Pre-match handicaps: the menu step, the number of rolls, the custom table and the effects. */
class HandicapTest
{
	/** ./handicap.ini with name(first die) for every pair of dice. */
	static File writeTable(java.util.function.IntFunction<String> name) throws Exception
	{
		// The file sits in the working directory; each test deletes it in finally.
		File ini=new File("handicap.ini");
		try(FileWriter w=new FileWriter(ini))
		{
			// Keys run "11" to "66", and the name depends only on the first die, so "21" to "26"
			// all get name.apply(2).
			for(int a=1;a<=6;a++)
				for(int b=1;b<=6;b++)
					w.write(""+a+b+"="+name.apply(a)+"\n");
		}
		return ini;
	}

	static String logText(Game g)
	{
		// The first JTextArea in depth-first order is taken as the log.
		for(Component c : SwingUtils.all(g))
			if(c instanceof JTextArea)
				return ((JTextArea)c).getText();
		return "";
	}

	/** Griffins (rating 112) against Maulers (135): one roll, for the Griffins, from ./handicap.ini. */
	@Test
	void menuRollsForTheWeakerTeamOnceBeforeKickOff() throws Exception
	{
		File ini=writeTable(a -> "EXTRA TRAINING");
		Game g=GameStartTest.start();
		try
		{
			g.customHandicaps=true;
			// refused once the ball is kicked
			SwingUtilities.invokeAndWait(() -> { g.stage=Game.KICK_OFF; g.preMatchHandicaps(); g.stage=Game.SET_UP; });
			assertEquals(3,g.rerollTracker.getTeamRerolls(1));
			assertTrue(logText(g).contains("before the first kick-off"));
			SwingUtilities.invokeAndWait(g::preMatchHandicaps);
			// EXTRA TRAINING gives team 1, the weaker side, one reroll: 3 to 4 on the tracker and
			// in the Team; team 2 keeps 2.
			assertEquals(4,g.rerollTracker.getTeamRerolls(1));
			assertEquals(2,g.rerollTracker.getTeamRerolls(2));
			assertEquals(4,g.team1.rerolls);
			assertEquals("1:-1:-1",g.turnState.events.lastElement());
			assertTrue(logText(g).contains("EXTRA TRAINING"));
			// A second call rolls nothing more.
			SwingUtilities.invokeAndWait(g::preMatchHandicaps);
			assertEquals(4,g.rerollTracker.getTeamRerolls(1),"rolled only once");
		}
		finally
		{
			ini.delete();
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	@Test
	void rollCountAndSideFromRatings() throws Exception
	{
		Team a=Game.readTeam("teams/griffins.html"), b=Game.readTeam("teams/maulers.html");
		// Ratings 112 and 135 differ by 23, which falls in band 1 (11 to 25).
		assertEquals(1,GameUtils.distanceBand(a,b));
		// relativeSide names the weaker argument: 1 for the first, 2 for the second.
		assertEquals(1,GameUtils.relativeSide(a,b));
		assertEquals(2,GameUtils.relativeSide(b,a));
		// Pairs of rating difference and band, checked at the edges: 10 is still 0, 11 starts 1,
		// 26 starts 2, 51 gives 3, 76 gives 4 and 101 gives 5.
		int[][] bands={{10,0},{11,1},{25,1},{26,2},{50,2},{51,3},{76,4},{101,5}};
		for(int[] d : bands)
		{
			a.teamRating=b.teamRating+d[0];
			assertEquals(d[1],GameUtils.distanceBand(a,b),"difference "+d[0]);
		}
	}

	/** Duplicates and unknown names from the file are rolled again. */
	@Test
	void customTableFromFile() throws Exception
	{
		// First die 1-2 gives BAD PRESS, 3-4 an unknown name and 5-6 the lower-case "team anthem".
		File ini=writeTable(a -> a<3 ? "BAD PRESS" : a<5 ? "NO SUCH THING" : "team anthem");
		Game g=GameStartTest.start();
		try
		{
			g.customHandicaps=true;
			int[] rolled=GameUtils.rollHandicaps(g,2);
			// Both valid names come back, one each: their table positions sum to 19, and unknowns
			// and repeats were rolled again.
			assertEquals(4+15,rolled[0]+rolled[1]);
			assertNotEquals(rolled[0],rolled[1]);
		}
		finally
		{
			ini.delete();
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	/** Team-wide and chosen-player events, and a stat item given to a chosen player. */
	@Test
	void eventsOnTeamAndChosenPlayers() throws Exception
	{
		Game g=GameStartTest.start();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				// Player 103 is on team 2.
				Player p=(Player)g.players.get("103");
				Vector one=new Vector();
				one.add(p);
				// BAD HABITS for team 1 with no chosen players takes team 2's rerolls from 2 to 1.
				assertTrue(GameUtils.applyEventEffect(g,"BAD HABITS",1,g.team1,g.team2,null,-1,true));
				// IT WASN'T ME on the chosen player 103 sets his status to 2 and adds the trophy.
				assertTrue(GameUtils.applyEventEffect(g,"IT WASN'T ME",1,g.team1,g.team2,one,-1,false));
				assertEquals(1,g.rerollTracker.getTeamRerolls(2));
				assertEquals(2,g.board.getPlayerStatus(103));
				assertTrue(p.trophies.contains("It Wasn't Me"));

				Player q=(Player)g.players.get("2");
				int st=q.strength, dots=q.strengthGains;
				one.set(0,q);
				// The stat item raises strength by one and records it as a gain, then logs its
				// event.
				assertTrue(GameUtils.applyEquipment(g,"ILLEGAL DRUGS",1,g.team1,g.team2,one,0,true));
				assertEquals(st+1,q.strength);
				assertEquals(dots+1,q.strengthGains);
				assertEquals("9:102:0",g.turnState.events.lastElement());
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	/** KNUCKLEDUSTERS for team 2: the coach picks the second listed player in the HandicapDialog. */
	@Test
	void itemGivenThroughTheDialog() throws Exception
	{
		Game g=GameStartTest.start();
		try
		{
			boolean[] given=new boolean[1];
			// invokeLater rather than invokeAndWait, because applyEquipment opens a dialog and
			// waits for a choice. The test thread must be free to find and answer it.
			SwingUtilities.invokeLater(() -> given[0]=GameUtils.applyEquipment(g,"KNUCKLEDUSTERS",2,g.team2,g.team1,null,-1,true));
			HandicapDialog d=null;
			// Looks for the visible dialog for up to about five seconds.
			for(int i=0;i<100 && d==null;i++)
			{
				Thread.sleep(50);
				for(Window w : Window.getWindows())
					if(w instanceof HandicapDialog && w.isVisible())
						d=(HandicapDialog)w;
			}
			assertNotNull(d,"no dialog");
			HandicapDialog dia=d;
			Player[] p=new Player[1];
			SwingUtilities.invokeAndWait(() -> {
				for(Component c : SwingUtils.all(dia))
					if(c instanceof JList)
						((JList)c).setSelectedIndex(1);
				// The selection is read before OK closes the dialog.
				p[0]=dia.getSelectedPlayer();
				for(Component c : SwingUtils.all(dia))
					if(c instanceof JButton && ((JButton)c).getText().equals("OK"))
						((JButton)c).doClick();
			});
			// An empty task flushes the queue so applyEquipment has returned before given[0] is
			// read.
			SwingUtilities.invokeAndWait(() -> {});
			assertTrue(given[0]);
			assertTrue(p[0].skills.contains("mighty blow"));
			assertEquals(p[0].id,g.team2.knuckledustersPlayer);
			// The event carries the id less 100, so player 102 would log "25:2:-1".
			assertEquals("25:"+(p[0].id-100)+":-1",g.turnState.events.lastElement());
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	/** Every component under c. */
	static class SwingUtils
	{
		/**
		 * Depth-first; the container passed in is not itself included.
		 */
		static Vector<Component> all(Container c)
		{
			Vector<Component> v=new Vector<>();
			for(Component k : c.getComponents())
			{
				v.add(k);
				if(k instanceof Container)
					v.addAll(all((Container)k));
			}
			return v;
		}
	}
}
