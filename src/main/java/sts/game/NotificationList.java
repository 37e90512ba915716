/*
 * An ArrayList of NotificationData that can look up an entry by key pair and round-trip itself
 * through SharedPreferences. Each entry is stored under keys prefixed by its index, plus a "count"
 * entry. load and save share the key names, so they must change together.
 */
package sts.game;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class NotificationList extends ArrayList<NotificationData>
// Collection of local notification items.
{
	/**
	 * Linear search that returns the first entry matching both keys, or null. Later duplicates
	 * surface only once earlier ones are removed, which is why cancelLocalNotification loops.
	 */
	public NotificationData find(int notificationKeyCrc, int instanceKey)
	{
		int listCount = size();
		for (int index = 0; index < listCount; ++index)
		{
			NotificationData notificationData = get(index);
			if (notificationData.m_notificationKeyCrc == notificationKeyCrc && notificationData.m_instanceKey == instanceKey)
				return notificationData;
		}

		return null;
	}

	public void load(SharedPreferences in)
	{
		// Load the local notification data.
		clear();

		// A missing count reads as 0 and gives an empty list. Missing fields fall back to 0, -1,
		// empty strings and a zero timestamp.
		int count = in.getInt("count", 0);
		for (int index = 0; index < count; ++index)
		{
			String prefix = Integer.toString(index);
			String nameNotificationKeyCrc = prefix + ":notificationKeyCrc";
			String nameInstanceKey = prefix + ":instanceKey";
			String nameLongMessage = prefix + ":longMessage";
			String nameShortMessage = prefix + ":shortMessage";
			String nameTimestamp = prefix + ":timestamp";

			int notificationKeyCrc = in.getInt(nameNotificationKeyCrc, 0);
			int instanceKey = in.getInt(nameInstanceKey, -1);
			String longMessage = in.getString(nameLongMessage, "");
			String shortMessage = in.getString(nameShortMessage, "");
			long timestamp = in.getLong(nameTimestamp, 0);

			NotificationData notificationData = new NotificationData(notificationKeyCrc, instanceKey, longMessage, shortMessage, timestamp);
			add(notificationData);
		}
	}

	public void save(SharedPreferences.Editor out)
	{
		// Entries are written as 0..n-1 and "count" tells load how many to read; two entries give
		// keys "0:timestamp", "1:timestamp" and a count of 2. Keys from a longer earlier list are
		// not removed here.
		int count = 0;
		int listCount = size();
		for (int index = 0; index < listCount; ++index)
		{
			NotificationData notificationData = get(index);
			String prefix = Integer.toString(count);
			String nameNotificationKeyCrc = prefix + ":notificationKeyCrc";
			String nameInstanceKey = prefix + ":instanceKey";
			String nameLongMessage = prefix + ":longMessage";
			String nameShortMessage = prefix + ":shortMessage";
			String nameTimestamp = prefix + ":timestamp";

			out.putInt(nameNotificationKeyCrc, notificationData.m_notificationKeyCrc);
			out.putInt(nameInstanceKey, notificationData.m_instanceKey);
			out.putString(nameLongMessage, notificationData.m_longMessage);
			out.putString(nameShortMessage, notificationData.m_shortMessage);
			out.putLong(nameTimestamp, notificationData.m_timestamp);

			++count;
		}

		out.putInt("count", count);
	}
}
