/*
 * Builds and parses the block info reply: command type, a two-byte info length, the serialized
 * CacheFileInfo bytes, then a two-byte advertisement length and the advertisement text taken from
 * Config. The parsing constructor clamps both declared lengths to the bytes that remain after
 * their headers.
 */
package peer.rudp.command;

import peer.Config;
import peer.share.CacheFileInfo;
import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

/*
 * Block Info COMMAND 2
 *   /All fields of this comman are required
 *   
 *   0               1               2               3
 *   0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7   
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |            Command Type(2)      |      Block Info Length(2)   |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |   Block Info                                                   |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |        Adv Length(2)      |   ADVERTISEMENT
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-         
 *  
 */
public class GetBlockInfoCOM2 extends Command{
	CacheFileInfo bi;
	short biLength;
	byte[] advData;
	String adv;
	
	/**
	 * The size is 4 header bytes, plus the info bytes, plus 2 adv length bytes, plus the adv
	 * bytes. For example, 30 info bytes and a 10-byte adv give 46.
	 */
	public GetBlockInfoCOM2(CacheFileInfo info){
		bi = info;
		biLength = (short) bi.getByte().length;
		// getBytes uses the platform default charset, the same one new String(advData) uses when
		// parsing.
		byte[] advData = Config.getAdv().getBytes();
		data = new byte[4 + bi.getByte().length + advData.length + 2];

		commandType = CommandType.command_QueryBlockInfo2;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		ByteShortSwitch.toByteArray(biLength ,data ,2);
		System.arraycopy(info.getByte() ,0, data ,4, info.getByte().length);
		// The adv length sits right after the info bytes, and the text starts two bytes later.
		ByteShortSwitch.toByteArray((short)advData.length, data ,4+info.getByte().length);
		System.arraycopy(advData, 0, data ,6+info.getByte().length, advData.length);
	}
	public GetBlockInfoCOM2(byte[] data){
		this.data = data;
		
		commandType = ByteShortSwitch.toShort(data, 0);
		biLength = ByteShortSwitch.toShort(data, 2);
		// Clamps to what follows the 4-byte header. A declared 50 in a 40-byte array gives 36, and
		// a negative value gives 0.
		biLength = (short)boundedLength(biLength, data.length - 4);
		byte[] biByte = new byte[biLength];
		System.arraycopy(data ,4 ,biByte ,0 ,biLength);
		bi = new CacheFileInfo(biByte);
		// The adv fields follow the length of bi's own serialization.
		int advOffset = 4+bi.getByte().length;
		int advLength = 0;
		// Without room for the 2-byte adv length, advLength stays 0 and adv becomes an empty
		// string.
		if (data.length >= advOffset + 2){
			advLength = ByteShortSwitch.toShort(data ,advOffset);
			advLength = boundedLength(advLength, data.length - advOffset - 2);
		}
		advData = new byte[advLength];
		System.arraycopy(data ,6+bi.getByte().length ,advData ,0 ,advData.length);
		adv = new String(advData);
	}
	/**
	 * Clamps length into 0..available, treating a negative available as 0. boundedLength(-5, 10)
	 * is 0 and boundedLength(20, 10) is 10.
	 */
	private static int boundedLength(int length, int available){
		return Math.max(0, Math.min(length, Math.max(0, available)));
	}
	public CacheFileInfo getBi(){
		return bi;
	}
	public String getAdv(){
		return adv;
	}
}
