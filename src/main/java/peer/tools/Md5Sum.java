/*
 * Splits a file into 512 KiB blocks and computes an MD5 digest for each block in order, returning
 * one 16-byte array per block. Errors are printed and leave the result null or partly filled.
 */
package peer.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @函数功能: 计算一个文件的Md5Sum值. @输入参数: 文件的路径,可能比较长,必须分段读入. @输出结果: 文件的MD5散列值
 */
public class Md5Sum {
	public File file ;
	public String [] mp;
	long fileLength;
	public Md5Sum(String fs) {
		file = new File(fs);
	}

	public byte[][] handleFileInput() {
		byte[][] mdba = null;
		MessageDigest md = null;
		fileLength=file.length();
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// Example: a 1,200,000-byte file gives 2 full blocks plus a remainder, so 3 blocks; an
			// empty file still gets one block of length 0.
			int blockSum =(int) (file.length() / 524288L);
			if (file.length() % 524288L != 0) {
				blockSum += 1;
			}
			if (blockSum == 0) {
				blockSum = 1;
			}
			mdba = new byte[blockSum][16];
			
		
			for (int j = 0; j < blockSum; j++) {
				int blockLength = 0; // 块的长度
				if (fileLength <= 524288L) {
					blockLength = (int) fileLength;
				} else {
					if (j < blockSum - 1) {
						blockLength = 524288;
					} else {
						// The last block takes what is left, so block 2 in that example is
						// 1,200,000 - 2 * 524288 = 151,424 bytes.
						blockLength = (int) (fileLength - j * 524288L);
					}
				}
				byte[] buffer = new byte[blockLength];
				// A fresh digest per block keeps each entry independent of earlier blocks.
				md = MessageDigest.getInstance("MD5");
				bis.read(buffer);					
				md.update(buffer);			
				mdba[j]=md.digest();
				buffer = null;
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mdba;
	}
}
