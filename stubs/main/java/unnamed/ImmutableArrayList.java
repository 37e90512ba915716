// Stand-in for Google Play billing: the empty unmodifiable list.
package unnamed;

import java.util.Collections;
import java.util.List;

public class ImmutableArrayList
{
	public static final List EMPTY = Collections.emptyList();
}
