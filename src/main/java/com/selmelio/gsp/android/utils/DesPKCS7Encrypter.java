package com.selmelio.gsp.android.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES算法，使用"DES/CBC/NoPadding"，对用户的明文做PKCS7填充填充。
 * 提供 encrypt( InputStream, OutputStream )，decrypt( InputStream, OutputStream )
 *
 */
public class DesPKCS7Encrypter {
	private static String TAG=DesPKCS7Encrypter.class.getName();

	Cipher ecipher;
	Cipher dcipher;

	/**
	 * The key needs at least 8 bytes and the IV exactly 8, one DES block.
	 */
	DesPKCS7Encrypter(byte[] keyBytes,byte[] ivBytes) throws Exception {
			init(keyBytes,ivBytes);
	}

	DesPKCS7Encrypter(DESKeySpec keySpec,IvParameterSpec ivSpec) throws Exception {
			init(keySpec,ivSpec);
	}

	private void init(byte[] keyBytes, byte[] ivBytes) throws Exception {
		DESKeySpec dks = new DESKeySpec(keyBytes);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		init(key,iv);
	}

	private void init(DESKeySpec keySpec,IvParameterSpec iv) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);
		init(key,iv);
	}

	private void init(SecretKey key,IvParameterSpec iv) throws Exception {
		// NoPadding: the padding is added and stripped by hand in encrypt and decrypt.
		ecipher = Cipher.getInstance("DES/CBC/NoPadding");
		dcipher = Cipher.getInstance("DES/CBC/NoPadding");
		// Each cipher is set up once; doFinal, called when the cipher streams close, resets it to
		// this key and IV for the next call.
		ecipher.init(Cipher.ENCRYPT_MODE, key, iv);
		dcipher.init(Cipher.DECRYPT_MODE, key, iv);
	}

	public void encrypt(InputStream in, OutputStream out) throws IOException {
		try {

			// Bytes written to out will be encrypted
			out = new CipherOutputStream(out, ecipher);

			// Read in the cleartext bytes and write to out to encrypt
			byte[] buf = new byte[ecipher.getBlockSize()];
			int numRead;

			boolean paddingPending=true;
			while(true) {
					numRead = in.read(buf);
					// A stream may hand over fewer bytes than asked before its end; only a short
					// block at the end is padded.
					while(numRead > 0 && numRead < buf.length) {
						int more = in.read(buf, numRead, buf.length - numRead);
						if(more == -1) break;
						numRead += more;
					}
					// Example: 5 bytes left in an 8-byte block get three 0x03 bytes; input ending
					// on a block boundary gets a whole extra block of 0x08, so output is never
					// empty.
					if(numRead == -1 || numRead < buf.length) {
						int pos=numRead==-1?0:numRead;
						byte byteFill=(byte)(buf.length-pos);
						for(int i = pos;i < buf.length;i++ ) buf[i]=byteFill;
						paddingPending=false;
					}
					out.write(buf);
					if(!paddingPending) break;
			}
			// Every write was a full block, so doFinal on close has nothing left over; this also
			// closes the caller's stream.
			out.close();
		} catch (IOException e) {
			Log.e(TAG,"Exception e in encrypt=" , e);
			throw e;
		}
	}

	public void decrypt(InputStream in, OutputStream out) throws IOException {
		try {
			// Bytes read from in will be decrypted; one byte is read ahead to tell the last block,
			// since available() is 0 at the end of every buffered chunk, not only at the end.
			PushbackInputStream cin = new PushbackInputStream(new CipherInputStream(in, dcipher), 1);

			byte[] buf = new byte[dcipher.getBlockSize()];
			while(true) {
				int numRead=cin.read(buf);
				if(numRead<0) break;
				int next=cin.read();
				if(next>=0) {
					cin.unread(next);
					out.write( buf,0,numRead );
					continue;
				}
				// A pad value n is stripped only when the last n bytes all equal n, e.g. ending 03
				// 03 03 drops 3 bytes; otherwise the block is written whole.
				byte padByte=buf[buf.length-1];
				int i=buf.length-padByte;
				while(i>=0&&i<buf.length&&buf[i]==padByte) i++;
				if(i==buf.length) out.write(buf, 0, buf.length-padByte  );
				else out.write(buf);
			}
			// Closes the caller's output stream as well.
			out.close();
		} catch (IOException e) {
			Log.e(TAG,"Exception e in encrypt=" , e);
			throw e;
		}
	}



}
