/*
 * Builds and parses the 22-byte transfer command 1: the command type at offset 0, the 16 md bytes
 * of an Mdb at offset 2, and a four-byte piece number at offset 18.
 */
package peer.rudp.command;

import peer.tools.ByteIntSwitch;
import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;
import peer.tools.Mdb;

public class TransCOM1 extends Command{
	Mdb mdb;
	int pieceNum = 0;
	
	public TransCOM1(Mdb m , int i){
		mdb = m;
		pieceNum = i;
		data = new byte[22];
		commandType = CommandType.command_TransCom1;
		this.mdb = m;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
		System.arraycopy(mdb.md ,0 ,data ,2 ,16);
		ByteIntSwitch.toByteArray(i ,data ,18);
	}
	/**
	 * The input needs at least 22 bytes, since the piece number is read from offsets 18..21.
	 */
	public TransCOM1(byte[] data){
		this.data = data;
		commandType = ByteShortSwitch.toShort(data ,0);
		byte[] md = new byte[16];
		System.arraycopy(data ,2 ,md ,0 ,16);
		mdb = new Mdb(md); 
		pieceNum = ByteIntSwitch.toInt(data, 18);
	}
	public Mdb getMdb(){
		return mdb;
	}
	public int getPieceNum(){
		return pieceNum;
	}
}
