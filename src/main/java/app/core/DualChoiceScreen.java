/*
 * Shows a popup with a wrapped prompt above two labelled input rows, and places three soft
 * commands along the bottom. setLabels sizes and positions the rows from the wider label and the
 * screen width. setChoices then clears the rows, sets their input modes, wraps the prompt and
 * makes this the current popup. Because padding is set in setLabels, setLabels should be called
 * first. Key flags or a tap choose the selected row, and only that row gets keys and updates. That
 * row's own command becomes the right soft command.
 */
package app.core;

import app.core.main.GameView;

/**
 * Popup with a wrapped message and two labelled input rows.
 */
public final class DualChoiceScreen extends Popup
        implements ActionHandler {
    public DualChoiceScreen() {
        this.leftRow = new InputField();
        this.rightRow = new InputField();
    }

    public final void setLabels(String s1, String s2) {
        // labelWidth is the wider of the two labels, so both rows start at the same x and both
        // labels fit.
        this.labelWidth = Callback.menuFont.getWidth(s1) > Callback.menuFont.getWidth(s2)
                ? Callback.menuFont.getWidth(s1) : Callback.menuFont.getWidth(s2);
        this.padding = 40;
        this.selected = 0;
        // Screens 176 wide or narrower use padding 10 instead of 40.
        if (GameView.screenWidth <= 176) {
            this.padding = 10;
        }
        // x leaves the padding, the label and 10 more, and width takes what is left after the same
        // margin on the right; with screen 240, padding 40 and label 50, x is 100 and width 240 -
        // 80 - 50 - 20 = 90.
        this.leftRow.x = this.padding + this.labelWidth + 10;
        // The left row sits bar height plus 7 above the right one: screenHeight - 2*bar - 50
        // against screenHeight - bar - 43.
        this.leftRow.y = GameView.screenHeight - 2 * MenuScreen.barHeight - 50;
        this.leftRow.width = GameView.screenWidth - 2 * this.padding - this.labelWidth - 20;
        this.leftRow.height = MenuScreen.barHeight + 2;
        this.leftRow.focused = true;
        this.leftRow.label = s1;
        this.rightRow.x = this.padding + this.labelWidth + 10;
        this.rightRow.y = GameView.screenHeight - MenuScreen.barHeight - 43;
        this.rightRow.width = GameView.screenWidth - 2 * this.padding - this.labelWidth - 20;
        this.rightRow.height = MenuScreen.barHeight + 2;
        this.rightRow.label = s2;
        // The right soft command starts as the left row's command, matching selected = 0.
        this.rightCommand = this.leftRow.command;
    }

    public final void setChoices(String prompt,
                                 UiCommand softkeyLeft,
                                 UiCommand softkeyCenter,
                                 int firstInputMode,
                                 int secondInputMode) {
        this.leftRow.setText("");
        this.leftRow.setInputMode(firstInputMode);
        this.rightRow.setText("");
        this.rightRow.setInputMode(secondInputMode);
        // The wrap width leaves three paddings; the array is what paint draws, and the line count
        // sets the popup height.
        this.wrappedLines = Callback.menuFont.splitLinesArray(prompt, GameView.screenWidth - this.padding * 3);
        this.lineCount = Callback.menuFont.splitLines(prompt, GameView.screenWidth - this.padding * 3)
                .size();
        super.leftCommand = softkeyLeft;
        super.centerCommand = softkeyCenter;
        // Registering this as GameView.currentPopup is the last step, after the rows and prompt
        // are ready.
        GameView.currentPopup = this;
    }

    @Override
    public final void paint(GameGraphics g) {
        // The box grows 13 per prompt line; with 2 lines it is 106 tall and its top sits 85 +
        // softKeyHeight + 26 above the screen bottom.
        UiPainter.drawPopup(g, this.padding, GameView.screenHeight - 85 - MenuScreen.softKeyHeight - this.lineCount * 13, GameView.screenWidth - (this.padding << 1), 80 + this.lineCount * 13, this.wrappedLines);
        // Each label is drawn starting labelWidth + 5 to the left of its row, in the space
        // setLabels reserved.
        Callback.menuFont.drawString(g, this.leftRow.label + ": ", this.leftRow.x - this.labelWidth - 5, this.leftRow.y + 5, 0);
        this.leftRow.paint(g);
        // The clip is reset to the full screen between rows, so the second label and row draw on
        // the whole screen whatever clip the first row left.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        Callback.menuFont.drawString(g, this.rightRow.label + ": ", this.rightRow.x - this.labelWidth - 5, this.rightRow.y + 5, 0);
        this.rightRow.paint(g);
        super.paint(g);
    }

    @Override
    public final void handleKey(int key) {
        // Keys reach only the selected row, then the base popup.
        if (this.selected == 0) {
            this.leftRow.handleKey(key);
        } else {
            this.rightRow.handleKey(key);
        }
        super.handleKey(key);
    }

    @Override
    public final void update() {
        // Key flag 2 selects the left row and flag 8 the right; if both are set, 8 wins because it
        // is checked last.
        if (GameView.keyPressed[2]) {
            this.selected = 0;
        }
        if (GameView.keyPressed[8]) {
            this.selected = 1;
        }
        if (this.selected == 0) {
            this.leftRow.focused = true;
            this.rightRow.focused = false;
            this.rightCommand = this.leftRow.command;
            this.leftRow.update();
        } else {
            this.leftRow.focused = false;
            this.rightRow.focused = true;
            this.rightCommand = this.rightRow.command;
            this.rightRow.update();
        }
        // A tap needs pointer support with both down and up flags. It changes selected only after
        // focus was applied above, so the new row takes effect on the next update.
        if (GameView.hasPointer && GameView.pointerDown && GameView.pointerUp) {
            if (GameView.isPointerIn(this.leftRow.x, this.leftRow.y, this.leftRow.width, this.leftRow.height)) {
                this.selected = 0;
            }
            if (GameView.isPointerIn(this.rightRow.x, this.rightRow.y, this.rightRow.width, this.rightRow.height)) {
                this.selected = 1;
            }
        }
        if (super.leftCommand != null) {
            // Left, centre and right commands go at screen centre minus 160, minus 35 and plus 88,
            // all 26 above the bottom edge.
            super.leftCommand.x = GameView.screenWidth / 2 - 160;
            super.leftCommand.y = GameView.screenHeight - 26;
        }
        if (super.centerCommand != null) {
            super.centerCommand.x = GameView.screenWidth / 2 - 35;
            super.centerCommand.y = GameView.screenHeight - 26;
        }
        if (this.rightCommand != null) {
            this.rightCommand.x = GameView.screenWidth / 2 + 88;
            this.rightCommand.y = GameView.screenHeight - 26;
        }
        super.update();
    }

    /**
     * All events are ignored.
     */
    @Override
    public final void onEvent(int type, Object event) {
    }

    private String[] wrappedLines;
    private int lineCount;
    private int selected;
    private int labelWidth;
    private int padding;
    public InputField leftRow;
    public InputField rightRow;
}
