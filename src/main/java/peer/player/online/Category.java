/*
 * Holds a named, serializable list of Program entries; sort orders them by name with
 * ComparatorProgram.
 */
package peer.player.online;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Category implements Serializable{	
	private static final long serialVersionUID = -2044194222085864983L;
	String name="";
	ArrayList<Program> programList=new ArrayList<Program>();
	Category(String n){		
		name=n;
	
	}
	String getName(){
		return name;
	}
	String getDisplayName(){
		String s="";
		// Text up to and including the first "-" is dropped and the count appended: "3-Movies"
		// with 5 programs gives "Movies(5)". Without a "-", indexOf gives -1, so the whole name is
		// kept.
		int i=name.indexOf("-")+1;
		String n=name.substring(i,name.length());
		s=n+"("+programList.size()+")";
		return s;
	}
	void addProgram(Program p){
		programList.add(p);
		
	}
	ArrayList<Program> getList(){
		return programList;
	}
	
	
	void sort(){
		Comparator cmp=new ComparatorProgram();
		Collections.sort(programList,cmp);
	}
}
