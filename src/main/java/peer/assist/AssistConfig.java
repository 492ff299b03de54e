/*
 * Holds the shared session table and the expiry manager that the assist server relies on.
 */
package peer.assist;

import java.util.HashMap;

/**
 * 辅助服务器配置类
 */
public class AssistConfig {
	public static AssistUserMange assistUserMange;
	public static HashMap<Integer, AssistUser> userTable = new HashMap<Integer, AssistUser>(1000);
	
	AssistConfig(){
		assistUserMange = new AssistUserMange();
	}
	
}
