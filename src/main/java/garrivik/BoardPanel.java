package garrivik;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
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
 * Board panel that listens to its own mouse events, plays game sounds through one audio line and
 * reports PLAYER_DODGED, PLAYER_LEAP and LOG_ENTRY as property changes.
 */
public class BoardPanel extends JPanel implements Rules, MouseMotionListener, MouseListener
{
	
	
	private class DodgeEvent implements Runnable
	{

		DodgeEvent()
		{

			
			}
		public void run()
			{
			// Row and column travel as the old and new values of the property and are read when
			// the task runs, not when it is created; both fields are reset to -1 afterwards.
			firePropertyChange("PLAYER_DODGED",dodgeRow,dodgeCol);
			dodgeRow = -1;
			dodgeCol = -1;
		}
	}
	
	private class LeapNotifier implements Runnable
	{
		
		LeapNotifier()
		{
			
		}
		
		public void run()
			{
				// Shares dodgeRow and dodgeCol with DodgeEvent, so whichever task runs first
				// clears them for the other.
				firePropertyChange("PLAYER_LEAP",dodgeRow,dodgeCol);
				dodgeRow = -1;
				dodgeCol = -1;
		}
	}	
	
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
				tRemainingExpectedAudioFrames = tAudioInputStream.getFrameLength();
			cheerData = new byte[(int)tRemainingExpectedAudioFrames];		
			tAudioInputStream.read(cheerData);
			tAudioInputStream.close();
			// write blocks until every byte is queued on the shared line, which is why the cheer
			// is played from its own thread and not on the caller's; a missing file or line ends
			// the task without any message.
			audioLine.write(cheerData, 0, (int)cheerData.length);
			cheerData=null;
			} catch (Exception e)
			{
			}
		}
	}
	
	
	private class LogEntryEvent implements Runnable
	{
	
		LogEntryEvent()
		{

			
		}
		public void run()
		{
			// "..." is passed as the old value because firePropertyChange sends nothing when old
			// and new values are equal, so any other message always goes out; the field is emptied
			// after sending.
			firePropertyChange("LOG_ENTRY","...",logMessage);
			logMessage = "";
		}
	}	
	
	
	
	BorderLayout layout = new BorderLayout();	
	private ImageIcon boardIcon = null;
	private String boardImageName = "none";
	private ImageIcon homeIcon =  null;
	private ImageIcon awayIcon = null;
	private ImageIcon backdropIcon=null;
	private ImageIcon overlayImageIcon=null;
	private float backdropAlpha=.25f;
	private float overlayAlpha=.25f;
	/**
	 * Paths are relative to the working directory, so images and sounds are found only when the
	 * program starts in the folder holding pics and sound; these icons load once per class.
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
	private Image boardImage = null;
	private Graphics2D boardGraphics=null;
	private static Cursor defaultCursor = null;
	private static Cursor blockCursor = null;
	private static Cursor passCursor = null;
	private static Cursor foulCursor = null;
	private static Cursor foulCursor2 = null;
	private static Cursor kickCursor = null;
	private static Cursor blitzCursor = null;
	private static Cursor gfiCursor = null;
	private static Cursor defaultCursor2 = null;
	private Color gridColor=Color.red;
	private Color highlightColor=Color.lightGray;  
	private Color homeOutlineColor=Color.black;
	private String homeFontName=Rules.DEFAULT_FONT.getName();
	private int homeFontStyle=Font.BOLD;
	private Color awayTextColor=Color.blue;
	private Color awayFillColor=Color.lightGray;
	private Color awayOutlineColor=Color.black;
	private String awayFontName=Rules.DEFAULT_FONT.getName();
	private int awayFontStyle=Font.BOLD;  
	private Stroke thickStroke = new BasicStroke(2.0f);
	private Stroke thinStroke = new BasicStroke(1.5f);
	private HashMap homeFontAttributes=new HashMap();
	private HashMap awayFontAttributes=new HashMap();
	private boolean animating=false;
	private boolean cursorsEnabled = true;
	private boolean gfiMode = false;
	private boolean autoSelect=true;
	private boolean compact = true;
	private int cellWidth = 14;
	private int cellHeight = 15;
	private int cellSize = 28;
	private int circleSize = 26;
	private Point dragOrigin3 = new Point(-1,-1);
	
	AudioFormat audioFormat=null;
	SourceDataLine audioLine=null;
	int lastSound=-1;
	byte[] kickSound=null;
	byte[] bounceSound=null;
	byte[] pickupSound=null;
	byte[] catchSound=null;
	byte[] throwSound=null;	
	byte[] stepSound=null;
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
	
	private int actionMode = 0;
	private int actionMode2 = 0;
	private int activePlayerId=-1;
	private Point cursor = new Point(-1,-1);
	private Point anchorPoint = new Point(-1,-1);
	private Point ballPos= new Point(-1,-1);
	private Point ballCarrierSquare = new Point(-1,-1);
	private int activeTeam = 1;
	private Vector dots = new Vector();
	private Vector pathSquares = new Vector();
	private int hoverPlayer = -1;
	private Point lastMovedFrom = new Point(-1,-1);
	private int hoveredDie=-1;
	private int moveType=0;
	private boolean dragging2=false;
	private int ballHolderId=-1;
	private int ballHolder=0;
	private Point actionPoint=new Point(-1,-1);
	private int[][] teamOnePlayers;
	private int[][] teamTwoPlayers;
	private int[] occupiedSlots;
	private String[] homeLabels;
	private String[] awayLabels;
	private String[] homeIconNames;
	private String[] awayIconNames;
	private boolean allBlocked=false;
	private Vector eventLog = new Vector();
	private int[][] boardGrid;
	private int[] diceValues = new int[3];
	private Vector pendingActions = new Vector();
	private int[] dieCounts = new int[32];
	private int lastRollA=-1;
	private int lastRollB=-1;
	private int dodgeRow=-1;
	private int dodgeCol=-1;
	private Point dropSquare = new Point(-1,-1);
	private int ballRow=-1;
	private boolean firstTurn=false;
	private Point dragStart=new Point(-1,-1);
	private Point dragEnd=new Point(-1,-1);
	private String leftBanner="";
	private String hintText="";
	private int dieRollA=-1;
	private int dieRollB=-1;
	private boolean canMove = true;
	private boolean soundReady = false;
	private boolean isConfirmed=false;
	private boolean blockedFar=false;
	private boolean blockedNear=false;
	private boolean clickEnabled=true;
	private boolean playingSounds=false;
	private boolean isBlocked=false;
	private boolean clockRunning=false;
	private boolean allowDrag=true;
	private int actingTeam=1;
	private int difficulty=1;
	private Vector movedPlayerIds = null;
	private Point mouseLocation = new Point();
	private String logMessage = "";
	private boolean dragging=false;
	private Point dragOrigin2=null;
	private Point dragEnd2 = null;
	private Vector markedRects = new Vector();
	private Vector playerRowsB=new Vector();
	private boolean doubleClickIgnored=false;
	private Vector crowdMembers = null;
	
	private Vector ballPath = null;	
	private boolean confirmed=false;
	private int downs=3;
	private int dieA=-1;
	private int dieB=-1;
	private Point ballSquare=null;
	private Point dragOrigin = null;
	
	
	public BoardPanel(boolean compact)
	{
		
		this.compact=compact;
		initialize();
		
	}
	
	private void initialize()
	{
		// Compact mode must set the sizes before anything else reads them: the defaults 14, 15, 28
		// and 26 become 9, 9, 19 and 18.
		if (compact)
		{
			cellWidth = 9;
			cellHeight = 9;
			cellSize = 19;	
			circleSize = 18;
		}
		
		addMouseMotionListener(this);
		addMouseListener(this);
		// The tables are allocated before resetGrid, which writes -1 into every entry of both team
		// tables.
		teamOnePlayers = new int[20][11];
		teamTwoPlayers = new int[20][11];
		occupiedSlots = new int[34];
		homeLabels = new String[17];
		awayLabels = new String[17];
		homeIconNames = new String[17];
		awayIconNames = new String[17];
		boardGrid = new int[30][15];
		resetGrid();
		clearOccupancy();
		this.setBorder(new LineBorder(Color.black,1));
	}
	
	public void loadSounds()
	{
		  AudioInputStream audioInputStream=null;
			  
		try
		{
			  // Each file is loaded in its own try, so one bad or missing file only leaves its own
			  // array null; playSound skips null arrays.
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/kick.wav"));
			  // Only the kick file sets audioFormat, and every other sound is written raw to the
			  // line opened in this format, so all files must share it; if this file fails,
			  // audioFormat is still null when the line is requested below.
			  this.audioFormat = audioInputStream.getFormat();
			  kickSound = new byte[(int) audioInputStream.getFrameLength()];
		    audioInputStream.read(kickSound);
		    audioInputStream.close();	
		}
		catch (Exception e)
		{}

		try
		{
				audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/bounce.wav"));
				bounceSound = new byte[(int) audioInputStream.getFrameLength()];
			    audioInputStream.read(bounceSound);
			    audioInputStream.close();	
		}
		catch (Exception e)
		{}
		try
		{

			audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/pickup.wav"));
			pickupSound = new byte[(int) audioInputStream.getFrameLength()];
			audioInputStream.read(pickupSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		try
		{
			audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/catch.wav"));
			catchSound = new byte[(int) audioInputStream.getFrameLength()];
			audioInputStream.read(catchSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		
		try
		{
			audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/throw.wav"));
			throwSound = new byte[(int) audioInputStream.getFrameLength()];
			audioInputStream.read(throwSound);
			audioInputStream.close();
	}
	catch (Exception e)
	{}
		try
		{
		audioInputStream =
		      AudioSystem.getAudioInputStream(new File("./sound/step.wav"));
		stepSound = new byte[(int) audioInputStream.getFrameLength()];
		audioInputStream.read(stepSound);
		audioInputStream.close();
	}
		catch (Exception e)
{}
		
		try
		{
			audioInputStream =
			      AudioSystem.getAudioInputStream(new File("./sound/whistle.wav"));
			soundBytes = new byte[(int) audioInputStream.getFrameLength()];
			audioInputStream.read(soundBytes);
			audioInputStream.close();
		}
		catch (Exception e)
		{}
		
		try
		{
				  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/ding.wav"));
				 
				  dingSound = new byte[(int) audioInputStream.getFrameLength()];
				  audioInputStream.read(dingSound);
				  audioInputStream.close();	
		}
		catch (Exception e)
		{}
			
		try
		{
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/block.wav"));
			  
			  blockSound = new byte[(int) audioInputStream.getFrameLength()];
		    audioInputStream.read(blockSound);
		    audioInputStream.close();	
		}
		catch (Exception e)
		{}
		try
		{
		audioInputStream =
	    	AudioSystem.getAudioInputStream(new File("./sound/click.wav"));
		clickSound = new byte[(int) audioInputStream.getFrameLength()];
		audioInputStream.read(clickSound);
		audioInputStream.close();
	}
	catch (Exception e)
	{}
		
		try
		{
		audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/fall.wav"));
		fallSound = new byte[(int) audioInputStream.getFrameLength()];
	    audioInputStream.read(fallSound);
	    audioInputStream.close();
	}
	catch (Exception e)
	{}
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/injury.wav"));
		injurySound = new byte[(int) audioInputStream.getFrameLength()];    
        audioInputStream.read(injurySound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/ko.wav"));
		koSound = new byte[(int) audioInputStream.getFrameLength()];    
        audioInputStream.read(koSound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		
		try	
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/si.wav"));
		siSound = new byte[(int) audioInputStream.getFrameLength()];    
        audioInputStream.read(siSound);    
        audioInputStream.close();	
	}
	catch (Exception e)
		{}
		try
		{
		audioInputStream =
		    AudioSystem.getAudioInputStream(new File("./sound/dodge.wav"));
		cachedBytes = new byte[(int) audioInputStream.getFrameLength()];
		audioInputStream.read(cachedBytes);
		audioInputStream.close();
		}
		catch (Exception e)
{}
		
		try
		{
			  audioInputStream =
			  AudioSystem.getAudioInputStream(new File("./sound/chainsaw.wav"));
			chainsawSound = new byte[(int) audioInputStream.getFrameLength()];    
	      audioInputStream.read(chainsawSound);    
	      audioInputStream.close();	
		}
			catch (Exception e)
		{}
	
		try
		{
			  audioInputStream =
			    AudioSystem.getAudioInputStream(new File("./sound/explode.wav"));
			  explodeSound = new byte[(int) audioInputStream.getFrameLength()];    
		      audioInputStream.read(explodeSound);    
		      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/blunder.wav"));
				  blunderSound = new byte[(int) audioInputStream.getFrameLength()];    
			      audioInputStream.read(blunderSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/fireball.wav"));
				  fireballSound = new byte[(int) audioInputStream.getFrameLength()];    
			      audioInputStream.read(fireballSound);    
			      audioInputStream.close();	
		}
		catch (Exception e)
		{}
		
		try
		{
			  audioInputStream =
				    AudioSystem.getAudioInputStream(new File("./sound/lightning.wav"));
				  lightningSound = new byte[(int) audioInputStream.getFrameLength()];    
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
				  metalSound = new byte[(int) audioInputStream.getFrameLength()];    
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
		    
				// The line is stored before open() runs, so audioLine can be non-null while
				// soundReady is still false; playSound tests soundReady first, so it never writes
				// to a line that failed to open.
				this.audioLine = audioLine2;
		    audioLine2.open();
			    audioLine2.start();
			    this.soundReady=true;
			    }
				catch (Exception e)
			{}
	  
	}
	
	/**
	 * Numbers map to files: 0 kick, 1 bounce, 2 pickup, 3 catch, 4 throw, 5 step, 6 and 17
	 * whistle, 7 ding, 8 block, 9 click, 10 fall, 11 injury, 12 dodge, 13 chainsaw, 14 cheer, 15
	 * explode, 16 blunder, 18 fireball, 19 lightning, 20 metal, 21 ko, 22 si. Other numbers play
	 * nothing but still become lastSound. Each write blocks the caller until the clip is queued.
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
		 
		 // lastSound is only recorded once a line is ready, so while soundReady is false every
		 // ding beeps.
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
			// Any failure while writing becomes a log message; LogEntryEvent reads logMessage only
			// when it runs on the event thread, so a later failure before then replaces this text.
			logMessage = new StringBuffer("Exception playing sound ").append(whichSound).append(".\n").append(e.toString()).toString();
			
			SwingUtilities.invokeLater(new LogEntryEvent());
		}
	}
	
		
	public void resetGrid()
	{
		// -1 marks an empty entry; all 11 columns of both 20-row team tables are cleared.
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
	
	public void clearFourthColumn()
	{
		// Only column index 4 is cleared in both team tables; the other columns keep their values.
		for (int x=0;x<20;x++)
		{
			teamOnePlayers[x][4]=-1;
			teamTwoPlayers[x][4]=-1;
		}
	}
	
	public void clearDice() {this.dieA=-1;this.dieB=-1;}
	/**
	 * Only 1 and 2 are valid; any other number, and either die after clearDice, gives -1.
	 */
	public int getDie(int whichDie) { if (whichDie==1) return dieA; if (whichDie==2) return dieB; return -1;}
	
	public void setMarker(Point marker) {this.dragOrigin=marker;}
	public Point getMarker() {return this.dragOrigin;}
	public void clearMarker() {this.dragOrigin=null;}
	public boolean isCompact() {return this.compact;}

	public void setLocked2(boolean flag) {gfiMode=flag;}
	/**
	 * Item codes 0 to 5 select the colour; an unknown code changes nothing but still repaints.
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
		// Reached only for an unknown item code.
		return null;
	}	
	
	/**
	 * Team 1 sets the home font, 2 the away font; any other team only clears the caches and
	 * repaints.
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
		// Both cached font attribute maps are emptied whatever the team, so no attributes from the
		// old font settings remain.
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

		
	public void loadBackdrop(String boardName,float backdropAlpha)
	{
		// -99 keeps the current alpha; a null name then only updates the alpha, and a missing file
		// keeps the previous backdrop.
		if (backdropAlpha!=-99) this.backdropAlpha = backdropAlpha;
		if (boardName==null)  { return; }
		File tmpBoard=new File(boardName);
		if (tmpBoard.exists())
		{
			backdropIcon=null;
			backdropIcon=new ImageIcon(tmpBoard.getAbsolutePath());
			// wait until the image has finished loading
			boolean loaded=false;
			// Polling every 15 ms blocks the calling thread; the loop ends on any status other
			// than LOADING, including ERRORED, so a broken file still leaves a non-null
			// backdropIcon.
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
	
	public void loadOverlay(String boardName,float overlayAlpha)
	{
		// Same rules as loadBackdrop: -99 keeps the alpha, a null name stops here, and a missing
		// file keeps the old overlay.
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
				// Any status other than LOADING ends the wait, so a broken file still leaves a
				// non-null overlayImageIcon.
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
	public void loadTheme(String imageName,String alphaString){loadBoardImage(imageName,alphaString,false);}	
}
