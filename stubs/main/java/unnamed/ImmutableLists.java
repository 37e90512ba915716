// Stand-in for Google Play billing: unmodifiable copies of lists.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ImmutableLists
{
	public static <E> List<E> copyOf(Collection<E> elements)
	{
		return Collections.unmodifiableList(new ArrayList<>(elements));
	}
}
