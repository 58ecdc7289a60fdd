/*
 * Runs a hospital visit as a state machine shared by render and onKey. The constructor loads the
 * picture and the messages, and starts at state -2 when applyRandomEvent returns an event. Most
 * keys add one to state, and render draws the bubble, menu or event text for the current state.
 * States 11 and 121 make render call release, which returns to the city map and advances the day.
 * Treatment charges 4000 for each health point below 100 and takes it from GameState.cash.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.MainCanvas;

public class HospitalScreen {
    MainCanvas game = null;
    /**
     * -1 means no event; any other value indexes MainCanvas.newsTexts and eventTexts.
     */
    int eventIndex = -1;
    int state = 0;
    int choice = 0;
    int cost = 0;
    int[] messageTypes = null;
    String[] messages = null;
    String[] choices = {"老实挨宰", "太黑了"};
    Image image = null;

    public HospitalScreen(MainCanvas gameCanvas) {
        this.game = gameCanvas;
        try {
            image = Image.createImage("/pics/hospital.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All six bubbles use type 3.
        messageTypes = new int[6];
        messages = new String[6];

        messageTypes[0] = 3;
        messages[0] = "欢迎光临薄利医院！";

        messageTypes[1] = 3;
        messages[1] = "你身体好好的啊！精神科在那边挂号。";

        messageTypes[2] = 3;
        messages[2] = "坚决抵制腐败！每点健康只收4千元。";

        // 第3个消息运行时动态设置
        messageTypes[3] = 3;

        messageTypes[4] = 3;
        messages[4] = "不够钱不给看病！你求我也没用！";

        messageTypes[5] = 3;
        messages[5] = "好了！你现在看起来精神多了。";

        // 检查是否触发随机事件
        eventIndex = game.applyRandomEvent(0, 21);

        if (eventIndex != -1) {
            // Event path: -2 shows the news, a key gives -1 for the event text, and the next key
            // gives 0, the normal greeting.
            state = -2;
        }
    }

    /**
     * 渲染医院场景
     * 根据当前状态显示不同的消息/选择
     */
    public void render(Graphics g) {
        g.drawImage(image, 0, 21, Graphics.LEFT | Graphics.TOP);
        game.drawStatusBar(g);
        switch (state) {
            case 0:
                drawMessage(g, 0);
                return;
            case 10:
                drawMessage(g, 1);
                return;
            case 11:
                // Leaving is done during drawing, so the scene ends on the frame after the key
                // that reached state 11.
                release();
                return;
            case 20:
                drawMessage(g, 2);
                return;
            case 21:
                drawMessage(g, 3);
                return;
            case 22:
                game.drawSimpleMenu(g, choice, choices);
                return;
            case 110:
                drawMessage(g, 4);
                return;
            case 120:
                drawMessage(g, 5);
                return;
            case 121:
                release();
                return;
            case -2:
                game.drawTextBubble(g, 0, MainCanvas.newsTexts[eventIndex]);
                return;
            case -1:
                game.drawMessage(g, MainCanvas.eventTexts[eventIndex]);
                return;
            default:
                // State 111, reached by a key after the not-enough-cash message, lands here and is
                // reset to 22, so the menu returns on the next frame.
                state = 22;
                return;
        }
    }

    /**
     * 按键输入处理
     * 0: 首次按任意键，根据健康跳转
     * 20: 计算看病费用
     * 22: 选择菜单操作
     * 其他: 推进消息状态
     */
    public void onKey(int keyCode) {
        switch (state) {
            case 0:
                // Health of 100 or more means there is nothing to treat, so the 10 → 11 path
                // leaves without charging.
                if (GameState.health >= 100) {
                    state = 10;
                    return;
                } else {
                    state = 20;
                    return;
                }
            case 20:
                // 计算看病费用：缺少的健康点 × 每点费用
                cost = (100 - GameState.health) * 4000;

                // 动态设置第3个消息显示具体费用
                messages[3] = "你一共需要付" + cost + "元。";
                // Moves to 21, which shows the cost; the next key gives 22, the menu. Example:
                // health 75 gives a cost of 25 × 4000 = 100000.
                state++;
                return;
            case 22:
                // 方向键切换选项，确认键执行选择
                choice = game.wrapIndex(keyCode, choice, choices.length);
                // After handling a confirm, choice goes back to 0, so the menu reopens on its
                // first option.
                if (keyCode == -6 || keyCode == -5) {
                    // Example: a cost of 100000 with 80000 cash leads to state 110 and leaves cash
                    // unchanged. With 120000 cash, 20000 is left and health becomes 100.
                    if (choice == 0) {
                        // 老实挨宰：检查现金是否够用
                        if (GameState.cash >= cost) {
                            GameState.cash -= cost;
                            GameState.health = 100; // 健康恢复满值
                            state = 120; // 显示治疗成功消息
                        } else {
                            state = 110; // 显示现金不足消息
                        }
                    }
                    if (choice == 1) {
                        // 太黑了：直接离开医院
                        release();
                    }
                    choice = 0;
                }
                // The back key leaves without paying, whatever option is highlighted.
                if (keyCode == -7) {
                    // 返回键：离开医院
                    release();
                    return;
                }
                return;
            default:
                // Covers -2 → -1 → 0, 10 → 11, 21 → 22, 110 → 111 and 120 → 121.
                state++;
                return;
        }
    }

    /**
     * 绘制指定索引的消息对话框
     *
     * @param g     画布图形上下文
     * @param index 消息索引
     */
    void drawMessage(Graphics g, int index) {
        // index must be 0–5; message 3 is only filled once state 20 has computed the cost.
        game.drawTextBubble(g, messageTypes[index], messages[index]);
    }

    /**
     * 离开医院
     */
    public void release() {
        // 释放所有资源
        messageTypes = null;
        messages = null;
        choices = null;
        image = null;
        // After this the arrays and image are null, so this object must not be drawn or given keys
        // again. Clearing game.hospitalScreen below detaches it.
        game.menuCursor = 1;
        // 切换游戏状态
        game.setState(MainCanvas.STATE_CITY_MAP);
        // 推进一天
        game.advanceDay();
        // 清空当前场景引用
        game.hospitalScreen = null;
        // 触发垃圾回收
        Runtime.getRuntime().gc();
    }
}
