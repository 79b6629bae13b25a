package app.view;

/**
 * Implemented by views that can show a loading state.
 */
public interface LoadingView {

    /**
     * Sets the loading state.
     */
    void setLoading(boolean isLoading);

    /**
     * Hides the loading state.
     */
    void hideLoading();
}
