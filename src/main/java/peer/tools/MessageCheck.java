/*
 * Reads the version and type fields of a received datagram as shorts at byte offsets 0 and 2.
 */
package peer.tools;

import java.net.DatagramPacket;

public class MessageCheck {

	// 读取消息的版本号
	public static int checkVer(DatagramPacket dp) {
		// Offsets count from the start of the array returned by getData(), not from the packet's
		// own offset.
		return ByteShortSwitch.toShort(dp.getData(), 0);

	}

	// 读取消息的类型
	public static int checkSType(DatagramPacket dp) {
		return ByteShortSwitch.toShort(dp.getData(), 2);
	}



}
