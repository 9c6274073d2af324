/*
 * Stand-in for the DSBridge library's completion handler (its obfuscated name "a" is kept, as the
 * app calls it): an asynchronous native method answers the page's call through it.
 */
package wendu.dsbridge;

public interface a<T> {

    /** Sends the value to the page's callback and ends the call. */
    void a(T retValue);
}
