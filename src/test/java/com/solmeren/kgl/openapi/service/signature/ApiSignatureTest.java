/*
 * Exercises ApiSignature with JUnit 4: digests for a fixed timestamp, rejection of missing
 * credentials, and the clock behind gmt8Now. Reordering payload keys must leave the digest
 * unchanged, while leaving out the payload changes it.
 */
package com.solmeren.kgl.openapi.service.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solmeren.kgl.openapi.exception.SDKException;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class ApiSignatureTest {

    /**
     * A fixed timestamp keeps the expected digests reproducible no matter when the test runs.
     */
    private static final String TIMESTAMP = "2026-12-11 11:00:00";

    @Test
    public void signsUpperCasedLinesAndKeySortedPayload() {
        String expected = "7510affbfa6d99f33c2371ac1db2fdbede480aefe3cadd1283f9f17317892f21";
        assertEquals(expected, ApiSignature.createSignature("myApp", "mySecret", "post", "1.0", TIMESTAMP,
                "{\"name\":\"tom\",\"address\":{\"zip\":\"100\",\"city\":\"bj\"}}"));
        // Keys are reordered at both nesting levels relative to the first payload, yet the
        // expected digest is the same.
        assertEquals(expected, ApiSignature.createSignature("myApp", "mySecret", "post", "1.0", TIMESTAMP,
                "{\"address\":{\"city\":\"bj\",\"zip\":\"100\"},\"name\":\"tom\"}"));
        assertEquals("d6c599688f7377d76ac7d060f4a69f468d5d1e76c62d9aebebc7367ba4d00bb4",
                ApiSignature.createSignature("myApp", "mySecret", "post", "1.0", TIMESTAMP, null));
    }

    @Test
    public void missingKeyThrowsKeyMissingError() {
        // An empty app key and a null secret must both fail with the same error type.
        SDKException e = assertThrows(SDKException.class,
                () -> ApiSignature.createSignature("", "mySecret", "post", "1.0", TIMESTAMP, null));
        assertTrue(e.getMessage().contains("KeyMissingError"));
        e = assertThrows(SDKException.class,
                () -> ApiSignature.createSignature("myApp", null, "post", "1.0", TIMESTAMP, null));
        assertTrue(e.getMessage().contains("KeyMissingError"));
    }

    @Test
    public void stampsNowInShanghai() {
        LocalDateTime stamp = LocalDateTime.parse(ApiSignature.gmt8Now(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Duration drift = Duration.between(stamp.atZone(ZoneId.of("Asia/Shanghai")).toInstant(), Instant.now());
        // Allows five seconds of drift in either direction between producing the stamp and reading
        // Instant.now.
        assertTrue(Math.abs(drift.getSeconds()) <= 5);
    }

}
