/*
 * Callback CastPubThread calls at most once when no member acknowledged its cast.
 */
package peer.p2pnet;

/**
 * 组播发送失败应答接口
 *
 */
public interface CastActionListenner
{
	public void castFail();
}
