/*
 * Tests PortalDistributedHashImpl through the MemoryCache interface. The first test uses a created
 * site with its database stopped and covers set, get, delete, incr, concurrent increments and
 * clear. The second swaps in an empty portal home and checks that nothing is stored, while incr
 * still returns a count.
 */
package com.esri.gw.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.esri.arcgis.portal.PortalSite;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortalDistributedHashImplTest {

    @Test
    void setsGetsDeletesIncrementsAndClearsValues() throws Exception {
        PortalSite.create();
        PortalSite.stopDatabase();
        MemoryCache cache = new PortalDistributedHashImpl("test");
        cache.set("a", "1");
        cache.set("b", 60, "2");
        assertEquals("1", cache.get("a"));
        cache.delete("a");
        assertNull(cache.get("a"));
        // Starting from the default 0, adding 5 gives 5, and then adding 2 gives 7.
        assertEquals(5, cache.incr("n", 5, 0, 60));
        assertEquals(7, cache.incr("n", 2, 0, 60));
        // The barrier makes both threads increment each of 100 keys at the same moment, so each
        // key has to read back as "2", with no increment lost.
        CyclicBarrier together = new CyclicBarrier(2);
        Callable<Object> countEach = () -> {
            for (int i = 0; i < 100; i++) {
                together.await();
                cache.incr("k" + i, 1, 0, 60);
            }
            return null;
        };
        Executors.newFixedThreadPool(2).invokeAll(List.of(countEach, countEach));
        for (int i = 0; i < 100; i++) {
            assertEquals("2", cache.get("k" + i), "k" + i);
        }
        cache.clear();
        assertNull(cache.get("b"));
    }

    @Test
    void holdsNothingWithoutASite(@TempDir File home) {
        // Points portal.home at an empty directory; the previous value is restored in finally.
        String builtHome = System.setProperty("portal.home", home.getPath());
        try {
            MemoryCache cache = new PortalDistributedHashImpl("test");
            cache.set("a", "1");
            assertNull(cache.get("a"));
            // Nothing is stored without a site, yet incr still returns the default 0 plus 3.
            assertEquals(3, cache.incr("n", 3, 0, 60));
        } finally {
            System.setProperty("portal.home", builtHome);
        }
    }
}
