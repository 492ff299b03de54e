/*
 * Downloads one HTTP resource into a local file through several parallel range requests. The
 * constructor recreates the target file and opens the shared RandomAccessFile. start reads the
 * content length, splits it into up to maxThread blocks, starts an HttpSimpleDownloader for each
 * block and starts a speed thread. Workers call addData to write at their position and sComplete
 * when they finish. The last success triggers downloadComplete, and any failure triggers
 * Updater.downloadFail.
 */
package peer.update;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HttpMultiThreadDownloader {

	String urls;
	DownloadInfo di;
	int maxThread = 5;
	Thread speedMonThread;
	ArrayList downloaderList;
	int blockLength;
	/** 需要下载的文件的总长度 */
	int fileLength = 0;
	/** 已下载的数据长度 */
	int downloadedLength = 0;
	/** 下载速度(字节/秒) */
	int speed = 0;
	/** 向文件写数据的工具 */
	static RandomAccessFile ran;
	boolean downloadComplete = false;
	/**正在运行的线程数*/
	int activeThreadSum = 0;
	/**是否初始化成功*/
	boolean ok = false;
	/**线程锁*/
	Object ob = new Object();


	/** 计算每秒钟下载的数据 */
	ArrayList<Counter> speedArray = new ArrayList<Counter>(3);

	HttpMultiThreadDownloader(String url, String saveFilePath) {
		this.urls = url;
		di = new DownloadInfo();
		File f = new File(saveFilePath);
		
		File dir = f.getParentFile();
		if(!dir.exists()){	
			dir.mkdirs();
		}
		
		// Deleting first makes the new file start empty, so no bytes from an earlier run remain.
		f.delete();
		
		try {
			f.createNewFile();
			ran = new RandomAccessFile(f, "rw");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		

	}

	String getUrl() {
		return urls;
	}

	void start() {
		URL url = null;
		HttpURLConnection con = null;

		try {
			url = new URL(urls);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", "IE");
			con.connect();

			fileLength = con.getContentLength();

		
			downloaderList = new ArrayList();

			// Integer division: a 1003-byte file gives 200-byte blocks at offsets 0 to 800, and
			// the last block takes 203.
			int blockSize = fileLength / maxThread;// 根据文件大小计算得到的分块大小
			blockLength = blockSize;
			for (int i = 0; i < maxThread; i++) {
				int offset = i * blockLength;
				if (offset > fileLength) {
					break;
				}

				activeThreadSum++;

				// the last block also takes the bytes that the division leaves over
				final HttpSimpleDownloader sd = new HttpSimpleDownloader(this,
						offset, i == maxThread - 1 ? fileLength - offset : blockLength);
				downloaderList.add(sd);
				sd.start();

			}
			
		
			// Three one-second slots; speed is the mean of their byte totals.
			final int cs = 3;
			for(int i =0;i<cs;i++){
				speedArray.add(new Counter());
			}
			
			speedMonThread = new Thread() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Each tick averages the slots (300, 600 and 900 give 600), appends a
						// fresh slot for addData to fill and drops the oldest, leaving three. It
						// shares ob with addData.
						synchronized (ob) {
							int sum = 0;
							System.out.println("");
							for (Counter n : speedArray) {
								sum += n.count;
							}
							speed = sum / cs;
							speedArray.add(new Counter());
							if (speedArray.size() > 3) {
								speedArray.remove(0);

							}
						}
					}
				}
			};
			speedMonThread.start();
			return;
			
		} catch (Exception e) {
			e.printStackTrace();
			Updater.downloadFail();
		}
	
		
	}

	DownloadInfo getDownloadInfo() {
		return di;
	}

	/**
	 * 写入数据并统计
	 * @param data
	 * @param offset
	 * @param length
	 */
	synchronized void addData(byte[] data, int offset, int length) {
		try {
			ran.seek(offset);
			ran.write(data, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (ob) {
			downloadedLength += length;
			// Workers start before the slots exist, so early bytes count toward downloadedLength
			// but not toward speed.
			if(speedArray.size()>0){
				Counter n = speedArray.get(speedArray.size()-1);
				n.count += length;
			}
		}

	}

	/**
	 * 当有一个线程下载完成，调用该方法
	 * @param ok 是否成功
	 */
	synchronized void sComplete(boolean ok) {
		// Only successes count down; a failure hands off to Updater.downloadFail, which reports
		// only once.
		if (ok) {
			activeThreadSum--;
			if (activeThreadSum == 0) {
				downloadComplete();
			}
		} else {
			Updater.downloadFail();
		}
	
	}

	/**
	 * 当下载完成，调用该方法
	 */
	void downloadComplete() {
		downloadComplete = true;
		try {
			ran.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("关闭文件! "+speedArray.size());
		Updater.downloadComplete();
	}

}
