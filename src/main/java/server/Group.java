/*
 * Tracks one mdb's multicast group so nodes can catch up on its membership. Adding or removing a
 * cast member records a 9-byte event only when the member table really changed. Only the last
 * maxEvent events are kept, but eventOffset counts every event ever recorded. getMemberByte gives
 * the full list. getMemberChangeEventByte gives the net changes since an offset the caller got
 * earlier, or a reset reply when those events are no longer kept.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import peer.tools.ByteIntSwitch;

/**
 * 一个mdb的数据库组播组：拥有者数、组播成员（强节点）及成员变动事件
 */
public class Group {
	// 保留的成员变动事件数，服务器在落后不足20个事件时发送增量
	static final int maxEvent = 32;

	int ownerCount = 0;
	public HashMap<Integer, Node> castMemberTable = new HashMap<Integer, Node>();
	// 事件偏移：已发生的成员变动事件总数
	int eventOffset = 0;
	// 最近的事件，每条：是否加入[1]、IP[4]、DB端口[4]
	ArrayList<byte[]> eventList = new ArrayList<byte[]>();

	void addCastMember(int sessionId, Node node) {
		// put returns null only for a new session id, so replacing an existing member records no
		// event.
		if (castMemberTable.put(sessionId, node) == null) {
			addEvent(true, node);
		}
	}

	void removeCastMember(int sessionId, Node node) {
		if (castMemberTable.remove(sessionId) != null) {
			addEvent(false, node);
		}
	}

	void addEvent(boolean isJoin, Node node) {
		byte[] event = new byte[9];
		event[0] = (byte) (isJoin ? 1 : 0);
		memberToByte(node, event, 1);
		eventList.add(event);
		// The oldest event is dropped, so at most 32 stay. Because eventOffset keeps counting, the
		// last list entry always matches offset eventOffset.
		if (eventList.size() > maxEvent) {
			eventList.remove(0);
		}
		eventOffset++;
	}

	static void memberToByte(Node node, byte[] b, int offset) {
		// Writes 4 address bytes and then the DB port as 4 bytes, giving the 8-byte member form
		// used by both lists.
		System.arraycopy(node.getNodeIp().getAddress(), 0, b, offset, 4);
		ByteIntSwitch.toByteArray(node.getDBServerPort(), b, offset + 4);
	}

	/**
	 * 成员列表：每个成员 IP[4]、DB端口[4]
	 */
	public byte[] getMemberByte() {
		byte[] b = new byte[castMemberTable.size() * 8];
		int offset = 0;
		for (Iterator<Node> it = castMemberTable.values().iterator(); it.hasNext();) {
			memberToByte(it.next(), b, offset);
			offset += 8;
		}
		return b;
	}

	public int getEventOffset() {
		return eventOffset;
	}

	/**
	 * since之后的成员变动：新偏移[4]、加入个数[1]及其(IP[4]、端口[4])、退出个数[1]及其(IP[4]、端口[4])。
	 * 同一成员只取最后一次变动。since超前或所需事件已丢弃时返回偏移0，让节点下次取完整列表。
	 */
	public byte[] getMemberChangeEventByte(int since) {
		// Example: eventOffset 40 with 32 events kept and since 35 gives count 5, so the loop
		// reads list indexes 27 to 31.
		int count = eventOffset - since;
		if (count < 0 || count > eventList.size()) {
			// A zeroed 6-byte reply carries offset 0 and two zero counts. That offset tells the
			// node to ask for the full list.
			return new byte[4 + 1 + 1];
		}
		LinkedHashMap<Long, byte[]> lastEvent = new LinkedHashMap<Long, byte[]>();
		for (int i = eventList.size() - count; i < eventList.size(); i++) {
			byte[] event = eventList.get(i);
			// Packs the IP and the port into one long, so every event for the same member maps to
			// one key.
			Long member = (ByteIntSwitch.toInt(event, 1) & 0xFFFFFFFFL) << 32 | (ByteIntSwitch.toInt(event, 5) & 0xFFFFFFFFL);
			// Removing before putting moves the member to the end, so the order follows each
			// member's latest change.
			lastEvent.remove(member);
			lastEvent.put(member, event);
		}
		ArrayList<byte[]> joins = new ArrayList<byte[]>();
		ArrayList<byte[]> quits = new ArrayList<byte[]>();
		for (Iterator<byte[]> it = lastEvent.values().iterator(); it.hasNext();) {
			byte[] event = it.next();
			(event[0] == 1 ? joins : quits).add(event);
		}
		// 4 bytes for the offset, 1 for each count, and 8 for each distinct member, whether it
		// joined or quit.
		byte[] b = new byte[4 + 1 + 1 + 8 * lastEvent.size()];
		ByteIntSwitch.toByteArray(eventOffset, b, 0);
		int offset = putEvents(joins, b, 4);
		putEvents(quits, b, offset);
		return b;
	}

	static int putEvents(ArrayList<byte[]> list, byte[] b, int offset) {
		// Writes the count byte and then each event's 8 member bytes without its join flag.
		// Returns the offset after them, where the next block starts.
		b[offset] = (byte) list.size();
		offset++;
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(list.get(i), 1, b, offset, 8);
			offset += 8;
		}
		return offset;
	}
}
