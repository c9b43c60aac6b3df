package garrivik;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Graphic representation of playing field and action thereon.
 *
 */
public class PitchPanel extends JPanel 
	implements FieldConstants, MouseMotionListener, MouseListener {
	private static final ImageIcon leapIcon = new ImageIcon("./pics/rl.gif");
	private static Cursor passCursor = null;
   
	private Stroke thickStroke = new BasicStroke(2.0f);
   private Stroke thinStroke = new BasicStroke(1.5f);
   
	private int[][] teamOnePlayers;
   private int[][] teamTwoPlayers;
   
	/**
	 * -1 means no player is hovered.
	 */
	private int hoverPlayer = -1;
   
	/**
	 * (-1, -1) means no move is pending. cancelSelection tests only x.
	 */
	private Point lastMovedFrom = new Point(-1, -1);
	
    private boolean blockedMid = false;
    private boolean blockedFar = false;
    private boolean blockedNear = false;
	private boolean compact = true;
   
	/**
	 * cellWidth is subtracted from the first, third and fourth pass band marks.
	 */
	private int cellWidth = 14;
   private int cellSize = 28;
    private int circleSize = 28 - 2;
   
	private class LeapNotifier implements Runnable {
		LeapNotifier() {}
		
		public void run() {
			// dodgeRow goes out as the old value and dodgeCol as the new one. Both are reset to -1
			// only after listeners have been notified.
			firePropertyChange("PLAYER_LEAP", dodgeRow, dodgeCol);
			dodgeRow = -1;
			dodgeCol = -1;
       }
   }
   
	private class CheerSoundTask implements Runnable {
		CheerSoundTask() {}
		
		/**
		 * This loads the whole clip and then writes it to audioLine. Any failure, including a
		 * missing file, is dropped silently and no sound plays.
		 */
		public void run() {
			AudioInputStream audioInputStream = null;
			
			try {
				audioInputStream =
					AudioSystem.getAudioInputStream(new File("./sound/cheer.wav"));
				
				long frameLength = audioInputStream.getFrameLength();
				cheerData = new byte[(int)frameLength];
				
				audioInputStream.read(cheerData);
				audioInputStream.close();

				audioLine.write(cheerData, 0, cheerData.length);
				// Dropping the buffer after the write lets the clip's bytes be collected between
				// cheers.
				cheerData = null;
			} catch (Exception e) {;}
       }
   }

	/**
	 * Cached rendering settings for one label.
	 */
	private class SquareStyle {
		/**
		 * Font to render in this style.
		 */
	   public Font font = null;

		/**
		 * Dimensions of text within the specified font.
		 */
	   public Rectangle2D bounds = null;
		
		/**
		 * Horizontal shift of the text, 1 for some letters in SansSerif.
		 */
	   public int count = 0;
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
         // This draws a 6 by 6 dot centred in the square, starting 11 pixels in for a 28 pixel
         // square.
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
         // The black copy goes first, one pixel right and down of the coloured digit drawn next,
         // which gives the shadow. Compact mode moves both copies up and left.
         g2.drawString(Integer.toString(dig), square.x + x, square.y + y);
         g2.setColor(type);
         g2.drawString(Integer.toString(dig), square.x + x2, square.y + y2);
         g2.setFont(old_font);
       }

      g2.setColor(old_color);
      g2.setComposite(saved);
      // Antialiasing is left off on return, whatever its earlier state.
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
      // The bands are half transparent. Composite, colour and stroke are restored at the end, but
      // antialiasing is always left off.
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
         // Bands end where the gap from start reaches fixed marks. With cellWidth 14 the wide
         // marks are 105, 226, 315 and 406. A delmax of 150 gives a first band out to about 105,
         // then a second band from there to end, and no third or fourth band.
         int delmax = gap(start, end);

			if (delmax >= (119 - cellWidth)) {
				// bisect along the line for the end of the first band
				while (!isFinished) {
					count++;
					if (count > 500) {  // don't allow infinite calculations
						isFinished = true;
						continue;
					}

					// Bisection between startPoint and endPoint keeps the half that holds the
					// mark, which assumes gap grows as the point moves from start toward end.
					// Integer halving can stop moving once the two ends are a pixel apart, so the
					// 500-step cap is what ends such a search.
					midPoint.x = Math.round((startPoint.x + endPoint.x)/2);
					midPoint.y = Math.round((startPoint.y + endPoint.y)/2);

					int avg = gap(start, midPoint);

					// A result within 2 of the mark ends the search. If the cap is hit first,
					// firstEnd keeps start and secondStart keeps (0, 0).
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
			if ((delmax < (226)) && (delmax > (119 - cellWidth))) {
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
			if ((delmax < (329 - cellWidth)) && (delmax > (226))) {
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
			if ((delmax < (420 - cellWidth)) && (delmax > (329 - cellWidth))) {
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
			
			// Each blocked flag hides its band and every band beyond it: blockedNear hides bands
			// two to four, blockedMid hides three and four, and blockedFar hides only the fourth.
			// The first band is always drawn.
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
         // This uses the same banding as drawWidePath with shorter marks, 65, 150, 205 and 265
         // when cellWidth is 14, and a 33 pixel stroke instead of 50.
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
			if ((delmax < (150)) && (delmax > (79 - cellWidth))) {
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
			if ((delmax < (219 - cellWidth)) && (delmax > (150))) {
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
			if ((delmax < (279 - cellWidth)) && (delmax > (219 - cellWidth))) {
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
         
		// The disc is filled with border, while ball colours the label and numColor its shadow.
		g2.setColor(border);

		Ellipse2D.Double circle = new Ellipse2D.Double(
			(double)square.x, (double)square.y,
            (double)circleSize, (double)circleSize);
        
		// The icon is used only when not compact. Compact mode always fills the disc.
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

        // Single-character labels start growing from about 5 points and longer ones from 1, then
        // both follow the same growth rule.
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

        // The cache is keyed only by label text, so a size found under one compact setting is
        // reused after it changes. The same map also holds the "font" and "style" keys.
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
         // The map must hold a "font" name and a numeric "style" string. A missing or non-numeric
         // style makes parseInt throw.
         int type = Integer.parseInt((String)map.get("style"));
         Font baseFont = new Font(name, type, 5);
         font = baseFont.deriveFont(initLength);
         float length = font.getSize();
         Font newFont;
         
			// grow the font while the label still fits inside the tag area
			do {
				newFont = font;
             // Each step is 5% larger. The loop stops at the first size whose bounds reach the tag
             // width or height, and that size is the one cached and drawn.
             length *= 1.05f;
             font = baseFont.deriveFont(length);
             bounds = font.getStringBounds(number, frc);
          } while ((bounds.getWidth() < (double)tagRect.getWidth()) &&
					 (bounds.getHeight() < (double)tagRect.getHeight()));
         
			squareFmt = new SquareStyle();
         squareFmt.font = font;
         squareFmt.bounds = bounds;
         
			// In SansSerif, G, S and O are shifted one pixel right. The shift is stored in count
			// so cache hits get it too.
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
			// In the shadow pass numColor is drawn one pixel right and down, before the
			// ball-coloured label, so the label sits on top. Subtracting half the width centres
			// the text 13.5 pixels from the square's left edge. Compact mode draws no shadow.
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
		
		// The stroke widths match drawPlayerBadge, so the outline lines up with the disc edge.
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
		// row is used as the x pixel and col as the y pixel.
		Rectangle square = new Rectangle(row, col, cellSize, cellSize);
		leapIcon.paintIcon(this, g, square.x, square.y);
	}

	/**
	 * Retrieve the coordinate for the player in the (slot); slots from
	 * 100 on belong to the second team.
	 */
	public Point getSlotPoint(int slot) {
		// A negative slot yields (-1, -1), the same value lastMovedFrom uses for no position.
		if (slot < 0) {
			return new Point(-1, -1);
       }

		int row = -1;
       int col = -1;

		// Slots from 100 index team two at slot - 100. Columns 2 and 3 hold row and col. A slot
		// past either array throws ArrayIndexOutOfBoundsException.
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
		// A -1 in either field means no move is pending.
		if ((hoverPlayer == -1) ||
          (lastMovedFrom.x == -1)) {
			return -1;
       }

		// JComponent.getGraphics returns null while the panel is not displayable, so this must
		// only run once the panel is shown.
		Graphics g = getGraphics();
		// The animation runs before the fields are cleared, because hoverPlayer and lastMovedFrom
		// are its arguments.
		animatePlayerMove(g, hoverPlayer, lastMovedFrom);
       g.dispose();
		 hoverPlayer = -1;
       lastMovedFrom.setLocation(-1, -1);
       
		return 0;
    }
}
