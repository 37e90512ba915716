/*
 * Converts bytes to Base64 text and back. Two static tables hold the standard and URL-safe
 * 64-symbol alphabets as bytes. The encoder looks up 6-bit groups in whichever table the caller
 * passes. The decoder maps characters by numeric range and accepts both alphabets' symbols for the
 * values 62 and 63. Neither method keeps state between calls.
 */
package okio;

import java.util.Arrays;

import unnamed.CharsetConstants;

public abstract class a {
    // Standard alphabet.
    public static final byte[] a;
    // URL-safe alphabet.
    public static final byte[] b;

    static {
        ByteString.Companion companion = ByteString.Companion;
        a = companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").getData$okio();
        b = companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").getData$okio();
    }

    // Decodes standard or URL-safe Base64, skipping whitespace; returns null for malformed input.
    public static final byte[] a(String string) {
        int length;
        // Trailing '=' padding and whitespace are cut off before decoding, so "TWE=\n" is scanned
        // as "TWE"; an input with nothing else left decodes to an empty array.
        for (length = string.length(); length > 0; length--) {
            char last = string.charAt(length - 1);
            if (last != '=' && last != '\n' && last != '\r' && last != ' ' && last != '\t') {
                break;
            }
        }
        // This is an upper bound of 6 bits per character, worked in long so large lengths don't
        // overflow; "TWE" gives 3 * 6 / 8 = 2 bytes.
        int capacity = (int) (length * 6L / 8L);
        byte[] output = new byte[capacity];
        int inCount = 0;
        int outCount = 0;
        int word = 0;
        for (int position = 0; position < length; position++) {
            int charAt = string.charAt(position);
            int bits;
            if (65 <= charAt && charAt < 91) {
                bits = charAt - 65;
            } else if (97 <= charAt && charAt < 123) {
                // Lowercase 'a' (97) minus 71 gives 26, so lowercase covers 26..51, and digits
                // land on 52..61 because '0' (48) plus 4 is 52.
                bits = charAt - 71;
            } else if (48 <= charAt && charAt < 58) {
                bits = charAt + 4;
            } else if (charAt == 43 || charAt == 45) {
                bits = 62;
            } else if (charAt == 47 || charAt == 95) {
                bits = 63;
            } else {
                // Whitespace is skipped anywhere in the input; any other character, including an
                // '=' that is not trailing, makes the whole call return null.
                if (charAt != 10 && charAt != 13 && charAt != 32 && charAt != 9) {
                    return null;
                }
                continue;
            }
            // Each character adds 6 bits, so after every fourth character the low 24 bits of word
            // hold three bytes; older bits pushed above them are dropped by the byte casts.
            word = (word << 6) | bits;
            inCount++;
            if (inCount % 4 == 0) {
                output[outCount] = (byte) (word >> 16);
                output[outCount + 1] = (byte) (word >> 8);
                output[outCount + 2] = (byte) word;
                outCount += 3;
            }
        }
        // A single leftover character carries only 6 bits, too few for a byte. Two leftover
        // characters give 12 bits and one byte, and three give 18 bits and two bytes. For "TWE",
        // word = 19<<12 | 22<<6 | 4 = 79236, shifted left by 6 = 5071104, which yields bytes 77
        // and 97 ("Ma").
        int remainder = inCount % 4;
        if (remainder == 1) {
            return null;
        }
        if (remainder == 2) {
            output[outCount] = (byte) ((word << 12) >> 16);
            outCount++;
        } else if (remainder == 3) {
            int shifted = word << 6;
            output[outCount] = (byte) (shifted >> 16);
            output[outCount + 1] = (byte) (shifted >> 8);
            outCount += 2;
        }
        // The buffer is returned as it is only when the size is exact; skipped whitespace inflates
        // capacity, so those cases are trimmed to outCount.
        if (outCount == capacity) {
            return output;
        }
        return Arrays.copyOf(output, outCount);
    }

    // Encodes the bytes with the given alphabet, padding with '='.
    public static final String b(byte[] data, byte[] alphabet) {
        // Every 3 input bytes become 4 characters, and a partial last group rounds up; 4 bytes
        // give 8 characters. end marks the last full group.
        byte[] output = new byte[(((data.length + 2) / 3) * 4)];
        int end = data.length - (data.length % 3);
        int index = 0;
        int outIndex = 0;
        while (index < end) {
            byte first = data[index];
            byte second = data[index + 1];
            byte third = data[index + 2];
            index += 3;
            // Masking with 255 stops negative bytes from sign-extending. "Man" (77, 97, 110)
            // splits into indexes 19, 22, 5 and 46, giving "TWFu".
            output[outIndex] = alphabet[(first & 255) >> 2];
            output[outIndex + 1] = alphabet[((first & 3) << 4) | ((second & 255) >> 4)];
            output[outIndex + 2] = alphabet[((second & 15) << 2) | ((third & 255) >> 6)];
            output[outIndex + 3] = alphabet[third & 63];
            outIndex += 4;
        }
        int remaining = data.length - end;
        // One leftover byte is zero-padded to 12 bits for two symbols plus two '=' (61); two
        // leftover bytes give three symbols plus one '='.
        if (remaining == 1) {
            byte first = data[index];
            output[outIndex] = alphabet[(first & 255) >> 2];
            output[outIndex + 1] = alphabet[(first & 3) << 4];
            output[outIndex + 2] = 61;
            output[outIndex + 3] = 61;
        } else if (remaining == 2) {
            byte first = data[index];
            byte second = data[index + 1];
            output[outIndex] = alphabet[(first & 255) >> 2];
            output[outIndex + 1] = alphabet[((first & 3) << 4) | ((second & 255) >> 4)];
            output[outIndex + 2] = alphabet[(second & 15) << 2];
            output[outIndex + 3] = 61;
        }
        return new String(output, CharsetConstants.textCharset);
    }
}
