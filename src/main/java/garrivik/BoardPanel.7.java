package garrivik;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Vector;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BoardPanel extends JPanel implements Rules,MouseMotionListener,MouseListener
{
    /**
     * These paths are resolved against the working directory.
     */
    private static final ImageIcon sballIcon = new ImageIcon("./pics/sball.gif");
    private static final ImageIcon tballIcon = new ImageIcon("./pics/tball.gif");
    private static final ImageIcon holdBallIcon = new ImageIcon("./pics/holdball3.gif");
    private static final ImageIcon bombIcon = new ImageIcon("./pics/bomb.gif");

    private Point ballPos = new Point(-1,-1);
    private Point previousBallPos = new Point(-1,-1);
    /**
     * -1 means no player holds the ball.
     */
    private int ballHolderId = -1;
    private int[][] teamOnePlayers;
    private int[][] teamTwoPlayers;
    /**
     * Holds -1 for an empty square, 99 for the ball alone, and otherwise the number of the player
     * on the square.
     */
    private int[][] boardGrid;
    private int actionMode2 = 0;
    private int activePlayerId = -1;
    private Point hoveredPlayerSquare = new Point( -1, -1 );
    private Vector pathSquares = new Vector();
    private int lastMovedPlayer = -1;
    private Point lastMovedFrom = new Point( -1, -1 );
    private int moveType = 0;
    private int dodgePlayer = -1;
    private int dodgeModifier = -1;
    private Point dropSquare = new Point( -1, -1 );
    private int ballEnteringPlayer = -1;
    private boolean firstTurn = false;
    private boolean canMove = true;
    private String logMessage = "";
    private boolean compact = true;
    /**
     * Pixel size of a square, used for the rectangles in drawBallIcon and drawBomb.
     */
    private int cellSize = 28;
    /**
     * null while no bomb is on the field.
     */
    private Point bombSquare = null;

    /**
     * Queued with invokeLater, it fires with the square stored at run time and then resets it to
     * -1.
     */
    private class SelectSquareTask implements Runnable
    {
        public void run()
        {
            BoardPanel.this.firePropertyChange( "SELECTED_ACTION_SQUARE", selectedActionX, selectedActionY );
            selectedActionX = -1;
            selectedActionY = -1;
        }
    }

    private class DodgeEvent implements Runnable
    {
        public void run()
        {
            BoardPanel.this.firePropertyChange( "PLAYER_DODGED", dodgePlayer, dodgeModifier );
            dodgePlayer = -1;
            dodgeModifier = -1;
        }
    }

    private class LeapNotifier implements Runnable
    {
        public void run()
        {
            BoardPanel.this.firePropertyChange( "PLAYER_LEAP", dodgePlayer, dodgeModifier );
            dodgePlayer = -1;
            dodgeModifier = -1;
        }
    }

    private class BallEnteredNotifier implements Runnable
    {
        public void run()
        {
            // The old value -1 never equals a player number, so this event is never suppressed.
            BoardPanel.this.firePropertyChange( "PLAYER_ENTERED_BALL_SQUARE", ballEnteringPlayer, -1 );
            ballEnteringPlayer = -1;
        }
    }

    private class LogEntryEvent implements Runnable
    {
        public void run()
        {
            // "..." as the old value keeps the event from being suppressed unless the message
            // itself is "...".
            BoardPanel.this.firePropertyChange( "LOG_ENTRY", "...", logMessage );
            logMessage = "";
        }
    }

    /**
     * Any failure, such as a missing file, is swallowed, and the cheer is skipped.
     */
    private class CheerSoundTask implements Runnable
    {
        public void run()
        {
            AudioInputStream audioInputStream = null;
            File soundFile = new File("./sound/cheer.wav");

            try {

               audioInputStream = AudioSystem.getAudioInputStream(soundFile);

               long audioLength = audioInputStream.getFrameLength();

               cheerData = new byte[(int)audioLength];

               audioInputStream.read(cheerData);

               audioInputStream.close();

               audioLine.write(cheerData, 0, (int)cheerData.length);

               // The buffer is dropped once written so the sound data is not kept.
               cheerData = null;
            }
            catch ( Exception e ) {}
        }
    }

    private class SquareStyle
    {
        public Font font = null;
        public Rectangle2D bounds = null;
        public int count = 0;

        SquareStyle()
        {
        }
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

        // Read before animatePlayerMove, which rewrites the player's stored square. The dodge
        // check below needs the square being left.
        Point oldLoc = getSlotPoint( playerNumber );

        // Only 99 (the ball alone) and -1 (empty) may be moved onto. Any other value is another
        // player's number.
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

        lastMovedPlayer = playerNumber;
        lastMovedFrom.setLocation( oldLoc );

        int opposingTeam;
        // Player numbers below 100 index teamOnePlayers directly. Numbers of 100 and above index
        // teamTwoPlayers at playerNumber - 100, so 103 is row 3.
        if ( playerNumber < 100 )
        {
            opposingTeam = 2;
        }
        else
        {
            opposingTeam = 1;
        }

        // A dodge is raised only under all of these conditions: the square being left is next to
        // at least one opposing player counted by countPlayersNear, the mover is the active
        // player, canMove is set, and actionMode2 is neither 15 nor 30. countPlayersNear returns
        // -3 for a square outside the field, and this test treats that as no opponents.
        if ( countPlayersNear( oldLoc, opposingTeam ) > 0 && playerNumber == activePlayerId && canMove
             && ( actionMode2 != 15 ) && ( actionMode2 != 30 ) )
        {
            if ( actionMode2 != 8 )
            {
                // The modifier is minus the opponents next to the destination, so two there give
                // -2.
                int numberOfDodges = countPlayersNear( sq, opposingTeam );

                dodgePlayer = playerNumber;
                dodgeModifier = -numberOfDodges;
                dropSquare.setLocation( oldLoc );

                // DodgeEvent reads dodgePlayer and dodgeModifier when it runs, not when it is
                // queued, and then resets them to -1. They must keep these values until it has
                // run.
                SwingUtilities.invokeLater( new DodgeEvent() );
            }
            else
            {
                // This is a leap

                int numberOfDodges = countPlayersNear( sq, opposingTeam );

                dodgePlayer = playerNumber;
                dodgeModifier = -numberOfDodges;
                dropSquare.setLocation( oldLoc );

                SwingUtilities.invokeLater( new LeapNotifier() );
            }
        }
        else if ( ballPos.equals( sq ) )
        {
            if ( !containsBall && canMove )
            {
                ballEnteringPlayer = playerNumber;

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

            // A move from a square with y above 10 and x below 2 or above 27 is refused and logged
            // through LogEntryEvent. The player's record and the grid are left unchanged.
            if ( oldSq.y > 10 && ( oldSq.x < 2 || oldSq.x > 27 ) )
            {
                logMessage = new StringBuffer("***FIELD*** Refused to movePlayer() from ( ").
                  append( oldSq.x ).append( ", " ).append( oldSq.y ).append( " )" ).toString();
                SwingUtilities.invokeLater( new LogEntryEvent() );
                return;
            }

            // The stored square stays (-1,-1) while the leap is drawn and is set to sq afterwards.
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

        // The hover and ball markers follow the player only if they were on this player before the
        // move.
        if ( isHover )
        {
            hoveredPlayerSquare.setLocation( sq );
        }

        if ( isBall )
        {
            ballPos.setLocation( sq );
        }

        repaint();

        return;
    }

    /**
     * Moves the player's record and grid entry without animation or events and leaves the ball in
     * place. Returns 0, or -3 when the move is refused.
     */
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

        // The ball follows only when setBall is true and this player holds it. movePlayerSilently
        // passes false, so the ball stays where it was.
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

        // Directions run clockwise from 1 up-left: 2 up, 3 up-right, 4 right, 5 down-right, 6
        // down, 7 down-left, 8 left, with y growing downward. Any other value leaves sq on the
        // ball's square, which is still animated and reported.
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

        // The report names the ball's square before the move, which is the last one inside the
        // field.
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
        // A kick needs the ball outside the field. Its path starts from sq, not from ballPos.
        if ( isInsideField( ballPos ) )
        {
            return -5; // ball is still inside the field
        }

        Point oldSq = (Point)sq.clone();

        // sq is the square where the ball comes back in, so it already counts as one square of the
        // distance. A distance of 3 moves the target 2 squares further.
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

        // Directions 1 and 2 also shift the target toward lower values along the edge, and 5 and 6
        // toward higher values, by the same distance. Any other direction goes straight in. From
        // the left side with sq (2,5), distance 3 and direction 1, the target is (4,3).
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
            // When the kick lands outside the field, the path is walked again from the entry
            // square in the same direction. The last square still inside is the one reported.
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

             // Same rule: a last inside square of (9,9) is sent as (9,-1).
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

        // The ball is animated to the outside square first. Only then is sq clamped, for the
        // report, into x 2..27 and y 0..14, so (30,16) is reported as (27,14). The caller's Point
        // is changed in place.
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

            // Same rule as for BALL_MOVED_TO_SQUARE: after clamping, (14,14) is sent as (14,-1).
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

        // The ball is drawn and ballPos updated even for a square outside the field. The -3 only
        // tells the caller afterwards.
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

        // Square distances set the pacing while the loop moves one pixel at a time. From (3,3) to
        // (7,4), dist is 4, dist2 is 1, repeats is 4 and minorAxis is 3. Each pass of the inner
        // loop makes 3 moves along x only and 1 diagonal move, and passes repeat until the pixel
        // positions meet.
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

        // Every step paints the icon straight onto g without erasing. The repaint() below redraws
        // the board over the trail.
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

        // 99 marks a square holding only the ball. It is cleared only while still 99 and set only
        // on an empty square, so a player's number on either square is never overwritten.
        if ( isInsideField( ballPos ) && boardGrid[(int)ballPos.x][(int)ballPos.y] == 99 )
        {
            boardGrid[(int)ballPos.x][(int)ballPos.y] = -1;
        }

        if ( isInsideField( sq  ) && boardGrid[(int)sq.x][(int)sq.y] == -1 )
        {
            boardGrid[(int)sq.x][(int)sq.y] = 99;
        }

        // ballPos gets a clone, so later changes to the caller's Point do not move the ball.
        previousBallPos = (Point)ballPos.clone();
        ballPos = (Point)sq.clone();

        if ( ballHolderId != -1 )
        {
            deselectPlayer( ballHolderId );
        }

        repaint();

        // Events go out only for squares inside the field, only while canMove is set, and only
        // when propEvent is true. moveBallSilently passes false.
        if ( isInsideField( sq ) && canMove && propEvent )
        {
            newRow = sq.x;
            newCol = sq.y;
            // Equal old and new values would suppress the property change event. A square on the
            // diagonal such as (5,5) is therefore sent as (5,-1), so a y of -1 means y equals x.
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

        if ( bombSquare == null )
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
        if ( bombSquare == null )
        {
            return;
        }

        int index = 0;
        Rectangle fromRect = getSquareBounds( bombSquare );
        Rectangle toRect = getSquareBounds( sq );

        if ( fromRect.x == -1 && fromRect.y == -1 )
        {
            fromRect = getSquareBoundsRaw( bombSquare );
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

        int dist = Math.abs( bombSquare.x - sq.x );
        int dist2 = Math.abs( bombSquare.y - sq.y );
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
            bombSquare = (Point)sq.clone();
        }
        else
        {
            bombSquare = null;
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

    /**
     * Counts players of the given team at distance 1 from sq inside the field. Rows are skipped
     * when [0] is -1, [1] is 1, 2 or 6, or [6] is 1. Any team value other than 2 counts team one.
     * Returns -3 when sq is outside the field.
     */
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

        // Each team has 20 rows.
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
}
