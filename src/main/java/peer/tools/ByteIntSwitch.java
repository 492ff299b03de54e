package peer.tools;

/**
 * An int as 4 bytes at an offset, low byte first.
 */
public class ByteIntSwitch {

	public static void toByteArray(int v, byte[] b, int off) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) ((v >> (8 * i)) & 0xFF);
		}
	}

	public static int toInt(byte[] b, int off) {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v |= (b[off + i] & 0xFF) << (8 * i);
		}
		return v;
	}
}
