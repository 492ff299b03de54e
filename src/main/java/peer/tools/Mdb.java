/*
 * Wraps a digest byte array as a map key. Equality compares the first 16 bytes, and the hash is
 * the hash of the hex string, computed once in the constructor, so the array must not change while
 * the Mdb is in a map.
 */
package peer.tools;

public class Mdb {
	public byte[] md;
	int hashCode;
	public Mdb(byte[] md) {
		this.md = md;
		hashCode = Pmd52f.byteArrayToHexString(md).hashCode();
	}

	@Override
	public boolean equals(Object ob) {
		Mdb mi = (Mdb) ob;
		if (mi != null) {
			boolean b = true;
			int i = 0;
			
			// Both arrays need at least 16 bytes.
			for (i = 0; i < 16; i++) {
				if (mi.md[i] != md[i]) {
					b = false;
					break;
				}
			}
			return b;

		} else {

			return false;
		}
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		return Pmd52f.byteArrayToHexString(md);

	}
}
