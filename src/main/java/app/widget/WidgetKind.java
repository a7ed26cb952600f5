package app.widget;

import com.talrovan.widget.R;

/** The match widget surfaces: the compact crests card and the expanded hero card. */
public enum WidgetKind {
    WIDGET_CRESTS(false, R.layout.widget_match),
    WIDGET_HERO(true, R.layout.widget_hero);

    public final boolean expanded;
    public final int layoutResId;

    WidgetKind(boolean expanded, int layoutResId) {
        this.expanded = expanded;
        this.layoutResId = layoutResId;
    }
}
