// Stand-in for the HPMT30 elevator-door controller: a simulated Bluetooth LE device on Robolectric's
// Bluetooth shadows, for the console (PhoneConsole) and the tests. It advertises under the name in
// controller.properties (beside this file), accepts the app's GATT connection, offers one service
// with one characteristic, takes every frame the app writes to it and answers each with
// notifications: 03 read, 04 attributes, 0A status poll, 10/11 write (CRC-16/MODBUS by the app's
// CRC16 on every frame). Its registers are seeded from the app's bundled parameter data; the door
// moves on the phone's (main looper) clock.
// Use inside the Robolectric sandbox: SimulatedController.install(context), later stop().
package host;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.norsalio.HPMT30Config_APP.model.cParam;
import com.norsalio.HPMT30Config_APP.model.sParam;
import com.norsalio.HPMT30Config_APP.utils.tools.CRC16;
import com.norsalio.HPMT30Config_APP.utils.tools.JSONParsor;
import com.norsalio.HPMT30Config_APP.utils.tools.getUnit;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class SimulatedController {
    public static final String DEFAULT_SETTINGS = "stubs/host/host/controller.properties";
    // The device's own GATT layout (the same UUIDs the app's BluetoothLeService looks for)
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String TAG = "SimulatedController";
    private static final int ADDR = 0x02;
    // Registers with a meaning of their own (high byte << 8 | low byte)
    private static final int MODE = 0x0003, DOOR_WIDTH = 0x0200, OPEN_GEAR = 0x0300, CLOSE_GEAR = 0x0400;
    private static final int COUNT_RESET = 0x0802, COUNT_SET = 0x0803, FAULT = 0x0904;
    private static final int BUTTONS = 0x0A17, COMMAND = 0x0B02, PASSWORD = 0x3163, SUPER_PASSWORD = 0x5A00;
    private static final int POSITION = 0xC900, GIVEN_FREQ = 0xC903, RUN_FREQ = 0xC904;
    private static final int LEVEL = 0xC91C, COUNT = 0xC924, FAULT_CODE = 0xC925, STATUS = 0xC928;

    /** One register: range, attribute word of the 04 reply, decimals of its displayed value. */
    private static class Param {
        int min = 0, max = 0xFFFF, attribute, decimals;
        boolean readOnly;
    }

    private final String name, address;
    private final int rssi;
    private final long advertiseMs, connectMs, replyMs, travelMs, holdMs;
    private final List<Integer> level1 = new ArrayList<>(), level2 = new ArrayList<>();
    private final List<String> readOnlyPrefixes = new ArrayList<>();
    private final Map<Integer, Param> params = new HashMap<>();
    private final Map<Integer, Integer> values = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private Handler handler;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private Link link;

    // Door: position 0 = closed .. 1 = opened, moving from "from" to "to" between start and end
    // (uptime ms); end == 0 means it stands at "to".
    private double from = 0, to = 0;
    private long start, end;
    private final Runnable arrive = this::arrive;
    private final Runnable release = this::halt;
    private final Runnable advertise = this::advertise;

    public SimulatedController(File settings) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(settings)) {
            p.load(in);
        }
        name = p.getProperty("name", "HPMT30");
        address = p.getProperty("address", "00:11:22:33:44:55").trim().toUpperCase();
        rssi = Integer.parseInt(p.getProperty("rssi", "-60").trim());
        advertiseMs = Long.parseLong(p.getProperty("advertise.ms", "500").trim());
        connectMs = Long.parseLong(p.getProperty("connect.ms", "200").trim());
        replyMs = Long.parseLong(p.getProperty("reply.ms", "30").trim());
        travelMs = Long.parseLong(p.getProperty("door.travel.ms", "3000").trim());
        holdMs = Long.parseLong(p.getProperty("hold.ms", "600").trim());
        for (String s : split(p.getProperty("password.level1", ""))) level1.add(Integer.parseInt(s));
        for (String s : split(p.getProperty("password.level2", ""))) level2.add(Integer.parseInt(s));
        readOnlyPrefixes.addAll(split(p.getProperty("readonly", "D")));
        for (String file : split(p.getProperty("parameters", ""))) {
            loadParameters(new File(file));
        }
        // The monitor block D01.00-D01.11 and D01.36-D01.40 always exists
        for (int lo = 0; lo <= 40; lo = lo == 11 ? 36 : lo + 1) {
            if (!params.containsKey(0xC900 + lo)) {
                addParam("【D01." + lo + "】", "0", "", "", "");
            }
        }
        // The registers the monitor's buttons write directly: cycle counter reset and set, door command
        for (int reg : new int[]{COUNT_RESET, COUNT_SET, COMMAND}) {
            params.put(reg, new Param());
        }
        for (String key : p.stringPropertyNames()) {
            if (key.matches("[A-Z]\\d\\d\\.\\d+")) {
                set(key, p.getProperty(key).trim());
            }
        }
    }

    /** Loads the default settings and puts the controller in Bluetooth range of the phone. */
    public static SimulatedController install(Context context) throws IOException {
        return new SimulatedController(new File(DEFAULT_SETTINGS)).start(context);
    }

    /** Puts the device on the phone's Bluetooth adapter: scans find it, connects reach it. */
    public SimulatedController start(Context context) {
        handler = new Handler(Looper.getMainLooper());
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter keeps one BluetoothDevice per address, so the app's getRemoteDevice gets this one
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(advertise);
        Log.d(TAG, "start: " + name + " " + address);
        return this;
    }

    /** Switches the device off: advertising stops and a connected app sees the link drop. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        shadowOf(device).setGattConnectionInterceptor(null);
        Link l = link;
        link = null;
        if (l != null && shadowOf(l.gatt).isConnected()) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
        Log.d(TAG, "stop: " + name);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The raw value the device would answer for a parameter, e.g. value("D01.40") = 40210. */
    public int value(String param) {
        return value(register(param));
    }

    /** Sets a parameter as the app shows it, e.g. set("F09.04", "12") or set("F00.01", "1.50"). */
    public void set(String param, String shown) {
        int reg = register(param);
        if (reg < 0) {
            throw new IllegalArgumentException("not a parameter name: " + param);
        }
        if (!params.containsKey(reg)) {
            addParam("【" + param + "】", shown, "", "", "");
        }
        values.put(reg, raw(shown, params.get(reg).decimals));
    }

    /** Every frame the app has written so far, as hex text ("02 03 C9 1C 01 44 BA"). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---- register table ----

    private void loadParameters(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String key;
        try {
            key = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).keys().next();
        } catch (Exception e) {
            throw new IOException("not a parameter file: " + file, e);
        }
        for (sParam group : JSONParsor.GetDataList(new ByteArrayInputStream(bytes), key, "F")) {
            for (cParam c : group.getsList()) {
                addParam(c.getArgsParam(), c.getDefaultParam(), c.getRageParam(), c.getUnitParam(),
                        c.getRageExplainParam());
            }
        }
    }

    /** name like "【F00.03】", range "min~max"; decimals come from the default and the range. */
    private void addParam(String name, String def, String range, String unit, String explain) {
        int reg = register(name.substring(1, name.length() - 1));
        if (reg < 0) {
            return;
        }
        Param p = new Param();
        String[] r = range.split("~");
        p.decimals = scale(def);
        if (r.length == 2) {
            p.decimals = Math.max(p.decimals, Math.max(scale(r[0]), scale(r[1])));
            p.min = raw(r[0], p.decimals);
            p.max = raw(r[1], p.decimals);
        }
        for (String prefix : readOnlyPrefixes) {
            p.readOnly |= name.substring(1).startsWith(prefix);
        }
        int unitCode = 0;
        for (int code = 1; code < 32 && !unit.isEmpty(); code++) {
            String bits = String.format("%5s", Integer.toBinaryString(code)).replace(' ', '0');
            if (getUnit.getUnitWithTag(bits).equals(unit)) {
                unitCode = code;
                break;
            }
        }
        p.attribute = unitCode << 8 | (p.readOnly ? 0 : 1) << 6 | Math.min(p.decimals, 3) << 1
                | (bitField(explain, p.max) ? 1 : 0);
        params.put(reg, p);
        values.put(reg, def.isEmpty() ? 0 : raw(def, p.decimals));
    }

    /**
     * "k:title:a&b|..." with max = 2^bits - 1 (each group taking as many bits as its options need)
     * is a bit field; the same text with decimal digits (e.g. max 1111) is a digit field, which the
     * app recognises by itself.
     */
    private static boolean bitField(String explain, int max) {
        if (!explain.contains("&")) {
            return false;
        }
        int bits = 0;
        for (String group : explain.split("\\|")) {
            String[] parts = group.split(":");
            if (parts.length < 3) {
                return false;
            }
            bits += Math.max(1, 32 - Integer.numberOfLeadingZeros(parts[2].split("&").length - 1));
        }
        return bits < 16 && max == (1 << bits) - 1;
    }

    /** "F06.03" -> 0x0603, "D01.40" -> 0xC928 (tag offsets F+0, P+50, H+70, Y+90, D+200, G+220, U+230). */
    private static int register(String name) {
        try {
            int offset = "FPHYDGU".indexOf(name.charAt(0));
            int hi = Integer.parseInt(name.substring(1, 3))
                    + (offset < 0 ? 0 : new int[]{0, 50, 70, 90, 200, 220, 230}[offset]);
            int lo = Integer.parseInt(name.substring(4));
            return hi > 255 || lo > 255 ? -1 : hi << 8 | lo;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int scale(String number) {
        int dot = number.trim().indexOf('.');
        return dot < 0 ? 0 : number.trim().length() - dot - 1;
    }

    private static int raw(String shown, int decimals) {
        return new BigDecimal(shown.trim()).movePointRight(decimals).setScale(0, RoundingMode.HALF_UP)
                .intValue() & 0xFFFF;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** What a read answers: the stored value, or the live value for the status registers. */
    private int value(int reg) {
        switch (reg) {
            case STATUS:
                return (moving() ? 1 : 0) + stored(OPEN_GEAR) % 10 * 10 + stored(CLOSE_GEAR) % 10 * 100
                        + stored(MODE) % 10 * 1000 + doorState() * 10000;
            case FAULT_CODE:
                return stored(FAULT) * 100 & 0xFFFF;
            case POSITION:
                return (int) Math.round(position() * stored(DOOR_WIDTH));
            case GIVEN_FREQ:
            case RUN_FREQ:
                // the high speed of the gear the door runs with (F03/F04.03, .09, .15, .21)
                int gear = stored(to == 1 ? OPEN_GEAR : CLOSE_GEAR);
                return moving() && gear >= 1 && gear <= 4 ? stored((to == 1 ? OPEN_GEAR : CLOSE_GEAR) + 6 * gear - 3) : 0;
            default:
                return stored(reg);
        }
    }

    private int stored(int reg) {
        Integer v = values.get(reg);
        return v == null ? 0 : v;
    }

    /** A write from the app; false if the device refuses it. */
    private boolean write(int reg, int v) {
        if (reg == PASSWORD || reg == SUPER_PASSWORD) {
            values.put(LEVEL, level2.contains(v) ? 2 : level1.contains(v) ? 1 : 0);
            Log.d(TAG, "password " + v + " -> level " + values.get(LEVEL));
            return true;
        }
        Param p = params.get(reg);
        if (p == null || v < p.min || v > p.max) {
            return false;
        }
        if (p.readOnly) {
            return true;
        }
        if (reg == COMMAND) {
            // a door command does not stay in the register
            command(v);
            return true;
        }
        values.put(reg, v);
        if (reg == COUNT_SET) {
            values.put(COUNT, v);
        } else if (reg == COUNT_RESET && v == 0) {
            values.put(COUNT, 0);
        }
        return true;
    }

    // ---- door ----

    private boolean moving() {
        return end != 0;
    }

    private double position() {
        long now = SystemClock.uptimeMillis();
        return !moving() || now >= end ? to : from + (to - from) * (now - start) / (end - start);
    }

    /** Digit d4 of the status word: 1 opening, 2 opened, 3 closing, 4 closed, 0 stopped between. */
    private int doorState() {
        if (moving()) {
            return to == 1 ? 1 : 3;
        }
        return to == 1 ? 2 : to == 0 ? 4 : 0;
    }

    /** 1 open, 10 close, 100 stop and reset the current fault; anything else does nothing. */
    private void command(int c) {
        if (c == 1 || c == 10) {
            double target = c == 1 ? 1 : 0;
            if (stored(BUTTONS) / 1000 % 10 == 1) {
                // hold to run: the door keeps moving only while commands keep coming
                handler.removeCallbacks(release);
                handler.postDelayed(release, holdMs);
            }
            if (moving() && to == target) {
                return;
            }
            double p = position();
            handler.removeCallbacks(arrive);
            long now = SystemClock.uptimeMillis();
            from = p;
            to = target;
            start = now;
            end = p == target ? 0 : now + Math.max(1, Math.round(Math.abs(target - p) * travelMs));
            if (end != 0) {
                handler.postAtTime(arrive, end);
            }
        } else if (c == 100) {
            halt();
            values.put(FAULT, 0);
        }
        Log.d(TAG, "door command " + c + " -> state " + doorState());
    }

    private void halt() {
        handler.removeCallbacks(arrive);
        handler.removeCallbacks(release);
        to = position();
        end = 0;
    }

    private void arrive() {
        end = 0;
        handler.removeCallbacks(release);
        if (to == 0) {
            values.put(COUNT, stored(COUNT) + 1 & 0xFFFF);
        }
        Log.d(TAG, "door " + (to == 1 ? "opened" : "closed"));
    }

    // ---- frames ----

    /** One frame written by the app, handled on the main looper. */
    private void receive(Link l, byte[] frame) {
        String[] t = hex(frame).split(" ");
        received.add(hex(frame));
        if (frame.length < 7 || frame.length > 21 || !CRC16.getInstance().checkBufCRC(t)) {
            Log.e(TAG, "receive: bad frame " + hex(frame));
            return;
        }
        if ((frame[0] & 0xFF) != ADDR) {
            return;
        }
        int func = frame[1] & 0xFF, reg = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF, count = frame[4] & 0xFF;
        if (func == 0x03 && count >= 1 && count <= 7 && frame.length == 7) {
            int[] words = new int[count];
            for (int i = 0; i < count; i++) {
                if (!params.containsKey(reg + i)) {
                    reply(l, null);
                    return;
                }
                words[i] = value(reg + i);
            }
            reply(l, block(func, reg, words));
        } else if (func == 0x04 && frame.length == 7 && params.containsKey(reg)) {
            Param p = params.get(reg);
            reply(l, new int[]{ADDR, 0x04, reg >> 8, reg & 0xFF, p.max >> 8, p.max & 0xFF, p.min >> 8,
                    p.min & 0xFF, p.attribute >> 8, p.attribute & 0xFF});
        } else if (func == 0x0A && frame.length == 7) {
            // three blocks: D01.00-05, D01.06-11, D01.36-40
            reply(l, block(0x0A, 0xC900, words(0xC900, 6)));
            reply(l, block(0x0A, 0xC906, words(0xC906, 6)));
            reply(l, block(0x0A, 0xC924, words(0xC924, 5)));
        } else if ((func == 0x10 || func == 0x11) && count >= 1 && frame.length == 7 + 2 * count) {
            for (int i = 0; i < count; i++) {
                if (!write(reg + i, (frame[5 + 2 * i] & 0xFF) << 8 | frame[6 + 2 * i] & 0xFF)) {
                    reply(l, null);
                    return;
                }
            }
            reply(l, new int[]{ADDR, func, reg >> 8, reg & 0xFF, count});
        } else {
            reply(l, null);
        }
    }

    private int[] words(int reg, int n) {
        int[] words = new int[n];
        for (int i = 0; i < n; i++) {
            words[i] = value(reg + i);
        }
        return words;
    }

    private static int[] block(int func, int reg, int[] words) {
        int[] f = new int[5 + 2 * words.length];
        f[0] = ADDR;
        f[1] = func;
        f[2] = reg >> 8;
        f[3] = reg & 0xFF;
        f[4] = words.length;
        for (int i = 0; i < words.length; i++) {
            f[5 + 2 * i] = words[i] >> 8 & 0xFF;
            f[6 + 2 * i] = words[i] & 0xFF;
        }
        return f;
    }

    /** The bytes followed by their CRC, low byte first. */
    private static byte[] frame(int... bytes) {
        byte[] f = new byte[bytes.length + 2];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        int crc = CRC16.getInstance().calcCRC16(hex(Arrays.copyOf(f, bytes.length)).split(" "), bytes.length);
        f[bytes.length] = (byte) crc;
        f[bytes.length + 1] = (byte) (crc >> 8);
        return f;
    }

    /** Sends a reply; null sends the error frame (all FF, which every parser of the app drops). */
    private void reply(Link l, int[] bytes) {
        byte[] f = bytes == null ? new byte[]{-1, -1, -1, -1, -1, -1, -1} : frame(bytes);
        ShadowBluetoothGatt s = shadowOf(l.gatt);
        if (l.notifying && s.isConnected() && !s.isClosed()) {
            l.app.onCharacteristicChanged(l.gatt, l.characteristic, f);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // ---- radio ----

    /** Advertising: every scan the app has running hears the device, while it is not connected. */
    private void advertise() {
        if (link == null || !shadowOf(link.gatt).isConnected()) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            byte[] record = new byte[62];
            byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (n.length + 1), 0x09};
            System.arraycopy(head, 0, record, 0, head.length);
            System.arraycopy(n, 0, record, head.length, Math.min(n.length, record.length - head.length));
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, record);
            }
        }
        handler.postDelayed(advertise, advertiseMs);
    }

    /** connectGatt by the app: offer the service, then report the connection a moment later. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt s = shadowOf(gatt);
        Link l = new Link(gatt, s.getGattCallback());
        s.setGattCallback(l);
        s.addDiscoverableService(l.service);
        s.allowCharacteristicNotification(l.characteristic);
        handler.postDelayed(() -> {
            if (!s.isClosed()) {
                link = l;
                values.put(LEVEL, 0);
                s.notifyConnection(address);
                Log.d(TAG, "connected");
            }
        }, connectMs);
    }

    /**
     * One GATT connection. It sits between the phone's Bluetooth and the app's callback: it passes
     * every event on, takes the frames the app writes, and knows whether notifications are on.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                Log.d(TAG, "disconnected");
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CLIENT_CONFIG_UUID)) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Called on the writing thread, before the app may write the next frame: copy it now,
            // answer it on the main looper a moment later.
            byte[] value = c.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
                byte[] frame = value.clone();
                handler.postDelayed(() -> receive(this, frame), replyMs);
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
