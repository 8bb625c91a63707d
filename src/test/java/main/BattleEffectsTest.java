package main;

import static main.BattleCommandsTest.potion;
import static main.BattleTest.battle;
import static main.BattleTest.fight;
import static main.BattleTest.newGame;
import static main.BattleTest.waitUi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The battle's turn rules in one battle by keys, the heroes using potions: a hero out of MP at the start
 * of a turn sits it out and the other hero still acts; a confused enemy's regeneration lands on
 * its ally, heals it each turn and runs out; an enemy's defense curse on a hero runs out.
 */
public class BattleEffectsTest {
    private static Object field(String name) throws Exception {
        Field f = BattleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(battle());
    }

    /** Keeps the heroes standing and the casting enemy (actor 4) below the HP where it casts more. */
    private static void act() throws Exception {
        SaveData.healActor(0, 999);
        SaveData.healActor(1, 999);
        battle().actors[4].hp = 50;
        potion();
    }

    @Test
    public void outOfMpConfusionAndEffectsRunningOut() throws Exception {
        newGame();
        SaveData.addItem(5, 99);
        short[] caster = SaveData.getEnemyData(2);
        fight(0, 2, -1);
        BattleActor[] actors = battle().actors;
        actors[3].hp = 1000;

        int first = actors[1].characterId;
        while (SaveData.getMp(first) > 0) {
            SaveData.consumeMp(first, 1, 0);
        }
        potion();
        potion();
        waitUi(13);
        assertEquals("the hero without MP sits the turn out", 2, field("currentSlot"));
        SaveData.restoreMp(first, 999);
        potion();

        // The magic enemy knows only regeneration (skill 2) and is confused: its ally, actor 3,
        // can only get the regeneration from a confused cast.
        caster[7] = caster[8] = 102;
        ((byte[]) field("enemyDebuffKind"))[1] = 3;
        ((int[]) field("enemyDebuffTurns"))[1] = 99;
        for (int i = 0; !actors[3 + 6].flags[3]; i++) {
            assertTrue("no confused cast", i < 40);
            act();
        }
        waitUi(13);
        caster[7] = caster[8] = 100;
        ((byte[]) field("enemyDebuffKind"))[1] = 0;
        ((int[]) field("enemyDebuffTurns"))[1] = 0;
        int hp = actors[3].hp;
        for (int i = 0; actors[3 + 6].flags[3] && i < 8; i++) {
            act();
            waitUi(13);
        }
        assertFalse("the regeneration ran out", actors[3 + 6].flags[3]);
        int heal = SaveData.calcHpHeal(SaveData.getEnemyMaxHp(actors[3].characterId, false), 1, 2);
        assertEquals("two turns of regeneration", hp + 2 * heal, actors[3].hp);

        // Skill 3 made a defense curse (effect 10) for the enemy to cast on a hero.
        Field table = SaveData.class.getDeclaredField("SKILLS");
        table.setAccessible(true);
        int[] curse = ((int[][]) table.get(null))[3];
        curse[0] = 10;
        caster[7] = caster[8] = 103;
        int slot = 0;
        for (int i = 0; slot == 0; i++) {
            assertTrue("no curse cast", i < 40);
            act();
            slot = actors[1 + 12].flags[3] ? 1 : actors[2 + 12].flags[3] ? 2 : 0;
        }
        waitUi(13);
        curse[0] = 2;
        caster[7] = caster[8] = 100;
        for (int i = 0; actors[slot + 12].flags[3] && i < 8; i++) {
            act();
            waitUi(13);
        }
        assertFalse("the curse ran out", actors[slot + 12].flags[3]);
        assertEquals(SaveData.getDefense(actors[slot].characterId), battle().getDefenseValue(true, slot));
    }
}
