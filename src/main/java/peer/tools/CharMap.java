/*
 * Holds three static key sets: lowercase letters a to z, hex digits 0 to 9 and a to f, and decimal
 * digits 0 to 9. Every value is null, so only the presence of a key carries meaning.
 */
package peer.tools;

import java.util.HashMap;

public class CharMap {
	/**
	 * The tables are created empty at class load and filled by the constructor, so lookups before
	 * any CharMap is constructed find nothing; constructing again puts the same keys and leaves
	 * the tables unchanged.
	 */
	public static HashMap<String,?> charTable1 = new HashMap<String,Object>();
	public static HashMap<String,?> charTable2 = new HashMap<String,Object>();
	public static HashMap<String,?> charTable3 = new HashMap<String,Object>();

	public CharMap() {
		// Keys are one-character strings, so a lookup needs a String such as "a", not a char.
		charTable1.put("a", null);
		charTable1.put("b", null);
		charTable1.put("c", null);
		charTable1.put("d", null);
		charTable1.put("e", null);
		charTable1.put("f", null);
		charTable1.put("g", null);
		charTable1.put("h", null);
		charTable1.put("i", null);
		charTable1.put("j", null);
		charTable1.put("k", null);
		charTable1.put("l", null);
		charTable1.put("m", null);
		charTable1.put("n", null);
		charTable1.put("o", null);
		charTable1.put("p", null);
		charTable1.put("q", null);
		charTable1.put("r", null);
		charTable1.put("s", null);
		charTable1.put("t", null);
		charTable1.put("u", null);
		charTable1.put("v", null);
		charTable1.put("w", null);
		charTable1.put("x", null);
		charTable1.put("y", null);
		charTable1.put("z", null);

		// Shares the keys a to f with charTable1, and its digits match charTable3.
		charTable2.put("0", null);
		charTable2.put("1", null);
		charTable2.put("2", null);
		charTable2.put("3", null);
		charTable2.put("4", null);
		charTable2.put("5", null);
		charTable2.put("6", null);
		charTable2.put("7", null);
		charTable2.put("8", null);
		charTable2.put("9", null);
		charTable2.put("a", null);
		charTable2.put("b", null);
		charTable2.put("c", null);
		charTable2.put("d", null);
		charTable2.put("e", null);
		charTable2.put("f", null);

		charTable3.put("0", null);
		charTable3.put("1", null);
		charTable3.put("2", null);
		charTable3.put("3", null);
		charTable3.put("4", null);
		charTable3.put("5", null);
		charTable3.put("6", null);
		charTable3.put("7", null);
		charTable3.put("8", null);
		charTable3.put("9", null);

	}

}
