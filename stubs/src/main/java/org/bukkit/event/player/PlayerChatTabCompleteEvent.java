// Stand-in of the Bukkit server API: a player asked to complete a chat line; the stand-in server never fires it.
package org.bukkit.event.player;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerChatTabCompleteEvent extends PlayerEvent {
	private final String chatMessage;
	private final Collection<String> tabCompletions = new ArrayList<>();

	public PlayerChatTabCompleteEvent(Player player, String chatMessage) {
		super(player);
		this.chatMessage = chatMessage;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public Collection<String> getTabCompletions() {
		return tabCompletions;
	}
}
