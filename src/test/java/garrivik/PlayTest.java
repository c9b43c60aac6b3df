/*
 * Drives Game through the fixture's input helpers and checks the board, the stage, the current
 * team and the re-roll tracker after each step. Dice are seeded before each action with the faces
 * the rolls will read in order, so every outcome is fixed. Where d8 and d6 rolls mix, the sides
 * array given to dice() sets the die of each face in turn: {8,6,8} reads a d8, then a d6, then a
 * d8. kick() and runPastHisSquares() are shared sequences that tests call after placing players
 * with put().
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Set-up, kick-off and the loose ball; moving, re-rolls and the turns, as Game joins them. */
class PlayTest extends GameFixture
{
	/** Both coaches end their set-up; the kicking coach clicks target with the dice seeded. */
	void kick(int x,int y,int[] sides,int... faces) throws Exception
	{
		// The first click ends the first coach's set-up and the second ends the other's.
		// setUpThenKickScattersAndBounces shows a click is refused while the pitch is empty, so
		// players must already be put.
		fire("TEAM_TURN_CLICKED",1,-1);
		fire("TEAM_TURN_CLICKED",1,-1);
		// Checked before the dice are seeded, so a refused set-up fails here rather than as a
		// wrong kick.
		assertEquals(31,g.board.getPhase());
		// faces may be empty, as for the refused kick, where no die is read.
		dice(sides,faces);
		click(x,y);
	}

	@Test
	void setUpThenKickScattersAndBounces() throws Exception
	{
		// a set-up with no player on the pitch is refused
		fire("TEAM_TURN_CLICKED",1,-1);
		// setupTeam stays 1: the refused click did not hand the set-up to the other coach.
		assertEquals(1,g.setupTeam);
		drag(new Point(0,0),new Point(10,7));
		// (10,7) lies in his own half, so the slot takes the dropped square.
		assertEquals(new Point(10,7),g.board.getSlotPoint(1));
		// the other half and the other dugout are refused: back to his dugout
		drag(new Point(1,0),new Point(20,7));
		assertFalse(g.board.isInsideField(g.board.getSlotPoint(2)));
		drag(new Point(0,1),new Point(29,7));
		// Dugout squares are told apart by x below 2.
		assertTrue(g.board.getSlotPoint(3).x<2);
		// 101 is put straight onto the other half, so both halves hold a player before kick() ends
		// the set-ups.
		put(101,20,3);

		// a kick into the kicking team's own half is refused
		kick(5,7,new int[0]);
		// The stage stays KICK, so the coach can click a new target.
		assertEquals(Game.KICK,g.stage);
		// d8 4 (right) by d6 3: (20,7) to (23,7), an empty square: it bounces d8 2 (up)
		dice(new int[] {8,6,8},4,3,2);
		click(20,7);
		// (23,7) moved one square up by the bounce gives (23,6).
		assertEquals(new Point(23,6),g.board.getBallPosition());
		assertEquals(Game.PLAY,g.stage);
		assertEquals(2,g.currentTeam);
		// The tracker value that counts turns reads 1 for team 2, its first turn.
		assertEquals(1,g.rerollTracker.getTeamScore(2));
	}

	@Test
	void kickIsCaughtOrTouchbackAndThrownIn() throws Exception
	{
		put(1,10,7);
		// 101 stands where d8 4 by d6 3 from (20,7) lands the ball, and the third face, a 6, is
		// read as his catch.
		put(101,23,7);
		kick(20,7,new int[] {8,6,6},4,3,6);
		assertEquals(101,g.board.getBallCarrierId());
		assertEquals(Game.PLAY,g.stage);

		// to the kicking half: the receiving coach gives the ball to his player
		edt(() -> g.startDrive(1));
		put(1,10,7);
		put(101,20,7);
		// Only two faces are seeded, because the touchback stops the play before any bounce die is
		// read.
		kick(16,7,new int[] {8,6},8,3);
		assertEquals(Game.TOUCHBACK,g.stage);
		// In TOUCHBACK, the SELECTED_PLAYER event with id 101 names the player who gets the ball.
		fire("SELECTED_PLAYER",-1,101);
		assertEquals(101,g.board.getBallCarrierId());
		assertEquals(Game.PLAY,g.stage);

		// out at (20,0): thrown in straight (d6 3) 2d6 = 4 squares to (20,3), where it bounces down
		edt(() -> g.board.moveBallSilently(new Point(20,0)));
		// Sides 6,6,6,8: a d6 for the direction, two d6 for the distance (2+2), then the d8 6 of
		// the bounce, which moves the ball from (20,3) to (20,4).
		dice(new int[] {6,6,6,8},3,2,2,6);
		// Direction 2 is up, as in the first kick's bounce, so from row 0 the ball leaves the
		// pitch and the throw-in follows.
		edt(() -> g.board.moveBallInDirection(2));
		assertEquals(new Point(20,4),g.board.getBallPosition());
	}

	/**
	 * id runs along his row from x 5 to 13: MA 6, then two going-for-it squares (2+), the second onto
	 * the ball if it lies there (pick-up 3+); then the coach clicks the next square with the mouse.
	 */
	void runPastHisSquares(int id) throws Exception
	{
		Point at=slot(id);
		select(id);
		// Six clicks use MA 6 from x 5 to 11, with no roll.
		for(int x=6;x<=11;x++)
			click(x,at.y);
		assertEquals(new Point(11,at.y),slot(id));
		// 2 and 2 pass the two going-for-it squares; the 3 is read only when the ball lies on x
		// 13.
		d6(2,2,3);
		click(12,at.y);
		click(13,at.y);
		assertEquals(new Point(13,at.y),slot(id));
		// The last square goes through hover and a mouse release, the path a coach's mouse takes,
		// rather than click.
		edt(() -> {
			hover(new Point(14,at.y));
			g.board.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED,new Point(14,at.y)));
		});
		assertEquals(new Point(13,at.y),slot(id));
	}

	@Test
	void moveGoesForItAndPicksUp() throws Exception
	{
		// 7 runs along row 8 and 6 along row 7, where the ball lies at (13,7), so only 6 can pick
		// it up.
		put(7,5,8);
		put(6,5,7);
		edt(() -> {
			g.startTurn(1);
			g.board.moveBallSilently(new Point(13,7));
		});
		// 7's squares are used up: his action is over, and the click on an empty square selects nobody
		runPastHisSquares(7);
		assertEquals(-1,g.board.getHoveredPlayer());
		// 6 picks up the ball with his last square: a further square is refused, but he may still pass
		runPastHisSquares(6);
		assertEquals(6,g.board.getBallCarrierId());
		assertTrue(HandicapTest.logText(g).contains("cannot move any further"));
		press("Pass");
		// Two 6s are seeded for the throw and the catch at (13,8), where 7 stopped.
		d6(6,6);
		click(13,8);
		assertEquals(7,g.board.getBallCarrierId());
	}

	@Test
	void dodgesRerollOnceThenTurnover() throws Exception
	{
		// 101 at (6,6) is next to 1 at (5,7), 2 at (7,7) and 3 at (7,5), so each of them needs a
		// dodge to move away.
		put(101,6,6);
		put(1,5,7);
		put(2,7,7);
		put(3,7,5);
		edt(() -> g.startTurn(1));
		// dodge 3+ passes; dodge failed, re-rolled 4; dodge failed, no second re-roll: armour 1+1 holds
		d6(3,1,4,1,1,1);
		select(1);
		click(4,8);
		assertEquals(new Point(4,8),g.board.getSlotPoint(1));
		// Clearing the selection ends 1's action, so the next select starts another player.
		edt(() -> g.board.clearSelection());

		select(2);
		click(8,8);
		fire("TEAM_REROLL_CLICKED",1,-1);
		// The team re-roll used on 2's dodge takes team 1 from 3 re-rolls to 2.
		assertEquals(2,g.rerollTracker.getTeamRerolls(1));
		assertEquals(4,g.board.getPlayerStatus(2));
		edt(() -> g.board.clearSelection());

		select(3);
		click(8,4);
		assertEquals(1,g.board.getPlayerStatus(3));
		// The third failed dodge finds the re-roll already used this turn, so it is a turnover and
		// team 2 is current; the later re-roll click leaves the count at 2.
		assertEquals(2,g.currentTeam);
		fire("TEAM_REROLL_CLICKED",1,-1);
		assertEquals(2,g.rerollTracker.getTeamRerolls(1));
	}

	@Test
	void turnsChangeThenHalfTime() throws Exception
	{
		edt(() -> g.startTurn(2));
		// Both per-turn flags are set, so the first turn click can be seen to reset them.
		g.proUsed=true;
		g.turnState.rerolled=true;
		fire("TEAM_TURN_CLICKED",1,-1);
		assertEquals(1,g.currentTeam);
		assertFalse(g.proUsed);
		assertFalse(g.turnState.rerolled);
		// Together with the first click, 15 turn ends bring team 1's counter to 8 while the label
		// still reads 1st Half; the 16th starts the second half with the counter reset, a new
		// set-up and team 2 kicking.
		for(int i=0;i<14;i++)
			fire("TEAM_TURN_CLICKED",1,-1);
		assertEquals(8,g.rerollTracker.getTeamScore(1));
		assertEquals("1st Half",g.rerollTracker.getHalfLabel());
		fire("TEAM_TURN_CLICKED",1,-1);
		assertEquals("2nd Half",g.rerollTracker.getHalfLabel());
		assertEquals(0,g.rerollTracker.getTeamScore(1));
		assertEquals(Game.SET_UP,g.stage);
		assertEquals(2,g.kickingTeam);
	}
}
