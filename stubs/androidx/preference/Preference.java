// Stand-in for androidx.preference's Preference, whose AAR needs appcompat's resources and a
// RecyclerView to load. It holds the context it was made with, and names the summary provider
// interface.
package androidx.preference;

import android.content.Context;

public class Preference {
    private final Context context;

    public Preference(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public interface SummaryProvider<T extends Preference> {
        CharSequence provideSummary(T preference);
    }
}
