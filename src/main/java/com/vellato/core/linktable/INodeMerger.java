/*
 * Contract for combining two values of one type into a single result.
 */
package com.vellato.core.linktable;

public interface INodeMerger
{
    public <T> T merge(T from, T to);
}
