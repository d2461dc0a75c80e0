/*
 * Drives the whole applet through AppletViewer. One shared viewer is built and init() is run once.
 * After that, each test either steps frames with scrollmain() and paints them into an image, or
 * fires a mouse event and captures the status bar through printed(). Two tests write their own
 * page into a temporary folder to change the parameters, and each disposes of its own viewer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job, on the applet as the stand-in browser hosts it from
 * stubs/page, where every parameter reads "4".
 */
public class SolidscrTest {
    static final String NL = System.lineSeparator();

    static AppletViewer viewer;

    static solidscr applet;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    interface Job {
        void run() throws Exception;
    }

    // what the job prints on standard output: the status bar
    static String printed(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @BeforeClass
    public static void host() throws Exception {
        viewer = new AppletViewer("stubs/page/index.html");
        applet = (solidscr) viewer.applet;
        // start() is never called; the tests step frames themselves through scrollmain().
        applet.init();
    }

    @AfterClass
    public static void close() {
        viewer.dispose();
    }

    @Test
    public void startDrawsTheTextInTheFontAndScrollsIt() throws Exception {
        String lines[] = new String(Files.readAllBytes(new File(
                "stubs/page/4").toPath())).split("\n");
        String order = lines[4];
        // padded with one space more than the columns of the 400 pixel area
        char pad[] = new char[400 / 12 + 2];
        Arrays.fill(pad, ' ');
        String text = new String(pad) + String.join(" ", lines).toUpperCase()
                + " " + new String(pad);
        assertEquals(text.length() * 12, applet.getPixelsW());
        BufferedImage font = ImageIO.read(new File("stubs/page/font.gif"));
        int pixels[] = applet.getPixels();
        for (int i = 0; i < text.length(); i++) {
            int k = order.indexOf(text.charAt(i));
            if (k < 0)
                k = order.indexOf(' ');
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 12; x++) {
                    // The sheet holds 16 cells a row, each 12 pixels wide, with rows 18 pixels
                    // apart, of which the top 16 are drawn. For example, index 17 sits at x = 12,
                    // y = 18.
                    int rgb = font.getRGB(k % 16 * 12 + x, k / 16 * 18 + y);
                    if ((rgb & 0xffffff) == 0)
                        rgb = 0xff000004;
                    assertEquals(rgb, pixels[y * text.length() * 12 + i * 12 + x]);
                }
        }
        // After 60 frames, more than 100 pixels with red above 128 show glyphs on screen, and one
        // more frame must change the picture.
        BufferedImage first = frames(applet, 60);
        BufferedImage next = frames(applet, 1);
        int glyphPixels = 0;
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 400; x++)
                if ((first.getRGB(x, y) >> 16 & 0xff) > 128)
                    glyphPixels++;
        assertTrue(glyphPixels > 100);
        assertFalse(Arrays.equals(first.getRGB(0, 0, 400, 120, null, 0, 400),
                next.getRGB(0, 0, 400, 120, null, 0, 400)));
    }

    @Test
    public void anEdgeOneRowWideStillScrolls() throws Exception {
        // every setting reads "1": the mirrored edge is one row wide
        Files.copy(new File("stubs/page/4").toPath(), folder.getRoot().toPath()
                .resolve("1"));
        Files.copy(new File("stubs/page/font.gif").toPath(), folder.getRoot()
                .toPath().resolve("font.gif"));
        File page = folder.newFile("index.html");
        Files.write(page.toPath(), ("<applet code=\"solidscr.class\" width=\"400\" "
                + "height=\"120\"><param name=\"\" value=\"1\"></applet>").getBytes());
        AppletViewer edge = new AppletViewer(page.getPath());
        solidscr one = (solidscr) edge.applet;
        one.init();
        BufferedImage first = frames(one, 30);
        BufferedImage next = frames(one, 30);
        edge.dispose();
        assertFalse(Arrays.equals(first.getRGB(0, 0, 400, 120, null, 0, 400),
                next.getRGB(0, 0, 400, 120, null, 0, 400)));
    }

    // runs n frames and paints the applet into an image
    static BufferedImage frames(solidscr applet, int n) {
        for (int i = 0; i < n; i++)
            applet.scrollmain();
        BufferedImage shot = new BufferedImage(400, 120,
                BufferedImage.TYPE_INT_RGB);
        applet.paint(shot.getGraphics());
        return shot;
    }

    @Test
    public void hoverShowsTheHoverTextAndLeavingClearsIt() throws Exception {
        // Entering prints the hover text "4"; leaving prints an empty status line.
        assertEquals("4" + NL, printed(() -> applet.mouseEnter(null, 0, 0)));
        assertEquals(NL, printed(() -> applet.mouseExit(null, 0, 0)));
    }

    @Test
    public void clickOpensTheLinkBesideThePage() throws Exception {
        // The link "4" resolves against the page, so the click opens the file beside
        // stubs/page/index.html.
        assertEquals("showDocument " + new File("stubs/page/4").toURI().toURL()
                + NL, printed(() -> applet.mouseDown(null, 0, 0)));
    }

    @Test
    public void withoutTheParameterInitStaysAtTheCreditLine() throws Exception {
        File page = folder.newFile("index.html");
        Files.write(page.toPath(), ("<applet code=\"solidscr.class\" "
                + "width=\"40\" height=\"20\"></applet>").getBytes());
        AppletViewer bare = new AppletViewer(page.getPath());
        solidscr credit = (solidscr) bare.applet;
        // init() runs on a daemon thread because, without the parameter, it has not returned after
        // 1.3 s. By then it has made no banner and printed only empty lines, at least two of them.
        Thread init = new Thread(credit::init);
        init.setDaemon(true);
        String out = printed(() -> {
            init.start();
            Thread.sleep(1300);
        });
        assertTrue(init.isAlive());
        assertNull(credit.getBanner());
        assertTrue(out.split(NL).length == 0 && out.length() >= 2 * NL.length());
        init.stop();
        bare.dispose();
    }

    @Test
    public void registrationGivesNoHostForAnyEntry() {
        // Mode 0 gives null for each entry tried: empty, a local name, "4" and a domain.
        for (String entry : new String[] { "", "localhost", "4", "example.org" })
            assertNull(applet.popup.dr(entry, 0, false));
    }
}
