/*
 * Application entry point: it stores the running instance and its Display in static fields, then
 * shows the game canvas each time the platform starts or resumes the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {
	public static Midlet instance = null;
	private static Display display = null;

	public Midlet() {
		Midlet.instance = this;
		Midlet.display = Display.getDisplay(this);
	}

	public final void startApp() throws MIDletStateChangeException {
		try {
			// startApp runs again after a pause, so the canvas is set as current on every call.
			Midlet.display.setCurrent(Game.getCanvas());
		} catch (Exception error) {
			error.printStackTrace();
		}
	}//startApp

	public final void pauseApp() {
		this.notifyPaused();
	}//pauseApp

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		this.notifyDestroyed();
	}//destroyApp
}
