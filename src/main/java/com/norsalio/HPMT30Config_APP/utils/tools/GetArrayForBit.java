/*
 * Parses a range-explanation text into BitMode entries, one per "|"-separated piece. Each piece
 * has the form "x:title:opt1&opt2". The title becomes the entry's title, and the "&"-separated
 * options become its list.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.util.Log;

import com.norsalio.HPMT30Config_APP.model.BitMode;

import java.util.ArrayList;

public class GetArrayForBit {
    /**
     * Example: "0:Mode:Auto&Manual|1:Fan:On&Off" gives two entries, "Mode" with [Auto, Manual] and
     * "Fan" with [On, Off]; fields past the third are ignored.
     */
    public static ArrayList<BitMode> getArrayForBit(String rage_explain) {

        String[] rage_explains = rage_explain.split("\\|");
        ArrayList<String> rageList2 = new ArrayList<String>();
        ArrayList<String> titleArr = new ArrayList<String>();
        ArrayList<BitMode> childArrayList = new ArrayList<BitMode>();
        // Split drops trailing empty pieces, so only a text made of nothing but "|" yields zero
        // pieces here.
        if (rage_explains.length == 0) {
            return null;//没有子数组
        } else {
            for (int i = 0; i < rage_explains.length; i++) {
                String[] tStrings = rage_explains[i].split(":");
                // A single piece with fewer than three ":" fields makes the whole call return
                // null, discarding the pieces already parsed.
                if (tStrings.length <= 2) {
                    Log.e("数组越界", "越界");
                    return null;
                }
                rageList2.add(tStrings[2]);
                titleArr.add(tStrings[1]);
            }
            for (int i = 0; i < rageList2.size(); i++) {//创建子数组
                BitMode bitMode = new BitMode();
                ArrayList<String> temp = new ArrayList<String>();
                String[] tempStrings = rageList2.get(i).split("&");
                for (int j = 0; j < tempStrings.length; j++) {
                    temp.add(tempStrings[j]);
                }
                bitMode.setTitle(titleArr.get(i));
                bitMode.setArr(temp);
                childArrayList.add(bitMode);
            }
        }
        return childArrayList;
    }
}
