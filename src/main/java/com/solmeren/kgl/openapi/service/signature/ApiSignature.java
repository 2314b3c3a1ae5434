/*
 * Builds an HMAC-SHA256 request signature and a formatted timestamp string. createSignature joins
 * the upper-cased app id, upper-cased method, timestamp, version and a key-sorted re-serialization
 * of the JSON payload with newlines. It signs that text with the secret key and hex-encodes the
 * digest through byte2Hex; gmt8Now formats the current second in the Asia/Shanghai zone.
 */
package com.solmeren.kgl.openapi.service.signature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.solmeren.kgl.openapi.exception.SDKException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiSignature {

    private static final String signatureMethodValue = "HmacSHA256";
    private static final DateTimeFormatter DT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId ZONE_GMT_8 = ZoneId.of("Asia/Shanghai");

    public static String createSignature(String appId, String secretKey, String method,
                                         String version, String timestamp, String payload) {
        StringBuilder sb = new StringBuilder();
        // Only the credentials are checked; method, version and timestamp are used as given, and a
        // null method fails at toUpperCase.
        if (appId == null || "".equals(appId) || secretKey == null || "".equals(secretKey)) {
            throw new SDKException("KeyMissingError", "appId and token key are required");
        }

        String payloadJson = "";
        // A null or empty payload leaves the last line empty; otherwise re-serializing with sorted
        // fields makes the signed text independent of key order, so {"b":1,"a":2} and
        // {"a":2,"b":1} sign alike.
        if (null != payload && !"".equals(payload)) {
            JSONObject jsonObject = JSON.parseObject(payload);
            payloadJson = JSON.toJSONString(jsonObject, SerializerFeature.MapSortField);
        }

        // Field order is fixed and no newline follows the payload.
        sb.append(appId.toUpperCase()).append('\n')
                .append(method.toUpperCase()).append('\n')
                .append(timestamp).append('\n')
                .append(version).append('\n')
                .append(payloadJson);

        Mac hmacSha256 = null;
        try {
            hmacSha256 = Mac.getInstance(signatureMethodValue);
            SecretKeySpec secKey = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), signatureMethodValue);
            hmacSha256.init(secKey);
        } catch (NoSuchAlgorithmException e) {
            throw new SDKException("RuntimeError", "[Signature] No such algorithm: " + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new SDKException("RuntimeError", "[Signature] Invalid key: " + e.getMessage());
        }

        byte[] hash = hmacSha256.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));

        return byte2Hex(hash);
    }


    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff", and 0x0a gives
            // "a", padded below to "0a", yielding 64 lowercase hex characters for a 32-byte
            // digest.
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                //得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

    private static long epochNow() {
        return Instant.now().getEpochSecond();
    }

    public static String gmt8Now() {
        // Seconds are truncated before formatting, and the zone has a fixed UTC+8 offset.
        return Instant.ofEpochSecond(epochNow()).atZone(ZONE_GMT_8).format(DT_FORMAT);
    }

}
