/*
 * Stand-in for the DSBridge library's completion handler: an asynchronous native method answers
 * the page's call through it.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Sends the value to the page's callback and ends the call. */
    void complete(T retValue);
}
