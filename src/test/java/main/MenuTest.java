/*
 * Exercises the main panel and the NPC screens of one game with key presses, tests running in name
 * order. j16a starts the game and puts the player at 9, 13, and each later test continues from the
 * screen or field the one before leaves. Results are read from GameData's game and submenu states
 * and from the screen's action menu state and selection list. GameMenu's screenData and pageIndex
 * are read by reflection. SaveData is set directly so each test has known gold and items. The
 * helpers send a key and wait 150 ms, check and dismiss a queued message, open the panel, and page
 * an NPC's lines until a given state appears.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** By keys in the emulator: the main panel, rank screen, shop, crafting and board, one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static final GameMenu menu() { return GameScreen.gameMenu; }

    /** A key, then a frame or two for the screen to take it. */
    private static void k(int code) throws Exception {
        Emu.key(code);
        Thread.sleep(150);
    }

    /** Asserts the queued message starts with text, then dismisses it with OK. */
    private static void message(String text) throws Exception {
        assertTrue(menu().hasMessage);
        // The queued text doubles as the failure message, so a mismatch shows what was shown.
        assertTrue(menu().messages[0], menu().messages[0].startsWith(text));
        k(Emu.OK);
        // Waiting for the message to clear keeps the next key from landing on it.
        Emu.waitFor("the message closes", 3000, () -> !menu().hasMessage);
    }

    private static int[] screenData() throws Exception {
        // screenData is read by reflection; callers fetch it again after each change of screen.
        java.lang.reflect.Field f = GameMenu.class.getDeclaredField("screenData");
        f.setAccessible(true);
        return (int[]) f.get(menu());
    }

    private static void openPanel() throws Exception {
        // The right soft key opens the panel from the field; submenu 0 is its top list.
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitState(17, 3000);
        assertEquals(0, GameData.subMenuState);
    }

    /** Talks to the NPC at tx, ty and pages its lines until the screen it opens is up. */
    private static void visit(int tx, int ty, int state) throws Exception {
        Field.talkTo(tx, ty);
        // okUntil presses OK until the state appears, failing after 60 seconds.
        Field.okUntil("gameState " + state, () -> GameData.gameState == state);
        Thread.sleep(150);
    }

    @Test
    public void j16aEquipmentEquipsTheHerosCandidatesShowsTheGainAndUnequips() throws Exception {
        Field.newGame();
        Field.place(9, 13, 2);
        openPanel();
        // The first entry, equipment, is submenu 1.
        k(Emu.OK);
        assertEquals(1, GameData.subMenuState);
        // Hero 0's empty hat slot: hero 1's own hat is no candidate.
        k(Emu.DOWN);
        k(Emu.OK);
        // Submenu 100 is the candidate list, null here because hero 0 has no hat candidate.
        assertEquals(100, GameData.subMenuState);
        assertNull(cMIDlet.screen.selectionList);
        // Back, then UP to the first slot, whose list holds bag position 0.
        k(Emu.RIGHT_SOFT);
        k(Emu.UP);
        k(Emu.OK);
        assertArrayEquals(new short[] {0}, cMIDlet.screen.selectionList);
        int attack = SaveData.attack(0);
        // Equipping moves item 0 from the bag into equipment[0][0]; submenu 10000 shows the attack
        // gain in screenData[2].
        k(Emu.OK);
        assertEquals(10000, GameData.subMenuState);
        assertEquals(0, SaveData.equipment[0][0]);
        assertEquals(0, SaveData.itemAmount(0));
        assertTrue(SaveData.attack(0) > attack);
        assertEquals(SaveData.attack(0) - attack, screenData()[2]);
        message(GameText.messages[88]);
        k(Emu.OK);
        assertEquals(1, GameData.subMenuState);
        // The filled slot's box, second option: take it off.
        k(Emu.OK);
        // Submenu 10 is the filled slot's box; its second option puts the item back in the bag and
        // the attack back to before.
        assertEquals(10, GameData.subMenuState);
        k(Emu.DOWN);
        k(Emu.OK);
        assertEquals(1, GameData.subMenuState);
        assertEquals(-1, SaveData.equipment[0][0]);
        assertEquals(1, SaveData.itemAmount(0));
        assertEquals(attack, SaveData.attack(0));
        // Hero 1's hat slot offers the hat (bag 0 position 2) and wears it.
        k(Emu.RIGHT);
        k(Emu.DOWN);
        k(Emu.OK);
        assertArrayEquals(new short[] {2}, cMIDlet.screen.selectionList);
        k(Emu.OK);
        // Wearing it stores item 12 in hero 1's slot 1.
        assertEquals(12, SaveData.equipment[1][1]);
        message(GameText.messages[88]);
        k(Emu.OK);
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void j16bBagUsesAnItemDiscardsUpToTheAmountAndKimDanFusesTwoMembers() throws Exception {
        // The second entry, the bag, is submenu 2; RIGHT and OK open tab 1 at submenu 20.
        openPanel();
        k(Emu.DOWN);
        k(Emu.OK);
        assertEquals(2, GameData.subMenuState);
        k(Emu.RIGHT);
        k(Emu.OK);
        assertEquals(20, GameData.subMenuState);
        assertEquals(1, menu().tab);
        // Use the HP potion on hero 0.
        SaveData.damageActor(0, 100);
        int hp = SaveData.getHp(0);
        // Two OKs reach target choice (2000); OK on hero 0 heals 80 and leaves 4 of item 5.
        k(Emu.OK);
        k(Emu.OK);
        assertEquals(2000, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(hp + 80, SaveData.getHp(0));
        assertEquals(4, SaveData.itemAmount(5));
        k(Emu.RIGHT_SOFT);
        // Discard: the quantity stops at the 4 owned.
        k(Emu.OK);
        k(Emu.DOWN);
        k(Emu.OK);
        assertEquals(20000, GameData.subMenuState);
        // Six UPs would pass the 4 owned, but the quantity stops at 4, so confirming (200000)
        // leaves none.
        for (int i = 0; i < 6; i++) {
            k(Emu.UP);
        }
        k(Emu.OK);
        assertEquals(200000, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(20, GameData.subMenuState);
        assertEquals(0, SaveData.itemAmount(5));
        // Kim Dan: the same member twice is refused; two members fuse, one Kim Dan each time.
        while (SaveData.itemAt(1, menu().currentIndex()) != 157) {
            k(Emu.RIGHT);
        }
        // One Kim Dan is paid per fusion, so the counts that follow are 1, then 0.
        SaveData.adjustItem(157, 2, -1);
        k(Emu.OK);
        k(Emu.OK);
        // Submenu 400 is the Kim Dan screen and 4000 its member choice; LEFT_SOFT asks to fuse,
        // and this first try is refused with message 122.
        assertEquals(400, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(4000, GameData.subMenuState);
        k(Emu.OK);
        k(Emu.DOWN);
        k(Emu.OK);
        k(Emu.OK);
        k(Emu.LEFT_SOFT);
        message(GameText.messages[122]);
        assertEquals(1, SaveData.itemAmount(157));
        int hp0 = SaveData.getMaxHp(0), hp1 = SaveData.getMaxHp(1);
        k(Emu.OK);
        k(Emu.DOWN);
        k(Emu.OK);
        k(Emu.LEFT_SOFT);
        // The second try fuses: submenu 40000, the last Kim Dan paid, each member's max HP raised
        // by fusionHpBonus, and one message per member naming them.
        assertEquals(40000, GameData.subMenuState);
        assertEquals(0, SaveData.itemAmount(157));
        assertEquals(hp0 + SaveData.fusionHpBonus(0), SaveData.getMaxHp(0));
        assertEquals(hp1 + SaveData.fusionHpBonus(1), SaveData.getMaxHp(1));
        message(GameText.entityNames[0]);
        k(Emu.OK);
        message(GameText.entityNames[1]);
        k(Emu.OK);
        assertEquals(400, GameData.subMenuState);
        // With the last Kim Dan gone, no more fusion.
        k(Emu.LEFT_SOFT);
        message(GameText.messages[122]);
        assertEquals(hp0 + SaveData.fusionHpBonus(0), SaveData.getMaxHp(0));
        // Two right soft presses return to the bag list, and a third to the panel's top list.
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        assertEquals(2, GameData.subMenuState);
        k(Emu.RIGHT_SOFT);
        assertEquals(0, GameData.subMenuState);
    }

    @Test
    public void j16cSkillUpgradePaysGoldAndMaterialAndIsRefusedWhenShort() throws Exception {
        // DOWN from the bag reaches skills (submenu 3); OK on the first skill opens its upgrade
        // box, 30.
        k(Emu.DOWN);
        k(Emu.OK);
        assertEquals(3, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(30, GameData.subMenuState);
        int gold = SaveData.money, stones = SaveData.itemAmount(10);
        // Confirming raises hero 0's skill 0 to level 2, paying upgradeCost(2, 0) gold and one of
        // upgradeMaterial(2, 0), which the assertions show to be item 10.
        k(Emu.OK);
        assertEquals(3, GameData.subMenuState);
        assertEquals(2, SaveData.skillLevelAt(0, 0));
        assertEquals(gold - SaveData.upgradeCost(2, 0), SaveData.money);
        assertEquals(stones - 1, SaveData.itemAmount(SaveData.upgradeMaterial(2, 0)));
        message(GameText.messages[96]);
        // One gold short of the level-3 cost is refused with message 98.
        SaveData.money = SaveData.upgradeCost(3, 0) - 1;
        k(Emu.OK);
        k(Emu.OK);
        message(GameText.messages[98]);
        SaveData.money = 500;
        // With 500 gold but the level-3 material adjusted away, message 97 refuses, and neither
        // level nor gold moves.
        SaveData.adjustItem(SaveData.upgradeMaterial(3, 0), 99, -1);
        k(Emu.OK);
        k(Emu.OK);
        message(GameText.messages[97]);
        assertEquals(2, SaveData.skillLevelAt(0, 0));
        assertEquals(500, SaveData.money);
        k(Emu.RIGHT_SOFT);
        assertEquals(0, GameData.subMenuState);
    }

    @Test
    public void j16eMainPanelEntry5ShowsTheQuestLogAndList() throws Exception {
        // Two DOWNs from skills reach entry 5, the quest submenu, listing quest 0.
        k(Emu.DOWN);
        k(Emu.DOWN);
        k(Emu.OK);
        assertEquals(5, GameData.subMenuState);
        assertArrayEquals(new short[] {0}, cMIDlet.screen.selectionList);
        k(Emu.RIGHT);
        // RIGHT turned the log to page 1, seen through the private pageIndex.
        java.lang.reflect.Field page = GameMenu.class.getDeclaredField("pageIndex");
        page.setAccessible(true);
        assertEquals(1, page.getInt(menu()));
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void j17RankPromotionPaysKimDanAndIsRefusedWhenShort() throws Exception {
        // Gives exactly the cost of ranks 1 and 2, after j16b spent every Kim Dan, so a third
        // promotion falls short.
        SaveData.addItem(157, SaveData.rankCost(1) + SaveData.rankCost(2));
        // The NPC at 11, 3 opens the panel on the rank submenu 4; OK opens the promotion box, 40.
        visit(11, 3, 17);
        assertEquals(4, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(40, GameData.subMenuState);
        k(Emu.OK);
        assertEquals(1, SaveData.rank);
        message(GameText.messages[107]);
        // Each OK promotes once with message 107; the third, with no Kim Dan left, gets message
        // 110 and the rank stays at 2.
        k(Emu.OK);
        assertEquals(2, SaveData.rank);
        assertEquals(0, SaveData.itemAmount(157));
        message(GameText.messages[107]);
        k(Emu.OK);
        message(GameText.messages[110]);
        assertEquals(2, SaveData.rank);
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void j18ShopBuysAndSellsWithQuantityAndRefusesShortGold() throws Exception {
        // The shop opens on buying (action state 1), listing items 5 to 10 and 157.
        visit(2, 3, 14);
        assertEquals(1, cMIDlet.screen.actionMenuState);
        assertArrayEquals(new short[] {5, 6, 7, 8, 9, 10, 157}, cMIDlet.screen.selectionList);
        SaveData.money = 500;
        // OK picks item 5, OK opens the quantity, UP raises it to 2, OK reaches the confirm
        // (1000), and OK pays twice buyPrice(5).
        k(Emu.OK);
        k(Emu.OK);
        k(Emu.UP);
        k(Emu.OK);
        assertEquals(1000, cMIDlet.screen.actionMenuState);
        k(Emu.OK);
        assertEquals(500 - 2 * SaveData.buyPrice(5), SaveData.money);
        assertEquals(2, SaveData.itemAmount(5));
        message(GameText.messages[77]);
        // One gold short of two potions: message 78 and nothing changes.
        SaveData.money = 2 * SaveData.buyPrice(5) - 1;
        k(Emu.OK);
        k(Emu.UP);
        k(Emu.OK);
        k(Emu.OK);
        message(GameText.messages[78]);
        assertEquals(2 * SaveData.buyPrice(5) - 1, SaveData.money);
        assertEquals(2, SaveData.itemAmount(5));
        // The sell side: bag 1, the potions.
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT);
        assertEquals(2, cMIDlet.screen.actionMenuState);
        int gold = SaveData.money;
        // The same steps on the sell side (confirm 2000) sell both potions for twice sellPrice(5).
        k(Emu.OK);
        k(Emu.OK);
        k(Emu.UP);
        k(Emu.OK);
        assertEquals(2000, cMIDlet.screen.actionMenuState);
        k(Emu.OK);
        assertEquals(gold + 2 * SaveData.sellPrice(5), SaveData.money);
        assertEquals(0, SaveData.itemAmount(5));
        message(GameText.messages[77]);
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void j19CraftingConsumesTheMaterialsAndIsRefusedWhenShort() throws Exception {
        // Adding the difference sets exactly 2 of item 10 and 1 of item 11, which one craft uses
        // up, so a second craft is short.
        SaveData.addItem(10, 2 - SaveData.itemAmount(10));
        SaveData.addItem(11, 1 - SaveData.itemAmount(11));
        int swords = SaveData.itemAmount(0);
        visit(3, 12, 14);
        // Action state 3 is crafting; OK opens its list (30) holding item 0, OK its confirm (300),
        // and two more OKs craft.
        assertEquals(3, cMIDlet.screen.actionMenuState);
        k(Emu.OK);
        assertEquals(30, cMIDlet.screen.actionMenuState);
        assertArrayEquals(new short[] {0}, cMIDlet.screen.selectionList);
        k(Emu.OK);
        assertEquals(300, cMIDlet.screen.actionMenuState);
        k(Emu.OK);
        k(Emu.OK);
        assertEquals(swords + 1, SaveData.itemAmount(0));
        assertEquals(0, SaveData.itemAmount(10));
        assertEquals(0, SaveData.itemAmount(11));
        message(GameText.messages[126]);
        // With no materials left, the second try gets message 127 and no sword.
        k(Emu.OK);
        k(Emu.OK);
        message(GameText.messages[127]);
        assertEquals(swords + 1, SaveData.itemAmount(0));
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void j20BoardShowsRecordsWithThePlayerAndHidesUnknownItems() throws Exception {
        visit(15, 12, 21);
        // The board's rows are triples, one row more than the score records; a row with id 0 and
        // the current rank is the player.
        int[] list = screenData();
        assertEquals(SaveData.scoreRecords.length + 3, list.length);
        boolean player = false;
        for (int i = 0; i < list.length; i += 3) {
            player |= list[i] == 0 && list[i + 1] == SaveData.rank;
        }
        assertTrue(player);
        // RIGHT shows the time records, again one row more; the next RIGHT shows the collection,
        // each slot holding its item id if discovered, else -1.
        k(Emu.RIGHT);
        assertEquals(SaveData.timeRecords.length + 3, screenData().length);
        k(Emu.RIGHT);
        list = screenData();
        for (int i = 0; i < list.length; i++) {
            int item = SaveData.collection[i];
            assertEquals(SaveData.isDiscovered(item) ? item : -1, list[i]);
        }
        // Collection item 0 is discovered by now, and the second is not.
        assertEquals(-1, list[1]);
        assertEquals(0, list[0]);
        k(Emu.RIGHT_SOFT);
        assertEquals(7, GameData.gameState);
    }

    @Test
    public void zRank10PromotionStartsTheTribulationBattle() throws Exception {
        // Named with z so it runs last: reaching rank 10 sets finalRank, queues scene 32 and
        // leaves the panel for a battle.
        SaveData.rank = 9;
        SaveData.addItem(157, SaveData.rankCost(10));
        visit(11, 3, 17);
        k(Emu.OK);
        k(Emu.OK);
        assertEquals(10, SaveData.rank);
        assertTrue(SaveData.finalRank);
        assertEquals(0, SaveData.itemAmount(157));
        assertEquals(32, Team.pendingScene);
        Emu.waitFor("the tribulation", 5000, () -> GameData.inBattle);
    }
}
