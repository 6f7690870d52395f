/*
 * Static helpers with no state of their own apart from three regex constants. They cover byte and
 * number encodings used to build device data (big-endian fields, a CRC-16, a checksum, hex text,
 * GBK text), preferences kept in one "setting_share" file, Bluetooth state reached partly through
 * reflection, and checks that compare a work's Device with the current Device held by
 * ApplicationContext. Glyph rendering runs getUnicodeData → getFontData → getFontFileData,
 * optionally turns the pixels with horizontalToVertical, then packs them eight to a byte. Most
 * helpers read the ApplicationContext and LEDApplication singletons, so those must be set up (for
 * example with a current Device) before the helpers are called. Overloads taking a Context wrap
 * the silent boolean check of the same name and add a toast on failure.
 */
package com.raltanor.spotled.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.CursorWindow;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.LED;
import com.raltanor.spotled.LEDApplication;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AnimationActivity;
import com.raltanor.spotled.activity.GraffitiActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.TextActivity;
import com.raltanor.spotled.activity.WebViewActivity;
import com.raltanor.spotled.adapter.SelectedWorksAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.view.LoadingDialog;
import com.raltanor.spotled.view.PromptDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.droidsonroids.gif.GifDrawable;

public class Utils {

    public static final String REGEX_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Java regex reads each surrogate pair as one code point, so the first two ranges cover
     * U+1F000–U+1F3FF and U+1F400–U+1F7FF, and the third covers the BMP block U+2600–U+27FF;
     * characters outside these ranges are not detected.
     */
    public static final String REGEX_EMOJI = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
    /**
     * One or more whitespace characters; isContainSpaces uses find(), so a single space, tab or
     * newline anywhere in the text gives true.
     */
    public static final String REGEX_SPACE = "\\s+";
    

    /**
     * Returns the MD5 digest of pwd as 32 uppercase hex digits. On any exception, including a null
     * pwd, the stack trace is printed and the empty string is returned. The text is turned into
     * bytes with the platform default charset.
     */
    public static String MD5(String pwd) {
        String md5 = "";
        try {
            MessageDigest md5_instance = MessageDigest.getInstance("MD5");
            byte[] bytes = pwd.getBytes();
            md5_instance.update(bytes);
            BigInteger bigInt = new BigInteger(1, md5_instance.digest());   // 将MD5摘要转换成正整数
            md5 = bigInt.toString(16).toUpperCase();                        // 转换为大写的十六进制字符串
            // 不足32位时前面补0。
            int length = 32 - md5.length();
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0A prints as
            // 31 digits starting with "A"; the loop prepends as many zeros as needed to get back
            // to 32.
            StringBuilder prefix = new StringBuilder();
            while (length > 0) {
                prefix.append("0");
                length--;
            }
            if (prefix.length() > 0) {
                md5 = prefix.toString() + md5;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 截取md5后八位
     *
     * @param pwd 原字符串
     * @return md5 string
     */
    public static String MD5Last8Digits(String pwd) {
        // Takes the last 8 of the 32 hex characters; getMd5 uses this as a short fingerprint of a
        // work. If MD5 returned the empty string, the copy below starts at a negative index and
        // throws.
        String md5 = MD5(pwd);
        byte[] bytes = md5.getBytes();
        byte[] last8Bytes = new byte[8];
        System.arraycopy(bytes, bytes.length - 8, last8Bytes, 0, 8);
        return new String(last8Bytes);
    }
    /**
     * 判断字符串中是否包含空格
     */
    public static boolean isContainSpaces(String str) {
        // The pattern is compiled again on every call; any match anywhere is enough.
        Pattern pattern = Pattern.compile(REGEX_SPACE);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    /**
     * 判断字符串中是否包含emoji表情符
     */
    public static boolean isContainEmoji(String str) {
        Pattern pattern = Pattern.compile(REGEX_EMOJI);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    
    /**
     * 判断是否为合法的邮箱
     */
    public static boolean isEmail(String email) {
        // matches() requires the whole string to fit REGEX_EMAIL, so leading or trailing spaces
        // make the check fail.
        Pattern pattern = Pattern.compile(REGEX_EMAIL);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * True for null, for "", and for text that is only whitespace, such as "  \t".
     */
    public static boolean isEmptyString(String str) {
        if (str == null || "".equals(str) || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 由二进制数组转为16进制字符串
     */
    public static String hexToString(byte[] bytes) {
        // Each byte gives two digits, high nibble first; the & 0x0f after the shift removes the
        // sign extension of negative bytes. Example: {0x0A, (byte) 0xF3} gives "0AF3".
        char[] HEX = "0123456789ABCDEF".toCharArray();
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX[((b >> 4) & 0x0f)]).append(HEX[(b & 0x0f)]);
        }
        return hex.toString();
    }

    /**
     * 由16进制字符串转为二进制数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Inverse of hexToString; an odd length returns null. Characters j and j+1 form one byte,
        // with the first as the high nibble: "1F" gives 0x1F and "ff" gives -1. Upper and lower
        // case both parse through Character.digit.
        int len = hexString.length();
        if (len % 2 != 0) return null;
        byte[] b = new byte[len / 2];
        for (int i = 0, j = 0; i < b.length; i += 1, j += 2) {
            b[i] = (byte) ((byte) (Character.digit(hexString.charAt(j), 16) & 0xff) << 4 |
                    (byte) (Character.digit(hexString.charAt(j +1), 16) & 0xff));
        }
        return b;
    }

    public static String getUrl(String path, Map<String, Object> params) {
        // With null params the path is returned unchanged.
        if (params == null) return path;
        StringBuilder url = new StringBuilder(path);
        // Keys and values are appended as they are, with no URL encoding. The final substring
        // removes the trailing '&', or the lone '?' when the map is empty. So {a=1, b=2} gives
        // "path?a=1&b=2" in the map's iteration order, and an empty map gives just "path".
        url.append("?");
        for (Map.Entry<String, Object> param : params.entrySet()) {
            url.append(param.getKey())
                    .append("=")
                    .append(param.getValue())
                    .append("&");
        }
        return url.substring(0, url.length() - 1);
    }

    public static void sort(List<Works> worksList) {
        // Sorts in place with the newest first, because a larger getTime() sorts earlier. Equal
        // times compare as 0, and Collections.sort is stable, so those works keep their existing
        // order.
        Collections.sort(worksList, new Comparator<Works>() {
            @Override
            public int compare(Works o1, Works o2) {
                if (o2.getTime() == o1.getTime()) {
                    return 0;
                }
                return (o2.getTime() > o1.getTime()) ? 1 : -1;
            }
        });
    }

    public static String toJSONString(Object obj) {
        // DisableCircularReferenceDetect makes fastjson write repeated objects out in full instead
        // of as "$ref" references, so the text parses back into plain objects.
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T parseObject(T t, Class<T> clazz) {
        // Deep copy by round trip: t is serialized to JSON and parsed into a new clazz instance,
        // so only the properties fastjson writes and reads survive.
        String json = toJSONString(t);
        return parseJsonToObj(json, clazz);
    }

    /**
     * 字符串转对象。
     */
    public static <T> T parseJsonToObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseJsonToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * 数组转集合。
     */
    public static <T> List<T> arrayToList(T[] array) {
        // The result is a new ArrayList because Arrays.asList is fixed-size; it can grow or shrink
        // without touching array.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * 精确计算，减少计算误差
     */
    public static String add(String v1, String v2) {
        // Both strings are parsed as exact decimals, so "0.1" + "0.2" returns "0.3". Malformed
        // text throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).toString();
    }

    /**
     * 精确计算，减少计算误差
     */
    public static String subtract(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).toString();
    }

    /**
     * 精确计算，减少计算误差
     */
    public static String multiply(float v1, float v2) {
        // String.valueOf goes through the short decimal text of each float, so 0.1f counts as
        // exactly 0.1 and not its binary expansion; multiply(0.1f, 3f) returns "0.3".
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.multiply(b2).toString();
    }

    /**
     * 精确计算，减少计算误差
     */
    public static String multiplyWithScale(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // setScale without a rounding mode throws ArithmeticException when digits would be
        // dropped. ("1.25", "1.1", 2) gives the product 1.375 and fails, while scale 3 returns
        // "1.375".
        return b1.multiply(b2).setScale(scale).toString();
    }

    /**
     * 精确计算，减少计算误差
     */
    public static float divide(int v1, int v2) {
        // The ints widen to float and are divided to 2 decimal places with half-up rounding:
        // divide(1, 3) returns 0.33 and divide(2, 3) returns 0.67. A zero v2 throws
        // ArithmeticException.
        return divide(v1, v2, 2);
    }

    /**
     * 精确计算，减少计算误差
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 精确的小数点
     */
    public static float divide(float v1, float v2, int scale) {
        // A negative scale is clamped to 0, which gives a whole-number quotient.
        if (scale < 0) {
            scale = 0;
        }
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        // Float.toString keeps the short decimal form, as in multiply. The quotient is rounded
        // half-up to scale digits before it goes back to float, where binary error can come in
        // again.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int round(float f) {
        double d = f;
        // NaN and the infinities become 0; any other value is rounded half-up through round(f, 0),
        // so 2.5f gives 3 and -2.5f gives -3. Values beyond int range make Integer.parseInt throw.
        return !Double.isInfinite(d) && !Double.isNaN(d) ? Integer.parseInt(round(f, 0)) : 0;
    }

    public static String round(float f, int scale) {
        // new BigDecimal(f) uses the exact binary value of the float, and rounding acts on that
        // value; 0.125f is exact, so round(0.125f, 2) returns "0.13".
        BigDecimal bigDecimal = new BigDecimal(f);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * time is in milliseconds. The UTC zone keeps any local offset out of the result. 75000 gives
     * "01:15". Hours are not printed, so 3,661,000 gives "01:01".
     */
    public static String formatTime(int time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Adds the bytes as unsigned values. A sum up to 255 is returned as it is. Above 255 the
     * result is the two's complement of the sum's low byte: 300 has low byte 44, ~44 + 1 is -44,
     * and masking gives 212. The two ranges therefore follow different rules.
     */
    public static byte checkSum(byte[] values) {
        int checkSum = 0;
        for (byte b : values) {
            checkSum += b & 0xff;
        }
        if (checkSum > 255) {
            int temp = checkSum & 0xff;
            checkSum = ~temp + 1;
        }
        return (byte) (checkSum & 0xff);
    }

    public static byte[] getGB2312(String str) {
        // Space, the yen sign and the euro sign return fixed two-byte values directly instead of
        // going through the encoder.
        if (str.equals(" ")) {
            return new byte[]{(byte) 161, (byte) 161};
        }
        if (str.equals("￥")) {
            return new byte[]{(byte) 163, (byte) 164};
        }
        if (str.equals("€")) {
            //特殊字符把欧元转换为GBK编码
            return new byte[]{(byte) 162, (byte) 227};
        }
        char[] arr = str.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            char ch = arr[i];
            // Printable ASCII from 33 to 126 is shifted by 65248 into the Unicode full-width
            // forms, so 'A' (65) becomes U+FF21 and encodes as two GBK bytes. A space inside a
            // longer string is not shifted.
            if (ch > 32 && ch < 127) {
                arr[i] = (char) (ch + 65248);
            }
        }
        // Charset.encode replaces characters GBK cannot represent with replacement bytes instead
        // of throwing.
        Charset charset = Charset.forName("GBK");
        CharBuffer buffer = CharBuffer.allocate(arr.length);
        buffer.put(arr);
        buffer.flip();
        ByteBuffer encoded = charset.encode(buffer);
        // Copies only the remaining encoded bytes; the buffer's backing array can be longer than
        // the output.
        byte[] result = new byte[encoded.remaining()];
        encoded.get(result);
        return result;
    }

    /**
     * 获取字符串Unicode编码。
     *
     * @param str 要进行编码的字符串
     * @return 字符串的Unicode编码
     */
    public static byte[] getUnicode(String str) {
        // Only the first UTF-16 unit is used, big-endian: "A" gives {0x00, 0x41}. A character
        // outside the BMP yields only its high surrogate, and an empty string throws.
        char unicode = str.toCharArray()[0];
        return new byte[]{(byte) (((unicode & 0xFF00) >> 8) & 0xFF), (byte) (unicode & 0xFF)};
    }

    /**
     * 获取字符串Unicode编码。
     *
     * @param str 要进行编码的字符串
     * @return 字符串的Unicode编码
     */
    public static int getUnicodeInt(String str) {
        // The same first UTF-16 unit as an int; removeVariableSelector calls this once per
        // character.
        char unicode = str.toCharArray()[0];
        return unicode;
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021 and initial value 0. It reads each byte most
     * significant bit first and applies no final XOR. For each input bit the register shifts left
     * and is XORed with the polynomial when the bit shifted out of position 15 differs from the
     * data bit. Only the low 16 bits are kept, so the result is 0 to 65535, and empty content
     * returns 0.
     */
    public static int crc(byte[] content) {
        int crc = 0x0000;         // initial value
        int polynomial = 0x1021;   // poly value
        for (byte b : content) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Writes value big-endian into data[offset] and data[offset + 1]; higher bits are dropped, so
     * 0x12345 writes 0x23 and then 0x45.
     */
    public static void setTwoBytesData(byte[] data, int value, int offset) {
        data[offset] = (byte) (((value & 0xFF00) >> 8) & 0xFF);
        data[offset + 1] = (byte) (value & 0xFF);
    }

    /**
     * Big-endian into three bytes: 0x0A0B0C writes 0x0A, 0x0B, 0x0C.
     */
    public static void setThreeBytesData(byte[] data, int value, int offset) {
        data[offset] = (byte) (((value & 0xFF0000) >> 16) & 0xFF);
        data[offset + 1] = (byte) (((value & 0xFF00) >> 8) & 0xFF);
        data[offset + 2] = (byte) ((value) & 0xFF);
    }

    /**
     * Big-endian into four bytes. The array must have room up to offset + 3, or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setFourBytesData(byte[] data, int value, int offset) {
        data[offset] = (byte) (((value & 0xFF000000) >> 24) & 0xFF);
        data[offset + 1] = (byte) (((value & 0xFF0000) >> 16) & 0xFF);
        data[offset + 2] = (byte) (((value & 0xFF00) >> 8) & 0xFF);
        data[offset + 3] = (byte) (value & 0xFF);
    }

    /**
     * Eight bytes, big-endian; each byte cast keeps the low 8 bits of the shifted long.
     */
    public static void setEightBytesData(byte[] data, long value, int offset) {
        data[offset] = (byte) (value >> 56);
        data[offset + 1] = (byte) (value >> 48);
        data[offset + 2] = (byte) (value >> 40);
        data[offset + 3] = (byte) (value >> 32);
        data[offset + 4] = (byte) (value >> 24);
        data[offset + 5] = (byte) (value >> 16);
        data[offset + 6] = (byte) (value >> 8);
        data[offset + 7] = (byte) value;
    }

    /**
     * Reads back the unsigned big-endian value written by setTwoBytesData, in the range 0 to
     * 65535.
     */
    public static int getTwoBytesData(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) |
                (data[offset + 1] & 0xFF);
    }

    public static int getThreeBytesData(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 16) |
                ((data[offset + 1] & 0xFF) << 8) |
                (data[offset + 2] & 0xFF);
    }

    /**
     * & binds tighter than |, so the last byte is masked before the OR. A first byte of 0x80 or
     * more gives a negative int.
     */
    public static int getFourBytesData(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) |
                ((data[offset + 1] & 0xFF) << 16) |
                ((data[offset + 2] & 0xFF) << 8) |
                data[offset + 3] & 0xFF;
    }

    /**
     * The 0xFFL masks make each byte a long before shifting, so shifts of 32 and above do not wrap
     * the way they would on an int.
     */
    public static long getEightBytesData(byte[] data, int offset) {
        return ((data[offset] & 0xFFL) << 56) |
                ((data[offset + 1] & 0xFFL) << 48) |
                ((data[offset + 2] & 0xFFL) << 40) |
                ((data[offset + 3] & 0xFFL) << 32) |
                ((data[offset + 4] & 0xFFL) << 24) |
                ((data[offset + 5] & 0xFFL) << 16) |
                ((data[offset + 6] & 0xFFL) << 8) |
                data[offset + 7] & 0xFFL;
    }

    /**
     * Blocks the calling thread. An interrupt is printed and swallowed, and because Thread.sleep
     * clears the interrupt flag when it throws, the caller cannot see that an interrupt happened.
     */
    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到百分比。
     *
     * @param sendSize  发送的数据大小。
     * @param totalSize 总共的数据大小。
     * @param interval  超过极限值后，再增加一页数据的百分比。
     * @param base      基准线。当前百分比超过极限值后，（当前百分比-基准线）再加上interval。
     * @return 当前百分比。
     */
    public static int getPercent(int sendSize, int totalSize, int interval, int base) {
        // If percent has moved at least interval past base, the result is base + interval, or 100
        // when percent is exactly 100; otherwise the result is interval itself. Example: sendSize
        // 150, totalSize 200, interval 10, base 60 gives percent 75, the gap 15 is at least 10,
        // and 70 is returned. With base 70 the gap is 5 and 10 is returned. A totalSize of 0
        // throws ArithmeticException.
        long percent = sendSize * 100 / totalSize;
        return percent - base >= interval ? (percent == 100L ? 100 : base + interval) : interval;
    }

    public static int[] getColor(String string, int[] rawColors) {
        // Uses 0xffffff as the default color.
        return getColor(string, rawColors, 0xffffff);
    }

    public static int[] getColor(String string, int[] rawColors, int defaultColor) {
        // A null or empty string gives an empty array.
        if (TextUtils.isEmpty(string)) {
            return new int[0];
        }
        // One color per character: rawColors entries are used in order, missing positions get
        // defaultColor, and extra entries are ignored. For "abc" with {R}, the result is {R, d,
        // d}.
        int length = string.length();
        int[] colors = new int[length];
        if (rawColors == null) {
            Arrays.fill(colors, defaultColor);
        }
        // 不足空位填默认颜色。
        else {
            for (int i = 0; i < length; i++) {
                colors[i] = (i < rawColors.length) ? rawColors[i] : defaultColor;
            }
        }
        return colors;
    }

    public static Object readField(Object o, String key) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException. setAccessible lets private fields be read.
        Field field = o.getClass().getDeclaredField(key);
        field.setAccessible(true);
        return field.get(o);
    }

    public static byte[] readBin(Context ctx){
        // Reads one fixed asset into memory. The buffer is sized from available() and filled with
        // one read(); any exception returns null.
        try (InputStream is = ctx.getAssets().open("db_update_GDF-C2302_xxxx_V1.0_210425a.bin")) {
            //得到数据的大小
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte bitToByte(String byteString) {
        // null, or any length other than 4 or 8, returns 0.
        if (byteString == null) return 0;
        int length = byteString.length();
        if (length != 4 && length != 8) return 0;
        // An 8-character string starting with '1' is a negative byte, so 256 is subtracted:
        // "11111111" gives 255 - 256 = -1, and "10000000" gives -128. A 4-character string gives 0
        // to 15.
        return (byte) (length == 8 ? (byteString.charAt(0) == '0') ? Integer.parseInt(byteString, 2) : Integer.parseInt(byteString, 2) - 256 : Integer.parseInt(byteString, 2));
    }

    public static String byteToBit(byte b) {
        // Always 8 characters, most significant bit first: (byte) -127 gives "10000001". The
        // leading "" forces string concatenation instead of numeric addition of the byte terms.
        return "" + (byte) ((b >> 7) & 0x1) +
                (byte) ((b >> 6) & 0x1) +
                (byte) ((b >> 5) & 0x1) +
                (byte) ((b >> 4) & 0x1) +
                (byte) ((b >> 3) & 0x1) +
                (byte) ((b >> 2) & 0x1) +
                (byte) ((b >> 1) & 0x1) +
                (byte) ((b >> 0) & 0x1);
    }

    public static int[] byteToBit2(byte b) {
        // The same bits as an int array of 0s and 1s, where index 0 is bit 7.
        String byteToBit = byteToBit(b);
        int[] us = new int[byteToBit.length()];
        for (int i = 0; i < byteToBit.length(); i++) {
            us[i] = Integer.parseInt(String.valueOf(byteToBit.charAt(i)));
        }
        return us;
    }

    /**
     * Returns 1 for landscape and 0 for anything else, including an undefined orientation.
     */
    public static int isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 1;
        }
        return 0;
    }

    public static int getScreenWidth() {
        // getRealSize measures the whole display including system bars, while the Context
        // overloads below read DisplayMetrics instead. The display comes from the application
        // instance.
        Display display = ((WindowManager) LEDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    public static int getScreenHeight() {
        Display display = ((WindowManager) LEDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // When no WindowManager is returned, the metrics keep their default zero sizes and 0 is
        // returned.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {

        Class<?> c;
        Object obj;
        Field field;
        int x, statusBarHeight = 75;
        try {
            // Reads the framework's private status_bar_height dimen id by reflection. If any step
            // fails, the fallback of 75 pixels is returned.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 进入应用沉浸模式，隐藏虚拟按键。
     */
    public static void fullScreen(Activity activity) {
        // setFlags and addFlags both set FLAG_FULLSCREEN. The two layout flags let the window
        // extend under the system bars, and IMMERSIVE_STICKY keeps the bars hidden, showing them
        // only briefly after a swipe.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 退出全屏模式。
     */
    public static void notFullScreen(Activity activity) {
        // Clears the fullscreen flag and replaces all system UI flags with dark status bar icons
        // plus a layout still drawn behind the status bar. The layout flags added by fullScreen
        // are not cleared here.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 检测当前屏幕是否存在虚拟键。
     */
    public static boolean checkDeviceHasNavigationBar() {
        // Starts from the framework boolean config_showNavigationBar; an id of 0 means the
        // resource was not found and leaves the result false.
        Resources rs = LEDApplication.getContext().getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
    	if(id > 0) {
            hasNavigationBar = rs.getBoolean(id);
		}
        // A system property value of "1" or "0" replaces the resource value, and "0" counts as
        // having a bar.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // If reflection on the hidden SystemProperties class fails, the exception is ignored
            // and the resource value is kept.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
		return hasNavigationBar;
    }

    public static void webSetting(WebView webView) {
        webView.setBackgroundColor(ContextCompat.getColor(LEDApplication.getContext(),R.color.white));
        WebSettings webSetting = webView.getSettings();
        // Compatibility mode lets an https page load some http subresources, following WebView's
        // own rules for that mode.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // JavaScript is on and may open windows. Because setSupportMultipleWindows(true) is set
        // below, new windows open only if the host's WebChromeClient handles onCreateWindow.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setSupportMultipleWindows(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDomStorageEnabled(true);// 开启 DOM storage 功能
        webSetting.setAppCacheEnabled(true);// 开启 Application Caches 功能
        // Built-in zoom is on while the on-screen zoom buttons stay hidden, so only pinch zoom is
        // offered.
        webSetting.setBuiltInZoomControls(true);//支持缩放
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowContentAccess(true);
        // Local file access is allowed, but pages loaded from file URLs may not read other files
        // or cross-origin content.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        // Media may start playing without a user gesture.
        webSetting.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * 清除缓存。
     */
    public static void clearCache() {
        // Uses the application context from LEDApplication.
        clearCache(LEDApplication.getContext());
    }

    /**
     * 清除缓存。
     */
    public static void clearCache(Context context) {
        // Removes all cookies asynchronously and does not wait for a callback.
        CookieManager.getInstance().removeAllCookies(null);
        // A WebView must be created on the main thread, so creation is posted to the main looper.
        // clearCache(true) also removes disk files, and this runs after the method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context);
                webView.clearCache(true);
                webView.clearFormData();
            }
        });
        // app_webview is taken as a folder next to the cache dir, inside the app's data directory.
        File file = new File(context.getCacheDir().getParent() + "/app_webview");
        // Passing the current time as the cutoff means every file last modified before now is
        // deleted.
        clearCacheFolder(file, System.currentTimeMillis());
    }

    /**
     * Depth first: recursion empties a directory before the directory itself is tried, since
     * File.delete removes only empty directories. Successful deletions, including directories, are
     * counted. A null listing throws inside the try; the exception is printed and the count so far
     * is returned. numDays is compared with lastModified(), so it is a millisecond timestamp.
     */
    private static int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                for (File child : files) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Returns the versionName of the app's own package, or "" on any exception.
     */
    public static String getVersionName(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideSoftKeyboard(Context context, View ...views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each view's window token is passed to hide the soft keyboard; all views are handled with
        // the same InputMethodManager.
        for (View view : views) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setLanAtr(String language) {
        // All preference helpers below use the private file "setting_share". commit() writes
        // synchronously on the calling thread before it returns.
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putString("language", language);
        editor.commit();
    }

    public static String getLanAtr() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Returns "" when no language has been saved.
        return settingShare.getString("language", "");
    }

    public static void setTheme(int resourceId) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putInt("theme", resourceId);
        editor.commit();
    }

    public static int getTheme() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Defaults to the second entry of Constants.THEMES.
        return settingShare.getInt("theme", Constants.THEMES[1]);
    }

    /**
     * 保存定位权限状态。
     */
    public static void setLocationPermission(String locationPermission) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putString("get_location_permission", locationPermission);
        editor.commit();
    }

    /**
     * 获取定位权限状态。
     */
    public static String getLocationPermission() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Returns "" when nothing is stored; the stored string is whatever the caller passed in.
        return settingShare.getString("get_location_permission", "");
    }
    /**
     * 保存第二次获取定位权限的状态。
     */
    public static void setLocationPermission2(String locationPermission) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putString("get_location_permission2", locationPermission);
        editor.commit();
    }

    /**
     * 获取第二次获取定位权限的状态。
     */
    public static String getLocationPermission2() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Kept under its own key "get_location_permission2", separate from the first permission
        // state.
        return settingShare.getString("get_location_permission2", "");
    }
    /**
     * 是否同意了《隐私政策》。
     */
    public static void setAgreePrivacyPolicy(boolean agree) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putBoolean("agree_privacy_policy", agree);
        editor.commit();
    }

    /**
     * 是否已经同意了《隐私政策》。
     */
    public static boolean isAgreePrivacyPolicy() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Defaults to false, so the policy counts as not agreed until setAgreePrivacyPolicy(true)
        // has been committed.
        return settingShare.getBoolean("agree_privacy_policy", false);
    }

    /**
     * 设置当前字库。
     */
    public static void setFont(String fontKey) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        editor.putString("font", fontKey);
        editor.commit();
    }

    /**
     * 获取当前字库。
     */
    public static String getFont() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        // Defaults to "no" when no font has been chosen.
        return settingShare.getString("font", "no");
    }

    public static void setLastFont(Device device, int size) {
        // 获取上次创建文字作品时保存的字体型号。
        Map lastFont = getLastFontMap();
        // The key must be built exactly as in getLastFont, or the saved size will not be found.
        // The whole map is read, one entry changed, and the map written back.
        String key = device.getRow() + "_" + device.getRow();
        lastFont.put(key, size);
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        // The whole map is serialized back as one JSON string under "lastFont".
        editor.putString("lastFont", toJSONString(lastFont));
        editor.commit();
    }

    public static int getLastFont(Device device) {
        Map lastFontMap = getLastFontMap();
        String key = device.getRow() + "_" + device.getRow();
        Object lastFont = lastFontMap.get(key);
        // A missing key returns 0. The value is parsed from its text form, so a stored JSON number
        // 24 reads back as 24.
        return (lastFont == null) ? 0 : Integer.parseInt(lastFont.toString());
    }

    public static Map getLastFontMap() {
        // 获取上次创建文字作品时保存的字体型号。
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        String jsonString = settingShare.getString("lastFont", "");
        // If nothing is stored or parsing yields null, a new empty HashMap is returned, so callers
        // can put entries without a null check.
        Map map = parseJsonToObj(jsonString, Map.class);
        return (map == null) ? new HashMap<String, Object>(): map;
    }

    public static void setFirmwareVersion(List<String> version) {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingShare.edit();
        // The list is stored as a JSON array string.
        editor.putString("firmwareVersions", toJSONString(version));
        editor.commit();
    }

    /**
     * 获取固件版本。
     */
    public static List<String> getFirmwareVersion() {
        SharedPreferences settingShare = LEDApplication.getInstance().getSharedPreferences("setting_share", Context.MODE_PRIVATE);
        String jsonString = settingShare.getString("firmwareVersions", "");
        // Blank storage gives a new empty list instead of null.
        if (isEmptyString(jsonString)) {
            return new ArrayList<>();
        }
        return parseJsonToList(jsonString, String.class);
    }

    /**
     * 判断是否打开蓝牙。
     */
    public static boolean enableBluetooth(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth hardware, and isEnabled
        // would then throw.
        return adapter.isEnabled();
    }

    /**
     * 是否连接蓝牙。
     */
    public static boolean isBluetoothConnected() {
        // 蓝牙连接状态。
        boolean connected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // 连接状态常量：0 -> 未连接；1 -> 连接中；2 -> 已连接；3 -> 断开中。
            int connectionState = callMethod(BluetoothAdapter.class, "getConnectionState", null, adapter, null);
            connected = (connectionState == 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * 是否连接设备。
     * @param bluetoothDevice 设备。
     */
    public static boolean isDeviceConnected(BluetoothDevice bluetoothDevice){
        try {
            // isConnected is called by reflection and its Boolean result is unboxed; any exception
            // returns false.
            return callMethod(BluetoothDevice.class,"isConnected",null, bluetoothDevice, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 配对蓝牙设备。
     * @param bluetoothDevice 设备
     * @return 设备是否已配对。
     */
    public static boolean createBond(BluetoothDevice bluetoothDevice) {
        try {
            // Returns whatever the platform's createBond reports; exceptions are printed and give
            // false.
            return callMethod(BluetoothDevice.class, "createBond", null, bluetoothDevice, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 忘记蓝牙设备。
     * @param mac 蓝牙设备。
     * @return  方法执行结果。
     */
    public static boolean removeBond(BluetoothDevice mac) {
        try {
            // removeBond is called by reflection on the given device; failures give false.
            return callMethod(BluetoothDevice.class, "removeBond", null, mac,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过Mac地址获取BluetoothDevice。
     * @param mac mac地址
     * @return  BluetoothDevice
     */
    public static BluetoothDevice getRemoteDevice(String mac) {
        // A malformed MAC string makes getRemoteDevice throw IllegalArgumentException.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * 获取蓝牙配对的设备。
     *
     * @return 配对设备列表。
     */
    public static Set<BluetoothDevice> getBonedDevices() {
        // Only bonded (paired) devices are returned, not devices found by scanning.
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    }


    /**
     * 得到蓝牙设备小分类。
     * @param device 蓝牙设备。
     * @return 设备小分类。
     */
    public static int getDeviceMinorType(BluetoothDevice device) {
        // getDeviceClass returns the major and minor class bits together.
        return device.getBluetoothClass().getDeviceClass();
    }

    /**
     * 获取已经连接的LED电子灯牌。否则返回null。
     */
    public static BluetoothDevice getConnectedLED() {
        // 判断蓝牙是否打开。
        if (!enableBluetooth()) {
            // The checks run in order: adapter on, a profile connected, then a walk over paired
            // devices; the first failing check returns null.
            return null;
        }
        // 判断蓝牙是否连接。
        if (!isBluetoothConnected()) {
            return null;
        }
        // 获取配对的设备。
        Set<BluetoothDevice> devices = getBonedDevices();
        // 没有配对的设备。
        if (devices == null || devices.size() == 0) {
            return null;
        }
        // 遍历设备列表，找到连接的电子灯牌。
        for (BluetoothDevice device : devices) {
            // Returns the first paired device that reports itself connected and whose name
            // contains "led"; when several qualify, the set's iteration order decides which one.
            if (isDeviceConnected(device)
                    && isCorrectName(device)
                    && (getDeviceMinorType(device) & 0x500) >= 0) {
                return device;
            }
        }
        return null;
    }

    /**
     * 判断其名字包含“led”（不区分大小写）说明是目标设备。
     */
    public static boolean isCorrectName(BluetoothDevice bluetoothDevice) {
        // Case-insensitive substring test, so "SPOT-LED" and "Ledbar" both match. A device with no
        // name makes getName() return null, and this throws.
        return bluetoothDevice.getName().toLowerCase().contains("led");
    }

    /**
     * 通过反射调用类的方法。
     * @param clazz       类。
     * @param method      方法名。
     * @param paramType   参数类型。
     * @param object      对象。
     * @param params 参数值。
     * @return 执行方法的返回值
     */
    public static <T> T callMethod(Class clazz, String method, Class[] paramType, Object object, Object[] params) throws Exception {
        // getMethod finds only public methods, inherited ones included; a null paramType means a
        // method with no arguments. The result is cast to T without a check, so a type mismatch
        // shows up as a ClassCastException at the caller's assignment, and primitive results
        // arrive boxed.
        Method m = clazz.getMethod(method, paramType);
        m.setAccessible(true);
        return (T) m.invoke(object, params);
    }

    public static void startWebViewActivity(Context context, String data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The "data" extra carries the string for WebViewActivity. A non-activity context would
        // need FLAG_ACTIVITY_NEW_TASK, and that flag is not set here.
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    public static void setBoldText(TextView title) {
        // Sets both a bold typeface and fake bold on the paint, so the text looks bold even when
        // the font has no bold face.
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        title.setTypeface(typeface);
        title.getPaint().setFakeBoldText(true);
    }

    public static int getTextWidth(Context context, String text) {
        // Measures with a throwaway TextView's default paint, so the styling of the real view is
        // ignored; the width is truncated to int.
        TextView tv = new TextView(context);
        tv.setText(text);
        return (int) tv.getPaint().measureText(text);
    }

    public static boolean isLEDAvailable() {
        // True only when the LED service exists and reports the LED as available.
        return (ApplicationContext.getInstance().getLedService() != null && ApplicationContext.getInstance().getLedService().isLEDAvailable());
    }

    public static boolean isLEDAvailable(Context context) {
        if (!Utils.isLEDAvailable()) {
            ToastUtil.show(context.getString(R.string.bluetooth_not_connected));
            return false;
        }
        return true;
    }

    public static boolean isMatch(Context context, Device device) {
        if (!isMatch(device)) {
            ToastUtil.show(context.getString(R.string.unsupported_device));
            return false;
        }
        return true;
    }

    public static boolean isMatch(Device device) {
        // A match needs both an LED object and a current device, and equal row and column counts;
        // no other device property is compared.
        LED led = ApplicationContext.getInstance().getLed();
        Device currentDevice = ApplicationContext.getInstance().getDevice();
        return (led != null
                && currentDevice != null
                && (device.getCol() == currentDevice.getCol()
                && device.getRow() == currentDevice.getRow()));
    }

    public static boolean checkDevice(Context context, Device device) {
        // Connection is checked before size, so when the LED is not connected only the Bluetooth
        // toast appears.
        if (!isLEDAvailable(context)) {
            return false;
        }
        if (!isMatch(context, device)) {
            return false;
        }
        return true;
    }

    public static boolean checkDevice(Device device) {
        if (!Utils.isLEDAvailable()) {
            return false;
        }
        if (!Utils.isMatch(device)) {
            return false;
        }
        return true;
    }

    public static boolean checkFramesCharacters(Context context, Works works) {
        // Frames are checked before characters, so at most one toast appears.
        if (!checkFrames(context, works)) {
            return false;
        }
        if (!checkCharacters(context, works)) {
            return false;
        }
        return true;
    }

    public static boolean checkFramesCharacters(Works works) {
        if (!checkFrames(works)) {
            return false;
        }
        if (!checkCharacters(works)) {
            return false;
        }
        return true;
    }

    public static boolean checkFrames(Context context, Works works) {
        if (!checkFrames(works)) {
            ToastUtil.show(context.getString(R.string.the_maximum_frame_count_does_not_match_the_work));
            return false;
        }
        return true;
    }

    public static boolean checkCharacters(Context context, Works works) {
        if (!checkCharacters(works)) {
            ToastUtil.show(context.getString(R.string.the_maximum_word_count_does_not_match_the_work));
            return false;
        }
        return true;
    }

    public static boolean checkFrames(Works works) {
        Device workDevice = works.getDevice();
        Device currentDevice = ApplicationContext.getInstance().getDevice();
        // Passes when the current device can hold every frame of this work, or when its frame
        // limit is at least that of the device the work was made for. Example: with a current
        // limit of 20, a 25-frame work from a device limited to 16 passes on the second test. A
        // null current device throws.
        return currentDevice.getMaxNumberOfFrames() >= works.getItems().length
                || currentDevice.getMaxNumberOfFrames() >= workDevice.getMaxNumberOfFrames();
    }

    public static boolean checkCharacters(Works works) {
        // A work with a blank name passes; otherwise the same two-part test is applied to name
        // length and character limits.
        if (isEmptyString(works.getName())) {
            return true;
        }
        Device workDevice = works.getDevice();
        Device currentDevice = ApplicationContext.getInstance().getDevice();
        return currentDevice.getMaxNumberOfCharacters() >= works.getName().length()
                || currentDevice.getMaxNumberOfCharacters() >= workDevice.getMaxNumberOfCharacters();
    }

    public static Device getDevice(Works works) {
        // When connected, the live device is returned; otherwise the work's own device, or the
        // current device when works is null.
        if (Utils.isLEDAvailable()) {
            return ApplicationContext.getInstance().getDevice();
        }
        return (works != null) ? works.getDevice() : ApplicationContext.getInstance().getDevice();
    }

    public static Device getDefaultDevice() {
        // Fallback description: 16 rows by 32 columns, 20 frames, 80 characters, flagged as
        // default.
        Device device = new Device();
        device.setRow(16);
        device.setCol(32);
        device.setMaxNumberOfFrames(20);
        device.setMaxNumberOfCharacters(80);
        device.setDefault(true);
        return device;
    }

    public static int getMaxFramesOfAnimation() {
        Device currentDevice = ApplicationContext.getInstance().getDevice();
        // Returns 20 when there is no device or the device reports 0 frames.
        if (currentDevice == null) {
            return 20;
        }
        int maxNumberOfFrames = currentDevice.getMaxNumberOfFrames();
        return maxNumberOfFrames == 0 ? 20 : maxNumberOfFrames ;
    }

    /**
     * 显示加载框。
     */
    public static LoadingDialog showLoadingDialog(Context context) {
        // The dialog has no message and cannot be cancelled by back or outside touches, so the
        // caller must keep the returned dialog and dismiss it.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context)
                .setShowMessage(false)
                .setCancelable(false)
                .setCancelOutside(false);
        LoadingDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void hideLoadingDialog(LoadingDialog dialog) {
        if (dialog == null) {
            return;
        }
        // Waits 200 ms on the calling thread before dismissing, which blocks the UI when called on
        // the main thread.
        Utils.sleep(200);
        dialog.dismiss();
    }

    public static void dismiss(Dialog dialog) {
        // Only a dialog that is showing is dismissed, so repeated calls do nothing more.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }



    /**
     * 相邻两个值取平均，数据长度减半。
     */
    public static byte[] merge(byte[] bytes) {
        // Input length is expected to be even, since each step reads bytes[i + 1]; an odd trailing
        // byte makes that read throw. Bytes are averaged as signed values: 10 and 20 give 15, -10
        // and 20 give 5.
        byte[] temp = new byte[bytes.length / 2];
        int index = 0;
        for (int i = 0; i < bytes.length; i += 2) {
            temp[index] = (byte) ((bytes[i] + bytes[i + 1]) / 2 & 0xFF);
            index++;
        }

        return temp;
    }

    /**
     * Treats the input as (real, imaginary) pairs. Each magnitude comes from hypot and is
     * truncated to an int and then a byte; byte inputs keep magnitudes at or below about 181, so
     * the byte read back unsigned holds the full value. Only the first 16 magnitudes are returned,
     * so the input needs at least 32 bytes. Example: the pair (3, 4) gives 5.
     */
    public static byte[] getFFTData(byte[] fft){
        byte[] temp = new byte[fft.length / 2];
        for (int i = 0,j=0; i < fft.length; i+=2,j++) {
            // 依次取出幅值，去掉小数点。
            float y = (float) Math.hypot(fft[i],fft[i+1]);
            // 依次取出相角。
            double phase = Math.atan2(fft[i+1], fft[i]);
            // 256 * 2 -> 256
            temp[j] = (byte) ((int)y & 0xFF);
        }
        byte[] temp2 = new byte[16];
        System.arraycopy(temp, 0, temp2, 0, temp2.length);
        return temp2;
    }

    /**
     * 柱形图。
     */
    public static byte[] getHistogramData(byte[] bytes) {
        // Produces 16 bar heights: each magnitude is read unsigned and divided by 6, then capped
        // at the device's row count. 120 gives 20, which a 16-row device caps at 16; 60 gives 10.
        // A current device is required.
        byte[] data = getFFTData(bytes);

        int row = ApplicationContext.getInstance().getDevice().getRow();

        for (int i = 0; i < data.length; i++) {
            // 频率幅度值缩小为原来的1/6。
            int height = (data[i] & 0xFF) / 6;

            if (height <= row) {
                data[i] = (byte) (height & 0xFF);
            }
            else {
                data[i] = (byte) (row & 0xFF);
            }
        }
        return data;
    }

    public static String getOssHost() {
        // Reads the value that initConfigs stored under "OSS_HOST"; avatar paths are appended to
        // it directly.
        return ApplicationContext.getInstance().getConfig("OSS_HOST");
    }

    public static void showAvatar(Context context, ImageView avatarIv, User user) {
        // Uses a remote URL string when there is a user with a non-blank avatar, otherwise the app
        // logo resource; Glide accepts both.
        Object var = (user != null) && !isEmptyString(user.getAvatar()) ?
                getOssHost() + user.getAvatar() : R.mipmap.app_logo;
        showCircularPicture(context, var ,avatarIv);
    }

    public static void showCircularPicture(Context context, Object var, ImageView imageView) {
        // The error request shows the logo, also cropped to a circle, when the main load fails.
        RequestBuilder<Drawable> error = Glide.with(context)
                .load(R.mipmap.app_logo)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()));
        Glide.with(context)
                .load(var)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(error)
                .into(imageView);
    }

    /**
     * 打开相册。
     */
    public static void openPic(Activity activity, int requestCode) {
        // ACTION_PICK over external images; the result returns to the activity's onActivityResult
        // with requestCode.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册。
     */
    public static Intent openAlbum() {
        // ACTION_GET_CONTENT lets the system offer any image source; the Intent is returned so the
        // caller can launch it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 打开相册。
     */
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(openAlbum(), requestCode);
    }

    /**
     * 获取拍照保存图片的Uri。
     */
    public static Uri getPhotoUri(Context ctx) {
        // Without any camera, null is returned and nothing is created.
        boolean hasCamera = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!hasCamera) {
            //不存在相机直接返回
            return null;
        }
        // On API 29 and up, createImageUri inserts an empty MediaStore row for the camera app to
        // write into; below 29 a file path under the app's external pictures directory is used.
        if (Build.VERSION.SDK_INT >= 29) {
            //29 及以上，直接返回一个 Uri
            return createImageUri(ctx);
        }

        //29 以下，需要通过 FileProvider 来获取 Uri
        File file = createImageFile(ctx);
        if (file == null) {
            return null;
        }
        return Build.VERSION.SDK_INT >= 24 ?
                FileProvider.getUriForFile(ctx, "com.raltanor.spotled.provider", file)
                : Uri.fromFile(file);
    }

    public static Uri openCamera(Context ctx, Activity activity) {
        Uri uri;
        // When no Uri can be made, no camera is launched and null is returned.
        if ((uri = getPhotoUri(ctx)) == null) {
            return null;
        }
        //启动相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write access to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 1. The photo is written to uri, so the caller keeps the returned Uri to
        // read the result.
        activity.startActivityForResult(intent, 1);
        return uri;
    }

    public static Uri createImageUri(Context ctx) {
        // With mounted external storage the row goes into the external images collection;
        // otherwise it goes into the internal one.
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return ctx.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    public static File createImageFile(Context ctx) {
        //生成唯一的图片名称
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        //获取存储路径
        File storageDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the pictures directory when it is missing; the result of mkdir is not checked.
        if (!storageDir.exists()) {
            //创建文件夹
            storageDir.mkdir();
        }

        //生成图片文件
        File imageFile = new File(storageDir, timeStamp);
        // The file itself is not created, only its path. The location must report the "mounted"
        // state, or null is returned. The name is a timestamp to the second with no extension, so
        // two calls in the same second give the same path.
        if (!"mounted".equals(EnvironmentCompat.getStorageState(imageFile))) {
            return null;
        }
        return imageFile;
    }

    /**
     * 根据音频数据计算音量大小
     */
    public static int calculateVolume(byte[] intArray, int bitSampleType) {
        // 8-bit samples are read unsigned, 0 to 255. 16-bit samples are little-endian signed
        // pairs. Any other bitSampleType leaves target null and returns 0.
        int[] target = null;
        if (bitSampleType == 8) {
            target = new int[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                target[i] = intArray[i] & 0xff;
            }
        }
        else if (bitSampleType == 16) {
            target = new int[intArray.length / 2];
            for (int i = 0; i < target.length; i++) {
                // Both bytes are made unsigned and combined, then the short cast restores the
                // sign: bytes 0x00, 0x80 give -32768.
                int low = intArray[i * 2], high = intArray[i * 2 + 1];
                if (low < 0) low += 256;
                if (high < 0) high += 256;
                target[i] = (short) ((short) low + (short) (high << 8));
            }
        }

        if (null == target || target.length == 0) {
            return 0;
        }
        // Mean of squares minus square of the mean is the variance, so a constant offset, such as
        // 8-bit silence at 128, adds nothing.
        float square = 0;
        for (int i = 0; i < target.length; i++) {
            square += target[i] * target[i];
        }
        float mean = square / target.length;
        float sum = 0;
        for (int i = 0; i < target.length; i++) {
            sum += target[i];
        }
        float ave = sum / target.length;
        float v = mean - ave * ave;
        // The standard deviation is scaled by 10·√2 and divided by full scale (127 for 8-bit,
        // 32767 for 16-bit), then 10·log10(x + 1) is clamped to 0..10. Example: 16-bit audio with
        // a standard deviation of 3277 gives 3277 × 14.14 / 32767 ≈ 1.41, log10(2.41) × 10 ≈ 3.8,
        // so the result is 3.
        double db = Math.log10(Math.sqrt(v) * 10 * Math.sqrt(2) / ((int) (Math.pow(2.0D, (bitSampleType - 1)) - 1)) + 1) * 10;
        int volume = (int) db;
        return volume < 0 ? 0 : Math.min(volume, 10);
    }

    /**
     * 判断GPS或网络（Wi-Fi）是否开启
     */
    public static boolean isOPen(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled is enough.
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * 判断GPS或网络（Wi-Fi）是否开启
     */
    public static boolean isOPenGPS(Context context) {
        // Shows a toast asking the user to turn on location when neither provider is enabled.
        if (isOPen(context)) {
            return true;
        } else {
            ToastUtil.show(context.getString(R.string.please_open_the_location_information));
            return false;
        }
    }

    /**
     * 获取当前设备参数。
     */
    public static String getDeviceParams() {
        Device device = ApplicationContext.getInstance().getDevice();
        // Returns JSON with the current device's "col" and "row" and whether the LED is available;
        // the current device must not be null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("col" ,device.getCol());
        jsonObject.put("row" ,device.getRow());
        jsonObject.put("connect" ,Utils.isLEDAvailable());
        return jsonObject.toJSONString();
    }

    /**
     * 获取新的GIF动画对象。
     */
    public static GifDrawable newGifDrawable(Context context, int resId) {
        try {
            // Returns null on IOException, so callers must check the result.
            return new GifDrawable(context.getResources(), resId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setPlayLayoutParams(ImageView imageView) {
        // The cast needs the parent's layout params to be MarginLayoutParams; the right and end
        // margins become 40 pixels, not dp.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 40, 0);
        layoutParams.setMarginEnd(40);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * 不足n位后面补0。
     */
    public static String numberAfterFillZero(String str, int n) {
        // Pads on the right: ("12", 4) gives "1200"; strings already n long or longer are returned
        // unchanged.
        StringBuilder source = new StringBuilder(str);
        if (source.length() >= n) {
            return source.toString();
        }
        while (source.length() < n) {
            source.append("0");
        }
        return source.toString();
    }

    /**
     * 屏蔽EditText的复制粘贴功能
     */
    public static void disableCopyAndPaste(final EditText editText) {
        // A null EditText is ignored.
        if (editText == null) {
            return;
        }
        try {
            // 长按选取文本
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // The long-click listener consumes the event by returning true, and
            // setLongClickable(false) keeps a long press from starting selection.
            editText.setLongClickable(false);

            // On each ACTION_DOWN the editor's insertion and selection controllers are switched
            // off again by reflection before the touch is handled. Returning false lets normal
            // touch handling, such as focus and cursor placement, go on.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setInsertionDisabled(editText);
                    }
                    return false;
                }
            });
            /**
             * 去除选择、剪切、复制、替换功能
             */
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false from onCreateActionMode cancels the action mode, so no cut,
                    // copy or paste toolbar appears for a selection.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches the hidden TextView.mEditor field and two android.widget.Editor fields. When the
     * platform lacks them, the exception is printed and the EditText is left as it was.
     */
    private static void setInsertionDisabled(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);

            Field mSelectionControllerEnabled = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabled.setAccessible(true);
            mSelectionControllerEnabled.set(editorObject, false);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Prints the text of the first child of each <string> element under the root and skips
     * elements without a child. The stream is closed after the loop.
     */
    public static void readXmlByDOM(InputStream is) {
        //1.获取到DocumentBuilderFactory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //2.获取到DocumentBuild
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            //3.获取到Document对象
            Document document = builder.parse(is);
            //4.获取根值
            org.w3c.dom.Element rootElement = document.getDocumentElement();
            //5.获取到string属性
            NodeList string = rootElement.getElementsByTagName("string");
            //6.遍历
            for (int i = 0; i < string.getLength(); i++) {
                org.w3c.dom.Element stringElement = (org.w3c.dom.Element) string.item(i);
                Node node = stringElement.getFirstChild();
                if (node == null) {
                    continue;
                }
                String content = node.getNodeValue();
                System.out.println(content);
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取字符的点阵数据。
     *
     * @param row       点阵矩阵的行数。
     * @param column    点阵矩阵的列数。
     * @param font      字体名/字体文件路径。
     * @param worksName 字符串。
     * @param align     为1时转为垂直方向。
     * @return  按位压缩后的点阵数据。
     */
    public static byte[] getUnicodeData(int row, int column, String font, String worksName, Integer align) {
        try {
            // getFontData returns one value per pixel, nonzero meaning lit, for the first
            // character of worksName.
            byte[] buffer = getFontData(row, column, font, worksName), unicodeData;
            // 初始化矩阵数据为null时用0填充。
            if (buffer == null) {
                return new byte[row * column / 8];
            }
            else {
                // Normalizes each pixel to 0 or 1. When buffer is shorter than row*column, as with
                // the worksName.length() placeholder, the remaining pixels stay 0.
                byte[] data = new byte[row * column];
                for (int i = 0; i < buffer.length; i++) {
                    // 为0的像素置0，其余像素置1。
                    data[i] = (byte) (((buffer[i] & 0xFF) == 0x00) ? 0 : 1);
                }
                // align 1 turns rows into columns with horizontalToVertical before packing, which
                // changes the order in which bits are emitted.
                if (align != null && align == 1) {
                    data = Utils.horizontalToVertical(data, row, column);
                }
                // Packs 8 pixels per byte, first pixel in the most significant bit: pixels
                // 1,1,0,0,0,0,0,0 become "11000000", which is 192 and stores as (byte) -64.
                // row*column is expected to be a multiple of 8; a group is flushed once 8 digits
                // have built up.
                unicodeData = new byte[row * column / 8];
                StringBuilder sb = new StringBuilder();
                List<String> strings = new ArrayList<>();
                // 按位填充
                for (byte b : data) {
                    if (sb.length() == 8) {
                        strings.add(sb.toString());
                        sb.delete(0, sb.length());
                    }
                    sb.append(b);
                }
                // The last group is still in sb after the loop and is added here.
                if (sb.length() != 0) {
                    strings.add(sb.toString());
                }
                for (int i = 0; i < strings.size(); i++) {
                    int result = Integer.parseInt(strings.get(i), 2);
                    unicodeData[i] = (byte) (result & 0xFF);
                }
            }
            return unicodeData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception returns an all-zero array of the same size, so the caller still gets
        // row*column/8 bytes.
        return new byte[row * column / 8];
    }

    /**
     * 根据所给的矩阵大小和字符获取字库的字模数据。
     *
     * @param row       当前设备的行。
     * @param column    当前设备的列。
     * @param font      字体名/字体文件路径。
     * @param worksName 字符串。
     * @return 对应字符的字模数据。
     */
    public static byte[] getFontData(int row, int column, String font, String worksName) {
        // Missing or empty font data returns zeros of length worksName.length(), which
        // getUnicodeData renders as a blank glyph.
        byte[] data = getFontFileData(font);
        if (data == null || data.length == 0) {
            return new byte[worksName.length()];
        }
        return getFontData(row, column, worksName, data);
    }

    public static byte[] getFontFileData(String font) {
        if (isEmptyString(font)) {
            return null;
        }
        Context context = LEDApplication.getContext();
        // A font value containing "fonts" is taken as a file name and resolved through
        // FileUtil.getFontFilePath; anything else is opened as an asset name.
        boolean isAsset = !font.contains("fonts");
        if (!isAsset) {
            font = FileUtil.getFontFilePath(context, font);
        }
        try (InputStream dataInputStream = (isAsset) ? context.getAssets().open(font) : new FileInputStream(font)){
            //得到数据的大小
            int length = dataInputStream.available();
            // The buffer is sized from available() and filled with one read(); an IOException
            // returns null.
            byte[] buffer = new byte[length];
            dataInputStream.read(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getFontData(int row, int column, String worksName, byte[] data) {
        // The font data is a flat table of glyphs indexed by UTF-16 code, each row*column/8 bytes
        // long; only the first character of worksName is looked up.
        char[] chars = worksName.toCharArray();
        char target = chars[0];
        int size = row * column;
        byte[] unicodeData = new byte[size];
        // Returns all-zero pixels when the data is too short to hold the glyph. Example for 16x16:
        // 32 bytes per glyph, so 'A' (65) starts at byte 2080 and needs 2112 bytes.
        if (data.length < size / 8 + target * (size / 8)) {
            return unicodeData;
        }
        for (int i = 0; i < size; i++) {
            // Pixel i is bit 7 - i%8 of byte i/8 of the glyph, most significant bit first. It is
            // stored as the masked bit, such as 0x20 or 0x01, not as 1, which is why
            // getUnicodeData normalizes it.
            unicodeData[i] = (byte) (data[(i / 8) + target * (size / 8)] & (0x1 << (7 - i % 8)));
        }
        return unicodeData;
    }

    /**
     * @return 返回 “aa-AA” 格式的语言标签。
     */
    public static String getLanguage() {
        // Underscores become hyphens: "zh_CN" gives "zh-CN".
        return LanguageUtil.getAPPLanguage().replace("_", "-");
    }

    public static int dp2px(Context ctx, int dp){
        float density = ctx.getResources().getDisplayMetrics().density;
        // The product is truncated: at density 2.75, 10 dp gives 27 px.
        return (int) (dp* density);
    }

    public static void openBrowser(Context ctx, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        // ACTION_VIEW with the parsed URL; startActivity throws ActivityNotFoundException when no
        // app can handle it.
        intent.setData(uri);
        ctx.startActivity(intent);
    }

    public static int getMultiplesOf8(int value) {
        // Rounds up to a multiple of 8: 13 gives 16, 16 stays 16, 0 stays 0.
        if (value % 8 == 0) {
            return value;
        }
        else {
            return (value / 8 + 1) * 8;
        }
    }

    /**
     * 判断键盘是否显示。
     * @param rootLayout 顶层布局。
     * @return true：显示；false：不显示。
     */
    public static boolean isKeyboardShown(View rootLayout) {
        // The 128 dp threshold is scaled by density: at density 3 the gap must exceed 384 px for
        // the keyboard to count as shown.
        final int softKeyboardHeight = 128;

        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootLayout.getResources().getDisplayMetrics();
        // heightDiff is the distance between the root view's bottom and the bottom of the visible
        // window area that remains while a keyboard is up.
        int heightDiff = rootLayout.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    public static void setFontName(TextView tvCustomFont, Font font) {
        // Shows "name size width*height".
        tvCustomFont.setText(font.getName() + " " + font.getSize() + " " + font.getWidth() + "*" + font.getHeight());
    }

    public static boolean isSameResolution(Context ctx, Device device, Font font) {
        // The font width must not exceed the smaller of the device's rows and columns; a 16x32
        // device rejects a font 24 wide.
        int min = Math.min(device.getRow(), device.getCol());
        /* 字体宽度不能超过设备行列中的较小值。 */
        if (min < font.getWidth()) {
            ToastUtil.show(ctx.getString(R.string.font_usage_restrictions));
            return false;
        }
        return true;
    }

    public static void showLogoutDialog(Context context) {
        // Confirming the dialog logs out; cancelling does nothing.
        PromptDialog dialog = new PromptDialog(context);
        dialog.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirmed() {
                Utils.logout();
            }

            @Override
            public void onCanceled() {}
        });
        dialog.showLogout();
    }

    public static void logout() {
        // The server logout is bound to the LED service lifecycle and is disposed when that
        // lifecycle is destroyed; success and error are both ignored. The local clean-up after it
        // runs at once and does not wait for the server response.
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        // 退出远端登录。
        RetrofitClient.getInstance()
                .getApi()
                .logout()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(stringDataBean -> {
                }, throwable -> {
                });
        // 清除当前登录的用户。
        ApplicationContext.getInstance().getUserManager().deleteCurrentUser();
        // 清除登录后保存的首页fragment栈。
        ApplicationContext.getInstance().getNavigator().cleanFragment();
        // 关闭其他activity，打开MainActivity。
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
    }

    public static Class getClazz(Works works) {
        // Type 0 opens the graffiti editor, 1 the text editor and 2 the animation editor; any
        // other type returns null, which callers must check before building an Intent.
        if (works.getType() == 0) {
            return GraffitiActivity.class;
        }
        else if (works.getType() == 1) {
            return TextActivity.class;
        }
        else if (works.getType() == 2){
            return AnimationActivity.class;
        }
        return null;
    }

    public static Context attachBaseContext() {
        // Wraps the application context with the saved language through LanguageUtil.
        return attachBaseContext(LEDApplication.getContext());
    }

    public static Context attachBaseContext(Context context) {
        return LanguageUtil.attachBaseContext(context, LanguageUtil.getLanguage());
    }

    public static String getFontKey(String name, int width) {
        // For example ("myfont", 16) gives "myfont_16".
        return name + "_" + width;
    }

    /**
     * 将JSON字符串解析为文字作品数组，兼容字库项为对象或数组的情况。
     */
    public static SingleWork[] getTextWork(String singleWorks) {
        // Each array element becomes a SingleWork; its dzkFonts entry may be missing, a single
        // object or an array.
        JSONArray jsonArray = JSONArray.parseArray(singleWorks);
        List<SingleWork> allSingle = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Object dzkFonts = jsonObject.get("dzkFonts");
            SingleWork singleWork = null;
            if (dzkFonts == null) {
                // 字库项为null。
                singleWork = parseJsonToObj(jsonObject.toJSONString(), SingleWork.class);
            }
            else {
                if (dzkFonts instanceof JSONObject) {
                    // 字库项为JSONObject。
                    Font font = parseJsonToObj(dzkFonts.toString(), Font.class);
                    // The object is removed before the rest is parsed, so the single Font object
                    // is not bound to SingleWork's array field; the parsed Font is then set as a
                    // one-element array.
                    jsonObject.remove("dzkFonts");
                    singleWork = parseJsonToObj(jsonObject.toJSONString(), SingleWork.class);
                    singleWork.setDzkFonts(new Font[] {font});
                }
                // 字库项为JSONArray。
                else if (dzkFonts instanceof JSONArray) {
                    singleWork = parseJsonToObj(jsonObject.toJSONString(), SingleWork.class);
                }
            }
            // A dzkFonts value of any other JSON type, such as a string, leaves singleWork null,
            // and that element is skipped.
            if (singleWork != null) {
                // Each kept work has its image cleared.
                singleWork.setImage(null);
                allSingle.add(singleWork);
            }
        }
        return allSingle.toArray(new SingleWork[0]);
    }

    public static void setCursorWindowSize() {
        try {
            // Sets the hidden static field CursorWindow.sCursorWindowSize by reflection to 200 MiB
            // (209,715,200 bytes). When the field is missing, the exception is printed and the
            // default stays.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 200*1024*1024); //200M
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除Unicode变体选择符（FE00-FE0F）。
     * FE0F: 强制将 emoji 字符呈现为彩色
     * FE0E: 强制文本显示（与 FE0F 相反）
     */
    public static String removeVariableSelector(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            int unicodeInt = Utils.getUnicodeInt(ch);
            if (unicodeInt < 0xFE00 || unicodeInt > 0xFE0F) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static void setFonts(Works works) {
        // Without a font the items are left alone; otherwise each item gets a one-element array
        // holding the same Font object.
        if (works.getFont() == null) {
            return;
        }
        SingleWork[] items = works.getItems();
        for (SingleWork item : items) {
            item.setDzkFonts(new Font[] {works.getFont()});
        }
    }

    public static void setTextColor(TextView cancel, int color) {
        // The background must be a GradientDrawable, or the cast throws ClassCastException;
        // setColor changes that drawable instance.
        GradientDrawable drawable = (GradientDrawable) cancel.getBackground();
        drawable.setColor(color);
    }

    // 添加千分位
    public static String getNum(int num){
        // The grouping separator follows the default locale: 1234567 gives "1,234,567" in English
        // locales.
        DecimalFormat df = new DecimalFormat("####,###");
        return df.format(num);
    }

    /**
     * 获取未读消息数量。
     */
    public static String getUnreadNum(int unreadCount) {
        // Caps the display at "99+"; 99 still shows as "99".
        if (unreadCount > 99) {
            return "99+";
        }
        return unreadCount + "";
    }

    public static void setUserInfo(User user) {
        // Does nothing until the square JavascriptInterface is registered in ApplicationContext.
        JavascriptInterface squareJavascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();
        if (squareJavascriptInterface != null) {
            squareJavascriptInterface.executeSetUserInfo(user);
        }
    }

    public static boolean checkPermissionAndCamera(Context context, Activity activity) {
        // Returns the current grant state. When the permission is not granted, a request with code
        // 1 is started and its answer arrives later in onRequestPermissionsResult, so false means
        // "not yet granted".
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }
        return hasPermission;
    }

    public static boolean checkPermissionRead(Context context, Activity activity) {
        // Same pattern for READ_EXTERNAL_STORAGE, also with request code 1.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        return hasPermission;
    }

    public static String toHex(int value, int length) {
        // Uppercase hex, padded on the left with zeros or cut to its last length digits: (255, 4)
        // gives "00FF", (0x12345, 4) gives "2345", and -1 becomes "FFFFFFFF" cut to "FFFF".
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() < length) {
            while (hex.length() < length) {
                hex = "0" + hex;
            }
        }
        else if (hex.length() > length) {
            hex = hex.substring(hex.length() - length);
        }
        return hex;
    }

    /**
     * 将二进制数组转为指定列数的二维数组。
     */
    public static int[][] twoArray(byte[] bytes, int column) {
        // Bytes are read unsigned, 0 to 255, before reshaping.
        int[] data = new int[bytes.length];
        for (int j = 0; j < bytes.length; j++) {
            data[j] = bytes[j] & 0xFF;
        }
        return twoArray(data, column);
    }

    /**
     * 将int数组转为指定列数的二维数组。
     */
    public static int[][] twoArray(int[] data, int column) {
        // The row count is length/column with integer division, so trailing values that do not
        // fill a row are dropped: 10 values with column 4 give 2 rows and lose the last 2.
        int row = data.length / column;
        int[][] dataMatrix = new int[row][column];
        int k = 0;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                dataMatrix[i][j] = data[k];
                k++;
            }
        }
        return dataMatrix;
    }

    public static int[] oneArray(int[][] dataMatrix) {
        // Flattens row by row, and rows may differ in length; for full rows this is the inverse of
        // twoArray.
        int count = 0;
        for (int[] matrix : dataMatrix) {
            count += matrix.length;
        }
        int[] data = new int[count];
        int k = 0;
        for (int[] matrix : dataMatrix) {
            for (int value : matrix) {
                data[k] = value;
                k++;
            }
        }
        return data;
    }

    /**
     * 将水平方向上的矩阵转为垂直方向。
     * @param data  水平方向上的矩阵。
     * @param row   水平矩阵的行。
     * @param column 水平矩阵的列。
     * @return 转为垂直后的byte矩阵。
     */
    public static byte[] horizontalToVertical(byte[] data, int row, int column) {
        // Splits data into rows of row entries, which gives column rows for row*column pixels,
        // copies them into a column×column square, turns it a quarter turn counterclockwise, then
        // copies it into a column×row matrix. Each arraycopy copies column entries from a source
        // of length row, so row must be at least column. For a square glyph this is a plain
        // rotation: [[a,b],[c,d]] becomes [[b,d],[a,c]].
        int[][] dataMatrix = Utils.twoArray(data, row);
        int[][] matrixArray = new int[column][column];
        for (int i = 0; i < dataMatrix.length; i++) {
            // 将矩阵修改成正方形。
            System.arraycopy(dataMatrix[i], 0, matrixArray[i], 0, matrixArray[i].length);
        }
        int[][] saveMatrix = new int[column][column];
        for (int i = 0; i < matrixArray.length; i++) {
            for (int j = 0; j < matrixArray[i].length; j++) {
                // 将正方形矩阵逆时针旋转90度。
                saveMatrix[i][j] = matrixArray[j][column - i - 1];
            }
        }
        int[][] dataMatrix1 = new int[column][row];
        for (int i = 0; i < saveMatrix.length; i++) {
            System.arraycopy(saveMatrix[i], 0, dataMatrix1[i], 0, saveMatrix[i].length);
        }
        // The matrix is flattened back and each value cut to a byte; the inputs are the 0/1 pixels
        // from getUnicodeData.
        int[] dataMatrix2 = Utils.oneArray(dataMatrix1);
        byte[] unicodeData = new byte[dataMatrix2.length];
        for (int i = 0; i < dataMatrix2.length; i++) {
            unicodeData[i] = (byte) (dataMatrix2[i] & 0xFF);
        }
        return unicodeData;
    }

    public static void updateWorks(Activity activity, Works works) {
        // A null works gives the create flag -1 and any other gives 1, while saveWorks passes 0;
        // the LED setter interprets these values.
        int create = (works == null) ? -1 : 1;
        updateWorks(activity, works, create);
    }

    public static void updateWorks(Activity activity, Works works, int create) {
        // The activity is finished right after the update is handed to the LED setter.
        ApplicationContext.getInstance().getLedSetter().updateWorks(works, create);
        activity.finish();
    }

    /**
     * 判断设备是否只支持单色作品
     */
    public static boolean isMonochrome() {
        // A device colorType of 0x10 is treated as single-color; the current device must not be
        // null.
        return ApplicationContext.getInstance().getDevice().getColorType() == 0x10;
    }

    public static Works newWorks(Works works) {
        // Builds a new Works and new SingleWork objects holding the same field values, so getMd5
        // can clear the copy's image without changing the original's field. Getter results are
        // passed straight to the setters, and any field not listed here keeps its default on the
        // copy.
        Works works1 = new Works(works.getId(),works.getType(), works.getName(), works.getItems(), works.getAnimationSpeed(), works.getDevice());
        works1.setPicture(works.getPicture());
        works1.setImage(works.getImage());
        works1.setKeepTime(works.getKeepTime());
        works1.setTime(works.getTime());
        works1.setWorksId(works.getWorksId());
        works1.setIsLine(works.getIsLine());
        works1.setDeviceGroupId(works.getDeviceGroupId());
        // 复制SingleWork。
        SingleWork[] items = new SingleWork[works.getItems().length];
        for (int i = 0; i < items.length; i++) {
            SingleWork singleWork = works.getItems()[i];
            SingleWork singleWork1 = new SingleWork();
            items[i] = singleWork1;
            singleWork1.setId(singleWork.getId());
            singleWork1.setColors(singleWork.getColors());
            singleWork1.setText(singleWork.getText());
            singleWork1.setType(singleWork.getType());
            singleWork1.setEffects(singleWork.getEffects());
            singleWork1.setDzkFonts(singleWork.getDzkFonts());
            singleWork1.setImage(singleWork.getImage());
            singleWork1.setStatus(singleWork.getStatus());
        }
        works1.setItems(items);
        return works1;
    }

    /**
     * 去除作品的位图之后取出最后的8位字符。
     */
    public static String getMd5(Works works) {
        // The fingerprint leaves out the image: it is the MD5 of the copy's JSON with the image
        // set to null, cut to its last 8 hex characters. A change in any field newWorks copies
        // changes the fingerprint; a change in other fields does not.
        Works works1 = newWorks(works);
        works1.setImage(null);
        return Utils.MD5Last8Digits(Utils.toJSONString(works1));
    }

    public static String getDeviceModel(Device device) {
        // Columns first: a device with 16 rows and 32 columns gives "32*16".
        return device.getCol() + "*" + device.getRow();
    }

    public static TextView newTextView(Context context) {
        // Builds a centered TextView with a fixed color. The value from converting 5 sp to pixels
        // is passed to setTextSize.
        final float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
        TextView item = new TextView(context);
        item.setTextSize(fontSize);
        item.setTextColor(context.getColor(R.color.color_353535));
        item.setGravity(Gravity.CENTER);
        return item;
    }

    public static void setBackground(View from, View to) {
        // Moves the background from one view to the other. The drawable is handed over before from
        // is cleared; in the other order it would be lost.
        to.setBackground(from.getBackground());
        from.setBackground(null);
    }

    public static int getIntervalTime(int speedRate) {
        // A floor of 100: 50 gives 100 and 250 stays 250.
        return Math.max(speedRate, 100);
    }

    public static void resolveSwipeConflicts(RecyclerView rvSingle) {
        // A fixed size and no nested scrolling keep the inner list from competing with the
        // scrolling of its parent.
        rvSingle.setHasFixedSize(true);
        rvSingle.setNestedScrollingEnabled(false);
    }

    /**
     * 保存作品。
     * @return 保存失败返回错误码，保存成功返回0。
     */
    public static int saveWorks(Context ctx, Works works) {
        // addWorks returns 0 on success. Any other code is shown as a toast and returned, and
        // nothing else happens.
        int code = ApplicationContext.getInstance().getWorksManager().addWorks(works);
        if (code != 0) {
            ToastUtil.saveToast(ctx, code);
            return code;
        }
        else {
            // 更新作品。
            ApplicationContext.getInstance().getLedSetter().updateWorks(works, 0);
            // 关闭其他activity，打开MainActivity。
            ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
        }
        return 0;
    }

    public static void setDialogWidth(Context context, Dialog dialog, View rootLayout) {
        // The dialog width is at most 335 dp; when the screen is not wider than that, it becomes
        // the screen width minus 20 dp. At density 3, a 1080 px screen gives 1005 and a 720 px
        // screen gives 660. The root layout gets the same width so its content matches the window.
        ViewGroup.LayoutParams v = dialog.getWindow().getAttributes();
        int max = Utils.dp2px(context, 335);
        int min = Utils.getScreenWidth(context);
        max = (max < min) ? max : min - Utils.dp2px(context, 20);

        v.width = max;
        rootLayout.getLayoutParams().width = max;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        // A navigation bar is assumed present when the device has neither a permanent menu key nor
        // a back key.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static int materialDeduplication(Material[] materials) {
        // Counts runs of equal consecutive ids, so materials must already be grouped by id: ids
        // [3,3,5,3] count 3. target starts at 0, so leading materials with id 0 are not counted.
        int count = 0;
        int target = 0;
        for (Material material : materials) {
            if (target != material.getId()) {
                target = material.getId();
                count++;
            }
        }
        return count;
    }

    /**
     * 判断素材是否在设定的范围内。
     */
    public static boolean isValidMaterial(Context context, int count) {
        // More than Constants.MAX_MATERIAL shows a toast and returns false; exactly the limit is
        // allowed.
        if (count > Constants.MAX_MATERIAL) {
            ToastUtil.show(context.getString(R.string.the_material_has_exceeded_the_limit));
            return false;
        }
        return true;
    }

    /**
     * 该播放列表是否没有素材。
     */
    public static boolean isMaterialEmpty(Playlist playlist) {
        // Empty means no materials at all, or none of them having a work attached.
        if (playlist.getMaterials().length == 0) {
            return true;
        }
        for (Material material : playlist.getMaterials()) {
            if (material.getWorks() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取配色（如果有）。
     * @param singleWork 文字。
     * @param colors 已有的颜色数组。
     * @param defaultColor 默认颜色。
     * @param randomColor  是否使用随机颜色。
     * @param gradientColor 是否使用渐变色。
     * @return 颜色数组。
     */
    public static int[] getColor(String singleWork, int[] colors,
                                     int defaultColor, boolean randomColor, boolean gradientColor) {
        int[] colors1;
        // Random color takes priority over gradient; with neither, the fixed colors padded with
        // defaultColor are used.
        if (randomColor) {
            // 随机颜色。
            colors1 = randomColor(singleWork, colors);
        }
        else if (gradientColor) {
            // 渐变色。
            colors1 = gradientColor(singleWork);
        }
        else {
            colors1 = getColor(singleWork, colors, defaultColor);
        }
        return colors1;
    }

    /**
     * 随机颜色。
     * @param sWord 要上屏的文字。
     * @param colors 已有的颜色数组。
     * @return 颜色数组。
     */
    public static int[] randomColor(String sWord, int[] colors) {
        if (isEmptyString(sWord)) {
            return new int[0];
        }
        // The existing colors fill the first positions, then each remaining position gets a random
        // entry from Constants.COLORS, with a new Random each time. Colors beyond the word length
        // are dropped, and a blank word gives an empty array.
        int wordSize = sWord.length();
        int[] colors1 = new int[wordSize];
        System.arraycopy(colors, 0, colors1, 0, Math.min(wordSize, colors.length));
        for (int i = colors.length; i < wordSize; i++) {
            int index = new Random().nextInt(Constants.COLORS.length);
            colors1[i] = Constants.COLORS[index];
        }
        return colors1;
    }

    /**
     * 随机颜色。
     * @param sWord 要上屏的文字。
     * @return 颜色数组。
     */
    public static int[] randomColor(String sWord) {
        // Each character gets its own random palette entry, with no input colors kept.
        int[] colors = new int[sWord.length()];
        for (int i = 0; i < sWord.length(); i++) {
            int index = new Random().nextInt(Constants.COLORS.length);
            colors[i] = Constants.COLORS[index];
        }
        return colors;
    }

    /**
     * 渐变色。
     * @param sWord 要上屏的文字。
     * @return 颜色数组。
     */
    public static int[] gradientColor(String sWord) {
        int[] colors = new int[sWord.length()];
        int k = 0;
        // Walks the palette in order and wraps: with 7 palette colors, position 8 gets COLORS[1],
        // since k resets whenever i reaches a multiple of the palette length.
        for (int i = 0; i < sWord.length(); i++) {
            if (i % Constants.COLORS.length == 0) {
                k = 0;
            }
            colors[i] = Constants.COLORS[k];
            k++;
        }
        return colors;
    }

    /**
     * 水平方向上对称间距。
     * @param frameF        所要显示的频率帧。
     * @param f             当前频率分量。
     * @param row           当前行。
     * @param color         颜色值。
     */
    public static int horizontalSymmetry(int[][] frameF, int row, int f, int color) {
        // side is half the width. f below side maps to 32 - f, f above side maps to f - side, and
        // f equal to side maps to 0. For width 32: f=5 gives 27, f=20 gives 4, f=16 gives 0. An
        // index past the last column is returned without writing, for example f=0 gives 32.
        int side = frameF[0].length / 2;
        int index = 32 - f;
        if (f > side) {
            index = f - side;
        }
        else if (f == side) {
            index = 0;
        }
        if (index > frameF[0].length - 1) {
            return index;
        }

        frameF[row][index] = color;
        return index;
    }

    /**
     * 垂直方向上对称间距。
     * @param frameF        所要显示的频率帧。
     * @param f             当前频率分量。
     * @param row           当前行。
     * @param color         颜色值。
     */
    public static int verticalSymmetry(int[][] frameF, int row, int f, int color) {
        // side is half the height. row below side maps to row + side, row above side maps to row -
        // side, and row equal to side maps to 0. For height 16: row 3 gives 11, row 10 gives 2,
        // row 8 gives 0. An out-of-range index is returned without writing.
        int side = frameF.length / 2;
        int index = row + side;
        if (row > side) {
            index = row - side;
        }
        else if (row == side) {
            index = 0;
        }
        if (index > frameF.length - 1) {
            return index;
        }

        frameF[index][f] = color;
        return index;
    }

    /**
     * 对称间距。
     * @param frameF        所要显示的频率帧。
     * @param f             当前频率分量。
     * @param row           当前行。
     * @param color         颜色值。
     */
    public static void symmetry(int[][] frameF, int row, int f, int color) {
        // Writes the horizontal mirror and the vertical mirror, then the point combining both
        // indices when both are in range. For a 16x32 frame, row 3 and f 5 write (3,27), (11,5)
        // and (11,27).
        int index0 = horizontalSymmetry(frameF, row, f, color);
        int index1 = verticalSymmetry(frameF, row, f, color);
        if (index0 < frameF[0].length && index1 < frameF.length) {
            frameF[index1][index0] = color;
        }
    }

    /**
     * 颜色数组转为二维数组。
     * @param row           行。
     * @param column        列。
     * @param colors        颜色数组。
     * @return 二维颜色数组。
     */
    public static int[][] getArrayData(int row, int column, int[] colors) {
        // Fills row by row, so colors needs at least row*column entries.
        int[][] arrayData = new int[row][column];
        int k = 0;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                arrayData[i][j] = colors[k];
                k++;
            }
        }
        return arrayData;
    }

    /**
     * abcd        ea
     * efgh ---->  fb
     *             gc
     *             hd
     */
    public static int[][] rotateClockwise(int[][] colors) {
        // Row i lands in column rows-1-i, so the top row becomes the right column and an R×C input
        // yields a C×R result, as in the drawing above.
        int arrayColumn = colors[0].length;
        int arrayRow = colors.length;

        int[][] arrayData1 = new int[arrayColumn][arrayRow];
        int k = colors.length - 1;
        for (int i = 0; i < colors.length; i++) {
            for (int j = 0; j < colors[0].length; j++) {
                arrayData1[j][k] = colors[i][j];
            }
            k--;
        }
        return arrayData1;
    }

    /**
     * 执行删除图片id。
     */
    public static void executeDeleteDownIds(int id) {
        // Each of these JavaScript helpers does nothing while the square interface is not
        // registered.
        JavascriptInterface squareJavascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();
        if (squareJavascriptInterface != null) {
            squareJavascriptInterface.executeDeleteDownIds(id);
        }
    }

    /**
     * 执行添加单张图片id。
     */
    public static void executeAddDownId(int id) {
        JavascriptInterface squareJavascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();
        if (squareJavascriptInterface != null) {
            squareJavascriptInterface.executeAddDownId(id);
        }
    }

    public static void reloadWebView() {
        JavascriptInterface squareJavascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();
        if (squareJavascriptInterface != null) {
            squareJavascriptInterface.reload();
        }
    }

    /**
     * 判断是否有网络。
     *
     * @param mContext context
     * @return 网络
     */
    public static boolean isNetwork(Context mContext) {
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives false, and only mobile and Wi-Fi types count, so other network
        // types also give false.
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 显示提示信息。
     */
    public static void showPromptDialog(Context context, String content) {
        // Shows the prompt and returns at once; there is no listener for its result.
        new PromptDialog(context).showContent(content);
    }

    /**
     * 检查蓝牙的权限是否打开。
     */
    public static boolean checkBluetoothPermission(Context ctx) {
        // API 31 and up needs both the scan and connect permissions; older versions need both
        // location permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 根据服务器返回的config对象初始化访问地址。
     * @param configs 服务器返回的config对象。
     */
    public static void initConfigs(JSONObject configs) {
        // Copies each entry of "ANDROID_CONFIGS" into ApplicationContext as a string made by
        // toString; getOssHost later reads one of these keys. A configs object without that entry
        // throws NullPointerException.
        for (Map.Entry<String, Object> entry : configs.getJSONObject("ANDROID_CONFIGS").entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            ApplicationContext.getInstance().setConfig(key, value);
        }
    }

    public static void disposeSingle(Disposable disposable) {
        // Disposes at most once; a null or already disposed Disposable is ignored.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 对32位颜色进行压缩。
     */
    public static String getHex(int color) {
        // Pads to 8 lowercase hex digits and keeps the first 5: 0xFF123456 gives "ff123" and
        // 0x00123456 gives "00123".
        String hexString = Integer.toHexString(color);
        if (hexString.length() >= 8) {
            return hexString.substring(0, 5);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 8 -hexString.length(); i++) {
            builder.append("0");
        }
        builder.append(hexString);
        return builder.substring(0, 5);
    }

    /**
     * 修改时间尺度。
     */
    public static int getKeepTime(int keepTime) {
        // 200 maps to itself. Below 200 the value moves halfway toward 200, so 100 gives 150;
        // above 200 its distance from 200 is multiplied by 4, so 300 gives 600.
        if (keepTime == 200) {return keepTime;}
        else if (keepTime < 200) {return (keepTime + 200) / 2;}
        else {return (keepTime - 200) * 4 + 200;}
    }

    /**
     * 逆转时间尺度。
     */
    public static int calculationKeepTime(int jpKeepTime) {
        // Undoes getKeepTime: 150 gives 100, 600 gives 300. Integer division loses odd values, so
        // 101 goes to 150 and comes back as 100.
        if (jpKeepTime == 200) {return jpKeepTime;}
        else if (jpKeepTime < 200) {return jpKeepTime * 2 - 200;}
        else {return (jpKeepTime - 200) / 4 + 200;}
    }

    /**
     * Parses one fixed path and prints the text of each <string> element, or an empty line for one
     * without a child; builder1 only ever holds a newline. IO errors are printed, while parser
     * setup and SAX errors are rethrown unchecked.
     */
    public static void readXml() {
        try {
            //1.获取到DocumentBuilderFactory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //2.获取到DocumentBuild
            DocumentBuilder builder = factory.newDocumentBuilder();
            //3.获取到Document对象
            Document document = builder.parse(new File("E://strings.xml"));
            //4.获取根值
            Element rootElement = document.getDocumentElement();
            //5.获取到string属性
            NodeList string = rootElement.getElementsByTagName("string");
            //6.遍历
            StringBuilder builder1 = new StringBuilder();
            builder1.append("\n");
            for (int i = 0; i < string.getLength(); i++) {
                Element stringElement = (Element) string.item(i);
                Node node = stringElement.getFirstChild();
                String content = node == null ? "" : node.getNodeValue();
                System.out.println(content);
            }
            System.out.println(builder1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException | SAXException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
    }

    public static void handleSelectWorks(SelectedWorksAdapter adapter, Works works, byte[] matrix, boolean matrixEffects) {
        // Toggles by the key "local_" + id: when the adapter holds that key, the entry is removed.
        // When adding, entries without matrixEffects use the worksId string as their key instead.
        String key = "local_" + works.getId();
        if (adapter.contains(key)) {
            // 删除已选中的作品。
            adapter.deleteWorks(key);
        }
        else {
            // 选中新的作品。
            String key0 = !matrixEffects ? String.valueOf(works.getWorksId()) : key;
            adapter.addWorks(key0, works, matrix, matrixEffects);
        }
    }

    public static void deleteSelectWorks(SelectedWorksAdapter adapter, String key) {
        adapter.deleteWorks(key);
    }

    public static void updateSelectWorks(Works works, byte[] matrixData, boolean b) {
        // Posted as a sticky event with mode "select_works", so a subscriber that registers later
        // still receives the latest one; EventBus keeps it until it is removed.
        Event event = new Event();
        event.setWorks(works);
        event.setMode("select_works");
        event.setFlag(b);
        event.setData(matrixData);
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 使用StringReader流式读取JSON数组。
     *
     * @param target JSON字符串
     * @param type   元素类型
     * @return 对象列表
     */
    public static <T> List<T> readList(String target, Class<T> type) {
        // Reads the elements one at a time with fastjson's JSONReader, so the input must be a JSON
        // array. On error the exception is printed and the elements read so far are returned.
        List<T> list = new ArrayList<>();
        try (StringReader sr = new StringReader(target);
             JSONReader reader = new JSONReader(sr)) {
            reader.startArray();
            while (reader.hasNext()) {
                list.add(reader.readObject(type));
            }
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void setColorShape(SingleWork work, Device device) {
        // Without shape data the colors are left unchanged.
        int[] shape = device.getShapeData();
        if (shape == null) {return;}

        int length = work.getColors().length;
        int[] colorsNewShape = new int[length];

        // Keeps a color where shape is nonzero and writes 0 where it is zero. Positions beyond the
        // shape's length stay 0, and a shape longer than the color array throws. Example: shape
        // {1,0,1} with colors {R,G,B,W} gives {R,0,B,0}.
        for (int i = 0; i < shape.length; i++) {
            colorsNewShape[i] = shape[i] == 0 ? 0 : work.getColors()[i];
        }
        work.setColors(colorsNewShape);
    }

    public static int kbToByte(int kb) {
        // 1 KB is 1024 bytes here; inputs above 2,097,151 overflow int.
        return kb * 1024;
    }

    public static int rgb(int color) {
        // Keeps red, green and blue and forces alpha to 0xFF, discarding the input alpha: 0x123456
        // gives 0xFF123456.
        int b = (color & 0x0000FF) << 0;
        int g = (color & 0x00FF00) >> 8 << 8;
        int r = (color & 0xFF0000) >> 16 << 16;
        int a = 0xFF000000;
        return (a | g | r | b);
    }

    public static int rgbToInt(int color) {
        // Drops the alpha byte: 0xFF123456 gives 0x123456.
        return color & 0xFFFFFF;
    }

    public static void setBottomMenuSelected(int selected) {}

    public static int getNavigationBarHeight(Context context) {
        // The id is 0 when the platform has no such dimen, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static void setBlackHeight(Context context, View root) {
        // A layout without view_blank is left alone. Each call adds the navigation bar height
        // again, so this must run once per view; the new height applies on the next layout pass.
        View viewBlank = root.findViewById(R.id.view_blank);
        if (viewBlank == null) {return;}

        int navigationBarHeight = getNavigationBarHeight(context);
        viewBlank.getLayoutParams().height += navigationBarHeight;
    }
}
