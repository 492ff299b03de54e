/*
 * Orders programs by name with a Collator for Locale.CHINA, so sorting follows that locale's
 * collation rather than raw char values.
 */
package peer.player.online;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ComparatorProgram implements Comparator{
	Comparator cmp=Collator.getInstance(Locale.CHINA);
	public int compare(Object o1, Object o2) {
		String n1=((Program)o1).getName();
		String n2=((Program)o2).getName();
		return cmp.compare(n1, n2);
	}

}
