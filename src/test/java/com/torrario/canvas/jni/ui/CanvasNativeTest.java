/*
 * Tests CanvasNative inside a real AWT Frame, with a Semaphore that the paint listener releases so
 * each test can wait, under a timeout, for a paint. The tests cover the first paint and GL setup,
 * and the forwarding of mouse, wheel and key events. They also cover release on removal, both from
 * the test thread and on a restarted AWT event thread, and loading the native library under its
 * ARM file name in a child JVM.
 */
package com.torrario.canvas.jni.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torrario.canvas.jni.natif.Native;

public class CanvasNativeTest
{
	/**
	 * Starts with no permits and gains one per paint, so draining it before an action makes the
	 * next tryAcquire wait for a paint that came after that action.
	 */
	private final Semaphore painted = new Semaphore(0);
	
	private final CanvasNativeListener_I listener = new CanvasNativeListener_I()
	{
		@Override
		public void onPaintPerformed()
		{
			painted.release();
		}
	};
	
	private Frame frame;
	
	private CanvasNative canvas;
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	
	
	@Before
	public void show()
	{
		canvas = new CanvasNative(1);
		canvas.addCanvasNativeListener(listener);
		
		frame = new Frame();
		frame.add(canvas);
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
	
	
	
	@After
	public void dispose()
	{
		frame.dispose();
	}
	
	
	
	@Test
	public void shownCanvasInitialisesAndDraws() throws Exception
	{
		assertTrue(painted.tryAcquire(5, TimeUnit.SECONDS));
		assertTrue(canvas.isAttached());
		assertTrue(canvas.isInitGL());
	}
	
	
	
	@Test
	public void inputIsForwardedAndRepaintsUntilListenerRemoved() throws Exception
	{
		assertTrue(painted.tryAcquire(5, TimeUnit.SECONDS));
		
		AWTEvent[] events = {
			new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 10, 20, 1, false, MouseEvent.BUTTON1),
			new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 30, 40, 0, false),
			new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 30, 40, 1, false, MouseEvent.BUTTON1),
			new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 30, 40, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1),
			new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'),
		};
		
		for (AWTEvent event : events)
		{
			painted.drainPermits();
			canvas.dispatchEvent(event);
			assertTrue(event.paramString(), painted.tryAcquire(5, TimeUnit.SECONDS));
		}
		
		canvas.removeCanvasNativeListener(listener);
		painted.drainPermits();
		// events[0] was just shown to cause a paint, so silence now can only come from removing
		// the listener.
		canvas.dispatchEvent(events[0]);
		assertFalse(painted.tryAcquire(500, TimeUnit.MILLISECONDS));
	}
	
	
	
	@Test(timeout = 10000)
	public void removedOffTheAWTThreadIsReleased() throws Exception
	{
		assertTrue(painted.tryAcquire(5, TimeUnit.SECONDS));
		
		// the window settles first: the frame's own events take the tree lock that remove holds
		do
			Thread.sleep(300);
		while (Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null);
		
		// Here remove runs on the test thread rather than through the event queue, and the canvas
		// is expected to be neither attached nor GL-initialised afterwards.
		frame.remove(canvas);
		
		assertFalse(canvas.isAttached());
		assertFalse(canvas.isInitGL());
	}
	
	
	
	@Test(timeout = 30000)
	public void removedOnARestartedAWTThreadIsReleased() throws Exception
	{
		frame.dispose();
		
		// the AWT thread that starts after a pushed queue goes idle takes that queue's name
		PushedQueue queue = new PushedQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
		
		try
		{
			final String[] name = new String[1];
			// Each invokeAndWait reads the name of the thread now running events. The loop ends
			// once that name is no longer the original one, meaning a new event thread has
			// started.
			do
			{
				Thread.sleep(1500);
				EventQueue.invokeAndWait(() -> name[0] = Thread.currentThread().getName());
			}
			while (name[0].equals("AWT-EventQueue-0"));
			
			painted.drainPermits();
			// Showing the frame again makes the canvas paint on the new event thread before it is
			// removed on that same thread.
			frame.setVisible(true);
			assertTrue(painted.tryAcquire(5, TimeUnit.SECONDS));
			
			EventQueue.invokeAndWait(() -> frame.remove(canvas));
			assertFalse(canvas.isInitGL());
		}
		finally
		{
			queue.pop();
		}
	}
	
	
	
	/**
	 * Subclassed only to make EventQueue.pop public, since pop is protected and the finally block
	 * must restore the system queue even when an assertion fails.
	 */
	private static class PushedQueue extends EventQueue
	{
		@Override
		public void pop()
		{
			super.pop();
		}
	}
	
	
	
	@Test
	public void armLibraryLoadsWhereThe64BitOneIsAbsent() throws Exception
	{
		File dir = folder.newFolder();
		// The fresh folder holds only the ARM file name, so the child JVM's library path contains
		// no 64-bit library.
		Files.copy(new File("target/native/libTorrario_Canvas_JNI_001_64.so").toPath(), new File(dir, "libTorrario_Canvas_JNI_001_ARM.so").toPath());
		
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=" + dir,
			"-cp", System.getProperty("java.class.path"), CanvasNativeTest.class.getName()).inheritIO().start();
		// The child JVM runs main below. An exception while loading Native ends it with a non-zero
		// exit code, so 0 means the load succeeded.
		assertEquals(0, java.waitFor());
	}
	
	
	
	/**
	 * <p>Loads the native library alone, for armLibraryLoadsWhereThe64BitOneIsAbsent.</p>
	 */
	public static void main(String[] args) throws Exception
	{
		// Class.forName initialises Native, so its static initialisation runs here.
		Class.forName(Native.class.getName());
	}
}
