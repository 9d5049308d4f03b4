/*
 * Background daemon thread that tries each pending icon name through the loader and drops the
 * names that load. If any names remain, it then blocks on the ready latch until the latch is
 * counted down.
 */
package fnb.cache;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

public final class IconDownloader extends Thread
{
	final ImageLoader owner;

    public Set<String> pendingNames = new CopyOnWriteArraySet<String>();

    public CountDownLatch ready = new CountDownLatch(1);

	public IconDownloader(final ImageLoader app, final String names[]) {
        super();
		this.owner = app;
        if(names != null) {
            for (String name : names)
                this.pendingNames.add(name);
        }
		this.setDaemon(true);
	}

	@Override
	public final void run()
	{
		try {
            // The copy-on-write set iterates over a snapshot, so removing names inside the loop
            // neither fails nor skips entries.
            for(String iconName : this.pendingNames) {
                if(this.owner.loadBitmap(iconName, null) != null) //Uses cache or resource
                    this.pendingNames.remove(iconName);
            }
            if(!this.pendingNames.isEmpty())
                this.ready.await();
		} catch(Throwable t) {
		}
	}
}
