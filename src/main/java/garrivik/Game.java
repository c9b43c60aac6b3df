package garrivik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The main window and controller: it reads the two rosters, builds the pitch, the dice board, the
 * turn counters, the player cards and the log, and answers the calls the panels and the rules
 * helpers make on it. Player ids are Player.agility: 1..16 for team 1, 101..116 for team 2.
 */
public class Game extends JFrame implements PropertyChangeListener
{
  /** Called on a plain left click on the name of the interactive player card. */
  interface NameClickHandler
  {
    void onNameClicked();
  }

  BoardPanel board;
  DiceBoard dice;
  DiceStats luck;
  TurnPanel rerollTracker;
  PlayerPanel injuryView;
  PlayerPanel playerView;
  PlayerPanel hoverView;
  TeamState turnState;
  TeamState[] teamStates = new TeamState[3];
  HashMap players = new HashMap();
  Team team1, team2;
  String team1Portrait, team2Portrait;
  Vector hypnotized = new Vector();
  int palmedCoinTeam = 0;
  boolean proUsed = false;
  int netMode = 0;
  int gameType = 0;
  String version = "1.0";
  boolean wideLayout = false;
  int debugMode = 0;
  boolean mvpHandicap = false, allowNegativeWinnings = false, bloodLustEnabled = true,
    customHandicaps = false, useAlternateSkillList = false, proxyEnabled = false;
  String proxyHost = null, proxyPort = null, proxyUser = null, proxyPassword = null;
  String fieldNames = "";
  boolean pendingAction, inMove, lastSameSide, carrierOwnTeam, pendingSameSide, pendingFoul,
    pendingCarrierOwnTeam, pendingCarrierHit;
  NameClickHandler nameClickHandler;
  int currentTeam = 1;

  private JTextArea logArea = new JTextArea(10, 40);
  private GatedKeyListener keys;
  private Timer titleTimer;

  /** Block-die faces 1..6 as DiceBoard numbers them; displayRoll gets them with sides 99. */
  private static final String[] BLOCK_FACES =
    {"", "SKULL", "POW/SKULL", "PUSH", "PUSH", "PUSH/POW", "POW"};
  /** Rune slots 2..6 (GameUtils.awardRune). */
  private static final String[] RUNES = {"", "", "Speed", "Might", "Dexterity", "Stone", "Courage"};
  /** Player.nickname for a serious injury, by a d6. */
  private static final String[] SERIOUS_INJURIES = {"", "Serious Injury", "Serious Injury",
    "Niggling Injury", "(-1 MA)", "(-1 AV)", "(-1 ST)"};

  public static void main(String[] args)
  {
    String path = null;
    final Team home, away;
    try
    {
      if (args.length < 2)
        throw new IOException("Two roster pages are needed: java garrivik.Game <home.html> <away.html>");
      path = args[0];
      home = readTeam(path);
      path = args[1];
      away = readTeam(path);
    }
    catch (IOException e)
    {
      String msg = (path == null) ? e.getMessage()
        : "Cannot read the roster page " + path + ":\n" + e.getMessage();
      System.err.println(msg);
      if (!GraphicsEnvironment.isHeadless())
        JOptionPane.showMessageDialog(null, msg, "Java GarriVik", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
      return;
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        new Game(home, away).setDefaultCloseOperation(EXIT_ON_CLOSE);
      }
    });
  }

  /** Reads a roster page through the HTML tokenizer into a Team. */
  static Team readTeam(String path) throws IOException
  {
    HtmlDataReader reader = new HtmlDataReader();
    Reader in = new BufferedReader(new FileReader(path));
    try
    {
      HtmlTokenizer.feed(in, reader);
    }
    finally
    {
      in.close();
    }
    return reader.getTeam();
  }

  public Game(Team home, Team away)
  {
    super("Java GarriVik");
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    team1 = home;
    team2 = away;
    team1Portrait = team1.description;
    team2Portrait = team2.description;
    teamStates[1] = new TeamState();
    teamStates[2] = new TeamState();
    turnState = teamStates[1];
    luck = new DiceStats();

    board = new BoardPanel(!wideLayout);
    board.setPreferredSize(wideLayout ? new Dimension(903, 456) : new Dimension(603, 303));
    board.loadSounds();
    board.addPropertyChangeListener(this);
    for (int i = 0; i < team1.players.size(); i++)
    {
      Player p = (Player) team1.players.elementAt(i);
      players.put(Integer.toString(p.agility), p);
      board.addHomePlayer(new Point(i % 2, i / 2), p.agility, p.movement >= 0 ? p.movement : 199, 0,
        p.skills.contains("pro"), Integer.toString(p.agility), null);
    }
    for (int i = 0; i < team2.players.size(); i++)
    {
      Player p = (Player) team2.players.elementAt(i);
      p.agility += 100;
      players.put(Integer.toString(p.agility), p);
      board.addAwayPlayer(new Point(28 + i % 2, i / 2), p.agility - 100,
        p.movement >= 0 ? p.movement : 199, 0, p.skills.contains("pro"),
        Integer.toString(p.agility - 100), null);
    }

    dice = new DiceBoard(this);
    dice.setPreferredSize(new Dimension(111, 37));
    dice.addPropertyChangeListener(this);
    rerollTracker = new TurnPanel(this);
    rerollTracker.setPreferredSize(new Dimension(60, 190));
    rerollTracker.setTeamRerolls(1, team1.fanFactor);
    rerollTracker.setTeamRerolls(2, team2.fanFactor);
    rerollTracker.addPropertyChangeListener(this);
    playerView = new PlayerPanel(this, true);
    playerView.addPropertyChangeListener(this);
    injuryView = new PlayerPanel(this);
    hoverView = injuryView;
    nameClickHandler = new NameClickHandler()
    {
      public void onNameClicked()
      {
        // nothing yet: later issues give the name click a use
      }
    };
    logArea.setEditable(false);
    logArea.setLineWrap(true);

    keys = new GatedKeyListener(this);
    addKeyListener(keys);
    board.addKeyListener(keys);
    board.setFocusable(true);

    JPanel counters = new JPanel(new FlowLayout(FlowLayout.LEFT));
    counters.add(rerollTracker);
    counters.add(dice);
    JPanel cards = new JPanel(new GridLayout(1, 2));
    cards.add(playerView);
    cards.add(injuryView);
    JPanel side = new JPanel(new BorderLayout());
    side.add(counters, BorderLayout.NORTH);
    side.add(cards, BorderLayout.CENTER);
    side.add(new JScrollPane(logArea), BorderLayout.SOUTH);
    getContentPane().add(board, BorderLayout.CENTER);
    getContentPane().add(side, BorderLayout.EAST);
    setJMenuBar(buildMenu());
    pack();
    setVisible(true);

    GameUtils.startGameTimer();
    GameUtils.resetTurnTimer();
    titleTimer = new Timer(1000, e -> GameUtils.updateWindowTitle(this));
    titleTimer.start();
  }

  /** One item for each part that nothing else starts. */
  private JMenuBar buildMenu()
  {
    JMenuBar bar = new JMenuBar();
    JMenu game = new JMenu("Game");
    addItem(game, "Pre-match handicaps", e -> preMatchHandicaps());
    addItem(game, "End match", e -> endMatch());
    bar.add(game);
    JMenu options = new JMenu("Options");
    addItem(options, "Save options", e -> saveOptions());
    bar.add(options);
    JMenu help = new JMenu("Help");
    addItem(help, "Help", e -> showHelp());
    bar.add(help);
    return bar;
  }

  private static void addItem(JMenu menu, String text, ActionListener action)
  {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(action);
    menu.add(item);
  }

  public void dispose()
  {
    titleTimer.stop();
    super.dispose();
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    Object o = evt.getOldValue();
    Object n = evt.getNewValue();
    switch (evt.getPropertyName())
    {
      case "MOUSE_OVER_PLAYER":
        if (((Integer) o).intValue() == -1)
          hoverView.clearPlayer();
        else
          hoverView.setPlayer((Player) players.get(o.toString()));
        break;
      case "SELECTED_PLAYER":
        Player p = (Player) players.get(n.toString());
        if (p == null)
          playerView.clearPlayer();
        else
          playerView.setPlayer(p);
        break;
      case "LOG_ENTRY":
        log((String) n, false);
        break;
      case "SELECTED_ACTION_SQUARE":
      case "PLAYER_DODGED":
      case "PLAYER_LEAP":
      case "PLAYER_ENTERED_BALL_SQUARE":
      case "BALL_MOVED_TO_SQUARE":
      case "BALL_EXITED_AT_SQUARE":
      case "PLAYER_SET_AT_SQUARE":
      case "SELECTED_DIE":
      case "SKILL_SELECTED":
      case "TEAM_REROLL_CLICKED":
      case "TEAM_TURN_CLICKED":
        log(evt.getPropertyName() + " " + o + " -> " + n, false);
        break;
      default:
        break;
    }
  }

  public void keyPressed(KeyEvent e)
  {
    int c = e.getKeyCode();
    if (c >= KeyEvent.VK_NUMPAD1 && c <= KeyEvent.VK_NUMPAD9)
      board.selectInDirection(c - KeyEvent.VK_NUMPAD0);
  }

  public void keyReleased(KeyEvent e)
  {
  }

  // ----- log, events and messages

  /** Appends a line to the game log; flag marks lines meant for both coaches. */
  void log(String msg, boolean flag)
  {
    logArea.append(msg + "\n");
    logArea.setCaretPosition(logArea.getDocument().getLength());
  }

  void debugLog(String msg)
  {
    if (debugMode != 0)
      log("DEBUG: " + msg, false);
  }

  void addEvent(String title, String text)
  {
    turnState.events.add(title + ": " + text);
    log(title + ": " + text, false);
  }

  void recordEvent(int code, String ids, int value)
  {
    turnState.events.add(code + ":" + ids + ":" + value);
    log("Event " + code + " (" + ids + ", " + value + ")", false);
  }

  void announceRune(int playerId, int runeSlot, boolean b)
  {
    Player p = (Player) players.get(Integer.toString(playerId));
    log(p.name + " receives the rune of " + RUNES[runeSlot] + ".", b);
  }

  void sendMessage(String msg, boolean b)
  {
    log("Message: " + msg, b);
  }

  void sendMessage(String ids, String injuries, int code)
  {
    log("Message " + code + ": " + ids + " " + injuries, false);
  }

  void displayRoll(int sides, int value)
  {
    if (sides == 99)
      log("Block die: " + BLOCK_FACES[value], true);
    else
      log("D" + sides + ": " + value, true);
  }

  void announceRoll(int sides, int value)
  {
    displayRoll(sides, value);
  }

  // ----- dialogs

  int askChoice(String title, String msg)
  {
    return JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
  }

  int askChoice(String title, String msg, String opt0, String opt1)
  {
    return JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, new Object[] {opt0, opt1}, opt0);
  }

  /** 0 = use the apothecary on p for this injury (8 BH, 9 SI, 10 RIP). */
  int askApothecary(Player p, int injury)
  {
    return askChoice("Apothecary", p.name + " is " + injuryText(injury) + ".\n\nUse the apothecary?");
  }

  // ----- re-rolls

  int getTeamRerolls(int team)
  {
    return rerollTracker.getTeamRerolls(team);
  }

  boolean canUseReroll(int team)
  {
    return getTeamRerolls(team) > 0 && !turnState.rerolled;
  }

  void useReroll(int team)
  {
    rerollTracker.useReroll(team);
    turnState.rerolled = true;
    teamOf(team).fanFactor = rerollTracker.getTeamRerolls(team);
  }

  private Team teamOf(int team)
  {
    return team == 2 ? team2 : team1;
  }

  // ----- players on the board

  void setPlayerState(int id, int state)
  {
    board.setPlayerStatus(id, state);
  }

  /** Marks a player (drawn half transparent), e.g. one out for the game. */
  void setPlayerFlag(int id, boolean b)
  {
    if (b)
      board.setStatusFlag4(id);
    else
      board.clearStatusFlag4(id);
    board.repaint();
  }

  /** false marks a player without tackle zones (hypnotised). */
  void setTackleZones(int id, boolean b)
  {
    board.setStatusFlag6(id, b);
    board.repaint();
  }

  /** To the reserves (dugout rows 0..7). */
  void removeFromPitch(int id)
  {
    toDugout(id, 0, 7);
  }

  /** true: to the reserves; false: out of the game (rows 8..10). */
  void removeFromPitch(Player p, boolean b)
  {
    if (b)
      toDugout(p.agility, 0, 7);
    else
      toDugout(p.agility, 8, 10);
  }

  void removePlayer(Player p)
  {
    toDugout(p.agility, 8, 10);
    log(p.name + " is removed from the pitch.", true);
  }

  /** Puts the player on the first free square of his dugout between rows first and last. */
  private void toDugout(int id, int first, int last)
  {
    int x0 = (id >= 100) ? 28 : 0;
    for (int y = first; y <= last; y++)
      for (int x = x0; x < x0 + 2; x++)
        if (board.getPlayerAt(new Point(x, y)) == -1)
        {
          board.movePlayerSilently(id, new Point(x, y));
          return;
        }
  }

  void movePlayerTo(int id, Point p)
  {
    board.movePlayerToSquare(id, p);
  }

  void updatePlayer(int id)
  {
    Player p = (Player) players.get(Integer.toString(id));
    if (p != null && p == playerView.getPlayer())
      playerView.setPlayer(p);
    if (p != null && p == injuryView.getPlayer())
      injuryView.setPlayer(p);
    board.repaint();
  }

  void refreshTeam(int team)
  {
    rerollTracker.setTeamRerolls(team, teamOf(team).fanFactor);
    updateScreen();
  }

  void updateStatistics()
  {
    updateScreen();
  }

  // ----- injuries

  /** Injury roll with no armour roll (crowd, crush). */
  int rollInjury(int id, boolean b)
  {
    int roll = dice.rollD6Default() + dice.rollD6Default();
    Player p = (Player) players.get(Integer.toString(id));
    int code = GameLogWriter.STUN;
    if (roll >= 10)
    {
      int cas = dice.rollD6Default();
      code = (cas <= 3) ? 8 : (cas <= 5) ? 9 : 10;
    }
    else if (roll >= 8)
      code = GameLogWriter.KO;
    log(p.name + ": injury roll " + roll + " - " + injuryText(code), b);
    return code;
  }

  /**
   * Armour roll (2d6 + mod against AV), then the injury roll. Returns 1 when the armour holds, 6
   * stunned, 7 KO, 8/9/10 BH/SI/RIP (the GameLogWriter codes).
   */
  int rollInjury(int id, int mod, boolean b)
  {
    Player p = (Player) players.get(Integer.toString(id));
    int roll = dice.rollD6Default() + dice.rollD6Default();
    if (roll + mod <= p.passes)
    {
      log(p.name + ": armour roll " + roll + " - armour holds", b);
      return 1;
    }
    log(p.name + ": armour roll " + roll + " - armour broken", b);
    return rollInjury(id, b);
  }

  private static String injuryText(int code)
  {
    switch (code)
    {
      case 1: return "unhurt";
      case 6: return "stunned";
      case 7: return "knocked out";
      case 8: return "badly hurt";
      case 9: return "seriously injured";
      case 10: return "dead";
      default: return "injured";
    }
  }

  void applyInjury(int id, int code, Player p)
  {
    applyInjury(id, code, p, false);
  }

  /** crowd: a stunned player pushed into the crowd goes to the reserves. */
  void applyInjury(int id, int code, Player p, boolean crowd)
  {
    if (code == GameLogWriter.STUN && !crowd)
      board.setPlayerStatus(id, 2);
    else if (code == GameLogWriter.STUN)
      toDugout(id, 0, 7);
    else if (code == GameLogWriter.KO)
    {
      toDugout(id, 8, 10);
      log(p.name + " is knocked out.", true);
    }
    else if (code > 7)
      applyCasualty(id, code, p, crowd);
  }

  /** After the apothecary was used on p: his team spends one, he goes to the reserves unhurt. */
  void applyInjury(int id, int code, Player p, boolean a, boolean b)
  {
    teamOf(board.teamFor(id)).goalsFor++;
    teamStates[board.teamFor(id)].apothecaryUsed = true;
    toDugout(id, 0, 7);
    log(p.name + " is patched up and goes to the reserves.", b);
  }

  /** Records the casualty on p (strength = code, nickname = text) and puts him in the injury box. */
  void applyCasualty(int id, int code, Player p, boolean b)
  {
    p.strength = code;
    if (code == 8)
      p.nickname = "Badly Hurt";
    else if (code == 9)
      p.nickname = SERIOUS_INJURIES[dice.rollD6Default()];
    else
      p.nickname = "Dead";
    toDugout(id, 11, 14);
    log(p.name + " is " + injuryText(code) + ": " + p.nickname + ".", true);
  }

  // ----- turn flow

  void advanceTurn(int team)
  {
    rerollTracker.advanceTurn(team);
    currentTeam = team;
    turnState = teamStates[team];
    turnState.rerolled = false;
    proUsed = false;
    GameUtils.resetTurnTimer();
  }

  void turnover()
  {
    log("TURNOVER!", true);
    turnState.turnOver = true;
    endPlayerAction();
    clearActiveAction();
    advanceTurn(3 - currentTeam);
  }

  void endActivation()
  {
    endPlayerAction();
  }

  /** The acting player's path and marked squares go. */
  void endPlayerAction()
  {
    board.clearPath();
    board.clearSelectedSquares();
  }

  /** No action is pending: the board's action mode and the dice are cleared. */
  void clearActiveAction()
  {
    board.setActionMode(0);
    dice.clearDice();
  }

  /** The ball carrier was hit: the ball bounces (d8); if he was of carrierOwnTeam, a turnover. */
  void handleCarrierDown()
  {
    log("The ball carrier is down, the ball bounces.", true);
    board.moveBallInDirection(dice.rollD8());
    if (carrierOwnTeam)
    {
      lastSameSide = true;
      turnover();
    }
  }

  void setInputEnabled(boolean b)
  {
    board.setInputEnabled(b);
    keys.setEnabled(b);
    dice.setInputLocked(!b);
  }

  /** amount is in 10,000 gold (Team.casualties). */
  void setWinnings(int team, int amount)
  {
    log(teamOf(team).coachName + " winnings: " + (amount * 10000) + " gold", false);
  }

  void updateScreen()
  {
    repaint();
  }

  void setSpectatorColor(Color c)
  {
    board.setBackground(c);
  }

  // ----- before the match: handicaps

  void preMatchHandicaps()
  {
  }

  // ----- after the match: results

  void endMatch()
  {
  }

  // ----- options, looks and help

  void saveOptions()
  {
  }

  void showHelp()
  {
    new HelpDialog(this, "Help", "./help.html").setVisible(true);
  }
}
