// Stand-in of the Bukkit server API: runs tasks after a number of server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable work) {
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private long currentTick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(++lastId, new Task(currentTick + delay, task));
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/** Advances the clock by one tick and runs the tasks that are due; one that throws is reported. */
	public void tick() {
		currentTick++;
		for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
			if (entry.getValue().due() <= currentTick && tasks.remove(entry.getKey()) != null) {
				try {
					entry.getValue().work().run();
				} catch (RuntimeException e) {
					System.err.println("Task " + entry.getKey() + " failed: " + e);
				}
			}
		}
	}
}
