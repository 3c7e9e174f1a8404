package gr.welrelin.evotion.app;

import gr.welrelin.evotion.app.enumeration.Message;

/**
 * Hook for asynchronous results: onSuccess gets an untyped Object the caller must cast, and
 * onFailure gets a Message.
 */
public interface Callback {
    void onSuccess(Object object);
    void onFailure(Message message);
}
