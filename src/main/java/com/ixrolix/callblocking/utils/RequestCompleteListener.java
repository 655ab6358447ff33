package com.ixrolix.callblocking.utils;

/**
 * onFailure always receives an error message, never a T.
 */
public interface RequestCompleteListener<T> {
	  
    /**
     * Callback when a request has completed.
     */
    public void onSuccess(T result);
    
    /**
     * Callback when a request has failed.
     */
    public void onFailure(String result);
}
