/*
 * Drives an external mplayer process in slave mode and mirrors its state into the Swing controls.
 * playMedia stops any previous process, builds the command line and starts mplayer with the
 * capture temp folder as its working directory. It then starts threads that echo stderr and parse
 * stdout, where ID_/ANS_ lines fill the shared MediaInfo and "A:" lines move the offset, time text
 * and progress bar. The other methods write one-line slave commands (pause, seek, volume, mute,
 * screenshot, quit) to the stdin of proc. State is shared through static fields (proc, isPause,
 * playOffset, length, media) that the reader thread and the UI both read and write.
 */
package peer.player.mplayer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import peer.player.Config;
import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.ToolBar1;
import peer.player.controlbar.ToolBar2;
import peer.player.controlbar.menu.PlayListMenu;
import peer.player.dialog.FolderPanelManage;
import peer.player.media.MediaInfo;
import peer.player.media.MediaManage;
import peer.player.miniplayer.SimpleMplayer;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;
import peer.player.tools.Tools;
import peer.player.videopanel.CanvasManage;
import peer.player.videopanel.OSDButton;
import peer.player.videopanel.VideoPanelManage;

public class MplayerControl {
	/**
	 * While true, the stdout reader clears it through unLock as soon as a status line reports an
	 * offset within 30 seconds of lockPosition; stopPlay clears it as well.
	 */
	public static boolean lockPaint=false;
	
	/**
	 * Only a starting value: playMedia replaces it with Player.dir + "/mplayer/MPlayer.exe" before
	 * each launch.
	 */
	static String mplayerPath=".\\mplayer\\mplayer.exe";

	public static String mediaPath="";

	static float defaultwh=1.0f;
	/**
	 * Whole seconds of the current media, taken from ID_LENGTH and then from the ANS_length reply;
	 * stopPlay resets it to 0, and it is the divisor of the progress value.
	 */
	public static int length=0;
	
	static String chipInfo="";
	static String lengthStr="";
	static int channel=0;
	static int audioStream=0;
	

	static int videoWidth;
	static int videoHeight;
	 
	static int defaultWidth=500;
	static int defaultHeigth=300;
	
	static boolean haveChipInfo=false;
	
	
	/**
	 * Last whole second read from an "A:" status line; stopPlay resets it to 0, which is why
	 * stopAndPlay copies it before restarting.
	 */
	public static int playOffset=0;
	
	/**
	 * The running mplayer process, or null when stopped; every command method checks it first, and
	 * the reader compares it with its own process.
	 */
	public static Process proc=null;
	
	public static boolean isPlay=false;
	
	/**
	 * Progress bar value for playOffset, e.g. offset 60 of length 600 with a maximum of 1000 gives
	 * 100.
	 */
	public static double sel=0;
	
	/**
	 * Set to the current millis on each status line, so it holds when mplayer last reported
	 * progress.
	 */
	static long playActiveTime=System.currentTimeMillis();

	public static long lockPosition=0;
	
	public static AutoSeekKeyThread autoSeekThread;

	static boolean progressMove=false;

	
	static Runnable standReader;
	
	public static boolean imSeek=true;
	
	public static boolean isFullScr=false;
	
	public static boolean isPause=false;
	public static int lastOffset=0;
	
	public static boolean isPlayOne=false;
	
	public static MediaInfo media=null;
	
	public static long playTime=0;
	
	static Thread playTimmer;
	
	/**
	 * Screenshot counter for file names; playMedia resets it to 0 and each moved file adds one,
	 * giving -001, -002 and so on.
	 */
	static int seq=0;
	
	public static boolean isLocalFile=false;
	
	public static boolean seekForward=true;
	
	public static boolean isUrl=false;
	
	static boolean pauseCommand=false;
	
	
	public static void init(){
	}
	
	/**
	 * Runs on a Timer thread 300 ms later, giving mplayer time to write the screenshot into the
	 * temp folder (its working directory). Every file found there is moved into the capture
	 * folder, which is created if absent. Each file is named from the media file name up to its
	 * last dot, the time and the counter, e.g. "movie.mkv" becomes
	 * "movie-<yyMMdd-kkmmss>-001.png".
	 */
	public static void scanCaptureDelay(){
		Timer tm=new Timer();
		TimerTask tt=new TimerTask(){

			@Override
			public void run() {
				File td=new File(Config.captureTempDir);
				File cd=new File(Player.config.captureDir);
				if(!cd.exists()){
					cd.mkdirs();
				}
				
				File[] fs=td.listFiles();
				Date date=new Date();
				SimpleDateFormat sf=new SimpleDateFormat("yyMMdd-kkmmss");
				String time=sf.format(date);
				DecimalFormat df=new DecimalFormat("000");
				for(int i=0;i<fs.length;i++){
					seq++;
					File f=fs[i];
					int index=MplayerControl.media.fileName.lastIndexOf(".");
					String ffn=MplayerControl.media.fileName.substring(0,index);
					String nn=ffn+"-"+time+"-"+df.format(seq)+".png";
					File nf=new File(cd.getAbsoluteFile(),nn);
					// a move, unlike renameTo, also reaches a folder on another drive
					try {
						Files.move(f.toPath(),nf.toPath());
						OSDButton.updateMessage("截图已保存到 "+nf.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		tm.schedule(tt, 300);
	}
	/**
	 * "screenshot 0" asks for a single frame, which works only because playMedia adds the
	 * screenshot video filter. The file is then moved by scanCaptureDelay.
	 */
	public static void capture(){
		if(proc!=null){
			PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="screenshot  0"+"\n";
			s.print(command);
			s.flush();
			
			
			scanCaptureDelay();
		}
	}
	
	/**
	 * The slider moves by one, capped at its maximum, even while paused. "volume N 1" sets an
	 * absolute level and is sent only while a process runs unpaused; pausePlay resends the level
	 * on resume.
	 */
	public static void incressVolume(){
		int vol=ToolBar2.slider_volume.getValue()+1;
		if(vol>ToolBar2.slider_volume.getMaximum()){
			vol=ToolBar2.slider_volume.getMaximum();
		}
		ToolBar2.slider_volume.setValue(vol);  
	    if(proc!=null&&isPause==false){
	    	
	        PrintStream s=new PrintStream(proc.getOutputStream());
	        String command=null;
	        command="volume "+vol+" 1\n";
	        s.print(command);
	        s.flush();
	    }
	}

	/**
	 * Floor is 0 rather than the slider minimum; the command is sent under the same conditions as
	 * incressVolume.
	 */
	public static void decressVolume(){
		int vol=ToolBar2.slider_volume.getValue()-1;
		if(vol<0){
			vol=0;
		}
        ToolBar2.slider_volume.setValue(vol);
        if(proc!=null&&isPause==false){
        	 PrintStream s=new PrintStream(proc.getOutputStream());
		        String command=null;
		        command="volume "+vol+" 1\n";
		        s.print(command);
		        s.flush();
        }
 
	}
	

	/**
	 * Interrupting the previous counter makes it reset playTime to 0 in its catch block; the new
	 * thread then adds one per second until it is interrupted.
	 */
	static void startTimmer(){
		if(playTimmer!=null){
			playTimmer.interrupt();
		}
		
		playTimmer=new Thread(){
			public void run(){
				try {
					while(true){
						Thread.sleep(1000);
						playTime=playTime+1;
					}
				} catch (InterruptedException e) {
					playTime=0;
				
				}
			}
		};
		playTimmer.start();
	}
	
	static void stopTimmer(){
		if(playTimmer!=null){
			playTimmer.interrupt();
		}
		
	}
	
	/**
	 * Kills the process directly without a quit command; proc keeps its reference.
	 */
	public static void exit(){
		if(proc!=null){
			proc.destroy();
		}
		
	}
	/**
	 * A full restart, so that changed options such as the subtitle reach the new command line. The
	 * offset is copied first because stopPlay inside playMedia zeroes playOffset. "seek N 2" then
	 * jumps back to that absolute second.
	 */
	public static void stopAndPlay(){
		int nowOffest=playOffset;
		MplayerControl.playMedia(mediaPath);
		MplayerControl.seekto(nowOffest);
	}
	
	
	/**
	 * Refetches the MediaInfo record and blanks its subtitle, so the restarted command line has no
	 * -sub option; nothing happens when no media is loaded.
	 */
	public static void removeSubTitle(){
		if(media!=null){
			media=MediaManage.getMediaInfo(mediaPath);
			media.subTitle="";
			stopAndPlay();
		}
		
		
	}
	
	public static void setSubTitle(String sub){
		if(media!=null){
			media=MediaManage.getMediaInfo(mediaPath);
			media.subTitle=sub;
			stopAndPlay();
		}
		
	}
	
	/**
	 * Replays the last media stored in the config, if it is not empty.
	 */
	public static void tryPlay(){
		
		System.out.println("tryPlay "+Player.config.lastPLayMedia);
		if(!"".equals(Player.config.lastPLayMedia)){
			System.out.println("GGGGGGGGGGGgg "+Player.config.lastPLayMedia);
			MplayerControl.playMedia(Player.config.lastPLayMedia);
		}
	}
	
	/**
	 * media is the record that playMedia just loaded for this path, so its lastPlayOffset is where
	 * the previous run of this file stopped.
	 */
	public static void tryPlayC(){
		if(!"".equals(Player.config.lastPLayMedia)){
			
			MplayerControl.playMedia(Player.config.lastPLayMedia);
			MplayerControl.seekto(media.lastPlayOffset);
		}
	}
	
	String ff(){
		return "";
	}
	/**
	 * Order matters here: resolve the MediaInfo and prefix, stop the old process, update UI state,
	 * build arguments, clear the temp folder, launch, then attach readers. If the launch fails,
	 * stopPlay puts everything back into the stopped state.
	 */
	public static void playMedia(String mediaFile){
		System.out.println("playMedia "+mediaFile);
		
  		media=MediaManage.getMediaInfo(mediaFile);
	
		if(mediaFile.startsWith("hd2p://")){
			mediaFile=mediaFile.substring(7);
			Player.config.lastPLayMedia=mediaFile;
			if(Player.uiRunniing()==false){
				Player.runUi();
			
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else if(mediaFile.startsWith("http://")){
			Player.config.lastPLayMedia=mediaFile;
			if(Player.uiRunniing()==false){
				Player.runUi();
			
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			Player.config.lastPLayMedia=media.mediaPath;	
		}
		
		seq=0;

		if(Player.embed==false){
			MainFrame.frame.isVisible();
		}
		
		
		// Quits and clears the previous process so that only one mplayer runs and its reader
		// ignores the "Exiting" line it prints.
		stopPlay(false); //播放前先停止
		
		File localFile=new File(mediaFile);
		isLocalFile=localFile.exists();
		
		// For an existing local video, the SimpleMplayer copy is loaded when not embedded, and
		// SimpleMplayer is then paused.
		if(Tools.isVideoFile(mediaFile)&localFile.exists()){
			//当是视频文件时加载截图界面并隐藏
			
			if(Player.embed==false){
				if(new File(mediaFile).exists()){
					SimpleMplayer.playMedia(mediaFile);
				}
			    
			}
			
			SimpleMplayer.pausePlay();
		}
		
		if(mediaFile.startsWith("http://")){
			isUrl=true;
		}else{
			isUrl=false;
		}
		
		mediaPath=mediaFile;
		
		FolderPanelManage.rightButtomTable.repaint();
		FolderPanelManage.rightTopTable.repaint();
		
		mplayerPath=Player.dir+"/mplayer"+"/MPlayer.exe";
	
		File playFile=new File(mediaFile);
		if(playFile.exists()){
			Tools.addLastPlay(playFile);
		}
		ControlBarManage.setOpaUp(false);
		isPlay=true;
		MainFrame.lFrame.setVisible(false);// 设置播放视频后封面不可见
		// Fetches the native window id of the video canvas, which is passed below as -wid so that
		// mplayer draws into it.
		CanvasManage.getWid();
		System.out.println("Play "+mediaFile);
		if(ToolBar2.button_play!=null){
			ToolBar2.button_play.setText("\uf03b");
			ToolBar2.button_play.setToolTipText("暂停");
			ToolBar2.button_play.setFont(ToolBar2.defaultCenterFont);
		}
		
		isPlayOne=true;
		Player.config.lastPLayMedia=mediaFile;
		PlayListMenu.updateMemu();
			
	    // -slave makes mplayer read commands from stdin, -identify prints the ID_ lines the reader
	    // parses, and -vf screenshot enables capture.
	    ArrayList<String> cmds=new ArrayList<>();
	    cmds.add(mplayerPath);
	    cmds.add("-nomouseinput");
	    cmds.add("-noconsolecontrols");
	    cmds.add("-subcp");
	    cmds.add("cp936");
	    cmds.add("-subfont-text-scale"); 
	    cmds.add("3"); 
        cmds.add("-subfont"); 
        cmds.add("C:\\WINDOWS\\Fonts\\simhei.ttf"); 

        if(!(media.subTitle==null||media.subTitle.equals(""))){
        	cmds.add("-sub"); 
        	cmds.add(media.subTitle); 
        }
    
        cmds.add("-vo");
        cmds.add("directx");
        
        	// Audio output is set to win32 only when the player is embedded or the source is a
        	// URL.
        	if(Player.embed|isUrl){
        	      cmds.add("-ao");
                 cmds.add("win32");
        	}
     
        cmds.add("-identify");
        cmds.add("-vf");
        cmds.add("screenshot");
        cmds.add("-slave");
        
        cmds.add("-wid");
        cmds.add(String.valueOf(CanvasManage.wid));
        
        cmds.add("-colorkey");
        cmds.add("0x030303");
        cmds.add("-nokeepaspect");
        cmds.add("-osdlevel");
        cmds.add(String.valueOf(0));
        cmds.add("-ss");
        cmds.add(String.valueOf(0));
  
        startTimmer();
       
        // The last argument is the config's lastPLayMedia, which was set to mediaFile above, so an
        // hd2p path is passed without its prefix.
        cmds.add(Player.config.lastPLayMedia);
        
        String[] cmd=new String[cmds.size()];
        for(int i=0;i<cmds.size();i++){
        	cmd[i]=cmds.get(i);
        }
        
		// The folder is emptied, or created, because it becomes the process working directory, and
		// scanCaptureDelay moves every file it finds there.
		File temp=new File(Config.captureTempDir);
		if(temp.exists()){
			File[] fs=temp.listFiles();
			for(int i=0;i<fs.length;i++){
				fs[i].delete();
			}
		}else{
			temp.mkdirs();
		}
		
		String envp[]={""};
		     try {
		    	 // A null environment inherits this JVM's environment; temp becomes mplayer's
		    	 // working directory, so screenshots land there.
		    	 proc=Runtime.getRuntime().exec(cmd,null,temp);
		} catch (IOException e1) {
			e1.printStackTrace();
			// no player process: back to the stopped state
			stopPlay(false);
			return;
		} // 通过runtime执行mplayer.exe
        
	    // Only waits for the process to end and logs it; no state is changed.
	    new Thread(){
	    	public void run(){
	    		try {
					proc.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        System.out.println("播放器进程结束");
	    	}
	    }.start();

	    // Both output streams are read on their own threads, because a child process can block
	    // when a pipe it writes to is not drained.
	    final InputStream is1 = proc.getErrorStream();
        final InputStream is2 =proc.getInputStream();

		Runnable errorReader=new Runnable(){
				public void run(){
				try {
					BufferedReader lReader=new BufferedReader(new InputStreamReader(is1));
					
					String l = lReader.readLine();
					
					while(l!= null){
					 System.out.println("ERROR "+l);
					 l = lReader.readLine();
					}
				} catch (Throwable t){
					t.printStackTrace();
				}
				}
			};
		// Parses mplayer's stdout line by line. ID_ and ANS_ lines are only looked at within the
		// first 300 lines, but "A:" status lines are handled for the whole run. An "Exiting"
		// prefix of the current process ends playback and hands over to playComplete.
		final Process own=proc;
		standReader=new Runnable(){
				// Counts lines up to 300; after that only "Exiting" and status lines are examined.
				int lineCount=0;
				boolean needVolume=true;
				public void run(){
					try {
						BufferedReader lReader=new BufferedReader(new InputStreamReader(is2));
						
						String l = lReader.readLine();
						
						while(l!= null){
							if(l.length()>=7){
								String lsub=l.substring(0,7);
								if(lsub.equals("Exiting")&&own==proc){  //播放完毕
									
									stopPlay(true);
									System.out.println("BBBBBBBBBBBBBBBBBBB");
									MplayerControl.playComplete(); 
								}
							}
				
							if(lineCount<300){
								
							//	ANS_length=5702.40
							if(l.startsWith("ANS_length=")){
								// The text after "ANS_length=" is the reply to getLength; e.g.
								// "5702.40" is truncated to 5702 seconds.
								String ansValue=l.substring(11);
								float floatValue=Float.valueOf(ansValue).floatValue();
								int seconds=(int)floatValue;
								length=seconds;
								media.playLength=length;
							}
							
							
							if(l.length()>=10){
								String idPrefix=l.substring(0,2);
								if(idPrefix.equals("ID")){
									if(l.length()>=10){
										String idName=l.substring(0,9);
										// The digits between the '=' at index 9 and the first dot
										// are used, so "ID_LENGTH=7200.00" gives 7200, formatted
										// as 02:00:00. For 5702: hours 1, minutes |60-95| = 35,
										// seconds 5702 % 60 = 2, giving "01:35:02". getLength then
										// asks mplayer for the length again.
										if(idName.equals("ID_LENGTH")){
											int index=l.indexOf(".");
											String lengthText=l.substring(10,index);
											// ID_LENGTH=7200.00
											length=Integer.valueOf(lengthText);
											
											int totalSeconds=length;
											int hours=totalSeconds/(60*60); 
											
											
											int minutes=Math.abs(hours*60-(totalSeconds/60));
											
											int seconds=totalSeconds%60;
											
											StringBuffer str2=new StringBuffer();
											if(hours<10)str2.append(0);
											str2.append(hours);
											str2.append(":");
											if(minutes<10)str2.append(0);
											str2.append(minutes);
											str2.append(":");
											if(seconds<10)str2.append(0);
											str2.append(seconds);
											lengthStr=str2.toString();
											getLength();
										}
									}
									
									if(l.length()>=11){
										String fileNameKey=l.substring(0,11);
										if(fileNameKey.equals("ID_FILENAME")){
											String path=l.substring(12);
											int index=-1;
											int pos=0;
											int slashIndex=path.indexOf('/');
											int backslashIndex=path.indexOf('\\');
											if(slashIndex!=-1){
												while((pos=path.indexOf('/',pos+1))!=-1){
													index=pos;
												}
											}
											if(backslashIndex!=-1){
												while((pos=path.indexOf('\\',pos+1))!=-1){
													index=pos;
												}
											}
											// Paths longer than 20 characters keep only their last
											// 20, prefixed with "..."; shorter paths stay whole.
											String name=path;
											int maxNameLength=20;
											if(path.length()>maxNameLength){
												name="..."+path.substring(path.length()-maxNameLength);
                                           }
											// a URL has no file name of its own (the OSD shows this one)
											if(media.fileName==null)media.fileName=name;
										}
									}
									
									
									if(l.length()>=14){
										String wtName=l.substring(0,14);
										if(wtName.equals("ID_VIDEO_WIDTH")){
											String widthText=l.substring(15);
											videoWidth=Integer.valueOf(widthText);
											media.videoWidth=videoWidth;
										}
									}
									if(l.length()>=15){
										String htName=l.substring(0,15);
										// The aspect ratio uses the width parsed from an earlier
										// line, e.g. 1920/1080 gives about 1.78. Relayout runs on
										// a new thread so that the reader keeps draining stdout.
										if(htName.equals("ID_VIDEO_HEIGHT")){
											String heightText=l.substring(16);
											videoHeight=Integer.valueOf(heightText);
											Player.config.videoRate=(videoWidth+0.0f)/videoHeight;
											media.videoHeight=videoHeight;
										
											new Thread(){
												public void run(){
													VideoPanelManage.myLayout.layoutAll();
													MainFrame.packFrame();
												}
											}.start();
											
										}
									}
									
									// Text after '=' is kept, cut to 20 characters plus "..." when
									// longer.
									if(l.startsWith("ID_CLIP_INFO_VALUE0=")){
										haveChipInfo=true;
										int index=l.indexOf("=");
										if(index>0){
											chipInfo=l.substring(index+1);
											if(chipInfo.length()>20){
												chipInfo=chipInfo.substring(0,20)+"...";
											}
										}
									}
									
									

									// Only the integer part between '=' and the first dot is kept,
									// so "ID_VIDEO_FPS=25.000" gives 25.
									if(l.startsWith("ID_VIDEO_FPS")){
											int index=l.indexOf("=");
											int index2=l.indexOf(".");
											if(index>0){
												String value=l.substring(index+1,index2);
												int intvalue=Integer.valueOf(value);
												
												media.fps=intvalue;
											}
									}
									
									// The same ID_LENGTH line also matches here; parsed as a float
									// and truncated, so "16.84" gives playLength 16.
									if(l.startsWith("ID_LENGTH")){
										int index=l.indexOf("=");
										if(index>0){
											// ID_LENGTH=16.84
											String value=l.substring(index+1);
											float  intvalue=Float.valueOf(value);
											media.playLength=(int)intvalue;
										}
									}
									if(l.startsWith("ID_DEMUXER")){
										int index=l.indexOf("=");
										if(index>0){
											String value=l.substring(index+1);
											media.decoder=value;
										}
									}
									if(l.startsWith("ID_VIDEO_FORMAT")){
										int index=l.indexOf("=");
										if(index>0){
											String value=l.substring(index+1);
											media.format=value;
										}
									}

									
								}
								
								
					   }
							lineCount++;
						}
							
							// Status lines: "A: ... V: ..." (66 characters or more, as the frame counts
							// grow) and, for audio only, "A: ... of ..." (about 40).
							if(l.length()>30){
								String timePrefix=l.substring(0,2);
								if(timePrefix.equals("A:")){
									// first status line: apply the saved mute/volume state once
									if(needVolume){
										if(Player.config.mute){
											if(proc!=null){
										        PrintStream s=new PrintStream(proc.getOutputStream());
										        String command=null;
										        command="mute "+1+"\n";
										        s.print(command);
										        s.flush();}
										}else{
										    setVolume(ToolBar2.slider_volume.getValue());
										}
										needVolume=false;
										
									}
									
									// Takes the text between "A:" and the first dot, then keeps
									// what follows its last space. "A:  93.4 V:  93.4" yields "
									// 93", then "93", so playOffset is 93.
									int index=l.indexOf(".");
									String offsetText=l.substring(2,index);
									int init=0;
									while(true){
										int index2=offsetText.indexOf(" ",init);
										if(index2!=-1){
											init=index2+1;
										}else{
											break;
										}
									}
									offsetText=offsetText.substring(init);
									playOffset=Integer.valueOf(offsetText);
									media.lastPlayOffset=playOffset;
									// Within 3 seconds of the end the resume point is reset to 0,
									// e.g. offset 598 of length 600, so the next resume starts
									// over.
									if(length-playOffset<3){
										media.lastPlayOffset=0;
									}
									String text=Player.getTimeString(playOffset)+"/"+lengthStr;
									
									ToolBar2.button_time.setText(text);
									
									sel=((double)playOffset/(double)length)*(double)ToolBar1.progressBar.getMaximum();
									
									playActiveTime=System.currentTimeMillis();
									
									if(lockPaint){
										if(Math.abs(playOffset-lockPosition)<30){
											unLock();
										}
									}
									
									// The progress bar is moved only while autoSeekThread.isStart
									// is true, and always on the event thread.
									if(autoSeekThread.isStart){
										 
										 SwingUtilities.invokeLater(new Runnable(){

												@Override
												public void run() {
													
												    ToolBar1.progressBar.setValue((int)sel);
												}
												 
											 });
										
									}
								}
								
							}
							
							  //下一次读取
							l = lReader.readLine();
						}
					} catch (Throwable t){
							t.printStackTrace();
					}
				}
		};
		Thread t1 = new Thread (errorReader);
	
		Thread t2=new Thread(standReader);
       
		t1.start();
		t2.start();
		
		// A new AutoSeekKeyThread is created for every playback, after the readers have started.
		autoSeekThread=new AutoSeekKeyThread();
	} 

	/**
	 * Sends a single "frame_step", as the loop runs only once; it assumes proc is not null.
	 */
	static void active(){
		for(int i=0;i<1;i++){
			
		    PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="frame_step"+"\n";
			s.print(command);
			s.flush();
		}
		
	}
	
	public static void unLock(){
		lockPaint=false;
	}
	/**
	 * mplayer's "pause" toggles, so this flips isPause after sending it. On resume the slider
	 * volume is resent, because setVolume and the volume keys send nothing while isPause is true,
	 * and isPause is cleared first so that setVolume goes through.
	 */
	public static void pausePlay(){
		
		pauseCommand=!pauseCommand;
		
		System.out.println("LLLDDD");
		
		if(proc!=null){
			MainFrame.lFrame.showPause();
		    PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="pause"+"\n";
			s.print(command);
			s.flush();
			
			if(isPause==true){
				isPause=false;
				ToolBar2.button_play.setText("\uf03b");
				ToolBar2.button_play.setToolTipText("暂停");
				setVolume(ToolBar2.slider_volume.getValue());
				ToolBar2.button_play.setFont(ToolBar2.defaultCenterFont);
				MainFrame.lFrame.setVisible(false);
			}else{
				ToolBar2.button_play.setText("\uf034");

				ToolBar2.button_play.setFont(ToolBar2.largeCenterFont);
				ToolBar2.button_play.setToolTipText("播放");

				isPause=true;
				
			}
	
		}
		
	}
	
	/**
	 * The "ANS_length=" reply is handled by the stdout reader, but only within its first 300
	 * lines.
	 */
	static void getLength(){
		
		if(proc!=null&&isPause==false){
			
			
		    PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="get_property length"+"\n";
			s.print(command);
			s.flush();
			System.out.println("getLengthgetLengthgetLength");
		}
	}

	/**
	 * Absolute volume is sent only when not muted, a process exists and playback is not paused;
	 * otherwise the value is dropped.
	 */
	public static void setVolume(int vol){
		if(Player.config.mute==false){
			if(proc!=null&&isPause==false){
				
			    PrintStream s=new PrintStream(proc.getOutputStream());
				String command=null;
				command="volume "+vol+" 1"+"\n";
				s.print(command);
				s.flush();
			}
		}
		
	}
	
	/**
	 * Runs the follow-up on the event thread. A URL returns to the open screen; otherwise the
	 * current play list decides by play mode. playMode_dange replays, playMode_shunxu stops at the
	 * list end, playMode_liebiao always plays next, and playMode_suiji picks at random. An empty
	 * list shows the open screen.
	 */
	public static void playComplete(){
	
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				System.out.println("PPPPPPPPPPPPP "+isUrl);
				if(isUrl){
					MainFrame.lFrame.showOpen();
				}else{
					PlayListModel plm=PlayListManage.getNowPlayListModel();
					if(plm!=null){
						if(Player.config.playMode==Config.playMode_dange){
							plm.rePlayDanGe();
						}else if(Player.config.playMode==Config.playMode_shunxu){
							if(plm.isEnd()){
								MainFrame.lFrame.showOpen();
							}else{
								if(plm.getListSize()>0){
									plm.playNext();
								}
							}
						}else  if(Player.config.playMode==Config.playMode_liebiao){
					     	if(plm.getListSize()>0){
								plm.playNext();
							}else{
								MainFrame.lFrame.showOpen();
							}
				        }else if(Player.config.playMode==Config.playMode_suiji){
					    	if(plm.getListSize()>0){
							    plm.playRandom();
						    }else{
							    MainFrame.lFrame.showOpen();
						    }
				        }
					}
					
				}
				
								
			}
			
		});
		
		stopTimmer();
		
	}
	/**
	 * Called before each new playback and when the reader sees "Exiting". It resets offsets,
	 * length, progress and time text; the Swing updates are queued with invokeLater. isPlay is
	 * cleared only once the progress bar exists.
	 */
	public static void stopPlay(boolean hide){//播放停止
		stopTimmer();

		pauseCommand=false;
		SimpleMplayer.stopPlay();
		ToolBar2.button_play.setText("\uf034");
		ToolBar2.button_play.setFont(ToolBar2.largeCenterFont);
		if(proc!=null){
			// no longer the current process, so its reader ignores the "Exiting" that the quit
			// below makes it print
			Process old=proc;
			proc=null;
		    PrintStream s=new PrintStream(old.getOutputStream());
			String command=null;
			command="quit"+"\n";
			s.print(command);
			s.flush();
			
			
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					ToolBar1.progressBar.setValue(0);
				}
				
			});
		
	    	// After sending quit, the old process is destroyed right away rather than waiting for
	    	// it to exit by itself.
	    	old.destroy();

		}
		ControlBarManage.setOpaUp(true);
		
		length=0;
		
		if(ToolBar1.time_label!=null){
			ToolBar1.time_label.setVisible(false);
		}
		
		chipInfo="";
		unLock();
		sel=0;
		playOffset=0;
		
		if(ToolBar1.progressBar!=null){
			isPlay=false;
		
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					 
					ToolBar1.progressBar.setValue(0);
					String text="00:00:00/00:00:00";
					if(ToolBar2.button_time!=null){
							ToolBar2.button_time.setText(text);
								ImageIcon buttonIcon=new ImageIcon(Player.skinPath+"play.png");
									ToolBar2.button_play.setIcon(buttonIcon);
					}
				}
				 
			 });
		
			
			if(proc!=null){
				proc.destroy();
			
			}
		}
	}
	
	/**
	 * "seek N 2" jumps to absolute second N; the cover frame is hidden first if it is showing.
	 */
	public static void seekto(int value){
		if(proc!=null){
			
			if(MainFrame.lFrame.isVisible()){
				MainFrame.lFrame.setVisible(false);
			}
		
			
		    PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="seek "+value+" 2"+"\n"; //居然还要换行 
			s.print(command);
			s.flush();
			// on the event thread: loading the icon on a key's seek thread (AutoSeekKeyThread)
			// would swallow the interrupt that stops it, and the seeking would run on to the end
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					ImageIcon buttonIcon=new ImageIcon(Player.skinPath+"pause.png");
					ToolBar2.button_play.setIcon(buttonIcon);
				}
			});
		}
		
	}
	
	/**
	 * "seek N 0" is relative, so -10 goes back ten seconds and 10 goes forward.
	 */
	public static void seekInt(int value){
		if(proc!=null){

		       PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="seek "+value+" 0"+"\n"; //居然还要换行 
			s.print(command);
			s.flush();
		}
		
	}
	
	/**
	 * Toggles the saved mute flag and sends "mute 1" or "mute 0". The setVolume call that follows
	 * sends nothing when muting and restores the slider level when unmuting. While playing, the
	 * play icon is set and isPause is cleared.
	 */
	public static void changeMute(){
		int i=0;
		if(Player.config.mute){
			Player.config.mute=false;
            ToolBar2.button_volume.setForeground(Color.white);
        
		}else{
			Player.config.mute=true;
			i=1;
			ToolBar2.button_volume.setForeground(new Color(150,150,150));

		}
		if(proc!=null){
		    PrintStream s=new PrintStream(proc.getOutputStream());
			String command=null;
			command="mute "+i+"\n";
			s.print(command);
			s.flush();

			setVolume(ToolBar2.slider_volume.getValue());
			if(isPlay){
				ImageIcon buttonIcon=new ImageIcon(Player.skinPath+"play.png");
				ToolBar2.button_play.setIcon(buttonIcon);
				isPause=false;
		
			}
		}
	}
	
}
