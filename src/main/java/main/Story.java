package main;

/** The side-quest list of the quest screen (page 1) and the quests' texts. */
final class Story {
    /** Lists the quests that are not inactive in GameScreen.selectionList, as the quest page reads it. */
    static void listActiveQuests() {
        int n = 0;
        for (int q = 0; q < GameText.questDialogs.length; q++) {
            if (QuestManager.getState(q) > 0) {
                n++;
            }
        }
        short[] list = new short[n];
        n = 0;
        for (int q = 0; q < GameText.questDialogs.length; q++) {
            if (QuestManager.getState(q) > 0) {
                list[n++] = (short) q;
            }
        }
        cMIDlet.screen.selectionList = list;
    }

    static String questTitle(int q) {
        return GameText.questDialogs[q][0][0];
    }

    static String questText(int q) {
        return GameText.questDialogs[q][2][0];
    }
}
