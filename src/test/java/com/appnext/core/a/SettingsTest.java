/*
 * The tests expect the settings class a to return every value as text, such as true as "true" and
 * 5 as "5", and to return null for absent keys or sections.
 */
package com.appnext.core.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void sectionsAreReadByKeyAsText() {
        a settings = new a("{\"settings\":{\"on\":true},\"new\":{\"limit\":5},\"existing\":{\"name\":\"x\"}}");
        assertEquals("true", settings.O("on"));
        assertEquals("5", settings.t("new", "limit"));
        assertEquals("x", settings.t("existing", "name"));
        assertNull(settings.t("new", "name"));
        assertNull(settings.t("other", "limit"));
    }

    @Test
    public void badSettingsAreLoggedNotThrown() {
        // Without an "existing" section, the test expects reads to go on and an error to be logged
        // under the "appnext" tag, the tag g.c logs to.
        a settings = new a("{\"settings\":{},\"new\":{\"limit\":5}}");
        assertEquals("5", settings.t("new", "limit"));
        assertNull(settings.t("existing", "limit"));
        assertFalse(ShadowLog.getLogsForTag("appnext").isEmpty());
    }
}
