package unnamed;

/**
 * Callback that receives a single result.
 */
public interface ResultCallback3 {
    void onResult(Object result);
}
