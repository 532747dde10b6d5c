package org.openqa.grid.internal.listeners;

import org.openqa.grid.internal.utils.GridHubConfiguration;
import org.openqa.grid.web.Hub;

/**
 * Starts a hub from the hub's own command-line options, with a FreeBrowserPrioritizer on its registry.
 */
public class FreeBrowserPrioritizerHub {
	
	public static void main(String[] args) throws Exception {
		Hub hub = new Hub(GridHubConfiguration.build(args));
		hub.getRegistry().setPrioritizer(new FreeBrowserPrioritizer(hub.getRegistry()));
		hub.start();
	}
}
