/*
 * A node in a tree of flag conditions that is tested against a collection of flags. Each node
 * applies its match type to its own flag strings and to its child nodes, recursing into the
 * children. FlagMatcher builds these trees from expression text, and equals compares two trees
 * node by node.
 */
package com.vellato.core.strexp;

import java.util.Collection;

public class FlagMatchUnit
{
    FlagMatchType     matchType;
    /**
     * Either array may be null, which counts as having no members.
     */
    FlagMatchUnit[]   subs;
    String[]          flags;

    FlagMatchUnit(FlagMatchType type, String[] flags)
    {
        this.matchType = type;
        this.flags = flags;
    }
    
    FlagMatchUnit(FlagMatchType type, String[] flags, FlagMatchUnit[] subs)
    {
        this.matchType = type;
        this.flags = flags;
        this.subs = subs;
    }
    
    public boolean match(Collection<String> fs)
    {
        switch(matchType)
        {
            // AND holds when every flag is in fs and every child matches, so a node with no flags
            // and no children matches any collection.
            case AND:
                if (flags != null)
                {
                    for(String f : flags)
                    {
                        if (!fs.contains(f))
                            return false;
                    }
                }
                if (subs != null)
                {
                    for(FlagMatchUnit u : subs)
                    {
                        if (!u.match(fs))
                            return false;
                    }
                    return true;
                }
                return true;
                
            // OR holds when any flag is in fs or any child matches; with neither present it fails.
            case OR:
                if (flags != null)
                {
                    for(String f : flags)
                    {
                        if (fs.contains(f))
                            return true;
                    }
                }
                if (subs != null)
                {
                    for(FlagMatchUnit u : subs)
                    {
                        if (u.match(fs))
                            return true;
                    }
                    return false;
                }
                return false;
                
            // NOT holds only when no flag is present and no child matches, so NOT over {a, b}
            // fails for fs {b}, and an empty NOT matches.
            case NOT:
                if (flags != null)
                {
                    for(String f : flags)
                    {
                        if (fs.contains(f))
                            return false;
                    }
                }
                if (subs != null)
                {
                    for(FlagMatchUnit u : subs)
                    {
                        if (u.match(fs))
                            return false;
                    }
                    return true;
                }
                return true;
        }
        return false;
    }
    
    /**
     * Order matters: the same flags in a different order compare unequal, and a null array differs
     * from an empty one.
     */
    public boolean equals(FlagMatchUnit obj)
    {
        if (matchType != obj.matchType)  return false;
        if (subs!=null && obj.subs==null || subs==null && obj.subs!=null || subs!=null && obj.subs!=null && subs.length!=obj.subs.length)  return false;
        if (subs != null)
        {
            for(int i=0; i<subs.length; i++)
            {
                if (!subs[i].equals(obj.subs[i]))  return false;
            }
        }
        if (flags!=null && obj.flags==null || flags==null && obj.flags!=null || flags!=null && obj.flags!=null && flags.length!=obj.flags.length)  return false;
        if (flags != null)
        {
            for(int i=0; i<flags.length; i++)
            {
                if (!flags[i].equals(obj.flags[i]))  return false;
            }
        }
        return true;
    }
}
