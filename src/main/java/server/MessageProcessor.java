/*
 * Runs a single background thread that endlessly pulls datagrams from Config.messageReceiver,
 * skips any whose version differs from Config.ver, and dispatches on the message sub-type. Each
 * handler decodes the request and reads or updates the shared registries in Config: the node
 * manager and node table, the group manager and the clean-task manager. For most types it then
 * answers on Config.ds to the exact address and port the request came from. Requests naming an
 * unknown session are mostly ignored, but exit, join-failure and clean reports are handled
 * regardless. pause and play only gate the receiver, so this loop simply blocks inside getPacket
 * while paused.
 */
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import peer.p2pnet.message.AdvCSMessage2;
import peer.p2pnet.message.CastGroupMessage;
import peer.p2pnet.message.CastGroupMessage2;
import peer.p2pnet.message.CleanMessage2;
import peer.p2pnet.message.DBSynMessage1;
import peer.p2pnet.message.DBSynMessage2;
import peer.p2pnet.message.DBSynMessage3;
import peer.p2pnet.message.DBSynMessage4;
import peer.p2pnet.message.ExitMessage;
import peer.p2pnet.message.ExitMessage2;
import peer.p2pnet.message.GetOutAddressMessage2;
import peer.p2pnet.message.GetSNodeMessage2;
import peer.p2pnet.message.JoinDBFailMessage1;
import peer.p2pnet.message.JoinDBFailMessage2;
import peer.p2pnet.message.PubAddMessage;
import peer.p2pnet.message.PubAddMessage2;
import peer.p2pnet.message.PubDelMessage;
import peer.p2pnet.message.PubDelMessage2;
import peer.p2pnet.message.RegMessage;
import peer.p2pnet.message.RegMessage2;
import peer.p2pnet.message.SLiveMessage;
import peer.p2pnet.message.SLiveMessage2;
import peer.p2pnet.message.TimeSynMessage2;
import peer.tools.Mdb;
import peer.tools.MessageCheck;
import peer.tools.MessageType;

public class MessageProcessor implements Runnable
{

	/**
	 * Created with the object and started by the constructor, so Config.messageReceiver and
	 * Config.ds must already be assigned before a MessageProcessor is built.
	 */
	Thread t = new Thread(this);

	/**
	 * Source of the session ids handed out on registration.
	 */
	private final SecureRandom sessionRandom = new SecureRandom();

	MessageProcessor()
	{
		t.start();
	}

	@Override
	public void run()
	{
		// Built once and reused for every AdvCSMessage1 request; only its destination is rewritten
		// for each reply.
		AdvCSMessage2 acm2 = new AdvCSMessage2(0.0F,"http://hao123.com");
		
		// Never exits; a null packet or one with another version is passed over and the loop waits
		// for the next.
		for (;;)
		{
			//从接收队列取出数据包
			DatagramPacket dp = Config.messageReceiver.getPacket();
			//检查该包
			if(dp!=null && MessageCheck.checkVer(dp)==Config.ver)
			{
				// The sub-type picks one branch below; a sub-type with no branch gets no reply.
				int sType = MessageCheck.checkSType(dp);
				//RegMessage
				if(sType==MessageType.sType_RegMessage)
				{
					System.out.println("RegMessage "+dp.getAddress());
					RegMessage rm = new RegMessage(dp);
					// nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so session ids are never
					// negative.
					int sessionId = sessionRandom.nextInt(Integer.MAX_VALUE);
					//将该节点存入管理器中
					Config.nodeMange.addNode(dp.getAddress(), sessionId, rm.getNodeType(), rm.getRoutePort(), rm.getDBServerPort() , rm.getAssistServerPort());

					// The reply carries the new session id, which the node quotes in its later
					// keepalive, publish and exit messages.
					RegMessage2 rm2 = new RegMessage2();
					rm2.setDstAddress(dp.getAddress());
					rm2.setDstPort(dp.getPort());
					rm2.setSessionId(sessionId);
					//发送登陆RegMessage2数据包
					try
					{
						Config.ds.send(rm2.getDatagramPacket());
					} catch (IOException e)
					{
						// A send failure is only logged; the request is not retried and the loop
						// carries on.
						e.printStackTrace();
					}
					Config.println("登陆 " + dp.getAddress() + " " + sessionId);
					//SLiveMessage
				} else if (sType == MessageType.sType_SLiveMessage)
				{
					SLiveMessage slm = new SLiveMessage(dp);
					//根据session获取node
					Node node = Config.nodeMange.getNode(slm.getSessionId());
					// A keepalive for an unknown session gets no answer and refreshes nothing.
					if (node != null)
					{
						//更改node的状态，即更新激活时间
						node.active();
						//组包SLiveMessage2，其中包括自己节点相关的信息
						SLiveMessage2 slm2 = new SLiveMessage2(node, slm.getEventOffset());
						// The reply is built from the node record and the event offset the node
						// sent, after node.active() above has refreshed activeTime.
						slm2.setDstAddress(dp.getAddress());
						slm2.setDstPort(dp.getPort());
						//发送给node
						try
						{
							Config.ds.send(slm2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					//ExitMessage
				} else if (sType == MessageType.sType_ExitMessage)
				{
					System.out.println("");
					ExitMessage em = new ExitMessage(dp);
					Node node = Config.nodeMange.getNode(em.getSessionId());
					// exit(false) drops the node's publications and cast memberships without
					// queuing clean tasks.
					if (node != null)
					{
						//节点退出
						node.exit(false);
					}
					// Acknowledged even when the session is already gone, so a repeated exit still
					// gets an answer.
					ExitMessage2 em2 = new ExitMessage2();
					em2.setDstAddress(dp.getAddress());
					em2.setDstPort(dp.getPort());
					//发送退出报文
					try
					{
						Config.ds.send(em2.getDatagramPacket());
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					//PubAddMessage
				} else if (sType == MessageType.sType_PubAddMessage)
				{
					PubAddMessage pam = new PubAddMessage(dp);
					byte[] md = pam.getMd();
					Mdb mdb = new Mdb(md);
					int sourceSessionId = pam.getSourceSessionId();
					Node node = Config.nodeMange.getNode(pam.getSessionId());
					// For an unknown session the md is not registered and no acknowledgment is
					// sent.
					if (node != null)
					{
						// addMd does nothing for an md this node already publishes, yet the
						// acknowledgment below is still sent.
						node.addMd(mdb, pam.getName(), sourceSessionId);
						//组包 PubAddMessage2
						PubAddMessage2 pam2 = new PubAddMessage2(mdb);
						pam2.setDstAddress(dp.getAddress());
						pam2.setDstPort(dp.getPort());

						//发送该组包，告诉节点已收到订阅信息
						try
						{
							Config.ds.send(pam2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						System.out.println("PubAddMessage " + dp.getAddress() + " " + pam.getName() + " " + mdb);
					}
					//getOutAddressMessage
				} else if (sType == MessageType.sType_getOutAddressMessage)
				{
					System.out.println("getOutAddressMessage " + dp.getAddress());
					// Tells the sender the source address and port this server saw on its packet.
					GetOutAddressMessage2 goam2 = new GetOutAddressMessage2(dp.getAddress(), dp.getPort());
					goam2.setDstAddress(dp.getAddress());
					goam2.setDstPort(dp.getPort());
					try
					{
						Config.ds.send(goam2.getDatagramPacket());
					} catch (IOException e)
					{
						e.printStackTrace();
					}

				} else if (sType == MessageType.sType_GetSNodeMessage)
				{
					System.out.println("GetSNodeMessage" + dp.getAddress());
					// One registered strong node is picked at random; its address and assist port
					// go into the reply.
					Node node = Config.nodeMange.getRandomSNode();
					if (node != null)
					{
						System.out.println("返回强节点 " + node.nodeIp + ":" + node.AssistServerPort);
						GetSNodeMessage2 gsm2 = new GetSNodeMessage2(node.nodeIp, node.AssistServerPort);
						gsm2.setDstAddress(dp.getAddress());
						gsm2.setDstPort(dp.getPort());
						try
						{
							Config.ds.send(gsm2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					} else
					{
						System.out.println("无强节点 ");
						GetSNodeMessage2 gsm2 = null;
						try
						{
							gsm2 = new GetSNodeMessage2(InetAddress.getByName("0.0.0.0"), 0);
						} catch (UnknownHostException e1)
						{
							e1.printStackTrace();
						}
						gsm2.setDstAddress(dp.getAddress());
						gsm2.setDstPort(dp.getPort());
						try
						{
							Config.ds.send(gsm2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					//PubDelMessage
				} else if (sType == MessageType.sType_PubDelMessage)
				{
					PubDelMessage pdm = new PubDelMessage(dp);
					byte[] md = pdm.getMd();
					Mdb mdb = new Mdb(md);
					int sessionId = pdm.getSessionId();
					// Here and in the next two branches the session is looked up in
					// Config.nodeTable rather than through Config.nodeMange.
					Node node = Config.nodeTable.get(sessionId);
					if (node != null)
					{
						// Only an md this node actually publishes is removed, because removeMd
						// lowers the group's owner count; a delete for an md it does not hold is
						// still acknowledged.
						if (node.contains(mdb))
						{
							node.removeMd(md);
						}
						//回复PubDelMessage2
						PubDelMessage2 pdm2 = new PubDelMessage2(mdb);
						pdm2.setDstAddress(dp.getAddress());
						pdm2.setDstPort(dp.getPort());
						System.out.println("PubDelMessage " + dp.getAddress() + " " + mdb);
						try
						{
							Config.ds.send(pdm2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}

				} else if (sType == MessageType.sType_CastGroupMessage)
				{
					CastGroupMessage cgm = new CastGroupMessage(dp);

					int sessionId = cgm.getSessionId();
					Node node = Config.nodeTable.get(sessionId);
					if (node != null)
					{
						//从CastGroupMessage包中获取信息
						byte[] md = cgm.getMd();
						Mdb mdb = new Mdb(md);
						// Nothing is changed here; the md is only echoed back to a known session
						// in CastGroupMessage2.
						CastGroupMessage2 cgm2 = new CastGroupMessage2(mdb);
						cgm2.setDstAddress(dp.getAddress());
						cgm2.setDstPort(dp.getPort());
						//回复CastGroupMessage2
						try
						{
							Config.ds.send(cgm2.getDatagramPacket());
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						System.out.println("CastGroupMessage " + dp.getAddress() + " " + mdb);
					}

				} else if (sType == MessageType.sType_DBSynMessage1)
				{
					DBSynMessage1 syn1 = new DBSynMessage1(dp);
					Mdb mdb = syn1.getMdb();
					int sessionId = syn1.getSessionId();
					Node node = Config.nodeTable.get(sessionId);
					if (node != null)
					{
						System.out.println("DBSynMessage1 " + dp.getAddress() + " " + mdb);
						// A group exists only while some node publishes its md; for an
						// unregistered md the reply is DBSynMessage4.
						if (Config.groupMange.containsGroup(mdb))
						{
							Group g = Config.groupMange.getGroup(mdb);
							int eventOffset2 = syn1.getEventOffset2();
							// Offset 0 means the requester holds no events yet, so it is sent
							// DBSynMessage3, the same as a requester that is too far behind.
							if (eventOffset2 == 0)
							{
								DBSynMessage3 syn3 = new DBSynMessage3(mdb);
								syn3.setDstAddress(dp.getAddress());
								syn3.setDstPort(dp.getPort());
								try
								{
									Config.ds.send(syn3.getDatagramPacket());
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							} else if (g.getEventOffset() - eventOffset2 < 20)
							{
								// Reached when the group's offset is less than 20 ahead: group 105
								// and requester 90 give 15, so DBSynMessage2 from 90 is sent,
								// while 105 and 80 give 25 and fall to DBSynMessage3 below. A
								// requester ahead of the group gives a negative gap and also lands
								// here.
								DBSynMessage2 syn2 = new DBSynMessage2(mdb, eventOffset2);
								syn2.setDstAddress(dp.getAddress());
								syn2.setDstPort(dp.getPort());
								try
								{
									Config.ds.send(syn2.getDatagramPacket());
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							} else
							{
								// A gap of 20 events or more.
								DBSynMessage3 syn3 = new DBSynMessage3(mdb);
								syn3.setDstAddress(dp.getAddress());
								syn3.setDstPort(dp.getPort());
								try
								{
									Config.ds.send(syn3.getDatagramPacket());
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						} else
						{

							DBSynMessage4 syn4 = new DBSynMessage4();
							syn4.setDstAddress(dp.getAddress());
							syn4.setDstPort(dp.getPort());
							try
							{
								Config.ds.send(syn4.getDatagramPacket());
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}

					}

				} else if (sType == MessageType.sType_CleanMessage2)
				{
					CleanMessage2 cm2 = new CleanMessage2(dp);
					Mdb mdb = cm2.getMdb();
					System.out.println("CleanMessage2 " + dp.getAddress() + " " + mdb);
					// The finished clean task is dropped by md and source session; there is no
					// session check and no reply.
					int sourceSessionId = cm2.getSourceSessionId();
					//若清理事件成功被执行
					Config.cleanTaskMange.removeCleanTask(mdb, sourceSessionId);
				} else if (sType == MessageType.sType_JoinDBFailMessage1)
				{
					JoinDBFailMessage1 jfm = new JoinDBFailMessage1(dp);
					Mdb mdb = jfm.getMdb();
					System.out.println("JoinDBFailMessage1 " + dp.getAddress() + " " + mdb);
					int sessionId = jfm.getSessionId();
					// Unlike the three branches above, this lookup goes through Config.nodeMange.
					Node node = Config.nodeMange.getNode(sessionId);
					if (node != null)
					{
						// Leaving the group also logs a quit event for the node; a node outside
						// the group is left unchanged.
						if (node.isJoinCastGroup(mdb))
						{
							Group group = node.castGroupTable.get(mdb);
							node.quitCastGroup(mdb, group);
						}
					}
					// The acknowledgment is sent whether or not the session or the membership
					// existed.
					JoinDBFailMessage2 jfm2 = new JoinDBFailMessage2();
					jfm2.setDstAddress(dp.getAddress());
					jfm2.setDstPort(dp.getPort());
					try
					{
						Config.ds.send(jfm2.getDatagramPacket());
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				} else if (sType == MessageType.sType_TimeSynMessage1)
				{
					System.out.println("TimeSynMessage1 " + dp.getAddress());
					// Only the sender's address and port are taken from the request; the reply
					// content comes entirely from TimeSynMessage2.
					TimeSynMessage2 tsm2 = new TimeSynMessage2();
					tsm2.setDstAddress(dp.getAddress());
					tsm2.setDstPort(dp.getPort());
					try
					{
						Config.ds.send(tsm2.getDatagramPacket());
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}else if(sType == MessageType.sType_AdvCSMessage1){
					// The shared acm2 is retargeted at each requester before it is sent.
					acm2.setDstAddress(dp.getAddress());
					acm2.setDstPort(dp.getPort());
					try
					{
						Config.ds.send(acm2.getDatagramPacket());
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Stops getPacket from returning, so this thread blocks while datagrams keep being queued.
	 */
	void pause()
	{
		Config.messageReceiver.pause();
	}

	/**
	 * Resumes delivery and wakes this thread if packets were queued while paused.
	 */
	void play()
	{
		Config.messageReceiver.play();
	}
}
