/*
 * Wraps a text with an encrypted checksum and three random-looking numbers, then base64-encodes
 * the comma-separated record. decodeChecked returns the text only if the checksum decrypts to the
 * expected value and the numbers still add up; otherwise it returns an empty string.
 */
package services;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import util.random.LinearRandom;

public abstract class CheckedCodec {

    // Layout: left,base64(plain),middle,cipher(checksum),right where left + middle + right == 5000
    public static String encodeChecked(String plainText, String checksumText) {
        String result = "";
        // Left 200 and middle 300 give right 4500. The middle number, as a decimal string, is also
        // the key for the checksum cipher.
        int leftNum = LinearRandom.nextIntRange(0, 1000);
        int middleNum = LinearRandom.nextIntRange(0, 1000);
        int rightNum = 5000 - (leftNum + middleNum);

        try {
            String encodedPlain = Base64Kit.Encode(plainText.getBytes());
            String innerData = leftNum + "," + encodedPlain + "," + middleNum + "," + IntArrayCipher.encrypt(checksumText, Integer.toString(middleNum)) + "," + rightNum;
            result = Base64Kit.Trimmed_Encode(innerData.getBytes());
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
        return result;
    }

    public static String decodeChecked(String encrypted, String checksumText) {
        byte[] decodedBytes = Base64Kit.Trimmed_Decode(encrypted);
        if (decodedBytes == null) {
            return "";
        }
        // Base64 text holds no commas, so a valid record splits into exactly 5 parts. A
        // non-numeric number field throws NumberFormatException to the caller.
        String[] parts = new String(decodedBytes).split(",");
        if (parts.length != 5) {
            return "";
        }
        int leftNum = Integer.parseInt(parts[0]);
        String content = parts[1];
        int middleNum = Integer.parseInt(parts[2]);
        String cipher = parts[3];
        int rightNum = Integer.parseInt(parts[4]);
        String decryptedChecksum = IntArrayCipher.decrypt(cipher, Integer.toString(middleNum));
        if (!decryptedChecksum.equals(checksumText)) {
            return "";
        }
        if (leftNum + middleNum + rightNum != 5000) {
            return "";
        }
        return new String(Base64Kit.Decode(content));
    }
}
