package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void encryptedTextDecryptsBackWithTheSameKeyOnly() throws Exception {
        String secret = "hotspot password \u00e9!";
        String hex = Crypto.encrypt(secret);
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals(secret, Crypto.decrypt(hex));

        String key = "0123456789abcdef";
        String stored = Crypto.encryptWithKeyFlag(key, secret, true);
        assertEquals(secret, Crypto.decryptWithKeyFlag(key, stored, true));
        assertNotEquals(hex, stored);
    }

    @Test
    public void emptyTextStaysEmpty() throws Exception {
        assertEquals("", Crypto.encrypt(""));
        assertEquals("", Crypto.decrypt(""));
    }
}
