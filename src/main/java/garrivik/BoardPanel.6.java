package garrivik;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.util.HashMap;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BoardPanel extends JPanel implements BoardConstants, MouseMotionListener, MouseListener {

  /**
   * Home and away icons are passed to the text badge. Null until set.
   */
  private ImageIcon homeIcon = null;
  private ImageIcon awayIcon = null;

  private static final ImageIcon holdBallIcon = new ImageIcon("./pics/holdball3.gif");
  private static final ImageIcon selectedBallIcon = new ImageIcon("./pics/selball3.gif");
  private static final ImageIcon proneIcon = new ImageIcon("./pics/prone.gif");
  private static final ImageIcon stunnedIcon = new ImageIcon("./pics/stunned.gif");
  private static final ImageIcon smallBlockIcon = new ImageIcon("./pics/smBlock.gif");
  private static final ImageIcon chainsawIcon = new ImageIcon("./pics/chainsaw.gif");
  private static final ImageIcon bombIcon = new ImageIcon("./pics/bomb.gif");
  private static final ImageIcon blunderbussIcon = new ImageIcon("./pics/blunderbuss.gif");

  private Color gridColor = Color.red;
  private Color highlightColor = Color.lightGray;
  private Color homeOutlineColor = Color.black;
  private String homeFontName = BoardConstants.DEFAULT_FONT.getName();
  /**
   * 1 is Font.BOLD. Stored as text in the attribute map.
   */
  private int homeFontStyle = 1;

  private Color awayTextColor = Color.blue;
  private Color awayFillColor = Color.lightGray;
  private Color awayOutlineColor = Color.black;
  private String awayFontName = BoardConstants.DEFAULT_FONT.getName();
  private int awayFontStyle = 1;

  private HashMap homeFontAttributes = new HashMap<>();
  private HashMap awayFontAttributes = new HashMap<>();

  byte[] audioBuffer = null;

  private String[] homeLabels;
  private String[] awayLabels;
  private String[] homeIconNames;
  private String[] awayIconNames;

  private boolean clockRunning = false;
  private boolean compact = true;

  /**
   * Used to centre icons narrower than 40 pixels in a cell.
   */
  private int cellSize = 28;


  private class LeapNotifier implements Runnable {

    LeapNotifier() {

    }

    public void run() {
      // Listeners get dodgeRow as the old value and dodgeCol as the new one.
      // Component.firePropertyChange with ints sends nothing when the two are equal. Both are
      // reset to -1 after firing.
      firePropertyChange("PLAYER_LEAP", dodgeRow, dodgeCol);
      dodgeRow = -1;
      dodgeCol = -1;
    }
  }

  private class CheerSoundTask implements Runnable {

    CheerSoundTask() {

    }

    /**
     * Any failure, such as a missing or unreadable file, is ignored and no sound is played. The
     * buffer is dropped after the write, so each run reloads the file.
     */
    public void run() {

      AudioInputStream audioInputStream = null;

      try {

        audioInputStream = AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));

        long len = audioInputStream.getFrameLength();

        // The whole file is read into memory before being written to the line.
        cheerData = new byte[(int)len];

        audioInputStream.read(cheerData);

        audioInputStream.close();

        audioLine.write(cheerData, 0, cheerData.length);

        cheerData = null;
      }
      catch (Exception e) {

      }
    }
  }

  /**
   * Draws a player as a text badge, or as a position letter when the team has no label for this
   * player. State marks and equipment icons are drawn on top. playerId must be a valid index into
   * the team's label array.
   */
  private void drawPlayerLabel(Graphics g, Point boardPt, int offPEnum, int playerActionEnum, int teamEnum, boolean dodging, int playerId, boolean highlite, boolean smallBlock, boolean chainsaw, boolean bomb, boolean blunderbuss) {

    Rectangle bounds = getSquareBounds(boardPt);

    // A negative corner means the square has no place on screen, so nothing is drawn.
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

      // Home text takes gridColor and its fill takes highlightColor, so changing either also
      // changes home badges.
      textColor = gridColor;
      fillColor = this.highlightColor;
      outlineColor = this.homeOutlineColor;
      label = homeLabels[playerId];
      fontName = homeFontName;

      attributes = homeFontAttributes;
      // Attributes are filled only on first use. Later changes to the font name or style do not
      // reach a map that already has "font".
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
      // When the away font matches the home font, ignoring case, the home map and its style are
      // used and awayFontStyle has no effect.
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

      // Maps a position code to a short letter. Codes not listed leave ret null, so no badge is
      // drawn and a null frame goes to the outline.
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
        frame = drawPositionBadge(g, boardPt, ret, textColor, fillColor, outlineColor, attributes);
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
        // Stunned redraws the outline after the icon or cross so the outline stays on top.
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

        // The compact ball icon is shifted 6 pixels up and left so it overhangs the smaller cell.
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
      // Single-digit numbers are padded to two characters, so 7 shows as " 7" and stays inside the
      // 17x14 box.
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

    // Everything drawn since the composite was set, overlays included, is half-transparent.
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

    // playerId indexes the team's icon-name array directly, so it must be in range. A null entry
    // means the player has no icon and is drawn as a label.
    tmpStr = ((teamEnum == 1) ? homeIconNames[playerId] : awayIconNames[playerId]);

    if (tmpStr != null) {

      //these states use the alternate image ending in "an.gif"
      switch (playerActionEnum) {

        default:
        break;

        case 4:
        // Alternate images drop everything from the last '.' and append "an.gif", so "orc.gif"
        // becomes "orcan.gif". The name must contain a '.'; the file must then exist under the
        // size folder, or the label is drawn instead.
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

      // A missing file makes the player fall back to the text label instead of drawing an empty
      // cell.
      if ((new File(iconFileName.toString())).exists()) {

        icon = new ImageIcon(iconFileName.toString());
      }
      else {

        // Restore the composite before falling back, because drawPlayerLabel saves whatever
        // composite is current. Without this it would save the half-transparent one and put it
        // back, leaving later drawing half-transparent.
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
      // Wide images are shifted up and left to overhang the cell. Narrower ones are centred: with
      // cellSize 28 and a 20x24 icon, offsets are 4 and 2, or 4 and 1 in compact mode.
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

      // Action 4 only swaps the image and gets no overlay here. The overlays come after the player
      // image so they sit on top of it.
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

      // Restored only after every overlay, so the whole dodging player, overlays included, stays
      // half-transparent.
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

  /**
   * Yellow dot with a black ring in the top-right corner. Antialiasing is switched off afterwards,
   * not restored to its earlier value.
   */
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

    // A wide black stroke under a narrower white one gives a white line with a black edge, visible
    // on light and dark images.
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
    // Second diagonal. The black pass for both lines comes before the white pass so no black
    // crosses over white.
    g2.drawLine(bounds.x + bounds.width - 4, bounds.y + 3, bounds.x + 3, bounds.y + bounds.height - 4);

    g2.setColor(Color.white);
    g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
    g2.drawLine(bounds.x + 3, bounds.y + 3, bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);
    g2.drawLine(bounds.x + bounds.width - 4, bounds.y + 3, bounds.x + 3, bounds.y + bounds.height - 4);

    g2.setColor(origColor);
    g2.setStroke(origStroke);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  /**
   * Highlights are always cyan. hiliteType only goes on to drawMarker.
   */
  private void drawHighlight(Graphics g, Rectangle bounds, int hiliteType) {

    Color color = Color.cyan;

    drawMarker(g, bounds, hiliteType, color);
  }

}
