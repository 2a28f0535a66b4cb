/*
 * Has one method, start, which throws a NullPointerException on every call.
 */
package app.loading.overlay;

public class LoadingStub {

    public void start() {
        throw new NullPointerException();
    }


}
