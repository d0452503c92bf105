/*
 * Holds the plugin's command words, permission and party chat format as static strings loaded from
 * the config, along with the help lines, and sends prefixed config messages to one sender or to a
 * whole party. init must run after Core has stored the config, because every field and every send
 * reads through Core.getCfg(). The other classes read the fields directly.
 */
package com.valsaza.chatmanager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Assets {
	
	public static String MAIN_COMMAND;
	public static String MAIN_PERM;
	public static String CLOSE_CHAT_ARGUMENT;
	public static String OPEN_CHAT_ARGUMENT;
	public static String PARTY_LEAVE_ARGUMENT;
	public static String PARTY_CREATE_ARGUMENT;
	public static String PARTY_JOIN_ARGUMENT;
	public static String PARTY_INVITE_ARGUMENT;
	public static String PARTY_MAKE_OWNER_ARGUMENT;
	public static String PARTY_KICK_PLAYER_ARGUMENT;
	public static String PARTY_DISBAND_ARGUMENT;
	public static String PARTY_MESSAGE_FORMAT;
	
	/**
	 * Help lines have & already turned into §, so sendHelp sends them unchanged. init replaces the
	 * list rather than adding to it, so calling it again leaves no duplicates.
	 */
	public static List<String> HELP = new ArrayList<>();
	
	public static void init() {
		MAIN_COMMAND = Core.getCfg().getString("main-command");
		MAIN_PERM = Core.getCfg().getString("main-permission");
		CLOSE_CHAT_ARGUMENT = Core.getCfg().getString("close-chat-argument");
		OPEN_CHAT_ARGUMENT = Core.getCfg().getString("open-chat-argument");
		PARTY_LEAVE_ARGUMENT = Core.getCfg().getString("party-leave-argument");
		PARTY_CREATE_ARGUMENT = Core.getCfg().getString("party-create-argument");
		PARTY_JOIN_ARGUMENT = Core.getCfg().getString("party-join-argument");
		PARTY_INVITE_ARGUMENT = Core.getCfg().getString("party-invite-argument");
		PARTY_MAKE_OWNER_ARGUMENT = Core.getCfg().getString("party-make-owner-argument");
		PARTY_KICK_PLAYER_ARGUMENT = Core.getCfg().getString("party-kick-player-argument");
		PARTY_DISBAND_ARGUMENT = Core.getCfg().getString("party-disband-argument");
		PARTY_MESSAGE_FORMAT = Core.getCfg().getString("party-message-format");
		
		HELP = new ArrayList<>();
		Core.getCfg().getStringList("help").forEach((str) -> {
			HELP.add(str.replace("&", "§"));
		});
	}
	
	public static void sendHelp(CommandSender cs) {
		HELP.forEach((String str) -> cs.sendMessage(str));
	}
	
	/**
	 * Builds the text as the chatmanager-prefix value, a space, then the value at path, and
	 * translates & colour codes across the whole string.
	 */
	public static void sendMessageFromConfig(CommandSender cs, String path) {
		cs.sendMessage(ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(path)));
	}
	
	public static void sendMessageFromConfig(CommandSender cs, String path, Player pl) {
		// Works like the two-argument form, then replaces %player% with the player's name. pl must
		// not be null, since getName is called on it.
		cs.sendMessage(ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(path)).replace("%player%", pl.getName()));
	}
	
	public static void sendMessageFromConfig(CommandSender cs, String path, String party) {
		cs.sendMessage(ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(path)).replace("%party%", party));
	}
	
	/**
	 * The party forms build the same prefixed text but hand it to ChatParty.broadcast, so every
	 * member receives one copy.
	 */
	public static void sendMessageFromConfig(ChatParty party, String path) {
		party.broadcast(ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(path)));
	}
	
	public static void sendMessageFromConfig(ChatParty party, String path, Player pl) {
		party.broadcast(ChatColor.translateAlternateColorCodes('&', Core.getCfg().getString("chatmanager-prefix") + " " + Core.getCfg().getString(path)).replace("%player%", pl.getName()));
	}

}
