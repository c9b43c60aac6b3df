/*
 * Runs a two-team match in one Swing window. main reads two roster pages into Teams. The
 * constructor copies their players into the players map, with team 2 ids shifted by 100, places
 * them in the dugouts and subscribes to the board, dice board, turn panel and player card. From
 * then on play is event-driven: each property event goes through propertyChange to a handler that
 * rolls dice, moves pieces and updates shared turn fields such as stage, mover, moved, acted,
 * failedId, blocker, passer and thrown. Drives, kick-offs, turns and halves follow one another
 * through startDrive, kick, startTurn and endTurn, and endMatch writes the result files. Online,
 * connect opens a line link whose incoming messages reach received on the event thread.
 */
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
 * helpers make on it. Player ids are Player.id: 1..16 for team 1, 101..116 for team 2.
 */
public class Game extends JFrame implements PropertyChangeListener
{
  /** Called on a plain left click on the name of the interactive player card. */
  interface NameClickHandler
  {
    /**
     * The constructor installs a handler that calls runeSmith.
     */
    void onNameClicked();
  }

  /**
   * The pitch, its dugouts and the ball; the turn logic reads squares, ball position and player
   * statuses from it rather than keeping its own copy.
   */
  BoardPanel board;
  /**
   * Rolls every die of the match and takes clicks on block dice while its input is unlocked; each
   * roll it makes reaches displayRoll.
   */
  DiceBoard dice;
  /**
   * Collects each roll with its target; endMatch turns the total into the luck percentage it
   * writes to the game log.
   */
  DiceStats luck;
  /**
   * Holds re-rolls, turns (getTeamScore), score (getRerollCount), blitz flags and the half. Its
   * enabled state also marks whether an apothecary answer is awaited: the online apothecary
   * request disables it and apothecaryAnswered enables it again.
   */
  TurnPanel rerollTracker;
  PlayerPanel injuryView;
  PlayerPanel playerView;
  /**
   * The constructor sets this to injuryView, so hovering and casualties share one card.
   */
  PlayerPanel hoverView;
  /**
   * The TeamState of the team whose turn it is; advanceTurn and kick switch it, so events and the
   * one-re-roll flag go to the acting team.
   */
  TeamState turnState;
  /**
   * Indexed by team number 1 or 2; slot 0 stays null.
   */
  TeamState[] teamStates = new TeamState[3];
  /**
   * Every Player of the match, keyed by the decimal string of Player.id (for example "105" for
   * team 2's player 5); player(int) looks players up here and gets null for an unknown id.
   */
  HashMap players = new HashMap();
  Team team1, team2;
  /**
   * Taken from each Team's description in the constructor.
   */
  String team1Portrait, team2Portrait;
  /**
   * Writes to tmp.log in the working directory. endMatch appends the dice summaries and closes it,
   * so later logging calls must not follow.
   */
  GameLogWriter gameLog;
  /**
   * Ids held as Strings of players whose tackle zones are off; skillsReset parses them back,
   * restores their zones and empties the list at each new turn.
   */
  Vector hypnotized = new Vector();
  int palmedCoinTeam = 0;
  boolean proUsed = false;
  /**
   * 0 in local play; connect sets 1 once the socket is open, and hurt reads it to hold back a team
   * 2 casualty for the other coach's apothecary.
   */
  int netMode = 0;
  /**
   * Set to 1 by connect, together with netMode.
   */
  int gameType = 0;
  /**
   * Passed as both version arguments to GameUtils.writeXmlFile.
   */
  String version = "1.0";
  /**
   * Not assigned after its initializer in this class, so the constructor builds the board with
   * true and the 603 by 303 size.
   */
  boolean wideLayout = false;
  /**
   * Non-zero makes debugLog write to the log.
   */
  int debugMode = 0;
  boolean mvpHandicap = false, allowNegativeWinnings = false, bloodLustEnabled = true,
    customHandicaps = false, useAlternateSkillList = true, proxyEnabled = false;
  String proxyHost = null, proxyPort = null, proxyUser = null, proxyPassword = null;
  /**
   * Passed with the weather number to GameUtils.setFieldBackground.
   */
  String fieldNames = "";
  /** The weather rolled at the start: 0 heat, 1 sunny, 2 good, 3 rain, 4 blizzard (the field image). */
  int weather;
  /**
   * The four pending flags record what must follow a casualty held back for the other coach's
   * answer; apothecaryAnswered acts on them, copying pendingCarrierOwnTeam into carrierOwnTeam and
   * pendingSameSide into lastSameSide, then clears all four.
   */
  boolean pendingAction, inMove, lastSameSide, carrierOwnTeam, pendingSameSide, pendingFoul,
    pendingCarrierOwnTeam, pendingCarrierHit;
  /** Online: who caused the casualty waiting for the other coach's answer, if it counts (-1: none). */
  private int pendingCauser = -1;
  NameClickHandler nameClickHandler;
  /**
   * 1 or 2. During the kick-off it is already the receiving team, since kick sets it before the
   * ball lands.
   */
  int currentTeam = 1;

  /** The play: stage (SET_UP .. OVER), the kicking team, the team setting up. */
  static final int SET_UP = 1, KICK = 2, KICK_OFF = 3, TOUCHBACK = 4, PLAY = 5, OVER = 6;
  /**
   * setupTeam starts as the kicking team; turnClicked switches it to the other team once the
   * kicking team has set up.
   */
  int stage = SET_UP, kickingTeam = 1, setupTeam = 1;
  /** The ball was kicked or thrown in: from an empty square it bounces. */
  private boolean inFlight = false;
  /** The active player, the squares he moved and his going-for-it square; who acted this turn. */
  private int mover = -1, moved = 0;
  /**
   * The square of a pending going-for-it step: passed moves the player there only once the 2+ roll
   * passes, and fails moves him there to fall.
   */
  private Point moveTarget;
  /**
   * Holds Integer ids; a player in it cannot be selected again this turn, and startTurn clears it.
   */
  private Vector acted = new Vector();
  /** A failed roll waiting for a team re-roll: the player, the roll, its target. */
  private int failedId = -1, failedTarget;
  private String failedRoll;

  /**
   * Ten rows by forty columns; the constructor makes it read-only and wrapping.
   */
  private JTextArea logArea = new JTextArea(10, 40);
  /**
   * Added to both the frame and the board; setInputEnabled switches it together with the board and
   * the dice.
   */
  private GatedKeyListener keys;
  /**
   * Ticks once a second to update the window title; dispose stops it.
   */
  private Timer titleTimer;

  /** Online play: "host:port" of the game server (null: local play), the line connection to it. */
  static String onlineServer = null;
  static final int DEFAULT_PORT = 4500;
  /**
   * The socket and its writer exist only after connect succeeded.
   */
  private java.net.Socket link;
  private java.io.PrintWriter linkOut;
  /**
   * Every five seconds sends a PI line with the current time in milliseconds; the other side
   * echoes it in a PO line, and received turns the difference into the ping.
   */
  private Timer pingTimer;

  /** Rune slots 2..6 (GameUtils.awardRune). */
  private static final String[] RUNES = {"", "", "Speed", "Might", "Dexterity", "Stone", "Courage"};
  /** The weather, by its number. */
  private static final String[] WEATHER = {"sweltering heat", "very sunny", "nice", "pouring rain",
    "blizzard"};
  /** Player.injuryName for a serious injury, by a d6. */
  private static final String[] SERIOUS_INJURIES = {"", "Serious Injury", "Serious Injury",
    "Niggling Injury", "(-1 MA)", "(-1 AV)", "(-1 ST)"};

  /**
   * Both roster pages are read before any window opens. A missing argument or an unreadable page
   * prints the message, shows it in a dialog unless the environment is headless, and exits with
   * status 1.
   */
  public static void main(String[] args)
  {
    // path stays null until the argument check passes, so the catch tells a usage error (message
    // alone) from a page that failed (message with the page's path).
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
      // After System.exit this return is never reached, but it lets home and away count as
      // definitely assigned below the try.
      return;
    }
    // "--online [host[:port]]" after the two pages: play the other coach through the game server
    onlineServer = (args.length > 2 && args[2].equals("--online"))
      ? ((args.length > 3) ? args[3] : "127.0.0.1:" + DEFAULT_PORT) : null;
    // The Game is built on the event thread, with onlineServer already set: "--online" alone
    // targets the local machine on DEFAULT_PORT, "--online" with a fourth argument uses that
    // string, and any other third argument means local play.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // EXIT_ON_CLOSE replaces the DISPOSE_ON_CLOSE the constructor set, so closing the main
        // window ends the program.
        new Game(home, away).setDefaultCloseOperation(EXIT_ON_CLOSE);
      }
    });
  }

  /** Reads a roster page through the HTML tokenizer into a Team. */
  static Team readTeam(String path) throws IOException
  {
    // The tokenizer feeds the page's tokens to this reader, which assembles the Team.
    HtmlDataReader reader = new HtmlDataReader();
    Reader in = new BufferedReader(new FileReader(path));
    try
    {
      HtmlTokenizer.feed(in, reader);
    }
    finally
    {
      // The file is closed even when the tokenizer throws; the IOException still reaches main.
      in.close();
    }
    // tag keeps the page path; writeTeamReport opens the page again from it for the team report.
    reader.getTeam().tag = path;
    return reader.getTeam();
  }

  /**
   * Builds the whole window and starts the first drive. The order matters: the board must exist
   * before the players are placed, the dice before the weather and gate rolls, and the window must
   * be visible before startDrive asks team 1 to set up.
   */
  public Game(Team home, Team away)
  {
    super("Java GarriVik");
    // main replaces this with EXIT_ON_CLOSE; a Game built elsewhere only disposes its window.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    team1 = home;
    team2 = away;
    team1Portrait = team1.description;
    team2Portrait = team2.description;
    // One TeamState per team, and team 1 acts first.
    teamStates[1] = new TeamState();
    teamStates[2] = new TeamState();
    turnState = teamStates[1];
    luck = new DiceStats();
    // tmp.log is opened here, so it exists even if the match is never ended.
    gameLog = new GameLogWriter("tmp.log");

    board = new BoardPanel(!wideLayout);
    board.setPreferredSize(wideLayout ? new Dimension(903, 456) : new Dimension(603, 303));
    board.loadSounds();
    board.setCursorsEnabled(true);
    // Loads the colour options onto the board.
    GameUtils.loadColorOptions(board, this);
    // From here on every board event reaches propertyChange.
    board.addPropertyChangeListener(this);
    // The game plays with copies of the roster players: type id, position, icon
    // and portrait from positions.ini, icons.ini and portraits.ini.
    HashMap positions = GameUtils.loadPositions(this);
    HashMap icons = GameUtils.loadIcons(this);
    HashMap portraits = GameUtils.loadPortraits(this);
    // Each roster Player is replaced in its team's own list by its copy, so Team.players and the
    // players map hold the same objects. The i-th player starts in dugout column i % 2, row i / 2:
    // for example i = 4 goes to (0, 2), and 16 players fill rows 0 to 7.
    for (int i = 0; i < team1.players.size(); i++)
    {
      Player p = GameUtils.copyPlayerForTeam(team1.raceName, (Player) team1.players.elementAt(i),
        positions, icons, portraits, false, false);
      team1.players.setElementAt(p, i);
      players.put(Integer.toString(p.id), p);
      board.addHomePlayer(new Point(i % 2, i / 2), p.id, p.positionType, 0,
        p.skills.contains("pro"), Integer.toString(p.id), p.icon);
    }
    for (int i = 0; i < team2.players.size(); i++)
    {
      Player p = GameUtils.copyPlayerForTeam(team2.raceName, (Player) team2.players.elementAt(i),
        positions, icons, portraits, false, false);
      team2.players.setElementAt(p, i);
      // The id is shifted after copying: team 2's player 5 becomes 105 in the map and in every
      // later call, while the board is given 5 for its away slot and label.
      p.id += 100;
      players.put(Integer.toString(p.id), p);
      // Team 2's dugout is columns 28 and 29, with the same row layout as team 1.
      board.addAwayPlayer(new Point(28 + i % 2, i / 2), p.id - 100, p.positionType, 0,
        p.skills.contains("pro"), Integer.toString(p.id - 100), p.icon);
    }

    // The dice board is given this Game, so each roll it makes is reported to displayRoll.
    dice = new DiceBoard(this);
    dice.setPreferredSize(new Dimension(111, 37));
    dice.addPropertyChangeListener(this);
    // the weather (2d6: 2 heat, 3 sunny, 11 rain, 12 blizzard, else good) sets the field image; each
    // team's gate (Team.gate, in thousands) is 2d6 + its fan factor (Team.fanFactor)
    int roll = dice.rollD6Default() + dice.rollD6Default();
    // For example, 3 and 4 make 7, which is no special total, so the weather is 2 and the log says
    // "nice".
    weather = (roll == 2) ? 0 : (roll == 3) ? 1 : (roll == 11) ? 3 : (roll == 12) ? 4 : 2;
    log("Weather roll " + roll + ": " + WEATHER[weather] + ".", true);
    GameUtils.setFieldBackground(weather, fieldNames, board);
    for (int t = 1; t <= 2; t++)
    {
      // For example, 4 + 2 with fan factor 7 gives a gate of 13, logged as "13,000 fans".
      teamOf(t).gate = dice.rollD6Default() + dice.rollD6Default() + teamOf(t).fanFactor;
      log(teamOf(t).name + " gate: " + teamOf(t).gate + ",000 fans.", true);
    }
    rerollTracker = new TurnPanel(this);
    rerollTracker.setPreferredSize(new Dimension(60, 190));
    // The tracker is seeded from Team.rerolls; useReroll and refreshTeam keep the two in step
    // afterwards.
    rerollTracker.setTeamRerolls(1, team1.rerolls);
    rerollTracker.setTeamRerolls(2, team2.rerolls);
    // the starting re-rolls (the report's re-rolls; DOOM & GLOOM takes half of them)
    team1.startingRerolls = team1.rerolls;
    // startingRerolls keeps the count from the roster, before any leader re-roll or spending.
    team2.startingRerolls = team2.rerolls;
    rerollTracker.addPropertyChangeListener(this);
    playerView = new PlayerPanel(this, true);
    playerView.addPropertyChangeListener(this);
    injuryView = new PlayerPanel(this);
    hoverView = injuryView;
    // A plain click on the card's name tries the Runesmith's rune.
    nameClickHandler = new NameClickHandler()
    {
      public void onNameClicked()
      {
        runeSmith();
      }
    };
    logArea.setEditable(false);
    logArea.setLineWrap(true);

    // One listener gates the keys for the frame and the board; board focus lets the numpad reach
    // it.
    keys = new GatedKeyListener(this);
    addKeyListener(keys);
    board.addKeyListener(keys);
    board.setFocusable(true);

    // Turn panel, dice and action buttons form the top row of the side panel, the two player cards
    // sit in the middle and the log at the bottom.
    JPanel counters = new JPanel(new FlowLayout(FlowLayout.LEFT));
    counters.add(rerollTracker);
    counters.add(dice);
    counters.add(actionChooser());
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

    // Both game timers start with the window; the turn timer restarts at each advanceTurn.
    GameUtils.startGameTimer();
    GameUtils.resetTurnTimer();
    // Updates the title every second (online it also shows the ping); dispose stops it.
    titleTimer = new Timer(1000, e -> GameUtils.updateWindowTitle(this));
    titleTimer.start();
    // Team 1 kicks off and sets up first.
    startDrive(1);
    // Connecting last means an unreachable server only logs a line and play stays local.
    if (onlineServer != null)
      connect(onlineServer);
  }

  /** One item for each part that nothing else starts. */
  private JMenuBar buildMenu()
  {
    // The wizard items pass the phase castSpell shows: 31 for the fireball, 32 for the lightning
    // bolt.
    JMenuBar bar = new JMenuBar();
    JMenu game = new JMenu("Game");
    addItem(game, "Pre-match handicaps", e -> preMatchHandicaps());
    addItem(game, "End match", e -> endMatch());
    addItem(game, "Wizard: fireball", e -> castSpell(31));
    addItem(game, "Wizard: lightning bolt", e -> castSpell(32));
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

  /**
   * Stops the title timer so it no longer updates a disposed window; online, the listener added in
   * connect stops the ping timer and closes the socket when the window is closed.
   */
  public void dispose()
  {
    titleTimer.stop();
    super.dispose();
  }

  /**
   * Dispatches by property name. The old and new values carry ints or strings whose meaning
   * depends on the event, as each case decodes.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    Object o = evt.getOldValue();
    Object n = evt.getNewValue();
    switch (evt.getPropertyName())
    {
      // The hovered id comes in the old value; -1 clears the hover card.
      case "MOUSE_OVER_PLAYER":
        if (((Integer) o).intValue() == -1)
          hoverView.clearPlayer();
        else
          hoverView.setPlayer((Player) players.get(o.toString()));
        break;
      // The new value is the selected id (-1: none): the card is updated first, then
      // playerSelected applies the play rules.
      case "SELECTED_PLAYER":
        Player p = (Player) players.get(n.toString());
        if (p == null)
          playerView.clearPlayer();
        else
          playerView.setPlayer(p);
        playerSelected(((Integer) n).intValue());
        break;
      case "LOG_ENTRY":
        log((String) n, false);
        break;
      // The square's coordinates come split over the old and new values; square() decodes the -1
      // and -2 markers in the y.
      case "SELECTED_ACTION_SQUARE":
        actionSquare(square(o, n));
        break;
      case "PLAYER_DODGED":
      case "PLAYER_LEAP":
        // new = -(opponents next to the square moved to); a pogo stick adds to the leap
        if (((Integer) o).intValue() == mover)
        {
          // Only the active player's dodge or leap rolls. For example, a dodge into a square next
          // to two opponents comes with new = -2, giving a modifier of 1 - 2 = -1; a leap adds
          // leapBonus, which is 1 after a pogo stick.
          boolean leap = evt.getPropertyName().equals("PLAYER_LEAP");
          board.playSound(12);
          // Only a dodge lets a shadowing opponent follow him, and shadow runs before the dodge
          // roll.
          if (!leap)
            shadow(mover);
          roll(mover, leap ? "Leap" : "Dodge",
            agilityTarget(mover, 1 + (leap ? leapBonus : 0) + ((Integer) n).intValue()));
        }
        break;
      // The old value is the player who entered: the active player picks the ball up, anyone else
      // (someone pushed onto it) makes it bounce.
      case "PLAYER_ENTERED_BALL_SQUARE":
        if (((Integer) o).intValue() == mover)
          pickUp(mover);
        else
          bounce(); // a player pushed onto the ball
        break;
      case "BALL_MOVED_TO_SQUARE":
        ballLanded(square(o, n));
        break;
      case "BALL_EXITED_AT_SQUARE":
        ballOut(square(o, n));
        break;
      case "PLAYER_SET_AT_SQUARE":
        // new = "<id+100>:<mirrored x>:<y>"
        int id = Integer.parseInt(((String) n).split(":")[0]) - 100;
        // For example, new "103:20:4" gives id 3, a team 1 player at x 20. Team 1 sets up at x 14
        // or less and team 2 at x 15 or more, so he is sent back to his dugout.
        Point at = board.getSlotPoint(id);
        if (board.teamFor(id) == 1 ? at.x > 14 : at.x < 15)
        {
          // the board takes any free square: the other half or dugout sends him back to his dugout
          toDugout(id, 0, 7);
          // A refused placement is not relayed to the other coach.
          log(player(id).name + " must be set up in his own half.", false);
        }
        else
          relayPlacement((String) n); // the board's LOG_ENTRY logged the placement
        break;
      case "TEAM_REROLL_CLICKED":
        teamReroll(((Integer) o).intValue());
        break;
      case "TEAM_TURN_CLICKED":
        turnClicked();
        break;
      // A block die click counts only while dieWanted is set, that is between throwBlock and
      // dieChosen.
      case "SELECTED_DIE":
        if (dieWanted)
          dieChosen(((Integer) o).intValue());
        break;
      case "SKILL_SELECTED":
        skillSelected((String) o);
        break;
      default:
        break;
    }
    // a ball carrier in the end zone scores once the event and what it queued (a dodge) played out
    if (stage == PLAY)
      SwingUtilities.invokeLater(this::touchdown);
  }

  /**
   * Numpad 1 to 9 become directions 1 to 9 for the board (numpad 8 gives 8); other keys do nothing
   * here.
   */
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

  /** Appends a line to the game log; shared marks lines meant for both coaches. */
  void log(String msg, boolean shared)
  {
    // Moving the caret to the end keeps the scroll pane on the newest line.
    logArea.append(msg + "\n");
    logArea.setCaretPosition(logArea.getDocument().getLength());
  }

  void debugLog(String msg)
  {
    // Debug lines appear only with debugMode non-zero.
    if (debugMode != 0)
      log("DEBUG: " + msg, false);
  }

  void addEvent(String title, String text)
  {
    // Kept in the acting team's TeamState as well as in the log.
    turnState.events.add(title + ": " + text);
    log(title + ": " + text, false);
  }

  void recordEvent(int code, String ids, int value)
  {
    // Stored as "code:ids:value"; for example code 3, ids "5,7" and value 2 give "3:5,7:2".
    turnState.events.add(code + ":" + ids + ":" + value);
    log("Event " + code + " " + GameUtils.nameAt(code) + " (" + ids + ", " + value + ")", false);
  }

  void announceRune(int playerId, int runeSlot, boolean shared)
  {
    Player p = player(playerId);
    // runeSlot indexes RUNES, so the slots used are 2 to 6; slots 0 and 1 have blank names.
    log(p.name + " receives the rune of " + RUNES[runeSlot] + ".", shared);
  }

  /** Online: a line the code composes ("AQ:" + pending handicap indices) goes to the other coach. */
  void sendMessage(String msg, boolean shared)
  {
    log("To the other coach: " + msg, shared);
    // The line goes out through the online link, which connect opens.
    send(msg);
  }

  /**
   * Online, code 9 (the only one): the other coach's apothecary for his players ids, hurt with
   * injuries; the turn panel waits for the answer with the rest of the input.
   */
  void sendMessage(String ids, String injuries, int code)
  {
    // Disabling the turn panel marks the wait: dieChosen and pushTo read its enabled state, and
    // apothecaryAnswered enables it again.
    rerollTracker.setEnabled(false);
    // Sent as "AP:ids:injuries"; the other program's received passes both fields to
    // answerApothecary.
    send("AP:" + ids + ":" + injuries);
  }

  /** DiceBoard's call on each roll it makes: the die goes into the log (sides 99: a block die). */
  void displayRoll(int sides, int value)
  {
    // A block die is logged by its result name instead of a number.
    if (sides == 99)
      log("Block die: " + GameUtils.blockResultName(value), true);
    else
      log("D" + sides + ": " + value, true);
  }

  void announceRoll(int sides, int value)
  {
    // Same as displayRoll.
    displayRoll(sides, value);
  }

  // ----- dialogs

  int askChoice(String title, String msg)
  {
    // Returns JOptionPane.YES_OPTION (0), NO_OPTION (1), or -1 when the dialog is closed.
    return JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
  }

  int askChoice(String title, String msg, String opt0, String opt1)
  {
    // Returns 0 for opt0, 1 for opt1, and -1 when the dialog is closed.
    return JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, new Object[] {opt0, opt1}, opt0);
  }

  /** 0 = use the apothecary on p for this injury (8 BH, 9 SI, 10 RIP). */
  int askApothecary(Player p, int injury)
  {
    // Closing the dialog gives -1, which is not 0, so the apothecary is then not used.
    return askChoice("Apothecary", p.name + " is " + injuryText(injury) + ".\n\nUse the apothecary?");
  }

  // ----- re-rolls

  int getTeamRerolls(int team)
  {
    return rerollTracker.getTeamRerolls(team);
  }

  boolean canUseReroll(int team)
  {
    // One team re-roll per turn: useReroll sets turnState.rerolled and advanceTurn clears it. For
    // example, with two re-rolls left but one already used this turn, this returns false.
    return getTeamRerolls(team) > 0 && !turnState.rerolled;
  }

  void useReroll(int team)
  {
    rerollTracker.useReroll(team);
    turnState.rerolled = true;
    // Team.rerolls follows the tracker, so refreshTeam and the result files see the spent re-roll.
    teamOf(team).rerolls = rerollTracker.getTeamRerolls(team);
  }

  private Team teamOf(int team)
  {
    // Any number other than 2 gives team1.
    return team == 2 ? team2 : team1;
  }

  /** A d6 roll of the player against target: passed, or failed with a re-roll offered. */
  private void roll(int id, String what, int target)
  {
    // Every d6 test of the play goes through here; passed and fails pick the follow-up by the
    // roll's name.
    if (rollPasses(id, what, target))
      passed(id, what);
    else
      failed(id, what, target);
  }

  private boolean rollPasses(int id, String what, int target)
  {
    // lastRoll keeps the bare d6 so missedPass and the throws can tell a 1 apart. For example,
    // with target 4 a roll of 4 passes and a 3 fails.
    int roll = dice.rollD6Default();
    lastRoll = roll;
    luck.addSimpleRoll(target, roll);
    log(player(id).name + ": " + what + " " + target + "+ --- roll " + roll
      + (roll >= target ? ", passed" : ", failed"), true);
    return roll >= target;
  }

  /**
   * PRO (4+) if the player has it and the coach wants it; else, for the acting player (or a catch at
   * the kick-off or of a pass, or a thrown team-mate's landing) of the team whose turn it is, the
   * roll waits for a team re-roll (TEAM_REROLL_CLICKED) or the turn counter (accept it); else it
   * stands.
   */
  private void failed(int id, String what, int target)
  {
    // The PRO question comes first. If the coach declines, the team re-roll check follows; if PRO
    // is tried and fails, the roll stands at once with no team re-roll offered.
    Player p = player(id);
    if (p.skills.contains("pro") && !proUsed && askChoice("Re-roll Result?", p.name + " failed the "
      + what + " roll.\n\nUse PRO to re-roll the result?") == JOptionPane.YES_OPTION)
    {
      if (proReroll(id, what, target))
      {
        passed(id, what);
        return;
      }
    }
    else if (board.teamFor(id) == currentTeam && (id == mover || stage == KICK_OFF || passer != -1
      || id == thrown) && canUseReroll(currentTeam))
    {
      // Input stays locked until TEAM_REROLL_CLICKED, the turn counter or PRO on the card resolves
      // the roll; each of those reads these three fields back.
      failedId = id;
      failedRoll = what;
      failedTarget = target;
      setInputEnabled(false);
      log("Click the team re-roll counter to re-roll, or the turn counter to accept the failure.", false);
      return;
    }
    // No re-roll applies, so the failure stands.
    fails(id, what);
  }

  /** PRO, once a turn: 4+, then the failed roll again; whether that passed. */
  private boolean proReroll(int id, String what, int target)
  {
    // proUsed is set before the 4+ roll, so a failed PRO attempt still uses it up for the turn;
    // advanceTurn resets it.
    proUsed = true;
    int roll = dice.rollD6Default();
    luck.addSimpleRoll(4, roll);
    log("PRO Roll(" + roll + ") - PRO " + (roll >= 4 ? "works!" : "fails"), true);
    // Short-circuit: when the 4+ fails, the original roll is not made again. For example, PRO
    // rolls 5, then a 3+ catch rolls 2, and the result is false.
    return roll >= 4 && rollPasses(id, what, target);
  }

  /** TEAM_REROLL_CLICKED: the team's re-roll on its roll that just failed. */
  private void teamReroll(int team)
  {
    // Refused when no roll waits, when the waiting roll belongs to the other team, or when the
    // team has no re-roll left or already re-rolled this turn.
    if (failedId == -1 || board.teamFor(failedId) != team || !canUseReroll(team))
    {
      log("No failed roll of " + teamOf(team).name + " can be re-rolled now.", false);
      return;
    }
    int id = failedId;
    // Cleared before rolling, so a second failure is final through fails.
    failedId = -1;
    setInputEnabled(true);
    useReroll(team);
    log(teamOf(team).name + " use a team re-roll.", true);
    if (rollPasses(id, failedRoll, failedTarget))
      passed(id, failedRoll);
    else
      fails(id, failedRoll);
  }

  // ----- players on the board

  void setPlayerState(int id, int state)
  {
    board.setPlayerStatus(id, state);
  }

  /** Marks a player (drawn half transparent), e.g. one out for the game. */
  void setPlayerFlag(int id, boolean marked)
  {
    // Status flag 4 is what the board draws half transparent.
    if (marked)
      board.setStatusFlag4(id);
    else
      board.clearStatusFlag4(id);
    board.repaint();
  }

  /** false marks a player without tackle zones (hypnotised). */
  void setTackleZones(int id, boolean hasTackleZones)
  {
    // Status flag 6 carries the player's tackle zones; skillsReset turns it back on.
    board.setStatusFlag6(id, hasTackleZones);
    board.repaint();
  }

  /** To the reserves (dugout rows 0..7). */
  void removeFromPitch(int id)
  {
    toDugout(id, 0, 7);
  }

  /** true: to the reserves; false: out of the game (rows 8..10). */
  void removeFromPitch(Player p, boolean toReserves)
  {
    if (toReserves)
      toDugout(p.id, 0, 7);
    else
      toDugout(p.id, 8, 10);
  }

  /**
   * Like a send-off: the player goes into rows 8 to 10.
   */
  void removePlayer(Player p)
  {
    toDugout(p.id, 8, 10);
    log(p.name + " is removed from the pitch.", true);
  }

  /** Puts the player on the first free square of his dugout between rows first and last. */
  private void toDugout(int id, int first, int last)
  {
    // Team 2 ids (100 and up) use columns 28 and 29, team 1 columns 0 and 1. Squares are tried row
    // by row, left column first; if every square in the rows is taken, the player stays where he
    // is. For example, with row 0 full, rows 0 to 7 give (0, 1), or (28, 1) for team 2.
    int x0 = (id >= 100) ? 28 : 0;
    for (int y = first; y <= last; y++)
      for (int x = x0; x < x0 + 2; x++)
        if (board.getPlayerAt(new Point(x, y)) == -1)
        {
          // A silent move, so no square events are raised for him.
          board.movePlayerSilently(id, new Point(x, y));
          return;
        }
  }

  void movePlayerTo(int id, Point p)
  {
    // Moves the player with movePlayerToSquare, the board's event-raising move, unlike toDugout's
    // silent one.
    board.movePlayerToSquare(id, p);
  }

  void updatePlayer(int id)
  {
    // Only the cards that show this very Player object are refreshed.
    Player p = player(id);
    if (p != null && p == playerView.getPlayer())
      playerView.setPlayer(p);
    if (p != null && p == injuryView.getPlayer())
      injuryView.setPlayer(p);
    board.repaint();
  }

  void refreshTeam(int team)
  {
    // Team.rerolls is copied onto the tracker, for example after a leader re-roll was added.
    rerollTracker.setTeamRerolls(team, teamOf(team).rerolls);
    updateScreen();
  }

  void updateStatistics()
  {
    updateScreen();
  }

  // ----- injuries

  /** Injury roll with no armour roll (crowd, crush). */
  int rollInjury(int id, boolean shared)
  {
    // For example, 2d6 of 10 or more rolls a further d6 for the casualty (1 to 3 badly hurt, 4 or
    // 5 serious, 6 dead); 8 or 9 is a KO; 7 or less stuns.
    int roll = dice.rollD6Default() + dice.rollD6Default();
    Player p = player(id);
    int code = GameLogWriter.STUN;
    if (roll >= 10)
    {
      int cas = dice.rollD6Default();
      code = (cas <= 3) ? GameLogWriter.BADLY_HURT : (cas <= 5) ? GameLogWriter.SERIOUS_INJURY : GameLogWriter.DEAD;
    }
    else if (roll >= 8)
      code = GameLogWriter.KO;
    // Counted in the luck against 7, the top of the stunned range.
    luck.addThresholdRoll(7, roll);
    log(p.name + ": injury roll " + roll + " - " + injuryText(code), shared);
    return code;
  }

  /**
   * Armour roll (2d6 + mod against AV), then the injury roll. Returns 1 when the armour holds, 6
   * stunned, 7 KO, 8/9/10 BH/SI/RIP (the GameLogWriter codes).
   */
  int rollInjury(int id, int mod, boolean shared)
  {
    Player p = player(id);
    int roll = dice.rollD6Default() + dice.rollD6Default();
    luck.addThresholdRoll(p.armour - mod, roll);
    // For example, with AV 8 and mod 1, a roll of 7 holds (7 + 1 is not above 8) and a roll of 8
    // breaks (9 > 8).
    if (roll + mod <= p.armour)
    {
      board.playSound(20);
      log(p.name + ": armour roll " + roll + " - armour holds", shared);
      return 1;
    }
    log(p.name + ": armour roll " + roll + " - armour broken", shared);
    // Broken armour goes on to the plain injury roll, which makes no further armour check.
    return rollInjury(id, shared);
  }

  private static String injuryText(int code)
  {
    switch (code)
    {
      case 1: return "unhurt";
      case GameLogWriter.STUN: return "stunned";
      case GameLogWriter.KO: return "knocked out";
      case GameLogWriter.BADLY_HURT: return "badly hurt";
      case GameLogWriter.SERIOUS_INJURY: return "seriously injured";
      case GameLogWriter.DEAD: return "dead";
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
    // A stun on the pitch only sets status 2, which endTurn turns to 1 at the end of that team's
    // turn. A stun in the crowd goes to the reserves, a KO to rows 8 to 10 with the team's KO
    // counter, and codes above KO become casualties; code 1, armour held, changes nothing.
    if (code == GameLogWriter.STUN && !crowd)
      board.setPlayerStatus(id, 2);
    else if (code == GameLogWriter.STUN)
      toDugout(id, 0, 7);
    else if (code == GameLogWriter.KO)
    {
      toDugout(id, 8, 10);
      rerollTracker.incrementKo(board.teamFor(id));
      log(p.name + " is knocked out.", true);
    }
    else if (code > GameLogWriter.KO)
      applyCasualty(id, code, p, crowd);
  }

  /** After the apothecary was used on p: his team spends one, he goes to the reserves unhurt. */
  void applyInjury(int id, int code, Player p, boolean healed, boolean shared)
  {
    // Whatever the code, the player ends standing (status 0) in the reserves and his team's
    // apothecary use is counted.
    teamOf(board.teamFor(id)).apothecariesUsed++;
    board.setPlayerStatus(id, 0);
    toDugout(id, 0, 7);
    log(p.name + " is patched up and goes to the reserves.", shared);
  }

  /**
   * The injury (a rollInjury code over 1) of player id, by causer (a player's id, himself when he
   * fell, or GameLogWriter.CROWD) goes to the game log; a casualty may be saved by his team's
   * apothecary (Team.apothecaries - Team.apothecariesUsed: once a match), else it stands and counts for the player
   * who caused it (Player.gameCasualties); the injured player's card is shown. Online, the other
   * coach's player (team 2) waits for that coach's answer (apothecaryAnswered).
   */
  private void hurt(int id, int causer, int code, boolean crowd)
  {
    Player p = player(id);
    Team t = teamOf(board.teamFor(id));
    board.playSound(code == GameLogWriter.KO ? 21 : code == GameLogWriter.SERIOUS_INJURY ? 22 : 11);
    // Every injury is written to the game log with its causer, turn and half before any apothecary
    // decision.
    gameLog.logInjury(code, id, causer, turn(), firstHalf());
    // Online, a casualty of a team 2 player whose team has an apothecary left is held back:
    // nothing is applied here until apothecaryAnswered, and the pending flags carry what must
    // follow it.
    if (code > GameLogWriter.KO && t.apothecaries - t.apothecariesUsed > 0 && netMode != 0 && board.teamFor(id) == 2)
    {
      // A player who fell on his own, or a crowd injury, counts for nobody.
      pendingCauser = (causer != id && causer != GameLogWriter.CROWD) ? causer : -1;
      log("Waiting for opponent to use apothecary.", false);
      setInputEnabled(false);
      sendMessage(Integer.toString(id - 100), GameUtils.casualtyToString(code), 9);
      if (crowd)
        toDugout(id, 0, 7); // off the field; the answer puts him where he belongs
      return;
    }
    if (code > GameLogWriter.KO && t.apothecaries - t.apothecariesUsed > 0)
    {
      injuryView.setPlayerUpdating(true, p);
      int answer = askApothecary(p, code);
      injuryView.setPlayerUpdating(false, p);
      // askApothecary's 0 means yes; a no or a closed dialog lets the casualty stand.
      if (answer == 0)
      {
        log("Apothecary used on " + p.name + ".", true);
        applyInjury(id, code, p, true, true);
        gameLog.logApothecary(id, turn(), firstHalf(), true);
        return;
      }
    }
    // A casualty counts for the causer only when it stands and was caused by another player; a KO
    // or a stun never counts.
    if (code > GameLogWriter.KO && causer != id && causer != GameLogWriter.CROWD)
      player(causer).gameCasualties++;
    applyInjury(id, code, p, crowd);
    // The injured player is shown on the injury card.
    injuryView.setPlayer(p);
  }

  /** Records the casualty on p (injuryCode = code, injuryName = text) and puts him in the injury box. */
  void applyCasualty(int id, int code, Player p, boolean b)
  {
    // Only a serious injury rolls the d6 that picks its kind; every other code passes 0.
    applyCasualty(id, code, p, code == GameLogWriter.SERIOUS_INJURY ? dice.rollD6Default() : 0);
  }

  /** serious: the d6 that picks the kind of a serious injury. */
  private void applyCasualty(int id, int code, Player p, int serious)
  {
    // For example, a serious injury d6 of 5 gives "(-1 AV)". Every casualty goes to dugout rows 11
    // to 14.
    p.injuryCode = code;
    if (code == GameLogWriter.BADLY_HURT)
      p.injuryName = "Badly Hurt";
    else if (code == GameLogWriter.SERIOUS_INJURY)
      p.injuryName = SERIOUS_INJURIES[serious];
    else
      p.injuryName = "Dead";
    toDugout(id, 11, 14);
    log(p.name + " is " + injuryText(code) + ": " + p.injuryName + ".", true);
  }

  // ----- turn flow

  void advanceTurn(int team)
  {
    // Moves the team's turn counter on, switches turnState, resets the one-re-roll flag and PRO,
    // and restarts the turn timer.
    rerollTracker.advanceTurn(team);
    currentTeam = team;
    turnState = teamStates[team];
    turnState.rerolled = false;
    proUsed = false;
    GameUtils.resetTurnTimer();
  }

  void turnover()
  {
    // Marking turnOver before endTurn leaves it in this team's TeamState; endTurn follows at once,
    // so the next turn or half time starts inside this call.
    log("TURNOVER!", true);
    turnState.turnOver = true;
    endPlayerAction();
    clearActiveAction();
    endTurn();
  }

  /** The acting team's turn starts: the board selects and moves its players. */
  void startTurn(int team)
  {
    // Every per-turn field is reset here (active player, who acted, the block, foul, pass and
    // hand-off, the blitz flag, the skills), so nothing from the last turn carries over.
    advanceTurn(team);
    stage = PLAY;
    mover = -1;
    acted.clear();
    blocker = -1;
    dieWanted = false;
    fouled = passUsed = handOffUsed = false;
    rerollTracker.setBlitzFlag(team, false);
    board.playSound(7);
    board.setActiveTeam(team);
    board.setActionMode(2);
    board.updatePhase(0);
    board.setGfiMode(false);
    rerollTracker.setHighlight(true);
    skillsReset();
    log(teamOf(team).name + ": turn " + turn() + ".", true);
  }

  /**
   * The acting team's turn ends: its players stunned before this turn turn over (prone), then the
   * other team's turn; after each team's 8th turn half time (team 2 kicks), after the second half
   * the end of the match.
   */
  void endTurn()
  {
    // Runs first, while currentTeam is still the team whose turn ends, since turnEndSkills checks
    // only that team's players.
    turnEndSkills();
    board.clearSelectionSilently();
    for (Object o : players.values())
    {
      int id = ((Player) o).id;
      // Only the acting team's stunned players (status 2) who are not in acted turn to status 1.
      if (board.teamFor(id) == currentTeam && board.getPlayerStatus(id) == 2 && !acted.contains(id))
        board.setPlayerStatus(id, 1);
    }
    // halfOver needs both teams at 8 turns; until then the other team (3 - currentTeam) plays
    // next.
    if (!halfOver())
      startTurn(3 - currentTeam);
    else if (firstHalf())
    {
      board.playSound(6);
      log("Half time.", true);
      // Moves the panel to the second half and puts both turn counters back to 0, then team 2
      // kicks off.
      rerollTracker.setSecondHalf();
      rerollTracker.resetTurns();
      startDrive(2);
    }
    else
    {
      board.playSound(6);
      log("The second half is over.", true);
      removeRunes();
      // The match ends on its own after the second half; endMatch asks no concession question
      // then, as halfOver holds.
      endMatch();
    }
  }

  /** TEAM_TURN_CLICKED: accepts a failed roll, ends a coach's set-up, or ends the acting team's turn. */
  private void turnClicked()
  {
    // Counted before the branches, because only the set-up branches need it.
    int onPitch = GameUtils.countPlayersOnPitch(setupTeam, board);
    if (failedId != -1)
    {
      int id = failedId;
      failedId = -1;
      setInputEnabled(true);
      // Clicking the turn counter while a roll waits accepts the failure instead of ending the
      // turn.
      fails(id, failedRoll);
    }
    else if (blocker != -1)
      log("Finish the block first: pick a block die, or a square to push to.", false);
    else if (stage == SET_UP && (onPitch == 0 || onPitch > 11))
      log(teamOf(setupTeam).name + " set up 1 to 11 players on the pitch, not " + onPitch + ".", false);
    else if (stage == SET_UP && setupTeam == kickingTeam)
    {
      // The kicking team has set up; the receiving team sets up next.
      setupTeam = 3 - kickingTeam;
      board.setSelectingTeam(setupTeam);
      log(teamOf(setupTeam).name + " set up: drag your players onto your half, then click the"
        + " turn counter.", true);
    }
    else if (stage == SET_UP)
    {
      // Both teams have set up: the kicking coach clicks the target square, in phase 31.
      stage = KICK;
      board.setActionMode(2);
      board.updatePhase(31);
      log(teamOf(kickingTeam).name + " kick: click the target square in the opponents' half.", true);
    }
    else if (stage == PLAY)
      endTurn();
  }

  /**
   * Used after an apothecary answer; it only clears the path and the marked squares.
   */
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
    // Action mode 0 leaves the board with no pending action and clears the dice.
    board.setActionMode(0);
    dice.clearDice();
  }

  /** The ball carrier was hit: the ball bounces (d8); if he was of carrierOwnTeam, a turnover. */
  void handleCarrierDown()
  {
    log("The ball carrier is down.", true);
    // The bounce comes first, then the turnover if carrierOwnTeam. Callers set carrierOwnTeam
    // beforehand; apothecaryAnswered copies it from pendingCarrierOwnTeam.
    bounce();
    if (carrierOwnTeam)
    {
      lastSameSide = true;
      turnover();
    }
  }

  void setInputEnabled(boolean enabled)
  {
    // The board, the key listener and the dice are switched together; throwBlock then unlocks only
    // the dice.
    board.setInputEnabled(enabled);
    keys.setEnabled(enabled);
    dice.setInputLocked(!enabled);
  }

  /** amount is in 10,000 gold (Team.winnings). */
  void setWinnings(int team, int amount)
  {
    // For example, 7 is logged as 70000 gold.
    log(teamOf(team).name + " winnings: " + (amount * 10000) + " gold", false);
  }

  void updateScreen()
  {
    repaint();
  }

  void setSpectatorColor(Color c)
  {
    board.setBackground(c);
  }

  // ----- play: set-up, kick-off and the ball

  /** A new drive: the players go back to the dugouts, then each coach sets up, the kicking team first. */
  void startDrive(int kicking)
  {
    // Players already off the field stay where they are, such as those in the KO and casualty
    // rows. Only those inside the field are set standing (status 0) and sent to rows 0 to 7.
    stage = SET_UP;
    kickingTeam = kicking;
    setupTeam = kicking;
    board.clearSelectionSilently();
    // (-1, -1) takes the ball off the pitch until the kick.
    board.moveBallSilently(new Point(-1, -1));
    for (Object o : players.values())
    {
      int id = ((Player) o).id;
      if (board.isInsideField(board.getSlotPoint(id)))
      {
        board.setPlayerStatus(id, 0);
        toDugout(id, 0, 7);
      }
    }
    board.setActionMode(0);
    board.updatePhase(0);
    board.setSelectingTeam(kicking);
    log(teamOf(kicking).name + " kick off and set up first: drag your players onto your half, then"
      + " click the turn counter.", true);
  }

  /** The kick to target: it scatters d8 direction, d6 squares; off the field it is a touchback. */
  private void kick(Point target)
  {
    // leaderRerolls runs before the kick, so a leader on the pitch gives his re-roll for this
    // half.
    board.playSound(0);
    leaderRerolls();
    stage = KICK_OFF;
    board.updatePhase(0);
    // From the kick on, currentTeam and turnState belong to the receiving team, so catches and
    // re-rolls during the kick-off are theirs.
    currentTeam = 3 - kickingTeam;
    turnState = teamStates[currentTeam];
    int dir = dice.rollD8();
    int dist = dice.rollD6Default();
    // For example, a target of (20, 7) with d8 3 and d6 4 is moved 4 squares in direction 3 by
    // GameUtils.movePoint.
    Point p = GameUtils.movePoint(target, dir, dist);
    String event = teamOf(kickingTeam).name + " kick to (" + target.x + ", " + target.y
      + "), scatter " + dir + " by " + dist + " to (" + p.x + ", " + p.y + ")";
    log(event, true);
    // The receiving team's turn counter has not advanced yet, so the kick-off is logged with the
    // coming turn's number.
    gameLog.logKickoff(event, turn() + 1, firstHalf());
    // With inFlight set, a landing on an empty square bounces instead of coming to rest.
    inFlight = true;
    if (board.moveBallTo(p) == -3)
      touchback();
  }

  /** Half of the receiving team: columns 15..27 when team 1 kicks, 2..14 when team 2 does. */
  private boolean inReceivingHalf(Point sq)
  {
    // For example, when team 1 kicks, (16, 5) is in the receiving half and (14, 5) is not; dugout
    // squares fail isInsideField.
    return board.isInsideField(sq) && (kickingTeam == 1 ? sq.x >= 15 : sq.x <= 14);
  }

  /**
   * BALL_MOVED_TO_SQUARE: a standing player there tries the catch (agility, -1 for each opponent
   * next to him, +1 for a hand-off); else a kicked or thrown ball bounces from an empty square, any
   * ball from a downed player's square; at the kick-off a ball in the kicking half is a touchback.
   */
  private void ballLanded(Point sq)
  {
    // inFlight and catchModifier are read and reset first, so each applies to this one landing
    // only.
    boolean flying = inFlight;
    int mod = catchModifier;
    inFlight = false;
    catchModifier = 0;
    // At the kick-off, a ball landing outside the receiving half becomes a touchback before anyone
    // tries a catch.
    if (stage == KICK_OFF && !inReceivingHalf(sq))
    {
      touchback();
      return;
    }
    int id = board.getPlayerAt(sq);
    int status = (id >= 0) ? board.getPlayerStatus(id) : -1;
    // Status 0 or 4 is a standing player, who tries the catch whichever team he is on, with his
    // own opponents counted. For example, a hand-off (+1) to a player with two opponents next to
    // him gives 1 - 2 = -1.
    if (status == 0 || status == 4)
      roll(id, "Catch", agilityTarget(id, mod - board.countPlayersNear(sq, board.opposingTeamFor(id))));
    else if (id >= 0 || flying)
      bounce();
    else
      ballAtRest();
  }

  private void bounce()
  {
    // Cleared first, so if the bounce ends on an empty square the ball comes to rest instead of
    // bouncing again.
    inFlight = false;
    int dir = dice.rollD8();
    board.playSound(1);
    log("The ball bounces: d8 " + dir + ".", true);
    board.moveBallInDirection(dir);
  }

  /**
   * The ball stopped or was caught: after the kick-off the receiving team's first turn starts; a
   * pass or hand-off is over.
   */
  private void ballAtRest()
  {
    // A kick that comes to rest starts the receiving team's first turn; a pass or hand-off that
    // comes to rest is settled by passDone.
    if (stage == KICK_OFF)
      startTurn(3 - kickingTeam);
    else if (passer != -1)
      passDone();
  }

  /** BALL_EXITED_AT_SQUARE: a touchback at the kick-off, else the crowd throws it in (d6, 2d6). */
  private void ballOut(Point sq)
  {
    if (stage == KICK_OFF)
    {
      touchback();
      return;
    }
    // For example, direction 4 and 3 + 5 = 8 squares from the exit square; the throw-in direction
    // is a d6, unlike the bounce's d8.
    int dir = dice.rollD6Default();
    int dist = dice.rollD6Default() + dice.rollD6Default();
    log("Throw-in from (" + sq.x + ", " + sq.y + "): direction " + dir + ", " + dist + " squares.", true);
    // With inFlight set, the thrown-in ball bounces if it lands on an empty square.
    inFlight = true;
    board.kickBall(sq, dir, dist);
  }

  /** The receiving coach clicks one of his players on the field, who gets the ball. */
  private void touchback()
  {
    stage = TOUCHBACK;
    inFlight = false;
    // Action mode 3 makes the board's next SELECTED_PLAYER reach playerSelected's touchback
    // branch.
    board.setActionMode(3);
    board.setSelectingTeam(3 - kickingTeam);
    log("Touchback: " + teamOf(3 - kickingTeam).name + ", click one of your players on the field"
      + " to give him the ball.", true);
  }

  // ----- play: moving

  private Player player(int id)
  {
    return (Player) players.get(Integer.toString(id));
  }

  /** The d6 target of an agility roll with a modifier: 2+ to 6+. */
  private int agilityTarget(int id, int mod)
  {
    // agility + mod is floored at 0 before GameUtils.rollTargetFor, and the result is clamped to
    // 2..6, so no roll passes automatically and none needs a 7.
    return Math.max(2, Math.min(6, GameUtils.rollTargetFor(Math.max(0, player(id).agility + mod))));
  }

  /** x/y of a square event: a y of -1 stands for y == x, -2 (the board's push pick) for a real -1. */
  private static Point square(Object o, Object n)
  {
    // For example, (5, -1) gives (5, 5), (5, -2) gives (5, -1), and (5, 3) stays as it is.
    int x = ((Integer) o).intValue();
    int y = ((Integer) n).intValue();
    return new Point(x, y == -1 ? x : y == -2 ? -1 : y);
  }

  /**
   * SELECTED_PLAYER (-1: none): at a touchback the player gets the ball; in a turn the player
   * selected on the board becomes the active player (a player who has acted this turn cannot) and
   * the squares he can move to are shown.
   */
  private void playerSelected(int id)
  {
    // At a touchback the click goes only to a player on the field: he gets the ball silently (no
    // catch roll) and the receiving team's turn starts.
    if (stage == TOUCHBACK && id >= 0 && board.isInsideField(board.getSlotPoint(id)))
    {
      board.moveBallSilently(board.getSlotPoint(id));
      board.selectPlayer(id);
      log(player(id).name + " gets the ball.", true);
      startTurn(3 - kickingTeam);
      return;
    }
    // Outside play, or when the board is not in action mode 2, a selection only updates the card.
    if (stage != PLAY || board.getActionMode() != 2)
      return;
    // Selecting someone else ends the last player's action only if he moved; a player who was
    // merely selected is not used up.
    if (mover != -1 && moved > 0)
      acted.add(mover);
    mover = -1;
    board.updatePhase(0);
    board.setGfiMode(false);
    if (id < 0)
      return;
    if (acted.contains(id))
    {
      board.clearSelectionSilently();
      log(player(id).name + " has already acted this turn.", false);
      return;
    }
    mover = id;
    moved = 0;
    // A new active player starts with a Move (phase 3); chooseAction or a skill switches it, and
    // activated may set phase 30 at once.
    action = 3;
    board.updatePhase(3);
    activated(id);
    // Focus goes back to the board so the numpad keys reach it.
    board.requestFocusInWindow();
  }

  /**
   * SELECTED_ACTION_SQUARE: the kick target (phase 31), a push square (19), the target of a wizard's
   * spell (31, 32), or a square for the active player: the target of the skill picked on his card,
   * an opponent to block (4, or 5 in a blitz) or to foul (9), the target of a pass (6), hand-off (7)
   * or thrown team-mate (15), else a square to move to.
   */
  private void actionSquare(Point sq)
  {
    int phase = board.getPhase();
    // True for any player on a field square, whichever team he is on.
    boolean opponent = board.isInsideField(sq) && board.getPlayerAt(sq) >= 0;
    // The kick, the push and the spells are checked before any active player is required, since
    // none of them needs one.
    if (stage == KICK && phase == 31 && !inReceivingHalf(sq))
      log(teamOf(kickingTeam).name + " kick: click a square in the opponents' half.", false);
    else if (stage == KICK && phase == 31)
      kick(sq);
    else if (stage == PLAY && phase == 19)
      pushTo(sq);
    else if (stage == PLAY && (phase == 31 || phase == 32))
      spell(sq, phase);
    else if (stage != PLAY || mover == -1)
      return;
    else if (skill != null)
      skillTarget(sq);
    else if (phase == 4 || phase == 5 && opponent)
      block(sq);
    else if (phase == 9 && opponent)
      foul(sq);
    else if (phase == 6)
      pass(sq);
    else if (phase == 7)
      handOff(sq);
    else if (phase == 15)
      throwTeamMate(sq);
    else if (phase == 3 || phase == 5 || phase == 8 || phase == 9)
      moveTo(sq);
  }

  /**
   * The active player moves one square (a prone player first stands up for 3); beyond his MA he
   * goes for it (2+), twice at most.
   */
  private void moveTo(Point sq)
  {
    Player p = player(mover);
    // step counts the square and may refuse it.
    if (!step(sq))
      return;
    // After the last allowed square (MA + 2) the board offers no more squares; a foul keeps phase
    // 9 so the victim can still be clicked.
    if (moved >= p.movement + 2)
      board.updatePhase(action == 9 ? 9 : 0); // the foul needs no square
    board.playSound(5);
    // For example, with MA 6, squares 1 to 6 move at once; the 7th and 8th roll 2+, and the piece
    // reaches the square in passed only if the roll passes.
    if (moved > p.movement)
      roll(mover, "Going for it", 2);
    else
      board.movePlayerToSquare(mover, sq);
  }

  /**
   * A square of the active player's move towards sq (a prone player first stands up for 3), counted
   * in moved; false when he cannot move any further. The ball carrier's gain towards the end zone
   * is his rushing (Player.gameRushing).
   */
  private boolean step(Point sq)
  {
    Player p = player(mover);
    // A player in status 6 stands up (status 4) at a cost of 3 squares before his first step.
    if (board.getPlayerStatus(mover) == 6)
    {
      board.setPlayerStatus(mover, 4);
      moved += 3;
    }
    // For example, with MA 6 after standing up, moved starts at 3 and he may go on until moved
    // reaches 8.
    if (moved >= p.movement + 2)
    {
      log(p.name + " cannot move any further.", false);
      return false;
    }
    moved++;
    moveTarget = sq;
    // The board shows the going-for-it squares once moved reaches his MA.
    board.setGfiMode(moved >= p.movement);
    // The gain is measured from the square he leaves. Team 1 gains towards higher x, team 2
    // towards lower: a team 2 carrier moving from x 12 to 11 has gain -1 and adds 1 to his
    // rushing.
    int gain = sq.x - board.getSlotPoint(mover).x;
    if (board.getBallCarrierId() == mover)
      p.gameRushing += (board.teamFor(mover) == 1) ? gain : -gain;
    return true;
  }

  /** PLAYER_ENTERED_BALL_SQUARE: agility +1, -1 for each opponent next to him. */
  private void pickUp(int id)
  {
    // For example, with two opponents next to him the modifier is 1 - 2 = -1.
    roll(id, "Pick-up",
      agilityTarget(id, 1 - board.countPlayersNear(board.getSlotPoint(id), board.opposingTeamFor(id))));
  }

  /**
   * The roll passed: the move goes on, or the player has the ball; an accurate pass flies to its
   * target, an interception takes it, a thrown team-mate lands on his feet.
   */
  private void passed(int id, String what)
  {
    if (what.equals("Going for it"))
    {
      // The going-for-it square is taken only now. If it was the last square of MA + 2 and the
      // action is not a foul, moveOn closes the move.
      board.movePlayerToSquare(id, moveTarget);
      if (action != 9 && moved >= player(id).movement + 2)
        moveOn();
    }
    else if (what.equals("Going for it to block"))
      throwBlock(moveTarget);
    else if (what.equals("Pick-up") || what.equals("Catch"))
    {
      board.playSound(what.equals("Pick-up") ? 2 : 3);
      board.selectPlayer(id);
      log(player(id).name + " has the ball.", true);
      // A caught kick starts the receiving turn, and a caught pass or hand-off is settled by
      // passDone.
      ballAtRest();
    }
    else if (what.equals("Pass") && hailMary)
      missedPass(); // a hail mary pass is never accurate: it scatters
    else if (what.equals("Pass"))
    {
      // An accurate pass flies to its target. inFlight makes an empty target bounce, and accurate
      // credits the completion in passDone.
      accurate = true;
      inFlight = true;
      board.moveBallTo(passTarget);
    }
    else if (what.equals("Interception"))
      intercepted(id);
    else if (what.equals("Landing"))
    {
      log(player(id).name + " lands on his feet.", true);
      throwDone();
    }
    // a dodge or leap onto the ball raises no ball event
    else if (board.getBallPosition().equals(board.getSlotPoint(id)) && board.getBallCarrierId() != id)
      pickUp(id);
  }

  /**
   * The roll failed for good: a missed catch bounces, a missed pass is fumbled or inaccurate, a
   * missed interception lets the pass go on, a thrown team-mate falls; else a turnover, the mover
   * knocked down.
   */
  private void fails(int id, String what)
  {
    // Failures of dodge, leap and both going-for-it rolls fall to the last branch: knock-down and
    // turnover. A failed catch only bounces, and a failed interception hands the pass back to the
    // passer's own roll.
    if (what.equals("Catch"))
      bounce();
    else if (what.equals("Pass"))
      missedPass();
    else if (what.equals("Interception"))
      throwPass();
    else if (what.equals("Landing"))
    {
      // A missed landing makes him fall where he came down, with himself as causer, before the
      // throw ends.
      fall(id, id, 0);
      throwDone();
    }
    else if (what.equals("Pick-up"))
    {
      // A failed pick-up bounces the ball before the turnover.
      bounce();
      turnover();
    }
    else
    {
      // A failed going-for-it still puts him in the square he tried, where he falls.
      if (what.equals("Going for it"))
      {
        board.clearSelectionSilently();
        board.movePlayerToSquare(id, moveTarget);
      }
      knockDown(id, id);
      turnover();
    }
  }

  /** The active player falls, brought down by causer (himself when he tripped); his action ends. */
  private void knockDown(int id, int causer)
  {
    // He counts as acted and stops being the active player before the fall, so nothing more is
    // asked of him.
    acted.add(id);
    mover = -1;
    board.clearSelectionSilently();
    fall(id, causer, 0);
  }

  /**
   * The player falls: armour (2d6 + mod) and injury, by causer (a blocker with piling on armed piles
   * on when the armour holds); the ball on his square bounces.
   */
  void fall(int id, int causer, int mod)
  {
    // The square is read before the fall, so the ball check below compares his own square even if
    // the injury moves him to the dugout.
    Point sq = board.getSlotPoint(id);
    setPlayerState(id, 1);
    board.playSound(10);
    log(player(id).name + " is knocked down.", true);
    int code = rollInjury(id, mod, true);
    // Piling on follows only when the armour held, and only for the blocker's own knock-down;
    // pileOn returns the new injury code.
    if (code == 1 && pilingOn && causer == blocker)
      code = pileOn(id);
    if (code > 1)
      hurt(id, causer, code, false);
    // The ball on his square bounces whatever his injury.
    if (board.getBallPosition().equals(sq))
      bounce();
  }

  // ----- online play

  /**
   * Joins the game server at "host[:port]" (stubs/RelayServer.java stands in for it): online play
   * (netMode 1), with the ping in the title (gameType 1). Each coach's program has his own team as
   * team 1; a reader thread hands every line from the other coach to received() on the event thread.
   */
  void connect(String server)
  {
    // The last colon splits host from port, and a string without one uses DEFAULT_PORT. For
    // example, a string ending in ":4600" uses port 4600.
    int c = server.lastIndexOf(':');
    String host = (c < 0) ? server : server.substring(0, c);
    int port = (c < 0) ? DEFAULT_PORT : Integer.parseInt(server.substring(c + 1));
    BufferedReader in;
    try
    {
      link = new java.net.Socket(host, port);
      // Autoflush is on, so each println goes out at once.
      linkOut = new java.io.PrintWriter(link.getOutputStream(), true,
        java.nio.charset.StandardCharsets.UTF_8);
      in = new BufferedReader(new java.io.InputStreamReader(link.getInputStream(),
        java.nio.charset.StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      log("Cannot reach the game server at " + host + ":" + port + " (" + e.getMessage() + "): local play.",
        false);
      return;
    }
    // netMode and gameType are set only after the streams opened, so a failed connect leaves local
    // play as it was.
    netMode = 1;
    gameType = 1;
    Thread reader = new Thread(() -> readLines(in), "game server");
    // A daemon thread, so a reader blocked on the socket does not keep the program alive.
    reader.setDaemon(true);
    reader.start();
    pingTimer = new Timer(5000, e -> send("PI:" + System.currentTimeMillis()));
    pingTimer.start();
    // Closing the window stops the pings and closes the socket, which ends the reader thread's
    // loop.
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosed(java.awt.event.WindowEvent e)
      {
        pingTimer.stop();
        try
        {
          link.close();
        }
        catch (IOException x)
        {
          // closed already
        }
      }
    });
    log("Online: connected to the game server at " + host + ":" + port + ".", false);
  }

  private void readLines(BufferedReader in)
  {
    try
    {
      // Each line is copied into an effectively final local so the lambda can hand it to received
      // on the event thread, in arrival order.
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        String msg = line;
        SwingUtilities.invokeLater(() -> received(msg));
      }
    }
    catch (IOException e)
    {
      // the connection was closed
    }
    // Logged both after a normal end of stream and after a read error.
    SwingUtilities.invokeLater(() -> log("The game server closed the connection.", false));
  }

  /** One line to the other coach (the lines are listed at the top of stubs/RelayServer.java). */
  private void send(String line)
  {
    // Sends the line through the online link.
    linkOut.println(line);
  }

  /** PLAYER_SET_AT_SQUARE, online: the set-up placement "<id+100>:<x>:<y>" goes to the other coach. */
  void relayPlacement(String placement)
  {
    if (netMode != 0)
      send("PS:" + placement);
  }

  /** A line from the other coach: each message type does its part here. */
  void received(String line)
  {
    // Every line starts with a two-letter type and a colon; the rest is split at colons. For
    // example, "PO:123" gives type "PO:" and the fields ["123"].
    String[] f = line.substring(3).split(":");
    switch (line.substring(0, 3))
    {
      case "PI:":
        // The other side's timestamp is echoed unchanged.
        send("PO:" + f[0]);
        break;
      case "PO:":
        // The round trip is now minus the time this side wrote into its own PI line.
        GameUtils.setPingMillis((int) (System.currentTimeMillis() - Long.parseLong(f[0])));
        break;
      case "PS:":
        placeRemote(f);
        break;
      case "AP:":
        answerApothecary(f[0], f[1]);
        break;
      case "AA:":
        apothecaryAnswered(f[0], f[1], Integer.parseInt(f[2]), f[3]);
        break;
      case "AQ:":
        applyHandicaps(f[0]);
        break;
      default:
        break;
    }
  }

  /**
   * The other coach set up a player: id (his own id + 100, so one of this board's team 2; his team 2
   * players come as 2xx) at the square, already mirrored.
   */
  private void placeRemote(String[] f)
  {
    // For example, 105 % 200 = 105 (his team 1, this board's team 2 player 105), and 205 % 200 = 5
    // (his team 2, this board's team 1 player 5).
    int id = Integer.parseInt(f[0]) % 200;
    Point at = new Point(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    // A silent move: the placement is not checked or relayed again on this side.
    board.movePlayerSilently(id, at);
    log(player(id).name + " set up at (" + at.x + ", " + at.y + ")", false);
  }

  /**
   * The other coach's casualties among this coach's players (ids, BH/SI/RIP): this coach may use
   * his apothecary on one of them; the answer goes back and the injuries are applied here as well.
   */
  private void answerApothecary(String ids, String injuries)
  {
    String[] id = ids.split(",");
    String[] injury = injuries.split(",");
    int healed = 0;
    // At most one player is healed: the loop stops at the first yes.
    for (int i = 0; i < id.length && healed == 0; i++)
    {
      Player p = player(Integer.parseInt(id[i]));
      injuryView.setPlayerUpdating(true, p);
      if (askApothecary(p, GameUtils.casualtyFromString(injury[i])) == 0)
        healed = p.id;
      injuryView.setPlayerUpdating(false, p);
      injuryView.repaint();
    }
    // the kind of each serious injury is rolled here once, and both boards take it
    String[] serious = new String[id.length];
    // A serious injury's kind is rolled here; healed players and other casualties get "0".
    for (int i = 0; i < id.length; i++)
      serious[i] = Integer.toString(GameUtils.casualtyFromString(injury[i]) == GameLogWriter.SERIOUS_INJURY
        && Integer.parseInt(id[i]) != healed ? dice.rollD6Default() : 0);
    // The reply repeats the request's ids and injuries with the healed id (0: none) and the
    // serious-injury d6s, so both sides apply the same result.
    send("AA:" + ids + ":" + injuries + ":" + healed + ":" + String.join(",", serious));
    // Base 0: the ids were sent as this board's team 1 ids.
    applyAnswer(id, injury, healed, 0, serious);
  }

  /**
   * The answer to this coach's apothecary request: the held-back injuries are applied, input comes
   * back, and what GameUtils left pending follows (the ball carrier down, a turnover, the end of
   * the activation).
   */
  private void apothecaryAnswered(String ids, String injuries, int healed, String serious)
  {
    // Base 100 turns the sent ids (id - 100 in hurt) back into this board's team 2 ids; healed is
    // compared with the id as it was sent.
    applyAnswer(ids.split(","), injuries.split(","), healed, 100, serious.split(","));
    // The held-back casualty counts for its causer only if the other coach did not heal the
    // player.
    if (healed == 0 && pendingCauser != -1)
      player(pendingCauser).gameCasualties++;
    pendingCauser = -1;
    setInputEnabled(true);
    rerollTracker.setEnabled(true);
    // The carrier-down bounce comes before a foul's turnover; a same-side fall without a foul only
    // ends the activation.
    if (pendingCarrierHit)
    {
      carrierOwnTeam = pendingCarrierOwnTeam;
      handleCarrierDown();
    }
    if (pendingFoul)
    {
      lastSameSide = pendingSameSide;
      turnover();
    }
    else if (pendingSameSide)
      endActivation();
    // All four flags are cleared, so the next held-back casualty starts from nothing.
    pendingSameSide = pendingFoul = pendingCarrierOwnTeam = pendingCarrierHit = false;
  }

  /**
   * healed (an id as the list was sent, 0: none) is patched up, the others are casualties (serious:
   * the d6 of each serious injury's kind); base is added to the sent ids to make this board's ids.
   */
  private void applyAnswer(String[] id, String[] injury, int healed, int base, String[] serious)
  {
    for (int i = 0; i < id.length; i++)
    {
      Player p = player(Integer.parseInt(id[i]) + base);
      int code = GameUtils.casualtyFromString(injury[i]);
      // For example, sent ids "5,7" with healed 5: player 5 is patched up and player 7 takes his
      // casualty with the d6 sent for him.
      if (Integer.parseInt(id[i]) == healed)
      {
        log("Apothecary used on " + p.name + ".", true);
        applyInjury(p.id, code, p, true, true);
      }
      else
        applyCasualty(p.id, code, p, Integer.parseInt(serious[i]));
    }
  }

  /**
   * "AQ:": the handicap events the other coach's program left pending for this coach's team, which
   * is team 1 here; applyAll applies them (equipment: this coach picks the player).
   */
  private void applyHandicaps(String indices)
  {
    String[] f = indices.split(",");
    int[] events = new int[f.length];
    for (int i = 0; i < f.length; i++)
      events[i] = Integer.parseInt(f[i]);
    // The pending handicaps apply to team 1 here, this coach's own team, with team 2 as the
    // opponent.
    GameUtils.applyAll(this, events, 1, team1, team2);
    // Every card showing a player is refreshed after the handicaps change players.
    for (Object p : players.values())
      updatePlayer(((Player) p).id);
  }

  // ----- play: block, blitz and foul

  /** The active player's action, as the board phase that shows it: 3 move, 4 block, 5 blitz, 9 foul. */
  private int action = 3;
  /** The acting team fouled this turn (its blitz is the turn panel's blitz flag). */
  private boolean fouled = false;
  /** A block under way: the blocker and the blocked player; its dice wait for a click. */
  int blocker = -1, blocked = -1;
  /**
   * dieWanted: a block die click is awaited. attackerPicks: the blocker's coach picks, as
   * blockDice was positive. downAfterPush: the blocked player falls once the push is done.
   */
  private boolean dieWanted = false, attackerPicks, downAfterPush;
  /** The squares of the players being pushed, the blocked player's first. */
  private Vector pushChain = new Vector();

  /** The action buttons beside the dice board, one line for each action. */
  private JPanel actionChooser()
  {
    JPanel column = new JPanel(new GridLayout(0, 1));
    addAction(column, "Move", 3);
    addAction(column, "Block", 4);
    addAction(column, "Blitz", 5);
    addAction(column, "Foul", 9);
    addAction(column, "Pass", 6);
    addAction(column, "Hand-off", 7);
    addAction(column, "Throw team-mate", 15);
    return column;
  }

  private void addAction(JPanel column, String name, int phase)
  {
    javax.swing.JButton b = new javax.swing.JButton(name);
    b.setMargin(new java.awt.Insets(1, 4, 1, 4));
    // The buttons take no focus, so the numpad keys stay with the board.
    b.setFocusable(false);
    b.addActionListener(e -> chooseAction(name, phase));
    column.add(b);
  }

  /**
   * The coach picks what the selected player does, before he moves (a pass, hand-off or throw also
   * after, and Move again after those): the board shows the squares of that action (its phase). One
   * blitz, one foul, one pass and one hand-off a turn; a player who is down cannot block; only the
   * ball carrier passes or hands off, only a player with the skill throws a team-mate.
   */
  private void chooseAction(String name, int phase)
  {
    // The checks run in order and the first that fails is logged; only when none fails is the
    // action taken.
    if (blocker != -1)
      log("Finish the block first: pick a block die, or a square to push to.", false);
    else if (stage != PLAY || mover == -1)
      log("Select a player of the acting team first.", false);
    else if (phase == action)
      return;
    else if (moved > 0 && (phase == 4 || phase == 5 || phase == 9))
      log(player(mover).name + " has moved: the action is chosen before the player moves.", false);
    else if (phase == 5 && rerollTracker.getBlitzFlag(currentTeam) || phase == 9 && fouled
      || phase == 6 && passUsed || phase == 7 && handOffUsed)
      log("One " + name.toLowerCase() + " a turn: " + teamOf(currentTeam).name + " had theirs.", false);
    else if (phase == 4 && board.getPlayerStatus(mover) == 6)
      log(player(mover).name + " is down and cannot block.", false);
    else if ((phase == 6 || phase == 7) && board.getBallCarrierId() != mover)
      log(player(mover).name + " does not have the ball.", false);
    else if (phase == 15 && !player(mover).skills.contains("throw team-mate"))
      log(player(mover).name + " cannot throw team-mates.", false);
    else
    {
      // The blitz and the foul of the turn are used up as soon as they are chosen, even if nothing
      // follows.
      if (phase == 5)
        rerollTracker.setBlitzFlag(currentTeam, true);
      if (phase == 9)
        fouled = true;
      // Choosing an action cancels a skill picked on the card but not yet aimed.
      dropSkill();
      action = phase;
      board.clearSelectedSquares();
      if (phase == 15)
        board.setDragStart(board.getSlotPoint(mover)); // the aiming band starts at the thrower
      board.updatePhase(phase);
      log(player(mover).name + ": " + name + ".", true);
    }
  }

  /**
   * The number of block dice for att blocking def: strength (Player.completions) plus assists (team
   * mates next to the other player and free of other opponents' tackle zones) on each side; equal
   * 1, stronger 2, more than twice as strong 3 (each player of a multiple block counts +2).
   * Positive when att's coach picks the die, negative when def's does.
   */
  int blockDice(int att, int def)
  {
    int s = player(att).strength
      + board.countTacklersPlain(board.getSlotPoint(def), board.teamFor(att), att);
    // extraStrength is added on the defender's side only; it is 2 while a multiple block runs.
    int t = player(def).strength + extraStrength
      + board.countTacklersPlain(board.getSlotPoint(att), board.teamFor(def), def);
    // For example, strength 3 with one assist (4) against strength 2 with none (2): 4 > 2 * 2 is
    // false, so 2 dice, positive; 5 against 2 gives 3 dice; 3 against 4 gives -2, with the
    // defender's coach picking.
    int n = (s == t) ? 1 : (s > 2 * t || t > 2 * s) ? 3 : 2;
    log(player(att).name + " (strength " + s + ") blocks " + player(def).name + " (strength " + t + "): "
      + n + " block dice.", true);
    return (s >= t) ? n : -n;
  }

  /** The blitzer's block costs a square of his move (going for it beyond his MA). */
  private void block(Point sq)
  {
    if (action == 5)
    {
      // A blitz block costs a square of the move; going for it to block rolls first, and passed
      // calls throwBlock with moveTarget.
      if (!step(sq))
        return;
      if (moved > player(mover).movement)
      {
        roll(mover, "Going for it to block", 2);
        return;
      }
    }
    throwBlock(sq);
  }

  /** The block dice roll on the dice board; the coach whose choice it is clicks one (SELECTED_DIE). */
  private void throwBlock(Point sq)
  {
    // The blocker is used up at once (added to acted) and credited with a block whatever the dice
    // show.
    blocker = mover;
    blocked = board.getPlayerAt(sq);
    board.playSound(8);
    int n = blockDice(blocker, blocked);
    attackerPicks = n > 0;
    player(blocker).gameBlocks++;
    acted.add(blocker);
    board.clearSelectedSquares();
    board.updatePhase(0);
    // All other input is locked while the dice stay unlocked, so only a block die can be clicked.
    setInputEnabled(false);
    dice.setInputLocked(false);
    dieWanted = true;
    dice.clearDice(); // the last block's pick goes, or the board takes no click
    dice.rollDice(Math.abs(n));
    log(teamOf(board.teamFor(attackerPicks ? blocker : blocked)).name
      + ": click the block die you pick.", true);
  }

  /**
   * SELECTED_DIE: the face decides. 1 the blocker goes down; 2 both (block saves either); 3, 4 the
   * blocked player is pushed; 5 pushed and down (dodge saves him from the fall); 6 pushed and down.
   */
  private void dieChosen(int face)
  {
    board.playSound(9);
    dieWanted = false;
    setInputEnabled(rerollTracker.isEnabled()); // off while an apothecary answer is awaited
    Player a = player(blocker), d = player(blocked);
    // For example, on face 2 a blocker with block stays up while a defender without block falls;
    // on face 5 a defender with dodge is only pushed.
    boolean attDown = face == 1 || face == 2 && !a.skills.contains("block");
    boolean defDown = face == 6 || face == 5 && !d.skills.contains("dodge")
      || face == 2 && !d.skills.contains("block");
    log(teamOf(board.teamFor(attackerPicks ? blocker : blocked)).name + " pick "
      + GameUtils.blockResultName(face) + ".", true);
    // the faces that fail (1, and 2 without block) and succeed (6, and 5 without dodge) for the blocker
    luck.addMultiDieRoll(dice.getDiceCount(), !attackerPicks, attDown, defDown, a.skills.contains("block"),
      true, false, d.skills.contains("dodge"));
    if (face == 5 && !defDown)
      log(d.name + " dodges: he is only pushed.", true);
    if (face == 2 && !attDown)
      log(a.name + " has block and stays on his feet.", true);
    if (face == 2 && !defDown)
      log(d.name + " has block and stays on his feet.", true);
    // Faces 3 to 6 push first; a fall, if any, waits in downAfterPush until the push is done.
    if (face >= 3)
    {
      downAfterPush = defDown;
      push();
      return;
    }
    // Faces 1 and 2: the defender falls first, then blockDone handles the blocker.
    if (defDown)
      fall(blocked, blocker, 0);
    blockDone(attDown);
  }

  /**
   * The blocked player is pushed one square away from the blocker: the board offers the squares
   * (phase 19) and picks itself when there is no choice (autoMove); the coach clicks one.
   */
  private void push()
  {
    // The chain starts with the blocked player's square; the path arrow shows the push direction.
    Point d = board.getSlotPoint(blocked);
    pushChain.clear();
    pushChain.add(d);
    board.clearPath();
    board.addPathPoint(d, direction(d, board.getSlotPoint(blocker)));
    board.clearSelectedSquares();
    board.updatePhase(19);
  }

  /** The d8 direction (GameUtils.applyScatter) of the next square to from. */
  private static int direction(Point from, Point to)
  {
    // Rows are indexed by dx and columns by dy, each -1..1. For example, from (3, 3) to (4, 3)
    // gives faces[2][1] = 4 and to (2, 2) gives faces[0][0] = 1; the 0 in the middle is the square
    // itself.
    int[][] faces = {{1, 8, 7}, {2, 0, 6}, {3, 4, 5}};
    return faces[to.x - from.x + 1][to.y - from.y + 1];
  }

  /**
   * The push square: a player there is pushed on in turn (a chain); else the last pushed player
   * moves there (off the field: into the crowd) and each one before him into the square he left.
   * Then the blocker may follow up (not in a multiple block), and a blocked player knocked down
   * falls.
   */
  private void pushTo(Point sq)
  {
    Point last = (Point) pushChain.lastElement();
    // A player on the picked square joins the chain, and the board then offers the next push
    // squares from him.
    if (board.isInsideField(sq) && board.getPlayerAt(sq) >= 0)
    {
      pushChain.add(sq);
      board.addPathPoint(sq, direction(sq, last));
      board.clearSelectedSquares();
      return;
    }
    board.clearPath();
    board.clearSelectedSquares();
    board.updatePhase(0);
    // The moves run from the last pushed player to the first, so each square is free when it is
    // taken. For example, with A at (10, 5) and B at (11, 5) pushed to (12, 5): B moves to (12,
    // 5), A to (11, 5), and sq ends as (10, 5), the follow-up square.
    for (int i = pushChain.size() - 1; i >= 0; i--)
    {
      Point from = (Point) pushChain.get(i);
      int id = board.getPlayerAt(from);
      if (board.isInsideField(sq))
      {
        board.movePlayerToSquare(id, sq);
        log(player(id).name + " is pushed to (" + sq.x + ", " + sq.y + ").", true);
      }
      else
        intoCrowd(id, sq);
      sq = from;
    }
    Player a = player(blocker);
    // There is no follow-up in a multiple block (extraStrength set); closing the dialog counts as
    // no.
    if (extraStrength == 0
      && askChoice("Follow up", a.name + " may follow up to (" + sq.x + ", " + sq.y + ").\n\nFollow up?")
      == JOptionPane.YES_OPTION)
    {
      // a follow-up is no dodge: the board raises none while its input is off (and stays off while
      // an apothecary answer is awaited)
      board.setInputEnabled(false);
      board.movePlayerToSquare(blocker, sq);
      board.setInputEnabled(rerollTracker.isEnabled());
      log(a.name + " follows up.", true);
    }
    // Only a blocked player still on the pitch falls; one pushed into the crowd was already hurt
    // in intoCrowd.
    if (downAfterPush && board.isInsideField(board.getSlotPoint(blocked)))
      fall(blocked, blocker, 0);
    blockDone(false);
  }

  /** Pushed off the field: the crowd beats him up (injury roll, no armour); his ball is thrown in. */
  private void intoCrowd(int id, Point out)
  {
    // Read before he is hurt, since a crowd injury takes him off his square.
    boolean ball = board.getBallPosition().equals(board.getSlotPoint(id));
    log(player(id).name + " is pushed into the crowd and beaten up!", true);
    // GameLogWriter.CROWD as causer means nobody is credited, and crowd makes a stun send him to
    // the reserves.
    hurt(id, GameLogWriter.CROWD, rollInjury(id, true), true);
    if (ball)
      board.bounceBallOut(out);
  }

  /**
   * The block is over: a blocker down is a turnover; a multiple block goes on to its second
   * player; a blitzer moves on, unless he piled on (prone); else his action ends.
   */
  private void blockDone(boolean attDown)
  {
    int id = blocker;
    blocker = -1;
    // The second player of a multiple block is blocked next, but only if the blocker is still
    // standing.
    if (secondBlock != -1 && !attDown)
    {
      int d = secondBlock;
      secondBlock = -1;
      throwBlock(board.getSlotPoint(d));
      return;
    }
    // From here the multiple block is over, so the second target and the extra strength are
    // cleared.
    secondBlock = -1;
    extraStrength = 0;
    if (attDown)
    {
      knockDown(id, blocked);
      turnover();
    }
    else if (action == 5 && board.getPlayerStatus(id) != 1)
    {
      // Status 1 is the blocker lying prone after piling on; a standing blitzer goes on moving
      // with his remaining squares.
      action = 3;
      board.clearSelectedSquares();
      moveOn();
    }
    else
      endAction();
  }

  /** The active player's action ends. */
  private void endAction()
  {
    // Every way an action ends comes here: the player joins acted and the board's selection,
    // squares and phase are cleared.
    acted.add(mover);
    mover = -1;
    board.clearSelectionSilently();
    board.clearSelectedSquares();
    board.updatePhase(0);
  }

  /**
   * A foul on the downed opponent at sq: an armour roll with the assists of both sides (the
   * fouler's team mates next to the victim and free of tackle zones, less the victim's next to the
   * fouler and free of other tackle zones); on doubles the referee sends the fouler off, a turnover.
   */
  private void foul(Point sq)
  {
    int id = mover, victim = board.getPlayerAt(sq);
    Player p = player(id), v = player(victim);
    Point at = board.getSlotPoint(id);
    // For example, two assists against one counter-assist give mod 1; the victim's AV 8 then
    // breaks on 8, since 8 + 1 > 8.
    int mod = board.countTacklers(sq, board.teamFor(id), id, true)
      - board.countTacklersPlain(at, board.teamFor(victim), victim);
    p.gameFouls++;
    log(p.name + " fouls " + v.name + " (assists " + mod + ").", true);
    int d1 = dice.rollD6Default();
    int d2 = dice.rollD6Default();
    luck.addThresholdRoll(v.armour - mod, d1 + d2);
    // Broken only above AV, the same rule as rollInjury's armour roll.
    boolean broken = d1 + d2 + mod > v.armour;
    log(v.name + ": armour roll " + (d1 + d2) + (broken ? " - armour broken" : " - armour holds"), true);
    if (broken)
      hurt(victim, id, rollInjury(victim, true), false);
    // The action ends before the doubles check, so a sent-off fouler is no longer the active
    // player.
    endAction();
    if (d1 != d2)
      return;
    log("Doubles: the referee sends " + p.name + " off!", true);
    // sentOff is marked in the acting team's TeamState; the fouler goes to rows 8 to 10 and a ball
    // on his square bounces.
    turnState.sentOff = true;
    removeFromPitch(p, false);
    if (board.getBallPosition().equals(at))
      bounce();
    turnover();
  }

  // ----- play: pass, hand-off and touchdown

  /** The range bands (BoardPanel.getRangeBand 0..3) and their pass modifiers. */
  private static final String[] BANDS = {"quick", "short", "long", "long bomb"};
  /**
   * For example, a long pass (band 2) gets -1 before the opponents next to the passer are counted.
   */
  private static final int[] BAND_MODIFIERS = {1, 0, -1, -2};
  /** The acting team passed, handed off this turn. */
  private boolean passUsed = false, handOffUsed = false;
  /**
   * A ball under way: the player who passed or handed it off (-1: none), the target square and band
   * of a pass; a pass (not a hand-off), accurate, fumbled; the modifier of the next catch; the last
   * d6 of a roll (a pass roll of 1 is a fumble). A team-mate thrown (-1: none), with the ball.
   */
  private int passer = -1, passBand, catchModifier = 0, lastRoll, thrown = -1;
  private Point passTarget;
  private boolean isPass, accurate, fumbled, thrownWithBall;

  private int turn()
  {
    // The acting team's turn number, taken from the panel's turn counter.
    return rerollTracker.getTeamScore(currentTeam);
  }

  private boolean firstHalf()
  {
    // Read from the panel's label, which starts with "1st" until setSecondHalf.
    return rerollTracker.getHalfLabel().startsWith("1st");
  }

  /** Both teams played their 8 turns of the half (TurnPanel's getTeamScore holds the turns). */
  private boolean halfOver()
  {
    // After half time resetTurns starts both counters again, so the same test ends the second
    // half.
    return rerollTracker.getTeamScore(1) >= 8 && rerollTracker.getTeamScore(2) >= 8;
  }

  /**
   * The active player passes to sq (the board takes squares within range): a standing opponent
   * under the ball's path tries to intercept first (agility -2), else the pass roll.
   */
  private void pass(Point sq)
  {
    Point from = board.getSlotPoint(mover);
    passUsed = true;
    passer = mover;
    passTarget = sq;
    passBand = board.getRangeBand(from, sq);
    isPass = true;
    accurate = fumbled = false;
    board.playSound(4);
    log(player(mover).name + " throws a " + BANDS[passBand] + " pass to (" + sq.x + ", " + sq.y + ").",
      true);
    // A possible interceptor rolls first (-2); if he fails, fails hands the ball to throwPass.
    int id = interceptor(from, sq);
    if (id != -1)
      roll(id, "Interception", agilityTarget(id, -2));
    else
      throwPass();
  }

  /** The pass roll: agility with the band's modifier, -1 for each opponent next to the passer. */
  private void throwPass()
  {
    Point from = board.getSlotPoint(passer);
    roll(passer, "Pass", agilityTarget(passer, BAND_MODIFIERS[passBand]
      - board.countPlayersNear(from, board.opposingTeamFor(passer))));
  }

  /**
   * Of the standing opponents (not down, stunned or prone) whose square the pass from a to b
   * crosses, the one with the best agility; -1: none. The squares are those the board marks in
   * phase 6 (cancelColor), as BoardPanel.computeBlockSquares finds them: crossed by the centre
   * line or by one of its two side lines, the two end squares left out; none for a pass off the
   * field.
   */
  private int interceptor(Point a, Point b)
  {
    if (!board.isInsideField(b))
      return -1;
    // computeBlockSquares marks the crossed squares on the board, and isHighlighted reads them
    // back below.
    board.computeBlockSquares(a, b);
    int best = -1;
    for (Object o : players.values())
    {
      int id = ((Player) o).id;
      int s = board.getPlayerStatus(id);
      // Statuses 1, 2 and 6 are excluded, and agility ties keep the first player found in the map.
      if (board.teamFor(id) != board.teamFor(passer) && s != 1 && s != 2 && s != 6
        && board.isHighlighted(board.getSlotPoint(id))
        && (best == -1 || player(id).agility > player(best).agility))
        best = id;
    }
    return best;
  }

  /**
   * The pass roll failed: a 1 is a fumble (the ball bounces from the passer), else the pass is
   * inaccurate and scatters three times from the target (off the field: a throw-in).
   */
  private void missedPass()
  {
    // lastRoll still holds the pass roll's d6, so a 1 is a fumble even after a team re-roll.
    if (lastRoll == 1)
    {
      fumbled = true;
      log(player(passer).name + " fumbles the ball!", true);
      bounce();
      return;
    }
    log("The pass is inaccurate.", true);
    // A clone, so passTarget stays as it was while p scatters.
    Point p = (Point) passTarget.clone();
    // Each scatter moves p; the scattering stops at the first square off the field.
    for (int i = 0; i < 3 && board.isInsideField(p); i++)
      GameUtils.applyScatter(this, p, -1);
    inFlight = true;
    if (board.isInsideField(p))
      board.moveBallTo(p);
    else
      board.bounceBallOut(p);
  }

  /** The interceptor has the ball (Player.gameInterceptions): a turnover. */
  private void intercepted(int id)
  {
    // A silent ball move, so no catch roll is raised for the interceptor.
    board.moveBallSilently(board.getSlotPoint(id));
    board.selectPlayer(id);
    player(id).gameInterceptions++;
    gameLog.logInterception(id, turn(), firstHalf());
    log(player(id).name + " intercepts the pass!", true);
    // passer is reset before endAction and touchdown, since touchdown refuses to score while a
    // pass is under way.
    passer = -1;
    endAction();
    if (!touchdown())
      turnover();
  }

  /** The active player hands the ball to the team-mate at sq (the board offers them): a catch, +1. */
  private void handOff(Point sq)
  {
    handOffUsed = true;
    passer = mover;
    isPass = accurate = fumbled = false;
    // ballLanded reads and clears this +1; the ball is not in flight, so a failed catch bounces
    // through fails rather than from the empty square rule.
    catchModifier = 1;
    log(player(mover).name + " hands the ball to " + player(board.getPlayerAt(sq)).name + ".", true);
    board.moveBallTo(sq);
  }

  /**
   * The pass or hand-off came to rest. Caught by a team-mate: the passer's completion
   * (Player.gameCompletions, an accurate pass) and gain towards the end zone (Player.gamePassing, a pass);
   * a fumble, or a ball the acting team does not hold, is a turnover, unless someone scored.
   */
  private void passDone()
  {
    int id = board.getBallCarrierId(), from = passer;
    passer = -1;
    // Caught only if the ball holder is on the passer's team and the pass was not fumbled.
    boolean caught = id >= 0 && board.teamFor(id) == board.teamFor(from) && !fumbled;
    if (caught && isPass)
    {
      if (accurate)
        player(from).gameCompletions++;
      // For example, a team 1 pass caught at x 20 from x 12 adds 8 to the passer's passing.
      int gain = board.getSlotPoint(id).x - board.getSlotPoint(from).x;
      player(from).gamePassing += (board.teamFor(from) == 1) ? gain : -gain;
      gameLog.logPass(from, id, turn(), firstHalf());
    }
    endAction();
    // touchdown is tried first; a pass caught by a team-mate is no turnover, even without a score.
    if (!touchdown() && !caught)
      turnover();
  }

  /**
   * The active player throws the first adjacent team-mate with right stuff towards sq: an always
   * hungry thrower may eat him (dead) instead; if he squirms free or the throw roll is a 1, he
   * scatters once from the thrower's square, else three times from sq, and on while he would come
   * down on another player. He lands in the crowd (injury), or rolls to land on his feet (agility,
   * -1 for each opponent next to him) and falls (armour) if he misses.
   */
  private void throwTeamMate(Point sq)
  {
    Vector mates = GameUtils.getRightStuffTeammates(this, rerollTracker, mover);
    if (mates == null)
    {
      log(player(mover).name + " has no team-mate with right stuff next to him.", false);
      return;
    }
    Player t = player(mover), m = (Player) mates.get(0);
    thrown = m.id;
    // Whether the thrown player carries the ball decides the bounce, the throw-in and the turnover
    // in throwDone.
    thrownWithBall = board.getBallCarrierId() == thrown;
    gameLog.logThrow(mover, thrown, turn(), firstHalf());
    board.playSound(4);
    log(t.name + " throws " + m.name + " towards (" + sq.x + ", " + sq.y + ").", true);
    int hungry = GameUtils.resolveAlwaysHungry(this, t);
    // A result of -2 from the always-hungry helper means the thrower ate him: the thrown player is
    // dead with the thrower as causer, and no throw follows.
    if (hungry == -2)
    {
      gameLog.logInjury(GameLogWriter.DEAD, thrown, mover, turn(), firstHalf());
      applyCasualty(thrown, GameLogWriter.DEAD, m, false);
      if (thrownWithBall)
        bounce();
      throwDone();
      return;
    }
    // The landing starts from the thrower's square; any helper result other than 0 or -2 scatters
    // once from there.
    Point p = (Point) board.getSlotPoint(mover).clone();
    int scatters = 1;
    if (hungry == 0)
    {
      // Only lastRoll is read: anything but a 1 moves the start to sq with three scatters.
      rollPasses(mover, "Throw", agilityTarget(mover, BAND_MODIFIERS[board.getRangeBand(p, sq)]
        - board.countPlayersNear(p, board.opposingTeamFor(mover))));
      if (lastRoll > 1)
      {
        p = (Point) sq.clone();
        scatters = 3;
      }
      else
        log(t.name + " fumbles " + m.name + ".", true);
    }
    for (int i = 0; i < scatters && board.isInsideField(p); i++)
      GameUtils.applyScatter(this, p, -1);
    // He keeps scattering while the square holds another player; his own square does not count.
    while (board.isInsideField(p) && board.getPlayerAt(p) >= 0 && board.getPlayerAt(p) != thrown)
      GameUtils.applyScatter(this, p, -1);
    // Off the field he is hurt by the crowd, and a ball he carried is thrown in from where he
    // left.
    if (!board.isInsideField(p))
    {
      log(m.name + " lands in the crowd!", true);
      hurt(thrown, GameLogWriter.CROWD, rollInjury(thrown, true), true);
      if (thrownWithBall)
        board.bounceBallOut(p);
      throwDone();
      return;
    }
    board.movePlayerToSquare(thrown, p); // phase 15: no dodge
    roll(thrown, "Landing",
      agilityTarget(thrown, -board.countPlayersNear(p, board.opposingTeamFor(thrown))));
  }

  /** The throw is over: the thrower's action ends; the thrown player's ball lost is a turnover. */
  private void throwDone()
  {
    // thrown is reset before touchdown, which refuses to score while a throw is under way.
    int id = thrown;
    thrown = -1;
    endAction();
    if (!touchdown() && thrownWithBall && board.getBallCarrierId() != id)
      turnover();
  }

  /**
   * A player holding the ball in the end zone his team scores in (BoardPanel.isEndZone: team 1 at
   * column 27, team 2 at column 2) scores, in either team's turn, once no roll, pass, throw or block
   * is pending: the score on the turn panel (TurnPanel keeps it under the names setRerollCount /
   * getRerollCount) and in Team.score, his touchdowns (Player.gameTouchdowns), the log. The turn ends: the
   * scoring team kicks off, or the half is over. Returns whether he scored.
   */
  private boolean touchdown()
  {
    int id = board.getBallCarrierId();
    // Called after every property event and after the ends of passes and throws, so it must refuse
    // while anything is pending.
    if (stage != PLAY || failedId != -1 || passer != -1 || thrown != -1 || blocker != -1 || id < 0
      || !board.isEndZone(board.teamFor(id), board.getSlotPoint(id)))
      return false;
    int team = board.teamFor(id);
    rerollTracker.addReroll(team);
    teamOf(team).score = rerollTracker.getRerollCount(team);
    player(id).gameTouchdowns++;
    board.playSound(14);
    gameLog.logTouchdown(id, turn(), firstHalf());
    log("TOUCHDOWN! " + player(id).name + " scores for " + teamOf(team).name + ": " + team1.score
      + " - " + team2.score + ".", true);
    // mover is reset so the scorer's action ends with the turn.
    mover = -1;
    // Before both teams' 8th turns a new drive starts, kicked off by the scoring team; after that
    // the half ends through endTurn.
    if (!halfOver())
      startDrive(team);
    else
      endTurn();
    return true;
  }

  // ----- play: skills, wizards and runes

  /**
   * The skill picked on the active player's card whose target is clicked next (null: none; "ball &
   * chain" for such a player's swing, "bomb rethrow" for a caught bomb); the bonus of the next leap
   * roll (1: a pogo stick); the second player of a multiple block and the strength each blocked
   * player adds; the active player piles on at his block's next knock-down; a hail mary pass was
   * thrown this turn. The last pick on the card ("" once its selection is cleared).
   */
  private String skill = null, picked = "";
  /**
   * leapBonus is set by leap and read by the PLAYER_LEAP roll. secondBlock holds an id (-1: none),
   * and extraStrength is 2 only while a multiple block runs.
   */
  private int leapBonus = 0, secondBlock = -1, extraStrength = 0;
  /**
   * Both are reset by skillsReset at each new turn.
   */
  private boolean pilingOn = false, hailMary = false;
  /** Players who failed their blood lust roll this turn (ids). */
  private Vector bitten = new Vector();
  /** By team: its Runesmith forged his rune; the half (1, 2) of its leader re-roll. */
  private boolean[] runeForged = new boolean[3];
  /**
   * 0 until the team's first leader re-roll, then the half (1 or 2) in which it was given.
   */
  private int[] leaderHalf = new int[3];

  /**
   * SKILL_SELECTED: a skill picked on the active player's card puts him into its action, the board
   * showing what it takes: leap and pogo stick (phase 8) a free square up to two away; hypnotic
   * gaze, chainsaw (once it starts) and poisoned dagger (16) an adjacent opponent; multiple block
   * (18) two of them; hail mary pass (6, any range) a square; blunderbuss (6) a player in range;
   * bomb (17) a square in range, once the fuse is lit. Throw team-mate is that action; piling on
   * waits for his block; PRO re-rolls a failed roll waiting for a team re-roll. "" cancels a skill
   * whose target is not clicked yet. A click on the card sends its pick twice (press, release): the
   * second is dropped.
   */
  private void skillSelected(String s)
  {
    // The card sends each pick twice, on press and release, so the second copy is ignored here.
    if (s.equals(picked))
      return;
    picked = s;
    if (s.equals(""))
    {
      // An empty pick cancels only a skill not yet aimed; bombs, ball and chain, and a started
      // chainsaw stay until their target is clicked.
      if (skill != null && mover != -1 && !skill.startsWith("bomb") && !skill.equals("ball & chain")
        && !skill.equals("chainsaw"))
      {
        dropSkill();
        action = 3;
        moveOn();
      }
      return;
    }
    if (s.equals("pro"))
    {
      pro();
      return;
    }
    // -1 stands for no active player.
    int status = (mover == -1) ? -1 : board.getPlayerStatus(mover);
    // For example, "pogo stick" gives 8, "multiple block" 18, "blunderbuss" 6, "bomb" 17, and
    // "chainsaw", "hypnotic gaze" and "poisoned dagger" 16.
    int phase = s.equals("leap") || s.equals("pogo stick") ? 8 : s.equals("multiple block") ? 18
      : s.startsWith("hail mary") || s.equals("blunderbuss") ? 6 : s.equals("bomb") ? 17 : 16;
    // These guards run in order; the first that fails is logged and the pick is dropped.
    if (stage != PLAY || mover == -1 || blocker != -1 || skill != null && skill.startsWith("bomb")
      || !player(mover).skills.contains(s))
      log("Select a player of the acting team first, then pick one of his skills on his card.", false);
    else if (s.startsWith("throw team"))
      chooseAction("Throw team-mate", 15);
    else if (s.equals("piling on"))
    {
      pilingOn = true;
      log(player(mover).name + " will pile on when his block knocks a player down.", true);
    }
    else if (status != 0 && status != 4 && status != 3 && status != 5)
      log(player(mover).name + " is down.", false);
    else if (moved > 0
      && (phase == 17 || phase == 18 || s.equals("chainsaw") || s.equals("poisoned dagger")))
      log(player(mover).name + " has moved: " + s + " is used before the player moves.", false);
    else if (phase == 8 && moved + 2 > player(mover).movement)
      log(player(mover).name + " has not enough movement left to leap.", false);
    else if (s.startsWith("hail mary") && (passUsed || board.getBallCarrierId() != mover))
      log(player(mover).name + " cannot pass now.", false);
    else if (s.equals("chainsaw") && !startChainsaw() || s.equals("bomb") && !lightFuse())
      return;
    else
    {
      // The skill waits in skill until its target is clicked, and actionSquare then sends the
      // click to skillTarget.
      skill = s;
      action = phase;
      // Status flag 10 marks the blunderbuss as raised; skillTarget clears it after the shot.
      if (s.equals("blunderbuss"))
        board.setStatusFlag10(mover);
      board.clearSelectedSquares();
      // Only a hail mary sets the board's pending repaint; dropSkill clears it.
      board.setRepaintPending(s.startsWith("hail mary"));
      board.updatePhase(phase);
      log(player(mover).name + ": " + s + ", click the target.", true);
    }
  }

  /** No skill is under way (a hail mary's squares out of range go too). */
  private void dropSkill()
  {
    skill = null;
    // Clears the hail mary's repaint mark together with the skill.
    board.setRepaintPending(false);
  }

  /**
   * The target clicked for the skill picked on the card: the helper for that skill resolves it
   * (GameUtils.hypnoticGaze, explodeBomb, ...) or the flow it shares (a move, a block, a pass, a
   * knock-down); the secret weapons (chainsaw, poisoned dagger, blunderbuss, bomb) may be spotted
   * by the referee after use.
   */
  private void skillTarget(Point sq)
  {
    String s = skill;
    // The target is the player on a field square, or -1.
    int id = mover, target = board.isInsideField(sq) ? board.getPlayerAt(sq) : -1;
    Player p = player(id);
    if (s.equals("ball & chain"))
    {
      ballAndChain(sq);
      return;
    }
    // A blunderbuss click on an empty square keeps the skill waiting for another target.
    if (s.equals("blunderbuss") && target < 0)
    {
      log("Nobody stands there to shoot at.", false);
      return;
    }
    // The skill is dropped before its helper runs, so a helper can set a new one (a bomb rethrow,
    // for example).
    dropSkill();
    if (s.equals("leap") || s.equals("pogo stick"))
      leap(sq, s.equals("pogo stick") ? 1 : 0);
    else if (s.equals("multiple block"))
    {
      // the board's two picks: old = the first player, new = the second
      board.clearDice();
      // Here sq.x and sq.y are player ids, not coordinates: their marks are cleared, the first
      // player is blocked now and the second in blockDone.
      board.clearStatusFlag4(sq.x);
      board.clearStatusFlag4(sq.y);
      secondBlock = sq.y;
      extraStrength = 2;
      action = 4;
      throwBlock(board.getSlotPoint(sq.x));
    }
    else if (s.startsWith("hail mary"))
      hailMaryPass(sq);
    else if (s.equals("bomb"))
      throwBomb(sq);
    else if (s.equals("bomb rethrow"))
    {
      board.moveBomb(sq);
      explode(sq);
    }
    else
    {
      if (s.equals("hypnotic gaze"))
        GameUtils.hypnoticGaze(this, p, target);
      else if (s.equals("chainsaw"))
      {
        log(p.name + " attacks " + player(target).name + " with his chainsaw!", true);
        board.clearStatusFlag8(id);
        // The chainsaw knocks the target down with +3 on the armour roll.
        fall(target, id, 3);
      }
      else if (s.equals("poisoned dagger"))
      {
        // a stab: an armour roll, no knock-down
        log(p.name + " stabs " + player(target).name + " with his poisoned dagger!", true);
        // A dagger stab makes an armour roll with no fall, so the ball stays where it is.
        int code = rollInjury(target, 0, true);
        if (code > 1)
          hurt(target, id, code, false);
      }
      else
      {
        board.playSound(16);
        board.clearStatusFlag10(id);
        // The shot is a d6 test with the range band's modifier; a hit knocks the target down.
        if (rollPasses(id, "Blunderbuss", agilityTarget(id,
          BAND_MODIFIERS[board.getRangeBand(board.getSlotPoint(id), sq)])))
          fall(target, id, 0);
      }
      // Every secret weapon used here, meaning all but hypnotic gaze, may be spotted by the
      // referee.
      if (!s.equals("hypnotic gaze"))
        secretWeapon(id);
      endAction();
    }
  }

  /**
   * A leap to sq takes two squares of the move; from a tackled square the board raises PLAYER_LEAP
   * for the leap roll (a pogo stick adds bonus). Then the move goes on.
   */
  private void leap(Point sq, int bonus)
  {
    Player p = player(mover);
    leapBonus = bonus;
    // A leap takes two squares of the move, and going-for-it mode follows MA as in step.
    moved += 2;
    board.setGfiMode(moved >= p.movement);
    board.movePlayerToSquare(mover, sq);
    action = 3;
    moveOn();
  }

  /**
   * The active player (if his action goes on) moves on while he has squares left; else his action
   * ends once the events of his last square (a dodge, a leap, the ball) played out, unless the ball
   * is his or waits for his pick-up's re-roll (a pass or hand-off may follow; step refuses a square).
   */
  private void moveOn()
  {
    int id = mover;
    // While squares remain the board offers moves again (phase 3).
    if (id != -1 && moved < player(id).movement + 2)
      board.updatePhase(3);
    else if (id != -1)
      SwingUtilities.invokeLater(() -> {
        if (mover == id && board.getBallPosition().equals(board.getSlotPoint(id)))
          board.updatePhase(3);
        else if (mover == id)
          endAction();
      });
  }

  /**
   * A hail mary pass to any square, the pass of the turn: no interception; the pass roll fails
   * only on a 1 (a fumble), else the ball scatters three times from the target (passed, fails).
   */
  private void hailMaryPass(Point sq)
  {
    hailMary = passUsed = isPass = true;
    passer = mover;
    passTarget = sq;
    accurate = fumbled = false;
    board.playSound(4);
    log(player(mover).name + " throws a hail mary pass to (" + sq.x + ", " + sq.y + ").", true);
    // A 2+ target: only a 1 fails, and a pass that succeeds still scatters through missedPass.
    roll(passer, "Pass", 2);
  }

  /**
   * The chainsaw must start (GameUtils.rollChainsaw, with PRO and team re-rolls). The helper ends
   * the selection either way: a chainsaw that started is shown and its player selected again; one
   * that did not ends his action.
   */
  private boolean startChainsaw()
  {
    int id = mover;
    boolean started = GameUtils.rollChainsaw(this, player(id));
    // The action mode goes back to 2 whatever the start roll gave.
    board.setActionMode(2);
    // A chainsaw that did not start ends his action without a target.
    if (!started)
    {
      acted.add(id);
      mover = -1;
      return false;
    }
    board.playSound(13);
    board.setStatusFlag8(id);
    board.selectPlayerById(id);
    playerView.setPlayer(player(id));
    return true;
  }

  /**
   * The bomber lights the fuse (GameUtils.resolveLightFuse): the bomb is shown in his square and
   * the range is drawn from there; else it explodes in his hands.
   */
  private boolean lightFuse()
  {
    Point at = (Point) board.getSlotPoint(mover).clone();
    // A fuse that fails makes the bomb explode in the bomber's own square, and the skill is not
    // kept.
    if (!GameUtils.resolveLightFuse(this, player(mover)))
    {
      explode(at);
      return false;
    }
    board.setStatusFlag9(mover);
    board.setDragStart(at);
    board.clearMarker();
    board.moveBomb((Point) at.clone());
    return true;
  }

  /**
   * The bomb is thrown to sq as a pass is (agility with the range band's modifier, -1 for each
   * opponent next to the bomber): accurate it lands there, inaccurate it scatters three times, a 1
   * drops it in the bomber's square. A standing player where it lands may catch it (agility, -1
   * for each opponent next to him) and, if his re-throw roll passes (GameUtils.resolveBombRethrow),
   * throw it on (phase 33, range from his square); else it explodes.
   */
  private void throwBomb(Point sq)
  {
    Point from = (Point) board.getSlotPoint(mover).clone(), at = (Point) sq.clone();
    board.updatePhase(0);
    // The bomb roll works like a pass roll: the range band's modifier, minus the opponents next to
    // the bomber.
    if (!rollPasses(mover, "Bomb", agilityTarget(mover, BAND_MODIFIERS[board.getRangeBand(from, sq)]
      - board.countPlayersNear(from, board.opposingTeamFor(mover)))))
    {
      // A 1 drops the bomb in the bomber's square, where it explodes.
      if (lastRoll == 1)
      {
        explode(from);
        return;
      }
      // Any other failure scatters it three times from the target.
      for (int i = 0; i < 3; i++)
        GameUtils.applyScatter(this, at, -1);
    }
    board.moveBomb(at);
    int id = board.isInsideField(at) ? board.getPlayerAt(at) : -1;
    int status = (id >= 0) ? board.getPlayerStatus(id) : -1;
    // A standing player where it lands (status 0 or 4) must catch it and pass the rethrow roll to
    // throw it on; otherwise it explodes where it is.
    if ((status == 0 || status == 4)
      && rollPasses(id, "Catch", agilityTarget(id, -board.countPlayersNear(at, board.opposingTeamFor(id))))
      && GameUtils.resolveBombRethrow(this, player(id), true))
    {
      // "bomb rethrow" sends the next click to skillTarget; phase 33 measures the range from the
      // catcher's square.
      skill = "bomb rethrow";
      board.setDragStart(at);
      board.updatePhase(33);
      log(player(id).name + " catches the bomb: click the square he throws it on to.", true);
      return;
    }
    explode(at);
  }

  /**
   * The bomb explodes at sq (GameUtils.explodeBomb: the player there and, on 4+, those next to it
   * are knocked down); the referee may spot the bomber, whose action is over.
   */
  private void explode(Point sq)
  {
    // The bomber is kept, since the blast may change mover.
    int id = mover;
    dropSkill();
    GameUtils.explodeBomb(this, board.teamFor(id), sq);
    board.clearMarker();
    board.setActionMode(2);
    board.updatePhase(0);
    secretWeapon(id);
    // The action ends only if the bomber is still the active player after the blast.
    if (mover == id)
      endAction();
  }

  /**
   * The referee may spot the secret weapon just used (GameUtils.rollSecretWeapon, by the action's
   * phase): he sends its player, if still on the pitch, off for the game.
   */
  private void secretWeapon(int id)
  {
    Player p = player(id);
    Point at = (Point) board.getSlotPoint(id).clone();
    // The referee roll uses the action's phase; a player no longer on the pitch is not rolled for.
    if (!board.isInsideField(at) || !GameUtils.rollSecretWeapon(this, action, p))
      return;
    removeFromPitch(p, false);
    if (board.getBallPosition().equals(at))
      bounce();
  }

  /**
   * PRO picked on the card: a failed roll of a player with PRO, waiting for a team re-roll, is
   * re-rolled with PRO instead (4+, then the roll again), once a turn.
   */
  private void pro()
  {
    int id = failedId;
    // PRO needs a waiting failed roll of a player with PRO that has not been used this turn.
    if (id == -1 || !player(id).skills.contains("pro") || proUsed)
    {
      log("PRO re-rolls a failed roll of its player once a turn: pick it while the roll waits for a"
        + " re-roll.", false);
      return;
    }
    // The wait is closed before the re-roll, so a PRO failure goes straight to fails.
    failedId = -1;
    setInputEnabled(true);
    if (proReroll(id, failedRoll, failedTarget))
      passed(id, failedRoll);
    else
      fails(id, failedRoll);
  }

  /**
   * Piling on: the blocker lies down (prone, no longer selected) on the player he knocked down,
   * whose armour is rolled again; returns the new rollInjury code.
   */
  private int pileOn(int id)
  {
    // Piling on is used up with this one armour roll.
    pilingOn = false;
    board.clearSelectionSilently();
    // The blocker lies prone (status 1); blockDone then ends his blitz instead of letting him move
    // on.
    setPlayerState(blocker, 1);
    log(player(blocker).name + " piles on " + player(id).name + "!", true);
    return rollInjury(id, 0, true);
  }

  /**
   * A player becomes the active player: a ball and chain player can only swing on (phase 30, a
   * square in a straight line); one with blood lust rolls for it (GameUtils.bloodLustRoll).
   */
  private void activated(int id)
  {
    dropSkill();
    pilingOn = false;
    // A ball and chain player is put straight into his swing (phase 30), with the skill already
    // waiting for its target.
    if (player(id).skills.contains("ball & chain"))
    {
      skill = "ball & chain";
      action = 30;
      board.updatePhase(30);
    }
    // A player who fails his blood lust roll joins bitten; turnEndSkills checks him at the end of
    // the turn.
    if (player(id).skills.contains("off for a bite") && GameUtils.bloodLustRoll(this, currentTeam))
      bitten.add(id);
  }

  /**
   * A ball and chain player swings towards sq, GameUtils.ballAndChainMove perhaps turning him
   * aside: a player where he comes is blocked, off the field the crowd beats him up; his move ends
   * at his MA.
   */
  private void ballAndChain(Point sq)
  {
    Player p = player(mover);
    // The helper may turn the swing aside, so the square reached can differ from sq.
    Point to = GameUtils.ballAndChainMove(this, board.getSlotPoint(mover), sq);
    // Every swing uses a square of his move.
    moved++;
    if (!board.isInsideField(to))
    {
      log(p.name + " swings into the crowd!", true);
      hurt(mover, GameLogWriter.CROWD, rollInjury(mover, true), true);
      endAction();
    }
    else if (board.getPlayerAt(to) >= 0)
    {
      // The skill is cleared and a plain block (action 4) follows, so the block ends in blockDone.
      skill = null;
      action = 4;
      throwBlock(to);
    }
    else
    {
      board.movePlayerToSquare(mover, to);
      // His action ends once moved reaches his MA.
      if (moved >= p.movement)
        endAction();
    }
  }

  /**
   * The dodger id left the square BoardPanel.getLastClick gives: a standing opponent next to it
   * with shadowing may follow him into it (GameUtils.resolveShadowing, a d6 each plus MA).
   */
  private void shadow(int id)
  {
    // A clone, so later clicks do not move the square he left.
    Point from = (Point) board.getLastClick().clone();
    for (Object o : players.values())
    {
      Player s = (Player) o;
      Point at = board.getSlotPoint(s.id);
      int status = board.getPlayerStatus(s.id);
      // distance < 2 covers the eight squares around the one he left; only a standing opponent
      // (status 0 or 4) with shadowing may follow, and the first one whose roll succeeds does.
      if (s.skills.contains("shadowing") && board.teamFor(s.id) != board.teamFor(id)
        && board.isInsideField(at) && at.distance(from) < 2 && (status == 0 || status == 4)
        && GameUtils.resolveShadowing(this, s, player(id), dice.rollD6Default(), dice.rollD6Default()))
      {
        // A silent move, so the shadower raises no dodge of his own.
        board.movePlayerSilently(s.id, from);
        return;
      }
    }
  }

  /** A new turn: no skill is under way; hypnotised players get their tackle zones back. */
  private void skillsReset()
  {
    dropSkill();
    pilingOn = hailMary = false;
    secondBlock = -1;
    extraStrength = 0;
    // Each stored id String is parsed back to an int for the board.
    for (Object o : hypnotized)
      setTackleZones(Integer.parseInt((String) o), true);
    hypnotized.clear();
  }

  /**
   * The acting team's turn ends: a player who failed his blood lust roll and stands next to no
   * thrall (GameUtils.getAdjacentTeammates) leaves the pitch for the reserves to feed; each of its
   * drugged players on the pitch rolls for collapse (GameUtils.collapseRoll) and, collapsed, is
   * knocked out.
   */
  private void turnEndSkills()
  {
    for (Object o : bitten)
    {
      int id = ((Integer) o).intValue();
      // Players who already left the field are skipped.
      if (!board.isInsideField(board.getSlotPoint(id)))
        continue;
      // null from the helper means no adjacent team-mate to bite.
      if (GameUtils.getAdjacentTeammates(this, id) == null)
      {
        log(player(id).name + " finds no thrall to bite: he leaves the pitch to feed.", true);
        removeFromPitch(id);
      }
      else
        log(player(id).name + " bites a thrall.", true);
    }
    bitten.clear();
    for (Object o : players.values())
    {
      Player p = (Player) o;
      // Only the acting team's drugged players still on the pitch roll; a collapse is applied as a
      // KO.
      if (p.skills.contains("illegal drugs") && board.teamFor(p.id) == currentTeam
        && board.isInsideField(board.getSlotPoint(p.id)) && GameUtils.collapseRoll(this, p))
        applyInjury(p.id, GameLogWriter.KO, p);
    }
  }

  /**
   * At a kick-off, a team with a leader on the pitch (GameUtils.hasLeaderOnPitch) gets its leader
   * re-roll, once a half.
   */
  private void leaderRerolls()
  {
    int half = firstHalf() ? 1 : 2;
    // Each team gets its leader re-roll once a half, at the first kick-off with a leader on the
    // pitch.
    for (int t = 1; t <= 2; t++)
      if (leaderHalf[t] != half && GameUtils.hasLeaderOnPitch(t, this))
      {
        leaderHalf[t] = half;
        teamOf(t).rerolls++;
        refreshTeam(t);
        log(teamOf(t).name + " get a leader re-roll.", true);
      }
  }

  /**
   * From the menu: the acting team's wizard (Team.specialist) casts a fireball (phase 31: the
   * squares around the one clicked) or a lightning bolt (32: from a touchline square clicked, five
   * squares of two columns in), once a match (Team.wizardUsed), between actions.
   */
  void castSpell(int phase)
  {
    Team t = teamOf(currentTeam);
    // No spell while a roll, a block, a pass, a throw or a bomb is under way, or outside play.
    if (stage != PLAY || blocker != -1 || failedId != -1 || passer != -1 || thrown != -1
      || skill != null && skill.startsWith("bomb"))
      log("A wizard casts his spell in his team's turn, between actions.", false);
    else if (!t.specialist.toLowerCase().contains("wizard"))
      log(t.name + " have no wizard.", false);
    else if (t.wizardUsed)
      log("The wizard of " + t.name + " has cast his spell this match.", false);
    else
    {
      dropSkill();
      board.clearSelectedSquares();
      board.updatePhase(phase);
      log("The wizard of " + t.name + " casts a " + (phase == 31 ? "fireball: click the square at"
        + " its centre." : "lightning bolt: click the touchline square it starts from."), true);
    }
  }

  /** The spell's target: the active player's action ends, and GameUtils resolves the spell. */
  private void spell(Point sq, int phase)
  {
    // The active player's action ends as it does when another player is selected: he is used up
    // only if he moved.
    if (mover != -1 && moved > 0)
      acted.add(mover);
    mover = -1;
    if (phase == 31)
      GameUtils.fireballAttack(this, currentTeam, sq);
    else
      GameUtils.lightningBolt(this, currentTeam, sq);
    // Play may have ended inside the spell helper (for example through a turnover); the board is
    // reset only while play goes on.
    if (stage == PLAY)
    {
      board.setActionMode(2);
      board.updatePhase(0);
    }
  }

  /**
   * A plain click on the name on the player card: if the specialist of the shown player's team is a
   * Runesmith, he forges a rune, once a match (GameUtils.awardRune: a d6 for the rune, then the
   * coach picks who carries it, the player shown offered first).
   */
  void runeSmith()
  {
    // The card must show a player; his team's Runesmith forges at most once per match.
    Player p = playerView.getPlayer();
    int team = board.teamFor(p.id);
    Team t = teamOf(team);
    // The flag is set before the rune is awarded, so a second click does nothing even if no rune
    // results.
    if (runeForged[team] || !t.specialist.toLowerCase().contains("runesmith"))
      return;
    runeForged[team] = true;
    // A copy of the team's list with the shown player moved to the front.
    Vector mates = new Vector(t.players);
    mates.remove(p);
    mates.add(0, p);
    GameUtils.awardRune(this, t, mates);
    if (t.runePlayer != -1)
      updatePlayer(t.runePlayer);
  }

  /** The match is over: a rune carried (Team.runeSlot, Team.runePlayer) goes (GameUtils.removeRune). */
  private void removeRunes()
  {
    // runeSlot above 1 means a rune was given, and it is taken off its carrier.
    for (int t = 1; t <= 2; t++)
      if (teamOf(t).runeSlot > 1)
        GameUtils.removeRune(this, teamOf(t).runeSlot, player(teamOf(t).runePlayer), teamOf(t));
  }

  // ----- before the match: handicaps

  private boolean handicapsRolled = false;

  /**
   * The weaker team (Team.teamRating) rolls as many handicaps as the rating difference gives,
   * each applied to its team and players; only once, and only before the first kick-off.
   */
  void preMatchHandicaps()
  {
    // Refused after the first kick-off or a second time.
    if (kickedOff() || handicapsRolled)
    {
      log("The handicaps are rolled once, before the first kick-off.", false);
      return;
    }
    handicapsRolled = true;
    // relativeSide picks the weaker team (1 or 2) and distanceBand the number of handicaps.
    int side = GameUtils.relativeSide(team1, team2);
    int count = GameUtils.distanceBand(team1, team2);
    Team team = teamOf(side);
    log("Ratings " + team1.teamRating + " / " + team2.teamRating + ": " + team.name + " roll " + count
      + " handicap(s).", true);
    // Equal enough ratings give 0 handicaps, and nothing more is rolled.
    if (count == 0)
      return;
    int[] events = GameUtils.rollHandicaps(this, count);
    GameUtils.applyAll(this, events, side, team, teamOf(3 - side));
    // Every card is refreshed, since handicaps may change any player.
    for (Object p : players.values())
      updatePlayer(((Player) p).id);
  }

  /**
   * Past the first kick-off: the ball was kicked (stage), a turn was counted (TurnPanel's
   * getTeamScore holds the turns) or the second half began (its turns start again at 0).
   */
  private boolean kickedOff()
  {
    // Any one of the three is enough: a stage past KICK, a turn counted, or the second half.
    return stage > KICK || rerollTracker.getTeamScore(1) + rerollTracker.getTeamScore(2) > 0
      || !firstHalf();
  }

  // ----- after the match: results

  /**
   * Ends the match, once: then it is over (stage OVER) and a second call is refused. Before the end
   * of the second half it asks which team concedes (Team.conceded), or none; closing that question
   * goes back to the match. Then the fan-factor change, the MVPs, the winnings and the
   * ageing rolls; the game log gets the dice counts and the luck and is closed; and the .res, .xml,
   * .html (team report) and .zip result files are written under ./results/.
   */
  void endMatch()
  {
    // Once the stage is OVER, later calls only log.
    if (stage == OVER)
    {
      log("The match is over: its results are written.", false);
      return;
    }
    // Before the end of the second half the match can only end by the question below; after the
    // 8th turns of both teams in the second half no concession is asked.
    if (firstHalf() || !halfOver())
    {
      Object[] choices = {team1.name, team2.name, "None"};
      int c = JOptionPane.showOptionDialog(this, "End the match now. Which team concedes?", "End match",
        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[2]);
      // Closing the dialog goes back to the match with nothing changed.
      if (c == -1)
        return;
      team1.conceded = (c == 0);
      team2.conceded = (c == 1);
    }
    // The stage is set before the results, so a click meanwhile finds no play.
    stage = OVER;
    board.setActionMode(0);
    board.updatePhase(0);
    rollFanFactorChange();
    countTeamStats(team1);
    countTeamStats(team2);
    GameUtils.awardMvps(this, team1, team2);
    GameUtils.payWinningsAlt(this, team1, team2, rerollTracker);
    // Two calls, one set of ageing rolls per team; writeTeamReport uses them in team order.
    String[][] ageing = {GameUtils.buildAgeingRolls(this), GameUtils.buildAgeingRolls(this)};

    gameLog.writer.println(dice.d6Summary());
    gameLog.writer.println(dice.d8Summary());
    // For example, a probability of 0.537 is written as "Luck: 54 %".
    gameLog.writer.println("Luck: " + Math.round(luck.getProbability() * 100.0) + " %");
    // The game log is closed here, after its last lines.
    gameLog.close();

    // The result files are written in this order: .res, .xml, the .html report, then the .zip.
    GameUtils.writeResFile(board, team1, team2, players, luck);
    GameUtils.writeXmlFile(board, team1, team2, players, luck, version, version, false);
    writeTeamReport(ageing);
    GameUtils.saveResultsZip(this, team1.name, team2.name, true, true, true);
    log("The results are in ./results/" + GameUtils.truncateName(team1.name) + "vs"
      + GameUtils.truncateName(team2.name) + ".res, .xml, .html and .zip", false);
  }

  /**
   * The fan-factor change (Team.fanFactorChange): each team rolls 2d6; the winner gains 1 on a roll
   * above its fan factor (Team.assistantCoaches), the loser loses 1 on a roll below it; a draw
   * changes nothing.
   */
  private void rollFanFactorChange()
  {
    // lead is the score difference, since the panel keeps the score under getRerollCount.
    int lead = rerollTracker.getRerollCount(1) - rerollTracker.getRerollCount(2);
    // The loop runs only while lead is not 0, so a draw rolls nothing.
    for (int t = 1; t <= 2 && lead != 0; t++)
    {
      Team team = teamOf(t);
      // For example, lead 1 makes team 1 the winner and team 2 the loser.
      boolean won = (t == 1) == (lead > 0);
      int roll = dice.rollD6Default() + dice.rollD6Default();
      // For example, the winner rolls 9 against fan factor 7 and gains 1; the loser rolls 5
      // against 6 and loses 1; any other roll changes nothing.
      team.fanFactorChange = (won && roll > team.fanFactor) ? 1
        : (!won && roll < team.fanFactor) ? -1 : 0;
      log(team.name + " fan factor roll " + roll + ": fan factor change " + team.fanFactorChange + ".", true);
    }
  }

  /**
   * The team totals the result files report, from the match records of its players: completions,
   * interceptions, and its players badly hurt, seriously injured and dead.
   */
  private void countTeamStats(Team t)
  {
    // The totals are reset first, so counting twice does not double them.
    t.completions = t.interceptions = t.badlyHurt = t.seriouslyInjured = t.kills = 0;
    for (Object o : t.players)
    {
      Player p = (Player) o;
      t.completions += p.gameCompletions;
      t.interceptions += p.gameInterceptions;
      // Each player counts in at most one of the three injury totals, by his last injury code.
      if (p.injuryCode == GameLogWriter.BADLY_HURT)
        t.badlyHurt++;
      else if (p.injuryCode == GameLogWriter.SERIOUS_INJURY)
        t.seriouslyInjured++;
      else if (p.injuryCode == GameLogWriter.DEAD)
        t.kills++;
    }
  }

  /**
   * ./results/<name>.html: the report template filled for each team, with its roster page (kept in
   * Team.tag) as the image part and its ageing rolls as the skill rolls of players who go up a level.
   */
  private void writeTeamReport(String[][] ageing)
  {
    // The same name base as the other result files, with .html.
    String path = "./results/" + GameUtils.truncateName(team1.name) + "vs"
      + GameUtils.truncateName(team2.name) + ".html";
    boolean done = false;
    // Retries until the file is written or the dialog gives 1.
    while (!done)
    {
      try
      {
        java.io.FileWriter out = new java.io.FileWriter(path);
        for (int i = 1; i <= 2; i++)
        {
          java.io.StringWriter text = new java.io.StringWriter();
          java.io.BufferedWriter w = new java.io.BufferedWriter(text);
          // The template and the team's roster page, found again through Team.tag, are opened anew
          // for each team.
          BufferedReader template = new BufferedReader(new FileReader("templates/report.html"));
          BufferedReader roster = new BufferedReader(new FileReader(teamOf(i).tag));
          new HtmlReportWriter().writeReport(template, w, teamOf(i), roster, ageing[i - 1], false);
          template.close();
          roster.close();
          w.flush();
          // one page: the first report goes on without its roster page's closing tags
          int end = (i == 1) ? text.toString().toUpperCase().lastIndexOf("</BODY>") : -1;
          // The first team's report is cut at its last closing body tag, so the second report
          // continues the same page.
          out.write(end >= 0 ? text.toString().substring(0, end) : text.toString());
        }
        // done is set only after both reports were written and the file closed.
        out.close();
        done = true;
      }
      catch (IOException e)
      {
        // as the other result files: No gives up, Retry or closing tries again
        done = GameUtils.showRetryDialog(board, "Retry?", "Error writing .html file:\n\n" + e) == 1;
      }
    }
  }

  // ----- options, looks and help

  void saveOptions()
  {
    // Hands the board and this Game to GameUtils.saveOptions.
    GameUtils.saveOptions(board, this);
  }

  void showHelp()
  {
    // Opens the help page from the working directory in a dialog.
    new HelpDialog(this, "Help", "./help.html").setVisible(true);
  }
}
