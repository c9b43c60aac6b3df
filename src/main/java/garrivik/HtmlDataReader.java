/*
 * Reads a team roster from a stream of HTML tags and text chunks: acceptsName gathers each piece
 * of text, and acceptsGame is called for each tag and decides what the text just read belongs to.
 * A single state machine drives this. It handles the page title and a race line, then the first
 * table row, whose labels map columns to field codes. The next sixteen rows become players, and
 * later cells pair team labels with their values. Images after a "Team Pictures" heading become
 * portraits. The result is read with getTeam.
 */
package garrivik;

import java.util.ArrayList;
import java.util.List;

public class HtmlDataReader extends Checker
{
  /**
   * Case-insensitive prefix tested on text seen before the first table; whatever follows it in the
   * same chunk becomes the race name.
   */
  private final static String RACE_PREFIX = "Race: ";
  /**
   * States of the machine in acceptsGame; STATE_TEAM_PICTURES is the state that waits for the
   * value cell after a team label, while the picture states begin at STATE_PICTURE_TABLE.
   */
  private final static int STATE_START = 0;
  private final static int STATE_TABLE = 1;
  private final static int STATE_ROW_OPEN = 2;
  private final static int STATE_ROW_DATA = 3;
  private final static int STATE_ROW_SKIP = 4;
  private final static int STATE_TEAM_PICTURES = 5;
  private final static int STATE_PICTURE_TABLE = 10;
  private final static int STATE_PICTURE_ROW = 11;
  private final static int STATE_PICTURE_IMG = 12;
  private final static int STATE_PICTURE_IMG_LOOP = 13;
  private final static int STATE_TITLE = 20;
  private final static int STATE_DONE = 100;

  /**
   * Player-only field codes for setPlayerField; codes 11 to 15 come from TypeList, so the two sets
   * share one numbering without clashing. NO_COLUMN means both "no cell yet in this row" and
   * "unknown header".
   */
  private final static int NO_COLUMN = -1;
  private final static int COLUMN_NUMBER = 0;
  private final static int COLUMN_NAME = 1;
  private final static int COLUMN_POSITION = 2;
  private final static int COLUMN_MA = 3;
  private final static int COLUMN_ST = 4;
  private final static int COLUMN_AG = 5;
  private final static int COLUMN_AV = 6;
  private final static int COLUMN_SKILLS = 7;
  private final static int COLUMN_COMP = 8;
  private final static int COLUMN_TD = 9;
  private final static int COLUMN_INT = 10;

  /**
   * Text gathered by acceptsName since the last clearText; each cell tag consumes the text of the
   * cell before it.
   */
  private String text = "";
  /**
   * Index of the cell whose text is pending; set to -1 at each row tag so the text before a row's
   * first cell is dropped.
   */
  private int column;
  /**
   * Data-row counter in the roster table (0 to 16), later reused as the picture slot index.
   */
  private int rowIndex;
  private int state = STATE_START;
  /**
   * Team field code found in a label cell, held until the next cell boundary supplies its value.
   */
  private int teamField = NO_COLUMN;

  private List playerHeaders = new ArrayList();
  private List teamHeaders = new ArrayList();
  private Team team = new Team();
  private Player currentPlayer = null;
  /**
   * Field code for each column of the first table row; the list index is the column position used
   * for the data rows.
   */
  private TypeList headerTypes = new TypeList();


  /**
   * Returns a new TypeList holding sixteen codes: the team field codes plus the shared INJ, CAS,
   * MVP, SPP and COST codes.
   */
  private TypeList buildHeaderTypes()
  {
    TypeList list = new TypeList();
    list.addType(TypeList.TEAM_NAME);
    list.addType(TypeList.TEAM_RACE);
    list.addType(TypeList.TEAM_RATING);
    list.addType(TypeList.TEAM_TREASURY);
    list.addType(TypeList.TEAM_REROLLS);
    list.addType(TypeList.TEAM_FAN_FACTOR);
    list.addType(TypeList.TEAM_COACHES);
    list.addType(TypeList.TEAM_CHEERLEADERS);
    list.addType(TypeList.COLUMN_INJ);
    list.addType(TypeList.TEAM_APOTHECARY);
    list.addType(TypeList.TEAM_SPECIALIST);
    list.addType(TypeList.TEAM_COACH);
    list.addType(TypeList.COLUMN_CAS);
    list.addType(TypeList.COLUMN_MVP);
    list.addType(TypeList.COLUMN_SPP);
    list.addType(TypeList.COLUMN_COST);

    return list;
  }

  /**
   * Alternate spellings map to one code (for example "IJ" and "INJ"), and lookups ignore case, so
   * "name" and "NAME" hit the same entry.
   */
  public HtmlDataReader()
  {
    addPlayerHeader("#", COLUMN_NUMBER);
    addPlayerHeader("Name", COLUMN_NAME);
    addPlayerHeader("Player Name", COLUMN_NAME);
    addPlayerHeader("Player's Name", COLUMN_NAME);
    addPlayerHeader("Position", COLUMN_POSITION);
    addPlayerHeader("MA", COLUMN_MA);
    addPlayerHeader("ST", COLUMN_ST);
    addPlayerHeader("AG", COLUMN_AG);
    addPlayerHeader("AV", COLUMN_AV);
    addPlayerHeader("Player Skills", COLUMN_SKILLS);
    addPlayerHeader("Skills", COLUMN_SKILLS);
    addPlayerHeader("INJ", TypeList.COLUMN_INJ);
    addPlayerHeader("IJ", TypeList.COLUMN_INJ);
    addPlayerHeader("COMP", COLUMN_COMP);
    addPlayerHeader("CP", COLUMN_COMP);
    addPlayerHeader("TD", COLUMN_TD);
    addPlayerHeader("IN", COLUMN_INT);
    addPlayerHeader("INT", COLUMN_INT);
    addPlayerHeader("CS", TypeList.COLUMN_CAS);
    addPlayerHeader("CAS", TypeList.COLUMN_CAS);
    addPlayerHeader("MVP", TypeList.COLUMN_MVP);
    addPlayerHeader("VP", TypeList.COLUMN_MVP);
    addPlayerHeader("SPP", TypeList.COLUMN_SPP);
    addPlayerHeader("SP", TypeList.COLUMN_SPP);
    addPlayerHeader("Cost", TypeList.COLUMN_COST);
    addPlayerHeader("VALUE", TypeList.COLUMN_COST);

    // Team labels are only looked for in cells after the sixteen roster rows; "Team" and "Team
    // Name" both set the team name, replacing one taken from the page title.
    addTeamHeader("Team Name", TypeList.TEAM_NAME);
    addTeamHeader("Team", TypeList.TEAM_NAME);
    addTeamHeader("Race", TypeList.TEAM_RACE);
    addTeamHeader("Team Rating", TypeList.TEAM_RATING);
    addTeamHeader("Rating", TypeList.TEAM_RATING);
    addTeamHeader("Treasury", TypeList.TEAM_TREASURY);
    addTeamHeader("Rerolls", TypeList.TEAM_REROLLS);
    addTeamHeader("Re-rolls", TypeList.TEAM_REROLLS);
    addTeamHeader("FanFactor", TypeList.TEAM_FAN_FACTOR);
    addTeamHeader("Fan Factor", TypeList.TEAM_FAN_FACTOR);
    addTeamHeader("Ass. Coaches", TypeList.TEAM_COACHES);
    addTeamHeader("Assistant Coaches", TypeList.TEAM_COACHES);
    addTeamHeader("Coaches", TypeList.TEAM_COACHES);
    addTeamHeader("Cheerleaders", TypeList.TEAM_CHEERLEADERS);
    addTeamHeader("Apoth", TypeList.TEAM_APOTHECARY);
    addTeamHeader("Apothecary", TypeList.TEAM_APOTHECARY);
    addTeamHeader("Wizard", TypeList.TEAM_SPECIALIST);
    addTeamHeader("Team Wizard", TypeList.TEAM_SPECIALIST);
    addTeamHeader("Master Chef", TypeList.TEAM_SPECIALIST);
    addTeamHeader("Runesmith", TypeList.TEAM_SPECIALIST);
    addTeamHeader("Alchemist", TypeList.TEAM_SPECIALIST);
    addTeamHeader("Coach", TypeList.TEAM_COACH);
  }
 
  private void addPlayerHeader(String name, int col)
  {
    playerHeaders.add(new Header(name, col));
  }

  // registers the header both with and without a trailing colon
  private void addTeamHeader(String name, int col)
  {
    teamHeaders.add(new Header(name, col));
    teamHeaders.add(new Header(name + ":", col));
  }

  /**
   * Linear, case-insensitive search where the first matching label wins; an unrecognized label
   * gives NO_COLUMN, which setPlayerField skips. Example: "cas" returns COLUMN_CAS (11).
   */
  private int findPlayerColumn(String name)
  {
    for (int i = 0; i < playerHeaders.size(); i++)
    {
      Header h = (Header)playerHeaders.get(i);
      if (name.equalsIgnoreCase(h.name))
      {
        return h.column;
      }
    }

    return NO_COLUMN;
  }

  /**
   * Same search over team labels; NO_COLUMN here means the cell is not a label, so the ROW_SKIP
   * state keeps scanning.
   */
  private int findTeamColumn(String name)
  {
    for (int i = 0; i < teamHeaders.size(); i++)
    {
      Header h = (Header)teamHeaders.get(i);
      if (name.equalsIgnoreCase(h.name))
      {
        return h.column;
      }
    }

    return NO_COLUMN;
  }

  /**
   * When parsing starts all we look for is the table and title tags;
   */
  public boolean acceptsGame(Tag t)
  {
    // Called once per tag, after acceptsName has delivered the text that came before it. Returns
    // true while reading, false on a /TABLE inside the roster and on every tag once reading is
    // done.
    boolean ok = true;
    switch(state)
    {
    case STATE_START:
      // Example: text "Race: Orc" sets raceName to "Orc"; a chunk of exactly "Race: " fails the
      // length test and is ignored.
      if (text.length() > RACE_PREFIX.length() &&
          text.substring(0, RACE_PREFIX.length()).equalsIgnoreCase(RACE_PREFIX))
      {
        team.raceName = text.substring(RACE_PREFIX.length());
      }
      clearText();
      // The title text is gathered in STATE_TITLE and becomes the team name at /TITLE.
      if (t.name.equalsIgnoreCase("TITLE"))
      {
        state = STATE_TITLE;
      }
      if (t.name.equalsIgnoreCase("TABLE")) //Found player section
      {
        state = STATE_TABLE;
      }
      break;
    case STATE_TABLE:
      clearText();
      // The first TR starts the header row; text between TABLE and TR is discarded.
      if (t.name.equalsIgnoreCase("TR")) 
      {
        column = NO_COLUMN;
        state = STATE_ROW_OPEN;
      }
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        ok = false;                                    
      }
      break;
    case STATE_ROW_OPEN:
      if (t.name.equalsIgnoreCase("TR") ||
          t.name.equalsIgnoreCase("TD") ||
          t.name.equalsIgnoreCase("TH"))
      {
        // Each cell tag records the label of the cell just closed. Example: TR, TH "#", TH "Name",
        // TR adds nothing at the first TH (column -1), COLUMN_NUMBER at the second, COLUMN_NAME at
        // the closing TR.
        if (column >= 0)
        {
          headerTypes.addType(findPlayerColumn(text));
        }
        column++;
        clearText();
        // The next TR ends the header row and opens the first data row, with a fresh Player to
        // fill.
        if (t.name.equalsIgnoreCase("TR")) //Header section
        {
          column = NO_COLUMN;
          rowIndex = 0;
          currentPlayer = new Player();
          state = STATE_ROW_DATA;
        }
      }
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        ok = false;
      }
      break;
    case STATE_ROW_DATA:
      if (t.name.equalsIgnoreCase("TR") ||
          t.name.equalsIgnoreCase("TD") ||
          t.name.equalsIgnoreCase("TH"))
      {
        // Same one-behind scheme as the header row: the text before this tag belongs to cell
        // column, and cells beyond the number of headers are ignored.
        if (column >= 0 && column < headerTypes.types.size())
        {
          int type = ((Integer)headerTypes.types.get(column)).intValue();
          setPlayerField(currentPlayer, type, text);
        }
        column++;
        clearText();
        if (t.name.equalsIgnoreCase("TR")) // Player end section
        {
          // Incomplete rows are dropped but still advance rowIndex, so rosterRow keeps the table
          // position. A player in the third data row gets rosterRow 2 even if an earlier row was
          // blank.
          if (isPlayerComplete(currentPlayer))
          {
            currentPlayer.rosterRow = rowIndex;
            team.players.add(currentPlayer);
          }
          rowIndex++;
          // Only sixteen data rows (rowIndex 0 to 15) are read; after the sixteenth, the rest of
          // the table is scanned for team labels.
          if (rowIndex < 16)
          {
            column = NO_COLUMN;
            currentPlayer = new Player();
          }
          else
          {
            state = STATE_ROW_SKIP;
          }
        }
      }

      // A /TABLE here returns false and leaves the state unchanged.
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        ok = false;
      }
      break;
    case STATE_ROW_SKIP:
      if (t.name.equalsIgnoreCase("TR") || 
          t.name.equalsIgnoreCase("TD") || 
          t.name.equalsIgnoreCase("TH") ||
          t.name.equalsIgnoreCase("/TABLE"))
      {
        // This local teamField hides the field of the same name; only a match is copied into
        // this.teamField.
        int teamField = findTeamColumn(text);
        if (teamField != NO_COLUMN)
        {
          this.teamField = teamField;
          state = STATE_TEAM_PICTURES;
        }
        clearText();
      }

      // The end of the table holding team data moves on to looking for the picture heading.
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        state = STATE_PICTURE_TABLE;
      }
      break;
    case STATE_TEAM_PICTURES:
      if (t.name.equalsIgnoreCase("TR") || t.name.equalsIgnoreCase("TD") ||
      t.name.equalsIgnoreCase("TH") ||
          t.name.equalsIgnoreCase("/TABLE"))
      {
        // The text read since the label cell is the value. Example: "Treasury:" then "$120,000"
        // sets treasury to 120000. Control then returns to ROW_SKIP for the next label.
        setTeamField(team, teamField, text);
        state = STATE_ROW_SKIP;
        clearText();
      }
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        state = STATE_PICTURE_TABLE;
      }
      break;
    case STATE_PICTURE_TABLE:
      // Text before each tag is compared with the heading, ignoring case; anything else is thrown
      // away.
      if (!text.equalsIgnoreCase("Team Pictures"))
      {
        clearText();
        break;
      }
      // falls through on the "Team Pictures" heading, which may come before a tag of its own
      state = STATE_PICTURE_ROW;
    case STATE_PICTURE_ROW:
      clearText();
      // A TABLE starts counting picture cells from -1, so the first TD makes slot 0. The tag then
      // falls into the PICTURE_IMG code below with no further effect.
      if (t.name.equalsIgnoreCase("TABLE"))
      {
        rowIndex = -1;
        state = STATE_PICTURE_IMG;
      }
      // An IMG with no enclosing table starts the run of consecutive images, the first going to
      // row 0.
      if (t.name.equalsIgnoreCase("IMG"))
      {
        setPictureSource(team, 0, t);
        state = STATE_PICTURE_IMG_LOOP;
        rowIndex = 1;
        break;
      }
      // falls through
    case STATE_PICTURE_IMG:
      clearText();
      // Each TD or TH moves to the next picture slot, and an IMG goes to the current slot; slot
      // 16, the seventeenth cell, sets the team description instead.
      if (t.name.equalsIgnoreCase("TD") || t.name.equalsIgnoreCase("TH"))
      {
        rowIndex++;
      }
      if (t.name.equalsIgnoreCase("IMG"))
      {
        setPictureSource(team, rowIndex, t);
      }
      if (t.name.equalsIgnoreCase("/TABLE"))
      {
        state = STATE_DONE;
      }
      break;
    case STATE_PICTURE_IMG_LOOP:
      clearText();
      // Images after the first are assigned to rows 1 to 15 in order; once row 15 is set, reading
      // ends.
      if (t.name.equalsIgnoreCase("IMG"))
      {
        setPictureSource(team, rowIndex, t);
        rowIndex++;
        if (rowIndex >= 16)
        {
          state = STATE_DONE;
        }
      }
      break;
    case STATE_TITLE:
      // The title text, joined with spaces by acceptsName, becomes the team name; a team-name cell
      // read later overwrites it.
      if (t.name.equalsIgnoreCase("/TITLE"))
      {
        team.name = text;
        state = STATE_START;
        clearText();
      }
      break;
    case STATE_DONE:
      // Once done, every further tag returns false; the empty default is reached only by
      // fall-through and does nothing.
      ok = false;
      clearText();
    default:
    }

    return ok;
  }

  /**
   * Joins successive chunks with a single space, so "Team" then "Name:" gives "Team Name:", which
   * findTeamColumn matches. Always returns true.
   */
  public boolean acceptsName(String s)
  {
    if (text.length() > 0)
    {
      text += " " + s;
    }
    else
    {
      text = s;
    }
    return true;
  }

  public Team getTeam()
  {
    return team;
  } 

  private void clearText()
  {
    text = "";
  }

  /**
   * Numeric fields go through parseIntSafe, so blank or non-numeric cells become 0, which
   * isPlayerComplete rejects for #, MA, ST, AG and AV. A cell holding a single space counts as
   * empty. Unknown codes are printed, not thrown.
   */
  private void setPlayerField(Player p, int field, String value)
  {
    if (value.equals(" "))
    {
      value = "";
    }

    switch (field)
    {
    case NO_COLUMN:
      break;
    case COLUMN_NUMBER:
      p.id = parseIntSafe(value);
      break;
    case COLUMN_NAME:
      p.name = value;
      break;
    case COLUMN_POSITION:
      p.role = value;
      break;
    case COLUMN_MA:
      p.movement = parseIntSafe(value);
      break;
    case COLUMN_ST:
      p.strength = parseIntSafe(value);
      break;
    case COLUMN_AG:
      p.agility = parseIntSafe(value);
      p.rosterAgility = p.agility;
      break;
    case COLUMN_AV:
      p.armour = parseIntSafe(value);
      break;
    case COLUMN_SKILLS:
      p.skillText = value;
      break;
    case COLUMN_COMP:
      p.completions = parseIntSafe(value);
      break;
    case COLUMN_TD:
      p.touchdowns = parseIntSafe(value);
      break;
    case COLUMN_INT:
      p.interceptions = parseIntSafe(value);
      break;
    case TypeList.COLUMN_CAS:
      p.casualties = parseIntSafe(value);
      break;
    case TypeList.COLUMN_MVP:
      p.mvps = parseIntSafe(value);
      break;
    case TypeList.COLUMN_SPP:
      p.spp = parseIntSafe(value);
      break;
    case TypeList.COLUMN_INJ:
      p.rosterInjuries = value;
      break;
    case TypeList.COLUMN_COST:
      p.value = value;
      break;
    default:
      System.out.println("BBHTMLDataReader: Unhandled Player Data Type: " +
                         field);
    }
  }

  /**
   * Team counterpart of setPlayerField: treasury goes through parseGold and apothecary through
   * parseYesNo. Codes with no case, including NO_COLUMN, are ignored without a message.
   */
  private void setTeamField(Team t, int field, String value)
  {
    switch (field)
    {
    case TypeList.TEAM_NAME:
      t.name = value;
      break;
    case TypeList.TEAM_RACE:
      t.race = value;
      break;
    case TypeList.TEAM_RATING:
      t.teamRating = parseIntSafe(value);
      break;
    case TypeList.TEAM_TREASURY:
      t.treasury = parseGold(value);
      break;
    case TypeList.TEAM_REROLLS:
      t.rerolls = parseIntSafe(value);
      break;
    case TypeList.TEAM_FAN_FACTOR:
      t.fanFactor = parseIntSafe(value);
      break;
    case TypeList.TEAM_COACHES:
      t.assistantCoaches = parseIntSafe(value);
      break;
    case TypeList.TEAM_CHEERLEADERS:
      t.cheerleaderCount = parseIntSafe(value);
      break;
    case TypeList.TEAM_APOTHECARY:
      t.apothecaries = parseYesNo(value);
      break;
    case TypeList.TEAM_SPECIALIST:
      t.specialist = value;
      break;
    case TypeList.TEAM_COACH:
      t.coach = value;
      break;
    }
  }

  /**
   * Gives 0 for any text Integer.parseInt rejects, such as empty text, surrounding spaces,
   * decimals or values beyond int range.
   */
  private int parseIntSafe(String value)
  {
    int i = 0;
    try
    {
      i = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
    }
    return i;
  }

  /**
   * "Yes" gives 1 and "No" gives 0, ignoring case; other text is read as a number, so "2" gives 2
   * and "maybe" gives 0.
   */
  private int parseYesNo(String value)
  {
    int i = 0;
    if (value.equalsIgnoreCase("Yes"))
    {
      i = 1;
    }
    else if (!value.equalsIgnoreCase("No"))
    {
      i = parseIntSafe(value);
    }

    return i;
  }

  /**
   * Accepts an optional leading '$' and commas anywhere: "$120,000" gives 120000. Any other
   * character, such as a space or a 'k', makes the whole result 0, and a very long digit string
   * wraps around in int arithmetic.
   */
  private int parseGold(String value)
  {
    int g = 0;
    int i = 0;

    if (value.length() > 0 && value.charAt(i) == '$') { i++; }

    for(; i < value.length(); i++)
    {
      if (value.charAt(i) >= '0' && value.charAt(i) <= '9')
      {
        g = g * 10 + (value.charAt(i) - '0');
      }
      else if (value.charAt(i) == ',')
      {
        // skip thousands separators
      }
      else
      {
        g = 0;
        break;
      }
    }

    return g;
  }

  /**
   * Requires non-empty position and name and positive #, MA, ST, AG and AV, so blank rows and rows
   * with unreadable stats are not added to the team.
   */
  private boolean isPlayerComplete(Player p)
  {
    if (p.role.length() > 0 && p.name.length() > 0 &&
        p.id > 0 && p.movement > 0 && p.strength > 0 &&
        p.agility > 0 && p.armour > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Sets an image's SRC on the player Team.findPlayer returns for that row, or on the team
   * description when the row is 16. Rows from 17 up, a missing SRC or no player found change
   * nothing.
   */
  private void setPictureSource(Team t, int row, Tag tag)
  {
    Player p = null;
    if (row < 16) p = t.findPlayer(row);
    Tag.Attribute src = tag.findAttribute("SRC");

    if (p != null &&
        src != null)
    {
      p.portrait = src.value;
    }
    else if (row == 16 && src != null)
    {
      t.description = src.value;
    }
  }

  /**
   * Pairs one header label with its field code.
   */
  private class Header
  {
    String name;
    int column;

    public Header(String name, int col)
    {
      this.name = name;
      this.column = col;
    }
  }

  /**
   * Its codes 11 to 15 do not collide with the player-only codes 0 to 10; the TEAM_* codes share
   * values 0 to 10 with those but are passed only to setTeamField.
   */
  private class TypeList
  {
    public final static int TYPE_UNKNOWN = -1;
    public final static int TEAM_NAME = 0;
    public final static int TEAM_RACE = 1;
    public final static int TEAM_RATING = 2;
    public final static int TEAM_TREASURY = 3;
    public final static int TEAM_REROLLS = 4;
    public final static int TEAM_FAN_FACTOR = 5;
    public final static int TEAM_COACHES = 6;
    public final static int TEAM_CHEERLEADERS = 7;
    public final static int TEAM_APOTHECARY = 8;
    public final static int TEAM_SPECIALIST = 9;
    public final static int TEAM_COACH = 10;
    public final static int COLUMN_CAS = 11;
    public final static int COLUMN_MVP = 12;
    public final static int COLUMN_SPP = 13;
    public final static int COLUMN_INJ = 14;
    public final static int COLUMN_COST = 15;

    /**
     * Holds boxed Integers in header-column order; acceptsGame casts them back to int.
     */
    public List types = new ArrayList();

    TypeList()
    {
    }

    /**
     * The int is autoboxed to Integer on add.
     */
    public void addType(int type)
    {
      types.add(type);
    }
  }
}
