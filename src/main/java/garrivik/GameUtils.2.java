package garrivik;
import java.util.HashMap;

/**
* Position ids and lookups in the nested name tables.
*/
public class GameUtils implements Rules {
	
	/**
	* Converts the name of a player to the corresponding type id according to its position.
	* @param position the position name of the player.
	* @returns a integer corresponding to the type id.
	*/
	public static int getPositionId(String position) {
		
		// Branches are tested in order and the first match decides, so a name listed under two
		// branches always gets the id of the earlier one. Case is ignored, a null position throws,
		// and any unknown name gives 199.
		if (position.equalsIgnoreCase("HUMAN THROWER")) return 2;	
		else if (position.equalsIgnoreCase("HUMAN CATCHER")) return 3;	
		else if (position.equalsIgnoreCase("HUMAN BLITZER")) return 1;	
		else if (position.equalsIgnoreCase("HUMAN LINEMAN")) return 0;
		else if (position.equalsIgnoreCase("NORSE THROWER")) return 36;	
		else if (position.equalsIgnoreCase("NORSE CATCHER")) return 37;	
		else if (position.equalsIgnoreCase("NORSE BLITZER")) return 35;	
		else if (position.equalsIgnoreCase("NORSE LINEMAN")) return 34;
		else if (position.equalsIgnoreCase("ORC THROWER")) return 7;
		else if (position.equalsIgnoreCase("ORC BLACK ORC") || position.equalsIgnoreCase("ORC BLACK ORC BLOCKER")
			|| position.equalsIgnoreCase("BLACK ORC BLOCKER") || position.equalsIgnoreCase("BLACK ORC")) 
			return 6;
		else if (position.equalsIgnoreCase("ORC BLITZER")) return 8;
		else if (position.equalsIgnoreCase("ORC LINEMAN")) return 5;
		else if (position.equalsIgnoreCase("UNDEAD VAMPIRE") || position.equalsIgnoreCase("VAMPIRE")) return 53;
		else if (position.equalsIgnoreCase("UNDEAD MUMMY") || position.equalsIgnoreCase("MUMMY")) return 33;
		else if (position.equalsIgnoreCase("UNDEAD WIGHT") || position.equalsIgnoreCase("WIGHT")
			|| position.equalsIgnoreCase("NECRO WIGHT") || position.equalsIgnoreCase("NECROMANTIC WIGHT"))
			return 32;
		else if (position.equalsIgnoreCase("UNDEAD GHOUL") || position.equalsIgnoreCase("GHOUL")
			|| position.equalsIgnoreCase("NECRO GHOUL") || position.equalsIgnoreCase("NECROMANTIC GHOUL"))
			return 31;
		else if (position.equalsIgnoreCase("UNDEAD ZOMBIE") || position.equalsIgnoreCase("ZOMBIE")
			 || position.equalsIgnoreCase("NECRO ZOMBIE") || position.equalsIgnoreCase("NECROMANTIC ZOMBIE"))
			return 30;
		else if (position.equalsIgnoreCase("UNDEAD SKELETON") || position.equalsIgnoreCase("SKELETON"))
			return 29;
		else if (position.equalsIgnoreCase("DWARF BLITZER")) return 23;
		else if (position.equalsIgnoreCase("DWARF TROLL SLAYER") || position.equalsIgnoreCase("DWARF SLAYER")
			 || position.equalsIgnoreCase("TROLL SLAYER")) 
			return 22;
		else if (position.equalsIgnoreCase("DWARF RUNNER")) return 24;
		else if (position.equalsIgnoreCase("DWARF LONGBEARD") || position.equalsIgnoreCase("LONGBEARD")) 
			return 21;
		else if (position.equalsIgnoreCase("SKAVEN THROWER")) return 19;
		else if (position.equalsIgnoreCase("SKAVEN STORM VERMIN") || position.equalsIgnoreCase("SKAVEN STORM")
			 || position.equalsIgnoreCase("STORM VERMIN")) 
			return 18;
		else if (position.equalsIgnoreCase("SKAVEN RUNNER") || position.equalsIgnoreCase("SKAVEN GUTTER RUNNER"))
			return 20;
		else if (position.equalsIgnoreCase("SKAVEN LINEMAN")) return 17;
		else if (position.equalsIgnoreCase("HIGH ELF LION WARRIOR") || position.equalsIgnoreCase("HIGH ELF THROWER")
			 || position.equalsIgnoreCase("LION WARRIOR"))
			return 14;
		else if (position.equalsIgnoreCase("HIGH ELF DRAGON WARRIOR") || position.equalsIgnoreCase("HIGH ELF BLITZER")
			 || position.equalsIgnoreCase("DRAGON WARRIOR"))
			return 16;
		else if (position.equalsIgnoreCase("HIGH ELF PHOENIX WARRIOR") || position.equalsIgnoreCase("HIGH ELF CATCHER")
			 || position.equalsIgnoreCase("PHOENIX WARRIOR"))
			return 15;
		else if (position.equalsIgnoreCase("HIGH ELF LINEMAN")) return 13;
		else if (position.equalsIgnoreCase("DARK ELF THROWER")) return 28;
		else if (position.equalsIgnoreCase("DARK ELF WITCH") || position.equalsIgnoreCase("DARK ELF WITCH ELF")
			 || position.equalsIgnoreCase("WITCH ELF"))
			return 26;
		else if (position.equalsIgnoreCase("DARK ELF BLITZER")) return 27;
		else if (position.equalsIgnoreCase("DARK ELF LINEMAN")) return 25;
		else if (position.equalsIgnoreCase("WOOD ELF THROWER")) return 11;
		else if (position.equalsIgnoreCase("WOOD ELF WARDANCER") || position.equalsIgnoreCase("WARDANCER"))
			return 10;
		else if (position.equalsIgnoreCase("WOOD ELF CATCHER")) return 12;
		else if (position.equalsIgnoreCase("WOOD ELF LINEMAN")) return 9;
		else if (position.equalsIgnoreCase("CHAOS BEASTMAN") || position.equalsIgnoreCase("BEASTMAN")) return 38;
		else if (position.equalsIgnoreCase("CHAOS WARRIOR")) return 39;
		else if (position.equalsIgnoreCase("CHAOS DWARF BLOCKER")) return 40;
		else if (position.equalsIgnoreCase("CHAOS DWARF HOBGOBLIN") || position.equalsIgnoreCase("HOBGOBLIN")) 
			return 41;
		else if (position.equalsIgnoreCase("GOBLIN GOBLIN") || position.equalsIgnoreCase("GOBLIN")) return 42;
		else if (position.equalsIgnoreCase("GOBLIN FANATIC") || position.equalsIgnoreCase("FANATIC")) return 75;
		else if (position.equalsIgnoreCase("GOBLIN POGO") || position.equalsIgnoreCase("GOBLIN POGO STICK"))
			return 76;
		else if (position.equalsIgnoreCase("GOBLIN BOMB") || position.equalsIgnoreCase("GOBLIN BOMBARDIER"))
			return 77;
		else if (position.equalsIgnoreCase("HALFLING HALFLING") || position.equalsIgnoreCase("HALFLING"))
			return 43; 
		else if (position.equalsIgnoreCase("CHAOS HALFLING")) return 43;
		else if (position.equalsIgnoreCase("AMAZON THROWER")) return 44;
		else if (position.equalsIgnoreCase("AMAZON CATCHER")) return 45;
		else if (position.equalsIgnoreCase("AMAZON BLITZER")) return 46;
		else if (position.equalsIgnoreCase("AMAZON LINEWOMAN") || position.equalsIgnoreCase("AMAZON LINEMAN") 
			 || position.equalsIgnoreCase("AMAZON LINEPERSON")) return 47;
		else if (position.equalsIgnoreCase("LIZARDMAN SKINK") || position.equalsIgnoreCase("LIZARDMEN SKINK"))
			return 48;
		else if (position.equalsIgnoreCase("LIZARDMAN SAURUS") || position.equalsIgnoreCase("LIZARDMEN SAURUS"))
			return 49;
		else if (position.equalsIgnoreCase("LIZARDMAN KROXIGOR") 
			 || position.equalsIgnoreCase("LIZARDMEN KROXIGOR")) return 61;
		else if (position.equalsIgnoreCase("KHEMRIAN GUARDIAN") || position.equalsIgnoreCase("KHEMRIAN TOMB GUARDIAN")
			 || position.equalsIgnoreCase("TOMB GUARDIAN")) return 50;
		else if (position.equalsIgnoreCase("KHEMRIAN MUMMY")) return 69;
		else if (position.equalsIgnoreCase("KHEMRIAN SKELETON")) return 70;
		else if (position.equalsIgnoreCase("NURGLE BEAST") || position.equalsIgnoreCase("NURGLE'S BEAST")) return 64;
		else if (position.equalsIgnoreCase("NURGLE ROTTER") || position.equalsIgnoreCase("NURGLE'S ROTTER")) return 65;
		else if (position.equalsIgnoreCase("NURGLE BEASTMAN") 
			 || position.equalsIgnoreCase("NURGLE'S BEASTMAN")) return 38;
		else if (position.equalsIgnoreCase("NECRO WEREWOLF")
			 || position.equalsIgnoreCase("NECROMANTIC WEREWOLF")) return 62;
		else if (position.equalsIgnoreCase("NECRO FLESH GOLEM")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 63;
		else if (position.equalsIgnoreCase("NECRO WIGHT")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 32;
		else if (position.equalsIgnoreCase("NECRO GHOUL")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 31;
		else if (position.equalsIgnoreCase("NECRO ZOMBIE")
			 || position.equalsIgnoreCase("NECROMANTIC FLESH GOLEM")) return 30;
		else if (position.equalsIgnoreCase("VAMPIRE LORD")) return 72;
		else if (position.equalsIgnoreCase("VAMPIRE THRALL")) return 73;
		else if (position.equalsIgnoreCase("VAMPIRE")) return 53;
		else if (position.equalsIgnoreCase("OGRE")) return 54;
		else if (position.equalsIgnoreCase("TROLL")) return 55;
		else if (position.equalsIgnoreCase("RAT OGRE") || position.equalsIgnoreCase("RATOGRE")) return 56;
		else if (position.equalsIgnoreCase("MINOTAUR")) return 57;
		else if (position.equalsIgnoreCase("BULL CENTAUR") || position.equalsIgnoreCase("BULLCENTAUR")) return 58;
		else if (position.equalsIgnoreCase("DEATH ROLLER") || position.equalsIgnoreCase("DEATHROLLER")) return 59;
		else if (position.equalsIgnoreCase("TREEMAN")) return 60;
		else if (position.equalsIgnoreCase("KROXIGOR")) return 61;
		else return 199;	
	}
	
	/** Key of the shared bucket that is searched when the race bucket has no entry. */
	private static final String BIG_GUYS = "BIG GUYS";

	/**
	* Looks up an entry in the race bucket, falling back to the Big Guys bucket and then
	* to a lookup that splits the key into bucket and entry.
	* @param race - the qualifying race or position name.
	* @param key - the lookup key.
	* @param table - the nested table being queried (race -> key -> value).
	* @return the matching value, or null when nothing matches.
	*/
	public static String lookupWithBigGuysFallback(String race, String key, HashMap table) {
		// A null table means there is nothing to search, so the lookup gives null.
		if (table == null) return null;
		HashMap inRace = (HashMap)table.get(race);
		// A race with no bucket ends the lookup here, so neither the Big Guys bucket nor the
		// split-key lookup is tried.
		if (inRace == null) return null;
		String code = (String)inRace.get(key);
		if (code != null) return code;
		// The Big Guys bucket is the shared fallback for any race whose own bucket lacks the key.
		HashMap big = (HashMap)table.get(BIG_GUYS);
		if (big != null) code = (String)big.get(key);
		if (code != null) return code;
		// This last step ignores the race and finds the bucket from the key itself.
		return lookupSplitKey(key, table);
	}

	/**
	* Splits the key at its first (or, failing that, second) space: the left part names the
	* bucket, the rest is the entry key. A key without a space is looked up in its own bucket.
	* @param key - the full key.
	* @param table - the nested hash table to query.
	* @return the matching value, or null when no bucket gives a match.
	*/
	public static String lookupSplitKey(String key, HashMap table) {
		int separator = key.indexOf(' ');
		// A key with no space is both the bucket name and the entry key inside that bucket.
		if (separator == -1) {
			HashMap inner = (HashMap)table.get(key);
			if (inner == null) return null;
			return (String)inner.get(key);
		} else {
			// If the first word is no bucket, try the first two words.
			HashMap inner = (HashMap)table.get(key.substring(0, separator));
			if (inner == null) {
				// Only the first one or two words can name a bucket. For "HIGH ELF LINEMAN" the
				// bucket "HIGH" is tried first, then "HIGH ELF", and the entry key becomes
				// "LINEMAN". A bucket name of three or more words is never found.
				int fallbackSep = key.indexOf(' ', separator + 1);
				if (fallbackSep == -1) return null;	
				inner = (HashMap)table.get(key.substring(0, fallbackSep));
				if (inner == null) return null;
				separator = fallbackSep;
			}
			return (String)inner.get(key.substring(separator + 1));
		}
	}

	/**
	* Fetches the next numbered entry (key1, key2, ...) from the race bucket, falling back to
	* the Big Guys bucket and then to a lookup that splits the key into bucket and entry.
	* Indices start at 1 and wrap back to 1 when the next number is missing.
	* @param race - the qualifying race or position name.
	* @param key - the base key.
	* @param table - the nested numbered table being queried.
	* @param counts - lookup state holding the last index used per key.
	* @return the next numbered entry, or null when the table has no match.
	*/
	public static String nextNumberedName(String race, String key, HashMap table, HashMap counts) {
		if (table == null) return null;
		HashMap inRace = (HashMap)table.get(race);
		if (inRace == null) return null;
		String code;
		int idx;
		// The first request for a key starts at index 1. Counts are stored as strings, not
		// integers.
		if (!counts.containsKey(key)) {
			counts.put(key, Integer.toString(1));
			idx = 1;
		} else {
			// The counter moves forward before the entry is fetched, so each call uses the next
			// number even when nothing is found. With only key1 and key2 present, calls return
			// key1, key2, key1 and so on. The count is kept per key and not per race, so the same
			// key asked for under different races shares one sequence. A stored count that is not
			// a numeric string makes parseInt throw.
			idx = Integer.parseInt( (String)counts.get(key) ) + 1;
			counts.put(key, Integer.toString(idx));
		}
		code = (String)inRace.get( key + Integer.toString(idx) );
		if (code == null && idx > 1) {
			// Wrap around to the first entry.
			code = (String)inRace.get( key + Integer.toString(1) );
			// The counter goes back to 1 only when entry 1 exists, so a failed wrap keeps the
			// advanced count.
			if (code != null) counts.put(key, Integer.toString(1));
		}
		if (code != null) return code;
		HashMap big = (HashMap)table.get(BIG_GUYS);
		if (big != null) {
			// The Big Guys bucket uses the same index as the race bucket. It is reached only when
			// the race bucket has neither that number nor entry 1.
			code = (String)big.get( key + Integer.toString(idx) );
			if (code == null && idx > 1) {
				code = (String)big.get( key + Integer.toString(1) );
				if (code != null) counts.put(key, Integer.toString(1));
			}
		}
		if (code != null) return code;
		// lookupNumberedName splits the key into bucket and entry.
		return lookupNumberedName(key, table, counts);
	}

	/**
	* Splits the key like lookupSplitKey and fetches the next numbered entry from that bucket;
	* a key without a space returns the first entry of its own bucket.
	*/
	public static String lookupNumberedName(String key, HashMap table, HashMap counts) {
		int separator = key.indexOf(' ');
		if (separator == -1) {
			HashMap bucket = (HashMap)table.get(key);
			if (bucket == null) return null;
			// A key with no space always returns entry 1 and leaves the counter unchanged.
			return (String)bucket.get(key + "1");
		}
		HashMap bucket = (HashMap)table.get(key.substring(0, separator));
		if (bucket == null) {
			int fallbackSep = key.indexOf(' ', separator + 1);
			if (fallbackSep == -1) return null;
			bucket = (HashMap)table.get(key.substring(0, fallbackSep));
			separator = fallbackSep;
		}
		if (bucket == null) return null;
		String base = key.substring(separator + 1);
		int idx;
		if (bucket == null) return null;
		// This counter is stored under the entry part of the key, for example "LINEMAN", not under
		// the full key that nextNumberedName uses.
		if (!counts.containsKey(base)) {
			counts.put(base, Integer.toString(1));
			idx = 1;
		} else {
			idx = Integer.parseInt( (String)counts.get(base) ) + 1;
			counts.put(base, Integer.toString(idx));
		}
		String code = (String)bucket.get( base + Integer.toString(idx) );
		if (code == null && idx > 1) {
			idx = 1;
			code = (String)bucket.get( base + Integer.toString(idx) );
			// The count is set back to 1 even when entry 1 is also missing.
			counts.put(base, Integer.toString(idx));
		}
		return code;
	}
}
