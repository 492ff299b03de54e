/*
 * Holds one candidate name, the word it came from in hanyu, and an ok flag.
 */
package peer.domain;

class ScanUnit
{
	String name = "";
	boolean ok = false;
	String hanyu = "";
	ScanUnit(String name)
	{
		this.name = name;
	}
	boolean isOK()
	{
		return ok;
	}
	void setOK(boolean ok)
	{
		this.ok = ok;
	}
}
