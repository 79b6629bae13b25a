package app.network;

/**
 * Wrapper around a network call that adds retry handling for failed calls.
 */
public interface ServiceCall<E> {

    /**
     * Copies the retry limit and count so retries keep counting.
     */
    ServiceCall<E> clone();

    void cancel();

    /**
     * Set whether call will retry after a failure.
     */
    ServiceCall<E> setRetryable(boolean retryable);

    /**
     * Schedule call which reports its result through the given callback.
     */
    void enqueue(ServiceCallback<E> serviceCallback);

    /**
     * Check whether call is processed or not.
     *
     * @return true if call is processed else false.
     */
    boolean isExecuted();
}
