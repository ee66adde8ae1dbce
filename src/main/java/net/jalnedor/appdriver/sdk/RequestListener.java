package net.jalnedor.appdriver.sdk;

/**
 * Listener for request events.
 */
public interface RequestListener {

    /**
     * Called when an error occurs.
     *
     * @param error describes the error
     */
    public void onError( final String error );

    /**
     * Called when a request starts.
     */
    public void onStart();
    
    /**
     * Called when a request finishes.
     */
    public void onFinish();
    
}
