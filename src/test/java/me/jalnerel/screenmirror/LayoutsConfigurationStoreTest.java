/*
 * Checks that placements saved under a configuration name survive past the store object that wrote
 * them. Two store instances save under two names, and a third, fresh instance reads them back.
 * Removing one device id from one name must leave the other id under that name, and the same id
 * under the other name, untouched. Placements are compared through toString, so the check covers
 * only what PanelsLayoutParameter's toString prints.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter;
import me.jalnerel.screenmirror.conf.LayoutsConfigurationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placements kept by LayoutsConfigurationStore, per configuration name and device id. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsConfigurationStoreTest {

    @Test
    public void placementsComeBackUntilRemoved() {
        PanelsLayoutParameter a = new PanelsLayoutParameter(true, false, 12, 100, 50, 0.5, 640, 360, false);
        // 1 / 3.0 is a double, whereas 1 / 3 would be the integer 0.
        PanelsLayoutParameter b = new PanelsLayoutParameter(false, true, 0, 320, 180, 1 / 3.0, 640, 360, true);
        new LayoutsConfigurationStore(RuntimeEnvironment.getApplication())
                .saveConfigWithName("DEFAULT_CONFIG_NAME", Map.of("A1:B2:C3:D4:E5:29", a, "A1:B2:C3:D4:E5:42", b));
        // A second name written by another instance must not overwrite the first name's entries.
        new LayoutsConfigurationStore(RuntimeEnvironment.getApplication()).saveConfigWithName("other", Map.of("A1:B2:C3:D4:E5:29", b));

        // A later store (a new start) reads them back.
        LayoutsConfigurationStore store = new LayoutsConfigurationStore(RuntimeEnvironment.getApplication());
        Map<String, PanelsLayoutParameter> saved = store.getConfiguration("DEFAULT_CONFIG_NAME");
        assertEquals(2, saved.size());
        assertEquals(a.toString(), saved.get("A1:B2:C3:D4:E5:29").toString());
        assertEquals(b.toString(), saved.get("A1:B2:C3:D4:E5:42").toString());

        store.removeConfiguration("DEFAULT_CONFIG_NAME", "A1:B2:C3:D4:E5:29");
        saved = store.getConfiguration("DEFAULT_CONFIG_NAME");
        assertEquals(1, saved.size());
        assertEquals(b.toString(), saved.get("A1:B2:C3:D4:E5:42").toString());
        // Removal is scoped to one configuration name, so "other" still holds this id.
        assertEquals(b.toString(), store.getConfiguration("other").get("A1:B2:C3:D4:E5:29").toString());
    }
}
