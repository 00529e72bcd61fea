package com.ixtalor.sdk.core.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtalor.sdk.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class QRCodeHelper {

    /**
     * 生成二维码图片, 失败返回null
     *
     * @param margin 空白边距(二维码模块数)
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String margin) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogHelper.e("生成二维码失败：" + e.getMessage());
            return null;
        }
    }
}
