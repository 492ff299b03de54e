/*
 * Implements Connection with empty bodies: void methods do nothing, and the others return null, 0
 * or false. Any caller reaching this class must accept a null tunnel, stream or byte array, zero
 * counts and a connection that is never connecting.
 */
package peer.rudp;

import java.io.InputStream;
import java.io.OutputStream;

import peer.p2pnet.SourceNode;
import peer.serverrdp.ConnectionProcessor;

public class ConnectionTCP implements Connection {

	/**
	 * Returns null at once instead of waiting for a tunnel, so an accept loop on this class gets
	 * no tunnel.
	 */
	@Override
	public TunnelUDP accept() {
		return null;
	}

	@Override
	public void active() {

	}

	@Override
	public byte[] addTunnelId(TunnelUDP tun, byte[] data, int offset,
			int length) {
		return null;
	}

	@Override
	public short checkTunnel(byte[] b) {
		return 0;
	}

	@Override
	public void close() {

	}

	@Override
	public void connect() {

	}

	@Override
	public TunnelUDP creatTunnel(boolean transeTunnel) {
		return null;
	}

	@Override
	public byte[] deleTunnelId(byte[] b, int offset, int length) {
		return null;
	}

	/**
	 * Every instance reports id 0, so ids from this class cannot tell connections apart.
	 */
	@Override
	public long getConnectionId() {
		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}

	@Override
	public int getTranseTunnelSum() {
		return 0;
	}

	@Override
	public int getTunnelSum() {
		return 0;
	}

	/**
	 * Always false, so code waiting for the connecting phase to end never waits here.
	 */
	@Override
	public boolean isInConnect() {
		return false;
	}

	@Override
	public void live() {

	}

	@Override
	public int receive(TunnelUDP tun, byte[] dst, int off, int len) {
		return 0;
	}

	@Override
	public void send(TunnelUDP tun, byte[] data, int offset, int length) {

	}

	@Override
	public void setConnectionProcessor(ConnectionProcessor conp) {

	}

	@Override
	public void setSourceNode(SourceNode sn) {

	}

}
