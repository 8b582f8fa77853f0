/*
 * Runs a Swing timer every 100 ms on the event thread; on each tick it takes the last showing
 * JDialog that Window.getWindows lists and answers it. Tests set file and handler from their own
 * thread while the timer reads them, so both fields are volatile, and messages is a copy-on-write
 * list. The static helpers let a test find a component by type and button text, click it, read a
 * private field by reflection, run code on the event thread with its exception passed back, and
 * poll a condition.
 */
package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Answers the newest modal dialog that the windows open, so that a window test never hangs: a
 * message box is recorded and closed, a file chooser gets {@link #file}, any other dialog goes to
 * {@link #handler} or is closed.
 */
public class Dialogs implements ActionListener {

    /**
     * Text of each message box closed, in the order they closed.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public volatile File file;
    public volatile Consumer<JDialog> handler;
    /**
     * A javax.swing.Timer fires on the event thread, so actionPerformed can work on components
     * directly.
     */
    private final Timer timer = new Timer(100, this);

    public Dialogs() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The last showing dialog in getWindows order is treated as the newest.
        JDialog newest = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                newest = (JDialog) w;
            }
        }
        if (newest == null) {
            return;
        }
        // The option pane is checked before the chooser, so a dialog that holds both is handled as
        // a message box.
        JOptionPane pane = find(newest, JOptionPane.class, null);
        JFileChooser chooser = find(newest, JFileChooser.class, null);
        if (pane != null) {
            messages.add(String.valueOf(pane.getMessage()));
            newest.dispose();
        } else if (chooser != null) {
            // approveSelection closes the chooser as if it had been confirmed, with file as the
            // selection.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        } else if (handler != null) {
            // later, so that a dialog the handler opens does not stop this timer
            JDialog dialog = newest;
            // The dialog is checked again because it may have closed before this runnable ran.
            SwingUtilities.invokeLater(() -> {
                if (dialog.isShowing()) {
                    handler.accept(dialog);
                }
            });
        } else {
            // With no handler set, any other dialog is disposed, so no modal dialog is left
            // blocking.
            newest.dispose();
        }
    }

    /** The first component of the type inside c whose text is text or starts with it and a space (any if null). */
    public static <T> T find(Component c, Class<T> type, String text) {
        // The cast to AbstractButton is reached only when text is not null, so a search by text
        // must ask for a button type; for example, "Remove" matches "Remove" and "Remove all" but
        // not "Removed".
        if (type.isInstance(c) && (text == null || ((AbstractButton) c).getText().equals(text)
                || ((AbstractButton) c).getText().startsWith(text + " "))) {
            return type.cast(c);
        }
        // Depth-first in component order, so the first match in that order wins.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A JMenu keeps its items in its popup rather than among its own children, so they are
        // searched through getMenuComponents.
        if (c instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) c).getMenuComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Component c, String text) throws Exception {
        // doClick runs through onEdt, which waits for it to return, so any modal dialog the click
        // opens has to be answered by the timer.
        AbstractButton button = find(c, AbstractButton.class, text);
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the calling test fails.
            throw new AssertionError(e);
        }
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait blocks the caller until call has run on the event thread; any exception,
        // checked or not, is passed back through error and thrown here.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 seconds, then checks once more before failing.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
