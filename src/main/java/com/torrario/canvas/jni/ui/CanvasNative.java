/*
 * AWT canvas whose content is drawn by native code identified by nativeID. It listens to its own
 * key, mouse, wheel and component events, forwards some of them to Native and then requests a
 * repaint. GL is set up lazily on the first paint or resize: a buffer strategy is created, then
 * native initialization runs. Each paint then calls the native draw and notifies the registered
 * CanvasNativeListener_I instances. The native context is released on the AWT event thread when
 * the peer is removed or the object is finalized.
 */
package com.torrario.canvas.jni.ui;

import com.torrario.canvas.jni.natif.Native;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class CanvasNative extends Canvas implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, ComponentListener
{
	/**
	 * Key passed to every Native call; it selects this canvas's counterpart on the native side.
	 */
	private int nativeID;
	
	/**
	 * Set once initializeGL has been called and cleared before release, so the native release runs
	 * at most once per initialization.
	 */
	private AtomicBoolean oglInitialized;
	
	/**
	 * True only between addNotify and removeNotify (or finalize), that is, while the canvas has a
	 * peer.
	 */
	private AtomicBoolean isAttach;
	
	private List<CanvasNativeListener_I> listListener = new ArrayList<CanvasNativeListener_I>();
	private CanvasNativeListener_I[] tabListListener = new CanvasNativeListener_I[0];
	
	
	
	/**
	 * <p>Constructeur par defaut.</p>
	 * 
	 * @param nativeID ID vers la classe c++.
	 */
	public CanvasNative(int nativeID)
	{
		this.nativeID = nativeID;
		
		oglInitialized = new AtomicBoolean(false);
		
		isAttach = new AtomicBoolean(false);
		
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addComponentListener(this);
	}
	
	
	
	@Override
	public void paint(Graphics g)
	{
		paintGL();
	}
	
	
	
	@Override
	public void update(Graphics g)
	{
		// Replaces the inherited update, which clears the background before painting, and draws
		// only while a peer exists.
		if (isAttach.get())
			paintGL();
	}
	
	
	
	@Override
	public void addNotify()
	{
		super.addNotify();
		isAttach.set(true);
	}
	
	
	
	@Override
	public void removeNotify()
	{
		isAttach.set(false);
		
		// Released before super.removeNotify so the native side still has the peer while freeing
		// its context.
		releaseGL();
		
		super.removeNotify();
	}


	
	@Override
	public void keyPressed(KeyEvent e)
	{
		repaint();
	}



	@Override
	public void keyReleased(KeyEvent e)
	{
		repaint();
	}



	@Override
	public void keyTyped(KeyEvent e)
	{
		// Only typed keys reach the native side; pressed and released keys just trigger a repaint.
		Native.onKeyPressed(nativeID, this, e);
		repaint();
	}



	@Override
	public void mouseClicked(MouseEvent e) {}



	@Override
	public void mouseEntered(MouseEvent e) {}



	@Override
	public void mouseExited(MouseEvent e) {}



	@Override
	public void mousePressed(MouseEvent e)
	{
		Native.onMousePressed(nativeID, this, e);
		repaint();
	}



	@Override
	public void mouseReleased(MouseEvent e)
	{
		Native.onMouseReleased(nativeID, this, e);
		repaint();
	}



	@Override
	public void mouseDragged(MouseEvent e)
	{
		// Only drags are forwarded as moves; plain mouse moves are ignored.
		Native.onMouseMoved(nativeID, this, e);
		repaint();
	}



	@Override
	public void mouseMoved(MouseEvent e) {}



	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		Native.onMouseWheel(nativeID, this, e);
		repaint();
	}



	@Override
	public void componentHidden(ComponentEvent e) {}



	@Override
	public void componentMoved(ComponentEvent e) {}



	@Override
	public void componentResized(ComponentEvent e)
	{
		resizeGL();
	}



	@Override
	public void componentShown(ComponentEvent e) {}
	
	
	
	@Override
	protected void finalize() throws Throwable
	{
		// Native.delete comes last so releaseGL still refers to a live native object; if
		// removeNotify already released, releaseGL does nothing here.
		isAttach.set(false);
		
		releaseGL();
		
		oglInitialized.set(false);
		
		Native.delete(nativeID);
		
		super.finalize();
	}
	
	
	
	public synchronized void addCanvasNativeListener(CanvasNativeListener_I listener)
	{
		listListener.add(listener);
		// A new array is built on each change instead of editing the one notifyOnPaintPerformed
		// iterates.
		tabListListener = listListener.toArray(new CanvasNativeListener_I[0]);
	}
	
	
	
	public synchronized void removeCanvasNativeListener(CanvasNativeListener_I listener)
	{
		listListener.remove(listener);
		tabListListener = listListener.toArray(new CanvasNativeListener_I[0]);
	}
	
	
	
	public final int getNativeID()
	{
		return nativeID;
	}
	
	
	
	public final int getFPS()
	{
		return Native.getFPS(nativeID);
	}
	
	
	
	public final boolean isAttached()
	{
		return isAttach.get();
	}
	
	
	
	public final boolean isInitGL()
	{
		return oglInitialized.get();
	}
	
	
	
	private void resizeGL()
	{
		// Initializes GL first if needed, so a resize before the first paint still has a context
		// to reshape.
		initGL();
		
		Native.reshapeGL(nativeID, this, getWidth(), getHeight());
	}
	
	
	
	private void paintGL()
	{
		initGL();
		
		if (oglInitialized.get())
		{
			Native.drawGL(nativeID, this);
			
			notifyOnPaintPerformed();
		}
	}
	
	
	
	private void initGL()
	{
		if (!oglInitialized.get())
		{
			// Double buffering is set up before native initialization; createBufferStrategy
			// requires the canvas to be displayable.
			createBufferStrategy(2);
			
			Native.initializeGL(nativeID, this);
			
			// The flag is set whatever value initializeGL returns.
			oglInitialized.set(true);
		}
	}
	
	
	
	private void releaseGL()
	{
		// Read and clear the flag first, so a second call, such as finalize after removeNotify,
		// skips the native release.
		boolean wasInit = oglInitialized.get();
		
		oglInitialized.set(false);
		
		if (wasInit)
		{
			// The native release is made on the AWT event thread; from any other thread, such as
			// the finalizer, it is handed over and the caller waits.
			if (isAWTThread())
				Native.releaseGL(nativeID, this);
			else
				callReleaseOnAWTThread();
		}
	}
	
	
	
	protected void notifyOnPaintPerformed()
	{
		if (tabListListener == null) return;
		
		for (int i=0; i<tabListListener.length; i++)
		{
			tabListListener[i].onPaintPerformed();
		}
	}
	
	
	
	private void callReleaseOnAWTThread()
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				
				@Override
				public void run()
				{
					Native.releaseGL(nativeID, CanvasNative.this);
				}
			});
		}
		catch (Exception e)
		{
			// Interruption or a failure inside the release is printed and swallowed, so finalize
			// and removeNotify carry on.
			e.printStackTrace();
		}
	}
	
	
	
	private boolean isAWTThread()
	{
		return SwingUtilities.isEventDispatchThread();
	}
}
