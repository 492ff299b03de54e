/*
 * Builds speed test command 1, two bytes carrying just its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TestSpeedCOM1 extends Command{
	public TestSpeedCOM1(){
		data = new byte[2];
		commandType = CommandType.command_TestSpeedCOM1;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
	}
}
