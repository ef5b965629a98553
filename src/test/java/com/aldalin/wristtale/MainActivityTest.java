package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void unknownChannelIsNotImplemented() {
        Dart dart = new Dart();
        assertEquals("notImplemented", dart.call("com.example.wristtale/none", "x", null).kind);
    }
}
