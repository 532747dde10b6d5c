/*
 * Orders pending capability requests so that those asking for the browser with the most free grid
 * slots come first. Each comparison rescans every test slot of every proxy in the registry. It
 * counts free slots (those with no session) and total slots per upper-cased browser name, then
 * compares the two requests' free counts. Only the free counts affect the order.
 */
package org.openqa.grid.internal.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.openqa.grid.internal.Registry;
import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.internal.TestSlot;

public class FreeBrowserPrioritizer implements Prioritizer {
	private static final Logger log = Logger.getLogger(FreeBrowserPrioritizer.class.getName());
	private final Registry registry;
	
	public FreeBrowserPrioritizer(Registry registry) {
		this.registry = registry;
	}
	
	@Override
	public int compareTo(Map<String,Object> capabilitiesA, Map<String,Object> capabilitiesB) {
		return compareTo(capabilitiesA, capabilitiesB, registry);
	}
	
	/**
	 * Browser names are upper-cased, so "firefox" and "FIREFOX" match, and equal names return 0
	 * before any count lookup.
	 */
	public int compareTo(Map<String,Object> capabilitiesA, Map<String,Object> capabilitiesB, Registry registry) {
		
		Map<String,Map<String,Integer> > browserSlotsCount; 
 
		// Counts are rebuilt on each call, so they reflect sessions at comparison time.
		browserSlotsCount = getBrowserSlotsCount(registry);
		Map<String,Integer> freeSlots = browserSlotsCount.get("free");
		String browserA = capabilitiesA.get("browserName").toString().toUpperCase();
		String browserB = capabilitiesB.get("browserName").toString().toUpperCase();
		
		if (browserA.equals(browserB))
			return 0;
		
		// A browser with no registered slot counts as 0 free. With A=3 free and
		// B=1 free, the result is -2, so A comes first.
		Integer freeSlotsA = freeSlots.getOrDefault(browserA, 0);
		Integer freeSlotsB = freeSlots.getOrDefault(browserB, 0);
		
		// Requests for browsers with more free slots come first
		return ( freeSlotsB - freeSlotsA );
	}
	
	/**
	 * Returns a map keyed "free" and "total", each mapping an upper-cased browser name to its slot
	 * count.
	 */
	private Map<String,Map<String,Integer>> getBrowserSlotsCount(Registry registry) {
		Map<String,Integer> freeBrowserSlots = new HashMap<String,Integer>(); 
		Map<String,Integer> totalBrowserSlots = new HashMap<String,Integer>(); 
		
		for (RemoteProxy proxy: registry.getAllProxies()) {
			for (TestSlot slot: proxy.getTestSlots()) {
				String slot_browser_name = slot.getCapabilities().get("browserName").toString().toUpperCase();
				
				// Every browser seen gets a free entry even at 0, so a browser whose slots are all
				// busy maps to 0.
				if (! freeBrowserSlots.containsKey(slot_browser_name))
					freeBrowserSlots.put(slot_browser_name, 0);
				if (slot.getSession() == null)
					freeBrowserSlots.put(slot_browser_name, freeBrowserSlots.get(slot_browser_name)+1);
				
				if (! totalBrowserSlots.containsKey(slot_browser_name)) 
					totalBrowserSlots.put(slot_browser_name, 0);
				totalBrowserSlots.put(slot_browser_name,totalBrowserSlots.get(slot_browser_name)+1);
			}
		}
		
		Map<String,Map<String,Integer> > slots = new HashMap<String, Map<String,Integer>>();
		
		log.info("free = "+String.valueOf(freeBrowserSlots));
		log.info("total = "+String.valueOf(totalBrowserSlots));
		
		slots.put("free", freeBrowserSlots);
		slots.put("total", totalBrowserSlots);
		return slots;
	
	}
	

}
