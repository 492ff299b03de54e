package peer.player.online;

import java.io.Serializable;

/**
 * One playable entry of a Program: the button text and the line handed to the player.
 */
public class Item implements Serializable{
	private static final long serialVersionUID = 2817316062412387655L;
	String name = "";
	String line = "";

	Item(String name, String url){
		this.name = name;
		this.line = url;
	}
	String getName(){
		return name;
	}
	String getLine(){
		return line;
	}
}
