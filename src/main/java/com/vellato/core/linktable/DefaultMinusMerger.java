/*
 * Subtracts one value from another for node merging, and returns whichever side is non-null when
 * the other is null. A single shared instance is exposed through getInstance.
 */
package com.vellato.core.linktable;

import com.vellato.core.common.TypeCast;

public class DefaultMinusMerger implements INodeMerger
{
    private static final DefaultMinusMerger INSTANCE = new DefaultMinusMerger();

    private DefaultMinusMerger()
    {
    }

    public static DefaultMinusMerger getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns to minus from. The type of from picks the branch, and to is cast the same way.
     * Integer inputs give a Double, so from 3 and to 10 give 7.0. Any other type gives null.
     */
    public <T> T merge(T from, T to)
    {
        if(from == null)
        {
            return to;
        }
        if(to == null)
        {
            return from;
        }
        if(from instanceof Double)
        {
            double vfrom = (Double) TypeCast.cast(from);
            double vto = (Double) TypeCast.cast(to);
            return TypeCast.cast(vto - vfrom);
        }
        if(from instanceof Integer)
        {
            int vfrom = (Integer) TypeCast.cast(from);
            int vto = (Integer) TypeCast.cast(to);
            return TypeCast.cast(new Double(vto - vfrom));
        }
        return null;
    }

}
