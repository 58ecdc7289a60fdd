/*
 * Runs the bank visit as a numeric stage machine: handleKey moves stage and render draws whatever
 * stage holds. An optional random event adds two screens before the greeting and menu. Deposit and
 * withdraw each show a prompt, then a digit counter whose amount moves between GameState.cash and
 * GameState.deposit on confirm. Leaving goes through dispose.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.MainCanvas;

/** 银行场景：存款、取款 */
public class BankScene {

    MainCanvas context = null;
    /**
     * 0 is the greeting and 1 the menu; 110/111 and 210/211 are the deposit and withdraw prompt
     * and counter, 300 the zero-amount warning, 400 success and 500 farewell.
     */
    int stage   = 0;                       // 当前阶段（State）
    int choice  = 0;                       // 当前选项
    int eventIndex = -1;                   // 触发的事件编号，-1 表示无

    /**
     * Reset to 0 by every key at the menu, so each counter starts empty.
     */
    int amount = 0;                        // 交易金额

    int[]   textFlags   = null;
    String[] textPool   = null;

    // 可用操作列表
    String[] actions    = {"存款", "取款", "离开"};
    Image    bgImage    = null;

    public BankScene(MainCanvas ctx) {
        context = ctx;
        try { bgImage = Image.createImage("/pics/bank.png"); }
        catch (Exception e) { e.printStackTrace(); }

        textFlags = new int[6];
        textPool  = new String[6];

        textFlags[0] = 1;   textPool[0] = "需要办理什么业务？";
        textFlags[1] = 1;   textPool[1] = "存多少钱？";
        textFlags[2] = 1;       // 文本在菜单按键处理时填充
        textFlags[3] = 1;   textPool[3] = "请确认您的金钱数目，再办理！";
        textFlags[4] = 1;   textPool[4] = "业务办理成功！办理其他业务吗？";
        textFlags[5] = 1;   textPool[5] = "欢迎下次光临！";

        // 返回事件编号，-1 表示无事件
        eventIndex = context.applyRandomEvent(0, 21);
        // With an event, one key per step moves through newsTexts[eventIndex] at stage -2,
        // eventTexts[eventIndex] at -1, the greeting at 0 and the menu at 1.
        if (eventIndex != -1)
            stage = -2;
    }

    public void render(Graphics g) {
        g.drawImage(bgImage, 0, 21, Graphics.TOP | Graphics.LEFT);
        context.drawStatusBar(g);

        switch (stage) {
            case -2:
                context.drawTextBubble(g, 0, MainCanvas.newsTexts[eventIndex]);
                break;
            case -1:
                context.drawMessage(g, MainCanvas.eventTexts[eventIndex]);
                break;
            case 0:
                drawText(g, 0);
                break;
            case 1:
                context.drawSimpleMenu(g, choice, actions);
                break;
            case 110:
                drawText(g, 1);
                break;
            case 111:
                context.drawCounter(g, amount);
                break;
            case 210:
                drawText(g, 2);
                break;
            case 211:
                context.drawCounter(g, amount);
                break;
            case 300:
                drawText(g, 3);
                break;
            case 400:
                drawText(g, 4);
                break;
            case 500:
                drawText(g, 5);
                break;
            case 501:
                // Reached by one key on the farewell text, so the bank closes on the next render.
                dispose();
                break;
            default:
                // Stages with no case, such as 301 or 401 after a key on the warning or success
                // text, return to the menu.
                stage = 1;
                break;
        }
    }

    public void handleKey(int key) {
        switch (stage) {
            case 1:
                // Refreshed on every menu key, so stage 210 shows the deposit as it stands when
                // withdraw is chosen.
                textPool[2] = "您的存款是" + GameState.deposit + "元！";
                amount = 0;
                choice  = context.wrapIndex(key, choice, actions.length);
                switch (key) {
                    // 确认
                    case -6:
                    case -5:
                        if (choice == 0) stage = 110;
                        if (choice == 1) stage = 210;
                        if (choice == 2) stage = 500;
                        choice = 0;
                        break;
                    // 返回
                    case -7:
                        dispose();
                        break;
                }
                break;

            case 111:
                // Key codes 48 to 57 are the characters '0' to '9'; the soft keys -5, -6 and -7
                // give negative values and append nothing.
                int digit = key - 48;
                // A digit is kept only if the result stays within cash: with cash 350 and amount
                // 35, '0' gives 350 and is kept, while '1' gives 351 and is dropped.
                if (digit >= 0 && digit <= 9)
                    amount = amount * 10 + digit > GameState.cash ? amount : amount * 10 + digit;

                switch (key) {
                    case -6:
                    case -5:
                        // A zero amount moves no money and shows the warning at 300 instead.
                        if (amount <= 0) { stage = 300; break; }
                        GameState.cash    -= amount;
                        GameState.deposit += amount;
                        stage = 400;
                        break;
                    case -7:
                        // Cancel clears the amount but stays on the counter.
                        amount = 0;
                        break;
                }
                break;

            case 211:
                int digit2 = key - 48;
                // Same append rule, capped by GameState.deposit, so the amount cannot be raised
                // above the deposit.
                if (digit2 >= 0 && digit2 <= 9)
                    amount = amount * 10 + digit2 > GameState.deposit ? amount : amount * 10 + digit2;

                switch (key) {
                    case -6:
                    case -5:
                        if (amount <= 0) { stage = 300; break; }
                        GameState.cash    += amount;
                        GameState.deposit -= amount;
                        stage = 400;
                        break;
                    case -7:
                        amount = 0;
                        break;
                }
                break;

            default:
                // Text screens advance one stage per key: -2 to -1 to 0 to 1, 110 to 111, 210 to
                // 211, and 300, 400 and 500 to values that render resolves.
                stage++;
                break;
        }
    }

    void drawText(Graphics g, int idx) {
        context.drawTextBubble(g, textFlags[idx], textPool[idx]);
    }

    /**
     * Every exit passes through here, so leaving the bank always calls advanceDay and returns the
     * canvas to state 60 with menuCursor 1.
     */
    public void dispose() {
        textFlags = null;
        textPool  = null;
        actions   = null;
        bgImage   = null;
        context.menuCursor = 1;
        context.setState(MainCanvas.STATE_CITY_MAP);
        context.advanceDay();
        context.bankScreen = null;
        Runtime.getRuntime().gc();
    }
}
