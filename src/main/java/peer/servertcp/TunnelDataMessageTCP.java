package peer.servertcp;

import java.util.Arrays;

import peer.tools.ByteIntSwitch;

/**
 * Data of one tunnel: the 4-byte tunnel id, then the bytes. Built for sending, getData() is the
 * whole body; read from a received body, getData() is the tunnel's bytes.
 */
class TunnelDataMessageTCP {
	int tunnelId;
	byte[] data;

	TunnelDataMessageTCP(byte[] data, int tunnelId) {
		this.tunnelId = tunnelId;
		this.data = new byte[4 + data.length];
		ByteIntSwitch.toByteArray(tunnelId, this.data, 0);
		System.arraycopy(data, 0, this.data, 4, data.length);
	}

	TunnelDataMessageTCP(byte[] body) {
		tunnelId = ByteIntSwitch.toInt(body, 0);
		data = Arrays.copyOfRange(body, 4, body.length);
	}

	int getTunnelId() {
		return tunnelId;
	}

	byte[] getData() {
		return data;
	}

	short getMessageType() {
		return MessageTCP.type_DataMessage;
	}
}
