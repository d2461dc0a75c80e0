import java.awt.Frame;

/**
 * Window that the applet shows when it runs on a host that is not
 * registered; it holds its title and nothing else.
 */
class Lware extends Frame {

    Lware(solidscr applet, String title) {
        super(title);
    }

    // mode 0: the host that a registration entry stands for; no entry
    // stands for any host. mode 1: the applet starts, and the window
    // shows when the host is not registered.
    String dr(String key, int mode, boolean local) {
        // The window shows only in mode 1 with local false; every call returns null and key is
        // never read.
        if (mode == 1 && !local)
            show();
        return null;
    }

    // the link is about to be followed
    void dck() {
        hide();
    }
}
