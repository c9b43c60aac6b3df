/*
 * Gives each test a new Game: open builds it from the two roster pages, and close disposes it and
 * deletes any result files a match end wrote. The helpers stand in for the coach. put and turn
 * arrange the board, d6 and dice rig the dice board's next rolls, and select, press, click and
 * drag act on the board and its buttons. answer clicks a modal dialog from another thread. Every
 * Swing call goes through edt, which also waits for the tasks that call queued.
 */
package garrivik;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The tests' game: a window from the two shipped rosters for each test, and the coach's moves on it. */
abstract class GameFixture
{
	Game g;

	/** A new window from the two shipped rosters, made on the event thread. */
	static Game newGame() throws Exception
	{
		Game[] g=new Game[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// The Game builds Swing components, so it is made on the event thread; a failure
				// to read a roster fails the test.
				g[0]=new Game(Game.readTeam("teams/griffins.html"),Game.readTeam("teams/maulers.html"));
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return g[0];
	}

	/** The result files a test's match end writes. */
	static final String RESULTS="./results/GarrvsMudh";

	boolean hadResults;

	@BeforeEach
	void open() throws Exception
	{
		// Remembered so that close removes ./results only when this test created it.
		hadResults=new File("./results").exists();
		g=newGame();
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(g::dispose);
		for(String ext : new String[] {".res",".xml",".html",".zip"})
			new File(RESULTS+ext).delete();
		// File.delete fails on a directory that is not empty, so a directory holding other files
		// stays.
		if(!hadResults)
			new File("./results").delete();
	}

	/** Runs r on the event thread, then the events it queued. */
	void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The board's event reaches Game. */
	void fire(String name,Object o,Object n) throws Exception
	{
		// The board is the source, but the call goes straight to Game. It skips the board's change
		// support, so equal old and new values still arrive.
		edt(() -> g.propertyChange(new PropertyChangeEvent(g.board,name,o,n)));
	}

	/** Seeds the dice board so that its next rolls of the given sides show the given faces (0: any). */
	void dice(int[] sides,int... faces)
	{
		// Tries seeds 0, 1, 2 and so on until a java.util.Random with that seed yields the wanted
		// faces. Each face must lie between 1 and its side count, or the search never ends.
		for(long s=0;;s++)
		{
			Random r=new Random(s);
			int i=0;
			// nextInt is called before the check for 0, so a wildcard die still uses up its draw
			// and the later dice stay in step. For example, d6(2,1,1) needs three draws in a row
			// that give 2, 1 and 1.
			while(i<faces.length && (r.nextInt(sides[i])+1==faces[i] || faces[i]==0))
				i++;
			if(i==faces.length)
			{
				// This matches only if the dice board draws from this seed with nextInt(side)+1,
				// in the same order.
				g.dice.seedRandom(s);
				return;
			}
		}
	}

	void d6(int... faces)
	{
		int[] sides=new int[faces.length];
		java.util.Arrays.fill(sides,6);
		dice(sides,faces);
	}

	void put(int id,int x,int y) throws Exception
	{
		edt(() -> g.board.movePlayerSilently(id,new Point(x,y)));
	}

	Point slot(int id)
	{
		return g.board.getSlotPoint(id);
	}

	Player player(int id)
	{
		return (Player)g.players.get(Integer.toString(id));
	}

	/** The team's turn starts with the ball in the hands of id. */
	void turn(int team,int id) throws Exception
	{
		edt(() -> {
			g.startTurn(team);
			g.board.moveBallSilently(g.board.getSlotPoint(id));
			g.board.selectPlayer(id);
		});
	}

	/** The coach selects his player on the board (as a click does) and the event reaches Game. */
	void select(int id) throws Exception
	{
		edt(() -> g.board.selectPlayerById(id));
		// Sends -1 to id, as the board itself reports a new selection.
		fire("SELECTED_PLAYER",-1,id);
	}

	/** The coach selects his player on the board, then clicks an action button beside the dice. */
	void select(int id,String action) throws Exception
	{
		select(id);
		press(action);
	}

	/** The coach clicks an action button beside the dice. */
	void press(String action) throws Exception
	{
		// Clicks every button with that text anywhere in the window; when none matches, nothing
		// happens.
		for(AbstractButton b : buttons(g.getContentPane()))
			if(b.getText().equals(action))
				edt(b::doClick);
	}

	MouseEvent mouse(int type,Point sq)
	{
		// The pixel is the centre of a 20-pixel square, the compact board's size.
		return new MouseEvent(g.board,type,0,InputEvent.BUTTON1_MASK,sq.x*20+10,sq.y*20+10,1,false);
	}

	void hover(Point sq)
	{
		g.board.mouseMoved(new MouseEvent(g.board,MouseEvent.MOUSE_MOVED,0,0,sq.x*20+10,sq.y*20+10,0,false));
	}

	/** A set-up drag with the mouse from one square to another. */
	void drag(Point from,Point to) throws Exception
	{
		edt(() -> {
			hover(from);
			g.board.mousePressed(mouse(MouseEvent.MOUSE_PRESSED,from));
			g.board.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED,to));
			g.board.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED,to));
		});
	}

	/** A click on a square of the board's phase (a move, the block target, the push square, ...). */
	void click(int x,int y) throws Exception
	{
		fire("SELECTED_ACTION_SQUARE",x,y);
	}

	/** Clicks the button named text in the first modal dialog that shows up. */
	static Thread answer(String text)
	{
		return answer(null,text);
	}

	/** Clicks the button named text in the first modal dialog with that title (null: any) that shows up. */
	static Thread answer(String title,String text)
	{
		Thread t=new Thread(() -> {
			// Polls at most 200 times, 50 ms apart, which gives the dialog about ten seconds to
			// appear.
			for(int i=0;i<200;i++)
			{
				for(Window w : Window.getWindows())
					if(w instanceof JDialog && w.isShowing() && (title==null || title.equals(((JDialog)w).getTitle())))
						for(AbstractButton b : buttons(w))
							if(b.getText().equals(text))
							{
								// The click is queued on the event thread, which keeps dispatching
								// events while a modal dialog is open. The thread returns after
								// its first click.
								SwingUtilities.invokeLater(b::doClick);
								return;
							}
				// An interrupt ends the thread quietly, as the apothecary test does when no dialog
				// appears.
				try { Thread.sleep(50); } catch(InterruptedException e) { return; }
			}
		});
		t.start();
		return t;
	}

	/** The components inside c, at any depth. */
	static List<java.awt.Component> all(java.awt.Container c)
	{
		List<java.awt.Component> list=new ArrayList<>();
		// Depth first, each container before its children, so buttons are found in layout order.
		for(java.awt.Component k : c.getComponents())
		{
			list.add(k);
			if(k instanceof java.awt.Container)
				list.addAll(all((java.awt.Container)k));
		}
		return list;
	}

	static List<AbstractButton> buttons(java.awt.Container c)
	{
		List<AbstractButton> list=new ArrayList<>();
		for(java.awt.Component k : all(c))
			if(k instanceof AbstractButton)
				list.add((AbstractButton)k);
		return list;
	}
}
