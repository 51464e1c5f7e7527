package com.torrario.canvas.jni.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CanvasNativeTest
{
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
		
		frame.remove(canvas);
		
		assertFalse(canvas.isAttached());
		assertFalse(canvas.isInitGL());
	}
}
