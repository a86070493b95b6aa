package de.prilanor.towerup;

import java.util.Comparator;

/**
 * Sorts records newest first: a larger timestamp orders earlier and equal ones compare as 0. A
 * null timestamp throws.
 */
final class CacheComparator implements Comparator
{
	CacheComparator(MainActivity mainactivity)
	{}

	@Override
	public final int compare(Object obj, Object obj1)
	{
		Record gameimageholder = (Record)obj;
		Record gameimageholder1 = (Record)obj1;
		if(gameimageholder.timestamp.longValue() > gameimageholder1.timestamp.longValue())
			return -1;
		return gameimageholder.timestamp.longValue() >= gameimageholder1.timestamp.longValue() ? 0 : 1;
	}
}
