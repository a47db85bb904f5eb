/*
 * Builds a one-item package list and stores it under p7_notification with one CacheHelper. A fresh
 * instance over the same context then reads it back, both with getObject and through the map from
 * getCache.
 */
package in.nortavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.bean.PackageCategory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline cache returns what was cached for a key, also to a cache made later (after a
 * restart), and nothing for a key never cached.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    @Test
    public void returnsWhatWasCachedForAKey() {
        Context context = RuntimeEnvironment.getApplication();
        PackageCategory week = new PackageCategory();
        week.setId("p7");
        week.setTitle("Week 3");
        PackageListResponse response = new PackageListResponse();
        response.setStatusCode("200");
        response.setResult(Collections.singletonList(week));
        new CacheHelper<>(context, PackageListResponse.class).putObject("p7_notification", response);

        // The second instance shares nothing with the writer but the context, so these reads must
        // come from what putObject stored.
        CacheHelper<PackageListResponse> restarted = new CacheHelper<>(context, PackageListResponse.class);
        assertEquals("Week 3", restarted.getObject("p7_notification").getResult().get(0).getTitle());
        assertEquals("200", restarted.getCache().get("p7_notification").getStatusCode());
        // p8_notification was never put, so getObject answers null for it rather than throwing.
        assertNull(restarted.getObject("p8_notification"));
    }
}
