/*
 * Turns bytes into lowercase hex text, two characters per byte, high half first.
 */
package app.strings;

/** Writes bytes as lowercase hexadecimal text. */
class ByteEncoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    static String encode(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign extension: byte -1 gives index 15 both times, so "ff".
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
