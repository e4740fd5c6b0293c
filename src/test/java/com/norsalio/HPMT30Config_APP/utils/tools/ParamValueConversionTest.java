package com.norsalio.HPMT30Config_APP.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norsalio.HPMT30Config_APP.model.BitMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The value rules the parameter screens rest on: a raw 16-bit register shown with the scaling
 * flag of its "04" attribute word, a typed value turned back into the 4 hex digits of a write,
 * the unit code, and the bit-field option lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamValueConversionTest {

    @Test
    public void typedValueBecomesFourHexDigitsOfTheRawRegister() {
        assertEquals("04d2", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1234", 0));
        assertEquals("000f", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1.5", 1));
        assertEquals("000f", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1,5", 1));
        assertEquals("000a", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1,", 1));
        assertEquals("03e8", HanleAlterFunctionParameter.hanleAlterFunctionParameter("10.00", 2));
        assertEquals("04d2", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1.234", 3));
        assertEquals("0457", HanleAlterFunctionParameter.hanleAlterFunctionParameter("1111", 5));
        assertEquals("ffff", HanleAlterFunctionParameter.hanleAlterFunctionParameter("65535", 0));
        // out of 16 bits: no value, and BluetoothLeService drops the write
        assertEquals("", HanleAlterFunctionParameter.hanleAlterFunctionParameter("65536", 0));
        assertEquals("", HanleAlterFunctionParameter.hanleAlterFunctionParameter("-1", 0));
        // typing 0.29 on a ÷100 parameter must write 29, not 28
        assertEquals("001d", HanleAlterFunctionParameter.hanleAlterFunctionParameter("0.29", 2));
    }

    @Test
    public void rawRegisterIsShownWithItsScaling() {
        assertEquals("40210", SetRatioForParameter.inPut(0, 40210));
        assertEquals("1.5", SetRatioForParameter.inPut(1, 15));
        assertEquals("0.29", SetRatioForParameter.inPut(2, 29));
        assertEquals("655.35", SetRatioForParameter.inPut(2, 65535));
        assertEquals("1.234", SetRatioForParameter.inPut(3, 1234));
        assertEquals("0000000000000101", SetRatioForParameter.inPut(4, 5));
    }

    @Test
    public void attributeWordSplitsIntoUnitLimitAndScaling() {
        // how BaseParamSetActivity reads bytes [8][9] of a "04" reply: 16 bits, b15 first
        String bits = IntToBinary.stringToBString(0x0144);
        assertEquals("0000000101000100", bits);
        assertEquals("Hz", getUnit.getUnitWithTag(bits.substring(3, 8)));
        assertEquals("01", bits.substring(8, 10));
        assertEquals("2", BinaryToDecimalism.binaryToDecimalism(bits.substring(13, 15)));
        assertEquals("ms", getUnit.getUnitWithTag(IntToBinary.stringToBString(0x0800).substring(3, 8)));
        assertEquals("", getUnit.getUnitWithTag("00000"));
        assertEquals("", getUnit.getUnitWithTag("11111"));
        // the bit dialog writes its groups back as one binary string
        assertEquals("41", BinaryToDecimalism.binaryToDecimalism("101001"));
    }

    @Test
    public void bitFieldExplanationGivesOneTitledOptionListPerGroup() {
        ArrayList<BitMode> groups = GetArrayForBit.getArrayForBit(
                "0:DI1:Normally open&Normally closed|1:DI2:Normally open&Normally closed|2:Mode:A&B&C");
        assertEquals(3, groups.size());
        assertEquals("DI1", groups.get(0).getTitle());
        assertEquals(Arrays.asList("Normally open", "Normally closed"), groups.get(1).getArr());
        assertEquals(Arrays.asList("A", "B", "C"), groups.get(2).getArr());
        // a plain option list is not a bit field: the screen warns instead of building a dialog
        assertNull(GetArrayForBit.getArrayForBit("0:No function|1:Open door"));
    }
}
