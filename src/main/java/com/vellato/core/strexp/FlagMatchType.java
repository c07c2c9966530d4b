/*
 * Ways a FlagMatchUnit combines its flags and child units.
 */
package com.vellato.core.strexp;

public enum FlagMatchType
{
    AND,
    OR,
    NOT,
}
