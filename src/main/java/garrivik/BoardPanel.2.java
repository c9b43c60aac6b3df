package garrivik;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Vector;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BoardPanel extends JPanel implements Rules, MouseMotionListener, MouseListener
{
	private ImageIcon boardIcon=null;
	private String boardImageName="none";
	private ImageIcon homeIcon=null;
	private ImageIcon awayIcon=null;

	// Cursor objects used in the field panel.
	private static Cursor defaultCursor=null;
	private static Cursor blockCursor=null;
	private static Cursor passCursor=null;
	private static Cursor foulCursor=null;
	private static Cursor foulCursor2=null;
	private static Cursor kickCursor=null;
	private static Cursor blitzCursor=null;
	private static Cursor gfiCursor=null;
	private static Cursor defaultCursor2=null;

	private boolean animating=false;
	private boolean cursorsEnabled=true;
	private boolean gfiMode=false;
	private boolean autoSelect=true;

	// The Point that holds the last mouse position on the field.
	private Point anchorPoint=new Point(-1, -1);

	// The square the mouse cursor is over.
	private Point cursor=new Point(-1, -1);

	// These arrays hold the two teams' players.  Values 2 and 3 of a player
	// hold the square he stands on, the others hold status flags.
	private int[][] teamOnePlayers;
	/**
	 * Each row is one player, and team two's row n is player id 100 plus n. Columns 2 and 3 hold
	 * the square's column and row. Columns 4 and 6 to 10 are flags, 1 when set and -1 when
	 * cleared.
	 */
	private int[][] teamTwoPlayers;

	// This is the occupancy map of the field, 30 columns by 15 rows.
	// Columns below 2 and above 27 lie off the field.
	private int[][] boardGrid;

	// This value holds the current phase that the board is on.
	private int actionMode2=0;

	// The acting mode is used to determine what actions can be taken with
	// the mouse at any one time.
	private int actionMode=0;

	private int activePlayerId=-1;

	private Point ballCarrierSquare=new Point(-1, -1);

	// The team that is active.
	private int activeTeam=1;

	// The squares the current phase lets the mouse act on.
	private Vector pathSquares=new Vector();

	private int hoveredDie=-1;

	private int moveType=0;

	private boolean dragging2=false;

	private int downs=0;

	private Point actionPoint=new Point(-1, -1);

	private boolean allBlocked=false;

	private Vector eventLog=new Vector();

	private int[] diceValues=new int[3];

	private Vector pendingActions=new Vector();

	// The values that belong to the squares in pendingActions.
	private int[] dieCounts=new int[32];

	private Point dropSquare=new Point(-1, -1);

	private boolean firstTurn=false;

	private Point dragStart=new Point(-1, -1);

	private Point dragEnd=new Point(-1, -1);

	// This will hold the text for the banner.
	private String leftBanner="";

	// This holds onto the text needed in the hint window.
	private String hintText="";

	// Mouse presses and releases on the field are only acted on while this is set.
	private boolean canMove=true;

	private boolean blockedMid=false;
	private boolean blockedFar=false;
	private boolean blockedNear=false;

	// A drag can only be started while this is set.
	private boolean clickEnabled=true;

	private boolean playingSounds=false;

	private boolean isBlocked=false;

	private boolean clockRunning=false;
	private boolean allowDrag=true;

	private int actingTeam=1;

	private Vector movedPlayerIds=null;

	// This boolean value is used to detect if a mouse drag is occuring.
	private boolean dragging=false;
	// This the stating point for a mouse drag.
	private Point dragOrigin2=null;
	// This is the ending point for a mouse drag.
	private Point dragEnd2=null;
	// This is a list holding the marked rectangles.
	private Vector markedRects=new Vector();
	// The squares toggled with a shift click, at most five.
	private Vector playerRowsB=new Vector();

	private boolean doubleClickIgnored=false;

	// The offset from a square's corner used when a drag starts.
	private int cellWidth=14;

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
		// The path is the plain concatenation of directory and board name, so whichDirectory needs
		// its own trailing separator. A missing file leaves the current board and name in place.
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
			// Polls every 50 ms while the image is still LOADING. It stops on complete, errored or
			// aborted alike, so the name below is updated even when the image failed.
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

	public void setBoardEnabled(boolean whichFlag)
	{
		autoSelect=whichFlag;
	}

	public boolean isBoardEnabled()
	{
		return(autoSelect);
	}

	public void setCursorsEnabled(boolean whichFlag)
	{
		// The Cursor fields are static and shared by every BoardPanel. Turning cursors off here
		// nulls them for all panels, and turning them on reloads every image.
		cursorsEnabled=whichFlag;

		// Drop the Cursors when they are turned off, otherwise build them.
		if(cursorsEnabled==false)
		{
			defaultCursor=null;
			blockCursor=null;
			passCursor=null;
			foulCursor=null;
			foulCursor2=null;
			kickCursor=null;
			blitzCursor=null;
			gfiCursor=null;
			defaultCursor2=null;
			return;
		}
		defaultCursor=Cursor.getDefaultCursor();
		// Each custom cursor's hot spot is at pixel (1,1) of its image.
		blockCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curblock.gif")).getImage(), new Point(1,1), "blockCursor");
		passCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curpass.gif")).getImage(), new Point(1,1),"passCursor");
		foulCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curfoul.gif")).getImage(), new Point(1,1),"foulCursor");
		foulCursor2=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curpush.gif")).getImage(), new Point(1,1),"pushCursor");
		kickCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curmove.gif")).getImage(), new Point(1,1),  "moveCursor");
		blitzCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curdodge.gif")).getImage(), new Point(1,1),"dodgeCursor");
		gfiCursor=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curgfi.gif")).getImage(), new Point(1,1),"gfiCursor");
		defaultCursor2=Toolkit.getDefaultToolkit().createCustomCursor((new ImageIcon("./pics/curgfidodge.gif")).getImage(), new Point(1,1),"gfidodgeCursor");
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
   * Ids of 100 and up address teamTwoPlayers at id minus 100, for example 103 at row 3. Lower ids
   * address teamOnePlayers directly. The flag is 1 when set and -1 when cleared.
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

   public void clearStatusFlag7()
  {
    // Both player arrays must have at least 20 rows.
    for(int loop=0; loop<20; loop++)
    {
      teamOnePlayers[loop][7]=-1;
      teamTwoPlayers[loop][7]=-1;
    }
    repaint();
    return;
  }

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
   * Unlike flags 7 to 10, flag 4 changes do not repaint.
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

  public void clearStatusFlag6()
  {
    for(int loop=0; loop<20; loop++)
    {
      teamOnePlayers[loop][6]=-1;
      teamTwoPlayers[loop][6]=-1;
    }
  }

  /**
   * The stored value is inverted: true writes -1 and false writes 1. So isStatusFlag6 reports true
   * after this is called with false.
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

  public boolean isStatusFlag6(int whichPlayerId)
  {
    // Ids below 1, including 0 and -1, answer true without reading either team's array.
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
			 // Confirm and cancel are dropped only when actually moving away from phase 6, 15, 17
			 // or 33. Setting the same phase again keeps them.
			 if(actionMode2==6 || actionMode2==15 || actionMode2==17 || actionMode2==33)
			{
				// There are no more pending actions.
				setConfirmPending(false);
				setCancelPending(false);
			}
		}
		actionMode2=whichValue;
		repaint();
		return;
	}

	// This method is used to set the actionMode2 value.
	// The cursor is selected here too.
	public void updatePhase(int whichRepeat)
	{
		// Any phase update also drops a pending click.
		firstTurn=false;

		// Leaving one of these phases drops the pending confirm and cancel.
		if(actionMode2!=whichRepeat)
		{
			if(actionMode2==6 || actionMode2==15 || actionMode2==17 || actionMode2==33)
			{
				// There are no more pending actions.
				setConfirmPending(false);
				setCancelPending(false);
			}
		}
		// Set the acting Mode.
		actionMode2=whichRepeat;

		if(cursorsEnabled==true)
		{
			// Switch for the Cursor
			switch(actionMode2)
			{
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

	public void setFlashing(boolean whichFlag)
	{
		blockedMid=whichFlag;
	}

	public void setConfirmPending(boolean whichFlag)
	{
		blockedFar=whichFlag;
	}

	public void setCancelPending(boolean whichFlag)
	{
		blockedNear=whichFlag;
	}

	public void setClickEnabled(boolean whichFlag)
	{
		clickEnabled=whichFlag;
	}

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

		// Rectangle equality compares position and size, so a fresh bounds rectangle for the same
		// square matches the stored one. While five squares are held a new one is ignored, but a
		// held one can still be removed.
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

	public void setZoneMode(int whichZone)
	{
		// Set the value.
		actingTeam=whichZone;
		// The list is created on first use with room for 20 and is emptied on every call.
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

	public void setMessage(int whichMessage, String whichText)
	{
		// Message 1 sets the left banner; any other number sets the hint text.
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

	public void addPathPoint(Point whichSquare, int whichValue)
	{
		eventLog.add(whichSquare);
		// The value sits at the index of the new point. diceValues has three slots, so the path
		// must stay at three points or fewer.
		diceValues[(eventLog.size()-1)]=whichValue;
		return;
	}

	/**
	 * Returns true only when this pop emptied the path. It returns false when the path was already
	 * empty or points remain. Stored values are not cleared.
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
		// dieCounts has 32 slots, so at most 32 step points can be added. Clearing the points
		// leaves the old values in the array.
		dieCounts[(pendingActions.size()-1)]=whichValue;
		return;
	}

	public Vector getStepPoints()
	{
		// This is the live list, not a copy, so changes by the caller affect the panel.
		return(pendingActions);
	}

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

	public Point getLastClick()
	{
		return(dropSquare);
	}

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
		return(hoveredDie);
	}

	public void setRerollAvailable(boolean whichFlag)
	{
		dragging2=whichFlag;
		return;
	}

	public boolean isRerollAvailable()
	{
		return(dragging2);
	}

	public void setSelectingTeam(int whichValue)
	{
		hoveredDie=whichValue;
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

	// Player numbers above 100 belong to team two.
	public int teamFor(int whichOccupant)
	{
		// Only values above 100 count as team two here, so 100 itself returns team one. The status
		// flag methods instead send 100 and up to team two.
		if(whichOccupant>100)
		{
			return(2);
		}
		return(1);
	}

	public int opposingTeamFor(int whichOccupant)
	{
		if(whichOccupant>100)
		{
			return(1);
		}
		return(2);
	}

	public int getHoveredPlayer()
	{
		return(activePlayerId);
	}

	public void clearOccupancy()
	{
		// Covers the whole 30 by 15 grid, including the off-field columns. -1 marks an empty
		// square.
		for(int oneLoop=0; oneLoop<30; oneLoop++)
		{
			for(int twoLoop=0; twoLoop<15; twoLoop++)
			{
				boardGrid[oneLoop][twoLoop]=-1;
			}
		}
		return;
	}

	public void clearOccupancyInner()
	{
		// Only columns 2 to 27 are cleared, so the off-field columns keep their occupants.
		for(int oneLoop=2; oneLoop<28; oneLoop++)
		{
			for(int twoLoop=0; twoLoop<15; twoLoop++)
			{
				boardGrid[oneLoop][twoLoop]=-1;
			}
		}
		return;
	}

	public void clearOccupancyHalf(int whichHalf)
	{
		// Half 1 clears columns 2 to 14. Any other value clears columns 15 to 27.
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
				// firePropertyChange skips the event when old and new values are equal, so the
				// occupant goes in the old slot and the fixed -99 in the new one. That way the
				// event fires for any player value.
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
						if(pathSquares.contains(this.cursor)==true)
						{
							// The team after the active one.
							tempVal=(getActiveTeam()+1);
							if(tempVal>3)
							{
								tempVal=1;
							}

							// A positive count from countPlayersNear for ballCarrierSquare picks
							// the dodge cursor, or defaultCursor2 in gfi mode. A zero count picks
							// the move cursor, or gfiCursor in gfi mode.
							if(countPlayersNear(ballCarrierSquare,tempVal)>0)
							{
								if(gfiMode==false)
								{
									setCursor(blitzCursor);
								}
								else
								{
									setCursor(defaultCursor2);
								}
							}
							else
							{
								if(gfiMode==false)
								{
									setCursor(kickCursor);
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
							tempVal=getSquareRelation(1, this.cursor);
							// Any relation other than -1 or 99 shows the block cursor. Those two
							// values fall back to the dodge or move cursor choice.
							if(tempVal!=-1 && tempVal!=99)
							{
								setCursor(blockCursor);
							}
							else
							{
								// The team after the active one.
								tempVal=(getActiveTeam()+1);
								if(tempVal>3)
								{
									tempVal=1;
								}

								if(countPlayersNear(ballCarrierSquare,tempVal)>0)
								{
									if(gfiMode==false)
									{
										setCursor(blitzCursor);
									}
									else
									{
										setCursor(defaultCursor2);
									}
								}
								else
								{
									if(gfiMode==false)
									{
										setCursor(kickCursor);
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
							setCursor(kickCursor);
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
								if(tempVal>3)
								{
									tempVal=1;
								}

								if(countPlayersNear(ballCarrierSquare,tempVal)>0)
								{
									if(gfiMode==false)
									{
										setCursor(blitzCursor);
									}
									else
									{
										setCursor(defaultCursor2);
									}
								}
								else
								{
									if(gfiMode==false)
									{
										setCursor(kickCursor);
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

					// These phases only repaint and keep whatever cursor is already set.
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

					case 11:
					case 19:
						setCursor(defaultCursor);
						if(pathSquares.contains(this.cursor)==true)
						{
							setCursor(foulCursor2);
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
				// This draws straight onto the panel outside paint: only the old square and the
				// new highlight are redrawn instead of the whole field. The Graphics was obtained
				// here, so it is disposed here.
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

				// The drag origin is the square's corner shifted by cellWidth on both axes. A
				// square at (56,28) with cellWidth 14 gives (70,42).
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
				// Selecting team 1 accepts only players below 100, and team 2 only players of 100
				// and up.
				if((hoveredDie==1 && whichPlayer<100) || (hoveredDie==2 && whichPlayer>=100))
				{
					firePropertyChange("SELECTED_PLAYER",-1,whichPlayer);
				}
			}
			else
			{
				// The team is reported as 1 for team one or 100 for team two. This happens only
				// when none of that team's 20 players stands inside the field.
				int whichSquare=1;
				if(hoveredDie==1)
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
			// Both values are reset to -1 after firing. If this runs again before new values are
			// stored, old and new are equal and no event is sent.
			firePropertyChange("SELECTED_ACTION_SQUARE", lastRollA, lastRollB);
			lastRollA=-1;
			lastRollB=-1;
			return;
		}
	}

	private class DodgeEvent extends Object implements Runnable
	{
		public void run()
		{
			// The stored row and column are reset to -1 after firing, so a second run without new
			// values sends nothing.
			firePropertyChange("PLAYER_DODGED", dodgeRow, dodgeCol);
			dodgeRow=-1;
			dodgeCol=-1;
			return;
		}
	}

	private class LeapNotifier extends Object implements Runnable
	{
		public void run()
		{
			firePropertyChange("PLAYER_LEAP", dodgeRow, dodgeCol);
			dodgeRow=-1;
			dodgeCol=-1;
			return;
		}
	}

	private class BallEnteredNotifier extends Object implements Runnable
	{
		public void run()
		{
			// After the reset, a run without a new ballRow has -1 as both values, so no event
			// fires.
			firePropertyChange("PLAYER_ENTERED_BALL_SQUARE", ballRow, -1);
			ballRow=-1;
			return;
		}
	}

	private class LogEntryEvent extends Object implements Runnable
	{
		public void run()
		{
			// "..." as the old value means the event fires for any message other than "..."
			// itself. After firing, the message is reset to empty.
			firePropertyChange("LOG_ENTRY","...",logMessage);
			logMessage="";
			return;
		}
	}

	// Plays the cheer sound.
	private class CheerSoundTask extends Object implements Runnable
	{
		public void run()
		{
			// Declare the needed variables.
			AudioInputStream tempAis=null;
			long tempAsl=-1;

			try
			{
				// Any failure, including a missing sound file, is swallowed and nothing plays.
				tempAis=AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));
				tempAsl=tempAis.getFrameLength();
				// The buffer is sized from the frame count that the stream reports.
				cheerData=new byte[(int)tempAsl];
				tempAis.read(cheerData);
				tempAis.close();
				audioLine.write(cheerData, 0, cheerData.length);
				cheerData=null;
			}
			catch(Exception e)
			{}
			return;
		}
	}

	private class SquareStyle
	{
		public Font font=null;
		public Rectangle2D bounds=null;
		public int count=0;
	}
}
