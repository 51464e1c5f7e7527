package com.torrario.canvas.jni.tools;

import com.torrario.canvas.jni.natif.Native;
import com.torrario.canvas.jni.ui.CanvasNative;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>Animator java permet de gerer un ensemble de CanvasNative afin de les rafraichir selon un certain delai</p>
 */
public class AnimatorJava implements Runnable
{
	private List<CanvasNative> listNativeCanvas = new ArrayList<CanvasNative>(); 
	/**
	 * This array copy is rebuilt on every register and unregister, so repaintAll loops over a
	 * fixed snapshot instead of the live list.
	 */
	private CanvasNative[] tabNativeCanvas = new CanvasNative[0];
	
	private AtomicBoolean isRunning;
	
	private AtomicLong sleepTime;
	
	/**
	 * A single worker thread: submitted run loops execute one after another, never at the same
	 * time.
	 */
	private static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();
	
	/**
	 * <p>Instance du singleton.</p>
	 */
	private static AnimatorJava INSTANCE = null;
	
	
	
	/**
	 * <p>Contructeur par defaut.</p>
	 */
	private AnimatorJava()
	{
		isRunning = new AtomicBoolean(false);
		
		// Default pause of 15 ms between two repaint rounds.
		sleepTime = new AtomicLong(15);
	}
	
	
	
	/**
	 * <p>Permet d'ajouter un CanvasNative a gerer l'animation</p>
	 * 
	 * @param canva CanvasNative a ajouter.
	 */
	public synchronized void register(CanvasNative canva)
	{
		listNativeCanvas.add(canva);
		
		tabNativeCanvas = listNativeCanvas.toArray(new CanvasNative[0]);
		
		// The first registration starts the loop. Unregistering the last canvas stops it.
		if (!isRunning.get())
			start();
	}
	
	
	
	/**
	 * <p>Permet d'enlever CanvasNative a gerer l'animation</p>
	 * 
	 * @param canva CanvasNative a retirer.
	 * @see #register(CanvasNative)
	 */
	public synchronized void unregister(CanvasNative canva)
	{
		listNativeCanvas.remove(canva);
		
		tabNativeCanvas = listNativeCanvas.toArray(new CanvasNative[0]);
		
		if (listNativeCanvas.isEmpty())
			stop();
	}
	
	
	
	@Override
	public void run()
	{
		// The flag is checked once per round, so stop() only takes effect after the current
		// repaint and sleep have finished.
		while (isRunning.get())
		{
			repaintAll();
			
			Native.sleepNatif(sleepTime.get());
		}
		
		isRunning.set(false);
	}
	
	
	
	/**
	 * <p>Permet de lancer l'animation.</p>
	 */
	public synchronized void start()
	{
		if (!isRunning.get())
		{
			isRunning.set(true);
			THREAD_POOL.submit(this);
		}
	}
	
	
	
	/**
	 * <p>Permet d'arret l'animation.</p>
	 */
	public synchronized void stop()
	{
		isRunning.set(false);
	}
	
	

	/**
	 * <p>Permet d'ajouter un delai de pause en ms entre chaques appels aux natives pour gerer le refresh des canvas.</p>
	 * 
	 * @param time Temps en ms. Doit etre superieur a 0.
	 */
	public void setSleepDelayMS(long time)
	{
		sleepTime.set(time);
	}
	
	
	
	
	/**
	 * <p>Permet de recuperer l'instance du singleton.</p>
	 * 
	 * @return L'instance du singeton.
	 */
	public static synchronized AnimatorJava getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new AnimatorJava();
		
		return INSTANCE;
	}
	

	
	/**
	 * <p>Appel le repaint de chaques CanvasNative enregistre.</p>
	 */
	private synchronized void repaintAll()
	{
		for (int i=0; i<tabNativeCanvas.length; i++)
		{
			tabNativeCanvas[i].repaint();
		}
	}
}
