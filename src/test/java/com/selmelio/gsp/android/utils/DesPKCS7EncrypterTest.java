/*
 * Checks that DesPKCS7Encrypter gives the same ciphertext whether its input arrives in one piece
 * or a few bytes per read, and that decrypting that ciphertext returns the original bytes.
 */
package com.selmelio.gsp.android.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class DesPKCS7EncrypterTest {

    @Test
    public void aStreamGivingAFewBytesPerReadIsEncryptedWhole() throws Exception {
        byte[] key = "8bytekey".getBytes(UTF_8);
        // 33 bytes, more than four 8-byte DES blocks, so the input spans several blocks and
        // several reads.
        byte[] data = "plain text of more than one block".getBytes(UTF_8);
        DesPKCS7Encrypter des = new DesPKCS7Encrypter(key, key);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        des.encrypt(new ByteArrayInputStream(data), whole);
        // Network and pipe streams hand over what has arrived, here three bytes at a time.
        ByteArrayOutputStream trickled = new ByteArrayOutputStream();
        des.encrypt(new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // FilterInputStream.read(byte[]) also lands here, so every bulk read returns at
                // most three bytes and the 33 bytes take at least eleven reads.
                return super.read(b, off, Math.min(len, 3));
            }
        }, trickled);
        assertArrayEquals(whole.toByteArray(), trickled.toByteArray());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        des.decrypt(new ByteArrayInputStream(trickled.toByteArray()), plain);
        assertArrayEquals(data, plain.toByteArray());
    }
}
