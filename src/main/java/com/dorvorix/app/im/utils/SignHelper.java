/*
 * Builds request signatures. concatParams sorts the keys, skips "sig" and joins the rest as
 * key=value pairs with &. genSig appends the secret to that text, hex-encodes the UTF-8 bytes,
 * then takes a SHA-1 digest of that hex text and hex-encodes the digest.
 */
package com.dorvorix.app.im.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignHelper {

    /**
     * @param params 生成签名明文的参数
     * @return 所有签名明文
     * @Description 生成签名明文
     */
    public static String concatParams(Map<String, String> params) {
        // Sorting makes the output independent of map order. {b=2, a=1, sig=x} gives "a=1&b=2",
        // and a null value gives "a=".
        Object[] key = params.keySet().toArray();
        Arrays.sort(key);
        String prestr = "";

        for (Object k : key) {
            if (k.equals("sig")) {
                continue;
            }
            String value = "";
            if (params.get(k) != null) {
                value = params.get(k).toString();
            }
            prestr = prestr + "&" + k + "=" + value;
        }

        // Only the & placed before the first pair is removed; an empty map yields "".
        return prestr.replaceFirst("&", "");

    }

    private static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            int value = b[i];
            // Adding 256 turns signed byte -1 into 255. Values under 16 get a leading zero, so
            // each byte yields two lowercase hex digits, for example 0x0A gives "0a".
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * @param params   签名明文参数
     * @param priToken 签名密钥
     */
    private static String genSig(Map<String, String> params, String priToken)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        StringBuffer paramsConcatenated = new StringBuffer(concatParams(params));

        paramsConcatenated.append(priToken);
        //sha1加密
        String paramsHex = byte2hex(paramsConcatenated.toString().getBytes("UTF-8"));

        // The digest is taken over the bytes of the hex text rather than the raw UTF-8 bytes. Hex
        // digits are ASCII, so the default charset gives the same bytes.
        byte[] paramsHexBytes = paramsHex.getBytes();

        // An unavailable algorithm throws NoSuchAlgorithmException to the caller. The 20-byte
        // digest becomes 40 hex characters.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] dig = md.digest(paramsHexBytes);
        String sig = byte2hex(dig);
        System.out.println("生成签名后的字符串==>" + sig);
        return sig;
    }
}
