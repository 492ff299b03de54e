/*
 * Cache error whose printStackTrace prints only its message to standard output.
 */
package peer.share;

public class CacheException extends Exception{
	String message;
	
	CacheException(String message){
		this.message = message;
	}
	
	public void printStackTrace(){
		System.out.println("缓存错误 "+message);
	}

}
