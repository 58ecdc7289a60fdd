/*
 * Plays one of four ending sequences, chosen by the key passed to the constructor. The constructor
 * sets step to key × 100, so each ending owns its own block of step values. Each call to advance
 * adds one to step. render then draws what that step maps to: a bubble over the home screen, a
 * line from textLines over the top image, or the centred image. The first step with no case makes
 * render call finish. finish clears the fields, rewrites the save record, clears hasSave and
 * returns to the main menu.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import sample.MainCanvas;

public class EndingScreen {
    MainCanvas game = null;
    Image endImage = null;
    Image backgroundImage = null;
    /**
     * The hundreds part selects the ending (0–3), and the units part is the position within that
     * ending's sequence.
     */
    int step = 0;
    int[] messageTypes = null;
    String[] messages = null;
    /**
     * The row index is the ending key, and render shows the three lines of a row at three
     * consecutive steps.
     */
    String[][] textLines =
            {{"你在城里不光赚不到钱", "还欠了一屁股债", "只好偷偷逃回家了。"}, {"你离大富翁的梦想", "还有不小的距离", "下次再加油吧！"}, {"你离大富翁的梦想", "只差一小步了", "下次加油吧！"}, {"恭喜你完成了你的梦想", "终于成为大富豪了", "你是打工者们的偶像！"}};

    /**
     * 初始化结局场景
     * 根据结局Key加载对应的结局图片
     *
     * @param gameCanvas 主游戏类实例
     * @param key    结局编号
     */
    public EndingScreen(MainCanvas gameCanvas, int key) {
        this.game = gameCanvas;
        try {
            // The key picks the file name: key 2 loads "/pics/end2.png". If loading fails, the
            // trace is printed and the image field stays null.
            endImage = Image.createImage("/pics/end" + key + ".png");
            backgroundImage = Image.createImage("/pics/end.png");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 初始化对话消息
        messageTypes = new int[6];
        // messageTypes is never filled, so every bubble here is drawn with type 0. Messages 0–1
        // belong to ending 0, 2–3 to ending 1, 4 to ending 2 and 5 to ending 3.
        messages = new String[6];
        messages[0] = "我实在是没办法还清债务了……";
        messages[1] = "乘还没被债主打死，快逃吧。";
        messages[2] = "不管赚多赚少，都要回家过年！";
        messages[3] = "买点特产当礼品吧。";
        messages[4] = "今年回家可以给爹妈长脸啦！";
        messages[5] = "赚了大钱，该衣锦还乡嗽！";

        // 根据结局Key设置初始状态
        step = key * 100;
    }

    /**
     * 渲染结局场景
     * 根据步数显示不同的消息和场景
     */
    public void render(Graphics g) {
        // 黑色背景
        g.setColor(0);
        // The whole screen is cleared to black on every frame, so nothing from the previous step
        // remains visible.
        g.fillRect(0, 0, game.width, game.height);

        // Example: key 2 starts at 200, shows bubble 4, then the three textLines[2] lines at
        // 201–203 and the image at 204. The next key makes 205, which falls to default and
        // finishes. Endings 0 and 1 open with two bubbles, so they run one step longer. A key
        // outside 0–3 matches no case, so the first render finishes at once.
        switch (step) {
            case 0:
                // 第0步：对话0
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 0);
                break;
            case 1:
                // 第1步：对话1
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 1);
                break;
            case 2:
                drawMessage(g, this.textLines[0][0]);
                break;
            case 3:
                drawMessage(g, this.textLines[0][1]);
                break;
            case 4:
                drawMessage(g, this.textLines[0][2]);
                break;
            case 5:
                drawCenterImage(g);
                break;
            case 100:
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 2);
                break;
            case 101:
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 3);
                break;
            case 102:
                drawMessage(g, this.textLines[1][0]);
                break;
            case 103:
                drawMessage(g, this.textLines[1][1]);
                break;
            case 104:
                drawMessage(g, this.textLines[1][2]);
                break;
            case 105:
                drawCenterImage(g);
                break;
            case 200:
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 4);
                break;
            case 201:
                drawMessage(g, this.textLines[2][0]);
                break;
            case 202:
                drawMessage(g, this.textLines[2][1]);
                break;
            case 203:
                drawMessage(g, this.textLines[2][2]);
                break;
            case 204:
                drawCenterImage(g);
                break;
            case 300:
                game.drawHomeScreen(g);
                drawIndexedMessage(g, 5);
                break;
            case 301:
                drawMessage(g, this.textLines[3][0]);
                break;
            case 302:
                drawMessage(g, this.textLines[3][1]);
                break;
            case 303:
                drawMessage(g, this.textLines[3][2]);
                break;
            case 304:
                drawCenterImage(g);
                break;
            default:
                // Reached once advance pushes past the last image of the chosen ending. finish
                // nulls the arrays and images, so this object must not be rendered again
                // afterwards.
                finish();
                break;
        }
    }

    /**
     * 在屏幕中央绘制结局图片
     */
    void drawCenterImage(Graphics g) {
        // HCENTER|TOP at half the width centres the image horizontally, with its top edge 30
        // pixels above mid-height.
        g.drawImage(this.backgroundImage, game.width / 2, game.height / 2 - 30, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * 在屏幕顶部绘制结局图片
     */
    void drawTopImage(Graphics g) {
        // Anchored by its top-left corner, 25 pixels below the top of the screen.
        g.drawImage(this.endImage, 0, 25, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 绘制消息文本
     *
     * @param text 要显示的文本
     */
    void drawMessage(Graphics g, String text) {
        // Each text step redraws the top image first, then draws the red line in the small font,
        // centred 50 pixels below mid-height.
        drawTopImage(g);
        g.setColor(0xff0000);
        g.setFont(game.smallFont);
        g.drawString(text, game.width / 2, game.height / 2 + 50, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * 按键处理：推进到下一步
     */
    public void advance(int keyCode) {
        // keyCode is ignored, so any key moves one step. No bound is checked here; render's
        // default case is what ends the sequence.
        this.step++;
    }

    /**
     * 绘制指定索引的消息对话框
     *
     * @param g     画布图形上下文
     * @param index 消息索引
     */
    void drawIndexedMessage(Graphics g, int index) {
        // index must be 0–5, since both arrays have six entries.
        game.drawTextBubble(g, this.messageTypes[index], this.messages[index]);
    }

    /**
     * 结局场景结束，覆盖存档记录并切换游戏状态
     */
    public void finish() {
        // 释放所有资源
        this.messageTypes = null;
        this.messages = null;
        this.endImage = null;
        this.backgroundImage = null;

        // 覆盖游戏存档记录
        RecordStore store = null, secondStore = null;
        try {
            // Both handles open the same store "status" and create it if it is absent. Record 1
            // gets the fixed five-byte array. Any exception, such as record 1 not existing, is
            // swallowed, both handles are closed, and hasSave is still cleared below.
            store = RecordStore.openRecordStore(MainCanvas.RECORD_STORE_NAME, true);
            secondStore = RecordStore.openRecordStore(MainCanvas.RECORD_STORE_NAME, true);
            byte[] spoiledRecord = {101, 114, 114, 111, 114};
            store.setRecord(1, spoiledRecord, 0, spoiledRecord.length);
            secondStore.setRecord(1, spoiledRecord, 0, spoiledRecord.length);
        } catch (Exception exception) {
        }
        // Closing sits in its own try, so hasSave, the menu switch and the reference clearing
        // below run whether or not the writes succeeded.
        try {
            store.closeRecordStore();
            secondStore.closeRecordStore();
        } catch (Exception exception) {
        }
        // 标记存档不存在
        MainCanvas.hasSave = false;
        // 切换游戏状态
        game.menuCursor = 1;
        // Main menu opens with the cursor on entry 1.
        game.setState(MainCanvas.STATE_MAIN_MENU);
        // Dropping the scene reference lets the explicit gc call below reclaim the images.
        game.resultScreen = null;
        Runtime.getRuntime().gc();
    }
}
