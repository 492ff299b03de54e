/*
 * Gives every wire message its own short, so that a receiver can dispatch on it. The hundreds
 * digit follows the grouping of the comments: 1xx central server, 2xx assist server, 3xx DB
 * server, 4xx reliable UDP. Within a group, a name with a higher numeric suffix mostly takes the
 * value right after its base message, as with RegMessage 101 and RegMessage2 102.
 */
package peer.tools;

/**
 * The message types (second short of every message), distinct for all messages.
 */
public class MessageType {

	// central server requests and replies
	public static final short sType_RegMessage = 101;
	/**
	 * If two types shared a value the dispatcher could not tell them apart, so a new central type
	 * takes a free number such as 131.
	 */
	public static final short sType_RegMessage2 = 102;
	public static final short sType_SLiveMessage = 103;
	public static final short sType_SLiveMessage2 = 104;
	public static final short sType_ExitMessage = 105;
	public static final short sType_ExitMessage2 = 106;
	public static final short sType_PubAddMessage = 107;
	public static final short sType_PubAddMessage2 = 108;
	public static final short sType_PubDelMessage = 109;
	public static final short sType_PubDelMessage2 = 110;
	public static final short sType_getOutAddressMessage = 111;
	public static final short sType_getOutAddressMessage2 = 112;
	public static final short sType_GetSNodeMessage = 113;
	public static final short sType_GetSNodeMessage2 = 114;
	public static final short sType_CastGroupMessage = 115;
	public static final short sType_CastGroupMessage2 = 116;
	public static final short sType_CastGroupRandomMessage = 117;
	/**
	 * The suffix 3 sits directly after the base value, since there is no 2 variant for
	 * CastGroupRandomMessage.
	 */
	public static final short sType_CastGroupRandomMessage3 = 118;
	public static final short sType_DBSynMessage1 = 119;
	public static final short sType_DBSynMessage2 = 120;
	public static final short sType_DBSynMessage3 = 121;
	public static final short sType_DBSynMessage4 = 122;
	public static final short sType_JoinDBFailMessage1 = 123;
	public static final short sType_JoinDBFailMessage2 = 124;
	public static final short sType_CleanMessage1 = 125;
	public static final short sType_CleanMessage2 = 126;
	public static final short sType_TimeSynMessage1 = 127;
	public static final short sType_TimeSynMessage2 = 128;
	public static final short sType_AdvCSMessage1 = 129;
	public static final short sType_AdvCSMessage2 = 130;

	// assist server
	public static final short sType_Assist_RegMessage = 201;
	/**
	 * Numbering restarts at 201, which keeps the assist types clear of the 1xx block as long as
	 * that block stays below 200.
	 */
	public static final short sType_Assist_RegMessage2 = 202;
	public static final short sType_Assist_LiveMessage = 203;
	public static final short sType_Assist_LiveMessage2 = 204;
	public static final short sType_Assist_OtherOutAddressMessage = 205;
	public static final short sType_Assist_OtherOutAddressMessage2 = 206;
	/**
	 * OtherOutAddressMessage4 takes 207, right after its 2 variant, with no 3 variant between
	 * them.
	 */
	public static final short sType_Assist_OtherOutAddressMessage4 = 207;
	public static final short sType_ReversePingMessage1 = 208;
	public static final short sType_ReversePingMessage2 = 209;
	public static final short sType_ReversePingMessage3 = 210;
	public static final short sType_ReverseConnTCPMessage1 = 211;
	public static final short sType_ReverseConnTCPMessage2 = 212;

	// DB server
	public static final short sType_DB_CastAddMessage = 301;
	/**
	 * The DB server types run from 301 to 308 in request and reply pairs.
	 */
	public static final short sType_DB_CastAddMessage2 = 302;
	public static final short sType_DB_CastRemoveMessage = 303;
	public static final short sType_DB_CastRemoveMessage2 = 304;
	public static final short sType_DB_SourceSearchMessage = 305;
	public static final short sType_DB_SourceSearchMessage2 = 306;
	public static final short sType_DB_SourceSumMessage1 = 307;
	public static final short sType_DB_SourceSumMessage2 = 308;

	// reliable UDP
	public static final short sType_ConnectMessage1 = 401;
	/**
	 * ConnectMessage1 to 3 take 401 to 403; the data, ack list, resend and ask-fill types follow
	 * at 404 to 407.
	 */
	public static final short sType_ConnectMessage2 = 402;
	public static final short sType_ConnectMessage3 = 403;
	public static final short sType_DataMessage = 404;
	public static final short sType_ALMessage = 405;
	public static final short sType_ReSendMessage = 406;
	public static final short sType_AskFillMessage = 407;
	public static final short sType_CloseMessage = 408;
	public static final short sType_RDP_LiveMessage = 409;
	public static final short sType_RDP_LiveMessage2 = 410;
	/**
	 * The ping types end the block at 412, so the next free reliable UDP value is 413.
	 */
	public static final short sType_PingMessage = 411;
	public static final short sType_PingMessage2 = 412;
}
