/*
 * These tests check the game's data rules by calling SaveData directly, with no emulator keys.
 * Each test starts from a new game made by reset(true), so they share no progress. Equipping takes
 * a bag position rather than an item id, so the position helper finds an item's index in a bag
 * first. The last test shows that a new game resets money and the team but keeps the save-slot
 * headers.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The data rules the menus and battles rest on. */
public class SaveDataTest {
    @Before
    public void newGame() {
        SaveData.reset(true);
    }

    /**
     * Scans the bag's entries in order and returns the index of the first entry holding the item,
     * or -1 when that bag does not hold it.
     */
    private static int position(int bag, int item) {
        for (int i = 0; i < SaveData.itemCount(bag); i++) {
            if (SaveData.itemAt(bag, i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void battleFormulasAreSane() {
        // Actor ids 0 to 2 are checked; each must have positive max HP and MP.
        for (int id = 0; id < 3; id++) {
            assertTrue(SaveData.getMaxHp(id) > 0 && SaveData.getMaxMp(id) > 0);
            for (int i = 0; i < SaveData.skillCount(id); i++) {
                int skill = SaveData.skillAt(id, i);
                int power = SaveData.calcSkillPower(SaveData.attack(id), 1, skill);
                // A direct hit would land on the ally an ally-side skill targets.
                assertEquals(SaveData.getTargetSide(skill) == 0, power > 0);
                // Every skill a hero knows must use an effect template from 40 to 49.
                assertTrue(SaveData.getSkillEffectTemplate(skill) >= 40 && SaveData.getSkillEffectTemplate(skill) <= 49);
            }
        }
        // The first skill kills the weakest foe in a few casts; the foes hit back.
        short[] foe = SaveData.getEnemyData(SaveData.getEnemyGroup(1)[0]);
        // Three hits of skill 0 from actor 0 must reach the max HP taken from element 1 of the
        // first enemy in group 1.
        assertTrue(SaveData.calcSkillPower(SaveData.attack(0), 1, 0) * 3 >= SaveData.getEnemyMaxHp(foe[1], false));
        assertTrue(SaveData.calcHpHeal(SaveData.getMaxHp(1), 1, 2) > 0);
        // Every foe's skills cast an effect on the heroes: A always, B for casters.
        int[] ids = {0, 1, 2, 87};
        for (int i = 0; i < ids.length; i++) {
            short[] data = SaveData.getEnemyData(ids[i]);
            // Element 6 of an enemy row counts its extra skill entries, and the loop reads indices
            // 7 to 7 + data[6] inclusive. For example, data[6] = 1 checks data[7] and data[8].
            // Each entry's skill id is the value modulo 100, so 1203 gives skill 3.
            for (int k = 7; k <= 7 + data[6]; k++) {
                assertTrue(SaveData.getSkillEffectTemplate(data[k] % 100) >= 0 && SaveData.getTargetSide(data[k] % 100) == 0);
            }
        }
    }

    @Test
    public void craftingAndUpgradesRefuseWhenShort() {
        assertTrue(SaveData.craft(4));
        assertEquals(1, SaveData.itemAmount(SaveData.recipeResult(4)));
        int stones = SaveData.itemAmount(10);
        // A refused recipe must consume nothing, so item 10's count is compared before and after.
        assertFalse(SaveData.craft(2));
        assertEquals(stones, SaveData.itemAmount(10));
        assertFalse(SaveData.hasGold(SaveData.money + 1));
        SaveData.adjustItem(-1, 1, -1);
        // Nine upgrade attempts leave the skill at level 7, so the later calls must leave the
        // level unchanged.
        for (int i = 0; i < 9; i++) {
            SaveData.upgradeSkill(0, 0);
        }
        assertEquals(7, SaveData.skillLevelAt(0, 0));
        assertTrue(SaveData.upgradeMaterial(7, 0) >= 0);
    }

    @Test
    public void equipByBagPositionAndUnequip() {
        int attack = SaveData.attack(0);
        assertFalse(SaveData.equip(0, position(0, 12)));
        // Equipping item 0 moves it out of the bag, and attack includes the new gear.
        assertTrue(SaveData.equip(0, position(0, 0)));
        assertEquals(0, SaveData.equipment[0][0]);
        assertEquals(0, SaveData.itemAmount(0));
        assertTrue(SaveData.attack(0) > attack);
        // Unequipping is done by hand: the item goes back to the bag and the slot is set to -1.
        // Attack then returns to its old value, which shows it is worked out from the current
        // equipment.
        SaveData.addItem(SaveData.equipment[0][0], 1);
        SaveData.equipment[0][0] = -1;
        assertEquals(attack, SaveData.attack(0));
        assertTrue(SaveData.equip(1, position(0, 12)));
    }

    @Test
    public void itemsHealUpToTheMax() {
        int max = SaveData.getMaxHp(0);
        SaveData.damageActor(0, 10);
        SaveData.useItem(0, 5);
        assertEquals(max, SaveData.getHp(0));
        // A new game holds five of item 5, and healing uses one of them even though HP is capped
        // at the max.
        assertEquals(4, SaveData.itemAmount(5));
        SaveData.damageActor(0, max);
        SaveData.useItem(0, SaveData.itemAt(1, 99));
        assertEquals(0, SaveData.getHp(0));
    }

    @Test
    public void levelUpRaisesStatsAndLearnsTheLevelSkill() {
        int maxHp = SaveData.getMaxHp(0);
        int skills = SaveData.skillCount(0);
        // Exactly maxExp at level 1 lifts the actor to level 2.
        SaveData.addExp(0, SaveData.maxExp(0));
        assertEquals(2, SaveData.getLevel(0));
        assertTrue(SaveData.getMaxHp(0) > maxHp);
        int learned = SaveData.getSkillForLevel(0, 2);
        // addExp already appends the level-2 skill to the end of the list. Learning it again
        // leaves one extra entry, not two.
        assertEquals(learned, SaveData.skillAt(0, skills));
        SaveData.learnSkill(0, learned);
        assertEquals(skills + 1, SaveData.skillCount(0));
    }

    @Test
    public void newGameKeepsSlotHeaders() {
        SaveData.slotUsed[1] = true;
        SaveData.slotMinutes[1] = 42;
        SaveData.money = 1;
        SaveData.reset(true);
        assertTrue(SaveData.slotUsed[1]);
        assertEquals(42, SaveData.slotMinutes[1]);
        assertEquals(500, SaveData.money);
        assertEquals(2, Team.size());
    }
}
