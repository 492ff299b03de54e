/*
 * Declares the operations of a tunnel-carrying connection: connect and close, byte streams, tunnel
 * creation and accept, send and receive on a tunnel, activity marks and tunnel-id framing.
 * ConnectionTCP implements it; ConnectionUDP in this document has methods of the same names but
 * implements only Runnable.
 */
package peer.rudp;

import java.io.InputStream;
import java.io.OutputStream;

import peer.p2pnet.SourceNode;
import peer.serverrdp.ConnectionProcessor;

/**
 * 定义连接接口,路由的层次结构
 * 
 * @see&作用
 *      结构 Connection<-Route-<ConnectionUDP-ConnectionTCP Connection的
 *      connect()创建连接
 * 
 */
public interface Connection {

	/**
	 * 是否正在连接
	 * 
	 * @return
	 */
	public boolean isInConnect();

	/**
	 * 隧道总数
	 * 
	 * @return
	 */
	public int getTunnelSum();

	/**
	 * 中转隧道总数
	 * 
	 * @return
	 */
	public int getTranseTunnelSum();

	public void setConnectionProcessor(ConnectionProcessor conp);

	public void setSourceNode(SourceNode sn);

	public void connect();

	public void close();

	public OutputStream getOutputStream();

	public InputStream getInputStream();

	public long getConnectionId();

	public TunnelUDP creatTunnel(boolean transeTunnel);

	public int receive(TunnelUDP tun, byte[] dst, int off, int len);

	public void send(TunnelUDP tun, byte[] data, int offset, int length);

	public void active();

	public void live();

	/**
	 * In ConnectionUDP the same-named method reads the first two bytes of a packet as the tunnel
	 * id.
	 */
	public short checkTunnel(byte[] b);

	/**
	 * In ConnectionUDP the matching pair strips or prepends that two-byte id, so packet length and
	 * payload length differ by 2.
	 */
	public byte[] deleTunnelId(byte[] b, int offset, int length);

	public byte[] addTunnelId(TunnelUDP tun, byte[] data, int offset,
			int length);

	public TunnelUDP accept();
}
