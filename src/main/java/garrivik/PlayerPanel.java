/*
 * Swing card that shows one Player: name and position, four ratings, a numbered portrait, and a
 * skill list taken from the inventory or the trophies Vector, as game.useAlternateSkillList
 * chooses. setPlayer or setPlayerAndEnable fills every label and clearPlayer empties them.
 * setPlayerUpdating can lock out all three until it is called again with false. In interactive
 * mode, list selections are filtered and reported as a SKILL_SELECTED property change, and a
 * left-button release on the name calls game.nameClickHandler. paint draws a marker and rows of
 * dots over the child components, while the nested PortraitPanel paints the image.
 */
package garrivik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PlayerPanel extends JPanel implements ListSelectionListener,MouseListener {
  public final static Color borderColor= new Color(91,98,150);
  public final static Color backgroundColor= new Color(21,26,219);
  private Font markerFont= new Font(this.getFont().getName(),Font.BOLD,12);
  public final static int borderWidth= 8;
  private int padding= borderWidth+1;
  public ImageIcon portrait;
  public String portraitPath= "";
  /**
   * Text drawn after "#" on the portrait. setPlayer drops 100 from ids of 100 and above, so id 105
   * shows as 5.
   */
  private String portraitNumber= "";
  private final static Color yellowColor= new Color(0xff,0xff,0);
  private final static Color cyanColor= new Color(0,0xff,0xff);
  /**
   * -1 hides the marker. Any other value is drawn as "[ n ]" and also moves the movement loss dots
   * down.
   */
  private int markerValue= -1;
  private JPanel contentPanel= new JPanel();
  private JLabel nameLabel= new JLabel("");
  private JLabel raceLabel= new JLabel("");
  private JLabel moveLabel= new JLabel("Move");
  private JLabel strengthLabel= new JLabel("Strength");
  private JLabel agilityLabel= new JLabel("Agility");
  private JLabel armorLabel= new JLabel("Armor");
  private JLabel skillsHeader= new JLabel(" Skills");
  private JLabel moveValue= new JLabel("");
  private JLabel strengthValue= new JLabel("");
  private JLabel agilityValue= new JLabel("");
  private JLabel armorValue= new JLabel("");  
  private JList skillList= new JList();
  private JScrollPane skillScroll= new JScrollPane(skillList);
  private PortraitPanel portraitPanel;
  public Player player;
  private boolean selectionLocked= false;
  /**
   * setPlayerUpdating(true, ...) sets this to false. While it is false, setPlayer,
   * setPlayerAndEnable and clearPlayer return without changing anything.
   */
  private boolean acceptUpdates= true;
  /**
   * Skills marked by markSelectedSkill for the current player, held without duplicates and emptied
   * whenever a player is set or cleared.
   */
  private Vector selectedSkills= new Vector(3);
  public boolean isJava14= false;
  private Game game= null;
  private int skillPoints= 0;
  private boolean interactive= false;
  
  public PlayerPanel(Game newGame) {
    buildLayout();
    game= newGame;
  }
  
  public PlayerPanel(Game newGame,boolean iA) {
    // interactive must be set before buildLayout, which adds the name label's mouse listener only
    // when it is true. The one-argument constructor leaves both listeners off.
    interactive= iA;
    buildLayout();
    if(interactive) skillList.addListSelectionListener(this);
    game= newGame;
  }
  
  private void buildLayout() {
    this.setPreferredSize(new Dimension(255,255));
    this.setBackground(backgroundColor);
    this.setBorder(new CurvedGradientBorder(borderColor,backgroundColor,borderWidth));
    this.setLayout(new BorderLayout());
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setOpaque(false);
    contentPanel.setBorder(BorderFactory.createEmptyBorder(0,padding,padding,padding));
    add(contentPanel,BorderLayout.CENTER);
    Font f1= nameLabel.getFont();
    Font boldFont12= new Font(f1.getName(),Font.BOLD,f1.getSize()+1);
    Font boldFont= new Font(f1.getName(),Font.BOLD,f1.getSize());
    nameLabel.setFont(boldFont12);
    if(interactive) nameLabel.addMouseListener(this);
    skillList.setFont(boldFont);
    skillList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    skillScroll.setBorder(new EmptyBorder(0,0,0,0));
    nameLabel.setForeground(Color.white);
    raceLabel.setForeground(Color.white);
    skillsHeader.setForeground(Color.white);
    moveLabel.setForeground(Color.white);
    strengthLabel.setForeground(Color.white);
    agilityLabel.setForeground(Color.white);
    armorLabel.setForeground(Color.white);
    moveValue.setForeground(Color.black);
    strengthValue.setForeground(Color.black);
    agilityValue.setForeground(Color.black);
    armorValue.setForeground(Color.black);
    skillsHeader.setBackground(Color.gray);
    moveLabel.setBackground(Color.gray);
    strengthLabel.setBackground(Color.gray);
    agilityLabel.setBackground(Color.gray);
    armorLabel.setBackground(Color.gray);
    moveValue.setBackground(Color.white);
    strengthValue.setBackground(Color.white);
    agilityValue.setBackground(Color.white);
    armorValue.setBackground(Color.white);
    skillsHeader.setOpaque(true);
    moveLabel.setOpaque(true);
    strengthLabel.setOpaque(true);
    agilityLabel.setOpaque(true);
    armorLabel.setOpaque(true);
    moveValue.setOpaque(true);
    strengthValue.setOpaque(true);
    agilityValue.setOpaque(true);
    armorValue.setOpaque(true);
    raceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    skillsHeader.setHorizontalAlignment(SwingConstants.LEFT);
    moveLabel.setHorizontalAlignment(SwingConstants.CENTER);
    strengthLabel.setHorizontalAlignment(SwingConstants.CENTER);
    agilityLabel.setHorizontalAlignment(SwingConstants.CENTER);
    armorLabel.setHorizontalAlignment(SwingConstants.CENTER);
    moveValue.setHorizontalAlignment(SwingConstants.CENTER);
    strengthValue.setHorizontalAlignment(SwingConstants.CENTER);
    agilityValue.setHorizontalAlignment(SwingConstants.CENTER);
    armorValue.setHorizontalAlignment(SwingConstants.CENTER);
    // A 1.4 runtime also shifts the marker and stat dots by a few pixels in paint and
    // drawStatDots.
    if(System.getProperty("java.specification.version").startsWith("1.4"))
      isJava14= true;
    // Only a 1.4 runtime on Windows XP gets the enlarged fonts, and the name gets one point larger
    // again.
    if(System.getProperties().getProperty("os.name").indexOf("Windows XP")!=-1 &&
       isJava14) {
      moveLabel.setFont(boldFont12);
      strengthLabel.setFont(boldFont12);
      agilityLabel.setFont(boldFont12);
      armorLabel.setFont(boldFont12);
      moveValue.setFont(boldFont12);
      strengthValue.setFont(boldFont12);
      agilityValue.setFont(boldFont12);
      armorValue.setFont(boldFont12);
      skillsHeader.setFont(boldFont12);
      skillList.setFont(boldFont12);
      Font largerFont= new Font(boldFont12.getName(),Font.BOLD,boldFont12.getSize()+1);
      nameLabel.setFont(largerFont);
      raceLabel.setFont(boldFont12);
    }
    JPanel northPanel= new JPanel();
    northPanel.setOpaque(false);
    northPanel.setLayout(new GridLayout(2,1));
    JPanel nameRacePanel= new JPanel();
    nameRacePanel.setOpaque(false);
    nameRacePanel.setLayout(new GridLayout(1,2));
    nameRacePanel.add(nameLabel);
    nameRacePanel.add(raceLabel);
    JPanel ratingsPanel= new JPanel();
    ratingsPanel.setOpaque(false);
    ratingsPanel.setLayout(new GridLayout(2,4));
    ratingsPanel.add(moveLabel);
    ratingsPanel.add(strengthLabel);
    ratingsPanel.add(agilityLabel);
    ratingsPanel.add(armorLabel);
    ratingsPanel.add(moveValue);
    ratingsPanel.add(strengthValue);
    ratingsPanel.add(agilityValue);
    ratingsPanel.add(armorValue);
    northPanel.add(nameRacePanel);
    northPanel.add(ratingsPanel);
    contentPanel.add(northPanel,BorderLayout.NORTH);
    JPanel centerPanel= new JPanel();
    centerPanel.setOpaque(false);
    centerPanel.setLayout(new GridLayout(1,2,5,0));
    // Both arguments are this panel, so PortraitPanel's owner and outer are the same object.
    portraitPanel= new PortraitPanel(this,this);
    portraitPanel.setOpaque(true);
    portraitPanel.setBackground(Color.white);
    JPanel rightPanel= new JPanel();
    rightPanel.setOpaque(false);
    rightPanel.setLayout(new BorderLayout());
    rightPanel.add(skillsHeader,BorderLayout.NORTH);
    rightPanel.add(skillScroll,BorderLayout.CENTER);
    
    centerPanel.add(portraitPanel);
    centerPanel.add(rightPanel);
    centerPanel.setBorder(new EmptyBorder(5,0,0,0));
    contentPanel.add(centerPanel,BorderLayout.CENTER);
  }
  
  /**
   * Appends " *" to every remembered skill in a copy of the player's shown skill list and shows that
   * copy in the list. Nothing happens unless the skill is in that list, and player must already be
   * set.
   */
  public void markSelectedSkill(String skill) {
    // Uses the same Vector choice as setPlayer, so the indexes match the rows on screen.
    Vector shown= game.useAlternateSkillList ? player.trophies : player.inventory;
    if(shown.contains(skill)) {
      if(!selectedSkills.contains(skill)) selectedSkills.add(skill);
      // Marks go into a copy rebuilt from the unmarked list on each call. The player's Vector is
      // left as is, and no skill ever gets two stars.
      Vector vt=(Vector)shown.clone();
      // setListData clears the selection, so the index is saved and set again afterwards. The
      // listener is detached only around that restore, so it reports no new selection.
      int selectedIndex= skillList.getSelectedIndex();
      int skillIndex=-1;
      String markedSkill= "";
      Enumeration skillEnum= selectedSkills.elements();
      while(skillEnum.hasMoreElements()) {
        String skl= (String)skillEnum.nextElement();
        skillIndex= shown.indexOf(skl);
        vt.setElementAt(skl+" *",skillIndex);
      }
      skillList.setListData(vt);
      if(interactive) skillList.removeListSelectionListener(this);
      skillList.setSelectedIndex(selectedIndex);
      if(interactive) skillList.addListSelectionListener(this);
    }
  }
  
  public void scrollToBottom() {
    JScrollBar scb= skillScroll.getVerticalScrollBar();
    // The scroll bar's model caps the value at maximum minus the visible extent, which brings the
    // last rows into view.
    scb.setValue(scb.getMaximum());
  }
  
  public void scrollToTop() {
    JScrollBar scb= skillScroll.getVerticalScrollBar();
    scb.setValue(0);
  }
  
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {
    // Only a plain left-button release counts: getModifiers must equal BUTTON1_MASK exactly, so
    // Shift or Ctrl clicks are ignored. Nothing happens while no portrait path is set.
    if(e.getModifiers()==InputEvent.BUTTON1_MASK && !portraitPath.equals("")) {
      game.nameClickHandler.onNameClicked();
    }
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // Entries are lowercased before the checks, so list text matches regardless of case. A starred
    // entry such as "Leap *" matches nothing and is rejected.
    String skill= (String)skillList.getSelectedValue();
    if(skill==null)
      skill= "";
    else
      skill= skill.toLowerCase();
    // While locked, any selection is undone. clearSelection re-enters this method with no
    // selection, which then reports an empty skill.
    if(!skill.equals("") && selectionLocked) {
      skillList.clearSelection();
      skill= "";
    }
    // only these skills can be selected
    if(!skill.equals("") && !skill.equals("leap") &&
       !skill.equals("hypnotic gaze") && !skill.equals("hail mary pass") &&
       !skill.equals("hail mary") && !skill.equals("piling on") &&
       !skill.equals("pro") && !skill.equals("throw team-mate") &&
       !skill.equals("throw team mate") && !skill.equals("hypnotic gaze") &&
       !skill.equals("multiple block") && !skill.equals("chainsaw") &&
       !skill.equals("pogo stick") && !skill.equals("blunderbuss") &&
       !skill.equals("poisoned dagger") && !skill.equals("bomb")) {
      skillList.clearSelection();
      skill= "";
    }
    // The chosen skill travels as the old value and "-1" as the new one, so listeners read
    // getOldValue. An empty string means nothing usable is selected.
    this.firePropertyChange("SKILL_SELECTED",skill,"-1");
  }
  
  public Player getPlayer() {
    return player;
  }
  
  public void setSelectionLocked(boolean schmand) {
    selectionLocked= schmand;
    // Locking clears the selection with the listener detached, so no event fires. Unlocking
    // changes nothing on screen.
    if(selectionLocked) {
      if(interactive) skillList.removeListSelectionListener(this);
      skillList.clearSelection();
      if(interactive) skillList.addListSelectionListener(this);
    }
  }
  
  public void setPlayerUpdating(boolean lockUpdates,Player p) {
    // acceptUpdates is forced true so p is shown even when locked, then set false if lockUpdates
    // is true. A null p keeps the old display but still applies the lock.
    acceptUpdates= true;
    setPlayer(p);
    if(lockUpdates) acceptUpdates= false;
  }
  
  public void setPlayer(Player p) {
    if(p==null) return;
    if(!acceptUpdates) return;
    selectedSkills.clear();
    player= p;
    // The ImageIcon is rebuilt only when no path is cached or the path has changed, so the same
    // portrait path reuses the loaded image.
    if(portraitPath.equals("") || !portraitPath.equals(p.portrait)) {
      portrait= null;
      portrait= new ImageIcon(p.portrait);
    }
    portraitPath= p.portrait;
    if(p.id>=100)
      portraitNumber= Integer.toString(p.id-100);
    else
      portraitNumber= Integer.toString(p.id);
    if(game.useAlternateSkillList)
      skillList.setListData((Vector)p.trophies.clone());
    else
      skillList.setListData((Vector)p.inventory.clone());
    nameLabel.setText(p.name);
    raceLabel.setText(p.position);
    moveValue.setText(Integer.toString(p.movement));
    strengthValue.setText(Integer.toString(p.strength));
    agilityValue.setText(Integer.toString(p.agility));
    armorValue.setText(Integer.toString(p.armour));
    // Points from the current game count 1 per completion, 3 per touchdown, 2 per interception, 2
    // per casualty and 5 per MVP. For example, 2 completions, 1 touchdown and 1 MVP give 10, shown
    // after p.spp in the header.
    skillPoints= p.gameCompletions+p.gameTouchdowns*3+p.gameInterceptions*2+p.gameCasualties*2+p.gameMvps*5;
    StringBuffer strb= new StringBuffer();
    strb.append(" Skills   ");
    strb.append(p.spp);
    strb.append(" / ");
    strb.append(skillPoints);
    strb.append(" spp");
    skillsHeader.setText(strb.toString());
    this.repaint();
  }
  
  /**
   * Repeats setPlayer's steps instead of calling it, then enables the list only when shuddup is
   * true. The enabled state stays for later setPlayer calls, which never change it, and the header
   * here uses four spaces where setPlayer uses three.
   */
  public void setPlayerAndEnable(Player p,boolean shuddup) {
    if(p==null) return;
    if(!acceptUpdates) return;
    selectedSkills.clear();
    player= p;
    if(portraitPath.equals("") || !portraitPath.equals(p.portrait)) {
      portrait= null;
      portrait= new ImageIcon(p.portrait);
    }
    portraitPath= p.portrait;
    if(p.id>=100)
      portraitNumber= Integer.toString(p.id-100);
    else
      portraitNumber= Integer.toString(p.id);
    if(game.useAlternateSkillList)
      skillList.setListData((Vector)p.trophies.clone());
    else
      skillList.setListData((Vector)p.inventory.clone());
    nameLabel.setText(p.name);
    raceLabel.setText(p.position);
    moveValue.setText(Integer.toString(p.movement));
    strengthValue.setText(Integer.toString(p.strength));
    agilityValue.setText(Integer.toString(p.agility));
    armorValue.setText(Integer.toString(p.armour));
    skillPoints= p.gameCompletions+p.gameTouchdowns*3+p.gameInterceptions*2+p.gameCasualties*2+p.gameMvps*5;
    StringBuffer strb= new StringBuffer();
    strb.append(" Skills    ");
    strb.append(p.spp);
    strb.append(" / ");
    strb.append(skillPoints);
    strb.append(" spp");
    skillsHeader.setText(strb.toString());
    if(!shuddup)
      skillList.setEnabled(false);
    else
      skillList.setEnabled(true);
    this.repaint();
  }  
  
  /**
   * Keeps the loaded ImageIcon but empties portraitPath. That is enough for paint and
   * PortraitPanel to skip the portrait and marker, and it makes the next setPlayer reload the
   * image.
   */
  public void clearPlayer() {
    if(!acceptUpdates) return;
    portraitPath= "";
    portraitNumber= "";
    skillList.setListData(new Vector(1));
    nameLabel.setText("");
    raceLabel.setText("");
    moveValue.setText("");
    strengthValue.setText("");
    agilityValue.setText("");
    armorValue.setText("");
    skillsHeader.setText(" Skills");
    player= null;
    selectedSkills.clear();
    this.repaint();
  }
  
  public void paint(Graphics g) {
    // Children are painted first, so the marker and dots below are drawn on top of them in this
    // panel's coordinates.
    super.paint(g);
    if(!portraitPath.equals("") && markerValue!=-1) {  
      Color orgColor= g.getColor();
      Font orgFont= g.getFont();
      g.setColor(Color.red);
      g.setFont(markerFont);
      StringBuffer strb= new StringBuffer();
      strb.append("[ ");
      strb.append(markerValue);
      strb.append(" ]");
      if(isJava14)
        g.drawString(strb.toString(),50,62);
      else
        g.drawString(strb.toString(),50,65);
      g.setColor(orgColor);
      g.setFont(orgFont);
    }
    if(player != null) {
      drawRedDots(g,player.niggles);
      drawStatDots(g,player);
    }
  }
  
  /**
   * Draws dCount red 6-pixel dots along the top edge at x = 11 + 9i, so 3 niggles sit at 11, 20
   * and 29, and a count of zero or less draws none. Antialiasing is switched on and then set off,
   * not restored to its earlier value.
   */
  private void drawRedDots(Graphics g,int dCount) {
    Graphics2D g2= (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Color origC= g2.getColor();
    int dSpace= 9;    
    for(int i= 0;i<dCount;i++) {
      g2.setColor(Color.red);
      g2.fillOval(11+dSpace*i,3,6,6);
      g2.setColor(Color.black);
      g2.drawOval(11+dSpace*i,3,6,6);
    }
    g2.setColor(origC);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }
  
  /**
   * Gain dots start at a column's base x and step 8 pixels left, and loss dots start 23 pixels
   * right of it and step 8 right. The bases are 25, 83, 141 and 199 for movement, strength,
   * agility and armour. For example, 2 strength gains sit at 83 and 75 and one strength loss at
   * 106.
   */
  private void drawStatDots(Graphics g,Player p) {
    Graphics2D g2= (Graphics2D)g;
    int distanceV= 58;
    if(isJava14)
      distanceV= 55;
    int distanceH2= 8;
    int xPositions= 25;
    int leftStatValue= p.movementGains;
    int rightStatValue= p.movementLosses;
    int dSpace= -8;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    Color origC= g2.getColor();
    // one column of green dots (growing left) and red dots (growing right) per rating
    for(int j=0;j<4;j++) {
      if(j==1) {
        leftStatValue= p.strengthGains;
        rightStatValue= p.strengthLosses;
        xPositions= 25+58;
      }
      else if(j==2) {
        leftStatValue= p.agilityGains;
        rightStatValue= p.agilityLosses;
        xPositions= 25+58+58;
      }
      else if(j==3) {
        leftStatValue= p.armourGains;
        rightStatValue= p.armourLosses;
        xPositions= 25+58+58+58;
      }
      for(int i= 0;i<leftStatValue;i++) {
        g2.setColor(Color.green);
        g2.fillOval(xPositions+dSpace*i,distanceV,6,6);
        g2.setColor(Color.black);
        g2.drawOval(xPositions+dSpace*i,distanceV,6,6);
      }
      // With a marker showing, only the movement loss dots drop 11 pixels, clear of the marker
      // text that paint draws from x 50 on nearly the same row. The line after the loop undoes the
      // shift.
      if(j==0 && markerValue!=-1) distanceV+= 11;
      for(int i= 0;i<rightStatValue;i++) {
        g2.setColor(Color.red);
        g2.fillOval(xPositions+distanceH2*i+23,distanceV,6,6);
        g2.setColor(Color.black);
        g2.drawOval(xPositions+distanceH2*i+23,distanceV,6,6);
      }
      if(j==0 && markerValue!=-1) distanceV-= 11;
    }
    g2.setColor(origC);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
  }
  
  public void setMarker(int mV) {
    markerValue= mV;
    this.repaint();
  }
  
  /**
   * Paints the panel's portrait and number. It reads owner.player.id, so a non-empty portraitPath
   * must come with a set player; setPlayer and clearPlayer always change the two together.
   */
  public static class PortraitPanel extends JPanel {
    PlayerPanel owner;
    final PlayerPanel outer;
    
    public PortraitPanel(PlayerPanel pP2,PlayerPanel pP) {
      outer= pP2;
      owner= pP;
    }
    
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if(owner==null) return;
      if(owner.portraitPath==null || owner.portraitPath.equals("")) return;
      int px= 0;
      int py= 0;
      if(owner.player.id==1)
        px= 0;
      // An icon smaller than the panel is centred in that dimension; for example, a 100-pixel-wide
      // icon in a 120-pixel panel sits at x 10. A larger one is drawn from 0 and clipped by the
      // panel.
      int pw= this.getWidth();
      int ph= this.getHeight();
      if(owner.portrait.getIconWidth()<pw)
        px= (pw-outer.portrait.getIconWidth())/2;
      if(owner.portrait.getIconHeight()<ph)
        py= (ph-outer.portrait.getIconHeight())/2;
      outer.portrait.paintIcon(this,g,px,py);
      StringBuffer strb= new StringBuffer();
      strb.append("#");
      strb.append(outer.portraitNumber);
      g.drawString(strb.toString(),4,13);
    }
  }
}
