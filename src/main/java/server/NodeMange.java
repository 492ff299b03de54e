/*
 * Keeps the shared Config.nodeTable of connected nodes keyed by session id, and picks a random D
 * node by drawing session ids from Config.sNodeList and resolving them through nodeTable.
 */
package server;

import java.net.InetAddress;

import peer.tools.RandomNum;

/**
 * 管理存储节点与D节点列表
 */
public class NodeMange {
    /*
      还负责随机选择D节点逻辑
     */

    /**
     * 移除节点
     */
    void RemoveNode(int sessionId) {
        Config.nodeTable.remove(sessionId);
    }

    Node getNode(int sessionId) {
        return Config.nodeTable.get(sessionId);
    }

    boolean contiansNode(int sessionId) {
        return Config.nodeTable.containsKey(sessionId);
    }

    void addNode(InetAddress nodeIp, int sessionId, short nodeType, int routPort, int DBServerPort, int AssistServerPort) {
        Node node;
        node = new Node(nodeIp, sessionId, nodeType, routPort, AssistServerPort, DBServerPort);
        Config.nodeTable.put(sessionId, node);
    }

    /**
     * 只能随机到D节点
     */
    Node getRandomSNode() {
        Node node = null;
        int size;
        // Both lists must be non-empty; otherwise null is returned without drawing.
        if (Config.sNodeList.size() != 0 & Config.sNodeTable.size() != 0) {
            // sNodeList is a snapshot rebuilt by the scanner, so a drawn id may already be gone
            // from nodeTable; after three misses null is returned.
            for (int i = 0; i < 3; i++) {//尝试三次
                size = Config.sNodeList.size();
                int j = RandomNum.randomInt(size);
                int sessionId = Config.sNodeList.get(j);
                node = Config.nodeTable.get(sessionId);
                if (node != null) {
                    break;
                }
            }
        }
        return node;
    }

}
