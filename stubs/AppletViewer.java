/*
 * Stand-in for the web browser that hosts the applet: no applet host is
 * served here. It reads the page's <applet> and <param> tags, puts the
 * applet in its window and calls init() and start(); the status bar is
 * standard output, and so is every address that the browser would open.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
    URL page;

    Applet applet;

    // the page's parameters, names lower-cased
    Hashtable params = new Hashtable();

    static Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>",
            Pattern.CASE_INSENSITIVE);

    static Pattern ATTR = Pattern
            .compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    // reads the page, creates the applet and shows it in this window
    public AppletViewer(String file) throws Exception {
        File f = new File(file).getAbsoluteFile();
        page = f.toURI().toURL();
        Hashtable tag = new Hashtable();
        Matcher m = TAG.matcher(new String(Files.readAllBytes(f.toPath())));
        while (m.find()) {
            Hashtable attrs = new Hashtable();
            Matcher a = ATTR.matcher(m.group(2));
            while (a.find()) {
                String v = a.group(2) != null ? a.group(2)
                        : a.group(3) != null ? a.group(3) : a.group(4);
                attrs.put(a.group(1).toLowerCase(), v);
            }
            if (m.group(1).equalsIgnoreCase("applet"))
                tag = attrs;
            else if (attrs.get("name") != null && attrs.get("value") != null)
                params.put(((String) attrs.get("name")).toLowerCase(),
                        attrs.get("value"));
        }
        String code = (String) tag.get("code");
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);
        int width = Integer.parseInt((String) tag.get("width"));
        int height = Integer.parseInt((String) tag.get("height"));
        applet = (Applet) Class.forName(code).getDeclaredConstructor()
                .newInstance();
        applet.setStub(this);
        setTitle(page.toString());
        setLayout(null);
        add(applet);
        addNotify();
        resize(width + insets().left + insets().right, height + insets().top
                + insets().bottom);
        applet.reshape(insets().left, insets().top, width, height);
        show();
    }

    public static void main(String args[]) throws Exception {
        AppletViewer viewer = new AppletViewer(args[0]);
        viewer.applet.init();
        viewer.applet.start();
    }

    public boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            applet.stop();
            applet.destroy();
            dispose();
            System.exit(0);
        }
        return super.handleEvent(e);
    }

    // AppletStub
    public boolean isActive() {
        // Always true here, even before start() or after stop(); a real applet context reports
        // true only while the applet is started.
        return true;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (Exception e) {
            return page;
        }
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        // Always null in this stub, where a real context loads an AudioClip from the URL.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Null for every name, where a real context returns the applet of that name on the page.
        return null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.addElement(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    /**
     * The stream is dropped, and getStream gives null for any key, where a real context keeps
     * streams by key.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
