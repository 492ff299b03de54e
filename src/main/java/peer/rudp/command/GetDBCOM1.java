/*
 * Builds and parses an 18-byte GetDB command 1: the command type followed by the 16 md bytes of an
 * Mdb, the same layout as the block info query but with its own type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;
import peer.tools.Mdb;

public class GetDBCOM1 extends  Command{
	Mdb mdb;
	public GetDBCOM1(Mdb m){
		mdb = m;
		data = new byte[18];
		commandType = CommandType.command_GetDBCOM1;
		this.mdb = m;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		System.arraycopy(mdb.md ,0 ,data ,2 ,16);
	}
	/**
	 * Reads the type and md from fixed offsets, so the input must hold at least 18 bytes.
	 */
	public GetDBCOM1(byte[] data){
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
