package com.tornenor.forexalarm.service;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

/**
 * Orders notifications newest first.
 */
public final class PostTimeComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		StatusBarNotification p1 = (StatusBarNotification) o1;
		StatusBarNotification p2 = (StatusBarNotification) o2;
		try
		{
			// Compares with > and < instead of subtracting, so long values cannot overflow. A null
			// notification counts as equal.
			return p1.getPostTime() > p2.getPostTime() ? -1 : (p1.getPostTime() < p2.getPostTime() ? 1 : 0);
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}
