/*
 * Abstract filter that decides whether a name and a game's tags are accepted.
 */
package garrivik;

public abstract class Checker
{
	abstract boolean acceptsName(String name);
	abstract boolean acceptsGame(Tag tags);
}
