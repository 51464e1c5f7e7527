/*
 * Loads the native rendering library once, when the class is first initialized. It declares static
 * native entry points, each keyed by an integer id, that forward a canvas's input events, GL
 * lifecycle, frame-rate query, deletion and sleeping to native code. Loading tries the _64 build
 * first. Off Windows it falls back to the _ARM build, and if nothing loads the process exits.
 */
package com.torrario.canvas.jni.natif;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class Native 
{
	
	/**
	 * Charge la librairie natif.
	 */
	static
	{
		String libName = "Torrario_Canvas_JNI_001";
		
		try
		{
			System.loadLibrary(libName + "_64");
		}
		catch (UnsatisfiedLinkError ule)
		{
			// On Windows only the _64 library is tried, and the message names the DLL file that
			// System.loadLibrary maps that name to.
			if (System.getProperty("os.name").toLowerCase().contains("windows"))
				showMessageError(libName + "_64.dll", ule);
			else
			{
				try
				{
					System.loadLibrary(libName + "_ARM");
				}
				catch (UnsatisfiedLinkError ule1)
				{
					showMessageError("lib" + libName + "_64.so or lib" + libName + "_ARM.so", ule1);
				}
			}
		}
		
	}
	
	/**
	 * Any load failure ends the JVM with status -1, so no native method is reached without a
	 * library.
	 */
	private static void showMessageError(String lib, UnsatisfiedLinkError ule)
	{
		ule.printStackTrace();
		System.err.println("[java] : Failed to load " + lib + " or it's dependancies");
		System.exit(-1);
	}
	
	
	
	// MOUSE / KEYBOARD EVENT
	public static native void onKeyPressed(int nativeId, Canvas ref, KeyEvent ke);

	public static native void onMousePressed(int nativeId, Canvas ref, MouseEvent me);
	public static native void onMouseReleased(int nativeId, Canvas ref, MouseEvent me);
	public static native void onMouseMoved(int nativeId, Canvas ref, MouseEvent me);
	public static native void onMouseWheel(int nativeId, Canvas ref, MouseWheelEvent me);
	
	
	
	// ANIMATOR
	public static native int getFPS(int nativeId);
	public static native void delete(int nativeId);
	
	
	
	// OGL 
	public static native int  initializeGL(int nativeId, Canvas canvas);
	public static native void reshapeGL(int nativeId, Canvas canvas, int width, int height);
	public static native void drawGL(int nativeId, Canvas canvas);
	public static native void releaseGL(int nativeId, Canvas canvas);
	
	public static native void sleepNatif(long delay);
	
	

}
