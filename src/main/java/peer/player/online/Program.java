/*
 * Serializable record of one program: its name (also returned as the display name), intro text,
 * image URL and the playable items in the order addPlayItem appended them.
 */
package peer.player.online;

import java.io.Serializable;
import java.util.ArrayList;

public class Program implements Serializable{


	/**
	 * Must stay fixed so channel data that was written earlier can still be deserialized.
	 */
	private static final long serialVersionUID = -6763610059480892335L;
	ArrayList<Item> playItemList = new ArrayList<Item>();
	String name = "";
	String intro = "";
	String imgUrl = "";

	Program(String name,String intro, String imgUrl){
		this.name = name;
		this.intro = intro;
		this.imgUrl = imgUrl;
	}
	String getName(){
		return name;
	}
	String getIntro(){
		return intro;
	}
	String getImgUrl(){
		return imgUrl;
	}
	String getDisplayName(){
		return name;
	}
	void addPlayItem(Item item){
		playItemList.add(item);
	}
	ArrayList<Item> getItemList(){
		return playItemList;
	}
	int getSize(){
		return playItemList.size();
	}
}
