/*
 * Serializable top-level holder for Channel objects; sort orders them by the number before the
 * first "-" via ComparatorChannel.
 */
package peer.player.online;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChannelS implements Serializable{	
	private static final long serialVersionUID = 3580141960621406926L;
	ArrayList<Channel> channelList=new ArrayList<Channel>();	
	ChannelS(){
			
	}	
	
	void addChannel(Channel c){
		channelList.add(c);
		
	}
	
	/**
	 * Returns the live list, so changes made by callers alter this container.
	 */
	ArrayList<Channel> getChannelList(){		
		return channelList;
	}
	
	int getSize(){
		return channelList.size();
	}
	void sort(){
		Comparator cmp=new ComparatorChannel();
		Collections.sort(channelList,cmp);
	}
}
