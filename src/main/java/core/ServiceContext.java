package core;

/**
 * Context handed to app.base.BaseUiComponent; no library serves it and nothing reads it.
 */
public interface ServiceContext {
}
