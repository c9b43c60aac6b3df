/*
 * Drives whole actions through GameFixture as a coach would: `put` places players, a turn is
 * started, an action selected, d6 faces fixed and the target square clicked. Board, stats, turn
 * owner and stage are then read back. This covers how Game joins a pass with its catch,
 * interception and fumble, a hand-off, a touchdown with the kick-off after it, and throw team-mate
 * with its scatters.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** Pass, interception, fumble, hand-off, throw team-mate and the touchdown, as Game joins them. */
class PassTest extends GameFixture
{
	@Test
	void accuratePassIsCaughtAndCounted() throws Exception
	{
		// quick up to 3 squares, short to 7, long to 10, a bomb to 13, then out of range
		Point a=new Point(10,7);
		// Every range is measured along row 7 from (10,7), at 3, 6, 10, 13 and 15 squares.
		int[] bands={g.board.getRangeBand(a,new Point(13,7)),g.board.getRangeBand(a,new Point(16,7)),
			g.board.getRangeBand(a,new Point(20,7)),g.board.getRangeBand(a,new Point(23,7)),
			g.board.getRangeBand(a,new Point(25,7))};
		// Beyond a bomb the band is -3.
		assertArrayEquals(new int[] {0,1,2,3,-3},bands);

		put(3,10,7);
		put(4,16,7);
		turn(1,3);
		select(3,"Pass");
		// Selecting Pass puts the board in phase 6; after one pass a second Pass leaves it in
		// phase 3.
		assertEquals(6,g.board.getPhase());
		// a short pass 4+ (AG 3), the catch 4+
		d6(4,4);
		click(16,7);
		assertEquals(4,g.board.getBallCarrierId());
		assertEquals(1,player(3).gameCompletions);
		// The pass counts its 6 squares of passing.
		assertEquals(6,player(3).gamePassing);
		assertEquals(1,g.currentTeam);
		// one pass a turn
		select(4,"Pass");
		assertEquals(3,g.board.getPhase());
	}

	@Test
	void passInterceptedOrFumbled() throws Exception
	{
		// 101 stands under the ball's path: 6+ (AG 3 - 2) intercepts, a turnover
		put(3,10,7);
		put(101,13,7);
		put(4,16,7);
		turn(1,3);
		select(3,"Pass");
		d6(6);
		click(16,7);
		assertEquals(101,g.board.getBallCarrierId());
		assertEquals(1,player(101).gameInterceptions);
		assertEquals(2,g.currentTeam);

		// 101 passes: a 1 fumbles (no re-roll left), the ball bounces right (d8 4), a turnover
		g.turnState.rerolled=true;
		select(101,"Pass");
		dice(new int[] {6,8},1,4);
		click(13,10);
		// From the thrower at (13,7), d8 4 moves the ball one square east, to (14,7).
		assertEquals(new Point(14,7),g.board.getBallPosition());
		assertEquals(-1,g.board.getBallCarrierId());
		assertEquals(1,g.currentTeam);
	}

	@Test
	void handOffThenRunInToScore() throws Exception
	{
		put(3,25,7);
		put(4,26,7);
		turn(1,3);
		select(3,"Hand-off");
		assertEquals(7,g.board.getPhase());
		// the catch 3+ (AG 3, +1)
		d6(3);
		click(26,7);
		assertEquals(4,g.board.getBallCarrierId());
		assertEquals(1,g.currentTeam);
		select(4,"Hand-off");
		assertEquals(3,g.board.getPhase());

		// into the end zone at column 27: the score, the scorer's TD, then the griffins kick off
		click(27,7);
		// Flushes the queue so the touchdown handling queued after the click has run.
		edt(() -> {});
		assertEquals(1,g.rerollTracker.getRerollCount(1));
		assertEquals(1,g.team1.score);
		assertEquals(1,player(4).gameTouchdowns);
		assertEquals(1,player(4).gameRushing);
		assertEquals(Game.SET_UP,g.stage);
		assertEquals(1,g.kickingTeam);
		assertFalse(g.board.isInsideField(g.board.getSlotPoint(4)));

		// a touchdown in the 8th turn of both teams: half time, the maulers kick off
		put(4,26,7);
		turn(1,4);
		edt(() -> {
			g.rerollTracker.setTeamScore(1,8);
			g.rerollTracker.setTeamScore(2,8);
		});
		select(4,"Move");
		click(27,7);
		edt(() -> {});
		assertEquals(2,g.team1.score);
		assertEquals("2nd Half",g.rerollTracker.getHalfLabel());
		assertEquals(2,g.kickingTeam);
	}

	@Test
	void throwTeamMateEatenOrThrown() throws Exception
	{
		// the always hungry troll: 1 fails, then 1 eats the team-mate
		put(112,20,7);
		put(103,21,7);
		player(103).skills.add("right stuff");
		edt(() -> g.startTurn(2));
		select(112,"Throw team-mate");
		assertEquals(15,g.board.getPhase());
		// The first 1 sets off the hunger, the second eats the team-mate.
		d6(1,1);
		click(17,7);
		assertEquals(10,player(103).injuryCode);
		// The eaten player is placed outside the field, at least at (28,11).
		assertTrue(g.board.getSlotPoint(103).x>=28 && g.board.getSlotPoint(103).y>=11);

		// the ogre: throw 5 (not a fumble), three scatters from (14,7) (d8 4, 8, 2), landing 4+ (AG 3)
		put(12,10,7);
		put(4,11,7);
		edt(() -> g.startTurn(1));
		select(12,"Throw team-mate");
		assertEquals(slot(12),g.board.getDragStart());
		// From (14,7), the scatters d8 4, 8 and 2 go east, west and north: (15,7), (14,7), (14,6).
		dice(new int[] {6,8,8,8,6},5,4,8,2,4);
		click(14,7);
		assertEquals(new Point(14,6),g.board.getSlotPoint(4));
		// Status 0 after landing on the 4+ roll.
		assertEquals(0,g.board.getPlayerStatus(4));
		assertEquals(1,g.currentTeam);
	}
}
