/*
 * Drives the home screen as a state machine: handleKey changes state and render draws it, and
 * render resets any state it has no case for to the main menu. From the menu the player can go
 * out, which disposes the scene toward the city map; rest, which leads to advanceDay; view wealth
 * read from GameState; or return to the main menu. Text and info screens close with one key,
 * because handleKey's default increments state and render then maps the new value back to the
 * menu.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import sample.MainCanvas;

/** 家中场景：外出、休息、查看财富等菜单 */
public class MainScene {

    MainCanvas context = null;
    /**
     * 1 is the main menu, 100 the wealth menu, 10 and 11 the rest flow, 200 to 500 the wealth
     * views, 40 and 50 the missing warehouse or safe notices, and -1 the new-year notice.
     */
    int state = 0;                 // 当前界面状态
    int selectedItem = 0;          // 当前菜单选中项

    // 提示文本展示控制
    int[]   textFlags    = null;   // 各提示文本的显示参数
    String[] textPool    = null;

    // 主菜单选项名
    String[] mainMenuOptions = {"出去走走", "在家休息", "查看财富", "回主菜单"};

    // 二级菜单选项
    String[] wealthOptions      = {"存　款", "货　物", "仓　库", "保险柜", "返　回"};
    String[] goodsOptions      = {MainCanvas.itemNames[0], MainCanvas.itemNames[1], MainCanvas.itemNames[2], MainCanvas.itemNames[3], MainCanvas.itemNames[4]};
    String[] warehouseOptions  = {MainCanvas.itemNames[5], MainCanvas.itemNames[6], MainCanvas.itemNames[7]};
    String[] safeOptions  = {MainCanvas.itemNames[8], MainCanvas.itemNames[9], MainCanvas.itemNames[10]};

    // 各子菜单动态显示文本
    String[] goodsDisplayText      = {GameState.stock[0]+MainCanvas.unitWords[0], GameState.stock[1]+MainCanvas.unitWords[1], GameState.stock[2]+MainCanvas.unitWords[2], GameState.stock[3]+MainCanvas.unitWords[3], GameState.stock[4]+MainCanvas.unitWords[4]};
    /**
     * These strings, like goodsDisplayText above, are built once when the scene is created, so
     * stock changes after that do not show until a new MainScene is made.
     */
    String[] warehouseDisplayText  = {GameState.stock[5]+MainCanvas.unitWords[5], GameState.stock[6]+MainCanvas.unitWords[6], GameState.stock[7]+MainCanvas.unitWords[7]};
    String[] safeDisplayText  = {GameState.stock[8]+MainCanvas.unitWords[8], GameState.stock[9]+MainCanvas.unitWords[9], GameState.stock[10]+MainCanvas.unitWords[10]};

    /**
     * Starts at state 0, the prompt. When day / 7 is 8 (day 56 to 62) it starts at
     * -1, so the homecoming notice shows first. One key then leads to 0 and the next to the menu.
     */
    public MainScene(MainCanvas ctx) {
        context = ctx;
        textFlags = new int[7];
        textPool  = new String[7];

        MainCanvas.hasSave = true;

        textFlags[0] = 0;     textPool[0] = "要做些什么呢？";
        textFlags[1] = 0;     textPool[1] = "好累呀，好好休息一下！";
        textFlags[2] = 0;     textPool[2] = "还没有仓库呢！";
        textFlags[3] = 0;     textPool[3] = "还没有保险柜呢！";

        // 临近过年时先显示回家提示
        if (GameState.day / 7 == 8)
            state = -1;
    }

    public void render(Graphics g) {
        try {
            context.drawHomeScreen(g);
            switch (state) {
                case 1:
                    context.drawSimpleMenu(g, selectedItem, mainMenuOptions);
                    break;

                case 10:
                    drawText(g, 1);
                    break;

                // This state is reached by a key after the rest text (10, then 11 through
                // handleKey's default). advanceDay runs on every render while the state stays 11.
                case 11:
                    context.advanceDay();
                    break;

                case 100:
                    context.drawSimpleMenu(g, selectedItem, wealthOptions);
                    break;

                case 0:
                    drawText(g, 0);
                    break;

                case 200:
                    context.drawMessage(g, "存款:" + GameState.deposit + "元");
                    break;

                case 300:
                    // handleKey has no case for 300, 400 or 500, so any key moves to 301, 401 or
                    // 501 and render falls back to the main menu.
                    context.drawOptionMenu(g, -1, goodsOptions, goodsDisplayText);
                    break;

                case 400:
                    context.drawOptionMenu(g, -1, warehouseOptions, warehouseDisplayText);
                    break;

                case 500:
                    context.drawOptionMenu(g, -1, safeOptions, safeDisplayText);
                    break;

                case 40:
                    drawText(g, 2);
                    break;

                case 50:
                    drawText(g, 3);
                    break;

                case -1:
                    context.drawMessage(g, "快过年了。这周把东西收拾一下，准备回去过年吧。");
                    break;

                default:
                    // Covers 999 from the wealth menu and every state one past a text or view
                    // screen, such as 41, 201 or 12, returning to the main menu with the cursor on
                    // the first item.
                    state = 1;
                    selectedItem = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleKey(int key) {
        switch (state) {
            case 1:
                selectedItem = context.wrapIndex(key, selectedItem, mainMenuOptions.length);
                switch (key) {
                    // 确认
                    case -6:
                    case -5:
                        if (selectedItem == 0) dispose();
                        if (selectedItem == 1) state = 10;
                        if (selectedItem == 2) state = 100;
                        // Unlike the -7 case below, this path leaves the canvas's menuCursor
                        // unchanged.
                        if (selectedItem == 3) context.setState(MainCanvas.STATE_MAIN_MENU);
                        selectedItem = 0;
                        break;
                    // 返回
                    case -7:
                        context.setState(MainCanvas.STATE_MAIN_MENU);
                        context.menuCursor = 1;
                        selectedItem = 0;
                        break;
                }
                break;

            case 100:
                selectedItem = context.wrapIndex(key, selectedItem, wealthOptions.length);
                switch (key) {
                    // 确认
                    case -6:
                    case -5:
                        if (selectedItem == 0) state = 200;
                        if (selectedItem == 1) state = 300;
                        if (selectedItem == 2)
                            state = GameState.hasWarehouse ? 400 : 40;
                        if (selectedItem == 3)
                            state = GameState.hasSafe ? 500 : 50;
                        if (selectedItem == 4) state = 999;
                        selectedItem = 0;
                        break;
                    // 返回
                    case -7:
                        selectedItem = 0;
                        // 999 has no render case, so the next render sends it to the main menu.
                        state = 999;
                        break;
                }
                break;

            default:
                // Advances text screens by one: -1 to 0, 0 to the menu, 10 to 11, and each info
                // screen to a value render resets.
                state++;
                break;
        }
    }

    void drawText(Graphics g, int idx) {
        context.drawTextBubble(g, textFlags[idx], textPool[idx]);
    }

    /**
     * Switches the canvas to state 60 and clears its homeScreen field. The text arrays are
     * null afterwards, so drawText must not run again.
     */
    public void dispose() {
        textFlags    = null;
        textPool     = null;
        context.setState(MainCanvas.STATE_CITY_MAP);
        context.homeScreen = null;
        Runtime.getRuntime().gc();
    }
}
