/*
 * Computes MD5 digests as lowercase hex strings. hexdigest hashes bytes (a String via its
 * default-charset bytes) and returns null on any failure, while string2MD5 hashes the UTF-8 bytes
 * and returns "" if MD5 is unavailable.
 */
package com.dravefen.http;

import java.security.MessageDigest;

public class MD5
{
	// Hex编码时用的标准字典
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static String hexdigest(String s)
	{
		String t = null;
		try
		{
			t = hexdigest(s.getBytes());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return t;
	}
	
	public static String hexdigest(byte[] bytes)
	{
		try
		{
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.update(bytes);
			bytes = md.digest();
			int j = bytes.length;
			char[] chars = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++)
			{
				byte b = bytes[i];
				// High nibble then low; >>> 4 & 0xf drops the sign bits, e.g. byte 0xA5 (-91)
				// gives 'a' then '5'.
				chars[k++] = hexDigits[b >>> 4 & 0xf];
				chars[k++] = hexDigits[b & 0xf];
			}

			return new String(chars);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String string2MD5(String inStr)
	{
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = inStr.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++)
		{
			int val = md5Bytes[i] & 0xFF;
			// Pads single-digit values, so 0x0B becomes "0b" and every byte yields two characters.
			if (val < 16)
			{
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
