/*
 * UDP rendezvous server that hands out session ids and relays messages between registered clients.
 * The constructor first builds the shared state through AssistConfig, then binds a socket,
 * publishes its port in Config.AssistServerPort and starts run on its own thread. run handles one
 * datagram at a time, by type. Registration stores an AssistUser and replies with a new id, and a
 * keep-alive refreshes that entry. An address query returns a stored entry, and reverse ping or
 * TCP requests are forwarded to the target client's last known address. cleanTaskComplete reports
 * finished clean-up work to the configured client address.
 */
package peer.assist;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import peer.Config;
import peer.assist.message.LiveMessage;
import peer.assist.message.LiveMessage2;
import peer.assist.message.OtherOutAddressMessage;
import peer.assist.message.OtherOutAddressMessage2;
import peer.assist.message.OtherOutAddressMessage3;
import peer.assist.message.RegMessage;
import peer.assist.message.RegMessage2;
import peer.assist.message.ReverseConnTCPMessage1;
import peer.assist.message.ReverseConnTCPMessage2;
import peer.assist.message.ReversePingMessage1;
import peer.assist.message.ReversePingMessage2;
import peer.p2pnet.RemoveThread_CleanExit;
import peer.p2pnet.message.CleanMessage;
import peer.p2pnet.message.CleanMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;
import peer.tools.RandomNum;

/**
 * 辅助服务器
 */
public class AssistServer implements Runnable {
	
	/* 主线程 */
	Thread mainThread; 
	/**
	 * One socket receives every request and sends every reply, so clients always hear back from
	 * the port they registered with.
	 */
	DatagramSocket ds ;

	public AssistServer(){
		// Must come before the thread starts, because every branch of run goes through
		// AssistConfig.assistUserMange, which this constructor creates.
		new AssistConfig();
		try {
			// The no-argument socket binds to any free local port, so the real port is read back
			// and published for others to use.
			ds = new DatagramSocket();
			Config.AssistServerPort = ds.getLocalPort();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		this.mainThread = new Thread(this);
		this.mainThread.start();
	}

	@Override
	public void run() {
		Config.printlnASS2("启动AssistServer于端口"+Config.AssistServerPort);
		// One buffer and one packet are reused for every receive, and each message object parses
		// straight from this array, so a datagram must be fully handled before the next receive.
		byte[] data = new byte[1000]; 
		DatagramPacket dp = new DatagramPacket(data,data.length);
		while(true){
			try {
				ds.receive(dp);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed receive is logged and skipped, and the loop keeps serving.
				continue;
			}
			
			/* 消息类型 */
			int sType = MessageCheck.checkSType(dp);

			
			if(sType == MessageType.sType_Assist_RegMessage ){
				//连接请求消息
				//分配一个sessionId
				int sessionId;
				// Draws random ids until it finds one not in the table, so an existing session is
				// never overwritten.
				do{
					sessionId = RandomNum.randomInt();
				}while(AssistConfig.assistUserMange.containsUser(sessionId));
				
				//取得cIp,cPort
				RegMessage rm = new RegMessage(dp);
				// The packet's source address is stored as the reply path, next to the public and
				// LAN addresses that the client reported about itself.
				AssistUser assistUser = new AssistUser(
						sessionId,
						dp.getAddress(),	dp.getPort(),
						rm.getOutIp(),		rm.getOutPortUDP(),	rm.getOutPortTCP(),
						rm.getLanIp(),		rm.getLanPortUDP(),	rm.getLanPortTCP(),
						rm.getNetType()
						);
				AssistUserMange.addUser(sessionId,assistUser);
				
				RegMessage2 rm2 = new RegMessage2(sessionId);
				rm2.setDstAddress(dp.getAddress());
				rm2.setDstPort(dp.getPort());
				try {
					ds.send(rm2.getDatagramPacket());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if( sType == MessageType.sType_Assist_LiveMessage){
				//保活报文
				LiveMessage lm = new LiveMessage(dp);
				int sessionId = lm.getSessionId();
				// An unknown or expired session gets no reply at all, so that client's keep-alives
				// go unanswered.
				if(AssistConfig.assistUserMange.containsUser(sessionId)){
					AssistUser au = AssistConfig.userTable.get(sessionId);
					au.active();
					LiveMessage2 lm2 = new LiveMessage2();
					lm2.setDstAddress(dp.getAddress());
					lm2.setDstPort(dp.getPort());
					try {
						ds.send(lm2.getDatagramPacket());
						// The stored port follows the client's latest source port, so later
						// forwarded messages reach its current mapping. This happens only after
						// the reply was sent, and the stored IP is left as registered.
						au.clientPort = dp.getPort();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else if( sType == MessageType.sType_Assist_OtherOutAddressMessage){
				OtherOutAddressMessage oom = new OtherOutAddressMessage(dp);
				int sessionId = oom.getSessionId();
				if(AssistConfig.assistUserMange.containsUser(sessionId)){
					AssistUser au = AssistUserMange.getUser(sessionId);
					OtherOutAddressMessage2 oom2 = null;
					// Copies the target session's registered public and LAN addresses and its net
					// type back to the asker, not the asker's own data.
					oom2= new OtherOutAddressMessage2(
							au.getOutIp(),	au.getOutPortUDP(),	au.getOutPortTCP(),
							au.getLanIp(),	au.getLanPortUDP(),	au.getLanPortTCP(),
							au.getNetType()	
							);
					oom2.setDstAddress(dp.getAddress());
					oom2.setDstPort(dp.getPort());
					try {
						ds.send(oom2.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					//给出错误报文
					OtherOutAddressMessage3 oom3 = new OtherOutAddressMessage3();
					oom3.setDstAddress(dp.getAddress());
					oom3.setDstPort(dp.getPort());
					try {
						ds.send(oom3.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			else if( sType == MessageType.sType_ReversePingMessage1){
				//A->Assist->B
				ReversePingMessage1 rp1 = new ReversePingMessage1(dp);
				//获取AssistSessionId B的地址
				int sessionId = rp1.getAssistSessionId();
				AssistUser assistUser = AssistUserMange.getUser(sessionId);
				// A null user means the target session is unknown or expired, and the request is
				// dropped without an error reply.
				if(assistUser != null){
					// Tells B the sender's observed address and port, so B can ping A directly.
					ReversePingMessage2 rp2 = new ReversePingMessage2(rp1.getPingSessionId(), dp.getAddress(),dp.getPort());
					rp2.setDstAddress(assistUser.getClientIp());
					rp2.setDstPort(assistUser.getClientPort());
					
					try {
						ds.send(rp2.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else if(sType == MessageType.sType_CleanMessage1){
				CleanMessage cm = new CleanMessage(dp);
				int sourceSessionId = cm.getSourceSessionId();
				Mdb mdb = cm.getMdb();
				// Clean-up work is handed to RemoveThread_CleanExit, and no reply is sent from
				// this branch.
				new RemoveThread_CleanExit(mdb, sourceSessionId);
			}
			else if(sType == MessageType.sType_ReverseConnTCPMessage1){
				ReverseConnTCPMessage1 rp1 = new ReverseConnTCPMessage1(dp);
				//获取AssistSessionId B的地址
				int sessionId = rp1.getAssistSessionId();
				AssistUser assistUser = AssistUserMange.getUser(sessionId);
				if(assistUser != null){
					// Unlike the ping branch, the address forwarded to B is the one carried inside
					// the request, not the sender's source address.
					ReverseConnTCPMessage2 rp2 = new ReverseConnTCPMessage2(rp1.getRevConnTCPSessionId(), rp1.getDstAddress(), rp1.getDstPort());
					rp2.setDstAddress(assistUser.getClientIp());
					rp2.setDstPort(assistUser.getClientPort());
					
					try {
						ds.send(rp2.getDatagramPacket());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}//run
	
	/**
	 * Sends CleanMessage2 to Config.getCIP() and Config.cPort, not to whoever sent the clean
	 * request. A send failure is only logged.
	 */
	public void cleanTaskComplete(Mdb mdb, int sourceSessionId) {
		CleanMessage2 cm2 = new CleanMessage2(mdb, sourceSessionId);
		cm2.setDstAddress(Config.getCIP());
		cm2.setDstPort(Config.cPort);
		try {
			ds.send(cm2.getDatagramPacket());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
