package ui;

/**
 * Base class of app.base.BaseUiComponent; no library serves it.
 */
public abstract class BaseViewHolder {
}
