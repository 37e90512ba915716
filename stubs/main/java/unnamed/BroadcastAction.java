// Stand-in for Google Play billing: broadcast actions named in success logs.
package unnamed;

public enum BroadcastAction
{
	BROADCAST_ACTION_UNSPECIFIED
}
