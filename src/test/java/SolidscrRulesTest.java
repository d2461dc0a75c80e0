/*
 * Checks three of the applet's helpers by calling them directly, with no frame drawn: cutting a
 * font sheet into cells for a banner, filling and stepping the wave table, and reading a text file
 * by URL. The applet is hosted once and init() is never called, so each test sets up the state it
 * then reads back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the jobs rest on: font cells, wave tables and text files,
 * on a hosted applet that has not run init().
 */
public class SolidscrRulesTest {
    static solidscr applet;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void host() throws Exception {
        applet = (solidscr) new AppletViewer("stubs/page/index.html").applet;
    }

    @Test
    public void fontCellsSpaceStandInBlackAndRowSpacing() {
        // 2x2 cells, two a row, one row of spacing: "A", " " above, "B" below
        int red = 0xffff0000, green = 0xff00ff00, blue = 0xff0000ff, bg = 0xff102030;
        // Rows 0 and 1 hold cells A (black, then red) and Z (green). Row 2 is spacing. Rows 3 and
        // 4 hold B (blue), so B starts at y = 1 * (2 + 1) = 3.
        int sheet[][] = { { 0xff000000, red, green, green },
                { red, red, green, green }, { -1, -1, -1, -1 },
                { blue, blue, -1, -1 }, { blue, blue, -1, -1 } };
        BufferedImage font = new BufferedImage(4, 5, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 5; y++)
            font.setRGB(0, y, 4, 1, sheet[y], 0, 4);
        // Three 2-pixel characters give a 6 by 2 result. Black in A is expected as bg. The space,
        // absent from "AZB", is expected as the green Z cell.
        int expected[] = { bg, red, green, green, blue, blue,
                red, red, green, green, blue, blue };
        applet.renderBanner("A B", font, 2, 2, 1, "AZB", new Color(bg));
        assertArrayEquals(expected, applet.getPixels());
        applet.renderText("A B", font, 2, 2, 1, "AZB", new Color(bg));
        assertArrayEquals(expected, applet.getPixels());
    }

    @Test
    public void waveTableSpansItsRangeAndOffsetsPropagate() {
        applet.wave1d(new int[] { 40, 20 }, 10, -5, 7, 3, solidscr.LINEAR_MODE);
        assertEquals(-5, applet.getMini(), 1e-4);
        assertEquals(7, applet.getMaxi(), 1e-4);
        // Steps of 3 give 0 to 39 over 14 values, inside the 40-sample first period. The next step
        // is expected back at 0, not at 42.
        for (int i = 0; i < 14; i++, applet.propagate())
            assertEquals(3 * i, applet.getOffset());
        assertEquals(0, applet.getOffset());
        // circular: a cosine swing around the middle of the 41 sample period
        applet.wave1d(new int[] { 41 }, 10, -1, 1, 1, solidscr.CIRCULAR_MODE);
        int min = 41, max = -1;
        for (int s = 0; s < 360; s++, applet.propagate()) {
            min = Math.min(min, applet.getOffset());
            max = Math.max(max, applet.getOffset());
        }
        // The swing from 1 to 39 is 20 plus or minus 19, and after 360 steps the offset is
        // expected at its top.
        assertEquals(39, applet.getOffset());
        assertEquals(1, min);
        assertEquals(39, max);
    }

    @Test
    public void textFileLineBreaks() throws Exception {
        File file = folder.newFile("text");
        Files.write(file.toPath(), "one\r\ntwo\nthree".getBytes());
        String url = file.toURI().toString();
        // CRLF and LF each count as one break. Mode 0 joins the lines with a space and mode 1 with
        // \036. An unreadable URL gives "".
        assertEquals("one two three", applet.GetTheString(url, 0));
        assertEquals("one\036two\036three", applet.GetTheString(url, 1));
        assertEquals("", applet.GetTheString(url + "-missing", 0));
    }
}
