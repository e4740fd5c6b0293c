/*
 * Tests BluetoothLeService against Robolectric's Bluetooth shadows. setUp builds a GATT service
 * that holds the characteristic and its client-config descriptor, makes the device expose that
 * service on connect, and connects. Each test then calls notifyConnection so the service can find
 * the characteristic. The first test checks the frames written, the requests that are dropped and
 * the broadcasts sent; the second checks the broadcast a notification turns into.
 */
package com.norsalio.HPMT30Config_APP.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

/**
 * The request frames the service writes to the controller's characteristic, watched through
 * Robolectric's Bluetooth shadows, and the form in which a notification reaches the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private BluetoothLeService service;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    @Before
    public void setUp() {
        service = Robolectric.setupService(BluetoothLeService.class);
        service.init();
        BluetoothGattService gattService = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic can be written and can notify; the descriptor under
        // CLIENT_CONFIG_UUID is the standard place where notifications are switched on.
        characteristic = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(characteristic);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The interceptor runs as each GATT connection opens, so service discovery on that
        // connection finds gattService.
        shadowOf(device).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(gattService));
        service.connect(ADDRESS);
        // connect opens a GATT client on the device, and the tests drive the service through that
        // object.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
    }

    /**
     * Parses space-separated hex pairs. The byte cast wraps values above 127, so "C9" (201)
     * becomes -55, which matches how the written array holds it.
     */
    private static byte[] bytes(String hex) {
        String[] t = hex.split(" ");
        byte[] b = new byte[t.length];
        for (int i = 0; i < t.length; i++) {
            b[i] = (byte) Integer.parseInt(t[i], 16);
        }
        return b;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // With no broadcast yet, an empty Intent is returned, so getAction gives null instead of
        // the lookup throwing.
        return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
    }

    @Test
    public void requestsGoOutAsCrcSealedFramesOnlyWhenWellFormedAndTheLinkIsReady() {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // before the characteristic is found nothing is written, and the screens are told so
        // (MainActivity stops its status poll on it)
        service.readBLueToothData("02", "0a", "0000", "00");
        // getLatestWrittenBytes stays null as long as nothing has been written.
        assertNull(shadowGatt.getLatestWrittenBytes());
        assertEquals("bleGattCharacteristic == null", lastBroadcast().getAction());

        // Simulates the connection completing; with the interceptor above, the service can now
        // reach the characteristic.
        shadowGatt.notifyConnection(ADDRESS);

        service.readBLueToothData("02", "03", "c91c", "01");
        // Frame layout: address 02, function 03, register C9 1C, count 01, then two check bytes
        // the service computes.
        assertArrayEquals(bytes("02 03 C9 1C 01 44 BA"), shadowGatt.getLatestWrittenBytes());
        service.writeBLueToothData("02", "10", "3163", "01", "04d2");
        // A write puts the value 04 D2 after the count and before the two check bytes.
        assertArrayEquals(bytes("02 10 31 63 01 04 D2 8A 8D"), shadowGatt.getLatestWrittenBytes());
        service.readBLueToothData("02", "0a", "0000", "00");
        // Function 0a with register 0000 and count 00 is still sent as a full sealed frame.
        assertArrayEquals(bytes("02 0A 00 00 00 5E 18"), shadowGatt.getLatestWrittenBytes());
        service.readProperty("c928");
        // readProperty takes only the register and fills in address 02, function 04 and count 01
        // itself.
        assertArrayEquals(bytes("02 04 C9 28 01 53 0E"), shadowGatt.getLatestWrittenBytes());

        // DecimalToHex of a high byte above 255 gives a 5-digit register; an imported set may
        // carry an empty value. Neither may reach the controller, and neither may throw.
        service.readBLueToothData("02", "03", "1000a", "01");
        service.writeBLueToothData("02", "11", "0603", "01", "");
        // The latest written frame is still the readProperty one, which shows both malformed
        // requests were dropped without an exception.
        assertArrayEquals(bytes("02 04 C9 28 01 53 0E"), shadowGatt.getLatestWrittenBytes());

        // each written request is acknowledged to the screens (DeviceScanActivity closes its
        // dialog on it)
        assertEquals(BluetoothLeService.ACTION_DATA_WRITE, lastBroadcast().getAction());
    }

    @Test
    public void notificationReachesScreensAsOneUpperCaseHexFrame() {
        shadowOf(gatt).notifyConnection(ADDRESS);
        // The notification is delivered straight through the callback the service registered, as
        // the stack does on a characteristic change.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic,
                bytes("02 03 C9 1C 01 00 02 33 72"));
        Intent last = lastBroadcast();
        assertEquals(BluetoothLeService.ACTION_DATA_AVAILABLE, last.getAction());
        // Each byte becomes two upper-case hex digits, joined by single spaces with no trailing
        // space.
        assertEquals("02 03 C9 1C 01 00 02 33 72", last.getStringExtra(BluetoothLeService.EXTRA_DATA));
    }
}
