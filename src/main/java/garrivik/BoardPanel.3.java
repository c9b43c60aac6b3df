package garrivik;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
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
 * Board view and mouse handling. Player ids below 100 index teamOnePlayers, and ids from 100 index
 * teamTwoPlayers at id - 100. Square highlights are drawn in XOR mode, so drawing the same square
 * twice restores it.
 */
public class BoardPanel extends JPanel implements Rules, MouseMotionListener, MouseListener {
  /** Board icon, painted once into the board image */
  private ImageIcon boardIcon = null;
  /** In memory board image */
  private Image boardImage = null;
  /** Graphics2D for board image */
  private Graphics2D boardGraphics = null;
  /** True if the sprites are being animated */
  private boolean animating = false;
  byte[] soundBytes = null;
  /** Board location of the mouse */
  private Point cursor = new Point(-1, -1);
  /** Board location of the ball */
  private Point ballPos = new Point(-1, -1);
  /**
   * -1 when no player holds the ball.
   */
  private int ballHolderId = -1;
  /**
   * Row per player; [1] == 2 makes the player unselectable, and [2] and [3] hold the board x and
   * y.
   */
  private int[][] teamOnePlayers;
  private int[][] teamTwoPlayers;
  /** Player id on each board square, -1 if empty */
  private int[][] boardGrid;
  private int actionMode2 = 0;
  private int actionMode = 0;
  /** Selected player's id, -1 if none */
  private int activePlayerId = -1;
  /** Square of the selected player */
  private Point ballCarrierSquare = new Point(-1, -1);
  /** Squares painted with an overlay */
  private Vector pathSquares = new Vector();
  /**
   * In actionMode 0, the team (1 or 2) whose players may be picked.
   */
  private int hoveredDie = -1;
  private boolean firstTurn = false;
  /**
   * Origin of the range and path in modes 17 and 33, and start of the drawn pass line.
   */
  private Point dragStart = new Point(-1, -1);
  private Point dragEnd = new Point(-1, -1);
  /**
   * Each set flag adds a shorter range limit in handleSquareClick.
   */
  private boolean blockedMid = false;
  private boolean blockedFar = false;
  private boolean blockedNear = false;
  /** True if the cursor coordinates are drawn on the board */
  private boolean playingSounds = false;
  /**
   * When true, handleSquareClick skips all range limits.
   */
  private boolean isBlocked = false;
  /**
   * When true, the side icons are drawn into the board image.
   */
  private boolean allowDrag = true;
  /**
   * Team allowed to pick players in actionMode 5.
   */
  private int actingTeam = 1;
  /** Number of squares a player may move during the setup phase */
  private int difficulty = 1;
  /** Players that have been set up */
  private Vector movedPlayerIds = null;
  /** Square a player was picked up from during the setup phase */
  private Point mouseLocation = new Point();
  /** String for log entries */
  private String logMessage = "";
  private boolean dragging = false;
  /** Drag start point */
  private Point dragOrigin2 = null;
  /** Drag end point */
  private Point dragEnd2 = null;
  private Vector markedRects = new Vector();
  private Vector playerRowsB = new Vector();
  private Vector crowdMembers = null;
  /**
   * Players picked by the two clicks of mode 18; -1 until picked.
   */
  private int dieA = -1, dieB = -1;
  private Point ballSquare = null;
  /** True if this BoardPanel represents a compact board */
  private boolean compact = true;
  /**
   * Pixel offset used to place the drag end within a square.
   */
  private int cellWidth = 14;
  private Point dragOrigin = null;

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
          // firePropertyChange with equal int old and new values sends no event, so when x equals
          // y the y is sent as -1; listeners must read y == -1 as "same as x".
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
            // Mode 32 accepts only the top and bottom rows, columns 2 to 27; column 27 is reported
            // as 26.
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
          // Clicking the selected player's own square goes back through selection, which deselects
          // the same id; modes 11, 13, 14 and 19 are excluded.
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
          // Outside the range modes 6, 15, 17 and 33, only squares already painted with an overlay
          // (recorded in pathSquares) accept a click.
          if (!pathSquares.contains(cursor) && actionMode2 != 6 && actionMode2 != 15 && actionMode2 != 17 && actionMode2 != 33) {
            break;
          }
          // In modes 17 and 33 the range is measured from the drag start
          Point savedSquare = null;
          // While measuring range in modes 17 and 33, ballCarrierSquare temporarily holds the drag
          // start. Every exit below restores it, and any new return added here must restore it
          // too.
          if (actionMode2 == 17 || actionMode2 == 33) {
            savedSquare = ballCarrierSquare;
            ballCarrierSquare = dragStart;
          }
          // A click at or beyond the overall range limit is refused. Each blocked flag that is set
          // adds a shorter limit, and isBlocked turns all range checks off. The wide-board limits
          // are about 1.5 times the compact ones (e.g. 279 becomes 420), matching the 902 versus
          // 601 pixel board widths.
          if (!compact) {
            if ((actionMode2 == 6 || actionMode2 == 15 || actionMode2 == 17 || actionMode2 == 33) && !isBlocked && (rangeBetween(ballCarrierSquare, cursor) >= 420
                || blockedMid && rangeBetween(ballCarrierSquare, cursor) >= 224 || blockedFar && rangeBetween(ballCarrierSquare, cursor) >= 329 || blockedNear && rangeBetween(ballCarrierSquare, cursor) >= 119)) {
              if (actionMode2 == 17 || actionMode2 == 33) {
                ballCarrierSquare = savedSquare;
              }
              return;
            }
          } else if ((actionMode2 == 6 || actionMode2 == 15 || actionMode2 == 17 || actionMode2 == 33) && !isBlocked && (rangeBetween(ballCarrierSquare, cursor) >= 279
              || blockedMid && rangeBetween(ballCarrierSquare, cursor) >= 148 || blockedFar && rangeBetween(ballCarrierSquare, cursor) >= 219 || blockedNear && rangeBetween(ballCarrierSquare, cursor) >= 79)) {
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
          // Modes 4 and 18 need a player on the target square, and other modes pass. A failed
          // check returns without firing.
          if (actionMode2 != 4 && actionMode2 != 18 || getPlayerAt(cursor) >= 0) {
            if (actionMode2 == 16 && getPlayerAt(cursor) < 0) {
              return;
            }
            // Mode 18 takes two clicks. The first stores a player in dieA, and the second stores
            // dieB and fires with both ids.
            if (actionMode2 == 18) {
              if (dieA == -1) {
                dieA = getPlayerAt(cursor);
                highlightPlayer(dieA);
                updateBoard();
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
      // The drag end snaps to the square under the mouse, offset by cellWidth from its corner.
      // Moving off the board clears it without a repaint.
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
      // Direct painting: XOR over the old square erases its highlight before the new one is drawn.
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
    // In mode 0, hoveredDie acts as the team number: the other team's players, end-zone players
    // and statuses other than 0 or 4 are refused.
    if (actionMode == 0) {
      if (hoveredDie == 1 && selected > 0 && selected >= 100) {
        return;
      } else if (hoveredDie == 2 && selected > 0 && selected < 100) {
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
        // The pickup square is what the difficulty distance in commitPlayerMove is measured from.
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
    // Only side columns 0-1 and 28-29, rows 8 to 14, count as end zone here.
    if ((p.x < 2 || p.x > 27) && p.y < 15 && p.y > 7) {
      isEndZone = true;
    }
    return isEndZone;
  }//isPlayerInEndZone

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
      // Choosing the already selected player deselects it and still reports success.
      if (oldSelectedPlayer == activePlayerId) {
        clearSelection();
        return true;
      } else if (activePlayerId >= 100) {
        if (teamTwoPlayers[activePlayerId - 100][1] == 2) {
          // An unselectable player keeps the previous selection in place.
          activePlayerId = oldSelectedPlayer;
          return false;
        }
      } else if (teamOnePlayers[activePlayerId][1] == 2) {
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
    // Only ids 0 to 119 are accepted. Unlike the other select methods, a new selection fires no
    // SELECTED_PLAYER event, while a deselection does.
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
    // The dragged player's stored square follows the cursor live. commitPlayerMove restores it if
    // the drop is refused.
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
    // Mirrors the column across the board centre, 0..14 to 29..15; e.g. x = 3 gives 26 and x = 20
    // gives 9. The point is modified and returned, and (-1,-1) is left unchanged.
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
    // A drop is refused off the board, and on an occupied square in mode 0. In the side columns (x
    // < 2 or x > 27) it is refused outside rows 0 to 7. In mode 5 it is also refused beyond
    // difficulty squares from the pickup square, or on a square held by anyone other than id 99.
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
      // LogEntryEvent reads logMessage when it runs, not when it is queued.
      SwingUtilities.invokeLater(new LogEntryEvent());
      // mirrorPoint changes its argument in place, so a clone keeps cursor intact.
      Point mirrorPoint = mirrorPoint((Point) cursor.clone());
      String teamString = Integer.toString(getHoveredPlayer() + 100);
      teamString += ":";
      String locString = Integer.toString(mirrorPoint.x);
      locString += ":";
      locString += Integer.toString(mirrorPoint.y);
      // New value is "id+100:x:y" in mirrored columns; e.g. player 5 dropped at (3,4) sends
      // "105:26:4".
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

    // The board image is built once, 601x301 when compact and 902x452 otherwise.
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
    // The background is painted into the cached image only once, then boardIcon is cleared;
    // setting boardIcon again repaints it.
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
        drawPlayerAt(g, ballPos, 0);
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
    if (animating) {
      drawPieces(g);
      //Ball
      if (!getSlotPoint(getSelectedPlayer()).equals(ballPos)) {
        drawPlayerAt(g, ballPos, 0);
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
        // Markers are numbered from 1.
        drawMarker(g, (Rectangle) e.nextElement(), i + 1, Color.orange);
        i++;
      }
    }
    // Drawn last so the XOR cursor highlight sits on top of everything else.
    paintCursorHighlight(g);
  }//paintComponent

  /**
   * Return the cursor position as a string
   */
  public String formatCursorPosition() {
    // For example, "( 3, 7 )".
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
    // With a player selected, the hover highlight shows only on path squares, except in the range
    // modes.
    if (activePlayerId != -1) {
      if (!pathSquares.contains(cursor) && actionMode2 != 6 && actionMode2 != 15 && actionMode2 != 17 && actionMode2 != 33) {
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
      // In actionMode 2 the highlight is limited to the field, otherwise to the board.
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
    // An unknown type paints black.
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
    // 50% alpha over the board; the old composite is restored afterwards.
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    Rectangle b = getSquareBounds(square);
    g2.fillRect(b.x, b.y, b.width, b.height);
    // The recorded squares are what handleSquareClick accepts. Cancel overlays (type 4) are not
    // recorded, and each square is stored as a copy.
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
    // Dash of 5 px, gap of 1 px; the outline is inset 1 px inside the square.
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
  }//paintDashedOutline

  private class SquareStyle {
    public Font font = null;
    public Rectangle2D bounds = null;
    public int count = 0;

    SquareStyle() {

    }//SquareStyle
  }//SquareStyle

  private class LeapNotifier implements Runnable {
    LeapNotifier() {

    }//constructor

    public void run() {
      // The row and column are reset to -1 after firing.
      firePropertyChange("PLAYER_LEAP", dodgeRow, dodgeCol);
      dodgeRow = -1;
      dodgeCol = -1;
    }//run
  }//LeapNotifier

  private class BallEnteredNotifier implements Runnable {
    BallEnteredNotifier() {

    }//constructor

    public void run() {
      firePropertyChange("PLAYER_ENTERED_BALL_SQUARE", ballRow, -1);
      ballRow = -1;
    }//run
  }//BallEnteredNotifier

  private class LogEntryEvent implements Runnable {
    LogEntryEvent() {

    }//constructor

    public void run() {
      firePropertyChange("LOG_ENTRY", "...", logMessage);
      logMessage = "";
    }//run
  }//LogEntryEvent

  private class CheerSoundTask implements Runnable {
    CheerSoundTask() {

    }//constructor

    public void run() {
      try {
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));
        long length = audioInputStream.getFrameLength();
        cheerData = new byte[(int) length];
        audioInputStream.read(cheerData);
        audioInputStream.close();
        audioLine.write(cheerData, 0, cheerData.length);
        // The buffer is released once written to the line.
        cheerData = null;
      } catch (Exception ex) {

      }
    }//run
  }//CheerSoundTask
}
