// Stand-in for Firebase's library-version extractor: reads a version from the app's context.
package extractors;

import android.content.Context;

public interface VersionExtractor {
    String extract(Context context);
}
