package peer.servertcp;

import peer.tools.ByteIntSwitch;

/**
 * The receiver of a tunnel tells how many bytes it holds unread. Body: tunnel id, buffered size
 * (4 bytes each).
 */
class TunnelReceiveBufferedMessageTCP {
	int tunnelId;
	int bufferedSize;
	byte[] data = new byte[8];

	TunnelReceiveBufferedMessageTCP(int tunnelId, int bufferedSize) {
		this.tunnelId = tunnelId;
		this.bufferedSize = bufferedSize;
		ByteIntSwitch.toByteArray(tunnelId, data, 0);
		ByteIntSwitch.toByteArray(bufferedSize, data, 4);
	}

	TunnelReceiveBufferedMessageTCP(byte[] body) {
		data = body;
		tunnelId = ByteIntSwitch.toInt(body, 0);
		bufferedSize = ByteIntSwitch.toInt(body, 4);
	}

	int getTunnelId() {
		return tunnelId;
	}

	int getBufferedSize() {
		return bufferedSize;
	}

	short getMessageType() {
		return MessageTCP.type_ReceiveBuffredMessage;
	}

	byte[] getData() {
		return data;
	}
}
