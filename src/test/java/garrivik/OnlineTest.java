/*
 * Runs two full programs in one JVM, joined through a relay compiled at test time from
 * stubs/RelayServer.java. On each board the coach's own team is team 1, so ids and columns appear
 * mirrored on the other board. Actions on one board drive set-up, injuries, apothecary questions
 * and casualty rolls, and both boards are checked for the same results. `waitFor` polls on the
 * event thread until the other program shows the change, and GameFixture supplies dice, clicks and
 * dialog answers. The last test checks that a fresh game's fetchUrl goes straight to the server
 * with no proxy header.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Online play: two programs joined through the game-server stand-in in stubs/; fetchUrl without a proxy. */
class OnlineTest
{
	/** Compiles stubs/RelayServer.java and lets it serve one pair on a free local port: "127.0.0.1:port". */
	static String startStandIn() throws Exception
	{
		Path dir=Files.createTempDirectory("stubs");
		// The compiler's run returns 0 when compilation succeeds.
		assertEquals(0,ToolProvider.getSystemJavaCompiler().run(null,null,null,"-d",dir.toString(),"stubs/RelayServer.java"));
		Class<?> relay=new URLClassLoader(new URL[] {dir.toUri().toURL()}).loadClass("RelayServer");
		// Backlog 2 for the two programs; port 0 picks a free port.
		ServerSocket server=new ServerSocket(0,2,InetAddress.getByName("127.0.0.1"));
		// serve runs on a daemon thread so it never keeps the JVM alive; any exception just ends
		// it.
		Thread t=new Thread(() -> {
			try
			{
				relay.getMethod("serve",ServerSocket.class).invoke(null,server);
			}
			catch(Exception e)
			{
				// the test is over
			}
		});
		t.setDaemon(true);
		t.start();
		return "127.0.0.1:"+server.getLocalPort();
	}

	/** Starts the program as a coach does, "--online host:port" after the two roster pages. */
	static Game startOnline(String home,String away,String server) throws Exception
	{
		return GameStartTest.start(home,away,"--online",server);
	}

	static void waitFor(BooleanSupplier done) throws Exception
	{
		boolean[] ok=new boolean[1];
		// Up to 100 polls 50 ms apart. The condition is read on the event thread, where the boards
		// are changed.
		for(int i=0;i<100 && !ok[0];i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> ok[0]=done.getAsBoolean());
		}
		assertTrue(ok[0],"nothing came from the other coach");
	}

	@Test
	void twoCoachesThroughTheStandIn() throws Exception
	{
		String server=startStandIn();
		Game[] g=new Game[2];
		try
		{
			// each coach has his own team as team 1
			g[0]=startOnline("teams/griffins.html","teams/maulers.html",server);
			// The second coach names the rosters the other way round.
			g[1]=startOnline("teams/maulers.html","teams/griffins.html",server);
			Game a=g[0],b=g[1];
			assertEquals(1,a.netMode);
			assertEquals(1,b.netMode);

			// A's coach sets up his player 5 at (9, 4); the board fires it mirrored, as B's 105 at (20, 4).
			SwingUtilities.invokeAndWait(() -> {
				a.board.movePlayerSilently(5,new Point(9,4));
				// The new value "105:20:4" is B's view: A's 5 at column 9 becomes 105 at column
				// 20.
				a.propertyChange(new PropertyChangeEvent(a.board,"PLAYER_SET_AT_SQUARE","1","105:20:4"));
			});
			waitFor(() -> new Point(20,4).equals(b.board.getSlotPoint(105)));

			// A's spell hurt B's players 1 and 2 (101 and 102 on A) and hit A's active player: GameUtils
			// holds the injuries and the turnover back and asks B's coach, who heals the first one.
			SwingUtilities.invokeAndWait(() -> {
				a.pendingFoul=true;
				a.setInputEnabled(false);
				a.sendMessage("1,2","BH,RIP",9);
			});
			// The answer thread clicks Yes on B's apothecary question.
			Thread answer=GameFixture.answer("Yes");
			waitFor(() -> ((Player)a.players.get("102")).injuryCode==10);
			answer.join();
			// The healed first player stays at 0; the second keeps code 10 (RIP).
			assertEquals(0,((Player)a.players.get("101")).injuryCode);
			assertEquals(1,a.team2.apothecariesUsed);
			// Once the answer arrives, the held turnover is applied and pendingFoul cleared.
			assertTrue(a.teamStates[1].turnOver);
			assertFalse(a.pendingFoul);
			// B's board shows the same
			assertEquals(10,((Player)b.players.get("2")).injuryCode);
			assertEquals(1,b.team1.apothecariesUsed);

			// B's block puts A's player 1 (101 on B) down: POW, pushed, no follow-up, armour 5+5 against 8,
			// injury 5+5, badly hurt. B asks A's coach and waits, its turn panel too; A's coach says no.
			GameFixture coachB=new GameFixture() {};
			coachB.g=b;
			coachB.put(1,10,7);
			coachB.put(101,11,7);
			coachB.edt(() -> b.startTurn(1));
			coachB.select(1,"Block");
			coachB.d6(6,5,5,5,5,1);
			coachB.click(11,7);
			// Die 0 is chosen as the block result.
			coachB.edt(() -> b.dice.selectDie(0));
			answer=GameFixture.answer("No");
			// The push goes to (12,7); the answer thread declines the question it raises.
			coachB.click(12,7);
			answer.join();
			// A release on the reroll tracker; the turn stays with team 1 while A's coach is
			// asked.
			coachB.edt(() -> b.rerollTracker.mouseReleased(new MouseEvent(b.rerollTracker,MouseEvent.MOUSE_RELEASED,0,
				InputEvent.BUTTON1_MASK,10,10,1,false)));
			assertEquals(1,b.currentTeam);
			answer=GameFixture.answer("No");
			waitFor(() -> ((Player)b.players.get("101")).injuryCode==8);
			answer.join();
			assertEquals(8,((Player)a.players.get("1")).injuryCode);
			assertEquals(1,((Player)b.players.get("1")).gameCasualties);

			// B's block pushes A's player 2 (102 on B) into the crowd: POW, injury 5+5, casualty 4: seriously
			// injured. He leaves the field at once: B's follow-up moves into his square and he is not knocked
			// down; B's board takes no click until A's coach answered no. A rolls the kind once: (-1 ST).
			GameFixture coachA=new GameFixture() {};
			coachA.g=a;
			// A's own d6 of 6 decides the kind of serious injury.
			coachA.d6(6);
			coachB.put(1,11,1);
			coachB.put(102,11,0);
			coachB.put(3,5,5);
			coachB.edt(() -> b.startTurn(1));
			coachB.select(1,"Block");
			coachB.d6(6,5,5,4,5);
			coachB.click(11,0);
			// One thread answers the follow-up. The second waits for it, then refuses the
			// apothecary, so the questions are met in that order.
			Thread yes=GameFixture.answer("Follow up","Yes");
			Thread no=new Thread(() -> {
				try
				{
					yes.join();
					GameFixture.answer("Apothecary","No").join();
				}
				catch(InterruptedException e)
				{
					// the test is over
				}
			});
			no.start();
			int[] clicked=new int[1];
			SwingUtilities.invokeAndWait(() -> {
				b.dice.selectDie(0);
				// The push is chosen through the same property event the board fires.
				b.propertyChange(new PropertyChangeEvent(b.board,"SELECTED_ACTION_SQUARE",11,-2));
				// A click on player 3 while A's answer is pending; a hovered id of -1 shows the
				// board ignored it.
				coachB.hover(new Point(5,5));
				b.board.mousePressed(coachB.mouse(MouseEvent.MOUSE_PRESSED,new Point(5,5)));
				b.board.mouseReleased(coachB.mouse(MouseEvent.MOUSE_RELEASED,new Point(5,5)));
				clicked[0]=b.board.getHoveredPlayer();
			});
			assertEquals(-1,clicked[0]);
			// The follow-up has put player 1 in the pushed player's square.
			assertEquals(new Point(11,0),b.board.getSlotPoint(1));
			no.join();
			waitFor(() -> ((Player)b.players.get("102")).injuryCode==9);
			assertEquals("(-1 ST)",((Player)b.players.get("102")).injuryName);
			assertEquals("(-1 ST)",((Player)a.players.get("2")).injuryName);
			assertFalse(HandicapTest.logText(b).contains(((Player)b.players.get("102")).name+" is knocked down"));

			// On A's board B's wizard (team 2) badly hurts A's player 3 (hit 6, armour 6+6, injury 5+5,
			// casualty 1): A's own coach is asked about his apothecary, nothing goes to B.
			a.team1.apothecaries=a.team1.apothecariesUsed+1;
			coachA.put(3,10,7);
			coachA.d6(6,6,6,5,5,1);
			answer=GameFixture.answer("Multiple Injuries","Cancel");
			// Team 2's fireball lands on (10,7) on A's own board, so A's coach is the one asked.
			coachA.edt(() -> GameUtils.fireballAttack(a,2,new Point(10,7)));
			answer.join();
			assertEquals(8,((Player)a.players.get("3")).injuryCode);
			// The reroll tracker is enabled again once the question is closed.
			assertTrue(a.rerollTracker.isEnabled());
		}
		finally
		{
			// The static server field is cleared so later games start offline.
			Game.onlineServer=null;
			for(Game x : g)
				if(x!=null)
					SwingUtilities.invokeAndWait(x::dispose);
		}
	}

	@Test
	void fetchWithoutProxyGoesDirect() throws Exception
	{
		HttpServer web=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		Vector<String> got=new Vector<>();
		web.createContext("/",x -> {
			got.add(x.getRequestURI()+" "+x.getRequestHeaders().getFirst("Proxy-Authorization"));
			// Length -1 sends no body.
			x.sendResponseHeaders(200,-1);
			x.close();
		});
		web.start();
		Game[] g=new Game[1];
		try
		{
			g[0]=GameFixture.newGame();
			GameUtils.fetchUrl(g[0],"http://127.0.0.1:"+web.getAddress().getPort()+"/upload");
			// The direct request carries no Proxy-Authorization header.
			assertEquals(List.of("/upload null"),got);
		}
		finally
		{
			web.stop(0);
			if(g[0]!=null)
				SwingUtilities.invokeAndWait(g[0]::dispose);
		}
	}
}
