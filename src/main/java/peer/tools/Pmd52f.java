/*
 * Builds and reads digest-list files. savePmd5 packs a file extension, a length and a series of
 * 16-byte digests into one record, hashes that record with MD5 and writes it to a file named by
 * the hash's lowercase hex. readPmd5 opens a file by id under the directory kept in the instance
 * and returns its contents after a leading version byte as 32-byte text chunks. The static hex
 * helpers convert between bytes and two-character hex digits, and byteArrayToHexString supplies
 * the name that savePmd5 uses.
 */
package peer.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Pmd52f {
	String MdfDir;
	Pmd52f(String MdfDir){
		this.MdfDir=MdfDir;
	}
	private static final String[] hexDigits = {"0","1","2","3",
											   "4","5","6","7", 
                                               "8","9","a","b",
                                               "c","d","e","f"};
	public String[] readPmd5(String fid) throws IOException{
		File file=new File(MdfDir+fid+".pmd");
		// One leading version byte is subtracted and the rest is split into 32-byte entries, with
		// any remainder dropped; a 65-byte file gives (65-1)/32 = 2 entries.
		int count=(int)((file.length()-1)/32);
		String[] pmd5s=new String[count];
		byte[] sByte=new byte[32];
		FileInputStream fis=new FileInputStream(file);
		BufferedInputStream bis= new BufferedInputStream(fis);
		int ver=bis.read();
		// Entries are filled only when the version byte is 1; for any other value the array is
		// returned holding count nulls.
		if(ver==1){
			for(int i=0;i<count;i++){
				bis.read(sByte);
				pmd5s[i]=new String(sByte);
			}
		}
		bis.close();
		return pmd5s;
	}
	public byte[] savePmd5(byte[][] mdb,String MdfDir,long length,String fileExten){
		byte[] extendName=fileExten.getBytes();
		// Record layout is one length byte, the extension bytes, 8 length bytes and then 16 bytes
		// per digest, so extension "txt" with 2 digests gives 1+3+8+32 = 44 bytes.
		byte[] mdb1=new byte[1+extendName.length+8+16*mdb.length];
		// Only the low 8 bits of the extension's byte count are kept.
		mdb1[0]=(byte)extendName.length;
		System.arraycopy(extendName, 0, mdb1, 1, extendName.length);
		// The offset passed is the position just after the extension bytes, where the 8-byte
		// length slot begins.
		ByteLongSwitch.toByteArray(length, mdb1,1+extendName.length);
		File dir=new File(MdfDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		// Each mdb[i] must hold at least 16 bytes, and only its first 16 are copied.
		for(int i=0;i<mdb.length;i++)
			System.arraycopy(mdb[i], 0, mdb1,1+extendName.length+8+i*16, 16);
		byte[] mdb2=null;
		String Name=null;
		try{
			MessageDigest mDigest=MessageDigest.getInstance("MD5");
			
			mDigest.update(mdb1);
			// The digest covers the record alone, not the two zero bytes that are written before
			// it in the file.
			mdb2= mDigest.digest();
			Name=byteArrayToHexString(mdb2);
			String fName=Name+".pmd";
			// MdfDir is joined to the name as plain text, so it needs a trailing separator for the
			// file to land inside that directory.
			File file=new File(MdfDir+fName);
			System.out.println("TTTTTTTTTTTT  "+file.getAbsolutePath());
			file.createNewFile();
			FileOutputStream fos=new FileOutputStream(file);
			BufferedOutputStream bos=new BufferedOutputStream(fos);
			DataOutputStream dos=new DataOutputStream(bos);
			dos.writeShort(0);

			dos.write(mdb1);
			dos.flush();
			dos.close();
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the 16-byte digest, or null if MD5 is unavailable; if writing fails after
		// hashing, the digest is still returned.
		return mdb2;
	}

	/**
	 * Each byte becomes two lowercase hex digits, so {0x0f, (byte)0xa0} gives "0fa0".
	 */
	public static String byteArrayToHexString(byte[] b){
		
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++){
            resultSb.append(byteToHexString(b[i]));
        }
        
        return resultSb.toString();
         
	}
	/**
	 * Case is ignored and any non-hex character is skipped, so "0F:a0" yields {0x0f, (byte)0xa0}.
	 */
	public static byte[] hexStringToByteArray(String strA) {
	    ByteArrayOutputStream result = new ByteArrayOutputStream();

	    boolean nextCharIsUpper = true;

	    int sum = 0;

	    int i = 0;

	    while (i < strA.length()) {
	        char c = strA.charAt(i);
	        int numVal = 0;
	        switch (Character.toUpperCase(c)) {
	            case '0':
	                numVal = 0x0;
	                break;
	            case '1':
	                numVal = 0x1;
	                break;
	            case '2':
	                numVal = 0x2;
	                break;
	            case '3':
	                numVal = 0x3;
	                break;
	            case '4':
	                numVal = 0x4;
	                break;
	            case '5':
	                numVal = 0x5;
	                break;
	            case '6':
	                numVal = 0x6;
	                break;
	            case '7':
	                numVal = 0x7;
	                break;
	            case '8':
	                numVal = 0x8;
	                break;
	            case '9':
	                numVal = 0x9;
	                break;
	            case 'A':
	                numVal = 0xA;
	                break;
	            case 'B':
	                numVal = 0xB;
	                break;
	            case 'C':
	                numVal = 0xC;
	                break;
	            case 'D':
	                numVal = 0xD;
	                break;
	            case 'E':
	                numVal = 0xE;
	                break;
	            case 'F':
	                numVal = 0xF;
	                break;
	            default:
	                // non-hex characters are skipped
	                i++;
	                continue;
	        }

	        // The first digit of each pair becomes the high nibble, and the byte is written only
	        // once the second digit arrives.
	        if (nextCharIsUpper) {
	            nextCharIsUpper = false;
	            sum = numVal << 4 ;
	        } else {
	            nextCharIsUpper = true;
	            sum |= numVal ;
	            result.write(sum);
	        }
	        i++;
	    }

	    // Reaching the end halfway through a pair means an odd number of hex digits were found.
	    if (! nextCharIsUpper) {
	        throw new RuntimeException(
	            "The String did not contain an equal number of hex digits"
	        );
	    }

	    return result.toByteArray();
	}
	static String byteToHexString(byte b)
    {
        int n = b;
        // Negative bytes are shifted into 0..255 before being split into digits, so -1 becomes
        // 255, which gives "ff".
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }
}
