/*
 * Converts between text and standard Base64 using its own lookup tables. encryptBASE64 and
 * decryptBASE64 wrap UTF-8 string conversion around encode and decode, which work on byte arrays
 * with the 64-character alphabet and '=' padding. The reverse table is filled once, in the static
 * block, from the forward table, so the two always agree. Despite the method names, nothing is
 * encrypted; the output is reversible encoding.
 */
package com.tortenia.quicksdk.server;

import java.io.UnsupportedEncodingException;

/**
 * BASE64加密解密
 */
public class Base64Utils {
    private final static String UTF8 = "utf-8";

    private Base64Utils() {}

    public static String encryptBASE64(String spc) {
        if (spc != null) {
            try {
                byte[] key = spc.getBytes(UTF8);
                key = Base64Utils.enBASE64(key);
                // Encoded output is all ASCII, so the default charset turns it back into the right
                // characters.
                return new String(key);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Null input, or a platform without UTF-8, yields null.
        return null;
    }

    public static String decryptBASE64(String spc) {
        if (spc != null) {
            try {
                byte[] key = spc.getBytes();
                key = Base64Utils.deBASE64(key);
                return new String(key, UTF8);
            } catch (Exception e) {
                // Any exception raised while decoding makes this return null rather than
                // propagate.
                return null;
            }
        }
        return null;
    }

    /**
     * BASE64编码.
     */
    public static byte[] enBASE64(byte[] src) {
        return Base64Utils.encode(src);
    }

    /**
     * BASE64编码解码.
     */
    public static byte[] deBASE64(byte[] dst) {
        return Base64Utils.decode(dst);
    }

    // Mapping table from 6-bit nibbles to Base64 characters.
    protected static byte[] _encode_map = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
            'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
            'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', '+', '/'};

    // Mapping table from Base64 characters to 6-bit nibbles.
    protected static byte[] _decode_map = new byte[128];

    static {
        for (int i = 0; i < _encode_map.length; i++) {
            // Indexed by character code, so the 128-entry table maps each alphabet character back
            // to its 6-bit position, e.g. 'a' to 26.
            _decode_map[_encode_map[i]] = (byte)i;
        }
    }

    /**
     * Encodes a byte array into Base64 format.
     * No blanks or line breaks are inserted in the output.
     */
    public static final byte[] encode(byte[] in) {
        if (in == null) {
            return null;
        }

        // Each started group of three input bytes yields four characters, e.g. 5 bytes give
        // (5+2)/3*4 = 8.
        int len = (in.length + 2) / 3 * 4;
        byte[] out = new byte[len];
        int index = 0, i, ii, ti;
        byte[] t = new byte[3];

        // The loop handles only full 3-byte groups; stopping before length-2 leaves a final group
        // of one or two bytes for the tail code below.
        int in_len = in.length - 2;
        for (i = ii = ti = 0; i < in_len; i += 3, ti += 4) {
            t[0] = in[index++];
            t[1] = in[index++];
            t[2] = in[index++];

            ii = ti;
            // Splits 24 bits into four 6-bit indexes. The masks after each shift drop the
            // sign-extension bits that negative bytes bring in.
            out[ii++] = _encode_map[(t[0] >>> 2) & 0x3F];
            out[ii++] = _encode_map[((t[0] << 4) & 0x3F) | (t[1] >>> 4) & 0xF];
            out[ii++] = _encode_map[((t[1] << 2) & 0x3F) | (t[2] >>> 6) & 0x3];
            out[ii++] = _encode_map[t[2] & 0x3F];
        }

        // One leftover byte gives two characters and two leftover bytes give three. For example, 5
        // bytes leave two, so the output is 4 + 3 characters plus one pad.
        if (i < in.length) {
            t[0] = in[index++];
            out[ti++] = _encode_map[(t[0] >>> 2) & 0x3F];
            if (i < in.length - 1) {
                t[1] = in[index++];
                out[ti++] = _encode_map[((t[0] << 4) & 0x3F) | (t[1] >>> 4) & 0xF];
                out[ti++] = _encode_map[((t[1] << 2) & 0x3F)];
            } else {
                out[ti++] = _encode_map[((t[0] << 4) & 0x3F)];
            }
        }

        // The remaining slots get '=': one pad for a two-byte tail, two pads for a one-byte tail.
        for (; ti < out.length; ti++) {
            out[ti] = '=';
        }

        return out;
    }

    /**
     * Decodes a byte array from Base64 format.
     */
    public static final byte[] decode(byte[] in) {
        if (in == null || in.length < 1)
            return null;

        // Trailing '=' are counted off. For example, "TWE=" gives len 3 and an output length of 3
        // - 4/4 = 2 bytes.
        int len = in.length;
        for (; in[len - 1] == '='; len--) {
        }
        byte[] out = new byte[len - in.length / 4];

        // Translates the input array in place into 6-bit values, so the caller's array is
        // overwritten.
        for (int i = 0; i < in.length; i++) {
            in[i] = _decode_map[in[i]];
        }

        int i = 0, j = 0;
        // Decodes whole 4-character groups while at least three output bytes remain. For "TWFu" it
        // runs once and writes all three bytes.
        for (int out_len = out.length - 2; j < out_len; i += 4) {
            out[j++] = (byte)(((in[i] << 2) & 0xFF) | ((in[i + 1] >>> 4) & 0x03));
            out[j++] = (byte)(((in[i + 1] << 4) & 0xFF) | ((in[i + 2] >>> 2) & 0x0F));
            out[j++] = (byte)(((in[i + 2] << 6) & 0xFF) | ((in[i + 3]) & 0x3F));
        }

        // Remaining one or two bytes of the last, padded group
        if (j < out.length) {
            // For "TWE=" the loop is skipped, and this step and the next write out[0] and out[1]
            // from the first three values.
            out[j] = (byte)(((in[i] << 2) & 0xFF) | ((in[i + 1] >>> 4) & 0x03));
        }
        j++;
        if (j < out.length) {
            out[j] = (byte)(((in[i + 1] << 4) & 0xFF) | ((in[i + 2] >>> 2) & 0x0F));
        }

        return out;
    }
}
