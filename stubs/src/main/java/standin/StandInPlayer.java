// Stand-in server (not Paper): an online player with its UUID, permission nodes, main hand, titles and sounds.
package standin;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInSender implements Player {

    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();

    StandInPlayer(String name, UUID uuid, PrintStream out) {
        super(name, false, out);
        this.uuid = uuid;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public Component displayName() {
        return Component.text(getName());
    }

    @Override
    public void showTitle(Title title) {
        MiniMessage mini = MiniMessage.miniMessage();
        out.println("[" + getName() + " title] " + mini.serialize(title.title()) + " | " + mini.serialize(title.subtitle()));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored and only the sound is printed, where Paper plays
        // it to the client.
        out.println("[" + getName() + " sound] " + sound);
    }
}
