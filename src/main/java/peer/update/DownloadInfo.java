package peer.update;

/**
 * 用于监控下载状态
 */
public class DownloadInfo {
	
	/**文件总长度*/
	int fileSize;
	/**已下载的长度*/
	int downloadedSize;
	/**下载速度*/
	int downloadSpeed;
	/**下载进度0-100*/
	int progress;
	/**是否下载成功*/
	boolean isOK;
	
	DownloadInfo(){}
	
	
	
	
	
	
	
}
