/*
 * Plugin entry point. On enable it registers the chat listener, writes the default config if none
 * exists, keeps the config and plugin instance in statics, and loads Assets from the config. It
 * also answers tab completion for the main command, suggesting subcommand words, online player
 * display names or party names depending on what has been typed.
 */
package com.valsaza.chatmanager;

import com.valsaza.chatmanager.events.ChatEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {
	private static FileConfiguration config;
	
	public static Core instance;
	
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(new ChatEvent(), this);
		// saveDefaultConfig runs before getConfig so a fresh install loads the bundled defaults.
		// Assets.init must come after config and instance are set, since it and ChatParty's
		// scheduler read them.
		this.saveDefaultConfig();
		config = this.getConfig();
		instance = this;
		Assets.init();
	}
	
	public void onDisable() {

	}
	
	static FileConfiguration getCfg() {
		return config;
	}
	
	@Override
    public List<String> onTabComplete(CommandSender cs, Command cmd, String alias, String[] args) {
		if(cmd.getName().equalsIgnoreCase(Assets.MAIN_COMMAND)) {
			List<String> arglist = Arrays.asList(
					Assets.CLOSE_CHAT_ARGUMENT,
					Assets.OPEN_CHAT_ARGUMENT,
					Assets.PARTY_LEAVE_ARGUMENT,
					Assets.PARTY_CREATE_ARGUMENT,
					Assets.PARTY_JOIN_ARGUMENT,
					Assets.PARTY_INVITE_ARGUMENT,
					Assets.PARTY_MAKE_OWNER_ARGUMENT,
					Assets.PARTY_KICK_PLAYER_ARGUMENT,
					Assets.PARTY_DISBAND_ARGUMENT
			);
			
			List<String> playerlist = new ArrayList<>();
			Bukkit.getOnlinePlayers().forEach((p) -> { playerlist.add(p.getDisplayName()); });
			
			List<String> partylist = new ArrayList<>();
			ChatParty.parties.forEach((party) -> { partylist.add(party.getName()); });
			
	        // The args are rejoined with spaces so that multi-word subcommand settings can be
	        // matched as a prefix of the typed text.
	        if (args.length >= 1) {
	            StringBuilder sb = new StringBuilder();
	            for (int i = 0; i < args.length; i++) {
	                if(i != 0) sb.append(" ");
	                sb.append(args[i]);
	            }
	            
	            // Each test needs one more arg than the subcommand has words. Example: if the
	            // setting were "party invite", the args party, invite, Al give 3 > 2, and the
	            // joined text starts with the setting, so player names are offered.
	            boolean makeOwner = args.length > Assets.PARTY_MAKE_OWNER_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_MAKE_OWNER_ARGUMENT);
	            boolean invite = args.length > Assets.PARTY_INVITE_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_INVITE_ARGUMENT);
    			boolean kick = args.length > Assets.PARTY_KICK_PLAYER_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_KICK_PLAYER_ARGUMENT);
	            
	            boolean join = args.length > Assets.PARTY_JOIN_ARGUMENT.split(" ").length && sb.toString().startsWith(Assets.PARTY_JOIN_ARGUMENT);
	            
	            List<String> ourlist;
	            if (makeOwner || invite || kick) {
	                ourlist = playerlist;
	            } else if (join) {
	                ourlist = partylist;
	            } else {
	                ourlist = arglist;
	            }

	            // Only candidates that start with the last, partly typed arg are returned, and the
	            // match is case-sensitive.
	            return ourlist.stream().filter((str) -> str.startsWith(args[(args.length-1)])).collect(Collectors.toList());
	        }
		}
        return super.onTabComplete(cs, cmd, alias, args);
    }

}
