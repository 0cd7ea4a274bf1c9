package ui;

/**
 * Callback type that app.base.BaseUiComponent implements; no library serves it.
 */
public interface ViewCallback {
}
