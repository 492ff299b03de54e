/*
 * Carries group add and remove events as a datagram. The sender puts a 4-byte ver/sType header in
 * front of the bytes that node.getJoinGroupEventByte returns for an event offset. The receiver
 * reads an int event offset at 4 and an event count at 8. It then reads a one-byte add count with
 * its 16-byte Mdb entries, followed by a one-byte remove count with its entries. It also raises
 * the shared Config.groupEventOffset to the received offset, but never lowers it.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Config;
import peer.Message;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;
import peer.tools.MessageType;

import server.Node;

public class SLiveMessage2 extends Message {

	public short sType = MessageType.sType_SLiveMessage2;

	Node node;
	int eventoffset;
	byte[] eventByte;
	byte[] dpData;
	Mdb[] removeGroup;
	Mdb[] addGroup;
	int eventOffset2;
	public boolean haveMoreEvent = false;

	public SLiveMessage2(Node node, int eventoffset) {
		super();
		this.node = node;
		eventByte = node.getJoinGroupEventByte(eventoffset);
		dpData = new byte[2 + 2 + eventByte.length];
		this.dp = new DatagramPacket(dpData, dpData.length);

		ByteShortSwitch.toByteArray(this.ver, this.dpData, 0);
		ByteShortSwitch.toByteArray(this.sType, this.dpData, 2);
		System.arraycopy(this.eventByte, 0, this.dpData, 2 + 2,
				this.eventByte.length);
		this.dp = new DatagramPacket(dpData, dpData.length);
	}

	public SLiveMessage2(DatagramPacket dp) {
		super();
		this.dp = dp;
		this.dpData = dp.getData();
		this.ver = ByteShortSwitch.toShort(this.dpData, 0);
		this.sType = ByteShortSwitch.toShort(this.dpData, 2);
		// get eventOffset2 eventCount
		this.eventOffset2 = ByteIntSwitch.toInt(this.dpData, 4);
		if (this.eventOffset2 > Config.groupEventOffset) {
			Config.groupEventOffset = this.eventOffset2;
		}
		int eventCount = ByteIntSwitch.toInt(this.dpData, 8);

		// get add list
		int offset = 4 + 4 + 4;
		// The counts are signed bytes, so values above 127 read as negative, and a negative add
		// count becomes 0. The count is also capped by the whole 16-byte entries left: a 45-byte
		// buffer allows (45-13)/16 = 2.
		int addGroupNum = this.dpData[offset];
		offset++;
		if (addGroupNum < 0) {
			addGroupNum = 0;
		}
		addGroupNum = Math.min(addGroupNum, (this.dpData.length - offset) / 16);
		addGroup = new Mdb[addGroupNum];
		for (int i = 0; i < addGroupNum; i++) {
			addGroup[i] = new Mdb(new byte[16]);
			System.arraycopy(this.dpData, offset, addGroup[i].md, 0, 16);
			offset += 16;
		}
		int removeGroupNum = offset < this.dpData.length ? this.dpData[offset] : 0;
		offset++;
		// A negative remove count leaves removeGroup null rather than empty.
		if (removeGroupNum >= 0) {
			removeGroupNum = Math.min(removeGroupNum,
					(this.dpData.length - offset) / 16);

			// get remove list
			removeGroup = new Mdb[removeGroupNum];
			for (int i = 0; i < removeGroupNum; i++) {
				removeGroup[i] = new Mdb(new byte[16]);
				System.arraycopy(this.dpData, offset, removeGroup[i].md, 0, 16);
				offset += 16;
			}
		}
		// More events remain to be fetched while the received offset is below the event count.
		if (eventOffset2 < eventCount) {
			this.haveMoreEvent = true;
		}
	}

	public Mdb[] getRemoveGroup() {
		return this.removeGroup;
	}

	public Mdb[] getAddGroup() {
		return this.addGroup;
	}

	public int getEventCount() {
		return this.eventOffset2;
	}
}
