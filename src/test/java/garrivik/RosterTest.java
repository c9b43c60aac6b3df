/*
 * Parses roster HTML by feeding HtmlTokenizer into an HtmlDataReader and checks the Team it
 * builds, then renders team reports through HtmlReportWriter from templates whose marker lines are
 * filled once for each player. The tests read teams/maulers.html and templates/report.html from
 * the working directory, and use inline HTML for the edge cases: unknown columns, blank rows and
 * pictures. Unlike the game tests, no Swing fixture is needed.
 */
package garrivik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** The roster pages read through the tokenizer, and the team report written from the template. */
class RosterTest
{
	/** The team of a roster page read through the tokenizer. */
	static Team read(Reader page) throws Exception
	{
		HtmlDataReader reader=new HtmlDataReader();
		// The tokenizer pushes the whole page into the reader, so the team is read only after feed
		// returns.
		HtmlTokenizer.feed(page,reader);
		return reader.getTeam();
	}

	@Test
	void shippedRosterGivesTeamAndPlayers() throws Exception
	{
		Team t=read(new FileReader("teams/maulers.html"));
		assertEquals("Mudhollow Maulers",t.name);
		assertEquals("Orc",t.raceName);
		assertEquals(135,t.teamRating);
		assertEquals(65000,t.treasury);
		assertEquals(2,t.rerolls);
		assertEquals(0,t.apothecaries);
		assertEquals("Wizard",t.specialist);
		assertEquals("Away Coach",t.coach);
		assertEquals(12,t.players.size());
		// Index 1 holds the roster row with id 2.
		Player p=(Player)t.players.elementAt(1);
		assertEquals(2,p.id);
		assertEquals("Ugluk",p.name);
		assertEquals("Blitzer",p.role);
		assertEquals(6,p.movement);
		assertEquals(3,p.strength);
		assertEquals(3,p.agility);
		assertEquals(9,p.armour);
		assertEquals("Block, Tackle",p.skillText);
		assertEquals(3,p.touchdowns);
		assertEquals(18,p.spp);
		assertEquals("100k",p.value);
		assertEquals("./pics/unknownType.gif",p.portrait);
		// The portrait and the team description are checked against the same picture path.
		assertEquals("./pics/unknownType.gif",t.description);
	}

	@Test
	void skippedRowsUnknownHeadersAndPictures() throws Exception
	{
		// The Shoe size column is not known and must be skipped, so that Position still reaches
		// role. Row 2 has a blank name and is dropped, so Cid is the second player while his
		// rosterRow stays 2, counted from 0.
		StringBuilder b=new StringBuilder("<HTML><BODY><TABLE><TR><TH>#</TH><TH>Name</TH><TH>Shoe size</TH><TH>Position</TH>"
			+"<TH>MA</TH><TH>ST</TH><TH>AG</TH><TH>AV</TH><TH>INJ</TH></TR>"
			+"<TR><TD>1</TD><TD>Ann</TD><TD>44</TD><TD>Lineman</TD><TD>6</TD><TD>3</TD><TD>3</TD><TD>8</TD><TD>n, -ma</TD></TR>"
			+"<TR><TD>2</TD><TD>&nbsp;</TD><TD>40</TD><TD>Lineman</TD><TD>6</TD><TD>3</TD><TD>3</TD><TD>8</TD><TD>&nbsp;</TD></TR>"
			+"<TR><TD>3</TD><TD>Cid</TD><TD>41</TD><TD>Catcher</TD><TD>8</TD><TD>2</TD><TD>3</TD><TD>7</TD><TD>&nbsp;</TD></TR>");
		// Thirteen rows holding only blanks bring the table to 16 rows before the Rerolls row.
		for(int i=3;i<16;i++)
			b.append("<TR><TD>&nbsp;</TD></TR>");
		// Three pictures for two players: a.gif goes to Ann and c.gif to Cid, so pictures follow
		// rosterRow and b.gif, the blank row's picture, is left unused.
		b.append("<TR><TD>Rerolls</TD><TD>4</TD></TR></TABLE><H2>Team Pictures</H2>"
			+"<TABLE><TR><TD><IMG SRC=\"a.gif\"></TD><TD><IMG SRC=\"b.gif\"></TD><TD><IMG SRC=\"c.gif\"></TD></TR></TABLE></BODY></HTML>");
		Team t=read(new StringReader(b.toString()));
		assertEquals(2,t.players.size());
		Player ann=(Player)t.players.elementAt(0), cid=(Player)t.players.elementAt(1);
		assertEquals("Lineman",ann.role);
		assertEquals(6,ann.movement);
		// The INJ cell is kept as written, not parsed.
		assertEquals("n, -ma",ann.rosterInjuries);
		assertEquals(2,cid.rosterRow);
		assertEquals(4,t.rerolls);
		assertEquals("a.gif",ann.portrait);
		assertEquals("c.gif",cid.portrait);
	}

	static String report(Team t,String template) throws Exception
	{
		StringWriter out=new StringWriter();
		BufferedWriter w=new BufferedWriter(out);
		// Sixteen skill names, all Block, one for each possible roster row.
		String[] skills=new String[16];
		java.util.Arrays.fill(skills,"Block");
		// The maulers roster is opened again for the writer on each call, alongside the template.
		new HtmlReportWriter().writeReport(new BufferedReader(new StringReader(template)),w,t,
			new BufferedReader(new FileReader("teams/maulers.html")),skills,false);
		// The flush moves the buffered text into the StringWriter before it is read.
		w.flush();
		return out.toString();
	}

	@Test
	void reportShowsEachPlayerRow() throws Exception
	{
		Team t=read(new FileReader("teams/maulers.html"));
		StringBuilder tpl=new StringBuilder();
		try(BufferedReader r=new BufferedReader(new FileReader("templates/report.html")))
		{
			for(String l;(l=r.readLine())!=null;)
				tpl.append(l).append('\n');
		}
		Player ugluk=(Player)t.players.elementAt(1);
		// Position, an inventory skill, a touchdown and a gold value are set as a match would
		// leave them.
		ugluk.position="Blitzer";
		ugluk.inventory.add("Block");
		ugluk.gameTouchdowns=1;
		ugluk.valueGold=100000;
		String html=report(t,tpl.toString());
		// The 4 is Ugluk's 3 roster touchdowns plus this game's 1, and SPP 21 is 18 plus 3 for the
		// touchdown.
		assertTrue(html.contains("<TD>2</TD><TD>Ugluk</TD><TD>Blitzer</TD><TD>6</TD><TD>3</TD><TD>3</TD><TD>9</TD><TD>Block</TD><TD>&nbsp</TD>"
			+"<TD>&nbsp</TD><TD>4</TD><TD>&nbsp</TD><TD>2</TD><TD>1</TD><TD>21</TD><TD>100000</TD>"),html);
		assertTrue(html.contains("<TD>12</TD><TD>Grub</TD>"));
		assertTrue(html.contains("<TD COLSPAN=2>Mudhollow Maulers</TD>"));
		assertTrue(html.contains("<TD COLSPAN=2>65000</TD>"));
		assertTrue(html.contains("<H2>Team Pictures</H2>"));
	}

	@Test
	void reportInjuriesAndSppThresholds() throws Exception
	{
		Team t=new Team();
		Player p=new Player();
		p.id=1;
		p.movement=6;
		p.injuryName="Smashed Hip (-1 MA)";
		p.niggles=1;
		p.spp=14;
		p.gameTouchdowns=1;
		p.gameMvps=1;
		t.players.add(p);
		// a second marker line shows the same player without lowering his MA again
		String row=report(t,"<!-- Rowdata -->@@#@@|@@MA@@|@@INJ@@|@@SPP@@|@@SKILLS@@\n<!-- Imagedata -->@@MA@@|@@INJ@@\n");
		// MA 6 less the hip's 1 gives 5, and SPP 14 plus 3 for the touchdown and 5 for the MVP
		// gives 22.
		assertTrue(row.startsWith("1|5|m, n, -ma|22|Block\n"),row);
		assertTrue(row.contains("\n5|m, n, -ma\n"),row);
		p.injuryCode=10;
		p.injuryName="";
		row=report(t,"<!-- Rowdata -->@@INJ@@\n");
		// With only a code and an empty name, INJ writes d.
		assertTrue(row.startsWith("d\n"),row);
	}
}
