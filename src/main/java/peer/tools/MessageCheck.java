package peer.tools;

import java.net.DatagramPacket;

public class MessageCheck {

	// 读取消息的版本号
	public static int checkVer(DatagramPacket dp) {
		int ver = ByteShortSwitch.toShort(dp.getData(), 0);
		return ver;

	}

	// 读取消息的类型
	public static int checkSType(DatagramPacket dp) {
		int sType = ByteShortSwitch.toShort(dp.getData(), 2);
		return sType;
	}



}
