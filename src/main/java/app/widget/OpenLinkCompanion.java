package app.widget;

/** Companion object of OpenLinkActivity; it holds no state of its own. */
public final class OpenLinkCompanion {
}
