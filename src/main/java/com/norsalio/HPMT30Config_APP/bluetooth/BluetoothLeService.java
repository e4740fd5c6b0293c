/*
 * Holds one BLE GATT link to a controller and turns register read and write requests into frames
 * with a CRC16 appended, written one at a time to a single characteristic. connect opens the link;
 * the connected callback starts discovery, which stores the characteristic and enables
 * notifications. addRequest builds and queues a frame, sendNext writes the head of the queue, and
 * each write callback releases the next. Notification values go out as app-local broadcasts in
 * spaced hex, and a link that drops while connected also sends ACTION_RECONNECT.
 */
package com.norsalio.HPMT30Config_APP.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norsalio.HPMT30Config_APP.utils.tools.CRC16;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙 GATT 客户端: 连接控制器, 发送请求帧, 把通知转成广播。
 * One characteristic: requests are written to it, replies come back as notifications.
 */
public class BluetoothLeService extends Service {
    /**
     * Looked up after discovery; the client config descriptor is where the enable-notification
     * value is written.
     */
    public static final UUID SERVICE_UUID        = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID  = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String ACTION_GATT_CONNECTED = "com.norsalio.mtbluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.norsalio.mtbluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.norsalio.mtbluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.norsalio.mtbluetooth.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITE = "com.norsalio.mtbluetooth.ACTION_DATA_WRITE";
    public static final String EXTRA_DATA = "com.norsalio.mtbluetooth.EXTRA_DATA";
    public static final String EXTRA_WRITE = "com.norsalio.mtbluetooth.Write";
    public static final String ACTION_CHARACTERISTIC_NULL = "bleGattCharacteristic == null";
    public static final String ACTION_RECONNECT = "reConnectBlue";

    /**
     * connectionState is guarded by this, and only the connected callback sets STATE_CONNECTED;
     * the disconnected callback uses it to tell a dropped link from one ended by disconnect, close
     * or a new connect.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    // 写回调一直不来时, 超过这个时间就不再等它
    private static final long WRITE_TIMEOUT = 1000;

    private String TAG = "BluetoothLeService_infos";
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic bleGattCharacteristic;
    private int connectionState = STATE_DISCONNECTED;

    // 请求队列: 同一时间只有一个请求在发送
    private final LinkedList<byte[]> queue = new LinkedList<>();
    /**
     * writing, writeTime and writingFrame describe the single GATT operation in flight and are
     * read and changed under the lock; writingFrame is what ACTION_DATA_WRITE reports.
     */
    private boolean writing = false;
    private long writeTime = 0;
    private String writingFrame = "";

    public String connectDeviceName;
    public String connectDeviceAdress;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Must succeed before connect, which returns false while bluetoothAdapter is null, for example
     * on a device without Bluetooth.
     */
    public boolean init() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "init: no BluetoothAdapter");
            return false;
        }
        return true;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.e(TAG, "connect: adapter not initialized or no address");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address, so in that case nothing here has been changed yet.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        connectDeviceAdress = address;
        connectDeviceName = device.getName();
        synchronized (this) {
            // Drops queued frames and the old characteristic before the new attempt, so nothing is
            // sent over the new link until its own discovery finishes.
            clearLink();
            connectionState = STATE_CONNECTING;
        }
        // 旧的连接先释放, 再重新连接
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        Log.d(TAG, "connect: " + address + " " + connectDeviceName);
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return true;
    }

    // 断开连接。不清除 connectDeviceAdress, 返回后还可以重连。重复调用无效果。
    public void disconnect() {
        synchronized (this) {
            if (bluetoothGatt == null || connectionState == STATE_DISCONNECTED) {
                return;
            }
            // 先标记为已断开, 回调里的断开就不算意外断开
            clearLink();
        }
        Log.d(TAG, "disconnect: " + connectDeviceAdress);
        bluetoothGatt.disconnect();
    }

    public void close() {
        synchronized (this) {
            clearLink();
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public void readBLueToothData(String addr, String func, String reg, String count) {
        // Reads carry no data bytes, so a valid read frame is 7 bytes: 5 header bytes and the CRC.
        addRequest(addr, func, reg, count, "", false);
    }

    public void writeBLueToothData(String addr, String func, String reg, String count, String data) {
        addRequest(addr, func, reg, count, data, true);
    }

    // 读参数属性 (功能码 04)
    public void readProperty(String reg) {
        // Reads one register from address 02 with function code 04; for example, reg "1234" gives
        // the header 02 04 12 34 01.
        addRequest("02", "04", reg, "01", "", false);
    }

    /**
     * Caller holds the lock. Frames still in the queue are discarded rather than sent after a
     * reconnect, and writing is cleared so a stale operation cannot block the next link.
     */
    private void clearLink() {
        connectionState = STATE_DISCONNECTED;
        bleGattCharacteristic = null;
        queue.clear();
        writing = false;
    }

    // 组帧: [addr][func][reg hi][reg lo][count][data...][CRC lo][CRC hi], 不合法的请求只记日志后丢弃
    private void addRequest(String addr, String func, String reg, String count, String data, boolean write) {
        byte[] head = hexToBytes(addr + func + reg + count);
        byte[] body = hexToBytes(data);
        // reg must be 4 hex digits and the header exactly 5 bytes, and a write must carry two data
        // bytes per register in count (count "02" needs 8 hex digits of data). The frame before
        // the CRC may be at most 21 bytes, and invalid hex anywhere makes head or body null.
        if (reg == null || reg.length() != 4 || head == null || head.length != 5 || body == null
                || (write && body.length != 2 * (head[4] & 0xFF)) || head.length + body.length > 21) {
            Log.e(TAG, "addRequest: bad request " + addr + " " + func + " " + reg + " " + count + " " + data);
            return;
        }
        byte[] frame = new byte[head.length + body.length + 2];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, head.length, body.length);
        // The CRC covers every byte before the last two and is passed as the spaced hex strings
        // CRC16 takes; it is stored low byte first, so 0xABCD ends the frame with CD AB.
        int crc = CRC16.getInstance().calcCRC16(toHex(frame, frame.length - 2).split(" "), frame.length - 2);
        frame[frame.length - 2] = (byte) (crc & 0xFF);
        frame[frame.length - 1] = (byte) ((crc >> 8) & 0xFF);
        synchronized (this) {
            // Requests made before discovery has stored the characteristic, or after the link is
            // gone, are announced with ACTION_CHARACTERISTIC_NULL and dropped instead of queued.
            if (bleGattCharacteristic == null) {
                Log.e(TAG, "addRequest: bleGattCharacteristic == null, drop " + toHex(frame, frame.length));
                broadcastUpdate(ACTION_CHARACTERISTIC_NULL);
                return;
            }
            queue.add(frame);
            // A write whose callback never came would hold the queue, so after WRITE_TIMEOUT it is
            // given up: writeTime 10000 and now 11200 gives 1200 > 1000, so writing is cleared.
            if (writing && System.currentTimeMillis() - writeTime > WRITE_TIMEOUT) {
                Log.e(TAG, "addRequest: no write callback for " + writingFrame);
                writing = false;
            }
            if (!writing) {
                sendNext();
            }
        }
    }

    // 调用前已持有锁
    private void sendNext() {
        // Android's GATT client takes one operation at a time, so a frame is only written while
        // none is in flight; if writeCharacteristic refuses to start, that frame is logged and
        // dropped and the loop tries the next.
        while (!writing && bleGattCharacteristic != null && !queue.isEmpty()) {
            byte[] frame = queue.poll();
            writingFrame = toHex(frame, frame.length);
            writing = true;
            writeTime = System.currentTimeMillis();
            Log.d(TAG, "sendNext: " + writingFrame);
            bleGattCharacteristic.setValue(frame);
            if (!bluetoothGatt.writeCharacteristic(bleGattCharacteristic)) {
                Log.e(TAG, "sendNext: write failed " + writingFrame);
                writing = false;
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange: status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BluetoothLeService.this) {
                    // A repeated connected report is ignored, so discovery and
                    // ACTION_GATT_CONNECTED happen once per link.
                    if (connectionState == STATE_CONNECTED) {
                        return;
                    }
                    connectionState = STATE_CONNECTED;
                }
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean lost;
                synchronized (BluetoothLeService.this) {
                    // 还是已连接状态说明不是 disconnect() 断开的
                    lost = connectionState == STATE_CONNECTED;
                    clearLink();
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                // A failed connect attempt leaves the state at STATE_CONNECTING, so it sends no
                // ACTION_RECONNECT, the same as a requested disconnect.
                if (lost) {
                    broadcastUpdate(ACTION_RECONNECT);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered: status=" + status);
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // On failure nothing is stored and ACTION_GATT_SERVICES_DISCOVERED is not sent, so
            // requests keep being dropped until a new connection succeeds.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                Log.e(TAG, "onServicesDiscovered: characteristic not found");
                return;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            synchronized (BluetoothLeService.this) {
                // If a disconnect came between the discovery request and this callback, the state
                // is no longer connected and the characteristic is not stored.
                if (connectionState != STATE_CONNECTED) {
                    return;
                }
                bleGattCharacteristic = characteristic;
                // Without the descriptor, writing stays false, so requests can be sent at once.
                if (descriptor != null) {
                    // 描述符写完之前不发请求
                    writing = true;
                    writeTime = System.currentTimeMillis();
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(descriptor)) {
                        Log.e(TAG, "onServicesDiscovered: writeDescriptor failed");
                        writing = false;
                    }
                }
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite: status=" + status);
            synchronized (BluetoothLeService.this) {
                // Runs whatever the status, so a failed notification setup still lets requests
                // through.
                writing = false;
                sendNext();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BluetoothLeService.this) {
                // Only a successful write is reported; either way writing is cleared and the next
                // queued frame goes out.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_DATA_WRITE, EXTRA_WRITE, writingFrame);
                } else {
                    Log.e(TAG, "onCharacteristicWrite: status=" + status + " " + writingFrame);
                }
                writing = false;
                sendNext();
            }
        }

        // API 33 起系统只调用这个; 不调用 super, 所以每个通知只广播一次
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            dataAvailable(value);
        }

        // API 32 及以下
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            dataAvailable(characteristic.getValue());
        }
    };

    private void dataAvailable(byte[] value) {
        if (value == null) {
            return;
        }
        // Notifications are passed on as spaced upper-case hex; for example, bytes 0x0A 0xFF give
        // "0A FF".
        String data = toHex(value, value.length);
        Log.d(TAG, "dataAvailable: " + data);
        broadcastUpdate(ACTION_DATA_AVAILABLE, EXTRA_DATA, data);
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private void broadcastUpdate(String action, String extra, String value) {
        sendBroadcast(new Intent(action).putExtra(extra, value).setPackage(getPackageName()));
    }

    // 十六进制字符串转字节, 不区分大小写; 不是整字节的十六进制返回 null
    private static byte[] hexToBytes(String hex) {
        // Odd length or a non-hex digit gives null, which addRequest rejects; an empty string
        // gives an empty array, as reads use. For example, "0a1B" gives 0x0A 0x1B.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) (hi * 16 + lo);
        }
        return bytes;
    }

    // 字节转 "02 03 C9 1C 01" 这样的大写十六进制, 单个空格分隔
    private static String toHex(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        // Only the first length bytes are formatted, which lets addRequest format the frame
        // without its CRC slots; a length of 0 gives an empty string.
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
