package peer.tools;

/**
 * A short as 2 bytes at an offset, low byte first.
 */
public class ByteShortSwitch {

	public static void toByteArray(short sh, byte[] b, int off) {
		b[off] = (byte) (sh & 0xFF);
		b[off + 1] = (byte) ((sh >> 8) & 0xFF);
	}

	public static short toShort(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8));
	}
}
