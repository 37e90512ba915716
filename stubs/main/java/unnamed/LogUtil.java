// Stand-in for Google Play billing: warning logs.
package unnamed;

import android.util.Log;

public class LogUtil
{
	public static void log(String tag, String message, Throwable throwable)
	{
		Log.w(tag, message, throwable);
	}
}
