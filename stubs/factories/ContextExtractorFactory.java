// Stand-in for a Firebase component factory that reads a library version from the app's context.
package factories;

import extractors.VersionExtractor;

public final class ContextExtractorFactory {
    public final int kind;
    public final String name;
    public final VersionExtractor extractor;

    public ContextExtractorFactory(int kind, String name, VersionExtractor extractor) {
        this.kind = kind;
        this.name = name;
        this.extractor = extractor;
    }

}
