/*
 * Runs a game played in days and weeks on a full-screen phone canvas, tracking cash, deposit,
 * debt, health and per-item stock. A loop thread requests a repaint every frame, while paint and
 * keyPressed route to the screen object that the state field selects. setState builds those
 * screens lazily and switches the background track. Game figures live in static GameState fields:
 * advanceDay and applyRandomEvent update them, saveGame and loadGame persist them as one record,
 * and drawWeekScreen animates each week change before returning home or choosing an ending after
 * the eighth week. The busy flag links drawing and input, because keys are dropped while a week
 * transition or a track change is in progress.
 */
package sample;

import app.scene.AgencyView;
import app.scene.BankScene;
import app.scene.EndingScreen;
import app.scene.GameState;
import app.scene.HospitalScreen;
import app.scene.IntroScene;
import app.scene.LoanScreen;
import app.scene.MainScene;
import app.scene.TradeView;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MainCanvas extends FullCanvas implements Runnable
{
    /**
     * Written by playMusic and read by the key-handling spin in keyPressed, which can run on
     * another thread, hence volatile; null while sound is off or when no player could be made.
     */
    public volatile Player player;
    /**
     * Toggled from the main menu; while false, playMusic closes any player and keeps currentTrack
     * at -1.
     */
    public boolean soundEnabled = true;
    boolean looping = false;
    /**
     * -1 means no track; playMusic returns at once when asked for the track stored here, so
     * clearing it to -1 forces the next call to restart playback.
     */
    public volatile int currentTrack = -1;
    int lastTrack = -1;
    /**
     * Read once when the canvas is constructed; later size changes are not picked up.
     */
    public int width = getWidth();
    public int height = getHeight();
    /**
     * Pause between loop iterations in run: 5000 ms for each logo stage, then 128 ms, which
     * becomes the repaint interval for the rest of the game.
     */
    int sleepDelay = 5000;
    /**
     * 44 entries, the same count as the values 0 to 43 that applyRandomEvent can return.
     */
    public static final String[] eventTexts={
"\u514d\u8d39\u83b7\u5f97\u53e4\u4ee3\u6587\u72692\u4ef6",
"\u514d\u8d39\u5f97\u5230\u76d7\u7248\u4e66\u7c4d10\u672c",
"\u514d\u8d39\u5f97\u5230\u4eff\u5192\u670d\u88c56\u5957",	
"\u5065\u5eb7\u4e0b\u964d3\u70b9",
"\u5065\u5eb7\u4e0b\u964d20\u70b9",
"\u5065\u5eb7\u4e0b\u964d3\u70b9",
"\u5065\u5eb7\u4e0b\u964d1\u70b9",
"\u5065\u5eb7\u4e0b\u964d1\u70b9",
"\u5065\u5eb7\u4e0b\u964d10\u70b9",
"\u5065\u5eb7\u4e0b\u964d3\u70b9",
"\u5065\u5eb7\u4e0b\u964d3\u70b9",
"\u5065\u5eb7\u4e0b\u964d1\u70b9",
"\u5065\u5eb7\u4e0b\u964d1\u70b9",		
"\u73b0\u91d1\u51cf\u5c1110%",
"\u73b0\u91d1\u51cf\u5c1110%",
"\u73b0\u91d1\u51cf\u5c1140%",
"\u73b0\u91d1\u51cf\u5c1120%",
"\u5b58\u6b3e\u51cf\u5c1110%",
"\u5b58\u6b3e\u51cf\u5c1120%",
"\u73b0\u91d1\u51cf\u5c115%",
"\u6211\u6b20\u4e0b\u4e865000\u5143\u7684\u503a\u52a1\u3002",
"\u751f\u547d\u51cf\u5c1120\u70b9",

"\u6563\u88c5\u5149\u76d8\u6da84\u500d",
"\u6563\u88c5\u5149\u76d8\u8dcc4\u500d",

"\u76d7\u7248\u4e66\u7c4d\u6da84\u500d",
"\u76d7\u7248\u4e66\u7c4d\u8dcc4\u500d",

"\u5047\u5192\u8bc1\u4ef6\u6da88\u500d",
"\u5047\u5192\u8bc1\u4ef6\u6da84\u500d",

"\u4eff\u5192\u670d\u88c5\u6da84\u500d",
"\u4eff\u5192\u670d\u88c5\u8dcc4\u500d",

"\u6c34\u8d27\u624b\u673a\u6da88\u500d",
"\u6c34\u8d27\u624b\u673a\u8dcc4\u500d",

"\u7ec4\u88c5\u7535\u8111\u6da88\u500d",
"\u7ec4\u88c5\u7535\u8111\u6da84\u500d",

"\u53e4\u4ee3\u6587\u7269\u6da88\u500d",
"\u53e4\u4ee3\u6587\u7269\u6da84\u500d",

"\u8d70\u79c1\u6c7d\u8f66\u6da88\u500d",
"\u8d70\u79c1\u6c7d\u8f66\u6da84\u500d",

"\u4e8c\u624b\u4f4f\u623f\u6da88\u500d",
"\u4e8c\u624b\u4f4f\u623f\u6da84\u500d",

"\u5546\u4e1a\u697c\u76d8\u6da88\u500d",
"\u5546\u4e1a\u697c\u76d8\u6da84\u500d",

"\u90ca\u533a\u5730\u76ae\u6da88\u500d",
"\u90ca\u533a\u5730\u76ae\u6da84\u500d",		
    };

    /**
     * Also 44 entries, matching the value range of applyRandomEvent.
     */
    public static final String[] newsTexts={
    "\u4ece\u6536\u7834\u70c2\u7684\u8001\u738b\u90a3\u91cc\u62ff\u5230\u4e24\u4e2a\u53e4\u73a9\uff01",
    "\u9694\u58c1\u8001\u54e5\uff0c\u628a\u76d7\u7248\u4e66\u9001\u7ed9\u4e86\u6211\u3002",
    "\u8001\u4e61\u56de\u5bb6\u524d\u628a\u4e00\u4e9b\u4eff\u5192\u670d\u88c5\u7ed9\u4ffa\u3002",
    "\u4e24\u4e2a\u8054\u9632\u961f\u5458\u6253\u4e86\u4ffa!",
    "\u4ffa\u5728\u5c0f\u5df7\u5b50\u91cc\u88ab\u4eba\u5835\u7740\u6253\u4e86\u4e00\u987f\uff01",
    "\u57ce\u7ba1\u8ffd\u4e86\u4ffa\u8d85\u8fc7\u4e09\u6761\u5927\u8857\u3002",
    "\u5ffd\u7136\u4e0b\u96e8\u4e86\uff0c\u4ffa\u88ab\u6dcb\u4e86\u4e00\u8eab\u3002",
    "\u7684\u54e5\u6253\u4e86\u4ffa\u4e00\u8033\u5149\uff01",
    "\u51e0\u4e2a\u5012\u7237\u8bf4\u6211\u62a2\u5730\u76d8\uff0c\u6253\u4e86\u4ffa\uff01",
    "\u548c\u51e0\u4e2a\u6df7\u6df7\u6253\u4e86\u4e00\u67b6\u3002",
    "\u51e0\u4e2a\u4eba\u8bf4\u6211\u662f\u5c0f\u5077\uff0c\u8fd8\u6253\u4e86\u4ffa\uff01",
    "\u5c45\u59d4\u4f1a\u7684\u5f20\u5927\u5988\u5632\u7b11\u4ffa\u6ca1\u57ce\u5e02\u6237\u53e3\u3002",
    "\u5728\u516c\u4ea4\u8f66\u4e0a\u5835\u4e864\u4e2a\u5c0f\u65f6\u3002",
    "\u4ffa\u7ed9\u4e86\u8857\u5934\u8981\u996d\u7684\u4e5e\u4e10\u4e00\u4e9b\u94b1\u3002",
    "\u4e5e\u4e10\u62e6\u4f4f\u4ffa\uff1a\u5144\u5f1f\uff0c\u7ed9\u70b9\u94b1\u5403\u996d\u5427\uff01",
    "\u4e00\u4e2a\u5c0f\u4e2a\u5b50\u4ece\u4ffa\u8eab\u8fb9\u649e\u4e86\u6211\u4e00\u4e0b\u3002",
    "\u51e0\u4e2a\u7ea2\u8896\u7ae0\u63ea\u4f4f\u4ffa\uff1a\u6ca1\u6682\u4f4f\u8bc1?\u7f5a\u6b3e!",
    "\u77ed\u4fe1\uff1a\u6b22\u8fce\u60a8\u8ba2\u9605\u300a\u5751\u4f60\u6ca1\u5546\u91cf\u300b\uff01",
    "\u6240\u957f\u4e25\u8083\u5730\u8bf4\uff1a\u665a\u4e0a\u522b\u6765\u7ed9\u6211\u9001\u94b1\u3002",
    " \u5fc3\u60c5\u4e0d\u597d\uff0c\u6211\u5728\u5927\u6392\u6863\u559d\u767d\u5f00\u6c34\u2026",
    "\u5728\u8857\u5934\u6655\u5012\uff0c\u88ab\u9001\u8fdb\u4e86\u533b\u9662\u3002",
    "\u6211\u6b20\u503a\u592a\u591a\uff0c\u88ab\u503a\u4e3b\u53eb\u4eba\u63cd\u4e86\u4e00\u987f\uff01",
    "\u6b66\u4fa0\u7247\u518d\u5ea6\u6d41\u884c\uff0c\u6563\u88c5\u5149\u76d8\u70ed\u9500\uff01",
    "\u7f51\u7edc\u53d1\u8fbe\uff0c\u5149\u76d8\u6ede\u9500\u3002",
    "\u57ce\u5e02\u65e5\u62a5:\u4e0d\u80fd\u653e\u677e\u7cbe\u795e\u6587\u660e\u5efa\u8bbe\uff01",
    "\u6587\u76f2\uff1a\u201c\u8bfb\u4e66\uff1f\u4e0d\u5982\u7559\u94b1\u53bb\u4e70\u732a\u3002\u201d",
    "\u57ce\u7ba1\u6253\u6b7b\u6ca1\u6709\u6682\u4f4f\u8bc1\u7684\u6c11\u5de5\uff01",
    "\u6c42\u804c\u9ad8\u5cf0\u5230\u6765\uff01\u5047\u5192\u8bc1\u4ef6\u5927\u53d7\u6b22\u8fce\uff01",
    "\u90fd\u5e02\u62a5\uff1a\u4eff\u5192\u670d\u88c5\u7d27\u8ffd\u65f6\u4ee3\u6f6e\u6d41\uff01",
    "\u5e02\u573a\u4e0a\u5145\u65a5\u7740\u6765\u81ea\u5e7f\u4e1c\u7684\u4eff\u5192\u670d\u88c5\uff01",
    "\u624b\u673a\u6e38\u620f\u6210\u4e3a\u70ed\u95e8\uff01\u75af\u72c2\u62a2\u8d2d\u624b\u673a\uff01",
    "\u624b\u673a\u53d1\u751f\u7206\u70b8\u4e8b\u6545\uff01\u6c34\u8d27\u624b\u673a\u6ede\u9500\uff01",
    "\u7f51\u4e0a\u529e\u516c\u6210\u4e3a\u653f\u5e9c\u5de5\u7a0b\u3002",
    "\u5047\u671f\u5230\u6765\uff0c\u7ec4\u88c5\u7535\u8111\u518d\u5ea6\u70ed\u9500\uff01",
    "\u542c\u8bf4\u65b0\u6765\u7684\u9886\u5bfc\u4eec\u90fd\u559c\u6b22\u73cd\u5947\u53e4\u73a9\u2026\u2026",
    "\u66b4\u53d1\u6237\uff1a\u8001\u5b50\u5bb6\u91cc\u90fd\u662f\u53e4\u73a9\uff01",
    "\u5f00\u5b9d\u9a6c\u649e\u4eba\u6ca1\u4e8b\uff01\u4eba\u4eec\u62fc\u547d\u8d2d\u6c7d\u8f66\uff01",
    "\u53bf\u957f\uff1a\u5b98\u5458\u914d\u8f66\u662f\u4e3a\u4e86\u653f\u5e9c\u7684\u8138\u9762\uff01",
    "\u90fd\u5e02\u62a5\uff1a\u4e8c\u624b\u623f\u4ea4\u6613\u7099\u624b\u53ef\u70ed\uff01",
    "\u5929\u6740\u7684\u7092\u623f\u8005\uff01\u4e8c\u624b\u623f\u4e5f\u6da8\u4ef7\uff01",
    "\u7092\u623f\u56e2\u51fa\u624b\uff0c\u697c\u76d8\u88ab\u7092\u51fa\u5929\u4ef7\uff01",
    "\u8857\u5934\u5c0f\u62a5\uff1a\u5546\u4e1a\u697c\u76d8\u5546\u673a\u65e0\u9650\uff01",
    "\u6781\u79d8\u60c5\u62a5\uff01\u57ce\u90ca\u5c06\u6210\u4e3a\u5f00\u53d1\u70ed\u95e8\uff01",
    "\u90fd\u5e02\u8981\u53d1\u5c55\uff0c\u57ce\u90ca\u8981\u6269\u5c55\u3002"};

    /**
     * Lines for the game-information screen; the four leading empty strings push the first text
     * line down before drawScrollingText starts moving the list upward.
     */
    public String[] gameInfoTexts={
        "","","","",
        "\u3000\u3000\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u786e\u5b9a",
        "\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\u6bcf\u5468\u81ea", 
        "\u52a8\u4fdd\u5b58\u8fdb\u5ea6\u3002\u4f60\u626e\u6f14\u4e00",
        "\u4f4d\u4ece\u5916\u5730\u6765\u57ce\u91cc\u8c0b\u751f\u7684",
        "\u9752\u5e74\u3002\u4f60\u6ca1\u627e\u5230\u5de5\u4f5c\uff0c",
        "\u8fd8\u6b20\u4e866000\u5143\u9ad8\u5229\u8d37\u3002",
        "\u8fd9\u4e9b\u503a\u52a1\u6bcf\u5929\u7684\u5229\u606f\u9ad8",
        "\u8fbe10%\u3002\u4e3a\u4e86\u751f\u5b58\uff0c\u4f60",
        "\u51b3\u5b9a\u5230\u5904\u5012\u5356\u4e1c\u897f\u6765\u8d5a",
        "\u94b1\uff0c\u4e0d\u4ec5\u8981\u8fd8\u6389\u503a\u52a1\uff0c",
        "\u8fd8\u8981\u6210\u4e3a\u5927\u5bcc\u8c6a\uff01",
        "","\u5ba2\u670d\u7535\u8bdd\uff1a","(010)55501234","Email\uff1a","Service@support.example"
    };

    /**
     * drawMenu reassigns this from soundEnabled on every paint and copies it into
     * mainMenuItems[3].
     */
    String soundLabel="\u58f0\u97f3\u3000\u5f00";
    /**
     * Five entries whose positions are the case numbers in handleMainMenuKey.
     */
    String[] mainMenuItems={"\u5f00\u59cb\u6e38\u620f","\u8bfb\u53d6\u8fdb\u5ea6","\u6e38\u620f\u4fe1\u606f",soundLabel,"\u9000\u51fa\u6e38\u620f"};

    /**
     * Eight entries; position i chooses the state in handleLocationMenuKey, so reordering them
     * changes where each entry leads.
     */
    String locationNames[]=
    {"\u81ea\u5df1\u5bb6", "\u5e7f\u53d1\u94f6\u884c","\u5730\u4e0b\u94b1\u5e84","\u8584\u5229\u533b\u9662",
     "\u623f\u4ea7\u4e2d\u4ecb","\u4eba\u6c11\u5e7f\u573a","\u4e2d\u5c71\u516c\u56ed","\u89e3\u653e\u4e1c\u8def"};

    /**
     * Eleven base amounts, one per itemNames entry; rollPrizes scales each by a random percentage
     * into prizeValues.
     */
    public final static int moneyLevels[] = {10,99,198,499,1111,5002,19988,59878,299900,1111100,4987600};
    /**
     * Current value per item, filled by rollPrizes and multiplied or divided by applyRandomEvent
     * cases 22 to 43.
     */
    public int[] prizeValues = new int[moneyLevels.length];
    public final static String[] itemNames = {"\u6563\u88c5\u5149\u76d8","\u76d7\u7248\u4e66\u7c4d","\u5047\u5192\u8bc1\u4ef6","\u4eff\u5192\u670d\u88c5",
			     "\u6c34\u8d27\u624b\u673a","\u7ec4\u88c5\u7535\u8111","\u53e4\u4ee3\u6587\u7269","\u8d70\u79c1\u6c7d\u8f66",
			     "\u4e8c\u624b\u4f4f\u623f","\u5546\u4e1a\u697c\u76d8","\u90ca\u533a\u5730\u76ae"};

    /**
     * Measure word for each item, at the same index as itemNames.
     */
    public final static String unitWords[]={
        "\u6253","\u672c","\u6761","\u5957","\u90e8","\u53f0","\u4ef6","\u8f86","\u5957","\u5ea7","\u9877"
    };

    public static final int COLOR_BLACK = 0;
    public static final int COLOR_BLUE = 0xFF;
    public static final int COLOR_RED = 0xFF0000;
    public static final int COLOR_BORDER_DARK = 0x2020A3;
    public static final int COLOR_BORDER_MID = 0x5A9AEF;
    public static final int COLOR_BORDER_LIGHT = 0xE7B2EF;
    public static final int COLOR_CYAN = 0x6699FF;
    public static final int COLOR_GRAY = 0xD4D7D1;
    public static final int COLOR_GREEN  = 0x33CC;

    /**
     * Negative states are the logo stages that run steps through before STATE_COVER; the values
     * only serve as switch labels here, so gaps between them carry no meaning.
     */
    public static final short STATE_LOADING_START = -3;
    public static final short STATE_LOADING_MID = -2;
    public static final short STATE_LOADING_MUSIC = -1;
    public static final short STATE_COVER = 0;
    public static final short STATE_INTRO  = 1;
    public static final short STATE_HOME  = 2;
    public static final short STATE_AGENCY = 3;
    public static final short STATE_BANK  = 4;
    public static final short STATE_HOSPITAL  = 5;
    public static final short STATE_MARKET0  = 10;
    public static final short STATE_MARKET1  = 11;
    public static final short STATE_MARKET2  = 12;
    public static final short STATE_LOAN  = 7;
    public static final short STATE_RESULT  = 100;
    public static final short STATE_CITY_MAP  = 60;
    public static final short STATE_MAIN_MENU  = 61;
    public static final short STATE_GAME_INFO  = 62;
    public static final short STATE_WEEK  = 63;
    /**
     * Starts at the first logo stage; in this class only run and setState assign it.
     */
    public int state=STATE_LOADING_START;

    /**
     * 0 to 3, chosen by drawWeekScreen or advanceDay; setState(STATE_RESULT) uses it for both the
     * track and the ending screen.
     */
    public int ending = 0;
    /**
     * Shared by the main menu and the location menu; both set it back to 0 after a choice.
     */
    public int menuCursor = 1;
    /**
     * While true, keyPressed drops every key; drawWeekScreen and playMusic set it during their
     * work.
     */
    public boolean busy = false;

    /**
     * When set, the load entry of the main menu goes home without reading the record store.
     */
    public static boolean hasSave = false;

    public IntroScene introScreen = null;
    public AgencyView agencyScreen = null;
    public BankScene bankScreen = null;
    public HospitalScreen hospitalScreen = null;
    public LoanScreen loanScreen = null;

    public TradeView market0Screen = null;
    public TradeView market1Screen = null;
    public TradeView market2Screen = null;

    public MainScene homeScreen = null;
    public EndingScreen resultScreen = null;

    public Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font largeFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				       Font.SIZE_LARGE);
    /**
     * Row spacing used by all text helpers: the small font height plus one pixel.
     */
    public int lineHeight=smallFont.getHeight()+1;

    /**
     * The 1-based week the player is in; advanceDay compares it with day/7+1 to detect a new week.
     */
    public int week = 1;

    public Image coverImage, homeImage, menuBackground, unusedImage;
    public Image selectorImage, cmccLogo, mboxLogo, okImage, cancelImage;
    public Image barTop, barBottom, inputImage;
    public Image[] stateIcons;
    public Image[] headIcons = null;

    Thread loopThread;

    /**
     * Frame counters for drawWeekScreen: transitionStep runs through the fade phases up to 33, and
     * weekPause counts the frames the week label stays up; both return to 0 when the transition
     * ends.
     */
    int transitionStep = 0;
    int weekPause = 0;
    /**
     * Name of the record store that holds the single save record.
     */
    public final static String RECORD_STORE_NAME = "status";

    /**
     * The logos and cover load in their own try, so a missing one does not stop loadImages; the
     * loop thread starts last, after every field it reads is set.
     */
    public MainCanvas()
    {
	try
	{
	    cmccLogo = Image.createImage("/res/cmcc.png");
	    mboxLogo = Image.createImage("/res/mbox.png");
	    coverImage = Image.createImage("/pics/cover.png");
	}
	catch(Exception ex) {}

        loadImages();
        loopThread = new Thread( this );
        loopThread.setPriority( Thread.MAX_PRIORITY );
        loopThread.start();
    }

    /**
     * Loads the shared images and cuts two sprite strips into frames; the first exception ends
     * loading silently, leaving every image after the failing one null.
     */
    void loadImages()
    {
        try
        {

	    homeImage = Image.createImage("/pics/myhome.png");
	    menuBackground = Image.createImage("/pics/menubk.png");
	    selectorImage = Image.createImage("/pics/recsel.png");
	    okImage =  Image.createImage("/pics/ok.png");
	    cancelImage =  Image.createImage("/pics/cancel.png");
	    barTop =  Image.createImage("/pics/bar0.png");
	    barBottom =  Image.createImage("/pics/bar1.png");
	    inputImage =  Image.createImage("/pics/input.png");

            Image tempHeads = null;
            Image tempIndicators = null;
            tempHeads = Image.createImage("/pics/head.png");

            // head.png is a horizontal strip of 35-pixel frames; frame i is drawn shifted left by
            // 35*i into a transparent one-frame image (ARGB 0), so frame 2, for example, copies
            // strip columns 70 to 104.
            headIcons = new Image[5];
            int iw = 35;

            for (int i = 0; i < headIcons.length; i++)
            {
                headIcons[i] = DirectUtils.createImage(iw, tempHeads.getHeight(), 0);
                headIcons[i].getGraphics().drawImage(tempHeads, -iw * i, 0, Graphics.LEFT|Graphics.TOP);
            }

	    tempIndicators = Image.createImage("/pics/state.png");

	    // Same slicing for state.png with 10-pixel frames, giving the four status icons that
	    // drawStatusBar uses.
	    stateIcons = new Image[4];
	    int indicatorIconWidth = 10;

	    for (int i = 0; i < stateIcons.length; i++)
	    {
		stateIcons[i] = DirectUtils.createImage(indicatorIconWidth, tempIndicators.getHeight(), 0);
		stateIcons[i].getGraphics().drawImage(tempIndicators, -indicatorIconWidth*i, 0, Graphics.LEFT | Graphics.TOP);
	    }

            // Drops the full strips so only the cut frames stay referenced before the collection
            // hint.
            tempHeads = null;
            tempIndicators = null;
            System.gc();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Acts as the frame clock for the whole game: every iteration requests a repaint, and only the
     * three logo states change anything here. Traced: -3 becomes -2 and sleeps 5 s, -2 becomes -1
     * and sleeps 5 s, then setState(STATE_COVER) starts the menu track and the loop repaints every
     * 128 ms until an exception ends it.
     */
    public void run()
    {

            	try
		{
            	for(;;)
		{
            	repaint();
		switch(state)
		{
		    case STATE_LOADING_START:
			state=STATE_LOADING_MID;
			sleepDelay=5000;
			break;
		    case STATE_LOADING_MID:
			state=STATE_LOADING_MUSIC;
			sleepDelay=5000;
			break;
		    case STATE_LOADING_MUSIC:
			setState(STATE_COVER);
			sleepDelay=128;
			System.gc();
			break;
		}
            	Thread.sleep(sleepDelay);
            }
	}
	catch(Exception ex) {}
    }

    /**
     * Runs inside paint, one frame per call, advancing on each repaint that run requests, and
     * sleeps there to pace each frame. The phases are 16 fade-to-black frames, one save frame, 17
     * label frames, 16 fade frames over the home screen, and a final call that ends the
     * transition.
     */
    public void drawWeekScreen(Graphics g)
    {
	// Keeps keys out for the whole transition; only the final branch clears the flag again.
	busy=true;
	try
	{
	    if (transitionStep < 16)
	    {
		//Fade to black
		g.setColor(0);
		// Sixteen strips 16 pixels apart, each transitionStep+1 tall, so at step 15 they are 16
		// tall and together cover 256 rows.
		for (int i = 0; i < 16; i++)
		{
		    g.fillRect(0, i * 16, width, transitionStep+1);
		}
		Thread.sleep(80);
		transitionStep++;
		return;
	    }
	    else if (transitionStep == 16)
	    {
		try
		{
		    // The save runs once per week, on the frame right after the fade to black.
		    boolean result = saveGame();

		    if (!result)
		    {
			System.out.println("save err");
		    }
		    else
		    {
			System.out.println("save ok");
		    }

		    g.setColor(0);
		    g.fillRect(0, 0, width, height);
		    g.setColor(0xFFFFFF);
		    g.setFont(largeFont);
		    // day counts single advances and seven make one week. For example, day
		    // 14 is shown as week 3.
		    g.drawString("\u7b2c" + (GameState.day / 7 + 1) + "\u5468", width / 2,
				 height / 2, Graphics.HCENTER | Graphics.TOP);
		}
		catch(Exception e) {}
		Thread.sleep(1000);
		transitionStep++;
		return;
	    }
	    else if (transitionStep <= 32)
	    {
		// transitionStep stays at 17 while weekPause counts from 0 to 16, so the label shows for
		// 17 frames before the fade starts.
		if (weekPause <= 16)
		{
		    g.setColor(0);
		    g.fillRect(0, 0, width, height);
		    g.setColor(0xFFFFFF);
		    g.setFont(largeFont);
		    g.drawString("\u7b2c" + (GameState.day / 7 + 1) + "\u5468", width / 2,
				 height / 2, Graphics.HCENTER | Graphics.TOP);
		    Thread.sleep(80);
		    weekPause++;
		    return;
		}
		else
		{
		    //Fade to white
		    drawHomeScreen(g);
		    g.setColor(0xffffff);

		    for (int i = 0; i < 16; i++)
		    {
			// Strip height 28-transitionStep shrinks from 11 at step 17 to 0 at step 28; later
			// steps draw nothing, leaving the plain home screen.
			g.fillRect(0, i * 16, width, 28-transitionStep);
		    }
		    Thread.sleep(80);
		    transitionStep++;
		    return;
		}
	    }
	    else
	    {
		//End of transition. Before the eighth week continue playing,
		//otherwise pick the ending from the final balance.
		transitionStep=0;
		weekPause=0;
		// Play continues while day is below 56, i.e. fewer than eight full weeks.
		if (GameState.day/7<8)
		{
		    drawHomeScreen(g);
		    busy = false;
		    menuCursor = 0;
		    setState(STATE_HOME);
		    week=(GameState.day/7+1);
		    return;
		}

		//All weeks completed
			if (GameState.debt-GameState.cash-GameState.deposit>=100000)
			{
			    ending = 0;
			}
			else if (GameState.cash+GameState.deposit-GameState.debt<=500000)
			{
			    ending = 1;
			}
			else if (GameState.cash+GameState.deposit-GameState.debt>500000
				&& GameState.cash+GameState.deposit-GameState.debt<=1000000)
			{
			    ending = 2;
			}
			else if (GameState.cash+GameState.deposit-GameState.debt>1000000)
			{
			    ending = 3;
			}
			    // setState picks the track and builds the EndingScreen from ending, so ending must
			    // be set before this call.
			    setState(STATE_RESULT);

		busy=false;
		return;
	    }
	}
	catch (Exception e) {}
    }

    public void drawMessage(Graphics g, String message)
    {
            // Text starts 7 pixels right of and 8 below the box corner, inside its 4-pixel border.
            drawDialogBox(g, 37, 72, 107, 73);
            drawWrappedText(g, message, 44, 80);
    }

    //Draws text wrapped at 100 pixels per line
    void drawWrappedText(Graphics g, String text, int x, int y)
    {
        g.setColor(COLOR_BLACK);
        g.setFont(smallFont);
        // p0 is the start of the current line and p1 the exclusive end of the candidate. When the
        // candidate exceeds 100 pixels, text up to p1-1 is drawn and p0 moves to the first
        // character that did not fit; after p1=p0 and the p1++ below, the next candidate is that
        // single character. An empty string skips the loop and draws an empty line.
        int visibleLines = 0;
        int p0 = 0,p1 = 1;
        String temp = "";

        while (p1 <= text.length())
        {
            temp = text.substring(p0,p1);

            if (smallFont.stringWidth(temp) > 100)
            {
                temp = text.substring(p0,p1-1);
                p0 = p1-1;
                p1=p0;
                g.drawString(temp, x, y + visibleLines * lineHeight, Graphics.LEFT | Graphics.TOP);
                visibleLines++;
            }
        p1++;
        }
        // On loop exit p1 is length+1, so this draws the remainder from p0 to the end.
        g.drawString(text.substring(p0,p1-1), x, y + visibleLines * lineHeight, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The top bar shows day and cash, the bottom bar shows health and debt. Day is stored 0-based
     * and shown 1-based, so day 0 displays as 1.
     */
    public void drawStatusBar(Graphics g)
    {
	//Day
	g.setColor(COLOR_RED);
	g.setFont(smallFont);
	g.drawImage(barTop, 0, 0, Graphics.LEFT|Graphics.TOP);
	// stateIcons order: 0 day, 1 debt, 2 health, 3 cash.
	g.drawImage(stateIcons[0], 20, 7, Graphics.LEFT|Graphics.TOP);
	g.drawString(""+(GameState.day+1), 35, 7, Graphics.LEFT|Graphics.TOP);

	//Cash
	g.drawImage(stateIcons[3], 60, 7, Graphics.LEFT|Graphics.TOP);
	g.drawString(""+GameState.cash, 75, 7, Graphics.LEFT|Graphics.TOP);

	//Health
	g.drawImage(barBottom, 0, height-barTop.getHeight(), Graphics.LEFT|Graphics.BOTTOM);
	g.drawImage(barTop, 0, height, Graphics.LEFT|Graphics.BOTTOM);
	g.drawImage(stateIcons[2], 40, height-3, Graphics.LEFT|Graphics.BOTTOM);
        g.drawString(""+GameState.health, 55, height-3, Graphics.LEFT|Graphics.BOTTOM);

	//Debt
        g.drawImage(stateIcons[1], 80, height-3, Graphics.LEFT|Graphics.BOTTOM);
	g.drawString(""+(GameState.debt), 95, height-3, Graphics.LEFT|Graphics.BOTTOM);
    }

    /**
     * Delegates by state; each screen field must already exist, which setState ensures for every
     * state whose screen it builds. The first two logo states share one image.
     */
    public void paint(Graphics g)
    {
        switch(state)      {
	case STATE_LOADING_START:
	case STATE_LOADING_MID:
	    g.setColor(0xffffff);
	    g.fillRect(0,0,width,height);
	    g.drawImage(cmccLogo,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
	    break;
	case STATE_LOADING_MUSIC:
	    g.setColor(0xffffff);
	    g.fillRect(0,0,width,height);
	    g.drawImage(mboxLogo,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
	    break;
	case STATE_COVER:
	    g.drawImage(coverImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	    break;
	case STATE_INTRO:
	    introScreen.render(g);
	    break;
	case STATE_HOME:
	    homeScreen.render(g);
	    break;
	case STATE_AGENCY:
	    agencyScreen.paint(g);
	    break;
	case STATE_BANK:
	    bankScreen.render(g);
	    break;
	case STATE_HOSPITAL:
	    hospitalScreen.render(g);
	    break;
	case STATE_LOAN:
	    loanScreen.render(g);
	    break;

        case STATE_MARKET0:
	    market0Screen.paint(g);
            break;
        case STATE_MARKET1:
	    market1Screen.paint(g);
            break;
        case STATE_MARKET2:
	    market2Screen.paint(g);
	    break;
	case STATE_CITY_MAP:
	    drawLocationMenu(g);
	    break;
	case STATE_MAIN_MENU:
	    drawMenu(g);
	    break;
	case STATE_GAME_INFO:
	    drawScrollingText(g, gameInfoTexts, 200);
	    break;
	case STATE_WEEK:
	    drawWeekScreen(g);
	    break;
	case STATE_RESULT:
	    resultScreen.render(g);
	    break;
        }
    }

    /**
     * Record layout is day, deposit, debt, cash, health, hasWarehouse, hasSafe,
     * then every stock entry, all as ints except the two booleans. loadGame reads the same order,
     * so any change here must be mirrored there and will not read older saves.
     */
    public boolean saveGame()
    {
	ByteArrayOutputStream bas = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bas);
	byte[] dataByteArray = null;

	try
	{
	    dos.writeInt(GameState.day);
	    dos.writeInt(GameState.deposit);
	    dos.writeInt(GameState.debt);
	    dos.writeInt(GameState.cash);
	    dos.writeInt(GameState.health);
            dos.writeBoolean(GameState.hasWarehouse);
            dos.writeBoolean(GameState.hasSafe);

	    for(int i = 0; i < GameState.stock.length; i++)
	    {
		dos.writeInt(GameState.stock[i]);
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    return false;
	}
	RecordStore rs = null;
	try
	{
	    // A missing store is the normal first-save case and is ignored; any other delete failure
	    // returns false and keeps the old save.
	    RecordStore.deleteRecordStore(RECORD_STORE_NAME);
	}
	catch(RecordStoreNotFoundException e){}
	catch(Exception e)
	{
	    return false;
	}
	try
	{
	    rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
	    dataByteArray = bas.toByteArray();
	    rs.addRecord(dataByteArray, 0, dataByteArray.length);
	    rs.closeRecordStore();
	    return true;
	}
	catch(Exception e)
	{
	    // An open store could not be deleted by the next save.
	    try { rs.closeRecordStore(); } catch(Exception ex) {}
	}
    return false;
    }

    /**
     * Opens without creating, so with no save the open throws and the method returns false. Fields
     * go into GameState as they are read: a record shorter than the layout throws part way and
     * leaves the earlier fields overwritten. The main menu follows a false result with resetGame.
     */
    public boolean loadGame()
    {
	RecordStore rs = null;
	byte[] dataByteArray = null;
	try
	{
	    rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
	    // Takes the first record the enumeration yields; saveGame keeps only one.
	    dataByteArray = rs.enumerateRecords(null, null, false).nextRecord();
	    rs.closeRecordStore();
	    ByteArrayInputStream bas = new ByteArrayInputStream(dataByteArray);
	    DataInputStream dis = new DataInputStream(bas);



	GameState.day = dis.readInt();
	GameState.deposit = dis.readInt();
	GameState.debt = dis.readInt();
	GameState.cash = dis.readInt();
	GameState.health = dis.readInt();
	GameState.hasWarehouse = dis.readBoolean();
	GameState.hasSafe = dis.readBoolean();

	for(int i = 0; i < GameState.stock.length; i++)
	{
	    GameState.stock[i] = dis.readInt();
	}

    return true;

	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    try { rs.closeRecordStore(); } catch(Exception ex) {}
      return false;
	}
    }

    /**
     * GameState is reset before the screens are dropped, and setState(STATE_INTRO) then builds a
     * fresh IntroScene because resetScreens nulled the old one.
     */
    public void resetGame()
    {
    GameState.reset();
    resetScreens();
    week=1;
    menuCursor = 0;
    setState(STATE_INTRO);
    }

    /**
     * Routes each key to the active screen or menu handler; every key is ignored while busy is
     * set.
     */
    protected void keyPressed( int key )
    {
	if (busy) { return; }

	switch(state)
	{
	    case STATE_COVER:
		if (soundEnabled)
		{
		    // playMusic runs on the loop thread; this spin holds the key event until that call has
		    // assigned player, or has set currentTrack after failing to make one.
		    while (player == null && currentTrack == -1) {}
		}
		setState(STATE_MAIN_MENU);
		// The cover and the logos are not drawn again after leaving the cover, so their images are
		// released.
		coverImage = null;
                cmccLogo = null;
                mboxLogo = null;
                System.gc();
		break;

	    case STATE_INTRO:
		introScreen.advance(key);
		break;

	    case STATE_HOME:
		homeScreen.handleKey(key);
		break;

	    case STATE_AGENCY:
		agencyScreen.onKey(key);
		break;
	    case STATE_BANK:
		bankScreen.handleKey(key);
		break;
	    case STATE_HOSPITAL:
		hospitalScreen.onKey(key);
		break;
	    case STATE_LOAN:
		loanScreen.onKey(key);
		break;
	    case STATE_MARKET0:
		market0Screen.onKey(key);
		break;
	    case STATE_MARKET1:
		market1Screen.onKey(key);
		break;
	    case STATE_MARKET2:
		market2Screen.onKey(key);
		break;
	    case STATE_CITY_MAP:
		handleLocationMenuKey(key);
		break;
	    case STATE_MAIN_MENU:
		if (soundEnabled)
		{
		    // Same wait as on the cover screen, done before a menu choice can start a track
		    // change.
		    while (player == null && currentTrack == -1) {}
		}
		handleMainMenuKey(key);
		break;
	    case STATE_GAME_INFO:
		if ((key == -6) || //left softkey
		    (key == -7) || // right softkey
		    (key == -5))//fire
		{
		    setState(STATE_MAIN_MENU);
		    // Resets the scroller so the next visit to STATE_GAME_INFO starts at the top.
		    scrollOffset = -1;
		}
		break;

	    case STATE_RESULT:
		if (soundEnabled)
		{
		    while (player == null && currentTrack == -1) {}
		}
		resultScreen.advance(key);
		break;
	}
    }

    /**
     * Up and down move the cursor with wraparound; fire or the left softkey enters the place at
     * the cursor. The case numbers follow locationNames order, so cursor 4, for example, opens
     * STATE_AGENCY. The cursor goes back to 0 after any entry.
     */
    void handleLocationMenuKey(int key)
    {
	menuCursor = wrapIndex(key, menuCursor, locationNames.length);

	if  (key == -6 || key == -5)
	{
	    switch (menuCursor)
	    {
		case 0:
		    setState(STATE_HOME);
		    break;
		case 1:
		    setState(STATE_BANK);
		    break;
		case 2:
		    setState(STATE_LOAN);
		    break;
		case 3:
		    setState(STATE_HOSPITAL);
		    break;
		case 4:
		    setState(STATE_AGENCY);
		    break;
		case 5:
		    setState(STATE_MARKET0);
		    break;
		case 6:
		    setState(STATE_MARKET1);
		    break;
		case 7:
		    setState(STATE_MARKET2);
		    break;
	    }
	    menuCursor = 0;
	}
    }

    void handleMainMenuKey(int key)
    {

	// Five entries: 0 new game, 1 load, 2 STATE_GAME_INFO, 3 sound toggle, 4 quit.
	menuCursor = wrapIndex(key, menuCursor, mainMenuItems.length);

	if  (key == -6 || key == -5)
	{

	    switch (menuCursor)
	    {
		case 0:
		    try
		    {
			resetGame();
		    }
		    catch(Exception ex)
		    {
		    }
		    menuCursor = 0;
		    break;
		case 1:
		    // hasSave goes home without reading storage; otherwise a failed load falls back to a
		    // new game.
		    if (hasSave)
		    {
			setState(STATE_HOME);
		    }
		    else
		    {
			boolean saveResult = loadGame();
			if (saveResult)
			{
			    // Rebuilds the 1-based week from the loaded day, e.g. day 21 gives week 4, so the
			    // week check in advanceDay starts from the right value.
			    week = GameState.day/7+1;
			    setState(STATE_HOME);
			    System.out.println("load ok");
			}
			else
			{
			    System.out.println("load err");

			    try
			    {
				resetGame();
			    }
			    catch(Exception ex)
			    {
			    }
			}
		    }
		    menuCursor = 0;
		    break;
		case 2:
		    setState(STATE_GAME_INFO);
		    break;
		case 3:
		    soundEnabled = !soundEnabled;
		    // Clearing currentTrack defeats the same-track return in playMusic, so turning sound
		    // on restarts track 1, while turning it off makes playMusic close the player.
		    currentTrack = -1;
		    playMusic(1, true);
		    break;
		case 4:
		    MIDlet_Main.shutdown();
		    break;
	    }
	}
    }

    /**
     * The state field is assigned before the screen is created, so paint must not run in between.
     * Screens are built lazily and cached until resetScreens nulls them. STATE_RESULT is always
     * rebuilt so it takes the current ending.
     */
    public void setState(int state)
    {
	this.state=state;
	switch(state)
	{
	    case STATE_COVER:
		// The cover starts track 0 and the main menu track 1.
		playMusic(0, true);
		break;
	    case STATE_INTRO:
		if (introScreen == null)
		{
		    introScreen=new IntroScene(this);
		}
		break;

	    case STATE_HOME:
		if (homeScreen == null) {homeScreen=new MainScene(this);}
		break;

	    case STATE_AGENCY:
		if (agencyScreen == null)
		{
		    agencyScreen=new AgencyView(this);
		}
		break;

	    case STATE_BANK:
		if (bankScreen == null)
		{
		    bankScreen=new BankScene(this);
		}
		break;
	    case STATE_HOSPITAL:
		if (hospitalScreen == null)
		{
		    hospitalScreen=new HospitalScreen(this);
		}
		break;
	    case STATE_LOAN:
		if (loanScreen == null)
		{
		    loanScreen=new LoanScreen(this);
		}
		break;
	    case STATE_MARKET0:
		if (market0Screen == null)
		{
		    market0Screen=new TradeView(this, 0);
		}
		break;
	    case STATE_MARKET1:
		if (market1Screen == null)
		{
		    market1Screen=new TradeView(this, 1);
		}
		break;
	    case STATE_MARKET2:
		if (market2Screen == null)
		{
		    market2Screen=new TradeView(this, 2);
		}
		break;
            case STATE_MAIN_MENU:
                playMusic(1,true);
                break;

           case STATE_RESULT:
                // Integer division maps endings 0 and 1 to track 2 and endings 2 and 3 to track 3.
                playMusic(2+ending/2,true);
                resultScreen=null;
		resultScreen=new EndingScreen(this, ending);
		                break;
	}
    }

    /**
     * Refreshes the sound label from soundEnabled on every paint so the toggle shows at once, then
     * draws the menu in mode 1, which adds only the ok button.
     */
    void drawMenu(Graphics g)
    {
       g.setClip(0, 0, width, height);

       if (!soundEnabled) soundLabel="\u58f0\u97f3\u3000\u5173";
       else soundLabel="\u58f0\u97f3\u3000\u5f00";

       mainMenuItems[3] = soundLabel;

       try{
        //Paint background
        g.drawImage(menuBackground,0,0,Graphics.TOP|Graphics.LEFT);

    drawButtonMenu(g, menuCursor, mainMenuItems, null, 1);


       }
       catch(Exception ex)
       {

       }


    }

    /**
     * Two-column menu: left labels from buttons, right-aligned values from rButtons, with both
     * soft keys.
     */
    public void drawOptionMenu(Graphics g, int index, String[] buttons, String[] rButtons)
    {
	drawButtonMenu(g, index, buttons, rButtons, 2);
    }


    //Draws a menu with the given cursor index
    public void drawSimpleMenu(Graphics g, int index, String[] buttons)
    {
	drawButtonMenu(g, index, buttons, null, 2);
    }

    /**
     * Centres a 120-pixel box sized for one more row than there are buttons. With a 13-pixel
     * lineHeight and five buttons the box is 78 tall, and row i starts at mtyc+i*13. drawMode 2
     * adds both soft keys, 1 only ok and 0 only cancel.
     */
    public void drawButtonMenu(Graphics g, int index, String[] buttons, String[] rButtons, int drawMode)
    {
	    g.setClip(0, 0, width, height);
	    final int mtch = lineHeight;
	    int mth = (buttons.length +1 ) * mtch;
	    int mtw = 120;
	    int mtx = (width - mtw)/2;
	    int mty = (height-mth)/2;
	    int mtyc = mty+mtch/2+1;

	    drawDialogBox(g, mtx, mty, mtw, mth);
	    g.setColor(COLOR_BLACK);

	    // Index -1 draws no selector and spreads the two columns wider, 52 pixels either side of
	    // centre instead of 32.
	    if (index != -1)
	    {
		//Draw selector image
		g.drawImage(selectorImage, width/2, mtyc-3+index*mtch, Graphics.TOP | Graphics.HCENTER);

		//Draw left button label

	    if (rButtons == null)
	    {
		for(int i = 0; i < buttons.length; i++)
		{
		    g.drawString(buttons[i], width/2, mtyc+i*mtch, Graphics.HCENTER | Graphics.TOP);
		}
	    }
		else
		{
		    for(int i = 0; i < buttons.length; i++)
		    {
			g.drawString(buttons[i], width/2 - 32, mtyc+i*mtch, Graphics.LEFT | Graphics.TOP);
		    }
		    for(int i = 0; i < rButtons.length; i++)
		    {
			g.drawString(rButtons[i], width/2 + 32, mtyc+i*mtch, Graphics.RIGHT | Graphics.TOP);
		    }
		}
	    }
	    else
	    {
		for(int i = 0; i < buttons.length; i++)
		{
		    g.drawString(buttons[i], width/2 - 52, mtyc+i*mtch, Graphics.LEFT | Graphics.TOP);
		}

		for(int i = 0; i < rButtons.length; i++)
		{
		    g.drawString(rButtons[i], width/2 + 52, mtyc+i*mtch, Graphics.RIGHT | Graphics.TOP);
		}
	    }

	    //Draw softkeys
	if (drawMode == 2)
	{
	    drawSoftKeys(g);
	}

	    if (drawMode == 1)
	    {
		drawOkButton(g);
	    }

	    if (drawMode == 0)
	    {
		drawCancelButton(g);
	    }
    }

    /**
     * Three nested fills give a 2-pixel dark ring and a 2-pixel mid ring around a light area, and
     * leave black and the small font set for the text that follows. The width and height
     * parameters hide the canvas fields of the same names.
     */
    public void drawDialogBox(Graphics g, int x, int y, int width, int height)
    {
	g.setColor(COLOR_BORDER_DARK);
	g.fillRect(x, y, width, height);
	g.setColor(COLOR_BORDER_MID);
	g.fillRect(x+2, y+2, width-4, height-4);
	g.setColor(COLOR_BORDER_LIGHT);
	g.fillRect(x+4, y+4, width-8, height-8);
	g.setColor(COLOR_BLACK);
	g.setFont(smallFont);
    }

    public void drawSoftKeys(Graphics g)
    {
	drawOkButton(g);
	drawCancelButton(g);
    }

    public void drawOkButton(Graphics g)
    {
	g.drawImage(okImage, 1, height-1, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void drawCancelButton(Graphics g)
    {
	g.drawImage(cancelImage, width-1, height-1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawHomeScreen(Graphics g)
    {
	g.drawImage(homeImage,0,21,Graphics.TOP|Graphics.LEFT);
	drawStatusBar(g);
    }

    /**
     * Key -1 moves up and -2 moves down, wrapping within 0 to numEntries-1; adding numEntries
     * before the modulo keeps the result non-negative. With five entries, up from 0 gives 4 and
     * down from 4 gives 0; other keys leave an in-range index unchanged.
     */
    public int wrapIndex(int key, int index, int numEntries)
    {
	if(key == -1) //Up is pressed
	{
	    index -= 1;
	    index += numEntries;
	}
	if(key == -2) //Down is pressed
	{
	    index +=1;
	}
       return index % numEntries;
    }

    /**
     * Mirror of wrapIndex with the directions swapped: -2 decreases the index and -1 increases it.
     */
    public int wrapIndexReverse(int key, int index, int numEntries)
    {
	if(key == -2) //Down is pressed
	{
	    index -= 1;
	    index += numEntries;
	}
	if(key == -1) //Up is pressed
	{
	    index +=1;
	}
       return index % numEntries;
    }

    /**
     * Called once per day. The deposit grows by 1% and debt by 10%, using integer division. For
     * example, a debt of 6000 becomes 6600, but a deposit below 100 never grows.
     */
    public void advanceDay()
    {
	GameState.day+=1;

	GameState.deposit+=GameState.deposit/100;
	GameState.debt+=GameState.debt/10;

	// The same threshold decides ending 0 at the end of the game. If a week boundary is
	// crossed below, the later setState(STATE_WEEK) replaces STATE_RESULT.
	if(GameState.debt-GameState.cash-GameState.deposit>=100000)
	{
	    ending=0;
	    setState(STATE_RESULT);
	}

	// Clamping comes after the ending check, so that check sees the unclamped values.
	GameState.clampStats();

	// A new week starts when the week derived from day passes the stored one. For example,
	// with week 1 and day 7, 7/7+1 = 2. week itself is updated only when drawWeekScreen
	// finishes.
	if(GameState.day/7+1 > week)
	{
	    // Snaps day to the first day of its week, e.g. 9 becomes 7.
	    GameState.day = (GameState.day/7) * 7;
	    // Cached screens are dropped so each one is rebuilt on its next setState.
	    resetScreens();
	    setState(STATE_WEEK);
	    return;
	}
    }

    // One generator for all draws, so calls within the same millisecond differ.
    static Random random = new Random();

      //Returns a random integer
    public static int randomInt(int max)
    {
       // The result lies in 0 to max-1 for non-negative draws; max 0 throws ArithmeticException
       // from the modulo.
       return Math.abs(random.nextInt())%max;
    }

    /**
     * Each item gets a random percentage p with min <= p < max. The first six multiply before
     * dividing so small amounts keep precision, e.g. 10*150/100 = 15 where 10/100*150 would be 0.
     * The larger ones divide first to keep the product inside int range, e.g. 4987600/100*150 =
     * 7481400. max must exceed min, since randomInt(0) divides by zero.
     */
    public void rollPrizes(int min, int max)
    {
      for(int i = 0; i < prizeValues.length; i++)
      {
        if (i <= 5)
        {
          prizeValues[i] = moneyLevels[i]*(randomInt(max-min)+min)/100;
        }
        else
        {
          prizeValues[i] = moneyLevels[i]/100*(randomInt(max-min)+min);
        }
      }

    }

    /**
     * Draws rn from 0 to 49 and acts only if min <= rn <= max; otherwise it returns -1 and changes
     * nothing. Cases 0 to 2 add stock, 3 to 12 lower health, 13 to 19 cut cash or deposit by a
     * percentage, and 22 to 43 scale one item in prizeValues, relying on values already rolled
     * there. Values 20, 21 and 44 to 49 have no case.
     */
    public int applyRandomEvent(int min, int max)
    {
      int rn = randomInt(50);

      if (rn < min || rn > max) {return -1;}

      switch(rn)
	{
	    case 0:
		GameState.stock[6]+=2;
		break;
	    case 1:
		GameState.stock[1]+=10;
		break;
	    case 2:
		GameState.stock[3]+=6;
		break;
	    case 3:
		GameState.health-= 3;
		break;
	    case 4:
		GameState.health-=20;
		break;
	    case 5:
		GameState.health-=3;
		break;
	    case 6:
		GameState.health-= 1;
		break;
	    case 7:
		GameState.health-= 1;
		break;
	    case 8:
		GameState.health-= 10;
		break;
	    case 9:
		GameState.health-= 3;
		break;
	    case 10:
		GameState.health-= 3;
		break;
	    case 11:
		GameState.health-= 1;
		break;
	    case 12:
		GameState.health-= 1;
		break;
	    case 13:
		// Percentage cuts multiply first, e.g. cash 1234 becomes 1234*9/10 = 1110.
		GameState.cash=GameState.cash*9/10;
		break;
	    case 14:
		GameState.cash=GameState.cash*9/10;
		break;
	    case 15:
		GameState.cash=GameState.cash*6/10;
		break;
	    case 16:
		GameState.cash=GameState.cash*8/10;
		break;
	    case 17:
		GameState.deposit=GameState.deposit*9/10;
		break;
	    case 18:
		GameState.deposit=GameState.deposit*8/10;
		break;
	    case 19:
		GameState.cash=GameState.cash*95/100;
		break;
	    case 22:
		prizeValues[0]*=4;
		break;
	    case 23:
		prizeValues[0]/=4;
		break;
	    case 24:
		prizeValues[1]*=4;
		break;
	    case 25:
		prizeValues[1]/=4;
		break;
	    case 26:
		prizeValues[2]*=8;
		break;
	    case 27:
		prizeValues[2]*=4;
		break;
	    case 28:
		prizeValues[3]*=4;
		break;
	    case 29:
		prizeValues[3]/=4;
		break;
	    case 30:
		prizeValues[4]*=8;
		break;
	    case 31:
		prizeValues[4]/=4;
		break;
	    case 32:
		prizeValues[5]*=8;
		break;
	    case 33:
		prizeValues[5]*=4;
		break;
	    case 34:
		prizeValues[6]*=8;
		break;
	    case 35:
		prizeValues[6]*=4;
		break;
	    case 36:
		prizeValues[7]*=8;
		break;
	    case 37:
		prizeValues[7]*=4;
		break;
	    case 38:
		prizeValues[8]*=8;
		break;
	    case 39:
		prizeValues[8]*=4;
		break;
	    case 40:
		prizeValues[9]*=8;
		break;
	    case 41:
		prizeValues[9]*=4;
		break;
	    case 42:
		prizeValues[10]*=8;
		break;
	    case 43:
		prizeValues[10]*=4;
		break;
	}

	// Clamps before the health and debt checks below, so those checks see in-range values.
	GameState.clampStats();

	// Only when rn is a multiple of 3. This check comes before the debt check, so 20 wins when
	// both would apply.
	if (GameState.health < 60 && (rn)%3==0)
	{
	    // Example: health 50 and rn 9 drop health to 47; 9 is a multiple of 3, so debt grows by
	    // 5000, health returns to 67 and the method returns 20.
	    GameState.debt += 5000;
	    GameState.health += 20;
	    GameState.clampStats();
	    return 20;
	}
	else if ((GameState.debt) >= 30000 && ((rn)%3==0))
	{
	    // Example: debt 40000, health 80 and rn 15 cut cash to 60%; health stays above 60, so this
	    // branch takes 20 health and returns 21.
	    GameState.health -= 20;
	    GameState.clampStats();
	    return 21;
	}

    // A directly drawn 20 or 21 changes nothing and reports -1; any other in-range rn, including
    // 44 to 49, is returned as it is.
    return (rn==20 || rn ==21) ? -1 : rn;
    }

    //Draws text which scrolls from bottom to top on screen
    //scrollOffset should initially be set to -1
    public int scrollOffset = -1;
    /**
     * Called once per paint, so the text climbs one pixel per frame; with scrolls 200 the offset
     * runs from 0 to 199 and then restarts at -1, bringing the list back to its starting position.
     */
    void drawScrollingText(Graphics g, String[] lines, int scrolls)
    {
	g.setColor(0x214ED0);
	g.fillRect(0, 0, width, height);
	g.setColor(0x6DCFF6);
        g.setFont(largeFont);
	scrollOffset++;
        if(scrollOffset == scrolls) scrollOffset = -1;

	    for (int i = 0; i < lines.length; i++)
	    {
		g.drawString(lines[i], 8, i * lineHeight-scrollOffset,
			     Graphics.LEFT | Graphics.TOP);
	    }

	// Repainting the bottom 20 pixels hides text that scrolls behind the cancel button.
	g.setColor(0x214ED0);
	g.fillRect(0, height-20, width, 20);

	drawCancelButton(g);
    }

    public void drawCounter(Graphics g, int value)
    {
	// The value is drawn centred in white, 2 pixels below the top of the input frame, using
	// whatever font is currently set.
	g.drawImage(inputImage, width/2, 80, Graphics.TOP | Graphics.HCENTER);
	g.setColor(0xFFFFFF);
	g.drawString(""+value, width/2, 82, Graphics.TOP | Graphics.HCENTER);
    }

    void drawLocationMenu(Graphics g)
    {
       g.setClip(0, 0, width, height);


        //Paint background
        g.drawImage(menuBackground,0,0,Graphics.TOP|Graphics.LEFT);

	g.setColor(0);
	g.setFont(largeFont);

      try{
           // Rows are lineHeight+1 apart from y 28, and the selector sits one pixel above the row
           // at menuCursor; with lineHeight 13, cursor 2 puts it at 55.
           int y = 28;
	g.drawImage(selectorImage, width/2,
		    y-1+menuCursor*(lineHeight+1), Graphics.TOP|Graphics.HCENTER);

                        for(int i = 0; i < locationNames.length; i++)
                        {
                           g.drawString(locationNames[i],width/2,y+i*(lineHeight+1),Graphics.TOP|Graphics.HCENTER);
                        }

       }
       catch(Exception ex)
       {

       }
    }

    /**
     * head selects the layout: -1 has no portrait and text at x 34, 0 puts the portrait on the
     * left with text at 54, and 1 or more puts it on the right with text at 12. headIcons holds
     * five frames, so a head above 4 throws. Lines wrap at 115 pixels, using the same scan as
     * drawWrappedText.
     */
    public void drawTextBubble(Graphics g, int head, String message)
    {
	int y = 150;
	int x = 54;

	if (head == -1) {x = 34; g.setColor(COLOR_BLUE);}
	if (head == 0) g.drawImage(headIcons[head], 6, 146, Graphics.LEFT | Graphics.TOP);
	if (head >= 1)
	{
	    x = 12;
	    g.drawImage(headIcons[head], 135, 146, Graphics.LEFT | Graphics.TOP);
	}
	g.setColor(COLOR_BLACK);
	g.setFont(smallFont);
	int lineCount = 0;
        int p0 = 0,p1 = 1;
        String temp = "";
        while (p1 <= message.length())
        {
            temp = message.substring(p0,p1);

            if (smallFont.stringWidth(temp) > 115)
            {
                temp = message.substring(p0,p1-1);
                p0 = p1-1;
                p1=p0;
                g.drawString((temp),x , y + lineCount * lineHeight,
			     Graphics.LEFT | Graphics.TOP);
                        lineCount ++;
            }
        p1++;
        }
    g.drawString((message.substring(p0,p1-1)),x , y + lineCount * lineHeight,
                        Graphics.LEFT | Graphics.TOP);
    }

    /**
     * With sound off it closes any player and marks no track. Otherwise a request for the current
     * track returns at once; a new request closes the old player, opens the MIDI resource for
     * tracks 0 to 3, and loops without end (loop count -1) when looping is true. busy blocks keys
     * while this runs.
     */
    public void playMusic(int track, boolean looping)
    {
	if (!soundEnabled)
	{
	    if (player != null)
	    {
		player.close();
		player = null;
	    }
	    currentTrack = -1;
	    return;
	}

	if (currentTrack == track) { return; }

	busy = true;
	if (player != null)
	{
	    player.close();
	    player = null;
	}
	try
	{
	    InputStream streamplay;
            String midiFilePath = "";
            switch(track)
	    {
		case -1:
		    busy = false;
		    return;
		case 0:
		    midiFilePath = "/res/menu.mid";
		    break;
		case 1:
		    midiFilePath = "/res/demo.mid";
		    break;
		case 2:
		    midiFilePath = "/res/badend.mid";
		    break;
		case 3:
		    midiFilePath = "/res/goodend.mid";
	    }
	    streamplay = getClass().getResourceAsStream(midiFilePath);

	    if(player!=null)
	    {
		player.close();
	    }

            player = Manager.createPlayer(streamplay, "audio/midi");

	    if(looping)
	    {
		player.setLoopCount(-1);
	    }
	    player.start();
	}
	catch ( Exception exception ) {}
        // Reached after success or a swallowed error alike, so currentTrack records the request
        // even when no player exists, and that is what ends the wait in keyPressed.
        busy = false;
        lastTrack = track;
        this.looping = looping;
	currentTrack = track;
    }

    /**
     * Stops the music while the canvas is hidden; showNotify restarts the same player.
     */
    protected void hideNotify()
    {
	try
	{
	    if (player != null)	{ player.stop(); }
	}
	catch(Exception ex)
	{
	}
    }

    protected void showNotify()
    {
	try
	{
	    if (player != null)	{ player.start(); }
	}
	catch(Exception ex)
	{
	}
    }

    /**
     * Drops every cached screen so setState builds fresh ones from the current state; resetGame
     * and each new week in advanceDay call it.
     */
    void resetScreens()
    {
	introScreen = null;
	agencyScreen = null;
	bankScreen = null;
	hospitalScreen = null;
	market0Screen = null;
	market1Screen = null;
	market2Screen = null;
	homeScreen = null;
	loanScreen = null;
	resultScreen = null;
	System.gc();
    }
}
