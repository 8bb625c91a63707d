/*
 * Runs a turn-based battle as a phase machine: update() advances one step per frame and paint()
 * draws the matching screen, with phase 0 loading data over 20 frames, phases 1-3 running rounds,
 * 5 showing results, 6 playing the defeat sequence and 10/12 releasing the battle. Actors 0-2 are
 * heroes and 3-5 enemies, their buff and debuff overlays sit at +6 and +12, 18 is the hit overlay,
 * and skill and item effects are spawned from 19 upward. In phase 3 the uiState field walks the
 * round: hero choice, command menu, skill, item or shop lists, targeting, then the action,
 * followed by enemy debuff ticks, ordering and enemy actions. pendingActions counts actions and
 * effects still playing, and isActorDone and checkBattleEnd wait for it to reach zero before
 * moving on. Setup has to go through setupRandomBattle, setupFixedBattle or setupBattle before
 * update runs.
 */
package main;

import unnamed.DrawUtil;
import unnamed.Fonts;
import unnamed.ImageLoader;
import unnamed.RandomUtil;
import unnamed.TextUtil;

/**
 * 戦闘画面。読み込み、ターン進行、リザルト、敗北演出を扱う
 */
public final class BattleScene {
  /**
   * Owning screen; it supplies the tips, the selector and background images, the shop selection
   * list and the trade count that this scene reads and writes.
   */
  private GameScreen game;
  /** 戦闘終了時に開始するイベントスクリプトの番号（0 以下なら何もしない） */
  static int afterBattleScript;

  /** 味方の立ち位置（x, y の組） */
  private static final int[] HERO_POSITIONS = { 136, 100, 126, 130, 146, 160 };

  /** 敵の立ち位置（x, y の組） */
  private static final int[] ENEMY_POSITIONS = { 40, 100, 50, 130, 30, 160 };

  /** 0-2:味方 3-5:敵 6-11:強化エフェクト 12-17:弱体エフェクト 18:ヒット演出 19以降:スキル演出 */
  BattleActor[] actors;

  /** ランダムエンカウントの戦闘かどうか */
  private boolean randomEncounter;

  /**
   * 戦闘フェーズ 0:読み込み 1:開始 2:ターン開始 3:行動選択・実行 5:勝利リザルト 6:敗北演出 10:終了 12:終了待ち
   */
  private int phase;

  /** 0:攻撃 1:スキル 2:アイテム */
  private int actionType;
  /**
   * Acting member 0-2 of the side whose turn it is: a hero actor index in the hero phase, and an
   * enemy index in the enemy phase (actor 3 + currentSlot), where updateEnemyTurn fills it from
   * enemyOrder.
   */
  private int currentSlot;
  /**
   * Chosen target. Menus cycle it over 0-2; castHeroSkill and the enemy-side branch of
   * updateEnemyTurn add 3 to make it an actor index, and a confused enemy leaves chooseEnemyTarget
   * with it already at 3-5.
   */
  private int targetSlot;
  /** コマンドメニューのカーソル */
  private int menuCursor;
  /** 読み込みの進み具合（％） */
  private int progress;
  /**
   * Skill id or item id depending on actionType; spawned effect actors receive it in their
   * characterId field.
   */
  private int selectedId;
  /**
   * Level of the chosen skill, passed with selectedId to the MP, hit-chance and effect
   * calculations in SaveData.
   */
  private int selectedSkillLevel;
  /** 実行中の行動数 */
  private int pendingActions;
  /**
   * Skill power; a value above 0 makes applySkill apply a direct hit first.
   */
  private int skillPower;
  /**
   * Experience summed through addExp; updateLevelUp and drawExpResult give each hero totalExp /
   * heroCount, so 250 over 3 heroes gives 83 each and the remainder is dropped.
   */
  private int totalExp;
  /**
   * Gold paid out by updateItemRewards; setBonusGold replaces it rather than adding. Together with
   * rewardCount it decides whether the item screen is shown or skipped.
   */
  private int bonusGold;
  /**
   * Number of distinct entries in rewards; addReward keeps it equal to rewards.length.
   */
  private int rewardCount;
  /** 獲得アイテム（ID * 100 + 個数） */
  private int[] rewards;
  /** レベルアップ時の能力上昇値、その後は覚えたスキル */
  private int[][] statGains;
  /**
   * Levels gained per hero, indexed by character id; it holds the level before experience is
   * added, then the difference after.
   */
  private int[] levelGains;
  /** スキルの使い手が味方かどうか */
  private boolean heroCasting;
  /** 混乱による同士討ち */
  private boolean confused;
  /**
   * Number of filled party slots, counted in setupBattle; the win/lose checks and target-count
   * comparisons use it.
   */
  private int heroCount;
  /**
   * Heroes that have acted or were skipped this round; when it reaches heroCount updateHeroTurnEnd
   * hands over to the enemies.
   */
  private int heroDoneCount;
  /**
   * Heroes down, raised by addHeroDead and lowered by removeHeroDead on revival; checkBattleEnd
   * declares defeat once it reaches heroCount.
   */
  private int heroDeadCount;
  /** キャラID * 10000 + アクターID * 10 + 位置 */
  private int[] heroSlots;
  /**
   * Cleared in beginTurn for a hero with no MP left, so that hero counts as done and cannot be
   * selected this round.
   */
  private boolean[] heroCanAct;
  /**
   * Set by updateHeroTurnEnd once the hero's action has finished; isHeroUnavailable skips heroes
   * marked here.
   */
  private boolean[] heroActed;
  /** 味方の弱体効果 */
  private byte[] heroDebuffKind;
  /** 味方の強化効果 */
  private byte[] heroBuffKind;
  /**
   * Remaining debuff turns per hero; heroBuffTurns holds buff turns.
   */
  private int[] heroDebuffTurns;
  private int[] heroBuffTurns;
  /**
   * Eleven effect values per hero shared by applySkill, the stat readers and the per-turn ticks: 0
   * damage per turn, 1 HP per turn, 2 MP per turn, then up/down pairs 3/4 defense, 5/6 critical
   * rate, 7/8 dodge and 9/10 hit.
   */
  private int[][] heroParams;
  /**
   * Number of enemy ids that are 0 or more; the round loop and the win check compare against it.
   */
  private int enemyCount;
  /**
   * Enemies processed in the current enemy phase, including those that lose their action; when it
   * reaches enemyCount a new round starts.
   */
  private int enemyTurnCount;
  private int enemyDeadCount;
  /**
   * Visiting order of enemy indices, set to 1, 2, 0 by prepareEnemyTurn, so actors 4, 5 and 3 act
   * in that order.
   */
  private int[] enemyOrder;
  /**
   * Enemy data ids for slots 0-2, with -1 for an empty slot.
   */
  private int[] enemyIds;
  /**
   * Whether each enemy may act this round; false when it holds debuff kind 2 or has no HP left.
   */
  private boolean[] enemyCanAct;
  /**
   * Set once an enemy has been processed this round so updateEnemyTurn moves on to the next one.
   */
  private boolean[] enemyActed;
  /** 敵の弱体効果 */
  private byte[] enemyDebuffKind;
  /** 敵の強化効果 */
  private byte[] enemyBuffKind;
  /**
   * Remaining debuff turns per enemy; enemyBuffTurns holds buff turns.
   */
  private int[] enemyDebuffTurns;
  private int[] enemyBuffTurns;
  /**
   * Same eleven-column layout as heroParams, indexed by enemy 0-2, that is actor index minus 3.
   */
  private int[][] enemyParams;
  /** リザルト 0:経験値 1:レベルアップ 2:習得スキル 3:アイテム 4:終了 */
  private int resultStep = 0;
  /**
   * Character id shown on the level-up screen; updateLevelDetails walks it from 0 to 3 over
   * entries with a positive levelGains value.
   */
  private int resultHero = 0;
  /**
   * Height in pixels of each black band in the defeat sequence, grown by 4 per frame up to 104.
   */
  private int fadeHeight = 0;
  /**
   * Horizontal slide of the two defeat texts, advanced in steps of 10.
   */
  private int slideOffset = 0;
  /**
   * Owner of the hit overlay started by showHitOverlay; hitOverlayOwner is -1 when free.
   */
  boolean hitOverlayActive = false;
  /**
   * Mode and countdown that showHitOverlay sets to 0 and 1500 when it starts the overlay.
   */
  int hitOverlayMode = 2;
  int hitOverlayTimer = 0;
  int hitOverlayOwner = -1;
  /**
   * Scratch arrays for drawActorsInOrder, allocated at loading step 20: the display key and actor
   * index of each visible actor, or -1 for a hidden one.
   */
  private int[] sortKeys;
  private int[] sortIndex;
  /**
   * Background offset in pixels, moved by updateShake and applied by drawBackground.
   */
  private int bgOffsetX = 0;
  private int bgOffsetY = 0;
  /**
   * Remaining shake frames per axis, each frame moving the background by shakeStep pixels;
   * startShake only sets the vertical one.
   */
  private int shakeFramesY = 0;
  private int shakeFramesX = 0;
  private int shakeStep = 0;
  /** 戦闘中の購入 0:選択 1:個数 2:確認 */
  private int shopStep = 0;
  /**
   * Sub-step inside phase 3: 13 hero choice, 15 command menu, 7 skills, 8 items, 20 shop, 14 and
   * 19 enemy and ally targeting, 9 and 11 debuff tick and action start, 4 waiting for the hero,
   * 16-18 enemy phase and 21 enemy drain.
   */
  private int uiState;
  /**
   * Animation frame 0-2 of the command cursor, advanced by updateCommandMenu.
   */
  private int cursorFrame;
  /**
   * Enemy-phase step: 0 starts the next enemy's action, 1 waits for that enemy to finish, 2 waits
   * for every hero to settle.
   */
  private int enemyState;

  /**
   * Allocates the fixed arrays for three slots per side; the actor array itself is created later
   * during loading. afterBattleScript starts at -1 so no script runs after a battle until one is
   * set.
   */
  public BattleScene(GameScreen game) {
    this.game = game;
    heroSlots = new int[3];
    heroCanAct = new boolean[3];
    heroActed = new boolean[3];
    heroDebuffKind = new byte[3];
    heroBuffKind = new byte[3];
    heroDebuffTurns = new int[3];
    heroBuffTurns = new int[3];
    heroParams = new int[3][11];
    enemyOrder = new int[3];
    enemyIds = new int[3];
    enemyCanAct = new boolean[3];
    enemyActed = new boolean[3];
    enemyDebuffKind = new byte[3];
    enemyBuffKind = new byte[3];
    enemyDebuffTurns = new int[3];
    enemyBuffTurns = new int[3];
    levelGains = new int[3];
    statGains = new int[3][6];
    enemyParams = new int[3][11];
    afterBattleScript = -1;
  }

  /** 0-2:味方 3-5:敵 */
  private void setSkillParam(boolean isPlayer, int actorIndex, int column, int value) {
    // Heroes use the index as given; enemies pass actor index 3-5, so 4 writes enemyParams[1].
    if (isPlayer) {
      heroParams[actorIndex][column] = value;
      return;
    }
    enemyParams[actorIndex - 3][column] = value;
  }

  /**
   * Mirror of setSkillParam with the same index rules; the per-turn ticks read columns 0, 1 and 2
   * through it.
   */
  private int getSkillParam(boolean isPlayer, int actorIndex, int column) {
    if (isPlayer) {
      return heroParams[actorIndex][column];
    }
    return enemyParams[actorIndex - 3][column];
  }

  /**
   * Debuff overlays live at actor 12 + hero index. A turn count of 0 or less leaves kind, turns
   * and overlay as they were. A new debuff replaces the kind and turn count of any earlier one on
   * that hero.
   */
  private void applyHeroDebuff(int heroIndex, int turns, int effectKind) {
    if (turns <= 0)
      return;
    actors[heroIndex + 12].flags[3] = true;
    actors[heroIndex + 12].setAction(effectKind, true);
    heroDebuffTurns[heroIndex] = turns;
    heroDebuffKind[heroIndex] = (byte) effectKind;
  }

  /**
   * Buff overlays live at actor 6 + hero index. Same rules as applyHeroDebuff: nothing happens for
   * 0 or fewer turns, and a newer buff replaces the stored kind and turns.
   */
  private void applyHeroBuff(int heroIndex, int turns, int effectKind) {
    if (turns <= 0)
      return;
    actors[heroIndex + 6].flags[3] = true;
    actors[heroIndex + 6].setAction(effectKind, true);
    heroBuffTurns[heroIndex] = turns;
    heroBuffKind[heroIndex] = (byte) effectKind;
  }

  /**
   * Takes an actor index 3-5: the overlay is at 15-17, and subtracting 3 gives the index into the
   * enemy arrays. Example: enemySlot 4 shows actor 16 and writes enemyDebuffTurns[1].
   */
  private void applyEnemyDebuff(int enemySlot, int turns, int effectKind) {
    if (turns <= 0)
      return;
    actors[enemySlot + 12].flags[3] = true;
    actors[enemySlot + 12].setAction(effectKind, true);
    enemySlot -= 3;
    enemyDebuffTurns[enemySlot] = turns;
    enemyDebuffKind[enemySlot] = (byte) effectKind;
  }

  /**
   * Takes an actor index 3-5 and shows overlay 9-11. The overlay is started with action 0, while
   * the stored kind is effectKind, which applyEnemyBuffs reads.
   */
  private void applyEnemyBuff(int enemySlot, int turns, int effectKind) {
    if (turns <= 0)
      return;
    actors[enemySlot + 6].flags[3] = true;
    actors[enemySlot + 6].setAction(0, true);
    enemySlot -= 3;
    enemyBuffTurns[enemySlot] = turns;
    enemyBuffKind[enemySlot] = (byte) effectKind;
  }

  /**
   * Resets kind and turns to 0 so beginTurn does not clear this buff a second time, and hides
   * overlay actor 6 + heroSlot.
   */
  final void clearHeroBuff(int heroSlot) {
    heroBuffKind[heroSlot] = 0;
    heroBuffTurns[heroSlot] = 0;
    // Buff cases in applySkill write columns 1, 2, 3, 5, 7 and 9, and debuff cases write 0, 4, 6, 8
    // and 10. The readers pair them up: 3/4 for defense, 5/6 for critical rate and 7/8 for dodge. Clearing
    // one side must leave the other side's columns untouched.
    for (int i : new int[] { 1, 2, 3, 5, 7, 9 })
      heroParams[heroSlot][i] = 0;
    actors[heroSlot + 6].flags[3] = false;
  }

  /**
   * Counterpart of clearHeroBuff for the debuff columns and overlay actor 12 + heroSlot; skill
   * effect 7 calls it before healing.
   */
  final void clearHeroDebuff(int heroSlot) {
    heroDebuffKind[heroSlot] = 0;
    heroDebuffTurns[heroSlot] = 0;
    for (int i : new int[] { 0, 4, 6, 8, 10 })
      heroParams[heroSlot][i] = 0;
    actors[heroSlot + 12].flags[3] = false;
  }

  /**
   * Takes an actor index 3-5; the overlay is hidden using the raw index before it is turned into
   * 0-2 for the state arrays.
   */
  final void clearEnemyBuff(int enemyIndex) {
    actors[enemyIndex + 6].flags[3] = false;
    enemyIndex -= 3;
    enemyBuffKind[enemyIndex] = 0;
    enemyBuffTurns[enemyIndex] = 0;
    for (int i : new int[] { 1, 2, 3, 5, 7, 9 })
      enemyParams[enemyIndex][i] = 0;
  }

  /**
   * Same index handling as clearEnemyBuff, for debuffs and overlay actors 15-17.
   */
  final void clearEnemyDebuff(int enemyIndex) {
    actors[enemyIndex + 12].flags[3] = false;
    enemyIndex -= 3;
    enemyDebuffKind[enemyIndex] = 0;
    enemyDebuffTurns[enemyIndex] = 0;
    for (int i : new int[] { 0, 4, 6, 8, 10 })
      enemyParams[enemyIndex][i] = 0;
  }

  /**
   * 選択中のスキル・アイテムの効果を対象に適用する
   *
   * @param targetIndex 対象のアクター番号
   */
  final void applySkill(int targetIndex) {
    // An enemy caster's currentSlot is 0-2, so 3 is added to reach its actor. A target in state 5
    // is skipped before any hit or effect.
    BattleActor attacker = actors[heroCasting ? currentSlot : currentSlot + 3];
    BattleActor target;
    if ((target = actors[targetIndex]).state == 5)
      return;
    // A positive skillPower (skill power set when the action was chosen) makes the target take the
    // hit before any secondary effect.
    if (skillPower > 0) {
      target.attackWith(attacker);
    }
    // Skills and items share this path, so selectedId may be an item id; turns and effect code
    // come from SaveData for that id.
    int skillId = selectedId;
    int skillLevel = selectedSkillLevel;
    int turns = SaveData.getSkillTurns(skillId);
    int effectCode = SaveData.getSkillEffectCode(skillId);
    // Kind 0 actors keep HP in SaveData and kind 1 actors in their hp field, as the checks below
    // show. The first branch handles kind-0 casters and the second kind-1 casters; other kinds get
    // only the hit.
    switch (attacker.kind) {
      case 0:
        switch (target.kind) {
          case 0:
            // A hero at 0 HP only accepts effect 8, which can revive; an enemy with no HP accepts
            // nothing.
            if (SaveData.getHp(target.characterId) <= 0 && effectCode != 8)
              return;
            break;
          case 1:
            if (target.hp <= 0)
              return;
            break;
        }
        // With a hero caster, debuff types 1-3, 10, 12, 14 and 16 land on an enemy and write
        // enemyParams, so targetIndex must be 3-5. Buff types 5, 6, 9, 11, 13 and 15 write
        // heroParams and need 0-2.
        switch (effectCode) {
          // Damage-per-turn debuff: the power derived from skillPower must be positive and the hit
          // roll must succeed, otherwise there is no extra effect. The value goes to column 0,
          // which the enemy debuff tick takes from HP each round.
          case 1: {
            int power;
            if ((power = SaveData.calcDamagePerTurn(GameScreen.battleScene.skillPower, skillId, false)) > 0
                && RandomUtil.chance(SaveData.getHitChance(skillId, 0, skillLevel))) {
              applyEnemyDebuff(targetIndex, turns, 1);
              setSkillParam(false, targetIndex, 0, power);
              return;
            }
            break;
          }
          // Kind 2 makes the enemy lose its action in updateEnemyTurn; kind 3 lets
          // chooseEnemyTarget turn it against another enemy.
          case 2:
            if (RandomUtil.chance(SaveData.getHitChance(skillId, 0, skillLevel))) {
              applyEnemyDebuff(targetIndex, turns, 2);
              return;
            }
            break;
          case 3:
            if (RandomUtil.chance(SaveData.getHitChance(skillId, 0, skillLevel))) {
              applyEnemyDebuff(targetIndex, turns, 3);
              return;
            }
            break;
          // Heals the caster, not the target, by an amount derived from skillPower.
          case 4: {
            int heal;
            if ((heal = SaveData.calcRecovery(GameScreen.battleScene.skillPower, skillId)) > 0
                && RandomUtil.chance(SaveData.getHitChance(skillId, 0, skillLevel))) {
              SaveData.healActor(attacker.characterId, heal);
              attacker.hitNumbers.showHpHeal(attacker, heal);
              return;
            }
            break;
          }
          // Heals now and, when turns is 2 or more, sets a buff for turns - 1 ticks that repeat
          // the same heal through applyHeroBuffs. Example: turns 3 heals once now and twice more;
          // with turns 1 only the immediate heal happens.
          case 5: {
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getMaxHp(target.characterId), skillLevel, skillId)) > 0) {
              SaveData.healActor(target.characterId, heal);
              target.hitNumbers.showHpHeal(target, heal);
              applyHeroBuff(targetIndex, turns - 1, 5);
              setSkillParam(true, targetIndex, 1, heal);
              return;
            }
            break;
          }
          // Gives no MP now; only a buff for turns - 1 ticks, each restoring column 2 in
          // applyHeroBuffs.
          case 6: {
            int mp;
            if ((mp = SaveData.calcMpRegen(SaveData.getMaxMp(target.characterId), skillLevel, skillId)) > 0) {
              applyHeroBuff(targetIndex, turns - 1, 6);
              setSkillParam(true, targetIndex, 2, mp);
              return;
            }
            break;
          }
          // The debuff is cleared before the heal check, so a heal of 0 still removes it.
          case 7: {
            clearHeroDebuff(targetIndex);
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getMaxHp(target.characterId), skillLevel, skillId)) > 0) {
              SaveData.healActor(target.characterId, heal);
              target.hitNumbers.showHpHeal(target, heal);
              return;
            }
            break;
          }
          case 8: {
            // 戦闘不能からの復帰も行う
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getMaxHp(target.characterId), skillLevel, skillId)) > 0) {
              SaveData.healActor(target.characterId, heal);
              target.hitNumbers.showHpHeal(target, heal);
            }
            // The heal above comes first; a target in state 7 is then set to action 1 and taken
            // off the dead count so checkBattleEnd stays in step.
            if (target.state == 7) {
              target.setAction(1, true);
              removeHeroDead();
              return;
            }
            break;
          }
          // A value of 0 still sets the buff because the test is >= 0. Column 3 is added in
          // getDefenseValue.
          case 9: {
            int value;
            if ((value = SaveData.calcDefenseChange(SaveData.getDefense(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroBuff(targetIndex, turns, 9);
              setSkillParam(true, targetIndex, 3, value);
              return;
            }
            break;
          }
          // Enemy base defense comes from getEnemyDefense; column 4 is subtracted in
          // getDefenseValue.
          case 10: {
            int value;
            if ((value = SaveData.calcDefenseChange(SaveData.getEnemyDefense(target.characterId, target.usesMagic), skillLevel,
                skillId)) >= 0) {
              applyEnemyDebuff(targetIndex, turns, 10);
              setSkillParam(false, targetIndex, 4, value);
              return;
            }
            break;
          }
          case 11: {
            int value;
            if ((value = SaveData.calcCritChange(SaveData.getCritRate(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroBuff(targetIndex, turns, 11);
              setSkillParam(true, targetIndex, 5, value);
              return;
            }
            break;
          }
          // Enemies use base critical rate 0 here, the same base getCritValue uses for them.
          case 12: {
            int value;
            if ((value = SaveData.calcCritChange(0, skillLevel, skillId)) >= 0) {
              applyEnemyDebuff(targetIndex, turns, 12);
              setSkillParam(false, targetIndex, 6, value);
              return;
            }
            break;
          }
          case 13: {
            int value;
            if ((value = SaveData.calcDodgeChange(SaveData.getDodgeRate(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroBuff(targetIndex, turns, 13);
              setSkillParam(true, targetIndex, 7, value);
              return;
            }
            break;
          }
          // Base 1 matches the enemy dodge base in rollDodge.
          case 14: {
            int value;
            if ((value = SaveData.calcDodgeChange(1, skillLevel, skillId)) >= 0) {
              applyEnemyDebuff(targetIndex, turns, 14);
              setSkillParam(false, targetIndex, 8, value);
              return;
            }
            break;
          }
          case 15: {
            int value;
            if ((value = SaveData.calcHitChange(0, skillLevel, skillId)) >= 0) {
              applyHeroBuff(targetIndex, turns, 15);
              setSkillParam(true, targetIndex, 9, value);
              return;
            }
            break;
          }
          // On success this case falls through to break and the return after the switch, which
          // ends the method the same way the other cases do.
          case 16: {
            int value;
            if ((value = SaveData.calcHitChange(0, skillLevel, skillId)) >= 0) {
              applyEnemyDebuff(targetIndex, turns, 16);
              setSkillParam(false, targetIndex, 10, value);
            }
            break;
          }
        }
        // Ends the hero-caster branch so the enemy-caster branch does not run.
        return;
      // Enemy caster: the same effect codes with the sides swapped, so debuffs write heroParams
      // for targets 0-2 and buffs write enemyParams for targets 3-5.
      case 1:
        switch (target.kind) {
          case 0:
            if (SaveData.getHp(target.characterId) <= 0 && effectCode != 8)
              return;
            break;
          case 1:
            if (target.hp <= 0)
              return;
            break;
        }
        switch (SaveData.getSkillEffectCode(skillId)) {
          case 1: {
            int power;
            if ((power = SaveData.calcDamagePerTurn(GameScreen.battleScene.skillPower, skillId, false)) > 0
                && RandomUtil.chance(SaveData.getHitChance(skillId, 1, skillLevel))) {
              applyHeroDebuff(targetIndex, turns, 1);
              setSkillParam(true, targetIndex, 0, power);
              return;
            }
            break;
          }
          case 2:
            if (RandomUtil.chance(SaveData.getHitChance(skillId, 1, skillLevel))) {
              applyHeroDebuff(targetIndex, turns, 2);
              return;
            }
            break;
          case 3:
            if (RandomUtil.chance(SaveData.getHitChance(skillId, 1, skillLevel))) {
              applyHeroDebuff(targetIndex, turns, 3);
              return;
            }
            break;
          // Heals the enemy caster's own hp field directly.
          case 4: {
            int heal;
            if ((heal = SaveData.calcRecovery(GameScreen.battleScene.skillPower, skillId)) > 0
                && RandomUtil.chance(SaveData.getHitChance(skillId, 1, skillLevel))) {
              attacker.hp += heal;
              attacker.hitNumbers.showHpHeal(attacker, heal);
              return;
            }
            break;
          }
          // The buff for turns - 1 ticks is set before the immediate heal; applyEnemyBuffs repeats
          // column 1 each round.
          case 5: {
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getEnemyMaxHp(target.characterId, target.usesMagic), skillLevel,
                skillId)) > 0) {
              applyEnemyBuff(targetIndex, turns - 1, 5);
              setSkillParam(false, targetIndex, 1, heal);
              target.hp += heal;
              target.hitNumbers.showHpHeal(target, heal);
              return;
            }
            break;
          }
          case 6: {
            int mp;
            if ((mp = SaveData.calcMpRegen(0, skillLevel, skillId)) > 0) {
              applyEnemyBuff(targetIndex, turns - 1, 6);
              setSkillParam(false, targetIndex, 2, mp);
              return;
            }
            break;
          }
          case 7: {
            clearEnemyDebuff(targetIndex);
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getEnemyMaxHp(target.characterId, target.usesMagic), skillLevel,
                skillId)) > 0) {
              target.hp += heal;
              target.hitNumbers.showHpHeal(target, heal);
              return;
            }
            break;
          }
          // Revives an enemy in state 7 and lowers enemyDeadCount, after any heal.
          case 8: {
            int heal;
            if ((heal = SaveData.calcHpHeal(SaveData.getEnemyMaxHp(target.characterId, target.usesMagic), skillLevel,
                skillId)) > 0) {
              target.hp += heal;
              target.hitNumbers.showHpHeal(target, heal);
            }
            if (target.state == 7) {
              target.setAction(1, true);
              removeEnemyDead();
              return;
            }
            break;
          }
          case 9: {
            int value;
            if ((value = SaveData.calcDefenseChange(SaveData.getEnemyDefense(target.characterId, target.usesMagic), skillLevel,
                skillId)) >= 0) {
              applyEnemyBuff(targetIndex, turns, 9);
              setSkillParam(false, targetIndex, 3, value);
              return;
            }
            break;
          }
          // Hero target: the base defense comes from SaveData and column 4 lowers it in
          // getDefenseValue.
          case 10: {
            int value;
            if ((value = SaveData.calcDefenseChange(SaveData.getDefense(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroDebuff(targetIndex, turns, 10);
              setSkillParam(true, targetIndex, 4, value);
              return;
            }
            break;
          }
          case 11: {
            int value;
            if ((value = SaveData.calcCritChange(0, skillLevel, skillId)) >= 0) {
              applyEnemyBuff(targetIndex, turns, 11);
              setSkillParam(false, targetIndex, 5, value);
              return;
            }
            break;
          }
          case 12: {
            int value;
            if ((value = SaveData.calcCritChange(SaveData.getCritRate(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroDebuff(targetIndex, turns, 12);
              setSkillParam(true, targetIndex, 6, value);
              return;
            }
            break;
          }
          case 13: {
            int value;
            if ((value = SaveData.calcDodgeChange(1, skillLevel, skillId)) >= 0) {
              applyEnemyBuff(targetIndex, turns, 13);
              setSkillParam(false, targetIndex, 7, value);
              return;
            }
            break;
          }
          case 14: {
            int value;
            if ((value = SaveData.calcDodgeChange(SaveData.getDodgeRate(target.characterId), skillLevel, skillId)) >= 0) {
              applyHeroDebuff(targetIndex, turns, 14);
              setSkillParam(true, targetIndex, 8, value);
              return;
            }
            break;
          }
          case 15: {
            int value;
            if ((value = SaveData.calcHitChange(0, skillLevel, skillId)) >= 0) {
              applyEnemyBuff(targetIndex, turns, 15);
              setSkillParam(false, targetIndex, 9, value);
              return;
            }
            break;
          }
          case 16: {
            int value;
            if ((value = SaveData.calcHitChange(0, skillLevel, skillId)) >= 0) {
              applyHeroDebuff(targetIndex, turns, 16);
              setSkillParam(true, targetIndex, 10, value);
            }
            break;
          }
        }
        break;
    }
  }

  /** 防御力（+強化値-弱体値） */
  final int getDefenseValue(boolean isPlayer, int slot) {
    int value;
    if (isPlayer) {
      value = SaveData.getDefense(actors[slot].characterId) + heroParams[slot][3] - heroParams[slot][4];
    } else {
      slot -= 3;
      // For enemies the base value comes from getEnemyDefense with the actor's characterId and
      // usesMagic. The column 3 and 4 adjustments then apply as they do for heroes.
      value = SaveData.getEnemyDefense(actors[slot + 3].characterId, actors[slot + 3].usesMagic) + enemyParams[slot][3]
          - enemyParams[slot][4];
    }
    return value;
  }

  /**
   * Heroes start from SaveData's critical rate; enemies start from 0, so theirs is just buff minus
   * debuff.
   */
  final int getCritValue(boolean isPlayer, int slot) {
    int value;
    if (isPlayer) {
      value = SaveData.getCritRate(actors[slot].characterId) + heroParams[slot][5] - heroParams[slot][6];
    } else {
      slot -= 3;
      value = 0 + enemyParams[slot][5] - enemyParams[slot][6];
    }
    return value;
  }

  /** 回避率を確率として判定する */
  final boolean rollDodge(boolean isPlayer, int slot) {
    // The dodge succeeds when RandomUtil.nextInt(100) is at most the value. Enemies start from 1
    // and heroes from SaveData; columns 7 and 8 raise and lower it, so a hero with 10, +5 and -3
    // compares the roll against 12.
    int value;
    if (isPlayer) {
      value = SaveData.getDodgeRate(actors[slot].characterId) + heroParams[slot][7] - heroParams[slot][8];
    } else {
      slot -= 3;
      value = 1 + enemyParams[slot][7] - enemyParams[slot][8];
    }
    if (RandomUtil.nextInt(100) <= value) {
      return true;
    }
    return false;
  }

  final int getSelectedId() {
    return selectedId;
  }

  final int getSelectedSkillLevel() {
    return selectedSkillLevel;
  }

  /**
   * Stores and returns the value so a caller can use it inside one expression; applySkill and the
   * effect formulas read skillPower.
   */
  final int setSkillPower(int skillPower) {
    this.skillPower = skillPower;
    return skillPower;
  }

  final int getSkillPower() {
    return skillPower;
  }

  final int getActionType() {
    return actionType;
  }

  /**
   * Increments and decrements must stay paired with deaths and revivals, because checkBattleEnd
   * compares this count with heroCount.
   */
  final void addHeroDead() {
    heroDeadCount++;
  }

  final void removeHeroDead() {
    heroDeadCount--;
  }

  /**
   * Paired with removeEnemyDead on revival; checkBattleEnd compares the count with enemyCount.
   */
  final void addEnemyDead() {
    enemyDeadCount++;
  }

  final void removeEnemyDead() {
    enemyDeadCount--;
  }

  /**
   * Both checkBattleEnd and isActorDone require this, so any action or effect that raised
   * pendingActions holds the battle until finishAction lowers it again.
   */
  private boolean noPendingActions() {
    if (pendingActions == 0) {
      return true;
    }
    return false;
  }

  final int getPendingActions() {
    return pendingActions;
  }

  /**
   * Lowers the count raised for each action and spawned effect; nothing here stops it below 0.
   */
  final void finishAction() {
    pendingActions--;
  }

  /** 現在のエリアの敵グループからランダムに敵を選んで戦闘を準備する */
  final void setupRandomBattle() {
    // An area without a group sets up no battle. Otherwise 1-3 enemies: one, plus one when the
    // party has more than one member, plus one on a 50% roll; each id is drawn from the group
    // separately, so repeats are possible.
    int[] group;
    if ((group = SaveData.getEnemyGroup(GameData.currentArea)) == null)
      return;
    enemyCount = 1 + (countParty() > 1 ? 1 : 0) + (RandomUtil.chance(50) ? 1 : 0);
    SaveData.fillArray(enemyIds, -1);
    for (int i = 0; i < enemyCount; i++)
      enemyIds[i] = group[RandomUtil.nextInt(group.length)];
    setupBattle(true);
  }

  /**
   * ids must hold at most three entries, the size of enemyIds. Negative ids stay in place as empty
   * slots but are not counted. With start false the caller can begin the fight later through
   * setupBattle(false).
   */
  final void setupFixedBattle(int[] ids, boolean start) {
    enemyCount = 0;
    SaveData.fillArray(enemyIds, -1);
    for (int i = 0; i < ids.length; i++) {
      enemyIds[i] = ids[i];
      if (enemyIds[i] >= 0)
        enemyCount++;
    }
    if (start)
      setupBattle(false);
  }

  final void setupBattle(boolean randomEncounter) {
    GameMenu.playMusic(8);
    // Each hero slot packs characterId * 10000 + actor template * 10 + position digit. Example:
    // party[0] = 1 gives 10260, which heroActorTemplate reads as 26, heroCharacterId as 1 and
    // heroAnimation as 76 + 128 * 0.
    int first = SaveData.party[0] == -1 ? -1 : SaveData.party[0] * 10000 + 260;
    int second = SaveData.party[1] == -1 ? -1 : SaveData.party[1] * 10000 + 270;
    int third = SaveData.party[2] == -1 ? -1 : SaveData.party[2] * 10000 + 280;
    // Slot 0 gets the third party member, slot 1 the first and slot 2 the second, so templates 28,
    // 26 and 27 sit on those positions.
    int[] slots = { third, first, second };
    heroCount = 0;
    for (int i = 0; i < 3; i++) {
      heroSlots[i] = slots[i];
      if (heroSlots[i] >= 0)
        heroCount++;
    }
    game.nextTip();
    // Phase 0 with progress 0 makes update run the loading sequence from its first step;
    // randomEncounter later decides whether escape and some items are allowed.
    progress = 0;
    phase = 0;
    this.randomEncounter = randomEncounter;
    GameData.fieldActive = false;
    GameData.inBattle = true;
    GameData.simpleMode = true;
  }

  /** PT人数 */
  static int countParty() {
    int count = 0;
    for (int i = 0; i < SaveData.party.length; i++) {
      if (SaveData.party[i] >= 0)
        count++;
    }
    return count;
  }

  /**
   * Reads the middle digits: 10260 % 10000 = 260, and 260 / 10 = 26. Empty slots give -1, which
   * the loader and the image loop treat as no actor.
   */
  private short heroActorTemplate(int index) {
    if (heroSlots[index] < 0)
      return -1;
    return (short) (heroSlots[index] % 10000 / 10);
  }

  private short heroCharacterId(int index) {
    if (heroSlots[index] < 0)
      return -1;
    return (short) (heroSlots[index] / 10000);
  }

  /**
   * Empty slots give 4 rather than -1; filled slots add 128 per position digit to 76.
   */
  private short heroAnimation(int index) {
    if (heroSlots[index] < 0)
      return 4;
    return (short) (76 + 128 * (heroSlots[index] % 10));
  }

  /**
   * HERO_POSITIONS holds x, y pairs, so index << 1 is the x entry and the next one the y entry.
   */
  private static short heroX(int index) {
    return (short) HERO_POSITIONS[index << 1];
  }

  private static short heroY(int index) {
    return (short) HERO_POSITIONS[(index << 1) + 1];
  }

  private short enemyDataId(int index) {
    if (enemyIds[index] < 0)
      return -1;
    return (short) enemyIds[index];
  }

  /**
   * Column 0 of the enemy data row is the actor template; columns 1 and 2 give the character id
   * and animation factor below, and updateEnemyTurn reads skill codes from columns 7 and 8.
   */
  private short enemyActorTemplate(int index) {
    short id;
    if ((id = enemyDataId(index)) < 0)
      return -1;
    return SaveData.getEnemyData(id)[0];
  }

  private short enemyCharacterId(int index) {
    short id;
    if ((id = enemyDataId(index)) < 0)
      return -1;
    return SaveData.getEnemyData(id)[1];
  }

  private short enemyAnimation(int index) {
    short id;
    if ((id = enemyDataId(index)) < 0)
      return -1;
    return (short) (77 + 128 * SaveData.getEnemyData(id)[2]);
  }

  private static short enemyX(int index) {
    return (short) ENEMY_POSITIONS[index << 1];
  }

  private static short enemyY(int index) {
    return (short) ENEMY_POSITIONS[(index << 1) + 1];
  }

  final int getPhase() {
    return phase;
  }

  /** 戦闘用の画像とアクターを解放してフィールドへ戻す */
  private void releaseBattle() {
    // Drops every image used by battle actors and the battle UI, then reloads field actor images.
    // Once actors is null, nothing that touches actors may run until loading creates them again.
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] != null && actors[i].templateIndex >= 0) {
        GameScreen.actorImages[actors[i].template.imageId] = null;
        GameData.actors[actors[i].templateIndex].image = null;
      }
    }
    actors = null;
    GameData.uiSprites[1].image = null;
    game.selectorImage = null;
    game.battleBackground = null;
    System.gc();
    GameScreen.loadActorImages();
    GameData.inBattle = false;
    GameData.simpleMode = false;
    GameData.fieldActive = true;
    // Only a positive script is started. It is then reset to -1 so the next battle starts without
    // one.
    if (afterBattleScript > 0) {
      GameScreen.stageManager.trigger(afterBattleScript);
      afterBattleScript = -1;
    }
    GameMenu.playMusic(1);
  }

  /**
   * Draws according to phase; phase 0 only draws tips and the progress bar because actors and
   * battle images do not exist yet.
   */
  final void paint() {
    switch (phase) {
      case 0: {
        DrawUtil.clear(GameData.graphics, 0);
        game.drawTips();
        TextUtil.drawOutlinedString(GameData.graphics, GameText.messages[50] + progress + GameText.separators[2], -1, 183,
            16777215, 0, 20);
        // The bar scales 176 px by the percentage, e.g. progress 45 gives 79 px.
        int barWidth = 176 * progress / 100;
        DrawUtil.drawLine(GameData.graphics, 0, 207, 176, 207, 16711680);
        DrawUtil.drawLine(GameData.graphics, 0, 207, barWidth, 207, 16777215);
        return;
      }
      case 1:
      case 2:
        drawBackground();
        drawActorsInOrder();
        return;
      case 3:
        drawBackground();
        drawActorsInOrder();
        // Only menus and target cursors are drawn here; uiState values not listed show just the
        // battlefield.
        switch (uiState) {
          case 7: {
            GameScreen.gameMenu.drawUIMuster(0, 0, 112, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 106, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 107, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 113, false);
            GameScreen.gameMenu.drawSkillList(actors[currentSlot].characterId, 51, 30, 136, 82);
            String text = GameText.messages[79];
            int characterId = actors[currentSlot].characterId;
            // The skill id and level at the menu cursor feed the MP cost; the description falls
            // back to message 79 when the hero has no skills.
            short skillId = SaveData.skillAt(characterId, GameScreen.gameMenu.currentIndex());
            short level = SaveData.skillLevelAt(characterId, GameScreen.gameMenu.currentIndex());
            if (SaveData.skillCount(characterId) > 0)
              text = SaveData.skillText(characterId, GameScreen.gameMenu.currentIndex());
            GameScreen.gameMenu.drawText(text, 32, 123, 112, 43, 13428728);
            DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 90, 177, 7, 7, 70, 0);
            DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getSkillMpCost(level, skillId), 89,
                177, 7, 7, 1);
            DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMp(characterId), 98, 177, 7, 7,
                0);
            break;
          }
          case 8:
            GameScreen.gameMenu.drawUIMuster(0, 0, 108, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 106, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 107, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 109, false);
            DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.money, 68, 177, 7, 7, 0);
            GameScreen.gameMenu.drawBagGrid(GameData.graphics, 1, 29, 35, 4, 3, true);
            if (SaveData.itemCount(1) > 0) {
              String text = SaveData.describeItem(
                  SaveData.itemAt(1, GameScreen.gameMenu.currentIndex()), 0, true, false);
              GameScreen.gameMenu.drawText(text, 32, 123, 112, 43, 13428728);
            }
            break;
          case 13:
            drawHeroSelect();
            break;
          case 14:
            drawTargetCursor(false);
            break;
          case 15:
            drawHeroStatus();
            GameScreen.gameMenu.drawUIMuster(88, 84, menuCursor, true);
            GameScreen.gameMenu.drawUIMuster(88, 84, 5 + menuCursor * 3 + cursorFrame, true);
            break;
          case 19:
            drawTargetCursor(true);
            break;
          case 20: {
            GameScreen.gameMenu.drawUIMuster(0, 0, 111, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 106, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 107, false);
            GameScreen.gameMenu.drawUIMuster(0, 0, 109, false);
            DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.money, 68, 177, 7, 7, 0);
            GameScreen.gameMenu.drawSelectionGrid(GameData.graphics, 29, 35, 4, 3, true);
            String text = SaveData.describeItem(game.selectionList[GameScreen.gameMenu.currentIndex()], 0, true,
                false);
            GameScreen.gameMenu.drawText(text, 32, 123, 112, 43, 13428728);
            // Step 1 draws the quantity picker and step 2 the purchase confirmation over the item
            // list.
            if (shopStep == 1) {
              GameScreen.gameMenu.drawQuantity(false, true, true);
              break;
            }
            if (shopStep == 2) {
              GameScreen.gameMenu.drawConfirm(GameText.messages[76]
                  + SaveData.itemName(game.selectionList[GameScreen.gameMenu.currentIndex()]) + "x"
                  + game.tradeCount + "\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", 0);
            }
            break;
          }
        }
        return;
      case 5:
        drawBackground();
        drawActorsInOrder();
        switch (resultStep) {
          case 0:
            drawExpResult(-32, -56);
            break;
          case 1:
            drawLevelUpStats(-32, -56);
            break;
          case 2:
            drawLearnedSkills(-32, -56);
            break;
          case 3:
            drawItemRewards(-32, -56);
            break;
        }
        return;
      case 6:
        // 上下から黒帯を閉じ、中央に文字を流す
        if (fadeHeight == 0) {
          // Drawn only while the bands still have zero height, darkening the last battle frame
          // beneath them.
          DrawUtil.fillAlphaRect(GameData.graphics, 0, 0, 176, 208, 1627324416);
        }
        GameData.graphics.clipRect(0, 0, 176, 208);
        GameData.graphics.setColor(0);
        GameData.graphics.fillRect(0, 0, 176, fadeHeight);
        GameData.graphics.fillRect(0, 208 - fadeHeight, 176, fadeHeight);
        // Once the bands meet, message 74 enters from the right edge and message 75 from the left,
        // moving as slideOffset grows.
        if (fadeHeight >= 104) {
          GameData.graphics.setColor(16777215);
          GameData.graphics.drawLine(0, 104, 176, 104);
          TextUtil.drawOutlinedString(GameData.graphics, GameText.messages[74], 176 - slideOffset,
              104 - Fonts.fontHeight - 2, 16777215, 12189714, 20);
          TextUtil.drawOutlinedString(GameData.graphics, GameText.messages[75],
              0 - Fonts.font.stringWidth(GameText.messages[75]) + slideOffset, 106, 16777215, 12189714, 20);
          if (slideOffset < 166)
            slideOffset += 10;
        }
        break;
    }
  }

  /**
   * Runs one step of the current phase per call; paint draws the matching screen.
   */
  final void update() {
    switch (phase) {
      case 0:
        // 読み込みを5％ずつ進める
        progress += 5;
        // progress rises by 5 each frame and each step below runs once, so loading takes 20
        // frames. The order matters: arrays exist at 20, actor objects at 30, and only then can
        // step 80 fill them.
        switch (progress) {
          case 10:
            initBattleData();
            break;
          case 20:
            sortKeys = new int[25];
            sortIndex = new int[25];
            actors = new BattleActor[25];
            break;
          case 30:
            for (int i = 0; i < 25; i++)
              actors[i] = new BattleActor();
            break;
          case 50:
            break;
          case 80: {
            // Entries 0-2 describe hero slots and 3-5 enemy slots; empty slots give template -1.
            short[] templateIds = { heroActorTemplate(0), heroActorTemplate(1), heroActorTemplate(2),
                enemyActorTemplate(0), enemyActorTemplate(1), enemyActorTemplate(2) };
            short[] animations = { heroAnimation(0), heroAnimation(1), heroAnimation(2), enemyAnimation(0),
                enemyAnimation(1), enemyAnimation(2) };
            short[] characterIds = { heroCharacterId(0), heroCharacterId(1), heroCharacterId(2), enemyCharacterId(0),
                enemyCharacterId(1), enemyCharacterId(2) };
            short[] dataIds = { 0, 1, 2, enemyDataId(0), enemyDataId(1), enemyDataId(2) };
            short[] xs = { heroX(0), heroX(1), heroX(2), enemyX(0), enemyX(1), enemyX(2) };
            short[] ys = { heroY(0), heroY(1), heroY(2), enemyY(0), enemyY(1), enemyY(2) };
            // アクター25体分の初期データ
            short[] actorData = new short[275];
            // Each actor record is 11 shorts: offset 0 template, 2 animation, 3 character id, 4
            // data id, 5-6 set to -1, 7-8 position, 9 set to 1 for enemies, 10 a value rising by
            // slot (20, 40, 60).
            actorData[0] = templateIds[0];
            actorData[2] = animations[0];
            actorData[3] = characterIds[0];
            actorData[4] = dataIds[0];
            actorData[5] = -1;
            actorData[6] = -1;
            actorData[7] = xs[0];
            actorData[8] = ys[0];
            actorData[10] = 20;
            actorData[11] = templateIds[1];
            actorData[13] = animations[1];
            actorData[14] = characterIds[1];
            actorData[15] = dataIds[1];
            actorData[16] = -1;
            actorData[17] = -1;
            actorData[18] = xs[1];
            actorData[19] = ys[1];
            actorData[21] = 40;
            actorData[22] = templateIds[2];
            actorData[24] = animations[2];
            actorData[25] = characterIds[2];
            actorData[26] = dataIds[2];
            actorData[27] = -1;
            actorData[28] = -1;
            actorData[29] = xs[2];
            actorData[30] = ys[2];
            actorData[32] = 60;
            actorData[33] = templateIds[3];
            actorData[35] = animations[3];
            actorData[36] = characterIds[3];
            actorData[37] = dataIds[3];
            actorData[38] = -1;
            actorData[39] = -1;
            actorData[40] = xs[3];
            actorData[41] = ys[3];
            actorData[42] = 1;
            actorData[43] = 20;
            actorData[44] = templateIds[4];
            actorData[46] = animations[4];
            actorData[47] = characterIds[4];
            actorData[48] = dataIds[4];
            actorData[49] = -1;
            actorData[50] = -1;
            actorData[51] = xs[4];
            actorData[52] = ys[4];
            actorData[53] = 1;
            actorData[54] = 40;
            actorData[55] = templateIds[5];
            actorData[57] = animations[5];
            actorData[58] = characterIds[5];
            actorData[59] = dataIds[5];
            actorData[60] = -1;
            actorData[61] = -1;
            actorData[62] = xs[5];
            actorData[63] = ys[5];
            actorData[64] = 1;
            actorData[65] = 60;
            // Records 6-11 and 12-17 are the buff and debuff overlays, all on template 11 at the
            // matching unit's position, with animation 4 on hero-side records and 5 on enemy-side
            // ones and offset 10 one above the unit's value.
            actorData[66] = 11;
            actorData[68] = 4;
            actorData[73] = xs[0];
            actorData[74] = ys[0];
            actorData[76] = 21;
            actorData[77] = 11;
            actorData[79] = 4;
            actorData[84] = xs[1];
            actorData[85] = ys[1];
            actorData[87] = 41;
            actorData[88] = 11;
            actorData[90] = 4;
            actorData[95] = xs[2];
            actorData[96] = ys[2];
            actorData[98] = 61;
            actorData[99] = 11;
            actorData[101] = 5;
            actorData[106] = xs[3];
            actorData[107] = ys[3];
            actorData[109] = 21;
            actorData[110] = 11;
            actorData[112] = 5;
            actorData[117] = xs[4];
            actorData[118] = ys[4];
            actorData[120] = 41;
            actorData[121] = 11;
            actorData[123] = 5;
            actorData[128] = xs[5];
            actorData[129] = ys[5];
            actorData[131] = 61;
            actorData[132] = 11;
            actorData[134] = 4;
            actorData[139] = xs[0];
            actorData[140] = ys[0];
            actorData[142] = 21;
            actorData[143] = 11;
            actorData[145] = 4;
            actorData[150] = xs[1];
            actorData[151] = ys[1];
            actorData[153] = 41;
            actorData[154] = 11;
            actorData[156] = 4;
            actorData[161] = xs[2];
            actorData[162] = ys[2];
            actorData[164] = 61;
            actorData[165] = 11;
            actorData[167] = 5;
            actorData[172] = xs[3];
            actorData[173] = ys[3];
            actorData[175] = 21;
            actorData[176] = 11;
            actorData[178] = 5;
            actorData[183] = xs[4];
            actorData[184] = ys[4];
            actorData[186] = 41;
            actorData[187] = 11;
            actorData[189] = 5;
            actorData[194] = xs[5];
            actorData[195] = ys[5];
            actorData[197] = 61;
            // Record 18 is the hit overlay on template 3 with animation 4, the pair showHitOverlay
            // sets again; records 19-23 start with template -1 and record 24 with template 97.
            actorData[198] = 3;
            actorData[200] = 4;
            actorData[208] = 100;
            actorData[209] = -1;
            actorData[219] = 100;
            actorData[220] = -1;
            actorData[230] = 100;
            actorData[231] = -1;
            actorData[241] = 100;
            actorData[242] = -1;
            actorData[252] = 100;
            actorData[253] = -1;
            actorData[263] = 100;
            actorData[264] = 97;
            actorData[274] = 100;
            for (int i = 0; i < 25; i++) {
              BattleActor a = actors[i];
              // Records are read with GameData.mapActorStride, which has to be 11 for the 275
              // entries to cover 25 actors.
              int offset = i * GameData.mapActorStride;
              if (a != null) {
                a.reset();
                a.load(actorData, offset, i);
                a.paused = false;
              }
            }
            // Loads each image id once, skipping records with a negative template, and refreshes
            // that template's image.
            for (int i = 0; i < actorData.length; i += GameData.mapActorStride) {
              if (actorData[i] >= 0) {
                int imageId = GameData.actors[actorData[i]].imageId;
                if (GameScreen.actorImages[imageId] == null) {
                  GameScreen.actorImages[imageId] = ImageLoader.load("/m_s_image/Actor" + imageId + ".png");
                }
                GameData.actors[actorData[i]].updateImage();
              }
            }
            break;
          }
          case 90:
            GameData.uiSprites[1].image = ImageLoader.load("/UI/actor1.png");
            game.selectorImage = ImageLoader.load("/UI/sel.png");
            game.battleBackground = ImageLoader.load("/m_image/battlebk" + RandomUtil.range(1, 2) + ".png");
            break;
          case 100:
            // Resets progress so the next load starts again from 0.
            startBattle();
            progress = 0;
            break;
        }
        return;
      case 1:
        // Phases 1 and 2 advance only while the battle has not ended; phase 1 moves to phase 2
        // after one frame, and phase 2 calls beginTurn to start a round.
        if (!checkBattleEnd()) {
          updateShake();
          updateActors();
          phase = 2;
        }
        return;
      case 2:
        if (!checkBattleEnd()) {
          updateShake();
          updateActors();
          beginTurn();
        }
        return;
      case 3:
        if (!checkBattleEnd()) {
          updateShake();
          updateActors();
          switch (uiState) {
            case 4:
              updateHeroTurnEnd();
              break;
            case 7:
              updateSkillMenu();
              break;
            case 8:
              updateItemMenu();
              break;
            case 9:
              // 弱体効果の継続ダメージ
              if (isActorDone(currentSlot)) {
                // A debuff counts down when its hero is about to act; only kind 1 does damage
                // here, taking column 0 from HP and playing action 4, while other kinds just lose
                // a turn.
                if (heroDebuffTurns[currentSlot] > 0) {
                  heroDebuffTurns[currentSlot]--;
                  BattleActor hero = actors[currentSlot];
                  switch (heroDebuffKind[currentSlot]) {
                    case 1: {
                      int damage = getSkillParam(true, currentSlot, 0);
                      SaveData.damageActor(hero.characterId, damage);
                      hero.hitNumbers.showDamage(hero, damage, false);
                      hero.setAction(4, true);
                      break;
                    }
                  }
                }
                uiState = 11;
              }
              break;
            case 11:
              if (isActorDone(currentSlot)) {
                // A hero with no HP does nothing, and a confused hero's redirected attack replaces
                // the chosen action; either way uiState moves to 4 to wait.
                if (SaveData.getHp(actors[currentSlot].characterId) > 0 && !checkHeroConfusion()) {
                  // 弱体効果2 は行動不能（アイテムは使える）
                  if (!(heroDebuffKind[currentSlot] == 2 && actionType != 2)) {
                    switch (actionType) {
                      // links[0] of the attacker names the enemy actor and links[1] of that enemy
                      // names the attacker's slot, then one pending action is counted.
                      case 0:
                        actors[currentSlot].links[0] = 3 + targetSlot;
                        actors[3 + targetSlot].links[1] = actors[currentSlot].slot;
                        actors[currentSlot].setAction(2, true);
                        pendingActions++;
                        break;
                      case 1: {
                        int characterId = actors[currentSlot].characterId;
                        // MP is spent when the action starts, not when the skill was chosen.
                        SaveData.consumeMp(characterId, selectedSkillLevel, selectedId);
                        int motion;
                        // Motion 2 links attacker and target as a plain attack does; motion 10
                        // spawns the effect actors at once through castHeroSkill; motion 12 only
                        // starts the animation.
                        switch (motion = SaveData.getSkillMotion(selectedId)) {
                          case 2:
                            actors[currentSlot].links[0] = 3 + targetSlot;
                            actors[3 + targetSlot].links[1] = actors[currentSlot].slot;
                            actors[currentSlot].setAction(motion, true);
                            pendingActions++;
                            break;
                          case 10:
                            actors[currentSlot].setAction(motion, true);
                            pendingActions++;
                            castHeroSkill();
                            break;
                          case 12:
                            actors[currentSlot].setAction(motion, true);
                            pendingActions++;
                            break;
                        }
                        break;
                      }
                      case 2:
                        // Items play action 11 and spawn their effect actors through useItem.
                        actors[currentSlot].setAction(11, true);
                        pendingActions++;
                        useItem();
                        break;
                    }
                  }
                }
                // uiState 4 waits in updateHeroTurnEnd for the hero to become idle.
                uiState = 4;
              }
              break;
            case 13:
              updateHeroSelect();
              break;
            case 14:
              updateEnemyTargetSelect();
              break;
            case 15:
              updateCommandMenu();
              break;
            case 16:
              updateEnemyDebuffs();
              break;
            case 17:
              prepareEnemyTurn();
              break;
            case 18:
              updateEnemyTurn();
              break;
            case 19:
              updateAllyTargetSelect();
              break;
            case 20:
              updateShop();
              break;
            case 21:
              updateEnemyDrain();
              break;
          }
        }
        return;
      case 5:
        // Result steps: 0 waits for a key to hand out experience, 1 pages through level-ups, 2
        // shows learned skills, 3 hands out items and gold, 4 ends the battle.
        switch (resultStep) {
          case 0:
            updateLevelUp();
            break;
          case 1:
            updateLevelDetails();
            break;
          case 2:
            if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
              resultStep = 3;
              // The item screen is skipped when there is nothing to give.
              if (rewardCount == 0 && bonusGold == 0)
                resultStep = 4;
            }
            break;
          case 3:
            updateItemRewards();
            break;
          case 4:
            // Resetting resultStep lets the next battle start its results from the experience
            // screen.
            resultStep = 0;
            phase = 10;
            break;
        }
        return;
      case 6:
        // Black bands grow 4 px per frame until they meet at 104, half the 208 px screen height
        // (26 frames). The text then slides in 10 px at a time until slideOffset reaches 170.
        // slideOffset is also advanced in paint.
        if (fadeHeight >= 104) {
          if (slideOffset >= 166) {
            // Input is read only once the text has finished sliding; band height and slide are
            // reset for the next defeat before the battle is released and the game-over screen
            // opens.
            if (GameScreen.isKeyPressed(49184)) {
              fadeHeight = 0;
              slideOffset = 0;
              releaseBattle();
              cMIDlet.instance.showGameOver();
            }
            break;
          }
          slideOffset += 10;
        } else {
          fadeHeight += 4;
        }
        return;
      // Phase 10 releases the battle; phase 12, set by tryEscape, waits one frame before switching
      // to it.
      case 10:
        releaseBattle();
        break;
      case 12:
        phase = 10;
        return;
    }
  }

  /**
   * Key 65536 returns to the command menu. The key mask 0x8000 | 0x4020 takes the item at the
   * cursor: usage 2 is refused outside random battles, a scope other than 0 or 1 is refused,
   * target mode 0 acts on all heroes at once, and other modes move to ally targeting (uiState 19).
   */
  private void updateItemMenu() {
    if (GameScreen.isKeyPressed(65536)) {
      GameScreen.gameMenu.resetScroll();
      GameScreen.gameMenu.resetTextScroll();
      targetSlot = 0;
      uiState = 15;
      return;
    }
    if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
      GameMenu.playMusic(6);
      if (SaveData.itemCount(1) > 0) {
        short itemId = SaveData.itemAt(1, GameScreen.gameMenu.currentIndex());
        if (!randomEncounter && SaveData.getItemUsage(itemId) == 2) {
          GameScreen.gameMenu.addMessage(GameText.messages[136]);
          return;
        }
        if (SaveData.getItemScope(itemId) != 0 && SaveData.getItemScope(itemId) != 1) {
          GameScreen.gameMenu.addMessage(GameText.messages[81]);
          return;
        }
        if (SaveData.getTargetMode(itemId) == 0) {
          selectedId = itemId;
          applyHeroBuffs();
          GameScreen.gameMenu.resetScroll();
          GameScreen.gameMenu.resetTextScroll();
          // Taken from the bag here because this path skips targeting, where other items are taken
          // on confirm.
          SaveData.adjustItem(selectedId, 1, -1);
          return;
        }
        selectedId = itemId;
        nextTarget(true);
        uiState = 19;
      }
      return;
    }
    if (GameScreen.isKeyPressed(1028)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestUp();
      return;
    }
    if (GameScreen.isKeyPressed(2304)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestDown();
      return;
    }
    if (GameScreen.isKeyPressed(4112)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestLeft();
      return;
    }
    if (GameScreen.isKeyPressed(8256)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestRight();
    }
  }

  /** コマンド 0:攻撃 1:特殊 2:購入 3:スキル 4:アイテム */
  private void updateCommandMenu() {
    if (RandomUtil.elapsed(3)) {
      cursorFrame++;
      cursorFrame %= 3;
    }
    if (GameScreen.isKeyPressed(0x4020 | 0x8000)) {
      GameMenu.playMusic(6);
      targetSlot = 0;
      RandomUtil.elapsed(0);
      // Attack goes straight to enemy targeting through nextTarget; skills and items open their
      // lists first. targetSlot is reset so nextTarget starts by trying slot 1.
      switch (menuCursor) {
        case 0:
          nextTarget(false);
          actionType = 0;
          uiState = 14;
          break;
        case 1:
          if (!SaveData.specialEnabled) {
            GameScreen.gameMenu.addMessage(GameText.messages[142]);
            break;
          }
          OptionData.open(8);
          break;
        case 2:
          uiState = 20;
          GameScreen.gameMenu.fillShopList(1);
          break;
        case 3:
          actionType = 1;
          uiState = 7;
          break;
        case 4:
          actionType = 2;
          uiState = 8;
          break;
      }
      return;
    }
    // Back to hero choice with the cursor reset to the middle.
    if (GameScreen.isKeyPressed(65536)) {
      RandomUtil.elapsed(0);
      menuCursor = 0;
      uiState = 13;
      return;
    }
    if (GameScreen.isKeyPressed(1028)) {
      GameMenu.playMusic(6);
      if (menuCursor == 2) {
        menuCursor = 0;
        return;
      }
      menuCursor = 1;
      return;
    }
    if (GameScreen.isKeyPressed(2304)) {
      GameMenu.playMusic(6);
      if (menuCursor == 1) {
        menuCursor = 0;
        return;
      }
      menuCursor = 2;
      return;
    }
    if (GameScreen.isKeyPressed(4112)) {
      GameMenu.playMusic(6);
      if (menuCursor == 4) {
        menuCursor = 0;
        return;
      }
      menuCursor = 3;
      return;
    }
    if (GameScreen.isKeyPressed(8256)) {
      GameMenu.playMusic(6);
      if (menuCursor == 3) {
        menuCursor = 0;
        return;
      }
      menuCursor = 4;
    }
  }

  /**
   * Buying during battle in three steps that all come back to the list (step 0); key 65536 on the
   * list returns to the command menu and drops the selection list.
   */
  private void updateShop() {
    switch (shopStep) {
      case 0:
        if (GameScreen.isKeyPressed(65536)) {
          shopStep = 0;
          game.selectionList = null;
          GameScreen.gameMenu.resetScroll();
          GameScreen.gameMenu.resetTextScroll();
          targetSlot = 0;
          uiState = 15;
          return;
        }
        if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
          GameMenu.playMusic(6);
          shopStep = 1;
          return;
        }
        if (GameScreen.isKeyPressed(1028)) {
          GameMenu.playMusic(6);
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.requestUp();
          return;
        }
        if (GameScreen.isKeyPressed(2304)) {
          GameMenu.playMusic(6);
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.requestDown();
          return;
        }
        if (GameScreen.isKeyPressed(4112)) {
          GameMenu.playMusic(6);
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.requestLeft();
          return;
        }
        if (GameScreen.isKeyPressed(8256)) {
          GameMenu.playMusic(6);
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.requestRight();
        }
        return;
      case 1: {
        int count;
        // drawQuantity returns -1 to go back, 0 while still choosing and a positive count to
        // confirm.
        switch (count = GameScreen.gameMenu.drawQuantity(true, false, true)) {
          case -1:
            shopStep = 0;
            break;
          case 0:
            break;
          default:
            game.tradeCount = count;
            shopStep = 2;
            break;
        }
        return;
      }
      case 2:
        // drawConfirm returns 1 to buy and 2 to cancel; any other value keeps waiting.
        switch (GameScreen.gameMenu.drawConfirm("?", "?", "?", 1)) {
          case 1: {
            int price;
            // The price is count times unit price, e.g. 3 of an item costing 50 is 150; when the
            // gold is short nothing is spent or added.
            if (SaveData.hasGold(price = game.tradeCount
                * SaveData.buyPrice(game.selectionList[GameScreen.gameMenu.currentIndex()]))) {
              SaveData.spendGold(price);
              SaveData.addItem(game.selectionList[GameScreen.gameMenu.currentIndex()], game.tradeCount);
              GameScreen.gameMenu.addMessage(GameText.messages[77]
                  + SaveData.itemName(game.selectionList[GameScreen.gameMenu.currentIndex()]) + "x"
                  + game.tradeCount);
            } else {
              GameScreen.gameMenu.addMessage(GameText.messages[78]);
            }
            shopStep = 0;
            break;
          }
          case 2:
            shopStep = 0;
            break;
        }
        return;
    }
  }

  /**
   * Adds rather than replaces; the total is split over heroCount in updateLevelUp.
   */
  final void addExp(int amount) {
    totalExp += amount;
  }

  final void setBonusGold(int bonusGold) {
    this.bonusGold = bonusGold;
  }

  /**
   * 獲得アイテムを追加する
   *
   * @param itemId 負の値はドロップ表の番号
   */
  final void addReward(int itemId, int unused) {
    // A negative id picks drop table entry |itemId|; that entry is set to -1 so the drop is given
    // once, and an entry already negative gives nothing.
    if (itemId < 0) {
      int dropIndex = Math.abs(itemId);
      if ((itemId = SaveData.dropTable[dropIndex]) < 0)
        return;
      SaveData.dropTable[dropIndex] = -1;
    }
    // Kind 1 items already owned are not added again.
    if (SaveData.getItemKind(itemId) == 1 && SaveData.itemAmount(itemId) > 0)
      return;
    if (rewards != null) {
      for (int i = 0; i < rewards.length; i++) {
        // Each entry packs id * 100 + count, so item 12 rewarded twice reads 1202; the count stops
        // rising at 99.
        if (rewards[i] / 100 == itemId) {
          if (rewards[i] % 100 < 99)
            rewards[i]++;
          return;
        }
      }
      // A new item grows the array by one through a copy and appends id * 100 + 1.
      rewardCount++;
      int[] copy = new int[rewardCount];
      System.arraycopy(rewards, 0, copy, 0, rewards.length);
      rewards = null;
      System.gc();
      rewards = new int[rewardCount];
      System.arraycopy(copy, 0, rewards, 0, copy.length);
      rewards[rewardCount - 1] = itemId * 100 + 1;
      return;
    }
    rewardCount++;
    rewards = new int[rewardCount];
    rewards[rewardCount - 1] = itemId * 100 + 1;
  }

  /** 経験値を配分してレベルと能力の上昇量を記録する */
  private void updateLevelUp() {
    // Snapshots level and six stats per hero, adds the experience share and stores the
    // differences. levelGains and statGains have three rows indexed by character id, so ids must
    // be 0-2. resultStep becomes 1 if anyone levelled, otherwise the item screen or the end.
    if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
      int next = 3;
      for (int i = 0; i < 3; i++) {
        if (actors[i].templateIndex != -1) {
          int id = actors[i].characterId;
          levelGains[id] = SaveData.getLevel(id);
          statGains[id][0] = SaveData.getMaxHp(id);
          statGains[id][1] = SaveData.getMaxMp(id);
          statGains[id][2] = SaveData.attack(id);
          statGains[id][3] = SaveData.getDefense(id);
          statGains[id][4] = SaveData.getCritRate(id);
          statGains[id][5] = SaveData.getDodgeRate(id);
          SaveData.addExp(id, totalExp / heroCount);
          levelGains[id] = SaveData.getLevel(id) - levelGains[id];
          statGains[id][0] = SaveData.getMaxHp(id) - statGains[id][0];
          statGains[id][1] = SaveData.getMaxMp(id) - statGains[id][1];
          statGains[id][2] = SaveData.attack(id) - statGains[id][2];
          statGains[id][3] = SaveData.getDefense(id) - statGains[id][3];
          statGains[id][4] = SaveData.getCritRate(id) - statGains[id][4];
          statGains[id][5] = SaveData.getDodgeRate(id) - statGains[id][5];
          if (levelGains[id] > 0)
            next = 1;
        }
      }
      resultStep = next;
      if (resultStep == 1) {
        resultHero = 0;
        // Starts at the first entry with a gain; one exists because next was set to 1.
        while (levelGains[resultHero] <= 0)
          resultHero++;
        return;
      }
      resultStep = 3;
      if (rewardCount == 0 && bonusGold == 0)
        resultStep = 4;
    }
  }

  /** レベルアップした味方を順に表示し、最後に新しいスキルを覚えさせる */
  private void updateLevelDetails() {
    // Each key press moves to the next entry with a gain; after the last, statGains is refilled
    // with -1 and reused to hold the skills learned.
    if (GameScreen.isKeyPressed(0x8000 | 0x4020 | 0x10000)) {
      do {
        resultHero++;
      } while (resultHero < 3 && levelGains[resultHero] <= 0);
      if (resultHero < 3)
        return;
      for (int i = 0; i < statGains.length; i++)
        SaveData.fillArray(statGains[i], -1);
      for (int i = 0; i < 3; i++) {
        if (actors[i].templateIndex != -1) {
          int id = actors[i].characterId;
          if (levelGains[id] > 0) {
            int learned = 0;
            // For each level gained, asks for the skill of that level counting down from the
            // current one, so level 5 to 7 checks 7 then 6. Valid skills are learned at once and
            // resultStep becomes 2.
            for (int j = 0; j < levelGains[id]; j++) {
              statGains[id][learned] = SaveData.getSkillForLevel(id, SaveData.getLevel(id) - j);
              if (statGains[id][learned] >= 0) {
                SaveData.learnSkill(id, statGains[id][learned]);
                learned++;
                resultStep = 2;
              }
            }
          }
        }
      }
      resultHero = 0;
      // Nobody learned a skill, so the skill screen is skipped.
      if (resultStep == 1) {
        resultStep = 3;
        if (rewardCount == 0 && bonusGold == 0) {
          resultStep = 4;
        }
      }
    }
  }

  private void updateItemRewards() {
    // Unpacks each entry into id and count, then pays any gold; rewards is dropped so the next
    // battle starts with none.
    if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
      if (rewardCount > 0) {
        for (int i = 0; i < rewards.length; i++)
          SaveData.addItem(rewards[i] / 100, rewards[i] % 100);
      }
      if (bonusGold > 0)
        SaveData.addGold(bonusGold);
      rewards = null;
      resultStep = 4;
    }
  }

  /**
   * Shows the same integer share that updateLevelUp gives.
   */
  private void drawExpResult(int offsetX, int offsetY) {
    GameScreen.gameMenu.drawUIMuster(0, 0, 114, false);
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 3; i++) {
      if (actors[i].templateIndex != -1) {
        int id = actors[i].characterId;
        buffer.append(GameText.entityNames[id]);
        buffer.append("\uff1a+");
        buffer.append(totalExp / heroCount);
        if (i != 2)
          buffer.append("\n");
      }
    }
    GameScreen.gameMenu.drawText(buffer.toString(), 22, 31, 130, 78, 0);
  }

  private void drawLevelUpStats(int offsetX, int offsetY) {
    if (resultHero >= 3)
      return;
    GameScreen.gameMenu.drawUIMuster(0, 0, 115, false);
    // resultHero walks levelGains, which is indexed by character id, so it is used directly for
    // the name and the statGains row.
    String title = GameText.entityNames[resultHero] + GameText.messages[71];
    TextUtil.drawString(GameData.graphics, title, 0, 22 + (130 - Fonts.font.stringWidth(title) >> 1),
        28 + (28 - Fonts.fontHeight >> 1), 20);
    for (int i = 0; i < statGains[resultHero].length; i++) {
      // Non-negative values get an extra region from the digit sheet before the number; the number
      // itself is drawn as its absolute value.
      if (statGains[resultHero][i] >= 0)
        DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 80, 55 + (i << 4), 7, 7, 84, 0);
      DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, Math.abs(statGains[resultHero][i]), 88,
          55 + (i << 4), 7, 7, 0);
    }
  }

  private void drawLearnedSkills(int offsetX, int offsetY) {
    GameScreen.gameMenu.drawUIMuster(0, 0, 116, false);
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 3; i++) {
      if (actors[i].templateIndex != -1) {
        int id = actors[i].characterId;
        for (int j = 0; j < statGains[id].length; j++) {
          if (statGains[id][j] >= 0) {
            buffer.append(GameText.entityNames[id]);
            buffer.append(GameText.messages[72] + GameText.separators[7]);
            buffer.append(SaveData.skillName(statGains[id][j]));
            buffer.append(GameText.separators[8] + GameText.messages[73]);
            buffer.append("\n");
          }
        }
      }
    }
    // Removes the newline after the last line.
    if (buffer.length() > 0)
      buffer.delete(buffer.length() - 1, buffer.length());
    GameScreen.gameMenu.drawText(buffer.toString(), 22, 31, 130, 78, 0);
  }

  private void drawItemRewards(int offsetX, int offsetY) {
    GameScreen.gameMenu.drawUIMuster(0, 0, 117, false);
    StringBuffer buffer = new StringBuffer();
    if (rewardCount > 0) {
      for (int i = 0; i < rewards.length; i++) {
        buffer.append(SaveData.itemName(rewards[i] / 100));
        buffer.append(" x ");
        buffer.append(rewards[i] % 100);
        buffer.append("\n");
      }
    }
    // Gold is listed after the items.
    if (bonusGold > 0) {
      buffer.append("\u91d1\u5e01");
      buffer.append(GameText.separators[5]);
      buffer.append(bonusGold);
    }
    GameScreen.gameMenu.drawText(buffer.toString(), 22, 31, 130, 78, 0);
  }

  /** ランダムエンカウントなら戦闘を終了させる */
  final void tryEscape() {
    // Only random battles can be left; the escape passes through phase 12 to release without
    // results.
    if (randomEncounter) {
      phase = 12;
      return;
    }
  }

  /**
   * Shared by the loader and restartBattle.
   */
  private void startBattle() {
    phase = 1;
    GameMenu.playMusic(2);
  }

  /**
   * ヒット演出用のアクター18を発生元に重ねて表示する
   *
   * @param sourceActor 発生元
   * @param owner 演出の持ち主（releaseHitOverlay で解除する）
   */
  final void showHitOverlay(BattleActor sourceActor, int level, int delay, int owner) {
    // Only one hit overlay exists (actor 18). While hitOverlayActive is set, or while
    // GameData.battleLocked is set, any further hit is dropped rather than queued.
    if (GameData.battleLocked || hitOverlayActive)
      return;
    // Takes the source's mirroring, flags 2 and 3 and position; y is moved by element 1 of the
    // source's getBox(false) shifted left 8, the same fixed-point scale spawnActor uses for
    // positions.
    actors[18].mirrored = sourceActor.mirrored;
    actors[18].flags[0] = false;
    actors[18].flags[1] = false;
    actors[18].flags[2] = sourceActor.flags[2];
    actors[18].flags[3] = sourceActor.flags[3];
    actors[18].posX = sourceActor.posX;
    actors[18].posY = sourceActor.posY + (sourceActor.getBox(false)[1] << 8);
    actors[18].setTemplate(3, 4);
    actors[18].restartAnimAt(0);
    hitOverlayMode = 0;
    hitOverlayTimer = 1500;
    hitOverlayOwner = owner;
    hitOverlayActive = true;
    GameScreen.clearKeys(0);
  }

  /**
   * Releases the hit overlay only for the owner passed to showHitOverlay. A negative owner releases
   * it whatever the owner is.
   */
  final void releaseHitOverlay(int owner) {
    if (hitOverlayOwner == owner || owner < 0) {
      actors[18].flags[3] = false;
      hitOverlayActive = false;
      hitOverlayOwner = -1;
    }
  }

  private void initBattleData() {
    // Resets per-battle counters and effect tables; the party slots and enemy ids chosen in setup
    // are kept, which lets restartBattle replay the same fight.
    SaveData.fillArray(levelGains, 0);
    for (int i = 0; i < statGains.length; i++)
      SaveData.fillArray(statGains[i], 0);
    heroDeadCount = 0;
    SaveData.fillBytes(heroDebuffKind, (byte) 0);
    SaveData.fillBytes(heroBuffKind, (byte) 0);
    SaveData.fillArray(heroDebuffTurns, 0);
    SaveData.fillArray(heroBuffTurns, 0);
    for (int i = 0; i < heroParams.length; i++)
      SaveData.fillArray(heroParams[i], 0);
    enemyDeadCount = 0;
    SaveData.fillBytes(enemyDebuffKind, (byte) 0);
    SaveData.fillBytes(enemyBuffKind, (byte) 0);
    SaveData.fillArray(enemyDebuffTurns, 0);
    SaveData.fillArray(enemyBuffTurns, 0);
    for (int i = 0; i < enemyParams.length; i++)
      SaveData.fillArray(enemyParams[i], 0);
    currentSlot = 0;
    pendingActions = 0;
    selectedId = 0;
    selectedSkillLevel = 0;
    totalExp = 0;
    bonusGold = 0;
    rewardCount = 0;
    rewards = null;
    shakeFramesY = 0;
    shakeFramesX = 0;
  }

  private void updateActors() {
    // Every actor updates its motion before any updates its action, both passes from index 24 down
    // to 0.
    for (int i = 24; i >= 0; i--) {
      BattleActor a = actors[i];
      if (a != null)
        a.updateMotion();
    }
    for (int i = 24; i >= 0; i--) {
      BattleActor a = actors[i];
      if (a != null)
        a.updateAction();
    }
  }

  /** 表示順で並べ替えて描画する */
  private void drawActorsInOrder() {
    // Sorts visible actors so lower positions hold larger keys, then draws from 24 down to 0: the
    // smallest order is drawn first and the largest ends on top. Example: keys 20 and 60 draw the
    // 20 actor first. Hidden actors keep -1 and are never swapped.
    for (int i = 24; i >= 0; i--) {
      if (actors[i] != null && actors[i].flags[3]) {
        sortKeys[i] = actors[i].order;
        sortIndex[i] = i;
      } else {
        sortIndex[i] = -1;
      }
    }
    for (int i = 24; i >= 1; i--) {
      if (sortIndex[i] >= 0) {
        for (int j = i - 1; j >= 0; j--) {
          if (sortIndex[j] >= 0 && sortKeys[i] > sortKeys[j]) {
            int t = sortKeys[i];
            sortKeys[i] = sortKeys[j];
            sortKeys[j] = t;
            t = sortIndex[i];
            sortIndex[i] = sortIndex[j];
            sortIndex[j] = t;
          }
        }
      }
    }
    for (int i = 24; i >= 0; i--) {
      BattleActor a;
      if (sortIndex[i] >= 0 && (a = actors[sortIndex[i]]) != null && a.flags[3])
        a.draw(0, 0);
    }
  }

  private void drawBackground() {
    DrawUtil.clear(GameData.graphics, 0);
    DrawUtil.drawImage(GameData.graphics, game.battleBackground, bgOffsetX, bgOffsetY);
  }

  /** 味方を全回復させて戦闘をやり直す */
  static void restartBattle() {
    // Restores full HP and MP to every filled hero slot and plays action 1, then resets the battle
    // data and goes straight to phase 1 without reloading.
    for (int i = 0; i < 3; i++) {
      if (GameScreen.battleScene.actors[i].templateIndex >= 0) {
        int id;
        SaveData.restoreMp(id = GameScreen.battleScene.actors[i].characterId, SaveData.getMaxMp(id));
        SaveData.healActor(id, SaveData.getMaxHp(id));
        GameScreen.battleScene.actors[i].setAction(1, true);
      }
    }
    GameScreen.battleScene.initBattleData();
    GameScreen.battleScene.startBattle();
  }

  private void updateShake() {
    if (shakeFramesY > 0) {
      // The sign alternates with the counter's parity, so a 6-frame shake of step 8 moves -8, +8,
      // -8, +8, -8, +8 and ends where it began.
      bgOffsetY += shakeFramesY % 2 != 1 ? -shakeStep : shakeStep;
      shakeFramesY--;
    }
    if (shakeFramesX > 0) {
      bgOffsetX += shakeFramesX % 2 != 1 ? -shakeStep : shakeStep;
      shakeFramesX--;
    }
  }

  /**
   * 全滅・勝利の判定
   *
   * @return 戦闘が終わったら true
   */
  private boolean checkBattleEnd() {
    // Either result waits until no action is pending and the first six actors are each in state 1,
    // 6, 7 or -1.
    if (heroDeadCount >= heroCount && noPendingActions()) {
      for (int i = 0; i < 6; i++) {
        if (actors[i].state != 1 && actors[i].state != 6 && actors[i].state != 7 && actors[i].state != -1)
          return false;
      }
      phase = 6;
      GameMenu.playMusic(3);
      OptionData.open(0);
      return true;
    }
    if (enemyDeadCount >= enemyCount && noPendingActions()) {
      for (int i = 0; i < 6; i++) {
        if (actors[i].state != 1 && actors[i].state != 6 && actors[i].state != 7 && actors[i].state != -1)
          return false;
      }
      // After a win, heroes at 0 HP are set back to 1 HP; SaveData is indexed 0-2 here.
      for (int i = 0; i < 3; i++) {
        if (SaveData.getHp(i) <= 0)
          SaveData.healActor(i, 1);
      }
      phase = 5;
      GameMenu.playMusic(3);
      return true;
    }
    return false;
  }

  /** 画面を縦に揺らす */
  final void startShake(int unusedX, int unusedY) {
    // Keeping the old parity and adding 6 lets a shake restarted part-way still end at the
    // starting offset; e.g. 3 frames left becomes 7. Only the vertical axis is used.
    shakeFramesY %= 2;
    shakeFramesY += 6;
    shakeStep = 8;
  }

  private void beginTurn() {
    // Heroes without MP are counted as done and cannot be picked. The search increments before
    // testing, so slot 1 is checked first, then 2, then 0.
    actionType = 0;
    heroDoneCount = 0;
    SaveData.fillFlags(heroActed, false);
    SaveData.fillFlags(heroCanAct, true);
    for (int i = 0; i < 3; i++) {
      if (actors[i].templateIndex != -1 && SaveData.getMp(actors[i].characterId) <= 0) {
        heroDoneCount++;
        heroCanAct[i] = false;
      }
    }
    enemyTurnCount = 0;
    SaveData.fillFlags(enemyActed, false);
    SaveData.fillFlags(enemyCanAct, true);
    currentSlot = 0;
    do {
      currentSlot++;
      if (currentSlot >= 3)
        currentSlot = 0;
    } while (isHeroUnavailable());
    if (currentSlot < 3)
      uiState = 13;
    // 効果が切れたものを消す
    for (int i = 0; i < 3; i++) {
      BattleActor a;
      // Buffs and debuffs whose turns have run out are cleared here, at the start of the next
      // round, not when their last tick happens.
      if (((a = actors[i]) != null || a.templateIndex != -1) && a.flags[3]) {
        if (heroBuffTurns[i] <= 0 && heroBuffKind[i] != 0)
          clearHeroBuff(i);
        if (heroDebuffTurns[i] <= 0 && heroDebuffKind[i] != 0)
          clearHeroDebuff(i);
      }
    }
    for (int i = 0; i < 3; i++) {
      BattleActor a;
      if (((a = actors[i + 3]) != null || a.templateIndex != -1) && a.flags[3]) {
        if (enemyBuffTurns[i] <= 0 && enemyBuffKind[i] != 0)
          clearEnemyBuff(i + 3);
        if (enemyDebuffTurns[i] <= 0 && enemyDebuffKind[i] != 0)
          clearEnemyDebuff(i + 3);
      }
    }
    phase = 3;
  }

  /**
   * Spawns the drain effect from actor 19 upward and holds one pending action, so updateEnemyDrain
   * waits until that effect is done.
   */
  final void startEnemyDrain() {
    spawnActor(19, 93, 0, 88, 104, 110);
    pendingActions++;
    uiState = 21;
  }

  /** 残っている敵の HP を全て削る */
  private void updateEnemyDrain() {
    // Only runs once pendingActions is 0. The count added in startEnemyDrain must therefore be
    // released before the remaining enemies are drained to 0 HP.
    if (noPendingActions()) {
      for (int i = 3; i < 6; i++) {
        if (actors[i].templateIndex != -1 && actors[i].flags[3] && actors[i].hp > 0) {
          GameScreen.battleScene.actors[i].hitNumbers.showDamage(actors[i], actors[i].hp, false);
          GameScreen.battleScene.actors[i].hp = 0;
        }
      }
      return;
    }
  }

  private void updateSkillMenu() {
    // Key 65536 returns to the command menu. On confirm, MP is checked, skillPower fixed and
    // targeting chosen: a skill whose target count covers every remaining enemy, or every hero for
    // ally skills, is used without picking; otherwise enemy (14) or ally (19) targeting starts.
    if (GameScreen.isKeyPressed(65536)) {
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.resetScroll();
      targetSlot = 0;
      uiState = 15;
      return;
    }
    if (GameScreen.isKeyPressed(0x8000 | 0x4020)) {
      GameMenu.playMusic(6);
      int characterId = actors[currentSlot].characterId;
      int index = GameScreen.gameMenu.currentIndex();
      selectedId = SaveData.skillAt(characterId, index);
      selectedSkillLevel = SaveData.skillLevelAt(characterId, index);
      if (SaveData.hasMpFor(characterId, selectedSkillLevel, selectedId)) {
        // Skill power is fixed here, before targeting, and applySkill reads it through skillPower.
        skillPower = SaveData.calcSkillPower(SaveData.attack(characterId), selectedSkillLevel, selectedId);
        System.out.println("SavePropsID = " + selectedId);
        System.out.println("SaveSkillsLv = " + selectedSkillLevel);
        System.out.println("SkillsMaxAtt = " + skillPower);
        if (SaveData.getTargetSide(selectedId) == 0) {
          // Example: 3 enemies with 1 down and a target count of 2 covers both, so no choice is
          // offered.
          if (SaveData.getTargetCount(selectedId, false) >= enemyCount - enemyDeadCount) {
            // Motion 2 still links to one enemy, so targetSlot is stepped back to a valid enemy.
            if (SaveData.getSkillMotion(selectedId) == 2) {
              do {
                targetSlot--;
                if (targetSlot < 0)
                  targetSlot = 2;
              } while (isInvalidTarget(false));
            }
            applyHeroBuffs();
            GameScreen.gameMenu.resetTextScroll();
            GameScreen.gameMenu.resetScroll();
            return;
          }
          nextTarget(false);
          uiState = 14;
          return;
        }
        if (SaveData.getTargetCount(selectedId, false) >= heroCount) {
          applyHeroBuffs();
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.resetScroll();
          return;
        }
        nextTarget(true);
        uiState = 19;
        return;
      }
      // Not enough MP: a message is shown and the list stays open.
      GameScreen.gameMenu.addMessage(GameText.messages[80]);
      return;
    }
    if (GameScreen.isKeyPressed(1028)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestUp();
      return;
    }
    if (GameScreen.isKeyPressed(2304)) {
      GameMenu.playMusic(6);
      GameScreen.gameMenu.resetTextScroll();
      GameScreen.gameMenu.requestDown();
    }
  }

  /** 敵の攻撃対象を選ぶ。混乱中は味方の敵を狙う */
  private void chooseEnemyTarget() {
    // currentSlot is the enemy index here. Confusion needs debuff kind 3, more than one enemy left
    // and a 50% roll.
    confused = enemyDebuffKind[currentSlot] == 3 && enemyCount - enemyDeadCount > 1 && RandomUtil.chance(50);
    if (!confused) {
      actionType = 0;
      targetSlot = 0;
      // With one hero the first slot that is filled and not in state 7 is taken; otherwise slots
      // are drawn at random until one qualifies.
      if (heroCount == 1) {
        while (actors[targetSlot].templateIndex == -1 || actors[targetSlot].state == 7)
          targetSlot++;
        return;
      }
      do {
        targetSlot = RandomUtil.nextInt(3);
      } while (actors[targetSlot].templateIndex == -1 || actors[targetSlot].state == 7);
      return;
    }
    // A confused enemy picks another visible enemy, and targetSlot ends as an actor index 3-5.
    do {
      targetSlot = RandomUtil.nextInt(3);
    } while (actors[targetSlot + 3].templateIndex == -1 || !actors[targetSlot + 3].flags[3] || targetSlot == currentSlot);
    targetSlot += 3;
  }

  final boolean isConfused() {
    return confused;
  }

  private void updateEnemyTurn() {
    System.out.println("EnemyAttackState = " + enemyState);
    System.out.println("EnemyNum = " + enemyCount);
    System.out.println("EnemyAttLike = " + enemyTurnCount);
    switch (enemyState) {
      case 0:
        // Enemies are tried in enemyOrder; the first filled one not yet processed this round is
        // handled and the method returns, so one enemy starts per call.
        for (int i = 0; i < 3; i++) {
          currentSlot = enemyOrder[i];
          if (actors[3 + currentSlot].templateIndex != -1 && !enemyActed[currentSlot]) {
            actionType = 0;
            enemyTurnCount++;
            enemyActed[currentSlot] = true;
            enemyState = 1;
            // An enemy with debuff kind 2 or with no HP loses its action but still counts toward
            // enemyTurnCount.
            enemyCanAct[currentSlot] = enemyDebuffKind[currentSlot] != 2 && actors[3 + currentSlot].hp > 0;
            if (enemyCanAct[currentSlot]) {
              chooseEnemyTarget();
              BattleActor enemy = actors[3 + currentSlot];
              int roll = RandomUtil.nextInt(100);
              short[] data;
              // Columns 7 and 8 pack level * 100 + skill, so 305 gives skill 5 at level 3.
              int skillA = (data = SaveData.getEnemyData(enemy.dataId))[7] % 100;
              int levelA = data[7] / 100;
              int skillB = data[8] % 100;
              int levelB = data[8] / 100;
              // 攻撃かスキルかを乱数と残りHPで決める
              if (enemy.usesMagic) {
                if (enemy.hp >= SaveData.getEnemyMaxHp(enemy.characterId, enemy.usesMagic) * 60 / 100) {
                  if (roll < 10) {
                    actionType = 1;
                    selectedId = skillB;
                    selectedSkillLevel = levelB;
                  } else if (roll >= 50) {
                    actionType = 0;
                  } else {
                    actionType = 1;
                    selectedId = skillA;
                    selectedSkillLevel = levelA;
                  }
                } else if (roll < 30) {
                  actionType = 1;
                  selectedId = skillB;
                  selectedSkillLevel = levelB;
                } else if (roll >= 70) {
                  actionType = 0;
                } else {
                  actionType = 1;
                  selectedId = skillA;
                  selectedSkillLevel = levelA;
                }
              } else if (roll < (enemy.characterId < 40 ? 60 : 30)) {
                actionType = 0;
              } else {
                actionType = 1;
                selectedId = skillA;
                selectedSkillLevel = levelA;
              }
              switch (actionType) {
                case 0: {
                  enemy.setAction(2, true);
                  // targetSlot is a hero actor 0-2, or 3-5 when confused, so it is used directly
                  // as the link.
                  enemy.links[0] = targetSlot;
                  actors[targetSlot].links[1] = actors[3 + currentSlot].slot;
                  pendingActions++;
                  return;
                }
                case 1: {
                  enemy.setAction(10, true);
                  pendingActions++;
                  // Power comes from the enemy's attack value; applySkill reads it when the effect
                  // lands.
                  skillPower = SaveData.calcSkillPower(SaveData.getEnemyAttack(actors[3 + currentSlot]),
                      selectedSkillLevel, selectedId);
                  int effect;
                  if ((effect = SaveData.getSkillEffectTemplate(selectedId)) >= 0) {
                    heroCasting = false;
                    if (SaveData.getTargetSide(selectedId) == 0) {
                      // When the count reaches the number of heroes still up, one effect is
                      // spawned on each visible hero not in state 7.
                      if (SaveData.getTargetCount(selectedId, true) >= heroCount - heroDeadCount) {
                        for (int j = 0; j < 3; j++) {
                          if (actors[j].templateIndex != -1 && actors[j].flags[3] && actors[j].state != 7) {
                            int created = spawnLinkedActor(j, 19, effect, 0, true, 0, 0);
                            actors[created].characterId = selectedId;
                            actors[j].links[1] = actors[created].slot;
                            pendingActions++;
                          }
                        }
                        return;
                      }
                      int created = spawnLinkedActor(targetSlot, 19, effect, 0, true, 0, 0);
                      actors[created].characterId = selectedId;
                      actors[targetSlot].links[1] = actors[created].slot;
                      pendingActions++;
                      // The second target is the last visible hero not in state 7 other than the
                      // first.
                      if (SaveData.getTargetCount(selectedId, false) > 1) {
                        int second = 0;
                        for (int j = 0; j < 3; j++) {
                          if (actors[j].templateIndex != -1 && actors[j].flags[3] && actors[j].state != 7
                              && j != targetSlot)
                            second = j;
                        }
                        int created2 = spawnLinkedActor(second, 19, effect, 0, true, 0, 0);
                        actors[created2].characterId = selectedId;
                        actors[second].links[1] = actors[created2].slot;
                        pendingActions++;
                        return;
                      }
                    } else {
                      // Enemy-side skills turn targetSlot into an actor index (3-5); a confused
                      // enemy's target is one already.
                      if (!confused)
                        targetSlot += 3;
                      if (SaveData.getTargetCount(selectedId, false) >= enemyCount - enemyDeadCount) {
                        for (int j = 3; j < 6; j++) {
                          if (actors[j].templateIndex != -1 && actors[j].flags[3]) {
                            int created = spawnLinkedActor(j, 19, effect, 0, false, 0, 0);
                            actors[created].characterId = selectedId;
                            actors[j].links[1] = actors[created].slot;
                            pendingActions++;
                          }
                        }
                        return;
                      }
                      int created = spawnLinkedActor(targetSlot, 19, effect, 0, false, 0, 0);
                      actors[created].characterId = selectedId;
                      actors[targetSlot].links[1] = actors[created].slot;
                      pendingActions++;
                      if (SaveData.getTargetCount(selectedId, false) > 1) {
                        // The second target is the last filled, visible enemy slot.
                        int second = 0;
                        for (int j = 3; j < 6; j++) {
                          if (actors[j].templateIndex != -1 && actors[j].flags[3])
                            second = j;
                        }
                        int created2 = spawnLinkedActor(second, 19, effect, 0, false, 0, 0);
                        actors[created2].characterId = selectedId;
                        actors[second].links[1] = actors[created2].slot;
                        pendingActions++;
                      }
                    }
                  }
                  return;
                }
                case 2: {
                  enemy.setAction(11, true);
                  pendingActions++;
                  if (SaveData.getTargetMode(selectedId) == 0) {
                    for (int j = 3; j < 6; j++) {
                      if (actors[j].templateIndex != -1) {
                        int created = spawnLinkedActor(j, 19, 10, 0, true, 0, 0);
                        actors[created].characterId = selectedId;
                        pendingActions++;
                      }
                    }
                    return;
                  }
                  int created = spawnLinkedActor(targetSlot, 19, 10, 0, true, 0, 0);
                  actors[created].characterId = selectedId;
                  pendingActions++;
                  break;
                }
              }
              return;
            }
            return;
          }
        }
        return;
      case 1:
        // Waits for this enemy's own action to finish before waiting on the heroes.
        if (isActorDone(3 + currentSlot)) {
          enemyState = 2;
          return;
        }
        break;
      case 2:
        // Heroes must be in state 1, 6 or 7 and finished; then either the round ends (phase 2) or
        // the next enemy starts.
        for (int i = 0; i < 3; i++) {
          BattleActor hero;
          if ((hero = actors[i]).templateIndex != -1
              && (hero.state != 1 && hero.state != 7 && hero.state != 6 || !hero.isFinished()))
            return;
        }
        if (enemyTurnCount >= enemyCount) {
          phase = 2;
          return;
        }
        enemyState = 0;
        break;
    }
  }

  /** 行動が終わって待機・戦闘不能状態になったか */
  private boolean isActorDone(int slot) {
    // The action counter must be zero and the actor in state 1, 6 or 7.
    if (noPendingActions() && (actors[slot].state == 1 || actors[slot].state == 6 || actors[slot].state == 7)) {
      return true;
    }
    return false;
  }

  /** 混乱中なら他の味方を攻撃させる */
  private boolean checkHeroConfusion() {
    // Items are not redirected. The new target is a random other hero that is filled, visible and
    // not in state 7; the attack starts at once and true tells the caller to skip the chosen
    // action.
    confused = heroDebuffKind[currentSlot] == 3 && heroCount - heroDeadCount > 1 && RandomUtil.chance(50);
    if (confused && actionType != 2) {
      actionType = 0;
      do {
        targetSlot = RandomUtil.nextInt(3);
      } while (actors[targetSlot].templateIndex == -1 || !actors[targetSlot].flags[3] || actors[targetSlot].state == 7
          || targetSlot == currentSlot);
      actors[currentSlot].links[0] = targetSlot;
      actors[targetSlot].links[1] = actors[currentSlot].slot;
      actors[currentSlot].setAction(2, true);
      pendingActions++;
      return true;
    }
    return false;
  }

  private void useItem() {
    heroCasting = true;
    // Target mode 0 spawns template 10 on every filled hero slot, otherwise on targetSlot; each
    // effect carries the item id and adds to pendingActions on top of the caller's own count.
    if (SaveData.getTargetMode(selectedId) == 0) {
      for (int i = 0; i < 3; i++) {
        if (actors[i].templateIndex != -1) {
          int created = spawnLinkedActor(i, 19, 10, 0, false, 0, 0);
          actors[created].characterId = selectedId;
          pendingActions++;
        }
      }
    } else {
      int created = spawnLinkedActor(targetSlot, 19, 10, 0, false, 0, 0);
      actors[created].characterId = selectedId;
      pendingActions++;
    }
    System.out.println("User Props ID = " + selectedId);
  }

  /** 味方のスキル演出を対象ごとに発生させる */
  final void castHeroSkill() {
    int effect;
    // A negative effect template spawns nothing and leaves pendingActions as it is.
    if ((effect = SaveData.getSkillEffectTemplate(selectedId)) < 0)
      return;
    heroCasting = true;
    if (SaveData.getTargetSide(selectedId) == 0) {
      // From here targetSlot is an actor index (3-5), because applySkill and the links use actor
      // indices.
      targetSlot += 3;
      // The count covers every enemy still up, so one effect goes to each visible enemy with HP.
      if (SaveData.getTargetCount(selectedId, false) >= enemyCount - enemyDeadCount) {
        for (int i = 3; i < 6; i++) {
          if (actors[i].templateIndex != -1 && actors[i].flags[3] && actors[i].hp > 0) {
            int created = spawnLinkedActor(i, 19, effect, 0, false, 0, 0);
            actors[created].characterId = selectedId;
            actors[i].links[1] = actors[created].slot;
            pendingActions++;
          }
        }
        return;
      }
      int created = spawnLinkedActor(targetSlot, 19, effect, 0, false, 0, 0);
      actors[created].characterId = selectedId;
      actors[targetSlot].links[1] = actors[created].slot;
      pendingActions++;
      if (SaveData.getTargetCount(selectedId, false) > 1) {
        // 2体目は残りHPが最も多い敵
        int maxHp = 0;
        int second = 0;
        for (int i = 3; i < 6; i++) {
          if (actors[i].templateIndex != -1 && actors[i].flags[3] && actors[i].hp > 0 && i != targetSlot
              && maxHp < actors[i].hp) {
            maxHp = actors[i].hp;
            second = i;
          }
        }
        int created2 = spawnLinkedActor(second, 19, effect, 0, false, 0, 0);
        actors[created2].characterId = selectedId;
        actors[second].links[1] = actors[created2].slot;
        pendingActions++;
        return;
      }
    } else {
      // Ally skills: every visible hero when the count reaches heroCount, otherwise targetSlot
      // plus, for counts above 1, the last visible hero slot.
      if (SaveData.getTargetCount(selectedId, false) >= heroCount) {
        for (int i = 0; i < 3; i++) {
          if (actors[i].templateIndex != -1 && actors[i].flags[3]) {
            int created = spawnLinkedActor(i, 19, effect, 0, true, 0, 0);
            actors[created].characterId = selectedId;
            actors[i].links[1] = actors[created].slot;
            pendingActions++;
          }
        }
        return;
      }
      int created = spawnLinkedActor(targetSlot, 19, effect, 0, true, 0, 0);
      actors[created].characterId = selectedId;
      actors[targetSlot].links[1] = actors[created].slot;
      pendingActions++;
      if (SaveData.getTargetCount(selectedId, false) > 1) {
        int second = 0;
        for (int i = 0; i < 3; i++) {
          if (actors[i].templateIndex != -1 && actors[i].flags[3])
            second = i;
        }
        int created2 = spawnLinkedActor(second, 19, effect, 0, true, 0, 0);
        actors[created2].characterId = selectedId;
        actors[second].links[1] = actors[created2].slot;
        pendingActions++;
        return;
      }
    }
  }

  /** 味方1人の行動が終わったら次の味方へ、全員終われば敵の番へ */
  private void updateHeroTurnEnd() {
    // Runs once the hero has finished: marks it done and either ends the hero phase or searches
    // from slot 2 downward for the next hero able to act; if none is found the hero phase ends as
    // well.
    if (isActorDone(currentSlot)) {
      heroActed[currentSlot] = true;
      heroDoneCount++;
      if (heroDoneCount >= heroCount) {
        endHeroPhase();
        return;
      }
      currentSlot = 3;
      do {
        currentSlot--;
        if (currentSlot < 0) {
          currentSlot = 0;
          endHeroPhase();
          return;
        }
      } while (isHeroUnavailable());
      if (currentSlot < 3)
        uiState = 13;
    }
  }

  private void endHeroPhase() {
    // Counts heroes at 0 HP in SaveData; if all are down nothing more happens here and
    // checkBattleEnd takes over. Otherwise enemy buffs tick once and the enemy debuff step starts.
    int dead = 0;
    for (int i = 0; i < 3; i++) {
      if (actors[i].templateIndex != -1 && SaveData.getHp(actors[i].characterId) <= 0)
        dead++;
    }
    if (dead >= heroCount) {
      System.out.println("HeroDieNum = " + heroDeadCount);
      return;
    }
    applyEnemyBuffs();
    uiState = 16;
  }

  private void updateEnemyDebuffs() {
    // Waits until every visible enemy is idle, then ticks each enemy debuff once; only kind 1
    // deals its column 0 damage.
    for (int i = 0; i < 3; i++) {
      BattleActor enemy;
      if ((enemy = actors[i + 3]) != null && enemy.templateIndex != -1 && enemy.flags[3] && !isActorDone(i + 3))
        return;
    }
    for (int i = 0; i < 3; i++) {
      if (enemyDebuffTurns[i] > 0) {
        enemyDebuffTurns[i]--;
        BattleActor enemy = actors[i + 3];
        switch (enemyDebuffKind[i]) {
          case 1: {
            int damage = getSkillParam(false, enemy.slot, 0);
            enemy.hp -= damage;
            enemy.hitNumbers.showDamage(enemy, damage, false);
            enemy.setAction(4, true);
            break;
          }
        }
      }
    }
    uiState = 17;
  }

  private void applyEnemyBuffs() {
    // One tick for every enemy buff per round; only kind 5 heals, by column 1.
    for (int i = 0; i < 3; i++) {
      if (enemyBuffTurns[i] > 0) {
        enemyBuffTurns[i]--;
        BattleActor enemy = actors[i + 3];
        switch (enemyBuffKind[i]) {
          case 5: {
            int heal = getSkillParam(false, enemy.slot, 1);
            enemy.hp += heal;
            enemy.hitNumbers.showHpHeal(enemy, heal);
            break;
          }
        }
      }
    }
  }

  private void prepareEnemyTurn() {
    // Waits again, for the debuff damage animations, before fixing the enemy order.
    for (int i = 0; i < 3; i++) {
      BattleActor enemy;
      if (((enemy = actors[i + 3]) != null || enemy.templateIndex != -1) && enemy.flags[3] && !isActorDone(i + 3))
        return;
    }
    enemyOrder[0] = 1;
    enemyOrder[1] = 2;
    enemyOrder[2] = 0;
    enemyState = 0;
    uiState = 18;
  }

  private void applyHeroBuffs() {
    // Only the acting hero's buff ticks, when that hero commits an action: kind 5 heals column 1
    // and kind 6 restores column 2. uiState 9 then runs the debuff tick and the action.
    if (heroBuffTurns[currentSlot] > 0) {
      heroBuffTurns[currentSlot]--;
      BattleActor hero = actors[currentSlot];
      switch (heroBuffKind[currentSlot]) {
        case 5: {
          int heal = getSkillParam(true, currentSlot, 1);
          SaveData.healActor(hero.characterId, heal);
          hero.hitNumbers.showHpHeal(hero, heal);
          break;
        }
        case 6: {
          int mp = getSkillParam(true, currentSlot, 2);
          SaveData.restoreMp(hero.characterId, mp);
          hero.hitNumbers.showMpHeal(hero, mp);
          break;
        }
      }
    }
    uiState = 9;
  }

  private void updateAllyTargetSelect() {
    // On confirm an item is taken from the bag and the action starts through applyHeroBuffs. Key
    // 65536 goes back to the list and sets pendingActions to 0. Left and right skip empty slots
    // but not fallen heroes.
    if (GameScreen.isKeyPressed(0x4020 | 0x8000)) {
      switch (actionType) {
        case 1:
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.resetScroll();
          break;
        case 2:
          GameScreen.gameMenu.resetScroll();
          GameScreen.gameMenu.resetTextScroll();
          SaveData.adjustItem(selectedId, 1, -1);
          break;
      }
      applyHeroBuffs();
      return;
    }
    if (GameScreen.isKeyPressed(65536)) {
      switch (actionType) {
        case 1:
          uiState = 7;
          break;
        case 2:
          uiState = 8;
          break;
      }
      pendingActions = 0;
      targetSlot = 0;
      return;
    }
    if (GameScreen.isKeyPressed(5140)) {
      do {
        targetSlot--;
        if (targetSlot < 0)
          targetSlot = 2;
      } while (actors[targetSlot].templateIndex == -1);
      return;
    }
    if (GameScreen.isKeyPressed(10560)) {
      do {
        targetSlot++;
        if (targetSlot >= 3)
          targetSlot = 0;
      } while (actors[targetSlot].templateIndex == -1);
    }
  }

  private void updateEnemyTargetSelect() {
    // Same as ally targeting but cycling over enemy slots that are filled and visible, and
    // cancelling an attack returns to the command menu.
    if (GameScreen.isKeyPressed(0x4020 | 0x8000)) {
      switch (actionType) {
        case 1:
          GameScreen.gameMenu.resetTextScroll();
          GameScreen.gameMenu.resetScroll();
          break;
        case 2:
          GameScreen.gameMenu.resetScroll();
          GameScreen.gameMenu.resetTextScroll();
          SaveData.adjustItem(selectedId, 1, -1);
          break;
      }
      applyHeroBuffs();
      return;
    }
    if (GameScreen.isKeyPressed(65536)) {
      switch (actionType) {
        case 0:
          uiState = 15;
          break;
        case 1:
          uiState = 7;
          break;
        case 2:
          uiState = 8;
          break;
      }
      targetSlot = 0;
      return;
    }
    if (GameScreen.isKeyPressed(5140)) {
      do {
        targetSlot--;
        if (targetSlot < 0)
          targetSlot = 2;
      } while (isInvalidTarget(false));
      return;
    }
    if (GameScreen.isKeyPressed(10560)) {
      do {
        targetSlot++;
        if (targetSlot >= 3)
          targetSlot = 0;
      } while (isInvalidTarget(false));
    }
  }

  private boolean isInvalidTarget(boolean hero) {
    // A slot is valid when filled and visible; hero false shifts the slot to enemy actors 3-5.
    if (actors[targetSlot + (hero ? 0 : 3)].templateIndex != -1 && actors[targetSlot + (hero ? 0 : 3)].flags[3]) {
      return false;
    }
    return true;
  }

  private void drawTargetCursor(boolean hero) {
    // Enemy mode frames the lower panel and shows the target's HP; hero mode shows the selector
    // and the status panel.
    int slot = targetSlot;
    if (!hero)
      slot += 3;
    if (!hero) {
      DrawUtil.drawFrame(GameData.graphics, 0, 144, 176, 64,
          new int[] { 2584479, 4635603, 9624548, 4635603, 2072249 });
      DrawUtil.drawImageAnchored(GameData.graphics, game.selectorImage, ENEMY_POSITIONS[targetSlot << 1],
          ENEMY_POSITIONS[(targetSlot << 1) + 1] + actors[slot].getBox(false)[1], 33);
      GameScreen.gameMenu.drawUIMuster(-77, -100, 25, true);
      DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 105, 168, 7, 7, 70, 0);
      DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, actors[slot].hp, 104, 168, 7, 7, 1);
      DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage,
          SaveData.getEnemyMaxHp(actors[slot].characterId, actors[slot].usesMagic), 113, 168, 7, 7, 0);
      // The bar is 70 px scaled by HP over max HP, e.g. 45 of 90 gives 35 px.
      int barWidth = 70 * actors[slot].hp / SaveData.getEnemyMaxHp(actors[slot].characterId, actors[slot].usesMagic);
      DrawUtil.drawFrame(GameData.graphics, 70, 177, 70, 7, new int[] { 2847625, 2183013 });
      DrawUtil.drawFrame(GameData.graphics, 70, 177, barWidth, 7,
          new int[] { 2847625, 16100915, 16378640, 16315794 });
      return;
    }
    DrawUtil.drawImageAnchored(GameData.graphics, game.selectorImage, HERO_POSITIONS[targetSlot << 1],
        HERO_POSITIONS[(targetSlot << 1) + 1] + actors[slot].getBox(false)[1], 33);
    drawHeroStatus();
  }

  private void updateHeroSelect() {
    // Confirm opens the command menu with the cursor in the middle; left and right move to the
    // next hero still able to act.
    if (GameScreen.isKeyPressed(0x4020 | 0x8000)) {
      cursorFrame = 0;
      menuCursor = 0;
      uiState = 15;
      return;
    }
    if (GameScreen.isKeyPressed(5140)) {
      do {
        currentSlot--;
        if (currentSlot < 0)
          currentSlot = 2;
      } while (isHeroUnavailable());
      return;
    }
    if (GameScreen.isKeyPressed(10560)) {
      do {
        currentSlot++;
        if (currentSlot >= 3)
          currentSlot = 0;
      } while (isHeroUnavailable());
    }
  }

  private boolean isHeroUnavailable() {
    // A hero is unavailable when in state 7, empty, already acted or unable to act this round.
    if (actors[currentSlot].state != 7 && actors[currentSlot].templateIndex != -1 && !heroActed[currentSlot]
        && heroCanAct[currentSlot]) {
      return false;
    }
    return true;
  }

  private void drawHeroSelect() {
    DrawUtil.drawFrame(GameData.graphics, 0, 144, 176, 64,
        new int[] { 2584479, 4635603, 9624548, 4635603, 2072249 });
    DrawUtil.drawImageAnchored(GameData.graphics, game.selectorImage, HERO_POSITIONS[currentSlot << 1],
        HERO_POSITIONS[(currentSlot << 1) + 1] + actors[currentSlot].getBox(false)[1], 33);
    for (int i = 0; i < 3; i++) {
      if (heroActorTemplate(i) >= 0 && currentSlot == i) {
        int id = actors[i].characterId;
        if (currentSlot != i) {
          DrawUtil.drawFrame(GameData.graphics, 53, 149, 70, 54, new int[] { 4569811, 4569811, 3517635 });
        } else {
          DrawUtil.drawFrame(GameData.graphics, 53, 149, 70, 54, new int[] { 4569811, 4569811, 5295071 });
        }
        GameScreen.gameMenu.drawUIMuster(65, 152, id + 21, true);
        DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 84, 173, 7, 7, 70, 0);
        DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getHp(id), 83, 173, 7, 7, 1);
        DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMaxHp(id), 92, 173, 7, 7, 0);
        // Bars scale to 51 px, e.g. 30 of 60 HP gives 25 px.
        int hpBar = 51 * SaveData.getHp(id) / SaveData.getMaxHp(id);
        DrawUtil.drawFrame(GameData.graphics, 62, 180, 51, 7, new int[] { 2847625, 2183013 });
        DrawUtil.drawFrame(GameData.graphics, 62, 180, hpBar, 7,
            new int[] { 2847625, 16100915, 16378640, 16315794 });
        DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 84, 187, 7, 7, 70, 0);
        DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMp(id), 83, 187, 7, 7, 1);
        DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMaxMp(id), 92, 187, 7, 7, 0);
        int mpBar = 51 * SaveData.getMp(id) / SaveData.getMaxMp(id);
        DrawUtil.drawFrame(GameData.graphics, 62, 194, 51, 7, new int[] { 2847625, 2183013 });
        DrawUtil.drawFrame(GameData.graphics, 62, 194, mpBar, 7,
            new int[] { 2847625, 832504, 3602397, 12578303 });
      }
    }
  }

  private void nextTarget(boolean hero) {
    // Advances first and then skips invalid slots, so from 0 the first slot tried is 1.
    do {
      targetSlot++;
      if (targetSlot >= 3)
        targetSlot = 0;
    } while (isInvalidTarget(hero));
  }

  private void drawHeroStatus() {
    DrawUtil.drawFrame(GameData.graphics, 0, 144, 176, 64,
        new int[] { 2584479, 4635603, 9624548, 4635603, 2072249 });
    DrawUtil.resetClip(GameData.graphics);
    int slot = currentSlot;
    // During ally targeting the panel shows the target, otherwise the acting hero.
    if (uiState == 19)
      slot = targetSlot;
    int id = actors[slot].characterId;
    GameScreen.gameMenu.drawUIMuster(-77, -112, 25, true);
    GameScreen.gameMenu.drawUIMuster(-77, -112, 26, true);
    DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 105, 156, 7, 7, 70, 0);
    DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getHp(id), 104, 156, 7, 7, 1);
    DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMaxHp(id), 113, 156, 7, 7, 0);
    int hpBar = 70 * SaveData.getHp(id) / SaveData.getMaxHp(id);
    DrawUtil.drawFrame(GameData.graphics, 70, 165, 70, 7, new int[] { 2847625, 2183013 });
    DrawUtil.drawFrame(GameData.graphics, 70, 165, hpBar, 7, new int[] { 2847625, 16100915, 16378640, 16315794 });
    DrawUtil.drawRegion(GameData.graphics, GameScreen.digitImage, 105, 181, 7, 7, 70, 0);
    DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMp(id), 104, 181, 7, 7, 1);
    DrawUtil.drawNumber(GameData.graphics, GameScreen.digitImage, SaveData.getMaxMp(id), 113, 181, 7, 7, 0);
    int mpBar = 70 * SaveData.getMp(id) / SaveData.getMaxMp(id);
    DrawUtil.drawFrame(GameData.graphics, 70, 190, 70, 7, new int[] { 2847625, 2183013 });
    DrawUtil.drawFrame(GameData.graphics, 70, 190, mpBar, 7, new int[] { 2847625, 832504, 3602397, 12578303 });
  }

  /**
   * 空いているアクター番号を探し、基準アクターの位置に演出アクターを作る
   *
   * @return 作成したアクター番号。空きが無ければ -1
   */
  final int spawnLinkedActor(int baseIndex, int index, int templateId, int animation, boolean isHeroSide,
      int offsetX, int offsetY) {
    // Searches from index upward for an actor that is hidden and has template -1, one index per
    // recursion, returning -1 at 25. The image loads on first use, the position is the base
    // actor's plus the offset shifted by 8, and order base + 5 draws it above the base.
    if (index >= 25) {
      System.out.println("out of creat ID=(" + index + ")Actor! so All Actor useing.");
      return -1;
    }
    if (!actors[index].flags[3] && actors[index].templateIndex == -1) {
      int imageId = GameData.actors[templateId].imageId;
      if (GameScreen.actorImages[imageId] == null) {
        GameScreen.actorImages[imageId] = ImageLoader.load("/m_s_image/Actor" + imageId + ".png");
        GameData.actors[templateId].updateImage();
      }
      actors[index].mirrored = actors[baseIndex].mirrored;
      actors[index].flags[0] = isHeroSide;
      actors[index].flags[1] = false;
      actors[index].flags[2] = true;
      actors[index].flags[3] = true;
      actors[index].posX = actors[baseIndex].posX + (offsetX << 8);
      actors[index].posY = actors[baseIndex].posY + (offsetY << 8);
      actors[index].dataId = 0;
      actors[index].order = actors[baseIndex].order + 5;
      actors[index].templateIndex = templateId;
      actors[index].setTemplate(templateId, animation);
      System.out.println("creat ID=(" + index + ")Actor!");
      return index;
    }
    return spawnLinkedActor(baseIndex, index + 1, templateId, animation, isHeroSide, offsetX, offsetY);
  }

  /**
   * Same search as spawnLinkedActor, but placed at an absolute x, y and order, without copying
   * mirroring or the side flag.
   */
  private int spawnActor(int index, int templateId, int animation, int x, int y, int order) {
    if (index >= 25) {
      System.out.println("out of creat ID=(" + index + ")Actor! so All Actor useing.");
      return -1;
    }
    if (!actors[index].flags[3] && actors[index].templateIndex == -1) {
      int imageId = GameData.actors[templateId].imageId;
      if (GameScreen.actorImages[imageId] == null) {
        GameScreen.actorImages[imageId] = ImageLoader.load("/m_s_image/Actor" + imageId + ".png");
        GameData.actors[templateId].updateImage();
      }
      actors[index].flags[1] = false;
      actors[index].flags[2] = true;
      actors[index].flags[3] = true;
      actors[index].posX = x << 8;
      actors[index].posY = y << 8;
      actors[index].dataId = 0;
      actors[index].order = order;
      actors[index].templateIndex = templateId;
      actors[index].setTemplate(templateId, animation);
      System.out.println("creat ID=(" + index + ")Actor!");
      return index;
    }
    return spawnActor(index + 1, templateId, animation, x, y, order);
  }
}
