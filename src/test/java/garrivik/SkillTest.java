/*
 * Plays skill, special-player and specialist actions through the player card's list, the first
 * menu of the menu bar and the name click on the card, with dice seeded beforehand. Where an
 * action opens a yes/no dialog, answer() returns a thread that gives the reply; the test starts
 * the action, then joins that thread before it asserts. Phases and player statuses are compared as
 * the numbers Board returns. The class-wide 60-second timeout ends a test stuck on a dialog nobody
 * answers.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Skills picked on the player card, special players, the wizard and the Runesmith, as Game joins them. */
@Timeout(60)
class SkillTest extends GameFixture
{
	/** The coach picks a skill on the list of the player card. */
	void pick(String skill) throws Exception
	{
		// Setting the value on every JList of the card stands for a coach's pick; false keeps the
		// list from scrolling.
		for(java.awt.Component c : all(g.playerView))
			if(c instanceof JList)
				edt(() -> ((JList)c).setSelectedValue(skill,false));
	}

	void menu(String text) throws Exception
	{
		// Every item of the first menu whose text matches exactly is clicked, on the Swing thread.
		for(int i=0;i<g.getJMenuBar().getMenu(0).getItemCount();i++)
		{
			JMenuItem item=g.getJMenuBar().getMenu(0).getItem(i);
			if(item.getText().equals(text))
				edt(item::doClick);
		}
	}

	boolean onPitch(int id)
	{
		// Players sent off or knocked out have slots outside the field.
		return g.board.isInsideField(slot(id));
	}

	@Test
	void chainsawStartsOnARerollAndTheRefereeSpotsIt() throws Exception
	{
		// 8 stands between 102 at (9,7) and 101 at (11,7).
		put(8,10,7);
		put(101,11,7);
		put(102,9,7);
		edt(() -> g.startTurn(1));
		select(8);
		// AG 3 starts it on 4+: a 2, the team re-roll refused, the action is over
		d6(2);
		Thread t=answer("No");
		pick("Chainsaw");
		t.join();
		// With the re-roll refused, the phase returns to 0 and team 1 keeps its 3 re-rolls.
		assertEquals(0,g.board.getPhase());
		assertEquals(3,g.getTeamRerolls(1));

		// next turn: a 3, re-rolled 5; the attack: armour 4+3+3 breaks AV 9, injury 3+3 stuns;
		// 6+6: the referee sends him off
		edt(() -> g.startTurn(1));
		select(8);
		d6(3,5,4,3,3,3,6,6);
		t=answer("Yes");
		pick("Chainsaw");
		t.join();
		assertEquals(16,g.board.getPhase());
		// The accepted re-roll takes team 1 from 3 to 2, and the chainsaw enters phase 16, as the
		// gaze pick does below.
		assertEquals(2,g.getTeamRerolls(1));
		// The attack goes to 101 at (11,7).
		click(11,7);
		assertEquals(2,g.board.getPlayerStatus(101));
		assertFalse(onPitch(8));

		// the poisoned dagger: armour 1+1 holds, 1+1 the referee does not notice
		put(8,10,7);
		edt(() -> g.startTurn(1));
		select(8);
		pick("Poisoned Dagger");
		d6(1,1,1,1);
		click(9,7);
		assertEquals(0,g.board.getPlayerStatus(102));
		// 102 keeps status 0 and 8 stays on, since neither the armour nor the referee's 1+1
		// succeeds.
		assertTrue(onPitch(8));
	}

	@Test
	void hypnoticGazeOnARerollThenShadowing() throws Exception
	{
		// 109 of team 2 stands next to 1.
		put(109,15,7);
		put(1,14,7);
		edt(() -> g.startTurn(2));
		select(109);
		pick("Hypnotic Gaze");
		assertEquals(16,g.board.getPhase());
		// a 1 fails, the team re-roll 4 succeeds: 1 has no tackle zones until the next turn
		d6(1,4);
		Thread t=answer("Yes");
		click(14,7);
		t.join();
		// The gaze sets isStatusFlag6 on 1, and the start of team 1's next turn clears it.
		assertTrue(g.board.isStatusFlag6(1));
		edt(() -> g.startTurn(1));
		assertFalse(g.board.isStatusFlag6(1));

		// 2 dodges away from 111 (MA 5): 6+5 against 1+7, 111 follows; then 1+5 against 6+7, he does not
		put(2,5,7);
		// 111 stands just east of 2, who moves west.
		put(111,6,7);
		select(2);
		d6(6,1,3);
		click(4,7);
		// 111 follows into (5,7), the square 2 left.
		assertEquals(new Point(5,7),slot(111));
		d6(1,6,3);
		click(3,7);
		assertEquals(new Point(3,7),slot(2));
		// 2 reaches (3,7) while 111 stays where he was.
		assertEquals(new Point(5,7),slot(111));
	}

	@Test
	void bombExplodesInHandOrIsCaughtAndThrownOn() throws Exception
	{
		put(108,20,7);
		edt(() -> g.startTurn(2));
		select(108);
		// the fuse: a 1, the re-roll refused; it explodes on the bomber (armour 1+1 holds): a turnover
		d6(1,1,1,1,1);
		Thread t=answer("No");
		pick("Bomb");
		t.join();
		assertEquals(1,g.board.getPlayerStatus(108));
		// The turnover hands the turn to team 1.
		assertEquals(1,g.currentTeam);

		// lit on a 4; a short throw 4+ lands on 1, who catches it (4) and may throw on (5+ on the re-throw)
		edt(() -> {
			// 108's status is set back to 0, so he can act again in his team's next turn.
			g.board.setPlayerStatus(108,0);
			g.startTurn(2);
		});
		// 1 at (24,7) is the first target, 2 at (22,7) the second, and 3 at (23,8) stands next to
		// 2.
		put(1,24,7);
		put(2,22,7);
		put(3,23,8);
		select(108);
		d6(4);
		pick("Bomb");
		assertEquals(17,g.board.getPhase());
		d6(4,4,5);
		click(24,7);
		assertEquals(33,g.board.getPhase());
		// on 2: 3 next to it dodges (3), 2's armour 6+6 breaks, injury 2+2 stuns; 6+6 the referee spots the bomber
		d6(3,6,6,2,2,6,6);
		click(22,7);
		assertEquals(2,g.board.getPlayerStatus(2));
		assertEquals(0,g.board.getPlayerStatus(3));
		assertFalse(onPitch(108));
		// The phase is back at 0 once the blast has been handled.
		assertEquals(0,g.board.getPhase());
	}

	@Test
	void wizardCastsOnceAMatch() throws Exception
	{
		put(1,10,7);
		put(2,11,7);
		edt(() -> g.startTurn(2));
		menu("Wizard: fireball");
		// The fireball enters phase 31, the phase the kick-off target also uses.
		assertEquals(31,g.board.getPhase());
		// the blast: above AG 3 hits 1 (4), 2 dodges (2); 1's armour 1+1 holds
		d6(4,2,1,1);
		click(10,7);
		assertEquals(1,g.board.getPlayerStatus(1));
		assertEquals(0,g.board.getPlayerStatus(2));
		menu("Wizard: fireball");
		// A second cast in the same match leaves the phase at 0: refused.
		assertEquals(0,g.board.getPhase());

		// a bolt down columns 12 and 13 from the top (a d6 a row: which square first): 3 dodges (1+1), 4 is
		// hit (3+3), armour 5+5, injury 4+4: knocked out
		g.team2.wizardUsed=false;
		put(3,12,2);
		put(4,13,3);
		menu("Wizard: lightning bolt");
		assertEquals(32,g.board.getPhase());
		d6(0,0,0,0,0,1,1,3,3,5,5,4,4);
		click(12,0);
		assertEquals(0,g.board.getPlayerStatus(3));
		// 4 is knocked out, so his slot is in the dugout area: x below 2 and y from 8.
		assertTrue(slot(4).x<2 && slot(4).y>=8);
		assertTrue(g.team2.wizardUsed);
	}

	/** A bolt that hits the acting player is a turnover, as the bomb's blast on the bomber is. */
	@Test
	void lightningOnTheActingPlayerEndsTheTurn() throws Exception
	{
		put(3,12,2);
		edt(() -> g.startTurn(1));
		select(3);
		// five rows' order, then 3 is hit (3+3), armour 5+5, injury 4+4
		d6(0,0,0,0,0,3,3,5,5,4,4);
		// The bolt is cast directly for team 2 at (12,2) while team 1's 3 is the acting player;
		// team 2 being current afterwards shows the turnover.
		edt(() -> GameUtils.lightningBolt(g,2,new Point(12,2)));
		assertEquals(2,g.currentTeam);
	}

	@Test
	void multipleBlockWithPilingOn() throws Exception
	{
		put(10,10,7);
		put(101,11,7);
		put(102,11,8);
		edt(() -> g.startTurn(1));
		select(10);
		pick("Piling On");
		pick("Multiple Block");
		// Both skills picked in this order lead to phase 18.
		assertEquals(18,g.board.getPhase());
		// both at +2 ST: the defender's coach picks; POW pushes 101 away, no follow-up
		d6(6,6,6);
		// The event names both targets, 101 and 102.
		fire("SELECTED_ACTION_SQUARE",101,102);
		// The three 6s give more than one die to choose from, and die 0 is taken.
		assertTrue(g.dice.getDiceCount()>1);
		edt(() -> g.dice.selectDie(0));
		// his armour holds (1+1): 10 piles on, 6+6 breaks it, 2+2 stuns; then the block on 102 (PUSH)
		d6(1,1,6,6,2,2,3,3,3,3);
		click(12,7);
		assertEquals(2,g.board.getPlayerStatus(101));
		assertEquals(1,g.board.getPlayerStatus(10));
		// blocked holds 102 while the second block waits for its die.
		assertEquals(102,g.blocked);
		edt(() -> g.dice.selectDie(0));
		click(12,9);
		// (12,9) is the push square for 102 from (11,8); 10 never follows up, and blocker goes
		// back to -1 at the end.
		assertEquals(new Point(12,9),slot(102));
		assertEquals(new Point(10,7),slot(10));
		assertEquals(-1,g.blocker);
	}

	/** A blitzer who piled on lies prone: his action ends, and the team goes on with another player. */
	@Test
	void blitzWithPilingOnEndsTheBlitzersAction() throws Exception
	{
		put(10,10,7);
		put(101,11,7);
		put(2,5,5);
		edt(() -> g.startTurn(1));
		select(10);
		pick("Piling On");
		press("Blitz");
		// POW: 101 is pushed to (12,7), 10 follows up; armour 1+1 holds, 10 piles on, 1+1 holds
		d6(6,1,1,1,1);
		click(11,7);
		// POW is picked, then the click on (12,7) pushes 101 there; the Yes answers the piling-on
		// question.
		edt(() -> g.dice.selectDie(0));
		Thread t=answer("Yes");
		click(12,7);
		t.join();
		assertEquals(1,g.board.getPlayerStatus(101));
		assertEquals(1,g.board.getPlayerStatus(10));
		assertEquals(0,g.board.getPhase());
		select(2,"Move");
		click(6,5);
		assertEquals(new Point(6,5),slot(2));
	}

	@Test
	void ballAndChainSwingsAndBloodLustSendsOffToFeed() throws Exception
	{
		put(110,20,7);
		edt(() -> g.startTurn(2));
		select(110);
		// Selecting 110 enters phase 30 without any pick.
		assertEquals(30,g.board.getPhase());
		// west: a 1 turns him up, a 3 goes straight
		d6(1);
		click(19,7);
		// Moving west from (20,7), the 1 turns him to (19,6) instead of (19,7); the 3 then keeps
		// him going west to (18,6).
		assertEquals(new Point(19,6),slot(110));
		d6(3);
		click(18,6);
		assertEquals(new Point(18,6),slot(110));

		// blood lust: a 1, re-rolled 5, resists
		put(111,22,7);
		d6(1,5);
		// The blood-lust d6 is read when 111 is selected, and the re-roll is accepted.
		Thread t=answer("Yes");
		select(111);
		t.join();
		fire("TEAM_TURN_CLICKED",1,-1);
		fire("TEAM_TURN_CLICKED",1,-1);
		// The resisted roll keeps 111 on the pitch through two turn ends.
		assertTrue(onPitch(111));
		// a 1, the re-roll refused: alone at the end of the turn he leaves the pitch
		d6(1);
		t=answer("No");
		select(111);
		t.join();
		fire("TEAM_TURN_CLICKED",1,-1);
		// The refused re-roll leaves him without a feed, so the next turn end takes him off and
		// team 1 plays.
		assertFalse(onPitch(111));
		assertEquals(1,g.currentTeam);
	}

	@Test
	void leaderRerollAtKickOffAndDruggedPlayerCollapses() throws Exception
	{
		put(10,10,7);
		put(9,12,7);
		put(101,20,3);
		// The skill is added as a plain string.
		player(9).skills.add("illegal drugs");
		fire("TEAM_TURN_CLICKED",1,-1);
		fire("TEAM_TURN_CLICKED",1,-1);
		// The same kick as the first PlayTest test, from (20,7) to (23,6).
		dice(new int[] {8,6,8},4,3,2);
		click(20,7);
		// Team 1's usual 3 re-rolls become 4 through the leader at kick-off; team 2 keeps 2.
		assertEquals(4,g.getTeamRerolls(1));
		assertEquals(2,g.getTeamRerolls(2));
		fire("TEAM_TURN_CLICKED",1,-1);
		// the end of team 1's turn: collapse on a 1, PRO (4) re-rolls it to a 3
		d6(1,4,3);
		Thread t=answer("Yes");
		fire("TEAM_TURN_CLICKED",1,-1);
		t.join();
		assertTrue(onPitch(9));
		fire("TEAM_TURN_CLICKED",1,-1);
		// no PRO and no team re-roll left this turn: a 1, knocked out
		g.proUsed=true;
		g.turnState.rerolled=true;
		d6(1);
		fire("TEAM_TURN_CLICKED",1,-1);
		assertTrue(slot(9).x<2 && slot(9).y>=8);
	}

	@Test
	void runesmithForgesARuneWornForTheMatch() throws Exception
	{
		// a click on the name on the card of 10: a 3, the rune of might, 10 offered first
		edt(() -> g.playerView.setPlayer(player(10)));
		d6(3);
		Thread t=answer("OK");
		edt(() -> g.nameClickHandler.onNameClicked());
		t.join();
		// The might rune takes strength from 3 to 4; a second name click does not raise it again.
		assertEquals(4,player(10).strength);
		assertTrue(player(10).skills.contains("might rune"));
		edt(() -> g.nameClickHandler.onNameClicked());
		assertEquals(4,player(10).strength);
		// a flawed rune (1) for a second Runesmith
		g.team2.specialist="Runesmith";
		edt(() -> g.playerView.setPlayer(player(101)));
		d6(1);
		edt(() -> g.nameClickHandler.onNameClicked());
		// After the flawed rune, team 2's runeSlot is -1.
		assertEquals(-1,g.team2.runeSlot);

		// the end of the match takes the rune away
		edt(() -> {
			// Second half with both counters at 8, so the next turn click ends the match.
			g.startTurn(1);
			g.rerollTracker.setSecondHalf();
			g.rerollTracker.setTeamScore(1,8);
			g.rerollTracker.setTeamScore(2,8);
		});
		fire("TEAM_TURN_CLICKED",1,-1);
		assertEquals(Game.OVER,g.stage);
		// Once the match is OVER, 10's strength is back to 3.
		assertEquals(3,player(10).strength);
	}

	@Test
	void leapPogoStickHailMaryAndPro() throws Exception
	{
		put(11,10,7);
		put(101,11,7);
		edt(() -> g.startTurn(1));
		select(11);
		pick("Leap");
		assertEquals(8,g.board.getPhase());
		// out of 101's tackle zone to (12,8), next to it: AG 3 +1 -1, a 4 passes
		d6(4);
		click(12,8);
		assertEquals(new Point(12,8),slot(11));
		// The leap ends in phase 3, the next square to move.
		assertEquals(3,g.board.getPhase());
		// the pogo stick adds 1 (2+): a 1 fails; the coach accepts it: a turnover
		pick("Pogo Stick");
		d6(1,1,1);
		click(14,8);
		fire("TEAM_TURN_CLICKED",1,-1);
		assertEquals(1,g.board.getPlayerStatus(11));
		assertEquals(2,g.currentTeam);

		// a hail mary pass across the pitch: a 1, PRO declined on the dialog, then picked on the card:
		// 4 works, 3 passes; the ball scatters up three times (d8 2) from (25,7) and bounces up: a turnover
		put(9,5,7);
		turn(1,9);
		select(9);
		pick("Hail Mary Pass");
		assertEquals(6,g.board.getPhase());
		// The hail mary pick asks for a repaint.
		assertTrue(g.board.isRepaintPending());
		d6(1);
		Thread t=answer("No");
		click(25,7);
		t.join();
		// After Pro is picked on the card: 4 for Pro, 3 for the pass, then three d8 2 scatters and
		// a d8 2 bounce, from (25,7) up to (25,3).
		dice(new int[] {6,6,8,8,8,8},4,3,2,2,2,2);
		pick("Pro");
		// An empty task on the Swing thread waits until the events queued by the pick have run.
		edt(() -> {});
		assertEquals(new Point(25,3),g.board.getBallPosition());
		assertEquals(2,g.currentTeam);
	}
}
