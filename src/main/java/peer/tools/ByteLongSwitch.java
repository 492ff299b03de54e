package peer.tools;

/**
 * A long as 8 bytes at an offset, low byte first.
 */
public class ByteLongSwitch {

	public static void toByteArray(long v, byte[] b, int off) {
		for (int i = 0; i < 8; i++) {
			b[off + i] = (byte) ((v >> (8 * i)) & 0xFF);
		}
	}

	public static long toLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v |= (long) (b[off + i] & 0xFF) << (8 * i);
		}
		return v;
	}
}
