/*
 * Holds a source's group key, its name and the session id of the node that provides it.
 */
package server;

import peer.tools.Mdb;

/**
 * 存储源信息
 */
public class SourceInfo {
    Mdb mdb;
    String sourceName;
    int sourceSesssionId;
    SourceInfo(Mdb mdb,String sourceName,int sourceSessionId){
        this.mdb = mdb;
        this.sourceName  = sourceName;
        this.sourceSesssionId = sourceSessionId;
    }
}
