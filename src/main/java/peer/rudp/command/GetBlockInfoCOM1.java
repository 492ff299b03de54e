/*
 * Builds and parses the 18-byte block info query: a two-byte command type followed by the 16 bytes
 * of an Mdb's md array. One constructor serializes an Mdb for sending, and the other decodes
 * received bytes back into an Mdb while keeping the raw array as data.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;
import peer.tools.Mdb;

/*
 * Block Info COMMAND 1
 *   /All fields of this comman are required
 *   
 *   0               1               2               3
 *   0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7 0 1 2 3 4 5 6 7   
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |            Command Type(2)                  |    M.D.B        |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+              -+
 *  |                                                              |
 *  +                                                              +
 *  |                           M.D.B(16)                          |
 *  +                                                              +
 *  |                                                              |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |  ...
 *  
 */
public class GetBlockInfoCOM1 extends Command{
	Mdb mdb;
	/**
	 * Offsets are fixed: the type goes at 0..1 and md at 2..17. mdb.md must hold at least 16 bytes
	 * or arraycopy throws.
	 */
	public GetBlockInfoCOM1(Mdb mdb){
		data = new byte[18];
		commandType = CommandType.command_QueryBlockInfo1;
		this.mdb = mdb;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		System.arraycopy(mdb.md ,0 ,data ,2 ,16);
	}
	/**
	 * Expects at least 18 bytes, and anything past byte 17 is ignored. The md slice is copied into
	 * a fresh array, so the new Mdb is built from a copy rather than from the received buffer.
	 */
	public GetBlockInfoCOM1(byte[] data){
		this.data = data;
		
		commandType = ByteShortSwitch.toShort(data ,0);
		byte[] md = new byte[16];
		System.arraycopy(data ,2 ,md ,0 ,16);
		mdb = new Mdb(md); 
	}
	public Mdb getMdb(){
		return mdb;
	}
}
