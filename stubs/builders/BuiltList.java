// Stand-in for the Kotlin standard library's internal list builder; only its identity is used.
package builders;

import java.util.ArrayList;

public class BuiltList<E> extends ArrayList<E> {
}
