// Stand-in host: the console start. Boots the mod, joins one operator player, and runs each line of standard input
// as that player's chat command, printing what the player is shown.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Host host = Host.boot();
        ServerPlayer player = host.join(args.length > 0 ? args[0] : "Player", true);
        int seen = print(player, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            host.command(player, line.strip());
            host.tick(1);
            seen = print(player, seen);
        }
        System.exit(0);
    }

    private static int print(ServerPlayer player, int from) {
        for (int i = from; i < player.shown.size(); i++) {
            System.out.println(player.shown.get(i));
        }
        return player.shown.size();
    }
}
