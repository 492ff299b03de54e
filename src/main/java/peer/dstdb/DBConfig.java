/*
 * Each construction replaces the static group manager that all users share.
 */
package peer.dstdb;

public class DBConfig {
	/**
	 * 存贮数据库组
	 */
    public static SourceGroupMange sourceGroupMange;
    
	/**
	 * 源信息数据库的配置文件
	 */
	DBConfig()
	{
		this.sourceGroupMange = new SourceGroupMange();
	}

}
