/*
 * Key for node tables: two keys are equal when ip and port match, and hashCode hashes the ip
 * string plus the port string, so equal keys hash alike.
 */
package peer.p2pnet;

import java.net.InetAddress;

/**
 * 数据库节点表的Key值部分
 */
public class DBNodeIdent
{
	public InetAddress ip;
	public int port;

	public DBNodeIdent(InetAddress ip, int DBServerPort)
	{
		this.ip = ip;
		port = DBServerPort;
	}

	@Override
	public int hashCode()
	{
		return (ip.toString() + Integer.toString(port)).hashCode();
	}

	@Override
	public boolean equals(Object ob)
	{
		DBNodeIdent ai = (DBNodeIdent) ob;
		if(ob==null){
			return false;
		}
		return ai.ip.equals(this.ip) & ai.port == this.port;
	}

	public InetAddress getIp()
	{
		return ip;
	}

	public int getDBServerPort()
	{
		return port;
	}
}
