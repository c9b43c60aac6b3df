/*
 * Appends one human-readable line per game event to a text file through a PrintWriter. Each event
 * method turns a second-half turn into a running turn count by adding 8, and formats players
 * through describePlayer, which splits ids into the red and blue sides at 100. The PrintWriter is
 * created without auto-flush, so lines can stay buffered until close() is called. If the file
 * cannot be opened, every method still works and writes into a null sink.
 */
package garrivik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 *  Enkel logg for <I>Blood Bowl</I>-spill, med fil-utskrift.
 *
 */
public class GameLogWriter
{
	File file;
	/**
	 * Stays null when the constructor fails to open the file; writer is then the null sink.
	 */
	FileOutputStream stream;
	PrintWriter writer;

    /**
     * Injury codes, used directly as indexes into injuryNames. CROWD is not an injury code; it is
     * a causer id.
     */
    public static final int STUN=6;
    public static final int KO=7;
    public static final int BADLY_HURT=8;
    public static final int SERIOUS_INJURY=9;
    public static final int DEAD=10;
    public static final int CROWD=1000;

    /**
     * Indexed by injury code, e.g. injuryNames[KO] is injuryNames[7], which is "KO". Slots below
     * STUN are null, and a code above DEAD throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] injuryNames={null,
                                               null,
                                               null,
                                               null,
                                               null,
                                               null,
	                                           "STUN",
	                                           "KO",
	                                           "BH",
	                                           "SI",
	                                           "DE"};

	/**
	 * If the file cannot be opened, the error is printed and the lines go nowhere.
	 */
	public GameLogWriter(String fileName)
	{
		try
		{
			file=new File(fileName);
			// FileOutputStream creates the file or truncates an existing one.
			stream=new FileOutputStream(file);
			writer=new PrintWriter(stream);
		} catch(Exception exc) {exc.printStackTrace();writer=new PrintWriter(OutputStream.nullOutputStream());}
	}

	public void logInjury(int type,int victimId,int causerId,int turnNumber,boolean isFirstHalf)
	{
		// Codes below STUN are dropped, which also keeps the null name slots from being printed.
		if(type<STUN)
			return;

		// Second-half turns continue the count, e.g. turn 3 of the second half prints as T11.
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		// When the causer is CROWD, a fixed crowd label replaces the causer description.
		if(causerId!=CROWD)
			writer.println(describePlayer(causerId)+" "+injuryNames[type]+" on "+describePlayer(victimId)+" at T"+turnNumber);
		else
			writer.println("*** CROWD *** : "+injuryNames[type]+" on "+describePlayer(victimId)+" at T"+turnNumber);
	}

	public void logApothecary(int playerId,int turnNumber,boolean isFirstHalf,boolean success)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		if(success)
			writer.println("Apothecary has been successfully used on "+describePlayer(playerId)+" at T"+turnNumber);
		else
			writer.println("Apothecary failed to heal "+describePlayer(playerId)+" at T"+turnNumber);
	}

	public void logPass(int passerId,int receiverId,int turnNumber,boolean isFirstHalf)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		writer.println(describePlayer(passerId)+" has passed the ball to "+describePlayer(receiverId)+" at T"+turnNumber);
	}

	public void logThrow(int throwerId,int victimId,int turnNumber,boolean isFirstHalf)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		writer.println(describePlayer(throwerId)+" has thrown his teammate "+describePlayer(victimId)+" at T"+turnNumber);
	}

	public void logInterception(int interceptorId,int turnNumber,boolean isFirstHalf)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		writer.println(describePlayer(interceptorId)+" has intercepted the ball at T"+turnNumber);
	}

	public void logTouchdown(int scorerId,int turnNumber,boolean isFirstHalf)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		writer.println(describePlayer(scorerId)+" has scored a TD at T"+turnNumber);
	}

	public void logKickoff(String event,int turnNumber,boolean isFirstHalf)
	{
		if(!isFirstHalf)
			turnNumber=turnNumber+8;

		// The kickoff line is framed by asterisk lines so it stands out from the player events.
		writer.println("*****");
		writer.println("***** Kickoff event for T"+turnNumber+" : "+event);
		writer.println("*****");
	}

	/**
	 * Ids above 100 are blue and are shown minus 100, e.g. 107 becomes "BLUE (#7)". Ids up to and
	 * including 100 print as red unchanged.
	 */
	private String describePlayer(int playerId)
	{
		if(playerId>100)
			return "BLUE (#"+(playerId-100)+")";
		else
			return "RED (#"+playerId+")";
	}

	public void close()
	{
		// Closing the writer flushes the buffered lines to the file.
		try{writer.close();stream.close();} catch(Exception exc) {exc.printStackTrace();}
	}
}
