package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import dev.fluttercommunity.plus.wakelock.IsEnabledMessage;
import dev.fluttercommunity.plus.wakelock.ToggleMessage;
import io.flutter.plugin.common.MessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import unnamed.WakelockApiSetup;

@RunWith(RobolectricTestRunner.class)
public class WakelockTest {
    /**
     * Pigeon channel names are this prefix plus the method name.
     */
    private static final String API = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";

    @SuppressWarnings("unchecked")
    private static final MessageCodec<Object> CODEC = (MessageCodec<Object>) WakelockApiSetup.codec.getValue();

    private static boolean isEnabled(Dart dart) {
        List<?> reply = (List<?>) dart.send(API + "isEnabled", CODEC, null);
        return ((IsEnabledMessage) reply.get(0)).enabled;
    }

    @Test
    public void toggleOnThenOff() {
        Dart dart = new Dart();
        assertFalse(isEnabled(dart));

        // Replies come wrapped in a list. A single null is a toggle that returned no value and no
        // error.
        assertEquals(Collections.singletonList(null), dart.send(API + "toggle", CODEC, Collections.singletonList(new ToggleMessage(true))));
        assertTrue(isEnabled(dart));
        assertTrue((dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        dart.send(API + "toggle", CODEC, Collections.singletonList(new ToggleMessage(false)));
        assertFalse(isEnabled(dart));
    }
}
