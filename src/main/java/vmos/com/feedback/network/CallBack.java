/*
 * Three notifications a request gives its caller: one at the start, then success or failure, each
 * carrying a result of type T.
 */
package vmos.com.feedback.network;

/**
 * What a PAppActive request reports back to its screen.
 */
public interface CallBack<T> {

    void onStart();

    void onSuccess(T result);

    void onFailue(T result);
}
