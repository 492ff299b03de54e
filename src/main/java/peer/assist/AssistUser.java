/*
 * Records one registered client under its session id. It keeps the address the server saw it send
 * from, the public and LAN addresses and ports it reported, its net type, and when it was last
 * heard from.
 */
package peer.assist;

import java.net.InetAddress;

import peer.Config;

/**
 * 存储一个Client信息
 */
public class AssistUser {
	int sessionId;

	InetAddress outIp;
	int outPortUDP;
	int outPortTCP;
	/**
	 * Set at construction and by active(). The expiry thread removes the entry once the current
	 * time minus this value reaches Config.assistLiveTimeOut.
	 */
	long lastActiveTime;

	InetAddress clientIp;
	/**
	 * Overwritten by the server after each answered keep-alive, so forwarded reverse messages go
	 * to the latest source port.
	 */
	int clientPort;
	
	InetAddress lanIp;
	int lanPortUDP;
	int lanPortTCP;
	
	/**
	 * This default is always replaced by the constructor argument.
	 */
	int netType = Config.nodeType_PubNet;
	
	public AssistUser(int sessionId,
			InetAddress clientIp,	int clientPort,
			InetAddress outIp,		int outPortUDP, 	int outPortTCP,
			InetAddress lanIP,		int lanPortUDP,		int lanPortTCP,
			int netType
			){
		this.sessionId = sessionId;
		this.clientIp = clientIp;
		this.clientPort = clientPort;
		this.outIp = outIp;
		this.outPortUDP = outPortUDP;
		this.outPortTCP = outPortTCP;
		this.lanIp = lanIP;
		this.lanPortUDP = lanPortUDP;
		this.lanPortTCP = lanPortTCP;
		this.netType = netType;
				
		this.lastActiveTime = System.currentTimeMillis();
	}
	
	void active(){
		this.lastActiveTime = System.currentTimeMillis();
	}

	public InetAddress getOutIp() {
		return this.outIp;
	}

	public int getOutPortUDP() {
		return this.outPortUDP;
	}

	public int getOutPortTCP() {
		return this.outPortTCP;
	}

	public InetAddress getClientIp() {
		return this.clientIp;
	}

	public int getClientPort() {
		return this.clientPort;
	}

	public InetAddress getLanIp() {
		return this.lanIp;
	}

	public int getLanPortUDP() {
		return this.lanPortUDP;
	}

	public int getLanPortTCP() {
		return this.lanPortTCP;
	}

	public int getNetType() {
		return this.netType;
	}
}
