package main;

/**
 * Side quests, by id: their states 0 not active, 1 can be accepted, 2 in progress, 3 can be
 * handed in, 4 done (the labels are GameText.questStateLabels), kept in SaveData.questStates so
 * that a save holds them. GameText.questDialogs holds each quest's texts.
 */
final class QuestManager {
    /** Experience each member gets for a quest handed in, by quest id. */
    static final int[] REWARD_EXP = {100};

    /** New game or load: every quest inactive but quest 0, which can be accepted. */
    static void reset() {
        for (int i = 0; i < SaveData.questStates.length; i++) {
            SaveData.questStates[i] = 0;
        }
        SaveData.questStates[0] = 1;
    }

    static int getState(int id) {
        return SaveData.questStates[id];
    }

    static void setState(int id, int state) {
        SaveData.questStates[id] = state;
    }

    /** After a quest is accepted: the player is told (message 132). */
    static void announceNewQuest() {
        GameScreen.gameMenu.addMessage(GameText.messages[132]);
    }

    /** Hands quest id in: done, and every party member gains its experience (messages 133-135). */
    static void finish(int id) {
        setState(id, 4);
        int exp = REWARD_EXP[id];
        for (int i = 0; i < SaveData.party.length; i++) {
            if (SaveData.party[i] >= 0) {
                SaveData.addExp(SaveData.party[i], exp);
            }
        }
        GameMenu menu = GameScreen.gameMenu;
        menu.addMessage(GameText.messages[133]);
        menu.addMessage(GameText.messages[134] + exp + " " + GameText.messages[135]);
    }
}
