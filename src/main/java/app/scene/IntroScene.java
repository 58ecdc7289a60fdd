/*
 * Shows five fixed story lines over the home screen, one per key, then the week screen, then hands
 * the canvas to STATE_HOME.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import sample.MainCanvas;

/** 开场场景：显示背景故事 */
public class IntroScene {

    MainCanvas context = null;
    String[]  stories   = null;
    int[]     storyFlags = null;
    /**
     * Values 0 to 4 pick a story line, 5 shows the week screen, and any higher value disposes on
     * the next render.
     */
    int       storyIdx  = 0;

    public IntroScene(MainCanvas ctx) {
        context  = ctx;
        storyFlags = new int[5];
        stories    = new String[5];
        storyFlags[0] = 0; stories[0] = "我是一位从外地来城里谋生的青年。";
        storyFlags[1] = 0; stories[1] = "没找到工作，还欠了6000元高利贷。";
        storyFlags[2] = 0; stories[2] = "这些债务每天的利息高达10%。";
        storyFlags[3] = 0; stories[3] = "为了生存，我决定到处倒卖东西。";
        storyFlags[4] = 0; stories[4] = "不仅要还掉债务，还要成为大富豪！";
    }

    public void render(Graphics g) {
        context.drawHomeScreen(g);
        switch (storyIdx) {
            case 0: drawStory(g, 0); break;
            case 1: drawStory(g, 1); break;
            case 2: drawStory(g, 2); break;
            case 3: drawStory(g, 3); break;
            case 4: drawStory(g, 4); break;
            case 5: context.drawWeekScreen(g); break;
            default: dispose(); break;
        }
    }

    /**
     * Every key moves one step whatever its code; the key value is ignored.
     */
    public void advance(int key) {
        storyIdx++;
    }

    void drawStory(Graphics g, int idx) {
        context.drawTextBubble(g, storyFlags[idx], stories[idx]);
    }

    /**
     * Clears the canvas's introScreen field and switches the canvas to STATE_HOME.
     */
    void dispose() {
        storyFlags = null;
        stories    = null;
        // Clearing the canvas field drops its reference to this scene, so the gc request can
        // reclaim it.
        context.introScreen = null;
        context.setState(MainCanvas.STATE_HOME);
        Runtime.getRuntime().gc();
    }
}
