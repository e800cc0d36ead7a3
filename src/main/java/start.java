import hsplet.Context;
import hsplet.RunnableCode;
import hsplet.function.BasicCommand;
import hsplet.function.BasicFunction;
import hsplet.function.GotoException;
import hsplet.function.GuiCommand;
import hsplet.function.GuiFunction;
import hsplet.function.ProgramCommand;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;

/**
 * Holds every program variable as a field so that the branches of run and the private helpers
 * share them. Several fields serve unrelated steps (frameSize, row, alpha, animLevel, revealWidth,
 * remainder), so a change to one step can alter what another step later reads.
 */
public class start extends RunnableCode {
    private final Context context;
    /**
     * Output of the label-1 split, cleared on each call and filled from index 0. For a
     * tab-separated photo line, index 1 is the text shown in the window caption, 2 the memo text,
     * 3 the thumbnail file and 4 the photo file; for the comma-separated config line, 0 to 2 are
     * the red, green and blue of the title text.
     */
    private final Variable fields = new Variable();
    /**
     * Index of the next element to fill, shared by both splitters. The last field of the label-1
     * split is stored without incrementing it, so after splitting "a,b,c" it is 2.
     */
    private final Variable itemCount = new Variable();
    /**
     * Start of the field being scanned in splitSource; takeField moves it one byte past each
     * separator.
     */
    private final Variable splitPos = new Variable();
    /**
     * Length of the string being scanned; findSeparator, label 10 and urlEncode all overwrite it.
     */
    private final Variable textLength = new Variable();
    /**
     * Result of the label-8 encoder. findSeparator and label 10 reset it to 0, so it has to be
     * read before any later split or search runs.
     */
    private final Variable encodedText = new Variable();
    /**
     * Offset of the separator counted from splitPos, or -1 when none is left; takeField uses it
     * directly as the field length.
     */
    private final Variable separatorPos = new Variable();
    private final Variable character = new Variable();
    /**
     * Output of the label-5 split: one element per piece of the memo text between {br} tags.
     */
    private final Variable lines = new Variable();
    /**
     * Byte position in lineSource where the next piece starts.
     */
    private final Variable linePos = new Variable();
    /**
     * Byte length of lineDelimiter, added with the match offset to step over the delimiter; 4 for
     * {br}.
     */
    private final Variable delimiterLength = new Variable();
    private final Variable delimiterIndex = new Variable();
    /**
     * Nonzero when the top bit of hspstat is set. It picks the font names in initFonts and decides
     * whether label 13 passes a target frame to exec.
     */
    private final Variable isJava = new Variable();
    /**
     * Font names chosen by initFonts for the running platform; initialize applies sansFont at size
     * 12.
     */
    private final Variable serifFont = new Variable();
    private final Variable sansFont = new Variable();
    private final Variable monoFont = new Variable();
    /**
     * 1 while the menu image is drawn at the top of the viewer. drawMenu sets it, and idleViewer
     * and autoPlayWait clear it when they repaint the photo over the menu; the play and stop
     * buttons react only while it is 1.
     */
    private final Variable menuVisible = new Variable();
    /**
     * 1 while the memo is hidden and -1 while it is shown. The toggle in run flips its sign after
     * each scroll, and showPhoto, drawMenu and the menu-hiding repaint set it back to 1.
     */
    private final Variable memoToggle = new Variable();
    private final Variable version = new Variable();
    /**
     * Window size, 1024 by 600, set in initialize; showPhoto also uses it as the bound a photo is
     * fitted into and centered in.
     */
    private final Variable screenWidth = new Variable();
    private final Variable screenHeight = new Variable();
    /**
     * Thumbnail size, 160 by 120, drawn inside a 170 by 130 grid cell, which leaves a 10-pixel gap
     * for the hover frame.
     */
    private final Variable thumbWidth = new Variable();
    private final Variable thumbHeight = new Variable();
    /**
     * Grid pitch; dividing mouse coordinates by these gives the column and row under the mouse.
     */
    private final Variable cellWidth = new Variable();
    private final Variable cellHeight = new Variable();
    /**
     * 10-pixel inset used for the grid origin, the page list and the hover frame offset.
     */
    private final Variable margin = new Variable();
    /**
     * Extra 5 pixels added only to the top of each page button, so a 30-pixel pitch gives
     * 25-pixel-tall buttons with 5-pixel gaps.
     */
    private final Variable pageListOffset = new Variable();
    private final Variable rightMargin = new Variable();
    private final Variable bottomMargin = new Variable();
    /**
     * Width of the page button column to the right of the grid; gridWidth is what remains, 1024 -
     * 0 - 45 - 10 = 969.
     */
    private final Variable pageListWidth = new Variable();
    private final Variable gridRight = new Variable();
    private final Variable gridBottom = new Variable();
    /**
     * Size of memo buffer 44 and of the top-left screen area the memo scrolls over.
     */
    private final Variable memoWidth = new Variable();
    private final Variable memoHeight = new Variable();
    /**
     * Line of note.txt for the photo under the mouse or shown in the viewer, counted from 0 across
     * all pages.
     */
    private final Variable photoIndex = new Variable();
    private final Variable photosPerPage = new Variable();
    /**
     * Current page, counted from 1; page p starts at note line (p-1)*20.
     */
    private final Variable page = new Variable();
    /**
     * Note buffer for note.txt, one tab-separated line per photo. Its line count, read through
     * noteinfo(0) after drawPageListFrame selects it, bounds paging and every photo index.
     */
    private final Variable photoList = new Variable();
    private final Variable configNote = new Variable();
    private final Variable siteTitle = new Variable();
    private final Variable logoFile = new Variable();
    private final Variable colorText = new Variable();
    /**
     * Blend level for gmode 3 copies. It counts down from 257 by 32 for the title and photo
     * fade-outs and up from 0 by 32 for the photo fade-in.
     */
    private final Variable alpha = new Variable();
    private final Variable listReady = new Variable();
    /**
     * Right edge of the grid and left edge of the page list, 969 with this layout; a cell that
     * would reach it wraps to the next row, which gives 5 columns.
     */
    private final Variable gridWidth = new Variable();
    /**
     * Number of pages, the line count divided by 20 and rounded up.
     */
    private final Variable pageCount = new Variable();
    /**
     * Scratch remainder shared by drawPageList and the blinds transitions.
     */
    private final Variable remainder = new Variable();
    private final Variable pageButtonHeight = new Variable();
    /**
     * Bounds of the current page's button, recorded by drawPageList and refilled each hover pass
     * by pulseSelectedPage.
     */
    private final Variable selectedLeft = new Variable();
    private final Variable selectedTop = new Variable();
    private final Variable selectedRight = new Variable();
    private final Variable selectedBottom = new Variable();
    /**
     * Thumbnails drawn for this page; clearSlot blanks only the slots at or past this count.
     */
    private final Variable loadedCount = new Variable();
    /**
     * Top-left of the next cell to draw. It starts at 10,10, moves right by 170 and wraps to x 10
     * of a row 130 lower when the cell would reach gridWidth.
     */
    private final Variable cellX = new Variable();
    private final Variable cellY = new Variable();
    /**
     * Second count of thumbnails on this page; the load loop stops when it reaches 20.
     */
    private final Variable pageLoaded = new Variable();
    /**
     * Next note.txt line to load as a thumbnail.
     */
    private final Variable lineIndex = new Variable();
    /**
     * Raw tab-separated line from note.txt, fed to the label-1 split.
     */
    private final Variable noteLine = new Variable();
    /**
     * Size of the image just loaded. After showPhoto it holds the fitted photo size that every
     * viewer draw uses.
     */
    private final Variable imageWidth = new Variable();
    private final Variable imageHeight = new Variable();
    /**
     * Thumbnail width after scaling the image to 120 pixels high; zoomOffset then centers a
     * narrower result in the 160-pixel slot.
     */
    private final Variable zoomWidth = new Variable();
    private final Variable zoomOffset = new Variable();
    private final Variable revealStart = new Variable();
    /**
     * Width of the thumbnail part copied in each slide-in frame; showPhoto's wave reuses it as the
     * sideways amplitude.
     */
    private final Variable revealWidth = new Variable();
    private final Variable revealDone = new Variable();
    private final Variable revealX = new Variable();
    /**
     * Shared animation counter: on the grid, the alpha of the pulsing hover frame, stepping by 8;
     * in the viewer, how many memo rows are shown while it scrolls, stepping by 64.
     */
    private final Variable animLevel = new Variable();
    /**
     * +1 or -1, the way animLevel steps on the grid.
     */
    private final Variable animDirection = new Variable();
    /**
     * Thickness of the hover frame, 2 after startHover. The blinds transitions reuse it as the
     * growing slice size, which is why startHover runs again before the grid is hovered after the
     * viewer.
     */
    private final Variable frameSize = new Variable();
    private final Variable frameFlag = new Variable();
    /**
     * Gray level of the selected page button, 0 to 255 in steps of 8, bouncing at both ends.
     */
    private final Variable pulseLevel = new Variable();
    private final Variable pulseDirection = new Variable();
    /**
     * Grid column and row under the mouse, by integer division by the cell pitch; showPhoto's wave
     * reuses row for an angle in radians.
     */
    private final Variable column = new Variable();
    private final Variable row = new Variable();
    /**
     * Where the four edges of the hover frame were last drawn, kept so they can be painted black
     * when the mouse moves to another cell or off the grid.
     */
    private final Variable prevTopX = new Variable();
    private final Variable prevTopY = new Variable();
    private final Variable prevLeftX = new Variable();
    private final Variable prevLeftY = new Variable();
    private final Variable prevBottomX = new Variable();
    private final Variable prevBottomY = new Variable();
    private final Variable prevRightX = new Variable();
    private final Variable prevRightY = new Variable();
    /**
     * Columns in the grid, int(969/170) = 5.
     */
    private final Variable columnCount = new Variable();
    /**
     * Cell number on the current page, row*5+column; 0 to 19 lie inside the page.
     */
    private final Variable slotIndex = new Variable();
    /**
     * Positions of the four frame edges for the hovered cell in this pass.
     */
    private final Variable topX = new Variable();
    private final Variable topY = new Variable();
    private final Variable leftX = new Variable();
    private final Variable leftY = new Variable();
    private final Variable bottomX = new Variable();
    private final Variable bottomY = new Variable();
    private final Variable rightX = new Variable();
    private final Variable rightY = new Variable();
    private final Variable keyState = new Variable();
    /**
     * Bounds of page button ctx.cnt, computed by computePageBox for the click hit test.
     */
    private final Variable pageBoxLeft = new Variable();
    private final Variable pageBoxTop = new Variable();
    private final Variable pageBoxRight = new Variable();
    private final Variable pageBoxBottom = new Variable();
    private final Variable clicked = new Variable();
    /**
     * 1 while the viewer advances by itself; showPhoto then moves to the next note line, wrapping
     * to 0 after the last.
     */
    private final Variable autoPlay = new Variable();
    private final Variable menuWidth = new Variable();
    private final Variable menuHeight = new Variable();
    /**
     * Records which fitting steps showPhoto ran: 1 when the photo fits as loaded, plus 2 when it
     * was scaled to the screen height, plus 4 when scaled to the width, so 6 means both scalings.
     */
    private final Variable fitMode = new Variable();
    private final Variable heightRatio = new Variable();
    private final Variable scaledWidth = new Variable();
    private final Variable scaledHeight = new Variable();
    private final Variable widthRatio = new Variable();
    /**
     * Selects the viewer transition: 0 wave, 1 to 4 blinds, 5 fade; showPhoto sets it to 5.
     */
    private final Variable transition = new Variable();
    /**
     * x of the menu image, 512; the play and stop buttons are hit-tested at fixed offsets from it.
     */
    private final Variable menuX = new Variable();
    private final Variable areaWidth = new Variable();
    private final Variable areaHeight = new Variable();
    /**
     * Top-left of the fitted photo, centered on the screen.
     */
    private final Variable photoX = new Variable();
    private final Variable photoY = new Variable();
    private final Variable waveAmplitude = new Variable();
    private final Variable waveAngle = new Variable();
    private final Variable waveSpeed = new Variable();
    /**
     * Number of 40-pixel strips across or down the photo, rounded up.
     */
    private final Variable stripCount = new Variable();
    /**
     * Start of the copied slice inside each strip in the blinds transitions.
     */
    private final Variable stripOffset = new Variable();
    private final Variable memoText = new Variable();

    /**
     * Inputs of the label-1 split, set just before each call.
     */
    private Operand splitSeparator;
    private Operand splitSource;
    /**
     * Inputs of the label-5 split, set by renderMemo.
     */
    private Operand lineDelimiter;
    private Operand lineSource;
    /**
     * Input of label 8, the percent encoder.
     */
    private Operand encodeSource;
    /**
     * Inputs of label 10: the position of findChar in findSource, searched from findStart.
     */
    private Operand findSource;
    private Operand findStart;
    private Operand findChar;
    /**
     * Inputs of label 13: what exec opens and the target frame passed on Java.
     */
    private Operand execCommand;
    private Operand execTarget;

    private final Scalar num0 = Scalar.fromValue(0);
    private final Scalar double0 = Scalar.fromValue(0D);
    private final Scalar emptyString = Scalar.fromValue("");
    private final Scalar num1000 = Scalar.fromValue(1000);
    private final Scalar numMinus1 = Scalar.fromValue(-1);
    private final Scalar num1 = Scalar.fromValue(1);
    private final Scalar num20 = Scalar.fromValue(20);
    private final Scalar num3000 = Scalar.fromValue(3000);
    /**
     * strf format giving a percent sign and two lowercase hex digits, so byte 65 becomes "%41".
     */
    private final Scalar hexFormat = Scalar.fromValue("%%%02x");
    /**
     * Only the top bit set; initFonts masks hspstat with it.
     */
    private final Scalar numMinValue = Scalar.fromValue(Integer.MIN_VALUE);
    private final Scalar fontSerif = Scalar.fromValue("Serif");
    private final Scalar fontSansSerif = Scalar.fromValue("SansSerif");
    private final Scalar fontMonospaced = Scalar.fromValue("Monospaced");
    /**
     * Font names used when the top bit of hspstat is clear.
     */
    private final Scalar fontMsPMincho = Scalar.fromValue("ＭＳ Ｐ明朝");
    private final Scalar fontMsPGothic = Scalar.fromValue("ＭＳ Ｐゴシック");
    private final Scalar fontMsGothic = Scalar.fromValue("ＭＳ ゴシック");
    private final Scalar num16 = Scalar.fromValue(16);
    private final Scalar num24 = Scalar.fromValue(24);
    private final Scalar num512 = Scalar.fromValue(512);
    private final Scalar num55 = Scalar.fromValue(55);
    /**
     * Appended to the window caption in initialize.
     */
    private final Scalar versionText = Scalar.fromValue("0.73");
    private final Scalar num1024 = Scalar.fromValue(1024);
    private final Scalar num600 = Scalar.fromValue(600);
    private final Scalar num160 = Scalar.fromValue(160);
    private final Scalar num120 = Scalar.fromValue(120);
    private final Scalar num170 = Scalar.fromValue(170);
    private final Scalar num130 = Scalar.fromValue(130);
    private final Scalar num10 = Scalar.fromValue(10);
    private final Scalar num5 = Scalar.fromValue(5);
    private final Scalar num45 = Scalar.fromValue(45);
    private final Scalar num384 = Scalar.fromValue(384);
    private final Scalar num10000 = Scalar.fromValue(10000);
    private final Scalar configFile = Scalar.fromValue("config.txt");
    private final Scalar num2 = Scalar.fromValue(2);
    private final Scalar comma = Scalar.fromValue(",");
    private final Scalar num4 = Scalar.fromValue(4);
    private final Scalar titleSeparator = Scalar.fromValue(" - ");
    private final Scalar appName = Scalar.fromValue("Web Album ");
    private final Scalar num12 = Scalar.fromValue(12);
    private final Scalar num22 = Scalar.fromValue(22);
    private final Scalar num77 = Scalar.fromValue(77);
    private final Scalar num300 = Scalar.fromValue(300);
    private final Scalar num255 = Scalar.fromValue(255);
    private final Scalar num299 = Scalar.fromValue(299);
    private final Scalar num599 = Scalar.fromValue(599);
    private final Scalar num88 = Scalar.fromValue(88);
    private final Scalar num640 = Scalar.fromValue(640);
    private final Scalar num480 = Scalar.fromValue(480);
    private final Scalar num69 = Scalar.fromValue(69);
    private final Scalar num99 = Scalar.fromValue(99);
    private final Scalar num44 = Scalar.fromValue(44);
    private final Scalar num169 = Scalar.fromValue(169);
    private final Scalar num70 = Scalar.fromValue(70);
    /**
     * Small gray text drawn in the top-right corner of the title screen, inside the area that
     * label 17 treats as a link.
     */
    private final Scalar brandText = Scalar.fromValue("EXAMPLE TYPE");
    private final Scalar num80 = Scalar.fromValue(80);
    private final Scalar siteUrl = Scalar.fromValue("http://blog.example/");
    /**
     * Target frame passed to exec by label 13 on Java.
     */
    private final Scalar targetTop = Scalar.fromValue("_top");
    private final Scalar num256 = Scalar.fromValue(256);
    private final Scalar numMinus32 = Scalar.fromValue(-32);
    private final Scalar num3 = Scalar.fromValue(3);
    /**
     * Photo list, one tab-separated line per photo.
     */
    private final Scalar noteFile = Scalar.fromValue("note.txt");
    private final Scalar num30 = Scalar.fromValue(30);
    private final Scalar pagePrefix = Scalar.fromValue("Page: ");
    private final Scalar tab = Scalar.fromValue("\t");
    private final Scalar num13 = Scalar.fromValue(13);
    private final Scalar num8 = Scalar.fromValue(8);
    /**
     * Menu image loaded into buffer 55 by loadMenu each time the viewer opens.
     */
    private final Scalar menuImage = Scalar.fromValue("menu.jpg");
    private final Scalar num500 = Scalar.fromValue(500);
    /**
     * Degrees-to-radians factor for the sine calls in the wave transition.
     */
    private final Scalar degToRad = Scalar.fromValue(0.017453292519943295D);
    private final Scalar num360 = Scalar.fromValue(360);
    private final Scalar num41 = Scalar.fromValue(41);
    private final Scalar num40 = Scalar.fromValue(40);
    private final Scalar num32 = Scalar.fromValue(32);
    private final Scalar num100 = Scalar.fromValue(100);
    /**
     * Drawn at the top-left of a photo whose memo field is not empty.
     */
    private final Scalar memoImage = Scalar.fromValue("memo.jpg");
    private final Scalar num79 = Scalar.fromValue(79);
    private final Scalar num18 = Scalar.fromValue(18);
    private final Scalar num106 = Scalar.fromValue(106);
    private final Scalar stopText = Scalar.fromValue("stop...");
    private final Scalar numMinus64 = Scalar.fromValue(-64);
    /**
     * Separator of memo lines inside the memo field of a note.txt line.
     */
    private final Scalar lineBreakTag = Scalar.fromValue("{br}");
    private final Scalar num64 = Scalar.fromValue(64);

    /**
     * Keeps the runtime context; everything else starts from the field initializers and is set up
     * when run reaches initialize.
     */
    public start(Context context) {
        this.context = context;
    }

    @Override
    public final Operand run(int label) {
        final Context ctx = context;
        while (true) {
            try {
                // Blocks open outermost first. The code after each closing brace below is the step
                // reached by breaking out of that block, and it falls through into the code after
                // the next closing brace unless it jumps or returns.
                stopBlock: {
                initBlock: {
                // State of the split loop: 0 looks for the next separator, 1 stores a field, or
                // the last field when none was found.
                int splitState;
                splitBlock: {
                lineSplitBlock: {
                hoverBlock: {
                hoverSetupBlock: {
                // State of the blank loop: 0 blanks the current slot, 1 advances to the next slot.
                int blankState;
                blankBlock: {
                blankSetupBlock: {
                // State of the load loop: 0 loads the thumbnail at lineIndex, 1 first moves
                // lineIndex to the next line.
                int loadState;
                loadBlock: {
                pageListBlock: {
                frameBlock: {
                fadeBlock: {
                idleBlock: {
                // Step of the viewer loop after viewerBlock: 0 show, 1 to 4 blinds, 5 and 6 fade
                // in, 7 wait, 8 and 9 fade out, 10 or more leave or start the next photo.
                int viewerState;
                viewerBlock: {
                menuLoadBlock: {
                gridClickBlock: {
                memoCloseBlock: {
                closeBlock: {
                memoToggleBlock: {
                memoOutBlock: {
                memoTextBlock: {
                memoInBlock: {
                    // Cases that only set a state and break resume a step in the middle of its
                    // sequence; the cases that return end a call.
                    switch (label) {
                        case 1:
                            // split splitSource at splitSeparator into fields
                            ProgramCommand.sdim(ctx, fields, 0, num1000, 0, 0, 0, 0, 0);
                            itemCount.assign(0, num0, 0);
                            splitPos.assign(0, num0, 0);
                            // Start by searching, so a text without any separator ends as field 0
                            // holding the whole text.
                            splitState = 0;
                            break splitBlock;
                        // Resume the split loop at the search or at the store step.
                        case 2:
                            splitState = 0;
                            break splitBlock;
                        case 3:
                            splitState = 1;
                            break splitBlock;
                        // Ends a call without further work.
                        case 4:
                            return null;
                        case 5:
                            // split lineSource at lineDelimiter into lines
                            ProgramCommand.sdim(ctx, lines, 0, num1000, 0, 0, 0, 0, 0);
                            itemCount.assign(0, num0, 0);
                            linePos.assign(0, num0, 0);
                            // The delimiter can be several bytes long, so its length is needed to
                            // step over it after each match.
                            delimiterLength.assign(0,
                                    Scalar.fromValue(BasicFunction.strlen(ctx, lineDelimiter.toByteString(0))), 0);
                            break lineSplitBlock;
                        case 6:
                            break lineSplitBlock;
                        case 7:
                            return null;
                        case 8:
                            // Encodes encodeSource and returns a copy of the result.
                            urlEncode();
                            return encodedText.dup(0);
                        case 9:
                            return encodedText.dup(0);
                        case 10:
                            // position of findChar in findSource from findStart, or -1
                            textLength.assign(0, num0, 0);
                            // This overwrites any text left in encodedText by label 8.
                            encodedText.assign(0, num0, 0);
                            textLength.assign(0,
                                    Scalar.fromValue(BasicFunction.strlen(ctx, findSource.toByteString(0))), 0);
                            // ctx.cnt runs from 0, so the returned position counts from findStart:
                            // with findSource "a,b", findStart 0 and findChar "," it returns 1.
                            if (ctx.startLoop(textLength.toInt(0), 0)) {
                                do {
                                    character.assign(0, emptyString, 0);
                                    character.assign(0,
                                            Scalar.fromValue(BasicFunction.strmid(ctx, findSource.toByteString(0),
                                                    findStart.add(0, ctx.cnt, 0).toInt(0), num1.toInt(0))), 0);
                                    if (character.value.eq(0, findChar, 0).toInt(0) != 0) {
                                        return ctx.cnt.dup(0);
                                    }
                                } while (ctx.nextLoop());
                            }
                            // -1 when no byte matches, including for an empty findSource.
                            return numMinus1.dup(0);
                        case 11:
                            return numMinus1.dup(0);
                        case 12:
                        case 14:
                            break initBlock;
                        case 13:
                            // Only the Java runtime receives the target frame; elsewhere the
                            // fourth argument is null.
                            if (isJava.toInt(0) != 0) {
                                GuiCommand.exec(ctx, execCommand.toString(0), num16.toInt(0), execTarget.toString(0));
                            } else {
                                GuiCommand.exec(ctx, execCommand.toString(0), num16.toInt(0), null);
                            }
                            return null;
                        case 15:
                            drawMenu();
                            return null;
                        // Labels that end a call with nothing to do.
                        case 16:
                        case 22:
                        case 26:
                        case 27:
                        case 30:
                        case 41:
                        case 45:
                        case 47:
                        case 49:
                        case 51:
                        case 53:
                        case 56:
                        case 65:
                        case 68:
                        case 70:
                        case 73:
                        case 77:
                            return null;
                        case 17: {
                            // click on the title screen: brand link in the top right corner, else open the album
                            if (Scalar.fromValue(GuiFunction.mousex(ctx)).gt(0, screenWidth.value.sub(0, num80, 0), 0)
                                    .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).gt(0, num0, 0), 0)
                                    .and(0, Scalar.fromValue(GuiFunction.mousex(ctx)).lt(0, screenWidth.value, 0), 0)
                                    .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).lt(0, num20, 0), 0)
                                    .toInt(0) != 0) {
                                // Label 13 passes these two values to exec.
                                execCommand = Scalar.fromValue(siteUrl.toByteString(0));
                                execTarget = Scalar.fromValue(targetTop.toByteString(0));
                                Operand result = ProgramCommand.call(ctx, 13);
                                if (result != null) {
                                    ctx.stat.assign(0, result, 0);
                                }
                                // After opening the link the title screen stays, and the stop loop
                                // waits for another click with label 17 still set.
                                break stopBlock;
                            }
                            // Passing 0 instead of a label clears the click handler, so clicks
                            // during the fade and thumbnail loading reach no step; startHover
                            // registers label 35 afterwards.
                            BasicCommand.onclick(ctx, null, num0, 0);
                            GuiCommand.gsel(ctx, num0.toInt(0), 0);
                            // Above 256 so the first fade frame starts from the full title; steps
                            // of 32 give nine frames, 257 down to 1, and stop at -31.
                            alpha.assign(0, num256.add(0, num1, 0), 0);
                            break fadeBlock;
                        }
                        // Resume at the stop loop that follows the title screen.
                        case 18:
                        case 19:
                            break stopBlock;
                        // Entry points into the title fade, the page list frame and the page list.
                        case 20:
                            break fadeBlock;
                        case 21:
                        case 23:
                            break frameBlock;
                        case 24:
                            // stop is repeated without end, so only an exception, such as a
                            // GotoException turned into a new label by the catch, leaves this
                            // case.
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        case 25:
                            break pageListBlock;
                        // Resume the load loop at its bounds check; label 31 resumes it at the
                        // lineIndex increment.
                        case 28:
                            loadState = 0;
                            break loadBlock;
                        case 29:
                            // Resume at the preparation of the blank loop.
                            break blankSetupBlock;
                        case 31:
                            loadState = 1;
                            break loadBlock;
                        case 32:
                        case 34:
                            break hoverSetupBlock;
                        // Resume the blank loop at its advance step.
                        case 33:
                            blankState = 1;
                            break blankBlock;
                        case 35:
                            // click on the grid screen: page buttons or a thumbnail
                            GuiCommand.getkey(ctx, keyState, 0, num1.toInt(0));
                            if (keyState.value.eq(0, num1, 0).toInt(0) != 0) {
                                // Hit-test each page button; computePageBox reads the ctx.cnt of
                                // this loop.
                                if (ctx.startLoop(pageCount.toInt(0), 0)) {
                                    do {
                                        computePageBox();
                                        if (Scalar.fromValue(GuiFunction.mousex(ctx)).ge(0, pageBoxLeft.value, 0)
                                                .and(0, Scalar.fromValue(GuiFunction.mousex(ctx)).le(0, pageBoxRight.value, 0), 0)
                                                .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).ge(0, pageBoxTop.value, 0), 0)
                                                .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).le(0, pageBoxBottom.value, 0), 0)
                                                .toInt(0) != 0) {
                                            // Buttons count from 0, pages from 1.
                                            page.assign(0, ctx.cnt.add(0, num1, 0), 0);
                                            // Clicks stay cleared until startHover registers label
                                            // 35 again after the new page has loaded.
                                            BasicCommand.onclick(ctx, null, num0, 0);
                                            // Closes the repeat before leaving it by break, as
                                            // each early exit from a startLoop in this class does.
                                            ctx.endLoop();
                                            // Goes to drawPageList and skips drawPageListFrame:
                                            // note.txt and the column outline stay, and only the
                                            // buttons and thumbnails are redrawn for the new page.
                                            break pageListBlock;
                                        }
                                    } while (ctx.nextLoop());
                                }
                                // A left click outside the page buttons is checked against the
                                // grid.
                                break gridClickBlock;
                            }
                            // Not a left click: back to the hover loop without resetting its
                            // animation.
                            break hoverBlock;
                        case 36:
                            break hoverBlock;
                        case 37:
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        case 38:
                            break gridClickBlock;
                        case 39:
                            break menuLoadBlock;
                        case 40:
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        case 42:
                            viewerState = 0;
                            break viewerBlock;
                        case 43:
                            // click in the photo viewer: right button toggles the memo, menu buttons play or stop
                            GuiCommand.getkey(ctx, keyState, 0, num2.toInt(0));
                            if (keyState.value.eq(0, num1, 0).toInt(0) != 0) {
                                break;
                            }
                            GuiCommand.getkey(ctx, keyState, 0, num1.toInt(0));
                            if (keyState.value.eq(0, num1, 0).toInt(0) != 0) {
                                // Play button: x from menuX+79 to menuX+99 and y from 3 to 21,
                                // both inclusive, only while the menu is drawn; with menuX 512
                                // that is x 591 to 611.
                                if (Scalar.fromValue(GuiFunction.mousex(ctx)).ge(0, menuX.value.add(0, num79, 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousex(ctx))
                                                .le(0, menuX.value.add(0, num79, 0).add(0, num20, 0), 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).ge(0, num3, 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).le(0, num3.add(0, num18, 0), 0), 0)
                                        .and(0, menuVisible.value.eq(0, num1, 0), 0)
                                        .toInt(0) != 0) {
                                    // Auto play starts by fading the current photo out; the leave
                                    // state then loops back to showPhoto, which advances
                                    // photoIndex.
                                    autoPlay.assign(0, num1, 0);
                                    viewerState = 8;
                                    break viewerBlock;
                                }
                                // Stop button: the same size at menuX+106 to menuX+126, x 618 to
                                // 638.
                                if (Scalar.fromValue(GuiFunction.mousex(ctx)).ge(0, menuX.value.add(0, num106, 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousex(ctx))
                                                .le(0, menuX.value.add(0, num106, 0).add(0, num20, 0), 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).ge(0, num3, 0), 0)
                                        .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).le(0, num3.add(0, num18, 0), 0), 0)
                                        .and(0, menuVisible.value.eq(0, num1, 0), 0)
                                        .toInt(0) != 0) {
                                    // Ends auto play, writes the stop text in red at the top left,
                                    // and waits in the idle loop instead of leaving the viewer.
                                    autoPlay.assign(0, num0, 0);
                                    GuiCommand.color(ctx, num255.toInt(0), num0.toInt(0), num0.toInt(0));
                                    GuiCommand.pos(ctx, num0, 0, num0, 0);
                                    GuiCommand.mes(ctx, stopText.toString(0));
                                    break idleBlock;
                                }
                            }
                            // Any other left click leaves the viewer.
                            break closeBlock;
                        // Entry points into the viewer loop at the given state.
                        case 44:
                            viewerState = 1;
                            break viewerBlock;
                        case 46:
                            viewerState = 2;
                            break viewerBlock;
                        case 48:
                            viewerState = 3;
                            break viewerBlock;
                        case 50:
                            viewerState = 4;
                            break viewerBlock;
                        case 52:
                            viewerState = 5;
                            break viewerBlock;
                        case 54:
                            viewerState = 6;
                            break viewerBlock;
                        case 55:
                            viewerState = 7;
                            break viewerBlock;
                        case 57:
                            viewerState = 8;
                            break viewerBlock;
                        case 58:
                            viewerState = 8;
                            break viewerBlock;
                        // Resume in the idle loop.
                        case 59:
                            break idleBlock;
                        case 60:
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        // Resume at the memo toggle.
                        case 61:
                            break;
                        case 62:
                            break closeBlock;
                        // Resume at the memo scroll-out that precedes leaving the viewer.
                        case 63:
                            break memoCloseBlock;
                        case 64:
                            viewerState = 8;
                            break viewerBlock;
                        case 66:
                            viewerState = 9;
                            break viewerBlock;
                        case 67:
                            viewerState = 10;
                            break viewerBlock;
                        case 69:
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        case 71:
                            break memoInBlock;
                        case 72:
                            break memoTextBlock;
                        case 74:
                        case 76:
                            break memoToggleBlock;
                        case 75:
                            break memoOutBlock;
                        case 78:
                            while (true) {
                                ProgramCommand.stop(ctx);
                            }
                        // Stops once and then ends the call.
                        case 79:
                            ProgramCommand.stop(ctx);
                            return null;
                        // Any other label, including the first start, picks the fonts and runs
                        // initialize, then waits in the stop loop for the title click.
                        default:
                            initFonts();
                            break initBlock;
                    }
                    // toggle the memo of the current photo
                    renderMemo();
                    // memoToggle 1 means hidden: scroll in from 0 rows; otherwise scroll out from
                    // the full 384 rows.
                    if (memoToggle.value.eq(0, num1, 0).toInt(0) == 0) {
                        // scrollMemoOut clears the memo area with boxf in the current color, so
                        // black is set first.
                        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
                        animLevel.assign(0, memoHeight.value, 0);
                        break memoOutBlock;
                    }
                    // scrollMemoIn clears the memo area with the same black.
                    GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
                    animLevel.assign(0, num0, 0);
                } // memoInBlock
                // The memo grows by 64 rows per frame until animLevel passes 384: frames at 0, 64,
                // ..., 384, ending at 448.
                while (animLevel.toInt(0) < memoHeight.value.add(0, num1, 0).toInt(0)) {
                    scrollMemoIn();
                }
                } // memoTextBlock
                // After the scroll the lines are written again in white straight onto the screen
                // at 10,10, so the text shows at full strength over the memo blended at alpha 100.
                GuiCommand.color(ctx, num255.toInt(0), num255.toInt(0), num255.toInt(0));
                GuiCommand.pos(ctx, num10, 0, num10, 0);
                if (ctx.startLoop(BasicFunction.length(ctx, lines, 0), 0)) {
                    do {
                        GuiCommand.mes(ctx, lines.toString(ctx.cnt.toInt(0)));
                    } while (ctx.nextLoop());
                }
                // Skip the scroll-out and go to the sign flip.
                break memoToggleBlock;
                } // memoOutBlock
                // Frames at 384, 320, ..., 0; the loop ends once animLevel reaches -64.
                while (animLevel.toInt(0) > numMinus64.toInt(0)) {
                    scrollMemoOut();
                }
                } // memoToggleBlock
                // Turns 1 into -1 after showing and -1 into 1 after hiding, then waits in the idle
                // loop.
                memoToggle.value.assignMul(0, numMinus1, 0);
                break idleBlock;
                } // closeBlock
                // leave the viewer, hiding the memo first when it is shown
                autoPlay.assign(0, num0, 0);
                // The result is 0 when memoToggle is 1, the memo hidden: go straight to the
                // fade-out.
                if (memoToggle.value.ne(0, num1, 0).toInt(0) == 0) {
                    viewerState = 8;
                    break viewerBlock;
                }
                GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
                // Start the scroll-out from the full memo height.
                animLevel.assign(0, memoHeight.value, 0);
                } // memoCloseBlock
                // Same 64-row steps as scrollMemoOut, down to -64.
                while (animLevel.toInt(0) > numMinus64.toInt(0)) {
                    scrollMemoOutAfterClose();
                }
                viewerState = 8;
                break viewerBlock;
                } // gridClickBlock
                computeClickIndex();
                if (photoIndex.value.ge(0,
                        Scalar.fromValue(BasicFunction.noteinfo(ctx, num0.toInt(0))), 0).toInt(0) != 0) {
                    ProgramCommand.wait(ctx, num1, 0);
                    break hoverBlock;
                }
                // 5 columns with this layout; column 5 and beyond lie right of the last cell.
                columnCount.assign(0,
                        Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0);
                if (column.value.ge(0, columnCount.value, 0).toInt(0) != 0) {
                    break hoverBlock;
                }
                // Row 2, column 3 gives slot 13.
                slotIndex.assign(0,
                        row.value.mul(0,
                                Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0)
                                .add(0, column.value, 0), 0);
                // Rows 4 and below give slots of 20 or more.
                if (slotIndex.value.ge(0, photosPerPage.value, 0).toInt(0) != 0) {
                    ProgramCommand.wait(ctx, num1, 0);
                    break hoverBlock;
                }
                // A valid photo: snapshot the grid and open the viewer.
                saveGrid();
                } // menuLoadBlock
                // The menu is reloaded on each viewer entry, and its size is what each gmode
                // before a label-15 call sets.
                loadMenu();
                viewerState = 0;
                } // viewerBlock
                // photo viewer: show, transition, wait, fade out, then next photo or back to the grid
                while (true) {
                    // Each state runs one step and sets the next; continue re-enters the switch,
                    // and the break in state 7 ends the loop into the idle loop.
                    switch (viewerState) {
                        case 0:
                            // Loads, fits and prepares the photo; the photo itself is drawn by the
                            // chosen transition.
                            showPhoto();
                            viewerState = 1;
                            continue;
                        case 1:
                            // States 1 to 4 each do nothing unless transition names them, so with
                            // transition 5 control passes straight to the fade.
                            blindsHorizontal();
                            viewerState = 2;
                            continue;
                        case 2:
                            blindsHorizontalReverse();
                            viewerState = 3;
                            continue;
                        case 3:
                            blindsVertical();
                            viewerState = 4;
                            continue;
                        case 4:
                            blindsVerticalReverse();
                            viewerState = 5;
                            continue;
                        case 5:
                            // Fade in from alpha 0: nine frames at 0, 32, ..., 256, stopping at
                            // 288.
                            if (transition.value.eq(0, num5, 0).toInt(0) != 0) {
                                alpha.assign(0, num0, 0);
                                viewerState = 6;
                                continue;
                            }
                            viewerState = 7;
                            continue;
                        case 6:
                            if (alpha.toInt(0) < num256.add(0, num1, 0).toInt(0)) {
                                fadeInPhoto();
                                viewerState = 6;
                                continue;
                            }
                            viewerState = 7;
                            continue;
                        case 7:
                            // Under auto play, pause and then fade out; the leave state starts the
                            // next photo.
                            if (autoPlay.value.eq(0, num1, 0).toInt(0) != 0) {
                                autoPlayWait();
                                viewerState = 8;
                                continue;
                            }
                            // A non-empty memo field marks the photo with memo.jpg at the top
                            // left.
                            if (Scalar.fromValue(BasicFunction.strlen(ctx,
                                    fields.value.toByteString(num2.toInt(0)))).gt(0, num0, 0).toInt(0) != 0) {
                                GuiCommand.pos(ctx, num0, 0, num0, 0);
                                // Mode 1 draws the image into the current screen without resizing
                                // it.
                                GuiCommand.picload(ctx, memoImage.toString(0), num1.toInt(0));
                            }
                            // Leaves the loop into the idle loop, which keeps showing and hiding
                            // the menu until a click arrives.
                            break;
                        case 8:
                            // Fade out from 257 in steps of 32 until alpha is 0 or less.
                            alpha.assign(0, num256.add(0, num1, 0), 0);
                            viewerState = 9;
                            continue;
                        case 9:
                            if (alpha.toInt(0) > num0.toInt(0)) {
                                fadeOutPhoto();
                                viewerState = 9;
                                continue;
                            }
                            viewerState = 10;
                            continue;
                        default:
                            // Under auto play, loop back to state 0 for the next photo.
                            if (autoPlay.value.eq(0, num1, 0).toInt(0) != 0) {
                                viewerState = 0;
                                continue;
                            }
                            // Copies back the grid snapshot saveGrid put in buffer 1, then
                            // re-enters startHover, which resets frameSize and registers label 35
                            // again.
                            GuiCommand.pos(ctx, num0, 0, num0, 0);
                            GuiCommand.gmode(ctx, num0.toInt(0), screenWidth.toInt(0), screenHeight.toInt(0), 0);
                            GuiCommand.gcopy(ctx, num1.toInt(0), num0.toInt(0), num0.toInt(0), screenWidth, 0,
                                    screenHeight, 0);
                            break hoverSetupBlock;
                    }
                    break;
                }
                } // idleBlock
                // Endless; only an exception, such as the GotoException from the viewer click
                // label, leaves it.
                while (true) {
                    idleViewer();
                }
                } // fadeBlock
                // Title fade: nine frames from 257 down to 1.
                while (alpha.toInt(0) > num0.toInt(0)) {
                    fadeTitleScreen();
                }
                } // frameBlock
                // Then, in order: the note.txt load and column outline, the page buttons, and the
                // thumbnail load loop.
                drawPageListFrame();
                } // pageListBlock
                drawPageList();
                loadState = 0;
                } // loadBlock
                // load the thumbnails of the current page
                while (true) {
                    // State 1 moves to the next line before the bounds check.
                    if (loadState != 0) {
                        lineIndex.value.assignAdd(0, num1, 0);
                        loadState = 0;
                        continue;
                    }
                    // Stop at the end of note.txt, so the last page may hold fewer than 20.
                    if (lineIndex.toInt(0) >= BasicFunction.noteinfo(ctx, num0.toInt(0))) {
                        break;
                    }
                    loadThumbnail();
                    // Stop after 20 thumbnails, so the loop covers lines (page-1)*20 to page*20-1.
                    if (pageLoaded.value.ge(0, photosPerPage.value, 0).toInt(0) != 0) {
                        break;
                    }
                    loadState = 1;
                }
                } // blankSetupBlock
                // Walk all 20 slots again from the first cell. Buffer 88 is cleared to black so
                // clearSlot copies black into every slot past the loaded ones, removing thumbnails
                // left from a fuller page.
                cellX.assign(0, num10, 0);
                cellY.assign(0, num10, 0);
                GuiCommand.gsel(ctx, num88.toInt(0), 0);
                GuiCommand.cls(ctx, num4.toInt(0));
                // With no slots to walk, go straight to hover.
                if (!ctx.startLoop(photosPerPage.toInt(0), 0)) {
                    break hoverSetupBlock;
                }
                blankState = 0;
                } // blankBlock
                // clear the slots without a photo
                while (true) {
                    // State 1 advances to the next cell and the next count; state 0 handles the
                    // current slot, whose index is ctx.cnt.
                    if (blankState != 0) {
                        cellX.value.assignAdd(0, cellWidth.value, 0);
                        if (!ctx.nextLoop()) {
                            break;
                        }
                        blankState = 0;
                    } else {
                        clearSlot();
                        blankState = 1;
                    }
                }
                } // hoverSetupBlock
                // Resets the frame animation, including the frameSize that the blinds may have
                // changed, and registers label 35 for clicks.
                startHover();
                } // hoverBlock
                // highlight the thumbnail under the mouse
                while (true) {
                    // Each pass draws one frame and waits, so the loop keeps animating until a
                    // click handler's exception leaves it.
                    pulseSelectedPage();
                    // Column 5 or more: (5+1)*170 = 1020 ≥ 969, the mouse is past the grid, so the
                    // last frame is erased.
                    if (column.value.add(0, num1, 0).mul(0, cellWidth.value, 0).ge(0, gridWidth.value, 0)
                            .toInt(0) != 0) {
                        eraseFrameOutsideGrid();
                        continue;
                    }
                    computeHoverIndex();
                    // Row 4 or lower gives slot 20 or more, outside the page.
                    if (slotIndex.value.ge(0, photosPerPage.value, 0).toInt(0) != 0) {
                        eraseFrameEmptySlot();
                        continue;
                    }
                    // A slot past the last photo: clear the caption and draw nothing.
                    if (photoIndex.value.ge(0,
                            Scalar.fromValue(BasicFunction.noteinfo(ctx, num0.toInt(0))), 0).toInt(0) != 0) {
                        GuiCommand.title(ctx, emptyString.toString(0));
                        ProgramCommand.wait(ctx, num1, 0);
                        continue;
                    }
                    drawHoverFrame();
                }
                } // lineSplitBlock
                // await runs once per piece. instr counts from linePos, so delimiterIndex is both
                // the piece length and the distance to the delimiter. Example "ab{br}cd": piece
                // "ab", linePos 0+2+4 = 6, then no match, and "cd" (up to 1000 bytes) becomes the
                // last line.
                while (true) {
                    ProgramCommand.await(ctx, num1, 0);
                    delimiterIndex.assign(0,
                            Scalar.fromValue(BasicFunction.instr(ctx, lineSource.toByteString(0),
                                    linePos.value.toInt(0), lineDelimiter.toByteString(0))), 0);
                    if (delimiterIndex.value.eq(0, numMinus1, 0).toInt(0) != 0) {
                        lines.assign(itemCount.toInt(0),
                                Scalar.fromValue(BasicFunction.strmid(ctx, lineSource.toByteString(0),
                                        linePos.value.toInt(0), num1000.toInt(0))), 0);
                        return null;
                    }
                    lines.assign(itemCount.toInt(0),
                            Scalar.fromValue(BasicFunction.strmid(ctx, lineSource.toByteString(0),
                                    linePos.value.toInt(0), delimiterIndex.value.toInt(0))), 0);
                    // Steps past the piece and its delimiter.
                    linePos.value.assignAdd(0, delimiterIndex.value.add(0, delimiterLength.value, 0), 0);
                    itemCount.value.inc(0);
                }
                } // splitBlock
                while (true) {
                    if (splitState != 0) {
                        if (separatorPos.value.eq(0, numMinus1, 0).toInt(0) != 0) {
                            // The last field is the rest of the text.
                            fields.assign(itemCount.toInt(0),
                                    Scalar.fromValue(BasicFunction.strmid(ctx, splitSource.toByteString(0),
                                            splitPos.value.toInt(0),
                                            BasicFunction.strlen(ctx, splitSource.toByteString(0)))), 0);
                            break;
                        }
                        // Example "255,128,0": fields 0 and 1 get "255" and "128", splitPos ends
                        // at 8, the branch above stores "0" as field 2, and itemCount ends at 2.
                        takeField();
                        splitState = 0;
                    } else {
                        findSeparator();
                        splitState = 1;
                    }
                }
                // The split is done; control returns to the ProgramCommand.call that asked for it.
                return null;
                } // initBlock
                // Reached from the default entry and labels 12 and 14; afterwards the stop loop
                // waits for the title click.
                initialize();
                } // stopBlock
                while (true) {
                    ProgramCommand.stop(ctx);
                }
            } catch (GotoException e) {
                label = e.label;
            }
        }
    }

    // finds the next splitSeparator from splitPos; separatorPos stays -1 when there is none
    private void findSeparator() {
        final Context ctx = context;
        ProgramCommand.await(ctx, num0, 0);
        textLength.assign(0, num0, 0);
        encodedText.assign(0, num0, 0);
        textLength.assign(0, Scalar.fromValue(BasicFunction.strlen(ctx, splitSource.toByteString(0))), 0);
        // -1 tells the split loop that the rest of the text is the last field.
        separatorPos.assign(0, numMinus1, 0);
        if (ctx.startLoop(textLength.toInt(0), 0)) {
            do {
                character.assign(0, emptyString, 0);
                // Reads one byte at splitPos+cnt; equality with the whole separator string means
                // only a one-byte separator, such as comma or tab, can match.
                character.assign(0,
                        Scalar.fromValue(BasicFunction.strmid(ctx, splitSource.toByteString(0),
                                splitPos.value.add(0, ctx.cnt, 0).toInt(0), num1.toInt(0))), 0);
                if (character.value.eq(0, splitSeparator, 0).toInt(0) != 0) {
                    // Stores the offset relative to splitPos, which takeField uses as the field
                    // length.
                    separatorPos.assign(0, ctx.cnt, 0);
                    ctx.endLoop();
                    return;
                }
            } while (ctx.nextLoop());
        }
    }

    /**
     * Stores the field that ends at the separator and moves splitPos one byte past it, so
     * separators never appear in a field; two separators in a row give an empty field, as "a,,b"
     * gives "a", "" and "b".
     */
    private void takeField() {
        final Context ctx = context;
        fields.assign(itemCount.toInt(0),
                Scalar.fromValue(BasicFunction.strmid(ctx, splitSource.toByteString(0), splitPos.value.toInt(0),
                        separatorPos.value.toInt(0))), 0);
        splitPos.assign(0, splitPos.value.add(0, separatorPos.value, 0).add(0, num1, 0), 0);
        itemCount.value.inc(0);
    }

    // percent-encodes every byte of encodeSource into encodedText
    private void urlEncode() {
        final Context ctx = context;
        // Each input byte becomes three characters of output.
        ProgramCommand.sdim(ctx, encodedText, 0, num3000, 0, 0, 0, 0, 0);
        textLength.assign(0, num0, 0);
        encodedText.assign(0, emptyString, 0);
        textLength.assign(0, Scalar.fromValue(BasicFunction.strlen(ctx, encodeSource.toByteString(0))), 0);
        if (ctx.startLoop(textLength.toInt(0), 0)) {
            do {
                character.assign(0, emptyString, 0);
                // peek reads the raw byte value, so multibyte characters are encoded byte by byte,
                // and every byte is encoded, letters included.
                character.assign(0, Scalar.fromValue(BasicFunction.peek(ctx, encodeSource, 0, ctx.cnt.toInt(0))), 0);
                character.assign(0,
                        Scalar.fromValue(BasicFunction.strf(ctx, hexFormat.toString(0), character.value, 0)), 0);
                // Appends the three characters for this byte.
                encodedText.assign(0, encodedText.value.add(0, character.value, 0), 0);
            } while (ctx.nextLoop());
        }
    }

    // the top bit of hspstat is set when running on Java
    private void initFonts() {
        final Context ctx = context;
        // And-ing with Integer.MIN_VALUE keeps only the sign bit, so the result is nonzero exactly
        // when hspstat is negative as an int.
        isJava.assign(0, ctx.hspstat.and(0, numMinValue, 0).ne(0, num0, 0), 0);
        if (isJava.toInt(0) != 0) {
            // Java's logical font names.
            serifFont.assign(0, fontSerif, 0);
            sansFont.assign(0, fontSansSerif, 0);
            monoFont.assign(0, fontMonospaced, 0);
        } else {
            serifFont.assign(0, fontMsPMincho, 0);
            sansFont.assign(0, fontMsPGothic, 0);
            monoFont.assign(0, fontMsGothic, 0);
        }
    }

    /**
     * Label 15: while the mouse is in the top 24 rows (y 1 to 24), copies the menu from buffer 55
     * to 512,0 using the size of the caller's preceding gmode, and marks the menu shown and the
     * memo hidden; elsewhere it draws nothing, and idleViewer or autoPlayWait hide the menu.
     */
    private void drawMenu() {
        final Context ctx = context;
        if (Scalar.fromValue(GuiFunction.mousey(ctx)).le(0, num24, 0)
                .and(0, Scalar.fromValue(GuiFunction.mousey(ctx)).ne(0, num0, 0), 0).toInt(0) != 0) {
            GuiCommand.pos(ctx, num512, 0, num0, 0);
            GuiCommand.gcopy(ctx, num55.toInt(0), 0, 0, null, 0, null, 0);
            menuVisible.assign(0, num1, 0);
            memoToggle.assign(0, num1, 0);
        }
    }

    /**
     * Sets the fixed layout, reads config.txt, and builds the title screen and the offscreen
     * buffers. Buffer roles: 1 screen snapshot, 22 thumbnail source, 55 menu, 77 frame colors, 88
     * thumbnail staging, 69 photo as loaded (then fitted to the height), 99 photo fitted to the
     * screen, 44 memo.
     */
    private void initialize() {
        final Context ctx = context;
        // Fixed layout; changing the cell or thumbnail sizes changes the 5-column, 4-row grid that
        // the loading, hover and click math all derive.
        version.assign(0, versionText, 0);
        screenWidth.assign(0, num1024, 0);
        screenHeight.assign(0, num600, 0);
        thumbWidth.assign(0, num160, 0);
        thumbHeight.assign(0, num120, 0);
        cellWidth.assign(0, num170, 0);
        cellHeight.assign(0, num130, 0);
        margin.assign(0, num10, 0);
        pageListOffset.assign(0, num5, 0);
        rightMargin.assign(0, num0, 0);
        bottomMargin.assign(0, num0, 0);
        pageListWidth.assign(0, num45, 0);
        gridRight.assign(0, num0, 0);
        gridBottom.assign(0, num0, 0);
        memoWidth.assign(0, num512, 0);
        memoHeight.assign(0, num384, 0);
        photoIndex.assign(0, num0, 0);
        photosPerPage.assign(0, num20, 0);
        page.assign(0, num1, 0);
        // 10000-byte note buffers for the photo list and the config file.
        ProgramCommand.sdim(ctx, photoList, 0, num10000, 0, 0, 0, 0, 0);
        ProgramCommand.sdim(ctx, configNote, 0, num10000, 0, 0, 0, 0, 0);
        // config.txt stays the selected note until drawPageListFrame selects photoList; noteget
        // reads from the selected note.
        BasicCommand.notesel(ctx, configNote, 0);
        BasicCommand.noteload(ctx, configFile.toString(0), null, 0);
        BasicCommand.noteget(ctx, siteTitle, 0, num0.toInt(0));
        BasicCommand.noteget(ctx, logoFile, 0, num1.toInt(0));
        BasicCommand.noteget(ctx, colorText, 0, num2.toInt(0));
        // The third config line is split on commas into fields 0 to 2, "255,128,0" for example,
        // and used below as the title text color.
        splitSeparator = Scalar.fromValue(comma.toByteString(0));
        splitSource = colorText.ref(0);
        // A non-null result from the called label is stored in stat, as after every call in this
        // class.
        Operand result = ProgramCommand.call(ctx, 1);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        GuiCommand.screen(ctx, num0.toInt(0), screenWidth, 0, screenHeight, 0, 0, null, 0, null, 0, null, 0,
                null, 0);
        GuiCommand.cls(ctx, num4.toInt(0));
        GuiCommand.gsel(ctx, num0.toInt(0), 0);
        // Caption: site title, a separator, the application name and the version.
        GuiCommand.title(ctx,
                siteTitle.value.add(0, titleSeparator, 0).add(0, appName, 0).add(0, version.value, 0).toString(0));
        GuiCommand.font(ctx, sansFont.toString(0), num12, 0, num0.toInt(0));
        GuiCommand.objmode(ctx, num2.toInt(0), num1.toInt(0));
        GuiCommand.pos(ctx, num10, 0, num10, 0);
        // Mode 1 draws the logo onto the screen at 10,10 without resizing; the site title is then
        // written over the same spot.
        GuiCommand.picload(ctx, logoFile.toString(0), num1.toInt(0));
        GuiCommand.color(ctx,
                fields.toInt(num0.toInt(0)),
                fields.toInt(num1.toInt(0)),
                fields.toInt(num2.toInt(0)));
        GuiCommand.pos(ctx, num10, 0, num10, 0);
        GuiCommand.mes(ctx, siteTitle.toString(0));
        // buffer 1 keeps the title screen, 77 holds the white and black frame parts
        GuiCommand.buffer(ctx, num1.toInt(0), screenWidth, 0, screenHeight, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), screenWidth.toInt(0), screenHeight.toInt(0), 0);
        GuiCommand.gcopy(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0), screenWidth, 0, screenHeight, 0);
        // Buffers 22, 55, 69 and 99 start at the default size; picload and the buffer calls in
        // showPhoto size them to each image.
        GuiCommand.buffer(ctx, num22.toInt(0), null, 0, null, 0);
        GuiCommand.buffer(ctx, num55.toInt(0), null, 0, null, 0);
        // Left half white, right half black: gcopy from x 0 draws a frame edge, from x 300 erases
        // one. Each edge is at most 164 by 124, within one half.
        GuiCommand.buffer(ctx, num77.toInt(0), num600, 0, num300, 0);
        GuiCommand.color(ctx, num255.toInt(0), num255.toInt(0), num255.toInt(0));
        GuiCommand.boxf(ctx, num0.toInt(0), num0.toInt(0), num299, 0, num299, 0);
        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
        GuiCommand.boxf(ctx, num300.toInt(0), num0.toInt(0), num599, 0, num299, 0);
        // Thumbnail staging buffer, cleared to black before each thumbnail so the bars beside a
        // narrow one stay black.
        GuiCommand.buffer(ctx, num88.toInt(0), num640, 0, num480, 0);
        GuiCommand.buffer(ctx, num69.toInt(0), null, 0, null, 0);
        GuiCommand.buffer(ctx, num99.toInt(0), null, 0, null, 0);
        GuiCommand.buffer(ctx, num44.toInt(0), memoWidth, 0, memoHeight, 0);
        // Label 17 handles the first click on the title screen.
        BasicCommand.onclick(ctx, null, Scalar.fromLabel(17), 0);
        GuiCommand.gsel(ctx, num0.toInt(0), 0);
        GuiCommand.color(ctx, num169.toInt(0), num169.toInt(0), num169.toInt(0));
        // Brand text at 954,5, inside the 80-pixel link area that label 17 checks.
        GuiCommand.pos(ctx, screenWidth.value.sub(0, num70, 0), 0, num5, 0);
        GuiCommand.mes(ctx, brandText.toString(0));
    }

    /**
     * One frame of the title fade: the screen is filled black and buffer 1 blended over it at
     * alpha, between redraw 0 and 1 so the frame appears at once; alpha falls by 32 per call, and
     * the caller stops at 0 or below.
     */
    private void fadeTitleScreen() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.pos(ctx, num0, 0, num0, 0);
        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
        GuiCommand.boxf(ctx, num0.toInt(0), num0.toInt(0), screenWidth, 0, screenHeight, 0);
        // gmode 3 blends the next copy at the given alpha.
        GuiCommand.gmode(ctx, num3.toInt(0), screenWidth.toInt(0), screenHeight.toInt(0), alpha.toInt(0));
        GuiCommand.gcopy(ctx, num1.toInt(0), num0.toInt(0), num0.toInt(0), screenWidth, 0, screenHeight, 0);
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        alpha.value.assignAdd(0, numMinus32, 0);
    }

    /**
     * Loads note.txt into photoList and selects it for every later noteget and noteinfo, clears
     * the screen, and outlines the page-list column in gray: x 969 to 1014, y 10 to 570 with this
     * layout.
     */
    private void drawPageListFrame() {
        final Context ctx = context;
        BasicCommand.notesel(ctx, photoList, 0);
        BasicCommand.noteload(ctx, noteFile.toString(0), null, 0);
        listReady.assign(0, num0, 0);
        GuiCommand.gsel(ctx, num0.toInt(0), 0);
        GuiCommand.cls(ctx, num4.toInt(0));
        GuiCommand.color(ctx, num169.toInt(0), num169.toInt(0), num169.toInt(0));
        // 969 = 1024 - 0 - 45 - 10.
        gridWidth.assign(0,
                screenWidth.value.sub(0, rightMargin.value, 0).sub(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0);
        GuiCommand.line(ctx, gridWidth.toInt(0), margin.toInt(0),
                gridWidth.value.add(0, pageListWidth.value, 0), 0, margin, 0);
        GuiCommand.line(ctx, gridWidth.toInt(0),
                screenHeight.value.sub(0, bottomMargin.value, 0).sub(0, margin.value, 0).sub(0, margin.value, 0)
                        .sub(0, margin.value, 0).toInt(0),
                gridWidth.value.add(0, pageListWidth.value, 0), 0,
                screenHeight.value.sub(0, bottomMargin.value, 0).sub(0, margin.value, 0).sub(0, margin.value, 0)
                        .sub(0, margin.value, 0), 0);
        GuiCommand.line(ctx, gridWidth.toInt(0), margin.toInt(0), gridWidth, 0,
                screenHeight.value.sub(0, bottomMargin.value, 0).sub(0, margin.value, 0).sub(0, margin.value, 0)
                        .sub(0, margin.value, 0), 0);
        GuiCommand.line(ctx, gridWidth.value.add(0, pageListWidth.value, 0).toInt(0), margin.toInt(0),
                gridWidth.value.add(0, pageListWidth.value, 0), 0,
                screenHeight.value.sub(0, bottomMargin.value, 0).sub(0, margin.value, 0).sub(0, margin.value, 0)
                        .sub(0, margin.value, 0), 0);
        GuiCommand.color(ctx, num255.toInt(0), num255.toInt(0), num255.toInt(0));
    }

    /**
     * Computes the page count, draws one 25-pixel button per page in the list column with the
     * current page filled white and the others outlined, records the filled button for the pulse,
     * and resets the per-page counters so the load loop starts at the page's first line.
     */
    private void drawPageList() {
        final Context ctx = context;
        // Rounded-up division: 45 lines at 20 per page give 2 remainder 5, so 3 pages; an empty
        // list gives 0 pages and no buttons.
        pageCount.assign(0,
                Scalar.fromValue(BasicFunction.noteinfo(ctx, num0.toInt(0))).div(0, photosPerPage.value, 0), 0);
        remainder.assign(0,
                Scalar.fromValue(BasicFunction.noteinfo(ctx, num0.toInt(0))).mod(0, photosPerPage.value, 0), 0);
        if (remainder.value.gt(0, num0, 0).toInt(0) != 0) {
            pageCount.value.inc(0);
        }
        pageButtonHeight.assign(0, num30, 0);
        GuiCommand.title(ctx, pagePrefix.add(0, page.value, 0).toString(0));
        // redraw 0 holds back the button drawing until redraw 1 shows it at once.
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        if (ctx.startLoop(pageCount.toInt(0), 0)) {
            do {
                GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
                // Each button is first filled black to erase its previous look; button i spans x
                // 979 to 1004 and y 15+30i to 40+30i.
                GuiCommand.boxf(ctx, gridWidth.value.add(0, margin.value, 0).toInt(0),
                        margin.value.add(0, pageListOffset.value, 0).add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                .toInt(0),
                        gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0,
                        margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).add(0, pageButtonHeight.value, 0),
                        0);
                GuiCommand.color(ctx, num255.toInt(0), num255.toInt(0), num255.toInt(0));
                // The current page is filled white, the others get a white outline.
                if (ctx.cnt.add(0, num1, 0).eq(0, page.value, 0).toInt(0) != 0) {
                    GuiCommand.boxf(ctx, gridWidth.value.add(0, margin.value, 0).toInt(0),
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).toInt(0),
                            gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0,
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0), 0);
                    // Saved for pulseSelectedPage.
                    selectedLeft.assign(0, gridWidth.value.add(0, margin.value, 0), 0);
                    selectedTop.assign(0,
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0), 0);
                    selectedRight.assign(0, gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0);
                    selectedBottom.assign(0,
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0), 0);
                } else {
                    GuiCommand.line(ctx, gridWidth.value.add(0, margin.value, 0).toInt(0),
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).toInt(0),
                            gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0,
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0), 0);
                    GuiCommand.line(ctx, gridWidth.value.add(0, margin.value, 0).toInt(0),
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0).toInt(0),
                            gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0,
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0), 0);
                    GuiCommand.line(ctx, gridWidth.value.add(0, margin.value, 0).toInt(0),
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).toInt(0),
                            gridWidth.value.add(0, margin.value, 0), 0,
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0), 0);
                    GuiCommand.line(ctx, gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0).toInt(0),
                            margin.value.add(0, pageListOffset.value, 0)
                                    .add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).toInt(0),
                            gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0,
                            margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0)
                                    .add(0, pageButtonHeight.value, 0), 0);
                }
            } while (ctx.nextLoop());
        }
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        gridRight.assign(0, gridWidth.value.sub(0, margin.value, 0), 0);
        gridBottom.assign(0, num0, 0);
        loadedCount.assign(0, num0, 0);
        cellX.assign(0, num10, 0);
        cellY.assign(0, num10, 0);
        pageLoaded.assign(0, num0, 0);
        lineIndex.assign(0, page.value.sub(0, num1, 0).mul(0, photosPerPage.value, 0), 0);
    }

    // loads one thumbnail and reveals it from right to left in its cell
    private void loadThumbnail() {
        final Context ctx = context;
        // Reads line lineIndex of photoList and splits it on tabs; field 3 is the thumbnail file.
        BasicCommand.noteget(ctx, noteLine, 0, lineIndex.toInt(0));
        splitSeparator = Scalar.fromValue(tab.toByteString(0));
        splitSource = noteLine.ref(0);
        Operand result = ProgramCommand.call(ctx, 1);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        // Wrap before drawing: a cell at x 860 would end at 1030 ≥ 969, so it moves to x 10 of the
        // next row; columns sit at 10, 180, 350, 520 and 690.
        if (cellX.value.add(0, cellWidth.value, 0).ge(0, gridWidth.value, 0).toInt(0) != 0) {
            cellX.assign(0, num10, 0);
            cellY.value.assignAdd(0, cellHeight.value, 0);
        }
        // gsel 22 then picload mode 0 sizes buffer 22 to the image.
        GuiCommand.gsel(ctx, num22.toInt(0), num0.toInt(0));
        GuiCommand.picload(ctx, fields.toString(num3.toInt(0)), num0.toInt(0));
        // The code takes ginfo 12 and 13 here as the loaded image's width and height.
        imageWidth.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num12.toInt(0))), 0);
        imageHeight.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num13.toInt(0))), 0);
        // Scale to 120 pixels high keeping the aspect: 300x400 gives a width of 90; images up to
        // 120 high keep their width.
        if (imageHeight.value.gt(0, thumbHeight.value, 0).toInt(0) != 0) {
            zoomWidth.assign(0,
                    Scalar.fromValue(imageWidth.value.toDouble(0))
                            .mul(0,
                                    Scalar.fromValue(thumbHeight.value.toDouble(0))
                                            .div(0, Scalar.fromValue(imageHeight.value.toDouble(0)), 0),
                                    0), 0);
        } else {
            zoomWidth.assign(0, imageWidth.value, 0);
        }
        // Center a narrow thumbnail: 160/2 - 90/2 = 35.
        if (zoomWidth.value.lt(0, thumbWidth.value, 0).toInt(0) != 0) {
            zoomOffset.assign(0, thumbWidth.value.div(0, num2, 0).sub(0, zoomWidth.value.div(0, num2, 0), 0), 0);
        } else {
            zoomOffset.assign(0, num0, 0);
        }
        GuiCommand.gsel(ctx, num88.toInt(0), num0.toInt(0));
        // Cleared to black so the area beside a narrow thumbnail is black.
        GuiCommand.cls(ctx, num4.toInt(0));
        GuiCommand.pos(ctx, zoomOffset, 0, num0, 0);
        GuiCommand.gzoom(ctx, zoomWidth.toInt(0), thumbHeight.toInt(0), num22.toInt(0), num0.toInt(0), num0.toInt(0),
                imageWidth, 0, imageHeight, 0, num0.toInt(0));
        GuiCommand.gsel(ctx, num0.toInt(0), 0);
        GuiCommand.pos(ctx, cellX, 0, cellY, 0);
        revealStart.assign(0, num0, 0);
        revealWidth.assign(0, num1, 0);
        revealDone.assign(0, num0, 0);
        // Each frame copies the left revealWidth pixels of the thumbnail to the right end of the
        // cell: widths 1, 31, ..., 151, then 181 clamped to 160 with x clamped to cellX on the
        // seventh frame, which ends the loop.
        if (ctx.startLoop(thumbWidth.toInt(0), 0)) {
            do {
                revealX.assign(0, cellX.value.add(0, thumbWidth.value, 0).sub(0, revealWidth.value, 0), 0);
                if (revealX.value.lt(0, cellX.value, 0).toInt(0) != 0) {
                    revealX.assign(0, cellX.value, 0);
                }
                GuiCommand.pos(ctx, revealX, 0, cellY, 0);
                if (revealWidth.value.gt(0, thumbWidth.value, 0).toInt(0) != 0) {
                    revealWidth.assign(0, thumbWidth.value, 0);
                }
                GuiCommand.gcopy(ctx, num88.toInt(0), num0.toInt(0), num0.toInt(0), revealWidth, 0, thumbHeight, 0);
                if (revealWidth.value.ge(0, thumbWidth.value, 0).toInt(0) != 0) {
                    ctx.endLoop();
                    break;
                }
                revealWidth.value.assignAdd(0, num30, 0);
                ProgramCommand.wait(ctx, num1, 0);
            } while (ctx.nextLoop());
        }
        // Move to the next cell and count the thumbnail on both counters.
        cellX.value.assignAdd(0, cellWidth.value, 0);
        loadedCount.value.inc(0);
        pageLoaded.value.inc(0);
    }

    /**
     * Blank step for slot ctx.cnt of the caller's loop: wraps cellX and cellY like loadThumbnail,
     * and when the slot is at or past loadedCount slides black from buffer 88 over it the way a
     * thumbnail slides in; slots with this page's thumbnails are left alone, and the caller
     * advances cellX.
     */
    private void clearSlot() {
        final Context ctx = context;
        if (cellX.value.add(0, cellWidth.value, 0).ge(0, gridWidth.value, 0).toInt(0) != 0) {
            cellX.assign(0, num10, 0);
            cellY.value.assignAdd(0, cellHeight.value, 0);
        }
        GuiCommand.gsel(ctx, num0.toInt(0), num0.toInt(0));
        GuiCommand.pos(ctx, cellX, 0, cellY, 0);
        // Reads the outer loop's ctx.cnt before the inner startLoop replaces it.
        if (ctx.cnt.ge(0, loadedCount.value, 0).toInt(0) != 0) {
            revealWidth.assign(0, num1, 0);
            revealDone.assign(0, num0, 0);
            if (ctx.startLoop(thumbWidth.toInt(0), 0)) {
                do {
                    revealX.assign(0, cellX.value.add(0, thumbWidth.value, 0).sub(0, revealWidth.value, 0), 0);
                    if (revealX.value.lt(0, cellX.value, 0).toInt(0) != 0) {
                        revealX.assign(0, cellX.value, 0);
                    }
                    GuiCommand.pos(ctx, revealX, 0, cellY, 0);
                    if (revealWidth.value.gt(0, thumbWidth.value, 0).toInt(0) != 0) {
                        revealWidth.assign(0, thumbWidth.value, 0);
                    }
                    GuiCommand.gcopy(ctx, num88.toInt(0), num0.toInt(0), num0.toInt(0), revealWidth, 0,
                            thumbHeight, 0);
                    if (revealWidth.value.ge(0, thumbWidth.value, 0).toInt(0) != 0) {
                        ctx.endLoop();
                        return;
                    }
                    revealWidth.value.assignAdd(0, num30, 0);
                    ProgramCommand.wait(ctx, num1, 0);
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * Resets the hover and pulse animations to their start, frame thickness 2 and both levels 0
     * and rising, and registers label 35 as the click handler.
     */
    private void startHover() {
        final Context ctx = context;
        animLevel.assign(0, num0, 0);
        animDirection.assign(0, num1, 0);
        frameSize.assign(0, num2, 0);
        frameFlag.assign(0, num0, 0);
        pulseLevel.assign(0, num0, 0);
        pulseDirection.assign(0, num1, 0);
        BasicCommand.onclick(ctx, null, Scalar.fromLabel(35), 0);
    }

    /**
     * Fills the current page button with a gray that moves by 8 per call between 0 and 255, then
     * derives the hovered column and row from the mouse; a mouse at 400,300 gives column 2, row 2.
     */
    private void pulseSelectedPage() {
        final Context ctx = context;
        GuiCommand.color(ctx, pulseLevel.toInt(0), pulseLevel.toInt(0), pulseLevel.toInt(0));
        GuiCommand.boxf(ctx, selectedLeft.toInt(0), selectedTop.toInt(0), selectedRight, 0, selectedBottom, 0);
        if (pulseDirection.value.eq(0, num1, 0).toInt(0) != 0) {
            pulseLevel.value.assignAdd(0, num8, 0);
        } else {
            pulseLevel.value.assignSub(0, num8, 0);
        }
        // Clamp and reverse: from 248 the step to 256 becomes 255 and turns down; from 7 the step
        // to -1 becomes 0 and turns up.
        if (pulseLevel.value.ge(0, num255, 0).toInt(0) != 0) {
            pulseLevel.assign(0, num255, 0);
            pulseDirection.value.assignMul(0, numMinus1, 0);
        }
        if (pulseLevel.value.le(0, num0, 0).toInt(0) != 0) {
            pulseLevel.assign(0, num0, 0);
            pulseDirection.value.assignMul(0, numMinus1, 0);
        }
        // Integer division by the cell pitch ignores the 10-pixel inset, so column c covers mouse
        // x 170c to 170c+169.
        column.assign(0,
                Scalar.fromValue(Scalar.fromValue(GuiFunction.mousex(ctx))
                        .div(0, cellWidth.value, 0).toInt(0)), 0);
        row.assign(0,
                Scalar.fromValue(Scalar.fromValue(GuiFunction.mousey(ctx))
                        .div(0, cellHeight.value, 0).toInt(0)), 0);
    }

    /**
     * Paints black from buffer 77's right half over the four edges last drawn, as a full-strength
     * blend (gmode 3 at 256), so no frame stays once the mouse leaves the grid; waits one tick.
     */
    private void eraseFrameOutsideGrid() {
        final Context ctx = context;
        GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), num256.toInt(0));
        GuiCommand.pos(ctx, prevTopX, 0, prevTopY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevLeftX, 0, prevLeftY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        GuiCommand.pos(ctx, prevBottomX, 0, prevBottomY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevRightX, 0, prevRightY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        ProgramCommand.wait(ctx, num1, 0);
    }

    /**
     * Turns column and row into photoIndex, the note line, and slotIndex, the cell on the page;
     * page 2, column 2, row 2 gives slot 12 and photoIndex 12+20 = 32.
     */
    private void computeHoverIndex() {
        photoIndex.assign(0,
                row.value.mul(0, Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0)
                        .add(0, column.value, 0).add(0, page.value.sub(0, num1, 0).mul(0, photosPerPage.value, 0), 0), 0);
        columnCount.assign(0,
                Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0);
        slotIndex.assign(0,
                row.value.mul(0, Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0)
                        .add(0, column.value, 0), 0);
    }

    /**
     * Same erase as eraseFrameOutsideGrid with a plain copy (gmode 0), used when the mouse is over
     * a slot numbered 20 or more.
     */
    private void eraseFrameEmptySlot() {
        final Context ctx = context;
        GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), num256.toInt(0));
        GuiCommand.pos(ctx, prevTopX, 0, prevTopY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevLeftX, 0, prevLeftY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        GuiCommand.pos(ctx, prevBottomX, 0, prevBottomY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevRightX, 0, prevRightY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        ProgramCommand.wait(ctx, num1, 0);
    }

    // draws a fading frame around the hovered thumbnail and erases the previous one when it moved
    private void drawHoverFrame() {
        final Context ctx = context;
        // Reads and splits the hovered line so the window caption can show its field 1.
        BasicCommand.noteget(ctx, noteLine, 0, photoIndex.toInt(0));
        splitSeparator = Scalar.fromValue(tab.toByteString(0));
        splitSource = noteLine.ref(0);
        Operand result = ProgramCommand.call(ctx, 1);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        GuiCommand.title(ctx, fields.toString(num1.toInt(0)));
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        // Both direction branches draw the same frame; they differ only in the gmode used to erase
        // a moved frame.
        if (animDirection.value.eq(0, num1, 0).toInt(0) != 0) {
            // Edges sit 2 pixels outside the thumbnail: for column 1, row 0, top and left start at
            // 178,8, the bottom at 178,130 and the right at 340,8.
            topX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            topY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, topX, 0, topY, 0);
            // Each edge is first drawn black from x 300 of buffer 77 and then blended white from x
            // 0 at alpha animLevel, so it shows the current level instead of building up over
            // frames.
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            leftX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            leftY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, leftX, 0, leftY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            bottomX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            bottomY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, thumbHeight.value, 0).add(0, margin.value, 0), 0);
            GuiCommand.pos(ctx, bottomX, 0, bottomY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            rightX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, thumbWidth.value, 0).add(0, margin.value, 0), 0);
            rightY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, rightX, 0, rightY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            // If any edge moved, the old frame is painted black; the new positions are then kept
            // for the next erase.
            if (prevTopX.value.ne(0, topX.value, 0).or(0, prevLeftX.value.ne(0, leftX.value, 0), 0)
                    .or(0, prevBottomX.value.ne(0, bottomX.value, 0), 0).or(0, prevRightX.value.ne(0, rightX.value, 0), 0)
                    .or(0, prevTopY.value.ne(0, topY.value, 0), 0).or(0, prevLeftY.value.ne(0, leftY.value, 0), 0)
                    .or(0, prevBottomY.value.ne(0, bottomY.value, 0), 0).or(0, prevRightY.value.ne(0, rightY.value, 0), 0)
                    .toInt(0) != 0) {
                GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
                GuiCommand.pos(ctx, prevTopX, 0, prevTopY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                        thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
                GuiCommand.pos(ctx, prevLeftX, 0, prevLeftY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                        thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
                GuiCommand.pos(ctx, prevBottomX, 0, prevBottomY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                        thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
                GuiCommand.pos(ctx, prevRightX, 0, prevRightY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                        thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            }
            prevTopX.assign(0, topX.value, 0);
            prevLeftX.assign(0, leftX.value, 0);
            prevBottomX.assign(0, bottomX.value, 0);
            prevRightX.assign(0, rightX.value, 0);
            prevTopY.assign(0, topY.value, 0);
            prevLeftY.assign(0, leftY.value, 0);
            prevBottomY.assign(0, bottomY.value, 0);
            prevRightY.assign(0, rightY.value, 0);
        }
        if (animDirection.value.eq(0, numMinus1, 0).toInt(0) != 0) {
            topX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            topY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, topX, 0, topY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            leftX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            leftY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, leftX, 0, leftY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            bottomX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            bottomY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, thumbHeight.value, 0).add(0, margin.value, 0), 0);
            GuiCommand.pos(ctx, bottomX, 0, bottomY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0),
                    thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
            rightX.assign(0, column.value.mul(0, cellWidth.value, 0).add(0, thumbWidth.value, 0).add(0, margin.value, 0), 0);
            rightY.assign(0, row.value.mul(0, cellHeight.value, 0).add(0, margin.value, 0).sub(0, frameSize.value, 0), 0);
            GuiCommand.pos(ctx, rightX, 0, rightY, 0);
            GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
            GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), animLevel.toInt(0));
            GuiCommand.gcopy(ctx, num77.toInt(0), num0.toInt(0), num0.toInt(0), frameSize, 0,
                    thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            if (prevTopX.value.ne(0, topX.value, 0).or(0, prevLeftX.value.ne(0, leftX.value, 0), 0)
                    .or(0, prevBottomX.value.ne(0, bottomX.value, 0), 0).or(0, prevRightX.value.ne(0, rightX.value, 0), 0)
                    .or(0, prevTopY.value.ne(0, topY.value, 0), 0).or(0, prevLeftY.value.ne(0, leftY.value, 0), 0)
                    .or(0, prevBottomY.value.ne(0, bottomY.value, 0), 0).or(0, prevRightY.value.ne(0, rightY.value, 0), 0)
                    .toInt(0) != 0) {
                GuiCommand.gmode(ctx, num3.toInt(0), num1.toInt(0), num1.toInt(0), num256.toInt(0));
                GuiCommand.pos(ctx, prevTopX, 0, prevTopY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                        thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
                GuiCommand.pos(ctx, prevLeftX, 0, prevLeftY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                        thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
                GuiCommand.pos(ctx, prevBottomX, 0, prevBottomY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                        thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
                GuiCommand.pos(ctx, prevRightX, 0, prevRightY, 0);
                GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                        thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
            }
            prevTopX.assign(0, topX.value, 0);
            prevLeftX.assign(0, leftX.value, 0);
            prevBottomX.assign(0, bottomX.value, 0);
            prevRightX.assign(0, rightX.value, 0);
            prevTopY.assign(0, topY.value, 0);
            prevLeftY.assign(0, leftY.value, 0);
            prevBottomY.assign(0, bottomY.value, 0);
            prevRightY.assign(0, rightY.value, 0);
        }
        // Show the frame and wait one tick.
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num1, 0);
        // animLevel reverses only after passing 256 or dropping below 0, so it runs up to 264 and
        // down to -8.
        if (animDirection.value.eq(0, num1, 0).toInt(0) != 0) {
            animLevel.value.assignAdd(0, num8, 0);
        } else {
            animLevel.value.assignSub(0, num8, 0);
        }
        if (animLevel.value.gt(0, num256, 0).or(0, animLevel.value.lt(0, num0, 0), 0).toInt(0) != 0) {
            animDirection.value.assignMul(0, numMinus1, 0);
        }
    }

    // bounds of the page button at index cnt
    private void computePageBox() {
        final Context ctx = context;
        // Same formulas as drawPageList, so the hit area is the drawn button: for cnt 1, x 979 to
        // 1004 and y 45 to 70.
        pageBoxLeft.assign(0, gridWidth.value.add(0, margin.value, 0), 0);
        pageBoxTop.assign(0,
                margin.value.add(0, pageListOffset.value, 0).add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0), 0);
        pageBoxRight.assign(0, gridWidth.value.add(0, pageListWidth.value, 0).sub(0, margin.value, 0), 0);
        pageBoxBottom.assign(0,
                margin.value.add(0, pageButtonHeight.value.mul(0, ctx.cnt, 0), 0).add(0, pageButtonHeight.value, 0), 0);
    }

    /**
     * Recomputes column, row and photoIndex from the mouse at click time with the same formula as
     * computeHoverIndex, so the result does not depend on the last hover pass.
     */
    private void computeClickIndex() {
        final Context ctx = context;
        clicked.assign(0, num1, 0);
        column.assign(0,
                Scalar.fromValue(Scalar.fromValue(GuiFunction.mousex(ctx))
                        .div(0, cellWidth.value, 0).toInt(0)), 0);
        row.assign(0,
                Scalar.fromValue(Scalar.fromValue(GuiFunction.mousey(ctx))
                        .div(0, cellHeight.value, 0).toInt(0)), 0);
        photoIndex.assign(0,
                row.value.mul(0, Scalar.fromValue(gridWidth.value.div(0, cellWidth.value, 0).toInt(0)), 0)
                        .add(0, column.value, 0).add(0, page.value.sub(0, num1, 0).mul(0, photosPerPage.value, 0), 0), 0);
    }

    // erases the hover frame and keeps the grid screen in buffer 1
    private void saveGrid() {
        final Context ctx = context;
        // Clears the click handler; showPhoto registers label 43 once the viewer is drawn.
        BasicCommand.onclick(ctx, null, num0, 0);
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), num1.toInt(0), num1.toInt(0), 0);
        GuiCommand.pos(ctx, prevTopX, 0, prevTopY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevLeftX, 0, prevLeftY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        GuiCommand.pos(ctx, prevBottomX, 0, prevBottomY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0),
                thumbWidth.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0, frameSize, 0);
        GuiCommand.pos(ctx, prevRightX, 0, prevRightY, 0);
        GuiCommand.gcopy(ctx, num77.toInt(0), num300.toInt(0), num0.toInt(0), frameSize, 0,
                thumbHeight.value.add(0, frameSize.value, 0).add(0, frameSize.value, 0), 0);
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        // gsel 1 then gcopy from buffer 0 copies the whole grid screen into buffer 1, which the
        // viewer copies back when it returns to the grid.
        GuiCommand.gsel(ctx, num1.toInt(0), num0.toInt(0));
        GuiCommand.gmode(ctx, num0.toInt(0), screenWidth.toInt(0), screenHeight.toInt(0), 0);
        GuiCommand.gcopy(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0), screenWidth, 0, screenHeight, 0);
    }

    /**
     * Resets the viewer flags, loads menu.jpg into buffer 55 and records its size for every gmode
     * that precedes a label-15 call; buffer 0 is selected again at the end.
     */
    private void loadMenu() {
        final Context ctx = context;
        menuVisible.assign(0, num0, 0);
        autoPlay.assign(0, num0, 0);
        GuiCommand.gsel(ctx, num55.toInt(0), num0.toInt(0));
        GuiCommand.picload(ctx, menuImage.toString(0), 0);
        menuWidth.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num12.toInt(0))), 0);
        menuHeight.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num13.toInt(0))), 0);
        GuiCommand.gsel(ctx, num0.toInt(0), num0.toInt(0));
    }

    // loads the photo, shrinks it to the screen and plays the wave transition when selected
    private void showPhoto() {
        final Context ctx = context;
        // Under auto play, advance cyclically: with 45 lines, index 44 wraps to 0.
        if (autoPlay.value.eq(0, num1, 0).toInt(0) != 0) {
            if (photoIndex.value.lt(0,
                    Scalar.fromValue(BasicFunction.noteinfo(ctx, num0.toInt(0))).sub(0, num1, 0), 0).toInt(0) != 0) {
                photoIndex.value.inc(0);
            } else {
                photoIndex.assign(0, num0, 0);
            }
        }
        BasicCommand.noteget(ctx, noteLine, 0, photoIndex.toInt(0));
        splitSeparator = Scalar.fromValue(tab.toByteString(0));
        splitSource = noteLine.ref(0);
        Operand result = ProgramCommand.call(ctx, 1);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        // Field 4 is the photo file, loaded into buffer 69 at its own size.
        GuiCommand.gsel(ctx, num69.toInt(0), num0.toInt(0));
        GuiCommand.picload(ctx, fields.toString(num4.toInt(0)), num0.toInt(0));
        imageWidth.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num12.toInt(0))), 0);
        imageHeight.assign(0, Scalar.fromValue(GuiFunction.ginfo(ctx, num13.toInt(0))), 0);
        fitMode.assign(0, num0, 0);
        // Fits as loaded: buffer selects the new buffer 99, so the gcopy copies the photo into it
        // unchanged.
        if (screenHeight.value.ge(0, imageHeight.value, 0).and(0, screenWidth.value.ge(0, imageWidth.value, 0), 0)
                .toInt(0) != 0) {
            fitMode.value.assignAdd(0, num1, 0);
            GuiCommand.buffer(ctx, num99.toInt(0), imageWidth, 0, imageHeight, 0);
            GuiCommand.gcopy(ctx, num69.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        }
        // Taller than 600: scale by height/600; 2000x1200 gives ratio 2 and 1000x600, which then
        // fits the width too.
        if (screenHeight.value.lt(0, imageHeight.value, 0).toInt(0) != 0) {
            fitMode.value.assignAdd(0, num2, 0);
            heightRatio.assign(0,
                    Scalar.fromValue(imageHeight.value.toDouble(0))
                            .div(0, Scalar.fromValue(screenHeight.value.toDouble(0)), 0), 0);
            scaledWidth.assign(0,
                    Scalar.fromValue(Scalar.fromValue(imageWidth.value.toDouble(0))
                            .div(0, Scalar.fromValue(heightRatio.value.toDouble(0)), 0).toInt(0)), 0);
            scaledHeight.assign(0,
                    Scalar.fromValue(Scalar.fromValue(imageHeight.value.toDouble(0))
                            .div(0, Scalar.fromValue(heightRatio.value.toDouble(0)), 0).toInt(0)), 0);
            GuiCommand.buffer(ctx, num99.toInt(0), scaledWidth, 0, scaledHeight, 0);
            GuiCommand.gzoom(ctx, scaledWidth.toInt(0), scaledHeight.toInt(0), num69.toInt(0), num0.toInt(0),
                    num0.toInt(0), imageWidth, 0, imageHeight, 0, num1.toInt(0));
            imageWidth.assign(0, scaledWidth.value, 0);
            imageHeight.assign(0, scaledHeight.value, 0);
            // The fitted photo replaces the loaded one in buffer 69, so the width step scales it.
            GuiCommand.buffer(ctx, num69.toInt(0), imageWidth, 0, imageHeight, 0);
            GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        }
        // Wider than 1024, as loaded or after the height step: scale by width/1024; 3000x900
        // becomes 2000x600, then ratio 1.953125 gives 1024x307, and fitMode is 6.
        if (screenWidth.value.lt(0, imageWidth.value, 0).toInt(0) != 0) {
            fitMode.value.assignAdd(0, num4, 0);
            widthRatio.assign(0,
                    Scalar.fromValue(imageWidth.value.toDouble(0))
                            .div(0, Scalar.fromValue(screenWidth.value.toDouble(0)), 0), 0);
            scaledWidth.assign(0,
                    Scalar.fromValue(Scalar.fromValue(imageWidth.value.toDouble(0))
                            .div(0, Scalar.fromValue(widthRatio.value.toDouble(0)), 0).toInt(0)), 0);
            scaledHeight.assign(0,
                    Scalar.fromValue(Scalar.fromValue(imageHeight.value.toDouble(0))
                            .div(0, Scalar.fromValue(widthRatio.value.toDouble(0)), 0).toInt(0)), 0);
            GuiCommand.buffer(ctx, num99.toInt(0), scaledWidth, 0, scaledHeight, 0);
            // gzoom reads buffer 69, which holds the height-fitted photo when that step ran.
            GuiCommand.gzoom(ctx, scaledWidth.toInt(0), scaledHeight.toInt(0), num69.toInt(0), num0.toInt(0),
                    num0.toInt(0), imageWidth, 0, imageHeight, 0, num1.toInt(0));
            imageWidth.assign(0, scaledWidth.value, 0);
            imageHeight.assign(0, scaledHeight.value, 0);
        }
        // A new photo starts with the memo hidden.
        memoToggle.assign(0, num1, 0);
        GuiCommand.gsel(ctx, num0.toInt(0), num0.toInt(0));
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
        // boxf without bounds fills the whole screen black.
        GuiCommand.boxf(ctx, 0, 0, null, 0, null, 0);
        // The menu copy in label 15 uses this gmode size.
        GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
        Operand menuResult = ProgramCommand.call(ctx, 15);
        if (menuResult != null) {
            ctx.stat.assign(0, menuResult, 0);
        }
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        GuiCommand.title(ctx, fields.toString(num1.toInt(0)));
        // Viewer clicks now go to label 43.
        BasicCommand.onclick(ctx, null, Scalar.fromLabel(43), 0);
        transition.assign(0, num5, 0);
        menuX.assign(0, num512, 0);
        areaWidth.assign(0, screenWidth.value, 0);
        areaHeight.assign(0, screenHeight.value, 0);
        // Centering: 1024/2 - 1000/2 = 12 across and 300 - 300 = 0 down for a 1000x600 photo.
        photoX.assign(0,
                Scalar.fromValue(areaWidth.value.div(0, num2, 0).toInt(0))
                        .sub(0, Scalar.fromValue(imageWidth.value.div(0, num2, 0).toInt(0)), 0), 0);
        photoY.assign(0,
                Scalar.fromValue(areaHeight.value.div(0, num2, 0).toInt(0))
                        .sub(0, Scalar.fromValue(imageHeight.value.div(0, num2, 0).toInt(0)), 0), 0);
        // Wave, run only when transition is 0: per frame the amplitude is sin(cnt degrees)×120,
        // and each row of buffer 99 is copied shifted sideways by sin of a row angle that grows
        // with waveAngle; the repeat has no count and ends after the first frame whose last row
        // angle is exactly 0.
        if (transition.value.eq(0, num0, 0).toInt(0) != 0) {
            waveAmplitude.assign(0, num120, 0);
            if (ctx.startLoop(numMinus1.toInt(0), num500.toInt(0))) {
                do {
                    waveAngle.assign(0, ctx.cnt.mul(0, num5, 0), 0);
                    revealWidth.assign(0,
                            Scalar.fromValue(BasicFunction.sin(degToRad
                                    .mul(0, ctx.cnt.mod(0, num360, 0), 0).toDouble(0))).mul(0, waveAmplitude.value, 0),
                            0);
                    waveSpeed.assign(0, revealWidth.value, 0);
                    GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
                    GuiCommand.pos(ctx, photoX, 0, photoY, 0);
                    GuiCommand.color(ctx, 0, 0, 0);
                    GuiCommand.boxf(ctx, 0, 0, null, 0, null, 0);
                    GuiCommand.gmode(ctx, num0.toInt(0), imageWidth.toInt(0), num1.toInt(0), 0);
                    if (ctx.startLoop(imageHeight.toInt(0), 0)) {
                        do {
                            row.assign(0,
                                    degToRad.mul(0,
                                            num0.add(0, waveSpeed.value.mul(0, waveAngle.value, 0).div(0, num20, 0), 0)
                                                    .mod(0, num360, 0), 0), 0);
                            GuiCommand.pos(ctx,
                                    photoX.value.add(0,
                                            Scalar.fromValue(BasicFunction.sin(row.value.toDouble(0)))
                                                    .mul(0, revealWidth.value, 0), 0), 0,
                                    photoY.value.add(0, ctx.cnt, 0), 0);
                            // With no size given the copy uses the gmode size, imageWidth by 1, so
                            // one row is copied.
                            GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), ctx.cnt.toInt(0), null, 0, null, 0);
                            waveAngle.value.inc(0);
                        } while (ctx.nextLoop());
                    }
                    GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
                    Operand waveResult = ProgramCommand.call(ctx, 15);
                    if (waveResult != null) {
                        ctx.stat.assign(0, waveResult, 0);
                    }
                    GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
                    ProgramCommand.wait(ctx, num5, 0);
                    if (row.value.eq(0, num0, 0).toInt(0) != 0) {
                        ctx.endLoop();
                        return;
                    }
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * Transition 1: over 41 frames each 40-pixel column strip is revealed from its left edge, the
     * slice growing from 0 to 40 pixels wide (a 1000-pixel photo has 25 strips); the menu is
     * redrawn and the wait is 2 per frame.
     */
    private void blindsHorizontal() {
        final Context ctx = context;
        if (transition.value.eq(0, num1, 0).toInt(0) != 0) {
            frameSize.assign(0, num0, 0);
            if (ctx.startLoop(num41.toInt(0), 0)) {
                do {
                    // Rounded up so a partial last strip is included: 1010 pixels give 26 strips.
                    stripCount.assign(0, imageWidth.value.div(0, num40, 0), 0);
                    remainder.assign(0, imageWidth.value.mod(0, num40, 0), 0);
                    if (remainder.toInt(0) != 0) {
                        stripCount.value.inc(0);
                    }
                    if (ctx.startLoop(stripCount.toInt(0), 0)) {
                        do {
                            GuiCommand.pos(ctx, photoX.value.add(0, num40.mul(0, ctx.cnt, 0), 0), 0,
                                    photoY.value.add(0, num0, 0), 0);
                            GuiCommand.gcopy(ctx, num99.toInt(0), num40.mul(0, ctx.cnt, 0).toInt(0), num0.toInt(0),
                                    frameSize, 0, imageHeight, 0);
                        } while (ctx.nextLoop());
                    }
                    frameSize.value.inc(0);
                    Operand result = ProgramCommand.call(ctx, 15);
                    if (result != null) {
                        ctx.stat.assign(0, result, 0);
                    }
                    ProgramCommand.wait(ctx, num2, 0);
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * Transition 2: like transition 1, but stripOffset + frameSize stays 40, so each slice ends at
     * its strip's right edge and the strips open from the right.
     */
    private void blindsHorizontalReverse() {
        final Context ctx = context;
        if (transition.value.eq(0, num2, 0).toInt(0) != 0) {
            frameSize.assign(0, num0, 0);
            stripOffset.assign(0, num40, 0);
            stripCount.assign(0, imageWidth.value.div(0, num40, 0), 0);
            remainder.assign(0, imageWidth.value.mod(0, num40, 0), 0);
            if (remainder.toInt(0) != 0) {
                stripCount.value.inc(0);
            }
            if (ctx.startLoop(num41.toInt(0), 0)) {
                do {
                    if (ctx.startLoop(stripCount.toInt(0), 0)) {
                        do {
                            GuiCommand.pos(ctx,
                                    photoX.value.add(0, num40.mul(0, ctx.cnt, 0), 0).add(0, stripOffset.value, 0), 0,
                                    photoY.value.add(0, num0, 0), 0);
                            GuiCommand.gcopy(ctx, num99.toInt(0),
                                    num40.mul(0, ctx.cnt, 0).add(0, stripOffset.value, 0).toInt(0), num0.toInt(0),
                                    frameSize, 0, imageHeight, 0);
                        } while (ctx.nextLoop());
                    }
                    frameSize.value.inc(0);
                    stripOffset.value.dec(0);
                    Operand result = ProgramCommand.call(ctx, 15);
                    if (result != null) {
                        ctx.stat.assign(0, result, 0);
                    }
                    ProgramCommand.wait(ctx, num2, 0);
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * Transition 3: row strips 40 pixels high; each frame copies a slice frameSize rows tall
     * starting stripOffset rows into the strip, and both grow by one per frame.
     */
    private void blindsVertical() {
        final Context ctx = context;
        if (transition.value.eq(0, num3, 0).toInt(0) != 0) {
            frameSize.assign(0, num0, 0);
            stripOffset.assign(0, num0, 0);
            stripCount.assign(0, imageHeight.value.div(0, num40, 0), 0);
            remainder.assign(0, imageHeight.value.mod(0, num40, 0), 0);
            if (remainder.toInt(0) != 0) {
                stripCount.value.inc(0);
            }
            if (ctx.startLoop(num41.toInt(0), 0)) {
                do {
                    if (ctx.startLoop(stripCount.toInt(0), 0)) {
                        do {
                            GuiCommand.pos(ctx, photoX.value.add(0, num0, 0), 0,
                                    photoY.value.add(0, num40.mul(0, ctx.cnt, 0), 0).add(0, stripOffset.value, 0), 0);
                            GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0),
                                    num40.mul(0, ctx.cnt, 0).add(0, stripOffset.value, 0).toInt(0), imageWidth, 0,
                                    frameSize, 0);
                        } while (ctx.nextLoop());
                    }
                    frameSize.value.inc(0);
                    stripOffset.value.inc(0);
                    Operand result = ProgramCommand.call(ctx, 15);
                    if (result != null) {
                        ctx.stat.assign(0, result, 0);
                    }
                    ProgramCommand.wait(ctx, num2, 0);
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * Transition 4: row strips whose slices end at the strip's bottom edge, since stripOffset +
     * frameSize stays 40, so they open upward.
     */
    private void blindsVerticalReverse() {
        final Context ctx = context;
        if (transition.value.eq(0, num4, 0).toInt(0) != 0) {
            frameSize.assign(0, num0, 0);
            stripOffset.assign(0, num40, 0);
            stripCount.assign(0, imageHeight.value.div(0, num40, 0), 0);
            remainder.assign(0, imageHeight.value.mod(0, num40, 0), 0);
            if (remainder.toInt(0) != 0) {
                stripCount.value.inc(0);
            }
            if (ctx.startLoop(num41.toInt(0), 0)) {
                do {
                    if (ctx.startLoop(stripCount.toInt(0), 0)) {
                        do {
                            GuiCommand.pos(ctx, photoX.value.add(0, num0, 0), 0,
                                    photoY.value.add(0, num40.mul(0, ctx.cnt, 0), 0).add(0, stripOffset.value, 0), 0);
                            GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0),
                                    num40.mul(0, ctx.cnt, 0).add(0, stripOffset.value, 0).toInt(0), imageWidth, 0,
                                    frameSize, 0);
                        } while (ctx.nextLoop());
                    }
                    frameSize.value.inc(0);
                    stripOffset.value.dec(0);
                    Operand result = ProgramCommand.call(ctx, 15);
                    if (result != null) {
                        ctx.stat.assign(0, result, 0);
                    }
                    ProgramCommand.wait(ctx, num2, 0);
                } while (ctx.nextLoop());
            }
        }
    }

    /**
     * One fade-in frame: black over the photo area, the photo from buffer 99 blended at alpha,
     * then the menu, all shown together by redraw 1; alpha grows by 32.
     */
    private void fadeInPhoto() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.pos(ctx, photoX, 0, photoY, 0);
        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
        // Clearing first makes each frame a single blend over black rather than a build-up of
        // earlier frames.
        GuiCommand.boxf(ctx, photoX.toInt(0), photoY.toInt(0), photoX.value.add(0, imageWidth.value, 0), 0,
                photoY.value.add(0, imageHeight.value, 0), 0);
        GuiCommand.gmode(ctx, num3.toInt(0), imageWidth.toInt(0), imageHeight.toInt(0), alpha.toInt(0));
        GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
        Operand result = ProgramCommand.call(ctx, 15);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        alpha.value.assignAdd(0, num32, 0);
    }

    /**
     * Auto-play pause of 100 passes with wait 5 each: it keeps drawing the menu while the mouse is
     * in the top band and, when the mouse leaves it, repaints the photo over black to hide the
     * menu, as idleViewer does.
     */
    private void autoPlayWait() {
        final Context ctx = context;
        if (ctx.startLoop(num100.toInt(0), 0)) {
            do {
                GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
                Operand result = ProgramCommand.call(ctx, 15);
                if (result != null) {
                    ctx.stat.assign(0, result, 0);
                }
                if (Scalar.fromValue(GuiFunction.mousey(ctx)).gt(0, num24, 0)
                        .and(0, menuVisible.value.eq(0, num1, 0), 0).toInt(0) != 0) {
                    GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
                    GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
                    GuiCommand.boxf(ctx, 0, 0, null, 0, null, 0);
                    GuiCommand.pos(ctx, photoX, 0, photoY, 0);
                    GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
                    GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
                    menuVisible.assign(0, num0, 0);
                    memoToggle.assign(0, num1, 0);
                }
                ProgramCommand.wait(ctx, num5, 0);
            } while (ctx.nextLoop());
        }
    }

    // keeps the menu shown while the mouse is near the top and hides it otherwise
    private void idleViewer() {
        final Context ctx = context;
        // Label 15 draws the menu only while y is 1 to 24.
        GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
        Operand result = ProgramCommand.call(ctx, 15);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        // Hiding repaints the whole screen, which also covers the memo, so memoToggle goes back to
        // 1.
        if (Scalar.fromValue(GuiFunction.mousey(ctx)).gt(0, num24, 0)
                .and(0, menuVisible.value.eq(0, num1, 0), 0).toInt(0) != 0) {
            GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
            GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
            GuiCommand.boxf(ctx, 0, 0, null, 0, null, 0);
            GuiCommand.pos(ctx, photoX, 0, photoY, 0);
            GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
            GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
            menuVisible.assign(0, num0, 0);
            memoToggle.assign(0, num1, 0);
        }
        ProgramCommand.wait(ctx, num5, 0);
    }

    /**
     * One frame of the memo scroll-out used when leaving the viewer: clears the memo area in the
     * current color, redraws the photo from buffer 99 as a full-strength blend, and blends the
     * bottom animLevel rows of buffer 44 at alpha 100 into the top of the screen; animLevel falls
     * by 64.
     */
    private void scrollMemoOutAfterClose() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.boxf(ctx, num0.toInt(0), num0.toInt(0), memoWidth, 0, memoHeight, 0);
        GuiCommand.gmode(ctx, num3.toInt(0), num0.toInt(0), num0.toInt(0), num256.toInt(0));
        GuiCommand.pos(ctx, photoX, 0, photoY, 0);
        GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        GuiCommand.gmode(ctx, num3.toInt(0), num0.toInt(0), num0.toInt(0), num100.toInt(0));
        GuiCommand.pos(ctx, num0, 0, num0, 0);
        GuiCommand.gcopy(ctx, num44.toInt(0), num0.toInt(0), memoHeight.value.sub(0, animLevel.value, 0).toInt(0),
                memoWidth, 0, animLevel, 0);
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        animLevel.value.assignAdd(0, numMinus64, 0);
    }

    /**
     * One fade-out frame, the same drawing as fadeInPhoto with alpha falling by 32.
     */
    private void fadeOutPhoto() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.pos(ctx, photoX, 0, photoY, 0);
        GuiCommand.color(ctx, num0.toInt(0), num0.toInt(0), num0.toInt(0));
        GuiCommand.boxf(ctx, photoX.toInt(0), photoY.toInt(0), photoX.value.add(0, imageWidth.value, 0), 0,
                photoY.value.add(0, imageHeight.value, 0), 0);
        GuiCommand.gmode(ctx, num3.toInt(0), imageWidth.toInt(0), imageHeight.toInt(0), alpha.toInt(0));
        GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), menuWidth.toInt(0), menuHeight.toInt(0), 0);
        Operand result = ProgramCommand.call(ctx, 15);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        alpha.value.assignAdd(0, numMinus32, 0);
    }

    // draws the memo text of the current photo into buffer 44, one line per {br}
    private void renderMemo() {
        final Context ctx = context;
        GuiCommand.gsel(ctx, num44.toInt(0), num0.toInt(0));
        // cls 4 clears buffer 44 to black before the white 1-pixel border.
        GuiCommand.cls(ctx, num4.toInt(0));
        GuiCommand.color(ctx, num255.toInt(0), num255.toInt(0), num255.toInt(0));
        GuiCommand.line(ctx, num0.toInt(0), num0.toInt(0), memoWidth.value.sub(0, num1, 0), 0, num0, 0);
        GuiCommand.line(ctx, num0.toInt(0), memoHeight.value.sub(0, num1, 0).toInt(0), memoWidth, 0,
                memoHeight.value.sub(0, num1, 0), 0);
        GuiCommand.line(ctx, num0.toInt(0), num0.toInt(0), num0, 0, memoHeight.value.sub(0, num1, 0), 0);
        GuiCommand.line(ctx, memoWidth.value.sub(0, num1, 0).toInt(0), num0.toInt(0), memoWidth.value.sub(0, num1, 0), 0,
                memoHeight.value.sub(0, num1, 0), 0);
        GuiCommand.pos(ctx, num10, 0, num10, 0);
        // Element 2 of fields, the memo text of the current photo.
        memoText.assign(0, fields.value, num2.toInt(0));
        // Label 5 splits the memo at {br} into lines, and mes then writes each line below the
        // previous one.
        lineDelimiter = Scalar.fromValue(lineBreakTag.toByteString(0));
        lineSource = memoText.ref(0);
        Operand result = ProgramCommand.call(ctx, 5);
        if (result != null) {
            ctx.stat.assign(0, result, 0);
        }
        if (ctx.startLoop(BasicFunction.length(ctx, lines, 0), 0)) {
            do {
                GuiCommand.mes(ctx, lines.toString(ctx.cnt.toInt(0)));
            } while (ctx.nextLoop());
        }
        GuiCommand.gsel(ctx, num0.toInt(0), num0.toInt(0));
    }

    /**
     * One scroll-in frame: clears the memo area in the current color, redraws the photo from
     * buffer 99 to erase the previous frame, and blends the bottom animLevel rows of buffer 44 at
     * alpha 100 into rows 0 to animLevel-1, so the memo slides down from the top; animLevel 128
     * copies rows 256 to 383. animLevel then rises by 64.
     */
    private void scrollMemoIn() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.boxf(ctx, num0.toInt(0), num0.toInt(0), memoWidth, 0, memoHeight, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), imageWidth.toInt(0), imageHeight.toInt(0), 0);
        GuiCommand.pos(ctx, photoX, 0, photoY, 0);
        GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        GuiCommand.gmode(ctx, num3.toInt(0), num0.toInt(0), num0.toInt(0), num100.toInt(0));
        GuiCommand.pos(ctx, num0, 0, num0, 0);
        GuiCommand.gcopy(ctx, num44.toInt(0), num0.toInt(0), memoHeight.value.sub(0, animLevel.value, 0).toInt(0),
                memoWidth, 0, animLevel, 0);
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        animLevel.value.assignAdd(0, num64, 0);
    }

    /**
     * Reverse of scrollMemoIn for the toggle: the same frame with animLevel falling by 64, so the
     * memo slides back up.
     */
    private void scrollMemoOut() {
        final Context ctx = context;
        GuiCommand.redraw(ctx, num0, 0, 0, 0, null, 0, null, 0);
        GuiCommand.boxf(ctx, num0.toInt(0), num0.toInt(0), memoWidth, 0, memoHeight, 0);
        GuiCommand.gmode(ctx, num0.toInt(0), imageWidth.toInt(0), imageHeight.toInt(0), 0);
        GuiCommand.pos(ctx, photoX, 0, photoY, 0);
        GuiCommand.gcopy(ctx, num99.toInt(0), num0.toInt(0), num0.toInt(0), imageWidth, 0, imageHeight, 0);
        GuiCommand.gmode(ctx, num3.toInt(0), num0.toInt(0), num0.toInt(0), num100.toInt(0));
        GuiCommand.pos(ctx, num0, 0, num0, 0);
        GuiCommand.gcopy(ctx, num44.toInt(0), num0.toInt(0), memoHeight.value.sub(0, animLevel.value, 0).toInt(0),
                memoWidth, 0, animLevel, 0);
        GuiCommand.redraw(ctx, num1, 0, 0, 0, null, 0, null, 0);
        ProgramCommand.wait(ctx, num5, 0);
        animLevel.value.assignAdd(0, numMinus64, 0);
    }
}
