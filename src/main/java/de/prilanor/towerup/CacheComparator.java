package de.prilanor.towerup;

import java.util.Comparator;

/**
 * Sorts records highest score first: a larger score orders earlier and equal ones compare as 0. A
 * null score throws.
 */
final class CacheComparator implements Comparator
{
	CacheComparator(MainActivity mainactivity)
	{}

	@Override
	public final int compare(Object obj, Object obj1)
	{
		Record first = (Record)obj;
		Record second = (Record)obj1;
		if(first.score.longValue() > second.score.longValue())
			return -1;
		return first.score.longValue() >= second.score.longValue() ? 0 : 1;
	}
}
