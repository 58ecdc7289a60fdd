package app.scene;

// 随着游戏的进行，其中的一些参数会发生变化
// 提供一个对象专门来保存这些参数的值，以及具有特定应用背景的函数
public class GameState {
	public static int day;
	public static int deposit;
	public static int debt;
	public static int cash;
	public static int health;

	public static boolean hasWarehouse;
	public static boolean hasSafe;

    public static int[] stock = new int[11];

	/**
	 * One tenth of Integer.MAX_VALUE.
	 */
	public final static int MAX_CASH = 214748364;
    public final static int SAFE_PRICE = 50000;
    public final static int MAX_STOCK=9999;

	/**
	 * Cash and deposit get only an upper limit. Health is kept within 0 to 100, and each
	 * stock count at MAX_STOCK at most.
	 */
	public static void clampStats() {
		if(deposit >= MAX_CASH)
			deposit = MAX_CASH;
		if(cash >= MAX_CASH)
			cash = MAX_CASH;
		if(health >= 100)
			health = 100;
		if(health <= 0)
			health = 0;
        clampStock();
	}

	public static void clampStock(){
        for(int i=0;i<stock.length;i++) {
            if(stock[i]>=MAX_STOCK)
                stock[i]=MAX_STOCK;
        }
    }

	public static void reset() {
		day = 0;
		deposit = 0;
		debt = 6000;
		cash = 2000;
		health = 100;
		
		hasWarehouse=false;
        hasSafe=false;
        stock = null;
        // Eleven slots, one per item name, all zero.
        stock = new int[11];
	}
}
