/*
 * Draws a scrolling text banner in an applet from a bitmap font sheet, with an optional animated
 * image laid over it. init reads applet parameters and text files, checks the page host, builds a
 * wave lookup table and renders the text either into one wide strip or into one image per line.
 * run then repeats scrollmain, the image overlay, a copy of the off-screen buffer to the screen
 * and waitsync. The buffer is one glyph row taller than the applet, and the wave mode draws the
 * strip into that hidden bottom row before copying it up, shifted by the wave table.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Applet that scrolls a text banner drawn with a bitmap font, with an optional
 * animated image on top.
 */
public class solidscr extends Applet implements Runnable, ImageObserver {
    /**
     * Animation thread; run keeps looping while this is non-null, and start only creates a new one
     * when it is null.
     */
    Thread thread;

    /**
     * Frames since the last forced collection in run; reset to 0 when it equals gcInterval, so a
     * gcInterval of 0 is already passed after the first frame and periodic collection effectively
     * stops.
     */
    int frameCount;

    /**
     * Window shown by mouseDown when isLocal is false; created hidden in init and hidden again in
     * destroy.
     */
    Lware popup;

    int spareCount;

    int waveLength;

    /**
     * Frames between forced garbage collections, read in init and raised to 0 if negative.
     */
    int gcInterval;

    /**
     * Priority for the animation thread, clamped by init into
     * Thread.MIN_PRIORITY..Thread.MAX_PRIORITY.
     */
    int threadPriority;

    /**
     * Extra milliseconds slept by waitsync after its 10 ms pacing.
     */
    int sleepMillis;

    /**
     * Time stamp taken by waitsync after its pacing sleep; the next frame's elapsed time is
     * measured from it.
     */
    long lastTime;

    /**
     * Optional overlay image, drawn into the buffer at (imageX, imageY) after each scrollmain.
     */
    private Image animImage;

    int imageX;

    int imageY;

    Frame parentFrame;

    /**
     * Set by imageUpdate when animImage delivers a new frame; prepaniframe and CheckAniGIF read it
     * and prepaniframe clears it.
     */
    boolean imageReady = false;

    /**
     * True once CheckAniGIF has seen a frame update; from then on prepaniframe waits for a fresh
     * frame before each draw.
     */
    boolean animated = false;

    final String tag = decode("");

    /**
     * Chooses what a click does: true opens linkUrl, false shows the popup. init sets it from the
     * document protocol and host or from the allowed-host list.
     */
    boolean isLocal = false;

    /**
     * Link target, resolved against the document base; while null a local click does nothing.
     */
    URL linkUrl;

    /**
     * When true, mouseDown passes a target-window name from a parameter to showDocument.
     */
    boolean showLink = false;

    String hoverText;

    public Image t_theFonts;

    private int imgWidth;

    private int imgHeight;

    private int cellWidth;

    private int cellHeight;

    private int cellSpacing;

    protected Image banner;

    /**
     * ARGB pixels of the most recent render, laid out row by row with a stride of text.length() *
     * cell width.
     */
    protected int pixels[];

    private PixelGrabber grabber;

    private String text;

    private IndexColorModel palette;

    /**
     * Period of the first wave component; it also sets the table length together with waveTail,
     * and the offset count in linear mode.
     */
    private int waveSamples;

    private float waveMin;

    private float waveMax;

    /**
     * Scaled wave values, waveSamples + waveTail - 1 long so that any offset below waveSamples
     * plus any index below waveTail stays inside the array.
     */
    private float waveTable[];

    private int waveTail;

    private float waveHigh;

    private float waveLow;

    static int LINEAR_MODE = 0;

    static int CIRCULAR_MODE = 1;

    /**
     * Amount propagate adds to offsetIndex each frame; taken from the wave depth parameter.
     */
    private int propagStep;

    /**
     * Start index into waveTable for each phase; offsetIndex selects the current one.
     */
    private int offsets[];

    private int offsetIndex;

    private int offsetPeriod;

    private Image bufferImage;

    private Graphics bufferGraphics;

    private Color bgColor;

    /**
     * Font description text, with its line breaks turned into code 30 separators by GetTheString1.
     */
    private String parsedConfig;

    private String edgeMode;

    private String edgeWidthText;

    private String bannerSource;

    private String gapText;

    private String startYText;

    private String swingStepText;

    private String amplitudeText;

    private String scrollType;

    private String wrapType;

    private String bannerText;

    private String scrollSpeedText;

    private String waveType;

    private String waveDepthText;

    private String waveModeText;

    private String fontImageName;

    private String extraText;

    private String glyphOrder;

    private String colorHex;

    private String defaultEdgeMode = decode("");

    private String defaultEdgeWidth = "";

    private String defaultGap = decode("");

    private String defaultStartY = "";

    private String defaultSwingStep = "";

    private String defaultAmplitude = "";

    private String defaultScrollType = decode("");

    private String defaultWrapType = decode("");

    private String defaultBannerText = decode("");

    private String defaultScrollSpeed = "";

    private String defaultWaveType = decode("");

    private String defaultWaveDepth = "";

    private String defaultWaveMode = decode("");

    private String defaultGlyphOrder = decode("");

    private String defaultColor = decode("");

    /**
     * Pixel width of bannerImage, used for drawing and for the scroll wrap test.
     */
    private int bannerWidth;

    /**
     * Width of the off-screen buffer; two glyph widths wider than the applet for one scroll/wrap
     * combination, with edgeCut holding the same extra width.
     */
    private int areaWidth;

    /**
     * Applet height plus one glyph row; the extra bottom row lies outside the applet and serves as
     * a staging strip.
     */
    private int areaHeight;

    private Image glyphSheet;

    private Image bannerImage;

    /**
     * Pixels moved per frame, horizontally through scrollX or vertically through scrollOffset.
     */
    private int scrollSpeed;

    private int glyphWidth;

    private int glyphHeight;

    private int charSpacing;

    /**
     * Glyph cells that fit across the buffer, plus one; init pads the banner with that many spaces
     * (plus the initial one) on each side so it enters and leaves on blank columns.
     */
    private int columnCount;

    /**
     * Left edge of the banner strip; decreases by scrollSpeed each frame and jumps back to 0 near
     * the end.
     */
    private int scrollX;

    private String separator = " ";

    private int swingAmplitude;

    /**
     * Phase added to swingPhase per frame in the swinging mode.
     */
    private int swingStep;

    /**
     * Running phase of the swing; sin(swingPhase / 90 * PI) repeats every 180 units and its
     * absolute value every 90.
     */
    private int swingPhase;

    private int startY;

    /**
     * Number of text lines in vertical mode: separators counted in init plus one.
     */
    private int lineCount;

    private Image lineImages[];

    private int gap;

    /**
     * Top y of the first line in vertical mode; starts at areaHeight - scrollSpeed.
     */
    private int scrollOffset;

    /**
     * Height of the mirrored edge at the bottom of the visible area; init sets it to 0 for one
     * edge mode.
     */
    private int edgeWidth;

    /**
     * Width left out on the right of each edge mirroring copy; equals the extra buffer width.
     */
    private int edgeCut;

    private int waveBase;

    private int waveHalf;

    private int waveWidth;

    private int spareTotal;

    private int waveDepth;

    private int waveMode;

    /**
     * Wave table from wave1d, read by scrollmain with getOffset added to the row or column index.
     */
    private float waveLookup[];

    Toolkit toolkit;

    /**
     * AWT callback for image loading. Only a flags value exactly equal to FRAMEBITS for animImage
     * counts as a new frame; a value with other bits set as well does not. Returning true keeps
     * the observer receiving updates.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int w,
            int h) {
        if (image == animImage)
            if (flags == FRAMEBITS)
                imageReady = true;
        return true;
    }

    public void destroy() {
        // Releases the popup, overlay and buffer resources, nulling each field after releasing it,
        // then requests a collection.
        if (popup != null)
            popup.hide();
        popup = null;
        if (animImage != null)
            animImage.flush();
        animImage = null;
        if (bufferImage != null)
            bufferImage.flush();
        bufferImage = null;
        if (bufferGraphics != null)
            bufferGraphics.dispose();
        bufferGraphics = null;
        System.gc();
    }

    public synchronized void prepaniframe() {
        // For an animated overlay, blocks in 8 ms naps until imageUpdate reports a new frame, then
        // clears the flag so the next call waits for the following frame; this ties the frame rate
        // of the whole loop to the image's animation. A still image is drawn at once.
        if (animated) {
            notifyAll();
            while (imageReady == false) {
                Thread.yield();
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                }
            }
            imageReady = false;
        }
        bufferGraphics.drawImage(animImage, imageX, imageY, this);
    }

    public synchronized boolean CheckAniGIF() {
        // Starts loading the overlay with this applet as observer, then waits about 300 ms in
        // three 100 ms naps; the result is true only if a frame update arrived in that time, which
        // a still image does not produce.
        prepareImage(animImage, this);
        // repeat 3 times
        for (int i = 0; i < 3; i++) {
            notifyAll();
            Thread.yield();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return imageReady;
    }

    /**
     * Hands the work to loadImageUrl; if that call fails with NoSuchMethodError it is made once
     * more.
     */
    Image loadImage(String fileImage) {
        try {
            return loadImageUrl(fileImage);
        } catch (NoSuchMethodError e) {
            return loadImageUrl(fileImage);
        }
    }

    synchronized Image loadImageUrl(String fileImage) {
        // Loads an image named relative to the document base: first as a class resource read fully
        // into bytes, then, if that gives nothing, over the URL with up to five attempts. The
        // resource lookup uses the whole URL text as its name. On failure it reports the name in
        // the status bar for about 6 s and returns null; on success it waits until the width is
        // known.
        URL imgUrl = null;
        Image tmpImage = null;
        try {
            imgUrl = new URL(getDocumentBase(), fileImage);
        } catch (MalformedURLException e) {
        }
        // first try to read the image as a class resource
        try {
            // A SecurityException or NoSuchMethodError here is ignored and leaves tmpImage null,
            // so the URL path below is tried.
            InputStream imgInStream = getClass().getResourceAsStream(
                    imgUrl.toString());
            if (imgInStream != null) {
                // Reads the stream in 512-byte pieces into a growing buffer until read returns -1;
                // an IOException discards everything read.
                ByteArrayOutputStream imgByByte = new ByteArrayOutputStream(1024);
                byte tmpByte[] = new byte[512];
                boolean chkEof = false;
                byte byteArr[] = null;
                int bytesLidos;
                try {
                    while (!chkEof) {
                        bytesLidos = imgInStream.read(tmpByte, 0, 512);
                        if (bytesLidos != -1) {
                            imgByByte.write(tmpByte, 0, bytesLidos);
                            imgByByte.flush();
                        } else
                            chkEof = true;
                    }
                    byteArr = imgByByte.toByteArray();
                    imgByByte.close();
                    imgInStream.close();
                } catch (IOException e) {
                    byteArr = null;
                    try {
                        imgInStream.close();
                    } catch (IOException e2) {
                    }
                }
                System.gc();
                if (byteArr != null) {
                    tmpImage = getToolkit().createImage(byteArr);
                    prepareImage(tmpImage, this);
                }
            }
        } catch (NoSuchMethodError e) {
        } catch (SecurityException e1) {
        }
        // otherwise load it from the URL, up to 5 attempts
        if (tmpImage == null) {
            // Alternates between the default toolkit (even attempts) and the applet's getImage
            // (odd attempts), waiting on a MediaTracker each time; a load error nulls the image
            // and retries, so five errors leave it null.
            int tmpNOfLoads = 0;
            while (tmpNOfLoads < 5)
                try {
                    if (tmpNOfLoads % 2 == 0)
                        tmpImage = Toolkit.getDefaultToolkit().getImage(imgUrl);
                    else
                        tmpImage = getImage(imgUrl);
                    tmpNOfLoads++;
                    MediaTracker imgTracker = new MediaTracker(this);
                    notifyAll();
                    Thread.yield();
                    try {
                        imgTracker.addImage(tmpImage, 0);
                        imgTracker.waitForID(0);
                    } catch (InterruptedException e) {
                        tmpImage = null;
                    }
                    if (imgTracker.isErrorID(0)) {
                        tmpImage = null;
                        continue;
                    }
                    tmpNOfLoads = 6;
                    break;
                } catch (NullPointerException e) {
                    System.gc();
                }
        }
        //
        if (tmpImage == null) {
            // Load failure: 25 status messages 250 ms apart hold the message on screen for about
            // 6.25 s before null is returned.
            int repeat;
            for (repeat = 0; repeat < 25; repeat++) {
                showStatus(new StringBuffer(decode("")).append(fileImage)
                        .append(decode("")).toString());
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
            }
        } else {
            // wait until the image size is known
            while (tmpImage.getWidth(this) < 0) {
                notifyAll();
                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        // On the success path the loop above has waited until getWidth stopped returning a
        // negative value, so callers can use the size.
        return tmpImage;
    }

    /**
     * Does not return: shows a status message every 500 ms. init calls it when the required
     * parameter is missing or lacks the expected prefix, so init does not finish and the applet
     * stays idle.
     */
    private final void idleForever() {
        while (true) {
            showStatus(decode(""));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    //
    byte wrapIndex(int ind, int s, int r, int l) {
        // Shifts ind down by s; values at or above r are returned as they are, lower ones are
        // counted back from l. Example: ind 5, s 3, r 4, l 10 gives 2, below 4, so the result is
        // 10 - (4 - 2 - 1) = 9. The cast to byte wraps values outside -128..127.
        ind -= s;
        return (byte) (ind >= r ? ind : l - (r - ind - 1));
    }

    //
    public final boolean mouseEnter(Event evt, int x, int y) {
        // Shows the hover text parameter in the status bar while the pointer is over the applet;
        // mouseExit clears it.
        showStatus(hoverText);
        return true;
    }

    public final boolean mouseExit(Event evt, int x, int y) {
        showStatus("");
        return true;
    }

    //
    public final boolean mouseDown(Event e, int x, int y) {
        // A click on a page that failed the host check only brings the popup up at (100, 100) and
        // gives it focus.
        if (!isLocal) {
            popup.show();
            try {
                popup.move(100, 100);
            } catch (Exception e1) {
            }
            popup.toFront();
            popup.requestFocus();
            return true;
        }
        // With a link configured, a popup call is made and the link is opened, in a named window
        // when showLink is set; any exception from this is ignored.
        try {
            if (linkUrl == null)
                return true;
            popup.dck();
            if (showLink)
                getAppletContext()
                        .showDocument(linkUrl, getParameter(decode("")));
            else
                getAppletContext().showDocument(linkUrl);
        } catch (Exception e0) {
        }
        return true;
    }

    //
    public void init() {
        // No layout manager is used; addNotify creates the peer early so createImage, used further
        // down in init, can return an off-screen image.
        setLayout(null);
        addNotify();
        toolkit = getToolkit();
        //
        hoverText = getParameter(decode(""));
        //
        String fakeProt = getParameter(decode(""));
        // A missing parameter or one without the expected prefix stops here, since idleForever
        // does not return.
        if (fakeProt == null)
            idleForever();
        if (!fakeProt.startsWith(decode("")))
            idleForever();
        //
        popup = new Lware(this, decode(""));
        popup.hide();
        //
        String prot;
        // If reading the document base throws SecurityException, a built-in protocol string and an
        // empty host are used instead; an empty host alone makes the page count as local below.
        try {
            prot = getDocumentBase().getProtocol();
        } catch (SecurityException e1) {
            prot = decode("");
        }
        String ww;
        try {
            ww = getDocumentBase().getHost();
        } catch (SecurityException e) {
            ww = "";
        }
        ww.toLowerCase();
        prot.toLowerCase();
        // A matching protocol, an empty host, a host with a given prefix or one given host mark
        // the page as local without consulting the allowed list.
        if (prot.equals(decode("")) || ww.length() < 1
                || ww.startsWith(decode("")) || ww.equals(decode(""))) {
            isLocal = true;
        } else {
            // For one host prefix the first four characters are dropped before comparing.
            if (ww.startsWith(decode("")))
                ww = ww.substring(4);
            int hostLength = ww.length();
            if (hostLength > 0) {
                // every fifth character of the host, '0' becomes '1'
                char hostChars[] = new char[hostLength];
                // At positions 0, 5, 10 and so on, a '0' is turned into '1' before the comparison;
                // for example "0abcd0e" becomes "1abcd1e".
                ww.getChars(0, hostLength, hostChars, 0);
                for (int q = 0; q < hostLength; q += 5)
                    if (hostChars[q] == '0')
                        hostChars[q] = '1';
                ww = new String(hostChars);
            }
            // '+'-separated list of allowed hosts
            String allowed = getParameter(decode(""));
            // The allowed-host list is used only when it is longer than five characters.
            if (allowed != null && allowed.length() > 5) {
                allowed.toLowerCase();
                // Counts entries as plus signs plus one, then records each plus sign's position
                // and the string length as entry ends. Example: "aa+bbb" gives ends {2, 6} and
                // entries "aa" and "bbb".
                int numAllows = 1;
                try {
                    for (int q = 0; q < allowed.length(); q++)
                        if (allowed.charAt(q) == '+')
                            numAllows++;
                } catch (StringIndexOutOfBoundsException e) {
                }
                int refT[] = new int[numAllows];
                if (numAllows == 1)
                    refT[0] = allowed.length();
                else {
                    int tmm = 0;
                    try {
                        for (int q = 0; q < allowed.length(); q++)
                            if (allowed.charAt(q) == '+') {
                                refT[tmm] = q;
                                tmm++;
                            }
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    refT[tmm] = allowed.length();
                }
                String allowedWebsites[] = new String[numAllows];
                int iter = 0;
                for (int u = 0; u < refT.length; u++) {
                    try {
                        allowedWebsites[u] = allowed.substring(iter, refT[u]);
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    iter = refT[u] + 1;
                }
                // Each entry is passed through a popup call together with isLocal, and a result
                // equal to the processed host sets isLocal; once set, later entries are passed
                // with isLocal true.
                for (int e = 0; e < allowedWebsites.length; e++) {
                    if (ww.equals(popup.dr(allowedWebsites[e], 0, isLocal)))
                        isLocal = true;
                }
            }
        }
        //
        // Link
        //
        ww = getParameter(decode(""));
        //
        if (null != ww && !ww.equalsIgnoreCase(decode("")))
            try {
                // The link parameter is resolved against the document base unless it equals a
                // given keyword; a malformed value leaves no link.
                linkUrl = new URL(getDocumentBase(), ww);
            } catch (MalformedURLException e) {
                linkUrl = null;
            }
        //
        ww = getParameter(decode(""));
        // A given value of this parameter makes clicks open the link in the window named by
        // another parameter.
        if (ww != null && ww.equalsIgnoreCase(decode("")))
            showLink = true;
        //
        Container container = getParent();
        // Climbs the container chain to the enclosing Frame so the cursor can be changed; run
        // later replaces the wait cursor with a hand or default one.
        while (!(container instanceof Frame))
            container = container.getParent();
        parentFrame = (Frame) container;
        parentFrame.setCursor(Frame.WAIT_CURSOR);
        //
        // Load ImageAnim
        //
        String animParam = getParameter(decode(""));
        // The overlay is loaded only if its parameter is present and not a given keyword; its
        // offsets default to 0.
        if (animParam != null && !animParam.equalsIgnoreCase(decode("")))
            animImage = loadImage(animParam);
        // Alignment to Animated GIF
        if (animImage != null) {
            animParam = getParameter(decode(""));
            if (animParam == null)
                animParam = "0";
            imageX = Integer.valueOf(animParam).intValue();
            animParam = getParameter(decode(""));
            if (animParam == null)
                animParam = "0";
            imageY = Integer.valueOf(animParam).intValue();
        }
        // Missing values default to 0 frames between collections, normal priority and 0 ms extra
        // sleep; non-numeric values make Integer.valueOf throw NumberFormatException.
        ww = getParameter(decode(""));
        String po = getParameter(decode(""));
        String sl = getParameter(decode(""));
        if (ww == null)
            ww = "0";
        if (po == null)
            po = String.valueOf(Thread.NORM_PRIORITY);
        if (sl == null)
            sl = "0";
        gcInterval = Integer.valueOf(ww).intValue();
        threadPriority = Integer.valueOf(po).intValue();
        sleepMillis = Integer.valueOf(sl).intValue();
        if (gcInterval < 0)
            gcInterval = 0;
        if (threadPriority > Thread.MAX_PRIORITY)
            threadPriority = Thread.MAX_PRIORITY;
        if (threadPriority < Thread.MIN_PRIORITY)
            threadPriority = Thread.MIN_PRIORITY;
        //
        scrollType = getParameter(decode(""));
        // Absent parameters fall back to the default fields; text options are upper-cased so the
        // equals checks below see a single letter case.
        if (scrollType == null)
            scrollType = defaultScrollType;
        scrollType = scrollType.toUpperCase();
        wrapType = getParameter(decode(""));
        if (wrapType == null)
            wrapType = defaultWrapType;
        wrapType = wrapType.toUpperCase();
        // The banner text comes from a file named by the parameter; for one scroll type line
        // breaks are kept as code 30 so the text can be split into lines, otherwise they become
        // spaces.
        bannerSource = getParameter(decode(""));
        if (bannerSource == null)
            bannerText = defaultBannerText;
        else if (scrollType.equals(decode("")))
            bannerText = GetTheString(bannerSource, 1);
        else
            bannerText = GetTheString(bannerSource, 0);
        // Upper-cased because renderBanner and renderText look glyphs up by exact character, so
        // lower- and upper-case input reach the same glyph entry.
        bannerText = bannerText.toUpperCase();
        //
        amplitudeText = getParameter(decode(""));
        // Each numeric option falls back to its default text and is parsed with Integer.parseInt,
        // which throws NumberFormatException for text that is not a decimal integer.
        if (amplitudeText == null)
            amplitudeText = defaultAmplitude;
        swingAmplitude = Integer.parseInt(amplitudeText);
        //
        swingStepText = getParameter(decode(""));
        if (swingStepText == null)
            swingStepText = defaultSwingStep;
        swingStep = Integer.parseInt(swingStepText);
        startYText = getParameter(decode(""));
        if (startYText == null)
            startYText = defaultStartY;
        startY = Integer.parseInt(startYText);
        gapText = getParameter(decode(""));
        if (gapText == null)
            gapText = defaultGap;
        gap = Integer.parseInt(gapText);
        //
        edgeMode = getParameter(decode(""));
        if (edgeMode == null)
            edgeMode = defaultEdgeMode;
        edgeMode = edgeMode.toUpperCase();
        edgeWidthText = getParameter(decode(""));
        if (edgeWidthText == null)
            edgeWidthText = defaultEdgeWidth;
        // The sign is dropped, so a negative edge width acts like its magnitude.
        edgeWidth = Math.abs(Integer.parseInt(edgeWidthText));
        //
        // font description file, one field per line:
        // font image, cell width, cell height, spacing, glyph order
        //
        glyphOrder = getParameter(decode(""));
        // Fields in the font description are separated by code 30, the marker GetTheString1 puts
        // in place of line breaks. Example: f|8|10|2|ABC, each | standing for code 30, yields
        // image name "f" plus a fixed suffix, cell 8 by 10, spacing 2 and glyph order "ABC".
        if (glyphOrder == null)
            glyphOrder = defaultGlyphOrder;
        parsedConfig = GetTheString(glyphOrder, 1);
        if (parsedConfig != null) {
            int byByteStart = 0;
            int byByteEnd = 0;
            //
            byByteEnd = parsedConfig.indexOf(30, byByteStart);
            // Field ends are found with indexOf, so each of the first four fields must be followed
            // by a separator.
            fontImageName = parsedConfig.substring(byByteStart, byByteEnd);
            fontImageName += decode("");
            byByteStart = byByteEnd + 1;
            //
            byByteEnd = parsedConfig.indexOf(30, byByteStart);
            glyphWidth = Math.abs(Integer.parseInt(parsedConfig.substring(
                    byByteStart, byByteEnd)));
            byByteStart = byByteEnd + 1;
            //
            byByteEnd = parsedConfig.indexOf(30, byByteStart);
            glyphHeight = Math.abs(Integer.parseInt(parsedConfig.substring(
                    byByteStart, byByteEnd)));
            byByteStart = byByteEnd + 1;
            //
            byByteEnd = parsedConfig.indexOf(30, byByteStart);
            charSpacing = Math.abs(Integer.parseInt(parsedConfig.substring(
                    byByteStart, byByteEnd)));
            byByteStart = byByteEnd + 1;
            //
            byByteEnd = parsedConfig.indexOf(30, byByteStart);
            // The glyph order is the last field and may run to the end of the text.
            if (byByteEnd == -1)
                byByteEnd = parsedConfig.length();
            glyphOrder = parsedConfig.substring(byByteStart, byByteEnd);
        }
        //
        scrollSpeedText = getParameter(decode(""));
        if (scrollSpeedText == null)
            scrollSpeedText = defaultScrollSpeed;
        scrollSpeed = Math.abs(Integer.parseInt(scrollSpeedText));
        //
        waveType = getParameter(decode(""));
        if (waveType == null)
            waveType = defaultWaveType;
        waveType = waveType.toUpperCase();
        waveDepthText = getParameter(decode(""));
        if (waveDepthText == null)
            waveDepthText = defaultWaveDepth;
        waveDepth = Math.abs(Integer.parseInt(waveDepthText));
        //
        colorHex = getParameter(decode(""));
        if (colorHex == null)
            colorHex = defaultColor;
        // The colour is parsed as hexadecimal RGB; for example "336699" gives red 0x33, green
        // 0x66, blue 0x99. Black pixels of the font are later replaced by this colour.
        bgColor = new Color(Integer.parseInt(colorHex, 16));
        waveModeText = getParameter(decode(""));
        if (waveModeText == null)
            waveModeText = defaultWaveMode;
        waveModeText = waveModeText.toUpperCase();
        // One mode keyword selects circular phase motion for the wave, anything else linear.
        if (waveModeText.equals(decode("")))
            waveMode = CIRCULAR_MODE;
        else
            waveMode = LINEAR_MODE;
        // initialization bufferImage
        if (scrollType.equals(decode(""))) {
            // For one scroll type combined with one wrap type the buffer is two glyph widths wider
            // than the applet, and edgeCut records that extra width.
            if (wrapType.equals(decode(""))) {
                areaWidth = size().width + 2 * glyphWidth;
                edgeCut = 2 * glyphWidth;
            } else {
                areaWidth = size().width;
                edgeCut = 0;
            }
        } else {
            areaWidth = size().width;
            edgeCut = 0;
        }
        // One edge mode turns the mirrored edge off.
        if (edgeMode.equals(decode("")))
            edgeWidth = 0;
        //
        areaHeight = size().height + glyphHeight;
        // Vertical mode starts the first line at the bottom of the buffer, one step before its
        // first move.
        scrollX = 0;
        scrollOffset = areaHeight - scrollSpeed;
        // startY is clamped so the banner, one more glyph row and the edge fit in the buffer.
        // Example: applet height 100, glyph height 10 and edge 20 give areaHeight 110 and an upper
        // limit of 110 - 20 - 20 = 70.
        if (startY < 0)
            startY = 0;
        if (startY > areaHeight - 2 * glyphHeight - edgeWidth)
            startY = areaHeight - 2 * glyphHeight - edgeWidth;
        //
        // pad the banner with one space per column
        columnCount = Math.round(areaWidth / glyphWidth) + 1;
        // areaWidth / glyphWidth is integer division before Math.round; for example 200 / 16 = 12,
        // so columnCount is 13 and the separator ends up with 14 spaces.
        for (int column = 0; column < columnCount; column++)
            separator += " ";
        //
            if (wrapType.equals(decode(""))) {
                // For one wrap type the wave is sampled once per glyph row with amplitude
                // glyphWidth and a base period of 180; otherwise once per column across the
                // buffer, with an amplitude that keeps a centred glyph row above the edge.
                waveBase = 180;
                waveWidth = glyphHeight;
                waveHalf = glyphWidth;
            } else {
                waveBase = areaWidth;
                waveWidth = areaWidth;
                // Example: areaHeight 110, glyph height 10 and edge 20 give (110 - 10 - 20) / 2 -
                // 5 = 35, so the wave spans -35 to 35.
                waveHalf = (areaHeight - glyphHeight - edgeWidth) / 2
                        - glyphHeight / 2;
            }
            // Each wave type picks the periods of the summed sines; the first period also sets how
            // many phase offsets exist in linear mode. A type matching none of the listed keywords
            // uses periods 2 * waveBase and waveBase / 4.
            if (waveType.equals(decode(""))) {
                int waveSamples[] = { waveBase };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            } else if (waveType.equals(decode(""))) {
                int waveSamples[] = { waveBase, waveBase / 2, waveBase / 3 };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            } else if (waveType.equals(decode(""))) {
                int waveSamples[] = { 2 * waveBase, waveBase };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            } else if (waveType.equals(decode(""))) {
                int waveSamples[] = { waveBase / 2 };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            } else if (waveType.equals(decode(""))) {
                int waveSamples[] = { 4 * waveBase, waveBase / 2 };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            } else {
                int waveSamples[] = { 2 * waveBase, waveBase / 4 };
                wave1d(waveSamples, waveWidth, -waveHalf, waveHalf,
                        waveDepth, waveMode);
                waveLookup = getTable();
            }
        //
        bufferImage = createImage(areaWidth, areaHeight);
        // Off-screen buffer that scrollmain draws into and run and paint copy to the screen.
        bufferGraphics = bufferImage.getGraphics();
        //
        MediaTracker mk = new MediaTracker(this);
        // The font sheet is waited for before any text is rendered, since the renderers read its
        // width and pixels.
        glyphSheet = getImage(getDocumentBase(), fontImageName);
        mk.addImage(glyphSheet, 0);
        try {
            mk.waitForAll();
        } catch (Exception e) {
        }
        mk.isErrorAny();
        //
        if (scrollType.equals(decode(""))) {
            // Vertical mode counts code 30 separators, then renders one image per line. Example:
            // "AB", separator, separator, "CD" gives 3 lines: "AB", an empty line drawn as a
            // single space, and "CD".
            int k, k0 = 0;
            int srcChar = 0;
            int tokens = 1;
            // count the line separators of the banner text
            while (tokens == 1) {
                k = bannerText.indexOf('\036', k0);
                k0 = k + 1;
                if (k == -1)
                    tokens = 0;
                else
                    lineCount++;
            }
            // one image per line
            lineImages = new Image[++lineCount];
            // srcChar marks the start of the current line and k its end, a separator or the text
            // end.
            srcChar = 0;
            k0 = 0;
            for (int j = 0; j < lineCount; j++) {
                k = bannerText.indexOf('\036', k0);
                if (k == -1)
                    k = bannerText.length();
                // an empty line is drawn as a single space
                if (srcChar == k) {
                    // An empty line is rendered as one space so it still takes up a row.
                    srcChar++;
                    lineImages[j] = renderText(glyphOrder, glyphSheet, glyphWidth,
                            glyphHeight, charSpacing, " ", bgColor);

                } else
                    lineImages[j] = renderText(glyphOrder, glyphSheet, glyphWidth,
                            glyphHeight, charSpacing, bannerText.substring(
                                    srcChar, k), bgColor);
                srcChar = k + 1;
                k0 = k + 1;
            }
        } else {
            // Other modes render the padded text into one strip; bannerWidth is its length in
            // characters times the cell width.
            renderBanner(glyphOrder, glyphSheet, glyphWidth, glyphHeight, charSpacing,
                    separator + bannerText + separator, bgColor);
            bannerImage = getBanner();
            bannerWidth = getPixelsW();
        }
    }

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        // Halts the running thread and clears the field so start can make a fresh one.
        if (thread != null && thread.isAlive())
            thread.stop();
        thread = null;
    }

    public void run() {
        // Setup before the loop: priority, one collection, the first pacing time stamp and, for
        // the overlay, one check whether it animates.
        thread.setPriority(threadPriority);
        showStatus("");
        System.gc();
        lastTime = System.currentTimeMillis();
        //
        Graphics g = getGraphics();
        //
        if (animImage != null && animated == false)
            animated = CheckAniGIF();
        //
        if (linkUrl != null)
            parentFrame.setCursor(Frame.HAND_CURSOR);
        else
            parentFrame.setCursor(Frame.DEFAULT_CURSOR);
        //
        popup.dr(decode(""), 1, isLocal);
        //
        while (thread != null) {
            // Per frame: scrollmain redraws the buffer, the overlay is drawn after it so the
            // background fill does not cover it, the buffer is copied to the screen and waitsync
            // paces the loop. The buffer's extra bottom row lies outside the applet and is clipped
            // on screen.
            scrollmain();
            frameCount++;
            if (frameCount == gcInterval) {
                System.gc();
                frameCount = 0;
            }
            //
            if (animImage != null)
                prepaniframe();
            g.drawImage(bufferImage, 0, 0, this);
            //
            waitsync();
        }
    }

    public void update(Graphics g) {
        // Skips the default background clear so each repaint is a single buffer copy with no
        // flash.
        paint(g);
    }

    public void paint(Graphics g) {
        g.drawImage(bufferImage, 0, 0, this);
    }

    // keeps about 10 ms per frame, then sleeps the configured delay
    public synchronized void waitsync() {
        // Sleeps for what is left of 10 ms since lastTime, or 1 ms if that is used up, then
        // sleepMillis more. Example: 4 ms since lastTime gives a 6 ms pause. Since lastTime is
        // taken before the sleepMillis sleep, a sleepMillis of 10 or more uses up the 10 ms every
        // frame and the pause is 1 ms.
        Thread.yield();
        toolkit.sync();
        long pauseTime = 10 - (System.currentTimeMillis() - lastTime);
        try {
            if (pauseTime > 0) {
                Thread.sleep(pauseTime);
            } else {
                Thread.sleep(1);
            }
        }
        //
        catch (InterruptedException e) {
        }
        lastTime = System.currentTimeMillis();
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
        }
    }

    public void scrollmain() {
        // vertical scrolling, one image per line
        if (scrollType.equals(decode(""))) {
            // Vertical mode clears the visible area and draws each line centred horizontally; the
            // loop stops at the first line whose top is past areaHeight - glyphHeight, since later
            // lines lie lower still.
            bufferGraphics.setColor(bgColor);
            bufferGraphics.fillRect(0, 0, areaWidth, areaHeight - glyphHeight);
            for (int i = 0; i < lineCount
                    && scrollOffset + i * (glyphHeight + gap) <= areaHeight
                            - glyphHeight; i++) {
                bufferGraphics.drawImage(lineImages[i], areaWidth / 2
                        - lineImages[i].getWidth(this) / 2, scrollOffset
                        + i * (glyphHeight + gap), lineImages[i].getWidth(this), glyphHeight,this);
            }
            // The block moves up until its total height has passed above the top, then restarts at
            // the bottom. Example: 3 lines, glyph height 10 and gap 5 restart once scrollOffset is
            // -45 or less.
            if (scrollOffset > -(lineCount * (glyphHeight + gap)))
                scrollOffset -= scrollSpeed;
            else
                scrollOffset = areaHeight - scrollSpeed;
        }
          //
          // horizontal scrolling at a fixed height
        else if (scrollType.equals(decode(""))) {
            // scroll only the banner
            if (glyphHeight != areaHeight - glyphHeight) {
                // The clear is skipped when the visible area is exactly one glyph tall, the height
                // the strip itself fills.
                bufferGraphics.setColor(bgColor);
                bufferGraphics.fillRect(0, 0, areaWidth, areaHeight
                    - glyphHeight);
            }
            bufferGraphics.drawImage(bannerImage, scrollX, startY,
                bannerWidth, glyphHeight, this);
        } else if (scrollType.equals(decode(""))) {
            // horizontal scrolling with a vertical swing
            int bannerY;
            bufferGraphics.setColor(bgColor);
            bufferGraphics.fillRect(0, 0, areaWidth, areaHeight - glyphHeight);
            if (0 == swingAmplitude)
                bannerY = startY;
            else {
                swingPhase += swingStep;
                // The banner rises by |A * sin(phase * PI / 90)| pixels. Example: amplitude 20 and
                // phase 45 give sin(PI / 2) = 1, a 20 pixel lift; phase 90 brings it back to
                // startY, so it bounces every 90 phase units.
                bannerY = startY
                        - (int) (Math.abs(swingAmplitude
                                * Math.sin(swingPhase / 90.0 * Math.PI)));
            }
            bufferGraphics.drawImage(bannerImage, scrollX, bannerY, bannerWidth,
                    glyphHeight, this);
        }
        else
        {
            // Draw banner first and then Propagate
            bufferGraphics.drawImage(bannerImage, scrollX, areaHeight
                    - glyphHeight, bannerWidth, glyphHeight, this);
            // copy the banner from below the visible area, shifted by the wave
            if (wrapType.equals(decode(""))) {
                // The strip was just drawn into the hidden bottom row. For one wrap type each of
                // its glyphHeight rows is copied up to startY and shifted sideways by -glyphWidth
                // plus a wave value; with waveHalf equal to glyphWidth that shift runs from -2 *
                // glyphWidth to 0. The clear covers only the visible part, so the staging row
                // survives for the copies.
                if (glyphHeight != areaHeight - glyphHeight) {
                    bufferGraphics.setColor(bgColor);
                    bufferGraphics.fillRect(0, 0, areaWidth, areaHeight
                            - glyphHeight);
                }
                // The index ui + getOffset() reaches at most glyphHeight - 1 + waveSamples - 1,
                // the last table entry, because waveTail is glyphHeight in this configuration.
                for (int ui = 0; ui < glyphHeight; ui++)
                    bufferGraphics.copyArea(0, areaHeight - glyphHeight + ui,
                                    areaWidth, 1, -glyphWidth
                                            + Math.round(waveLookup[ui
                                                    + getOffset()]),
                            -(areaHeight - glyphHeight) + startY
                    );
                //
            }
            else {
                // Clear first ("old") copy of the bg
                bufferGraphics.setColor(bgColor);
                // Other wrap types: each one-pixel column of the staging row is copied up to the
                // vertical centre of the area above the edge, then moved by that column's wave
                // value, so the text bends along the wave.
                bufferGraphics.fillRect(0, 0, areaWidth, areaHeight
                        - glyphHeight);
                //
                for (int copyX = 0; copyX < areaWidth; copyX++)
                    bufferGraphics.copyArea(copyX, areaHeight - glyphHeight, 1,
                            glyphHeight, 0,
                    -((areaHeight - glyphHeight + edgeWidth) / 2)
                            - glyphHeight / 2
                            + Math.round(waveLookup[copyX + getOffset()]));
            }
            // Advances the wave phase once per frame, after either kind of copy.
            propagate();
        }
          //
          // mirror the picture into the bottom edge
        if (edgeMode.equals(decode(""))) {
            // Straight mirror: with y0 = areaHeight - glyphHeight - edgeWidth, source row y0 - 1 -
            // bi lands on y0 + bi. Example: edge 3 and y0 87 copy rows 86, 85, 84 to 87, 88, 89.
            // The loop stops after edgeWidth rows or when the source would pass above the top.
            int u = 0;
            //
            for (int bi = 0; bi <= areaHeight - glyphHeight - edgeWidth; bi++) {
                u = bi;
                if (bi >= edgeWidth
                        || areaHeight - glyphHeight - edgeWidth - u < 0)
                    break;
                //
                bufferGraphics
                        .copyArea(0, areaHeight - glyphHeight - edgeWidth - u
                                - 1, areaWidth - edgeCut, 1, 0, u + bi + 1);
            }
        } else {
            // mirrored rows are spaced out with a power curve
            int u = 0, h = 0;
            // Compressed mirror: edge row bi samples the row u + 1 above y0, with u growing from 0
            // to y0 - 1 so the whole picture above fits into the edge. Edges over 31 rows use a
            // 0.65 power of bi / (edgeWidth - 1), smaller ones a linear step. Example: edge 11 and
            // y0 81 give u = 80 * bi / 10, so edge row 5 shows source row 40.
            for (int bi = 0; bi < edgeWidth; bi++) {
                //
                if (areaHeight - glyphHeight - edgeWidth - u < 0)
                    break;
                //
                if (edgeWidth - 1 > 30)
                    u = (int) Math
                            .round((areaHeight - glyphHeight - edgeWidth - 1)
                                    * Math.pow(bi, 0.65)
                                    / Math.pow(edgeWidth - 1, 0.65));

                else
                    u = Math.round((areaHeight - glyphHeight - edgeWidth - 1)
                            * bi / Math.max(edgeWidth - 1, 1));
                //
                bufferGraphics.copyArea(0, areaHeight - glyphHeight - edgeWidth
                        - u - 1, areaWidth - edgeCut, 1, 0, u + bi + 1);
            }
        }
        // Runs in every mode: the strip moves left until its right end is within scrollSpeed of
        // the buffer's right edge, then resets. Example: bannerWidth 1000, areaWidth 200, speed 4
        // reset once scrollX is -796 or less.
        if (scrollX > -bannerWidth + areaWidth + scrollSpeed)
            scrollX -= scrollSpeed;
        else
            scrollX = 0;
    }

    public String GetTheString(String fileName, int lineMode) {
        // Returns GetTheString1's text; a NoSuchMethodError triggers the call once more and the
        // method then returns an empty string.
        String result = "";
        try {
            result = GetTheString1(fileName, lineMode);
        } catch (NoSuchMethodError e) {
            GetTheString1(fileName, lineMode);
        }
        return result;
    }

    // reads a text file; line breaks become spaces (lineMode == 0) or '\036'
    public String GetTheString1(String fileName, int lineMode) {
        // Reads the whole file named relative to the document base and compacts it in place:
        // carriage returns are dropped, line feeds become a space (lineMode 0) or code 30 (other
        // modes), other bytes are kept. Example: "A", CR, LF, "B" gives "A B" or "A", 30, "B". A
        // bad URL or read error yields an empty string.
        URL url = null;
        String result = "";
        try {
            url = new URL(getDocumentBase(), fileName);
            try {
                DataInputStream CSInStream = new DataInputStream(url
                        .openStream());
                if (null != CSInStream) {
                    ByteArrayOutputStream BAOut = new ByteArrayOutputStream(
                            1024);
                    byte tmpByte[] = new byte[512];
                    boolean chkEof = false;
                    byte byteArr[] = null;
                    int bytesLidos;
                    int total = 0;
                    try {
                        while (!chkEof) {
                            bytesLidos = CSInStream.read(tmpByte, 0, 512);
                            if (bytesLidos == -1)
                                chkEof = true;
                            else {
                                BAOut.write(tmpByte, 0, bytesLidos);
                                BAOut.flush();
                                total += bytesLidos;
                            }
                        }
                        byteArr = BAOut.toByteArray();
                        BAOut.close();
                        BAOut = null;
                        CSInStream.close();
                        CSInStream = null;
                        System.gc();
                        // z is the write position; it advances at most once per byte read, so it
                        // never passes i and the copy can reuse byteArr.
                        int z = 0;
                        if (lineMode == 0) {
                            for (int i = 0; i < total; i++) {
                                if (byteArr[i] == 13) {
                                    // skip carriage returns
                                }
                                else if (byteArr[i] == 10) {
                                    byteArr[z] = 32;
                                    z++;
                                } else {
                                    byteArr[z] = byteArr[i];
                                    z++;
                                }
                            }
                            // This String constructor puts 0 in the high byte of each char, so
                            // each byte becomes one char of the same value 0 to 255.
                            result = new String(byteArr, 0, 0, z);

                        } else {
                            for (int i = 0; i < total; i++) {
                                if (byteArr[i] == 13) {
                                    // skip carriage returns
                                }
                                else if (byteArr[i] == 10) {
                                    byteArr[z] = 30;
                                    z++;
                                } else {
                                    byteArr[z] = byteArr[i];
                                    z++;
                                }
                            }
                            result = new String(byteArr, 0, 0, z);
                        }

                    }
                    catch (IOException e) {
                        try {
                            CSInStream.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
            catch (IOException e) {
            }
        } catch (MalformedURLException e7) {
        }
        return result;
    }

    //
    public void wave1d(int samples[], int length, float min, float max,
            int step, int mode) {
        // Builds waveTable as the sum of sines with the given periods, rescaled to [min, max], and
        // sets up phase offsets for mode. Example: periods {180}, min -8, max 8: raw values span
        // about -1..1, so rat is 8 and delta 0, giving 8 * sin(2 * PI * s / 180).
        final float PI = 3.1415927f;
        int k, s;
        float delta, rat;
        waveSamples = samples[0];
        waveTail = length;
        waveMin = min;
        waveMax = max;
        // A new float array starts at zero, so the first pass of the loop below fills it and later
        // passes add to it.
        waveTable = new float[waveSamples + waveTail - 1];
        // sum of sines, one per period
        for (k = 0; k < samples.length; k++) {
            delta = 2.0f * PI / samples[k];
            for (s = 0; s < waveSamples + waveTail - 1; s++)
                waveTable[s] = waveTable[s] + (float) Math.sin(delta * s);
        }
        waveHigh = waveTable[0];
        waveLow = waveTable[0];
        for (s = 0; s < waveSamples + waveTail - 1; s++) {
            if (waveTable[s] > waveHigh)
                waveHigh = waveTable[s];
            if (waveTable[s] < waveLow)
                waveLow = waveTable[s];
        }
        // scale to [min, max]
        rat = (waveMax - waveMin) / (waveHigh - waveLow);
        // rat and delta map the raw low to min and the raw high to max.
        delta = waveMin - rat * waveLow;
        for (s = 0; s < waveSamples + waveTail - 1; s++)
            waveTable[s] = rat * waveTable[s] + delta;
        offsetIndex = 0;
        propagStep = step;
        //
        if (mode == LINEAR_MODE) {
            // Linear mode: offsets 0 .. waveSamples - 1, so the wave slides one way and jumps
            // back.
            offsetPeriod = waveSamples;
            offsets = new int[waveSamples];
            for (s = 0; s < waveSamples; s++)
                offsets[s] = s;
        }
        //
        if (mode == CIRCULAR_MODE) {
            // Circular mode: 360 offsets following k * cos(s degrees) + k + 1, which swing between
            // 1 and 2k + 1 and back. Example: waveSamples 180 gives k = 177 / 2 = 88 by integer
            // division, so offsets run between 1 and 177.
            offsetPeriod = 360;
            offsets = new int[offsetPeriod];
            k = Math.round((waveSamples - 3) / 2);
            delta = 1 + k;
            for (s = 0; s < offsetPeriod; s++)
                offsets[s] = (int) Math.round(k
                        * Math.cos((s) * PI / 180.0f)
                        + delta);
        }
    }

    //
    public float[] getTable() {
        // Returns the field's array itself, so init holds the same array wave1d filled.
        return waveTable;
    }

    public int getOffset() {
        return offsets[offsetIndex];
    }

    //
    public float getMaxi() {
        // Largest table value by a full scan; after wave1d it equals the max argument up to
        // rounding.
        float max = waveTable[0];
        for (int i = 0; i < waveSamples + waveTail - 1; ++i) {
            if (waveTable[i] > max)
                max = waveTable[i];
        }
        return max;
    }

    public float getMini() {
        // Smallest table value by a full scan; after wave1d it equals the min argument up to
        // rounding.
        float min = waveTable[0];
        for (int i = 0; i < waveSamples + waveTail - 1; ++i) {
            if (waveTable[i] < min)
                min = waveTable[i];
        }
        return min;
    }

    //
    public void propagate() {
        // Adds propagStep while the result stays below offsetPeriod, else restarts at 0, so
        // offsetIndex stays inside offsets. Example: period 180, step 3: 0, 3, ..., 177, then 0. A
        // step of 0 leaves the phase fixed.
        if (offsetIndex < offsetPeriod - propagStep)
            offsetIndex += propagStep;
        else
            offsetIndex = 0;
    }

    //
    public void renderBanner(String fontChars, Image fontIn, int cW, int cH,
            int cS, String textIn, Color bg)
    {
        // Renders textIn into one strip: each character is looked up in fontChars, its cell is
        // copied from the sheet by a PixelGrabber into the shared pixels array side by side, pure
        // black is replaced by bg, and the result becomes banner. It overwrites the cell, text and
        // pixels fields that the getters read.
        cellWidth = cW;
        cellHeight = cH;
        cellSpacing = cS;
        text = textIn;
        //
        glyphSheet = fontIn;
        imgWidth = glyphSheet.getWidth(this);
        imgHeight = glyphSheet.getHeight(this);
        pixels = new int[text.length() * cW * cH];
        // glyph used for characters missing from the font
        int j = 0;
        // Characters missing from fontChars use the glyph at the first space in fontChars, or
        // glyph 0 if there is none.
        while (j < fontChars.length() && fontChars.charAt(j) != ' ')
            j++;
        if (j >= fontChars.length())
            j = 0;
        for (int i = 0; i < text.length(); i++) {
            // take the indices...
            int ty, tx, k = 0, spareWidth;
            // spareWidth is the number of cells per sheet row; a sheet narrower than one cell
            // makes it 0 and the modulo below throws ArithmeticException.
            spareWidth = imgWidth / cW;
            while (k < fontChars.length() && !(text.charAt(i) == fontChars.charAt(k)))
                k++;
            if (k < fontChars.length()) {
                // Glyph k sits in column k % spareWidth and row k / spareWidth, rows being cH +
                // spacing apart. Example: sheet 160 wide and cW 16 give 10 per row, so k 23 yields
                // tx 48 and ty 2 * (cH + spacing).
                tx = k % spareWidth * cW;
                ty = (k - k % spareWidth) / spareWidth * cH + (k - k % spareWidth)
                        / spareWidth * cellSpacing;
            } // not found return space...
            else {
                tx = j % spareWidth * cW;
                ty = (j - j % spareWidth) / spareWidth * cH + (j - j % spareWidth)
                        / spareWidth * cellSpacing;
            }
            //
            grabber = new PixelGrabber(glyphSheet, tx, ty, cW, cH, pixels, i
                    * cW, text.length() * cW);
            //
            try {
                // The grabber writes at offset i * cW with the strip width as scan size, so glyph
                // i fills columns i * cW to i * cW + cW - 1 of every row.
                grabber.grabPixels();
            } catch (InterruptedException e) {
            }
        }
        // black pixels take the background colour
        int red = bg.getRed();
        // Any pixel whose RGB is 0, whatever its alpha, becomes the opaque background; for bg
        // 0x336699 the fill value is 0xFF336699.
        int blue = bg.getBlue();
        int fillPixel = (255 << 24) | (red << 16) | (bg.getGreen() << 8) | blue;
        for (int i = 0; i < text.length() * cW * cH; i++)
            if ((pixels[i] & 0xffffff) == 0)
                pixels[i] = fillPixel;
        // create image!
        banner = createImage(new MemoryImageSource(text.length() * cW, cH,
                pixels, 0, text.length() * cW));
    }

    //
    // getBanner get image
    //
    public Image getBanner() {
        return banner;
    }

    //
    // getPixels get pixels
    //
    public int[] getPixels() {
        return pixels;
    }

    //
    // getPixelsW get width
    //
    public int getPixelsW() {
        // Width of the last rendered text; for example 20 characters in 16 pixel cells give 320.
        return text.length() * cellWidth;
    }

    //
    // getPixelsH get height
    //
    public int getPixelsH() {
        return cellHeight;
    }

    //
    public Image renderText(String fontChars, Image fontIn, int cW, int cH,
            int cS, String textIn, Color bg)
    {
        // Same rendering as renderBanner but returns the new image instead of storing it in
        // banner; init calls it once per line in vertical mode, and each call replaces the shared
        // cell, text and pixels fields.
        cellWidth = cW;
        cellHeight = cH;
        cellSpacing = cS;
        text = textIn;
        //
        glyphSheet = fontIn;
        imgWidth = glyphSheet.getWidth(this);
        imgHeight = glyphSheet.getHeight(this);
        pixels = new int[text.length() * cW * cH];
        // glyph used for characters missing from the font
        int j = 0;
        while (j < fontChars.length() && fontChars.charAt(j) != ' ')
            j++;
        if (j >= fontChars.length())
            j = 0;
        for (int i = 0; i < text.length(); i++) {
            // take the indices...
            int ty, tx, k = 0, spareWidth;
            spareWidth = imgWidth / cW;
            while (k < fontChars.length() && !(text.charAt(i) == fontChars.charAt(k)))
                k++;
            if (k < fontChars.length()) {
                tx = k % spareWidth * cW;
                ty = (k - k % spareWidth) / spareWidth * cH + (k - k % spareWidth)
                        / spareWidth * cellSpacing;
            } // not found return space...
            else {
                tx = j % spareWidth * cW;
                ty = (j - j % spareWidth) / spareWidth * cH + (j - j % spareWidth)
                        / spareWidth * cellSpacing;
            }
            //
            grabber = new PixelGrabber(glyphSheet, tx, ty, cW, cH, pixels, i
                    * cW, text.length() * cW);
            //
            try {
                grabber.grabPixels();
            } catch (InterruptedException e) {
            }
        }
        // black pixels take the background colour
        int red = bg.getRed();
        int blue = bg.getBlue();
        int fillPixel = (255 << 24) | (red << 16) | (bg.getGreen() << 8) | blue;
        for (int i = 0; i < text.length() * cW * cH; i++)
            if ((pixels[i] & 0xffffff) == 0)
                pixels[i] = fillPixel;
        // create image!
        return createImage(new MemoryImageSource(text.length() * cW, cH,
                pixels, 0, text.length() * cW));
    }

    //
    private static String decode(String get) {
        // XORs each character with one of five constants chosen by its position modulo 5,
        // repeating; applying the same XORs again restores the input, so the function is its own
        // inverse.
        char[] data = get.toCharArray();
        int length = data.length;
        for (int i = 0, k = 0; i < length; i++, k++) {
            switch (k % 5) {
            case 0:
                data[i] ^= 0x09;
                break;
            case 1:
                data[i] ^= 0x0C;
                break;
            case 2:
                data[i] ^= 0x01;
                break;
            case 3:
                data[i] ^= 0x4A;
                break;
            default:
                data[i] ^= 0x4F;
                break;
            }
        }
        //
        return new String(data);
    }
}
