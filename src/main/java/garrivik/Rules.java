/*
 * Holds shared constants as the implicit public static final fields of an interface. Tables are
 * read by row, then column. In PAY_TABLE a gate of 200 (up to 250, row 7) against a rating of 90
 * (column 0) gives +4, and against a rating of 450 (column 8) gives 0. In bracketModifiers a
 * difference of 60 (up to 75, row 4) with an underdog rating of 180 (column 1) gives one extra
 * MVP. HANDICAP_NAMES is indexed by code, so code 7 reads "BIASED REFEREE".
 */
package garrivik;

import java.awt.Color;
import java.awt.Font;

/**
 * The constants of the game: fonts and colours of the board, the winnings, MVP and rating tables,
 * and the names of the pre-match handicaps.
 */
public interface Rules
{
	/** Only its name is used: the first font family of the team names. */
	Font DEFAULT_FONT = new Font("SansSerif", Font.BOLD, 12);
	/** White debug text on the board. */
	Font smallFont = new Font("Dialog", Font.BOLD, 10);
	/** Team banners, upper case, rotated along the sides of the board. */
	Font BANNER_FONT = new Font("SansSerif", Font.BOLD, 24);
	/** The digit drawn inside a square. */
	Font MARKER_FONT = new Font("SansSerif", Font.BOLD, 14);

	/** Paint and XOR colours of the cursor and square highlight. */
	Color highlightColor = Color.yellow;
	Color xorColor = Color.black;
	/**
	 * These two names refer to the same Color objects as highlightColor and xorColor, so either
	 * pair paints the same.
	 */
	Color HIGHLIGHT_FILL = highlightColor;
	Color HIGHLIGHT_EDGE = xorColor;

	/** Square overlays 0 to 4, drawn at half alpha. */
	Color moveColor = Color.green;
	/**
	 * A square overlay's index picks one of these five colours, which are drawn at half alpha.
	 */
	Color attackColor = Color.red;
	Color passColor = Color.blue;
	Color handoffColor = Color.cyan;
	Color cancelColor = Color.gray;

	/** The pass bands 0 quick, 1 short, 2 long, 3 bomb. */
	Color QUICK_PASS_COLOR = Color.green;
	/**
	 * A band number from 0 to 3 picks the matching colour from these four.
	 */
	Color SHORT_PASS_COLOR = Color.yellow;
	Color LONG_PASS_COLOR = Color.orange;
	Color BOMB_PASS_COLOR = Color.red;

	/**
	 * Winnings modifier added to a d6, in 10k: [gate bracket][rating tier]. Gate brackets are
	 * touchdown totals up to 15, 30, 45, 60, 75, 100, 150, 250 and above; rating tiers up to 99,
	 * 125, 150, 175, 200, 250, 300, 400 and above.
	 */
	int[][] PAY_TABLE = {
		{ 0, 0, 0, 0,-1,-1,-2,-2,-3},
		{ 1, 1, 0, 0, 0,-1,-1,-2,-2},
		{ 1, 1, 1, 0, 0, 0,-1,-1,-2},
		{ 2, 1, 1, 1, 0, 0, 0,-1,-1},
		{ 2, 2, 1, 1, 1, 0, 0, 0,-1},
		{ 3, 2, 2, 1, 1, 1, 0, 0, 0},
		{ 3, 3, 2, 2, 1, 1, 1, 0, 0},
		{ 4, 3, 3, 2, 2, 1, 1, 1, 0},
		{ 4, 4, 3, 3, 2, 2, 1, 1, 1}};

	/**
	 * Alternate winnings modifier: [gate bracket in steps of 20, above 160 last][rating tier up to
	 * 99, then steps of 25 to 300, then above]. Negative values are clamped unless allowed.
	 */
	int[][] ratingModifiers = {
		{ 0, 0, 0,-1,-1,-1,-2,-2,-2,-3},
		{ 1, 0, 0, 0,-1,-1,-1,-2,-2,-2},
		{ 1, 1, 0, 0, 0,-1,-1,-1,-2,-2},
		{ 2, 1, 1, 0, 0, 0,-1,-1,-1,-2},
		{ 2, 2, 1, 1, 0, 0, 0,-1,-1,-1},
		{ 3, 2, 2, 1, 1, 0, 0, 0,-1,-1},
		{ 3, 3, 2, 2, 1, 1, 0, 0, 0,-1},
		{ 4, 3, 3, 2, 2, 1, 1, 0, 0, 0},
		{ 4, 4, 3, 3, 2, 2, 1, 1, 0, 0}};

	/**
	 * Extra MVPs for the underdog: [rating difference up to 10, 20, 30, 50, 75, 100, 150, 200,
	 * above][its rating up to 150, 200, 300, above].
	 */
	int[][] bracketModifiers = {
		{0, 0, 0, 0},
		{1, 0, 0, 0},
		{1, 1, 0, 0},
		{1, 1, 1, 0},
		{2, 1, 1, 1},
		{2, 2, 1, 1},
		{3, 2, 2, 1},
		{3, 3, 2, 2},
		{4, 3, 3, 2}};

	/**
	 * The handicaps, each at the code game.recordEvent passes for it, in the order of the dice
	 * table. Index 0 is never accepted from the table (an empty result slot holds 0).
	 */
	String[] HANDICAP_NAMES = {
		"", "EXTRA TRAINING", "", "UNDER SCRUTINY", "BAD PRESS",
		"BAD HABITS", "RUNNING LATE", "BIASED REFEREE", "GREASED SHOES", "ILLEGAL DRUGS",
		"MORLEY'S REVENGE", "SMELLING SALTS", "SPONSORSHIP DEAL", "PALMED COIN", "APPEARANCE FEE",
		"TEAM ANTHEM", "DOOM & GLOOM", "IT WASN'T ME", "NEWS FEATURE", "BRIBE THE REF",
		"MICKEY FINN", "STILETTO", "DUH, WHERE AM I", "ASSASIN", "BRIBE THE REF 2",
		"KNUCKLEDUSTERS", "VIRUS", "THAT BABE'S GOT TALENT!", "IRON MAN", "BUZZING!"};
}
