/*
 * Runs every menu of the game as a stack of integer screen ids. openScreen pushes an id, or
 * rewinds the stack to it if it is already there, and runs its init method. update() passes input
 * only to the top id through updateScreen each frame, while paint() redraws every stacked id from
 * bottom to top, so later screens are drawn over the ones they were opened from. Lists keep their
 * cursor state in small byte arrays (3 bytes for a simple cursor, 8 for a paged list) moved by
 * handleCursorInput and handlePagedInput, which report confirm, back or movement as negative
 * codes. All state is static and shared between screens; boolean flags such as choosingQuantity,
 * choosingTarget or messageVisible hold an update method in a modal step that returns early until
 * it is dismissed, and the shop, item and equipment screens read and change the BattleUnit tables
 * and the money of party[0].
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-game menus: title screen, pause tabs, shops, options and the battle command menus.
 */
public class GameMenu {
    /**
     * List array that a screen's init method points at (itemCursor or shopCursor). updateItems,
     * updateEquipmentItems, updateStore and updateBattleShop copy it back into their own cursor
     * field at the start of each update, so whatever array was last stored here becomes the list
     * those screens move.
     */
    public static byte[] activeList;
    private static final int popupPadding = 3 * TextStyle.charWidth;
    private static int[] rowOffsets = new int[5];
    private static int[] rowWidths = new int[5];
    private static final int[] rowHeights = new int[5];
    public static short[] cursorPoint = new short[2];
    public static short[] cursorOrigin = new short[2];
    /**
     * Set by showMessageAt together with messageText, messageX and messageY. Update methods that
     * see it true swallow input until any key is pressed, and the draw methods then call
     * drawMessage.
     */
    public static boolean messageVisible;
    private static String messageText;
    private static int messageX;
    private static int messageY;
    /**
     * Vertical offset of a long framed message. drawMessageAt lowers it by 3 each frame while the
     * wrapped text is taller than its box, and resets it to the box height once the text has
     * scrolled out above.
     */
    private static int messageScroll;
    /**
     * Id that the last push or pop left under or before currentScreen; it is -1 when a rewind
     * lands on the bottom entry. backToPrevious reopens it.
     */
    private static int previousScreen;
    private static int currentScreen;
    /**
     * Stack of open screen ids, with the bottom at index 0 and the top at stackTop; stackTop is -1
     * when no screen is open. It holds at most 15 ids, so pushing a sixteenth distinct id throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] screenStack = new int[15];
    private static int stackTop = -1;
    /**
     * Unit whose stats, skills and equipment the current screen shows and changes. It is set
     * through setHero or bindHero, and the status, equipment and skill pages re-read it from the
     * member cursor every frame.
     */
    private static BattleUnit hero;
    private static final String[] placeholderItems = {"xx", "yy"};
    private static byte[] placeholderCursor = new byte[3];
    /**
     * Seven title entries picked by mainMenuCursor. updateTitle acts on the cursor index, and
     * drawTitle shows only the entry under the cursor.
     */
    public static final String[] mainMenuItems;
    public static byte[] mainMenuCursor;
    /**
     * Set by title entry 5. The next updateTitle call switches the game to state 50 and clears the
     * flag before reading any input.
     */
    private static boolean exitRequested;
    public static Image coverImage;
    public static Image coverOverlay;
    public static int coverFrame;
    private static int coverTimer;
    private static int rowHeight;
    /**
     * Start offsets for scrolled text; initAbout reads index 4 (280) as the starting value of
     * helpScroll.
     */
    public static int[] scrollStarts;
    private static int helpScroll;
    /**
     * True while help was entered from the title. Help then draws without the tab row, and back
     * returns to the title instead of handing focus to the tabs. initTitle sets it and initStatus
     * clears it.
     */
    public static boolean fromTitle;
    /**
     * Six-tab cursor laid out as two rows of three. handleCursorInput moves it left and right with
     * wrap, and switches rows by adding or subtracting 3.
     */
    public static byte[] tabCursor;
    public static final String[] tabNames;
    public static Image leftArrow;
    public static Image rightArrow;
    /**
     * Set when back is pressed on the tab row. The tab pages then draw the closing transition, and
     * updateTabs leaves the menu on the fifth update after the flag was set.
     */
    public static boolean closing;
    public static int closeTimer;
    /**
     * Bounce offsets of the tab arrows. drawTabs moves the left one through 0..-3 and the right
     * one through 0..3, one pixel per draw.
     */
    public static int leftArrowOffset;
    public static int rightArrowOffset;
    /**
     * Horizontal cursor over party members, sized to GameCanvas.partySize. Its index selects the
     * member through GameCanvas.partyIds.
     */
    public static byte[] memberCursor;
    /**
     * Decides where input goes on the tab pages: true routes updates to updateTabs, false to the
     * page itself. Confirm on the tabs flips it, and so does back or confirm on most pages.
     */
    public static boolean tabFocused;
    /**
     * Counts draws of screen 102. While it is at most 6 and playStatsAnimation is set, the stats
     * animation is drawn instead of the page. The page init methods reset it.
     */
    public static int frameCounter;
    private static String[] slotTitles;
    /**
     * One 8-byte paged list per party member over the five equipment slots, so each member keeps
     * its own slot selection.
     */
    public static byte[][] slotCursors;
    /**
     * Paged list per member and slot over that slot's choices. Row 0 is the fixed unequip entry,
     * and each row from 1 on maps to the equipChoices entry at row - 1.
     */
    public static byte[][][] equipCursors;
    /**
     * Equipment table keys per member and slot, limited to items whose role fits the member.
     * refreshEquipment puts the items the member wears first.
     */
    public static Vector[][] equipChoices;
    /**
     * [member][slot][0] holds the name of the worn item, or a fixed label when the slot is empty.
     * It is laid out as a one-column text table for drawTextList.
     */
    public static String[][][] equippedNames;
    private static byte[] detailCursor;
    /**
     * [member][slot][row][0] names the rows of each choice list: a fixed first row, then one name
     * per equipChoices key.
     */
    private static String[][][][] equipChoiceNames;
    private static byte[] emptyCursor;
    /**
     * Aliases into slotCursors and equipCursors for the member and slot shown now; updateEquipment
     * re-points them every frame.
     */
    public static byte[] slotCursor;
    public static byte[] equipCursor;
    /**
     * Index of the shown party member, and of the selected equipment slot (0 to 4).
     */
    public static byte memberIndex;
    public static byte slotIndex;
    /**
     * Scroll offset for the description box of the item, equipment and shop screens. The draw
     * methods lower it each frame, and initScreen resets it to 0 on every screen change.
     */
    public static int descScroll;
    /**
     * Bounce offset of the up arrow in drawActorCard; it cycles 0 to 4.
     */
    public static int upArrowOffset;
    private static String[][] slotLabels;
    /**
     * Comparison arrow sheet loaded by initEquipment. drawEquipChoices shows one half of it at a
     * time through a clip.
     */
    public static Image compareArrows;
    public static boolean returnToEquip;
    private static int itemPage;
    /**
     * Modal flag on the equipment page after a failed equip. updateEquipment ignores everything
     * except confirm, which shows screen 35 and clears the flag.
     */
    public static boolean levelWarning;
    /**
     * True while the equipment page shows the choice list of the selected slot instead of the slot
     * list.
     */
    private static boolean choosingEquip;
    /**
     * Stat array of the equipment under the choice cursor; drawEquipChoices shows its entries 5,
     * 6, 9 and 10 when they are nonzero. Each preview replaces it through Item.getStats, and back
     * zeroes it.
     */
    public static short[] bonusValues;
    /**
     * One mark per compared stat, for entries 5, 6, 9 and 10 of bonusValues in that order. 0 draws
     * nothing, 1 shows the right half of compareArrows and 2 shows the left half.
     */
    public static int[] bonusArrows;
    public static byte[] itemCursor;
    /**
     * Inventory keys in display order, rebuilt by refreshItems or refreshEquipmentItems. itemNames
     * and the icons in drawIconList are indexed in step with it.
     */
    public static Vector itemKeys;
    /**
     * One-column name table parallel to itemKeys, which is the form drawIconList reads.
     */
    public static String[][] itemNames;
    /**
     * True while the target popup (the party members plus the sell entry) is open on an item page.
     */
    public static boolean choosingTarget;
    public static boolean statsDirty;
    public static byte[] targetCursor;
    /**
     * Popup labels: one per party member, then the sell entry as the last element. openTargetPopup
     * rebuilds it, so its length is partySize + 1.
     */
    public static String[] targetNames;
    /**
     * Popup geometry from openTargetPopup. Rows 0..n-1 are the text rows and the last row is the
     * surrounding frame, each stored as {-1, x, y, width, height}, which is the layout
     * drawWrappedInRect reads.
     */
    private static int[][] targetRects;
    /**
     * Modal flag on the item pages after a failed equip. As with levelWarning, only confirm is
     * read until it clears.
     */
    public static boolean levelTooLow;
    public static boolean equipChanged;
    public static boolean returnToItems;
    public static boolean itemsOpened;
    public static int itemScroll;
    /**
     * Which inventory page is shown: 0 for screen 103 and 1 for screen 114 on the item pages. The
     * wardrobe screen also uses 2.
     */
    public static byte itemTab;
    public static int itemRowHeight;
    /**
     * 3-byte vertical cursors, one per member, each sized to the number of that member's skills
     * with a positive count.
     */
    public static byte[][] skillCursors;
    /**
     * Per member, the skill slot indexes (as strings) whose count is positive, in slot order.
     */
    public static Vector[] skillKeys;
    public static byte[] skillCursor;
    public static int skillTimer;
    public static int skillFrame;
    public static int skillOffset;
    public static int skillScroll;
    private static int skillDelay;
    public static int skillDescScroll;
    public static byte[] questCursor;
    /**
     * Quest rows for questCursor. [0] is "n title", where n is the position in
     * BattleUnit.questIds; [1] is the detail and [2] a status suffix.
     */
    public static String[][] questEntries;
    public static int questScroll;
    private static byte[] questPageCursor;
    /**
     * Set when an item page jumps to GameCanvas.showScreen(24). On back, updateItemShop then
     * returns to screen 103.
     */
    public static boolean shopFromItems;
    /**
     * Purchase notice of the item shop and the wardrobe. It closes on confirm or after a dozen
     * updates.
     */
    public static boolean purchaseDone;
    /**
     * Number of updates the current purchase or equip notice has been shown; it is reset when the
     * notice closes.
     */
    public static int noticeTimer;
    public static byte[] shopPageCursor;
    public static int shopRows;
    /**
     * Modal step after an equipment purchase that asks whether to put the item on. Confirm hands
     * the item to the member that findWearer picks.
     */
    public static boolean askEquip;
    public static boolean boughtNotice;
    public static boolean equippedNotice;
    public static boolean heroineAbsent;
    public static boolean alreadyWorn;
    /**
     * Confirmation step of the equipment shop. Confirm buys quantity copies of the selected item,
     * and back reopens the shop.
     */
    public static boolean confirmPurchase;
    public static boolean shopFromEquip;
    public static int shopScroll;
    private static int shopRowHeight;
    public static Platform platform;
    /**
     * Rows built from shopItems: [0] "id name", [1] " price", [2] " info". drawTextList drops the
     * id before the first space.
     */
    public static String[][] shopEntries;
    /**
     * Paged list shared by every shop screen, with five rows per page and label and value columns.
     */
    public static byte[] shopCursor;
    public static boolean notEnoughMoney;
    public static boolean equipPurchaseFailed;
    public static boolean purchaseSucceeded;
    public static int storeScroll;
    public static byte[] optionsCursor;
    /**
     * Nine option rows. updateOptions acts on the selected index, so the order here is the order
     * of its switch cases.
     */
    public static String[][] optionsItems;
    /**
     * Set by option 7 and consumed later in the same updateOptions call, which then switches to
     * game state 2.
     */
    private static boolean saving;
    /**
     * Set when an options entry opens another screen. The equipment shop's back handler then
     * returns to the options screens.
     */
    private static boolean openedFromOptions;
    public static boolean optionsOpen;
    public static boolean maxLevelNotice;
    /**
     * Closing state of the options screen. Back sets it; the closing transition is then drawn, and
     * once leaveTimer passes 5 the code shows screen 26, sets game state 4 and pops the options.
     */
    public static boolean leavingOptions;
    public static int leaveTimer;
    public static boolean guessGameStarted;
    public static boolean flipGameStarted;
    public static int selectedOption;
    private static int optionRowHeight;
    public static int optionScroll;
    /**
     * Command picked by the battle menus, or null while none is chosen. It holds a BattleScene
     * action array, {1, template id, attribute 3, 4, 5, slot} for a skill, or {2, id, attribute 2,
     * 4, 5, 0} for an item.
     */
    public static int[] battleCommand;
    private static final String[] battleCommandNames;
    /**
     * Cursor over the five battle commands. It is horizontal, and keys 4098 and 65 jump two
     * entries at a time.
     */
    public static byte[] battleCursor;
    public static boolean shopFromBattle;
    public static boolean itemsFromTabs;
    /**
     * Battle skill rows: [0] "slot name", [1] " attribute 9", [2] " info".
     */
    public static String[][] skillEntries;
    public static byte[] battleSkillCursor;
    public static int selectedSkill;
    /**
     * Battle item rows: [0] "key name", [1] " count", [2] " info". Only items in slots 0 and 2
     * appear.
     */
    public static String[][] battleItemEntries;
    public static byte[] battleItemCursor;
    private static byte[] priceCursor;
    /**
     * Stock of the shop being shown, in the same order as shopEntries, so one shopCursor index
     * addresses both.
     */
    public static Item[] shopItems;
    /**
     * Stock item being bought; the quantity dialog and the purchase code read it.
     */
    public static Item selectedItem;
    /**
     * Quantity dialog of the shop screens. quantity stays within 0 to 99 and changes by one per
     * frame while its key is pressed or held.
     */
    public static boolean choosingQuantity;
    public static int quantity;
    /**
     * Notice of updateStore; any confirm or back dismisses it.
     */
    private static boolean purchaseNotice;
    private static final short[] originPoint;
    public static short[] targetPoint;
    public static Image upArrow;
    public static Image downArrow;
    public static boolean playStatsAnimation;
    /**
     * Paged list of the wardrobe screen, three rows per page, recreated by initWardrobe.
     */
    private static byte[] wardrobeCursor;
    public static boolean battlePurchaseDone;
    public static boolean battleNoMoney;
    /**
     * Set when a battle shop purchase finishes. On back, updateItemShop then shows
     * GameCanvas.showScreen(26), pops one more screen and opens battle menu 120.
     */
    public static boolean returnToBattleMenu;

    static {
        // Simple cursors get their count and orientation here. Lists whose count is known only at
        // run time start with count 0 and are resized when their screen opens.
        initCursor(placeholderCursor, placeholderItems.length, 0);
        mainMenuItems = new String[]{"\u6e38\u620f\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "", "\u6e38\u620f\u5173\u4e8e",
                "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u9000\u51fa", ""};
        mainMenuCursor = new byte[3];
        // Seven entries, horizontal: left and right step through them with wrap.
        initCursor(mainMenuCursor, mainMenuItems.length, 0);
        rowHeight = 26;
        scrollStarts = new int[]{-1, 20, 20, 200, 280};
        helpScroll = 0;
        fromTitle = false;
        tabNames = new String[]{"\u5c5e\u6027", "\u88c5\u5907", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1",
                "\u5e2e\u52a9"};
        tabCursor = new byte[3];
        // Six tabs, horizontal.
        initCursor(tabCursor, tabNames.length, 0);
        leftArrow = null;
        rightArrow = null;
        closing = false;
        closeTimer = 0;
        leftArrowOffset = 0;
        rightArrowOffset = 0;
        memberCursor = new byte[3];
        tabFocused = true;
        frameCounter = 0;
        slotTitles = GameData.slotNames;
        detailCursor = new byte[8];
        // Five entries at three per page: 2 pages, with 3 rows on the first and 2 on the last.
        initPagedList(detailCursor, 5, 3, (byte) -1, (byte) 2);
        emptyCursor = new byte[8];
        initPagedList(emptyCursor, 0, 3, (byte) -1, (byte) 2);
        slotLabels = new String[][]{{"\u6b66\u5668:"}, {"\u8eab\u4f53:"}, {"\u8db3\u90e8:"}, {"\u5934\u90e8:"},
                {"\u9970\u54c1:"}};
        compareArrows = null;
        bonusArrows = new int[]{0, 0, 0, 0};
        targetNames = new String[]{"\u67d0\u4e3b\u89d2\u4f7f\u7528", "\u5356\u6389"};
        itemCursor = new byte[8];
        // Inventory grid with three rows per page and a single column, so handlePagedInput takes
        // its non-grid path.
        initGridList(itemCursor, 0, 3, (byte) -1, (byte) 1, 1);
        targetCursor = new byte[3];
        // Vertical cursor with count 0; openTargetPopup sets the real count before the popup is
        // used.
        initCursor(targetCursor, 0, 1);
        itemsOpened = false;
        itemScroll = 0;
        itemRowHeight = 23;
        skillTimer = 0;
        skillFrame = 0;
        skillOffset = 0;
        skillScroll = 0;
        skillDelay = 0;
        skillDescScroll = 0;
        questEntries = new String[][]{{""}, {""}, {""}, {""}, {""}};
        questCursor = new byte[8];
        // The quest list starts empty and is resized by initQuests.
        initPagedList(questCursor, 0, 3, (byte) -1, (byte) 2);
        questScroll = 0;
        questPageCursor = new byte[8];
        initPagedList(questPageCursor, 0, 5, (byte) -1, (byte) 2);
        shopRows = 11;
        shopPageCursor = new byte[8];
        initPagedList(shopPageCursor, 0, 5, (byte) -1, (byte) 2);
        shopRowHeight = 24;
        shopCursor = new byte[8];
        initPagedList(shopCursor, 0, 5, (byte) -1, (byte) 2);
        storeScroll = 0;
        optionsItems = new String[][]{{"\u731c\u5927\u5c0f"}, {"\u7ffb\u724c\u6e38\u620f"}, {"\u5c0f\u5b9d\u98de\u884c"},
                {"\u7687\u57ce\u6b66\u5e93"}, {"\u592a\u533b\u9662"}, {"\u901a\u5b9d\u94b1\u5e84"},
                {"\u6e38\u620f\u97f3\u4e50"}, {"\u9000\u51fa\u6e38\u620f"}, {""}};
        optionsCursor = new byte[8];
        // Nine options at nine per page: one page, whose row count is kept at 9 because the count
        // divides evenly.
        initPagedList(optionsCursor, optionsItems.length, 9, (byte) -1, (byte) 1);
        leavingOptions = false;
        leaveTimer = 0;
        guessGameStarted = false;
        flipGameStarted = false;
        selectedOption = 0;
        optionRowHeight = 23;
        optionScroll = 0;
        battleCommandNames = new String[]{"\u653b", "\u836f", "\u5546", "\u6280", "\u5927\u62db"};
        battleCursor = new byte[3];
        // Five commands, horizontal.
        initCursor(battleCursor, battleCommandNames.length, 0);
        battleSkillCursor = new byte[8];
        // Battle skill and item lists hold four cells per page in two columns, so handlePagedInput
        // moves them as a 2x2 grid.
        initGridList(battleSkillCursor, 0, 4, (byte) -1, (byte) 2, 2);
        selectedSkill = 0;
        battleItemCursor = new byte[8];
        initGridList(battleItemCursor, 0, 4, (byte) -1, (byte) 2, 2);
        priceCursor = new byte[8];
        initPagedList(priceCursor, 0, 4, (byte) -1, (byte) 2);
        originPoint = new short[2];
        targetPoint = new short[2];
        upArrow = null;
        downArrow = null;
        playStatsAnimation = false;
    }

    /**
     * Same as initPagedList, then stores the grid column count. A value above 1 switches
     * handlePagedInput to grid movement.
     */
    private static void initGridList(byte[] list, int count, int pageSize, byte flags, byte textColumns, int columns) {
        initPagedList(list, count, pageSize, flags, textColumns);
        list[7] = (byte) columns;
    }

    /**
     * Paged list state: [0] row on the page, [1] page, [2] page count, [3] rows per page,
     * [4] rows on the last page, [5] flags, [6] text columns, [7] grid columns.
     */
    public static void initPagedList(byte[] list, int count, int pageSize, byte flags, byte textColumns) {
        // The cursor goes to the first row of the first page.
        list[0] = 0;
        list[1] = 0;
        // The page count rounds up: 7 entries at 3 per page give 2 + 1 = 3 pages. 0 entries give 0
        // pages, which every list reader treats as an empty list.
        byte pages = (byte) (count / pageSize);
        if (count % pageSize != 0) {
            pages++;
        }
        list[2] = pages;
        list[3] = (byte) pageSize;
        byte lastPageRows = (byte) (count % pageSize);
        // A full last page keeps pageSize rows instead of 0. 6 entries at 3 per page leave 3 rows
        // on page 2, while 7 entries leave 1 row on page 3.
        if (count != 0 && count % pageSize == 0) {
            lastPageRows = list[3];
        }
        list[4] = lastPageRows;
        list[5] = flags;
        list[6] = textColumns;
        // The column count resets to 1; initGridList sets it afterwards for grids.
        list[7] = 1;
    }

    /**
     * Changes the entry count of a list and keeps the cursor on a valid entry near its old
     * position. Page size, flags and columns stay as they are. Example with 3 per page, going from
     * 7 entries to 6 with the cursor on entry 6 (page 2, row 0): the cursor first steps back to
     * row 2 of page 2, then the page count drops to 2 and the page to 1, which leaves it on entry
     * 5, the new last entry.
     */
    private static void resizePagedList(byte[] list, int count) {
        // An empty list gets zero pages, zero last-page rows and the cursor at 0. The page size is
        // kept for a later resize.
        if (count == 0) {
            list[0] = 0;
            list[1] = 0;
            list[2] = 0;
            list[4] = 0;
            return;
        }
        byte oldPages = list[2];
        // When the cursor sits on the last entry of the last page and the list shrinks, it moves
        // back one row, or to the last row of the page size if it was on row 0.
        if (list[1] == list[2] - 1 && count < (list[2] - 1) * list[3] + list[4] && list[0] == list[4] - 1) {
            list[0] = --list[0] < 0 ? (byte) (list[3] - 1) : list[0];
        }
        byte pages = (byte) (count / list[3]);
        if (count % list[3] != 0) {
            pages++;
        }
        list[2] = pages;
        // If pages were lost, step back one page, but not below page 0.
        if (pages < oldPages && count < (oldPages - 1) * list[3] + list[4]) {
            list[1] = --list[1] < 0 ? 0 : list[1];
        }
        byte lastPageRows = (byte) (count % list[3]);
        if (count % list[3] == 0) {
            lastPageRows = list[3];
        }
        list[4] = lastPageRows;
        // Anything the steps above leave past the new end restarts the list at entry 0.
        if (selectedIndex(list) >= (list[2] - 1) * list[3] + list[4]) {
            initPagedList(list, count, list[3], list[5], list[6]);
        }
    }

    /**
     * Absolute index of a list's cursor, using the page size the caller passes. With list[3] it
     * equals selectedIndex, but without the byte cast.
     */
    public static int gridIndex(byte[] list, int pageSize) {
        return list[0] + list[1] * pageSize;
    }

    /** Moves the cursor of a paged list; returns -1 on confirm, -2 on back. */
    public static int handlePagedInput(byte[] list) {
        int result = 0;
        // Grid lists (more than one column) read one direction per frame and return 0 at once, so
        // a confirm or back pressed in the same frame is not reported.
        if (list[7] > 1) {
            if (Input.isPressed(8)) {
                if (list[2] <= 0) {
                    return 0;
                }
                // Right keeps the row: with 2 columns, cell 1 goes to cell 0 of the same row. Only
                // when the cell it lands on is past the visible count, as on a short last page,
                // does the cursor go to cell 0 of the next page, and from the last page back to
                // the first.
                int row = list[0] / list[7];
                list[0]++;
                int column = list[0] % list[7];
                list[0] = (byte) (row * list[7] + column);
                if (list[0] > visibleCount(list) - 1) {
                    list[0] = 0;
                    list[1]++;
                    if (list[1] > list[2] - 1) {
                        list[1] = 0;
                    }
                }
                return 0;
            }
            if (Input.isPressed(4)) {
                if (list[2] <= 0) {
                    return 0;
                }
                // Left steps back one cell and stops at list[3] % columns at the start. With 4 per
                // page and 2 columns that is cell 0, so left does not wrap.
                int wrapColumn = list[3] % list[7];
                list[0]--;
                if (list[0] < 0) {
                    list[0] = (byte) wrapColumn;
                }
                return 0;
            }
            if (Input.isPressed(2)) {
                if (list[2] <= 0) {
                    return 0;
                }
                // Down adds a row and keeps the column. A cell past the visible count moves to
                // cell 0 of the next page, and from the last page to the first.
                int column = list[0] % list[7];
                list[0] += list[7];
                list[0] = (byte) (list[0] / list[7] * list[7] + column);
                if (list[0] > visibleCount(list) - 1) {
                    list[0] = 0;
                    list[1]++;
                    if (list[1] > list[2] - 1) {
                        list[1] = 0;
                    }
                }
                return 0;
            }
            if (Input.isPressed(1)) {
                // Up first steps back one cell per column through moveUp, then drops a row from
                // that position. The row is clamped at 0 because Java division truncates toward
                // zero. With 2 columns, 4 cells on one page and no null options label, up from
                // cell 3 ends on cell 1 and from cell 2 on cell 0.
                for (int step = 0; step < list[7]; step++) {
                    moveUp(list);
                }
                if (list[2] <= 0) {
                    return 0;
                }
                int column = list[0] % list[7];
                list[0] -= list[7];
                int row = list[0] / list[7];
                if (row < 0) {
                    row = 0;
                }
                list[0] = (byte) (row * list[7] + column);
                if (list[0] < 0) {
                    list[1]--;
                    if (list[1] < 0) {
                        list[1] = (byte) (list[2] - 1);
                        list[0] = (byte) (list[4] - 1);
                    } else {
                        list[0] = (byte) (list[3] - 1);
                    }
                }
                return 0;
            }
        } else if (Input.isPressed(2)) {
            result = moveDown(list);
        } else if (Input.isPressed(1)) {
            result = moveUp(list);
        }
        // Confirm is tested before back, so pressing both yields -1.
        if (Input.isPressed(327680)) {
            return -1;
        }
        if (Input.isPressed(131072)) {
            return -2;
        }
        return result;
    }

    /**
     * Steps the cursor back one entry. It crosses to the last row of the previous page, and from
     * the first page to the last entry of the last page. A list with no pages is left unchanged.
     */
    private static int moveUp(byte[] list) {
        if (list[2] <= 0) {
            return 0;
        }
        list[0]--;
        if (list[0] < 0) {
            list[1]--;
            if (list[1] < 0) {
                list[1] = (byte) (list[2] - 1);
                list[0] = (byte) (list[4] - 1);
            } else {
                list[0] = (byte) (list[3] - 1);
            }
        }
        // Extra step tied to the options list. For each options label that is null while the
        // options cursor sits on the last option, the list given here moves back a page: to its
        // last row, or on wrap to the second-to-last row of the last page.
        for (int i = 0; i < optionsItems.length; i++) {
            if (optionsItems[i][0] == null && gridIndex(optionsCursor, optionsCursor[3]) == optionsItems.length - 1) {
                list[1]--;
                if (list[1] < 0) {
                    list[1] = (byte) (list[2] - 1);
                    list[0] = (byte) (list[4] - 2);
                } else {
                    list[0] = (byte) (list[3] - 1);
                }
            }
        }
        return 0;
    }

    /**
     * Steps forward one entry. Past the last visible row it moves to row 0 of the next page, and
     * from the last page back to the first. A list with no pages is left unchanged.
     */
    private static int moveDown(byte[] list) {
        if (list[2] <= 0) {
            return 0;
        }
        list[0]++;
        if (list[0] > visibleCount(list) - 1) {
            list[0] = 0;
            list[1]++;
            if (list[1] > list[2] - 1) {
                list[1] = 0;
            }
        }
        // For each options label that is null while the options cursor sits on the last option,
        // the list given here steps forward one more entry, with the same wrapping.
        for (int i = 0; i < optionsItems.length; i++) {
            if (optionsItems[i][0] == null && gridIndex(optionsCursor, optionsCursor[3]) == optionsItems.length - 1) {
                list[0]++;
                if (list[0] > visibleCount(list) - 1) {
                    list[0] = 0;
                    list[1]++;
                    if (list[1] > list[2] - 1) {
                        list[1] = 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Rows on the current page: the last page holds list[4] rows and every other page holds
     * list[3].
     */
    public static byte visibleCount(byte[] list) {
        return list[1] == list[2] - 1 ? list[4] : list[3];
    }

    /**
     * Absolute entry index of the cursor. The byte result is correct only for indexes up to 127.
     */
    public static byte selectedIndex(byte[] list) {
        return (byte) (list[1] * list[3] + list[0]);
    }

    /**
     * Index of the first entry on the current page.
     */
    public static byte pageStart(byte[] list) {
        return (byte) (list[1] * list[3]);
    }

    /** Simple cursor state: [0] index, [1] count, [2] orientation (0 horizontal, 1 vertical). */
    private static void initCursor(byte[] cursor, int count, int orientation) {
        cursor[0] = 0;
        cursor[1] = (byte) count;
        cursor[2] = (byte) orientation;
    }

    /**
     * Moves a simple cursor and reports what happened: -3 for a step back (left or up), -4 for a
     * step forward, -5 or -6 for an up or down row change on the tab cursor, -1 for confirm and -2
     * for back. Later checks overwrite earlier codes, so confirm wins over any movement in the
     * same frame. Steps wrap: with 7 entries, back from 0 goes to 6.
     */
    private static int handleCursorInput(byte[] cursor) {
        int result = 0;
        if (cursor[1] > 0) {
            if (cursor[2] == 0 && Input.isPressed(4) || cursor[2] == 1 && Input.isPressed(1)) {
                // In start mode 2 without Platform.extraEnabled, the title cursor skips entry 2.
                // Moving back from 3 first sets it to 2, so the step lands on 1. This check
                // changes mainMenuCursor whichever cursor is being moved.
                if (GameCanvas.startMode == 2 && mainMenuCursor[0] == 3 && !Platform.extraEnabled) {
                    mainMenuCursor[0] = 2;
                }
                cursor[0] = --cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
                // On the title cursor, a step that lands on the last entry while some entry is
                // null takes one more step past it, once per null entry.
                if (cursor == mainMenuCursor) {
                    for (int i = 0; i < mainMenuItems.length; i++) {
                        if (mainMenuItems[i] == null && cursor[0] == mainMenuItems.length - 1) {
                            cursor[0] = --cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
                        }
                    }
                }
                result = -3;
            }
            if (cursor[2] == 0 && Input.isPressed(8) || cursor[2] == 1 && Input.isPressed(2)) {
                // Forward counterpart: from entry 1 the title cursor is first set to 2, so the
                // step lands on 3.
                if (GameCanvas.startMode == 2 && mainMenuCursor[0] == 1 && !Platform.extraEnabled) {
                    mainMenuCursor[0] = 2;
                }
                cursor[0] = ++cursor[0] > cursor[1] - 1 ? 0 : cursor[0];
                if (cursor == mainMenuCursor) {
                    for (int i = 0; i < mainMenuItems.length; i++) {
                        if (mainMenuItems[i] == null && cursor[0] == mainMenuItems.length - 1) {
                            cursor[0] = ++cursor[0] > cursor[1] - 1 ? 0 : cursor[0];
                        }
                    }
                }
                result = -4;
            }
            // The tab cursor is a 2x3 grid. Up or down moves indexes 0-2 to 3-5 and back, so both
            // keys switch the row.
            if (cursor == tabCursor) {
                if (cursor[2] == 0 && Input.isPressed(1)) {
                    if (cursor[0] != 0 && cursor[0] != 1 && cursor[0] != 2) {
                        cursor[0] -= 3;
                    } else {
                        cursor[0] += 3;
                    }
                    result = -5;
                }
                if (cursor[2] == 0 && Input.isPressed(2)) {
                    if (cursor[0] != 0 && cursor[0] != 1 && cursor[0] != 2) {
                        cursor[0] -= 3;
                    } else {
                        cursor[0] += 3;
                    }
                    result = -6;
                }
            }
        }
        if (Input.isPressed(327680)) {
            result = -1;
        } else if (Input.isPressed(131072)) {
            result = -2;
        }
        return result;
    }

    /**
     * Point of a rectangle {x, y, width, height} that matches a MIDP Graphics anchor. Bits 1, 4
     * and 8 select centre, left or right; bits 2, 16, 32 and 64 select vertical centre, top,
     * bottom or baseline. Other anchor values return (0, 0).
     */
    private static int[] anchorPoint(short[] rect, int anchor) {
        int[] point = new int[2];
        switch (anchor) {
            case 3:
                point[0] = rect[0] + (rect[2] >> 1);
                point[1] = rect[1] + (rect[3] >> 1);
                break;
            case 6:
                point[0] = rect[0];
                point[1] = rect[1] + (rect[3] >> 1);
                break;
            case 10:
                point[0] = rect[0] + rect[2];
                point[1] = rect[1] + (rect[3] >> 1);
                break;
            case 17:
                point[0] = rect[0] + (rect[2] >> 1);
                point[1] = rect[1];
                break;
            case 20:
                point[0] = rect[0];
                point[1] = rect[1];
                break;
            case 24:
                point[0] = rect[0] + rect[2];
                point[1] = rect[1];
                break;
            case 33:
                point[0] = rect[0] + (rect[2] >> 1);
                point[1] = rect[1] + rect[3];
                break;
            case 36:
                point[0] = rect[0];
                point[1] = rect[1] + rect[3];
                break;
            case 40:
                point[0] = rect[0] + rect[2];
                point[1] = rect[1] + rect[3];
                break;
            case 65:
                point[0] = rect[0] + (rect[2] >> 1);
                // Baseline anchor: the point is the rectangle centre moved down by
                // TextStyle.baselineOffset, so a line drawn on that baseline sits in the middle of
                // the box.
                point[1] = rect[1] + (rect[3] >> 1) + TextStyle.baselineOffset;
                break;
            default:
                break;
        }
        return point;
    }

    public static void drawAnchored(Graphics graphics, String text, short[] rect, int anchor) {
        if (text != null) {
            int[] point = anchorPoint(rect, anchor);
            // The same anchor goes to drawString, which in MIDP rejects the vertical-centre
            // anchors 3, 6 and 10. Those values suit only point lookups such as icon centres.
            graphics.drawString(text, point[0], point[1], anchor);
        }
    }

    /** Draws text wrapped to the given width; '&' forces a line break. Returns the height used. */
    public static int drawWrapped(Graphics graphics, String text, int offsetY, int x, int y, int width, int height,
            int anchor) {
        // Lays the text out line by line by summing character widths. A line ends at '&', just
        // before the character that makes the sum pass the width, or at the end of the text.
        // Example with 12-pixel glyphs and width 30: the third character brings the sum to 36, so
        // the first two form a line and the third starts the next. Each line is drawn offsetY
        // pixels below its slot, and the return value ignores offsetY, so callers can compare it
        // with the box height to decide on scrolling.
        char lineBreak = '&';
        String line = null;
        int lineWidth = 0;
        int drawX = x;
        int drawY = y;
        int bottom = 0;
        int spacing = 1;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            lineWidth += graphics.getFont().charWidth(text.charAt(i));
            // The '&' itself is not drawn; the next line starts after it.
            if (text.charAt(i) == lineBreak) {
                line = text.substring(start, i);
                start = i + 1;
                lineWidth = 0;
            } else if (lineWidth > width) {
                // Back up one so that the loop's increment retries the overflowing character as
                // the first of the next line.
                i--;
                line = text.substring(start, i + 1);
                lineWidth = 0;
                start = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(start, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                // Clips to the box so scrolled lines outside it are hidden, and restores a full
                // 240x320 clip after each line.
                graphics.setClip(x, y, width, height);
                // Only anchors 17 (centred on the box) and 20 (left edge) draw; other anchors
                // still advance the line position.
                switch (anchor) {
                    case 17:
                        drawX = x + width / 2;
                        graphics.drawString(line, drawX, drawY + offsetY, anchor);
                        break;
                    case 20:
                        graphics.drawString(line, drawX, drawY + offsetY, anchor);
                        break;
                    default:
                        break;
                }
                // Lines are one font height plus 1 pixel apart.
                drawY += graphics.getFont().getHeight() + spacing;
                bottom = drawY;
                line = null;
                graphics.setClip(0, 0, 240, 320);
            }
        }
        return bottom - y;
    }

    /**
     * Reads a five-element rectangle {-1, x, y, width, height}, the layout openTargetPopup builds;
     * element 0 is skipped.
     */
    public static int drawWrappedInRect(Graphics graphics, String text, int offsetY, int[] rect, int anchor) {
        return drawWrapped(graphics, text, offsetY, rect[1], rect[2], rect[3], rect[4], anchor);
    }

    public static final void showMessage(String text) {
        // (120, 160) is the centre of the 240x320 screen and selects the framed message box in
        // drawMessageAt.
        showMessageAt(text, 120, 160);
    }

    public static final void showMessageAt(String text, int x, int y) {
        // Only stores the message for drawMessage; nothing is drawn here.
        messageText = text;
        messageVisible = true;
        messageX = x;
        messageY = y;
    }

    public static final void drawMessage(Graphics graphics) {
        drawMessageAt(graphics, messageText, messageX, messageY);
    }

    public static final void drawNotice(Graphics graphics, String text) {
        // Sets soft key mode 103 on every draw, so the soft keys follow the notice while it is
        // shown.
        GameCanvas.softKeyMode = 103;
        drawMessageAt(graphics, text, 120, 160);
    }

    public static final void drawMessageAt(Graphics graphics, String text, int x, int y) {
        // At the screen centre the message gets the layout-19 frame. At any other point it gets
        // only a centred line on its baseline.
        if (x == 120 && y == 160) {
            short[] rect = Layout.getRect((short) 19, (short) 2);
            Layout.drawFrame(graphics, 19, 1, -1, -1, -1, null, 0, 0);
            graphics.setColor(0);
            // Text narrower than the box is drawn as one centred line; wider text is wrapped and
            // scrolled.
            if (TextStyle.font.stringWidth(text) < rect[2]) {
                graphics.drawString(text, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1) + TextStyle.baselineOffset,
                        65);
            } else {
                int used = drawWrapped(graphics, text, messageScroll, rect[0], rect[1], rect[2], rect[3], 17);
                // Scrolls 3 pixels per frame while the wrapped text is taller than the box. Once
                // the text has moved out above, it restarts at the bottom edge.
                if (used > rect[3]) {
                    messageScroll -= 3;
                }
                if (-messageScroll > used) {
                    messageScroll = rect[3];
                }
            }
        } else {
            graphics.drawString(text, x, y + TextStyle.baselineOffset, 65);
        }
    }

    /**
     * Entry count of a paged list: full pages before the last one, plus the last page's rows.
     * Example: 3 pages of 5 with 2 rows on the last give 12.
     */
    private static int totalCount(byte[] list) {
        return (list[2] - 1) * list[3] + list[4];
    }

    public static final void drawTextList(Graphics graphics, byte[] list, String[][] texts, short[][] rects,
            short[] background, int color, int highlight, int border) {
        // Draws one page of a text list. Each row shows the label after the first space of column
        // 0, and with 2 or 3 text columns also column 1, right-aligned. The cursor row is outlined
        // and the other rows are plain white. An empty list draws nothing.
        if (list[2] <= 0) {
            return;
        }
        byte page = list[1];
        byte pageSize = list[3];
        String label = null;
        String value = null;
        // When the last options label is null, the options list is switched to 8 rows per page.
        // This runs whichever list is being drawn.
        if (optionsItems[optionsItems.length - 1][0] == null) {
            optionsCursor[3] = 8;
        }
        for (int row = 0; row < list[3]; row++) {
            short[] rect = rects[row];
            int index = pageSize * page + row;
            // Stops at the end of the data, so a short last page draws only its own rows.
            if (index >= totalCount(list)) {
                break;
            }
            if (list[6] == 1) {
                // A label without a space keeps its whole text, because indexOf gives -1 and the
                // substring then starts at 0.
                String first = texts[index][0];
                label = first.substring(first.indexOf(" ") + 1);
            } else if (list[6] == 2) {
                String first = texts[index][0];
                label = first.substring(first.indexOf(" ") + 1);
                value = texts[index][1];
            } else if (list[6] == 3) {
                String first = texts[index][0];
                label = first.substring(first.indexOf(" ") + 1);
                value = texts[index][1];
                String extra = texts[index][2];
            }
            if (row == list[0]) {
                if (label != null) {
                    Util.drawOutlinedString(graphics, label, rect[0] + 3,
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, 16576559, 0);
                }
                if (value != null) {
                    Util.drawOutlinedString(graphics, value, rect[0] + rect[2] - 3,
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 24, 16576559, 0);
                }
            } else {
                graphics.setColor(16777215);
                if (label != null) {
                    graphics.drawString(label, rect[0] + 3, rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2,
                            20);
                }
                if (value != null) {
                    graphics.drawString(value, rect[0] + rect[2] - 3,
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 24);
                }
            }
            // Second pass over the cursor row: the options list redraws its selected label in
            // another outline colour, and values are outlined again.
            if (row == list[0]) {
                if (list == optionsCursor) {
                    graphics.setColor(16777215);
                    if (label != null) {
                        Util.drawOutlinedString(graphics, label, rect[0] + 3,
                                rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, 16711680, 0);
                    } else {
                        graphics.setColor(16777215);
                        if (label != null) {
                            graphics.drawString(label, rect[0] + 3,
                                    rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20);
                        }
                    }
                }
                if (value != null) {
                    Util.drawOutlinedString(graphics, value, rect[0] + rect[2] - 3,
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 24, 16576559, 0);
                }
            } else {
                // Options rows off the cursor are redrawn with a third outline colour.
                if (list == optionsCursor) {
                    graphics.setColor(16777215);
                    if (label != null) {
                        Util.drawOutlinedString(graphics, label, rect[0] + 3,
                                rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, 16776960, 0);
                    } else {
                        graphics.setColor(16777215);
                        if (label != null) {
                            graphics.drawString(label, rect[0] + 3,
                                    rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20);
                        }
                    }
                }
                if (value != null) {
                    graphics.drawString(value, rect[0] + rect[2] - 3,
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 24);
                }
            }
        }
    }

    public static final void drawPanel(Graphics graphics, short[] rect, int fillColor, int[] borderColors, boolean top,
            boolean bottom, boolean left, boolean right, int style) {
        // Fills the rectangle, and with style 1 adds a second band covering the middle half. Each
        // border colour is then drawn as a ring one pixel further out, with the last colour
        // innermost. The caller's colour is restored at the end.
        int color = graphics.getColor();
        graphics.setColor(fillColor);
        graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
        if (style == 1) {
            graphics.setColor(2176408);
            int inset = rect[3] / 4;
            graphics.fillRect(rect[0], rect[1] + inset, rect[2], rect[3] - inset * 2);
        }
        if (borderColors != null) {
            int length = borderColors.length;
            for (int i = 0; i < length; i++) {
                graphics.setColor(borderColors[length - i - 1]);
                graphics.drawRect(rect[0] - i, rect[1] - i, rect[2] + i * 2, rect[3] + i * 2);
            }
        }
        graphics.setColor(color);
    }

    public static void drawIconList(Graphics graphics, byte[] list, String[][] texts, short[][] textRects,
            short[][] iconRects, int[] colors) {
        // Draws one page of an icon list, with an optional text rectangle and icon rectangle per
        // row. An empty list draws a fixed label in the first text rectangle. The cursor row gets
        // a frame around its icon and an outlined name in colors[0] or a default colour; shop and
        // price lists also show column 1 right-aligned.
        int color = graphics.getColor();
        if (list[2] <= 0) {
            if (textRects != null) {
                graphics.setColor(16777215);
                drawAnchored(graphics, "\u7a7a", textRects[0], 65);
            }
        } else {
            // Covers entries from the page start through the last visible row. row counts
            // rectangles and index counts data.
            int first = list[1] * list[3];
            int last = first + visibleCount(list) - 1;
            int row = 0;
            int index = first;
            while (index <= last) {
                if (selectedIndex(list) == index) {
                    graphics.setColor(10878975);
                    if (iconRects != null) {
                        short[] rect = iconRects[row];
                        // The inventory list gets a filled cell with a double frame; other lists
                        // get a single frame.
                        if (list == itemCursor) {
                            graphics.setColor(2854105);
                            graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
                            graphics.setColor(10675500);
                            graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);
                            graphics.drawRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
                        } else {
                            graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);
                        }
                    }
                    if (textRects != null) {
                        short[] rect = textRects[row];
                        String text = texts[index][0];
                        // Unlike drawTextList, this keeps the space itself, so the name starts
                        // with one blank.
                        int spaceIndex = text.indexOf(" ");
                        if (spaceIndex != -1) {
                            text = text.substring(spaceIndex);
                        }
                        if (colors != null) {
                            Util.drawOutlinedString(graphics, text, rect[0],
                                    rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, colors[0], 0);
                        } else {
                            Util.drawOutlinedString(graphics, text, rect[0],
                                    rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, 16776960, 0);
                        }
                        if (list == shopCursor || list == priceCursor) {
                            drawAnchored(graphics, texts[index][1], rect, 24);
                        }
                    }
                } else if (textRects != null) {
                    short[] rect = textRects[row];
                    String text = texts[index][0];
                    int spaceIndex = text.indexOf(" ");
                    if (spaceIndex != -1) {
                        text = text.substring(spaceIndex);
                    }
                    graphics.setColor(10878975);
                    Util.drawOutlinedString(graphics, text, rect[0],
                            rect[1] + (rect[3] - graphics.getFont().getHeight()) / 2, 20, 16777215, 0);
                    if (list == shopCursor || list == priceCursor) {
                        drawAnchored(graphics, texts[index][1], rect, 24);
                    }
                }
                // Icons come from the list's own data: battle skills from hero.skillSlots at the
                // leading slot number, battle items from BattleUnit.itemTable at the leading key,
                // and inventory from itemKeys. Any other list draws icon -1.
                if (iconRects != null) {
                    int[] center = anchorPoint(iconRects[row], 3);
                    short icon = -1;
                    if (list == battleSkillCursor) {
                        int id = parseLeadingId(texts[index][0]);
                        icon = hero.skillSlots[id].getIcon();
                    } else if (list == battleItemCursor) {
                        int id = parseLeadingId(texts[index][0]);
                        icon = ((Item) BattleUnit.itemTable.get(String.valueOf(id))).getIcon();
                    } else if (list == itemCursor) {
                        icon = BattleUnit.findItem((String) itemKeys.elementAt(index)).getIcon();
                    }
                    GameCanvas.drawIcon(graphics, (byte) 2, icon, center[0], center[1]);
                }
                index++;
                row++;
            }
        }
        graphics.setColor(color);
    }

    public static void bindHero(BattleUnit newHero) {
        hero = newHero;
    }

    public static void update() {
        // Runs one update of the top screen only; the screens below it get no input.
        updateScreen(currentScreen);
    }

    public static void paint(Graphics graphics) {
        // Draws the whole stack bottom up, so each screen paints over the ones it was opened from.
        for (int i = 0; i <= stackTop; i++) {
            drawScreen(graphics, screenStack[i]);
        }
    }

    /** Opens a screen, or returns to it if it is already on the stack. */
    public static void openScreen(int screen) {
        // Searches from the bottom. The first match becomes the top and every screen above it is
        // dropped. Example: with the stack [101, 103, 112], openScreen(103) leaves [101, 103] with
        // previousScreen 101.
        boolean found = false;
        int i = 0;
        while (i <= stackTop) {
            if (screenStack[i] != screen) {
                i++;
                continue;
            }
            found = true;
            stackTop = i;
            currentScreen = screenStack[stackTop];
            if (stackTop > 0) {
                previousScreen = screenStack[stackTop - 1];
            } else {
                previousScreen = -1;
            }
            break;
        }
        // Not on the stack: push it, with the old top as previousScreen.
        if (!found) {
            previousScreen = currentScreen;
            currentScreen = screen;
            stackTop++;
            screenStack[stackTop] = currentScreen;
        }
        // Init runs on both paths, so returning to a screen through openScreen resets its state
        // too.
        initScreen(currentScreen);
    }

    /** After a lost battle, drops the battle menus left on the screen stack. */
    public static void onDefeat() {
        // Pops while the top is a battle screen (120 and up) or screen 112 or 113. popScreen sets
        // currentScreen to -1 when the stack empties, which ends the loop.
        while (stackTop >= 0 && (currentScreen >= 120 || currentScreen == 113 || currentScreen == 112)) {
            popScreen();
        }
        battleCommand = null;
    }

    public static void backToPrevious() {
        openScreen(previousScreen);
    }

    public static void popScreen() {
        // The popped screen becomes previousScreen. stackTop never goes below -1, so extra pops on
        // an empty stack change nothing.
        previousScreen = currentScreen;
        stackTop--;
        if (stackTop >= 0) {
            currentScreen = screenStack[stackTop];
        } else {
            currentScreen = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    private static final void initTitle() {
        // Resets the title cursor, loads the cover image only once, makes sure the
        // DS_RMS_SAVEMONEY record exists, and restarts music track 0, playing it only when sound
        // is on.
        mainMenuCursor[0] = 0;
        if (coverImage == null) {
            coverImage = Util.loadImage("fenmian");
        }
        coverFrame = 0;
        coverTimer = 0;
        if (!GameCanvas.hasRecord("DS_RMS_SAVEMONEY", 1)) {
            GameCanvas.saveRecord("DS_RMS_SAVEMONEY", 1);
        }
        Util.stopSound(GameCanvas.music);
        GameCanvas.music = Util.createSound(GameCanvas.musicFiles[0]);
        if (GameCanvas.soundOn) {
            Util.playSound(GameCanvas.music);
        }
        fromTitle = true;
    }

    private static final void updateTitle() {
        GameCanvas.softKeyMode = -1;
        // Exit is carried out one update after it is chosen, before any input is read.
        if (exitRequested) {
            GameCanvas.setGameState((byte) 50);
            exitRequested = false;
            return;
        }
        switch (handleCursorInput(mainMenuCursor)) {
            case -1:
                switch (mainMenuCursor[0]) {
                    case 0:
                        {
                            // On an emulator with blocking enabled the choice is refused: the
                            // message is printed and nothing else changes.
                            if (GameCanvas.isEmulator() && GameCanvas.blockEmulator) {
                                System.out.println("\u6b63\u5728\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                return;
                            }
                            // With Platform.flags[5] set and the game not activated, screen 67 is
                            // shown instead of a new game. Every other path starts a new game.
                            if (Platform.flags[5]) {
                                if (!GameCanvas.activated) {
                                    popScreen();
                                    GameCanvas.showScreen((byte) 67);
                                    break;
                                }
                                popScreen();
                                GameCanvas.startGame(0);
                                break;
                            }
                            popScreen();
                            GameCanvas.startGame(0);
                            break;
                        }
                    case 1:
                        {
                            if (GameCanvas.isEmulator() && GameCanvas.blockEmulator) {
                                System.out.println("\u6b63\u5728\u6a21\u62df\u5668\u4e0a\u8fd0\u884c");
                                return;
                            }
                            popScreen();
                            // Continue loads GameCanvas.saveSlot when the RMS_GAME_HH record
                            // exists, and otherwise falls back to the new-game rules. The fallback
                            // calls popScreen a second time, which removes one more screen if any
                            // is still stacked.
                            if (GameCanvas.hasRecord("RMS_GAME_HH", 1)) {
                                GameCanvas.loadGame(GameCanvas.saveSlot);
                                break;
                            }
                            if (Platform.flags[5]) {
                                if (!GameCanvas.activated) {
                                    popScreen();
                                    GameCanvas.showScreen((byte) 67);
                                    break;
                                }
                                popScreen();
                                GameCanvas.startGame(0);
                                break;
                            }
                            popScreen();
                            GameCanvas.startGame(0);
                            break;
                        }
                    case 2:
                        // Entries 2 and 6 open the platform link of the same index when one is
                        // configured.
                        if (Platform.links[2] != null) {
                            Platform.openLink(2);
                        }
                        break;
                    case 3:
                        popScreen();
                        openScreen(3);
                        break;
                    case 4:
                        popScreen();
                        openScreen(1);
                        break;
                    case 5:
                        exitRequested = true;
                        break;
                    case 6:
                        if (Platform.links[6] != null) {
                            Platform.openLink(6);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Once the title is no longer on top, the references to the cover images are dropped.
        if (currentScreen != 0) {
            coverImage = null;
            coverOverlay = null;
        }
    }

    private static final void drawTitle(Graphics graphics) {
        // The cover is centred on the 240x320 screen, and only the selected entry's text is drawn,
        // bottom-centred near the lower edge.
        graphics.drawImage(coverImage, 120, 160, 3);
        Util.drawOutlinedString(graphics, mainMenuItems[mainMenuCursor[0]], 120, 310, 33, 16776960, 0);
    }

    private static final void initHelp() {
        // Stops the music and restarts the help text scroll.
        Util.stopSound(GameCanvas.music);
        helpScroll = 0;
        frameCounter = 0;
    }

    private static final void updateHelp() {
        GameCanvas.softKeyMode = 106;
        // From the title, back leaves help for the title. Inside the tabbed menu, back hands focus
        // to the tab row.
        if (fromTitle) {
            if (Input.isPressed(131072)) {
                popScreen();
                openScreen(0);
            }
        } else if (Input.isPressed(131072)) {
            tabFocused = !tabFocused;
            Input.clear();
        }
    }

    private static final void drawHelp(Graphics graphics) {
        drawLayout(graphics, 25);
        short[] rect = Layout.getRects((short) 25)[3];
        graphics.setColor(1920347);
        // The offset drops by one each draw, so the help text scrolls up a pixel per frame. Once
        // it has moved fully out above, it restarts at the box height.
        int used = drawWrapped(graphics, Platform.helpText[0], --helpScroll, rect[0], rect[1], rect[2], rect[3], 20);
        if (-helpScroll > used) {
            helpScroll = rect[3];
        }
    }

    private static final void initAbout() {
        // Starts the scroll at scrollStarts[4] and stops the music.
        helpScroll = scrollStarts[4];
        Util.stopSound(GameCanvas.music);
    }

    private static final void updateAbout() {
        GameCanvas.softKeyMode = 106;
        // Back returns to the title, replacing this screen.
        if (Input.isPressed(131072)) {
            popScreen();
            openScreen(0);
        }
    }

    private static final void drawAbout(Graphics graphics) {
        drawLayout(graphics, 25);
        short[] rect = Layout.getRects((short) 25)[3];
        graphics.setColor(1920347);
        drawWrapped(graphics, Platform.aboutText[0], 0, rect[0], rect[1], rect[2], rect[3], 20);
    }

    public static final void loadArrows() {
        // Arrow images for drawTabs, loaded again each time screen 101 or 102 opens.
        leftArrow = Util.loadImage("left");
        rightArrow = Util.loadImage("right");
    }

    public static final void updateTabs() {
        // Handles the tab row for every tabbed page. Moving changes the page, confirm gives the
        // page focus, and back starts closing the menu.
        GameCanvas.softKeyMode = 20;
        // Closing lasts five updates; on the fifth the game returns to state 4 and the page is
        // popped.
        if (closing && ++closeTimer >= 5) {
            GameCanvas.setGameState((byte) 4);
            popScreen();
            closing = false;
            closeTimer = 0;
            return;
        }
        // Any cursor movement replaces the current page with the page of the new tab: 0 opens 102,
        // 1 opens 104, 2 opens 105, 3 opens 106, 4 opens 103 and 5 opens help screen 1. Input is
        // then cleared so the new page does not act on the same key.
        switch (handleCursorInput(tabCursor)) {
            case -6:
            case -5:
            case -4:
            case -3:
                // These two animation entries are rewound to frame 0 whenever the tab changes or
                // the menu closes.
                Layout.animState[0][23][0] = 0;
                Layout.animState[0][22][0] = 0;
                popScreen();
                switch (tabCursor[0]) {
                    case 0:
                        openScreen(102);
                        break;
                    case 1:
                        openScreen(104);
                        break;
                    case 2:
                        openScreen(105);
                        break;
                    case 3:
                        openScreen(106);
                        break;
                    case 4:
                        openScreen(103);
                        // Marks the items page as entered from the tabs; its back handler clears
                        // the mark.
                        itemsFromTabs = true;
                        break;
                    case 5:
                        openScreen(1);
                        break;
                    default:
                        break;
                }
                Input.clear();
                break;
            case -2:
                closing = true;
                Layout.animState[0][23][0] = 0;
                Layout.animState[0][22][0] = 0;
                Input.clear();
                break;
            case -1:
                // Confirm hands focus to the page content.
                tabFocused = !tabFocused;
                Input.clear();
                break;
            default:
                break;
        }
    }

    public static final void drawTabs(Graphics graphics) {
        // Elements 2 to 13 of layout 4 are drawn every time. Of elements 14 to 19, only the one
        // for the selected tab is drawn.
        for (int i = 2; i < 14; i++) {
            Layout.draw(graphics, 4, i);
        }
        for (int i = 14; i <= 19; i++) {
            if (tabCursor[0] == i - 14) {
                Layout.draw(graphics, 4, i);
            }
        }
        // The party member frame follows memberCursor: members 0, 1 and 2 use elements 1, 21 and
        // 20.
        if (memberCursor[0] == 0) {
            Layout.drawFrame(graphics, 4, 1, -1, -1, -1, null, 0, 0);
        } else if (memberCursor[0] == 1) {
            Layout.drawFrame(graphics, 4, 21, -1, -1, -1, null, 0, 0);
        } else if (memberCursor[0] == 2) {
            Layout.drawFrame(graphics, 4, 20, -1, -1, -1, null, 0, 0);
        }
        // The arrows bounce one pixel per draw, the left one through 0..-3 and the right one
        // through 0..3.
        if (--leftArrowOffset < -3) {
            leftArrowOffset = 0;
        }
        if (++rightArrowOffset > 3) {
            rightArrowOffset = 0;
        }
        // While the page has focus, the arrows and a two-pixel highlight around element 21 are
        // drawn.
        if (!tabFocused) {
            short[] leftRect = Layout.getRect((short) 4, (short) 22);
            graphics.drawImage(leftArrow, leftRect[0] + leftArrowOffset, leftRect[1], 0);
            short[] rightRect = Layout.getRect((short) 4, (short) 23);
            graphics.drawImage(rightArrow, rightRect[0] + rightArrowOffset, rightRect[1], 0);
            short[] frame = Layout.getRect((short) 4, (short) 21);
            graphics.setColor(16772889);
            graphics.drawRect(frame[0] - 1, frame[1] - 1, frame[2] + 2, frame[3] + 2);
            graphics.setColor(16730368);
            graphics.drawRect(frame[0] - 2, frame[1] - 2, frame[2] + 4, frame[3] + 4);
        }
    }

    private static final void initStatus() {
        // The member cursor spans the party. Opening the status page clears fromTitle.
        initCursor(memberCursor, GameCanvas.partySize, 0);
        fromTitle = false;
        tabCursor[0] = 0;
        frameCounter = 0;
        memberIndex = 0;
    }

    private static final void updateStatus() {
        GameCanvas.softKeyMode = 21;
        // The shown hero follows the member cursor every frame. Confirm and back both return focus
        // to the tabs.
        int action = handleCursorInput(memberCursor);
        setHero((BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[memberCursor[0]]));
        switch (action) {
            case -2:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            default:
                break;
        }
    }

    private static final void drawStatus(Graphics graphics) {
        BattleUnit current = hero;
        for (int i = 1; i <= 28; i++) {
            Layout.draw(graphics, 5, i);
        }
        short[][] rects = Layout.getRects((short) 5);
        // The bars use rects 25 and 26. The numbers go to fixed boxes of layout 5: the stats pairs
        // [1]/[2], [3]/[4] and [31]/[11] are drawn as "a/b", and the money comes from party[0].
        drawHpBar(graphics, rects[25], current);
        drawMpBar(graphics, rects[26], current);
        short[] levelRect = rects[7];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[16]).toString(), levelRect, 2);
        short[] expRect = rects[8];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[31]).append('/')
                .append(current.stats[11]).toString(), expRect, 2);
        short[] attackRect = rects[9];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[5]).toString(), attackRect, 2);
        short[] defenceRect = rects[10];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[6]).toString(), defenceRect, 2);
        short[] hpRect = rects[16];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[1]).append('/')
                .append(current.stats[2]).toString(), hpRect, 2);
        short[] mpRect = rects[17];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[3]).append('/')
                .append(current.stats[4]).toString(), mpRect, 2);
        short[] moneyRect = rects[15];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[] speedRect = rects[11];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[0]).toString(), speedRect, 2);
        short[] dodgeRect = rects[12];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[10]).toString(), dodgeRect, 2);
        short[] critRect = rects[13];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[9]).toString(), critRect, 2);
    }

    public static final void initEquipment() {
        // Builds the per-member slot lists and per-slot choice lists, and fills them through
        // refreshEquipment. It then selects member 0 and slot 0 with focus on the tabs, and loads
        // the comparison arrows.
        slotCursors = null;
        equipCursors = null;
        equipChoices = null;
        slotCursor = new byte[8];
        initCursor(memberCursor, GameCanvas.partySize, 0);
        slotCursors = new byte[GameCanvas.partySize][8];
        for (int i = 0; i < slotCursors.length; i++) {
            initCursor(slotCursors[i], GameData.slotNames.length, 1);
            // Overwrites the initCursor values from the line above: five slots on one page of
            // five.
            initPagedList(slotCursors[i], slotLabels.length, 5, (byte) -1, (byte) 1);
        }
        equipCursors = new byte[GameCanvas.partySize][GameData.slotNames.length][8];
        for (int i = 0; i < equipCursors.length; i++) {
            for (int slot = 0; slot < equipCursors[i].length; slot++) {
                // Each choice list starts with 5 rows on one page; refreshEquipment resizes it to
                // the real choice count plus one.
                initPagedList(equipCursors[i][slot], 5, 5, (byte) -1, (byte) 1);
            }
        }
        equipChoices = new Vector[GameCanvas.partySize][GameData.slotNames.length];
        // Comes after equipChoices and equipCursors are allocated, because refreshEquipment fills
        // the one and resizes the other.
        refreshEquipment();
        memberIndex = 0;
        slotIndex = 0;
        memberCursor[0] = memberIndex;
        slotCursor = slotCursors[memberIndex];
        slotCursor[0] = 0;
        equipCursor = equipCursors[memberIndex][slotIndex];
        equipCursor[0] = 0;
        setHero((BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[memberCursor[0]]));
        frameCounter = 0;
        memberCursor[0] = 0;
        memberIndex = 0;
        tabFocused = true;
        compareArrows = Util.loadImage("jiantou");
        // Fresh comparison state: twelve zero stats until a preview replaces them.
        bonusValues = new short[12];
    }

    public static final void updateEquipment() {
        // Runs the equipment page through its modal steps in order: level warning, message, choice
        // list, then the slot list. The member cursor and hero are updated first on every frame,
        // even during a modal step.
        GameCanvas.softKeyMode = 22;
        handleCursorInput(memberCursor);
        setHero((BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[memberCursor[0]]));
        memberIndex = memberCursor[0];
        if (levelWarning) {
            // Only confirm is read here. It shows screen 35 and clears the warning, the message
            // and statsDirty.
            if (Input.isPressed(327680)) {
                GameCanvas.showScreen((byte) 35);
                levelWarning = false;
                messageVisible = false;
                statsDirty = false;
                Input.clear();
            }
            return;
        }
        if (messageVisible) {
            GameCanvas.softKeyMode = 103;
            // Any key dismisses a plain message.
            if (Input.anyPressed()) {
                messageVisible = false;
            }
            return;
        }
        if (choosingEquip) {
            GameCanvas.softKeyMode = 26;
            // Uses the choice list of the selected member and slot.
            slotIndex = selectedIndex(slotCursor);
            equipCursor = equipCursors[memberIndex][slotIndex];
            int action = handlePagedInput(equipCursor);
            Item item = null;
            switch (action) {
                // Back closes the choice list and clears the preview numbers and arrows.
                case -2:
                    choosingEquip = false;
                    for (int i = 0; i < bonusValues.length; i++) {
                        bonusValues[i] = 0;
                    }
                    for (int i = 0; i < bonusArrows.length; i++) {
                        bonusArrows[i] = 0;
                    }
                    Input.clear();
                    break;
                case -1:
                    // Row 0 takes off whatever is in the slot; an empty slot (-1) is left alone.
                    if (selectedIndex(equipCursor) == 0) {
                        int equippedId = hero.equipped[slotIndex];
                        if (equippedId != -1) {
                            hero.unequip(equippedId);
                            refreshEquipment();
                        }
                    } else if (equipChoices[memberIndex][slotIndex].size() > 0) {
                        String key = (String) equipChoices[memberIndex][slotIndex].elementAt(selectedIndex(equipCursor) - 1);
                        item = (Item) BattleUnit.equipmentTable.get(key);
                        if (countEquipped(item) < item.getCount() && !hero.equip(item)) {
                            // A failed equip sets the level warning. The text, which includes
                            // attribute 2 of the item, is stored, but messageVisible is cleared so
                            // that only the levelWarning branch shows it.
                            short requiredLevel = item.getAttribute(2);
                            showMessage(new StringBuffer().append("\u7b49\u7ea7\u4e0d\u591f\uff0c").append(requiredLevel)
                                    .append("\u7b49\u7ea7\u53ef\u7a7f").toString());
                            messageVisible = false;
                            levelWarning = true;
                        }
                        refreshEquipment();
                    }
                    choosingEquip = false;
                    break;
                default:
                    break;
            }
            // Preview: row 0 shows the first choice (the worn item when there is one, since
            // refreshEquipment lists it first) with mark 1, and any other row shows its own choice
            // with mark 2. Rows above 0 exist only when the slot has choices, because the list
            // holds choices + 1 rows.
            byte selected = selectedIndex(equipCursor);
            if (equipChoices[memberIndex][slotIndex].size() > 0) {
                if (selected != 0) {
                    String key = (String) equipChoices[memberIndex][slotIndex].elementAt(selectedIndex(equipCursor) - 1);
                    item = (Item) BattleUnit.equipmentTable.get(key);
                } else {
                    String key = (String) equipChoices[memberIndex][slotIndex].elementAt(selectedIndex(equipCursor));
                    item = (Item) BattleUnit.equipmentTable.get(key);
                }
            }
            if (selected == 0) {
                if (item != null) {
                    bonusValues = item.getStats();
                    for (int i = 0; i < bonusValues.length; i++) {
                        if (bonusValues[5] != 0) {
                            bonusArrows[0] = 1;
                        }
                        if (bonusValues[6] != 0) {
                            bonusArrows[1] = 1;
                        }
                        if (bonusValues[9] != 0) {
                            bonusArrows[2] = 1;
                        }
                        if (bonusValues[10] != 0) {
                            bonusArrows[3] = 1;
                        }
                    }
                }
            } else {
                bonusValues = item.getStats();
                for (int i = 0; i < bonusValues.length; i++) {
                    if (bonusValues[5] != 0) {
                        bonusArrows[0] = 2;
                    }
                    if (bonusValues[6] != 0) {
                        bonusArrows[1] = 2;
                    }
                    if (bonusValues[9] != 0) {
                        bonusArrows[2] = 2;
                    }
                    if (bonusValues[10] != 0) {
                        bonusArrows[3] = 2;
                    }
                }
            }
            return;
        }
        // In the slot list, the choice list of the selected slot is reset to its first row every
        // frame, so it always opens at the top.
        int action = handlePagedInput(slotCursor);
        slotIndex = selectedIndex(slotCursor);
        equipCursor = equipCursors[memberIndex][slotIndex];
        equipCursor[0] = 0;
        equipCursor[1] = 0;
        switch (action) {
            case -2:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                // Confirm opens the choice list for this slot.
                choosingEquip = true;
                break;
            default:
                break;
        }
    }

    public static final void drawEquipment(Graphics graphics) {
        // Draws the slot list, the worn names, key stats and worn icons, then any choice list,
        // message or level warning on top.
        drawLayout(graphics, 6);
        short[][] rects = Layout.getRects((short) 6);
        short[] moneyRect = rects[9];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[][] labelRects = {rects[10], rects[11], rects[12], rects[13], rects[14]};
        // Labels and worn names share slotCursor, so both columns highlight the same row.
        drawTextList(graphics, slotCursor, slotLabels, labelRects, null, -1, -1, -1);
        short[][] nameRects = {rects[2], rects[3], rects[4], rects[5], rects[6]};
        drawTextList(graphics, slotCursor, equippedNames[memberIndex], nameRects, null, -1, -1, -1);
        BaseActor current = hero;
        short[] attackRect = rects[32];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[5]).toString(), attackRect, 2);
        short[] defenceRect = rects[34];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[6]).toString(), defenceRect, 2);
        short[] dodgeRect = rects[31];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[10]).toString(), dodgeRect, 2);
        short[] critRect = rects[33];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[9]).toString(), critRect, 2);
        // Rows map straight to slots 0 to 4; a row past slot 4 draws no icon.
        for (int row = 0; row < visibleCount(slotCursor); row++) {
            short[] iconRect = rects[15 + row];
            int slot = -1;
            switch (row + pageStart(slotCursor)) {
                case 0:
                    slot = 0;
                    break;
                case 1:
                    slot = 1;
                    break;
                case 2:
                    slot = 2;
                    break;
                case 3:
                    slot = 3;
                    break;
                case 4:
                    slot = 4;
                    break;
                default:
                    break;
            }
            if (slot != -1) {
                String key = String.valueOf(hero.equipped[slot]);
                Item item = (Item) BattleUnit.equipmentTable.get(key);
                if (item != null) {
                    GameCanvas.drawIcon(graphics, (byte) 2, item.getIcon(), iconRect[0] + (iconRect[2] >> 1),
                            iconRect[1] + (iconRect[3] >> 1));
                }
            }
        }
        if (messageVisible) {
            drawMessage(graphics);
        }
        if (choosingEquip) {
            drawEquipChoices(graphics);
        }
        if (levelWarning) {
            drawMessage(graphics);
        }
    }

    private static final void drawEquipChoices(Graphics graphics) {
        // Draws the choice list for the selected slot over layout 10, then the current key stats,
        // the comparison arrows and the preview numbers.
        drawLayout(graphics, 10);
        short[][] rects = Layout.getRects((short) 10);
        short[] moneyRect = rects[9];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[][] choiceRects = {rects[2], rects[3], rects[4], rects[5], rects[6]};
        drawTextList(graphics, equipCursors[memberIndex][selectedIndex(slotCursor)],
                equipChoiceNames[memberIndex][selectedIndex(slotCursor)], choiceRects, null, -1, -1, -1);
        for (int i = 27; i < 31; i++) {
            Layout.draw(graphics, 6, i);
        }
        short[][] statRects = Layout.getRects((short) 6);
        BaseActor current = hero;
        short[] attackRect = statRects[32];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[5]).toString(), attackRect, 2);
        short[] defenceRect = statRects[34];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[6]).toString(), defenceRect, 2);
        short[] dodgeRect = statRects[31];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[10]).toString(), dodgeRect, 2);
        short[] critRect = statRects[33];
        Layout.drawValue(graphics, new StringBuffer().append(current.stats[9]).toString(), critRect, 2);
        // The arrow boxes line up with bonusArrows, which holds stats 5, 6, 9 and 10 of the
        // preview.
        short[][] arrowRects = {statRects[32], statRects[34], statRects[33], statRects[31]};
        // Arrow sheet: right half marks a gain, left half a loss.
        for (int i = 0; i < bonusArrows.length; i++) {
            // The clip is half the sheet wide. Mark 2 places the sheet at the box so its left half
            // shows; mark 1 shifts it left by half a width so its right half shows.
            if (bonusArrows[i] == 2) {
                graphics.setClip(arrowRects[i][0], arrowRects[i][1], compareArrows.getWidth() / 2,
                        compareArrows.getHeight());
                graphics.drawImage(compareArrows, arrowRects[i][0], arrowRects[i][1], 0);
            } else if (bonusArrows[i] == 1) {
                graphics.setClip(arrowRects[i][0], arrowRects[i][1], compareArrows.getWidth() / 2,
                        compareArrows.getHeight());
                graphics.drawImage(compareArrows, arrowRects[i][0] - compareArrows.getWidth() / 2, arrowRects[i][1], 0);
            }
        }
        // Restores the full-screen clip before the numbers are drawn.
        graphics.setClip(0, 0, 240, 320);
        // Only nonzero preview values are drawn, each in its own box: stat 5 in rect 36, 6 in 38,
        // 9 in 37 and 10 in 35.
        for (int i = 0; i < bonusValues.length; i++) {
            if (bonusValues[i] != 0) {
                if (5 == i) {
                    Layout.drawValue(graphics, new StringBuffer().append(bonusValues[i]).toString(),
                            statRects[36], 1);
                }
                if (6 == i) {
                    Layout.drawValue(graphics, new StringBuffer().append(bonusValues[i]).toString(),
                            statRects[38], 1);
                }
                if (9 == i) {
                    Layout.drawValue(graphics, new StringBuffer().append(bonusValues[i]).toString(),
                            statRects[37], 1);
                }
                if (10 == i) {
                    Layout.drawValue(graphics, new StringBuffer().append(bonusValues[i]).toString(),
                            statRects[35], 1);
                }
            }
        }
    }

    public static final void refreshEquipment() {
        // Rebuilds, for each member and slot, the keys of the equipment that member's role can
        // use, their names, the worn-item names and the size of every choice list. It reads
        // GameCanvas.partySize, so equipChoices and equipCursors must already be sized for it.
        Vector[] weaponLists = new Vector[GameCanvas.partySize];
        Vector[] bodyLists = new Vector[GameCanvas.partySize];
        Vector[] footLists = new Vector[GameCanvas.partySize];
        Vector[] headLists = new Vector[GameCanvas.partySize];
        Vector[] accessoryLists = new Vector[GameCanvas.partySize];
        for (int i = 0; i < weaponLists.length; i++) {
            weaponLists[i] = new Vector();
        }
        for (int i = 0; i < bodyLists.length; i++) {
            bodyLists[i] = new Vector();
        }
        for (int i = 0; i < footLists.length; i++) {
            footLists[i] = new Vector();
        }
        for (int i = 0; i < headLists.length; i++) {
            headLists[i] = new Vector();
        }
        for (int i = 0; i < accessoryLists.length; i++) {
            accessoryLists[i] = new Vector();
        }
        // Worn items are inserted at index 0, so they lead their list; the other items keep the
        // order of the key enumeration.
        Enumeration enumeration = BattleUnit.equipmentTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Item item = (Item) BattleUnit.equipmentTable.get(key);
            for (int member = 0; member < GameCanvas.partySize; member++) {
                BaseActor actor = GameCanvas.getActor(GameCanvas.partyIds[member]);
                // stats[32] is the value passed to fitsRole to filter items by role.
                if (item.fitsRole(actor.stats[32])) {
                    // Equipment the member already wears goes first.
                    switch (item.getSlot()) {
                        case 0:
                            if (isEquippedBy((BattleUnit) actor, item)) {
                                weaponLists[member].insertElementAt(key, 0);
                                break;
                            }
                            weaponLists[member].addElement(key);
                            break;
                        case 1:
                            if (isEquippedBy((BattleUnit) actor, item)) {
                                bodyLists[member].insertElementAt(key, 0);
                                break;
                            }
                            bodyLists[member].addElement(key);
                            break;
                        case 2:
                            if (isEquippedBy((BattleUnit) actor, item)) {
                                footLists[member].insertElementAt(key, 0);
                                break;
                            }
                            footLists[member].addElement(key);
                            break;
                        case 3:
                            if (isEquippedBy((BattleUnit) actor, item)) {
                                headLists[member].insertElementAt(key, 0);
                                break;
                            }
                            headLists[member].addElement(key);
                            break;
                        case 4:
                            if (isEquippedBy((BattleUnit) actor, item)) {
                                accessoryLists[member].insertElementAt(key, 0);
                                break;
                            }
                            accessoryLists[member].addElement(key);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        for (int member = 0; member < equipChoices.length; member++) {
            for (int slot = 0; slot < equipChoices[member].length; slot++) {
                switch (slot) {
                    case 0:
                        equipChoices[member][slot] = weaponLists[member];
                        break;
                    case 1:
                        equipChoices[member][slot] = bodyLists[member];
                        break;
                    case 2:
                        equipChoices[member][slot] = footLists[member];
                        break;
                    case 3:
                        equipChoices[member][slot] = headLists[member];
                        break;
                    case 4:
                        equipChoices[member][slot] = accessoryLists[member];
                        break;
                    default:
                        break;
                }
            }
        }
        // Five slots per member; a slot holding -1 gets the fixed empty label.
        equippedNames = new String[GameCanvas.partySize][5][1];
        for (int member = 0; member < GameCanvas.partySize; member++) {
            BattleUnit memberHero = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[member]);
            for (int slot = 0; slot < 5; slot++) {
                int equippedId = memberHero.equipped[slot];
                String key = String.valueOf(equippedId);
                if (equippedId != -1) {
                    equippedNames[member][slot][0] = BattleUnit.findItem(key).getName();
                } else {
                    equippedNames[member][slot][0] = "\u7a7a";
                }
            }
        }
        equipChoiceNames = new String[GameCanvas.partySize][5][][];
        for (int member = 0; member < GameCanvas.partySize; member++) {
            BattleUnit memberHero = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[member]);
            for (int slot = 0; slot < 5; slot++) {
                // One extra row in front of the names holds the fixed unequip entry, which is why
                // the equip code uses row - 1.
                equipChoiceNames[member][slot] = new String[equipChoices[member][slot].size() + 1][1];
                for (int row = 0; row < equipChoices[member][slot].size() + 1; row++) {
                    if (row == 0) {
                        equipChoiceNames[member][slot][row][0] = "\u5378\u4e0b\u5f53\u524d\u88c5\u5907";
                    } else {
                        String key = (String) equipChoices[member][slot].elementAt(row - 1);
                        if (key != null) {
                            equipChoiceNames[member][slot][row][0] = BattleUnit.findItem(key).getName();
                        } else {
                            equipChoiceNames[member][slot][row][0] = "\u7a7a";
                        }
                    }
                }
                // Resizing keeps each cursor on a valid row after items are added or removed.
                resizePagedList(equipCursors[member][slot], equipChoiceNames[member][slot].length);
            }
        }
    }

    public static final boolean isEquippedBy(BattleUnit owner, Item item) {
        // True when any of the owner's five slots holds the item id.
        int id = item.getId();
        if (owner.equipped[0] != id && owner.equipped[1] != id && owner.equipped[2] != id && owner.equipped[3] != id
                && owner.equipped[4] != id) {
            return false;
        }
        return true;
    }

    public static final int countEquipped(Item item) {
        int count = 0;
        int id = item.getId();
        // Counts members, not slots: each member wearing the id adds one. The result is compared
        // with Item.getCount to tell whether a spare copy is left.
        for (int member = 0; member < GameCanvas.partySize; member++) {
            BattleUnit memberHero = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[member]);
            if (memberHero.equipped[0] == id || memberHero.equipped[1] == id || memberHero.equipped[2] == id
                    || memberHero.equipped[3] == id || memberHero.equipped[4] == id) {
                count++;
            }
        }
        return count;
    }

    private static final void initItems() {
        // Rebuilds the inventory list, shows page 0 with member 0 and focus on the tabs, and makes
        // itemCursor the active list.
        refreshItems();
        itemTab = 0;
        itemScroll = 0;
        frameCounter = 0;
        memberCursor[0] = 0;
        memberIndex = 0;
        tabFocused = true;
        itemsOpened = false;
        itemCursor[0] = 0;
        activeList = itemCursor;
    }

    private static final void updateItems() {
        // Takes back the list stored in activeList.
        itemCursor = activeList;
        GameCanvas.softKeyMode = 23;
        // Keys 260 and 1032 switch between inventory page 0 (screen 103) and page 1 (screen 114),
        // replacing this screen.
        if (Input.isPressed(260)) {
            itemTab--;
            if (itemTab < 0) {
                itemTab = 1;
            }
            if (itemTab == 0) {
                popScreen();
                openScreen(103);
            }
            if (itemTab == 1) {
                popScreen();
                openScreen(114);
            }
            Input.clear();
        } else if (Input.isPressed(1032)) {
            itemTab++;
            if (itemTab > 1) {
                itemTab = 0;
            }
            if (itemTab == 0) {
                popScreen();
                openScreen(103);
            }
            if (itemTab == 1) {
                popScreen();
                openScreen(114);
            }
            Input.clear();
        }
        // Modal steps come in order: level message, plain message, then target popup. Each returns
        // before the inventory list is moved.
        if (levelTooLow) {
            if (Input.isPressed(327680)) {
                GameCanvas.showScreen((byte) 35);
                statsDirty = true;
                equipChanged = true;
                levelTooLow = false;
                messageVisible = false;
                choosingTarget = false;
                Input.clear();
            }
            return;
        }
        if (messageVisible) {
            GameCanvas.softKeyMode = 103;
            if (Input.anyPressed()) {
                messageVisible = false;
            }
            return;
        }
        if (choosingTarget) {
            switch (handleCursorInput(targetCursor)) {
                case -2:
                    choosingTarget = false;
                    break;
                case -1:
                    if (itemKeys.size() > 0) {
                        Item item = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
                        // The last popup row is the sell entry. It removes one copy and adds half
                        // the price, rounded down (a price of 15 gives 7), but only while a copy
                        // is not being worn.
                        if (targetCursor[0] == targetNames.length - 1) {
                            if (countEquipped(item) < item.getCount()) {
                                BattleUnit.removeItem(item, 1);
                                GameCanvas.party[0].addMoney(item.getPrice() / 2);
                                refreshItems();
                                choosingTarget = false;
                                break;
                            }
                            showMessage("\u4e0d\u53ef\u5356\uff0c\u5df2\u7ecf\u88ab\u4f7f\u7528\u4e86\uff01");
                            break;
                        }
                        BattleUnit target = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[targetCursor[0]]);
                        // Usable items here are type 1 items outside slot 1; when none are left,
                        // the player is sent to GameCanvas.showScreen(24). For other items nothing
                        // happens and the popup stays open.
                        if (item.getType() == 1 && item.getSlot() != 1) {
                            if (item.getCount() <= 0) {
                                popScreen();
                                shopFromItems = true;
                                GameCanvas.showScreen((byte) 24);
                                Input.clear();
                                break;
                            }
                            target.useItem(item, 1);
                            refreshItems();
                            choosingTarget = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Moving up or down restarts the description scroll.
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            itemScroll = 0;
        }
        switch (handlePagedInput(itemCursor)) {
            case -2:
                itemsFromTabs = false;
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                // Confirm opens the popup for type 0 items and for type 1 items in slots 0 or 3. A
                // type 1 item with count 0 goes to the shop instead, and other items show a
                // message.
                if (itemKeys.size() > 0) {
                    Item item = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
                    if (item != null) {
                        boolean usable = false;
                        if (item.getType() == 0) {
                            usable = true;
                        } else if (item.getType() == 1) {
                            if (item.getCount() <= 0) {
                                popScreen();
                                shopFromItems = true;
                                GameCanvas.showScreen((byte) 24);
                                Input.clear();
                                usable = false;
                            } else if (item.getSlot() == 0 || item.getSlot() == 3) {
                                usable = true;
                            }
                        }
                        if (usable) {
                            openTargetPopup();
                            break;
                        }
                        if (item.getCount() <= 0) {
                            return;
                        }
                        showMessage("\u6218\u6597\u5916\u4e0d\u53ef\u4f7f\u7528");
                    }
                }
                break;
            default:
                break;
        }
        // On an empty inventory (no pages), confirm opens the shop screen directly.
        if (itemCursor[2] == 0 && Input.isPressed(327680)) {
            shopFromItems = true;
            popScreen();
            GameCanvas.showScreen((byte) 24);
            Input.clear();
        }
    }

    /** Builds the popup listing each party member plus the sell entry. */
    private static void openTargetPopup() {
        choosingTarget = true;
        // Party members come first, in party order, so the targetCursor indexes match
        // GameCanvas.partyIds; the sell entry is last.
        int targetCount = GameCanvas.partySize;
        targetCount++;
        initCursor(targetCursor, targetCount, 1);
        targetNames = new String[targetCount];
        for (int member = 0; member < GameCanvas.partySize; member++) {
            BattleUnit memberHero = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[member]);
            targetNames[member] = new StringBuffer().append("\u7ed9[").append(memberHero.getName())
                    .append("]\u4f7f\u7528").toString();
        }
        targetNames[targetNames.length - 1] = "\u5356\u6389";
        // The geometry uses rows as wide as the widest label and TextStyle.lineHeight + 1 high,
        // centred on (120, 160). The extra last row is a frame one character wider and one line
        // taller on each side. Example: 4 rows with lineHeight 12 are 52 pixels high and start at
        // y = 134.
        targetRects = new int[targetNames.length + 1][5];
        int maxWidth = -1;
        for (int i = 0; i < targetNames.length; i++) {
            int stringWidth = TextStyle.font.stringWidth(targetNames[i]);
            if (stringWidth > maxWidth) {
                maxWidth = stringWidth;
            }
        }
        int totalHeight = targetNames.length * (TextStyle.lineHeight + 1);
        int left = 120 - maxWidth / 2;
        int top = 160 - totalHeight / 2;
        for (int row = 0; row < targetNames.length; row++) {
            targetRects[row][0] = -1;
            targetRects[row][1] = left;
            targetRects[row][2] = top + (TextStyle.lineHeight + 1) * row;
            targetRects[row][3] = maxWidth;
            targetRects[row][4] = TextStyle.lineHeight + 1;
        }
        int frameX = left - TextStyle.charWidth;
        int frameY = top - TextStyle.lineHeight;
        int frameWidth = maxWidth + TextStyle.charWidth * 2;
        int frameHeight = totalHeight + TextStyle.lineHeight * 2;
        targetRects[targetRects.length - 1][0] = -1;
        targetRects[targetRects.length - 1][1] = frameX;
        targetRects[targetRects.length - 1][2] = frameY;
        targetRects[targetRects.length - 1][3] = frameWidth;
        targetRects[targetRects.length - 1][4] = frameHeight;
    }

    private static final void drawItems(Graphics graphics) {
        // Draws the inventory page: the icon list, counts for type 1 items, the scrolled
        // description of the selected item and the focus highlight, then the target popup and the
        // message on top.
        drawLayout(graphics, 7);
        short[][] rects = Layout.getRects((short) 7);
        short[] moneyRect = rects[7];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[][] iconRects = {rects[8], rects[9], rects[10]};
        short[][] nameRects = {rects[11], rects[12], rects[13]};
        drawIconList(graphics, itemCursor, itemNames, nameRects, iconRects, null);
        short[][] countRects = {rects[14], rects[15], rects[16]};
        // Counts follow the page: index starts at the page's first entry, and each of the three
        // count boxes takes the next one.
        int row = 0;
        int index = itemCursor[1] * itemCursor[3];
        while (row < countRects.length) {
            if (index < itemKeys.size()) {
                Item item = BattleUnit.findItem((String) itemKeys.elementAt(index));
                if (item.getType() == 1) {
                    Layout.drawValue(graphics, new StringBuffer().append(item.getCount()).toString(),
                            countRects[row], 2);
                }
            }
            row++;
            index++;
        }
        Item selected = null;
        if (itemKeys.size() > 0) {
            selected = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
        }
        graphics.setColor(0);
        if (selected != null) {
            // The description text is the name, a '&' line break, the count for type 1 items, then
            // the item description. It scrolls up a pixel per frame and restarts at the bottom
            // once fully above.
            StringBuffer buffer = new StringBuffer();
            buffer.append(selected.getName());
            buffer.append('&');
            if (selected.getType() == 1) {
                buffer.append(new StringBuffer().append("\u6570\u91cf:").append(selected.getCount()).append('&').toString());
            }
            buffer.append(selected.getDescription());
            short[] descRect = rects[17];
            int used = drawWrapped(graphics, buffer.toString(), descScroll, descRect[0], descRect[1], descRect[2],
                    descRect[3], 20);
            descScroll--;
            if (-descScroll > used) {
                descScroll = descRect[3];
            }
        } else {
            graphics.setColor(16777215);
            drawAnchored(graphics, "\u7a7a", rects[5], 65);
        }
        if (!tabFocused) {
            short[] frame = Layout.getRect((short) 7, (short) 20);
            graphics.setColor(16772889);
            graphics.drawRect(frame[0] - 1, frame[1] - 1, frame[2] + 2, frame[3] + 2);
            graphics.setColor(16730368);
            graphics.drawRect(frame[0] - 2, frame[1] - 2, frame[2] + 4, frame[3] + 4);
        }
        if (choosingTarget) {
            GameCanvas.softKeyMode = 104;
            short[][] popupRects = Layout.getRects((short) 11);
            // The popup has four row boxes, so targetNames may hold at most four entries: three
            // party members plus the sell entry.
            short[][] rowRects = {popupRects[2], popupRects[3], popupRects[4], popupRects[5]};
            Layout.drawFrame(graphics, 11, 1, 10878975, -1, -1, null, 0, 0);
            drawLayout(graphics, 11);
            for (int i = 0; i < targetNames.length; i++) {
                short[] rowRect = rowRects[i];
                if (targetCursor[0] == i) {
                    graphics.setColor(12432013);
                    graphics.drawRect(rowRect[0] + 1, rowRect[1], rowRect[2] - 3, rowRect[3]);
                }
                graphics.setColor(12632256);
                drawAnchored(graphics, targetNames[i], rowRect, 65);
            }
        }
        if (messageVisible) {
            drawMessage(graphics);
        }
    }

    private static final void refreshItems() {
        // Rebuilds itemKeys from BattleUnit.itemTable: items in slots 0, 2, 3 and 4 come first,
        // then slot 1 items, and other slots are left out. Names follow in the same order, and
        // itemCursor is resized.
        Vector weapons = new Vector();
        Vector bodyArmor = new Vector();
        Vector footwear = new Vector();
        Vector headgear = new Vector();
        Vector accessories = new Vector();
        Vector consumables = new Vector();
        Vector specials = new Vector();
        Enumeration enumeration = BattleUnit.itemTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            short slot = ((Item) BattleUnit.itemTable.get(key)).getSlot();
            if (slot != 0 && slot != 3 && slot != 2 && slot != 4) {
                if (slot == 1) {
                    specials.addElement(key);
                }
                continue;
            }
            consumables.addElement(key);
        }
        itemKeys = null;
        itemKeys = new Vector();
        // Groups are appended in array order; here only the last two receive keys.
        Vector[] groups = {weapons, bodyArmor, footwear, headgear, accessories, consumables, specials};
        for (int i = 0; i < groups.length; i++) {
            Vector group = groups[i];
            for (int j = 0; j < group.size(); j++) {
                itemKeys.addElement(group.elementAt(j));
            }
        }
        itemNames = new String[itemKeys.size()][1];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i][0] = BattleUnit.findItem((String) itemKeys.elementAt(i)).getName();
        }
        resizePagedList(itemCursor, itemKeys.size());
    }

    private static final void initSkills() {
        // For each party member, tickSkill is called for skill 0 when stats[16] is at least 0, for
        // skill 1 at 15, skill 2 at 25 and skill 3 at 35. When a call returns true, it is made a
        // second time.
        for (int i = 0; i < GameCanvas.party.length; i++) {
            if (GameCanvas.party[i].stats[16] >= 0 && GameCanvas.party[i].tickSkill(0)) {
                GameCanvas.party[i].tickSkill(0);
            }
            if (GameCanvas.party[i].stats[16] >= 15 && GameCanvas.party[i].tickSkill(1)) {
                GameCanvas.party[i].tickSkill(1);
            }
            if (GameCanvas.party[i].stats[16] >= 25 && GameCanvas.party[i].tickSkill(2)) {
                GameCanvas.party[i].tickSkill(2);
            }
            if (GameCanvas.party[i].stats[16] >= 35 && GameCanvas.party[i].tickSkill(3)) {
                GameCanvas.party[i].tickSkill(3);
            }
        }
        // Then collects, per member, the skill slots with a positive count and sizes a vertical
        // cursor to them.
        skillKeys = new Vector[GameCanvas.partySize];
        skillCursors = new byte[GameCanvas.partySize][3];
        for (int member = 0; member < GameCanvas.partySize; member++) {
            int count = 0;
            skillKeys[member] = new Vector();
            BattleUnit memberHero = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[member]);
            for (int i = 0; i < memberHero.skillSlots.length; i++) {
                if (memberHero.skillSlots[i] != null && memberHero.skillSlots[i].getCount() > 0) {
                    count++;
                    skillKeys[member].addElement(String.valueOf(i));
                }
            }
            initCursor(skillCursors[member], count, 1);
        }
        initCursor(memberCursor, GameCanvas.partySize, 0);
        memberCursor[0] = 0;
        frameCounter = 0;
        memberIndex = 0;
        skillCursor = skillCursors[memberIndex];
        tabFocused = true;
    }

    private static final void updateSkills() {
        GameCanvas.softKeyMode = 24;
        // The member cursor, hero and skill cursor follow the current member every frame, and
        // GameCanvas.activeHero is kept in step.
        handleCursorInput(memberCursor);
        setHero((BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[memberCursor[0]]));
        memberIndex = memberCursor[0];
        skillCursor = skillCursors[memberIndex];
        GameCanvas.activeHero = hero;
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            skillScroll = 0;
        }
        // Confirm and back both return focus to the tabs.
        switch (handleCursorInput(skillCursor)) {
            case -2:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            default:
                break;
        }
    }

    private static final void drawSkills(Graphics graphics) {
        // Draws the hero's skills: icons and names in rects 6 and on and 13 and on, with the
        // selected one highlighted and its description scrolled in rect 18.
        for (int i = 1; i < 17; i++) {
            Layout.draw(graphics, 8, i);
        }
        for (int i = 19; i <= 20; i++) {
            Layout.draw(graphics, 8, i);
        }
        short[][] rects = Layout.getRects((short) 8);
        short[] moneyRect = rects[12];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        Item[] skills = hero.getSkills();
        short[] descRect = rects[18];
        for (int i = 0; i < skills.length; i++) {
            short[] iconRect = rects[6 + i];
            short[] nameRect = rects[13 + i];
            // The cursor is pulled back to 0 when it points past the hero's skills, as happens
            // after switching to a member with fewer skills.
            if (skillCursor[0] >= skills.length) {
                skillCursor[0] = 0;
            }
            if (skillCursor[0] == i) {
                graphics.setColor(10878975);
                graphics.fillRect(iconRect[0], iconRect[1], iconRect[2], iconRect[3]);
                // The highlight frame moves down one name row per index.
                Layout.drawFrame(graphics, 8, 17, -1, -1, -1, null, i * nameRect[3], 0);
                graphics.setColor(0);
                int used = drawWrapped(graphics, skills[i].getDescription(), skillDescScroll, descRect[0], descRect[1],
                        descRect[2], descRect[3], 20);
                // Scrolls 3 pixels per frame while the description overflows, then restarts at the
                // bottom.
                if (used > descRect[3]) {
                    skillDescScroll -= 3;
                }
                if (-skillDescScroll > used) {
                    skillDescScroll = descRect[3];
                }
            }
            // Icons come from skillSlots[i] while names come from getSkills()[i], so both arrays
            // are read with the same index.
            Item skill = hero.skillSlots[i];
            int[] center = anchorPoint(iconRect, 3);
            GameCanvas.drawIcon(graphics, (byte) 2, skill.getIcon(), center[0], center[1]);
            graphics.setColor(10878975);
            drawWrapped(graphics, skills[i].getName(), 0, nameRect[0], nameRect[1], nameRect[2], nameRect[3], 20);
        }
    }

    private static final void initQuests() {
        // Builds one row per quest in BattleUnit.questIds whose state is not 2. Each row holds the
        // title and detail from questTexts at 2*id and 2*id + 1, plus a suffix for progress 1, 99
        // or 100.
        Vector rows = new Vector();
        for (int i = 0; i < BattleUnit.questIds.size(); i++) {
            int questId = Integer.parseInt((String) BattleUnit.questIds.elementAt(i));
            byte questIndex = (byte) questId;
            Vector row = new Vector();
            if (GameCanvas.questStates[questIndex] != 2) {
                // The leading number is the position in questIds, not the quest id; drawQuests
                // reads it back with parseLeadingId to pick the colour.
                row.addElement(new StringBuffer().append(String.valueOf(i)).append(" ")
                        .append(GameCanvas.questTexts[questId << 1]).toString());
                row.addElement(new StringBuffer().append(" ").append(GameCanvas.questTexts[(questId << 1) + 1]).toString());
                String state = "";
                switch (GameCanvas.questProgress[questId]) {
                    case 1:
                        state = new StringBuffer().append(state).append(" (\u672a\u5b8c\u6210) ").toString();
                        break;
                    case 99:
                        state = new StringBuffer().append(state).append(" (\u672a\u4ea4) ").toString();
                        break;
                    case 100:
                        state = new StringBuffer().append(state).append(" (\u5df2\u4ea4) ").toString();
                        break;
                    default:
                        break;
                }
                row.addElement(state);
                rows.addElement(row);
            }
        }
        // toStringTable empties rows after copying it.
        questEntries = toStringTable(rows);
        resizePagedList(questCursor, questEntries.length);
        descScroll = 0;
        frameCounter = 0;
        memberCursor[0] = 0;
        memberIndex = 0;
        tabFocused = true;
        questScroll = 0;
    }

    private static final void updateQuests() {
        GameCanvas.softKeyMode = 25;
        // Confirm and back both hand focus back to the tabs.
        switch (handlePagedInput(questCursor)) {
            case -2:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                tabFocused = !tabFocused;
                Input.clear();
                break;
            default:
                break;
        }
    }

    private static final void drawQuests(Graphics graphics) {
        // Draws the quest list newest first, colouring the selected name by progress and scrolling
        // its detail and status.
        drawLayout(graphics, 9);
        short[][] rects = Layout.getRects((short) 9);
        short[] moneyRect = rects[7];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[][] rowRects = {rects[11], rects[12], rects[13]};
        // Colours are indexed by questIds position. Progress 1, 99 and 100 each have a colour, and
        // anything else falls back to the colour of progress 100.
        int[] colors = new int[BattleUnit.questIds.size()];
        for (int i = 0; i < BattleUnit.questIds.size(); i++) {
            int questId = Integer.parseInt((String) BattleUnit.questIds.elementAt(i));
            switch (GameCanvas.questProgress[questId]) {
                case 1:
                    colors[i] = 16711680;
                    break;
                case 99:
                    colors[i] = 16777215;
                    break;
                case 100:
                    colors[i] = 16776960;
                    break;
                default:
                    break;
            }
            if (colors[i] == 0) {
                colors[i] = 16776960;
            }
        }
        // Newest quest first.
        String[][] reversed = new String[questEntries.length][3];
        for (int i = 0; i < reversed.length; i++) {
            for (int j = 0; j < reversed[i].length; j++) {
                reversed[i][j] = questEntries[reversed.length - i - 1][j];
            }
        }
        // drawIconList reads only colors[0], the colour of the selected row, looked up through
        // that row's leading number.
        drawIconList(graphics, questCursor, reversed, rowRects, null,
                new int[]{reversed.length == 0 ? 0 : colors[parseLeadingId(reversed[selectedIndex(questCursor)][0])], 0});
        short[] descRect = rects[8];
        graphics.setColor(0);
        if (reversed.length > 0) {
            byte selected = selectedIndex(questCursor);
            // The offset drops by one each draw, and by one more while the text overflows.
            int used = drawWrapped(graphics,
                    new StringBuffer().append(reversed[selected][1]).append(reversed[selected][2]).toString(),
                    --questScroll, descRect[0], descRect[1], descRect[2], descRect[3], 20);
            if (used > descRect[3]) {
                questScroll--;
            }
            if (-questScroll > used) {
                questScroll = descRect[3];
            }
        } else {
            drawAnchored(graphics, "\u7a7a", descRect, 20);
        }
    }

    public static final void initItemShop() {
        // Loads type 3 stock, sets the viewport to 210x200, hides the HUD, shows the party leader
        // and makes shopCursor the active list.
        loadItemStock();
        descScroll = 0;
        GameCanvas.setViewport(210, 200);
        GameCanvas.hudVisible = false;
        setHero(GameCanvas.leader);
        activeList = shopCursor;
    }

    public static final void loadWardrobeStock() {
        // Same rows as loadItemStock, but sized into wardrobeCursor, so initWardrobe creates
        // wardrobeCursor before calling it.
        Vector rows = new Vector();
        shopItems = Item.getShopItems(3);
        for (int i = 0; i < shopItems.length; i++) {
            Item item = shopItems[i];
            Vector row = new Vector();
            row.addElement(new StringBuffer().append(String.valueOf(item.getId())).append(" ").append(item.getName())
                    .toString());
            row.addElement(new StringBuffer().append(" ").append(String.valueOf(item.getPrice())).toString());
            row.addElement(new StringBuffer().append(" ").append(item.getInfo()).toString());
            rows.addElement(row);
        }
        shopEntries = toStringTable(rows);
        resizePagedList(wardrobeCursor, shopEntries.length);
    }

    public static final void loadItemStock() {
        // Rows for stock type 3 in the layout shopEntries describes; shopCursor is resized to
        // match.
        Vector rows = new Vector();
        shopItems = Item.getShopItems(3);
        for (int i = 0; i < shopItems.length; i++) {
            Item item = shopItems[i];
            Vector row = new Vector();
            row.addElement(new StringBuffer().append(String.valueOf(item.getId())).append(" ").append(item.getName())
                    .toString());
            row.addElement(new StringBuffer().append(" ").append(String.valueOf(item.getPrice())).toString());
            row.addElement(new StringBuffer().append(" ").append(item.getInfo()).toString());
            rows.addElement(row);
        }
        shopEntries = toStringTable(rows);
        resizePagedList(shopCursor, shopEntries.length);
    }

    public static final void updateItemShop() {
        // Item shop update, in order: purchase notice, then quantity dialog, then the list.
        GameCanvas.softKeyMode = 100;
        if (purchaseDone) {
            // The notice closes on confirm or on the twelfth update, because the counter is tested
            // before it is raised.
            if (noticeTimer++ > 10 || Input.isPressed(327680)) {
                GameCanvas.showScreen((byte) 24);
                purchaseDone = false;
                noticeTimer = 0;
            }
            return;
        }
        if (choosingQuantity) {
            GameCanvas.softKeyMode = 101;
            // Pressing or holding key 2 raises quantity by one per frame, up to 99; key 1 lowers
            // it, but not below 0.
            if (!Input.isPressed(2) && !Input.isHeld(2)) {
                if (Input.isPressed(1) || Input.isHeld(1)) {
                    quantity--;
                    if (quantity < 0) {
                        quantity = 0;
                    }
                }
            } else {
                quantity++;
                if (quantity > 99) {
                    quantity = 99;
                }
            }
            // Confirm with a nonzero quantity charges price × quantity (30 × 4 = 120) to party[0]
            // when it can be paid. Equipment gets a fresh Item per copy, and type 1 items are
            // added once per copy.
            if (Input.isPressed(327680) && quantity > 0) {
                int cost = selectedItem.getPrice() * quantity;
                if (cost <= GameCanvas.party[0].getMoney()) {
                    GameCanvas.party[0].addMoney(-cost);
                    for (int i = 0; i < quantity; i++) {
                        if (selectedItem.getType() == 0) {
                            BattleUnit.addEquipment(Item.create(selectedItem.getType(), selectedItem.getTemplateId()));
                        } else if (selectedItem.getType() == 1) {
                            BattleUnit.addItem(selectedItem);
                        }
                    }
                    choosingQuantity = false;
                    purchaseDone = true;
                } else {
                    // Not enough money: the shop is popped, GameCanvas.showScreen(28) is shown and
                    // choosingQuantity is left on.
                    purchaseDone = false;
                    popScreen();
                    GameCanvas.showScreen((byte) 28);
                    choosingQuantity = true;
                }
                Input.clear();
            } else if (Input.isPressed(131072)) {
                choosingQuantity = false;
                purchaseDone = false;
            }
            return;
        }
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            shopScroll = 0;
        }
        switch (handlePagedInput(shopCursor)) {
            case -2:
                Layout.animState[0][22][0] = 0;
                Layout.animState[0][23][0] = 0;
                popScreen();
                // Back goes to the first matching origin: options when they lie under the shop,
                // the items tab, the battle menu, items that opened the shop, or otherwise back to
                // play with state 8.
                if (currentScreen == 108) {
                    GameCanvas.showScreen((byte) 25);
                    break;
                }
                if (returnToItems) {
                    GameCanvas.showScreen((byte) 26);
                    openScreen(103);
                    returnToItems = false;
                    break;
                }
                if (returnToBattleMenu) {
                    GameCanvas.showScreen((byte) 26);
                    popScreen();
                    openScreen(120);
                    returnToBattleMenu = false;
                    Input.clear();
                    break;
                }
                if (shopFromItems) {
                    GameCanvas.showScreen((byte) 26);
                    popScreen();
                    openScreen(103);
                    shopFromItems = false;
                    Input.clear();
                    break;
                }
                GameCanvas.showScreen((byte) 26);
                GameCanvas.setGameState((byte) 8);
                break;
            case -1:
                // Confirm on a non-empty list opens the quantity dialog at 0 for the selected
                // stock item.
                if (shopEntries.length > 0) {
                    quantity = 0;
                    choosingQuantity = true;
                    selectedItem = shopItems[selectedIndex(shopCursor)];
                }
                break;
            default:
                break;
        }
    }

    public static final void drawShop(Graphics graphics) {
        // Draws the shop list with icons and prices, the selected item's description, the
        // selection frame and the money, then the dialog or notice on top. The store and the
        // battle shop draw through it too.
        for (int i = 1; i < 20; i++) {
            Layout.draw(graphics, 1, i);
        }
        for (int i = 22; i <= 23; i++) {
            Layout.draw(graphics, 1, i);
        }
        short[][] rects = Layout.getRects((short) 1);
        short[][] nameRects = {rects[12], rects[13], rects[14], rects[15], rects[16]};
        short[][] iconRects = {rects[7], rects[8], rects[9], rects[10], rects[11]};
        graphics.setFont(TextStyle.font);
        drawTextList(graphics, shopCursor, shopEntries, nameRects, rects[12], -1, -1, -1);
        // Draws icons only for entries that exist on this page.
        for (int i = 0; i < 5; i++) {
            if (pageStart(shopCursor) + i < totalCount(shopCursor)) {
                GameCanvas.drawIcon(graphics, (byte) 2, shopItems[pageStart(shopCursor) + i].getIcon(),
                        iconRects[i][0] + (iconRects[i][2] >> 1), iconRects[i][1] + (iconRects[i][3] >> 1));
            }
        }
        Item item = null;
        if (shopItems.length > 0) {
            item = shopItems[selectedIndex(shopCursor)];
        }
        if (item != null) {
            short[] descRect = Layout.getRect((short) 1, (short) 21);
            graphics.setColor(0);
            int used = drawWrapped(graphics,
                    new StringBuffer().append(item.getName()).append('&').append(item.getDescription()).toString(),
                    descScroll, descRect[0], descRect[1], descRect[2], descRect[3], 20);
            if (used > descRect[3]) {
                descScroll--;
            }
            if (-descScroll > used) {
                descScroll = descRect[3];
            }
        }
        // The selection frame moves down one icon-row height per cursor row.
        Layout.drawFrame(graphics, 1, 20, -1, -1, -1, null, shopCursor[0] * iconRects[0][3], 0);
        graphics.setColor(65280);
        drawAnchored(graphics, String.valueOf(GameCanvas.party[0].getMoney()), rects[19], 17);
        if (choosingQuantity) {
            drawQuantityDialog(graphics);
        }
        if (purchaseDone) {
            drawNotice(graphics, "\u8d2d\u4e70\u6210\u529f");
        }
    }

    public static final void initEquipmentShop() {
        // Loads type 0 stock, shows the leader and starts quantity at 0.
        loadEquipmentStock();
        descScroll = 0;
        setHero(GameCanvas.leader);
        quantity = 0;
        activeList = shopCursor;
    }

    public static void loadEquipmentStock() {
        Vector rows = new Vector();
        shopItems = Item.getShopItems(0);
        for (int i = 0; i < shopItems.length; i++) {
            Item item = shopItems[i];
            Vector row = new Vector();
            row.addElement(new StringBuffer().append(String.valueOf(item.getId())).append(" ").append(item.getName())
                    .toString());
            row.addElement(new StringBuffer().append(" ").append(String.valueOf(item.getPrice())).toString());
            row.addElement(new StringBuffer().append(" ").append(item.getInfo()).toString());
            rows.addElement(row);
        }
        shopEntries = toStringTable(rows);
        resizePagedList(shopCursor, shopEntries.length);
    }

    public static final void updateEquipmentShop() {
        // Equipment shop update, through its modal steps: confirmation, purchase notice,
        // already-worn, absent-member and equipped notices, the equip question, then the list.
        GameCanvas.softKeyMode = 100;
        if (confirmPurchase) {
            // Buys quantity copies (1 when set from the list) of the item under the cursor, each
            // as a new Item. Success moves on to the equip question; failure pops the shop and
            // shows GameCanvas.showScreen(29).
            if (Input.isPressed(327680)) {
                selectedItem = shopItems[selectedIndex(shopCursor)];
                int cost = selectedItem.getPrice() * quantity;
                if (cost <= GameCanvas.party[0].getMoney()) {
                    GameCanvas.party[0].addMoney(-cost);
                    for (int i = 0; i < quantity; i++) {
                        if (selectedItem.getType() == 0) {
                            selectedItem = Item.create(selectedItem.getType(), selectedItem.getTemplateId());
                            BattleUnit.addEquipment(selectedItem);
                        } else if (selectedItem.getType() == 1) {
                            BattleUnit.addItem(selectedItem);
                        }
                    }
                    confirmPurchase = false;
                    askEquip = true;
                } else {
                    askEquip = false;
                    confirmPurchase = false;
                    popScreen();
                    GameCanvas.showScreen((byte) 29);
                }
            } else if (Input.isPressed(131072)) {
                // openScreen(111) re-runs initEquipmentShop, because the shop is already on the
                // stack.
                openScreen(111);
                confirmPurchase = false;
            }
            return;
        }
        if (boughtNotice) {
            if (Input.isPressed(327680)) {
                // The notices rewind the stack to the shop, which re-initialises it, and then pop
                // the shop.
                openScreen(111);
                boughtNotice = false;
                popScreen();
                Input.clear();
            }
            return;
        }
        if (alreadyWorn) {
            if (Input.isPressed(327680)) {
                openScreen(111);
                popScreen();
                Input.clear();
                alreadyWorn = false;
            }
            return;
        }
        if (heroineAbsent) {
            if (Input.isPressed(327680)) {
                openScreen(111);
                popScreen();
                Input.clear();
                heroineAbsent = false;
            }
            return;
        }
        if (equippedNotice) {
            // Closes on confirm or on the twelfth update.
            if (noticeTimer++ > 10 || Input.isPressed(327680)) {
                openScreen(111);
                equippedNotice = false;
                askEquip = false;
                popScreen();
                Input.clear();
                noticeTimer = 0;
            }
            return;
        }
        if (askEquip) {
            if (Input.isPressed(327680)) {
                // findWearer picks the first party member whose role fits. -2 means none fits; -1
                // and 0 both equip that member and show the equipped notice whatever equip
                // returns.
                int[] wearer = findWearer(selectedItem);
                if (wearer != null) {
                    switch (wearer[0]) {
                        case -2:
                            heroineAbsent = true;
                            break;
                        case -1:
                            {
                                ((BattleUnit) GameCanvas.getActor(wearer[1])).equip(selectedItem);
                                equippedNotice = true;
                                break;
                            }
                        case 0:
                            {
                                ((BattleUnit) GameCanvas.getActor(wearer[1])).equip(selectedItem);
                                equippedNotice = true;
                                break;
                            }
                        default:
                            break;
                    }
                }
            } else if (Input.isPressed(131072)) {
                askEquip = false;
                openScreen(111);
                popScreen();
                Input.clear();
            }
            return;
        }
        // Any confirm on the list opens the confirmation with quantity 1 and clears input before
        // the paged list is read.
        if (Input.isPressed(327680)) {
            confirmPurchase = true;
            quantity = 1;
            Input.clear();
            return;
        }
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            shopScroll = 0;
        }
        switch (handlePagedInput(shopCursor)) {
            case -2:
                popScreen();
                // Back order: the options origin first, then the two equipment-page origins,
                // otherwise back to play with state 8.
                if (openedFromOptions) {
                    Layout.animState[0][22][0] = 0;
                    Layout.animState[0][23][0] = 0;
                    GameCanvas.showScreen((byte) 26);
                    GameCanvas.showScreen((byte) 25);
                    openedFromOptions = false;
                    break;
                }
                if (returnToEquip) {
                    GameCanvas.showScreen((byte) 26);
                    popScreen();
                    openScreen(104);
                    Input.clear();
                    returnToEquip = false;
                    break;
                }
                if (shopFromEquip) {
                    GameCanvas.showScreen((byte) 26);
                    popScreen();
                    openScreen(104);
                    Input.clear();
                    shopFromEquip = false;
                    break;
                }
                GameCanvas.showScreen((byte) 26);
                GameCanvas.setGameState((byte) 8);
                break;
            case -1:
                if (shopEntries.length > 0) {
                    quantity = 1;
                    if (selectedIndex(shopCursor) != 0 && selectedIndex(shopCursor) != 1) {
                        selectedItem = shopItems[selectedIndex(shopCursor)];
                    }
                    Input.clear();
                }
                break;
            default:
                break;
        }
    }

    public static final void drawEquipmentShop(Graphics graphics) {
        // Same list drawing as drawShop, plus the equip question, the confirmation and the
        // notices.
        for (int i = 1; i < 20; i++) {
            Layout.draw(graphics, 1, i);
        }
        for (int i = 22; i <= 23; i++) {
            Layout.draw(graphics, 1, i);
        }
        short[][] rects = Layout.getRects((short) 1);
        short[][] nameRects = {rects[12], rects[13], rects[14], rects[15], rects[16]};
        short[][] iconRects = {rects[7], rects[8], rects[9], rects[10], rects[11]};
        graphics.setFont(TextStyle.font);
        drawTextList(graphics, shopCursor, shopEntries, nameRects, rects[12], -1, -1, -1);
        for (int i = 0; i < 5; i++) {
            if (pageStart(shopCursor) + i < totalCount(shopCursor)) {
                GameCanvas.drawIcon(graphics, (byte) 2, shopItems[pageStart(shopCursor) + i].getIcon(),
                        iconRects[i][0] + (iconRects[i][2] >> 1), iconRects[i][1] + (iconRects[i][3] >> 1));
            }
        }
        Item item = null;
        if (shopItems.length > 0) {
            item = shopItems[selectedIndex(shopCursor)];
        }
        if (item != null) {
            short[] descRect = Layout.getRect((short) 1, (short) 21);
            graphics.setColor(0);
            int used = drawWrapped(graphics,
                    new StringBuffer().append(item.getName()).append('&').append(item.getDescription()).toString(),
                    descScroll, descRect[0], descRect[1], descRect[2], descRect[3], 20);
            if (used > descRect[3]) {
                descScroll--;
            }
            if (-descScroll > used) {
                descScroll = descRect[3];
            }
        }
        Layout.drawFrame(graphics, 1, 20, -1, -1, -1, null, shopCursor[0] * iconRects[0][3], 0);
        graphics.setColor(65280);
        drawAnchored(graphics, String.valueOf(GameCanvas.party[0].getMoney()), rects[19], 17);
        if (askEquip) {
            drawLayout(graphics, 3);
            short[] textRect = Layout.getRect((short) 3, (short) 2);
            if (shopItems.length > 0) {
                item = shopItems[selectedIndex(shopCursor)];
            }
            if (item != null) {
                // The name is taken from the row text after the id.
                int spaceIndex = shopEntries[selectedIndex(shopCursor)][0].indexOf(" ");
                String name = shopEntries[selectedIndex(shopCursor)][0].substring(spaceIndex + 1);
                graphics.setColor(16777215);
                drawWrapped(graphics,
                        new StringBuffer().append("\u606d\u559c\u60a8\u5df2\u62e5\u6709\u3010").append(name)
                        .append("\u3011\uff0c\u7a7f\u6234\u540e\u60a8\u7684\u5c5e\u6027\u5c06\u5f97\u5230\u5927\u5e45\u5ea6\u63d0\u5347\u3002\u73b0\u5728\u662f\u5426\u88c5\u5907\uff1f")
                        .toString(), 10, textRect[0], textRect[1], textRect[2], textRect[3], 20);
            }
        }
        if (confirmPurchase) {
            drawLayout(graphics, 3);
            short[] textRect = Layout.getRect((short) 3, (short) 2);
            if (shopItems.length > 0) {
                item = shopItems[selectedIndex(shopCursor)];
            }
            if (item != null) {
                graphics.setColor(16777215);
                drawWrapped(graphics,
                        new StringBuffer().append(item.getName()).append('&').append(item.getDescription()).toString(),
                        10, textRect[0], textRect[1], textRect[2], textRect[3], 20);
            }
        }
        if (boughtNotice) {
            drawNotice(graphics, "\u8d2d\u4e70\u6210\u529f");
        }
        if (heroineAbsent) {
            drawNotice(graphics, "\u5973\u4e3b\u89d2\u4e0d\u5728\u961f\u4f0d\u4e2d");
        }
        if (alreadyWorn) {
            drawNotice(graphics, "\u6b64\u88c5\u5907\u5df2\u7a7f\u4e0a");
        }
        if (equippedNotice) {
            drawNotice(graphics, "\u6210\u529f\u7a7f\u4e0a\u88c5\u5907\uff01");
        }
    }

    public static final void initStore() {
        // Puts the shop cursor on the first entry before loading the stock of
        // GameCanvas.storeType.
        shopCursor[1] = 0;
        shopCursor[0] = 0;
        loadStoreStock();
        setHero(GameCanvas.leader);
        descScroll = 0;
        activeList = shopCursor;
    }

    private static void loadStoreStock() {
        Vector rows = new Vector();
        shopItems = Item.getShopItems(GameCanvas.storeType);
        for (int i = 0; i < shopItems.length; i++) {
            Item item = shopItems[i];
            Vector row = new Vector();
            row.addElement(new StringBuffer().append(String.valueOf(item.getId())).append(" ").append(item.getName())
                    .toString());
            row.addElement(new StringBuffer().append(" ").append(String.valueOf(item.getPrice())).toString());
            row.addElement(new StringBuffer().append(" ").append(item.getInfo()).toString());
            rows.addElement(row);
        }
        shopEntries = toStringTable(rows);
        resizePagedList(shopCursor, shopEntries.length);
    }

    private static final void updateStore() {
        // Store update, in order: notice, quantity dialog, then the list. Back from the list
        // returns to play with state 8.
        GameCanvas.softKeyMode = 100;
        // Takes back the list stored in activeList.
        shopCursor = activeList;
        if (purchaseNotice) {
            if (Input.isPressed(327680)) {
                purchaseNotice = false;
            } else if (Input.isPressed(131072)) {
                purchaseNotice = false;
            }
            return;
        }
        if (choosingQuantity) {
            GameCanvas.softKeyMode = 101;
            // Confirm and back are read only on frames where neither key 1 nor key 2 is pressed or
            // held.
            if (!Input.isPressed(2) && !Input.isHeld(2)) {
                if (!Input.isPressed(1) && !Input.isHeld(1)) {
                    if (Input.isPressed(327680) && quantity > 0) {
                        int cost = selectedItem.getPrice() * quantity;
                        if (cost <= GameCanvas.party[0].getMoney()) {
                            GameCanvas.party[0].addMoney(-cost);
                            for (int i = 0; i < quantity; i++) {
                                if (selectedItem.getType() == 0) {
                                    BattleUnit.addEquipment(Item.create(selectedItem.getType(), selectedItem.getTemplateId()));
                                } else if (selectedItem.getType() == 1) {
                                    BattleUnit.addItem(selectedItem);
                                }
                            }
                            choosingQuantity = false;
                            purchaseSucceeded = true;
                        } else {
                            // Not enough money: for equipment, the dialog stays open and
                            // GameCanvas.showScreen(29) is shown. For other items, the store is
                            // popped, screen 28 is shown and notEnoughMoney is set.
                            if (selectedItem.getType() == 0) {
                                equipPurchaseFailed = true;
                                GameCanvas.showScreen((byte) 29);
                                choosingQuantity = true;
                                purchaseSucceeded = false;
                            } else {
                                purchaseSucceeded = false;
                                popScreen();
                                notEnoughMoney = true;
                                GameCanvas.showScreen((byte) 28);
                                choosingQuantity = true;
                            }
                            Input.clear();
                        }
                    } else if (Input.isPressed(131072)) {
                        choosingQuantity = false;
                    }
                } else {
                    quantity--;
                    if (quantity < 0) {
                        quantity = 0;
                    }
                }
            } else {
                quantity++;
                if (quantity > 99) {
                    quantity = 99;
                }
            }
            return;
        }
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            storeScroll = 0;
        }
        switch (handlePagedInput(shopCursor)) {
            case -2:
                popScreen();
                GameCanvas.setGameState((byte) 8);
                break;
            case -1:
                if (shopEntries.length > 0) {
                    quantity = 0;
                    choosingQuantity = true;
                    selectedItem = shopItems[selectedIndex(shopCursor)];
                }
                break;
            default:
                break;
        }
    }

    private static final void drawStore(Graphics graphics) {
        drawShop(graphics);
    }

    public static final void initOptions() {
        optionsCursor[0] = 0;
        setHero(GameCanvas.leader);
    }

    public static final void updateOptions() {
        // Options update: the delayed close, the notice, back, list movement and the action of the
        // selected entry.
        GameCanvas.softKeyMode = 30;
        // Closing happens on the sixth update after back, and the rest of this update still runs
        // afterwards.
        if (leavingOptions && ++leaveTimer > 5) {
            GameCanvas.showScreen((byte) 26);
            GameCanvas.setGameState((byte) 4);
            popScreen();
            Input.clear();
            leavingOptions = false;
            leaveTimer = 0;
        }
        // Only confirm is read while the notice shows; it returns to GameCanvas.showScreen(25).
        if (maxLevelNotice) {
            if (Input.isPressed(327680)) {
                GameCanvas.showScreen((byte) 25);
                maxLevelNotice = false;
            }
            return;
        }
        if (Input.isPressed(131072)) {
            leavingOptions = true;
            Layout.animState[0][22][0] = 0;
            Layout.animState[0][23][0] = 0;
            Input.clear();
        }
        handlePagedInput(optionsCursor);
        // The entry index uses the list's current page size, which drawTextList may have set to 8.
        selectedOption = gridIndex(optionsCursor, optionsCursor[3]);
        if (Input.isPressed(327680)) {
            switch (selectedOption) {
                case 0:
                    guessGameStarted = true;
                    GameCanvas.showScreen((byte) 57);
                    openedFromOptions = true;
                    break;
                case 1:
                    GameCanvas.showScreen((byte) 58);
                    openedFromOptions = true;
                    break;
                case 2:
                    GameCanvas.showScreen((byte) 60);
                    openedFromOptions = true;
                    break;
                // Entries 3 and 4 put the shop cursor on its first entry before showing screens 23
                // and 24.
                case 3:
                    shopCursor[1] = 0;
                    shopCursor[0] = 0;
                    GameCanvas.showScreen((byte) 23);
                    openedFromOptions = true;
                    break;
                case 4:
                    shopCursor[1] = 0;
                    shopCursor[0] = 0;
                    GameCanvas.showScreen((byte) 24);
                    openedFromOptions = true;
                    break;
                case 5:
                    GameCanvas.showScreen((byte) 32);
                    break;
                // Entry 6 toggles sound and starts or stops the current music.
                case 6:
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    if (GameCanvas.soundOn) {
                        Util.playSound(GameCanvas.music);
                        break;
                    }
                    Util.stopSound(GameCanvas.music);
                    break;
                case 7:
                    {
                        // Entry 7 stores party[0]'s money in GameCanvas.savedMoney, writes the
                        // DS_RMS_SAVEMONEY record and pops the options. saving then switches to
                        // game state 2 further down in the same call.
                        GameCanvas.showScreen((byte) 26);
                        saving = true;
                        GameCanvas.savedMoney = GameCanvas.party[0].getMoney();
                        GameCanvas.saveRecord("DS_RMS_SAVEMONEY", 1);
                        popScreen();
                        break;
                    }
                case 8:
                    // Entry 8 opens platform link 6 when it is configured.
                    if (Platform.links[6] != null) {
                        Platform.openLink(6);
                    }
                    break;
                default:
                    break;
            }
            Input.clear();
        }
        if (saving) {
            GameCanvas.setGameState((byte) 2);
            saving = false;
            return;
        }
    }

    public static final void drawOptions(Graphics graphics) {
        // While leaving, only the closing transition is drawn.
        if (leavingOptions) {
            drawClosing(graphics);
        } else {
            for (int i = 1; i < 20; i++) {
                Layout.draw(graphics, 0, i);
            }
            for (int i = 21; i <= 25; i++) {
                Layout.draw(graphics, 0, i);
            }
            short[][] rects = Layout.getRects((short) 0);
            short[][] rowRects = {rects[11], rects[12], rects[13], rects[14], rects[15], rects[16], rects[17], rects[18],
                    rects[19]};
            drawTextList(graphics, optionsCursor, optionsItems, rowRects, null, -1, -1, -1);
            // The selection frame moves 23 pixels per row.
            Layout.drawFrame(graphics, 0, 20, -1, -1, -1, null, optionsCursor[0] * optionRowHeight, 0);
            graphics.setColor(65280);
            drawAnchored(graphics, String.valueOf(GameCanvas.party[0].getMoney()), rects[22], 17);
            if (maxLevelNotice) {
                drawNotice(graphics, "\u7b49\u7ea7\u5df2\u6ee1");
            }
            graphics.setColor(16777215);
            // Row 6 shows the sound state next to it.
            if (optionsCursor[0] == 6) {
                Util.drawOutlinedString(graphics, GameCanvas.soundOn ? " \u5f00" : " \u5173", rects[25][0], rects[25][1],
                        20, 0, 16777215);
            }
        }
    }

    public static void setHero(BattleUnit newHero) {
        hero = newHero;
    }

    private static final void initBattleMenu() {
        // Clears any previous command and puts the cursor on entry 0.
        battleCommand = null;
        battleCursor[0] = 0;
    }

    private static final void updateBattleMenu() {
        // Keys 4098 and 65 move two entries with wrap. From 4 of 5, +2 gives 6, which wraps to 0;
        // from 1, -2 gives -1, which wraps to 4.
        if (Input.isPressed(4098)) {
            battleCursor[0] += 2;
            battleCursor[0] = battleCursor[0] > battleCursor[1] - 1 ? 0 : battleCursor[0];
        } else if (Input.isPressed(65)) {
            battleCursor[0] -= 2;
            battleCursor[0] = battleCursor[0] < 0 ? (byte) (battleCursor[1] - 1) : battleCursor[0];
        }
        // With auto battle on, a command is chosen and the menu popped every frame, and the
        // command keys below are not read. A battle mode (BattleScene.currentScene.stats[31]) of 3
        // gets the plain attack; any other value gets the auto command.
        if (GameCanvas.autoBattle) {
            if (BattleScene.currentScene.stats[31] != 3) {
                battleCommand = BattleScene.specialAttackAction;
                popScreen();
            } else {
                battleCommand = BattleScene.attackAction;
                popScreen();
            }
            return;
        }
        // Key 655360 picks the escape action and key 16 the defend action, each popping the menu.
        // The cursor input below is still read in the same frame.
        if (Input.isPressed(655360)) {
            battleCommand = BattleScene.escapeAction;
            popScreen();
        } else if (Input.isPressed(16)) {
            battleCommand = BattleScene.defendAction;
            popScreen();
        }
        // Confirm by entry: 0 attacks, 1 opens the item menu 122, 2 opens battle shop 113 with its
        // cursor reset, 3 opens the skill menu 121, and 4 shows GameCanvas.showScreen(66) while
        // keeping this menu.
        switch (handleCursorInput(battleCursor)) {
            case -1:
                switch (battleCursor[0]) {
                    case 0:
                        battleCommand = BattleScene.attackAction;
                        popScreen();
                        break;
                    case 1:
                        popScreen();
                        openScreen(122);
                        break;
                    case 2:
                        popScreen();
                        shopFromBattle = true;
                        Input.clear();
                        shopCursor[1] = 0;
                        shopCursor[0] = 0;
                        openScreen(113);
                        break;
                    case 3:
                        popScreen();
                        openScreen(121);
                        break;
                    case 4:
                        GameCanvas.showScreen((byte) 66);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private static final void drawBattleMenu(Graphics graphics) {
        // The commands are drawn first, then the background and status, each over what came
        // before.
        drawBattleCommands(graphics, battleCursor, -1);
        drawBattleBackground(graphics);
        drawBattleStatus(graphics);
    }

    private static final void drawBattleBars(Graphics graphics) {
        // Draws the frame, then a gauge for party[0] with element 15 and one for each other unit
        // in BattleScene.allUnits with element 16.
        Layout.drawFrame(graphics, 12, 22, 14078374, 12432013, -1, null, 0, 0);
        short[] barRect = Layout.getRects((short) 12)[21];
        drawGauge(graphics, barRect, 12, 15, GameCanvas.party[0]);
        for (int i = 1; i < BattleScene.allUnits.length; i++) {
            drawGauge(graphics, barRect, 12, 16, BattleScene.allUnits[i]);
        }
        Layout.drawFrame(graphics, 12, 21, -1, -1, -1, null, 0, 0);
    }

    private static final void drawBattleFrame(Graphics graphics) {
        Layout.drawFrame(graphics, 13, 1, -1, -1, -1, null, 0, 0);
    }

    public static final void drawBattleBackground(Graphics graphics) {
        drawBattleBars(graphics);
        drawBattleFrame(graphics);
    }

    public static final void drawBattleStatus(Graphics graphics) {
        // Draws the status part of layout 13, the hint, and the bars and numbers of
        // party[BattleScene.lastIndex].
        for (int i = 2; i < 7; i++) {
            Layout.draw(graphics, 13, i);
        }
        String hint = "\u9009\u62e9\u4e2d\u95f4\u7684\u6309\u94ae\u53ef\u4ee5\u4f7f\u7528\u8d85\u7ea7\u6280\u80fd\uff0c\u4f24\u5bb3\u5bf9\u65b9\u5168\u4f53\u3002";
        // The hint is hidden while a target is chosen (menu mode 1).
        if (BattleScene.menuMode != 1) {
            drawHint(graphics, hint);
        }
        short[][] rects = Layout.getRects((short) 12);
        drawHpBar(graphics, rects[17], GameCanvas.party[BattleScene.lastIndex]);
        drawMpBar(graphics, rects[18], GameCanvas.party[BattleScene.lastIndex]);
        short[] hpRect = rects[19];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[BattleScene.lastIndex].stats[1])
                .append('/').append(GameCanvas.party[BattleScene.lastIndex].stats[2]).toString(), hpRect, 2);
        short[] mpRect = rects[20];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[BattleScene.lastIndex].stats[3])
                .append('/').append(GameCanvas.party[BattleScene.lastIndex].stats[4]).toString(), mpRect, 2);
        short[][] portraitRects = Layout.getRects((short) 13);
        // The portrait highlight follows lastIndex: 0, 2 and 1 use elements 4, 8 and 9.
        if (BattleScene.lastIndex == 0) {
            graphics.setColor(0);
            graphics.fillRect(portraitRects[4][0] + 2, portraitRects[4][1] + 2, portraitRects[4][2], portraitRects[4][3]);
            Layout.drawFrame(graphics, 13, 4, -1, -1, -1, null, 0, 0);
        } else if (BattleScene.lastIndex == 2) {
            graphics.setColor(0);
            graphics.fillRect(portraitRects[8][0] + 2, portraitRects[8][1] + 2, portraitRects[8][2], portraitRects[8][3]);
            Layout.drawFrame(graphics, 13, 8, -1, -1, -1, null, 0, 0);
        } else if (BattleScene.lastIndex == 1) {
            graphics.setColor(0);
            graphics.fillRect(portraitRects[9][0] + 2, portraitRects[9][1] + 2, portraitRects[9][2], portraitRects[9][3]);
            Layout.drawFrame(graphics, 13, 9, -1, -1, -1, null, 0, 0);
        }
    }

    public static final void drawBattleCommands(Graphics graphics, byte[] cursor, int style) {
        // Element 8 + i draws the selected command and 3 + i the others.
        Layout.drawFrame(graphics, 12, 2, -1, -1, -1, null, 0, 0);
        for (int i = 0; i < battleCommandNames.length; i++) {
            if (i == cursor[0]) {
                Layout.drawFrame(graphics, 12, 8 + i, -1, -1, -1, null, 0, 0);
            } else {
                Layout.drawFrame(graphics, 12, 3 + i, -1, -1, -1, null, 0, 0);
            }
        }
    }

    public static final void drawBattleSkills(Graphics graphics) {
        // Draws the battle skill grid and, for the selected skill, its info and the column-1 cost
        // as the hint.
        short[][] rects = Layout.getRects((short) 14);
        short[][] iconRects = {rects[2], rects[3], rects[4], rects[5]};
        short[][] nameRects = {rects[6], rects[7], rects[8], rects[9]};
        drawIconList(graphics, battleSkillCursor, skillEntries, nameRects, iconRects, null);
        if (skillEntries.length > 0) {
            String[] entry = skillEntries[selectedIndex(battleSkillCursor)];
            String cost = entry[1];
            String costText = new StringBuffer().append("\u8017\u6c14\uff1a").append(cost).toString();
            String info = entry[2];
            drawHint(graphics, new StringBuffer().append(info).append("  ").append(costText).toString());
        }
    }

    public static final void drawBattleItems(Graphics graphics) {
        // Same as drawBattleSkills for battle items, showing the count from column 1.
        short[][] rects = Layout.getRects((short) 14);
        short[][] iconRects = {rects[2], rects[3], rects[4], rects[5]};
        short[][] nameRects = {rects[6], rects[7], rects[8], rects[9]};
        drawIconList(graphics, battleItemCursor, battleItemEntries, nameRects, iconRects, null);
        if (battleItemEntries.length > 0) {
            String[] entry = battleItemEntries[selectedIndex(battleItemCursor)];
            String count = entry[1];
            String countText = new StringBuffer().append("\u6570\u91cf\uff1a").append(count).toString();
            String info = entry[2];
            drawHint(graphics, new StringBuffer().append(info).append("  ").append(countText).toString());
        }
    }

    public static final void drawQuantityDialog(Graphics graphics) {
        // Draws the quantity dialog: the item name, the total quantity × price, how many are owned
        // (0 when BattleUnit.findItem finds nothing for the id), the quantity and the money.
        drawLayout(graphics, 15);
        short[][] rects = Layout.getRects((short) 15);
        for (int i = 2; i <= 6; i++) {
            Layout.drawFrame(graphics, 15, i, 10878975, -1, -1, null, 0, 0);
        }
        Layout.drawFrame(graphics, 15, 10, -1, -1, -1, null, 0, 0);
        Layout.drawFrame(graphics, 15, 11, -1, -1, -1, null, 0, 0);
        Item item = selectedItem;
        short[] titleRect = rects[2];
        graphics.setColor(0);
        drawAnchored(graphics, "\u8d2d\u4e70", titleRect, 20);
        drawAnchored(graphics, item.getName(), titleRect, 24);
        drawAnchored(graphics, "\u4e2a", rects[3], 24);
        drawAnchored(graphics, new StringBuffer().append("\u603b\u4ef7:").append(quantity * item.getPrice()).toString(),
                rects[4], 20);
        Item owned = BattleUnit.findItem(String.valueOf(item.getId()));
        int ownedCount = 0;
        if (owned != null) {
            ownedCount = owned.getCount();
        }
        drawAnchored(graphics, new StringBuffer().append("\u73b0\u6709:").append(ownedCount).toString(), rects[5], 20);
        drawAnchored(graphics, String.valueOf(quantity), rects[7], 20);
        drawAnchored(graphics, String.valueOf(GameCanvas.party[0].getMoney()), rects[6], 17);
    }

    public static final void drawHint(Graphics graphics, String text) {
        // The hint text goes in element 7 of layout 13, wrapped by Util.drawWrappedText.
        short[] rect = Layout.getRect((short) 13, (short) 7);
        Layout.drawFrame(graphics, 13, 7, 14078374, 12432013, -1, null, 0, 0);
        graphics.setColor(0);
        Util.drawWrappedText(graphics, text, rect[0], rect[1], rect[2], TextStyle.lineHeight);
    }

    public static final void drawBattleScreen(Graphics graphics) {
        drawBattleBackground(graphics);
        drawBattleStatus(graphics);
    }

    public static final void drawBattleSkillScreen(Graphics graphics) {
        drawBattleBackground(graphics);
        drawBattleSkills(graphics);
    }

    public static final void drawBattleItemScreen(Graphics graphics) {
        drawBattleBackground(graphics);
        drawBattleItems(graphics);
    }

    private static final void initBattleSkills() {
        // Clears the command and rebuilds the skill list.
        battleCommand = null;
        loadBattleSkills();
    }

    public static void loadBattleSkills() {
        // Lists the hero's skill slots whose count is positive as "slot name", " attribute 9", "
        // info". It then resets battleSkillCursor to the first cell of a 2-column grid with 4
        // cells per page.
        Vector rows = new Vector();
        Item[] skills = hero.skillSlots;
        for (int i = 0; i < skills.length; i++) {
            Item skill = skills[i];
            if (skill != null && skill.getCount() > 0) {
                Vector row = new Vector();
                row.addElement(new StringBuffer().append(i).append(" ").append(skill.getName()).toString());
                row.addElement(new StringBuffer().append(" ").append(skill.getAttribute(9)).toString());
                row.addElement(new StringBuffer().append(" ").append(skill.getInfo()).toString());
                rows.addElement(row);
            }
        }
        skillEntries = toStringTable(rows);
        initGridList(battleSkillCursor, skillEntries.length, 4, (byte) -1, (byte) 2, 2);
    }

    private static final void updateBattleSkills() {
        GameCanvas.softKeyMode = 12;
        // Any direction restarts Util.scrollOffset.
        if (Input.isPressed(4) || Input.isPressed(8) || Input.isPressed(1) || Input.isPressed(2)) {
            Util.scrollOffset = 0;
        }
        switch (handlePagedInput(battleSkillCursor)) {
            case -2:
                // Back returns to the command menu 120.
                popScreen();
                openScreen(120);
                break;
            case -1:
                if (skillEntries.length > 0) {
                    // The slot number is read back from the row. If hero.canUseSkill refuses it,
                    // the menu stays open; otherwise the skill command is stored and the menu is
                    // popped.
                    byte selected = selectedIndex(battleSkillCursor);
                    selectedSkill = (short) parseLeadingId(skillEntries[selected][0]);
                    if (hero.canUseSkill(selectedSkill)) {
                        Item skill = hero.skillSlots[selectedSkill];
                        battleCommand = new int[]{1, skill.getTemplateId(), skill.getAttribute(3), skill.getAttribute(4),
                                skill.getAttribute(5), selectedSkill};
                        popScreen();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final void drawBattleSkillMenu(Graphics graphics) {
        drawBattleSkillScreen(graphics);
    }

    private static final void initBattleItems() {
        // Clears the command and rebuilds the item list.
        battleCommand = null;
        loadBattleItems();
    }

    private static void loadBattleItems() {
        // Builds battleItemEntries from BattleUnit.itemTable, listing only items in slots 0 and 2.
        // The rows use the table key as the leading id.
        Vector usableRows = new Vector();
        Vector keyItemRows = new Vector();
        Enumeration enumeration = BattleUnit.itemTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Item item = (Item) BattleUnit.itemTable.get(key);
            Vector row = new Vector();
            row.addElement(new StringBuffer().append(key).append(" ").append(item.getName()).toString());
            row.addElement(new StringBuffer().append(" ").append(String.valueOf(item.getCount())).toString());
            row.addElement(new StringBuffer().append(" ").append(item.getInfo()).toString());
            short slot = item.getSlot();
            if (slot != 0 && slot != 2) {
                if (slot == 1) {
                    keyItemRows.addElement(row);
                }
                continue;
            }
            usableRows.addElement(row);
        }
        battleItemEntries = toStringTable(usableRows);
        // Resizing keeps the cursor valid when items have run out since the last visit.
        resizePagedList(battleItemCursor, battleItemEntries.length);
    }

    private static final void updateBattleItems() {
        // Back returns to 120; confirm stores the item command {2, id, attribute 2, 4, 5, 0} and
        // pops the menu.
        GameCanvas.softKeyMode = 13;
        if (Input.isPressed(4) || Input.isPressed(8) || Input.isPressed(1) || Input.isPressed(2)) {
            Util.scrollOffset = 0;
        }
        switch (handlePagedInput(battleItemCursor)) {
            case -2:
                popScreen();
                openScreen(120);
                break;
            case -1:
                if (battleItemEntries.length > 0) {
                    byte selected = selectedIndex(battleItemCursor);
                    Item item = (Item) BattleUnit.itemTable.get(String.valueOf(parseLeadingId(battleItemEntries[selected][0])));
                    battleCommand = new int[]{2, item.getId(), item.getAttribute(2), item.getAttribute(4),
                            item.getAttribute(5), 0};
                    popScreen();
                }
                break;
            default:
                break;
        }
    }

    private static final void drawBattleItemMenu(Graphics graphics) {
        drawBattleItemScreen(graphics);
    }

    public static final String[] toStringArray(Vector vector) {
        // Copies a Vector of Strings into an array; a non-String element throws
        // ClassCastException.
        String[] result = new String[vector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    public static final String[][] toStringTable(Vector vector) {
        // Converts a Vector of row Vectors into a String table, then empties the outer Vector, so
        // the caller's rows are gone afterwards.
        String[][] result = new String[vector.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = toStringArray((Vector) vector.elementAt(i));
        }
        vector.removeAllElements();
        return result;
    }

    /** Reads the numeric id in front of the first space of a list entry. */
    private static int parseLeadingId(String text) {
        // The text must contain a space: without one, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException. A non-number before the space prints a stack trace and
        // yields 0.
        try {
            return Integer.parseInt(text.substring(0, text.indexOf(" ")), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static final void drawActorCard(Graphics graphics, short layoutId, BaseActor actor, int icon, boolean showArrow) {
        // Draws an actor card for layout 17 or 18. It draws element 1 of layout 17, then the
        // layout's own elements, then the actor icon at the baseline-centred point of rect 10
        // (layout 17) or rect 11 (layout 18), plus an optional bouncing up arrow at rect 11. The
        // caller's colour is restored.
        int color = graphics.getColor();
        short[][] rects = getRects(layoutId);
        short[] iconRect = rects[1];
        Layout.draw(graphics, 17, 1);
        if (layoutId == 17) {
            iconRect = rects[9];
            drawPanel(graphics, iconRect, 16180407, new int[]{5591367, 11511437}, false, false, false, false, 0);
            for (int i = 2; i <= 9; i++) {
                Layout.draw(graphics, 17, i);
            }
        } else if (layoutId == 18) {
            for (int i = 2; i <= 10; i++) {
                Layout.draw(graphics, 18, i);
            }
        }
        if (rects.length > 1) {
            if (layoutId == 17) {
                iconRect = rects[10];
            } else if (layoutId == 18) {
                iconRect = rects[11];
            }
            int[] center = anchorPoint(iconRect, 65);
            GameCanvas.drawIcon(graphics, (byte) 1, icon, center[0], center[1]);
            if (showArrow) {
                short[] arrowRect = rects[11];
                if (upArrow == null) {
                    upArrow = Util.loadImage("up");
                }
                graphics.drawImage(upArrow, arrowRect[0], arrowRect[1] + upArrowOffset, 0);
                // The offset is used, then raised, and reset after 4, so the arrow moves 0 to 4
                // pixels.
                if (upArrowOffset++ > 3) {
                    upArrowOffset = 0;
                }
            }
        }
        graphics.setColor(color);
    }

    public static final short[][] getRects(short layoutId) {
        return Layout.getRects(layoutId);
    }

    private static void initScreen(int screen) {
        // Every screen change restarts the description scroll; ids without an init case get only
        // that.
        descScroll = 0;
        switch (screen) {
            case 0:
                initTitle();
                break;
            case 1:
                initHelp();
                break;
            case 3:
                initAbout();
                break;
            case 101:
                loadArrows();
                break;
            case 102:
                loadArrows();
                initStatus();
                break;
            case 103:
                initItems();
                break;
            case 104:
                initEquipment();
                break;
            case 105:
                initSkills();
                break;
            case 106:
                initQuests();
                break;
            case 107:
                initStore();
                break;
            case 108:
                initOptions();
                break;
            case 111:
                initEquipmentShop();
                break;
            case 112:
                initItemShop();
                break;
            case 113:
                initBattleShop();
                break;
            case 114:
                initEquipmentItems();
                break;
            case 115:
                initWardrobe();
                break;
            case 120:
                initBattleMenu();
                break;
            case 121:
                initBattleSkills();
                break;
            case 122:
                initBattleItems();
                break;
            default:
                break;
        }
    }

    private static void updateScreen(int screen) {
        // Tab pages (1, 102 to 106 and 114) go to updateTabs while the tab row has focus. Help
        // opened from the title never does.
        switch (screen) {
            case 0:
                updateTitle();
                break;
            case 1:
                if (tabFocused && !fromTitle) {
                    updateTabs();
                    break;
                }
                updateHelp();
                break;
            case 3:
                updateAbout();
                break;
            case 101:
                updateTabs();
                break;
            case 102:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateStatus();
                break;
            case 103:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateItems();
                break;
            case 104:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateEquipment();
                break;
            case 105:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateSkills();
                break;
            case 106:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateQuests();
                break;
            case 107:
                updateStore();
                break;
            case 108:
                updateOptions();
                break;
            case 111:
                updateEquipmentShop();
                break;
            case 112:
                updateItemShop();
                break;
            case 113:
                updateBattleShop();
                break;
            case 114:
                if (tabFocused) {
                    updateTabs();
                    break;
                }
                updateEquipmentItems();
                break;
            case 115:
                updateWardrobe();
                break;
            case 120:
                updateBattleMenu();
                break;
            case 121:
                updateBattleSkills();
                break;
            case 122:
                updateBattleItems();
                break;
            default:
                break;
        }
    }

    private static void drawScreen(Graphics graphics, int screen) {
        // Each stacked screen draws itself. While closing is set, the tab pages draw the closing
        // transition instead.
        switch (screen) {
            case 0:
                drawTitle(graphics);
                break;
            case 1:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawHelp(graphics);
                if (!fromTitle) {
                    drawTabs(graphics);
                }
                break;
            case 3:
                drawAbout(graphics);
                break;
            case 101:
                drawTabs(graphics);
                break;
            case 102:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                // frameCounter counts draws, so the stats animation lasts six draws; after that
                // the flag is cleared.
                if (++frameCounter <= 6 && playStatsAnimation) {
                    drawStatsAnimation(graphics);
                    break;
                }
                playStatsAnimation = false;
                drawStatus(graphics);
                drawTabs(graphics);
                break;
            case 103:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawItems(graphics);
                drawTabs(graphics);
                break;
            case 104:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawEquipment(graphics);
                drawTabs(graphics);
                break;
            case 105:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawSkills(graphics);
                drawTabs(graphics);
                break;
            case 106:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawQuests(graphics);
                drawTabs(graphics);
                break;
            case 107:
                drawStore(graphics);
                break;
            case 108:
                drawOptions(graphics);
                break;
            case 111:
                drawEquipmentShop(graphics);
                break;
            case 112:
                drawShop(graphics);
                break;
            case 113:
                drawBattleShop(graphics);
                break;
            case 114:
                if (closing) {
                    drawClosing(graphics);
                    break;
                }
                drawEquipmentItems(graphics);
                drawTabs(graphics);
                break;
            case 115:
                drawWardrobe(graphics);
                break;
            case 120:
                drawBattleMenu(graphics);
                break;
            case 121:
                drawBattleSkillMenu(graphics);
                break;
            case 122:
                drawBattleItemMenu(graphics);
                break;
            default:
                break;
        }
    }

    private static final void refreshEquipmentItems() {
        // Lists the owned equipment in BattleUnit.equipmentTable grouped by slot, 0 to 4 in that
        // order, names it and resizes itemCursor. Items with other slots are left out.
        Vector weapons = new Vector();
        Vector bodyArmor = new Vector();
        Vector footwear = new Vector();
        Vector headgear = new Vector();
        Vector accessories = new Vector();
        Vector consumables = new Vector();
        Vector specials = new Vector();
        Enumeration enumeration = BattleUnit.equipmentTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            switch (((Item) BattleUnit.equipmentTable.get(key)).getSlot()) {
                case 0:
                    weapons.addElement(key);
                    continue;
                case 1:
                    bodyArmor.addElement(key);
                    continue;
                case 2:
                    footwear.addElement(key);
                    continue;
                case 3:
                    headgear.addElement(key);
                    continue;
                case 4:
                    accessories.addElement(key);
                    continue;
                default:
                    continue;
            }
        }
        itemKeys = null;
        itemKeys = new Vector();
        Vector[] groups = {weapons, bodyArmor, footwear, headgear, accessories, consumables, specials};
        for (int i = 0; i < groups.length; i++) {
            Vector group = groups[i];
            for (int j = 0; j < group.size(); j++) {
                itemKeys.addElement(group.elementAt(j));
            }
        }
        itemNames = new String[itemKeys.size()][1];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i][0] = BattleUnit.findItem((String) itemKeys.elementAt(i)).getName();
        }
        resizePagedList(itemCursor, itemKeys.size());
    }

    private static void initEquipmentItems() {
        // Rebuilds the equipment list, closes any popup and makes itemCursor the active list.
        refreshEquipmentItems();
        itemPage = 0;
        choosingTarget = false;
        itemCursor[0] = 0;
        activeList = itemCursor;
    }

    private static void updateEquipmentItems() {
        // Equipment inventory update, with the same modal order as updateItems plus an equip path
        // in the popup.
        itemCursor = activeList;
        GameCanvas.softKeyMode = 23;
        // Keys 260 and 1032 toggle between page 1 (screen 114) and page 0 (screen 103). Focus
        // stays on the page rather than returning to the tabs.
        if (Input.isPressed(260)) {
            itemTab++;
            if (itemTab > 1) {
                itemTab = 0;
            }
            if (itemTab == 1) {
                popScreen();
                openScreen(114);
            }
            if (itemTab == 0) {
                popScreen();
                openScreen(103);
            }
            tabFocused = false;
            Input.clear();
        } else if (Input.isPressed(1032)) {
            itemTab--;
            if (itemTab < 0) {
                itemTab = 1;
            }
            if (itemTab == 1) {
                popScreen();
                openScreen(114);
            }
            if (itemTab == 0) {
                popScreen();
                openScreen(103);
            }
            tabFocused = false;
            Input.clear();
        }
        if (levelTooLow) {
            if (Input.isPressed(327680)) {
                GameCanvas.showScreen((byte) 35);
                statsDirty = true;
                equipChanged = true;
                levelTooLow = false;
                messageVisible = false;
                choosingTarget = false;
                Input.clear();
            }
            return;
        }
        if (messageVisible) {
            if (Input.anyPressed()) {
                messageVisible = false;
            }
            return;
        }
        if (choosingTarget) {
            switch (handleCursorInput(targetCursor)) {
                case -2:
                    choosingTarget = false;
                    break;
                case -1:
                    if (itemKeys.size() > 0) {
                        Item item = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
                        // Selling works as in updateItems and also reports the sale.
                        if (targetCursor[0] == targetNames.length - 1) {
                            if (countEquipped(item) < item.getCount()) {
                                BattleUnit.removeItem(item, 1);
                                GameCanvas.party[0].addMoney(item.getPrice() / 2);
                                refreshEquipmentItems();
                                showMessage(new StringBuffer().append("\u4f60\u5df2\u7ecf\u5356\u6389\u4e86")
                                        .append(item.getName()).toString());
                                choosingTarget = false;
                                break;
                            }
                            showMessage("\u4e0d\u53ef\u5356\uff0c\u5df2\u7ecf\u88ab\u4f7f\u7528\u4e86\uff01");
                            break;
                        }
                        BattleUnit target = (BattleUnit) GameCanvas.getActor(GameCanvas.partyIds[targetCursor[0]]);
                        // For equipment, the checks run in order: role fit, already worn by this
                        // member, a spare copy, then equip. Each failing step shows its own
                        // message and leaves the popup open, while success shows a message and
                        // closes it. A level failure sets levelTooLow and hides the message flag,
                        // so only that branch shows the text.
                        if (item.getType() == 0) {
                            if (item.fitsRole(target.stats[32])) {
                                if (isEquippedBy(target, item)) {
                                    showMessage("\u6b64\u88c5\u5907\u5df2\u7ecf\u7a7f\u4e0a\u4e86\uff01");
                                    break;
                                }
                                if (countEquipped(item) < item.getCount()) {
                                    if (!target.equip(item)) {
                                        short requiredLevel = item.getAttribute(2);
                                        showMessage(new StringBuffer().append("\u7b49\u7ea7\u4e0d\u591f\uff0c")
                                                .append(requiredLevel).append("\u7b49\u7ea7\u53ef\u7a7f").toString());
                                        levelTooLow = true;
                                        messageVisible = false;
                                        break;
                                    }
                                    showMessage("\u6210\u529f\u7a7f\u4e0a\u88c5\u5907\uff01");
                                    choosingTarget = false;
                                    break;
                                }
                                showMessage("\u6b64\u88c5\u5907\u5df2\u88ab\u4f7f\u7528\uff01");
                                break;
                            }
                            showMessage("\u89d2\u8272\u4e0d\u5339\u914d");
                            break;
                        }
                        // Type 1 items follow the same path as on the item page, then rebuild that
                        // page's list through refreshItems.
                        if (item.getType() == 1 && item.getSlot() != 1) {
                            if (item.getCount() <= 0) {
                                popScreen();
                                shopFromItems = true;
                                GameCanvas.showScreen((byte) 24);
                                Input.clear();
                                break;
                            }
                            target.useItem(item, 1);
                            refreshItems();
                            choosingTarget = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (handlePagedInput(itemCursor)) {
            case -2:
                itemsFromTabs = false;
                tabFocused = !tabFocused;
                Input.clear();
                break;
            case -1:
                if (itemKeys.size() > 0) {
                    Item item = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
                    if (item != null) {
                        // Confirm opens the popup for equipment. Other items with count 0 do
                        // nothing, and the rest show a message.
                        if (item.getType() == 0) {
                            openTargetPopup();
                            break;
                        }
                        if (item.getCount() <= 0) {
                            return;
                        }
                        showMessage("\u6218\u6597\u5916\u4e0d\u53ef\u4f7f\u7528");
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void drawEquipmentItems(Graphics graphics) {
        // Draws like drawItems, with the focus frame on element 21 and the level messages on top.
        drawLayout(graphics, 7);
        short[][] rects = Layout.getRects((short) 7);
        short[] moneyRect = rects[7];
        Layout.drawValue(graphics, new StringBuffer().append(GameCanvas.party[0].getMoney()).toString(),
                moneyRect, 2);
        short[][] iconRects = {rects[8], rects[9], rects[10]};
        short[][] nameRects = {rects[11], rects[12], rects[13]};
        drawIconList(graphics, itemCursor, itemNames, nameRects, iconRects, null);
        short[][] countRects = {rects[14], rects[15], rects[16]};
        int row = 0;
        int index = itemCursor[1] * itemCursor[3];
        while (row < countRects.length) {
            if (index < itemKeys.size()) {
                Item item = BattleUnit.findItem((String) itemKeys.elementAt(index));
                if (item.getType() == 1) {
                    Layout.drawValue(graphics, new StringBuffer().append(item.getCount()).toString(),
                            countRects[row], 2);
                }
            }
            row++;
            index++;
        }
        Item selected = null;
        if (itemKeys.size() > 0) {
            selected = BattleUnit.findItem((String) itemKeys.elementAt(selectedIndex(itemCursor)));
        }
        graphics.setColor(0);
        if (selected != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(selected.getName());
            buffer.append('&');
            if (selected.getType() == 1) {
                buffer.append(new StringBuffer().append("\u6570\u91cf:").append(selected.getCount()).append('&').toString());
            }
            buffer.append(selected.getDescription());
            short[] descRect = rects[17];
            int used = drawWrapped(graphics, buffer.toString(), descScroll, descRect[0], descRect[1], descRect[2],
                    descRect[3], 20);
            descScroll--;
            if (-descScroll > used) {
                descScroll = descRect[3];
            }
        } else {
            graphics.setColor(16777215);
            drawAnchored(graphics, "\u7a7a", rects[5], 65);
        }
        if (!tabFocused) {
            short[] frame = Layout.getRect((short) 7, (short) 21);
            graphics.setColor(16772889);
            graphics.drawRect(frame[0] - 1, frame[1] - 1, frame[2] + 2, frame[3] + 2);
            graphics.setColor(16730368);
            graphics.drawRect(frame[0] - 2, frame[1] - 2, frame[2] + 4, frame[3] + 4);
        }
        if (choosingTarget) {
            GameCanvas.softKeyMode = 104;
            short[][] popupRects = Layout.getRects((short) 11);
            short[][] rowRects = {popupRects[2], popupRects[3], popupRects[4], popupRects[5]};
            Layout.drawFrame(graphics, 11, 1, 10878975, -1, -1, null, 0, 0);
            drawLayout(graphics, 11);
            for (int i = 0; i < targetNames.length; i++) {
                short[] rowRect = rowRects[i];
                if (targetCursor[0] == i) {
                    graphics.setColor(12432013);
                    graphics.drawRect(rowRect[0] + 1, rowRect[1], rowRect[2] - 3, rowRect[3]);
                }
                graphics.setColor(12632256);
                drawAnchored(graphics, targetNames[i], rowRect, 65);
            }
        }
        if (messageVisible) {
            drawMessage(graphics);
        }
        if (levelWarning) {
            drawMessage(graphics);
        }
        if (levelTooLow) {
            drawMessage(graphics);
        }
    }

    private static void initWardrobe() {
        // Creates the wardrobe list empty, fills it through loadWardrobeStock and closes any
        // quantity dialog.
        wardrobeCursor = new byte[8];
        initPagedList(wardrobeCursor, 0, 3, (byte) -1, (byte) 2);
        loadWardrobeStock();
        shopScroll = 0;
        choosingQuantity = false;
    }

    private static void updateWardrobe() {
        // Wardrobe page numbers run 0 to 2. Only landing on 1 (key 260) or 0 (key 1032) changes
        // screen, and the shop cursor is reset either way.
        if (Input.isPressed(260)) {
            itemTab--;
            if (itemTab < 0) {
                itemTab = 2;
            }
            if (itemTab == 1) {
                popScreen();
                openScreen(114);
            }
            shopCursor[1] = 0;
            shopCursor[0] = 0;
            Input.clear();
        } else if (Input.isPressed(1032)) {
            itemTab++;
            if (itemTab >= 3) {
                itemTab = 0;
            }
            if (itemTab == 0) {
                popScreen();
                openScreen(103);
            }
            Input.clear();
            shopCursor[1] = 0;
            shopCursor[0] = 0;
        }
        if (purchaseDone) {
            if (noticeTimer++ > 10 || Input.isPressed(327680)) {
                // choosingQuantity is set here, but openScreen(115) re-runs initWardrobe, which
                // clears it again.
                choosingQuantity = true;
                openScreen(115);
                purchaseDone = false;
                noticeTimer = 0;
            }
            return;
        }
        if (choosingQuantity) {
            if (!Input.isPressed(2) && !Input.isHeld(2)) {
                if (Input.isPressed(1) || Input.isHeld(1)) {
                    quantity--;
                    if (quantity < 0) {
                        quantity = 0;
                    }
                }
            } else {
                quantity++;
                if (quantity > 99) {
                    quantity = 99;
                }
            }
            if (Input.isPressed(327680) && quantity > 0) {
                int cost = selectedItem.getPrice() * quantity;
                if (cost <= GameCanvas.party[0].getMoney()) {
                    GameCanvas.party[0].addMoney(-cost);
                    for (int i = 0; i < quantity; i++) {
                        if (selectedItem.getType() == 0) {
                            BattleUnit.addEquipment(Item.create(selectedItem.getType(), selectedItem.getTemplateId()));
                        } else if (selectedItem.getType() == 1) {
                            BattleUnit.addItem(selectedItem);
                        }
                    }
                    choosingQuantity = false;
                    purchaseDone = true;
                } else {
                    // Not enough money: the wardrobe is popped and GameCanvas.showScreen(38) is
                    // shown.
                    purchaseDone = false;
                    popScreen();
                    GameCanvas.showScreen((byte) 38);
                    choosingQuantity = true;
                }
                Input.clear();
            } else if (Input.isPressed(131072)) {
                choosingQuantity = false;
                purchaseDone = false;
            }
            return;
        }
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            shopScroll = 0;
        }
        switch (handlePagedInput(wardrobeCursor)) {
            case -2:
                Input.clear();
                popScreen();
                // Back returns to the bare tab screen 101.
                itemsFromTabs = false;
                openScreen(101);
                break;
            case -1:
                if (shopEntries.length > 0) {
                    quantity = 0;
                    choosingQuantity = true;
                    selectedItem = shopItems[selectedIndex(wardrobeCursor)];
                }
                break;
            default:
                break;
        }
    }

    private static void drawWardrobe(Graphics graphics) {
        // Draws three text rows per page with prices, then the dialog or notice.
        drawLayout(graphics, 7);
        short[][] rects = Layout.getRects((short) 7);
        drawTextList(graphics, wardrobeCursor, shopEntries, new short[][]{rects[11], rects[12], rects[13]}, null, -1, -1, -1);
        if (choosingQuantity) {
            drawQuantityDialog(graphics);
        }
        if (purchaseDone) {
            drawNotice(graphics, "\u8d2d\u4e70\u6210\u529f");
        }
    }

    private static void initBattleShop() {
        // The battle shop sells the same type 3 stock as the item shop.
        loadItemStock();
        descScroll = 0;
        activeList = shopCursor;
    }

    private static void updateBattleShop() {
        shopCursor = activeList;
        // When the notice closes (on confirm or the twelfth update), returnToBattleMenu is set and
        // GameCanvas.showScreen(24) is shown, so the item shop's back handler returns to 120.
        if (battlePurchaseDone) {
            if (noticeTimer++ > 10 || Input.isPressed(327680)) {
                choosingQuantity = true;
                returnToBattleMenu = true;
                GameCanvas.showScreen((byte) 24);
                battlePurchaseDone = false;
                noticeTimer = 0;
            }
            return;
        }
        if (choosingQuantity) {
            if (!Input.isPressed(2) && !Input.isHeld(2)) {
                if (Input.isPressed(1) || Input.isHeld(1)) {
                    quantity--;
                    if (quantity < 0) {
                        quantity = 0;
                    }
                }
            } else {
                quantity++;
                if (quantity > 99) {
                    quantity = 99;
                }
            }
            if (Input.isPressed(327680) && quantity > 0) {
                int cost = selectedItem.getPrice() * quantity;
                if (cost <= GameCanvas.party[0].getMoney()) {
                    GameCanvas.party[0].addMoney(-cost);
                    for (int i = 0; i < quantity; i++) {
                        if (selectedItem.getType() == 0) {
                            BattleUnit.addEquipment(Item.create(selectedItem.getType(), selectedItem.getTemplateId()));
                        } else if (selectedItem.getType() == 1) {
                            BattleUnit.addItem(selectedItem);
                        }
                    }
                    choosingQuantity = false;
                    battlePurchaseDone = true;
                } else {
                    // Not enough money pops the battle shop and sets battleNoMoney.
                    popScreen();
                    battlePurchaseDone = false;
                    GameCanvas.showScreen((byte) 28);
                    battleNoMoney = true;
                }
                Input.clear();
            } else if (Input.isPressed(131072)) {
                choosingQuantity = false;
            }
            return;
        }
        if (Input.isPressed(1) || Input.isPressed(2)) {
            descScroll = 0;
            shopScroll = 0;
        }
        switch (handlePagedInput(shopCursor)) {
            // Back returns to the battle command menu.
            case -2:
                popScreen();
                openScreen(120);
                Input.clear();
                GameCanvas.showScreen((byte) 26);
                break;
            case -1:
                if (shopEntries.length > 0) {
                    quantity = 0;
                    choosingQuantity = true;
                    selectedItem = shopItems[selectedIndex(shopCursor)];
                }
                break;
            default:
                break;
        }
    }

    private static void drawBattleShop(Graphics graphics) {
        // Soft key modes are set while drawing: 100 for the list, 101 with the dialog and 103 with
        // the notice.
        GameCanvas.softKeyMode = 100;
        drawShop(graphics);
        if (choosingQuantity) {
            GameCanvas.softKeyMode = 101;
            drawQuantityDialog(graphics);
        }
        if (battlePurchaseDone) {
            GameCanvas.softKeyMode = 103;
            drawNotice(graphics, "\u8d2d\u4e70\u6210\u529f");
        }
    }

    /**
     * Finds the first party member whose role fits the item: [0] is 0 when found and of level,
     * -1 when the level is too low, -2 when nobody fits; [1] is that member's actor id.
     */
    public static int[] findWearer(Item item) {
        int[] result = new int[2];
        boolean fits = false;
        boolean levelOk = false;
        BaseActor wearer = null;
        int member = 0;
        // Only the first member whose role fits is examined; a later member of higher level is not
        // tried. Attribute 2 of the item is compared with that member's stats[16].
        while (member < GameCanvas.partySize) {
            BaseActor actor = GameCanvas.party[member];
            if (!item.fitsRole(actor.stats[32])) {
                member++;
                continue;
            }
            fits = true;
            if (item.getAttribute(2) <= actor.stats[16]) {
                levelOk = true;
            }
            wearer = actor;
            break;
        }
        if (fits && levelOk) {
            result[0] = 0;
            // attrs[1] is the id that GameCanvas.getActor takes, as updateEquipmentShop uses it.
            result[1] = wearer.attrs[1];
            return result;
        }
        if (!fits) {
            result[0] = -2;
            return result;
        }
        if (!levelOk) {
            result[0] = -1;
            result[1] = wearer.attrs[1];
            return result;
        }
        return null;
    }

    public static void drawLayout(Graphics graphics, int layoutId) {
        // Draws every element of the layout in index order.
        for (int i = 0; i < Layout.elements[layoutId].length; i++) {
            Layout.draw(graphics, layoutId, i);
        }
    }

    public static void drawStatsAnimation(Graphics graphics) {
        Layout.drawAnimation(graphics, 24, 1, 0);
    }

    public static void drawClosing(Graphics graphics) {
        Layout.drawTransition(graphics, 23, 1, 0);
    }

    public static void drawHpBar(Graphics graphics, short[] rect, BattleUnit target) {
        // Clamps stats[1] to stats[2] on the unit itself, then fills a bar in proportion, split
        // into two colour bands. Example: 30 of 120 in an 80-pixel rect gives 20 pixels.
        if (target.stats[1] > target.stats[2]) {
            target.stats[1] = target.stats[2];
        }
        int width = target.stats[1] * rect[2] / target.stats[2];
        graphics.setColor(16159853);
        graphics.fillRect(rect[0], rect[1], width, rect[3] / 2);
        graphics.setColor(14498816);
        graphics.fillRect(rect[0], rect[1] + rect[3] / 2, width, rect[3] / 2);
    }

    public static void drawMpBar(Graphics graphics, short[] rect, BattleUnit target) {
        // Same as drawHpBar, for stats[3] against stats[4].
        if (target.stats[3] > target.stats[4]) {
            target.stats[3] = target.stats[4];
        }
        int width = target.stats[3] * rect[2] / target.stats[4];
        graphics.setColor(7196662);
        graphics.fillRect(rect[0], rect[1], width, rect[3] / 2);
        graphics.setColor(41437);
        graphics.fillRect(rect[0], rect[1] + rect[3] / 2, width, rect[3] / 2);
    }

    public static void drawGauge(Graphics graphics, short[] rect, int layoutId, int element, BaseActor actor) {
        // The gauge width is stats[20] / 500 of the rect width: 250 in a 100-pixel rect gives 50.
        Layout.drawBar(graphics, layoutId, element, 0, actor.stats[20] * rect[2] / 500);
    }
}
