/*
 * Callback that receives the id of a saved level result.
 */
package in.dradano.shikaku.play;

public interface ResultCallbacks {
    public interface ResultListener {
        void onResult(long result);
    }
}
