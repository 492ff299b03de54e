/*
 * Builds the per-block MD5 list of a file through Md5Sum, passes it with the file length and
 * extension to Pmd52f.savePmd5 under MdfDir, and returns what that call returns.
 */
package peer.tools;

import java.io.File;

public class Mdf {
File f;
String MdfDir;
public Mdf(File f,String MdfDir) {
	this.f=f;
	this.MdfDir=MdfDir;
}
public byte[] creat(){
	  Md5Sum ms = new Md5Sum(f.getAbsolutePath());
	  
	    byte[][] mdba = ms.handleFileInput();
	    Pmd52f p2f = new Pmd52f(MdfDir);
	    String fileName=f.getName();
	    // With no dot the index becomes 0 and the whole name is used: "movie.mp4" gives "mp4", and
	    // "README" gives "README".
	    int index=fileName.lastIndexOf('.')+1;
	    String fileExtention=fileName.substring(index);
	    return p2f.savePmd5(mdba,MdfDir,f.length(),fileExtention);
}
}
