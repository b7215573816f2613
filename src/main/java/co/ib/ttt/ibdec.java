/*
 * Loads a named file from the app's assets, passes its bytes through native decoding methods from
 * the "ibdc" library, and builds a Bitmap from the result. getTrustBitmap123 reads one byte at a
 * time and decodes each byte at or past the shared offset. getTrustBitmap reads 4096-byte chunks
 * and hands each whole chunk to the native side, then appends the returned bytes with addBytesNew.
 * Both return null on a null context, an empty name or any exception.
 */
package co.ib.ttt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ibdec {
	static boolean usingJNIDec = true;
	static boolean mulKey = true;
	/**
	 * Shared by both loaders; a non-positive value is reset to 0 in the field itself, not in a
	 * local copy.
	 */
	static int offset = 1000;
	static{
		// Runs once at class initialization, so the native methods are bound before any static
		// method can call them.
		System.loadLibrary("ibdc");
	}
	public static Bitmap getTrustBitmap123(Context context, String str) 
	{
		Bitmap bitmap = null;
		if (context == null) {
			return null;
		}
		if (str == null || str.isEmpty()) {
			return null;
		}
		try (InputStream is = context.getAssets().open(str)) {
			List<Byte> byteLst = new ArrayList<Byte>();
			byte[] bytes = null;
			if (offset <= 0) {
				offset = 0;
			}
			int c = 0;
			int pos = 0;
			// bytes before the offset are stored as-is, the rest are decoded natively
			while ((c = is.read()) > -1) {
				if (pos >= offset) { 
					// The index passed is relative to the offset, e.g. with offset 1000 the byte
					// at pos 1000 gets index 0.
					byteLst.add(getByteDecMul(context, (byte)c, pos-offset));
				} else {
					byteLst.add((byte)c);
				}
				pos++;
			}
			// Unboxes the Byte list into a primitive array, because BitmapFactory needs a byte[].
			bytes = new byte[byteLst.size()];
			int i = 0;
			for (byte b : byteLst) {
				bytes[i++] = b;
			}

			bitmap = BitmapFactory.decodeByteArray(bytes, 0, byteLst.size());
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception ex) {
			return null;
		}

		return bitmap;
	}
	public static byte[] addBytes(byte[] data1, byte[] data2) {  
		byte[] data3 = new byte[data1.length + data2.length]; 
		System.arraycopy(data1, 0, data3, 0, data1.length);  
		System.arraycopy(data2, 0, data3, data1.length, data2.length);

		return data3;
	} 
	public static byte[] addBytesNew(byte[] data1, int len1, byte[] data2, int len2) {
		if (data1 == null && data2 == null) {
			return null;
		}

		if (data1 == null && data2 != null) {
			byte[] data3 = new byte[len2]; 
			System.arraycopy(data2, 0, data3, 0, len2);

			return data3;
		}

		if (data1 != null && data2 == null) {
			byte[] data3 = new byte[len1]; 
			System.arraycopy(data1, 0, data3, 0, len1);

			return data3;
		}

		// The first array counts as empty here, so only the clamped prefix of data2 is returned.
		if (len1 <= 0 && len2 >= 0) {
			if (len2 > data2.length) {
				len2 = data2.length;
			}
			byte[] data3 = new byte[len2];  
			System.arraycopy(data2, 0, data3, 0, len2);

			return data3;
		}

		if (len2 <= 0 && len1 >= 0) {
			if (len1 > data1.length) {
				len1 = data1.length;
			}
			byte[] data3 = new byte[len1];  
			System.arraycopy(data1, 0, data3, 0, len1);

			return data3;
		}

		// A non-positive or oversized length falls back to the whole array.
		if (len1 <= 0 || len1 > data1.length) {
			len1 = data1.length;
		}

		if (len2 <= 0 || len2 > data2.length) {
			len2 = data2.length;
		}

		byte[] data3 = new byte[len1 + len2]; 
		System.arraycopy(data1, 0, data3, 0, len1);  
		System.arraycopy(data2, 0, data3, len1, len2);

		return data3;
	} 
	public static Bitmap getTrustBitmap(Context context, String str) 
	{
		Bitmap bitmap = null;
		if (context == null) {
			return null;
		}
		if (str == null || str.isEmpty()) {
			return null;
		}
		try (InputStream is = context.getAssets().open(str)) {
			int count = 4096;
			byte[] inBytes = new byte[count];

			byte[] outBytes = null;
			if (offset <= 0) {
				offset = 0;
			}

			int c = 0;
			outBytes = new byte[count];
			int pos = 0;
			while ((c = is.read(inBytes)) > -1) {
				// On the first chunk pos is 0, so only the decoded chunk is kept; after reads of
				// 4096 and 1000 bytes, pos is 4096 and the result grows to 5096 bytes.
				outBytes = addBytesNew(outBytes, pos, getByteDecMulN(context, inBytes, c, pos, offset), c);

				pos = pos + c;
			}

			bitmap = BitmapFactory.decodeByteArray(outBytes, 0, outBytes.length);

		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception ex) {
			return null;
		}

		return bitmap;
	}

	public static native byte getByteDec123(Context context, byte b);
	public static native byte getByteDecMul(Context context, byte b, int offset);
	public static native byte[] getByteDecMulN(Context context, byte[] b, int len, int pos, int offset);
	public static native String ibOP(Context context, String s);
}
