/*
 * Holds the known sources of one Mdb, keyed by session id, with a list of ids for random scanning
 * and a table of LanGroup keyed by each source's outIp. A group is built empty or from the byte
 * format that getByte writes: a 4-byte count, then a 2-byte length and that many bytes for each
 * source. getSourceGroupByte answers a block request with sources from the requester's LAN group
 * plus sources found in a circular scan that starts at a random index. cleanOldData removes
 * expired sources, and removeSource drops the whole group from DBConfig.sourceGroupMange once the
 * last source is gone.
 */
package peer.dstdb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import peer.Config;
import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.Mdb;

public class SourceGroup{
	Mdb mdb;
	HashMap<Integer,SourceNode> sourceTable=new HashMap<Integer,SourceNode>();
	/**
	 * Grows in addSource and is rebuilt by refreshSNL; until the next rebuild it can hold removed
	 * ids, which the lookups skip because sourceTable returns null for them.
	 */
	ArrayList<Integer> sourceNodeList;
	/**
	 * Starts at 0, so the first call after a change rebuilds the list at once.
	 */
	long lastFreshTime;
	boolean isChange=false;
	long creatTime;
	HashMap<InetAddress,LanGroup> lanIpTable=new HashMap<InetAddress,LanGroup>();
	SourceGroup(Mdb mdb){
		this.mdb=mdb;
		sourceNodeList=new ArrayList<Integer>();
		creatTime=System.currentTimeMillis();
	}
	/**
	 * For example, two sources of 30 and 40 bytes take 78 bytes: the count at 0, a length at 4,
	 * data at 6 to 35, a length at 36, and data at 38 to 77.
	 */
	SourceGroup(Mdb mdb,byte[]data)throws UnknownHostException{
		this.mdb=mdb;
		sourceNodeList=new ArrayList<Integer>();
		creatTime=System.currentTimeMillis();
		byte[] groupData=data;
		int offset=0;
		int sourceSum=ByteIntSwitch.toInt(groupData, 0);
		offset+=4;
		for(int i=0;i<sourceSum;i++){
			int sourceByteLength=ByteShortSwitch.toShort(groupData, offset);
			offset+=2;
			byte[] sourceByte=new byte[sourceByteLength];
			System.arraycopy(groupData, offset, sourceByte, 0, sourceByteLength);
			SourceNode sn=new SourceNode(sourceByte);
			addSource(sn);
			offset+=sourceByte.length;
		}
		
	}
	/**
	 * Iterates a clone of the table and makes two passes: the first sizes the buffer, the second
	 * writes the same layout that the byte-array constructor parses.
	 */
	public byte[] getByte(){
		HashMap<Integer,SourceNode> sourceTable2=(HashMap<Integer,SourceNode>)sourceTable.clone();
		int groupDataLength=4;
		ArrayList<byte[]> sourceList=new ArrayList<byte[]>();
		Iterator<Integer> it=sourceTable2.keySet().iterator();
		while(it.hasNext()){
			int sourceSessionId=it.next();
			SourceNode sn=sourceTable2.get(sourceSessionId);
			if(sn!=null){
				byte[] sourceByte=sn.getByte();
				groupDataLength+=2;
				groupDataLength+=sourceByte.length;
				sourceList.add(sourceByte);
			}
		}
		byte[] groupData=new byte[groupDataLength];
		int offset=0;
		ByteIntSwitch.toByteArray(sourceList.size(), groupData, 0);
		offset+=4;
		for(int i=0;i<sourceList.size();i++){
			byte[] sourceByte=sourceList.get(i);
			ByteShortSwitch.toByteArray((short)sourceByte.length,groupData, offset);
			offset+=2;
			System.arraycopy(sourceByte, 0, groupData, offset,sourceByte.length);
			offset+=sourceByte.length;
		}
		return groupData;
	}
	int getSourceSum(){
		return sourceTable.size();
	}
	/**
	 * A repeated session id replaces its table entry but is appended to sourceNodeList again,
	 * until refreshSNL removes the duplicate.
	 */
	void addSource(SourceNode sn){
		sourceTable.put(sn.sourceSessionId, sn);
		sourceNodeList.add(sn.sourceSessionId);
		isChange=true;
		if(!lanIpTable.containsKey(sn.outIp)){
			lanIpTable.put(sn.outIp, new LanGroup(sn.outIp));
		}
		LanGroup lg=lanIpTable.get(sn.outIp);
		lg.addSourceNode(sn);
	}
	public boolean containsSource(int sourceId){
		return sourceTable.containsKey(sourceId);
	}
	/**
	 * Leaves sourceNodeList unchanged; the stale id is skipped later and dropped by refreshSNL.
	 */
	public void removeSource(int sessionId){
		SourceNode sn=sourceTable.get(sessionId);
		if(sn==null){
			return;
		}
		sourceTable.remove(sessionId);
		if(sourceTable.size()==0){
			DBConfig.sourceGroupMange.removeSourceGroup(mdb);
			Config.printlnDB2("删除空Source组"+mdb);
		}
		//通过LAN ip
		LanGroup lg=lanIpTable.get(sn.outIp);
		if(lg!=null){
			lg.removeSourceNode(sessionId);
			if(lg.sourceNodeTable.size()==0){
				lanIpTable.remove(sn.outIp);
			}
		}
	}
	SourceNode getSourceNode(int sessionId){
		return sourceTable.get(sessionId);
	}
	/**
	 * 得到源列表，两次刷新花费不少于5秒
	 */
	public byte[] getSourceGroupByte(short blockNum,InetAddress gIp){
		// For example, after a rebuild at 0 ms, a change at 1000 ms is not picked up until a call
		// at 5000 ms or later.
		if(isChange){
			if((System.currentTimeMillis()-lastFreshTime)>=5000){
				refreshSNL();
				lastFreshTime=System.currentTimeMillis();
			}
		}
		//从相同的lan中选取source
		HashMap<Integer,SourceNode> hm=new HashMap<Integer,SourceNode>();
		LanGroup lg=lanIpTable.get(gIp);
		if(lg!=null){
			lg.getLanSource(blockNum,hm);
		}
		Random random=new Random();
		// Visits each listed id once, wrapping around from the random start: with size 5 and start
		// 3 the order is 3, 4, 0, 1, 2.
		int index=sourceNodeList.size()==0?0:random.nextInt(sourceNodeList.size());
		if(sourceTable.size()!=0){
			for(int i=0;i<sourceNodeList.size();i++){
				if(index>=sourceNodeList.size()){
					index=0;
				}
				int sourceSessionId=sourceNodeList.get(index);
				SourceNode sn=sourceTable.get(sourceSessionId);
				if(sn!=null&&sn.containsBlock(blockNum)){
					hm.put(sourceSessionId, sn);
				}
				if(hm.size()==100){
					break;
				}
				index++;
			}
		}
		// The layout is a 2-byte count, then 12 bytes per source: the first four bytes of the
		// assist node address, a 4-byte port and a 4-byte assist session id. Three sources give 38
		// bytes.
		byte gb[]=new byte[(2+12*hm.size())];
		ByteShortSwitch.toByteArray((short)hm.size(), gb, 0);
		Iterator<Integer> it=hm.keySet().iterator();
		for(int i=0;i<hm.size();i++){
			int sessionId=it.next();
			SourceNode sn=sourceTable.get(sessionId);
			System.arraycopy(sn.assistNodeIp.getAddress(), 0, gb, 2+i*12,4);
			ByteIntSwitch.toByteArray(sn.assistNodePort, gb, 2+4+i*12);
			ByteIntSwitch.toByteArray(sn.assistSessionId, gb, 2+8+i*12);
		}
		System.out.println("搜索到"+hm.size()+"("+sourceTable.size()+")"+"个节点"+" "+mdb+" "+blockNum);
		Iterator<Integer> it2=hm.keySet().iterator();
		for(int i=0;i<hm.size();i++){
			int sessionId=it2.next();
			SourceNode node=sourceTable.get(sessionId);
		}
		return gb;
	}
	/**
	 * Rebuilds the list from the current table keys, which drops removed and repeated ids.
	 */
	synchronized void refreshSNL(){
		Iterator<Integer> it=sourceTable.keySet().iterator();
		sourceNodeList=new ArrayList<Integer>();
		while(it.hasNext()){
			int sourceSession=it.next();
			sourceNodeList.add(sourceSession);
		}
	}
	/**
	 * Collects the expired ids first and removes them afterwards, because removing entries while
	 * iterating the keySet would throw ConcurrentModificationException.
	 */
	synchronized void cleanOldData(){
		HashMap hm=new HashMap<Integer,SourceNode>();
		Iterator it=sourceTable.keySet().iterator();
		while(it.hasNext()){
			int sourceSessionId=(Integer)it.next();
			SourceNode sn=sourceTable.get(sourceSessionId);
			if(Config.getVTime()-sn.updateTime>Config.sourceCleanTime){
				hm.put(sourceSessionId,null);
			}
		}
		it=hm.keySet().iterator();
		while(it.hasNext()){
			int sourceSessionId=(Integer)it.next();
			removeSource(sourceSessionId);
		}
	}
}
