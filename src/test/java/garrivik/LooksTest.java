/*
 * Tests the looks that start gives players (positions, icons and portraits read through the .ini
 * loaders), the options file and the help page. `savedOptionsReadBackTheSame` rewrites the shipped
 * options.nfo and writes its original bytes back in finally, so later tests and runs see the
 * shipped options. The last test calls the loaders and copyPlayerForTeam directly, without a
 * window, to check the Orc section, the big-guy fallback and numbered icon names.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Players' positions, icons and portraits from the .ini files, the options file and the help page. */
class LooksTest
{
	@Test
	void startGivesPlayersTheirLooksAndAppliesOptions() throws Exception
	{
		Game g=GameStartTest.start();
		try
		{
			Player p=(Player)g.players.get("101");
			// The map entry under "101" and the first player of team 2 are one object.
			assertSame(p,g.team2.players.elementAt(0));
			assertEquals(101,p.id);
			assertEquals("Orc Blitzer",p.position);
			assertEquals("oblitzer.gif",p.icon);
			assertEquals("./pics/oBlitzer.gif",p.portrait);
			assertEquals("ogre.gif",((Player)g.players.get("12")).icon);
			// Colours are compared as packed RGB ints loaded from the shipped options.
			assertEquals(new Color(-65536),g.board.getColor(0));
			assertEquals(new Color(-12566464),g.board.getBackground());
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	@Test
	void savedOptionsReadBackTheSame() throws Exception
	{
		Path file=Path.of("options.nfo");
		// Kept so the file can be restored byte for byte.
		byte[] shipped=Files.readAllBytes(file);
		Game g=GameStartTest.start();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				g.board.setColor(0,Color.green);
				g.board.setColor(5,Color.orange);
				g.saveOptions();
			});
			// A fresh BoardPanel loaded from the saved file must match the game's six colours and
			// both team names.
			BoardPanel b=new BoardPanel(true);
			GameUtils.loadColorOptions(b,g);
			for(int i=0;i<6;i++)
				assertEquals(g.board.getColor(i),b.getColor(i));
			assertEquals(g.board.getTeamName(1),b.getTeamName(1));
			assertEquals(g.board.getTeamName(2),b.getTeamName(2));
			assertEquals("./pics/",g.fieldNames);

			// the custom-handicap flag is saved; the proxy's fields are read while the proxy is on
			g.customHandicaps=true;
			SwingUtilities.invokeAndWait(g::saveOptions);
			// Appended after the saved lines, so proxy=true is read before the host, port, user
			// and password.
			Files.writeString(file,"proxy=true\nproxyhost=localhost\nproxyport=3128\nproxyuser=coach\nproxypassword=pw\n",
				java.nio.file.StandardOpenOption.APPEND);
			// Cleared first, so a true value afterwards can only have come from the file.
			g.customHandicaps=false;
			GameUtils.loadColorOptions(b,g);
			assertTrue(g.customHandicaps);
			assertEquals("localhost 3128 coach pw",g.proxyHost+" "+g.proxyPort+" "+g.proxyUser+" "+g.proxyPassword);
		}
		finally
		{
			Files.write(file,shipped);
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	@Test
	void helpShowsThePage() throws Exception
	{
		Game g=GameStartTest.start();
		try
		{
			SwingUtilities.invokeAndWait(g::showHelp);
			HelpDialog d=null;
			for(Window w : g.getOwnedWindows())
				if(w instanceof HelpDialog && w.isVisible())
					d=(HelpDialog)w;
			String text="";
			// The page loads in the background, and getText can throw while it does. Polls for up
			// to about five seconds until the expected text appears.
			for(int i=0;i<100&&!text.contains("The window");i++)
			{
				Thread.sleep(50);
				try
				{
					text=d.editorPane.getText();
				}
				catch(RuntimeException e)
				{
					// the page is still loading
				}
			}
			assertTrue(text.contains("The window"));
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	/** The roster player's copy: type, position, icon and portrait; a Big Guy from the shared section. */
	@Test
	void copyPlayerForTeamUsesTheIniFiles() throws Exception
	{
		Team t=Game.readTeam("teams/maulers.html");
		HashMap pos=GameUtils.loadPositions(null), icons=GameUtils.loadIcons(null),
			portraits=GameUtils.loadPortraits(null);
		// Roster element 3 (Muzgash) copied for race Orc with both flags false.
		Player p=GameUtils.copyPlayerForTeam("Orc",(Player)t.players.elementAt(3),pos,icons,portraits,false,false);
		assertEquals("Muzgash",p.name);
		assertEquals(4,p.id);
		assertEquals(6,p.positionType);
		assertEquals("Black Orc",p.position);
		assertEquals("Black Orc",p.positionMapping);
		assertEquals("oblackorc.gif",p.icon);
		assertEquals("./pics/oBlack.gif",p.portrait);
		assertEquals(4,p.movement);
		// With the first flag true, the troll gets a portrait but no icon.
		Player troll=GameUtils.copyPlayerForTeam("Orc",(Player)t.players.elementAt(11),pos,icons,portraits,true,false);
		assertEquals("Troll",troll.positionMapping);
		assertNull(troll.icon);
		assertEquals("./pics/goTroll.gif",troll.portrait);
		assertEquals("Troll",GameUtils.lookupWithBigGuysFallback("Orc","TROLL",pos));
		// a race with no section of its own finds its big guys in the shared one
		assertEquals("Troll",GameUtils.lookupWithBigGuysFallback("Elf","TROLL",pos));
		// With an empty map of names already taken, the first numbered name is troll.gif.
		assertEquals("troll.gif",GameUtils.nextNumberedName("Elf","TROLL",icons,new HashMap()));
		// The key "Human CATCHER" still finds the mixed-case "Human Catcher".
		assertEquals("Human Catcher",GameUtils.lookupSplitKey("Human CATCHER",pos));
	}
}
