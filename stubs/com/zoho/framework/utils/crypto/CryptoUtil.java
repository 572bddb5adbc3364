// Stand-in for the framework's CryptoUtil: reversible AES-GCM encryption with the JDK. The key is
// the SHA-256 of the crypt tag, or of the setting cryptKey when no tag is given. The text is
// Base64 of the random IV followed by the sealed bytes. The framework's cipher type number is
// taken but not used: one cipher serves every type here.
package com.zoho.framework.utils.crypto;

import com.adventnet.nms.util.NmsUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final int IV_LENGTH = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText, int type, String cryptTag) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, cryptTag, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String cipherText, int type, String cryptTag) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(cipherText);
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        byte[] plain = cipher(Cipher.DECRYPT_MODE, cryptTag, Arrays.copyOf(in, IV_LENGTH)).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String cryptTag, byte[] iv) throws GeneralSecurityException {
        String key = cryptTag == null || cryptTag.isEmpty() ? NmsUtil.getParameter("cryptKey") : cryptTag;
        if (key == null) {
            throw new GeneralSecurityException("No crypt tag and no cryptKey setting");
        }
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
