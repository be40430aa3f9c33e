/*
 * Declares binding, release and TerminalFactory access for a card service.
 */
package android.smartcardio.ipc;

import android.smartcardio.TerminalFactory;

public interface ICardService
{
	public void bindToService();
	public void releaseService();
	
	public TerminalFactory getTerminalFactory() throws Exception;
}
