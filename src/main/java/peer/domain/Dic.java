/*
 * Builds pinyin spellings for dictionary words. importTxt reads dict.txt line by line, and expLine
 * takes the text between 【 and 】 on each line. It turns each character of that text into its
 * toneless readings (getPY, getPYS) and joins them into every combination (zuhe, zuhe1). Each
 * spelling from a four-character word becomes a ScanUnit named spelling + ".com". sc keeps these
 * in order and scTable drops repeats.
 */
package peer.domain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Dic {
	int n = 0;
	ArrayList sc = new ArrayList();
	HashSet scTable = new HashSet();
	public static void main(String[] args) throws Exception
	{
		Dic dic = new Dic();
		dic.importTxt();
	}
    Dic()
	{
	}
	//返回词语各字拼音的所有组合
	String[] zuhe(String yh)
	{       
		String[][] pys = getPYS(yh);
		String[] T = pys[0];
		int d = 1;
		for(int x=0;x<pys.length;x++)
		{if(pys[x]!=null)d=d*pys[x].length;} 
		String[] zhibiao = new String[d];
		for(int m = 0; (m + 1) < pys.length; m++)
		{
		  if(pys!=null&pys[m+1]!=null&T!=null)							
		    T = zuhe1(T,pys[m+1]);						  
		}
		return T;
	}
	String[] zuhe1(String[] S1,String[] S2)
	{
		// The output size is the product of both lengths, and S1 is the outer loop.
		String[] result = new String[S1.length*S2.length];
		int k=0;
		for(String s1:S1)
		{
		for(String s2:S2)
		{
		 result[k]=s1+s2;   
		 k++;
		}
		}
		return result;
	}
	/**
	 * Each call reads the file again, and scTable stops spellings already in sc from being added
	 * twice.
	 */
	ArrayList getSC() throws Exception
	{
		importTxt();
		return sc;
	}
	void importTxt() throws Exception
	{
	    File dic= new File("dict.txt");
	    FileReader fr = new FileReader(dic);
		String line = "";
		BufferedReader br = new BufferedReader(fr);
		while((line=br.readLine())!= null)
		{ 
		   expLine(line);
		}
	}
	void expLine(String line)
	{        
	    int star = line.indexOf("【");
        int end = line.indexOf("】");
        // Lines where 【 is missing or is the first character are skipped.
        if(star>0)
        {
        n++;
        String pys = line.substring(star+1,end);
        
        String[] py = zuhe(pys);
        if(py!=null)
        {
        for(String name:py)
        {
	       // Only words of exactly four characters whose spelling is shorter than 10 characters
	       // are kept.
	       if(name.length()<10&pys.length()==4)
	       {
    	    ScanUnit su  = new ScanUnit(name+".com");
	        su.hanyu = pys;
	        if(! this.scTable.contains(name))    //防止重复
	        {
		        sc.add(su);
	            scTable.add(name);
	        }
	      }
         }
	    }
      }
	}
	String[] getPY(char c)
	{    
		String ps2 ="";
		String[] arr = PinyinHelper.toHanyuPinyinStringArray(c);
		if(arr!=null)
        {int i = 0;
          for(String ps:arr)
         {ps2= ps.substring(0, ps.length()-1);
          ps2 = ps2.replaceAll(":u", "v");
          ps2 = ps2.replaceAll(":","");
          arr[i] = ps2;
          i++;
         }
       }	
		return arr;
	}
	String[][] getPYS(String yh)
	{
		String[][] pys = new String[yh.length()][];
		int k = 0;
		for(String[] s:pys)
		{
		s = getPY(yh.charAt(k));
		pys[k] = s;
		k++;
		}
		return pys;
	}
}
