/*
 * Per-team flags, event list and score for a game in progress. reset() returns every field to its
 * starting value and empties events.
 */
package garrivik;

import java.util.Vector;

/**
 * Public access structure for keeping track of transient states.
 */
public class TeamState
{
	boolean turnOver=false;
	boolean touchdownScored=false;
	boolean sentOff=false;
	boolean knockedOut=false;
	boolean apothecaryUsed=false;
	boolean rerolled=false;
	boolean firstHalf=false;

	Vector events=new Vector<>();

	int score=0;

	public void reset()
	{
		turnOver=false;
		touchdownScored=false;
		sentOff=false;
		knockedOut=false;
		apothecaryUsed=false;
		rerolled=false;
		events.clear();
		score=0;
		firstHalf=false;
	}
}
