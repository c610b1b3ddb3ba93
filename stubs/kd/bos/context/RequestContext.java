/*
 * Stand-in for the host platform: the request context, holding the user that is logged in.
 */
package kd.bos.context;

public class RequestContext {
	
	private static final RequestContext CONTEXT = new RequestContext();
	
	private long currUserId;
	
	public static RequestContext get() {
		return CONTEXT;
	}
	
	public long getCurrUserId() {
		return currUserId;
	}
	
	/**
	 * Logs the user in.
	 */
	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}
}
