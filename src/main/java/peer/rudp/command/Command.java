/*
 * Base for command payloads: subclasses fill data, and checkCommandType reads its leading short,
 * or returns -1 when fewer than two bytes exist.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;

public class Command {
	byte[] data;
	short  commandType;
	
	public byte[] getData(){
		return data;
	}
	public static short checkCommandType(byte[] data){
		short type = -1;
		if (data.length >= 2){
			type = ByteShortSwitch.toShort(data ,0);
		}
		return type;
	}
}
