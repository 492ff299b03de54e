/*
 * Numeric command type codes held as static short fields, grouped by hundreds and tens for block
 * info queries, transfers, mdf requests, DB requests and speed tests.
 */
package peer.tools;

//用于保存命令类型号
public class CommandType {

	public static short command_QueryBlockInfo1 = 201;
	public static short command_QueryBlockInfo2 = 202;
	public static short command_QueryBlockInfo3 = 203;

	public static short command_TransCom1 = 301;
	public static short command_TransCom2 = 302;
	/**
	 * TransCom4 holds 303 and TransCom3 holds 304, so the suffix order does not follow the
	 * numbers; compare against the field, not an inferred value.
	 */
	public static short command_TransCom4 = 303;
	public static short command_TransCom3 = 304;
	public static short command_TransCom5 = 305;

	public static short command_GetMdfCOM1 = 321;
	public static short command_GetMdfCOM2 = 322;
	public static short command_GetMdfCOM3 = 323;

	public static short command_GetDBCOM1 = 333;
	public static short command_GetDBCOM2 = 334;
	public static short command_GetDBCOM3 = 335;

	public static short command_TestSpeedCOM1 = 338;
	public static short command_TestSpeedCOM2 = 339;
}
