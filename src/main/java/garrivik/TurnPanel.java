/*
 * Draws the match counters panel: a background image overlaid with each team's two large figures,
 * its re-roll count, the half label and a dot marking the side to act. State is kept in plain
 * per-team fields reached through accessors keyed by team code 1 or 2. Setters ignore any other
 * code, and getters return 0, -1 or false for it. Most setters call repaint, so the view follows
 * the values. A plain left-button release becomes a property change event for listeners on this
 * panel.
 */
package garrivik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class TurnPanel extends JPanel
                       implements MouseMotionListener, MouseListener
{
  BorderLayout layout = new BorderLayout();

  /**
   * Loaded once for all panels from a path relative to the working directory. It is painted from
   * the top-left corner, and the figures are drawn over it at fixed pixel positions.
   */
  private static final ImageIcon countersIcon =
    new ImageIcon("./pics/counters.gif");

  private int pendingCount = 0;

  /**
   * Team codes accepted by every per-team method; any other value matches no branch.
   */
  private static final int TEAM_ONE = 1;
  private static final int TEAM_TWO = 2;
  private static final int TEAM_NONE = 0;

  private static final int ROW_HEIGHT = 37;

  private Font bigFont = null;
  private Font mediumFont = null;
  private Font smallFont = null;

  private int team1Turns = 0;
  private int team2Turns = 0;
  private int team1Score = 0;
  private int team2Score = 0;
  private int team1Rerolls = 0;
  private int team2Rerolls = 0;
  private int team1Counter = 0;

  /**
   * Decides which team's turn figure is drawn in the larger font and which team's dot can appear.
   */
  private int currentTurnTeam = TEAM_ONE;

  private boolean team1Flag = false;
  private boolean team1Blitz = false;
  private int team1Kos = 0;

  private boolean team2Flag = false;
  private boolean team2Blitz = false;
  private int team2Kos = 0;

  /**
   * Read on every paint for its wideLayout flag, so it must not be null once the panel is shown.
   */
  private Game controller = null;

  /**
   * Drawn at the top; paintComponent also checks its prefix to choose the label's x position.
   */
  private String halfLabel = "1st Half";

  /**
   * Shows the active team's dot when true; advanceTurn clears it.
   */
  private boolean highlight = false;

  public TurnPanel(Game controller)
  {
    this.controller = controller;
    this.setBackground(Color.white);

    this.addMouseMotionListener(this);
    this.addMouseListener(this);
  }

  /**
   * No repaint here; the change shows at the next paint, such as one triggered by any setter below
   * that repaints.
   */
  public void setCurrentTurnTeam(int v)
  {
    currentTurnTeam = v;
  }

  public void setHighlight(boolean v)
  {
    this.highlight = v;
    this.repaint();
  }

  public String getHalfLabel()
  {
    return halfLabel;
  }

  /**
   * Neither half setter repaints, so the new label appears at the next paint.
   */
  public void setSecondHalf()
  {
    halfLabel = "2nd Half";
  }

  public void setOvertime()
  {
    halfLabel = "OT";
  }

  public void setKoCount(int team, int v)
  {
    if (team == TEAM_ONE)
    {
      team1Kos = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Kos = v;
    }
  }

  public int getKoCount(int team)
  {
    if (team == TEAM_ONE) return team1Kos;
    if (team == TEAM_TWO) return team2Kos;
    return 0;
  }

  public void incrementKo(int team)
  {
    if (team == TEAM_ONE)
    {
      team1Kos++;
    }
    else if (team == TEAM_TWO)
    {
      team2Kos++;
    }
  }

  /**
   * Has no lower bound, so repeated calls can take the count below zero.
   */
  public void decrementKo(int team)
  {
    if (team == TEAM_ONE)
    {
      team1Kos--;
    }
    else if (team == TEAM_TWO)
    {
      team2Kos--;
    }
  }

  public void setBlitzFlag(int team, boolean v)
  {
    if (team ==TEAM_ONE)
    {
      team1Blitz = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Blitz = v;
    }
  }

  public boolean getBlitzFlag(int team)
  {
    if (team == TEAM_ONE) return team1Blitz;
    if (team == TEAM_TWO) return team2Blitz;
    return false;
  }

  public void setTeamFlag(int team, boolean v)
  {
    if (team == TEAM_ONE)
    {
      team1Flag = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Flag = v;
    }
  }

  public boolean getTeamFlag(int team)
  {
    if (team == TEAM_ONE) return team1Flag;
    if (team == TEAM_TWO) return team2Flag;
    return false;
  }

  /**
   * Writes team1Turns or team2Turns, the figures drawn near the top at y 41. advanceTurn
   * increments the same pair and resetTurns clears it.
   */
  public void setTeamScore(int team, int v)
  {
    if (team == TEAM_ONE)
    {
      team1Turns = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Turns = v;
    }
    repaint();
  }

  /**
   * Returns -1 for an unknown team code, unlike getKoCount, which returns 0.
   */
  public int getTeamScore(int team)
  {
    if (team == TEAM_ONE) return team1Turns;
    if (team == TEAM_TWO) return team2Turns;
    return -1;
  }

  /**
   * Only codes 1 and 2 act: that team's figure rises by one, it becomes the current team, and its
   * dot stays hidden until setHighlight(true).
   */
  public void advanceTurn(int team)
  {
    if (team == TEAM_ONE || team == TEAM_TWO)
    {
      if (team == TEAM_ONE)
      {
        team1Turns++;
      }
      else
      {
        team2Turns++;
      }
      currentTurnTeam = team;
      highlight = false;
      repaint();
    }
  }

  public void resetTurns()
  {
    team1Turns = 0; team2Turns = 0;
    repaint();
  }

  /**
   * Writes team1Score or team2Score, the figures drawn at y 83; addReroll and resetScores change
   * the same pair.
   */
  public void setRerollCount(int team, int v)
  {
    if (team == TEAM_ONE)
    {
      team1Score = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Score = v;
    }
    repaint();
  }

  public int getRerollCount(int team)
  {
    if (team == TEAM_ONE) return team1Score;
    if (team == TEAM_TWO) return team2Score;
    return -1;
  }

  public void addReroll(int team)
  {
    if (team == TEAM_ONE)
    {
      team1Score++;
    }
    else if (team == TEAM_TWO)
    {
      team2Score++;
    }
    repaint();
  }

  public void resetScores()
  {
    team1Score = 0; team2Score = 0;
    repaint();
  }

  public void setTeamRerolls(int team, int v)
  {
    if (team == TEAM_ONE)
    {
      team1Rerolls = v;
    }
    else if (team == TEAM_TWO)
    {
      team2Rerolls = v;
    }
    repaint();
  }

  public int getTeamRerolls(int team)
  {
    if (team == TEAM_ONE) return team1Rerolls;
    if (team == TEAM_TWO) return team2Rerolls;
    return -1;
  }

  /**
   * Does not check for zero; mouseReleased only offers a re-roll click while the count is
   * positive.
   */
  public void useReroll(int team)
  {
    if (team == TEAM_ONE)
    {
      team1Rerolls--;
    }
    else if (team == TEAM_TWO)
    {
      team2Rerolls--;
    }
    repaint();
  }

  public void addRerollToTeam(int team)
  {
    if (team == TEAM_ONE)
    {
      team1Rerolls++;
    }
    else if (team == TEAM_TWO)
    {
      team2Rerolls++;
    }
    repaint();
  }

  public void resetTeamRerolls()
  {
    team1Rerolls = 0; team2Rerolls = 0;
    repaint();
  }

  /**
   * Fonts are built on the first paint and kept. Each figure is painted twice, first in black one
   * pixel right and down and then in the team colour, giving a shadow. Font, colour and the
   * antialiasing hint are put back at the end, because Swing goes on to paint the border and
   * children with the same Graphics.
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    Graphics2D g2d = (Graphics2D)g;

    if (bigFont == null)
    {
      bigFont = new Font("Dialog", Font.BOLD, 22);
      mediumFont = new Font("Dialog", Font.BOLD, 15);
      smallFont = new Font("Dialog", Font.BOLD, 10); 
    }

    Font saved = g2d.getFont();
    Color savedColor = g2d.getColor();

    countersIcon.paintIcon(this, g2d, 0, 0);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);

    g2d.setFont(smallFont); 
    g2d.setColor(Color.black);

    // The half label's x depends on its text and the wide layout: 6 or 8 for "1st Half", 5 or 7
    // for "2nd Half", 20 or 21 for "OT". The short "OT" label is moved furthest right.
    int lx = 6;

    if (controller.wideLayout)
    {
      lx = 8;
    }

    if (halfLabel.startsWith("2nd"))
    {
      if (controller.wideLayout)
      {
        lx = 7;
      }
      else
      {
        lx = 5;
      }
    }
    else if (halfLabel.startsWith("OT"))
    {
      if (controller.wideLayout)
      {
        lx = 21;
      }
      else
      {
        lx = 20;
      }
    }

    g2d.drawString(halfLabel, lx, 22);

    g2d.setFont(bigFont);
    //TEAM 1
    //SCORE
    g2d.setColor(Color.black);
    g2d.drawString(Integer.toString(team1Score), 8, 84);
    g2d.setColor(Color.red);
    g2d.drawString(Integer.toString(team1Score), 7, 83);
    //TURNS
    if (currentTurnTeam == TEAM_TWO) g2d.setFont(mediumFont);
    g2d.setColor(Color.black);
    // The team whose turn it is gets the 22-point turn figure and the other team the 15-point one.
    // The font is set back to big right after, so the re-roll figure stays large.
    g2d.drawString(Integer.toString(team1Turns), 8, 42);
    g2d.setColor(Color.red);
    g2d.drawString(Integer.toString(team1Turns), 7, 41);
    if (currentTurnTeam == TEAM_TWO) g2d.setFont(bigFont);
    //RE-ROLLS
    g2d.setColor(Color.black);
    g2d.drawString(Integer.toString(team1Rerolls), 21, 131);
    g2d.setColor(Color.red);
    g2d.drawString(Integer.toString(team1Rerolls), 20, 130);
    //TEAM 1 TURN
    if (currentTurnTeam == TEAM_ONE && highlight)
    {
      // Drawn on the plain Graphics, which is the same object as g2d, so the colour changes carry
      // over to g2d.
      g.setColor(Color.red);
      g.fillOval(7, 114, 6, 6);
      g.setColor(Color.black);
      g.drawOval(7, 114, 6, 6);
    }
    
    //TEAM 2
    //SCORE
    g2d.setColor(Color.black);
    g2d.drawString(Integer.toString(team2Score), 36, 84);
    g2d.setColor(Color.blue);
    g2d.drawString(Integer.toString(team2Score), 35, 83);
    //TURNS
    if (currentTurnTeam == TEAM_ONE) g2d.setFont(mediumFont);
    g2d.setColor(Color.black);
    g2d.drawString(Integer.toString(team2Turns), 36, 42);
    g2d.setColor(Color.blue);
    g2d.drawString(Integer.toString(team2Turns), 35, 41);
    if (currentTurnTeam == TEAM_ONE) g2d.setFont(bigFont);
    //RE-ROLLS
    g2d.setColor(Color.black);
    g2d.drawString(Integer.toString(team2Rerolls), 21, 178);
    g2d.setColor(Color.blue);
    g2d.drawString(Integer.toString(team2Rerolls), 20, 177);
    //TEAM 2 TURN
    if (currentTurnTeam == TEAM_TWO && highlight)
    {
      g.setColor(Color.blue);
      g.fillOval(7, 161, 6, 6);
      g.setColor(Color.black);
      g.drawOval(7, 161, 6, 6);
    }

    g2d.setFont(saved);
    g2d.setColor(savedColor);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
  }

  /**
   * Acts on release only. Events go out through JComponent.firePropertyChange with the team code
   * as old value and -1 as new. The two always differ, which matters because an equal pair would
   * fire nothing. There is no zone for a team 2 turn, and a release between y 47 and 95 does
   * nothing.
   */
  public void mouseReleased(MouseEvent e)
  {
    // Exact equality accepts only a plain left click. For example, a shift-click does not match.
    // A disabled panel (waiting for the other coach) takes no click.
    if (e.getModifiers() != MouseEvent.BUTTON1_MASK || !isEnabled())
    {
      return;
    }

    //find out where the click was
    int y = e.getY();

    // Zones are tested from the bottom up: 143 and below for team 2 re-roll, 96..142 for team 1
    // re-roll, 0..46 for team 1 turn. Each re-roll zone fires only while its team has re-rolls.
    if (y >= 143 && team2Rerolls > 0)
    {
      //re-roll for team 2
      firePropertyChange("TEAM_REROLL_CLICKED", TEAM_TWO, -1);
    }
    else if (y >= 96 && y < 143 && team1Rerolls > 0)
    {
      //re-roll for team 1
      firePropertyChange("TEAM_REROLL_CLICKED", TEAM_ONE, -1);
    }
    else if (y >= 0 && y < 47)
    {
      //turn for team 1
      firePropertyChange("TEAM_TURN_CLICKED", TEAM_ONE, -1);
    }
  }

  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseMoved(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseDragged(MouseEvent e) {}
}
