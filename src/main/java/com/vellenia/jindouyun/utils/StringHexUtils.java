package com.vellenia.jindouyun.utils;

/**
 * Conversions between bytes, hex strings, binary strings and numbers for the BLE frames. Hex
 * output is upper case.
 */
public class StringHexUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, no separators: {0xB1, 0x02} gives "B102".
     */
    public static String Bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(byte2HexString(value));
        }
        return sb.toString();
    }

    /**
     * The reverse of Bytes2HexString; lower case digits are accepted too.
     */
    public static byte[] hexStr2Bytes(String src) {
        byte[] result = new byte[src.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static String byte2HexString(byte b) {
        return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
    }

    /**
     * Hex digits of the value with no padding: 10 gives "A".
     */
    public static String ten2Sixteen(int num) {
        return Integer.toHexString(num).toUpperCase();
    }

    /**
     * Two hex digits of the low byte, so a negative byte value such as -1 gives "FF".
     */
    public static String ten2SixteenOfOneByte(int num) {
        return byte2HexString((byte) num);
    }

    /**
     * Four hex digits, high byte first: 70 gives "0046".
     */
    public static String ten2SixteenOfTwoByte(int num) {
        return byte2HexString((byte) (num >> 8)) + byte2HexString((byte) num);
    }

    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Four binary digits per hex digit, most significant first: "5A" gives "01011010".
     */
    public static String hexStr2BinStr(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            String bits = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }
}
