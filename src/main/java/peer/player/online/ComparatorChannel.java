/*
 * Compares channels by the integer before the first "-" in their names, so "2-a" comes before
 * "10-b" even though plain text order would not.
 */
package peer.player.online;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ComparatorChannel implements Comparator{
	Comparator cmp=Collator.getInstance(Locale.CHINA);
	// Orders by the numeric prefix before the first "-" in the name
	public int compare(Object o1, Object o2) {
		int n=0;
		String n1=((Channel)o1).getName();
		String n2=((Channel)o2).getName();
		int i1=n1.indexOf("-");
		int i2=n2.indexOf("-");
		// A name without "-" makes substring throw, and a non-numeric prefix makes Integer.valueOf
		// throw NumberFormatException.
		String u1=n1.substring(0, i1);
		String u2=n2.substring(0, i2);
		int v1=Integer.valueOf(u1);
		int v2=Integer.valueOf(u2);
		if(v1>v2)n=1;
		else if(v1<v2)n=-1;
		return n;
	}

}
