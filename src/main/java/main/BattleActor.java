package main;

import javax.microedition.lcdui.Graphics;

import unnamed.DrawUtil;
import unnamed.RandomUtil;

/**
 * One actor of a battle, an entry of BattleScene.actors: 0-2 heroes and 3-5 enemies (the
 * fighters), 6-17 the buff and debuff marks, 18 the hit overlay, 19-23 skill and item effects, 24
 * the strike flash of a plain attack. BattleScene fills it from an 11-short record (load), steps
 * it once a frame (updateMotion on every actor, then updateAction) and draws it.
 *
 * It animates from its template GameData.actors[templateIndex] but keeps its own animation step,
 * because several actors share one template. A fighter's animations come in blocks of five
 * (stand, strike, hurt, cast, down); record field [2] >> 7 picks the block. Other actors play
 * animation [2] itself.
 *
 * The battle only moves on through the calls made back into BattleScene
 * (GameScreen.battleScene): finishAction once for every action BattleScene counted, addHeroDead or
 * addEnemyDead when a fighter falls, applySkill when a skill effect lands, and the rewards of a
 * fallen enemy.
 */
final class BattleActor {
    /** A fighter's animations within its block. */
    private static final int STAND = 0, STRIKE = 1, HURT = 2, CAST = 3, DOWN = 4, BLOCK = 5;
    /** Floating number kinds, GameScreen.hitNumImages[kind]; MISS draws GameScreen.missImage. */
    private static final int DAMAGE = 0, CRITICAL = 1, HP = 2, MP = 3, MISS = 4;
    private static final int POPUP_FRAMES = 12;
    /** Walking speed, 12 px a frame in 8.8 fixed point. */
    private static final int SPEED = 12 << 8;

    /** Hero: character id 0-2 (HP and MP live in SaveData). Enemy: its entityNames id. Effect: the skill or item id. */
    int characterId;
    /** Template id in use, -1 for an empty slot or a free effect slot. */
    int templateIndex = -1;
    ActorInfo template;
    /** An enemy's data id (SaveData.getEnemyData). */
    int dataId;
    /** Own index in BattleScene.actors. */
    int slot;
    /** 0 hero, 1 enemy, 2 overlay or effect. */
    int kind;
    /** An enemy's HP, from SaveData.getEnemyMaxHp at load. */
    int hp;
    boolean usesMagic;
    /**
     * -1 none, 1 idle, 2 attacking, 3 effect playing, 4 hurt, 5 falling (not targetable), 6
     * settled after its action, 7 fallen, 10 cast, 11 item use, 12 skill motion.
     */
    int state = -1;
    /** [0] the actor index this one attacks or, for an effect, lands on; [1] the actor acting on this one. */
    int[] links = new int[2];
    /** Shows the floating numbers; the actor itself. */
    BattleActor hitNumbers = this;
    /** Screen position of the feet, 8.8 fixed point. */
    int posX;
    int posY;
    int order;
    /** Drawn mirrored (enemies). */
    boolean mirrored;
    /** [3] shown; the others are set by BattleScene's spawns. */
    boolean[] flags = new boolean[4];
    /** A paused actor neither animates nor moves. */
    boolean paused;

    private int anim;
    private int animStep;
    private int animTick;
    private boolean animDone;
    private int block;
    private int homeX;
    private int homeY;
    /** Attack: 0 walk to the target, 1 strike, 2 walk back. */
    private int attackPhase;
    private int popValue;
    private int popKind;
    private int popTimer = POPUP_FRAMES;
    private short[] box = new short[4];

    void reset() {
        characterId = 0;
        templateIndex = -1;
        template = null;
        dataId = 0;
        kind = 2;
        hp = 0;
        usesMagic = false;
        state = -1;
        links[0] = -1;
        links[1] = -1;
        posX = posY = homeX = homeY = 0;
        order = 0;
        mirrored = false;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        paused = false;
        popTimer = POPUP_FRAMES;
        animDone = true;
    }

    /**
     * Reads the record at offset: [0] template (-1 none), [2] animation, [3] characterId, [4]
     * dataId, [5]/[6] links, [7]/[8] x, y, [9] mirrored, [10] draw order. A fighter is shown and
     * stands; an enemy takes its max HP.
     */
    void load(short[] data, int offset, int slot) {
        this.slot = slot;
        kind = slot < 3 ? 0 : slot < 6 ? 1 : 2;
        templateIndex = data[offset];
        characterId = data[offset + 3];
        dataId = data[offset + 4];
        links[0] = data[offset + 5];
        links[1] = data[offset + 6];
        posX = homeX = data[offset + 7] << 8;
        posY = homeY = data[offset + 8] << 8;
        mirrored = data[offset + 9] != 0;
        order = data[offset + 10];
        if (templateIndex < 0) {
            return;
        }
        template = GameData.actors[templateIndex];
        if (kind == 2) {
            startAnim(data[offset + 2]);
            return;
        }
        block = data[offset + 2] >> 7;
        if (kind == 1) {
            usesMagic = SaveData.getEnemyData(dataId)[6] != 0;
            hp = SaveData.getEnemyMaxHp(characterId, usesMagic);
        }
        flags[3] = true;
        setAction(1, true);
    }

    /**
     * Fighters: 1 stand (also stands a fallen one up), 2 walk to links[0], strike and walk back, 4
     * hurt, 10 cast, 11 use an item, 12 skill motion (its effects start when it ends). A fallen
     * fighter takes nothing but 1. Overlays and effects play animation action. With restart false a
     * running action of the same number goes on.
     */
    void setAction(int action, boolean restart) {
        if (kind == 2) {
            startAnim(action);
            return;
        }
        if (!restart && state == action || (state == 5 || state == 7) && action != 1) {
            return;
        }
        state = action;
        switch (action) {
            case 1:
                flags[3] = true;
                startAnim(block * BLOCK + STAND);
                break;
            case 2:
                attackPhase = 0;
                startAnim(block * BLOCK + STAND);
                break;
            case 4:
                startAnim(block * BLOCK + HURT);
                break;
            default:
                startAnim(block * BLOCK + CAST);
                break;
        }
    }

    /**
     * Takes template templateId and starts its animation. An effect (19-23) plays from here and
     * lands, when it ends, on the fighter it was placed on.
     */
    void setTemplate(int templateId, int animation) {
        templateIndex = templateId;
        template = GameData.actors[templateId];
        startAnim(animation);
        if (slot >= 19 && slot < 24) {
            state = 3;
            links[0] = -1;
            BattleActor[] actors = GameScreen.battleScene.actors;
            for (int i = 0; i < 6; i++) {
                if (actors[i].templateIndex >= 0 && actors[i].posX == posX && actors[i].posY == posY) {
                    links[0] = i;
                }
            }
        }
    }

    /** Restarts the running animation at step n. */
    void restartAnimAt(int n) {
        animStep = n;
        animTick = 0;
        animDone = false;
    }

    /** The current frame's box from the feet: x, y (the top, negative), width, height; x mirrored when asked. */
    short[] getBox(boolean mirror) {
        int base = frame() * 6;
        if (template != null && template.frames != null && base + 5 < template.frames.length) {
            box[0] = template.frames[base + 4];
            box[1] = template.frames[base + 5];
            box[2] = template.frames[base + 2];
            box[3] = template.frames[base + 3];
            if (mirror) {
                box[0] = (short) (-box[0] - box[2]);
            }
        }
        return box;
    }

    /** First pass of a frame: the animation, the walk and the floating number move on. */
    void updateMotion() {
        if (templateIndex < 0 || paused) {
            return;
        }
        if (popTimer < POPUP_FRAMES) {
            popTimer++;
        }
        animate();
        if (state == 2 && attackPhase != 1) {
            BattleScene battle = GameScreen.battleScene;
            posX = approach(posX, attackPhase == 0 ? stopX(battle) : homeX);
            posY = approach(posY, attackPhase == 0 ? battle.actors[links[0]].homeY : homeY);
        }
    }

    /** Second pass of a frame: an action that has run its course ends and reports back. */
    void updateAction() {
        if (templateIndex < 0 || paused) {
            return;
        }
        BattleScene battle = GameScreen.battleScene;
        switch (state) {
            case 1:
            case 6:
                // A fighter drained without a hit (the special command sets enemy HP to 0).
                if (currentHp() <= 0) {
                    fall(battle);
                }
                break;
            case 2:
                if (attackPhase == 0 && posX == stopX(battle) && posY == battle.actors[links[0]].homeY) {
                    attackPhase = 1;
                    startAnim(block * BLOCK + STRIKE);
                } else if (attackPhase == 1 && animDone) {
                    strike(battle);
                    attackPhase = 2;
                    startAnim(block * BLOCK + STAND);
                } else if (attackPhase == 2 && posX == homeX && posY == homeY) {
                    settle(battle);
                }
                break;
            case 3:
                if (animDone) {
                    land(battle);
                }
                break;
            case 4:
                if (animDone) {
                    battle.releaseHitOverlay(slot);
                    if (currentHp() <= 0) {
                        fall(battle);
                    } else {
                        state = 1;
                        startAnim(block * BLOCK + STAND);
                    }
                }
                break;
            case 5:
                // An enemy leaves the field once its fall and its last number have shown.
                if (animDone && popTimer >= POPUP_FRAMES) {
                    state = 7;
                    if (kind == 1) {
                        flags[3] = false;
                    }
                }
                break;
            case 10:
            case 11:
            case 12:
                if (animDone) {
                    if (state == 12) {
                        battle.castHeroSkill();
                    }
                    settle(battle);
                }
                break;
            default:
                if (slot == 24 && animDone) {
                    flags[3] = false;
                }
                break;
        }
    }

    /** The running action or animation has ended; an idle fighter counts as ended. */
    boolean isFinished() {
        return state == 1 || state == 6 || animDone;
    }

    /** Draws the actor and its floating number; x, y is the camera. */
    void draw(int cameraX, int cameraY) {
        if (template == null) {
            return;
        }
        int px = (posX >> 8) - cameraX;
        int py = (posY >> 8) - cameraY;
        template.draw(px, py, mirrored, false, frame());
        if (popTimer < POPUP_FRAMES) {
            int top = py + getBox(false)[1] - 12 - popTimer;
            Graphics g = GameData.graphics;
            if (popKind == MISS) {
                if (GameScreen.missImage != null) {
                    DrawUtil.drawImageAnchored(g, GameScreen.missImage, px, top, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (GameScreen.hitNumImages[popKind] != null) {
                DrawUtil.drawNumber(g, GameScreen.hitNumImages[popKind], popValue, px, top, 7, 10, 2);
            }
        }
    }

    /**
     * A direct hit by attacker: the skill's power (BattleScene.getSkillPower) in a skill, else the
     * attacker's attack, less this fighter's defense (getDefenseValue), at least 1. The target's dodge
     * (rollDodge) makes it miss; the attacker's critical rate (getCritValue, %) doubles it and
     * shakes the screen.
     */
    void attackWith(BattleActor attacker) {
        BattleScene battle = GameScreen.battleScene;
        if (state == 5 || state == 7) {
            return;
        }
        boolean hero = kind == 0;
        if (battle.rollDodge(hero, slot)) {
            popup(0, MISS);
            return;
        }
        int power = battle.getActionType() == 1 ? battle.getSkillPower()
                : attacker.kind == 0 ? SaveData.attack(attacker.characterId) : SaveData.getEnemyAttack(attacker);
        int damage = Math.max(power - battle.getDefenseValue(hero, slot), 1);
        boolean critical = RandomUtil.chance(battle.getCritValue(attacker.kind == 0, attacker.slot));
        if (critical) {
            damage *= 2;
            battle.startShake(0, 0);
        }
        if (hero) {
            SaveData.damageActor(characterId, damage);
        } else {
            hp = Math.max(hp - damage, 0);
        }
        hitNumbers.showDamage(this, damage, critical);
        battle.showHitOverlay(this, 0, 0, slot);
        setAction(4, true);
    }

    void showHpHeal(BattleActor actor, int amount) {
        actor.popup(amount, HP);
    }

    void showDamage(BattleActor actor, int amount, boolean crit) {
        actor.popup(amount, crit ? CRITICAL : DAMAGE);
    }

    void showMpHeal(BattleActor actor, int amount) {
        actor.popup(amount, MP);
    }

    private void popup(int value, int numberKind) {
        popValue = value;
        popKind = numberKind;
        popTimer = 0;
    }

    /** The strike of a walk-up attack: a skill with motion 2 sends its effects, a plain attack hits. */
    private void strike(BattleScene battle) {
        BattleActor target = battle.actors[links[0]];
        if (battle.getActionType() == 1) {
            battle.castHeroSkill();
            return;
        }
        target.attackWith(this);
        BattleActor flash = battle.actors[24];
        if (flash.templateIndex >= 0) {
            flash.posX = target.posX;
            flash.posY = target.posY;
            flash.flags[3] = true;
            flash.startAnim(0);
        }
    }

    /**
     * An effect has played: a skill's effect goes through BattleScene.applySkill, an item is applied to
     * the hero (the escape item ends a random battle). The slot is freed and the action reported.
     */
    private void land(BattleScene battle) {
        if (links[0] >= 0) {
            if (battle.getActionType() == 2) {
                useItemOn(battle, battle.actors[links[0]]);
            } else {
                battle.applySkill(links[0]);
            }
        }
        flags[3] = false;
        templateIndex = -1;
        template = null;
        state = -1;
        battle.finishAction();
    }

    private void useItemOn(BattleScene battle, BattleActor target) {
        int item = characterId;
        if (SaveData.getItemUsage(item) == 2) {
            battle.tryEscape();
            return;
        }
        int heroId = target.characterId;
        int hpBefore = SaveData.getHp(heroId);
        int mpBefore = SaveData.getMp(heroId);
        if (SaveData.applyItem(heroId, item)) {
            if (SaveData.getHp(heroId) > hpBefore) {
                target.hitNumbers.showHpHeal(target, SaveData.getHp(heroId) - hpBefore);
            } else if (SaveData.getMp(heroId) > mpBefore) {
                target.hitNumbers.showMpHeal(target, SaveData.getMp(heroId) - mpBefore);
            }
            // HP brings a fallen hero back, as SaveData.healActor does outside battle.
            if (target.state == 7 && SaveData.getHp(heroId) > 0) {
                target.setAction(1, true);
                battle.removeHeroDead();
            }
        }
    }

    /** The fighter's action is over: it stands at home and BattleScene counts the action done. */
    private void settle(BattleScene battle) {
        posX = homeX;
        posY = homeY;
        state = 6;
        startAnim(block * BLOCK + STAND);
        battle.finishAction();
    }

    /**
     * Falls at 0 HP: counted dead at once, its buffs and debuffs end; an enemy pays its
     * experience, the gold of all fallen enemies so far and its reward item.
     */
    private void fall(BattleScene battle) {
        state = 5;
        startAnim(block * BLOCK + DOWN);
        if (kind == 0) {
            battle.addHeroDead();
            battle.clearHeroBuff(slot);
            battle.clearHeroDebuff(slot);
            return;
        }
        hp = 0;
        battle.addEnemyDead();
        battle.clearEnemyBuff(slot);
        battle.clearEnemyDebuff(slot);
        short[] data = SaveData.getEnemyData(dataId);
        battle.addExp(data[3]);
        int gold = 0;
        for (int i = 3; i < 6; i++) {
            BattleActor enemy = battle.actors[i];
            if (enemy.templateIndex >= 0 && enemy.hp <= 0) {
                gold += SaveData.getEnemyData(enemy.dataId)[4];
            }
        }
        battle.setBonusGold(gold);
        battle.addReward(data[5], 0);
    }

    private int currentHp() {
        return kind == 0 ? SaveData.getHp(characterId) : hp;
    }

    /** Where an attacker stops: 24 px before the target, on the attacker's side. */
    private int stopX(BattleScene battle) {
        BattleActor target = battle.actors[links[0]];
        return target.homeX + (homeX > target.homeX ? 24 << 8 : -24 << 8);
    }

    private static int approach(int from, int to) {
        if (Math.abs(to - from) <= SPEED) {
            return to;
        }
        return from < to ? from + SPEED : from - SPEED;
    }

    private void startAnim(int n) {
        short[][] anims = template == null ? null : template.anims;
        anim = anims == null || anims.length == 0 ? 0 : n % anims.length;
        animStep = 0;
        animTick = 0;
        animDone = anims == null || anims.length == 0 || anims[anim].length == 0;
    }

    /** One frame of the animation; the stand and the marks loop, the rest hold their last step. */
    private void animate() {
        if (animDone || template == null) {
            return;
        }
        short[] a = template.anims[anim];
        if (++animTick >= a[animStep * 2 + 1]) {
            animTick = 0;
            if (animStep * 2 + 2 < a.length) {
                animStep++;
            } else if (slot >= 6 && slot < 18 || kind < 2 && (state == 1 || state == 6 || state == 2 && attackPhase != 1)) {
                animStep = 0;
            } else {
                animDone = true;
            }
        }
    }

    private int frame() {
        if (template == null || template.anims == null || template.anims.length == 0 || template.anims[anim].length == 0) {
            return 0;
        }
        return template.anims[anim][animStep * 2];
    }
}
