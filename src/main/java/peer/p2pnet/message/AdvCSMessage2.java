/*
 * Carries an advertisement rate and URL. The sending constructor packs them as version, type, rate
 * times 100 as a short, URL byte length as a short, then the URL bytes, and the receiving
 * constructor reads the same layout back.
 */
package peer.p2pnet.message;

import java.net.DatagramPacket;

import peer.Message;
import peer.tools.ByteShortSwitch;
import peer.tools.MessageType;

//携带广告率、url
public class AdvCSMessage2 extends Message {
	public short sType=MessageType.sType_AdvCSMessage2;
	byte[] dpData;
	
	String advUrl;
	float rate;
	
	public AdvCSMessage2(float rate,String advUrl){
		byte[] ad=advUrl.getBytes();
		dpData=new byte[2+2+2+2+ad.length];
		
		ByteShortSwitch.toByteArray(ver,dpData,0);//版本号
		ByteShortSwitch.toByteArray(sType,dpData,2);//消息类型
		
		// The rate travels in hundredths, truncated toward zero: 0.5 becomes 50, which decodes
		// back to 0.5.
		short rate2=(short)(rate*100);
		ByteShortSwitch.toByteArray(rate2,dpData,4);//广告率
		
		short adl=(short)ad.length;
		ByteShortSwitch.toByteArray(adl,dpData,6);//url字节数组长度
		System.arraycopy(ad,0,dpData,8,ad.length);//url数组
		
		dp=new DatagramPacket(dpData,dpData.length);
		System.out.println("11111111111 "+rate2);
	}
	public AdvCSMessage2(DatagramPacket dp){
		this.dp=dp;
		dpData=dp.getData();
		
		this.ver=ByteShortSwitch.toShort(dpData,0);
		this.sType=ByteShortSwitch.toShort(dpData,2);
		
		short rate2=ByteShortSwitch.toShort(dpData,4);
		this.rate=(float)rate2/100f;
		// Decoded rates above 1 are capped, so a stored value of 150 reads as 1.0.
		if(this.rate>1f){
			this.rate=1f;
		}
		
		short adl=ByteShortSwitch.toShort(dpData,6);
		// The URL length is clamped to the range from 0 to the number of buffer bytes after offset
		// 8.
		if(adl<0){
			adl=0;
		}
		if(adl>dpData.length-8){
			adl=(short)(dpData.length-8);
		}
		byte[] ad=new byte[adl];
		System.arraycopy(dpData,8,ad,0,adl);
		this.advUrl=new String(ad);
		System.out.println("22222222222 "+rate2+" "+rate);
	}
	public float getAdvRate(){
		return rate;
	}
	public String getAdvUrl(){
		return advUrl;
	}
	
}
