/*
 * Carries a tunnel close over TCP: from an id it builds the 4-byte low-byte-first body, and from a
 * received body it reads the id back; type_CloseMessage tags it.
 */
package peer.servertcp;

import peer.tools.ByteIntSwitch;

/**
 * The sender closed this tunnel. Body: the 4-byte tunnel id.
 */
class TunnelCloseMessageTCP {
	int tunnelId;
	byte[] data = new byte[4];

	TunnelCloseMessageTCP(int tunnelId) {
		this.tunnelId = tunnelId;
		ByteIntSwitch.toByteArray(tunnelId, data, 0);
	}

	TunnelCloseMessageTCP(byte[] body) {
		data = body;
		tunnelId = ByteIntSwitch.toInt(body, 0);
	}

	int getTunnelId() {
		return tunnelId;
	}

	short getMessageType() {
		return MessageTCP.type_CloseMessage;
	}

	int getLength() {
		return data.length;
	}

	byte[] getData() {
		return data;
	}
}
