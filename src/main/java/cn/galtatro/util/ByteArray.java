/*
 * Keeps a growing byte buffer that values are appended to through a DataOutputStream and read from
 * the front. Each read copies the unread bytes into a fresh input stream, decodes one value, then
 * moves the read position past whatever that decode consumed.
 */
package cn.galtatro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Payload of the method bridge: written at the end and read from the front, in Java's DataOutput
 * encoding (big-endian int, boolean as one byte, UTF with its two-byte length).
 */
public class ByteArray {
	private ByteArrayOutputStream mData = new ByteArrayOutputStream();
	private DataOutputStream mOut = new DataOutputStream(mData);
	/**
	 * Index of the first unread byte; writes never move it, so bytes appended after earlier reads
	 * can still be read later.
	 */
	private int mReadPos = 0;

	public ByteArray() {
	}

	/**
	 * Reading starts at index 0 of the copied bytes; a null array throws NullPointerException on
	 * data.length.
	 */
	public ByteArray(byte[] data) {
		mData.write(data, 0, data.length);
	}

	public byte[] toArray() {
		return mData.toByteArray();
	}

	public void writeBoolean(boolean value) {
		try {
			mOut.writeBoolean(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void writeUTF(String value) {
		try {
			mOut.writeUTF(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String readUTF() {
		ByteArrayInputStream in = unread();
		try {
			return new DataInputStream(in).readUTF();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Set in finally, so even a failed read skips what it consumed; e.g. 10 bytes holding
			// "hé" first (2 length bytes + 3 data bytes) leaves 5 available, so mReadPos becomes
			// 10 - 5 = 5.
			mReadPos = mData.size() - in.available();
		}
	}

	public int readInt() {
		ByteArrayInputStream in = unread();
		try {
			return new DataInputStream(in).readInt();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			mReadPos = mData.size() - in.available();
		}
	}

	/**
	 * Copies the whole buffer on every call, but the stream only spans mReadPos to the end.
	 */
	private ByteArrayInputStream unread() {
		return new ByteArrayInputStream(mData.toByteArray(), mReadPos, mData.size() - mReadPos);
	}
}
