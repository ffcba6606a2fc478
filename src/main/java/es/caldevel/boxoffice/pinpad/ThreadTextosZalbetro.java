/*
 * Shows a text on a Zalbetro pinpad as a Runnable. With a non-zero time it sleeps that many
 * milliseconds, then clears the display with an empty string. Pinpad errors and interrupts are
 * only printed.
 */
package es.caldevel.boxoffice.pinpad;

import com.zalbetro.ZalbetroException;

/**
 * Shows a text on the Zalbetro pinpad, meant to run on its own thread.
 */
public class ThreadTextosZalbetro implements Runnable {
	
	String 						texto;
	long						tiempo;
	com.zalbetro.pinpad.PinPad 	pinpad;
	
	public ThreadTextosZalbetro(String strTexto, com.zalbetro.pinpad.PinPad oPinpad){
		this.texto 		= strTexto;
		this.tiempo		= 0;
		this.pinpad 	= oPinpad;
	}
	
	public ThreadTextosZalbetro(String strTexto, long lTiempo, com.zalbetro.pinpad.PinPad oPinpad){
		this.texto 		= strTexto;
		this.tiempo		= lTiempo;
		this.pinpad 	= oPinpad;
	}

	@Override
	public void run() {
		try {
			this.pinpad.desplegarTexto(this.texto);
			// A time of 0, set by the two-argument constructor, leaves the text on screen.
			if(this.tiempo != 0){
				Thread.sleep(this.tiempo);
				this.pinpad.desplegarTexto("");
			}
		} catch (ZalbetroException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
