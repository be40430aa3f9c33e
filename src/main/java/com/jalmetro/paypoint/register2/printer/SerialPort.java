/*
 * Wraps a printer serial device in EloPeripheralManager calls. The constructor opens the device by
 * its absolute path and keeps the integer handle that comes back. close, readPrinter and
 * writePrinter pass that handle to the same manager instance.
 */
package com.jalmetro.paypoint.register2.printer;

import android.content.Context;
import android.util.Log;

import com.jalmetro.library.EloPeripheralManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private static final String VERSION = "1.0.1";

	private static final String TAG = "SDK_API_PRINTER";

	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	/**
	 * Handle from openPrinter; readPrinter and writePrinter treat -1 as no open printer.
	 */
	private int mIntFd;
	private EloPeripheralManager mEloManager;

	public static final boolean USE_SDK_API = true;

	public SerialPort(Context context, File device, int baudrate, int flags) throws SecurityException, IOException {
		if (USE_SDK_API) {
			mEloManager = new EloPeripheralManager(context, null);
			mIntFd = mEloManager.openPrinter(device.getAbsolutePath(), baudrate, flags);
			getVersion(); // write version to log
			Log.d(TAG, "SerialPort(), mIntFd: " + mIntFd);
		}
	}

	public String getVersion() {
		Log.d(TAG, "SDK API's PRINTER layer version: " + VERSION);
		return VERSION;
	}

	// Getters
	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	// JNI
	private static native FileDescriptor nativeOpen(String path, int baudrate, int flags);
	private native void nativeClose();

	/**
	 * Uses the manager created in the constructor; the handle keeps its value after closing.
	 */
	public void close() {
		Log.d(TAG, "closePrinter: " + mIntFd);
		mEloManager.closePrinter(mIntFd);
	}

	/**
	 * Returns whatever the manager reports for the read, or -1 without calling it when the handle
	 * is -1.
	 */
	public int readPrinter(byte[] bytes) {
		int length = -1;
		Log.d(TAG, "readPrinter: " + mIntFd);
		if (mIntFd != -1) {
			length = mEloManager.readPrinter(mIntFd, bytes);
		}
		return length;
	}

	/**
	 * When the handle is -1 the write is skipped without any error, so the caller gets no sign
	 * that nothing was sent.
	 */
	public void writePrinter(byte[] bytes, int length) {
		Log.d(TAG, "writePrinter: " + mIntFd);
		if (mIntFd != -1) {
			mEloManager.writePrinter(mIntFd, bytes, length);
		}
	}

}
