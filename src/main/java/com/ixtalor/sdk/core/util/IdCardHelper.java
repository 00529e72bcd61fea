package com.ixtalor.sdk.core.util;

import java.util.Calendar;

public class IdCardHelper {

    /**
     * 根据身份证号(15位或18位)计算周岁, 无法解析时返回0
     */
    public static int getAgeByCard(String idCard) {
        try {
            String birth = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
            int year = Integer.parseInt(birth.substring(0, 4));
            int monthDay = Integer.parseInt(birth.substring(4, 8));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
                age--;
            }
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
