/*
 * Binds the shared widget provider base to WidgetKind.WIDGET_CRESTS; all the widget's behavior
 * lives there.
 */
package com.talrovan.widget;

import app.widget.WidgetKind;
import app.widget.WidgetProviderBase;

public final class NextMatchWidgetProvider extends WidgetProviderBase {
    public NextMatchWidgetProvider() {
        super(WidgetKind.WIDGET_CRESTS);
    }
}
