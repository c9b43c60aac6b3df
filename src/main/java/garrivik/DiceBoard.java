/*
 * Draws up to three dice faces side by side on a Swing panel, rolls dice of various sizes from one
 * shared Random, and tallies d6 and d8 outcomes. rollDice and setDice fill dieFaces and diceCount,
 * then paintComponent draws one icon per filled slot; setHighlight instead switches the panel to a
 * coloured bar until reset ends it. Moving the pointer previews the die under it, and a
 * left-button release locks that choice and fires a SELECTED_DIE property change whose old value
 * is the chosen face. Once a selection is active, or input is locked, the mouse handlers change
 * nothing until clearDice runs.
 */
package garrivik;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The canvas where the dice are drawn. It also contains methods for the
 * rolling of any n-sided die and keeps track of statistics of rolled dice.
 * At most three dice are shown at a time.
 */
public class DiceBoard extends JPanel implements MouseMotionListener, MouseListener
{
  BorderLayout layout    = new BorderLayout();
  private Game game      = null;

  /**
   * Face images are loaded once for all boards from a path relative to the working directory.
   */
  private static final ImageIcon aFallIcon = new ImageIcon( "./pics/aFall.gif" );
  private static final ImageIcon dFallIcon = new ImageIcon( "./pics/dFall.gif" );
  private static final ImageIcon dDodgeIcon = new ImageIcon( "./pics/dDodge.gif" );
  private static final ImageIcon pushIcon = new ImageIcon( "./pics/push.gif" );
  private static final ImageIcon bFallIcon = new ImageIcon( "./pics/bFall.gif" );

  /**
   * Cyan is used both for the hover fill and for highlight bars in ROLL_MODE_DOUBLE; red is used
   * for bars in any other mode.
   */
  private static final Color highlightColor = new Color( 0, 255, 255 );
  private static final Color lockedColor = Color.red;

  private int teamId = 0;

  public static final int SELECTION_NONE = 0;
  public static final int SELECTION_ACTIVE = 1;
  private static final int ROLL_MODE_PLAIN = 0;
  private static final int ROLL_MODE_DOUBLE = 1;

  /**
   * Face values 1 to 6 pick the icon in paintComponent; 3 and 4 share the push icon.
   */
  public static final int FACE_DFALL = 6;
  public static final int FACE_DODGE = 5;
  public static final int FACE_PUSH_4 = 4;
  public static final int FACE_PUSH_3 = 3;
  public static final int FACE_BFALL = 2;
  public static final int FACE_AFALL = 1;

  private static final int SLOT_NONE = 0;
  private static final int ERROR_INVALID = -2;

  public static final int DIE_SLOT_0 = 0;
  public static final int DIE_SLOT_1 = 1;
  public static final int DIE_SLOT_2 = 2;

  private static final int DEFAULT_SELECTION = 0;

  /**
   * Each slot is 37 pixels wide and laid out from x = 0; DIE_OFFSET_2 is the left edge of the
   * third slot (2 × 37).
   */
  private static final int DIE_WIDTH = 37;
  private static final int DIE_OFFSET_2 = 74;

  /**
   * Face per slot, -1 when empty; only the first diceCount slots are drawn or hit-tested.
   */
  private int  [] dieFaces   = new int[3];
  private int  diceCount     = 0;
  /**
   * -1 when no die is hovered or chosen, otherwise an index into dieFaces.
   */
  private int  selectedDie   = -1;

  /**
   * -1 means the normal dice view; any other value makes paintComponent draw only a bar that many
   * slots wide.
   */
  private int highlightCount = - 1;
  private int highlightMode = ROLL_MODE_DOUBLE;

  /**
   * SELECTION_NONE lets the pointer move the preview; SELECTION_ACTIVE freezes selectedDie until
   * clearDice.
   */
  private int selectionState = SELECTION_NONE;

  private Random random = new Random();
  private boolean inputLocked = false;

  /**
   * Per-face tallies of every d6 passed to countD6, read by d6Summary.
   */
  private int rollCount1 = 0;
  private int rollCount2 = 0;
  private int rollCount3 = 0;
  private int rollCount4 = 0;
  private int rollCount5 = 0;
  private int rollCount6 = 0;

  // D8 support
  private int d8Count1 = 0;
  private int d8Count2 = 0;
  private int d8Count3 = 0;
  private int d8Count4 = 0;
  private int d8Count5 = 0;
  private int d8Count6 = 0;
  private int d8Count7 = 0;
  private int d8Count8 = 0;

  /**
   * Set by every roll method; nothing in this class sets it back to false.
   */
  public boolean rolled = false;        // has dice been rolled?


  public DiceBoard(Game game)
  {
    this.game = game;
    setupListeners();
  }


  public DiceBoard(Game g, int id)
  {
    game = g;
    teamId = id;
    setupListeners();
  }


  private void setupListeners()
  {
    setBackground(Color.white);
    addMouseMotionListener(this);
    addMouseListener(this);
  }


  /**
   * With java.util.Random, the same seed makes all later rolls from this board follow the same
   * sequence.
   */
  public void seedRandom(long seed)
  {
    random.setSeed(seed);
  }


  public void setInputLocked(boolean v)
  {
    inputLocked = v;
  }


  public void setTeamId(int id)
  {
    teamId = id;
  }


  /**
   * Empties all slots and drops any selection, which re-enables the mouse preview; highlight mode
   * and the roll tallies are left untouched.
   */
  public void clearDice()
  {
    diceCount = 0;
    dieFaces[DIE_SLOT_0] = -1;
    dieFaces[DIE_SLOT_1] = -1;
    dieFaces[DIE_SLOT_2] = -1;

    selectedDie = -1;
    selectionState = SELECTION_NONE;

    repaint();
  }


  /**
   * Returns -2 for a count outside 1 to 3 without changing the faces; otherwise reset ends any
   * highlight bar before slots 0 to count − 1 are filled. Each die goes through rollD6(true,
   * true), so it is tallied and passed to game.displayRoll with 99. Slots beyond count keep their
   * old values but are not drawn, since paintComponent stops at diceCount.
   */
  public int rollDice(int count)
  {
    rolled = true;
    if (count < 1 || count > 3)
      return ERROR_INVALID;

    reset();

    diceCount = count;
    for (int i = 0; i < count; i++)
    {
      dieFaces[i] = rollD6(true, true);
    }

    repaint();
    return 0;
  }


  /**
   * A negative d1 or d2 leaves that slot empty; a negative d0 rejects the call before anything is
   * changed.
   */
  public int setDice(int d0, int d1, int d2)
  {
    if (d0 < 0) return ERROR_INVALID;

    reset();
    diceCount = 0;
    dieFaces[DIE_SLOT_1] = dieFaces[DIE_SLOT_2] = -1;

    // diceCount ends as one more than the highest filled slot: setDice(4, -1, 2) gives faces 4,
    // -1, 2 and a count of 3, so the empty middle slot stays in the drawn range and paints
    // nothing.
    if (d0 > -1)
    {
      dieFaces[DIE_SLOT_0] = d0;
      diceCount = 1;
    }

    if (d1 > -1)
    {
      dieFaces[DIE_SLOT_1] = d1;
      diceCount = 2;
    }

    if (d2 > -1)
    {
      dieFaces[DIE_SLOT_2] = d2;
      diceCount = 3;
    }

    repaint();
    return 0;
  }


  /**
   * Locks the choice on slot index without checking diceCount and notifies listeners with the face
   * as old value and -2 as new; Swing fires an int property change only when the two differ, so a
   * face of 1 to 6 is delivered.
   */
  public int selectDie(int index)
  {
    if (index < 0 || index > 2)
      return ERROR_INVALID;

    selectionState = SELECTION_ACTIVE;
    selectedDie = index;

    repaint();
    firePropertyChange("SELECTED_DIE", dieFaces[selectedDie], ERROR_INVALID);

    return 0;
  }


  /**
   * Same as selectDie, but with silent true no property change is fired, so the selection is set
   * without notifying listeners.
   */
  public int selectDieSilently(int index, boolean silent)
  {
    if (index < 0 || index > 2)
      return ERROR_INVALID;

    selectionState = SELECTION_ACTIVE;
    selectedDie = index;

    repaint();
    if (silent == false)
      firePropertyChange("SELECTED_DIE", dieFaces[selectedDie], ERROR_INVALID);

    return 0;
  }


  /**
   * update is false here, so the roll takes the displayRoll(6, …) branch of rollD6.
   */
  private int rollD6Silent()
  {
    return rollD6(true, false);
  }


  /**
   * Each roll is tallied through countD6; only when both flags are true does game.displayRoll get
   * 99 as its first argument, and every other combination still calls it, with 6.
   */
  private int rollD6(boolean broadcast, boolean update)
  {
    int d6 = 0;
    rolled = true;
    d6 = random.nextInt(6) + 1;       // force between 1 and 6

    countD6(d6);

    if (broadcast == true && update == true)
    {
      game.displayRoll(99, d6);
    }
    else
    {
      game.displayRoll(6, d6);
    }

    return d6;
  }


  // roll D8
  public int rollD8()
  {
    return rollD8Shown(true);
  }
  
  
  /**
   * Unlike rollD6, no display call happens when broadcast is false; the result is tallied in the
   * d8 counters either way.
   */
  public int rollD8Shown(boolean broadcast)
  {
    int d8 = 0;
    rolled = true;
    d8 = random.nextInt(8) + 1;       // force between 1 and 8

    countD8(d8);                      // stats

    if (broadcast == true)
    {
      game.displayRoll(8, d8);
    }

    return d8;
  }


  // default roll D6
  public int rollD6Default()
  {
    return rollD6Shown(true);
  }


  /**
   * The roll is tallied whether or not broadcast is set; only the displayRoll call depends on it.
   */
  public int rollD6Shown(boolean broadcast)
  {
    int d6 = 0;
    rolled = true;
    d6 = random.nextInt(6) + 1;       // force between 1 and 6

    countD6(d6);

    if (broadcast == true)
    {
      game.displayRoll(6, d6);
    }

    return d6;
  }


  /**
   * Reports the roll through game.announceRoll instead of displayRoll, and tallies it like the
   * other d6 rolls.
   */
  public int rollD6Broadcast()
  {
    int d6 = 0;
    rolled = true;
    d6 = random.nextInt(6) + 1;       // force between 1 and 6

    countD6(d6);

    game.announceRoll(6, d6);

    return d6;
  }


  public int rollDie(int n)
  {
    return rollDieShown(n, true);
  }


  /**
   * Gives 1 to n for positive n; Random.nextInt throws IllegalArgumentException for n of zero or
   * less. Results go into neither tally, even when n is 6 or 8.
   */
  public int rollDieShown(int n, boolean broadcast)
  {
    int x = 0;
    rolled = true;
    x = random.nextInt(n) + 1;       // force between 1 and n

    if (broadcast == true)
    {
      game.displayRoll(n, x);
    }

    return x;
  }



  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    // Highlight mode replaces the dice view entirely: only the bar is drawn, with no faces and no
    // selection outline.
    if (highlightCount != -1)
    {
      paintHighlight(g);
      return;
    }

    if (diceCount < 1)
      return; // nothing to paint, just do empty super canvas

    int diceO = 0;

    Graphics2D g2d = (Graphics2D) g;

    Composite previous = g2d.getComposite();
    AlphaComposite generalTrans = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
      0.4f);

    // Die i is drawn at x = i × 37, so slot 2 starts at 74; while a selection is active each other
    // die is drawn at 40 % opacity, and the previous composite is restored right after it so the
    // next die starts opaque.
    for (int i = 0; i < diceCount; i++)
    {
      diceO = i * DIE_WIDTH;

      if (selectionState == SELECTION_ACTIVE && i != selectedDie)
        g2d.setComposite(generalTrans);

      // Faces outside 1 to 6, such as -1 for an empty slot, match no case and leave the slot
      // blank.
      switch (dieFaces[i])
      {
        case FACE_AFALL:
          aFallIcon.paintIcon(this, g, diceO, 0);
          break;
        case FACE_BFALL:
          bFallIcon.paintIcon(this, g, diceO, 0);
          break;
        case FACE_PUSH_3:
        case FACE_PUSH_4:
          pushIcon.paintIcon(this, g, diceO, 0);
          break;
        case FACE_DODGE:
          dDodgeIcon.paintIcon(this, g, diceO, 0);
          break;
        case FACE_DFALL:
          dFallIcon.paintIcon(this, g, diceO, 0);
          break;
      }

      if (selectionState == SELECTION_ACTIVE && i != selectedDie)
        g2d.setComposite(previous);

    }

    // Drawn after the faces so the outline or hover fill sits on top of them.
    paintSelection(g);        // paint selection at last
  }


  /**
   * Maps the x coordinate to a slot and ignores y. Each test also needs the slot to be filled, so
   * with two dice x = 80 returns -1 (80 ≥ 74 and there is no third die), and with one die x = 50
   * returns -1.
   */
  private int dieAt(Point p)
  {
    if (p.x < DIE_WIDTH && diceCount >= 1)
      return DIE_SLOT_0;

    if (p.x < DIE_OFFSET_2 && diceCount >= 2)
    {
      return DIE_SLOT_1;
    }

    if (p.x < DIE_OFFSET_2 + DIE_WIDTH && diceCount >= 3)
    {
      return DIE_SLOT_2;
    }

    return -1;
  }


  /**
   * Bounds of a 37 × 37 slot; an unknown slot keeps x = 0.
   */
  private Rectangle slotBounds(int slot)
  {
    Rectangle r = new Rectangle(0, 0, DIE_WIDTH, 37);
    switch (slot)
    {
      case DIE_SLOT_0:
        r.x = 0;
        break;
      case DIE_SLOT_1:
        r.x = DIE_WIDTH;
        break;
      case DIE_SLOT_2:
        r.x = DIE_OFFSET_2;
        break;
    }
    return r;
  }


  /**
   * An active selection gets a 2-pixel black rounded outline inset by one pixel; a hover preview
   * gets a cyan fill at 50 % opacity instead.
   */
  private void paintSelection(Graphics g)
  {
    Color olc;
    Rectangle r;

    if (selectedDie == -1)
      return;

    olc = g.getColor();
    Graphics2D g2d = (Graphics2D) g;

    r = slotBounds(selectedDie);
    if (selectionState == SELECTION_ACTIVE)
    {
      Stroke ol = g2d.getStroke();
      g2d.setStroke(new BasicStroke(2.0f));
      g.setColor(Color.black);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.
        VALUE_ANTIALIAS_ON);
      g.drawRoundRect(r.x + 1, r.y + 1, r.width - 2, r.height - 3, 10, 10);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.
        VALUE_ANTIALIAS_OFF);
      g2d.setStroke(ol);
    }
    else
    {
      g.setColor(highlightColor);
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      g.fillRect(r.x, r.y, r.width, r.height);
    }

    g.setColor(olc);
  }


  /**
   * The bar is highlightCount slots wide, so a count of 2 gives 74 pixels, starting at x = 0.
   */
  private void paintHighlight(Graphics g)
  {
    Color olc;
    Rectangle r;

    if (highlightCount == -1)
      return;

    olc = g.getColor();
    Graphics2D g2d = (Graphics2D) g;

    if (highlightMode == ROLL_MODE_DOUBLE)
      g.setColor(highlightColor);
    else
      g.setColor(lockedColor);

    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    r = new Rectangle(0, 0, highlightCount * DIE_WIDTH, 37);
    g.fillRect(r.x, r.y, r.width, r.height);

    g.setColor(olc);
  }


  /**
   * Clears dice and selection first, so the next paint shows only the bar; reset, which rollDice
   * and setDice call, ends it unless mode was -1.
   */
  public void setHighlight(int mode, int count)
  {
    clearDice();
    highlightCount = count;
    highlightMode = mode;
    repaint();
  }


  /**
   * Acts only while a highlight is showing: it clears the dice and returns to the normal view with
   * the default mode. Otherwise it only repaints and keeps the current faces and selection.
   */
  public void reset()
  {
    if (highlightCount != -1 && highlightMode != -1)
    {
      clearDice();
      highlightCount = -1;
      highlightMode = ROLL_MODE_DOUBLE;
    }
    repaint();
  }


  public void mouseDragged(MouseEvent e)
  {}


  public void mouseClicked(MouseEvent e)
  {}


  /**
   * Entering, moving and leaving update the hover preview only while no selection is active and
   * input is unlocked.
   */
  public void mouseEntered(MouseEvent e)
  {
    if (selectionState == SELECTION_ACTIVE || inputLocked)
      return;

    selectedDie = dieAt(new Point(e.getX(), e.getY()));
    repaint();
  }


  public void mouseExited(MouseEvent e)
  {
    if (selectionState == SELECTION_ACTIVE || inputLocked)
      return;

    selectedDie = -1;
    repaint();
  }


  public void mouseMoved(MouseEvent e)
  {
    if (selectionState == SELECTION_ACTIVE || inputLocked)
      return;

    Point p = new Point(e.getX(), e.getY());

    // Repaints only when the hovered slot actually changes.
    int os = selectedDie;
    selectedDie = dieAt(p);

    if (selectedDie != os)
      repaint();
  }


  public void mousePressed(MouseEvent e)
  {}


  /**
   * Confirms only a plain left-button release: getModifiers must equal BUTTON1_MASK exactly, so a
   * release with Shift or Ctrl held is ignored.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (selectionState == SELECTION_ACTIVE || inputLocked)
      return;

    if (e.getModifiers() != MouseEvent.BUTTON1_MASK)
      return;

    confirmSelection();
  }


  /**
   * Needs a hovered die; turns the preview into an active selection and fires SELECTED_DIE with
   * the face as old value and -1 as new. An empty slot's face of -1 equals the new value, and
   * Swing then fires no event.
   */
  private void confirmSelection()
  {
    if (selectedDie == -1 || inputLocked)
      return;

    selectionState = SELECTION_ACTIVE;

    repaint();
    firePropertyChange("SELECTED_DIE", dieFaces[selectedDie], -1);
  }


  public int getSelectedDie()
  {
    return selectedDie;
  }


  public int getDiceCount()
  {
    return diceCount;
  }


  /**
   * Returns -2 for an index outside 0 to 2, and -1 for an empty slot.
   */
  public int getDie(int index)
  {
    if (index < 0 || index > 2)
      return ERROR_INVALID;

    return dieFaces[index];
  }


  /**
   * Values outside 1 to 6 change no counter.
   */
  public void countD6(int rolledFaceValue)
  {
    switch (rolledFaceValue)
    {
      case 1:
        { rollCount1++; } break;
      case 2:
        { rollCount2++; } break;
      case 3:
        { rollCount3++; } break;
      case 4:
        { rollCount4++; } break;
      case 5:
        { rollCount5++; } break;
      case 6:
        { rollCount6++; } break;
    }
  }


  /**
   * Builds a line such as "D6: 1(0) 2(1) 3(0) 4(0) 5(1) 6(0) Total(2)" after rolls of 2 and 5, the
   * total being the sum of the six counters.
   */
  public String d6Summary()
  {
    int total = (rollCount1 + rollCount2 + rollCount3 + rollCount4 + rollCount5 +
      rollCount6);

    return new StringBuffer().append ("D6: 1(").append(rollCount1).
      append(")").append(" 2(").append(rollCount2).
      append(")").append(" 3(").append(rollCount3).
      append(")").append(" 4(").append(rollCount4).
      append(")").append(" 5(").append(rollCount5).
      append(")").append(" 6(").append(rollCount6).
      append(")").append(" Total(").append(total).
      append(")").toString();
  }


  /**
   * Same layout as d6Summary, with eight faces.
   */
  public String d8Summary()
  {
    int total = (d8Count1 + d8Count2 + d8Count3 + d8Count4 +
      d8Count5 + d8Count6 + d8Count7 + d8Count8);

    return new StringBuffer().append ("D8: 1(").append(d8Count1).
      append(")").append(" 2(").append(d8Count2).
      append(")").append(" 3(").append(d8Count3).
      append(")").append(" 4(").append(d8Count4).
      append(")").append(" 5(").append(d8Count5).
      append(")").append(" 6(").append(d8Count6).
      append(")").append(" 7(").append(d8Count7).
      append(")").append(" 8(").append(d8Count8).
      append(")").append(" Total(").append(total).
      append(")").toString();
  }


  /**
   * Values outside 1 to 8 change no counter.
   */
  public void countD8(int rolledFaceValue)
  {
    switch (rolledFaceValue)
    {
      case 1:
        { d8Count1++; } break;
      case 2:
        { d8Count2++; } break;
      case 3:
        { d8Count3++; } break;
      case 4:
        { d8Count4++; } break;
      case 5:
        { d8Count5++; } break;
      case 6:
        { d8Count6++; } break;
      case 7:
        { d8Count7++; } break;
      case 8:
        { d8Count8++; } break;
    }
  }
}
