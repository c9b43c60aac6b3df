/*
 * Drives Game through its block, blitz and foul rules on the fixture's board. Each test places
 * players with put, rigs the next rolls with d6, then acts as the coach through select, click,
 * pick and answer. Assertions read the results back from the board's phase, statuses and slots,
 * and from the dice board, the reroll tracker and the players' counters. A modal dialog that Game
 * opens is answered by a thread started before the step that opens it.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** Block, blitz and foul: block dice, pushes, knock-downs, injuries and the apothecary, as Game joins them. */
class BlockTest extends GameFixture
{
	/** The coach picks a die on the dice board. */
	void pick(int die) throws Exception
	{
		// die is an index into the dice just rolled, so pick(0) takes the first one.
		edt(() -> g.dice.selectDie(die));
	}

	@Test
	void blockRollsTheDiceThenPushesAndFollowsUp() throws Exception
	{
		put(1,10,7);
		put(101,11,7);
		edt(() -> g.startTurn(1));
		select(1,"Block");
		assertEquals(4,g.board.getPhase());
		// The dice are seeded before the target click, because that click is what rolls them.
		d6(3);
		click(11,7);
		assertEquals(1,g.dice.getDiceCount());
		assertEquals(3,g.dice.getDie(0));
		pick(0);
		// PUSHBACK: the three squares beyond 101 are free, the coach picks one; 1 follows up
		assertEquals(19,g.board.getPhase());
		// The dialog is modal, so the click below would block on the event thread; the answering
		// thread must already be running.
		Thread t=answer("Yes");
		click(12,8);
		t.join();
		assertEquals(new Point(12,8),slot(101));
		assertEquals(0,g.board.getPlayerStatus(101));
		assertEquals(new Point(11,7),slot(1));
		assertEquals(1,player(1).gameBlocks);
		assertEquals(1,g.currentTeam);
	}

	@Test
	void diceCountFromStrengthAndAssists() throws Exception
	{
		put(1,10,7);
		put(101,11,7);
		// blockDice is read without any turn set up. The sign shows which coach picks: positive
		// for the blocker's, negative for the defender's.
		assertEquals(1,g.blockDice(1,101));
		// 2 next to 101 and free of other tackle zones assists
		put(2,12,6);
		assertEquals(2,g.blockDice(1,101));
		// 103 marks 2, who no longer assists; 102 next to 1 assists 101, whose coach picks
		put(103,13,5);
		put(102,9,8);
		assertEquals(-2,g.blockDice(1,101));
		// strength 5 against 2: three dice
		put(4,20,3);
		put(112,21,3);
		assertEquals(3,g.blockDice(112,4));
		assertEquals(-3,g.blockDice(4,112));
	}

	@Test
	void eachFaceDecides() throws Exception
	{
		put(1,5,2);
		put(101,6,2);
		put(2,5,6);
		put(107,6,6);
		put(3,5,10);
		put(103,6,10);
		put(6,15,6);
		put(106,16,6);
		edt(() -> g.startTurn(1));

		// POW/SKULL: 107 falls (armour 1+1 holds), 2 has block and stays on his feet
		select(2,"Block");
		// One block die, then two armour dice, in the order the rolls are drawn.
		d6(2,1,1);
		click(6,6);
		pick(0);
		assertEquals(1,g.board.getPlayerStatus(107));
		assertEquals(0,g.board.getPlayerStatus(2));

		// PUSHBACK/POW: 103 has dodge and is only pushed; no follow-up
		player(103).skills.add("dodge");
		select(3,"Block");
		d6(5);
		click(6,10);
		// After the roll no die is selected until the coach picks one.
		assertEquals(-1,g.dice.getSelectedDie());
		pick(0);
		Thread t=answer("No");
		click(7,11);
		t.join();
		assertEquals(new Point(7,11),slot(103));
		assertEquals(0,g.board.getPlayerStatus(103));
		assertEquals(new Point(5,10),slot(3));

		// POW: 101 is pushed, 1 follows up, then 101 falls
		select(1,"Block");
		d6(6,1,1);
		click(6,2);
		pick(0);
		t=answer("Yes");
		click(7,2);
		t.join();
		assertEquals(new Point(7,2),slot(101));
		assertEquals(1,g.board.getPlayerStatus(101));
		assertEquals(new Point(6,2),slot(1));

		// SKULL: the blocker falls, a turnover
		select(6,"Block");
		d6(1,1,1);
		click(16,6);
		pick(0);
		assertEquals(1,g.board.getPlayerStatus(6));
		// The skull ends the turn, so the other team now plays.
		assertEquals(2,g.currentTeam);
	}

	@Test
	void crowdPushArmourBreaksAndApothecary() throws Exception
	{
		// 101 on the top edge is pushed off it: the board picks the crowd square; injury 4+4, KO
		put(1,11,1);
		put(101,11,0);
		edt(() -> g.startTurn(1));
		select(1,"Block");
		d6(3,4,4);
		click(11,0);
		Thread t=answer("No");
		pick(0);
		edt(() -> g.board.paintImmediately(g.board.getVisibleRect()));
		t.join();
		// A knocked-out player goes to the dugout, at column 28 or more, rows 8 to 10.
		assertTrue(slot(101).x>=28 && slot(101).y>=8 && slot(101).y<=10);
		assertEquals(1,g.rerollTracker.getKoCount(2));

		// armour 6+6 breaks AV 9; the injury roll: stunned, KO, badly hurt, seriously injured, dead
		int[][] rolls={{6,6,3,3},{6,6,4,4},{6,6,5,5,1},{6,6,5,5,4,6},{6,6,6,6,6}};
		for(int i=0;i<5;i++)
		{
			// id is a new local on each pass, so the lambda can capture it; i could not be
			// captured, because it changes.
			int id=102+i;
			put(id,20,2+2*i);
			// Each row gives one fall's dice in order: two for armour, two for injury, then any
			// casualty dice.
			d6(rolls[i]);
			edt(() -> g.fall(id,1,0));
		}
		assertEquals(2,g.board.getPlayerStatus(102));
		assertEquals(new Point(20,2),slot(102));
		// Two knock-outs in all: 101 off the pitch earlier and 103 here.
		assertEquals(2,g.rerollTracker.getKoCount(2));
		assertTrue(slot(103).x>=28 && slot(103).y>=8 && slot(103).y<=10);
		assertEquals(8,player(104).injuryCode);
		assertTrue(slot(104).x>=28 && slot(104).y>=11);
		assertEquals(9,player(105).injuryCode);
		assertEquals("(-1 ST)",player(105).injuryName);
		assertEquals(10,player(106).injuryCode);
		// 104, 105 and 106 are casualties, each credited to player 1, the second argument to fall.
		assertEquals(3,player(1).gameCasualties);

		// the griffins' one apothecary: refused on a badly hurt player, used on the next, then gone
		put(2,22,2);
		// The same rolls give badly hurt each time, so only the answer to the apothecary question
		// differs.
		d6(6,6,5,5,1);
		t=answer("No");
		edt(() -> g.fall(2,101,0));
		t.join();
		assertEquals(8,player(2).injuryCode);
		put(3,22,4);
		d6(6,6,5,5,1);
		t=answer("Yes");
		edt(() -> g.fall(3,101,0));
		t.join();
		assertEquals(1,g.team1.apothecariesUsed);
		assertTrue(slot(3).x<2 && slot(3).y<=7);
		put(4,22,6);
		d6(6,6,5,5,1);
		t=answer("No");
		edt(() -> g.fall(4,101,0));
		// No dialog showed up, so the thread is still polling; interrupting it ends its sleep and
		// it returns.
		assertTrue(t.isAlive());
		t.interrupt();
		assertEquals(8,player(4).injuryCode);

		// the patched-up player stands in the reserves: he is set up again at the next drive
		edt(() -> g.startDrive(1));
		drag(slot(3),new Point(10,7));
		assertEquals(new Point(10,7),slot(3));
	}

	@Test
	void blitzOnceAndFoulSentOffOnDoubles() throws Exception
	{
		put(1,5,2);
		put(101,7,3);
		put(2,5,6);
		put(3,10,10);
		put(103,11,10);
		edt(() -> g.startTurn(1));
		// Status 1 is the fallen status seen after the falls above, which makes 103 a prone target
		// for the foul.
		edt(() -> g.board.setPlayerStatus(103,1));

		// 1 blitzes: a square, then a block (POW/SKULL, both have block); he may move on
		select(1,"Blitz");
		assertEquals(5,g.board.getPhase());
		// A blitz first allows a move step; the block follows on the next target click.
		click(6,3);
		d6(2);
		click(7,3);
		pick(0);
		assertEquals(3,g.board.getPhase());
		edt(() -> g.board.clearSelection());
		// a second blitz is refused
		select(2,"Blitz");
		// The phase stays at 3, so the second blitz never started.
		assertEquals(3,g.board.getPhase());
		edt(() -> g.board.clearSelection());

		// 3 fouls the prone 103: 4+4 holds against AV 8, but on doubles the referee sends 3 off
		select(3,"Foul");
		d6(4,4);
		click(11,10);
		assertEquals(1,player(3).gameFouls);
		// A player sent off is put in the dugout rows 8 to 10, as a knocked-out player is.
		assertTrue(slot(3).x<2 && slot(3).y>=8 && slot(3).y<=10);
		assertEquals(2,g.currentTeam);
	}
}
