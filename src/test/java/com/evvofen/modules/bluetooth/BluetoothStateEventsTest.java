package com.evvofen.modules.bluetooth;

import static org.junit.Assert.assertEquals;

import com.evvofen.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The controller registers its state receiver with the application it is created in, once per
 * process; surefire gives each test class a JVM of its own, so this test's app is that application.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateEventsTest {

    @Test
    public void turningBluetoothOrLocationOnOrOffSendsTheNewState() {
        Start app = Start.launch();
        app.play("grant ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION BLUETOOTH BLUETOOTH_ADMIN");

        assertEquals(List.of(stateChanged(0)), app.play("bluetooth on"));
        assertEquals(List.of(stateChanged(-3)), app.play("location off"));
        assertEquals(List.of(stateChanged(0)), app.play("location on"));
        assertEquals(List.of(stateChanged(-4)), app.play("bluetooth off"));
    }

    private static String stateChanged(int state) {
        return "{\"event\":\"onBluetoothStateChanged\",\"data\":{\"state\":" + state + "}}";
    }
}
