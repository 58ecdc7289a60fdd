/*
 * Runs the agency screen, where the player can buy a warehouse for 20000 or a safe for 50000 out
 * of GameState cash, each only once. The int state picks what paint draws and how onKey reacts,
 * and any key on a message adds one to state. release returns to the city map and advances the
 * day.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.MainCanvas;

public class AgencyView {
	MainCanvas game = null;
	int eventIndex = -1;

	//状态机所需变量
	int state = 0;
	/**
	 * Menu position for the current menu state; each confirm resets it to 0 so the next menu
	 * starts at its first entry.
	 */
	int cursor = 0;

    // 显示信息的状态（将要采用接力的方式显示，也就是定义一个变量记录要显示第几条信息
    int[] messageTypes = null;
    String[] messages = null;

	String[] actionLabels = {
        "买仓库","买保险箱","离　开"
	};
    String[] choiceLabels = {
        "购买","不买",
    };
	Image agencyImage = null;

	public AgencyView(MainCanvas game) {
		this.game = game;
		try {
			agencyImage = Image.createImage("/pics/agency.png");
		} catch(Exception ex) {
			ex.printStackTrace();
		}

        // Index n is shown by the state that passes n to paintMessage; every entry uses bubble
        // type 4.
        messageTypes = new int[8];
        messages = new String[8];

        // 项目 0：有货吗？
        messageTypes[0] = 4;
        messages[0] = "有货物没地方放了吗？";

        // 项目 1：20000，怎么样？
        messageTypes[1] = 4;
        messages[1] = "20000元，怎么样？";

        // 项目 2：仓库可放置...
        messageTypes[2] = 4;
        messages[2] = "仓库可放置电脑，汽车等大型货物。";

        // 项目 3：已经有了仓库
        messageTypes[3] = 4;
        messages[3] = "您已经有仓库了。";

        // 项目 4：保险箱报价
        messageTypes[4] = 4;
        messages[4] = "只要50000块！赶快买吧！";

        // 项目 5：买到了
        messageTypes[5] = 4;
        messages[5] = "您成为房地产商人了!";

        // 项目 6：有保险柜了
        messageTypes[6] = 4;
        messages[6] = "您已经有保险箱了。";

        // 项目 7：离开
        messageTypes[7] = 4;
        messages[7] = "走开，别挡我的生意！";

		//发生随机事件
		eventIndex = game.applyRandomEvent(0, 21);
		if(eventIndex != -1)
			state = -2;
	}

	public void paint(Graphics g) {
		g.drawImage(agencyImage, 0, 21, Graphics.TOP | Graphics.LEFT);
		game.drawStatusBar(g);

		// The hundreds digit picks the branch (1 warehouse, 2 safe, 3 refusal) and the last digit
		// the step: 1 is a yes/no menu, 0 a message.
		switch(state) {
		case 0:
			paintMessage(g, 0);
			break;
		case 1:
			game.drawSimpleMenu(g, cursor, actionLabels);
			break;
        case 110:
            paintMessage(g, 1);
            break;
        case 111:
            game.drawSimpleMenu(g, cursor, choiceLabels);
            break;
		case 120:
            paintMessage(g, 2);
            break;
        case 130:
            paintMessage(g, 3);
            break;
        case 210:
            paintMessage(g, 4);
            break;
        case 211:
            game.drawSimpleMenu(g, cursor, choiceLabels);
            break;
        case 220:
            paintMessage(g, 5);
            break;
        case 230:
            paintMessage(g, 6);
            break;
        case 300:
            paintMessage(g, 7);
            break;
		case -1:
			game.drawMessage(g, MainCanvas.eventTexts[eventIndex]);
			break;
		case -2:
			game.drawTextBubble(g, 0, MainCanvas.newsTexts[eventIndex]);
			break;
		// Successor states with no case of their own, such as 121 after a purchase or 301 after
		// the refusal, return to the action menu.
		default:
			state = 1;
		}
	}

	// -6 与 -5 确认，-7 返回
	public void onKey(int key) {
		// Only states 1, 111 and 211 read the cursor; at any other state a key only advances it
		// through default.
		switch(state) {
		case 1:
			cursor = game.wrapIndex(key, cursor, actionLabels.length);
			if(key == -6 || key == -5) {
                if(cursor == 0)
					state = 110;
				if(cursor == 1)
					state = 210;
				if(cursor == 2)
					release();
				cursor = 0;
			}
			if(key == -7) {
                release();
			}
			break;
        case 111:
            cursor = game.wrapIndex(key, cursor, choiceLabels.length);
            if(key == -6 || key == -5) {
                if(cursor == 0){
                    // Funds are checked before ownership, so with less than 20000 the refusal at
                    // 300 shows even to an owner; cash 25000 without a warehouse leaves 5000 and
                    // shows message 2.
                    if(GameState.cash<20000)
                        state = 300;
                    else if(!GameState.hasWarehouse){
                        GameState.hasWarehouse = true;
                        GameState.cash-=20000;
                        state = 120;
                    }
                    else {
                        state = 130;
                    }
                }
                if(cursor == 1) {
                    state = 300;
                }
                cursor = 0;
            }
            if(key == -7) {
                state = 1;
            }
            break;
        case 211:
            cursor = game.wrapIndex(key, cursor, choiceLabels.length);
            if(key == -6 || key == -5) {
                if(cursor == 0){
                    // Same order with a 50000 price: cash 60000 without a safe leaves 10000 and
                    // shows message 5.
                    if(GameState.cash<50000)
                        state = 300;
                    else if(!GameState.hasSafe){
                        GameState.hasSafe = true;
                        GameState.cash-=50000;
                        state = 220;
                    }
                    else {
                        state = 230;
                    }
                }
                if(cursor == 1) {
                    state = 300;
                }
                if (cursor == 2) {
                    state=1;
                }
                cursor = 0;
            }
            if(key == -7) {
                state = 1;
            }
            break;
		default:
			state += 1;
		}
	}

	void paintMessage(Graphics g, int index) {
		game.drawTextBubble(g, messageTypes[index], messages[index]);
	}

	/**
	 * Nulls the texts and image, so this view must not be painted again; the canvas reference to
	 * it is dropped too.
	 */
	public void release() {
        state = 0;
        cursor = 0;

        messageTypes = null;
        messages = null;
        actionLabels = null;
        choiceLabels = null;
		agencyImage = null;
		game.menuCursor = 1;
		game.setState(MainCanvas.STATE_CITY_MAP);
		game.advanceDay();
		game.agencyScreen = null;
		Runtime.getRuntime().gc();
	}
}
