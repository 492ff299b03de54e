/*
 * Named, serializable group of Category objects; sort orders them by the number before the first
 * "-" using ComparatorCategory.
 */
package peer.player.online;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Channel implements Serializable{	
	private static final long serialVersionUID = -7757667224850685361L;
	String name="";
	ArrayList<Category> categoryList=new ArrayList<Category>();
	Channel(String n){		
		name=n;
	
	}
	String getName(){
		return name;
	}
	String getDisplayName(){
		String s="";
		int i=name.indexOf("-")+1;
		String n=name.substring(i,name.length());
		s=n+"("+this.getProgramSum()+")";
		return s;
	}
	/**
	 * Totals the programs across every category, so getDisplayName shows the channel's full count;
	 * categories of 3 and 4 programs give "(7)".
	 */
	int getProgramSum(){
		int n=0;
		for(Category c : categoryList){
			n=n+c.getList().size();
		}
		return n;
	}
	void addCategory(Category c){
		categoryList.add(c);
		
	}
	ArrayList<Category> getCategoryListList(){
		return categoryList;
	}
	
	int getSize(){
		return categoryList.size();
	}
	void sort(){
		Comparator cmp=new ComparatorCategory();
		Collections.sort(categoryList,cmp);
	}
}
