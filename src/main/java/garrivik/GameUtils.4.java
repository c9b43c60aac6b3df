package garrivik;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.CRC32;

public class GameUtils implements Rules
{

    // Looks up a table value by the rating bracket of the chosen team (1 or 2).
    private static int ratingModifier(int teamIndex,
    int row,
    Team team1,
    Team team2)
    {
        int rating;
        if (teamIndex == 1)
        {
            rating = team1.wins;
        }
        else
        {
            rating = team2.wins;
        }

        int column;
        if (rating <= 99)
        {
            column = 0;
        }
        else if (rating <= 125)
        {
            column = 1;
        }
        else if (rating <= 150)
        {
            column = 2;
        }
        else if (rating <= 175)
        {
            column = 3;
        }
        else if (rating <= 200)
        {
            column = 4;
        }
        else if (rating <= 225)
        {
            column = 5;
        }
        else if (rating <= 250)
        {
            column = 6;
        }
        else if (rating <= 275)
        {
            column = 7;
        }
        else if (rating <= 300)
        {
            column = 8;
        }
        else
        {
            column = 9;
        }

        return Rules.ratingModifiers[row][column];
    }

    // Looks up a table value by the brackets of both values.
    private static int bracketModifier(int rating,
    int amount)
    {
        int row;
        if (amount <= 10)
        {
            row = 0;
        }
        else if (amount <= 20)
        {
            row = 1;
        }
        else if (amount <= 30)
        {
            row = 2;
        }
        else if (amount <= 50)
        {
            row = 3;
        }
        else if (amount <= 75)
        {
            row = 4;
        }
        else if (amount <= 100)
        {
            row = 5;
        }
        else if (amount <= 150)
        {
            row = 6;
        }
        else if (amount <= 200)
        {
            row = 7;
        }
        else
        {
            row = 8;
        }

        int column;
        if (rating <= 150)
        {
            column = 0;
        }
        else if (rating <= 200)
        {
            column = 1;
        }
        else if (rating <= 300)
        {
            column = 2;
        }
        else
        {
            column = 3;
        }

        return Rules.bracketModifiers[row][column];
    }

    public static String[] buildAgeingRolls(MatchState state)
    {
        String[] rolls = new String[16];
        for (int index = 0; index < 16; index++)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SKILL ROLL(");
            buffer.append(state.dice.roll());
            buffer.append("-");
            buffer.append(state.dice.roll());
            buffer.append("), ");
            buffer.append("AGEING ROLL(");
            buffer.append(state.dice.roll());
            buffer.append("-");
            buffer.append(state.dice.roll());
            buffer.append("), ");
            buffer.append("AGEING RESULT(");
            buffer.append(state.dice.roll());
            buffer.append("-");
            buffer.append(state.dice.roll());
            buffer.append(")");
            rolls[index] = buffer.toString();
        }

        return rolls;
    }

    public static void writePlayerStats(BufferedWriter writer,
    int teamIndex,
    HashMap players,
    StringBuffer hashBuffer) throws Exception
    {
        writeLine("--BeginModel PlayerStats", writer, hashBuffer);
        int offset = 0;
        if (teamIndex == 2)
        {
            offset = 100;
        }

        int count = 16;
        for (int key = 1 + offset; key <= count + offset; ++key)
        {
            Player player = (Player) players.get(Integer.toString(key));
            if (player != null && (player.turnsPlayed > 0 || player.starPoints > 0 || player.passingYards > 0
                    || player.passingYards > 0 || player.sacks > 0 || player.rushingYards > 0
                    || player.nickname != null && !player.nickname.equals("") || player.strength == 10))
            {
                writeLine("--BeginProperty PlayerStats", writer, hashBuffer);
                int number = player.number;
                if (number >= 100)
                {
                    number -= 100;
                }

                writeLine("IPlayer : " + number, writer, hashBuffer);

                String injury = "";
                if ((player.nickname != null && !player.nickname.equals("")) || player.strength == 10)
                {
                    if (player.strength == 10)
                    {
                        injury = "d";
                    }
                    else if (player.nickname.indexOf("Niggling") != -1)
                    {
                        injury = "m, n";
                    }
                    else
                    {
                        injury = "m";
                    }

                    if (!injury.equals("d"))
                    {
                        if (player.nickname.indexOf("(-1 MA)") != -1)
                        {
                            injury = injury + ", -ma";
                        }
                        else if (player.nickname.indexOf("(-1 AG)") != -1)
                        {
                            injury = injury + ", -ag";
                        }
                        else if (player.nickname.indexOf("(-1 ST)") != -1)
                        {
                            injury = injury + ", -st";
                        }
                        else if (player.nickname.indexOf("(-1 AV)") != -1)
                        {
                            injury = injury + ", -av";
                        }
                    }
                }

                writeLine("SInj : " + injury, writer, hashBuffer);
                writeLine("ICmp : " + player.starPoints, writer, hashBuffer);
                writeLine("ITD : " + player.sacks, writer, hashBuffer);
                writeLine("IInt : " + player.passingYards, writer, hashBuffer);
                writeLine("ICas : " + player.turnsPlayed, writer, hashBuffer);
                writeLine("IMVP : " + player.rushingYards, writer, hashBuffer);
                writeLine("--EndProperty", writer, hashBuffer);
            }
        }

        writeLine("--EndModel", writer, hashBuffer);
        writeLine("PlayerStats" + teamIndex + " : ModelData", writer, hashBuffer);
    }

    // Writes a line and, when a hash buffer is given, adds it to the checksum input.
    private static void writeLine(String line,
    BufferedWriter writer,
    StringBuffer hashBuffer) throws Exception
    {
        writer.write(line);
        if (hashBuffer != null)
        {
            hashBuffer.append(line);
        }

        writer.newLine();
    }

    private static void writePlainLine(String line,
    BufferedWriter writer) throws Exception
    {
        writeLine(line, writer, null);
    }

    private static void appendText(StringBuffer hashBuffer,
    String text) throws Exception
    {
        if (hashBuffer != null)
        {
            hashBuffer.append(text);
        }
    }

    private static void appendInt(StringBuffer hashBuffer,
    int value) throws Exception
    {
        if (hashBuffer != null)
        {
            hashBuffer.append(value);
        }
    }

    public static void writeResFile(BoardPanel panel,
    Team team1,
    Team team2,
    HashMap players,
    DiceStats stats)
    {
        boolean done = false;

        while (!done)
        {
            try
            {
                String path = "./results/" + truncateName(team1.coachName) + "vs" + truncateName(team2.coachName) + ".res";
                File dir = new File("./results");
                if (!dir.exists())
                {
                    dir.mkdir();
                }

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, false)));
                StringBuffer hashBuffer = null;
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    hashBuffer = new StringBuffer();
                    hashBuffer.append("WninOObjy Mrrxevg Unfuxbbqr: " + team1.teamName + " ");
                }

                writeLine("--BeginProperty Match", writer, hashBuffer);
                writeLine("RTeam1 : t" + team1.coachName, writer, hashBuffer);
                writeLine("IRating1 : " + team1.wins, writer, hashBuffer);
                writeLine("IScore1 : " + team1.teamSize, writer, hashBuffer);
                writeLine("ICompletions1 : " + team1.kills, writer, hashBuffer);
                writeLine("IInterceptions1 : " + team1.ranking, writer, hashBuffer);
                writeLine("IBH1 : " + team1.dedicatedFans, writer, hashBuffer);
                writeLine("ISI1 : " + team1.bank, writer, hashBuffer);
                writeLine("IRIP1 : " + team1.draftRound, writer, hashBuffer);
                writeLine("IWinnings1 : " + team1.casualties * 10000, writer, hashBuffer);
                writeLine("IFFchange1 : " + team1.lastPosition, writer, hashBuffer);
                writeLine("ILuck1 : " + Math.round(stats.getProbability() * 100.0D), writer, hashBuffer);
                Object raised;
                if (team1.sackedCount != 0)
                {
                    raised = players.get(Integer.toString(team1.sackedCount));
                    writeLine("IRaised1 : " + team1.sackedCount + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.pointsScored != 0)
                {
                    raised = players.get(Integer.toString(team1.pointsScored));
                    writeLine("IRaised1 : " + team1.pointsScored + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.halfTime != 0)
                {
                    raised = players.get(Integer.toString(team1.halfTime));
                    writeLine("IRaised1 : " + team1.halfTime + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team1.mvp != 0)
                {
                    raised = players.get(Integer.toString(team1.mvp));
                    writeLine("IRaised1 : " + team1.mvp + " " + ((Player) raised).name, writer, hashBuffer);
                }

                writePlayerStats(writer, 1, players, hashBuffer);
                writeLine("IScore2 : " + team2.teamSize, writer, hashBuffer);
                writeLine("RTeam2 : t" + team2.coachName, writer, hashBuffer);
                writeLine("IRating2 : " + team2.wins, writer, hashBuffer);
                writeLine("ICompletions2 : " + team2.kills, writer, hashBuffer);
                writeLine("IInterceptions2 : " + team2.ranking, writer, hashBuffer);
                writeLine("IBH2 : " + team2.dedicatedFans, writer, hashBuffer);
                writeLine("ISI2 : " + team2.bank, writer, hashBuffer);
                writeLine("IRIP2 : " + team2.draftRound, writer, hashBuffer);
                writeLine("IWinnings2 : " + team2.casualties * 10000, writer, hashBuffer);
                writeLine("IFFchange2 : " + team2.lastPosition, writer, hashBuffer);
                writeLine("ILuck2 : " + stats.getThreshold(), writer, hashBuffer);
                if (team2.sackedCount != 0)
                {
                    raised = players.get(Integer.toString(team2.sackedCount + 100));
                    writeLine("IRaised2 : " + team2.sackedCount + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.pointsScored != 0)
                {
                    raised = players.get(Integer.toString(team2.pointsScored + 100));
                    writeLine("IRaised2 : " + team2.pointsScored + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.halfTime != 0)
                {
                    raised = players.get(Integer.toString(team2.halfTime + 100));
                    writeLine("IRaised2 : " + team2.halfTime + " " + ((Player) raised).name, writer, hashBuffer);
                }

                if (team2.mvp != 0)
                {
                    raised = players.get(Integer.toString(team2.mvp + 100));
                    writeLine("IRaised2 : " + team2.mvp + " " + ((Player) raised).name, writer, hashBuffer);
                }

                writePlayerStats(writer, 2, players, hashBuffer);
                int gate = (team1.touchdowns + team2.touchdowns) * 1000;
                writeLine("IGate : " + gate, writer, hashBuffer);
                writeLine("BConceded : " + (team1.isActive || team2.isActive), writer, hashBuffer);
                writeLine("--EndProperty", writer, hashBuffer);
                long checksum = 0L;
                if (hashBuffer != null)
                {
                    CRC32 crc = new CRC32();
                    crc.update(hashBuffer.toString().getBytes());
                    checksum = crc.getValue();
                    crc.reset();
                    crc = null;
                    writer.write(String.valueOf(checksum));
                    writer.newLine();
                    hashBuffer = null;
                }

                writer.flush();
                writer.close();
                done = true;
            }
            catch (Exception e)
            {
                int answer = showRetryDialog(panel, "Retry?", "Error writing .res file:\n\n" + e.toString());
                if (answer == 1)
                {
                    done = true;
                }
            }
        }

    }

    public static String truncateName(String name)
    {
        String result = name;
        if (name.length() > 4)
        {
            result = result.substring(0, 4);
        }

        return result;
    }

    public static void writeXmlFile(BoardPanel panel,
    Team team1,
    Team team2,
    HashMap players,
    DiceStats stats,
    String clientVersion1,
    String clientVersion2,
    boolean authorized)
    {
        boolean done = false;

        while (!done)
        {
            try
            {
                String path = "./results/" + truncateName(team1.coachName) + "vs" + truncateName(team2.coachName) + ".xml";
                File dir = new File("./results");
                if (!dir.exists())
                {
                    dir.mkdir();
                }

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, false)));
                StringBuffer hashBuffer = null;
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    hashBuffer = new StringBuffer();
                    hashBuffer.append("WninOObjy Mrrxevg Unfuxbbqr:");
                }

                String xmlVersion = "1.0";
                String reportVersion = "1.1";
                Calendar now = Calendar.getInstance();
                String date = now.get(1) + "-" + (now.get(2) + 1) + "-" + now.get(5);
                writePlainLine("<?xml version=\"" + xmlVersion + "\"?>", writer);
                writePlainLine("<!DOCTYPE match SYSTEM \"result.dtd\">", writer);
                writePlainLine("<report version=\"" + reportVersion + "\" date=\"" + date + "\" authorized=\"" + authorized + "\">", writer);
                int gate = (team1.touchdowns + team2.touchdowns) * 1000;
                writePlainLine("    <gate>" + gate + "</gate>", writer);
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    writePlainLine("    <result team=\"" + team1.coachName + "\" id=\"" + team1.teamName + "\">", writer);
                }
                else
                {
                    writePlainLine("    <result team=\"" + team1.coachName + "\">", writer);
                }

                writePlainLine("        <client name=\"JavaGarriVik\" version=\"" + clientVersion1 + "\" />", writer);
                writePlainLine("        <rating>" + team1.wins + "</rating>", writer);
                if (team1.isActive)
                {
                    writePlainLine("        <score conceded=\"true\">" + team1.teamSize + "</score>", writer);
                }
                else
                {
                    writePlainLine("        <score>" + team1.teamSize + "</score>", writer);
                }

                if (team1.kills > 0)
                {
                    writePlainLine("        <completions>" + team1.kills + "</completions>", writer);
                }

                if (team1.ranking > 0)
                {
                    writePlainLine("        <interceptions>" + team1.ranking + "</interceptions>", writer);
                }

                writePlainLine("        <winnings>" + team1.casualties * 10000 + "</winnings>", writer);
                writePlainLine("        <fanfactor>" + team1.lastPosition + "</fanfactor>", writer);
                writePlainLine("        <luck>" + Math.round(stats.getProbability() * 100.0D) + "</luck>", writer);
                if (team1.dedicatedFans + team1.bank + team1.draftRound > 0)
                {
                    String attributes = "";
                    if (team1.dedicatedFans > 0)
                    {
                        attributes = attributes + "bh=\"" + team1.dedicatedFans + "\" ";
                    }

                    if (team1.bank > 0)
                    {
                        attributes = attributes + "si=\"" + team1.bank + "\" ";
                    }

                    if (team1.draftRound > 0)
                    {
                        attributes = attributes + "k=\"" + team1.draftRound + "\" ";
                    }

                    writePlainLine("        <casualties " + attributes + "/>", writer);
                }

                // The checksum covers the reported values rather than the XML text.
                appendText(hashBuffer, reportVersion);
                appendText(hashBuffer, date);
                appendText(hashBuffer, "" + authorized);
                appendInt(hashBuffer, gate);
                appendText(hashBuffer, team1.coachName);
                if (team1.teamName != null && !team1.teamName.equals(""))
                {
                    appendText(hashBuffer, team1.teamName);
                }

                appendText(hashBuffer, "JavaGarriVik");
                appendText(hashBuffer, clientVersion1);
                appendInt(hashBuffer, team1.wins);
                if (team1.isActive)
                {
                    appendText(hashBuffer, "true");
                }

                appendInt(hashBuffer, team1.teamSize);
                if (team1.kills > 0)
                {
                    appendInt(hashBuffer, team1.kills);
                }

                if (team1.ranking > 0)
                {
                    appendInt(hashBuffer, team1.ranking);
                }

                appendInt(hashBuffer, team1.casualties * 10000);
                appendInt(hashBuffer, team1.lastPosition);
                appendInt(hashBuffer, (int) Math.round(stats.getProbability() * 100.0D));
                if (team1.dedicatedFans > 0)
                {
                    appendInt(hashBuffer, team1.dedicatedFans);
                }

                if (team1.bank > 0)
                {
                    appendInt(hashBuffer, team1.bank);
                }

                if (team1.draftRound > 0)
                {
                    appendInt(hashBuffer, team1.draftRound);
                }

                writePlayers(writer, 1, team1, players, hashBuffer);
                writePlainLine("    </result>", writer);
                if (team2.teamName != null && !team2.teamName.equals(""))
                {
                    writePlainLine("    <result team=\"" + team2.coachName + "\" id=\"" + team2.teamName + "\">", writer);
                }
                else
                {
                    writePlainLine("    <result team=\"" + team2.coachName + "\">", writer);
                }

                writePlainLine("        <client name=\"JavaGarriVik\" version=\"" + clientVersion2 + "\" />", writer);
                writePlainLine("        <rating>" + team2.wins + "</rating>", writer);
                if (team2.isActive)
                {
                    writePlainLine("        <score conceded=\"true\">" + team2.teamSize + "</score>", writer);
                }
                else
                {
                    writePlainLine("        <score>" + team2.teamSize + "</score>", writer);
                }

                if (team2.kills > 0)
                {
                    writePlainLine("        <completions>" + team2.kills + "</completions>", writer);
                }

                if (team2.ranking > 0)
                {
                    writePlainLine("        <interceptions>" + team2.ranking + "</interceptions>", writer);
                }

                writePlainLine("        <winnings>" + team2.casualties * 10000 + "</winnings>", writer);
                writePlainLine("        <fanfactor>" + team2.lastPosition + "</fanfactor>", writer);
                writePlainLine("        <luck>" + stats.getThreshold() + "</luck>", writer);
                if (team2.dedicatedFans + team2.bank + team2.draftRound > 0)
                {
                    String attributes = "";
                    if (team2.dedicatedFans > 0)
                    {
                        attributes = attributes + "bh=\"" + team2.dedicatedFans + "\" ";
                    }

                    if (team2.bank > 0)
                    {
                        attributes = attributes + "si=\"" + team2.bank + "\" ";
                    }

                    if (team2.draftRound > 0)
                    {
                        attributes = attributes + "k=\"" + team2.draftRound + "\" ";
                    }

                    writePlainLine("        <casualties " + attributes + "/>", writer);
                }

                appendText(hashBuffer, team2.coachName);
                if (team2.teamName != null && !team2.teamName.equals(""))
                {
                    appendText(hashBuffer, team2.teamName);
                }

                appendText(hashBuffer, "JavaGarriVik");
                appendText(hashBuffer, clientVersion2);
                appendInt(hashBuffer, team2.wins);
                if (team2.isActive)
                {
                    appendText(hashBuffer, "true");
                }

                appendInt(hashBuffer, team2.teamSize);
                if (team2.kills > 0)
                {
                    appendInt(hashBuffer, team2.kills);
                }

                if (team2.ranking > 0)
                {
                    appendInt(hashBuffer, team2.ranking);
                }

                appendInt(hashBuffer, team2.casualties * 10000);
                appendInt(hashBuffer, team2.lastPosition);
                appendInt(hashBuffer, stats.getThreshold());
                if (team2.dedicatedFans > 0)
                {
                    appendInt(hashBuffer, team2.dedicatedFans);
                }

                if (team2.bank > 0)
                {
                    appendInt(hashBuffer, team2.bank);
                }

                if (team2.draftRound > 0)
                {
                    appendInt(hashBuffer, team2.draftRound);
                }

                writePlayers(writer, 2, team2, players, hashBuffer);
                writePlainLine("    </result>", writer);
                long checksum = 0L;
                if (hashBuffer != null)
                {
                    CRC32 crc = new CRC32();
                    crc.update(hashBuffer.toString().getBytes());
                    checksum = crc.getValue();
                    crc.reset();
                    crc = null;
                    writePlainLine("    <hash>" + checksum + "</hash>", writer);
                    hashBuffer = null;
                }

                writePlainLine("</report>", writer);
                writer.flush();
                writer.close();
                done = true;
            }
            catch (Exception e)
            {
                int answer = showRetryDialog(panel, "Retry?", "Error writing .xml file:\n\n" + e.toString());
                if (answer == 1)
                {
                    done = true;
                }
            }
        }

    }
}
