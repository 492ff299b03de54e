/*
 * Records a creation time and a set of clean-task identifiers; cleanAll sends each
 * still-registered task to a random D node and retires the task once its run count reaches zero.
 */
package server;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 用于表示一个TimeMap中的数据
 * 保存有创建时间，以及需要清理的CleanTaskIdent
 */
public class TimeMap {
    long creatTime;
    /**
     * Used as a set: only keys matter and every value is null.
     */
    HashMap<CleanTaskIdent,?> cleanTaskTable;
    TimeMap(long creatTime){
        this.creatTime  = creatTime;
        cleanTaskTable  = new HashMap<CleanTaskIdent,Object>();
    }
    void cleanAll(){
        Iterator<CleanTaskIdent> it = cleanTaskTable.keySet().iterator();
        CleanTaskIdent cti;
        while(it.hasNext()){
            cti = it.next();
            CleanTask ct  = Config.cleanTaskMange.getCleanTask(cti);
            if(ct!=null){
                Node node = Config.nodeMange.getRandomSNode();
                if(node!=null){
                    node.runCleanTask(ct);
                }
                // The count drops even when no D node was found; example: runCount 2 is removed on
                // the second cleanAll.
                ct.runCount--;
                if(ct.runCount==0){
                    Config.cleanTaskMange.removeCleanTask(cti);
                }
            }
        }
    }
    void addCleanTask(CleanTaskIdent cti){
        cleanTaskTable.put(cti,null);
    }
    void removeCleanTask(CleanTaskIdent cti){
        cleanTaskTable.remove(cti);
    }
    boolean containsCleanTask(CleanTaskIdent cti){
        return cleanTaskTable.containsKey(cti);
    }

}
