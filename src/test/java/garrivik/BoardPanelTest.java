/*
 * Tests BoardPanel on its own, and once inside a full Game, through the same paths the coach uses.
 * Each test shows a board in a real frame, then works it on the event thread with synthetic mouse
 * events or direct calls. It then reads back the PropertyChangeEvents the board fired. The events
 * are recorded in order, so last() gives the latest one of a name. Every frame is disposed in a
 * finally block, so a failed assertion leaves no window open.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The pitch: squares and pixels, placed players, moves, clicks and the hover card. */
class BoardPanelTest
{
	/**
	 * Unlike Runnable, a Step may throw checked exceptions, so a test body can call methods that
	 * throw Exception.
	 */
	interface Step
	{
		void run() throws Exception;
	}

	/** Runs on the event thread, then lets the tasks the step queued run too. */
	static void edt(Step s) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				s.run();
			}
			catch (Exception e)
			{
				// invokeAndWait rethrows this as an InvocationTargetException, so the failure
				// reaches the test thread.
				throw new RuntimeException(e);
			}
		});
		// The event queue runs tasks in order, so once this empty task has run, every task the
		// step queued has run too.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Shows a board in a frame and records the events it fires. */
	private static BoardPanel show(boolean compact, JFrame[] frame, Vector<PropertyChangeEvent> events) throws Exception
	{
		// One-element arrays carry values out of the lambda, because captured locals must stay
		// effectively final.
		BoardPanel[] b = new BoardPanel[1];
		edt(() -> {
			b[0] = new BoardPanel(compact);
			// Every property change the board fires is added, in order, to the caller's Vector.
			b[0].addPropertyChangeListener(events::add);
			frame[0] = new JFrame();
			frame[0].add(b[0]);
			frame[0].setSize(950, 520);
			frame[0].setVisible(true);
		});
		return b[0];
	}

	private static void mouse(BoardPanel b, int id, int x, int y)
	{
		// dispatchEvent hands the event straight to the board's listeners; every caller here runs
		// on the event thread.
		b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false,
			MouseEvent.BUTTON1));
	}

	/** A pixel well inside a square: 20-pixel squares on the compact board, 30 on the large one. */
	private static Point pixelOf(boolean compact, Point sq)
	{
		// For example, square (12,5) on the compact board gives (250,110). Column 12 starts at
		// pixel 240 and row 5 at 101, so the point lies inside the square.
		int size = compact ? 20 : 30;
		return new Point(sq.x * size + size / 2, sq.y * size + size / 2);
	}

	private static PropertyChangeEvent last(Vector<PropertyChangeEvent> events, String name)
	{
		// Searches from the newest event back, returning null when no event of that name was
		// fired.
		for (int i = events.size() - 1; i >= 0; i--)
			if (events.get(i).getPropertyName().equals(name))
				return events.get(i);
		return null;
	}

	@Test
	void squaresAndPixelsMapOnBothSizes() throws Exception
	{
		// Compact: column c starts at 20c + round(c/15 + .5) - 1, row r at 20r + 1, 19 pixels wide;
		// large: column c at 30c + round(c/15 + .5), row r at 30r + 1 + round(r/10 + .5), 28 wide.
		// Square (20,12) is (401..419, 241..259) on the compact board and (602..629, 363..390) on
		// the large one.
		Point[] inside = {new Point(410, 250), new Point(615, 376)};
		boolean[] sizes = {true, false};
		for (int i = 0; i < 2; i++)
		{
			JFrame[] f = new JFrame[1];
			Vector<PropertyChangeEvent> events = new Vector<>();
			BoardPanel b = show(sizes[i], f, events);
			try
			{
				Point pixel = inside[i];
				edt(() -> {
					// Adding and hovering in the same step means the move finds the player already
					// placed.
					b.addHomePlayer(new Point(20, 12), 7, 0, 0, false, "7", null);
					mouse(b, MouseEvent.MOUSE_MOVED, pixel.x, pixel.y);
				});
				assertEquals(7, last(events, "MOUSE_OVER_PLAYER").getOldValue(), "compact " + sizes[i]);
				// Square to pixel, through the pass bands (quick under 119/79 pixels, short under
				// 224/148, long under 329/219, bomb under 420/279 between square corners): from
				// column 2, columns 5 and 6 are 3 and 4 squares away, 15 and 16 are 13 and 14.
				Point from = new Point(2, 7);
				assertEquals(0, b.getRangeBand(from, new Point(5, 7)));
				assertEquals(1, b.getRangeBand(from, new Point(6, 7)));
				assertEquals(3, b.getRangeBand(from, new Point(15, 7)));
				assertEquals(-3, b.getRangeBand(from, new Point(16, 7)));
			}
			finally
			{
				SwingUtilities.invokeAndWait(f[0]::dispose);
			}
		}
	}

	@Test
	void placedPlayersAreFoundByTheirSquareTeamAndStatus() throws Exception
	{
		JFrame[] f = new JFrame[1];
		BoardPanel b = show(true, f, new Vector<>());
		try
		{
			edt(() -> {
				// The fourth argument is the status that getPlayerStatus returns. The call returns
				// 0 when the player is placed and -2 when the square is taken, as (10,5) is here.
				assertEquals(0, b.addHomePlayer(new Point(10, 5), 3, 0, 1, false, "3", null));
				assertEquals(0, b.addAwayPlayer(new Point(11, 5), 2, 0, 2, false, "2", null));
				assertEquals(-2, b.addAwayPlayer(new Point(10, 5), 4, 0, 0, false, "4", null));
				b.moveCursor(new Point(12, 5));
			});
			assertEquals(3, b.getPlayerAt(new Point(10, 5)));
			// The away slot 2 stands on the board as 102.
			assertEquals(102, b.getPlayerAt(new Point(11, 5)));
			assertEquals(-1, b.getPlayerAt(new Point(12, 5)), "the ball is no player");
			assertEquals(-1, b.getPlayerAt(new Point(13, 5)));
			assertEquals(-3, b.getPlayerAt(new Point(30, 5)));
			assertEquals(1, b.teamFor(3));
			assertEquals(2, b.teamFor(102));
			assertEquals(1, b.getPlayerStatus(3));
			assertEquals(2, b.getPlayerStatus(102));
		}
		finally
		{
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	@Test
	void movesFireDodgeAndBallEvents() throws Exception
	{
		JFrame[] f = new JFrame[1];
		Vector<PropertyChangeEvent> events = new Vector<>();
		BoardPanel b = show(true, f, events);
		try
		{
			// Home 1 at (10,5) is next to away 101 at (11,5); at (10,6) he is next to 101 and
			// 102 at (9,7), not 103 at (13,5).
			edt(() -> {
				b.addHomePlayer(new Point(10, 5), 1, 0, 0, false, "1", null);
				b.addAwayPlayer(new Point(11, 5), 1, 0, 0, false, "1", null);
				b.addAwayPlayer(new Point(9, 7), 2, 0, 0, false, "2", null);
				b.addAwayPlayer(new Point(13, 5), 3, 0, 0, false, "3", null);
				b.addHomePlayer(new Point(5, 10), 2, 0, 0, false, "2", null);
				b.selectPlayerById(1);
				// 0 means the move was made; the PLAYER_DODGED event is fired as it happens.
				assertEquals(0, b.movePlayerToSquare(1, new Point(10, 6)));
			});
			PropertyChangeEvent dodge = last(events, "PLAYER_DODGED");
			assertNotNull(dodge);
			assertEquals(1, dodge.getOldValue());
			assertEquals(-2, dodge.getNewValue());
			assertEquals(1, b.getPlayerAt(new Point(10, 6)));
			assertEquals(-1, b.getPlayerAt(new Point(10, 5)));

			// Home 2 steps from a free square onto the ball.
			edt(() -> {
				b.moveCursor(new Point(6, 10));
				assertEquals(0, b.movePlayerToSquare(2, new Point(6, 10)));
			});
			PropertyChangeEvent ball = last(events, "PLAYER_ENTERED_BALL_SQUARE");
			assertNotNull(ball);
			assertEquals(2, ball.getOldValue());
			// Only one dodge in all: the move of 2 from (5,10) to (6,10) leaves no opponent's
			// tackle zone.
			assertEquals(1, events.stream().filter(e -> e.getPropertyName().equals("PLAYER_DODGED")).count());
		}
		finally
		{
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	@Test
	void aClickInAPhaseFiresTheSquare() throws Exception
	{
		JFrame[] f = new JFrame[1];
		Vector<PropertyChangeEvent> events = new Vector<>();
		BoardPanel b = show(true, f, events);
		try
		{
			edt(() -> {
				b.setActionMode(2);
				b.updatePhase(31);
				Point p = pixelOf(true, new Point(12, 5));
				mouse(b, MouseEvent.MOUSE_MOVED, p.x, p.y);
				// The board fires the square on release; the later click sends no press at all.
				mouse(b, MouseEvent.MOUSE_PRESSED, p.x, p.y);
				mouse(b, MouseEvent.MOUSE_RELEASED, p.x, p.y);
			});
			PropertyChangeEvent e = last(events, "SELECTED_ACTION_SQUARE");
			assertNotNull(e);
			assertEquals(12, e.getOldValue());
			assertEquals(5, e.getNewValue());
			// Equal column and row would send no event: the row goes as -1.
			edt(() -> {
				// PropertyChangeSupport fires no event when the old and new values are equal and
				// not null, so (12,12) would be lost unless the row were sent as -1.
				Point p = pixelOf(true, new Point(12, 12));
				mouse(b, MouseEvent.MOUSE_MOVED, p.x, p.y);
				mouse(b, MouseEvent.MOUSE_RELEASED, p.x, p.y);
			});
			e = last(events, "SELECTED_ACTION_SQUARE");
			assertEquals(12, e.getOldValue());
			assertEquals(-1, e.getNewValue());
		}
		finally
		{
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	/** A click on a square with the mouse. */
	private static void click(BoardPanel b, Point sq)
	{
		// The move comes first, so the board knows which square the release is over.
		Point p = pixelOf(true, sq);
		mouse(b, MouseEvent.MOUSE_MOVED, p.x, p.y);
		mouse(b, MouseEvent.MOUSE_RELEASED, p.x, p.y);
	}

	@Test
	void anEmptySquareDeselectsAndATwoPlayerPickStartsAfresh() throws Exception
	{
		JFrame[] f = new JFrame[1];
		Vector<PropertyChangeEvent> events = new Vector<>();
		BoardPanel b = show(true, f, events);
		try
		{
			edt(() -> {
				b.addHomePlayer(new Point(10, 5), 1, 0, 0, false, "1", null);
				b.addAwayPlayer(new Point(11, 5), 1, 0, 0, false, "1", null);
				b.addAwayPlayer(new Point(11, 6), 2, 0, 0, false, "2", null);
				b.setActionMode(2);
				b.updatePhase(0);
				click(b, new Point(10, 5));
				// Clicking an empty square in phase 0 clears the selection, and SELECTED_PLAYER
				// arrives with -1.
				click(b, new Point(14, 9));
			});
			assertEquals(-1, last(events, "SELECTED_PLAYER").getNewValue());
			assertEquals(-1, b.getHoveredPlayer());

			// Phase 18 takes two adjacent opponents; one picked before a cancel is not the next pick's first.
			edt(() -> {
				b.selectPlayerById(1);
				b.updatePhase(18);
				b.paintImmediately(b.getBounds());
				click(b, new Point(11, 5));
				// Leaving phase 18 throws away the half-made pick, so 102 becomes the first of a
				// new pair.
				b.updatePhase(3);
				b.updatePhase(18);
				b.paintImmediately(b.getBounds());
				click(b, new Point(11, 6));
			});
			// One pick alone sends nothing; the event waits for the second opponent.
			assertNull(last(events, "SELECTED_ACTION_SQUARE"));
			edt(() -> click(b, new Point(11, 5)));
			// The first pick arrives as the old value and the second as the new one.
			assertEquals(102, last(events, "SELECTED_ACTION_SQUARE").getOldValue());
			assertEquals(101, last(events, "SELECTED_ACTION_SQUARE").getNewValue());
		}
		finally
		{
			SwingUtilities.invokeAndWait(f[0]::dispose);
		}
	}

	@Test
	void hoverOverADugoutPlayerShowsHisCard() throws Exception
	{
		Game g = GameStartTest.start();
		try
		{
			Player grub = (Player) g.players.get("112");
			edt(() -> {
				// The Game's board may be either size, so the pixel is worked out from the board's
				// own isCompact.
				Point p = pixelOf(g.board.isCompact(), g.board.getSlotPoint(112));
				mouse(g.board, MouseEvent.MOUSE_MOVED, p.x, p.y);
			});
			assertSame(grub, g.hoverView.getPlayer());
			edt(() -> {
				Point p = pixelOf(g.board.isCompact(), g.board.getSlotPoint(1));
				mouse(g.board, MouseEvent.MOUSE_MOVED, p.x, p.y);
			});
			assertEquals("Aldo Brask", g.hoverView.getPlayer().name);
			// a locked card still takes the next player shown while locking
			edt(() -> {
				g.injuryView.setPlayerUpdating(true, (Player) g.players.get("1"));
				g.injuryView.setPlayerUpdating(true, grub);
			});
			assertSame(grub, g.injuryView.getPlayer());
		}
		finally
		{
			SwingUtilities.invokeAndWait(g::dispose);
		}
	}
}
