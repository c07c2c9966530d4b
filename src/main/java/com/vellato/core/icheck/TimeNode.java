/*
 * One access in a linked chain, stamped with the time it was created.
 */
package com.vellato.core.icheck;

public class TimeNode {
    TimeNode next;

    long lTime = System.currentTimeMillis();
}
