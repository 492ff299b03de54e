/*
 * Buffers the pieces received for one shared resource, groups them 64 to a block, and on a
 * background thread assembles each complete block, verifies it with a FileChecker and stores
 * verified blocks in Config.cacheFileMange. Verification needs the checker file (.pmd) first. It
 * is fetched over HTTP when the thread starts, and on each pass it is loaded from the local file,
 * or else requested from source nodes over a TCP or UDP tunnel. start(hpg) must be called before
 * anything else, because the loop reads hpg.run on every pass. The synchronized methods and the
 * assembly pass share this object's monitor, reached through ptg.
 */
package peer.share;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import peer.Config;
import peer.ThreadCounter;
import peer.httpoutput.HttpProcessorGroup;
import peer.p2pnet.SourceNode;
import peer.p2pnet.SourceNodeIdent;
import peer.rudp.ConnectException;
import peer.rudp.TunnelInputStream;
import peer.rudp.TunnelOutputStream;
import peer.rudp.TunnelUDP;
import peer.rudp.command.Command;
import peer.rudp.command.GetMdfCOM1;
import peer.rudp.command.GetMdfCOM2;
import peer.servertcp.TunnelTCP;
import peer.tools.CommandType;
import peer.tools.Mdb;
import peer.tools.Pmd52f;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * 共享节点数据接收缓存
 */
public class PieceTempGroup implements Runnable
{
    /**
     * Identifies the resource; the hex form of mdb.md names the .pmd file, and mdb is passed to
     * the cache and to every command.
     */
    Mdb mdb;
    /**
     * Piece number to the buffered piece data.
     */
    HashMap <Integer,PieceTemp>pieceDataTable;
    /**
     * Block number (pieceNum/64) to the VBlock that records which of that block's pieces are
     * buffered.
     */
    HashMap <Integer,VBlock> vBlockTable;
    Thread mainThread;
    boolean run=true;
    /**
     * Self reference, so the anonymous download thread and the run loop lock the same monitor as
     * the synchronized methods.
     */
    PieceTempGroup ptg;
    /**
     * Stays null until a load succeeds; isCheckerLoad becomes true only after fileChecker and
     * fileLength are both set.
     */
    FileChecker fileChecker=null;
    boolean isCheckerLoad=false;
    HttpProcessorGroup hpg;
    long fileLength;
    /**
     * The thread is created here but only started by start(hpg).
     */
    PieceTempGroup(Mdb mdb)
    {
    	ptg=this;
        this.mdb=mdb;
        pieceDataTable=new HashMap<Integer,PieceTemp>();
        vBlockTable=new HashMap<Integer, VBlock>();
        mainThread=new Thread(this);
    }
    public FileChecker getFileChecker()
    {
        return fileChecker;
    }
    /**
     * Returns true only while no checker has been loaded.
     */
    public boolean haveFileChecker(Mdb mdb)
    {
        if(fileChecker==null) return true;
        else return false;
    }

    public synchronized boolean containsPiece(int pieceNum)
    {
        return pieceDataTable.containsKey(Integer.valueOf(pieceNum));
    }

    /**
     * A second piece with the same number replaces the first in pieceDataTable, and the block's
     * VBlock is created on first use.
     */
    public synchronized void addPiece(int pieceNum,byte[] data) throws IOException
    {
        PieceTemp pd= new PieceTemp(mdb,pieceNum,data);
        pieceDataTable.put(Integer.valueOf(pieceNum), pd);
        // 64 pieces per block, so piece 130 belongs to block 2.
        int blockNum=pieceNum/64;
        if(!vBlockTable.containsKey(Integer.valueOf(blockNum)))
        {
            VBlock vBlock=new VBlock(mdb,blockNum);
            vBlockTable.put(Integer.valueOf(blockNum), vBlock);
        }
        VBlock vBlock=vBlockTable.get(Integer.valueOf(blockNum));
        vBlock.addPiece(pieceNum);
    }
    /**
     * Returns null when the piece is not buffered; read errors from PieceTemp surface as
     * IOException.
     */
    public synchronized byte[] getPiece(int pieceNum) throws IOException
    {
        PieceTemp pd=pieceDataTable.get(Integer.valueOf(pieceNum));
        if(pd!=null)
        {
            return pd.getData();
        }
        else return null;
    }
    /**
     * Removes the piece and drops its VBlock once it holds no pieces, so vBlockTable keeps only
     * blocks with buffered pieces.
     */
    public void delPiece(int pieceNum)
    {
        pieceDataTable.remove(Integer.valueOf(pieceNum));
        int blockNum=pieceNum/64;
        if(vBlockTable.containsKey(Integer.valueOf(blockNum)))
        {
            VBlock vBlock=vBlockTable.get(Integer.valueOf(blockNum));
            vBlock.delPiece(pieceNum);
            if(vBlock.getPieceSum()==0)
            {
                vBlockTable.remove(Integer.valueOf(blockNum));
            }
        }
    }
    /**
     * Assembly loop: while pieces are waiting it either loads the checker or assembles the
     * complete blocks, then sleeps Config.CheckBlockInterval.
     */
    public void run()
    {
    	// Key of the shared counter for this kind of thread in Config.ThreadStrTable; the counter
    	// is incremented here and decremented when the loop ends.
    	String tstr=new String("j56u67yghj");
        if(!Config.ThreadStrTable.containsKey(tstr))
    	{
    		ThreadCounter tc=new ThreadCounter();
    	    Config.ThreadStrTable.put(tstr, tc);
    	}
    	
    	ThreadCounter tc=(ThreadCounter)Config.ThreadStrTable.get(tstr);
    	tc.conut++;
    	   // The HTTP fetch runs on its own thread, so the loop starts at once.
    	   if(!Config.closeHttpSim) {
    	loadFromHttp();
    	   }
    	while(run)
    	{
    		// When the processor group stops, both tables are dropped and the loop ends.
    		if(hpg.run==false)
    		{
    			vBlockTable=null;		
    			pieceDataTable=null;	
    			break;
    		}
    			// Nothing is done while no pieces are buffered, so the checker is only loaded once
    			// data is waiting.
    			if(vBlockTable.size()!=0)
    			{
    				if(isCheckerLoad)
    				{
							synchronized(ptg)
							{
       				    // Iterates over a copy because completed blocks are removed from
       				    // vBlockTable inside this loop.
       				    HashMap <Integer,VBlock>vBlockTable2=(HashMap <Integer,VBlock>)vBlockTable.clone();
    						Iterator<Integer> it=vBlockTable2.keySet().iterator();
    						while(it.hasNext())
    						{
    							int blockNum=it.next();
                				int pieceSumB=0;
                				
                				    						// Expected piece count of this block: 64, except for
                				    						// the last block, which gets the rest; with 147
                				    						// pieces in 3 blocks, block 2 expects 147-128=19.
                				    						if(fileChecker.getPieceSum()<=64)
                				    				        {
                				    				        	pieceSumB=fileChecker.getPieceSum();
                				    				        }
                				    				        else
                				    				        {
                				    				        	if(blockNum!=fileChecker.getBlockSum()-1) pieceSumB=64;
                				    				        	else pieceSumB=fileChecker.getPieceSum()-blockNum*64;
                				    				        }
                				
    							VBlock vBlock=vBlockTable.get(Integer.valueOf(blockNum));
    							if(vBlock!=null)
    							{
    								// Only blocks with all expected pieces present are assembled;
    								// others wait for later passes.
    								if(vBlock.getPieceSum()==pieceSumB)
    								{
    									int blockLength=0;
    				                    // A block is 524288 bytes (64 × 8192) and the last block
    				                    // holds the rest; for a 1,200,000-byte file block 2 is
    				                    // 1,200,000-1,048,576=151,424 bytes.
    				                    if(fileLength<=524288L)
    				                    {
    				                    	blockLength=(int)fileLength;
    				                    }
    				                    else
    				                    {
    				                    	if(blockNum<fileChecker.getBlockSum()-1) blockLength=524288;
    				                    	else blockLength=(int)(fileChecker.getFileLength()-blockNum*524288L);
    				                    }
    		                         
    									byte[] blockData=new byte[blockLength];
    									int pieceOffset=blockNum*64;//当本块的piece起始位置在整个piece序列中的位置
    									boolean ok=true;
    									int offset=0;
    		                            HashMap <Integer,byte[]> pieceTable=new HashMap <Integer,byte[]>();
    									for(int i=0;i<pieceSumB;i++)
    									{
    				                        int pieceLength=0;
    				                        // Pieces are 8192 bytes except the file's last piece;
    				                        // with 147 pieces, piece 146 is
    				                        // 1,200,000-146×8192=3,968 bytes, and 18×8192+3,968
    				                        // fills the 151,424-byte block.
    				                        if(fileLength<=8192L)
    				                        {
    				                        	pieceLength=(int)fileLength;
    				                        }
    				                        else
    				                        {
    				                        	if(pieceOffset!=fileChecker.getPieceSum()-1) pieceLength=8192;
    				                        	else pieceLength=(int)(fileChecker.getFileLength()-pieceOffset*8192L);
    				                        }
    				                        byte[] pieceData=null;
    				                        try{
    	                                       pieceData= getPiece(pieceOffset);
    				                        }
    				                        catch(IOException e)
    				                        {
    				                        	e.printStackTrace();
    				                        	System.out.println("读取临时数据出错");
    				                        	break;
    				                        }
    		                                // The VBlock is told the piece is absent, so the block
    		                                // is no longer counted complete until the piece
    		                                // arrives again.
    		                                if(pieceData==null)
    		                                {
    		                                	vBlock.delPiece(pieceOffset);
    		                                	ok=false;
    		                                	break;
    		                                }
    		                                // A piece of the wrong length is dropped from both
    		                                // tables so it can be received again.
    		                                if(pieceData.length!=pieceLength)
    		                                {
    		                                	delPiece(pieceOffset);
    		                                	vBlock.delPiece(pieceOffset);
    		                                	ok=false;
    		                                	break;
    		                                }
    	                                    // Pieces are copied in order; offset is the write
    	                                    // position inside blockData.
    	                                    System.arraycopy(pieceData, 0, blockData, offset, pieceData.length);
    	            	                    pieceTable.put(Integer.valueOf(i), pieceData);
    	                                    offset+=pieceData.length;
    	                                    pieceOffset++;
    									}
    									if(ok)
    									{
    										//如果Block缓存中已经有该块，则不再重复存
    	                                    if(!Config.cacheFileMange.containsBlock(mdb, blockNum)&&fileChecker.checkBlock(blockData, blockNum))
    	                                    {
    	                                    	try{
    	                                    		Config.cacheFileMange.addBlock(mdb, blockNum, blockData);
    	                                    	}
    	                                    	catch(IOException e)
    	                                    	{
    	                                    		e.printStackTrace();
    	                                    	}
    				                    		}
    	                                    // The block's pieces are then removed from the buffer
    	                                    // and the block forgotten whether it was stored,
    	                                    // already cached or rejected, so a rejected block must
    	                                    // be received again.
    	                                    HashMap hm=vBlock.getPieceTable();
    	                                    Iterator<Integer> it2=hm.keySet().iterator();
    	                                    while(it2.hasNext())
    	                                    {
    	                                    	final int pieceNum=it2.next();
    	                                    	pieceDataTable.remove(Integer.valueOf(pieceNum));
    	                                    }
    	                                    vBlockTable.remove(Integer.valueOf(blockNum));
    									}
    								}
    							}
    						}
    				}
    				}
    				else
    				{
                        // Checker missing: retried on every pass while pieces are waiting.
                        loadFileCheck();
    				}
    			}
    		try{
               // stop() interrupts this sleep, and the loop condition then sees run false.
               Thread.sleep(Config.CheckBlockInterval);
    		}
    		catch(InterruptedException e)
    		{
    			
    		}
    	}
    	System.out.println("中止PieceTempGroup");
        tc.conut--;
    }
    /**
     * Synchronized so the checker fields change under the same lock as the assembly pass; if
     * FileChecker throws, isCheckerLoad stays false.
     */
    synchronized void loadMdbComplete(File mdf)throws Exception
    {
    	fileChecker=new FileChecker(mdb,mdf);
        fileLength=fileChecker.getFileLength();
        isCheckerLoad=true;
    }
    /**
     * Makes up to five download attempts, stopping early once a checker is loaded; other failures
     * wait 3 s, and FileNotFoundException ends the attempts, being taken as the file not existing.
     */
    void loadFromHttp()
    {
    	System.out.println("下载mdb HTTP11111111111111: ");
    	new Thread()
    	{
    		public void run()
    		{
    			
    			String url="http://mdb-source.example/sourcedb/"+mdb.toString()+"/"+mdb.toString()+".pmd";
    	        HttpURLConnection uc=null;
    	        System.out.println("下载mdb HTTP2222222222: "+url);
    	    	for(int i=0;i<5&!isCheckerLoad;i++)
    			{
        	      try
        	      {
    	            uc=new HttpURLConnection(new URL(url),null);
    	             uc.connect();
                     InputStream is=uc.getInputStream();
                     byte[] data=new byte[102400];
                     int l=0;
                     // The file is written and loaded under the shared lock, so the loop cannot
                     // read it while it is half written.
                     synchronized(ptg)
                     {
                         // Same path that loadFromFile reads, so a later pass can reuse the
                         // downloaded file.
                         String s=Pmd52f.byteArrayToHexString(mdb.md);
                         String fName=s+".pmd";
                  
                         File file=new File(Config.mdfDir+fName);
                         
                         File f=new File(Config.mdfDir+fName);
     
                         File parent=file.getParentFile();
     	                // mkdir creates only the last directory level.
     	                if(!parent.exists()){
     		             parent.mkdir();
     	                 }
                         FileOutputStream fos=new FileOutputStream(file);

                         while(true)
                         {
                        	l=is.read(data,0,data.length);
                        	if(l==-1) break;
                        	fos.write(data,0,l);
                        	fos.flush();
                         }
                         fos.close();
                         System.out.println("下载mdb完成: "+mdb);
                         // If building the checker fails, the exception is caught below like a
                         // download error and the attempt is retried.
                         loadMdbComplete(f);
        	             return;
                     }
        	      }
        	      catch(Exception e)
        	      {
        	    	  if(e.getClass().equals(FileNotFoundException.class))
        	    	  {
        	    		  System.out.println("不存在mdb: "+mdb);
        	    		  return;
        	    	  }
        	    	  else
        	    	  {
        	    		 try{
        	  				Thread.sleep(3000);
        	  			 }
        	    		 catch(InterruptedException e2)
        	    		 {
        	    			 e2.printStackTrace();
        	    		 }
        	    	  }
        	      }
    			}
    		}
    	}.start();
     
   
    }
    /**
     * Tries the local .pmd file first; if that fails, tries each known source node in turn until
     * one delivers, pausing 5 s after each failure.
     */
    void loadFileCheck()
    {
        try
        {
            loadFromFile();
           
        }
        catch(Exception e)
        {
        	
        	if(run)
        	{
               HashMap<SourceNodeIdent,SourceNode> hm=hpg.getSourceNodeTable();
               // Iterates over a copy of the processor group's source node table.
               HashMap<SourceNodeIdent,SourceNode> hm2=(HashMap<SourceNodeIdent,SourceNode>)hm.clone();
               Iterator <SourceNodeIdent> it=hm2.keySet().iterator();
               while(it.hasNext()&run)
			 {
               SourceNodeIdent sni=it.next();
               
               // The live SourceNode is looked up by its ident in Config.sourceNodeMange.
               SourceNode sn=Config.sourceNodeMange.getSourceNode(sni);
               try
               {
            	   loadFromNode(sn);
            	   break;
               }
               catch(Exception ef)
               {
               
               	try{
     				Thread.sleep(5000);
               	}
               	catch(InterruptedException e2)
               	{
               		// An interrupt, as sent by stop(), ends the search.
               		break;
               	}
              } 
			 }
            
        	}
        }
    }
    /**
     * Throws whatever FileChecker throws for a missing or unreadable file, leaving the checker
     * fields unchanged.
     */
    synchronized void loadFromFile()throws Exception
    {
            String mdStr=Pmd52f.byteArrayToHexString(mdb.md);
            String path=Config.mdfDir+mdStr+".pmd";
            File mdf=new File(path);
            fileChecker=new FileChecker(mdb,mdf);
            fileLength=fileChecker.getFileLength();
            isCheckerLoad=true;
    }
    /**
     * Sends GetMdfCOM1; a GetMdfCOM2 reply is followed by the file bytes, and GetMdfCOM3 means the
     * node lacks the file. TCP is used when connected, otherwise the UDP connection.
     */
    void loadFromNode(SourceNode sn)throws Exception
    {
    	File mdf=null;
    	if(sn.isConnected())
    	{
    		TunnelUDP tunUDP=null;
    		TunnelTCP tunTCP=null;
    		try
    		{
    		if(sn.isConnectedTCP())
    		{
                tunTCP=sn.tcpPool.getRandomTCP().creatTunnel(false);
                GetMdfCOM1 gmc1=new GetMdfCOM1(mdb);
                tunTCP.sendCommand(gmc1);
                byte[] commandByte=tunTCP.receiveCommand();
                int commandType=Command.checkCommandType(commandByte);
                if(commandType==CommandType.command_GetMdfCOM2)
                {
                   GetMdfCOM2 com=new GetMdfCOM2(commandByte);
                   String fName=null;
                   String s=Pmd52f.byteArrayToHexString(mdb.md);
                   String pmd=null;
                   fName=s+".pmd";
                   File file=new File(Config.mdfDir+fName);
                   // If a .pmd file already exists, the download goes to .pmd2 instead of
                   // overwriting it.
                   if(file.exists()) pmd=".pmd2";
                   else pmd=".pmd";
                   fName=s+pmd;
                   file=new File(Config.mdfDir+fName);
                   File parent=file.getParentFile();
                   if(!parent.exists())
                   {
                	     parent.mkdir();
                   }
                   synchronized(this)
                   {
                      FileOutputStream fos=new FileOutputStream(file);
                      // Reads chunks until fLen bytes have arrived and writes only up to fLen;
                      // with fLen 5000 and 4096-byte chunks, the second chunk writes 904 bytes.
                      int fLen=com.getLength();
                      int length=0;
                      while(length<fLen){
                    	byte[] chunk=tunTCP.receive();
                    	int n=Math.min(chunk.length, fLen-length);
                    	length+=chunk.length;
                	    fos.write(chunk,0,n);
                        fos.flush();
                      }
                  
                      fos.close();
                   }
                }
                else if(commandType==CommandType.command_GetMdfCOM3)
                {
                	throw new Exception("loadFromNodeError NotExit");
                }
    		}
                else if(sn.connUDP!=null&&sn.connUDP.isConnected())
                {
                tunUDP=sn.connUDP.creatTunnel(false);
                TunnelOutputStream tos=tunUDP.getTunnelOutputStream();
                GetMdfCOM1 gmc1=new GetMdfCOM1(mdb);
                tos.writeCommand(gmc1);
                TunnelInputStream tis=tunUDP.getTunnelInputStream();
                byte[] commandByte=tis.readCommand();
                int commandType=Command.checkCommandType(commandByte);
                if(commandType==CommandType.command_GetMdfCOM2)
                {
                   byte[] data=new byte[1024];
                   String fName=null;
                   String s=Pmd52f.byteArrayToHexString(mdb.md);
                   String pmd=null;
                   int l;
                   // Over UDP the name depends on Config.savePmd2, and the stream is read until it
                   // ends.
                   if(Config.savePmd2) pmd=".pmd2";
                   else pmd=".pmd";
                   fName=s+pmd;
                   File file=new File(Config.mdfDir+fName);
                   File parent=file.getParentFile();
                   if(!parent.exists()){
                     parent.mkdir();
                     }
                   synchronized(this)
                   {
                      FileOutputStream fos=new FileOutputStream(file);
                      while(true)
                      {
                        l=tis.read(data,0,data.length);
                        if(l==-1) break;
                          fos.write(data,0,l);
                          fos.flush();
                      }
                      fos.close();
                   }
                 }
                if(commandType==CommandType.command_GetMdfCOM3)
                {
                	throw new Exception("loadFromNodeError NotExit");
                }  
         }
    		// The checker is always built from the .pmd path, whichever name the download used.
    		String mdStr=Pmd52f.byteArrayToHexString(mdb.md);
            String path=Config.mdfDir+mdStr+".pmd";
            mdf=new File(path);
            loadMdbComplete(mdf);
    		
    	}
    		catch(Exception e)
    		{
    	                        // mdf is set only just before loadMdbComplete, so the deletion
    	                        // removes a .pmd file the checker failed to load; any failure is
    	                        // rethrown so the caller moves to the next node.
    	                        e.printStackTrace();
                              if(mdf!=null&&mdf.exists())
                              mdf.delete();
    	                  throw new Exception("loadFromNodeError111111111111111");
    		}
    		finally
    		{
    		   // Tunnels are closed whether the transfer succeeded or not.
    		   if(tunUDP!=null)
                      try{
             		    tunUDP.close();
                      }
                      catch(peer.rudp.ConnectException e)
                      {
                 	   e.printStackTrace();
                      }
    		   if(tunTCP!=null)
    		   {
    			   try
    			   {
    				   tunTCP.close();
    			   }
    			   catch(Exception e)
    			   {
    				   e.printStackTrace();
    			   }

    		   }
    		}
    	
    	}
    	else
    		throw new Exception("loadFromNodeErro  未连接！");
    }
    /**
     * hpg must be set before the thread starts, since run reads hpg.run on every pass.
     */
    public void start(HttpProcessorGroup hpg)
    {
    	this.hpg=hpg;
        mainThread.start();
    }
    public void stop()
    {
        // The interrupt cuts short the current sleep so the loop ends sooner.
        run=false;
        mainThread.interrupt();
    }
}
