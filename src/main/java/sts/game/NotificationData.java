/*
 * Holds one local notification's key, instance key, messages and timestamp in seconds, and derives
 * the request code and flags for its PendingIntent.
 */
package sts.game;

import android.app.PendingIntent;

import java.util.zip.CRC32;

public class NotificationData
{
	public final int m_notificationKeyCrc;
	public final int m_instanceKey;
	public final String m_longMessage;
	public final String m_shortMessage;
	public final long m_timestamp;

	public static int buildPendingIntentKey(int notificationCrc, int instanceKey)
	{
		// An instance key of -1 makes the notification key the request code. Otherwise the text
		// "key:instance", such as "5:2", is CRC32-hashed and cut to an int, giving each instance
		// its own code.
		if (instanceKey == -1)
			return notificationCrc;
		else
		{
			String str = notificationCrc + ":" + instanceKey;
			CRC32 crc32 = new CRC32();
			crc32.update(str.getBytes());
			return (int)crc32.getValue();
		}
	}

	public int buildPendingIntentKey()
	{
		return buildPendingIntentKey(m_notificationKeyCrc, m_instanceKey);
	}

	public static int buildPendingIntentFlags(int flags)
	{
		// FLAG_IMMUTABLE is added to whatever flags the caller passes.
		flags |= PendingIntent.FLAG_IMMUTABLE;
		return flags;
	}

	public NotificationData(int notificationKeyCrc, int instanceKey, String longMessage, String shortMessage, long timestamp)
	{
		m_notificationKeyCrc = notificationKeyCrc;
		m_instanceKey = instanceKey;
		m_longMessage = longMessage;
		m_shortMessage = shortMessage;
		m_timestamp = timestamp;
	}
}
