package com.ralrivo.simplemobilewifi2;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
	private static String widthKeyCache = "";
	private static String unusedKeyPart = "";
	private static String forAllKeyCache = "";

	private static String atSeparator = "@";
	private static String bangSeparator = "!";

	private static Cipher aesCipher = null;
	private static Cipher aesCbcCipher = null;
	private static Cipher aesDecryptCipher = null;
	private static Cipher aesCbcDecryptCipher = null;


	public static String getWidthKey() {
		try {
			LockManager.acquire(LockKind.ENCRYPT);
			if (widthKeyCache.length() == 0) {
				int size = 20;
				widthKeyCache = Integer.toString(size) + "BAND" + atSeparator + "width" + bangSeparator + getPadChar() + Integer.toString(12);
			}
		} finally {
			LockManager.release(LockKind.ENCRYPT);
		}

		return widthKeyCache;
	}
		
	public static String getForAllKey() {
		try {
			LockManager.acquire(LockKind.ENCRYPT);
			if (forAllKeyCache.length() == 0) {
				int size = 4;
				forAllKeyCache = "b" + Integer.toString(size) + "nd" + "W" + bangSeparator + "dth" + getPadChar() + "For" + atSeparator + "ll"; 
			}
		} finally {
			LockManager.release(LockKind.ENCRYPT);
		}

		return forAllKeyCache;
	}

	public static String getPadChar() {
		char usedKeyPart = 88; // X pad
		return Character.toString(usedKeyPart);
	}
	
	
	public static String encrypt(String input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		return encryptCore(getForAllKey(), "", input, false);
	}
	
    public static String encryptWithKey(String key, String input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
		return encryptCore(key, "", input, true);
	}


	public static String encryptWithKeyFlag(String key, String input, Boolean useEcb) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		return encryptCore(key, "", input, useEcb);
	}
	
    public static String encryptCore(String key, String iv, String value, Boolean useEcb) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	try {
			if (Build.VERSION.SDK_INT >= 24) useEcb = false;
			
			String result = value;
			if (result.length() != 0) {
				if (key.length() == 0) key = getForAllKey();

				byte[] keyBytes = useEcb ? deriveAesKey(key.getBytes()) : key.getBytes();
				iv = iv.length() > 0 ? iv : getWidthKey();
				value = useEcb ? value : padToBlockSize(value, key.length());

				byte[] encryption = aesEncryptBytes(keyBytes, iv.getBytes(), value.getBytes(), useEcb);
				
				result = bytesToHex(encryption);
			}
			
			return result;

    	} catch (NoSuchProviderException e) {
    		return encryptWithKeyFlag(key, value, false);
    	}
    }

	public static String decrypt(String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
    	return decryptCore(getForAllKey(), "", input, false);
	}
    
    public static String decryptWithKey(String key, String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	return decryptCore(key, "", input, true);
    }

    public static String decryptWithKeyFlag(String key, String input, Boolean useEcb) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	return decryptCore(key, "", input, useEcb);
    }
    
    public static String decryptCore(String key, String iv, String value, Boolean useEcb) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	try {
			if (Build.VERSION.SDK_INT >= 24) useEcb = false;

			String result = value;
			if (result.length() != 0) {
				if (key.length() == 0) key = getForAllKey();

				byte[] keyBytes = useEcb ? deriveAesKey(key.getBytes()) : key.getBytes();
				iv = iv.length() > 0 ? iv : getWidthKey();

				byte[] encryption = aesDecryptBytes(keyBytes, iv.getBytes(), hexToBytes(value), useEcb);

				result = new String(encryption);

				if (!useEcb) {
					int end = 0;
					while((end < encryption.length) && (encryption[end] != 0)) {
						end += 1;
					}
					result = new String(encryption, 0, end, "UTF-8");
					while(result.endsWith(" ")) {
						result = result.substring(0, result.length()-1);
					}
				}
			}
			
			return result;
			
    	} catch (NoSuchProviderException e) {
    		return decryptWithKeyFlag(key, value, false);
    	}
	}
    
    private static byte[] deriveAesKey(byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchProviderException
    {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		secureRandom.setSeed(keyBytes);
		int keyBit = 128;
		keyGenerator.init(keyBit, secureRandom);
		return keyGenerator.generateKey().getEncoded();
    }

    private static byte[] aesEncryptBytes(byte[] keyBytes, byte[] ivBytes, byte[] cleartext, Boolean useEcb) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	try {
			LockManager.acquire(LockKind.ENCRYPT);

			Cipher localAes;
			if (useEcb) {
				if (aesCipher == null) {
					aesCipher = Cipher.getInstance("AES");
				}
				SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				aesCipher.init(Cipher.ENCRYPT_MODE, key);
				localAes = aesCipher;
			} else {
				if (aesCbcCipher == null) {
					aesCbcCipher = Cipher.getInstance("AES/CBC/NoPadding");
				}
				SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				IvParameterSpec iv = new IvParameterSpec(ivBytes);
				aesCbcCipher.init(Cipher.ENCRYPT_MODE, key, iv);
				localAes = aesCbcCipher;
			}
			byte[] encryptedbytes = localAes.doFinal(cleartext);

			return encryptedbytes;
		} finally {
			LockManager.release(LockKind.ENCRYPT);
		}
    }

    private static byte[] aesDecryptBytes(byte[] keyBytes, byte[] ivBytes, byte[] encryptedbytes, Boolean useEcb) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	try {
			LockManager.acquire(LockKind.ENCRYPT);

			Cipher localAes;
			if (useEcb) {
				if (aesDecryptCipher == null) {
					aesDecryptCipher = Cipher.getInstance("AES");
				}
				SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				aesDecryptCipher.init(Cipher.DECRYPT_MODE, key);
				localAes = aesDecryptCipher;
			} else {
				if (aesCbcDecryptCipher == null) {
					aesCbcDecryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
				}
				SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				IvParameterSpec iv = new IvParameterSpec(ivBytes);
				aesCbcDecryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
				localAes = aesCbcDecryptCipher;
			}

			byte[] result = localAes.doFinal(encryptedbytes);

			return result;
		} finally {
			LockManager.release(LockKind.ENCRYPT);
		}
    }
    
    public static byte[] hexToBytes(String text) {
        int len = text.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte)Integer.valueOf(text.substring(2 * i, 2 * i + 2), 16).intValue();
        }
        return data;
    }
    
    public static String bytesToHex(byte[] data) {
        if (data ==  null) {
            return "";
        } else {
            final StringBuffer buf = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                appendHexByte(buf, data[i]);
            }
            return buf.toString();
        }
    }
    
    final private static String HEX = "0123456789ABCDEF";
    
    private static void appendHexByte(final StringBuffer buf, final byte b) {
        buf.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
    
    private static String padToBlockSize(String input, int blockSize) {
    	String result = input;
    	
    	int size = result.getBytes().length;
    	int rem = size % blockSize;
    	int padLength = blockSize - rem;
    	
    	for(int i=0;i < padLength; i++) {
    		result = result + " ";
    	}
    	
    	return result;
    }
}
