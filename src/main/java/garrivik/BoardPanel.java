/*
 * Draws a 30-by-15 board whose columns 2 to 27 form the field, keeps both teams and the ball on
 * it, and turns mouse and caller actions into property change events such as
 * SELECTED_ACTION_SQUARE. Each team has a 20-row table, and boardGrid maps each square to a player
 * id, 99 for a loose ball or -1; ids from 100 up belong to team two, and the tables and the grid
 * must change together. actionMode decides what a click does and the phase actionMode2 decides
 * which hints and checks apply, while hint painting records in pathSquares the squares a click may
 * choose.
 */
package garrivik;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Registers itself in initialize as its own mouse and mouse-motion listener, so every press,
 * release, move and drag over the panel is handled by the methods below. Colours, fonts and
 * highlight constants such as HIGHLIGHT_FILL come from the Rules interface.
 */
public class BoardPanel extends JPanel implements Rules, MouseMotionListener, MouseListener
{
	
	
	/**
	 * Runs on the event thread after movePlayerToSquare queues it, so listeners hear of a dodge
	 * only after the move has been animated. The event carries the mover's id as old value and the
	 * negated count of opponents next to the target as new value, for example 5 and -2.
	 */
	private class DodgeEvent implements Runnable
	{

		DodgeEvent()
		{

			
			}
		public void run()
			{
			firePropertyChange("PLAYER_DODGED",dodgeRow,dodgeCol);
			dodgeRow = -1;
			dodgeCol = -1;
		}
	}
	
	/**
	 * Same hand-off as DodgeEvent, used when the move happens in phase 8. Listeners receive
	 * PLAYER_LEAP with the mover's id and the negated opponent count at the landing square, and
	 * both fields return to -1 afterwards.
	 */
	private class LeapNotifier implements Runnable
	{
		
		LeapNotifier()
		{
			
		}
		
		public void run()
			{
				firePropertyChange("PLAYER_LEAP",dodgeRow,dodgeCol);
				dodgeRow = -1;
				dodgeCol = -1;
		}
	}	
	
	/**
	 * Plays the cheer clip, which loadSounds does not cache: every run opens the file again, reads
	 * it whole and writes it to the shared audioLine. It runs on its own thread so the blocking
	 * write does not hold up the caller. Any failure, including a missing file, is silently
	 * ignored.
	 */
	private class CheerSoundTask implements Runnable
	{
		CheerSoundTask()
		{
		}
		public void run()
		{
			AudioInputStream tAudioInputStream=null;
			long tRemainingExpectedAudioFrames;
			try {
				tAudioInputStream =
					AudioSystem.getAudioInputStream(
						new File("./sound/cheer.wav"));
				// Holds a byte count rather than frames: frame length times frame size, so 44100
				// frames of 4 bytes give a 176400-byte buffer.
				tRemainingExpectedAudioFrames = tAudioInputStream.getFrameLength() * tAudioInputStream.getFormat().getFrameSize();
			byte[] cheerData = new byte[(int)tRemainingExpectedAudioFrames];		
			tAudioInputStream.read(cheerData);
			tAudioInputStream.close();
			// SourceDataLine.write blocks until all the bytes are queued on the line, which is why
			// this clip plays on a separate thread rather than inside playSound.
			audioLine.write(cheerData, 0, (int)cheerData.length);
			cheerData=null;
			} catch (Exception e)
			{
			}
		}
	}
	
	
	/**
	 * Delivers logMessage as a LOG_ENTRY event on the event thread and then empties it. The text
	 * is read when the task runs, not when it is queued, so a message stored before an earlier
	 * task has run replaces the earlier one.
	 */
	private class LogEntryEvent implements Runnable
	{
	
		LogEntryEvent()
		{

			
		}
		public void run()
		{
			firePropertyChange("LOG_ENTRY","...",logMessage);
			logMessage = "";
		}
	}	
	
	
	
	BorderLayout layout = new BorderLayout();	
	/**
	 * Board picture loaded by loadBoardImage. paintComponent paints it into the boardImage buffer
	 * once and then sets it back to null, so later repaints reuse the buffer until another board
	 * is loaded.
	 */
	private ImageIcon boardIcon = null;
	/**
	 * Name of the board last loaded; loadBoardImage compares against it and skips the reload when
	 * equal unless it is forced.
	 */
	private String boardImageName = "none";
	private ImageIcon homeIcon =  null;
	private ImageIcon awayIcon = null;
	private ImageIcon backdropIcon=null;
	private ImageIcon overlayImageIcon=null;
	/**
	 * Opacities used by drawSideIcons for the backdrop and the overlay picture; loadBackdrop and
	 * loadOverlay keep the current value when passed -99.
	 */
	private float backdropAlpha=.25f;
	private float overlayAlpha=.25f;
	/**
	 * Icons shared by every panel of this class, loaded once from paths relative to the working
	 * directory and drawn over players and balls as their state requires.
	 */
	private static final ImageIcon leapIcon = new ImageIcon("./pics/rl.gif");
	private static final ImageIcon sballIcon = new ImageIcon("./pics/sball.gif");
	private static final ImageIcon tballIcon = new ImageIcon("./pics/tball.gif");
	private static final ImageIcon holdBallIcon= new ImageIcon("./pics/holdball3.gif");
	private static final ImageIcon selectedBallIcon = new ImageIcon("./pics/selball3.gif");
	private static final ImageIcon proneIcon = new ImageIcon("./pics/prone.gif");
	private static final ImageIcon stunnedIcon = new ImageIcon("./pics/stunned.gif");
	private static final ImageIcon smallBlockIcon = new ImageIcon("./pics/smBlock.gif");
	private static final ImageIcon chainsawIcon = new ImageIcon("./pics/chainsaw.gif");
	private static final ImageIcon bombIcon = new ImageIcon("./pics/bomb.gif");
	private static final ImageIcon blunderbussIcon = new ImageIcon("./pics/blunderbuss.gif");
	/**
	 * Off-screen copy of the board, created on the first paint at 601x301 pixels for the compact
	 * board or 902x452 otherwise and filled with PlayerPanel.borderColor. boardGraphics is the
	 * context last used to draw into it.
	 */
	private Image boardImage = null;
	private Graphics2D boardGraphics=null;
	/**
	 * Static, so setCursorsEnabled on any one panel builds or drops these cursors for every panel
	 * of this class.
	 */
	private static Cursor defaultCursor = null;
	private static Cursor blockCursor = null;
	private static Cursor passCursor = null;
	private static Cursor foulCursor = null;
	private static Cursor pushCursor = null;
	private static Cursor moveCursor = null;
	private static Cursor dodgeCursor = null;
	private static Cursor gfiCursor = null;
	private static Cursor gfiDodgeCursor = null;
	/**
	 * Text colour of home labels, set through setColor item 0. highlightColor is the home disc
	 * fill and homeOutlineColor the one-pixel shadow drawn behind home labels on the large board.
	 */
	private Color gridColor=Color.red;
	private Color highlightColor=Color.lightGray;  
	private Color homeOutlineColor=Color.black;
	private String homeFontName=Rules.DEFAULT_FONT.getName();
	private int homeFontStyle=Font.BOLD;
	/**
	 * Away counterparts: label text, disc fill and label shadow, set through setColor items 3 to
	 * 5.
	 */
	private Color awayTextColor=Color.blue;
	private Color awayFillColor=Color.lightGray;
	private Color awayOutlineColor=Color.black;
	private String awayFontName=Rules.DEFAULT_FONT.getName();
	private int awayFontStyle=Font.BOLD;  
	/**
	 * Disc outline and label strokes: thickStroke on the large board, thinStroke on the compact
	 * one.
	 */
	private Stroke thickStroke = new BasicStroke(2.0f);
	private Stroke thinStroke = new BasicStroke(1.5f);
	/**
	 * Each map holds the "font" name and "style" as strings plus one SquareStyle per label text
	 * with the fitted font. setTeamName clears both so the next paint measures again; away players
	 * share the home map when both teams use the same font name.
	 */
	private HashMap homeFontAttributes=new HashMap();
	private HashMap awayFontAttributes=new HashMap();
	/**
	 * Set through setLocked. While true, handleSquareClick ignores clicks and paintComponent draws
	 * the players after the hints and dots, in grid order through drawPieces, instead of before
	 * them through drawPlayers.
	 */
	private boolean animating=false;
	private boolean cursorsEnabled = true;
	private boolean gfiMode = false;
	/**
	 * Set through setBoardEnabled; when true autoMove reports a lone free square straight away
	 * instead of highlighting it and waiting for a click.
	 */
	private boolean autoSelect=true;
	/**
	 * Chooses the board geometry: 20-pixel squares on a 601x301 image when true, 30-pixel squares
	 * on a 902x452 image otherwise. The cell sizes below are the large-board values, which
	 * initialize replaces when compact.
	 */
	private boolean compact = true;
	/**
	 * cellWidth is added to a square's top-left corner on both axes to reach its centre, for
	 * example 14 turns the corner (151,92) into (165,106); cellSize is the drawn size of a square
	 * and circleSize the diameter of a player disc.
	 */
	private int cellWidth = 14;
	private int cellHeight = 15;
	private int cellSize = 28;
	private int circleSize = 26;
	private Point dragOrigin3 = new Point(-1,-1);
	
	/**
	 * Format of kick.wav; the one output line is opened in this format and every clip's bytes are
	 * written to it unchanged.
	 */
	AudioFormat audioFormat=null;
	SourceDataLine audioLine=null;
	/**
	 * Index of the last sound handed to playSound, used to drop a ding (7) that directly follows
	 * another ding.
	 */
	int lastSound=-1;
	byte[] kickSound=null;
	byte[] bounceSound=null;
	byte[] pickupSound=null;
	byte[] catchSound=null;
	byte[] throwSound=null;	
	byte[] stepSound=null;
	/**
	 * Whistle clip, played for both sound 6 and sound 17; cachedBytes below holds the dodge clip,
	 * sound 12.
	 */
	byte[] soundBytes=null;
	byte[] dingSound=null;
	byte[] blockSound=null;
	byte[] clickSound=null;
	byte[] fallSound=null;
	byte[] injurySound=null;
	byte[] koSound=null;
	byte[] siSound=null;
	byte[] cachedBytes=null;
	byte[] chainsawSound=null;
	byte[] cheerData=null;
	byte[] explodeSound=null;
	byte[] blunderSound=null;
	byte[] fireballSound=null;
	byte[] lightningSound=null;
	byte[] metalSound=null;
	
	/**
	 * actionMode decides what the left button does: modes 0 and 5 pick a player on press and
	 * commit the move on release, 1 moves the ball marker, 2 clicks a square and 3 picks a player
	 * for selectingTeam. actionMode2, the phase, decides the hints, cursors and click checks used
	 * in mode 2.
	 */
	private int actionMode = 0;
	private int actionMode2 = 0;
	/**
	 * Id of the selected player or -1; getHoveredPlayer returns it. It differs from ballHolderId,
	 * which getSelectedPlayer returns.
	 */
	private int activePlayerId=-1;
	/**
	 * Square under the mouse in board coordinates, (-1,-1) when the mouse is off the image.
	 * setHoverPoint replaces the object on every update, so a reference kept from before still
	 * holds the previous square; mouseMoved relies on this to compare old and new.
	 */
	private Point cursor = new Point(-1,-1);
	/**
	 * Last raw pixel position of the mouse, or (-1,-1) after it leaves the panel.
	 */
	private Point anchorPoint = new Point(-1,-1);
	/**
	 * Ball square, which may lie off the board after the ball goes out; previousBallPos keeps the
	 * one before it so moveCursor can clear the old 99 in boardGrid.
	 */
	private Point ballPos= new Point(-1,-1);
	/**
	 * Square of the selected player, set whenever a player is selected and reset to (-1,-1) on
	 * deselection. Hints, range checks and the dodge cursor all measure from it; phases 17 and 33
	 * swap it with dragStart for the range check.
	 */
	private Point ballCarrierSquare = new Point(-1,-1);
	private int activeTeam = 1;
	/**
	 * Squares marked through addDot; each is drawn with the state 5 hints around it.
	 */
	private Vector dots = new Vector();
	/**
	 * Squares currently offered as targets. The hint painters add to it while painting, and the
	 * mouse handlers accept a click or choose a cursor only when the square is in it, so its
	 * content reflects the last paint.
	 */
	private Vector pathSquares = new Vector();
	/**
	 * Last player moved by movePlayerToSquare and the square it came from; cancelSelection moves
	 * it back and resets both.
	 */
	private int hoverPlayer = -1;
	private Point lastMovedFrom = new Point(-1,-1);
	private int selectingTeam=-1;
	/**
	 * Set to 0 by moveBallInDirection and to 3 by kickBall before the ball moves; callers read it
	 * back through getPendingValue.
	 */
	private int moveType=0;
	private boolean rerollAvailable=false;
	/**
	 * Player given the ball by selectPlayer, or -1; while it stands on ballPos the loose-ball icon
	 * is not drawn.
	 */
	private int ballHolderId=-1;
	/**
	 * Direction 1 to 8 for autoMove, read together with actionPoint, the square the three
	 * candidate squares are taken around.
	 */
	private int ballHolder=0;
	private Point actionPoint=new Point(-1,-1);
	/**
	 * Per-player rows, 20 per team, 11 columns: 0 data (-1 marks an empty slot), 1 status, 2 and 3
	 * the square, 4 half-transparent flag, 5 pro flag, 6 yellow dot, 7 small block icon, 8
	 * chainsaw, 9 bomb, 10 blunderbuss. resetGrid sets every cell to -1.
	 */
	private int[][] teamOnePlayers;
	private int[][] teamTwoPlayers;
	/**
	 * Scratch list for drawPieces of the ids found on the board in row order; it has room for 34
	 * occupied squares.
	 */
	private int[] occupiedSlots;
	private String[] homeLabels;
	private String[] awayLabels;
	private String[] homeIconNames;
	private String[] awayIconNames;
	/**
	 * Set by autoMove when none of the three candidate squares is free and all in-field ones are
	 * highlighted instead; read through isPathVisible.
	 */
	private boolean allBlocked=false;
	/**
	 * Stack of squares from addPathPoint; diceValues holds the value for the same index and has
	 * three entries, so at most three squares fit. Phase 19 runs autoMove from the top entry.
	 */
	private Vector eventLog = new Vector();
	/**
	 * Occupancy indexed [x][y], 30 by 15: a team-one slot, a team-two slot plus 100, 99 for the
	 * ball lying on an empty square, or -1.
	 */
	private int[][] boardGrid;
	private int[] diceValues = new int[3];
	/**
	 * Second list of squares from addStepPoint with values in dieCounts at the same index, room
	 * for 32; both are handed to callers as they are.
	 */
	private Vector pendingActions = new Vector();
	private int[] dieCounts = new int[32];
	/**
	 * Square handed to SelectSquareTask by autoMove; the task fires it and resets both to -1.
	 */
	private int lastRollA=-1;
	private int lastRollB=-1;
	/**
	 * Values carried by DodgeEvent and LeapNotifier: the mover id and the negated count of
	 * adjacent opponents at the target.
	 */
	private int dodgeRow=-1;
	private int dodgeCol=-1;
	/**
	 * Start square of the last dodge or leap, returned by getLastClick.
	 */
	private Point dropSquare = new Point(-1,-1);
	/**
	 * Id carried by BallEnteredNotifier when a player steps onto the ball square.
	 */
	private int ballRow=-1;
	/**
	 * Set by drawPath when an opponent on the drawn path is marked, and cleared by drawPath,
	 * updatePhase and several ball and bomb moves; read through isPendingClick.
	 */
	private boolean firstTurn=false;
	/**
	 * Ends of the last chosen range path: handleSquareClick stores them in phases 6, 15, 17 and
	 * 33, phases 17 and 33 measure range from dragStart, and phase 13 draws its continuous path
	 * between them.
	 */
	private Point dragStart=new Point(-1,-1);
	private Point dragEnd=new Point(-1,-1);
	/**
	 * Texts drawn rotated along the left and right edges by drawBanners; nothing is drawn unless
	 * both are non-empty.
	 */
	private String leftBanner="";
	private String hintText="";
	private int dieRollA=-1;
	private int dieRollB=-1;
	/**
	 * Set through setInputEnabled; mouse picks, commits and most notifications of moves and ball
	 * exits only happen while true.
	 */
	private boolean canMove = true;
	/**
	 * True only after the output line has been opened; until then playSound does nothing but an
	 * optional beep.
	 */
	private boolean soundReady = false;
	private boolean isConfirmed=false;
	/**
	 * Range limits, set through setConfirmPending and setCancelPending, with blockedMid from
	 * setFlashing: blockedNear keeps only the quick band, blockedMid up to the short band,
	 * blockedFar up to the long band. They hide bands in the path drawings, colour fewer jump
	 * targets and refuse farther clicks in handleSquareClick.
	 */
	private boolean blockedFar=false;
	private boolean blockedNear=false;
	/**
	 * When false, drag starts and ends are ignored, and drawPath and phase 15 draw no band path.
	 */
	private boolean clickEnabled=true;
	/**
	 * Set through setQuickMode; while true paintComponent writes the cursor coordinates near the
	 * top left corner.
	 */
	private boolean playingSounds=false;
	/**
	 * Set through setRepaintPending. While true range limits are lifted: every in-field jump
	 * target gets overlay type 3, handleSquareClick skips the range check and drawPath returns
	 * without drawing.
	 */
	private boolean isBlocked=false;
	/**
	 * Set through setHighlightOn; while true every player gets a grey box with its slot number
	 * drawn over it.
	 */
	private boolean clockRunning=false;
	/**
	 * When true the backdrop and overlay pictures are painted into the board buffer together with
	 * the board.
	 */
	private boolean allowDrag=true;
	/**
	 * Team whose players may be picked in actionMode 5, set by setZoneMode.
	 */
	private int actingTeam=1;
	/**
	 * Farthest distance in squares a player may be moved in actionMode 5, measured from
	 * mouseLocation by commitPlayerMove.
	 */
	private int difficulty=1;
	/**
	 * String ids of players already moved in actionMode 5. Created by setZoneMode, which must run
	 * before the first mode 5 pick since trySelectTarget reads it.
	 */
	private Vector movedPlayerIds = null;
	/**
	 * Square where the current actionMode 5 pick started; pixelToSquare also returns this object
	 * for points beyond the image.
	 */
	private Point mouseLocation = new Point();
	private String logMessage = "";
	/**
	 * Drag state for a drag with a button other than the plain left one: dragOrigin2 and dragEnd2
	 * are pixel centres of the start and current squares, drawn as a band path while dragging.
	 */
	private boolean dragging=false;
	private Point dragOrigin2=null;
	private Point dragEnd2 = null;
	/**
	 * Pixel rectangles from addMarkedRect, drawn as cyan markers numbered by position, the first
	 * one as a dot.
	 */
	private Vector markedRects = new Vector();
	/**
	 * Pixel rectangles toggled by shift-release, at most five, drawn as orange numbers 1 to 5.
	 */
	private Vector playerRowsB=new Vector();
	private boolean doubleClickIgnored=false;
	/**
	 * Squares from computeBlockSquares: those touched by the block corridor plus free squares
	 * around both ends. Outlined while confirmed is true and used by hasThreatWithin and
	 * isThreatened; ballPath holds only the corridor squares.
	 */
	private Vector crowdMembers = null;
	
	private Vector ballPath = null;	
	/**
	 * When true, hints for phases 3 and 8 only offer squares closer than downs to a crowdMembers
	 * square, and paintComponent outlines crowdMembers.
	 */
	private boolean confirmed=false;
	/**
	 * Distance limit for hasThreatWithin in the phase 3 and 8 hints; set by setTargetCount and
	 * setStrength.
	 */
	private int downs=3;
	/**
	 * The two players picked in phase 18, -1 while not yet picked; cleared by clearDice and on
	 * leaving phase 18 through updatePhase.
	 */
	private int dieA=-1;
	private int dieB=-1;
	/**
	 * Square outlined with a cyan dashed frame when inside the field; separate from ballPos.
	 */
	private Point ballSquare=null;
	/**
	 * Bomb square, drawn with the bomb icon and the start of moveBomb animations; null when there
	 * is none.
	 */
	private Point dragOrigin = null;
	
	
	/**
	 * compact must be stored before initialize runs, since initialize sizes the cells from it.
	 */
	public BoardPanel(boolean compact)
	{
		
		this.compact=compact;
		initialize();
		
	}
	
	private void initialize()
	{
		if (compact)
		{
			cellWidth = 9;
			cellHeight = 9;
			cellSize = 19;	
			circleSize = 18;
		}
		
		// The panel listens to itself, so its own handlers run for every mouse event on it.
		addMouseMotionListener(this);
		addMouseListener(this);
		// Both tables and the grid are allocated before resetGrid and clearOccupancy fill them
		// with -1, so this order must stay.
		teamOnePlayers = new int[20][11];
		teamTwoPlayers = new int[20][11];
		occupiedSlots = new int[34];
		homeLabels = new String[20];
		awayLabels = new String[20];
		homeIconNames = new String[20];
		awayIconNames = new String[20];
		// Indexed [x][y]: 30 columns by 15 rows.
		boardGrid = new int[30][15];
		resetGrid();
		clearOccupancy();
		this.setBorder(new LineBorder(Color.black,1));
	}
	
	/**
	 * Each clip has its own try block, so a missing or unreadable file leaves only that array
	 * null, which playSound then skips. Call once before playing; until the line at the end opens,
	 * soundReady stays false.
	 */
	public void loadSounds()
	{
		  AudioInputStream audioInputStream=null;
			  
		try
		{
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/kick.wav"));
			  // Only kick.wav fixes the format; if it cannot be read, audioFormat stays null for
			  // the line request below.
			  this.audioFormat = audioInputStream.getFormat();
			  // Buffer length is frames times bytes per frame, the whole clip.
			  kickSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
		    audioInputStream.read(kickSound);
		    audioInputStream.close();	
		}
		catch (Exception e)
		{}

		try
		{
				audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/bounce.wav"));
				bounceSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			    audioInputStream.read(bounceSound);
			    audioInputStream.close();	
		}
		catch (Exception e)
		{}
		try
		{

			audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/pickup.wav"));
			pickupSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(pickupSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		try
		{
			audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/catch.wav"));
			catchSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(catchSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		
		try
		{
			audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/throw.wav"));
			throwSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(throwSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		try
		{
		audioInputStream =
		      AudioSystem.getAudioInputStream(new File("./sound/step.wav"));
		stepSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
		audioInputStream.read(stepSound);
		audioInputStream.close();
	}
		catch (Exception e)
{}
		
		try
		{
			audioInputStream =
			      AudioSystem.getAudioInputStream(new File("./sound/whistle.wav"));
			soundBytes = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
			audioInputStream.read(soundBytes);
			audioInputStream.close();
		}
		catch (Exception e)
		{}
		
		try
		{
				  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/ding.wav"));
				 
				  dingSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
				  audioInputStream.read(dingSound);
				  audioInputStream.close();	
		}
		catch (Exception e)
		{}
			
		try
		{
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/block.wav"));
			  
			  blockSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
		    audioInputStream.read(blockSound);
		    audioInputStream.close();	
		}
		catch (Exception e)
		{}
		try
		{
		audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/click.wav"));
		clickSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
		audioInputStream.read(clickSound);
		audioInputStream.close();
	}
	catch (Exception e)
	{}
		
		try
		{
		audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/fall.wav"));
		fallSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
	    audioInputStream.read(fallSound);
	    audioInputStream.close();
	}
	catch (Exception e)
	{}
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/injury.wav"));
		injurySound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
        audioInputStream.read(injurySound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/ko.wav"));
		koSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
        audioInputStream.read(koSound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/si.wav"));
		siSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
        audioInputStream.read(siSound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		try
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/dodge.wav"));
		cachedBytes = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];
		audioInputStream.read(cachedBytes);
		audioInputStream.close();
		}
		catch (Exception e)
{}
		
		try
		{
			  audioInputStream =
			  AudioSystem.getAudioInputStream(new File("./sound/chainsaw.wav"));
			chainsawSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
	      audioInputStream.read(chainsawSound);    
	      audioInputStream.close();	
		}
			catch (Exception e)
		{}
	
		try
		{
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/explode.wav"));
			  explodeSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
		      audioInputStream.read(explodeSound);    
		      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/blunder.wav"));
				  blunderSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
			      audioInputStream.read(blunderSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/fireball.wav"));
				  fireballSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
			      audioInputStream.read(fireballSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/lightning.wav"));
				  lightningSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
			      audioInputStream.read(lightningSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{
		}	
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/metal.wav"));
				  metalSound = new byte[(int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize()];    
			      audioInputStream.read(metalSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{}	
		
		// Open one output line in the format of the kick sound; all sounds are played through it.
		 try	
			{
		      SourceDataLine audioLine2 =
		    (SourceDataLine) AudioSystem.getLine(
		      new DataLine.Info(SourceDataLine.class,
		      audioFormat));
		    
				// audioLine is stored before open and start, but soundReady is set only after both
				// succeed, and playSound checks soundReady before touching the line.
				this.audioLine = audioLine2;
		    audioLine2.open();
			    audioLine2.start();
			    this.soundReady=true;
			    }
				catch (Exception e)
			{}
	  
	}
	
	/**
	 * Maps an index 0 to 22 to a clip and writes it to the shared line, blocking the caller until
	 * the bytes are queued; 14 instead starts CheerSoundTask. Indexes without a case write nothing
	 * but still become lastSound.
	 */
	public void playSound(int whichSound)
	{
		// A ding right after a ding is skipped; without a sound line a new ding becomes a system beep.
		if ( (lastSound==7 && whichSound == 7) || 
				(!soundReady)) 
			 {  
			 	if (whichSound == 7 && lastSound != 7 && !soundReady)
					Toolkit.getDefaultToolkit().beep();
					
				return;  
	     }
		 
		 if (this.audioLine==null)
		  return;
		 
		 // Recorded before the write, so a ding that found no clip still suppresses the next ding.
		 lastSound=whichSound;
		try
		{
			switch (whichSound)
			{
				case 0: 				
		        if (kickSound!=null)
		        	audioLine.write(kickSound, 0,(int)kickSound.length);
		        break;
		        
				case 1: 				
		        if (bounceSound!=null)
		        	audioLine.write(bounceSound, 0,(int)bounceSound.length);
		        break;
 
				case 2: 				
		        if (pickupSound!=null)
		        	audioLine.write(pickupSound, 0,(int)pickupSound.length);
		        break;
		        
				case 3: 				
		        if (catchSound!=null)
		        	audioLine.write(catchSound, 0,(int)catchSound.length);
		        break;
		        
				case 4: 				
		        if (throwSound!=null)
		        	audioLine.write(throwSound, 0,(int)throwSound.length);
		        break;
		        
				case 5: 				
		        if (stepSound!=null)
		        	audioLine.write(stepSound, 0,(int)stepSound.length);
		        break;
		        
				case 6: 				
			        if (soundBytes!=null)
			        	audioLine.write(soundBytes, 0,(int)soundBytes.length);
			        break;
		        
				case 7: 				
			        if (dingSound!=null)
			        {
			        	try
			        	{
			        			// A 50 ms pause on the caller's thread before each ding.
			        			Thread.sleep(50);
			        	}
			        	catch (Exception ee){}
			        	audioLine.write(dingSound, 0,(int)dingSound.length);
			        }
			        break;
			        
				case 8: 				
			        if (blockSound!=null)
			        	audioLine.write(blockSound,0,(int)blockSound.length);
			        break;		        
			        
				case 9: 				
			        if (clickSound!=null)
			        	audioLine.write(clickSound,0,(int)clickSound.length);
			        break;

				case 10: 				
			        if (fallSound!=null)
			        	audioLine.write(fallSound,0,(int)fallSound.length);
			        break;
			        
				case 11: 				
				        if (injurySound!=null)
				        	audioLine.write(injurySound,0,(int)injurySound.length);
				        break;				        
				        
				case 12: 				
			        if (cachedBytes!=null)
			        	audioLine.write(cachedBytes,0,(int)cachedBytes.length);
			        break;
			        
				case 13: 				
			        if (chainsawSound!=null)
			        	audioLine.write(chainsawSound,0,(int)chainsawSound.length);
			        break;
				
				case 14: 				
					// The cheer clip is read from disk on its own thread each time instead of
					// coming from memory.
					new Thread(new CheerSoundTask()).start();
					break;

				case 15: 				
					if (explodeSound!=null)
					 audioLine.write(explodeSound,0,(int)explodeSound.length);
					break;
				
				case 16: 				
					if (blunderSound!=null)
					 audioLine.write(blunderSound,0,(int)blunderSound.length);
					break;
				
				case 17: 				
				 if (soundBytes!=null)
			        	audioLine.write(soundBytes, 0,(int)soundBytes.length);
			        break;
				
				case 18: 				
				 if (fireballSound!=null)
			       	audioLine.write(fireballSound,0,(int)fireballSound.length);
			        break;
				
				case 19: 				
				 if (lightningSound!=null)
				     audioLine.write(lightningSound,0,(int)lightningSound.length);
				 break;
				 
				case 20: 				
				 if (metalSound!=null)
					 audioLine.write(metalSound,0,(int)metalSound.length);
			     break;	
				 
				case 21: 				
						if (koSound!=null)
				      audioLine.write(koSound,0,(int)koSound.length);
				      break;	
				case 22: 				
						if (siSound!=null)
				      audioLine.write(siSound,0,(int)siSound.length);
				      break;		
			 }
		}
		catch (Exception e)
		{	
			// Write failures are reported through LOG_ENTRY on the event thread rather than thrown
			// to the caller.
			logMessage = new StringBuffer("Exception playing sound ").append(whichSound).append(".\n").append(e.toString()).toString();
			
			SwingUtilities.invokeLater(new LogEntryEvent());
		}
	}
	
		
	/**
	 * Empties every player slot of both teams by writing -1 into all 11 columns, including the pro
	 * flag. boardGrid is not touched, so clearOccupancy is needed as well.
	 */
	public void resetGrid()
	{
		for (int x=0;x<20;x++)
		{
			teamOnePlayers[x][0]=-1;
			teamOnePlayers[x][1]=-1;
			teamOnePlayers[x][2]=-1;
			teamOnePlayers[x][3]=-1;
			teamOnePlayers[x][4]=-1;
			teamOnePlayers[x][5]=-1;
			teamOnePlayers[x][6]=-1;
			teamOnePlayers[x][7]=-1;
			teamOnePlayers[x][8]=-1;
			teamOnePlayers[x][9]=-1;
			teamOnePlayers[x][10]=-1;
			
			teamTwoPlayers[x][0]=-1;
			teamTwoPlayers[x][1]=-1;
			teamTwoPlayers[x][2]=-1;
			teamTwoPlayers[x][3]=-1;
			teamTwoPlayers[x][4]=-1;
			teamTwoPlayers[x][5]=-1;
			teamTwoPlayers[x][6]=-1;
			teamTwoPlayers[x][7]=-1;
			teamTwoPlayers[x][8]=-1;
			teamTwoPlayers[x][9]=-1;	
			teamTwoPlayers[x][10]=-1;
		}
	}
	
	/**
	 * Clears column 4, the half-transparent flag set by setStatusFlag4 and highlightPlayer, for
	 * all 40 slots.
	 */
	public void clearFourthColumn()
	{
		for (int x=0;x<20;x++)
		{
			teamOnePlayers[x][4]=-1;
			teamTwoPlayers[x][4]=-1;
		}
	}
	
	public void clearDice() {this.dieA=-1;this.dieB=-1;}
	/**
	 * 1 returns dieA, 2 returns dieB, anything else -1.
	 */
	public int getDie(int whichDie) { if (whichDie==1) return dieA; if (whichDie==2) return dieB; return -1;}
	
	/**
	 * dragOrigin is the bomb square: paintComponent draws the bomb there and moveBomb animates
	 * from it.
	 */
	public void setMarker(Point marker) {this.dragOrigin=marker;}
	public Point getMarker() {return this.dragOrigin;}
	public void clearMarker() {this.dragOrigin=null;}
	public boolean isCompact() {return this.compact;}

	public void setGfiMode(boolean flag) {gfiMode=flag;}
	/**
	 * Items 0 to 5 set home text, home fill, home shadow, away text, away fill and away shadow;
	 * other items change nothing but still repaint.
	 */
	public void setColor(int item,Color color)
	{
		switch (item)
		{
			case 0:
				gridColor = color;
				break;
			case 1:
				this.highlightColor=color;
				break;
			case 2:
				homeOutlineColor=color;
				break;	
			case 3:
				awayTextColor=color;
				break;					
			case 4:
				awayFillColor=color;
				break;					
			case 5:
				awayOutlineColor=color;
				break;					
		}
		repaint();
	}	
	public Color getColor(int item)
	{
		switch (item)
		{
			case 0:return gridColor;
			case 1:return highlightColor;
			case 2:return homeOutlineColor;
			case 3:return awayTextColor;
			case 4:return awayFillColor;
			case 5:return awayOutlineColor;
		}
		return null;
	}	
	
	/**
	 * Team 1 sets the home font, 2 the away font; either way both caches are cleared, since away
	 * players may be using the home map.
	 */
	public void setTeamName(int team,String which,int fontStyle)
	{
		switch (team)
		{
			case 1:
				homeFontName=which;
				homeFontStyle=fontStyle;
				break;
			case 2:
				awayFontName=which;
				awayFontStyle=fontStyle;
				break;
		}
		if (homeFontAttributes!=null) homeFontAttributes.clear();
		if (awayFontAttributes!=null) awayFontAttributes.clear();
		repaint();
	}	
	public String getTeamName(int team)
	{
		switch (team)
		{
			case 1:return homeFontName;
			case 2:return awayFontName;
		}
		return null;
	}

		
	/**
	 * -99 keeps the current opacity, a null name changes only the opacity, and a missing file
	 * keeps the old picture. The picture reaches the board buffer only when a board is next
	 * painted from boardIcon, so it appears after the next loadBoardImage.
	 */
	public void loadBackdrop(String boardName,float backdropAlpha)
	{
		if (backdropAlpha!=-99) this.backdropAlpha = backdropAlpha;
		if (boardName==null)  { return; }
		File tmpBoard=new File(boardName);
		if (tmpBoard.exists())
		{
			backdropIcon=null;
			backdropIcon=new ImageIcon(tmpBoard.getAbsolutePath());
			// wait until the image has finished loading
			boolean loaded=false;
			// Busy-waits on the calling thread in 15 ms steps until MediaTracker no longer reports
			// LOADING; a failed load ends the wait too.
			while (!loaded)
			{
				if (backdropIcon.getImageLoadStatus()==MediaTracker.LOADING)
				{
					try
					{
						Thread.sleep(15);
					}
					catch (Exception ee) {}
				}
				else
					loaded=true;
			}
		}
	}
	
	/**
	 * Same rules as loadBackdrop, for the picture drawn on the other half of the field.
	 */
	public void loadOverlay(String boardName,float overlayAlpha)
	{
		if (overlayAlpha!=-99) this.overlayAlpha=overlayAlpha;
		if (boardName==null) { return; }
		File tmpOverlay=new File(boardName);
		if (tmpOverlay.exists())
		{
			overlayImageIcon=null;
			overlayImageIcon=new ImageIcon(tmpOverlay.getAbsolutePath());
			// wait until the image has finished loading
			boolean loaded=false;
			while (!loaded)
			{
				if (overlayImageIcon.getImageLoadStatus()==MediaTracker.LOADING)
				{
					try
					{
						Thread.sleep(15);
					}
					catch (Exception ee) {}
				}
				else
					loaded=true;
			}
		}
	}	
	/**
	 * Forwards both strings to loadBoardImage, which joins them as directory and file name,
	 * without forcing a reload.
	 */
	public void loadTheme(String imageName,String alphaString){loadBoardImage(imageName,alphaString,false);}

	/**
	 * Set through setFlashing; the middle range limit that works alongside blockedNear and
	 * blockedFar.
	 */
	private boolean blockedMid=false;

	// This routine is used to load the field image.
	public void loadBoardImage(String whichDirectory, String whichBoard, boolean whichFlag)
	{
		// Declare the needed variables.
		File whichFiles=null;
		boolean testFlag=false;

		// Skip the load when this board is already loaded, unless it is forced.
		if(whichFlag==false && boardImageName.equals(whichBoard)==true)
		{
			return;
		}

		// Verify that we have a valid file to load first.  If not, keep the original board.
		whichFiles=new File((whichDirectory+whichBoard));
		// Plain concatenation, so whichDirectory must end with a separator, for example
		// "./boards/" plus "grass.gif".
		if(whichFiles.exists()==false)
		{
			return;
		}
		else
		{
			// Zero the out the old board image.
			boardIcon=null;

			// Load the image and wait until it is no longer loading.
			boardIcon=new ImageIcon(whichFiles.getAbsolutePath());
			// Polls every 50 ms until loading ends; COMPLETE, ERRORED and ABORTED all end it, so a
			// broken file still replaces the board and its name. Nothing is repainted here; the
			// new board shows on the next paint.
			while(testFlag==false)
			{
				if(boardIcon.getImageLoadStatus()==MediaTracker.LOADING)
				{
					try{Thread.sleep(50);}
					catch(Exception e){}
					continue;
				}
				testFlag=true;
			}
			// Set the name of the new board image.
			boardImageName=whichBoard;
		}

		return;
	}

	/**
	 * Flag 1 sets the home icon, any other value the away icon, and a missing file keeps the old
	 * one. drawPlayerBadge draws the icon instead of the filled disc, and only on the large board.
	 */
	public void loadIcon(int whichFlag, String whichLoc)
	{
		File iconFile=new File(whichLoc);
		if(iconFile.exists()==false)
		{
			return;
		}

		if(whichFlag==1)
		{
			homeIcon=new ImageIcon(iconFile.getAbsolutePath());
		}
		else
		{
			awayIcon=new ImageIcon(iconFile.getAbsolutePath());
		}

		return;
	}

	public void setLocked(boolean whichFlag)
	{
		animating=whichFlag;
	}

	public boolean isLocked()
	{
		return(animating);
	}

	// Clicks on squares are ignored while the board is locked.
	private boolean isInputBlocked()
	{
		return(animating);
	}

	public void setBoardEnabled(boolean whichFlag)
	{
		autoSelect=whichFlag;
	}

	public boolean isBoardEnabled()
	{
		return(autoSelect);
	}

	/**
	 * Builds the nine cursors from ./pics with hotspot (1,1), or drops them all; since they are
	 * static the change applies to every panel. Cursor updates elsewhere only run while
	 * cursorsEnabled is true.
	 */
	public void setCursorsEnabled(boolean whichFlag)
	{
		cursorsEnabled=whichFlag;

		// Drop the Cursors when they are turned off, otherwise build them.
		if(cursorsEnabled==false)
		{
			defaultCursor=null;
			blockCursor=null;
			passCursor=null;
			foulCursor=null;
			pushCursor=null;
			moveCursor=null;
			dodgeCursor=null;
			gfiCursor=null;
			gfiDodgeCursor=null;
			return;
		}
		defaultCursor=Cursor.getDefaultCursor();
		blockCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curblock.gif")).getImage(), new Point(1,1), "blockCursor");
		passCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curpass.gif")).getImage(), new Point(1,1),"passCursor");
		foulCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curfoul.gif")).getImage(), new Point(1,1),"foulCursor");
		pushCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curpush.gif")).getImage(), new Point(1,1),"pushCursor");
		moveCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curmove.gif")).getImage(), new Point(1,1),  "moveCursor");
		dodgeCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curdodge.gif")).getImage(), new Point(1,1),"dodgeCursor");
		gfiCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curgfi.gif")).getImage(), new Point(1,1),"gfiCursor");
		gfiDodgeCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curgfidodge.gif")).getImage(), new Point(1,1),"gfidodgeCursor");
		return;
	}

	public boolean isCursorsEnabled()
	{
		return(cursorsEnabled);
	}

	public void setDoubleClickIgnored(boolean whichFlag)
	{
		doubleClickIgnored=whichFlag;
		return;
	}

	public boolean isDoubleClickIgnored()
	{
		return(doubleClickIgnored);
	}



  /**
   * The flag setters share one rule: ids from 100 up address row id-100 of teamTwoPlayers, lower
   * ids teamOnePlayers directly, with no range check. 1 marks the flag and -1 clears it; column 7
   * draws the small block icon.
   */
  public void setStatusFlag7(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][7]=1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][7]=1;
    }
    repaint();
    return;
  }

   /**
    * Clears column 7 for all 40 slots at once.
    */
   public void clearStatusFlag7()
  {
    for(int loop=0; loop<20; loop++)
    {
      teamOnePlayers[loop][7]=-1;
      teamTwoPlayers[loop][7]=-1;
    }
    repaint();
    return;
  }

  /**
   * Column 8 draws the chainsaw icon.
   */
  public void setStatusFlag8(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][8]=1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][8]=1;
    }
    repaint();
    return;
  }

  public void clearStatusFlag8(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][8]=-1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][8]=-1;
    }
    repaint();
    return;
  }

  /**
   * Column 10 draws the blunderbuss icon.
   */
  public void setStatusFlag10(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][10]=1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][10]=1;
    }
    repaint();
    return;
  }

   public void clearStatusFlag10(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][10]=-1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][10]=-1;
    }
    repaint();
    return;
  }

  /**
   * Column 9 draws the bomb icon; there is no single-player clear for it.
   */
  public void setStatusFlag9(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][9]=1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][9]=1;
    }
    repaint();
    return;
  }

  /**
   * Column 4 draws the player half transparent and marks a player already moved in actionMode 5.
   * Unlike the flags above, no repaint is requested.
   */
  public void setStatusFlag4(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][4]=1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][4]=1;
    }
  }

  public void clearStatusFlag4(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      teamTwoPlayers[(whichPlayerId-100)][4]=-1;
    }
    else
    {
      teamOnePlayers[whichPlayerId][4]=-1;
    }
  }

  public boolean isStatusFlag4(int whichPlayerId)
  {
    if(whichPlayerId>=100)
    {
      if(teamTwoPlayers[(whichPlayerId-100)][4]==1)
      {
        return(true);
      }
    }
    else
    {
      if(teamOnePlayers[whichPlayerId][4]==1)
      {
        return(true);
      }
    }
    return(false);
  }

  /**
   * Clears column 6, the yellow dot and the flag read by the tackler counts, for all 40 slots,
   * without a repaint.
   */
  public void clearStatusFlag6()
  {
    for(int loop=0; loop<20; loop++)
    {
      teamOnePlayers[loop][6]=-1;
      teamTwoPlayers[loop][6]=-1;
    }
  }

  /**
   * Inverted: passing true clears column 6 to -1, passing false sets it to 1.
   */
  public void setStatusFlag6(int whichPlayerId, boolean whichFlag)
  {
    if(whichPlayerId>=100)
    {
      if(whichFlag)
      {
        teamTwoPlayers[(whichPlayerId-100)][6]=-1;
      }
      else
      {
        teamTwoPlayers[(whichPlayerId-100)][6]=1;
      }
    }
    else
    {
      if(whichFlag)
      {
        teamOnePlayers[whichPlayerId][6]=-1;
      }
      else
      {
        teamOnePlayers[whichPlayerId][6]=1;
      }
    }
  }

  /**
   * Any id below 1, including 0, returns true without reading a table.
   */
  public boolean isStatusFlag6(int whichPlayerId)
  {
    if(whichPlayerId<1)
    {
      return(true);
    }
    if(whichPlayerId>=100)
    {
      if(teamTwoPlayers[(whichPlayerId-100)][6]==1)
      {
        return(true);
      }
    }
    else
    {
      if(teamOnePlayers[whichPlayerId][6]==1)
      {
        return(true);
      }
    }
    return(false);
  }

	// This method is used to set the actionMode2 value.
	public void setPhase(int whichValue)
	{
		// Leaving one of these phases drops the pending confirm and cancel.
		if(actionMode2!=whichValue)
		{
			 if(actionMode2==6 || actionMode2==15 || actionMode2==17 || actionMode2==33)
			{
				// There are no more pending actions.
				setConfirmPending(false);
				setCancelPending(false);
			}
		}
		// Unlike updatePhase this leaves the cursor, firstTurn and the phase 18 picks as they are.
		actionMode2=whichValue;
		repaint();
		return;
	}

	// This method is used to set the actionMode2 value.
	// The cursor is selected here too.
	public void updatePhase(int whichRepeat)
	{
		// Every phase change through here clears firstTurn.
		firstTurn=false;

		// Leaving one of these phases drops the pending confirm and cancel; leaving phase 18
		// drops its picked players.
		if(actionMode2!=whichRepeat)
		{
			if(actionMode2==6 || actionMode2==15 || actionMode2==17 || actionMode2==33)
			{
				// There are no more pending actions.
				setConfirmPending(false);
				setCancelPending(false);
			}
			if(actionMode2==18)
				clearDice();
		}
		// Set the acting Mode.
		actionMode2=whichRepeat;

		if(cursorsEnabled==true)
		{
			// Switch for the Cursor
			switch(actionMode2)
			{
				// Phases 2, 6 and 17 show the pass cursor as soon as they start; mouseMoved
				// refines the cursor per square afterwards.
				case 2:
				case 6:
				case 17:
				setCursor(passCursor);
				break;

				default:
				setCursor(defaultCursor);
				break;
			}
		}
		repaint();
		return;
	}

	// This method is used to set the actionMode value.
	// The cursor is selected here too.
	public void setActionMode(int whichMode)
	{
		// Modes 1 and 3 show the pass cursor, all others the default.
		actionMode=whichMode;

		if(cursorsEnabled==true)
		{
			// Switch for the Cursor
			switch(actionMode)
			{
				case 1:
				case 3:
				setCursor(passCursor);
				break;

				default:
				setCursor(defaultCursor);
				break;
			}
		}
		repaint();
		return;
	}

	// This method returns the actionMode2 value to the controller.
	public int getPhase()
	{
		return(actionMode2);
	}

	// This method returns the actionMode value to the controller.
	public int getActionMode()
	{
		return(actionMode);
	}

	/**
	 * blockedMid limits ranges to the short band.
	 */
	public void setFlashing(boolean whichFlag)
	{
		blockedMid=whichFlag;
	}

	/**
	 * blockedFar limits ranges to the long band, hiding the bomb band.
	 */
	public void setConfirmPending(boolean whichFlag)
	{
		blockedFar=whichFlag;
	}

	/**
	 * blockedNear limits ranges to the quick band.
	 */
	public void setCancelPending(boolean whichFlag)
	{
		blockedNear=whichFlag;
	}

	/**
	 * Also gates drag starts and ends in the mouse handlers and the band drawn by drawPath and
	 * phase 15.
	 */
	public void setClickEnabled(boolean whichFlag)
	{
		clickEnabled=whichFlag;
	}

	/**
	 * playingSounds only turns on the cursor coordinate text in paintComponent.
	 */
	public void setQuickMode(boolean whichFlag)
	{
		playingSounds=whichFlag;
	}

	public boolean isQuickMode()
	{
		return(playingSounds);
	}

	public boolean isClockRunning()
	{
		return(clockRunning);
	}

	/**
	 * clockRunning turns on the numbered boxes over each player.
	 */
	public void setHighlightOn(boolean whichFlag)
	{
		clockRunning=whichFlag;
		repaint();
		return;
	}

	public boolean isAllowDrag()
	{
		return(allowDrag);
	}

	public void setAllowDrag(boolean whatValue)
	{
		allowDrag=whatValue;
		return;
	}

	/**
	 * isBlocked lifts all range limits in hints and clicks.
	 */
	public void setRepaintPending(boolean whatValue)
	{
		isBlocked=whatValue;
		repaint();
		return;
	}

	public boolean isRepaintPending()
	{
		return(isBlocked);
	}

	public void clearMarkedRects()
	{
		markedRects.clear();
		return;
	}

	/**
	 * Only squares in columns 2 to 27 and rows 0 to 14 are accepted. The pixel rectangle is
	 * stored, not the square, and duplicates are allowed; the first entry is drawn as a dot and
	 * later ones as their index.
	 */
	public void addMarkedRect(Point whichPoint)
	{
		// Declare the needed variables.
		Rectangle tempRect=null;

		// Validate the point.
		if(whichPoint.x<=1 || whichPoint.x>=28 || whichPoint.y<0 || whichPoint.y>=15)
		{
			return;
		}

		tempRect=getSquareBounds(whichPoint);
		markedRects.add(tempRect);
		return;
	}

	/**
	 * Adds the square's rectangle while fewer than five are held, or removes it if present;
	 * Rectangle equality compares position and size, so marking the same square twice toggles it
	 * off. A sixth new square is ignored.
	 */
	private void toggleRect(Point whichPoint)
	{
		// Declare the needed variables.
		Rectangle tempRect=null;

		// Validate the point.
		if(whichPoint.x<=1 || whichPoint.x>=28 || whichPoint.y<0 || whichPoint.y>=15)
		{
			return;
		}

		tempRect=getSquareBounds(whichPoint);

		if(playerRowsB.contains(tempRect)==false && playerRowsB.size()<5)
		{
			// Toggle the square.
			playerRowsB.addElement(tempRect);
			repaint();
		}
		else if(playerRowsB.contains(tempRect))
		{
			playerRowsB.removeElement(tempRect);
			repaint();
		}
		return;
	}

	/**
	 * Also empties movedPlayerIds, creating it on first use, so a new zone starts with no player
	 * marked as moved; column 4 flags set by earlier commits are not cleared here.
	 */
	public void setZoneMode(int whichZone)
	{
		// Set the value.
		actingTeam=whichZone;
		if(movedPlayerIds==null)
		{
			movedPlayerIds=new Vector(20);
		}
		if(movedPlayerIds.isEmpty()==false)
		{
			movedPlayerIds.clear();
		}
		return;
	}

	/**
	 * 1 sets the left banner, any other value the right-hand text. Both are drawn into the board
	 * buffer only when a board is painted from boardIcon.
	 */
	public void setMessage(int whichMessage, String whichText)
	{
		if(whichMessage==1)
		{
			leftBanner=whichText;
		}
		else
		{
			hintText=whichText;
		}
		return;
	}

	public int getPendingValue()
	{
		return(moveType);
	}

	public void setPendingValue(int whichValue)
	{
		moveType=whichValue;
		return;
	}

	public int getTargetCount()
	{
		return(downs);
	}

	public void setTargetCount(int whichValue)
	{
		downs=whichValue;
		return;
	}

	public Point getPointerTarget()
	{
		return(actionPoint);
	}

	public void setPointerTarget(Point whichPoint)
	{
		actionPoint=whichPoint;
		return;
	}

	/**
	 * The value is stored at the index the square now has; three values fit, so the third call
	 * writes diceValues[2].
	 */
	public void addPathPoint(Point whichSquare, int whichValue)
	{
		eventLog.add(whichSquare);
		diceValues[(eventLog.size()-1)]=whichValue;
		return;
	}

	/**
	 * Returns true only when this removal empties the stack; false when it was already empty or
	 * entries remain.
	 */
	public boolean popPathPoint()
	{
		if(eventLog.isEmpty())
		{
			return(false);
		}
		eventLog.removeElementAt((eventLog.size()-1));
		if(eventLog.isEmpty())
		{
			return(true);
		}
		return(false);
	}

	public int getPathLength()
	{
		return(eventLog.size());
	}

	public void clearPath()
	{
		eventLog.clear();
		return;
	}

	public int countPathPoints()
	{
		return(eventLog.size());
	}

	public void addStepPoint(Point whichSquare, int whichValue)
	{
		pendingActions.add(whichSquare);
		dieCounts[(pendingActions.size()-1)]=whichValue;
		return;
	}

	public Vector getStepPoints()
	{
		return(pendingActions);
	}

	/**
	 * Returns the live array; entries at or beyond the step count still hold old values.
	 */
	public int[] getStepValues()
	{
		return(dieCounts);
	}

	public void clearStepPoints()
	{
		pendingActions.clear();
		return;
	}

	public void setPathVisible(boolean whichFlag)
	{
		allBlocked=whichFlag;
		return;
	}

	public boolean isPathVisible()
	{
		return(allBlocked);
	}

	/**
	 * dropSquare, the start square of the last dodge or leap.
	 */
	public Point getLastClick()
	{
		return(dropSquare);
	}

	/**
	 * firstTurn: true when the last drawPath in its marking form found an opponent on the path.
	 */
	public boolean isPendingClick()
	{
		return(firstTurn);
	}

	public void setPendingClick(boolean whichFlag)
	{
		firstTurn=whichFlag;
		return;
	}

	public Point getDragStart()
	{
		return(dragStart);
	}

	public void setDragStart(Point whichPoint)
	{
		dragStart=whichPoint;
		return;
	}

	public Point getDragEnd()
	{
		return(dragEnd);
	}

	public void setDragEnd(Point whichPoint)
	{
		dragEnd=whichPoint;
		return;
	}

	public void setInputEnabled(boolean whichFlag)
	{
		canMove=whichFlag;
		return;
	}

	public int getSelectingTeam()
	{
		return(selectingTeam);
	}

	public void setRerollAvailable(boolean whichFlag)
	{
		rerollAvailable=whichFlag;
		return;
	}

	public boolean isRerollAvailable()
	{
		return(rerollAvailable);
	}

	public void setSelectingTeam(int whichValue)
	{
		selectingTeam=whichValue;
		return;
	}

	public void setActiveTeam(int whichValue)
	{
		activeTeam=whichValue;
		return;
	}

	public int getActiveTeam()
	{
		return(activeTeam);
	}

	// Player numbers from 100 on belong to team two.
	public int teamFor(int whichOccupant)
	{
		if(whichOccupant>=100)
		{
			return(2);
		}
		return(1);
	}

	/**
	 * Opposite of teamFor: ids from 100 up give 1, all lower ids, including -1, give 2.
	 */
	public int opposingTeamFor(int whichOccupant)
	{
		if(whichOccupant>=100)
		{
			return(1);
		}
		return(2);
	}

	public int getHoveredPlayer()
	{
		return(activePlayerId);
	}

	// No blood-lust roll for a player who is not standing inside the field (none active, or in the dugout).
	public boolean skipsBloodLust()
	{
		return(activePlayerId==-1 || !isInsideField(getSlotPoint(activePlayerId)));
	}

	/**
	 * Clears every square, including the ball's 99 and the outer columns; the team tables keep
	 * their coordinates.
	 */
	public void clearOccupancy()
	{
		for(int oneLoop=0; oneLoop<30; oneLoop++)
		{
			for(int twoLoop=0; twoLoop<15; twoLoop++)
			{
				boardGrid[oneLoop][twoLoop]=-1;
			}
		}
		return;
	}

	/**
	 * Clears only the field, columns 2 to 27, leaving squares in columns 0, 1, 28 and 29 occupied.
	 */
	public void clearOccupancyInner()
	{
		for(int oneLoop=2; oneLoop<28; oneLoop++)
		{
			for(int twoLoop=0; twoLoop<15; twoLoop++)
			{
				boardGrid[oneLoop][twoLoop]=-1;
			}
		}
		return;
	}

	/**
	 * Half 1 clears field columns 2 to 14, any other value columns 15 to 27.
	 */
	public void clearOccupancyHalf(int whichHalf)
	{
		if(whichHalf==1)
		{
			for(int oneLoop=2; oneLoop<15; oneLoop++)
			{
				for(int twoLoop=0; twoLoop<15; twoLoop++)
				{
					boardGrid[oneLoop][twoLoop]=-1;
				}
			}
		}
		else
		{
			for(int oneLoop=15; oneLoop<28; oneLoop++)
			{
				for(int twoLoop=0; twoLoop<15; twoLoop++)
				{
					boardGrid[oneLoop][twoLoop]=-1;
				}
			}
		}
		return;
	}

	// Clicks are handled through mousePressed and mouseReleased.
	public void mouseClicked(MouseEvent whichEvent)
	{
		return;
	}


	// This method is called when the mouse cursor enters the field.
	public void mouseEntered(MouseEvent whichEvent)
	{
		// If you are dragging, it does not matter for the hovered player value.
		if(dragging==true)
		{
			return;
		}

		// Temp point used to hold onto the new mouse position.
		Point tempPoint=null;

		// Temp point used to hold onto the old square position.
		Point tempCursor=null;

		// Temp value used to hold onto the square occupant.
		int squareContent=-1;

		// Grab the mouse coordinates.
		tempPoint=new Point(whichEvent.getX(),whichEvent.getY());

		// We have to set the new anchor point.  This point is stored raw.
		setAnchorPoint(tempPoint);

		// Remember the old square.
		tempCursor=this.cursor;

		// Set the square the mouse is highlighting.
		updateHoverFromPixel(tempPoint);

		// If the square changed, report it and repaint the field.
		if(tempCursor.equals(this.cursor)==false)
		{
			// Get the value of the square type.
			squareContent=getPlayerAt(this.cursor);

			// -3 is treated like an empty square.
			if(squareContent==-3)
			{
				squareContent=-1;
			}

			// Report the player under the mouse.
			if(squareContent!=-1)
			{
				// The new value -99 never equals a player id, so the event always fires.
				firePropertyChange("MOUSE_OVER_PLAYER", squareContent, -99);
			}
			repaint();
		}
		return;
	}

	// This method is called when the mouse cursor leaves the field.
	public void mouseExited(MouseEvent whichEvent)
	{
		// If you are dragging, it does not matter for the hovered player value.
		if(dragging==true)
		{
			return;
		}

		// The anchor is set to off the field when the mouse has left the field.
		setAnchorPoint(new Point(-1,-1));

		// Set the square the mouse is highlighting.
		updateHoverFromPixel(anchorPoint);

		// The user no longer has a highlighted square.
		firePropertyChange("MOUSE_OVER_PLAYER", -1, -99);

		repaint();
		return;
	}

	// This method is called when the mouse is moved.
	public void mouseMoved(MouseEvent whichEvent)
	{
		// If you are dragging, it does not matter for the hovered player value.
		if(dragging==true)
		{
			return;
		}

		// Temp point used to hold onto the new mouse position.
		Point tempPoint=null;

		// Temp point used to hold onto the old square position.
		Point tempCursor=null;

		// Temp value used to hold onto the square occupant.
		int squareContent=-1;

		// Temp value used to hold onto a playerCode.
		int tempVal=-1;

		// Grab the mouse coordinates.
		tempPoint=new Point(whichEvent.getX(),whichEvent.getY());

		// We have to set the new anchor point.  This point is stored raw.
		setAnchorPoint(tempPoint);

		// Remember the old square.
		tempCursor=this.cursor;

		// Set the square the mouse is highlighting.
		updateHoverFromPixel(tempPoint);

		// If the square changed, update the cursor and report it.
		if(tempCursor.equals(this.cursor)==false)
		{
			// Set the cursor as needed.
			if(cursorsEnabled==true)
			{
				switch(actionMode2)
				{
					case 3:
						setCursor(defaultCursor);
						// The cursor changes only over squares the last paint put into
						// pathSquares; elsewhere it stays default.
						if(pathSquares.contains(this.cursor)==true)
						{
							// The team after the active one.
							tempVal=(getActiveTeam()+1);
							if(tempVal>2)
							{
								tempVal=1;
							}

							// A positive count from countPlayersNear for ballCarrierSquare picks
							// the dodge cursor, or gfiDodgeCursor in gfi mode. A zero count picks
							// the move cursor, or gfiCursor in gfi mode.
							if(countPlayersNear(ballCarrierSquare,tempVal)>0)
							{
								if(gfiMode==false)
								{
									setCursor(dodgeCursor);
								}
								else
								{
									setCursor(gfiDodgeCursor);
								}
							}
							else
							{
								if(gfiMode==false)
								{
									setCursor(moveCursor);
								}
								else
								{
									setCursor(gfiCursor);
								}
							}
						}
						repaint();
					break;

					case 5:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							// The relation is asked with type 1, so any occupant, team-mate or
							// opponent, gives 0 or 1 and shows the block cursor; only empty and
							// ball squares fall through to the move cursors.
							tempVal=getSquareRelation(1, this.cursor);
							if(tempVal!=-1 && tempVal!=99)
							{
								setCursor(blockCursor);
							}
							else
							{
								// The team after the active one.
								tempVal=(getActiveTeam()+1);
								if(tempVal>2)
								{
									tempVal=1;
								}

								if(countPlayersNear(ballCarrierSquare,tempVal)>0)
								{
									if(gfiMode==false)
									{
										setCursor(dodgeCursor);
									}
									else
									{
										setCursor(gfiDodgeCursor);
									}
								}
								else
								{
									if(gfiMode==false)
									{
										setCursor(moveCursor);
									}
									else
									{
										setCursor(gfiCursor);
									}
								}
							}
						}
						repaint();
					break;

					case 7:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							setCursor(passCursor);
						}
						repaint();
					break;

					case 8:
					case 30:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							setCursor(moveCursor);
						}
						repaint();
					break;

					case 9:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							tempVal=getSquareRelation(1, this.cursor);
							if(tempVal!=-1 && tempVal!=99)
							{
								setCursor(foulCursor);
							}
							else
							{
								// The team after the active one.
								tempVal=(getActiveTeam()+1);
								if(tempVal>2)
								{
									tempVal=1;
								}

								if(countPlayersNear(ballCarrierSquare,tempVal)>0)
								{
									if(gfiMode==false)
									{
										setCursor(dodgeCursor);
									}
									else
									{
										setCursor(gfiDodgeCursor);
									}
								}
								else
								{
									if(gfiMode==false)
									{
										setCursor(moveCursor);
									}
									else
									{
										setCursor(gfiCursor);
									}
								}
							}
						}
						repaint();
					break;

					// These phases use no special cursor; their hints are redrawn by
					// paintComponent.
					case 6:
					case 10:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 31:
					case 32:
					case 33:
						repaint();
					break;

					// Phases 11 and 19 show the push cursor over offered squares, as phases 4 and
					// 18 below show the block cursor.
					case 11:
					case 19:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							setCursor(pushCursor);
						}
						repaint();
					break;

					case 4:
					case 18:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							setCursor(blockCursor);
						}
						repaint();
					break;
				}
			}

			// Get the value of the square type.
			squareContent=getPlayerAt(this.cursor);

			// -3 is treated like an empty square.
			if(squareContent==-3)
			{
				squareContent=-1;
			}

			// Report the player under the mouse.
			if(squareContent==-1 || squareContent!=activePlayerId)
			{
				firePropertyChange("MOUSE_OVER_PLAYER", squareContent, -99);
			}

			// Without cursors the whole field is repainted, otherwise only the
			// old square and the cursor highlight are drawn in the default phase.
			if(cursorsEnabled==false)
			{
				repaint();
			}
			else if(actionMode2==0)
			{
				Graphics tempG=this.getGraphics();
				paintSquareHighlight(tempG,tempCursor);
				paintCursorHighlight(tempG);
				tempG.dispose();
			}
		}
	return;
	}

	// This method is called when the mouse is pressed in the field.
	public void mousePressed(MouseEvent whichEvent)
	{
		// Repeated clicks are ignored when this flag is set.
		if(doubleClickIgnored==true && whichEvent.getClickCount()>1)
		{
			return;
		}

		// If you're already dragging, the mouse press will not start the drag.
		if(dragging==true)
		{
			return;
		}

		// Declare the needed variables.
		int bitfield=-1;
		Rectangle tempRect=null;

		// Get the mouse clicks event number.
		bitfield=whichEvent.getModifiers();

		// Any button but the left one starts a drag.
		if(bitfield!=InputEvent.BUTTON1_MASK)
		{
			// Only when input and dragging are allowed.
			if(canMove==true && clickEnabled==true)
			{
				// Start the drag.
				dragging=true;

				// Get the current square.
				tempRect=getSquareBounds(cursor);

				dragOrigin2=new Point((tempRect.x+cellWidth),(tempRect.y+cellWidth));
			}
		}

		// The left button acts according to the action mode.
		if(bitfield==InputEvent.BUTTON1_MASK && canMove==true)
		{
			switch(actionMode)
			{
				case 0:
				case 5:
					trySelectTarget();
				break;
			}
			return;
		}

		return;
	}

	// This method is called when the mouse is un-clicked in the field.
	public void mouseReleased(MouseEvent whichEvent)
	{
		// Repeated clicks are ignored when this flag is set.
		if(doubleClickIgnored==true && whichEvent.getClickCount()>1)
		{
			return;
		}

		// Declare the needed variables.
		int bitfield=-1;

		// Get the mouse clicks event number.
		bitfield=whichEvent.getModifiers();

		// Any button but the left one ends a drag.
		if(bitfield!=InputEvent.BUTTON1_MASK)
		{
			// Only when input and dragging are allowed.
			if(canMove==true && clickEnabled==true)
			{
				// End the drag.
				dragging=false;

				// Zero out the dragging points.
				dragOrigin2=null;
				dragEnd2=null;

				// You are done dragging.
				repaint();
			}

			// This event does the marking thing.
			if(whichEvent.isShiftDown()==true)
			{
				toggleRect((Point)cursor.clone());
			}
		}

		// The left button acts according to the action mode.
		if(bitfield==InputEvent.BUTTON1_MASK && (canMove==true || actionMode2==13))
		{
			switch(actionMode)
			{
				case 2:
					handleSquareClick();
				break;

				case 0:
				case 5:
					if(getPhase()==1)
					{
						commitPlayerMove();
					}
				break;

				case 1:
					moveCursor(cursor);
				break;

				case 3:
					selectAtMouse();
				break;
			}
			return;
		}

		return;
	}
	
	// Selects the player under the cursor for the selecting team.  On an empty
	// square inside the field, the team itself is selected when none of its
	// players stands inside the field.
	private void selectAtMouse()
	{
		// Declare the needed variables.
		Point tempPoint=new Point(-1,-1);
		boolean canSelectForArmy=false;

		if(isInsideField(cursor)==true)
		{
			// Find out the team and player.
			int whichPlayer=getPlayerAt(cursor);
			if(whichPlayer>0)
			{
				if((selectingTeam==1 && whichPlayer<100) || (selectingTeam==2 && whichPlayer>=100))
				{
					firePropertyChange("SELECTED_PLAYER",-1,whichPlayer);
				}
			}
			else
			{
				int whichSquare=1;
				if(selectingTeam==1)
				{
					canSelectForArmy=true;
					for(int oneLoop=0; oneLoop<20; oneLoop++)
					{
						tempPoint.x=teamOnePlayers[oneLoop][2];
						tempPoint.y=teamOnePlayers[oneLoop][3];
						if(isInsideField(tempPoint)==true)
						{
							canSelectForArmy=false;
						}
					}
				}
				else
				{
					whichSquare=100;
					canSelectForArmy=true;
					for(int oneLoop=0; oneLoop<20; oneLoop++)
					{
						tempPoint.x=teamTwoPlayers[oneLoop][2];
						tempPoint.y=teamTwoPlayers[oneLoop][3];
						if(isInsideField(tempPoint)==true)
						{
							canSelectForArmy=false;
						}
					}
				}
				if(canSelectForArmy==true)
				{
					// Generate the event.
					firePropertyChange("SELECTED_PLAYER",-1,whichSquare);
				}
			}
		}
		return;
	}


	private class SelectSquareTask extends Object implements Runnable
	{
		public void run()
		{
			firePropertyChange("SELECTED_ACTION_SQUARE", lastRollA, lastRollB);
			lastRollA=-1;
			lastRollB=-1;
			return;
		}
	}

	private class BallEnteredNotifier extends Object implements Runnable
	{
		public void run()
		{
			firePropertyChange("PLAYER_ENTERED_BALL_SQUARE", ballRow, -1);
			ballRow=-1;
			return;
		}
	}

	private class SquareStyle
	{
		public Font font=null;
		public Rectangle2D bounds=null;
		public int count=0;
	}

  /** Handle a click on the square under the cursor */
  private void handleSquareClick() {
    if (isInputBlocked()) {
      return;
    }
    if (isInsideField(cursor)) {
      switch (actionMode2) {
        case 0 : {
          if (getActiveTeam() == 1 && getPlayerAt(cursor) > 0 && getPlayerAt(cursor) >= 100) {
            return;
          }
          if (getActiveTeam() == 2 && getPlayerAt(cursor) > 0 && getPlayerAt(cursor) < 100) {
            return;
          }
          selectPlayerAtCursor();
          break;
        }
        case 31 : {
          if (!isInsideField(cursor)) {
            break;
          }
          int x = cursor.x;
          int y = cursor.y;
          if (x == y) {
            y = -1;
          }
          firePropertyChange("SELECTED_ACTION_SQUARE", x, y);
          break;
        }
        case 32 : {
          if (isInsideField(cursor) && (cursor.y == 0 || cursor.y == 14) && cursor.x >= 2 && cursor.x <= 27) {
            int x = cursor.x;
            int y = cursor.y;
            if (x == 27) {
              x = 26;
            }
            if (x == y) {
              y = -1;
            }
            firePropertyChange("SELECTED_ACTION_SQUARE", x, y);
          }
          break;
        }
        default : {
          if (activePlayerId != -1 && ballCarrierSquare.equals(cursor) && actionMode2 != 11 && actionMode2 != 19 && actionMode2 != 14 && actionMode2 != 13) {
            if (getActiveTeam() == 1 && getPlayerAt(cursor) > 0 && getPlayerAt(cursor) >= 100) {
              return;
            }
            if (getActiveTeam() == 2 && getPlayerAt(cursor) > 0 && getPlayerAt(cursor) < 100) {
              return;
            }
            firstTurn = false;
            selectPlayerAtCursor();
            return;
          }
          if (!pathSquares.contains(cursor) && actionMode2 != 6 && actionMode2 != 15 && actionMode2 != 17 && actionMode2 != 33) {
            break;
          }
          // In modes 17 and 33 the range is measured from the drag start
          Point savedSquare = null;
          if (actionMode2 == 17 || actionMode2 == 33) {
            savedSquare = ballCarrierSquare;
            ballCarrierSquare = dragStart;
          }
          if (!compact) {
            if ((actionMode2 == 6 || actionMode2 == 15 || actionMode2 == 17 || actionMode2 == 33) && !isBlocked && (cellDistance(ballCarrierSquare, cursor) >= 420
                || blockedMid && cellDistance(ballCarrierSquare, cursor) >= 224 || blockedFar && cellDistance(ballCarrierSquare, cursor) >= 329 || blockedNear && cellDistance(ballCarrierSquare, cursor) >= 119)) {
              if (actionMode2 == 17 || actionMode2 == 33) {
                ballCarrierSquare = savedSquare;
              }
              return;
            }
          } else if ((actionMode2 == 6 || actionMode2 == 15 || actionMode2 == 17 || actionMode2 == 33) && !isBlocked && (cellDistance(ballCarrierSquare, cursor) >= 279
              || blockedMid && cellDistance(ballCarrierSquare, cursor) >= 148 || blockedFar && cellDistance(ballCarrierSquare, cursor) >= 219 || blockedNear && cellDistance(ballCarrierSquare, cursor) >= 79)) {
            if (actionMode2 == 17 || actionMode2 == 33) {
              ballCarrierSquare = savedSquare;
            }
            return;
          }
          if (actionMode2 == 17 || actionMode2 == 33) {
            ballCarrierSquare = savedSquare;
          }
          if (actionMode2 == 3 && getPlayerAt(cursor) != -1) {
            return;
          }
          if (actionMode2 != 4 && actionMode2 != 18 || getPlayerAt(cursor) >= 0) {
            if (actionMode2 == 16 && getPlayerAt(cursor) < 0) {
              return;
            }
            if (actionMode2 == 18) {
              if (dieA == -1) {
                dieA = getPlayerAt(cursor);
                highlightPlayer(dieA);
                repaint();
                break;
              }
              dieB = getPlayerAt(cursor);
              highlightPlayer(dieB);
              firePropertyChange("SELECTED_ACTION_SQUARE", dieA, dieB);
              break;
            }
            int x = cursor.x;
            int y = cursor.y;
            if (actionMode2 == 6 || actionMode2 == 15 || actionMode2 == 17 || actionMode2 == 33) {
              if (actionMode2 != 17 && actionMode2 != 33) {
                dragStart.setLocation(ballCarrierSquare.x, ballCarrierSquare.y);
              }
              dragEnd.setLocation(x, y);
            }
            if (x == y) {
              y = -1;
            }
            firePropertyChange("SELECTED_ACTION_SQUARE", x, y);
            break;
          }
          return;
        }
      }//end switch
    }
  }//handleSquareClick

  public void mouseDragged(MouseEvent e) {
    if (dragging) {
      Point p = new Point(e.getX(), e.getY());
      Point oldDragEnd2 = dragEnd2;
      if (isOnBoard(pixelToSquare(p))) {
        dragEnd2 = pixelToSquare(p);
        Rectangle bounds = getSquareBounds(dragEnd2);
        dragEnd2 = new Point(bounds.x + cellWidth, bounds.y + cellWidth);
      } else {
        dragEnd2 = null;
      }
      if (oldDragEnd2 == null || (dragEnd2 != null && !oldDragEnd2.equals(dragEnd2) && isOnBoard(pixelToSquare(p)))) {
        repaint();
      }
    } else if (actionMode2 != 1) {
      Point p = new Point(e.getX(), e.getY());
      setAnchorPoint(p);
      Point oldCursor = cursor;
      updateHoverFromPixel(p);
      Graphics g3 = getGraphics();
      paintSquareHighlight(g3, oldCursor);
      paintCursorHighlight(g3);
      g3.dispose();
    }

    switch (actionMode2) {
      case 1 : {
        updateDraggedPlayerPosition(e);

        break;
      }
    }//end switch
  }//mouseDragged

  /** Try to select the player under the cursor */
  private void trySelectTarget() {
    int selected = getPlayerAt(cursor);
    // In mode 0, players of the team other than selectingTeam, end-zone players
    // and statuses other than 0 or 4 are refused.
    if (actionMode == 0) {
      if (selectingTeam == 1 && selected > 0 && selected >= 100) {
        return;
      } else if (selectingTeam == 2 && selected > 0 && selected < 100) {
        return;
      }
      if (isPlayerInEndZone(selected)) {
        return;
      } else if (getPlayerStatus(selected) != 0 && getPlayerStatus(selected) != 4) {
        return;
      }
    } else if (actionMode == 5) {
      if (!isInsideField(cursor)) {
        return;
      }
      if (actingTeam == 1 && selected > 0 && getPlayerAt(cursor) >= 100) {
        return;
      } else if (actingTeam == 2 && selected > 0 && getPlayerAt(cursor) < 100) {
        return;
      }
      if (getPlayerStatus(selected) != 0 && getPlayerStatus(selected) != 4 && getPlayerStatus(selected) != 5 && getPlayerStatus(selected) != 3) {
        return;
      }
      if (movedPlayerIds.contains(Integer.toString(selected))) {
        return;
      } else {
        mouseLocation.setLocation(cursor);
      }
    }
    if (selectPlayerAtCursor()) {
      updatePhase(1);
    }
  }//TrySelectTarget

  /**
   * Return true if player is in end zone
   * @param selectedId the id of the player being tested
   */
  private boolean isPlayerInEndZone(int selectedId) {
    boolean isEndZone = false;
    Point p = getSlotPoint(selectedId);
    if ((p.x < 2 || p.x > 27) && p.y < 15 && p.y > 7) {
      isEndZone = true;
    }
    return isEndZone;
  }//isPlayerInEndZone

  /** The square form of isPlayerInEndZone */
  private boolean isInEndZone(Point p) {
    return (p.x < 2 || p.x > 27) && p.y < 15 && p.y > 7;
  }//isInEndZone

  /** Set the highlight flag (column 4) of a player and redraw */
  private void highlightPlayer(int id) {
    setStatusFlag4(id);
    repaint();
  }//highlightPlayer

  /**
   * Select player at cursor
   * @return true if the selection was successful
   */
  private boolean selectPlayerAtCursor() {
    //Do not allow selection of a player in the end zone
    if (isInEndZone(cursor) || (cursor.equals(ballPos) && ballHolderId == -1 && !(actionMode == 5))) {
      return false;
    } else {
      int oldSelectedPlayer = activePlayerId;
      activePlayerId = boardGrid[cursor.x][cursor.y];
      if (oldSelectedPlayer == activePlayerId) {
        clearSelection();
        return true;
      } else if (activePlayerId >= 100) {
        if (teamTwoPlayers[activePlayerId - 100][1] == 2) {
          activePlayerId = oldSelectedPlayer;
          return false;
        }
      } else if (activePlayerId >= 0 && teamOnePlayers[activePlayerId][1] == 2) {
        activePlayerId = oldSelectedPlayer;
        return false;
      }
      ballCarrierSquare.setLocation(cursor);

      cycleStatus(oldSelectedPlayer);
      cycleStatus(activePlayerId);
      repaint();
      firePropertyChange("SELECTED_PLAYER", oldSelectedPlayer, activePlayerId);
      return true;
    }
  }//selectPlayerAtCursor

  /**
   * Select player at a point
   * @param basePoint the square of the player to select
   * @return true if the selection was successful
   */
  private boolean selectPlayerAtSquare(Point basePoint) {
    //Do not allow selection of a player in the end zone
    if (isInEndZone(basePoint) || cursor.equals(basePoint)) {
      return false;
    } else {
      int oldSelectedPlayer = activePlayerId;
      activePlayerId = boardGrid[basePoint.x][basePoint.y];
      if (oldSelectedPlayer == activePlayerId) {
        clearSelection();
        return true;
      } else if (activePlayerId >= 100) {
        if (teamTwoPlayers[activePlayerId - 100][1] == 2) {
          activePlayerId = -1;
          return false;
        }
      } else if (teamOnePlayers[activePlayerId][1] == 2) {
        activePlayerId = -1;
        return false;
      }
      ballCarrierSquare.setLocation(basePoint);

      cycleStatus(oldSelectedPlayer);
      cycleStatus(activePlayerId);

      repaint();
      firePropertyChange("SELECTED_PLAYER", oldSelectedPlayer, activePlayerId);
      return true;
    }
  }//selectPlayerAtSquare

  /**
   * Select a player
   * @param id The id of the player being selected
   * @return 0 on success or deselection, -1 if the id is out of range or the player cannot be selected
   */
  public int selectPlayerById(int id) {
    if (id < 0 || id > 119) {
      return -1;
    }
    int oldSelectedPlayer = activePlayerId;
    if (oldSelectedPlayer == id) {
      clearSelection();
      return 0;
    }
    activePlayerId = id;
    if (activePlayerId >= 100) {
      if (teamTwoPlayers[activePlayerId - 100][1] == 2) {
        activePlayerId = -1;
        return -1;
      }
    } else if (teamOnePlayers[activePlayerId][1] == 2) {
      activePlayerId = -1;
      return -1;
    }
    ballCarrierSquare.setLocation(getSlotPoint(activePlayerId));

    cycleStatus(oldSelectedPlayer);
    cycleStatus(activePlayerId);

    repaint();
    return 0;
  }//selectPlayerById

  /** Deselect any selected player */
  public void clearSelection() {
    int oldSelectedPlayer = activePlayerId;
    activePlayerId = -1;
    ballCarrierSquare.setLocation(new Point(-1, -1));
    cycleStatus(oldSelectedPlayer);
    pathSquares.clear();
    repaint();
    firePropertyChange("SELECTED_PLAYER", oldSelectedPlayer, activePlayerId);
  }//clearSelection

  /** Deselect any selected player without notifying listeners */
  public void clearSelectionSilently() {
    int oldSelectedPlayer = activePlayerId;
    activePlayerId = -1;
    ballCarrierSquare.setLocation(new Point(-1, -1));
    cycleStatus(oldSelectedPlayer);
    pathSquares.clear();
    repaint();
  }//clearSelectionSilently

  /** Drag a selected player to a new position */
  private void updateDraggedPlayerPosition(MouseEvent e) {
    Point p = new Point(e.getX(), e.getY());
    setAnchorPoint(p);
    Point oldCursor = cursor;
    updateHoverFromPixel(p);
    if (isOnBoard(cursor)) {
      if (activePlayerId >= 100) {
        teamTwoPlayers[activePlayerId - 100][2] = cursor.x;
        teamTwoPlayers[activePlayerId - 100][3] = cursor.y;
      } else if (activePlayerId < 0 || activePlayerId > 19) {
        return;
      } else {
        teamOnePlayers[activePlayerId][2] = cursor.x;
        teamOnePlayers[activePlayerId][3] = cursor.y;
      }
      if (!oldCursor.equals(cursor)) {
        repaint();
      }
    }
  }//updateDraggedPlayerPosition

  /**
   * Return a mirror of the point parameter
   * @param p the point to be mirrored
   * @return mirror point
   */
  public Point mirrorPoint(Point p) {
    if (p.x == -1 && p.y == -1) {
      return p;
    }
    if (p.x <= 14) {
      p.x = 15 + (14 - p.x);
    } else {
      p.x = 14 - (p.x - 15);
    }
    return p;
  }//mirrorPoint

  /** Commit the move if the target square is allowed.
   * Otherwise return the player to its source square.
   */
  private void commitPlayerMove() {
    updatePhase(0);
    if (isOnBoard(cursor) && !(actionMode == 0 && boardGrid[cursor.x][cursor.y] != -1) && !((cursor.x < 2 || cursor.x > 27) && !(cursor.y >= 0 && cursor.y <= 7)) && !(actionMode == 5 && distance(mouseLocation, cursor) > difficulty) && !(actionMode == 5 && boardGrid[cursor.x][cursor.y] != -1 && boardGrid[cursor.x][cursor.y] != 99)) {
      boardGrid[ballCarrierSquare.x][ballCarrierSquare.y] = -1;
      boardGrid[cursor.x][cursor.y] = activePlayerId;
      StringBuffer sb = new StringBuffer();
      sb.append(getHoveredPlayer());
      sb.append(" moved (SP)");
      sb.append(" to ( ");
      sb.append(cursor.x);
      sb.append(", ");
      sb.append(cursor.y);
      sb.append(" )");
      logMessage = sb.toString();
      SwingUtilities.invokeLater(new LogEntryEvent());
      Point mirrorPoint = mirrorPoint((Point) cursor.clone());
      String teamString = Integer.toString(getHoveredPlayer() + 100);
      teamString += ":";
      String locString = Integer.toString(mirrorPoint.x);
      locString += ":";
      locString += Integer.toString(mirrorPoint.y);
      firePropertyChange("PLAYER_SET_AT_SQUARE", "1", teamString += locString);
      if (actionMode == 5) {
        movedPlayerIds.addElement(Integer.toString(getHoveredPlayer()));
        setStatusFlag4(getHoveredPlayer());
      }
    } else {
      if (activePlayerId >= 100) {
        teamTwoPlayers[activePlayerId - 100][2] = ballCarrierSquare.x;
        teamTwoPlayers[activePlayerId - 100][3] = ballCarrierSquare.y;
      } else {
        teamOnePlayers[activePlayerId][2] = ballCarrierSquare.x;
        teamOnePlayers[activePlayerId][3] = ballCarrierSquare.y;
      }
      repaint();
    }
    clearSelection();
  }//commitPlayerMove

  /** Draw sprites */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (boardImage == null) {
      int w;
      int h;
      if (compact) {
        w = 601;
        h = 301;
        boardImage = createImage(w, h);
      } else {
        w = 902;
        h = 452;
      }
      boardImage = createImage(w, h);
      boardGraphics = (Graphics2D) boardImage.getGraphics();
      boardGraphics.getColor();
      boardGraphics.setColor(PlayerPanel.borderColor);
      boardGraphics.fillRect(0, 0, w, h);
      boardGraphics.dispose();
    }
    if (boardIcon != null) {
      boardGraphics = (Graphics2D) boardImage.getGraphics();
      boardIcon.paintIcon(this, boardGraphics, 0, 0);
      drawBanners(boardGraphics);
      if (allowDrag) {
        drawSideIcons(boardGraphics);
      }
      boardIcon = null;
      boardGraphics.dispose();
    }
    if (boardImage != null) {
      g.drawImage(boardImage, 0, 0, null, null);
    }
    if (isConfirmed() && crowdMembers != null) {
      Enumeration e = crowdMembers.elements();
      while (e.hasMoreElements()) {
        paintDashedOutline(g, (Point) e.nextElement(), Color.cyan);
      }
    }
    if (!markedRects.isEmpty()) {
      Enumeration e = markedRects.elements();
      int i = 0;
      while (e.hasMoreElements()) {
        drawHighlight(g, (Rectangle) e.nextElement(), i);
        i++;
      }
    }
    if (!animating) {
      drawPlayers(g);
      //Ball
      if (!getSlotPoint(getSelectedPlayer()).equals(ballPos)) {
        drawBallAt(g, ballPos, 0);
      }
      if (dragOrigin != null) {
        drawBombAt(g, dragOrigin);
      }
    }
    if (actionMode2 == 17 && actionMode == 2) {
      drawHints(g, dragStart, actionMode2);
    } else if (((actionMode2 == 11 && activePlayerId == -1) || (actionMode2 == 19 && activePlayerId == -1) || activePlayerId != -1 || actionMode2 == 12 || actionMode2 == 14 || actionMode2 == 13) && actionMode == 2) {
      drawHints(g, ballCarrierSquare, actionMode2);
    } else if (actionMode2 == 31) {
      drawHints(g, null, 31);
    } else if (actionMode2 == 32) {
      drawHints(g, null, 32);
    }
    drawDots(g);
    if (animating) {
      drawPieces(g);
      //Ball
      if (!getSlotPoint(getSelectedPlayer()).equals(ballPos)) {
        drawBallAt(g, ballPos, 0);
      }
      if (dragOrigin != null) {
        drawBombAt(g, dragOrigin);
      }
    }
    if (ballSquare != null && isInsideField(ballSquare)) {
      paintDashedOutline(g, ballSquare, Color.cyan);
    }
    if (dragging) {
      if (dragOrigin2 != null && dragEnd2 != null) {
        if (!compact) {
          drawWidePath(g, dragOrigin2, dragEnd2);
        } else {
          drawNarrowPath(g, dragOrigin2, dragEnd2);
        }
      }
    }
    if (playingSounds) {
      g.setColor(Color.white);
      g.setFont(Rules.smallFont);
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.drawString(formatCursorPosition(), 60, 15);
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    if (!playerRowsB.isEmpty()) {
      Enumeration e = playerRowsB.elements();
      int i = 0;
      while (e.hasMoreElements()) {
        drawMarker(g, (Rectangle) e.nextElement(), i + 1, Color.orange);
        i++;
      }
    }
    paintCursorHighlight(g);
  }//paintComponent

  /**
   * Return the cursor position as a string
   */
  public String formatCursorPosition() {
    String string = new String("");
    string = string.concat("( ");
    string = string.concat(Integer.toString(cursor.x));
    string = string.concat(", ");
    string = string.concat(Integer.toString(cursor.y));
    string = string.concat(" )");

    return string;
  }//formatCursorPosition

  /**
   * Paint a square under the normalized cursor location
   * @param g Color and Mode context
   */
  private void paintCursorHighlight(Graphics g) {
    paintSquareHighlight(g, null);
  }//paintCursorHighlight

  /**
   * Paint a square under the normalized cursor location, or at the given square
   * @param g Color and Mode context
   * @param hoverSquare the square to paint, null for the cursor square
   */
  private void paintSquareHighlight(Graphics g, Point hoverSquare) {
    if (activePlayerId != -1) {
      if (!pathSquares.contains(hoverSquare == null ? cursor : hoverSquare) && actionMode2 != 6 && actionMode2 != 15 && actionMode2 != 17 && actionMode2 != 33) {
        return;
      }
      if (actionMode2 == 6) {
        drawPath(g, ballCarrierSquare, cursor, false);
      }
    }
    if (hoverSquare == null) {
      if (actionMode2 == 17 || actionMode2 == 33) {
        drawPath(g, dragStart, cursor, false);
      }
      if (actionMode == 2 && !isInsideField(cursor)) {
        return;
      } else if (!isOnBoard(cursor)) {
        return;
      }
    } else {
      if (actionMode == 2 && !isInsideField(hoverSquare)) {
        return;
      } else if (!isOnBoard(hoverSquare)) {
        return;
      }
    }
    Color xOR = Rules.xorColor;
    Color oldColor = g.getColor();
    g.setColor(Rules.highlightColor);
    g.setXORMode(xOR);
    Rectangle b = null;
    if (hoverSquare == null) {
      b = getSquareBounds(cursor);
    } else {
      b = getSquareBounds(hoverSquare);
    }
    g.fillRect(b.x, b.y, b.width, b.height);
    g.setColor(oldColor);
    g.setPaintMode();
  }//paintSquareHighlight

  /**
   * Paint an xor square at a board square
   * @param g2 Color and Mode context
   * @param bpanelSquare The square on the board
   */
  private void paintXorSquare(Graphics g2, Point bpanelSquare) {
    Color xOR = Rules.xorColor;
    Color oldColor = g2.getColor();
    g2.setColor(Rules.highlightColor);
    g2.setXORMode(xOR);
    Rectangle b = getSquareBounds(bpanelSquare);
    g2.fillRect(b.x, b.y, b.width, b.height);
    g2.setColor(oldColor);
    g2.setPaintMode();
  }//paintXorSquare

  /**
   * Paint a half transparent overlay on a square
   * @param g2 The graphics to paint in
   * @param square The board square to paint
   * @param type selects the overlay colour; type 4 is not recorded in the painted squares
   */
  private void paintSquareOverlay(Graphics g2, Point square, int type) {
    Color sqColor = Color.black;
    switch (type) {
      case 0 : {
        sqColor = Rules.moveColor;

        break;
      }
      case 1 : {
        sqColor = Rules.attackColor;

        break;
      }
      case 2 : {
        sqColor = Rules.passColor;

        break;
      }
      case 3 : {
        sqColor = Rules.handoffColor;

        break;
      }
      case 4 : {
        sqColor = Rules.cancelColor;

        break;
      }
    }//end switch

    Graphics2D g2d = (Graphics2D) g2;
    Color oldColor = g2.getColor();
    g2.setColor(sqColor);
    //  Set half transparent mode
    Composite oldComposite = g2d.getComposite();
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    Rectangle b = getSquareBounds(square);
    g2.fillRect(b.x, b.y, b.width, b.height);
    if (!pathSquares.contains(square) && type != 4) {
      pathSquares.addElement(square.clone());
    }
    //Reset opacity to default mode
    g2d.setComposite(oldComposite);
    g2.setColor(oldColor);
  }//paintSquareOverlay

  /**
   * Paint an xor square at a board square
   * @param g2 Color and Mode context
   * @param bpanelSquare The square on the board
   */
  private void paintHighlightedSquare(Graphics g2, Point bpanelSquare, Color color, Color xorColor) {
    Color oldColor = g2.getColor();
    g2.setColor(color);
    g2.setXORMode(xorColor);
    Rectangle b = getSquareBounds(bpanelSquare);
    g2.fillRect(b.x, b.y, b.width, b.height);
    if (!pathSquares.contains(bpanelSquare)) {
      pathSquares.addElement(bpanelSquare.clone());
    }
    g2.setColor(oldColor);
    g2.setPaintMode();
  }//paintHighlightedSquare

  /**
   * Draw a dashed square outline
   * @param g The graphics context
   * @param square The location for the square
   * @param color A color to be passed to setColor
   */
  private void paintDashedOutline(Graphics g, Point square, Color color) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g2d.getColor();
    float phase[] = {5, 1};
    BasicStroke dashed = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, phase, 0.0f);
    Stroke old = g2d.getStroke();
    g2d.setStroke(dashed);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setColor(color);
    Rectangle b = getSquareBounds(square);
    g2d.drawRoundRect(b.x + 1, b.y + 1, b.width - 3, b.height - 3, 5, 5);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2d.setStroke(old);
    g2d.setColor(oldColor);
  }

   /**
    Angle in degrees (0 to 360) of the line from p1 to p2, with the
    screen's y axis pointing down.
    */
   private int angleBetween(Point p1, Point p2)
   {
      int angle = 0;
      boolean xPos = true, yPos = true;
      int end = 0;
      double yChange = 0.0, xChange = 0.0;
      double pi = 3.141592653589793;

      yChange = p2.y - p1.y;
      if (yChange < 0.0)
      {
         yChange = - yChange;
         yPos = false;
      }

      xChange = p2.x - p1.x;
      if (xChange < 0.0)
      {
         xChange = - xChange;
         xPos = false;
      }

      // quadrant of the target relative to the start
      if (xPos)
      {
         if (yPos)
         {
            end = 2;  
         }
         else
         {
            end = 1;  
         }
      }
      else 
      {
         if (yPos)
         {
            end = 3;  
         }
         else
         {
            end = 4;  
         }
      }

      angle = (int)(Math.atan(yChange / xChange) * (180.0 / pi));
      switch (end)
      {
         case 2:  
            angle = 360 - angle;
            break;
         case 3:  
            angle += 180;
            break;
         case 4:  
            angle = 180 - angle;
            break;
         default:
            break;
      }
      return angle;
   }

   public boolean addDot(Point location)
   {
      if ((getPlayerAt(location) >= 0) &&
       (location.x >= 2) && (location.x <= 27))
      {
         if (!dots.contains(location))
         {
            dots.addElement(location);
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   public boolean removeDot(Point location)
   {
      return (dots.removeElement(location));
   }

   private void drawDots(Graphics g)
   {
      Enumeration e = dots.elements();
      while (e.hasMoreElements())
      {
         drawHints(g, (Point)(e.nextElement()), 5);
      }
   }

   private void drawJumpTargets(Graphics g, Point playerLocation)
   {
      int curPlayerNum = getPlayerAt(playerLocation);
      Rectangle bounds = null;
      Point playerOrigin = null;
      Point targetOrigin = null;
      Point target = null;
      boolean activeTeamIsTwo = false;
      int distance = 0;

      if (curPlayerNum < 0)
      {
         return;
      }

      bounds = getSquareBounds(playerLocation);
      playerOrigin = new Point(bounds.x, bounds.y);
      targetOrigin = new Point(-1, -1);

      if (curPlayerNum >= 100)
      {
         activeTeamIsTwo = true;
      }

      target = new Point(-1, -1);
      for (int row = 0; row < 20; row++)
      {
         if (activeTeamIsTwo)
         {
            if ((teamTwoPlayers[row][0] == -1) ||
                (teamTwoPlayers[row][1] == 1) ||
                (teamTwoPlayers[row][1] == 2))
            {
               continue;
            }
            target.setLocation(teamTwoPlayers[row][2],
               teamTwoPlayers[row][3]);
         }
         else 
         {
            if ((teamOnePlayers[row][0] == -1) ||
                (teamOnePlayers[row][1] == 1) ||
                (teamOnePlayers[row][1] == 2))
            {
               continue;
            }
            target.setLocation(teamOnePlayers[row][2],
               teamOnePlayers[row][3]);
         }
         if (!playerLocation.equals(target) && isInsideField(target))
         {
            bounds = getSquareBounds(target);
            targetOrigin.setLocation(bounds.x, bounds.y);
            distance = gap(playerOrigin, targetOrigin);

            // pixel distance bands differ with the board's scale
            if (!compact)
            {
               if ((distance < 119) && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 0);
               }
               else if ((distance < 224) && (!blockedNear)
                  && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 1);
               }
               else if ((distance < 329) && (!blockedNear)
                  && !blockedMid && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 2);
               }
               else if (((distance < 420) && (!blockedNear)
                 && (!blockedMid) && (!blockedFar)) || (isBlocked))
               {
                  paintSquareOverlay(g, target, 3);
               }
            }
            else
            {
               if ((distance < 79) && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 0);
               }
               else if ((distance < 148) && (!blockedNear)
                  && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 1);
               }
               else if ((distance < 219) && (!blockedNear)
                  && (!blockedMid) && (!isBlocked))
               {
                  paintSquareOverlay(g, target, 2);
               }
               else if (((distance < 279) && (!blockedNear)
                    && (!blockedMid) && (!blockedFar)) || isBlocked)
               {
                  paintSquareOverlay(g, target, 3);
               }
            }

         }
      }
   }


   private void drawPath(Graphics g, Point startSquare, Point endSquare,
      boolean continuous)
   {
      boolean activeTeamIsTwo = false;
      Rectangle startBounds = null;
      Rectangle endBounds = null;
      Point start = null;
      Point end = null;
      Point corner1 = null;
      Point corner2 = null;
      Point corner3 = null;
      Point corner4 = null;
      int direction = 0;
      Point testPoint = null; 
      Rectangle2D cell = null;
      int playerNum = 0;
      int mul = 0;

      if (!isInsideField(endSquare) || isBlocked)
      {
         return;
      }

      if (continuous)
      {
         pathSquares.clear();
      }

      startBounds = getSquareBounds(startSquare);
      endBounds = getSquareBounds(endSquare);
      playerNum = getPlayerAt(startSquare);

      start = new Point(startBounds.x, startBounds.y);
      end = new Point(endBounds.x, endBounds.y);
      corner1 = new Point();
      corner2 = new Point();
      corner3 = new Point();
      corner4 = new Point();

      start.x += cellWidth;
      start.y += cellWidth;
      end.x += cellWidth;
      end.y += cellWidth;

      direction = angleBetween(start, end);

      mul = 0;
      if (!compact)
      {
         mul = 24; 
      }
      else
      {
         mul = 14; 
      }

      // two side lines parallel to the path give it a width
      if ((direction > 157.5) && (direction < 202.5))
      {
         corner1.x = start.x + (-1 * cellSize);
         corner1.y = start.y + mul; 
         corner2.x = end.x + cellSize;
         corner2.y = end.y + mul; 
         corner3.x = start.x + (-1 * cellSize);
         corner3.y = start.y + -mul; 
         corner4.x = end.x + cellSize;
         corner4.y = end.y + -mul; 
      }
      else if ((direction > 67.5) && (direction < 112.5))
      {
         corner1.x = start.x + mul;
         corner1.y = start.y + -cellSize;
         corner2.x = end.x + mul;
         corner2.y = end.y + cellSize;
         corner3.x = start.x + -mul;
         corner3.y = start.y + -cellSize;
         corner4.x = end.x + -mul;
         corner4.y = end.y + cellSize;
      }
      else if ((direction > 247.5) && (direction < 292.5))
      {
         corner1.x = start.x + mul;
         corner1.y = start.y + cellSize;
         corner2.x = end.x + mul;
         corner2.y = end.y + -cellSize;
         corner3.x = start.x + -mul;
         corner3.y = start.y + cellSize;
         corner4.x = end.x + -mul;
         corner4.y = end.y + -cellSize;
      }
      else if (((direction > 22.5) && (direction < 67.5))
         || ((direction > 202.5) && (direction < 247.5)))
      {
         corner1.x = start.x + -cellHeight;
         corner1.y = start.y + -cellHeight;
         corner2.x = end.x + -cellHeight;
         corner2.y = end.y + -cellHeight;
         corner3.x = start.x + cellWidth;
         corner3.y = start.y + cellWidth;
         corner4.x = end.x + cellWidth;
         corner4.y = end.y + cellWidth;

      }
      else if (((direction > 292.5) && (direction < 337.5))
         || ((direction > 112.5) && (direction < 157.5)))
      {
         corner1.x = start.x + cellWidth;
         corner1.y = start.y + -cellHeight;
         corner2.x = end.x + cellWidth;
         corner2.y = end.y + -cellHeight;
         corner3.x = start.x + -cellHeight;
         corner3.y = start.y + cellWidth;
         corner4.x = end.x + -cellHeight;
         corner4.y = end.y + cellWidth;

      }
      else if ((direction < 22.5) || (direction > 337.5))
      {
         corner1.x = start.x + cellSize;
         corner1.y = start.y + mul; 
         corner2.x = end.x + -cellSize;
         corner2.y = end.y + mul; 
         corner3.x = start.x + cellSize;
         corner3.y = start.y + -mul; 
         corner4.x = end.x + -cellSize;
         corner4.y = end.y + -mul; 
      }

      if (playerNum >= 100)
      {
         activeTeamIsTwo = true;
      }

      testPoint = new Point();
      cell = new Rectangle();
      firstTurn = false;

      // mark every standing opponent whose square the path crosses
      for (int row = 0; row < 20; row++)
      {
         if (activeTeamIsTwo)
         {
            if ((teamOnePlayers[row][0] == -1) ||
                (teamOnePlayers[row][1] == 1)
             || (teamOnePlayers[row][1] == 2) ||
                (teamOnePlayers[row][1] == 6))
            {
               continue;
            }
            testPoint.x = teamOnePlayers[row][2];
            testPoint.y = teamOnePlayers[row][3];
         }
         else 
         {
            if ((teamTwoPlayers[row][0] == -1) ||
                (teamTwoPlayers[row][1] == 1)
             || (teamTwoPlayers[row][1] == 2) ||
                (teamTwoPlayers[row][1] == 6)
             )
            {
               continue;
            }
            testPoint.x = teamTwoPlayers[row][2];
            testPoint.y = teamTwoPlayers[row][3];
         }

         if (isInsideField(testPoint) && (!endSquare.equals(testPoint)))
         {
            cell = getSquareBounds((Point)testPoint);
            if (cell.intersectsLine(start.x, start.y, end.x, end.y)
             || cell.intersectsLine(corner1.x, corner1.y,
                                 corner2.x, corner2.y)
             || cell.intersectsLine(corner3.x, corner3.y,
                                 corner4.x, corner4.y)
)
            {
               if (!continuous)
               {
                  paintSquareOverlay(g, (Point)testPoint, 4);
                  firstTurn = true;

               }
               else
               {
                  paintHighlightedSquare
                  (g, (Point)testPoint, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
               }
            }
         }
      }

      if (continuous)
      {
         return;
      }
              
      if (clickEnabled)
      {
         if (!compact)
         {
            drawWidePath(g, start, end);
         }
         else
         {
            drawNarrowPath(g, start, end);
         }
      }
   }

   private void drawHints(Graphics g, Point location, int state1)
   {
      int rangeA = 2;
      int rangeB = -1;
      int state = -1;
      Point nextSquare = new Point(-1, -1);
      int relToCurSq = 0;
      int playerNum = 0;
      int playerStat = 0;

      state = state1;

      if (state1 == 31)
      {
         drawNeighbors(g);
         return;
      }
      else if (state1 == 32)
      {
         drawEdgeRow(g);
         return;
      }
      else if ((state1 == 6) || (state1 == 17))
      {
         drawJumpTargets(g, location);
         return;
      }

      if (state1 == 15)
      {
         if (clickEnabled)
         {
            if ((cursor.x <= 1) || (cursor.y >= 15) || (cursor.x >= 28))
            {
               ;
            }
            else
            {
               Rectangle startBounds = getSquareBounds(dragStart);
               Rectangle endBounds = getSquareBounds(cursor);
               Point start = null;
               Point end = null;

               start = new Point();
               end = new Point();

               start.x = startBounds.x + cellWidth;
               start.y = startBounds.y + cellWidth;
               end.x = endBounds.x + cellWidth;
               end.y = endBounds.y + cellWidth;

               if (!compact)
               {
                  drawWidePath(g, start, end);
               }
               else
               {
                  drawNarrowPath(g, start, end);
               }

            }
         }
      }

      if (actionMode2 == 13)
      {
         drawPath(g, dragStart, dragEnd, true);
         return;
      }

      if (state1 == 11)
      {
         autoMove(g, actionPoint, ballHolder);
         return;
      }
      else if ((state1 == 19) && (!eventLog.isEmpty()))
      {
         int eventLogSize = eventLog.size();

         actionPoint = (Point)(eventLog.elementAt(eventLogSize - 1));
         ballHolder = diceValues[eventLogSize - 1];
         autoMove(g, actionPoint, ballHolder);
         return;
      }
      else if ((state1 == 12) || (state1 == 14))
      {
         drawSelection(g);
         return;
      }

         playerNum = getPlayerAt(location);

         // state 8 reaches two squares out instead of one
         if (state1 == 8)
         {
            rangeA = 3;
            rangeB = -2;
         }

         nextSquare = new Point(-1, -1);

         for (int row = rangeB; row < rangeA; row++)
         {
            for (int col = rangeB; col < rangeA; col++)
            {
               nextSquare.x = location.x + row;
               nextSquare.y = location.y + col;
               if ((nextSquare.equals(location))
                || (nextSquare.x <= 1) || (nextSquare.x >= 28)
                || (nextSquare.y <= -1) || (nextSquare.y >= 15))
               {
                  continue;
               }

               relToCurSq = getSquareRelation(playerNum, nextSquare);

               switch (state)
               {
                  case 3:
                  case 8:
                     if (((relToCurSq == -1) || (relToCurSq == 99)) &&
                         ((!confirmed) ||
                          (hasThreatWithin(nextSquare, downs))))
                     {
                        paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                     }
                     break;
                  case 4:
                  case 16:
                     if (relToCurSq == 1)
                     {
                        playerStat = getPlayerStatus(getPlayerAt
                                                     (nextSquare));
                        if ((playerStat != 1)
                         && (playerStat != 2))
                        {
                           paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                        }
                     }
                     break;
                  case 5:
                     if ((relToCurSq != -1) && (relToCurSq != 99))
                     {
                        if ((relToCurSq == 1))
                        {
                           playerStat = getPlayerStatus(getPlayerAt
                                                        (nextSquare));
                           if ((playerStat != 1)
                            && (playerStat != 2))
                           {
                              paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                           }
                        }
                     }
                     else 
                     {
                        paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                     }
                     break;
                  case 7:
                     if (relToCurSq == 0)
                     {
                        paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                     }
                     break;
                  case 9:
                     if ((relToCurSq != -1) && (relToCurSq != 99))
                     {
                        if ((relToCurSq == 1))
                        {
                           playerStat = getPlayerStatus(getPlayerAt
                                                        (nextSquare));
                           if ((playerStat == 1)
                            || (playerStat == 2))
                           {
                              paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                           }
                        }
                     }
                     else 
                     {
                        paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                     }
                     break;
                  case 18:
                     if (relToCurSq == 1)
                     {
                        int assignPlayer =
                        getPlayerAt
                             (nextSquare);
                        playerStat = getPlayerStatus(assignPlayer);

                        if ((assignPlayer != dieA)
                         && (assignPlayer != dieB)
                         && (playerStat != 1)
                         && (playerStat != 2))
                        {
                           if ((dieA == -1)
                            || (distance(nextSquare,
                                         getSlotPoint(dieA)) <= 1))
                           {
                              paintHighlightedSquare(g, nextSquare,
                                                    HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                           }
                        }
                    
                     }
                     break;
                  case 30:
                     // only squares in a straight line, not diagonals
                     if ((Math.abs(location.x - nextSquare.x)) == 0 &&
                         (Math.abs(location.y - nextSquare.y)) != 0
                      || (Math.abs(location.x - nextSquare.x)) != 0
                         && (Math.abs(location.y - nextSquare.y)) == 0
)
                     {
                        paintHighlightedSquare(g, nextSquare, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
                     }
                     break;
                  default:
                     break;
               }
            }
         }
   }

   private void drawNeighbors(Graphics g)
   {
      Point nextSq = new Point(-1, -1);

                 
      if (!isInsideField(cursor))
      {
         return;
      }

      nextSq.setLocation(cursor);

      for (int x = -1; x < 2; x++)
      {
         for (int y = -1; y < 2; y++)
         {
            nextSq.x = cursor.x + x;
            nextSq.y = cursor.y + y;
            if ((nextSq.equals(cursor)) || !isInsideField(nextSq))
            {
               continue;
            }

            paintSquareOverlay(g, nextSq, 4);
      }
   }


	}

   private void drawEdgeRow(Graphics g)
   {
      int x = 0;
      int x2 = 0;
      int y = 0;
      Point nextSq = null;
      Point nextSq2 = null;
      int inc = 1;

      if (!isInsideField(cursor))
      {
         return;
      }

      if (((cursor.y != 0) && (cursor.y != 14)) || (cursor.x < 2)
          || (cursor.x > 27))
      {
         return;
      }

      x = cursor.x;
      x2 = cursor.x + 1;
      if (x2 == 28)
      {
         x2 = 26;
      }
      y = cursor.y;
      inc = 1;

      if (cursor.y != 0)
      {
         inc = -1;
      }

      nextSq = new Point();
      nextSq2 = new Point();

      for (int a = 0; a < 5; a++)
      {
         nextSq.setLocation(x, y);
         nextSq2.setLocation(x2, y);
         paintSquareOverlay(g, nextSq, 4);
         paintSquareOverlay(g, nextSq2, 4);
         y += inc;
      }

   }

   private void autoMove(Graphics g, Point fromSquare, int markNum)
   {
      Point topSq = new Point(-1, -1);
      Point mainSq = new Point(-1, -1);
      Point bottomSq = new Point(-1, -1);
      boolean tips = false;
      boolean norm = false;
      boolean back = false;
      boolean tipSame = false;
      boolean normSame = false;
      boolean backSame = false;

      // the three candidate squares for each of the eight directions
      switch (ballHolder)
      {
         case 1:
            topSq.setLocation(fromSquare.x + 1, fromSquare.y);
            mainSq.setLocation(fromSquare.x + 1, fromSquare.y + 1);
            bottomSq.setLocation(fromSquare.x, fromSquare.y + 1);
            break;
         case 2:
            topSq.setLocation(fromSquare.x - 1, fromSquare.y + 1);
            mainSq.setLocation(fromSquare.x, fromSquare.y + 1);
            bottomSq.setLocation(fromSquare.x + 1, fromSquare.y + 1);
            break;
         case 3:
            topSq.setLocation(fromSquare.x - 1, fromSquare.y);
            mainSq.setLocation(fromSquare.x - 1, fromSquare.y + 1);
            bottomSq.setLocation(fromSquare.x, fromSquare.y + 1);
            break;
         case 4:
            topSq.setLocation(fromSquare.x - 1, fromSquare.y - 1);
            mainSq.setLocation(fromSquare.x - 1, fromSquare.y);
            bottomSq.setLocation(fromSquare.x - 1, fromSquare.y + 1);
            break;
         case 5:
            topSq.setLocation(fromSquare.x - 1, fromSquare.y);
            mainSq.setLocation(fromSquare.x - 1, fromSquare.y - 1);
            bottomSq.setLocation(fromSquare.x, fromSquare.y - 1);
            break;
         case 6:
            topSq.setLocation(fromSquare.x - 1, fromSquare.y - 1);
            mainSq.setLocation(fromSquare.x, fromSquare.y - 1);
            bottomSq.setLocation(fromSquare.x + 1, fromSquare.y - 1);
            break;
         case 7:
            topSq.setLocation(fromSquare.x, fromSquare.y - 1);
            mainSq.setLocation(fromSquare.x + 1, fromSquare.y - 1);
            bottomSq.setLocation(fromSquare.x + 1, fromSquare.y);
            break;
         case 8:
            topSq.setLocation(fromSquare.x + 1, fromSquare.y - 1);
            mainSq.setLocation(fromSquare.x + 1, fromSquare.y);
            bottomSq.setLocation(fromSquare.x + 1, fromSquare.y + 1);
            break;
         default:
            break;
      }


      tipSame = false;
      normSame = false;
      backSame = false;

      tips = (!isInsideField(topSq));
      norm = (!isInsideField(mainSq));
      back = (!isInsideField(bottomSq));

      tipSame = !tips;
      normSame = !norm;
      backSame = !back;


      if (tips && norm && back)
      {
         int r = 0;
         int c = 0;
         r = mainSq.x; 
         c = mainSq.y;
         if (c == -1)
         {
            c = -2; 
         }
         if (r == c)
         {
            c = -1; 
         }
         lastRollA = r;
         lastRollB = c;
         SwingUtilities.invokeLater(new
            SelectSquareTask());
         return;
      }
      else
      {
         // occupied squares are not free
         if ((!tips) && (getPlayerAt(topSq) > 0))
         {
            tipSame = false;
         }
         if ((!norm) && (getPlayerAt(mainSq) > 0))
         {
            normSame = false;
         }
         if ((!back) && (getPlayerAt(bottomSq) > 0))
         {
            backSame = false;
         }

         if (tips && (!normSame) && (!backSame))
         {
            int r = 0;
            int c = 0;
            r = topSq.x;
            c = topSq.y;
            if (c == -1)
            {
               c = -2; 
            }
            if (r == c)
            {
               c = -1; 
            }
            lastRollA = r;
            lastRollB = c;
            SwingUtilities.invokeLater(new
               SelectSquareTask());

            return;
         }
         else if ((!tipSame) && norm && (!backSame))
         {
            int r = 0;
            int c = 0;

            r = mainSq.x; 
            c = mainSq.y;
            if (c == -1)
            {
               c = -2; 
            }
            if (r == c)
            {
               c = -1; 
            }
            lastRollA = r;
            lastRollB = c;
            SwingUtilities.invokeLater(new
               SelectSquareTask());

            return;
         }
         else if ((!tipSame) && (!normSame) && (back))
         {
            int r = 0;
            int c = 0;

            r = bottomSq.x;
            c = bottomSq.y;
            if (c == -1)
            {
               c = -2; 
            }
            if (r == c)
            {
               c = -1; 
            }
            lastRollA = r;
            lastRollB = c;
            SwingUtilities.invokeLater(new
               SelectSquareTask());
            return;
         }
         // exactly one free square: pick it without asking
         if (autoSelect && ((tipSame && (!normSame) && (!backSame))
             || ((!tipSame) && normSame && (!backSame))
             || ((!tipSame) && (!normSame) && (backSame))))
         {
            int r = 0;
            int c = 0;
            if (tipSame)
            {
               r = topSq.x; 
               c = topSq.y;
            }
            else if (normSame)
            {
               r = mainSq.x;
               c = mainSq.y;
            }
            else
            {
               r = bottomSq.x;
               c = bottomSq.y;
            }
            if (r == c)
            {
               c = -1; 
            }
            lastRollA = r;
            lastRollB = c;
            SwingUtilities.invokeLater(new
               SelectSquareTask());
            return;
         }
         else
         {
            allBlocked = false;
            if ((!tipSame) && (!normSame) && (!backSame))
            {
               allBlocked = true; 
               tipSame = true;
               normSame = true;
               backSame = true;
            }
            if (tipSame && (!tips))
            {
               paintHighlightedSquare(g, topSq, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
            }
            if (normSame && (!norm))
            {
               paintHighlightedSquare(g, mainSq, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
            }
            if (backSame && (!back))
            {
               paintHighlightedSquare(g, bottomSq, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
            }
         }
      }
      return;

   }

   private void drawSelection(Graphics g)
   {
      Point sq = null;

      if (pathSquares == null)
      {
         return;
      }
      else if (!pathSquares.isEmpty())
      {
         Enumeration pEnum = pathSquares.elements();

         while (pEnum.hasMoreElements())
         {
            sq = (Point)(pEnum.nextElement());

            paintHighlightedSquare(g, sq, HIGHLIGHT_FILL, HIGHLIGHT_EDGE);
         }
         return;
      }

      return;
   }


   public int distance(Point s1, Point s2)
   {
      double dx = s1.x - s2.x;
      double dy = s1.y - s2.y;
      return ((int) Math.sqrt(dx * dx + dy * dy));
   }

   private int gap(Point p1, Point p2)
   {
      return (distance(p1, p2));
	   }

   private int cellDistance(Point sq1, Point sq2)
   {
      Rectangle sq1B = null;
      Rectangle sq2B = null;

      sq1B = getSquareBounds(sq1);
      sq2B = getSquareBounds(sq2);
      return (distance(new Point(sq1B.x, sq1B.y),
                       new Point(sq2B.x, sq2B.y)));
   }
	private Point previousBallPos             = new Point(-1,-1);
	private int playerSelectState = 0;
	private int leftBannerWidth = -1;
	private int sideBanner = -1;
	
	// Determine the pass range band between two squares:
	// 0 = quick, 1 = short, 2 = long, 3 = bomb, -3 = out of range
	public int getRangeBand(Point startPoint,
							 Point endPoint)
	{
		if (compact)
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
				if (point.x <= 1 || point.x >= 28)
					continue;
				if (point.y <= -1 || point.y >= 15)
					continue;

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
		int val =  boardGrid[point.x][point.y];
		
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
		
		if (compact){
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
	
	// Same as getSquareBounds, without the board check
	private Rectangle getSquareBoundsRaw(Point p)
	{
		Rectangle retVal = new Rectangle(-1, -1, cellSize, cellSize);

		if (compact){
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
		
		if (p.x < 0 || p.x >= 30 || p.y < 0 || p.y >= 15)
			return false;
		
		return true;
	}
	
	// Determine if a point is within the REGULATION boundaries of the board
	public boolean isInsideField(Point p)
	{
		if (p.x < 2 || p.x >= 28 || p.y < 0 || p.y >= 15)
			return false;
		
		return true;
	}
	
	// Determine capability of a position to score for a given team
	public boolean isEndZone(int kickingTeam, Point location)
	{
		if (location.y < 0 || location.y > 14)
			return false;
		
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
		if (boardGrid[p.x][p.y] == -1)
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
			// which is the set-up pickup square.
			return mouseLocation;
		}			 

		if ((mouseRaw.x < 31 && !compact) ||
			(mouseRaw.x < 21 && compact))
			retVal.x = 0;
		else if (compact)
				retVal.x = mouseRaw.x / 20;
		else
			retVal.x = mouseRaw.x / 30;
				
		if ((mouseRaw.y < 32 && !compact) || 
			(mouseRaw.y < 22 && compact))
			retVal.y = 0;
		else if (compact)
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

		if ((mouseRaw.x < 31 && !compact) ||
			(mouseRaw.x < 21 && compact))
			retVal.x = 0;
		else if (compact)
				retVal.x = mouseRaw.x / 20;
		else
			retVal.x = mouseRaw.x / 30;
				
		if ((mouseRaw.y < 32 && !compact) || 
			(mouseRaw.y < 22 && compact))
			retVal.y = 0;
		else if (compact)
			retVal.y = mouseRaw.y / 20;
		else
			retVal.y = mouseRaw.y / 30;
		
		setHoverPoint(retVal);
	}
	
	private void setHoverPoint(Point p)
	{
		// The hover square is kept in cursor.
		cursor = p;
	}
	
	private void setAnchorPoint(Point p)
	{
		anchorPoint = p;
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
		if (designation < 0 || designation > 19)
			return -1;
		if (!isOnBoard(squarePos))
			return -3;
		if (boardGrid[squarePos.x][squarePos.y] != -1)
			return -2;
		if (teamOnePlayers[designation][0] != -1)
			return -4;
		
		teamOnePlayers[designation][0] = data;
		teamOnePlayers[designation][1] = markerA;
		teamOnePlayers[designation][2] = squarePos.x;
		teamOnePlayers[designation][3] = squarePos.y;
		if (isPro)
			teamOnePlayers[designation][5] = 1;
		
		boardGrid[squarePos.x][squarePos.y] = designation; 
		homeLabels[designation] = name;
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
		if (boardGrid[squarePos.x][squarePos.y] != -1)
			return -2;
		if (teamTwoPlayers[designation][0] != -1)
			return -4;

		teamTwoPlayers[designation][0] = data;
		teamTwoPlayers[designation][1] = markerA;
		teamTwoPlayers[designation][2] = squarePos.x;
		teamTwoPlayers[designation][3] = squarePos.y;
		if (isPro)
			teamTwoPlayers[designation][5] = 1;

		
		boardGrid[squarePos.x][squarePos.y] = designation + 100;
		awayLabels[designation] = name;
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
			status = teamTwoPlayers[id - 100][1];
			isAwayTeam = true;
		}
		else
			status = teamOnePlayers[id][1];
		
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
				pathSquares.clear();
				break;
			case 5:
				status = 3;
				pathSquares.clear();
				break;
			case 6:
				status = 1;
				pathSquares.clear();
				break;				
		}
			
		if (isAwayTeam)
			teamTwoPlayers[id - 100][1] = status;
		else
			teamOnePlayers[id][1] = status;
		
	}
	
	// Player id on a square; -1 for empty or the ball, -3 off the board
	public int getPlayerAt(Point p)
	{
		if (!isOnBoard(p))
			return -3;

		int grid = boardGrid[p.x][p.y];
		
		if (grid == 99 || grid == -1)
			grid = -1;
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
		if (isOnField && boardGrid[p.x][p.y] == 99){
			return -2;
		}

		if (!isOnField)
			previousBallPos = ballPos;
		
		ballPos = p;
		
		// Ball is in legal point on board and not on a player
		if (isOnField && boardGrid[p.x][p.y] == -1){ 
			// The ball is written to the grid only on an empty square; on a player's square it is
			// tracked by ballPos alone.
			boardGrid[p.x][p.y] = 99;
		}
		
		// Original position is legal, on board and it's a ball
		if (isOnField && isOnBoard(previousBallPos) && 
			boardGrid[previousBallPos.x][previousBallPos.y] == 99){
			// The old ball square is cleared after the new one is set. previousBallPos must
			// hold the last ball square, and selectPlayer and the off-board branch keep it up to
			// date.
			boardGrid[previousBallPos.x][previousBallPos.y] = -1;
		}

		if (playerSelectState == 1){
			previousBallPos = ballPos;
		}

		repaint();
		return 0;
	}

	public Point getCursorPoint()
	{
		return ballPos;
	}

	public Point getBallPosition()
	{
		return ballPos;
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
			origStatus = teamTwoPlayers[id - 100][1];
			p.x = teamTwoPlayers[id - 100][2];
			p.y = teamTwoPlayers[id - 100][3];
			if (p.y > 10 && (p.x < 2 || p.x > 27)){
				logMessage = "***FIELD*** Refused to setPlayerStatus() from " +
						origStatus + " to " + newStatus + " because in " + 
						"injury box.";
				SwingUtilities.invokeLater(new LogEntryEvent());
				return -1;
			}

			teamTwoPlayers[id - 100][1] = newStatus;
		}
		else{
			origStatus = teamOnePlayers[id][1];
			p.x = teamOnePlayers[id][2];
			p.y = teamOnePlayers[id][3];
			if (p.y > 10 && (p.x < 2 || p.x > 27)){
				logMessage = "***FIELD*** Refused to setPlayerStatus() from " +
						origStatus + " to " + newStatus + " because in " + 
						"injury box.";
				SwingUtilities.invokeLater(new LogEntryEvent());
				return -1;
			}
			teamOnePlayers[id][1] = newStatus;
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
			return teamTwoPlayers[id - 100][1];
		else
			return teamOnePlayers[id][1];		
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
			status = teamTwoPlayers[id - 100][1];
			p.x = teamTwoPlayers[id - 100][2];
			p.y = teamTwoPlayers[id - 100][3];
		}
		else{
			status = teamOnePlayers[id][1];
			p.x = teamOnePlayers[id][2];
			p.y = teamOnePlayers[id][3];
		}
		
		if (!isInsideField(p)){
			return -3;
		}
		
		if (status == 1 || status == 2 || status == 6)
			return -1;
		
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
			teamTwoPlayers[id - 100][1] = status;
		else
			teamOnePlayers[id][1] = status;

		if (ballHolderId != -1){
			deselectPlayer(ballHolderId);
		}
		previousBallPos = ballPos;
		ballPos = p;
		ballHolderId = id;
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
				status = teamTwoPlayers[id - 100][1];
				isOffense = true;
			}
			else
				status = teamOnePlayers[id][1];
	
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
	
			if (id >= 100){
				teamTwoPlayers[id - 100][1] = newStatus;
			}
			else {
				teamOnePlayers[id][1] = newStatus;
			}
		}
		
		ballHolderId = -1;
	}
	
	public int getSelectedPlayer()
	{
		return ballHolderId;
	}

	public int getBallCarrierId()
	{
		return ballHolderId;
	}
	

	// Draw the rotated banner texts on the left and right sides
	private void drawBanners(Graphics g)
	{
		if (leftBanner.equals("") || hintText.equals(""))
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
		// Half-widths are measured once with BANNER_FONT and cached, so leftBannerWidth and sideBanner
		// must be reset to -1 when the texts change.
		if (leftBannerWidth == -1){
			Rectangle2D rect2d = g2.getFontMetrics().getStringBounds
								 (leftBanner.toUpperCase(), g2);
			leftBannerWidth = (int)(rect2d.getBounds().getWidth()/2.0);
		}
		
		
		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));
		if (!compact)
			g2.drawString(leftBanner.toUpperCase(),
						  (-225 - leftBannerWidth),
						  82);
		else
			g2.drawString(leftBanner.toUpperCase(),
						  (-151 - leftBannerWidth),
						  57);
		
		if (sideBanner == -1){
			Rectangle2D rect2d = g2.getFontMetrics().getStringBounds
			 (hintText.toUpperCase(), g2);
			sideBanner = (int)(rect2d.getBounds().getWidth()/2.0);
		}

		g2.setTransform(af);

		g2.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));
		if (!compact)
			g2.drawString(hintText.toUpperCase(),
					  225 - sideBanner,
					  -818);
		else
			g2.drawString(hintText.toUpperCase(),
					  151 - sideBanner,
					  -543);

		g2.setTransform(af);
		
		
		g2.setComposite(m_origAlphaComposite);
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
		int homeZoneX = 240;
		int homeZoneY     = 226;
		int homeStartX = 0;
		int homeStartY = 0;

		if (compact){
			homeZoneX = 160;
			homeZoneY = 150;
		}
		
		if (backdropIcon != null){
			homeStartX = homeZoneX - (backdropIcon.getIconWidth()/2);
			homeStartY = homeZoneY - (backdropIcon.getIconHeight()/2);
			
			backdropIcon.paintIcon(this, g, homeStartX, homeStartY);
		}
		
		if (backdropAlpha != overlayAlpha)
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
					overlayAlpha));

		int x = 0;
		if (compact){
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
		for (int i = 0; i < 20; i++){
			boolean isDesig = false;
			if (teamOnePlayers[i][0] != -1){
				Point p = new Point(teamOnePlayers[i][2], teamOnePlayers[i][3]);
				if (teamOnePlayers[i][4] == 1)
					isDesig = true;
				
				drawPlayerLabel(g,
								p,
								teamOnePlayers[i][0],
								teamOnePlayers[i][1],
								1,
								isDesig,
								i,
								teamOnePlayers[i][6] == 1,
								teamOnePlayers[i][7] == 1,
								teamOnePlayers[i][8] == 1,
								teamOnePlayers[i][9] == 1,
								teamOnePlayers[i][10] == 1);
			}	 
			
			isDesig = false;
			if (teamTwoPlayers[i][0] != -1){
				Point p = new Point(teamTwoPlayers[i][2], teamTwoPlayers[i][3]);
				if (teamTwoPlayers[i][4] == 1)
					isDesig = true;
					
				drawPlayerLabel(g,
								p,
								teamTwoPlayers[i][0],
								teamTwoPlayers[i][1],
								2,
								isDesig,
								i,
								teamTwoPlayers[i][6] == 1,
								teamTwoPlayers[i][7] == 1,
								teamTwoPlayers[i][8] == 1,
								teamTwoPlayers[i][9] == 1,
								teamTwoPlayers[i][10] == 1);
			}
		}
	}
	
	// Draw the players on the board in row order
	private void drawPieces(Graphics g)
	{
		Point p = new Point();
		int lastMarker = 0;
		int markerCount = 0;
		
		for (int y = 0; y < 15; y++){
			for (int x = 0; x < 30; x++){
				p.setLocation(x, y);
				int grid = getPlayerAt(p);
				if (grid != -1){
					occupiedSlots[markerCount] = grid;
					markerCount++;
				}
			}
		}
		
		for (int i = 0; i < markerCount; i++){
			boolean isDesig = false;
			int pair = occupiedSlots[i];
			// Home player
			if (pair < 100  && teamOnePlayers[pair][0] != -1){
				Point p2 = new Point(teamOnePlayers[pair][2], teamOnePlayers[pair][3]);
				if (teamOnePlayers[pair][4] == 1)
					isDesig = true;
				
				drawPlayerIcon(g,
								p2,
								teamOnePlayers[pair][0],
								teamOnePlayers[pair][1],
								1,
								isDesig,
								pair,
								teamOnePlayers[pair][6] == 1,
								teamOnePlayers[pair][7] == 1,
								teamOnePlayers[pair][8] == 1,
								teamOnePlayers[pair][9] == 1,
								teamOnePlayers[pair][10] == 1);
			}
			else if (teamTwoPlayers[pair - 100][0] != -1)
			{
				pair = pair - 100;
				Point p2 = new Point(teamTwoPlayers[pair][2], teamTwoPlayers[pair][3]);
				if (teamTwoPlayers[pair][4] == 1)
					isDesig = true;
					
				drawPlayerIcon(g,
								p2,
								teamTwoPlayers[pair][0],
								teamTwoPlayers[pair][1],
								2,
								isDesig,
								pair,
								teamTwoPlayers[pair][6] == 1,
								teamTwoPlayers[pair][7] == 1,
								teamTwoPlayers[pair][8] == 1,
								teamTwoPlayers[pair][9] == 1,
								teamTwoPlayers[pair][10] == 1);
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
		drawPlayerLabel(g,

						squarePos,
						designation,
						data,
						markerA,
						isDesig,
						playerNum,
						hasLeaped, false, false, false, false);
	}

  byte[] audioBuffer = null;

  private void drawPlayerLabel(Graphics g, Point boardPt, int offPEnum, int playerActionEnum, int teamEnum, boolean dodging, int playerId, boolean highlite, boolean smallBlock, boolean chainsaw, boolean bomb, boolean blunderbuss) {

    Rectangle bounds = getSquareBounds(boardPt);

    if (bounds.x < 0 || bounds.y < 0) {

      return;
    }

    Graphics2D g2 = null;
    AlphaComposite origComposite = null;

    //draw half-transparent
    if (dodging) {
      g2 = (Graphics2D)g;

      origComposite = (AlphaComposite)g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    }

    Ellipse2D frame = null;
    String label = null;
    String ret = null;

    Color textColor = null;
    Color fillColor = null;
    Color outlineColor = null;

    String fontName = null;

    HashMap attributes = null;

    ImageIcon icon = null;

    if (teamEnum == 1) {

      textColor = gridColor;
      fillColor = this.highlightColor;
      outlineColor = this.homeOutlineColor;
      label = homeLabels[playerId];
      fontName = homeFontName;

      attributes = homeFontAttributes;
      if (!attributes.containsKey("font")) {
        attributes.put("font", fontName);
        attributes.put("style", Integer.toString(homeFontStyle));
      }
      icon = homeIcon;
    }
    else {

      textColor = awayTextColor;
      fillColor = this.awayFillColor;
      outlineColor = this.awayOutlineColor;
      label = awayLabels[playerId];
      fontName = awayFontName;

      String tmpFontName = (String)homeFontAttributes.get("font");
      if (tmpFontName != null &&
          tmpFontName.equalsIgnoreCase(fontName)) {
        //same font as home players, reuse their attributes
        attributes = homeFontAttributes;
      }
      else {

        attributes = awayFontAttributes;
        if (!attributes.containsKey("font")) {
          attributes.put("font", fontName);
          attributes.put("style", Integer.toString(awayFontStyle));
        }
      }
      icon = awayIcon;
    }

    if (label != null) {

      frame = drawPlayerBadge(g, boardPt, label, textColor, fillColor, outlineColor, attributes, icon);
    }
    else {

      switch (offPEnum) {

        case 0:
        case 5:
        case 9:
        case 13:
        case 17:
        case 21:
        case 25:
        case 34:
        case 41:
        case 43:
        case 47:
        case 48:
        case 199:
        ret = "L";
        break;

        case 1:
        case 8:
        case 10:
        case 16:
        case 23:
        case 27:
        case 35:
        case 38:
        case 40:
        case 46:
        case 67:
        ret = "B";
        break;

        case 2:
        case 7:
        case 11:
        case 15:
        case 19:
        case 28:
        case 36:
        case 44:
        case 68:
        case 73:
        ret = "T";
        break;

        case 3:
        case 12:
        case 14:
        case 37:
        case 45:
        ret = "C";
        break;

        case 6:
        ret = "Bo";
        break;

        case 18:
        case 22:
        case 29:
        case 49:
        case 70:
        case 71:
        ret = "S";
        break;

        case 20:
        case 24:
        case 65:
        ret = "R";
        break;

        case 26:
        case 32:
        case 39:
        ret = "W";
        break;

        case 30:
        ret = "Z";
        break;

        case 31:
        case 42:
        case 50:
        ret = "G";
        break;

        case 33:
        case 51:
        case 69:
        ret = "M";
        break;

        case 53:
        case 74:
        ret = "V";
        break;

        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        ret = "Bg";
        break;

        case 62:
        ret = "Wo";
        break;

        case 63:
        case 75:
        ret = "F";
        break;

        case 64:
        ret = "BN";
        break;

        case 72:
        ret = "L";
        break;

        case 76:
        ret = "P";
        break;

        case 77:
        ret = "B";
        break;

        default:
        break;

      }
      if (ret != null) {
        frame = drawPlayerBadge(g, boardPt, ret, textColor, fillColor, outlineColor, attributes);
      }
    }


    switch (playerActionEnum) {

      case 1:
      drawPlayerOutline(g, boardPt, Color.black, frame);
      if (!compact) {
        proneIcon.paintIcon(this, g, bounds.x, bounds.y);
      }
      else {

        drawSlash(g, bounds);
      }
      break;

      case 2:
      drawPlayerOutline(g, boardPt, Color.black, frame);
      if (!compact) {
        stunnedIcon.paintIcon(this, g, bounds.x, bounds.y);
        drawPlayerOutline(g, boardPt, Color.black, frame);
      }
      else {

        drawCross(g, bounds);
        drawPlayerOutline(g, boardPt, Color.black, frame);
      }
      break;

      case 3:
      drawPlayerOutline(g, boardPt, Color.yellow, frame);
      if (!compact) {
        holdBallIcon.paintIcon(this, g, bounds.x, bounds.y);
      }
      else {

        holdBallIcon.paintIcon(this, g, bounds.x - 6, bounds.y - 6);
      }
      break;

      case 4:
      drawPlayerOutline(g, boardPt, Color.magenta, frame);
      break;

      case 5:
      drawPlayerOutline(g, boardPt, Color.magenta, frame);
      if (!compact) {
        selectedBallIcon.paintIcon(this, g, bounds.x, bounds.y);
      }
      else {

        selectedBallIcon.paintIcon(this, g, bounds.x - 6, bounds.y - 6);
      }
      break;

      case 6:
      drawPlayerOutline(g, boardPt, Color.magenta, frame);
      if (!compact) {
        proneIcon.paintIcon(this, g, bounds.x, bounds.y);
      }
      else {

        drawSlash(g, bounds);
      }
      break;

      default:
      drawPlayerOutline(g, boardPt, Color.black, frame);
      break;
    }

    if (chainsaw) {
      if (!compact) {
        chainsawIcon.paintIcon(this, g, bounds.x - 1, bounds.y - 8);
      }
      else {

        chainsawIcon.paintIcon(this, g, bounds.x - 2, bounds.y - 10);
      }
    }

    if (bomb) {

      if (!compact) {
        bombIcon.paintIcon(this, g, bounds.x - 6, bounds.y + 3);
      }
      else {
        bombIcon.paintIcon(this, g, bounds.x - 5, bounds.y + 1);
      }
    }

    if (blunderbuss) {

      if (!compact) {
        blunderbussIcon.paintIcon(this, g, bounds.x - 3, bounds.y - 4);
      }
      else {

        blunderbussIcon.paintIcon(this, g, bounds.x - 5, bounds.y - 7);
      }
    }

    if (clockRunning) {

      Color saveColor = g.getColor();
      g.setColor(Color.lightGray);
      g.fillRect(bounds.x - 1, bounds.y - 1, 17, 14);
      if (teamEnum == 1) {
        g.setColor(Color.red);
      }
      else {

        g.setColor(Color.blue);
      }
      g.drawRect(bounds.x - 1, bounds.y - 1, 17, 14);

      g.setColor(saveColor);
      String num = Integer.toString(playerId);
      if (num.length() == 1) {
        num = new StringBuffer(" ").append(num).toString();
      }
      g.drawString(num, bounds.x + 2, bounds.y + 12);
    }

    if (highlite) {

      drawStatusDot(g, bounds);
    }

    if (smallBlock) {

      if (!compact) {
        smallBlockIcon.paintIcon(this, g, bounds.x + 18, bounds.y + 8);
      }
      else {
        smallBlockIcon.paintIcon(this, g, bounds.x + 12, bounds.y + 4);
      }
    }

    if (dodging) {

      g2.setComposite(origComposite);
    }

  }

  private void drawPlayerIcon(Graphics g, Point boardPt, int offPEnum, int playerActionEnum, int teamEnum, boolean dodging, int playerId, boolean highlite, boolean smallBlock, boolean chainsaw, boolean bomb, boolean blunderbuss) {

    Rectangle bounds = getSquareBounds(boardPt);

    if (bounds.x < 0 || bounds.y < 0) {

      return;
    }

    Graphics2D g2 = null;
    AlphaComposite origComposite = null;

    if (dodging) {
      g2 = (Graphics2D)g;

      origComposite = (AlphaComposite)g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    }

    StringBuffer iconFileName = null;
    String tmpStr = null;

    tmpStr = ((teamEnum == 1) ? homeIconNames[playerId] : awayIconNames[playerId]);

    if (tmpStr != null) {

      //these states use the alternate image ending in "an.gif"
      switch (playerActionEnum) {

        default:
        break;

        case 4:
        int index = tmpStr.lastIndexOf('.');
        StringBuffer sb = new StringBuffer(tmpStr.substring(0, index));
        sb.append("an.gif");
        tmpStr = sb.toString();
        break;

        case 5:
        int index1 = tmpStr.lastIndexOf('.');
        StringBuffer sb1 = new StringBuffer(tmpStr.substring(0, index1));
        sb1.append("an.gif");
        tmpStr = sb1.toString();
        break;

        case 6:
        int index2 = tmpStr.lastIndexOf('.');
        StringBuffer sb2 = new StringBuffer(tmpStr.substring(0, index2));
        sb2.append("an.gif");
        tmpStr = sb2.toString();

      }
      ImageIcon icon = null;
      int w, h;
      int offsetX = 4;
      int offsetY = 0;

      if (compact) {
        iconFileName = new StringBuffer("./pics/iconssmall/");
      }
      else {
        iconFileName = new StringBuffer("./pics/icons/");
      }

      iconFileName.append(tmpStr);

      if ((new File(iconFileName.toString())).exists()) {

        icon = new ImageIcon(iconFileName.toString());
      }
      else {

        if (dodging) {

          g2.setComposite(origComposite);
        }

        drawPlayerLabel(g, boardPt, offPEnum, playerActionEnum, teamEnum, dodging, playerId, highlite, smallBlock, chainsaw, bomb, blunderbuss);
        return;
      }

      if (icon == null) {

        if (dodging) {

          g2.setComposite(origComposite);
        }

        drawPlayerLabel(g, boardPt, offPEnum, playerActionEnum, teamEnum, dodging, playerId, highlite, smallBlock, chainsaw, bomb, blunderbuss);
        return;
      }
      w = icon.getIconWidth();
      h = icon.getIconHeight();
      if (w >= 50) {

        offsetX = -10;
        offsetY = -10;
      }
      else if (w >= 40) {

        offsetX = -4;
        offsetY = -8;
      }
      else {

        //center the icon in the cell
        offsetX = ((cellSize - w) / 2);
        offsetY = ((cellSize - h) / 2);
        if (compact) {
          offsetY -= 1;
        }

      }


      icon.paintIcon(this, g, bounds.x + offsetX, bounds.y + offsetY);

      if (chainsaw) {
        if (!compact) {
          chainsawIcon.paintIcon(this, g, bounds.x - 1, bounds.y - 8);
        }
        else {

          chainsawIcon.paintIcon(this, g, bounds.x - 2, bounds.y - 10);
        }
      }

      if (bomb) {

        if (!compact) {
          bombIcon.paintIcon(this, g, bounds.x - 6, bounds.y + 3);
        }
        else {
          bombIcon.paintIcon(this, g, bounds.x - 5, bounds.y + 1);
        }
      }

      if (blunderbuss) {

        if (!compact) {
          blunderbussIcon.paintIcon(this, g, bounds.x - 3, bounds.y - 4);
        }
        else {

          blunderbussIcon.paintIcon(this, g, bounds.x - 5, bounds.y - 7);
        }
      }

      switch (playerActionEnum) {

        case 1:
        if (!compact) {
          proneIcon.paintIcon(this, g, bounds.x, bounds.y);
        }
        else {

          drawSlash(g, bounds);
        }
        break;

        case 2:
        if (!compact) {
          stunnedIcon.paintIcon(this, g, bounds.x, bounds.y);
        }
        else {

          drawCross(g, bounds);
        }
        break;

        case 3:
        if (!compact) {
          holdBallIcon.paintIcon(this, g, bounds.x, bounds.y);
        }
        else {

          holdBallIcon.paintIcon(this, g, bounds.x - 6, bounds.y - 6);
        }
        break;

        case 5:
        if (!compact) {
          selectedBallIcon.paintIcon(this, g, bounds.x, bounds.y);
        }
        else {

          selectedBallIcon.paintIcon(this, g, bounds.x - 6, bounds.y - 6);
        }
        break;

        case 6:
        if (!compact) {
          proneIcon.paintIcon(this, g, bounds.x, bounds.y);
        }
        else {

          drawSlash(g, bounds);
        }
        break;
      }

      if (clockRunning) {

        Color saveColor = g.getColor();
        g.setColor(Color.lightGray);
        g.fillRect(bounds.x - 1, bounds.y - 1, 17, 14);
        if (teamEnum == 1) {
          g.setColor(Color.red);
        }
        else {

          g.setColor(Color.blue);
        }
        g.drawRect(bounds.x - 1, bounds.y - 1, 17, 14);

        g.setColor(saveColor);
        String num = Integer.toString(playerId);
        if (num.length() == 1) {
          num = new StringBuffer(" ").append(num).toString();
        }
        g.drawString(num, bounds.x + 2, bounds.y + 12);
      }


      if (highlite) {

        drawStatusDot(g, bounds);
      }

      if (smallBlock) {

        if (!compact) {
          smallBlockIcon.paintIcon(this, g, bounds.x + 18, bounds.y + 8);
        }
        else {
          smallBlockIcon.paintIcon(this, g, bounds.x + 12, bounds.y + 4);
        }
      }

      if (dodging) {

        g2.setComposite(origComposite);
      }

    }
    else {

      if (dodging) {

        g2.setComposite(origComposite);
      }

      drawPlayerLabel(g, boardPt, offPEnum, playerActionEnum, teamEnum, dodging, playerId, highlite, smallBlock, chainsaw, bomb, blunderbuss);
    }

  }

  private void drawStatusDot(Graphics g, Rectangle bounds) {

    Graphics2D g2 = (Graphics2D)g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Color origColor = g2.getColor();
    g2.setColor(Color.yellow);
    if (!compact) {
      g2.fillOval(bounds.x + bounds.width - 8, bounds.y + 2, 6, 6);

      g2.setColor(Color.black);
      g2.drawOval(bounds.x + bounds.width - 8, bounds.y + 2, 6, 6);
    }
    else {

      g2.fillOval(bounds.x + bounds.width - 6, bounds.y + 1, 6, 6);

      g2.setColor(Color.black);
      g2.drawOval(bounds.x + bounds.width - 6, bounds.y + 1, 6, 6);

    }
    g2.setColor(origColor);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  private void drawSlash(Graphics g, Rectangle bounds) {

    Graphics2D g2 = (Graphics2D)g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Stroke origStroke = g2.getStroke();
    Color origColor = g2.getColor();

    g2.setColor(Color.black);
    g2.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
    g2.drawLine(bounds.x + 3, bounds.y + 3, bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);

    g2.setColor(Color.white);
    g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
    g2.drawLine(bounds.x + 3, bounds.y + 3, bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);

    g2.setColor(origColor);
    g2.setStroke(origStroke);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

  }

  private void drawCross(Graphics g, Rectangle bounds) {

    Graphics2D g2 = (Graphics2D)g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Stroke origStroke = g2.getStroke();
    Color origColor = g2.getColor();

    g2.setColor(Color.black);
    g2.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
    g2.drawLine(bounds.x + 3, bounds.y + 3, bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);
    g2.drawLine(bounds.x + bounds.width - 4, bounds.y + 3, bounds.x + 3, bounds.y + bounds.height - 4);

    g2.setColor(Color.white);
    g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
    g2.drawLine(bounds.x + 3, bounds.y + 3, bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);
    g2.drawLine(bounds.x + bounds.width - 4, bounds.y + 3, bounds.x + 3, bounds.y + bounds.height - 4);

    g2.setColor(origColor);
    g2.setStroke(origStroke);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  private void drawHighlight(Graphics g, Rectangle bounds, int hiliteType) {

    Color color = Color.cyan;

    drawMarker(g, bounds, hiliteType, color);
  }

    public int movePlayerToSquare( int playerNumber, Point sq )
    {
        if ( !isInsideField( sq ) )
        {
            return -3; // not inside the field
        }

        boolean containsBall = false;

        if ( playerNumber == ballHolderId )
        {
            containsBall = true;
        }

        Point oldLoc = getSlotPoint( playerNumber );

        if ( boardGrid[sq.x][sq.y] == 99 || boardGrid[sq.x][sq.y] == -1 )
        {
            Graphics g = this.getGraphics();

            animatePlayerMove( g, playerNumber, sq );

            g.dispose();
        }
        else
        {
            return -2; // square occupied
        }

        hoverPlayer = playerNumber;
        lastMovedFrom.setLocation( oldLoc );

        int opposingTeam;
        if ( playerNumber < 100 )
        {
            opposingTeam = 2;
        }
        else
        {
            opposingTeam = 1;
        }

        if ( countPlayersNear( oldLoc, opposingTeam ) > 0 && playerNumber == activePlayerId && canMove
             && ( actionMode2 != 15 ) && ( actionMode2 != 30 ) )
        {
            if ( actionMode2 != 8 )
            {
                int numberOfDodges = countPlayersNear( sq, opposingTeam );

                dodgeRow = playerNumber;
                dodgeCol = -numberOfDodges;
                dropSquare.setLocation( oldLoc );

                // DodgeEvent reads dodgeRow and dodgeCol when it runs, not when it is
                // queued, and then resets them to -1. They must keep these values until it has
                // run.
                SwingUtilities.invokeLater( new DodgeEvent() );
            }
            else
            {
                // This is a leap

                int numberOfDodges = countPlayersNear( sq, opposingTeam );

                dodgeRow = playerNumber;
                dodgeCol = -numberOfDodges;
                dropSquare.setLocation( oldLoc );

                SwingUtilities.invokeLater( new LeapNotifier() );
            }
        }
        else if ( ballPos.equals( sq ) )
        {
            if ( !containsBall && canMove )
            {
                ballRow = playerNumber;

                SwingUtilities.invokeLater( new BallEnteredNotifier() );
            }
        }

        return 0;
    }

    private void animatePlayerMove( Graphics g, int playerNumber, Point sq )
    {
        int status;
        int stunCounter;
        Point oldSq = new Point();
        Object oldObject = null;
        Rectangle toRect = getSquareBounds( sq );
        int xdist = 0;
        int ydist = 0;
        int team;

        if ( playerNumber < 100 )
        {
            team = 1;
        }
        else
        {
            // player is on team two

            team = 2;
        }

        // need the ball and hover booleans for display

        boolean isBall = false;

        if ( playerNumber == ballHolderId )
        {
            isBall = true;
        }

        boolean isHover = false;

        if ( playerNumber == getHoveredPlayer() )
        {
            isHover = true;
        }

        boolean teamTwo = false;

        if ( playerNumber >= 100 )
        {
            teamTwo = true;
        }

        if ( teamTwo )
        {
            status = teamTwoPlayers[playerNumber-100][0];
            stunCounter = teamTwoPlayers[playerNumber-100][1];
            oldSq.x = teamTwoPlayers[playerNumber-100][2];
            oldSq.y = teamTwoPlayers[playerNumber-100][3];

            if ( oldSq.y > 10 && ( oldSq.x < 2 || oldSq.x > 27 ) )
            {
                logMessage = new StringBuffer("***FIELD*** Refused to movePlayer() from ( ").
                  append( oldSq.x ).append( ", " ).append( oldSq.y ).append( " )" ).toString();
                SwingUtilities.invokeLater( new LogEntryEvent() );
                return;
            }

            teamTwoPlayers[playerNumber-100][2] = -1;
            teamTwoPlayers[playerNumber-100][3] = -1;
        }
        else
        {
            status = teamOnePlayers[playerNumber][0];
            stunCounter = teamOnePlayers[playerNumber][1];
            oldSq.x = teamOnePlayers[playerNumber][2];
            oldSq.y = teamOnePlayers[playerNumber][3];

            if ( oldSq.y > 10 && ( oldSq.x < 2 || oldSq.x > 27 ) )
            {
                logMessage = new StringBuffer("***FIELD*** Refused to movePlayer() from ( ").
                  append( oldSq.x ).append( ", " ).append( oldSq.y ).append( " )" ).toString();
                SwingUtilities.invokeLater( new LogEntryEvent() );
                return;
            }

            teamOnePlayers[playerNumber][2] = -1;
            teamOnePlayers[playerNumber][3] = -1;
        }

        Rectangle fromRect = getSquareBounds( oldSq );

        if ( !pathSquares.isEmpty() )
        {
            pathSquares.clear();
        }

        int xDistance = fromRect.x - toRect.x;
        int yDistance = fromRect.y - toRect.y;
        int yIncrement = 0;
        int xIncrement = 0;

        // determine direction in x-axis: +inc to right, -inc to left

        if ( xDistance > 0 )
        {
            xIncrement = -1;
        }
        else if ( xDistance < 0 )
        {
            xIncrement = 1;
        }

        // determine direction in y-axis: +inc down, -inc up

        if ( yDistance > 0 )
        {
            yIncrement = -1;
        }
        else if ( yDistance < 0 )
        {
            yIncrement = 1;
        }

        int absXDist = Math.abs( xDistance );
        int absYDist = Math.abs( yDistance );

        // this section for animation of a player's leap

        if ( actionMode2 == 8 || actionMode2 == 15 )
        {
            while ( fromRect.x != toRect.x || fromRect.y != toRect.y )
            {
                if ( fromRect.x != toRect.x )
                {
                    fromRect.x += xIncrement;
                }

                if ( fromRect.y != toRect.y )
                {
                    fromRect.y += yIncrement;
                }

                drawLeapIcon( g, fromRect.x, fromRect.y, team );
            }

            drawPiece( g, new Point( fromRect.x, fromRect.y ), status, stunCounter, team, false, playerNumber );
        }

        if ( teamTwo )
        {
            teamTwoPlayers[playerNumber-100][2] = sq.x;
            teamTwoPlayers[playerNumber-100][3] = sq.y;
        }
        else
        {
            teamOnePlayers[playerNumber][2] = sq.x;
            teamOnePlayers[playerNumber][3] = sq.y;
        }

        boardGrid[(int)oldSq.x][(int)oldSq.y] = -1;
        boardGrid[(int)sq.x][(int)sq.y] = playerNumber;

        if ( isHover )
        {
            ballCarrierSquare.setLocation( sq );
        }

        if ( isBall )
        {
            ballPos.setLocation( sq );
        }

        repaint();

        return;
    }

    public int movePlayerSilently( int playerNumber, Point square )
    {
        // returns 0 if successful, negative value otherwise

        return setPlayerPosition( playerNumber, square, false );
    }

    public int setPlayerPosition( int playerNumber, Point square, boolean setBall )
    {
        // returns 0 if successful, negative value otherwise

        boolean teamTwo = false;

        if ( playerNumber >= 100 )
        {
            teamTwo = true;
        }

        boolean isBall = false;

        if ( playerNumber == ballHolderId && setBall )
        {
            isBall = true;
        }

        boolean isHover = false;

        if ( playerNumber == getHoveredPlayer() )
        {
            isHover = true;
        }

        Point oldSq = new Point( -1, -1 );

        if ( teamTwo )
        {
            oldSq.x = teamTwoPlayers[playerNumber-100][2];
            oldSq.y = teamTwoPlayers[playerNumber-100][3];

            if ( oldSq.y > 10 && ( oldSq.x < 2 || oldSq.x > 27 ) )
            {
                logMessage = new StringBuffer("***FIELD*** Refused to movePlayerLocation() from ( ").
                  append( oldSq.x ).append( ", " ).append( oldSq.y ).append( " )" ).toString();
                SwingUtilities.invokeLater( new LogEntryEvent() );
                return -3;
            }

            teamTwoPlayers[playerNumber-100][2] = square.x;
            teamTwoPlayers[playerNumber-100][3] = square.y;
        }
        else
        {
            oldSq.x = teamOnePlayers[playerNumber][2];
            oldSq.y = teamOnePlayers[playerNumber][3];

            if ( oldSq.y > 10 && ( oldSq.x < 2 || oldSq.x > 27 ) )
            {
                logMessage = new StringBuffer("***FIELD*** Refused to movePlayerLocation() from ( ").
                  append( oldSq.x ).append( ", " ).append( oldSq.y ).append( " )" ).toString();
                SwingUtilities.invokeLater( new LogEntryEvent() );
                return -3;
            }

            teamOnePlayers[playerNumber][2] = square.x;
            teamOnePlayers[playerNumber][3] = square.y;
        }

        // update the board grid

        if ( isOnBoard( oldSq ) )
        {
            boardGrid[(int)oldSq.x][(int)oldSq.y] = -1;
        }

        if ( isOnBoard( square ) )
        {
            boardGrid[(int)square.x][(int)square.y] = playerNumber;
        }

        if ( isBall && setBall )
        {
            ballPos.setLocation( square );
        }

        repaint();

        return 0;
    }

    public int moveBallInDirection( int direction )
    {
        if ( !isInsideField( ballPos ) )
        {
            return -3; // not inside the field
        }

        Point oldSq = (Point)ballPos.clone();
        Point sq = (Point)ballPos.clone();

        switch ( direction )
        {
            case 1:
                sq.x -= 1;
                sq.y -= 1;
                break;
            case 2:
                sq.y -= 1;
                break;
            case 3:
                sq.x += 1;
                sq.y -= 1;
                break;
            case 4:
                sq.x += 1;
                break;
            case 5:
                sq.x += 1;
                sq.y += 1;
                break;
            case 6:
                sq.y += 1;
                break;
            case 7:
                sq.x -= 1;
                sq.y += 1;
                break;
            case 8:
                sq.x -= 1;
                break;
            default:
                break;
        }

        moveType = 0;

        int ret = moveBallTo( sq );

        if ( ret == -3 && canMove )
        {
            // equal old and new values would suppress the property change event
            if ( oldSq.x == oldSq.y )
            {
                oldSq.y = -1;
            }
            firePropertyChange( "BALL_EXITED_AT_SQUARE", oldSq.x, oldSq.y );
        }

        return ret;
    }

    public int kickBall( Point sq, int direction, int distance )
    {
        if ( isInsideField( ballPos ) )
        {
            return -5; // ball is still inside the field
        }

        Point oldSq = (Point)sq.clone();

        distance--;

        int location = 0;

        // determine the sector of the field from which the ball
        // exited, and move the target square accordingly

        if ( ballPos.x < 2 )
        {
            location = 4;
            sq.x += distance;
        }
        else if ( ballPos.x > 27 )
        {
            location = 8;
            sq.x -= distance;
        }
        else if ( ballPos.y < 0 )
        {
            location = 6;
            sq.y += distance;
        }
        else if ( ballPos.y > 14 )
        {
            location = 2;
            sq.y -= distance;
        }

        switch ( direction )
        {
            case 1:
            case 2:

                if ( location == 2 || location == 6 )
                {
                    sq.x -= distance;
                }
                else
                {
                    sq.y -= distance;
                }
                break;

            case 5:
            case 6:

                if ( location == 2 || location == 6 )
                {
                    sq.x += distance;
                }
                else
                {
                    sq.y += distance;
                }

                break;

            default:
                break;
        }

        moveType = 3;

        int ret = moveBallTo( sq );

        if ( ret == -3 && canMove )
        {
            Point endPoint = (Point)oldSq.clone();
            int xdir = 0;
            int ydir = 0;

            switch ( location )
            {
                case 2:
                    ydir = -1;
                    break;
                case 4:
                    xdir = 1;
                    break;
                case 6:
                    ydir = 1;
                    break;
                case 8:
                    xdir = -1;
                    break;
                default:
                    break;
            }

             switch ( direction )
             {
                case 1:
                case 2:

                    if ( location == 2 || location == 6 )
                    {
                        xdir = -1;
                    }
                    else
                    {
                        ydir = -1;
                    }
                    break;

                case 5:
                case 6:

                    if ( location == 2 || location == 6 )
                    {
                        xdir = 1;
                    }
                    else
                    {
                        ydir = 1;
                    }

                    break;

                default:
                    break;
             }

             // walk along the kick path to the last square inside the field
             while ( isInsideField( endPoint ) && !oldSq.equals( sq ) )
             {
                 oldSq.setLocation( endPoint );
                 endPoint.setLocation( endPoint.x + xdir, endPoint.y + ydir );
             }

             if ( oldSq.x == oldSq.y )
             {
                 oldSq.y = -1;
             }
             firePropertyChange( "BALL_EXITED_AT_SQUARE", oldSq.x, oldSq.y );
        }

        return ret;
    }

    public int bounceBallOut( Point sq )
    {
        firstTurn = false;

        Graphics g = this.getGraphics();

        animateBallTo( g, sq );

        g.dispose();

        if ( !isInsideField( sq ) && canMove )
        {
            if ( sq.x < 2 )
            {
                sq.x = 2;
            }
            else if ( sq.x > 27 )
            {
                sq.x = 27;
            }

            if ( sq.y > 14 )
            {
                sq.y = 14;
            }
            else if ( sq.y < 0 )
            {
                sq.y = 0;
            }

            if ( sq.x == sq.y )
            {
                sq.y = -1;
            }

            firePropertyChange( "BALL_EXITED_AT_SQUARE", sq.x, sq.y );

            return -3; // not inside the field
        }

        return 0;
    }

    public int moveBallSilently( Point sq )
    {
        firstTurn = false;

        Graphics g = this.getGraphics();

        animateBall( g, sq, false );

        g.dispose();

        return 0;
    }

    public int moveBallTo( Point sq )
    {
        // returns 0 if ball location successfully set, -3
        // if the destination is not inside the field

        Graphics g = this.getGraphics();

        animateBallTo( g, sq );

        g.dispose();

        if ( !isInsideField( sq ) )
        {
           return -3; // not inside the field
        }

        return 0;
    }

    private void animateBallTo( Graphics g, Point sq )
    {
        animateBall( g, sq, true );
    }

    private void animateBall( Graphics g, Point sq, boolean propEvent )
    {
        int index = 0;
        Rectangle fromRect = getSquareBounds( ballPos );
        Rectangle toRect = getSquareBounds( sq );
        int newRow;
        int newCol;

        if ( fromRect.x == -1 && fromRect.y == -1 )
        {
            fromRect = getSquareBoundsRaw( ballPos );
        }

        if ( toRect.x == -1 && toRect.y == -1 )
        {
            toRect = getSquareBoundsRaw( sq );
        }

        if ( !pathSquares.isEmpty() )
        {
            pathSquares.clear();
        }

        int xDistance = fromRect.x - toRect.x;
        int yDistance = fromRect.y - toRect.y;
        int yIncrement = 0;
        int xIncrement = 0;

        // determine direction in x-axis: +inc to right, -inc to left

        if ( xDistance > 0 )
        {
            xIncrement = -1;
        }
        else if ( xDistance < 0 )
        {
            xIncrement = 1;
        }

        // determine direction in y-axis: +inc down, -inc up

        if ( yDistance > 0 )
        {
            yIncrement = -1;
        }
        else if ( yDistance < 0 )
        {
            yIncrement = 1;
        }

        int absXDist = Math.abs( xDistance );
        int absYDist = Math.abs( yDistance );

        int dist = Math.abs( ballPos.x - sq.x );
        int dist2 = Math.abs( ballPos.y - sq.y );
        boolean xLong = false;
        boolean yLong = false;
        int repeats = Math.max( dist, dist2 );
        int minorAxis = Math.abs( dist - dist2 );

        if ( dist > dist2 )
        {
            xLong = true;
        }
        else if ( dist2 > dist )
        {
            yLong = true;
        }

        while ( fromRect.x != toRect.x || fromRect.y != toRect.y )
        {
            int spaceCommand = minorAxis;

            for ( index = 0; index < repeats; index++ )
            {
                if ( xLong && spaceCommand > 0 )
                {
                    if ( fromRect.x != toRect.x )
                    {
                        fromRect.x += xIncrement;
                    }
                    spaceCommand--;
                }
                else if ( yLong && spaceCommand > 0 )
                {
                    if ( fromRect.y != toRect.y )
                    {
                        fromRect.y += yIncrement;
                    }
                    spaceCommand--;
                }
                else
                {
                    if ( fromRect.x != toRect.x )
                    {
                        fromRect.x += xIncrement;
                    }

                    if ( fromRect.y != toRect.y )
                    {
                        fromRect.y += yIncrement;
                    }
                }

                try
                {
                    drawBallIcon( g, fromRect.x, fromRect.y, 1 );
                }
                catch ( Exception e ) {}
            }
        }

        if ( isInsideField( ballPos ) && boardGrid[(int)ballPos.x][(int)ballPos.y] == 99 )
        {
            boardGrid[(int)ballPos.x][(int)ballPos.y] = -1;
        }

        if ( isInsideField( sq  ) && boardGrid[(int)sq.x][(int)sq.y] == -1 )
        {
            boardGrid[(int)sq.x][(int)sq.y] = 99;
        }

        previousBallPos = (Point)ballPos.clone();
        ballPos = (Point)sq.clone();

        if ( ballHolderId != -1 )
        {
            deselectPlayer( ballHolderId );
        }

        repaint();

        if ( isInsideField( sq ) && canMove && propEvent )
        {
            newRow = sq.x;
            newCol = sq.y;
            if ( newRow == newCol )
            {
                newCol = -1;
            }
            firePropertyChange( "BALL_MOVED_TO_SQUARE", newRow, newCol );
        }
    }

    private void drawBallAt( Graphics g, Point sq, int mode )
    {
        Rectangle rect = getSquareBounds( sq );

        if ( rect.x == -1 ) // not a square on the board
        {
            return;
        }

        switch ( mode )
        {
            case 0:
                if ( !compact )
                {
                    sballIcon.paintIcon( this, g, rect.x, rect.y );
                }
                else
                {
                    holdBallIcon.paintIcon( this, g, rect.x - 13, rect.y - 13 );
                }

            break;

            case 1:
                if ( !compact )
                {
                    tballIcon.paintIcon( this, g, rect.x, rect.y );
                }
                else
                {
                    tballIcon.paintIcon( this, g, rect.x - 5, rect.y - 5 );
                }

            break;

            default:
                break;
        }
    }

    private void drawBallIcon( Graphics g, int x, int y, int mode )
    {
        Rectangle rect = new Rectangle( x, y, cellSize, cellSize );

        if ( rect.x == -1 ) // not a square on the board
        {
            return;
        }

        switch ( mode )
        {
            case 0:
                if ( !compact )
                {
                    sballIcon.paintIcon( this, g, rect.x, rect.y );
                }
                else
                {
                    holdBallIcon.paintIcon( this, g, rect.x - 13, rect.y - 13 );
                }

            break;

            case 1:
                if ( !compact )
                {
                    tballIcon.paintIcon( this, g, rect.x, rect.y );
                }
                else
                {
                    tballIcon.paintIcon( this, g, rect.x - 5, rect.y - 5 );
                }

            break;

            default:
                break;
        }
    }

    public int moveBomb( Point sq )
    {
        firstTurn = false;

        // returns 0

        if ( dragOrigin == null )
        {
            setMarker( sq );
        }
        else
        {
            Graphics g = this.getGraphics();

            animateBomb( g, sq );

            g.dispose();
        }
        return 0;
    }

    private void animateBomb( Graphics g, Point sq )
    {
        if ( dragOrigin == null )
        {
            return;
        }

        int index = 0;
        Rectangle fromRect = getSquareBounds( dragOrigin );
        Rectangle toRect = getSquareBounds( sq );

        if ( fromRect.x == -1 && fromRect.y == -1 )
        {
            fromRect = getSquareBoundsRaw( dragOrigin );
        }

        if ( toRect.x == -1 && toRect.y == -1 )
        {
            toRect = getSquareBoundsRaw( sq );
        }

        if ( !pathSquares.isEmpty() )
        {
            pathSquares.clear();
        }

        int xDistance = fromRect.x - toRect.x;
        int yDistance = fromRect.y - toRect.y;
        int yIncrement = 0;
        int xIncrement = 0;

        // determine direction in x-axis: +inc to right, -inc to left

        if ( xDistance > 0 )
        {
            xIncrement = -1;
        }
        else if ( xDistance < 0 )
        {
            xIncrement = 1;
        }

        // determine direction in y-axis: +inc down, -inc up

        if ( yDistance > 0 )
        {
            yIncrement = -1;
        }
        else if ( yDistance < 0 )
        {
            yIncrement = 1;
        }

        int absXDist = Math.abs( xDistance );
        int absYDist = Math.abs( yDistance );

        int dist = Math.abs( dragOrigin.x - sq.x );
        int dist2 = Math.abs( dragOrigin.y - sq.y );
        boolean xLong = false;
        boolean yLong = false;
        int repeats = Math.max( dist, dist2 );
        int minorAxis = Math.abs( dist - dist2 );

        if ( dist > dist2 )
        {
            xLong = true;
        }
        else if ( dist2 > dist )
        {
            yLong = true;
        }

        while ( fromRect.x != toRect.x || fromRect.y != toRect.y )
        {
            int spaceCommand = minorAxis;

            for ( index = 0; index < repeats; index++ )
            {
                if ( xLong && spaceCommand > 0 )
                {
                    if ( fromRect.x != toRect.x )
                    {
                        fromRect.x += xIncrement;
                    }
                    spaceCommand--;
                }
                else if ( yLong && spaceCommand > 0 )
                {
                    if ( fromRect.y != toRect.y )
                    {
                        fromRect.y += yIncrement;
                    }
                    spaceCommand--;
                }
                else
                {
                    if ( fromRect.x != toRect.x )
                    {
                        fromRect.x += xIncrement;
                    }

                    if ( fromRect.y != toRect.y )
                    {
                        fromRect.y += yIncrement;
                    }
                }

                try
                {
                    drawBomb( g, fromRect.x, fromRect.y );
                }
                catch ( Exception e ) {}
            }
        }

        if ( isInsideField( sq ) )
        {
            dragOrigin = (Point)sq.clone();
        }
        else
        {
            dragOrigin = null;
        }

        repaint();
    }

    private void drawBombAt( Graphics g, Point sq )
    {
        Rectangle rect = getSquareBounds( sq );

        if ( rect.x == -1 )
        {
            return;
        }

        if ( !compact )
        {
            bombIcon.paintIcon( this, g, rect.x + 6, rect.y + 4 );
        }
        else
        {
            bombIcon.paintIcon( this, g, rect.x, rect.y );
        }
    }

    private void drawBomb( Graphics g, int x, int y )
    {
        Rectangle rect = new Rectangle( x, y, cellSize, cellSize );

        if ( rect.x == -1 )
        {
            return;
        }

        if ( !compact )
        {
            bombIcon.paintIcon( this, g, rect.x + 6, rect.y + 4 );
        }
        else
        {
            bombIcon.paintIcon( this, g, rect.x, rect.y );
        }
    }

    public int countPlayersNear( Point sq, int team )
    {
        int count = 0;
        Point oldSq = new Point();
        int distance;
        boolean teamTwo = false;

        // if passed point is not inside the field, return -3

        if ( !isInsideField( sq ) )
        {
            return -3; // not inside the field
        }

        if ( team == 2 )
        {
            teamTwo = true;
        }
        else if ( team == 1 )
        {
            teamTwo = false;
        }

        for ( int i = 0; i < 20; i++ )
        {
            if ( teamTwo == true )
            {
                if ( teamTwoPlayers[i][0] != -1 &&
                     teamTwoPlayers[i][1] != 1 && teamTwoPlayers[i][1] != 2 && teamTwoPlayers[i][6] != 1 &&
                     teamTwoPlayers[i][1] != 6 )
                {
                    oldSq.setLocation( teamTwoPlayers[i][2], teamTwoPlayers[i][3] );
                }
                else
                {
                    continue;
                }
            }
            else
            {
                if ( teamOnePlayers[i][0] != -1 &&
                     teamOnePlayers[i][1] != 1 && teamOnePlayers[i][1] != 2 && teamOnePlayers[i][6] != 1 &&
                     teamOnePlayers[i][1] != 6 )
                {
                    oldSq.setLocation( teamOnePlayers[i][2], teamOnePlayers[i][3] );
                }
                else
                {
                    continue;
                }
            }

            distance = distance( sq, oldSq );

            if ( distance == 1 && isInsideField( oldSq ) )
            {
                count++;
            }
        }

        return count;
    }
    private static final ImageIcon SELECTED_BALL_ICON = new ImageIcon("./pics/selball3.gif");

    public int countTacklersPlain(Point p, int team, int exclude) {
        return countTacklersExcept(p, team, exclude, false, -99);
    }

    public int countTacklers(Point p, int team, int exclude, boolean cancel) {
        return countTacklersExcept(p, team, exclude, cancel, -99);
    }

    public int countTacklersExcept(Point popping, int hoomins, int exclude, boolean cancel, int alt)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        if(isInsideField(popping) == false)
            return(-3);
        if(exclude >= 100)
            exclude -= 100;
        if(alt >= 100)
            alt -= 100;
        // hoomins 1 reads tacklers from teamOnePlayers and blockers from teamTwoPlayers; hoomins 2 swaps the
        // tables. Any other value behaves like 1.
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                if(pn == exclude)
                    continue;
                if(team != 0)
                    {
                        if(teamTwoPlayers[pn][0] == -1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 2)
                            continue;
                        if(teamTwoPlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamTwoPlayers[pn][2],teamTwoPlayers[pn][3]);
                        thrn = 0;
                        if(teamTwoPlayers[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(teamOnePlayers[pn][0] == -1)
                            continue;
                        if(teamOnePlayers[pn][1] == 1)
                            continue;
                        if(teamOnePlayers[pn][1] == 2)
                            continue;
                        if(teamOnePlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamOnePlayers[pn][2],teamOnePlayers[pn][3]);
                        thrn = 0;
                        if(teamOnePlayers[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                if(distance(popping, t2p) == 1)
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(teamTwoPlayers[pos][0] == -1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 2)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamTwoPlayers[pos][2],teamTwoPlayers[pos][3]);
                                        }
                                    else
                                        {
                                            if(teamOnePlayers[pos][0] == -1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 2)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamOnePlayers[pos][2],teamOnePlayers[pos][3]);             ////are enemy players adjacent?
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)                   ////inside field?
                                            {
                                                if(alt != pos)
                                                    {
                                                        if(team != 0)
                                                            {
                                                                if(teamOnePlayers[pos][6] == 1)
                                                                    n++;
                                                            }
                                                        else
                                                            {
                                                                if(teamTwoPlayers[pos][6] == 1)
                                                                    n++;
                                                            }
                                                    }
                                                cancellers=cancellers+1;
                                            }
                                }

                            if(cancel == false)                           ////cancel adjacent tacklers (only for marks)
                                if(n > 0)
                                    {
                                        if(n >= (cancellers-1))
                                            cancellers = 1;
                                    }
                            if(cancel == true)
                                {
                                    cancellers=cancellers-n;
                                    if(cancellers < 0) cancellers=0;
                                }

                            ////each tackler is counted at most once
                            if((cancellers == 1 && cancel == false) ||
                               (thrn == 1 && cancel == false) ||
                               (cancellers == 0 && cancel == true))
                                {
                                    marks=marks+1;
                                }
                        }
            }
        return(marks);
    }

    public int countSharedTacklers(Point popping, Point posTxn, int hoomins,
                                   int exclude1, int exclude2, int exclude3)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        boolean cancel=false;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        if(isInsideField(popping) == false)
            return(-3);
        if(isInsideField(posTxn) == false)
            return(-3);
        if(exclude1 >= 100)
            exclude1 -= 100;
        if(exclude2 >= 100)
            exclude2 -= 100;
        if(exclude3 >= 100)
            exclude3 -= 100;
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                if(pn == exclude1)
                    continue;
                if(team != 0)
                    {
                        if(teamTwoPlayers[pn][0] == -1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 2)
                            continue;
                        if(teamTwoPlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamTwoPlayers[pn][2],teamTwoPlayers[pn][3]);
                        thrn = 0;
                        if(teamTwoPlayers[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(teamOnePlayers[pn][0] == -1)
                            continue;
                        if(teamOnePlayers[pn][1] == 1)
                            continue;
                        if(teamOnePlayers[pn][1] == 2)
                            continue;
                        if(teamOnePlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamOnePlayers[pn][2],teamOnePlayers[pn][3]);
                        thrn = 0;
                        if(teamOnePlayers[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                if((distance(popping, t2p) == 1) || (distance(posTxn, t2p) == 1))
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(teamTwoPlayers[pos][0] == -1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 2)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamTwoPlayers[pos][2],teamTwoPlayers[pos][3]);
                                        }
                                    else
                                        {
                                            if(teamOnePlayers[pos][0] == -1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 2)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamOnePlayers[pos][2],teamOnePlayers[pos][3]);             ////are enemy players adjacent?
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)                   ////inside field?
                                            {
                                                if(exclude2 != pos)
                                                    if(exclude3 != pos)
                                                        {
                                                            if(team != 0)
                                                                {
                                                                    if(teamOnePlayers[pos][6] == 1)
                                                                        n++;
                                                                }
                                                            else
                                                                {
                                                                    if(teamTwoPlayers[pos][6] == 1)
                                                                        n++;
                                                                }
                                                            cancellers=cancellers+1;
                                                        }
                                            }
                                }


                            cancellers=cancellers-n;
                            if(cancellers < 0)
                                cancellers=0;
                                   {
                                    ////each tackler is counted at most once
                                    if((cancellers == 0 && cancel == false) ||
                                       (thrn == 1 && cancel == false) ||
                                       (cancellers == 0 && cancel == true))
                                        {
                                            marks=marks+1;
                                        }
                                }
                        }
            }
        return(marks);
    }

    public int countTacklersAvoiding(Point popping, int hoomins, int exclude1, int exclude2, int exclude3)
    {  ////returns the number of tacklers, -3 when outside the field
        int n,pn,pos,thrn,marks,team;
        boolean cancel=false;
        int cancellers = 0;
        Point t2p = new Point();
        Point eep = new Point();
        team=0;
        if(isInsideField(popping) == false)
            return(-3);
        if(exclude1 >= 100)
            exclude1 -= 100;
        if(exclude2 >= 100)
            exclude2 -= 100;
        if(exclude3 >= 100)
            exclude3 -= 100;
        if(hoomins == 1)
            team=0;
        else if(hoomins == 2)
            team=1;
        marks = 0;
        for(pn=0; pn < 20; pn++)   ////enumerate tacklers
            {
                if(pn == exclude1)
                    continue;
                if(pn == exclude2)
                    continue;
                if(team != 0)
                    {
                        if(teamTwoPlayers[pn][0] == -1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 1)
                            continue;
                        if(teamTwoPlayers[pn][1] == 2)
                            continue;
                        if(teamTwoPlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamTwoPlayers[pn][2],teamTwoPlayers[pn][3]);
                        thrn = 0;
                        if(teamTwoPlayers[pn][5] == 1) thrn = 1;
                    }
                else
                    {
                        if(teamOnePlayers[pn][0] == -1)
                            continue;
                        if(teamOnePlayers[pn][1] == 1)
                            continue;
                        if(teamOnePlayers[pn][1] == 2)
                            continue;
                        if(teamOnePlayers[pn][1] == 6)
                            continue;
                        t2p.setLocation(teamOnePlayers[pn][2],teamOnePlayers[pn][3]);
                        thrn = 0;
                        if(teamOnePlayers[pn][5] == 1)
                            thrn = 1;
                    }
                cancellers = 0;
                if(distance(popping, t2p) == 1)
                    if(isInsideField(t2p) == true)
                        {
                            n = 0;
                            for(pos=0; pos < 20; pos++)        ////enum blockers
                                {
                                    if(team == 0)
                                        {
                                            if(teamTwoPlayers[pos][0] == -1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 1)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 2)
                                                continue;
                                            if(teamTwoPlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamTwoPlayers[pos][2],teamTwoPlayers[pos][3]);
                                        }
                                    else
                                        {
                                            if(teamOnePlayers[pos][0] == -1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 1)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 2)
                                                continue;
                                            if(teamOnePlayers[pos][1] == 6)
                                                continue;
                                            eep.setLocation(teamOnePlayers[pos][2],teamOnePlayers[pos][3]);
                                        }
                                    if(distance(t2p, eep) == 1)
                                        if(isInsideField(eep) == true)
                                            {
                                                if(exclude3 != pos)
                                                    {
                                                        if(team != 0)
                                                            {
                                                                if(teamOnePlayers[pos][6] == 1)
                                                                    n++;
                                                            }
                                                        else
                                                            {
                                                                if(teamTwoPlayers[pos][6] == 1)
                                                                    n++;
                                                            }
                                                    }
                                                cancellers=cancellers+1;
                                            }
                                }

                            {
                                if(cancel == false)                           ////cancel adjacent tacklers (only for marks)
                                    if(n > 0)
                                        {
                                            if(n >= (cancellers-1))
                                                cancellers = 1;
                                        }
                            }
                            if(cancel == true)                   ////cancel n of tacklers with blocks (only for blocks)
                                {
                                    cancellers=cancellers-n;
                                    if(cancellers < 0) cancellers=0;
                                }

                            ////each tackler is counted at most once
                            if((cancellers == 1 && cancel == false) ||
                               (thrn == 1 && cancel == false) ||
                               (cancellers == 0 && cancel == true))
                                {
                                    marks=marks+1;
                                }
                        }
            }
        return(marks);
    }


    public void setConfirmed(boolean param) {
        this.confirmed = param;
    }
    public boolean isConfirmed() {
        return(this.confirmed);
    }

    public boolean hasThreatWithin(Point pos0, int max) {
        int dist;
        if(crowdMembers == null) return(false);
        if(crowdMembers.isEmpty()) return(false);
        for(Enumeration e = crowdMembers.elements(); e.hasMoreElements();) {
            dist = distance(pos0, (Point) e.nextElement());
            if(dist < max) return(true);
        }
        return(false);
    }

    public boolean isThreatened(Point pos0) {
        int dist;
        if(crowdMembers == null) return(false);
        if(crowdMembers.isEmpty()) return(false);

        for(Enumeration e = crowdMembers.elements(); e.hasMoreElements();) {
            Point pos1 = (Point) e.nextElement();
            if(Math.abs(pos0.x - pos1.x) == 3 && Math.abs(pos0.y - pos1.y) == 3) {
                if(compact == false) {
                    if(cellDistance(pos0, pos1) <= 140) return(true);
                    if(cellDistance(pos0, pos1) <= 91) return(true);
                }
                continue;
            }
            dist =  this.distance(pos0, pos1);
            if(dist <= 3) return(true);
        }
        return(false);
    }

    public boolean isWithinReach(Point pos0, Point pos1) {
        int dist;

        if(Math.abs(pos0.x - pos1.x) == 3 && Math.abs(pos0.y - pos1.y) == 3) {
            if(compact == false) {
                if(cellDistance(pos0, pos1) <= 140) return(true);
                if(cellDistance(pos0, pos1) <= 91) return(true);
            }
            return(false);
        }
        dist =  this.distance(pos0, pos1);
        if(dist <= 3) return(true);
        return(false);
    }

    public void setStrength(int value) {
        this.downs = value;
    }

    public void setBall(Point target) {
        this.ballSquare = target;
        this.repaint();
    }

    public Point getBall() {
        return(this.ballSquare);
    }

    public Point getBallSquare() {
        return(this.ballSquare);
    }

    public void setBallSquare(Point pos) {
        this.ballSquare = pos;
        this.repaint();
    }

    public void clearPaths() {
        if(this.crowdMembers != null) crowdMembers.clear();
        crowdMembers = null;
        if(this.ballPath != null) ballPath.clear();
        ballPath = null;
    }

    public boolean isHighlighted(Point target) {
        return(ballPath.contains(target));
    }

    public void computeBlockSquares(Point pos0, Point pos1) {
        Rectangle bounds, targetBounds;
        Point p10 = new Point();
        Point p11 = new Point();
        Point p20 = new Point();
        Point p21 = new Point();
        int angle;
        int team;
        Point origin, dst;
        Point tmp;
        int off;

        if(isInsideField(pos0) == false) return;
        if(isInsideField(pos1) == false) return;
        if(this.crowdMembers == null) {
            crowdMembers = new Vector();
        } else crowdMembers.clear();

        if(this.ballPath == null) {
            ballPath = new Vector();
        } else ballPath.clear();

        team = getPlayerAt(pos0);               //////team-mates

        bounds = getSquareBounds(pos0);
        targetBounds = getSquareBounds(pos1);

        ////reference point inside the start square
        origin = new Point();
        origin.x = bounds.x + cellWidth;
        origin.y = bounds.y + cellWidth;

        ////reference point inside the target square
        dst = new Point();
        dst.x = targetBounds.x + cellWidth;
        dst.y = targetBounds.y + cellWidth;

        angle = angleBetween(origin,dst);

        ////two side lines parallel to the origin-dst line, chosen by direction
        off=24;
        if(compact == true) off=14;

        if(angle>(90*1.75) && angle<(90*2.25))
            {
                p10.x = origin.x+-cellSize;
                p10.y = origin.y+off;
                p11.x = dst.x+cellSize;
                p11.y = dst.y+off;
                p20.x = origin.x+-cellSize;
                p20.y = origin.y+-off;
                p21.x = dst.x+cellSize;
                p21.y = dst.y+-off;
            }
        else
            if(angle > (90*.75) && angle<(90*1.25))
                {
                    p10.x = origin.x+off;
                    p10.y = origin.y+-cellSize;
                    p11.x = dst.x+off;
                    p11.y = dst.y+cellSize;

                    p20.x = origin.x+-off;
                    p20.y = origin.y+-cellSize;
                    p21.x = dst.x+-off;
                    p21.y =dst.y+cellSize;
                }
            else
                if(angle > (90*2.75) && angle<(90*3.25))
                    {
                        p10.x = origin.x+off;
                        p10.y = origin.y+cellSize;

                        p11.x = dst.x+off;
                        p11.y = dst.y+-cellSize;

                        p20.x = origin.x+-off;
                        p20.y = origin.y+cellSize;

                        p21.x = dst.x+-off;
                        p21.y = dst.y+-cellSize;
                    }
                else
                    if((angle > 22.5 && angle < 67.5)||    ////  diagonal
                       (angle > 202.5 && angle < 247.5))
                        {
                            p10.x = origin.x+-cellHeight;
                            p10.y = origin.y+-cellHeight;

                            p11.x = dst.x+-cellHeight;
                            p11.y = dst.y+-cellHeight;

                            p20.x = origin.x+cellWidth;
                            p20.y = origin.y+cellWidth;

                            p21.x = dst.x+cellWidth;
                            p21.y = dst.y+cellWidth;
                        }
                    else
                        if((angle > 292.5 && angle < 337.5)||   ////  other diagonal
                           (angle > 112.5 && angle < 157.5))
                            {
                                p10.x = origin.x+cellWidth;
                                p10.y = origin.y+-cellHeight;

                                p11.x = dst.x+cellWidth;
                                p11.y = dst.y+-cellHeight;

                                p20.x = origin.x+-cellHeight;
                                p20.y = origin.y+cellWidth;

                                p21.x = dst.x+-cellHeight;
                                p21.y = dst.y+cellWidth;
                            }
                        else
                            if(angle < 22.5 || angle > 337.5)
                                {
                                    p10.x = origin.x+cellSize;
                                    p10.y = origin.y+off;

                                    p11.x = dst.x+-cellSize;
                                    p11.y = dst.y+off;

                                    p20.x = origin.x+cellSize;
                                    p20.y = origin.y-off;

                                    p21.x = dst.x+-cellSize;
                                    p21.y = dst.y+-off;
                                }

        Point posTxn = new Point();
        Rectangle2D box = new Rectangle();

        firstTurn = false;

        ////scan the field squares x=2..27, y=0..14
        for(int m = 2; m < 28; m++) {
            for(int n = 0; n < 15; n++) {
                posTxn.x = m;
                posTxn.y = n;

                box = this.getSquareBounds(posTxn);

                if( box.intersectsLine(origin.x, origin.y, dst.x, dst.y) == true ||
                box.intersectsLine(p10.x, p10.y, p11.x, p11.y) == true ||
                box.intersectsLine(p20.x, p20.y, p21.x, p21.y) == true) {
                    getSquareRelation(team, posTxn);
                    if(posTxn.equals(pos0) == true || posTxn.equals(pos1) == true) continue;
                    if(crowdMembers.contains(posTxn) == false) {
                        tmp = (Point) posTxn.clone();
                        crowdMembers.add(tmp);
                    }
                    if(ballPath.contains(posTxn) == false) {
                        tmp = (Point) posTxn.clone();
                        ballPath.add(tmp);
                    }
                }
            }
        }

        posTxn = new Point(-1, -1);

        ////add the free squares around both ends
        for(int m = 0; m < 2; m++) {
            Point pos2;
            if(m == 0) pos2 = pos0;
            else pos2 = pos1;
            for(int n = -1; n < 2; n++) {
                for(int u = -1; u < 2; u++) {
                    posTxn.x = pos2.x+n;
                    posTxn.y = pos2.y+u;
                    if(posTxn.equals(pos2) == true) continue;
                    if(posTxn.x <= 1 || posTxn.x >= 28) continue;
                    if(posTxn.y <= -1 || posTxn.y >= 15) continue;
                    if(getSquareRelation(team, posTxn) != -1) continue;
                    if(crowdMembers.contains(posTxn) == false) {
                        this.crowdMembers.add((Point) posTxn.clone());
                    }
                }
            }
        }
    }

    public void addSelectedSquare(Point pos) {
        if(pathSquares.contains(pos) == false) {
            pathSquares.addElement(pos);
            this.repaint();
        }
    }

    public void removeSelectedSquare(Point pos) {
        if(pathSquares.contains(pos) == true) {
            pathSquares.removeElement(pos);
            this.repaint();
        }
    }

    public void clearSelectedSquares() {
        pathSquares.clear();
        this.repaint();
    }

    public void selectInDirection(int angle) {
        Point newPos;
        Point pos2;
        int team;
        if(actionMode2 == 0 ||
           actionMode2 == 2 ||
           actionMode2 == 1) return;
        if(actionMode2 == 11 ||
           actionMode2 == 14) newPos = this.actionPoint;
        else {
            team = getHoveredPlayer();
            if(team < 0) return;
            newPos = getSlotPoint(team);
        }

        pos2 = (Point) newPos.clone();

        ////numpad directions
        switch(angle) {
        case 9:
            pos2.x = newPos.x+1;
            pos2.y = newPos.y-1;
            break;
        case 6:
            pos2.x = newPos.x+1;
            break;
        case 3:
            pos2.x = newPos.x+1;
            pos2.y = newPos.y+1;
            break;
        case 2:
            pos2.y = newPos.y+1;
            break;
        case 1:
            pos2.x = newPos.x-1;
            pos2.y = newPos.y+1;
            break;
        case 4:
            pos2.x = newPos.x-1;
            break;
        case 7:
            pos2.x = newPos.x-1;
            pos2.y = newPos.y-1;
            break;
        case 8:
            pos2.y = newPos.y-1;
            break;
        default:
            break;
        }
        if(isInsideField(pos2) == false) return;
        if(pathSquares.contains(pos2) == true) {
            int xx, yy;
            xx = pos2.x;
            yy = pos2.y;
            if(xx == yy) yy = -1;
            firePropertyChange("SELECTED_ACTION_SQUARE", xx, yy);
        }
    }
   
	/**
	 * Draw a dot for a zero digit, otherwise the digit with a black shadow,
	 * inside the specified square.
	 */
	private void drawMarker(Graphics g, Rectangle square, int dig, Color type) {
		Graphics2D g2 = (Graphics2D)g;
		Composite saved = g2.getComposite();

      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
		Color old_color = g2.getColor();
      
		if (dig == 0) {
			g2.setColor(type);
         g2.fillOval(square.x + (square.width / 2 - 3),
				square.y + (square.height / 2 - 3), 6, 6);
         g2.setColor(Color.black);
         g2.drawOval(square.x + (square.width / 2 - 3),
				square.y + (square.height / 2 - 3), 6, 6);
		} else {
			int x = 10;
         int y = 20;
			int x2 = 9;
			int y2 = 19;
         
			if (compact) {
				x = 7;
            y = 16;
				x2 = 6;
				y2 = 15;
         }
         
			Font old_font = g2.getFont();
         g2.setFont(MARKER_FONT);
         g2.setColor(Color.black);
         g2.drawString(Integer.toString(dig), square.x + x, square.y + y);
         g2.setColor(type);
         g2.drawString(Integer.toString(dig), square.x + x2, square.y + y2);
         g2.setFont(old_font);
       }

      g2.setColor(old_color);
      g2.setComposite(saved);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

   /**
    * Draw a wide path using the given Graphics object from 
    * start to end, split into up to four range bands.
    */
	private synchronized void drawWidePath(Graphics g,
		Point start, Point end) {
		Graphics2D g2 = (Graphics2D)g;
      Color old_color = g2.getColor();
      Stroke old_stroke = g2.getStroke();
      Composite saved = g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setStroke(new BasicStroke(50.0f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL));

			Point firstEnd = new Point(start);
         boolean drawFirst = true;
         Point secondStart = new Point();
         Point secondEnd = new Point();
         boolean drawSecond = true;
         Point thirdStart = new Point();
         Point thirdEnd = new Point();
         boolean drawThird = true;
         Point fourthStart = new Point();
         Point fourthEnd = new Point();
         boolean drawFourth = true;
         Point midPoint = new Point();
         Point startPoint;
			Point endPoint;
         startPoint = new Point(start);
         endPoint = new Point(end);
         
         // First point
         int count = 0;
         boolean isFinished = false;
         int delmax = gap(start, end);

			if (delmax >= (119 - cellWidth)) {
				// bisect along the line for the end of the first band
				while (!isFinished) {
					count++;
					if (count > 500) {  // don't allow infinite calculations
						isFinished = true;
						continue;
					}

					midPoint.x = Math.round((startPoint.x + endPoint.x)/2);
					midPoint.y = Math.round((startPoint.y + endPoint.y)/2);

					int avg = gap(start, midPoint);

					if ((avg > (119 - cellWidth - 2)) &&
						(avg < (119 - cellWidth + 2))) {
						firstEnd.setLocation(midPoint);
						secondStart.setLocation(firstEnd);
						isFinished = true;
					} else if (avg > (119 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (119 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			} else {
				firstEnd.setLocation(end);
				drawSecond = false;
				drawThird = false;
				drawFourth = false;
			}

         // Second point
			if ((delmax < (226)) && (delmax >= (119 - cellWidth))) {
				secondStart.setLocation(firstEnd);
				secondEnd.setLocation(end);
				drawThird = false;
				drawFourth = false;
			} else if (drawSecond) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;  // don't allow max iter
						continue;
					}

					midPoint.x = Math.round((startPoint.x + endPoint.x)/2);
					midPoint.y = Math.round((startPoint.y + endPoint.y)/2);

					int avg = gap(start, midPoint);

					if ((avg > (226 - 2)) && (avg < (226 + 2))) {
						secondEnd.setLocation(midPoint);
						thirdStart.setLocation(secondEnd);
						isFinished = true;
					} else if (avg > (226)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (226)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
      
			// Third Point
			if ((delmax < (329 - cellWidth)) && (delmax >= (226))) {
				fourthStart.setLocation(secondEnd);
				thirdEnd.setLocation(end);
				drawFourth = false;
			} else if (drawThird) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;
						continue;  // Don't allow max iteration
					}

					midPoint.x = Math.round(
						((startPoint.x + endPoint.x)/2));
					midPoint.y = Math.round(
						((startPoint.y + endPoint.y)/2));

					int avg = gap(start, midPoint);

					if ((avg > (329 - cellWidth - 2)) &&
						(avg < (329 - cellWidth + 2))) {
						thirdEnd.setLocation(midPoint);
						fourthStart.setLocation(thirdEnd);
						isFinished = true;
					} else if (avg > (329 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (329 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
			
			// Fourth Point
			if ((delmax < (420 - cellWidth)) && (delmax >= (329 - cellWidth))) {
				fourthStart.setLocation(thirdEnd);
				fourthEnd.setLocation(end);
			} else if (drawFourth) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;
						continue;  // Don't allow max iteration
					}

					midPoint.x = Math.round(
						((startPoint.x + endPoint.x)/2));
					midPoint.y = Math.round(
						((startPoint.y + endPoint.y)/2));

					int avg = gap(start, midPoint);

					if ((avg > (420 - cellWidth - 2)) && 
						(avg < (420 - cellWidth + 2))) {
						fourthEnd.setLocation(midPoint);
						isFinished = true;
					} else if (avg > (420 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (420 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
			
			if (drawFirst) {
				g2.setColor(QUICK_PASS_COLOR);
            g2.drawLine(start.x, start.y, firstEnd.x, firstEnd.y);
			}
			
			if (drawSecond && !blockedNear) {
				g2.setColor(SHORT_PASS_COLOR);
            g2.drawLine(secondStart.x, secondStart.y,
            	secondEnd.x, secondEnd.y);
			}
			
			if (drawThird && !blockedNear && !blockedMid) {
				g2.setColor(LONG_PASS_COLOR);
            g2.drawLine(thirdStart.x, thirdStart.y,
            	thirdEnd.x, thirdEnd.y);
			}
         
			if (drawFourth && !blockedNear && !blockedMid && !blockedFar) {
				g2.setColor(BOMB_PASS_COLOR);
            g2.drawLine(fourthStart.x, fourthStart.y,
            	fourthEnd.x, fourthEnd.y);
			} 

		g2.setComposite(saved);
      g2.setColor(old_color);
      g2.setStroke(old_stroke);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_OFF);
    }


    /**
     * Draw a narrow path using the given Graphics object from start to
     * end, split into up to four range bands.
     */
	private synchronized void drawNarrowPath(Graphics g,
		Point start, Point end) {
		Graphics2D g2 = (Graphics2D)g;
      Color old_color = g2.getColor();
      Stroke old_stroke = g2.getStroke();
      Composite saved = g2.getComposite();
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setStroke(new BasicStroke(33.0f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL));

			Point firstEnd = new Point(start);
         boolean drawFirst = true;
         Point secondStart = new Point();
         Point secondEnd = new Point();
         boolean drawSecond = true;
         Point thirdStart = new Point();
         Point thirdEnd = new Point();
         boolean drawThird = true;
         Point fourthStart = new Point();
         Point fourthEnd = new Point();
         boolean drawFourth = true;
         Point midPoint = new Point();
         Point startPoint;
			Point endPoint;
         startPoint = new Point(start);
         endPoint = new Point(end);
         
         // First point
         int count = 0;
         boolean isFinished = false;
         int delmax = gap(start, end);

			if (delmax >= (79 - cellWidth)) {
				// bisect along the line for the end of the first band
				while (!isFinished) {
					count++;
					if (count > 500) {  // don't allow infinite calculations
						isFinished = true;
						continue;
					}

					midPoint.x = Math.round((startPoint.x + endPoint.x)/2);
					midPoint.y = Math.round((startPoint.y + endPoint.y)/2);

					int avg = gap(start, midPoint);

					if ((avg > (79 - cellWidth - 2)) &&
						(avg < (79 - cellWidth + 2))) {
						firstEnd.setLocation(midPoint);
						secondStart.setLocation(firstEnd);
						isFinished = true;
					} else if (avg > (79 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (79 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			} else {
				firstEnd.setLocation(end);
				drawSecond = false;
				drawThird = false;
				drawFourth = false;
			}

         // Second point
			if ((delmax < (150)) && (delmax >= (79 - cellWidth))) {
				secondStart.setLocation(firstEnd);
				secondEnd.setLocation(end);
				drawThird = false;
				drawFourth = false;
			} else if (drawSecond) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;  // don't allow max iter
						continue;
					}

					midPoint.x = Math.round((startPoint.x + endPoint.x)/2);
					midPoint.y = Math.round((startPoint.y + endPoint.y)/2);

					int avg = gap(start, midPoint);

					if ((avg > (150 - 2)) && (avg < (150 + 2))) {
						secondEnd.setLocation(midPoint);
						thirdStart.setLocation(secondEnd);
						isFinished = true;
					} else if (avg > (150)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (150)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
      
			// Third Point
			if ((delmax < (219 - cellWidth)) && (delmax >= (150))) {
				fourthStart.setLocation(secondEnd);
				thirdEnd.setLocation(end);
				drawFourth = false;
			} else if (drawThird) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;
						continue;  // Don't allow max iteration
					}

					midPoint.x = Math.round(
						((startPoint.x + endPoint.x)/2));
					midPoint.y = Math.round(
						((startPoint.y + endPoint.y)/2));

					int avg = gap(start, midPoint);

					if ((avg > (219 - cellWidth - 2)) &&
						(avg < (219 - cellWidth + 2))) {
						thirdEnd.setLocation(midPoint);
						fourthStart.setLocation(thirdEnd);
						isFinished = true;
					} else if (avg > (219 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (219 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
			
			// Fourth Point
			if ((delmax < (279 - cellWidth)) && (delmax >= (219 - cellWidth))) {
				fourthStart.setLocation(thirdEnd);
				fourthEnd.setLocation(end);
			} else if (drawFourth) {
				isFinished = false;
				count = 0;
				startPoint.setLocation(start);
				endPoint.setLocation(end);

				while (!isFinished) {
					count++;

					if (count > 500) {
						isFinished = true;
						continue;  // Don't allow max iteration
					}

					midPoint.x = Math.round(
						((startPoint.x + endPoint.x)/2));
					midPoint.y = Math.round(
						((startPoint.y + endPoint.y)/2));

					int avg = gap(start, midPoint);

					if ((avg > (279 - cellWidth - 2)) && 
						(avg < (279 - cellWidth + 2))) {
						fourthEnd.setLocation(midPoint);
						isFinished = true;
					} else if (avg > (279 - cellWidth)) {
						endPoint.setLocation(midPoint);
					} else if (avg < (279 - cellWidth)) {
						startPoint.setLocation(midPoint);
					}
				}
			}
			
			if (drawFirst) {
				g2.setColor(QUICK_PASS_COLOR);
            g2.drawLine(start.x, start.y, firstEnd.x, firstEnd.y);
			}
			
			if (drawSecond && !blockedNear) {
				g2.setColor(SHORT_PASS_COLOR);
            g2.drawLine(secondStart.x, secondStart.y,
            	secondEnd.x, secondEnd.y);
			}
			
			if (drawThird && !blockedNear && !blockedMid) {
				g2.setColor(LONG_PASS_COLOR);
            g2.drawLine(thirdStart.x, thirdStart.y,
            	thirdEnd.x, thirdEnd.y);
			}
         
			if (drawFourth && !blockedNear && !blockedMid && !blockedFar) {
				g2.setColor(BOMB_PASS_COLOR);
            g2.drawLine(fourthStart.x, fourthStart.y,
            	fourthEnd.x, fourthEnd.y);
			} 

		g2.setComposite(saved);
      g2.setColor(old_color);
      g2.setStroke(old_stroke);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Draw a filled disc with its label inside.  A map holding the
     * "font" and "style" to use also caches the sizing of each label
     * to reduce re-processing work.
     */
	private Ellipse2D drawPlayerBadge(Graphics g, Point location, 
		String number, Color ball, Color border, Color numColor, HashMap map)
	{
		return drawPlayerBadge(
			g, location, number, ball, border, numColor, map, null);
	}

    /**
     * Draw a filled disc, or the given icon, with its label inside.  A map
     * holding the "font" and "style" to use also caches the sizing of
     * each label to reduce re-processing work.
     */
	private Ellipse2D drawPlayerBadge(Graphics g, Point location, 
		String number, Color ball, Color border, Color numColor, HashMap map,
		ImageIcon icon)
	  {
		Rectangle square = getSquareBounds(location);
        Font old_font = g.getFont();
        Graphics2D g2 = (Graphics2D)g;
        Color old_color = g2.getColor();
		Stroke old_stroke = g2.getStroke();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_ON);

		if (!compact) {
			g2.setStroke(thickStroke);
		} else {
			g2.setStroke(thinStroke);
		}
         
		g2.setColor(border);

		Ellipse2D.Double circle = new Ellipse2D.Double(
			(double)square.x, (double)square.y,
            (double)circleSize, (double)circleSize);
        
		if ((icon != null) && (!compact)) {
			icon.paintIcon(this, g, square.x, square.y);
		} else {
			g2.fill(circle);
		}

		Rectangle tagRect = null;
      
		if (!compact) {
			tagRect = new Rectangle(
			   square.x + (28/circleSize),
            square.y + (28/circleSize) + 1,
            24,
				23);
		} else {
			tagRect = new Rectangle(
			   square.x + 1,
            square.y + 1,
            20,
				19);
		}

        float initLength = 5.0031886f;

		if (number.length() > 1) {
			if (!compact) {
				tagRect.setBounds(
              		square.x + (28/circleSize) + 2,
                	square.y + (28/circleSize) + 2,
                	20,
                	22);
			} else {
				tagRect.setBounds(
              		square.x + 3,
              		square.y + 2,
					17,
					19);
			}

            initLength = 1.0f;
        }

        SquareStyle squareFmt = (SquareStyle)map.get(number);

        Font font = null;
        Rectangle2D bounds = null;

        int advice = 0;
		 
		if (squareFmt != null) {
			font = squareFmt.font;
			bounds = squareFmt.bounds;
			advice = squareFmt.count;
		}

        FontRenderContext frc = g2.getFontRenderContext();

		if (font == null) {
			String name = (String)map.get("font");
         int type = Integer.parseInt((String)map.get("style"));
         Font baseFont = new Font(name, type, 5);
         font = baseFont.deriveFont(initLength);
         float length = font.getSize();
         Font newFont;
         
			// grow the font while the label still fits inside the tag area
			do {
				newFont = font;
             // Each step is 5% larger. The loop stops at the first size whose bounds reach the tag
             // width or height; the size before it, the last that fits, is cached and drawn.
             length *= 1.05f;
             font = baseFont.deriveFont(length);
             bounds = font.getStringBounds(number, frc);
          } while ((bounds.getWidth() < (double)tagRect.getWidth()) &&
					 (bounds.getHeight() < (double)tagRect.getHeight()));
			font = newFont;
			bounds = font.getStringBounds(number, frc);
         
			squareFmt = new SquareStyle();
         squareFmt.font = font;
         squareFmt.bounds = bounds;
         
			if ((font.getName().equals("SansSerif")) &&
                ((number.equals("G")) ||
                 (number.equals("S")) ||
                 (number.equals("O")))) {
				advice = 1;
            squareFmt.count = 1;
        }
        
			map.put(number, squareFmt);
      }

        g2.setFont(font);
        LineMetrics lm = font.getLineMetrics(number, frc);

		g2.setColor(numColor);

		if (!compact) {
			g2.drawString(
             		number, (float)(square.x + 13.5f +
					advice - bounds.getWidth()/2.0) + 1.0f,
					square.y + 12
						 + lm.getAscent()/2.0f - lm.getLeading() + 1.0f);
		}

		g2.setColor(ball);
		
		if (!compact) {
			g2.drawString(
             		number, (float)(square.x + 13.5f +
					advice - bounds.getWidth()/2.0),
					square.y + 12
						 + lm.getAscent()/2.0f - lm.getLeading());
		} else {
			g2.drawString(
				number, (float)(square.x + 9.5f +
					advice - bounds.getWidth()/2.0) + 1.0f, 
					square.y + 8 + lm.getAscent()/2.0f - lm.getLeading() + 1.0f);
		}
			
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(old_color);
		g2.setStroke(old_stroke);
		g.setFont(old_font);
        
		return circle;
    }

    /**
     * Draw an outline around the ball.
     */
	private void drawPlayerOutline(Graphics g, Point location, 
		Color outline, Ellipse2D circle) {
		getSquareBounds(location);
        Graphics2D g2 = (Graphics2D)g;
        Color old_color = g2.getColor();
		Stroke old_stroke = g2.getStroke();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(outline);
		
		if (!compact) {
			g2.setStroke(thickStroke);
		} else {
			g2.setStroke(thinStroke);
		}
		
		g2.draw(circle);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(old_color);
		g2.setStroke(old_stroke);
    }

	/**
	 * Paint the leap icon with its top left corner at the given position.
	 */
	private void drawLeapIcon(Graphics g, int row, int col, int rowOffset) {
		Rectangle square = new Rectangle(row, col, cellSize, cellSize);
		leapIcon.paintIcon(this, g, square.x, square.y);
	}

	/**
	 * Retrieve the coordinate for the player in the (slot); slots from
	 * 100 on belong to the second team.
	 */
	public Point getSlotPoint(int slot) {
		if (slot < 0) {
			return new Point(-1, -1);
       }

		int row = -1;
       int col = -1;

		if (slot >= 100) {
			row = teamTwoPlayers[slot - 100][2];
			col = teamTwoPlayers[slot - 100][3];
		} else {
			row = teamOnePlayers[slot][2];
			col = teamOnePlayers[slot][3];
      }

		return new Point(row, col);
    }

    /**
     * Redraw and clear the pending move; returns 0 if there was one,
     * else -1.
     */
	public int cancelSelection() {
		if ((hoverPlayer == -1) ||
          (lastMovedFrom.x == -1)) {
			return -1;
       }

		Graphics g = getGraphics();
		animatePlayerMove(g, hoverPlayer, lastMovedFrom);
       g.dispose();
		 hoverPlayer = -1;
       lastMovedFrom.setLocation(-1, -1);
       
		return 0;
    }
}
