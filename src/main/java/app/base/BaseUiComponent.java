/*
 * Abstract view holder that also implements ViewCallback; the public constructor accepts a
 * ServiceContext without storing it.
 */
package app.base;

import core.ServiceContext;

import ui.ViewCallback;
import ui.BaseViewHolder;

public abstract class BaseUiComponent extends BaseViewHolder implements ViewCallback {

    private BaseUiComponent() {}

    public BaseUiComponent(ServiceContext context) {
        this();
    }
}
