/*
 * Checks that the FreeBrowserPrioritizer set on a fresh Registry orders requested browsers by free
 * node slots. Each test registers nodes with set slot counts, then expects compareTo to return the
 * second browser's free slots minus the first's, so a negative result ranks the first ahead.
 */
package org.openqa.grid.internal.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.grid.common.RegistrationRequest;
import org.openqa.grid.internal.BaseRemoteProxy;
import org.openqa.grid.internal.Registry;

public class FreeBrowserPrioritizerTest {
	private Registry registry;
	private Prioritizer prioritizer;
	
	@Before
	public void setUp() {
		registry = Registry.newInstance();
		registry.setPrioritizer(new FreeBrowserPrioritizer(registry));
		prioritizer = registry.getPrioritizer();
	}
	
	@After
	public void tearDown() {
		registry.stop();
	}
	
	/**
	 * Registers a local node offering one browser, with maxInstances as its slot count; tests pass
	 * distinct ports so nodes stay separate.
	 */
	private BaseRemoteProxy addNode(int port, String browser, int slots) {
		BaseRemoteProxy proxy = new BaseRemoteProxy(RegistrationRequest.build("-role", "node", "-host", "127.0.0.1",
				"-port", "" + port, "-browser", "browserName=" + browser + ",maxInstances=" + slots), registry);
		registry.add(proxy);
		return proxy;
	}
	
	private static Map<String,Object> browser(String name) {
		Map<String,Object> capabilities = new HashMap<String,Object>();
		capabilities.put("browserName", name);
		return capabilities;
	}
	
	@Test
	public void browserWithMoreFreeSlotsComesFirst() {
		addNode(5555, "firefox", 3);
		addNode(5556, "chrome", 1);
		
		// Firefox has 3 free slots and chrome 1, giving 1 - 3 = -2.
		assertEquals(-2, prioritizer.compareTo(browser("firefox"), browser("chrome")));
		assertEquals(2, prioritizer.compareTo(browser("chrome"), browser("firefox")));
	}
	
	@Test
	public void busyOrUnregisteredBrowserCountsAsNoFreeSlot() {
		// Taking chrome's only slot leaves it 0 free, so firefox versus chrome gives 0 - 1 = -1.
		assertTrue(addNode(5555, "chrome", 1).getNewSession(browser("chrome")) != null);
		addNode(5556, "firefox", 1);
		
		assertEquals(-1, prioritizer.compareTo(browser("firefox"), browser("chrome")));
		// No node offers safari, so it counts as 0, giving 1 - 0 = 1.
		assertEquals(1, prioritizer.compareTo(browser("safari"), browser("firefox")));
	}
	
	@Test
	public void browserNamesCompareIgnoringCase() {
		addNode(5555, "firefox", 1);
		addNode(5556, "chrome", 2);
		
		assertEquals(0, prioritizer.compareTo(browser("FireFox"), browser("firefox")));
	}
}
