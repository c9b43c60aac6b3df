package garrivik;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Vector;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BoardPanel extends JPanel
	implements Rules, MouseMotionListener, MouseListener
{
	// Icons
	private ImageIcon backdropIcon           = null;
	private ImageIcon overlayImageIcon           = null;
	private float backdropAlpha            = 0.25f;
	private float overlayAlpha             = 0.25f;
	
	
	/**
	 * Loaded once when the class is initialised. The path is resolved against the working
	 * directory.
	 */
	private static final ImageIcon selectedBallIcon
									= new ImageIcon("./pics/selball3.gif");
	
	/**
	 * A point of (-1,-1) means no square is set.
	 */
	private Point startPoint   = new Point(-1,-1);
	private Point dragEndPoint = new Point(-1,-1);
	private Point cursorPoint  = new Point(-1,-1);
	private Point previousCursorPoint             = new Point(-1,-1);
	private int selectedPlayer = -1;
	
	// Teams, 20 players max
	// Data layout is
	//	0  = piece type, -1 when the slot is unused
	//	1  = status
	//	2  = x location on board
	//	3  = y location on board
	//	4  = highlight flag used when drawing
	//	5  = set to 1 when added with the flag
	//  6-10 = extra drawing flags
	private int[][] homePlayer;
	private int[][] awayPlayer;
	/**
	 * Scratch list for drawPieces; it must hold every occupied square, up to 40 player ids.
	 */
	private int[] layerSort;
	private String[] homeNames;
	private String[] awayNames;
	private String[] homeIconNames;
	private String[] awayIconNames;
	/**
	 * playerGrid is indexed [x][y] over the 30 by 15 board: -1 is empty, 99 is the ball, 0-19 is a
	 * home slot and 100-119 is an away slot.
	 */
	private int[][] playerGrid;
	private int playerSelectState = 0;
	private Vector pathPoints          = new Vector();
	private String topBanner           = "";
	private String topMessageString      = "";
	private int leftBanner = -1;
	private int sideBanner = -1;
	private String logMessage = "";
	private Point mouseLocation     = null;
	// true for the small board with 20 pixel squares, false for 30 pixel squares
	private boolean smallBoard = true;
	private int cellSize = 28;
	
	// Fires the selected action square change
	private class SelectedActionSquareEvent implements Runnable
	{
		SelectedActionSquareEvent() {}
		
		public void run()
		{
			// The fields are read when this runs, not when it is queued, and are reset to -1
			// afterwards. Equal old and new values send no event.
			BoardPanel.this.firePropertyChange("SELECTED_ACTION_SQUARE",
					BoardPanel.this.actionSquareOld, BoardPanel.this.actionSquareNew);
			BoardPanel.this.actionSquareOld = -1;
			BoardPanel.this.actionSquareNew = -1;
		}
	}
	
	// Fires the player leap change
	private class PlayerLeapEvent implements Runnable
	{
		PlayerLeapEvent() {}
		
		public void run()
		{
			BoardPanel.this.firePropertyChange("PLAYER_LEAP",
					BoardPanel.this.leapFrom, BoardPanel.this.leapTo);
			BoardPanel.this.leapFrom = -1;
			BoardPanel.this.leapTo = -1;
		}
	}
	
	// Fires that a player entered the ball square
	private class BallSquareEvent implements Runnable
	{
		BallSquareEvent() {}
		
		public void run()
		{
			// With ballSquarePlayer already -1, the old and new values match and no event is sent.
			BoardPanel.this.firePropertyChange("PLAYER_ENTERED_BALL_SQUARE",
					BoardPanel.this.ballSquarePlayer, -1);
			BoardPanel.this.ballSquarePlayer = -1;
		}
	}
	
	// Fires the pending log message and clears it
	private class LogEntryEvent implements Runnable
	{
		LogEntryEvent() {}
		
		public void run()
		{
			// The message is read when this runs, so a later write to logMessage replaces it. A
			// message equal to "..." matches the old value and is not sent.
			BoardPanel.this.firePropertyChange("LOG_ENTRY", "...", BoardPanel.this.logMessage);
			BoardPanel.this.logMessage = "";
		}
	}
	
	// Plays the cheer sound on the audio line
	private class CheerSoundPlayer implements Runnable
	{
		CheerSoundPlayer() {}
		
		public void run()
		{
			// Any exception, including a missing file, is swallowed, so the cheer is simply
			// skipped.
			try {
				AudioInputStream audioInputStream =
						AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));
				long frameLength = audioInputStream.getFrameLength();
				BoardPanel.this.soundBuffer = new byte[(int) frameLength];
				audioInputStream.read(BoardPanel.this.soundBuffer);
				audioInputStream.close();
				BoardPanel.this.audioLine.write(BoardPanel.this.soundBuffer, 0,
						BoardPanel.this.soundBuffer.length);
				BoardPanel.this.soundBuffer = null;
			} catch (Exception e) {}
		}
	}
	
	// Determine the pass range band between two squares:
	// 0 = quick, 1 = short, 2 = long, 3 = bomb, -3 = out of range
	public int getRangeBand(Point startPoint,
							 Point endPoint)
	{
		// The compact thresholds (79, 148, 219, 279) are about two-thirds of the large ones, the
		// same ratio as 20 to 30 pixel squares.
		if (smallBoard)
			return getCompactRangeBand(startPoint, endPoint);
		
		int calcVal = cellDistance(startPoint, endPoint);
								 
		if (calcVal < 119)
			return 0;
		if (calcVal < 224)
			return 1;
		if (calcVal < 329)
			return 2; 
		if (calcVal < 420)
			return 3;
		return -3;
	}
	
	public int getCompactRangeBand(Point startPoint,
							 Point endPoint)
	{
		int calcVal = cellDistance(startPoint, endPoint);
								 
		if (calcVal < 79)
			return 0;
		if (calcVal < 148)
			return 1;
		if (calcVal < 219)
			return 2; 
		if (calcVal < 279)
			return 3;
		return -3;
	}
	
	
	
	// Count the empty or ball-only squares around a square inside the field
	public int countOpenNeighbors(Point blockPoint)
	{
		// Scans the 3 by 3 block around blockPoint, skipping its centre, so the result is 0 to 8.
		int startVal = -1;
		int endVal   = 2;
		int result = -1;
		int openCount = 0;
		Point point = new Point(-1, -1);
		
		for (int loopA = startVal; loopA < endVal; loopA++) {
			for (int loopB = startVal; loopB < endVal; loopB++) {
				point.x = blockPoint.x + loopA;
				point.y = blockPoint.y + loopB;
				
				if (point.equals(blockPoint))
					continue;
				// Only field columns 2-27 and rows 0-14 count; squares off the field are never
				// counted as open.
				if (point.x <= 1 || point.x >= 28)
					continue;
				if (point.y <= -1 || point.y >= 15)
					continue;

				// Only -1 and 99 are counted, so the team type passed in does not change the
				// result.
				result = getSquareRelation(1, point);
				if (result == -1 || result == 99)
					openCount++;
			}
		}
		return openCount;
	}

	// Returns -1 for empty, 99 for the ball, 0 for a team mate, 1 for an opponent
	public int getSquareRelation(int type,
								 Point point)
	{
		int retVal = 0;
		// point must be on the board, since it is indexed without a check. type follows the grid
		// codes: below 50 is home, 100 or more is away.
		int val =  playerGrid[point.x][point.y];
		
		switch(val) {
			case -1:
			case 99:
				retVal = val;
				break;
			default:
				if ((val >= 100 && type >= 100) ||
											(val < 50 && type < 50))
					retVal = 0;
				else
					retVal = 1;
				break;
		}
		return retVal;
	}
	
	// Returns the pixel rectangle of a board square; a point off the board
	// gives a rectangle at (-1,-1)
	private Rectangle getSquareBounds(Point p)
	{
		Rectangle retVal = new Rectangle(-1, -1, cellSize, cellSize);

		if (!isOnBoard(p))
			return retVal;
		
		if (smallBoard){
			// Small board example: column 14 gives 280 + round(1.43) - 1 = 280, and column 15
			// gives 300 + round(1.5) - 1 = 301. From column 15 on, one extra pixel is added.
			retVal.x =   (p.x * 20) + 
						 (int)Math.round((p.x/15.0) + .5) - 1;
			retVal.y =   (p.y * 20) + 1;
		}
		else {
			// The large board adds one pixel from column 15 and one from row 10. Column 0 starts
			// at 1 and column 15 at 450 + round(1.5) = 452. Row 9 gives 270 + 1 + round(1.4) =
			// 272, and row 10 gives 300 + 1 + round(1.5) = 303.
			retVal.x =   (p.x * 30) + 
						 (int)Math.round((p.x/15.0) + .5);
			retVal.y =   (p.y * 30) + 1 + 
						 (int)Math.round((p.y/10.0) + .5);
		}
		return retVal;
	}
	
	// Same as getSquareBounds, without the board check
	private Rectangle getSquareBoundsRaw(Point p)
	{
		// There is no board check, so any x,y is mapped, including squares off the board.
		Rectangle retVal = new Rectangle(-1, -1, cellSize, cellSize);

		if (smallBoard){
			retVal.x =   (p.x * 20) + 
						 (int)Math.round((p.x/15.0) + .5) - 1;
			retVal.y =   (p.y * 20) + 1;
		}
		else {
			retVal.x =   (p.x * 30) + 
						 (int)Math.round((p.x/15.0) + .5);
			retVal.y =   (p.y * 30) + 1 + 
						 (int)Math.round((p.y/10.0) + .5);
		}
		return retVal;
	}
	
	// Determine if a point is within the boundaries of the board
	private boolean isOnBoard(Point p)
	{
		if (p == null)
			return false;
		
		// The board is 30 columns by 15 rows, including side columns 0-1 and 28-29 outside the
		// playing field.
		if (p.x < 0 || p.x >= 30 || p.y < 0 || p.y >= 15)
			return false;
		
		return true;
	}
	
	// Determine if a point is within the REGULATION boundaries of the board
	public boolean isInsideField(Point p)
	{
		// p must not be null. Field columns are 2-27.
		if (p.x < 2 || p.x >= 28 || p.y < 0 || p.y >= 15)
			return false;
		
		return true;
	}
	
	// Determine capability of a position to score for a given team
	public boolean isEndZone(int kickingTeam, Point location)
	{
		if (location.y < 0 && location.y > 14)
			return false;
		
		// Team 1 scores at column 27 and team 2 at column 2.
		if (kickingTeam == 1 && location.x == 27)
			return true;
		else if (kickingTeam == 2 && location.x == 2)
			return true;
		return false;
	}
	
	// Whether a square on the board holds neither a player nor the ball
	public boolean isEmptySquare(Point p)
	{
		if (p.x < 0 || p.x >= 30 || p.y < 0 || p.y >= 15)
			return false;
		// A square holding the ball (99) does not count as empty.
		if (playerGrid[p.x][p.y] == -1)
			return true;
		
		return false;
	}
	
	// *****************************************************************
	// ********************** MOUSE ACTION METHODS *********************
	// *****************************************************************	
	// Translate a pixel point into a board point
	private Point pixelToSquare(Point mouseRaw)
	{
		Point retVal = new Point(-1, -1);
		
		// Outside-of-bounds returns the last mouse location
		if (mouseRaw.x < 0 || mouseRaw.x > 900 ||
			mouseRaw.y < 0 || mouseRaw.y > 450){
			setHoverPoint(retVal);
			// When outside, the hover point is cleared but the last mouseLocation is returned,
			// which may be null.
			return mouseLocation;
		}			 

		// The first square starts one pixel in (see getSquareBounds). Pixels up to 30 (large) or
		// 20 (small) still map to column 0 instead of 1, and rows up to 31 or 21 map to row 0.
		if ((mouseRaw.x < 31 && !smallBoard) ||
			(mouseRaw.x < 21 && smallBoard))
			retVal.x = 0;
		else if (smallBoard)
				retVal.x = mouseRaw.x / 20;
		else
			retVal.x = mouseRaw.x / 30;
				
		if ((mouseRaw.y < 32 && !smallBoard) || 
			(mouseRaw.y < 22 && smallBoard))
			retVal.y = 0;
		else if (smallBoard)
			retVal.y = mouseRaw.y / 20;
		else
			retVal.y = mouseRaw.y / 30;
		
		return retVal;
	}
	
	// Translate a pixel point into a board point and store it as the hover point
	private void updateHoverFromPixel(Point mouseRaw)
	{
		Point retVal = new Point(-1, -1);

		// Outside-of-bounds returns INVALID
		if (mouseRaw.x < 0 || mouseRaw.x > 900 ||
			mouseRaw.y < 0 || mouseRaw.y > 450){
			setHoverPoint(retVal);
			return;
		}			 

		if ((mouseRaw.x < 31 && !smallBoard) ||
			(mouseRaw.x < 21 && smallBoard))
			retVal.x = 0;
		else if (smallBoard)
				retVal.x = mouseRaw.x / 20;
		else
			retVal.x = mouseRaw.x / 30;
				
		if ((mouseRaw.y < 32 && !smallBoard) || 
			(mouseRaw.y < 22 && smallBoard))
			retVal.y = 0;
		else if (smallBoard)
			retVal.y = mouseRaw.y / 20;
		else
			retVal.y = mouseRaw.y / 30;
		
		setHoverPoint(retVal);
	}
	
	private void setHoverPoint(Point p)
	{
		// The hover square is kept in dragEndPoint.
		dragEndPoint = p;
	}
	
	private void setAnchorPoint(Point p)
	{
		startPoint = p;
	}

	// Place a home player on the board; returns 0 when added, -1 for a bad id,
	// -3 off the board, -2 for an occupied square and -4 for an id in use
	public int addHomePlayer(Point squarePos,
						 int designation, 
						 int data,
						 int markerA,
						 boolean isPro,
						 String name,
						 String iconName)
	{
		// All checks run before any write, so a refused add leaves the board unchanged.
		if (designation < 0 || designation > 19)
			return -1;
		if (!isOnBoard(squarePos))
			return -3;
		// A square holding the ball also counts as occupied.
		if (playerGrid[squarePos.x][squarePos.y] != -1)
			return -2;
		// A slot is in use while column 0 is not -1, so it must be cleared before its id is
		// reused.
		if (homePlayer[designation][0] != -1)
			return -4;
		
		homePlayer[designation][0] = data;
		homePlayer[designation][1] = markerA;
		homePlayer[designation][2] = squarePos.x;
		homePlayer[designation][3] = squarePos.y;
		// Column 5 is only set here, not cleared, so a reused slot can keep a 1 from its earlier
		// player.
		if (isPro)
			homePlayer[designation][5] = 1;
		
		playerGrid[squarePos.x][squarePos.y] = designation; 
		homeNames[designation] = name;
		homeIconNames[designation] = iconName;
		return 0;
	}

	public int addAwayPlayer(Point squarePos,
			int designation, 
			int data,
			int markerA,
			boolean isPro,
			String name,
			String iconName)
	{
		if (designation < 0 || designation > 19)
			return -1;
		if (!isOnBoard(squarePos))
			return -3;
		if (playerGrid[squarePos.x][squarePos.y] != -1)
			return -2;
		if (awayPlayer[designation][0] != -1)
			return -4;

		awayPlayer[designation][0] = data;
		awayPlayer[designation][1] = markerA;
		awayPlayer[designation][2] = squarePos.x;
		awayPlayer[designation][3] = squarePos.y;
		if (isPro)
			awayPlayer[designation][5] = 1;

		
		// Away ids are stored as the slot index plus 100 so the grid can tell the teams apart.
		playerGrid[squarePos.x][squarePos.y] = designation + 100;
		awayNames[designation] = name;
		awayIconNames[designation] = iconName;
		return 0;
	}
	
	private void cycleStatus(int id)
	{
		boolean isAwayTeam = false;
		int status = 0;
		
		if (id < 0)
			return;
		
		if (id >= 100){
			status = awayPlayer[id - 100][1];
			isAwayTeam = true;
		}
		else
			status = homePlayer[id][1];
		
		// Toggles 0 and 4, 1 and 6, 3 and 5; other values stay as they are. Going back to 0, 1 or
		// 3 clears the drawn path.
		switch (status)
		{
			case 0:
				status = 4;
				break;
			case 1:
				status = 6;
				break;
			case 3:
				status = 5;
				break;
			case 4:
				status = 0;
				pathPoints.clear();
				break;
			case 5:
				status = 3;
				pathPoints.clear();
				break;
			case 6:
				status = 1;
				pathPoints.clear();
				break;				
		}
			
		if (isAwayTeam)
			awayPlayer[id - 100][1] = status;
		else
			homePlayer[id][1] = status;
		
	}
	
	// Player id on a square; -1 for empty or the ball, -3 off the board
	public int getPlayerAt(Point p)
	{
		if (!isOnBoard(p))
			return -3;

		int grid = playerGrid[p.x][p.y];
		
		if (grid == 99 || grid == -1)
			grid = -1;
		// The ball is reported as -1 so callers and drawPieces treat it as no player.
		return grid;
	}
	
	// Move the ball cursor to a square
	public int moveCursor(Point p)
	{
		boolean isOnField = true;
		
		if (!isOnBoard(p))
			isOnField = false;
		if (!isOnField && playerSelectState == 1)
			return -3;	
		if (isOnField && playerGrid[p.x][p.y] == 99){
			// Returns -2 when the ball is already on the target square.
			return -2;
		}

		if (!isOnField)
			previousCursorPoint = cursorPoint;
		
		cursorPoint = p;
		
		// Ball is in legal point on board and not on a player
		if (isOnField && playerGrid[p.x][p.y] == -1){ 
			// The ball is written to the grid only on an empty square; on a player's square it is
			// tracked by cursorPoint alone.
			playerGrid[p.x][p.y] = 99;
		}
		
		// Original position is legal, on board and it's a ball
		if (isOnField && isOnBoard(previousCursorPoint) && 
			playerGrid[previousCursorPoint.x][previousCursorPoint.y] == 99){
			// The old ball square is cleared after the new one is set. previousCursorPoint must
			// hold the last ball square, and selectPlayer and the off-board branch keep it up to
			// date.
			playerGrid[previousCursorPoint.x][previousCursorPoint.y] = -1;
		}

		if (playerSelectState == 1){
			// In this state each move becomes the reference for clearing on the next one.
			previousCursorPoint = cursorPoint;
		}

		repaint();
		return 0;
	}

	public Point getCursorPoint()
	{
		return cursorPoint;
	}
	
// ********************* *****************************************************
// ********************* EXTERNALLY ACCESSIBLE METHODS *********************
// ********************* *****************************************************
	public int setPlayerStatus(int id, int newStatus)
	{
		if (id < 0 || id > 119)
			return -1;
		boolean isOffense = false;
		int origStatus = 0;
		Point p = new Point(0, 0);
		
		if (id >= 100){
			isOffense = true;
			origStatus = awayPlayer[id - 100][1];
			p.x = awayPlayer[id - 100][2];
			p.y = awayPlayer[id - 100][3];
			// Rows 11-14 of the side columns are the injury box, and players there keep their
			// status.
			if (p.y > 10 && (p.x < 2 || p.x > 27)){
				logMessage = "***FIELD*** Refused to setPlayerStatus() from " +
						origStatus + " to " + newStatus + " because in " + 
						"injury box.";
				// The message is sent later on the event thread.
				SwingUtilities.invokeLater(new LogEntryEvent());
				return -1;
			}

			awayPlayer[id - 100][1] = newStatus;
		}
		else{
			origStatus = homePlayer[id][1];
			p.x = homePlayer[id][2];
			p.y = homePlayer[id][3];
			if (p.y > 10 && (p.x < 2 || p.x > 27)){
				logMessage = "***FIELD*** Refused to setPlayerStatus() from " +
						origStatus + " to " + newStatus + " because in " + 
						"injury box.";
				SwingUtilities.invokeLater(new LogEntryEvent());
				return -1;
			}
			homePlayer[id][1] = newStatus;
		}
		
		repaint();
		return 0;
	}
	
	// ********************* *****************************************************
	// ********************* EXTERNALLY ACCESSIBLE METHODS *********************
	// ********************* *****************************************************
	public int getPlayerStatus(int id)
	{
		if (id < 0 || id > 119)
			return -1;
		boolean isOffense = false;
		
		if (id >= 100){
			isOffense = true;
		}
		
		if (isOffense)
			return awayPlayer[id - 100][1];
		else
			return homePlayer[id][1];		
	}
	
	// ********************* ***************************************************
	// ********************* EXTERNALLY ACCESSIBLE METHODS *********************
	// ********************* ***************************************************
	public int selectPlayer(int id)
	{
		if (id == -1)
			return -1;
		boolean isOffense = false;
		int status = 0;
		Point p = new Point();

		if (id >= 100)
			isOffense = true;
		
		if (isOffense){
			status = awayPlayer[id - 100][1];
			p.x = awayPlayer[id - 100][2];
			p.y = awayPlayer[id - 100][3];
		}
		else{
			status = homePlayer[id][1];
			p.x = homePlayer[id][2];
			p.y = homePlayer[id][3];
		}
		
		// Only a player inside the field can be selected.
		if (!isInsideField(p)){
			return -3;
		}
		
		if (status == 1 || status == 2 || status == 6)
			return -1;
		
		// 0 becomes 3 and 4 becomes 5. A status of 3 or 5 is already selected, so it returns 0
		// with nothing changed.
		switch (status){
			case 0:
				status = 3;
				break;
				
			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return -1;
				
			case 3:
			case 5:
				return 0;
				
			case 4:
				status = 5;
				break;
		}
		
		if (isOffense)
			awayPlayer[id - 100][1] = status;
		else
			homePlayer[id][1] = status;

		// The new status is written before the previous selection is undone.
		if (selectedPlayer != -1){
			deselectPlayer(selectedPlayer);
		}
		// The cursor jumps to the player's square. The old cursor is kept so the next move can
		// clear the ball there.
		previousCursorPoint = cursorPoint;
		cursorPoint = p;
		selectedPlayer = id;
		repaint();
		return 0;
	}
	
	// ********************* EXTERNALLY ACCESSIBLE METHODS *********************
	public void deselectPlayer(int id)
	{
		if (id != -1)
		{
			boolean isOffense = false;
			int status = 0;
			int newStatus = 0;
			
			if (id >= 100){
				status = awayPlayer[id - 100][1];
				isOffense = true;
			}
			else
				status = homePlayer[id][1];
	
			// Undoes a selection: 3 goes back to 0 and 5 back to 4. A status outside 0-10 becomes
			// 0.
			switch (status){
				case 0:
				case 1:
				case 2:
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					newStatus = status;
					break;
					
				case 3:
					newStatus = 0;
					break;
					
				case 5:
					newStatus = 4;
					break;
			}
	
			if (selectedPlayer >= 100){
				awayPlayer[id - 100][1] = newStatus;
			}
			else {
				homePlayer[id][1] = newStatus;
			}
		}
		
		// Cleared even when id is -1.
		selectedPlayer = -1;
	}
	
	public int getSelectedPlayer()
	{
		return selectedPlayer;
	}
	

	// Draw the rotated banner texts on the left and right sides
	private void drawBanners(Graphics g)
	{
		// Both texts are needed; if either is empty, nothing is drawn.
		if (topBanner.equals("") || topMessageString.equals(""))
			return;

		Graphics2D g2 = (Graphics2D)g;
		Color origColor = g2.getColor();
		Font  origFont  = g2.getFont();
		AffineTransform af = g2.getTransform();
		AlphaComposite m_origAlphaComposite = (AlphaComposite) g2.getComposite();

		g2.setColor(Color.white);
		g2.setFont(BANNER_FONT);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
							RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
												   .5f));
		// Half-widths are measured once with BANNER_FONT and cached, so leftBanner and sideBanner
		// must be reset to -1 when the texts change.
		if (leftBanner == -1){
			Rectangle2D rect2d = g2.getFontMetrics().getStringBounds
								 (topBanner.toUpperCase(), g2);
			leftBanner = (int)(rect2d.getBounds().getWidth()/2.0);
		}
		
		
		// Rotated -90 degrees, x = -225 - half centres the text vertically on pixel 225 (151 on
		// the small board), with the baseline at x = 82 (57). The text runs bottom to top.
		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));
		if (!smallBoard)
			g2.drawString(topBanner.toUpperCase(),
						  (-225 - leftBanner),
						  82);
		else
			g2.drawString(topBanner.toUpperCase(),
						  (-151 - leftBanner),
						  57);
		
		if (sideBanner == -1){
			Rectangle2D rect2d = g2.getFontMetrics().getStringBounds
			 (topMessageString.toUpperCase(), g2);
			sideBanner = (int)(rect2d.getBounds().getWidth()/2.0);
		}

		// Restored before the second rotation so the two rotations do not add up.
		g2.setTransform(af);

		// Rotated +90 degrees, the text runs top to bottom near x = 818 (543), again centred on
		// 225 (151).
		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));
		if (!smallBoard)
			g2.drawString(topMessageString.toUpperCase(),
					  225 - sideBanner,
					  -818);
		else
			g2.drawString(topMessageString.toUpperCase(),
					  151 - sideBanner,
					  -543);

		g2.setTransform(af);
		
		
		g2.setComposite(m_origAlphaComposite);
		// Antialiasing is switched off, not restored to its earlier value.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
							RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(origColor);
		g2.setFont(origFont);
	}
	
	private void drawSideIcons(Graphics g)
	{
		if (backdropIcon == null && overlayImageIcon == null)
			return;
		
		Graphics2D g2 = (Graphics2D)g;
		AlphaComposite m_origAlphaComposite = (AlphaComposite) g2.getComposite();
		g2.setComposite(
					AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
								backdropAlpha));
		// The backdrop is centred at (240,226) on the large board and (160,150) on the small one.
		int homeZoneX = 240;
		int homeZoneY     = 226;
		int homeStartX = 0;
		int homeStartY = 0;

		if (smallBoard){
			homeZoneX = 160;
			homeZoneY = 150;
		}
		
		if (backdropIcon != null){
			homeStartX = homeZoneX - (backdropIcon.getIconWidth()/2);
			homeStartY = homeZoneY - (backdropIcon.getIconHeight()/2);
			
			backdropIcon.paintIcon(this, g, homeStartX, homeStartY);
		}
		
		// The composite is only replaced when the overlay uses a different alpha.
		if (backdropAlpha != overlayAlpha)
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
					overlayAlpha));

		// The overlay mirrors the backdrop: centre x is 901 - 240 = 661 on the large board and 600
		// - 160 = 440 on the small one.
		int x = 0;
		if (smallBoard){
			x = 600 - homeZoneX;
		}
		else {
			x = 901 - homeZoneX;
		}
		if (overlayImageIcon != null){
			int startX = x - (overlayImageIcon.getIconWidth()/2);
			int startY = homeZoneY - (overlayImageIcon.getIconHeight()/2);
			overlayImageIcon.paintIcon(this, g, startX, startY);
		}
	
		g2.setComposite(m_origAlphaComposite);
	}
	
	// Loop through the player arrays and draw the players
	private void drawPlayers(Graphics g)
	{
		// Team code 1 is home and 2 is away. Column 4 set to 1 marks the highlight, and columns
		// 6-10 become the five extra flags.
		for (int i = 0; i < 20; i++){
			boolean isDesig = false;
			if (homePlayer[i][0] != -1){
				Point p = new Point(homePlayer[i][2], homePlayer[i][3]);
				if (homePlayer[i][4] == 1)
					isDesig = true;
				
				drawPlayerLabel(g,
								p,
								homePlayer[i][0],
								homePlayer[i][1],
								1,
								isDesig,
								i,
								homePlayer[i][6] == 1,
								homePlayer[i][7] == 1,
								homePlayer[i][8] == 1,
								homePlayer[i][9] == 1,
								homePlayer[i][10] == 1);
			}	 
			
			isDesig = false;
			if (awayPlayer[i][0] != -1){
				Point p = new Point(awayPlayer[i][2], awayPlayer[i][3]);
				if (awayPlayer[i][4] == 1)
					isDesig = true;
					
				drawPlayerLabel(g,
								p,
								awayPlayer[i][0],
								awayPlayer[i][1],
								2,
								isDesig,
								i,
								awayPlayer[i][6] == 1,
								awayPlayer[i][7] == 1,
								awayPlayer[i][8] == 1,
								awayPlayer[i][9] == 1,
								awayPlayer[i][10] == 1);
			}
		}
	}
	
	// Draw the players on the board in row order
	private void drawPieces(Graphics g)
	{
		Point p = new Point();
		int lastMarker = 0;
		int markerCount = 0;
		
		// The scan is row-major (y outer), so players lower on the board are drawn later and
		// overlap those above.
		for (int y = 0; y < 15; y++){
			for (int x = 0; x < 30; x++){
				p.setLocation(x, y);
				int grid = getPlayerAt(p);
				if (grid != -1){
					layerSort[markerCount] = grid;
					markerCount++;
				}
			}
		}
		
		for (int i = 0; i < markerCount; i++){
			boolean isDesig = false;
			int pair = layerSort[i];
			// Home player
			if (pair < 100  && homePlayer[pair][0] != -1){
				Point p2 = new Point(homePlayer[pair][2], homePlayer[pair][3]);
				if (homePlayer[pair][4] == 1)
					isDesig = true;
				
				drawPlayerIcon(g,
								p2,
								homePlayer[pair][0],
								homePlayer[pair][1],
								1,
								isDesig,
								pair,
								homePlayer[pair][6] == 1,
								homePlayer[pair][7] == 1,
								homePlayer[pair][8] == 1,
								homePlayer[pair][9] == 1,
								homePlayer[pair][10] == 1);
			}
			else if (awayPlayer[pair - 100][0] != -1)
			{
				pair = pair - 100;
				Point p2 = new Point(awayPlayer[pair][2], awayPlayer[pair][3]);
				if (awayPlayer[pair][4] == 1)
					isDesig = true;
					
				drawPlayerIcon(g,
								p2,
								awayPlayer[pair][0],
								awayPlayer[pair][1],
								2,
								isDesig,
								pair,
								awayPlayer[pair][6] == 1,
								awayPlayer[pair][7] == 1,
								awayPlayer[pair][8] == 1,
								awayPlayer[pair][9] == 1,
								awayPlayer[pair][10] == 1);
			}
		}
	}
	
	// Overloaded method that does all the conversions so you don't have 10+ 
	// parameters on the method call
	private void drawPiece(
							Graphics g,
							Point squarePos,
							int designation, 
							int data,
							int markerA,
							boolean isDesig,
							int playerNum)
	{
		// All five extra flags are passed as false.
		drawPlayerLabel(g,

						squarePos,
						designation,
						data,
						markerA,
						isDesig,
						playerNum,
						false, false, false, false, false);
	}
	
	private void drawPieceWithFlag(Graphics g,
									Point squarePos,
									int designation, 
									int data,
									int markerA,
									boolean isDesig,
									int playerNum,
									boolean hasLeaped)
	{
		// hasLeaped goes in the first extra flag position, where drawPlayers passes column 6.
		drawPlayerLabel(g,

						squarePos,
						designation,
						data,
						markerA,
						isDesig,
						playerNum,
						hasLeaped, false, false, false, false);
	}
}
