// Stand-in for Tink's JCA engine factory interface under its short name.
package C0;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface b_2 {
    Object b(String algorithm, Provider provider) throws GeneralSecurityException;
}
