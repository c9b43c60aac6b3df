/*
 * Holds one parsed tag as a name and its attributes in the order the parser gave them. Attribute
 * names are matched without regard to case.
 */
package garrivik;

import java.util.Vector;

/**
 * One tag of an HTML page: its name, upper or lower case, with a leading "/" for an end tag, and
 * its attributes.
 */
public class Tag
{
	String name;
	/**
	 * A raw Vector whose elements are always Attribute, which findAttribute casts back.
	 */
	Vector attributes=new Vector();

	Tag(String name)
	{
		this.name=name;
	}

	/**
	 * The attribute of that name in any case, or null.
	 */
	Attribute findAttribute(String attributeName)
	{
		// A linear scan, so when a name appears twice, the first one wins.
		for(int a=0;a<attributes.size();a++)
		{
			Attribute at=(Attribute)attributes.elementAt(a);
			if(at.name.equalsIgnoreCase(attributeName))
				return at;
		}
		return null;
	}

	static class Attribute
	{
		String name;
		String value;

		Attribute(String name,String value)
		{
			this.name=name;
			this.value=value;
		}
	}
}
