/*
 * Connects Swing's HTML parser to a Checker. feed makes one callback object per page, and
 * ParserDelegator calls its handle methods in document order. Text, start tags, simple tags and
 * end tags all check the shared stopped flag. After the Checker first answers false, nothing more
 * reaches it, though the parser still reads the rest of the input.
 */
package garrivik;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Reads an HTML page and feeds a Checker in document order: the text before each tag to
 * acceptsName (trimmed, white space folded, a non-breaking space as a plain space), each tag to
 * acceptsGame. Feeding stops at the first false.
 */
public class HtmlTokenizer extends HTMLEditorKit.ParserCallback
{
	private Checker checker;
	private boolean stopped=false;

	private HtmlTokenizer(Checker c)
	{
		checker=c;
	}

	/**
	 * The true argument makes the parser ignore any charset declaration in the page.
	 */
	public static void feed(Reader in,Checker c) throws IOException
	{
		new ParserDelegator().parse(in,new HtmlTokenizer(c),true);
	}

	public void handleText(char[] data,int pos)
	{
		String s=new String(data).trim().replaceAll("\\s+"," ").replace('\u00a0',' ');
		// Text that is empty after trimming never reaches acceptsName.
		if(!stopped && s.length()>0 && !checker.acceptsName(s))
			stopped=true;
	}

	public void handleStartTag(HTML.Tag t,MutableAttributeSet a,int pos)
	{
		tag(t.toString(),a);
	}

	public void handleSimpleTag(HTML.Tag t,MutableAttributeSet a,int pos)
	{
		// The parser sets ENDTAG on a closing tag it reports as simple, so that tag gets the
		// leading "/" too.
		tag((a.isDefined(HTML.Attribute.ENDTAG)?"/":"")+t,a);
	}

	public void handleEndTag(HTML.Tag t,int pos)
	{
		// End tags carry no attributes, so tag is given null and the loop below does nothing.
		tag("/"+t,null);
	}

	private void tag(String name,MutableAttributeSet a)
	{
		if(stopped)
			return;
		Tag tag=new Tag(name);
		// A null attribute set starts the enumeration as null, which ends the loop at once.
		for(Enumeration e=(a==null)?null:a.getAttributeNames();e!=null && e.hasMoreElements();)
		{
			Object key=e.nextElement();
			tag.attributes.add(new Tag.Attribute(key.toString(),a.getAttribute(key).toString()));
		}
		// acceptsGame is called exactly once for each tag until it first returns false.
		stopped=!checker.acceptsGame(tag);
	}
}
