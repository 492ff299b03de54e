/*
 * Holds the publishing state of one local source file: its .pmd file, its block count, a
 * CacheFileInfo and the worker threads that publish, re-register or remove it. The constructor
 * creates the .pmd file through Mdf when it is missing. pub, pub_ReRegAssist and remove each first
 * stop whichever worker is still running.
 */
package peer.share;

import java.io.File;
import java.util.HashMap;

import peer.Config;
import peer.p2pnet.DBNode;
import peer.p2pnet.DBNodeIdent;
import peer.p2pnet.PubThread;
import peer.p2pnet.PubThread_ReRegAssist;
import peer.p2pnet.RemoveThread;
import peer.tools.Mdb;
import peer.tools.Mdf;
import peer.tools.Pmd52f;

/**
 * 发布文件信息
 */
public class ShareFile
{
    public File file;
    File mdf;
    public Mdb mdb;

    public HashMap<DBNodeIdent,DBNode> castMemberTable;
    boolean isCastGroupLoaded=false;//数组管理的CastGroup是否载入完成
    boolean isCastGroupRefreshed=false;//数组管理的CastGroup是否更新过自己[该更新比较费时间]
    boolean isActive=false;//该对象是否处于活动【正在被传输】状态
    short blockSum;
    PubThread lat;//发布线程
    PubThread_ReRegAssist lat2;//注册发布线程
    RemoveThread ldt;//移除注册线程
    public boolean isPub=false;
    public CacheFileInfo bi;
    /**
     * Lifecycle values: unrun until pub, running after pub, runned once runComplete is called.
     */
    static int state_unrun=4;
    static int state_running=5;
    static int state_runned=6;
    int state=state_unrun;
    ShareFile(Mdb mdb,File sourceFile)
    {
        castMemberTable=new HashMap<DBNodeIdent,DBNode>();
        this.mdb=mdb;
        this.file=sourceFile;
        String mdStr=Pmd52f.byteArrayToHexString(mdb.md);
        this.mdf=new File(Config.mdfDir+mdStr+".pmd");
        if(!this.mdf.exists())
        {
            Mdf mdf=new Mdf(sourceFile,Config.mdfDir);
            mdf.creat();
        }
        // Blocks of 524288 bytes, rounded up, with an empty file counted as one block; 1,200,000
        // bytes gives 3 blocks.
        int sum=(int)(sourceFile.length()/524288L);
        if(sourceFile.length()%524288L!=0) sum++;
        if(sum==0) sum=1;
        blockSum=(short)sum;
        bi=new CacheFileInfo(blockSum);
    }
    int getState()
    {
        return state;
    }
    public void runComplete()
    {
        state=state_runned;
    }
    public File getFile()
    {
        return file;
    }
    void pub()
    {
        state=state_running;
        stopAllThread();
        isPub=true;
        lat=new PubThread(mdb,bi,file.getName(),this);
    }
    
    void pub_ReRegAssist()//注册发布文件
    {
        stopAllThread();
        lat2=new PubThread_ReRegAssist(mdb,bi);
    }
    public void remove(boolean isQuit)
    {
        stopAllThread();
        ldt=new RemoveThread(mdb,isQuit);
    }
    public void stopAllThread()
    {
      if(lat!=null&&lat.run)
        lat.stopPub();
      if(lat2!=null&&lat2.run)
        lat2.stopAddThread();
      if(ldt!=null&&ldt.run)
        ldt.stopDelThread();
    }
}
