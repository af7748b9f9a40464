/*
 * Crafts on a 3×3 grid through Game.HOST.craft as the test's player, then checks the result and
 * what remains in the grid. The grid list is passed in and then read back, so the checks show
 * which stacks each recipe used up. Grid positions run 0 to 8 in rows, with unlisted slots empty,
 * so recipe shapes such as the diamond come down to fixed indices. The tests cover the
 * creative-tab listing and tooltips, fragment and cluster recipes, Materia copying, and the relic
 * reforge of boss materials.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.AwakenedItems;
import com.quavilor.echo.Echo;
import com.quavilor.echo.EchoRegistry;
import com.quavilor.spawner.SpawnerRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

/** Echo fragments, clusters and Materia, and the boss materials, crafted on a crafting table's grid. */
class EchoTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Mastery 0 player.
     */
    private final ServerPlayer player = Game.player(0);

    private static List<ItemStack> grid(ItemStack... slots) {
        // Copied into an ArrayList, because the fixed-size Arrays.asList list cannot be padded
        // with add.
        List<ItemStack> grid = new ArrayList<>(Arrays.asList(slots));
        while (grid.size() < 9) grid.add(ItemStack.EMPTY);
        return grid;
    }

    private static ItemStack of(Item item, int count) {
        return new ItemStack(item, count);
    }

    private static Item boss(int i) {
        return EchoRegistry.BOSS_MATERIALS.get(i).get();
    }

    private String tooltip(Item item) {
        // Joined with List.toString, so that contains checks match a substring of any line.
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList().toString();
    }

    @Test
    void itemsAreListedInTheirTabsAndTellWhatTheyDo() {
        List<ItemStack> ingredients = Game.HOST.creativeTab(CreativeModeTabs.INGREDIENTS);
        assertEquals(16, ingredients.size());
        assertTrue(ingredients.stream().anyMatch(s -> s.is(EchoRegistry.MIRRORS.get(Echo.ASCENDANT).get())));
        List<Item> eggs = Game.HOST.creativeTab(CreativeModeTabs.SPAWN_EGGS).stream().map(ItemStack::getItem).toList();
        assertTrue(eggs.containsAll(List.of(AscensionItems.LAIR_SIGIL.get(),
                SpawnerRegistry.CORDON_SPAWNER_ITEM.get(), SpawnerRegistry.SPAWNER_REMOTE.get())));

        assertTrue(tooltip(EchoRegistry.FRAGMENTS.get(Echo.CLEAR).get()).contains("Combine 4 to make a Clear Echo Cluster."));
        assertTrue(tooltip(EchoRegistry.CLUSTERS.get(Echo.ASCENDANT).get())
                .contains("Combine 3 with all 4 boss materials in a diamond to make Ascendant Omnimorphic Materia."));
        assertTrue(tooltip(boss(0)).contains("Craft one with any 3 relics to get 2 back."));
    }

    @Test
    void fragmentsMakeClustersAndClustersWithBossMaterialsMakeMateria() {
        Item fragment = EchoRegistry.FRAGMENTS.get(Echo.CLEAR).get();
        // One fragment each in slots 1, 2, 4 and 6 makes the cluster; slot 1's stack of 5 keeps 4,
        // and slot 2's single fragment is used up.
        List<ItemStack> fragments = grid(ItemStack.EMPTY, of(fragment, 5), of(fragment, 1), ItemStack.EMPTY,
                of(fragment, 1), ItemStack.EMPTY, of(fragment, 1));
        assertTrue(Game.HOST.craft(player, fragments).is(EchoRegistry.CLUSTERS.get(Echo.CLEAR).get()));
        assertEquals(4, fragments.get(1).getCount());
        assertTrue(fragments.get(2).isEmpty());

        Item faint = EchoRegistry.CLUSTERS.get(Echo.FAINT).get();
        ItemStack c = of(faint, 1);
        // Three faint clusters plus boss material 2 in the centre make faint Materia.
        assertTrue(Game.HOST.craft(player, grid(c, c.copy(), c.copy(), ItemStack.EMPTY, of(boss(2), 1)))
                .is(EchoRegistry.MIRRORS.get(Echo.FAINT).get()));

        Item ascendant = EchoRegistry.CLUSTERS.get(Echo.ASCENDANT).get();
        ItemStack a = of(ascendant, 1);
        // Clusters on the diagonal (slots 0, 4, 8) and boss materials 0 to 3 on the edges (slots
        // 1, 3, 5, 7) form the diamond, and every slot is used up.
        List<ItemStack> diamond = grid(a, of(boss(0), 1), ItemStack.EMPTY, of(boss(1), 1), a.copy(), of(boss(2), 1),
                ItemStack.EMPTY, of(boss(3), 1), a.copy());
        assertTrue(Game.HOST.craft(player, diamond).is(EchoRegistry.MIRRORS.get(Echo.ASCENDANT).get()));
        assertTrue(diamond.stream().allMatch(ItemStack::isEmpty));
        // the diamond takes each boss's own material in its own place
        assertTrue(Game.HOST.craft(player, grid(a, of(boss(3), 1), ItemStack.EMPTY, of(boss(1), 1), a.copy(),
                of(boss(2), 1), ItemStack.EMPTY, of(boss(0), 1), a.copy())).isEmpty());
    }

    @Test
    void materiaCopiesOneItemWithinItsGradeAndIsUsedUp() {
        ItemStack star = of(Items.NETHER_STAR, 3);
        // Clear Materia (2) at slot 0 and three Nether Stars at slot 2 give one star; the stars
        // stay, and one Materia is used up.
        List<ItemStack> copy = grid(of(EchoRegistry.MIRRORS.get(Echo.CLEAR).get(), 2), ItemStack.EMPTY, star);
        ItemStack result = Game.HOST.craft(player, copy);
        assertTrue(result.is(Items.NETHER_STAR));
        assertEquals(1, result.getCount());
        assertEquals(3, copy.get(2).getCount());
        assertEquals(1, copy.get(0).getCount());
    }

    @Test
    void materiaRefusesRarerItemsEchoItemsBossMaterialsAndItemHolders() {
        Item faint = EchoRegistry.MIRRORS.get(Echo.FAINT).get();
        Item ascendant = EchoRegistry.MIRRORS.get(Echo.ASCENDANT).get();
        // Refused: a faint Materia with a Nether Star, and an ascendant Materia with a fragment, a
        // boss material, a shulker box or two items at once.
        for (List<ItemStack> refused : List.of(
                grid(of(faint, 1), of(Items.NETHER_STAR, 1)),
                grid(of(ascendant, 1), of(EchoRegistry.FRAGMENTS.get(Echo.FAINT).get(), 1)),
                grid(of(ascendant, 1), of(boss(1), 1)),
                grid(of(ascendant, 1), of(Items.SHULKER_BOX, 1)),
                grid(of(ascendant, 1), of(Items.DIAMOND, 1), of(Items.DIAMOND, 1)))) {
            assertTrue(Game.HOST.craft(player, refused).isEmpty(), refused.toString());
        }
        // Ascendant Materia still copies Dragon's Breath.
        assertTrue(Game.HOST.craft(player, grid(of(ascendant, 1), of(Items.DRAGON_BREATH, 1))).is(Items.DRAGON_BREATH));
    }

    @Test
    void threeRelicsReforgeOneBossMaterialIntoTwo() {
        ItemStack relic = of(AwakenedItems.RELIC.get(), 1);
        ItemStack result = Game.HOST.craft(player, grid(relic, relic.copy(), relic.copy(), of(boss(1), 1)));
        assertTrue(result.is(boss(1)));
        assertEquals(2, result.getCount());
        // A relic belt in place of the third relic, or only two relics, makes nothing.
        assertTrue(Game.HOST.craft(player, grid(relic.copy(), relic.copy(), of(AwakenedItems.RELIC_BELT.get(), 1),
                of(boss(1), 1))).isEmpty());
        assertTrue(Game.HOST.craft(player, grid(relic.copy(), relic.copy(), of(boss(1), 1))).isEmpty());
    }
}
