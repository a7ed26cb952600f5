/*
 * Binds the shared widget provider base to WidgetKind.WIDGET_HERO; all the widget's behavior lives
 * there.
 */
package com.talrovan.widget;

import app.widget.WidgetKind;
import app.widget.WidgetProviderBase;

public final class HeroMatchWidgetProvider extends WidgetProviderBase {
    public HeroMatchWidgetProvider() {
        super(WidgetKind.WIDGET_HERO);
    }
}
