/*
 * Tests the AnimatorJava singleton against a real, visible CanvasNative by counting paint
 * callbacks over timed sleeps. Setup nulls the private static INSTANCE field by reflection before
 * calling getInstance. Teardown unregisters the canvas before disposing the frame. The assertions
 * are timing thresholds, so they rely on the machine keeping pace.
 */
package com.torrario.canvas.jni.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrario.canvas.jni.ui.CanvasNative;
import com.torrario.canvas.jni.ui.CanvasNativeListener_I;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AnimatorJavaTest
{
	/**
	 * An AtomicInteger, because the listener increments it from the painting thread while the test
	 * thread reads and resets it.
	 */
	private final AtomicInteger painted = new AtomicInteger();
	
	private Frame frame;
	
	private CanvasNative canvas;
	
	private AnimatorJava animator;
	
	
	
	/**
	 * <p>Each test meets the singleton as a program that has just started does.</p>
	 */
	@Before
	public void show() throws Exception
	{
		Field instance = AnimatorJava.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		animator = AnimatorJava.getInstance();
		
		canvas = new CanvasNative(2);
		canvas.addCanvasNativeListener(new CanvasNativeListener_I()
		{
			@Override
			public void onPaintPerformed()
			{
				painted.incrementAndGet();
			}
		});
		
		frame = new Frame();
		frame.add(canvas);
		frame.setSize(200, 200);
		frame.setVisible(true);
		Thread.sleep(500);
	}
	
	
	
	@After
	public void dispose()
	{
		animator.unregister(canvas);
		frame.dispose();
	}
	
	
	
	@Test
	public void registerRepaints() throws Exception
	{
		painted.set(0);
		animator.register(canvas);
		Thread.sleep(1200);
		
		assertTrue(painted.get() > 10);
		assertTrue(canvas.getFPS() > 0);
	}
	
	
	
	@Test
	public void unregisterOfTheLastCanvasStops() throws Exception
	{
		animator.register(canvas);
		Thread.sleep(300);
		animator.unregister(canvas);
		Thread.sleep(300);
		
		// Resetting only after unregister plus 300 ms keeps paints that were already in flight out
		// of the count, so any later paint fails the test.
		painted.set(0);
		Thread.sleep(500);
		assertEquals(0, painted.get());
	}
	
	
	
	@Test
	public void longerSleepDelayGivesFewerRepaints() throws Exception
	{
		animator.setSleepDelayMS(5);
		animator.register(canvas);
		Thread.sleep(100);
		painted.set(0);
		Thread.sleep(600);
		int shortDelay = painted.get();
		
		animator.setSleepDelayMS(100);
		Thread.sleep(200);
		painted.set(0);
		Thread.sleep(600);
		int longDelay = painted.get();
		
		// Example: 60 paints at the 5 ms delay pass only if the 100 ms delay gives at most 19,
		// since 60 > 57 but not 60 > 60.
		assertTrue(shortDelay + " vs " + longDelay, shortDelay > 3 * longDelay);
	}
	
	
	
	@Test
	public void startBeforeRegisterStillRepaints() throws Exception
	{
		animator.start();
		Thread.sleep(100);
		painted.set(0);
		animator.register(canvas);
		Thread.sleep(1200);
		
		assertTrue(painted.get() > 10);
	}
}
