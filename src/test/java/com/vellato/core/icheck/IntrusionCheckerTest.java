package com.vellato.core.icheck;

import org.apache.log4j.Category;
import org.junit.Assert;
import org.junit.Test;

public class IntrusionCheckerTest
{
    @Test
    public void pruningKeepsBusyClientWithinRulePeriod() throws Exception
    {
        // More than 3 requests in 10 s: blocked for 5 s.
        IntrusionChecker checker = new IntrusionChecker(Category.getInstance("test"), new int[] { 10000, 3, 5000 });
        for (int i=0; i<3; i++)
            Assert.assertEquals(-1, checker.checkAccess("a"));
        Thread.sleep(20);
        // Another client's request runs the (normally 3 s spaced) pruning, which must keep "a"'s
        // requests of the last 10 s.
        checker.lastRemoveCheckTime = 0;
        Assert.assertEquals(-1, checker.checkAccess("b"));
        long now = System.currentTimeMillis();
        long until = checker.checkAccess("a");
        Assert.assertTrue(until >= now + 5000 && until < now + 6000);
        Assert.assertEquals(until, checker.checkAccess("a"));
    }
}
