/*
 * Drives MenuScreen.isPressed and handleInput, and DualChoiceScreen.update, by setting GameView's
 * static pointer and key flags by hand. It then reads MenuScreen.pressedKey (0 left, 1 centre, 2
 * right, -1 none) and the command types the handler records. Each test starts from the screen
 * built in the @Before method, with the popup, info dialog, MessageBox, keys and pointer cleared.
 * All of this state is static and would otherwise carry over from one test to the next.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.main.GameView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Soft keys and rows under keys and pointer, on a 176 x 220 screen with no frame loop running.
 * The soft-key strips are 70 px wide and span y 193..224: left x 0..69, centre 53..122, right
 * 106..175.
 */
public class MenuInputTest {
    private final List<Integer> performed = new ArrayList<>();
    /**
     * Records each fired command's type, so both which commands fired and in what order can be
     * checked as one list.
     */
    private final ActionHandler handler = (type, event) -> performed.add(type);
    private MenuScreen screen;

    @BeforeClass
    public static void device() throws Exception {
        Device.init();
    }

    @Before
    public void screen() {
        screen = new MenuScreen();
        screen.leftButton = new UiCommand("Trái", 1, handler);
        screen.centerButton = new UiCommand("Giữa", 2, handler);
        screen.rightButton = new UiCommand("Phải", 3, handler);
        GameView.currentScreen = screen;
        GameView.currentPopup = null;
        GameView.clearKeys();
        GameView.clearPointer();
        InfoDialog.current = null;
        MessageBox.getInstance().visible = false;
        MenuScreen.pressedKey = -1;
    }

    /**
     * Sets down and up together, as for a finished tap. Tests clear pointerUp afterwards to model
     * a pointer that is still held.
     */
    private static void tap(int x, int y) {
        GameView.pointerX = x;
        GameView.pointerY = y;
        GameView.pointerDown = true;
        GameView.pointerUp = true;
    }

    @Test
    public void eachStripPressesItsButtonOnlyOnADownAndUpInside() {
        // x 10 lies only in the left strip, 170 only in the right and 88 only in the centre. y 224
        // and 193 are the strips' bottom and top edges.
        tap(10, 200);
        assertTrue(MenuScreen.isPressed(screen.leftButton));
        assertEquals(0, MenuScreen.pressedKey);
        assertFalse(MenuScreen.isPressed(screen.rightButton));
        assertFalse(MenuScreen.isPressed(screen.centerButton));
        tap(170, 224);
        assertTrue(MenuScreen.isPressed(screen.rightButton));
        assertEquals(2, MenuScreen.pressedKey);
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        tap(88, 193);
        assertTrue(MenuScreen.isPressed(screen.centerButton));
        assertEquals(1, MenuScreen.pressedKey);
        // Reset so the next check shows that a tap at y 192, one pixel above the strips, sets no
        // pressedKey.
        MenuScreen.pressedKey = -1;
        tap(10, 192);
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        assertEquals(-1, MenuScreen.pressedKey);
        // pressedKey marks the strip under a pointer that is down but not yet up.
        tap(10, 200);
        GameView.pointerUp = false;
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        assertEquals(0, MenuScreen.pressedKey);
        GameView.pointerUp = true;
        GameView.pointerDown = false;
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        assertFalse(MenuScreen.isPressed(null));
        // A button with a position is pressed in its own 70 x 22 box.
        UiCommand placed = new UiCommand("Ô", 4, handler);
        // The box runs x 50..119 and y 50..71, so 119,71 is its last pixel and x 120 is outside.
        placed.x = 50;
        placed.y = 50;
        tap(119, 71);
        assertTrue(MenuScreen.isPressed(placed));
        tap(120, 71);
        assertFalse(MenuScreen.isPressed(placed));
    }

    @Test
    public void anInfoDialogMakesTheCentreStripPressAnyButton() {
        // On its own, x 88 lies only in the centre strip and so cannot press the left button.
        tap(88, 200);
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        InfoDialog.current = new InfoDialog();
        assertTrue(MenuScreen.isPressed(screen.leftButton));
        assertEquals(1, MenuScreen.pressedKey);
    }

    @Test
    public void underAPopupTheStripsPressThePopupsCommands() {
        Popup popup = new Popup();
        popup.leftCommand = new UiCommand("Trái", 5, handler);
        popup.centerCommand = new UiCommand("Giữa", 6, handler);
        popup.rightCommand = new UiCommand("Phải", 7, handler);
        GameView.currentPopup = popup;
        // x 60 lies in both the centre and the left strip; the left one is tested last.
        tap(60, 200);
        assertTrue(MenuScreen.isPressed(popup.centerCommand));
        assertEquals(1, MenuScreen.pressedKey);
        assertTrue(MenuScreen.isPressed(popup.leftCommand));
        assertEquals(0, MenuScreen.pressedKey);
        assertFalse(MenuScreen.isPressed(screen.leftButton));
        assertFalse(MenuScreen.isPressed(screen.centerButton));
        // With a popup up, its commands take the place of the screen's, so the right strip does
        // not press the screen's right button.
        tap(170, 200);
        assertFalse(MenuScreen.isPressed(screen.rightButton));
        UiCommand boxRight = new UiCommand("Đóng", 8, handler);
        MessageBox.getInstance().rightCommand = boxRight;
        // The MessageBox's right command counts as pressed by the right strip only while the popup
        // still has a right command of its own.
        assertTrue(MenuScreen.isPressed(boxRight));
        assertEquals(2, MenuScreen.pressedKey);
        popup.rightCommand = null;
        assertFalse(MenuScreen.isPressed(boxRight));
    }

    @Test
    public void handleInputFiresOncePerPressAndResetsPressedKey() {
        // A held pointer only marks the strip. The command fires on the call that sees the
        // release, after which pointerDown and pressedKey are cleared, so a further call fires
        // nothing.
        tap(10, 200);
        GameView.pointerUp = false;
        screen.handleInput();
        assertTrue(performed.isEmpty());
        assertEquals(0, MenuScreen.pressedKey);
        GameView.pointerUp = true;
        screen.handleInput();
        assertEquals(Arrays.asList(1), performed);
        assertEquals(-1, MenuScreen.pressedKey);
        assertFalse(GameView.pointerDown);
        screen.handleInput();
        assertEquals(Arrays.asList(1), performed);
        tap(88, 200);
        screen.handleInput();
        assertEquals(Arrays.asList(1, 2), performed);
        assertEquals(-1, MenuScreen.pressedKey);
        // Key index 5 fires the centre command (type 2) and index 13 the right one (type 3). Both
        // flags are cleared once handled.
        GameView.keyPressed[5] = true;
        GameView.keyPressed[13] = true;
        screen.handleInput();
        assertEquals(Arrays.asList(1, 2, 2, 3), performed);
        assertFalse(GameView.keyPressed[5] || GameView.keyPressed[13]);
        // A shown MessageBox takes the left and right keys, not the centre one.
        MessageBox.getInstance().visible = true;
        MessageBox.getInstance().leftCommand = new UiCommand("Có", 9, handler);
        MessageBox.getInstance().rightCommand = null;
        GameView.keyPressed[5] = true;
        GameView.keyPressed[12] = true;
        GameView.keyPressed[13] = true;
        // Keys 5, 12 and 13 give the centre's type 2 and then the box's left type 9. Key 13 fires
        // nothing because the box's right command is null, and it does not fall back to the
        // screen's right type 3.
        screen.handleInput();
        assertEquals(Arrays.asList(1, 2, 2, 3, 2, 9), performed);
    }

    @Test
    public void dualChoiceRowsAreChosenByUpAndDownAndByATapOnTheNextUpdate() {
        GameView.hasPointer = true;
        DualChoiceScreen choice = new DualChoiceScreen();
        choice.setLabels("Loại quái", "Khu");
        choice.setChoices("Tàn sát loại quái ở khu nào trên bản đồ này?", new UiCommand("Bắt đầu", 7, null),
                new UiCommand("Đóng", 9, null), 1, 1);
        // setChoices shows the screen as the current popup, and after the first update the left
        // row is focused and its command is the popup's right command.
        assertSame(choice, GameView.currentPopup);
        choice.update();
        assertTrue(choice.leftRow.focused);
        assertSame(choice.leftRow.command, choice.rightCommand);
        // Key index 8 moves the focus down to the right row and index 2 moves it back up. Keys are
        // cleared after each update so that one press moves the focus once.
        GameView.keyPressed[8] = true;
        choice.update();
        GameView.clearKeys();
        assertTrue(choice.rightRow.focused);
        assertFalse(choice.leftRow.focused);
        assertSame(choice.rightRow.command, choice.rightCommand);
        // Typed keys go only to the focused row, so 5 lands in the right row and 3 in the left.
        choice.handleKey('5');
        GameView.keyPressed[2] = true;
        choice.update();
        GameView.clearKeys();
        assertTrue(choice.leftRow.focused);
        choice.handleKey('3');
        assertEquals("3", choice.leftRow.getText());
        assertEquals("5", choice.rightRow.getText());
        InputField right = choice.rightRow;
        // A tap on the right row's last pixel takes effect one update late: the first update still
        // shows the left row, and the next one, with the pointer cleared, focuses the right row.
        tap(right.x + right.width - 1, right.y + right.height - 1);
        choice.update();
        assertTrue(choice.leftRow.focused);
        GameView.clearPointer();
        choice.update();
        assertTrue(choice.rightRow.focused);
        // A pointer that is only down, or a tap just outside the row, chooses nothing.
        InputField left = choice.leftRow;
        tap(left.x, left.y);
        GameView.pointerUp = false;
        choice.update();
        choice.update();
        assertTrue(choice.rightRow.focused);
        tap(left.x + left.width, left.y);
        choice.update();
        choice.update();
        assertTrue(choice.rightRow.focused);
        // The same tap with a release at the row's origin focuses the left row after two updates.
        tap(left.x, left.y);
        choice.update();
        choice.update();
        assertTrue(choice.leftRow.focused);
    }
}
