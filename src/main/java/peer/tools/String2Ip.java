/*
 * Turns dotted-quad text into an InetAddress without a name lookup by splitting at the first three
 * dots and parsing each of the four parts as a short.
 */
package peer.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class String2Ip {
	public static void main(String[] args){
		String ips="203.0.113.22";
		InetAddress ip=null;
		
		ip=toIp(ips);
		System.out.println("dfh"+ip);
	}
	public static InetAddress toIp(String ips){
		InetAddress ip=null;
		byte[] b=new byte[4];
		// With fewer than three dots, indexOf returns -1 and the substring calls below throw.
		int n1=ips.indexOf('.');
		int n2=ips.indexOf('.',n1+1);
		int n3=ips.indexOf('.', n2+1);
		String s1=ips.substring(0, n1);
		String s2=ips.substring(n1+1, n2);
		String s3=ips.substring(n2+1, n3);
		String s4=ips.substring(n3+1);
		short sh1=Short.parseShort(s1);
		short sh2=Short.parseShort(s2);
		short sh3=Short.parseShort(s3);
		short sh4=Short.parseShort(s4);
		byte b1=ByteByteSwitch.toByteArray(sh1);
		byte b2=ByteByteSwitch.toByteArray(sh2);
		byte b3=ByteByteSwitch.toByteArray(sh3);
		byte b4=ByteByteSwitch.toByteArray(sh4);
		b[0]=b1;
		b[1]=b2;
		b[2]=b3;
		b[3]=b4;
		try {
			// A 4-byte array gives an IPv4 address and no lookup is made; if this throws, null is
			// returned.
			ip=InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
}
