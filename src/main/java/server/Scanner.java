/*
 * Runs a periodic maintenance pass on a thread the constructor starts. Each pass sleeps
 * Config.liveScanTime and pauses the message processor. It then exits nodes idle past
 * serverLiveTimeOut, upgrades long-lived public-net nodes to D nodes and rebuilds Config.sNodeList
 * from sNodeTable. Finally it moves each group's cast membership toward Config.caluCastMemberSum
 * and resumes the processor.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import peer.tools.Mdb;

/**
 * 定时扫描nodeTable，groupTable，sNodeTable更新对识别情况
 * 更新sNodeList
 */
public class Scanner implements Runnable{
    Thread t  = new Thread(this);
    Scanner(){
        t.start();
    }
    @Override
    public void run(){
        try{
            while(true){
                Thread.sleep(Config.liveScanTime);
                // Both the early continue and the end of the pass call play again, so the
                // processor is not left paused.
                Config.messageProcessor.pause();
                /**
                 * 检测用户是否离线，离线则删除，否则尝试升级
                 */
                Iterator<Integer> nodeIt =  Config.nodeTable.keySet().iterator();
                // Expired nodes are gathered here and exited only after this iteration ends, so
                // nodeTable's key set is not changed by the scan loop while its iterator is live.
                HashMap<Integer,Node> oldNodeTable = new HashMap<>();
                while(nodeIt.hasNext()){
                    int sessionId = nodeIt.next();
                    Node node = Config.nodeMange.getNode(sessionId);
                    long nowTime = System.currentTimeMillis();
                    if((nowTime - node.activeTime) >= Config.serverLiveTimeOut){//超出存活时间
                        oldNodeTable.put(sessionId,node);
                    }else{//判断是否超出升级条件
                        // Example: with upgradeTime 60000 ms, a public-net node logged in 90000 ms
                        // ago and not yet a D node is upgraded this pass.
                        if(node.nodeType == Config.nodeType_PublicNet&&
                           (nowTime-node.longInTime)>Config.upgradeTime&&
                                !node.isSNode){
                            System.out.println("FFF "+(nowTime-node.longInTime)+" "+ Config.upgradeTime);
                            node.upgradeToSNode();
                        }
                    }
                }
                Iterator<Integer> oldNodeIt = oldNodeTable.keySet().iterator();
                while(oldNodeIt.hasNext()){
                    int sessionId = oldNodeIt.next();
                    Node node = oldNodeTable.get(sessionId);
                    node.exit(true);
                }
                /**
                 * 更新sNodeList
                 */
                Iterator<Integer> sNodeIt = Config.sNodeTable.keySet().iterator();
                // A fresh list replaces the old one each pass, so getRandomSNode draws from the D
                // nodes present at the last scan.
                Config.sNodeList = new ArrayList<Integer>();
                while(sNodeIt.hasNext()){
                    int sessionId = sNodeIt.next();
                    Config.sNodeList.add(sessionId);
                }
                /**
                 * 按组调整组播成员数目，不足则增加D节点，多余则减少D节点
                 */
                Iterator<Mdb> groupIt = Config.groupTable.keySet().iterator();
                Mdb mdb;
                Group group;
                // With no D nodes, the group step is skipped for this pass.
                if(Config.sNodeTable.size()==0){
                    Config.messageProcessor.play();
                    continue;
                }
                while(groupIt.hasNext()){
                    mdb = groupIt.next();
                    group = Config.groupMange.getGroup(mdb);
                    int castMemberSum = Config.caluCastMemberSum(group);
                    // Example: a target of 4 with 2 members gives 2 joins; a target of 1 with 3
                    // members gives -2, meaning two quits.
                    int newAdd = castMemberSum-group.castMemberTable.size();//新增加的 如果负数，则表示要减少
                    if(newAdd==0){
                        continue;
                    }else if(newAdd>0){
                        /**
                         *  增加D节点
                         */
                        if(Config.sNodeTable.size()!=0){
                            Node node;
                            Random random  = new Random();
                            // The walk starts at a random index and wraps to 0, so with 5 D nodes,
                            // index 4 and newAdd 2 it tries indices 4 then 0.
                            int index = random.nextInt(Config.sNodeList.size());
                            // Steps count attempts, not joins: a node already in the group or
                            // missing from sNodeTable uses a step, so the group may stay short
                            // until the next pass.
                            for(int i=0;i<Config.sNodeList.size()&i<newAdd;i++){
                                if(index>=Config.sNodeList.size()){
                                    index = 0;
                                }
                                int sessionId = Config.sNodeList.get(index);
                                node = Config.sNodeTable.get(sessionId);
                                if((node!=null)&(node.isJoinCastGroup(mdb)==false)){
                                    node.joinCastGroup(mdb,group);
                                }
                                if(castMemberSum-group.castMemberTable.size()==0){
                                    break;//已满足条件
                                }
                                index++;
                            }
                        }
                    }else if(newAdd<0){
                        /**
                         * 减少D节点
                         */
                        while(group.castMemberTable.size()-castMemberSum!=0){
                            // Each round takes the first member from a new iterator; the loop ends
                            // only when the table size equals the target, which relies on
                            // quitCastGroup removing the member.
                            Iterator<Integer> castMemberIt = group.castMemberTable.keySet().iterator();
                            int sessionId = castMemberIt.next();
                            Node node = group.castMemberTable.get(sessionId);
                            node.quitCastGroup(mdb,group);
                        }
                    }
                }
                Config.messageProcessor.play();
            }
        }catch (InterruptedException e){
            // An interrupt ends the loop and with it the scanner thread.
            e.printStackTrace();
        }
    }
}
