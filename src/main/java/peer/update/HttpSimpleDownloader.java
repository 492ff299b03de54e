package peer.update;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSimpleDownloader {
	
	Thread thread;
	HttpMultiThreadDownloader mtd;
	/** 记录下载开始的地点*/
	int offset;
	/** 记录下载数据的长度*/
	int length;
	/** 记录已下载数据的长度*/
	int downloadedLength = 0;
	/**下载结果*/
	boolean ok = false;
	
	HttpSimpleDownloader(HttpMultiThreadDownloader mtd,int offset,int length){
		this.mtd = mtd;
		this.offset = offset;
		this.length = length;
	}
	
	void start(){

		this.thread = new Thread(){

			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
			
				try {
					URL url = new URL(mtd.getUrl());
					httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.setRequestProperty("User-Agent", "IE");
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ offset + "-");// 直接在header里设置要下载的文件块位置
					
					InputStream is = httpConnection.getInputStream();

					byte data[] = new byte[1024* 100];// 读取数据
					int len = 0;
					
				
					// reads up to the end of its block: the range asked runs to the end of the file
					while ((len = is.read(data, 0, Math.min(data.length, length - downloadedLength))) > 0) {
						mtd.addData(data, offset, len);
						System.out.println("下载数据 "+offset+" "+len);
			
							
						offset += len;// 设置文件写入位置
						downloadedLength +=len;
						
						if (downloadedLength >= length) {
							System.out.println("分块下载完成 "+offset+" "+length);
							break;
						}
					}
			
					// a block cut short (the server closed early) is a failed download
					ok = downloadedLength == length;
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(httpConnection!=null){
						httpConnection.disconnect();
					}
					
					mtd.sComplete(ok);
				}
				
			}
			
		};
		thread.start();
	}
	

	
	
	

}
