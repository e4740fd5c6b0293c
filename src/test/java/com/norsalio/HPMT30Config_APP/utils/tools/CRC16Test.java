package com.norsalio.HPMT30Config_APP.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CRC-16/MODBUS as MainActivity.displayData checks every reply with it (CRC low byte, then high
 * byte) and as the service seals every request. Expected values are the worked frames of
 * protocol.md §3.3 and §6.
 */
@RunWith(RobolectricTestRunner.class)
public class CRC16Test {

    private static String[] t(String frame) {
        return frame.split(" ");
    }

    @Test
    public void calcCoversOnlyTheFirstLengthBytes() {
        CRC16 crc = CRC16.getInstance();
        assertEquals(0xBA44, crc.calcCRC16(t("02 03 C9 1C 01"), 5));
        assertEquals(0x8D8A, crc.calcCRC16(t("02 10 31 63 01 04 D2"), 7));
        assertEquals(0x185E, crc.calcCRC16(t("02 0A 00 00 00"), 5));
        // checkBufCRC passes the whole frame with length - 2: the CRC tokens must not count
        assertEquals(0xBA44, crc.calcCRC16(t("02 03 C9 1C 01 44 BA"), 5));
    }

    @Test
    public void checkBufAcceptsGoodFramesAndRejectsCorruptedOnes() {
        CRC16 crc = CRC16.getInstance();
        assertTrue(crc.checkBufCRC(t("02 03 C9 1C 01 00 02 33 72")));
        assertTrue(crc.checkBufCRC(t("02 04 06 03 00 05 00 00 01 44 9D 84")));
        assertTrue(crc.checkBufCRC(t("02 10 31 63 01 E1 FF")));
        assertTrue(crc.checkBufCRC(t("02 0A C9 24 05 04 B0 04 B3 00 00 00 00 9D 12 AA 77")));
        // 21 tokens, the most a frame may have (the copy buffer is int[21])
        assertTrue(crc.checkBufCRC(t("02 03 06 03 07 00 01 00 02 00 03 00 04 00 05 00 06 00 07 7C 40")));

        assertFalse("one data bit flipped", crc.checkBufCRC(t("02 03 C9 1C 01 00 03 33 72")));
        assertFalse("register changed", crc.checkBufCRC(t("02 03 C9 1D 01 00 02 33 72")));
        assertFalse("CRC bytes in high, low order", crc.checkBufCRC(t("02 03 C9 1C 01 00 02 72 33")));
        assertFalse("frame cut short", crc.checkBufCRC(t("02 03 C9 1C 01 00 33 72")));
    }
}
