/*
 * Keeps a string-to-string map in a file made of a version int, an entry count, and then a
 * length-prefixed key and value for each entry, using the platform default charset. load reads the
 * file into the map, first creating the file with only the version if it is missing. add and
 * remove change the map and then rewrite the whole file through save. getHm hands out a copy.
 */
package peer.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class Setting {
	File f;
	int ver=1;
	HashMap<String,String> hm=new HashMap<String,String>();
	public Setting(File f){
		this.f=f;

	}
	
	/**
	 * Truncates the file to just the version int and then reloads it.
	 */
	public void creat(){
		DataOutputStream dos;
		try {
			f.createNewFile();
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeInt(ver);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		load();
	}
	public void load(){
		DataOutputStream dos;
		
		if(!f.exists()){
			try {
				f.createNewFile();
				dos = new DataOutputStream(new FileOutputStream(f));
				dos.writeInt(ver);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		// A file holding only the 4-byte version is shorter than 6 bytes, so the map is left as it
		// is.
		if(f.length()>=6)
			try {
				// A fresh map replaces the old one, so entries that are not in the file are
				// dropped.
				hm=new HashMap<String,String>();
				DataInputStream dis=new DataInputStream(new FileInputStream(f));
				try {
					// The version int is read past and never compared with ver.
					dis.readInt();
				
					int num=dis.readInt();
				
					// If a key repeats in the file, the later value overwrites the earlier one.
					for(int i=0;i<num;i++){
					
						int j=dis.readInt();
					
						byte[] s1b=new byte[j];
						dis.read(s1b);
						String s1=new String(s1b);
						int k=dis.readInt();
						byte[] s2b=new byte[k];
						dis.read(s2b);
						String s2=new String(s2b);
					
						hm.put(s1, s2);
						String ss=new String(s1b);
						System.out.println(hm.containsKey(ss));
					};
				} finally {
					dis.close();
				}
					
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	public void save(){

		// Key and value lengths are counted in encoded bytes rather than characters, so multibyte
		// text gets the right prefix; each save overwrites the file from the start.
		Iterator<String> it=hm.keySet().iterator();
		int num=hm.size();
		String[] s1=new String[num];
		int[] s1l=new int[num];
		String[] s2=new String[num];
		int[] s2l=new int[num];
		int i=0;
		while(it.hasNext()){
			s1[i]=it.next();
			s2[i]=hm.get(s1[i]);
			s1l[i]=s1[i].getBytes().length;
			s2l[i]=s2[i].getBytes().length;
			i++;
			
		}
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeInt(ver);
			dos.writeInt(num);
			for(int j=0;j<num;j++){
					dos.writeInt(s1l[j]);
					byte[] s1b=s1[j].getBytes();
					dos.write(s1b);
					dos.writeInt(s2l[j]);
					byte[] s2b=s2[j].getBytes();
					dos.write(s2b);
				}
			dos.flush();
			dos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
	}
	}
	public int size(){
		
		return hm.size();
	
	}
	public boolean contains(String str){
		
		return hm.containsKey(str);
	}
	public boolean containsKey(String str){
		return hm.containsKey(str);
	}
	public String get(String str){
		return hm.get(str);
	}
	public void add(String s1,String s2){
		hm.put(s1, s2);
		save();
	}
	public void remove(String s1){
		hm.remove(s1);
		save();
	}
	@SuppressWarnings("unchecked")
	public HashMap<String,String> getHm(){
		// Shallow copy, so changes made to the returned map never reach this object or the file.
		return (HashMap<String,String>)hm.clone();
	}
}
