/*
 * Wraps the JDK RSA provider to create key pairs, to rebuild public or private keys from a hex
 * modulus and exponent, and to encrypt or decrypt with PKCS#1 v1.5 padding. The byte methods do
 * the cipher work, and the string methods convert hex text to bytes through StringCls, call them,
 * and turn the result back into hex. Most failures are caught, printed and returned as null, so
 * callers must check every result.
 */
package quataro.ty.com.nfcapp_yichang.utils.RSA;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	private static String RSA = "RSA";

	private static String RSA_JAVA = "RSA/ECB/PKCS1Padding";

	public static KeyPair generateRSAKeyPair() {
		// The default modulus size is 1024 bits.
		return generateRSAKeyPair(1024);
	}

	public static KeyPair generateRSAKeyPair(int keyLength) {
		KeyPair keyPair = null;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA);
			// keyLength is the modulus size in bits, and a fresh SecureRandom seeds each call, so
			// every call yields a different pair.
			kpg.initialize(keyLength, new SecureRandom());
			keyPair = kpg.genKeyPair();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyPair;
	}

	public static RSAPublicKey getPublicKey(String modulus, String publicExponent)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFac = null;
		try {
			keyFac = KeyFactory.getInstance(RSA);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		// Both strings are parsed as base 16, so "10001" gives the exponent 65537. Text that is
		// not hex throws NumberFormatException, which is not caught here.
		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(
				modulus, 16), new BigInteger(publicExponent, 16));
		RSAPublicKey key;
		try {
			key = (RSAPublicKey) keyFac.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException ex) {
			ex.printStackTrace();
			return null;
		}
		return key;
	}

	public static RSAPrivateKey getPrivateKey(String modulus, String privateExponent)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFac = null;
		try {
			keyFac = KeyFactory.getInstance(RSA);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		// The spec carries only the modulus and the private exponent and no CRT factors, with the
		// same hex parsing as the public key.
		RSAPrivateKeySpec priKeySpec = new RSAPrivateKeySpec(new BigInteger(
				modulus, 16), new BigInteger(privateExponent, 16));
		RSAPrivateKey key;
		try {
			key = (RSAPrivateKey) keyFac.generatePrivate(priKeySpec);
		} catch (InvalidKeySpecException ex) {
			ex.printStackTrace();
			return null;
		}
		return key;
	}

	public static byte[] encryptData(byte[] data, Key key) {
		byte[] bs = null;
		try {
			// With PKCS#1 padding, the input can be at most the modulus length minus 11 bytes, so
			// 117 bytes for a 1024-bit key. Longer input makes doFinal throw, and the method
			// returns null.
			Cipher cipher = Cipher.getInstance(RSA_JAVA);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			bs = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * data is hex text, not characters: "00FF" encrypts the two bytes 0x00 and 0xFF.
	 */
	public static String encryptDataStr(String data, Key key) {
		return StringCls.Bytes2HexString(
				encryptData(StringCls.HexString2Bytes(data, false), key), false);
	}

	public static byte[] decryptData(byte[] encryptedData, Key key) {
		byte[] bs = null;
		try {
			Cipher cipher = Cipher.getInstance(RSA_JAVA);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// A wrong key or bad padding throws here, and the exception is swallowed without
			// logging, so null is the only sign of failure.
			bs = cipher.doFinal(encryptedData);
		} catch (Exception e) {

		}
		return bs;
	}

	public static String decryptDataStr(String encryptedData, Key key) {
		return StringCls.Bytes2HexString(
				decryptData(StringCls.HexString2Bytes(encryptedData, false), key), false);
	}
}
