/*
 * Runs a moneylender visit as a state machine driven by onKey and drawn by render. Negative states
 * show a random event first; the key at -10 then picks the repay or borrow flow from the debt at
 * that moment. Messages 0–2 hold the text of the chosen flow, and message 3 always holds the
 * over-limit warning. Repaying takes cash up to the debt, and borrowing adds the entered amount to
 * both cash and debt. release returns to the city map and advances one day. It is called from a
 * menu or from render on any unlisted state.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.MainCanvas;

/**
 * Moneylender scene. GameState.debt acts as the amount owed: a positive value starts the repay
 * flow at state 0, otherwise the borrow flow starts at state 100.
 */
public class LoanScreen {
    MainCanvas game = null;
    int eventIndex = -1;
    /**
     * -11/-10 event, 0–21 repay, 100–131 borrow, 200–201 over-limit.
     */
    int state = 0;
    /**
     * Shared by both menus and reset to 0 after each confirm.
     */
    int selection = 0;
    /**
     * Digits typed in state 110 build this value, capped at 50000.
     */
    int inputAmount = 0;
    int[] messageTypes = null;
    String[] messages = null;
    String[] repayOptions = {"还钱", "缓几天"};
    String[] borrowOptions = {"借高利贷", "离开"};
    Image image = null;

    /**
     * 初始化贷款场景，根据当前债务状态设置不同的对话
     * 债务 > 0: 显示还债提示
     * 债务 = 0: 显示借款机会
     */
    public LoanScreen(MainCanvas gameCanvas) {
        this.game = gameCanvas;
        try {
            image = Image.createImage("/pics/personalbank.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageTypes = new int[4];
        messages = new String[4];

        // 检查是否触发随机事件
        eventIndex = game.applyRandomEvent(0, 21);

        if (eventIndex != -1) {
            // With an event, the debt or borrow messages are not set here. -11 shows news, a key
            // gives -10, and the key pressed at -10 builds them from the debt value at that
            // moment.
            state = -11;
        } else if (GameState.debt > 0) {
            // 如果有债务，显示债务提示和还债选项
            // 第一个消息：显示当前债务额
            messageTypes[0] = 2;
            // The debt is concatenated now, so the text keeps this value even after repayment
            // changes the debt. Example: a debt of 5000 shows 5000.
            messages[0] = "小子，你还欠我" + GameState.debt + "，快还钱！";

            messageTypes[1] = 0;
            messages[1] = "先还这些，剩下的过几天再还！";

            messageTypes[2] = 0;
            messages[2] = "总算还清了！";
            state = 0;
        } else {
            // 债务 = 0，显示借款机会
            messageTypes[0] = 2;
            messages[0] = "手头紧？要借钱吗？";
            messageTypes[1] = 2;
            messages[1] = "10%的利息，还不起，小心你的脑袋！";
            messageTypes[2] = 2;
            messages[2] = "不借就算了，我是不会降低利息的！";
            state = 100;
        }

        // 第4个消息：借款数额超限提示
        messageTypes[3] = 2;
        // Set after all branches, so the event path also has message 3 ready.
        messages[3] = "小子，借那么多钱你还的起吗？！";
    }

    /**
     * 渲染贷款场景
     * 根据当前状态显示不同的消息/选择
     */
    public void render(Graphics g) {
        g.drawImage(image, 0, 21, Graphics.LEFT | Graphics.TOP);
        game.drawStatusBar(g);
        switch (state) {
            case -11:
                game.drawTextBubble(g, 0, MainCanvas.newsTexts[eventIndex]);
                return;
            case -10:
                game.drawMessage(g, MainCanvas.eventTexts[eventIndex]);
                return;
            case 0:
                drawMessage(g, 0);
                return;
            case 1:
                // 显示还债选项菜单：还钱/缓几天
                game.drawSimpleMenu(g, selection, repayOptions);
                return;
            case 10:
                drawMessage(g, 1);
                return;
            case 20:
                drawMessage(g, 2);
                return;
            case 100:
                drawMessage(g, 0);
                return;
            case 101:
                // 显示借款选项菜单：借高利贷/离开
                game.drawSimpleMenu(g, selection, borrowOptions);
                return;
            case 110:
                // 显示借款数额输入界面
                game.drawCounter(g, inputAmount);
                return;
            case 120:
                drawMessage(g, 1);
                return;
            case 130:
                drawMessage(g, 2);
                return;
            case 200:
                drawMessage(g, 3);
                return;
            // Every unlisted state leaves the scene. 10→11, 20→21, 120→121, 130→131 and 200→201
            // all end here, and release advances the day.
            default:
                release();
                return;
        }
    }

    /**
     * 按键输入处理
     * 1: 还债选项菜单
     * 101: 借款选项菜单
     * 110: 借款输入（数字键输入数额，最大50000）
     * 其他: 推进消息状态
     */
    public void onKey(int keyCode) {
        switch (state) {
            case -10:
                // Repeats the constructor's setup using the debt as it stands after the event.
                // break leaves the switch without the default increment.
                if (GameState.debt > 0) {
                    // 有债务，显示债务提示和还债选项
                    messageTypes[0] = 2;
                    messages[0] = "小子，你还欠我" + GameState.debt + "，快还钱！";

                    messageTypes[1] = 0;
                    messages[1] = "先还这些，剩下的过几天再还！";

                    messageTypes[2] = 0;
                    messages[2] = "总算还清了！";
                    state = 0;
                    break;
                } else {
                    // 债务 = 0，显示借款机会
                    messageTypes[0] = 2;
                    messages[0] = "手头紧？要借钱吗？";
                    messageTypes[1] = 2;
                    messages[1] = "10%的利息，还不起，小心你的脑袋！";
                    messageTypes[2] = 2;
                    messages[2] = "不借就算了，我是不会降低利息的！";
                    state = 100;
                    break;
                }
            case 1:
                // 还债菜单选择
                selection = game.wrapIndex(keyCode, selection, repayOptions.length);
                // Confirm keys act on the highlighted option; -7 below leaves without paying.
                if (keyCode == -6 || keyCode == -5) {
                    // 还钱：检查现金是否够用
                    if (selection == 0) {
                        // Example: debt 30000 and cash 10000 give debt 20000, cash 0 and state 10.
                        // Cash 50000 leaves 20000 in cash, clears the debt and gives state 20.
                        if (GameState.cash >= GameState.debt) {
                            // 现钱够用，还清所有债务
                            GameState.cash -= GameState.debt;
                            GameState.debt = 0;
                            state = 20; // 显示还清消息
                        } else {
                            // 现钱不够
                            GameState.debt -= GameState.cash;
                            GameState.cash = 0;
                            state = 10; // 显示部分还款消息
                        }
                    }
                    // 缓几天：离开贷款场景
                    if (selection == 1) {
                        release();
                    }
                    selection = 0;
                }
                if (keyCode == -7) {
                    // 返回键：离开贷款场景
                    release();
                }
                return;
            case 101:
                // 借款菜单选择
                selection = game.wrapIndex(keyCode, selection, borrowOptions.length);
                // Choosing to borrow opens the amount input at state 110, starting from
                // inputAmount 0.
                if (keyCode == -6 || keyCode == -5) {
                    if (selection == 0) {
                        // 借高利贷：进入数额输入界面
                        state = 110;
                    }
                    // 离开贷款场景
                    if (selection == 1) {
                        release();
                    }
                    selection = 0;
                }
                if (keyCode == -7) {
                    // 返回键：离开贷款场景
                    release();
                }
                return;
            case 110:
                // 借款数额输入界面
                int digit = keyCode - 48;
                // Example: at 5000, pressing 0 gives 50000 and is kept, while pressing 1 would
                // give 50001 and leads to the warning.
                if (digit >= 0 && digit <= 9) {
                    // 输入数字：最大不超过50000
                    if (inputAmount * 10 + digit > 50000) {
                        // 超过限制，显示提示
                        inputAmount = 200;
                        // No loan is made on this path; the next key gives 201, and render's
                        // default releases the scene.
                        state = 200;
                    } else {
                        // 累加数字
                        inputAmount = inputAmount * 10 + digit;
                    }
                }
                // A zero amount leads to message 2 at 130. Otherwise, for example, 20000 adds
                // 20000 to both cash and debt and shows message 1. The next key gives 121 or 131,
                // which releases.
                if (keyCode == -6 || keyCode == -5) {
                    // 确认借款
                    if (inputAmount <= 0) {
                        // 借款额为0，显示提示
                        state = 130;
                    } else {
                        // 发放贷款
                        GameState.cash += inputAmount; // 增加现金
                        GameState.debt += inputAmount; // 增加债务
                        state = 120; // 显示借款成功消息
                    }
                }
                // The back key only clears the typed amount; the input screen stays open.
                if (keyCode == -7) {
                    // 清空输入
                    inputAmount = 0;
                }
                return;
            default:
                // Covers -11 → -10, 0 → 1, 100 → 101 and the message steps that end in release.
                state++;
        }
    }

    /**
     * 绘制指定索引的消息对话框
     *
     * @param g     画布图形上下文
     * @param index 消息索引
     */
    void drawMessage(Graphics g, int index) {
        // index must be 0–3.
        game.drawTextBubble(g, messageTypes[index], messages[index]);
    }

    /**
     * 离开贷款场景
     */
    public void release() {
        // 释放所有资源
        messageTypes = null;
        messages = null;
        repayOptions = null;
        image = null;
        // After this the nulled arrays mean this object must not be used again; game.loanScreen
        // is cleared below.
        game.menuCursor = 1;
        // 切换游戏状态
        game.setState(MainCanvas.STATE_CITY_MAP);
        // 推进一天
        game.advanceDay();
        // 清空事件场景引用
        game.loanScreen = null;
        // 触发垃圾回收
        Runtime.getRuntime().gc();
    }
}
