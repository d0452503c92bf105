// Stand-in of the fanciful library: a chat message of parts, sent to a player as one JSON chat component.
package mkremins.fanciful;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.entity.Player;

public class FancyMessage {
	private final JsonArray parts = new JsonArray();

	public FancyMessage(String text) {
		then(text);
	}

	public FancyMessage then(String text) {
		JsonObject part = new JsonObject();
		part.addProperty("text", text);
		parts.add(part);
		return this;
	}

	/** Makes a click on the last part run the command. */
	public FancyMessage command(String command) {
		JsonObject click = new JsonObject();
		click.addProperty("action", "run_command");
		click.addProperty("value", command);
		parts.get(parts.size() - 1).getAsJsonObject().add("clickEvent", click);
		return this;
	}

	public void send(Player player) {
		player.sendMessage(parts.toString());
	}
}
