package peer.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import peer.tools.Pmd52f;

/**
 * Decodes a block fetched from an HTTP block source. The blocks are stored there as they are, so
 * the downloaded bytes are the block itself.
 */
public class FileSim {

	public static byte[] exportData(byte[] data) {
		return data;
	}

	/**
	 * Lower-case hex MD5 of the block, the form FileChecker.getBlockMds gives.
	 */
	public static String getMdb(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest mDigest = MessageDigest.getInstance("MD5");
		mDigest.update(data);
		return Pmd52f.byteArrayToHexString(mDigest.digest());
	}
}
