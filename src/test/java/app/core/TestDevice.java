/*
 * init can be called from every test class's @BeforeClass, because it is synchronized and does its
 * work only once. That first call builds an emulator context from a no-UI display component and
 * J2SE display, input and fonts, then starts Common with the default device and the in-memory
 * record store option.
 */
package app.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up the MicroEmulator default device without a window, with an in-memory record store, for
 * tests. A do-nothing MIDlet is made the current one, so Image.createImage(String) finds files on
 * the class path.
 */
public final class TestDevice {
    /**
     * Set only at the end of init, so a call that throws part way leaves it false and the next
     * call starts over.
     */
    private static boolean ready;

    private TestDevice() {
    }

    public static synchronized void init() {
        if (ready) {
            return;
        }
        // Set before the J2SE display and font objects below are created.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // Names resolve against TestDevice's class, so a name with a leading slash is looked
            // up from the class-path root.
            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        // "--rms memory" keeps record stores in memory, so values saved by one test run never
        // reach disk.
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        // The default device is described by the device.xml found on the class path and uses
        // J2SEDevice as its device class.
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        ready = true;
    }
}
