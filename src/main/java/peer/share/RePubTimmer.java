/*
 * Background thread, started by the constructor, that sleeps Config.rePutInterval and then, while
 * Config.isLive, re-registers all shared files and cached blocks.
 */
package peer.share;

import peer.Config;

/**
 * 管理资源索引注册定时器，定期实施资源索引注册
 */
public class RePubTimmer implements Runnable
{
  Thread mainThread;    
  long startTime=System.currentTimeMillis();
  public RePubTimmer()
  {
    mainThread=new Thread(this);
    mainThread.start();
  }
  public void run()
  {
   
    while(true)
    {
      try{
    	   Thread.sleep(Config.rePutInterval);
      }
      catch(InterruptedException e)
      {
    	  // An interrupt from reStart skips registration and begins a new full interval.
    	  continue;
      }
      
      if(Config.isLive)
      {
       //注册发布的文件
      Config.shareFileMange.pubAllFile_ReRegAssist();
      Config.cacheFileMange.pubAllCache_ReRegAssist();
      }
    }
  }
  public void reStart()//停止计时，重启
  {
    startTime=System.currentTimeMillis();
    mainThread.interrupt();
  }
}
