package gr.welrelin.evotion.web;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Base class for Client related objects
 * <p>
 * Holds common methods for client entities
 */
public class Client {

    protected void handleFailure(Throwable t, Callback callback){
        if(t instanceof SocketTimeoutException){
            callback.onFailure(Message.TIMEOUT);
        } else if (t instanceof IOException){
            callback.onFailure(Message.NO_INTERNET_CONNECTION);
        } else{
            callback.onFailure(Message.SOMETHING_WENT_WRONG);
        }
    }
}
