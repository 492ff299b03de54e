/*
 * Builds speed test command 2, two bytes carrying just its command type.
 */
package peer.rudp.command;

import peer.tools.ByteShortSwitch;
import peer.tools.CommandType;

public class TestSpeedCOM2 extends Command{
	public TestSpeedCOM2(){
		data = new byte[2];
		commandType = CommandType.command_TestSpeedCOM2;
		ByteShortSwitch.toByteArray(commandType ,data ,0);
	}
}
