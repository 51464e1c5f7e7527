/*
 * Shows a CanvasNative in an AWT window and lets the shared AnimatorJava singleton repaint it. Its
 * paint listener prints the FPS about once a second. Closing the window unregisters the canvas
 * from the animator, then disposes the frame and exits.
 */
import com.torrario.canvas.jni.tools.AnimatorJava;
import com.torrario.canvas.jni.ui.CanvasNative;
import com.torrario.canvas.jni.ui.CanvasNativeListener_I;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <p>Ouvre une fenetre avec un CanvasNative anime et affiche ses FPS chaque seconde.</p>
 */
public class CanvasNativeExample
{
	public static void main(String[] args)
	{
		final CanvasNative canvas = new CanvasNative(1);
		final Frame frame = new Frame("CanvasNative");
		
		canvas.addCanvasNativeListener(new CanvasNativeListener_I()
		{
			private long lastPrint = System.currentTimeMillis();
			
			@Override
			public void onPaintPerformed()
			{
				// This check runs on every paint callback, so the FPS line is printed at most once
				// for each 1000 ms that pass, not once per frame.
				if (System.currentTimeMillis() - lastPrint >= 1000)
				{
					lastPrint = System.currentTimeMillis();
					System.out.println("[java] : FPS " + canvas.getFPS());
				}
			}
		});
		
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				AnimatorJava.getInstance().unregister(canvas);
				frame.dispose();
				System.exit(0);
			}
		});
		
		frame.add(canvas);
		frame.setSize(400, 300);
		frame.setVisible(true);
		
		AnimatorJava.getInstance().register(canvas);
	}
}
