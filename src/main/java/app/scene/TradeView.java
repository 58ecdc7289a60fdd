/*
 * Runs a market screen: it rolls prices and a possible random event, offers eight goods to buy,
 * and lists owned goods to sell. The int state selects what paint draws, and onKey both changes
 * state and moves goods and cash in GameState. The sell list is rebuilt by paint into
 * visibleIndices, and the key handler for state 200 reads its length, so a paint at state 200 has
 * to come before keys are handled there. Any key on a message state adds one to state, and paint
 * sends unknown states back to the action menu. State 500 makes paint call release, which returns
 * to the city map.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.MainCanvas;

public class TradeView {
	MainCanvas game = null;
	int eventIndex = -1;

    //状态机所需变量
	int state = 1;
	int cursor = 0;

    // 记录交易项目的 index
	int selected=-1;
    // 记录购买、出售 的数量
	int quantity=1;
    // 记录购买、出售的总价钱
    int total=0;

    // 显示信息的状态（将要采用接力的方式显示，也就是定义一个变量记录要显示第几条信息
    int[] messageTypes = null;
    String[] messages = null;

	String[] actionLabels = {
        "买货","卖货","离开"
	};
	Image marketImage = null;
    Image frameImage = null;
    Image rowImage = null;
    Image selectImage = null;
    Image buyImage = null;
    Image sellImage = null;

	final int rowCount = 8; // 交易项数量

    // 本测试项目一共有11个交易项目，在交易的时候，每次从中随机抽取出8个不同的
    // 项目显示供交易买或卖
    int[] itemIndices = null;
    /**
     * Indexed by item number, not by row: row r shows prices[itemIndices[r]].
     */
    public int[] prices = null;

    public static final String[] units=MainCanvas.unitWords;
    public static final String[] itemNames=MainCanvas.itemNames;

	int rowHeight = 14;
	int rowTop = 36;

    int[] visibleIndices = null;
    /**
     * First list entry the sell list may show; it is moved up whenever the selection rises above
     * it.
     */
    int scrollOffset=0;

    public TradeView(MainCanvas game, int marketIndex) {
		this.game = game;

        try {
            marketImage = Image.createImage("/pics/market" + marketIndex + ".png");
            frameImage = Image.createImage("/pics/label0.png");
            rowImage = Image.createImage("/pics/label1.png");
            selectImage = Image.createImage("/pics/label2.png");
            buyImage = Image.createImage("/pics/buy.png");
            sellImage = Image.createImage("/pics/sale.png");
		} catch(Exception ex) {
			ex.printStackTrace();
		}

        messageTypes = new int[8];
        messages = new String[8];

        messageTypes[1] = 0;
        messages[1] = "钱不够啊……";

        messageTypes[2] = 0;
        messages[2] = "";

        messageTypes[3] = 0;
        messages[3] = "没有仓库啊！还不能倒卖这个！";

        messageTypes[4] = 0;
        messages[4] = "没有保险柜！还不能倒卖这个！";

        messageTypes[6] = 0;
        messages[6] = "手头没货，我的倒卖点啥！";

        messageTypes[7] = 0;
        messages[7] = "买太多了！会卖不出去的！";

		//发生随机事件
		this.game.rollPrizes(50, 200);
		// Events draw from indices 20 to 43, while the agency uses 0 to 21.
		this.eventIndex = this.game.applyRandomEvent(20, 43);
		if(this.eventIndex != -1)
			this.state = -2;
        prices = this.game.prizeValues;
        // Runs after prices are set, so rows built here can be priced at once.
        itemIndices = pickItems();
    }

    // 随机选取要交易的物品
    int[] pickItems(){
        // Holds the item numbers to leave out; with eleven goods that is three, which leaves the
        // eight rows.
        int[] ret=new int[MainCanvas.itemNames.length-8];
        int pick3 = MainCanvas.randomInt(1000000);
        // The random value divided by 10000 lies in 0..99, and modulo 11 that maps it to an item
        // number.
        ret[0]=pick3/10000%11;
        // A draw equal to an earlier entry retries the same slot through i--, so all excluded
        // numbers differ.
        for(int i=1;i<ret.length;i++){
            ret[i]=MainCanvas.randomInt(1000000)%11;
            // 保证所有物品不重复并且随机
            if(ret[i]==ret[0])
                i--;
            else if(i==2&&ret[2]==ret[1])
                i--;
        }

        int[] ans=new int[8];
        // i 代表集合中元素的个数
        int i = 0;
        // Copies every other item number in ascending order; for example, excluding 4, 0 and 9
        // gives 1, 2, 3, 5, 6, 7, 8, 10.
        for(int j=0;j<MainCanvas.itemNames.length;j++){
            if(j!=ret[0]&&j!=ret[1]&&j!=ret[2])
                ans[i++]=j;
        }
        return ans;
    }

	public void paint(Graphics g) {
		g.drawImage(marketImage, 0, 21, Graphics.TOP | Graphics.LEFT);
		game.drawStatusBar(g);

		// States 1xx belong to buying, 2xx to selling; 300, 400 and 600 are refusals, and 110 or
		// 210 show the trade result stored in messages[2].
		switch(state) {
		case 1:
			{
				game.drawSimpleMenu(g, cursor, actionLabels);
			}
			break;
		case 20:
			paintMessage(g, 6);
			break;
		case 120:
			paintMessage(g, 1);
			break;
        case 300:
            paintMessage(g, 3);
            break;
        case 400:
            paintMessage(g, 4);
            break;
        case 100:
            paintList(g,cursor);
            break;
        case 101:
            paintBuyPanel(g,selected);
            break;
        case 110:
            game.drawMessage(g,messages[2]);
            break;
        case 600:
            paintMessage(g, 7);
            break;
        case 200:
            paintScrollList(g,cursor);
            break;
        case 201:
            paintSellPanel(g,selected);
            break;
        case 210:
            game.drawMessage(g,messages[2]);
            break;
		case -1:
			game.drawMessage(g, MainCanvas.eventTexts[eventIndex]);
			break;
		case -2:
			game.drawTextBubble(g, 0, MainCanvas.newsTexts[eventIndex]);
			break;
		case 500:
			release();
			break;
		// Reached after a message advances, for example 110 to 111 after a purchase, so the action
		// menu returns.
		default:
			state = 1;
		}
	}

	void paintList(Graphics g, int selectedIndex) {
        // The frame sits one row above rowTop, and the row of rowHeight * i is highlighted with
        // selectImage when it is the selected one.
        g.drawImage(frameImage, 0, rowTop-rowHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x0000FF);
		g.setFont(game.smallFont);
		for(int i = 0; i < rowCount; i++) {
            if(i==selectedIndex)
                g.drawImage(selectImage, 0, rowTop + rowHeight * i, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(rowImage, 0, rowTop+rowHeight*i, Graphics.TOP | Graphics.LEFT);
            g.drawString(itemNames[itemIndices[i]],
                    4, rowTop+rowHeight*i+1, Graphics.TOP|Graphics.LEFT);
            g.drawString(""+prices[itemIndices[i]],
					game.width-4, rowTop+rowHeight*i+1, Graphics.TOP|Graphics.RIGHT);
		}
	}

    void paintBuyPanel(Graphics g,int selectedIndex){
        paintList(g,selectedIndex);

        g.setColor(0x00FF00);
        g.setFont(game.smallFont);
        // The panel starts right below the eight rows, showing quantity 2 px and total 24 px under
        // its top.
        g.drawImage(buyImage, game.width/2, rowTop + rowHeight * 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString(""+quantity,
                game.width / 2, rowTop + rowHeight * 8+2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(""+total,
                game.width / 2, rowTop + rowHeight * 8+24, Graphics.TOP | Graphics.HCENTER);
    }

    // 暂时来说，限制出售的物品一次显示不能超过5个，如果玩家的货物超过5个，那么需要翻页显示
    int[] listOwnedItems() {
        // Counts first so the array is exactly sized; an empty stock returns null, which state 1
        // uses to show message 6 rather than an empty list.
        int cnt = 0;
        for(int i = 0; i < MainCanvas.itemNames.length; i++)
            if(GameState.stock[i] > 0)
                cnt++;

        if(cnt > 0) {
            int[] indices = new int[cnt];
            cnt = 0;
            for(int i = 0; i < MainCanvas.itemNames.length; i++)
                if(GameState.stock[i] > 0)
                    indices[cnt++] = i;
            return indices;
        } else return null;
    }

    void paintScrollList(Graphics g,int selectedIndex){
        visibleIndices = listOwnedItems();
        g.drawImage(frameImage, 0, rowTop-rowHeight, Graphics.TOP | Graphics.LEFT);
        // Limits the list to five row heights under the frame, so longer lists need the offset
        // logic below.
        g.setClip(0,rowTop-rowHeight+frameImage.getHeight(),
                game.width,5*rowImage.getHeight());

        if(selectedIndex<scrollOffset)
            scrollOffset=selectedIndex;
        else if(scrollOffset<selectedIndex-visibleIndices.length-1)
            scrollOffset=selectedIndex-visibleIndices.length-1;

        // rowOffset is the selection's distance from scrollOffset; cursorPos is how many entries
        // are drawn above the first row position.
        int rowOffset=(selectedIndex-scrollOffset);
        // 每次显示的位置，有两个表示项
        int cursorPos=rowOffset-3;
        if(rowOffset>=visibleIndices.length-1)
            cursorPos=rowOffset-4;
        if(cursorPos<0)
            cursorPos=0;

        g.setColor(0x0000FF);
        g.setFont(game.smallFont);
        g.drawImage(selectImage, 0, rowTop + rowHeight * (rowOffset-cursorPos), Graphics.TOP | Graphics.LEFT);
        // i starts at -cursorPos so that i + cursorPos runs over every owned item, from 0 to the
        // list length.
        for(int i = -cursorPos; i + cursorPos < visibleIndices.length; i++) {
            if(i+cursorPos != selectedIndex)
                g.drawImage(rowImage, 0, rowTop+rowHeight*i, Graphics.TOP | Graphics.LEFT);
            g.drawString(itemNames[visibleIndices[i + cursorPos]],
                    4, rowTop + rowHeight * i + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(""+GameState.stock[visibleIndices[i + cursorPos]],
                    106, rowTop + rowHeight * i + 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString("" + prices[visibleIndices[i + cursorPos]],
                    game.width-4, rowTop+rowHeight*i+1, Graphics.TOP|Graphics.RIGHT);
        }
    }

    void paintSellPanel(Graphics g,int selectedIndex){
        paintScrollList(g,selectedIndex);

        g.setColor(0x00FF00);
        g.setFont(game.smallFont);
        // Replaces the list clip with the area from the panel top down, so the sell panel is not
        // cut off.
        g.setClip(0,rowTop+rowHeight*8,game.width,game.height-rowTop+rowHeight*8);
        g.drawImage(sellImage, game.width/2, rowTop + rowHeight * 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString(""+quantity,
                game.width / 2, rowTop + rowHeight * 8+2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(""+total,
                game.width / 2, rowTop + rowHeight * 8+24, Graphics.TOP | Graphics.HCENTER);
    }

	// -6 与 -5 确认，-7 返回
	public void onKey(int key) {
		switch(state) {
		case 1:
            // Clears the last trade's selection and totals, and the sell list, so each trade
            // starts at quantity 1.
            selected=-1;
            quantity=1;
            total=0;
            visibleIndices=null;
			cursor = game.wrapIndex(key, cursor, actionLabels.length);
			if(key == -6 || key == -5) {
                if(cursor == 0)
					state = 100;
                // Only opens the sell list when something is owned, which keeps visibleIndices
                // from being null in states 200 and 201.
                if (cursor == 1)
                    if(listOwnedItems() == null)
                        state = 20;
                    else
                        state = 200;
                if (cursor == 2)
                    state = 500;
                cursor = 0;
			}
            if(key == -7) {
                release();
            }
			break;
        case 100:
            cursor = game.wrapIndex(key, cursor, itemIndices.length);
			if(key == -6 || key == -5) {
                selected=cursor;
                // Uses the current quantity, 1 after state 1, so the panel opens with the
                // single-unit price.
                total = quantity*prices[itemIndices[selected]];
                state=101;
				cursor = 0;
			}
			if(key == -7) {
                state = 1;
                cursor = 0;
			}
			break;
        case 101:
            // Bound for the quantity, one above what cash buys, capped at MAX_STOCK; cash 2000 at
            // price 300 gives 2000/300 + 1 = 7.
            int maxQuantity = GameState.cash/prices[itemIndices[selected]]+1>=GameState.MAX_STOCK?
                    GameState.MAX_STOCK:GameState.cash/prices[itemIndices[selected]]+1;
            quantity=game.wrapIndexReverse(key,quantity,maxQuantity);
            total=quantity*prices[itemIndices[selected]];
            if(key == -6 || key == -5){
                // Checks in order: not even one unit affordable (120), stock would pass MAX_STOCK
                // (600), items 5 to 7 without a warehouse (300), items 8 and up without a safe
                // (400).
                if(GameState.cash/prices[itemIndices[selected]] <= 0) {
                    state = 120;
                    break;
                }
                else if(GameState.stock[itemIndices[selected]]+quantity > GameState.MAX_STOCK) {
                    state = 600;
                    break;
                }else{
                    if(itemIndices[selected]>=5&&itemIndices[selected]<=7) {
                        if (!GameState.hasWarehouse) {
                            state = 300;
                            break;
                        }
                    }
                    if(itemIndices[selected]>=8) {
                        if (!GameState.hasSafe) {
                            state = 400;
                            break;
                        }
                    }
                }
                // The break in each refusal skips this, so cash and stock change only when every
                // check passes; for example, 3 units at 500 cost 1500.
                GameState.cash-=total;
                GameState.stock[itemIndices[selected]]+=quantity;
                messages[2]="购买"
                        +itemNames[itemIndices[selected]]+quantity
                        +units[itemIndices[selected]]+"花了"
                        +total+"元！";
                state=110;
                break;
            }
            if(key == -7) {
                state = 1;
                cursor = 0;
            }
            break;
        case 200:
            // visibleIndices here is the array from the last paint at state 200.
            cursor = game.wrapIndex(key, cursor, visibleIndices.length);
            if(key == -6 || key == -5) {
                selected=cursor;
                total = quantity*prices[visibleIndices[selected]];
                state=201;
                cursor = 0;
            }
            if(key == -7) {
                state = 1;
                cursor = 0;
            }
            break;
        case 201:
            // The quantity bound is the owned count plus one, so at most the whole stock can be
            // chosen.
            quantity=game.wrapIndexReverse(key,quantity,GameState.stock[visibleIndices[selected]]+1);
            total=quantity*prices[visibleIndices[selected]];
            if(key == -6 || key == -5){
                // Selling has no further checks: cash rises by total and the stock drops by
                // quantity, then state 210 shows the text in messages[2].
                GameState.cash+=total;
                GameState.stock[visibleIndices[selected]]-=quantity;
                messages[2] = "卖出"
                        + itemNames[visibleIndices[selected]] + quantity
                        + units[visibleIndices[selected]] + "获得"
                        + total + "元！";
                state = 210;
                break;
            }
            if(key == -7) {
                state = 1;
                cursor = 0;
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
	 * Nulls the message arrays and images, so this view cannot be painted afterwards. It also
	 * advances the day and drops the three market screens.
	 */
	public void release() {
        // Also run from state 1 on key -7, and from paint at state 500 after Leave is chosen.
        messageTypes = null;
        messages = null;

		marketImage = null;
        frameImage = null;
        rowImage = null;
        selectImage = null;
        buyImage = null;
        sellImage = null;
		game.menuCursor = 1;
		game.setState(MainCanvas.STATE_CITY_MAP);
		game.advanceDay();
		game.market0Screen = null;
		game.market1Screen = null;
		game.market2Screen = null;
		Runtime.getRuntime().gc();
	}
}
