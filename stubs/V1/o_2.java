// Stand-in for androidx.preference's SummaryProvider under its short name.
package V1;

import androidx.preference.Preference;

public interface o_2 {
    CharSequence d(Preference preference);
}
