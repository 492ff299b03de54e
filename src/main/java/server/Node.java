/*
 * Holds the server's record of one registered node: its address, ports and session, the mds it
 * publishes (mdTable) and the cast groups it has been placed in (castGroupTable). A new
 * publication raises the group's owner count and places the group with up to Config.baseCastSum
 * strong nodes picked from a random start. Removing the last owner deletes the group and makes
 * every cast member quit it. Each join and quit is numbered from eventCount and logged in
 * groupEventList. getJoinGroupEventByte serves this log in batches after the offset the node
 * reports and discards what it already has; exit unwinds both sides and unregisters the node.
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import peer.p2pnet.message.CleanMessage;
import peer.tools.ByteIntSwitch;
import peer.tools.Mdb;
import peer.tools.RandomNum;

public class Node {

	int sessionId;
	/**
	 * Milliseconds from System.currentTimeMillis, set at construction and refreshed by active() on
	 * each keepalive.
	 */
	long activeTime;// UNIX format Time
	long longInTime = 0;
	HashMap<Mdb, SourceInfo> mdTable;// 输出
	HashMap<Mdb, Group> castGroupTable;// 输入
	short nodeType = 0;
	int AssistServerPort;
	int DBServerPort;
	InetAddress nodeIp;
	ArrayList<NodeJoinGroupEvent> groupEventList;
	/**
	 * Number of the latest join or quit event; each one increments it first, so events are
	 * numbered from 1.
	 */
	public int  eventCount=0;
	byte[] groupEventByte;
	boolean haveNewEvent = false;
	int routPort; 
	boolean isSNode = false;

	Node(InetAddress nodeIp, int sessionId, short nodeType, int routPort,
			int AssistServerPort, int DBServerPort) {
		longInTime = System.currentTimeMillis();
		mdTable = new HashMap<>();
		groupEventList = new ArrayList<>();
		castGroupTable = new HashMap<>();
		// The initial six bytes are the event count 0 in four bytes plus zero join and zero quit
		// counts; getJoinGroupEventByte later replaces them with its longer layout.
		groupEventByte = new byte[6];
		ByteIntSwitch.toByteArray(eventCount, groupEventByte,0);
		groupEventByte[4] = 0;
		groupEventByte[5] = 0;
		this.nodeIp = nodeIp;
		this.sessionId = sessionId;
		this.nodeType = nodeType;
		this.routPort = routPort;
		this.AssistServerPort = AssistServerPort;
		this.DBServerPort = DBServerPort;
		active();
	}

	void upgradeToSNode() {
		isSNode = true;
		// Only Config.sNodeTable is updated here; addMd draws candidates from Config.sNodeList and
		// resolves them through sNodeTable.
		Config.sNodeTable.put(sessionId, this);
		System.out.println("升级强节点");
	}

	void runCleanTask(CleanTask ct) {
		CleanMessage cm = new CleanMessage(ct.mdb, ct.sourceSessionId);
		cm.setDstAddress(nodeIp);
		// The clean request goes to the node's assist server port.
		cm.setDstPort(AssistServerPort);
		try {
			Config.ds.send(cm.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void addMd(Mdb mdb, String name, int sourceSessionId) {
		// A repeat publication of the same md is ignored entirely, so ownerCount counts each
		// publishing node once.
		if (!mdTable.containsKey(mdb)) {
			SourceInfo si = new SourceInfo(mdb, name, sourceSessionId);
			mdTable.put(mdb, si);

			if (!Config.groupMange.containsGroup(mdb)) {// 无mdb，先创建mdb
				Config.groupMange.addGroup(mdb);
			}
			Group mdg = Config.groupMange.getGroup(mdb);
			mdg.ownerCount++;
			//把新加入订阅的mdb，随机分派给base_cast_sum个随机强节点
			if (Config.sNodeList.size() > 0) {// 有S节点
				// Candidates are tried from a random index, wrapping to 0, each at most once,
				// until the group has Config.baseCastSum members: with 3 strong nodes, baseCastSum
				// 2 and start 2, nodes 2 and then 0 are tried.
				int index = RandomNum.randomInt(Config.sNodeList.size());
				for (int i = 0; i < Config.sNodeList.size()
						&& mdg.castMemberTable.size() < Config.baseCastSum; i++) {
					if (index >= Config.sNodeList.size()) {
						index = 0;
					}

					int sessionId = Config.sNodeList.get(index);
					Node node = Config.sNodeTable.get(sessionId);
					// Skips sessions that no longer resolve and strong nodes already in this
					// group.
					if (node != null && !node.castGroupTable.containsKey(mdb)) {// 判断sessionId是否有效，是否已经在里面了
						node.joinCastGroup(mdb, mdg);
					}
					index++;
				}

			}

		}

	}

	void removeMd(byte[] md) {
		Mdb mdb = new Mdb(md);
		Group mdg = Config.groupMange.getGroup(mdb);
		mdg.ownerCount--;
		mdTable.remove(mdb);
		// Once the last owner is gone, the group is unregistered and every cast member is made to
		// quit it.
		if (mdg.ownerCount == 0) {// 无所有者mdb
			Config.groupMange.removeGroup(mdb);
			for (Iterator<Integer> it2 = mdg.castMemberTable.keySet()
					.iterator(); it2.hasNext();) {
				Integer sessionId = it2.next();
				Node node = mdg.castMemberTable.get(sessionId);
				node.quitCastGroup(mdb, mdg);
				// The iterator restarts from the first key after each quit, so the loop ends only
				// once removeCastMember has emptied castMemberTable; removeMdAll below uses the
				// same pattern.
				it2 = mdg.castMemberTable.keySet().iterator();
			}
		}
	}

	public void removeMdAll(boolean isClean) {
		for (Iterator<Mdb> it = mdTable.keySet().iterator(); it.hasNext();) {
			Mdb mdb = it.next();
			SourceInfo si = mdTable.get(mdb);
			// With isClean, one clean task is queued per md, keyed by the source session recorded
			// when that md was published.
			if (isClean) {
				Config.cleanTaskMange.addCleanTask(mdb, si.sourceSesssionId);
			}
			Group mdg = Config.groupMange.getGroup(mdb);
			mdg.ownerCount--;
			if (mdg.ownerCount == 0) {//取消订阅mdb
				Config.groupMange.removeGroup(mdb);
				for (Iterator<Integer> it2 = mdg.castMemberTable.keySet()
						.iterator(); it2.hasNext();) {
					Integer sessionId = it2.next();
					Node node = mdg.castMemberTable.get(sessionId);
					node.quitCastGroup(mdb, mdg);
					it2 = mdg.castMemberTable.keySet().iterator();
				}
			}
		}

	}

	public void exit(boolean isClean) {
		removeMdAll(isClean);
		// quitCastGroup removes the entry from castGroupTable, so restarting the iterator after
		// each quit drains the table.
		for (Iterator<Mdb> it2 = castGroupTable.keySet().iterator(); it2
				.hasNext();) {
			Mdb mdb = it2.next();
			Group mdGroup = castGroupTable.get(mdb);
			if (mdGroup != null) {
				quitCastGroup(mdb, mdGroup);
			}
			it2 = castGroupTable.keySet().iterator();
		}
		Config.nodeMange.RemoveNode(sessionId);
		if (isSNode) {
			Config.sNodeTable.remove(sessionId);
		}
	}

	public boolean contains(Mdb mdb) {
		return mdTable.containsKey(mdb);
	}

	/*
	 * 构造加入/退出广播组事件的字节序列：
	 * 新的事件偏移[4]、事件总数[4]、加入事件个数[1]及其md[16]序列、
	 * 退出事件个数[1]及其md[16]序列。
	 */
	public byte[] getJoinGroupEventByte(int eventoffset) {

		ArrayList<NodeJoinGroupEvent> joinEvents = new ArrayList<>();
		ArrayList<NodeJoinGroupEvent> quitEvents = new ArrayList<>();
		int sum = groupEventList.size();
		//删除过期的活动事件
		for (int i = 0; i < sum; i++) {
			// Events are appended with rising numbers, so removing from the front while the number
			// is at most eventoffset drops exactly those the node already has: events 3 to 7 with
			// offset 5 leave 6 and 7.
			NodeJoinGroupEvent ge = groupEventList.get(0);
			if (ge.eventCount > eventoffset) {
				break;
			} else {
				groupEventList.remove(0);
			}
		}
		//回复消息中最多缓存50条消息
		int max = 50;
		// At most 50 events go in one reply, so each count fits the single byte it is written to.
		int addCount = 0;

		for (int i = 0; i < groupEventList.size(); i++) {
			NodeJoinGroupEvent ge = groupEventList.get(i);
			if (i < max) {
				if (ge.isJoin) {
					joinEvents.add(ge);
				} else {
					quitEvents.add(ge);
				}
				addCount++;
			} else {
				break;
			}
		}
		//重新构造groupEventByte
		groupEventByte = new byte[10 + (16 * (joinEvents.size() + quitEvents
				.size()))];
		
		int offset = 0;
		// The new offset assumes consecutive numbering: offset 5 with 60 pending events sends 50
		// and reports 55, while eventCount 65 shows that more remain.
		int eventOffset2 = eventoffset + addCount;
		ByteIntSwitch.toByteArray(eventOffset2, groupEventByte,offset);//出口活动事件集合后的位置
		offset += 4;
		ByteIntSwitch.toByteArray(eventCount, groupEventByte,offset);//该消息对应的事件集合后的位置
		offset += 4;
		
		groupEventByte[offset] = (byte) joinEvents.size();//加入事件个数
		offset++;
		for (int i = 0; i < joinEvents.size(); i++) {
			NodeJoinGroupEvent ge = joinEvents.get(i);
			System.arraycopy(ge.mdb.md, 0, groupEventByte, offset, 16);
			offset += 16;
		}

		groupEventByte[offset] = (byte) quitEvents.size();//退出事件个数
		offset++;
		for (int i = 0; i < quitEvents.size(); i++) {
			NodeJoinGroupEvent ge = quitEvents.get(i);
			System.arraycopy(ge.mdb.md, 0, groupEventByte, offset, 16);
			offset += 16;
		}
		// Cleared once pending events are serialized; joinCastGroup and quitCastGroup set it
		// again.
		haveNewEvent = false;
		return groupEventByte;
	}

	public boolean isJoinCastGroup(Mdb mdb) {
		return castGroupTable.containsKey(mdb);
	}

	public void joinCastGroup(Mdb mdb, Group group) {
		// Updates both sides, the group's member table and this node's castGroupTable, then logs a
		// numbered join event for the node to fetch.
		group.addCastMember(sessionId, this);
		castGroupTable.put(mdb, group);
		eventCount++;
		NodeJoinGroupEvent ge = new NodeJoinGroupEvent(mdb, eventCount, true);
		groupEventList.add(ge);
		haveNewEvent = true;
	}

	public void quitCastGroup(Mdb mdb, Group group) {
		// Mirrors joinCastGroup, logging a quit event instead.
		group.removeCastMember(sessionId, this);
		castGroupTable.remove(mdb);
		eventCount++;
		NodeJoinGroupEvent ge = new NodeJoinGroupEvent(mdb, eventCount, false);
		groupEventList.add(ge);
		haveNewEvent = true;
	}

	public void active() {
		activeTime = System.currentTimeMillis();
	}

	public InetAddress getNodeIp() {
		return nodeIp;
	}

	public int getDBServerPort() {
		return DBServerPort;
	}

}
