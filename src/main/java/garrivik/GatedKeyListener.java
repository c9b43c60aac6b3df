package garrivik;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Gated KeyAdapter: sender tastehendelser videre til Game
 * når den er aktivert, ellers ikke.
 *
 */
public class GatedKeyListener extends KeyAdapter
{
	private Game handler=null;
	private boolean enabled=true;

	public GatedKeyListener(Game g)
	{
		handler=g;
	}

	/**
	 * Starts enabled. While disabled, key presses and releases are dropped, not queued.
	 */
	public void keyPressed(KeyEvent key)
	{
		if(enabled)
			handler.keyPressed(key);
	}

	public void keyReleased(KeyEvent key)
	{
		if(enabled)
			handler.keyReleased(key);
	}

	public void setEnabled(boolean state)
	{
		enabled=state;
	}
}
