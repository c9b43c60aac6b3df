package garrivik;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 The game board.
 */
public class BoardPanel extends JPanel implements Rules,
MouseMotionListener, MouseListener
{
   private boolean autoSelect = true;
   /**
    * Loaded once for the class from a path relative to the working directory.
    */
   private static final ImageIcon selectedBallIcon =
      new ImageIcon("./pics/selball3.gif");
   /**
    * Starts at (-1, -1), outside the x range 2..27 that the hint code accepts.
    */
   private Point cursor = new Point(-1, -1); 

   private int[][] teamOnePlayers, teamTwoPlayers;
   private int actionMode2 = 0;
   private Vector dots = new Vector(); 
   private Vector pathSquares = new Vector(); 
   private int ballHolder = 0;  
   private Point actionPoint = new Point(-1, -1); 
   private boolean allBlocked = false;
   private Vector eventLog = new Vector();
   private int[] diceValues = new int[3];
   private int lastRollA = -1;
   private int lastRollB = -1;
   private boolean firstTurn = false;

   private Point dragStart = new Point(-1, -1); 
   private Point dragEnd = new Point(-1, -1);   

   private boolean blockedMid = false;  
   private boolean blockedFar = false;  
   private boolean blockedNear = false;  

   private boolean clickEnabled = true;
   private boolean isBlocked = false; 

   private boolean confirmed = false;  
   private int downs = 3;
   private int dieA = -1;
   private int dieB = -1;  
   private boolean compact = true; 

   /**
    * cellWidth is half of cellSize and is added to a square's top-left corner to reach its centre.
    */
   private int cellWidth = 14; 
   private int cellHeight = 15; 
   private int cellSize = 28;  

   private class SelectSquareTask implements Runnable
   {
      SelectSquareTask() {}
      public void run()
      {
         firePropertyChange("SELECTED_ACTION_SQUARE",
                            lastRollA, lastRollB);
         // Reset to -1 once sent so a stale pair is not sent again.
         lastRollA = -1; 
         lastRollB = -1;
      }
   }

   private class LeapNotifier implements Runnable
   {
      LeapNotifier() {}
      public void run()
      {
         firePropertyChange("PLAYER_LEAP", dodgeRow, dodgeCol);
         // Reset to -1 once sent.
         dodgeRow = -1; 
         dodgeCol = -1;
      }
   }

   private class CheerSoundTask implements Runnable
   {
      CheerSoundTask() {}
      public void run()
      {
         AudioInputStream ais = null;
         try
         {
            // The path is relative to the working directory. The whole clip is read into memory
            // and written to audioLine in one call. Any exception ends the task without sound.
            ais = AudioSystem.getAudioInputStream
               (new File("./sound/cheer.wav"));
            long bytesTotal = ais.getFrameLength();
            cheerData = new byte[(int)bytesTotal];
            ais.read(cheerData);
            ais.close();
            audioLine.write(cheerData, 0, cheerData.length);
            cheerData = null;
         }
         catch (Exception ex) {}
      }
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

      // Dividing by a zero x change gives infinity, so a straight vertical line comes out as 90
      // before the quadrant fix, and as 270 when it points down. Identical points give 0/0, which
      // casts to 0 and then becomes 360. The cast truncates, so 44.9 degrees is 44.
      angle = (int)(Math.atan(yChange / xChange) * (180.0 / pi));
      // Angles run counterclockwise as seen on screen. Up-right keeps a (0 to 90), down-right
      // becomes 360 - a, down-left 180 + a, up-left 180 - a. Example: (0,0) to (10,10) lies
      // down-right on screen; a is 45 and the result is 315.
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
      // Only squares holding a player (getPlayerAt >= 0) with x from 2 to 27 are accepted. A
      // duplicate, matched by coordinates through Point.equals, is not added again but still
      // returns true. The caller's Point is stored itself, so changing it later moves the dot.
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
      // Removes the first dot with equal coordinates; returns false when there is none.
      return (dots.removeElement(location));
   }

   private void drawDots(Graphics g)
   {
      Enumeration e = dots.elements();
      while (e.hasMoreElements())
      {
         // Each dot is drawn as hint state 5.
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
      // Targets come from the mover's own team (team two from 100 up), skipping empty slots and
      // statuses 1 and 2.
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
               // Bands 0 to 3 are tried nearest first. blockedNear hides bands 1 and up,
               // blockedMid hides bands 2 and up, and blockedFar hides band 3. isBlocked skips
               // bands 0 to 2 and paints every target as band 3, however far. Past the last band
               // nothing is painted.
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

      // Nothing is drawn when the target is off the field or isBlocked is set; pathSquares and
      // firstTurn then keep their old values.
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

      // Moves from the square's top-left corner to its centre. Example: origin (56, 84) becomes
      // (70, 98).
      start.x += cellWidth;
      start.y += cellWidth;
      end.x += cellWidth;
      end.y += cellWidth;

      // The angle is an int, so it never equals a .5 bound. Every value from 0 to 360 falls in
      // exactly one of the eight 45-degree sectors below, and the corners are always set.
      direction = angleBetween(start, end);

      // Distance of each side line from the centre line, in pixels: 24 on the large board, 14 on
      // the compact one.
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
         // In the four straight directions (this one, up, down and right), the side lines are
         // offset mul pixels to either side. They are also pulled one cell inward at each end, so
         // they stop short of the start and end squares.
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
         // Diagonal sectors: the side lines are shifted across the path by about half a cell and
         // keep the full length.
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
      // Reset so it reports only whether this non-continuous call marked a crossed square.
      firstTurn = false;

      // mark every standing opponent whose square the path crosses
      for (int row = 0; row < 20; row++)
      {
         if (activeTeamIsTwo)
         {
            // Only opponents are tested: team one when the mover is numbered 100 or more. Empty
            // slots (-1) and statuses 1, 2 and 6 are not counted.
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

         // The target square itself is never marked, even when an opponent stands there.
         if (isInsideField(testPoint) && (!endSquare.equals(testPoint)))
         {
            cell = getSquareBounds((Point)testPoint);
            // A square counts if any of the three lines crosses it: the centre line or either side
            // line.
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

      // Continuous mode only marks squares. Otherwise the path line is drawn as well, but only
      // while clicks are enabled.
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

      // States 31, 32, 6 and 17 draw their own overlays and skip everything below.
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

      // State 15 draws the drag line from dragStart to the cursor, then falls through to the
      // checks below.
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

      // While actionMode2 is 13, the continuous path replaces every hint below, whatever the
      // state.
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
         // eventLog and diceValues are parallel. The newest log entry and diceValues at the same
         // index become the new actionPoint and ballHolder before autoMove runs.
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
            // Offsets run from rangeB up to but not including rangeA: -1..1 by default (3x3) and
            // -2..2 here (5x5).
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
               // Skip the square itself and anything outside x 2..27 and y 0..14.
               if ((nextSquare.equals(location))
                || (nextSquare.x <= 1) || (nextSquare.x >= 28)
                || (nextSquare.y <= -1) || (nextSquare.y >= 15))
               {
                  continue;
               }

               // Relations -1 and 99 are handled the same way in every case below.
               relToCurSq = getSquareRelation(playerNum, nextSquare);

               switch (state)
               {
                  case 3:
                  case 8:
                     // When confirmed is set, a free square must also pass hasThreatWithin with
                     // downs (3 by default).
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
                     // Case 5 takes free squares, or squares with relation 1 whose player's status
                     // is not 1 or 2. Case 9 is the same with the status test reversed.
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

                        // A player already stored in dieA or dieB is not offered again. Once dieA
                        // is set, only squares within 1 of its slot qualify. distance truncates,
                        // so a diagonal neighbour (1.41) counts as 1.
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
                        // In the default 3x3 range this leaves four squares.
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

                 
      // Marks up to eight squares around the cursor that lie on the field; nothing when the cursor
      // is off it.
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

      // Only for a cursor at y 0 or 14 with x from 2 to 27.
      if (((cursor.y != 0) && (cursor.y != 14)) || (cursor.x < 2)
          || (cursor.x > 27))
      {
         return;
      }

      x = cursor.x;
      x2 = cursor.x + 1;
      // The second column is x + 1, or 26 when that would be 28, so the pair stays on the field.
      // Example: cursor (27, 14) marks x 27 and 26.
      if (x2 == 28)
      {
         x2 = 26;
      }
      y = cursor.y;
      inc = 1;

      // Five squares in each column, moving inward from the edge: down from y 0 and up from y 14,
      // so y 14..10 for the bottom edge.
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
         // The direction comes from the ballHolder field. Each code from 1 to 8 gives a main
         // square and its two neighbours; any other code leaves all three at (-1, -1).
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

      // tips, norm and back are true when that square is off the field. The *Same flags start as
      // the opposite and are cleared below for occupied squares, so they end up meaning on the
      // field and free.
      tips = (!isInsideField(topSq));
      norm = (!isInsideField(mainSq));
      back = (!isInsideField(bottomSq));

      tipSame = !tips;
      normSame = !norm;
      backSame = !back;


      // Off-field squares win first. If all three are off the field, the main square is picked.
      // Otherwise an off-field candidate is picked when neither of the other two is free, checked
      // in the order top, main, bottom.
      if (tips && norm && back)
      {
         int r = 0;
         int c = 0;
         r = mainSq.x; 
         c = mainSq.y;
         // firePropertyChange sends nothing when the old and new values are equal. So when both
         // values match, the second is sent as -1. A real -1 is first moved to -2 so that the two
         // cases stay apart. Example: (3,3) goes out as (3,-1) and (5,-1) goes out as (5,-2).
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
         // Posted for later so the event fires after this paint pass. SelectSquareTask reads
         // lastRollA and lastRollB and then resets them to -1.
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
            // Reached when two or three squares are free, or when autoSelect is off. With none
            // free (all on the field and occupied), allBlocked is set and all three are
            // highlighted.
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

      // Highlights every stored path square; null or empty draws nothing.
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
      // Straight-line distance truncated to an int: (0,0) to (3,4) is 5, and a diagonal step (1,1)
      // is 1.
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
      // Pixel distance between the top-left corners of the two squares.
      return (distance(new Point(sq1B.x, sq1B.y),
                       new Point(sq2B.x, sq2B.y)));
   }

}
