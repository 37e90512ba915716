// Stand-in for Firebase's string map: the data map of a push message.
package unnamed;

import java.util.HashMap;

public class StringMap extends HashMap<String, String>
{
}
