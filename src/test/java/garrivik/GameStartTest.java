/*
 * Starts the program through Game.main as a coach would and checks the window it opens. `start`
 * tells the new window apart by comparing the frames open before and after the call, so the other
 * test classes can use it to get a live Game. Each caller must dispose the Game it gets. The first
 * test checks that both shipped rosters load. The second runs a separate headless JVM to check
 * that a wrong roster path ends the process with status 1 and a message naming the file.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program started as its main method starts it. */
class GameStartTest
{
	/** Starts the program with the shipped rosters and returns its window. */
	static Game start() throws Exception
	{
		return start("teams/griffins.html","teams/maulers.html");
	}

	/** Starts the program with the given command line and returns the window the call opened. */
	static Game start(String... args) throws Exception
	{
		// Frames already open are excluded, so a window left over from an earlier test is never
		// returned.
		java.util.List<Frame> before=java.util.Arrays.asList(Frame.getFrames());
		Game.main(args);
		for(int i=0;i<100;i++)
		{
			// Flushes the event queue so a window that main queued has had its chance to show.
			// There are up to 100 tries 50 ms apart, about five seconds, before giving up.
			SwingUtilities.invokeAndWait(() -> {});
			for(Frame f : Frame.getFrames())
				if(f instanceof Game && f.isVisible() && !before.contains(f))
					return (Game)f;
			Thread.sleep(50);
		}
		throw new AssertionError("no window");
	}

	@Test
	void mainOpensBothTeams() throws Exception
	{
		Game g=start();
		try
		{
			assertEquals(24,g.players.size());
			assertEquals("Aldo Brask",((Player)g.players.get("1")).name);
			assertEquals("Grub",((Player)g.players.get("112")).name);
			assertEquals(3,g.rerollTracker.getTeamRerolls(1));
			assertEquals(2,g.rerollTracker.getTeamRerolls(2));
			assertEquals(1,g.board.teamFor(1));
			assertEquals(2,g.board.teamFor(112));
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}

	@Test
	void wrongPathIsReported() throws Exception
	{
		// A child JVM on the test's own classpath lets the exit status be read without ending the
		// test run; headless mode keeps it from opening a window.
		Process p=new ProcessBuilder(System.getProperty("java.home")+File.separator+"bin"+File.separator+"java",
			"-Djava.awt.headless=true","-cp",System.getProperty("java.class.path"),"garrivik.Game","teams/none.html","teams/maulers.html")
			.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out=new String(p.getInputStream().readAllBytes());
		assertEquals(1,p.waitFor());
		assertTrue(out.contains("Cannot read the roster page teams/none.html"),out);
	}
}
