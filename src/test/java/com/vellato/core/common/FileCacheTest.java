/*
 * Exercises FileCache with three temp files of 40, 30 and 50 bytes, created before and deleted
 * after each test. The tests treat the constructor's three numbers as total size, per-file size
 * and age in milliseconds. They cover lookup by id and by second key plus full name, eviction
 * under the total limit, refusal of a file over the per-file limit, and dropping of expired
 * records.
 */
package com.vellato.core.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FileCacheTest
{
    File[] m_files = new File[3];

    @Before
    public void setUp() throws Exception
    {
        // Sizes 40, 30 and 50 bytes.
        for (int i=0; i<m_files.length; i++)
        {
            m_files[i] = File.createTempFile("cache", ".txt");
            Files.write(m_files[i].toPath(), new byte[new int[] { 40, 30, 50 }[i]]);
        }
    }

    @After
    public void tearDown()
    {
        for (File f : m_files)
            f.delete();
    }

    FileCacheRecord add(FileCache cache, int i) throws FileNotFoundException
    {
        // File i is added with id i, second key 10+i and full name "full"+i, so file 1 is found by
        // seek(11, "full1"). The record holds the file's bytes in m_ba.
        return cache.add(i, 10 + i, "full" + i, m_files[i].getPath(), "n" + i, "text/plain");
    }

    @Test
    public void cachesAndFindsFileContents() throws Exception
    {
        FileCache cache = new FileCache(1000, 100, 60000);
        FileCacheRecord fcr = add(cache, 0);
        Assert.assertEquals(40, fcr.m_ba.length);
        add(cache, 1);
        // seek returns the very object that add returned.
        Assert.assertSame(fcr, cache.seek(0));
        Assert.assertSame(fcr, cache.seek(10, "full0"));
        // Key 10 belongs to file 0, so pairing it with file 1's name finds nothing: both parts
        // must match.
        Assert.assertNull(cache.seek(10, "full1"));
        Assert.assertSame(fcr, cache.remove(0));
        Assert.assertNull(cache.seek(0));
    }

    @Test
    public void evictsOldestPastTotalLimit() throws Exception
    {
        FileCache cache = new FileCache(100, 100, 60000);
        add(cache, 0);
        add(cache, 1);
        FileCacheRecord fcr = add(cache, 2);
        // 50 + 30 fit, 40 more does not: the oldest goes, and the new record is returned.
        Assert.assertNotNull(fcr);
        Assert.assertSame(fcr, cache.seek(2));
        Assert.assertNotNull(cache.seek(1));
        // Adding 40, then 30, then 50 bytes reaches 120, over the limit of 100. File 0 was added
        // first, so it is evicted, leaving 30 + 50 = 80.
        Assert.assertNull(cache.seek(0));
        // A 50-byte file is over a per-file limit of 45, so add returns null.
        Assert.assertNull(new FileCache(100, 45, 60000).add(2, 0, null, m_files[2].getPath(), "big", "text/plain"));
    }

    @Test
    public void expiredRecordsAreDropped() throws Exception
    {
        FileCache cache = new FileCache(1000, 100, 30);
        add(cache, 0);
        add(cache, 1);
        // Sleeping twice the 30 ms age limit lets both records expire before the lookups.
        Thread.sleep(60);
        Assert.assertNull(cache.seek(11, "full1"));
        Assert.assertNull(cache.seek(0));
        // Once the seeks have dropped the expired records, the package-visible list head m_head is
        // null.
        Assert.assertNull(cache.m_head);
    }
}
