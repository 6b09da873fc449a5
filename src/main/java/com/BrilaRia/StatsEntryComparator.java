/*
 * Orders StatsEntry objects newest first by comparing their dates in reverse.
 */
package com.BrilaRia;

import java.util.Comparator;

public class StatsEntryComparator implements Comparator<StatsEntry>
{
    public int compare(StatsEntry i1, StatsEntry i2)
    {
        return i2.Date.compareTo(i1.Date);
    }
}
