/*
 * Process-wide singleton that holds the PayPass and JCB torn-record callbacks and a PayPass
 * failure count, so whichever code sets them and whichever reads them share one instance.
 */
package com.lordador.clsskernel;

public class ClssTransHistoryParam {

	private static volatile ClssTransHistoryParam instance = null;
	
	// record 保存后的回调接口
	private ClssPaypassTornCallback paypassTornCallback = null;
	private ClssJCBTornCallback jcbTornCallback = null;

    /**
     * Starts at zero and changes only through setPaypassFailedCount.
     */
    private int paypassFailedCount = 0;
    
    
    public static ClssTransHistoryParam getInstance() {
    	
		// The lock is taken on every call, so concurrent first calls still create only one
		// instance.
		synchronized (ClssTransHistoryParam.class) {
			if (instance == null)
				instance = new ClssTransHistoryParam();	
		}
		
		return instance;
    }
    
    public ClssPaypassTornCallback getPaypassTornCallback() {
    	return this.paypassTornCallback;
    }
    
    public void setPaypassTornCallback(ClssPaypassTornCallback callback) {
    	this.paypassTornCallback = callback;
    }
    
    public ClssJCBTornCallback getJCBTornCallback() {
    	return this.jcbTornCallback;
    }
    
    public void setJCBTornCallback(ClssJCBTornCallback callback) {
    	this.jcbTornCallback = callback;
    }
    
    public void setPaypassFailedCount(int paypassFailedCount){
    	
    	this.paypassFailedCount = paypassFailedCount;
    }
    
    public int getPaypassFailedCount() {
    	return this.paypassFailedCount;
    }
}
