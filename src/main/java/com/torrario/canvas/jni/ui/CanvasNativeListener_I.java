package com.torrario.canvas.jni.ui;

/**
 * <p>
 * Permet d'etre notifie lorsqu'une nouvelle image vient d'etre envoye.<br/>
 * Attention si ce code est execute à l'AWT thread, il conviendra de ne pas
 * relancer de nouveau rendu au risque de geler la gui, car la gui utilise le
 * meme thread que pour le rendu.
 * </p>
 */
public interface CanvasNativeListener_I {

	/**
	 * Called after each native draw, on the thread that ran paint or update.
	 */
	public  void onPaintPerformed();
	
}
