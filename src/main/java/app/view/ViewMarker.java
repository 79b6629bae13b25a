package app.view;

/**
 * Marker interface with no members.
 */
public interface ViewMarker {
}
