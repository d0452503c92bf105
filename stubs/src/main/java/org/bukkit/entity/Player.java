// Stand-in of the Bukkit server API: an online player, whose UUID follows from the name, so a rejoin is the
// same account; keeps and prints every message received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final UUID id;
	private final Set<String> permissions = new HashSet<>();
	private final List<String> messages = new ArrayList<>();

	public Player(String name) {
		this.name = name;
		this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public UUID getUniqueId() {
		return id;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void setPermission(String permission, boolean value) {
		if (value) {
			permissions.add(permission);
		} else {
			permissions.remove(permission);
		}
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
