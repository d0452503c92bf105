// Stand-in of the Bukkit server API: colour codes.
package org.bukkit;

public final class ChatColor {
	private static final String CODES = "0123456789abcdefklmnor";

	private ChatColor() {
	}

	/** Turns altColorChar into the colour sign '§' wherever a colour or format code follows it. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		StringBuilder out = new StringBuilder(textToTranslate);
		for (int i = 0; i < out.length() - 1; i++) {
			char code = Character.toLowerCase(out.charAt(i + 1));
			if (out.charAt(i) == altColorChar && CODES.indexOf(code) >= 0) {
				out.setCharAt(i, '§');
				out.setCharAt(i + 1, code);
			}
		}
		return out.toString();
	}
}
