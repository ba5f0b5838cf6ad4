package vision.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;

import vision.common.files.Trace;
import vision.controller.Context;
import vision.controller.Controller;

/** Finds, clicks and waits for the program's windows and components; every read of Swing state runs on the EDT. */
final class GuiTestSupport {
	/**
	 * Upper bound for every waitFor.
	 */
	static final long TIMEOUT_MS = 60_000;
	/** Simple class names of the windows opened since start(), in order. */
	static final List<String> opened = Collections.synchronizedList(new ArrayList<>());

	static void assumeDisplay() {
		// Without a display the GUI tests are skipped, not failed.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/** Builds the Context from the command line and starts the Controller on the EDT, as vision.Main does. */
	static void start(Path workdir, String... args) {
		assumeDisplay();
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = "-workdir=" + workdir;
		Trace.toBuffer();
		Context.instance(all);
		Trace.toFile(Context.instance().get("workdir") + "trace.txt", true);
		// Registered before the Controller starts, so the first window is recorded too.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED)
				opened.add(e.getSource().getClass().getSimpleName());
		}, AWTEvent.WINDOW_EVENT_MASK);
		// Asynchronous; callers wait for windows with window() or panel().
		SwingUtilities.invokeLater(Controller.INSTANCE::start);
	}

	static <T> T onEdt(Callable<T> call) {
		// invokeAndWait cannot be called from the EDT, so a call already on it runs directly.
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try {
			// Exceptions are caught inside and rethrown on the calling thread, wrapped in
			// IllegalStateException.
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (error.get() != null)
			throw new IllegalStateException(error.get());
		return result.get();
	}

	static void edt(Runnable run) {
		onEdt(() -> { run.run(); return null; });
	}

	/** Polls the probe on the EDT until it returns neither null nor false. */
	static <T> T waitFor(String what, Callable<T> probe) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			T value = onEdt(probe);
			// Boolean.FALSE counts as not ready, so yes/no probes work too.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			// The probe always runs at least once, even when the EDT is slow past the deadline.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a showing window of the class other than the excluded one. */
	static <W extends Window> W window(Class<W> type, Window excluded) {
		return waitFor("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && w != excluded)
					return type.cast(w);
			return null;
		});
	}

	static <W extends Window> W window(Class<W> type) {
		return window(type, null);
	}

	/** Waits for a component of the class in any showing window (e.g. the chooser of a save dialog). */
	static <T extends Component> T inAnyWindow(Class<T> type) {
		return waitFor("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !find(w, type).isEmpty())
					return find(w, type).get(0);
			return null;
		});
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		return onEdt(() -> {
			List<T> found = new ArrayList<>();
			collect(root, type, found);
			return found;
		});
	}

	private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Depth-first, with a parent before its children, so find() lists components in layout
			// order.
			if (c instanceof Container)
				collect((Container) c, type, found);
		}
	}

	static List<String> texts(Container root, Class<? extends AbstractButton> type) {
		return onEdt(() -> find(root, type).stream().map(AbstractButton::getText).toList());
	}

	static <B extends AbstractButton> B button(Container root, Class<B> type, String text) {
		return waitFor("button '" + text + "'", () -> find(root, type).stream()
				.filter(b -> text.equals(b.getText())).findFirst().orElse(null));
	}

	static AbstractButton button(Container root, String text) {
		return button(root, AbstractButton.class, text);
	}

	/** The label showing the text (HTML wrapping ignored). */
	static JLabel label(Container root, String text) {
		return waitFor("label '" + text + "'", () -> find(root, JLabel.class).stream()
				.filter(l -> text.equals(String.valueOf(l.getText()).replaceAll("</?html>", ""))).findFirst().orElse(null));
	}

	/** The component placed 'offset' places after the label in the same row container (e.g. a test's status). */
	static Component next(Container root, String labelText, int offset) {
		JLabel label = label(root, labelText);
		return onEdt(() -> {
			List<Component> row = Arrays.asList(label.getParent().getComponents());
			// Throws IndexOutOfBoundsException when the offset goes past the end of the row.
			return row.get(row.indexOf(label) + offset);
		});
	}

	static String nextText(Container root, String labelText) {
		return onEdt(() -> ((JLabel) next(root, labelText, 1)).getText().trim());
	}

	/** Clicks without waiting, so that a modal dialog it opens doesn't block the test. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Calls mouseClicked on the program's own mouse listeners of the component. */
	static void mouseClick(Component c) {
		edt(() -> {
			for (MouseListener l : c.getMouseListeners())
				if (l.getClass().getName().startsWith("vision."))
					l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
		});
	}

	static MainFrame mainFrame(MainFrame excluded) {
		return window(MainFrame.class, excluded);
	}

	static ContentsPanel contents(MainFrame frame) {
		return onEdt(() -> {
			for (Component c : frame.getContentPane().getComponents())
				if (c instanceof ContentsPanel)
					return (ContentsPanel) c;
			return null;
		});
	}

	/** Waits until the main window shows a panel of the class other than the excluded one. */
	static <P extends ContentsPanel> P panel(MainFrame frame, Class<P> type, ContentsPanel excluded) {
		return waitFor(type.getSimpleName() + " in the main window", () -> {
			ContentsPanel p = contents(frame);
			return type.isInstance(p) && p != excluded ? type.cast(p) : null;
		});
	}

	static <P extends ContentsPanel> P panel(MainFrame frame, Class<P> type) {
		return panel(frame, type, null);
	}

	/** Goes to the home panel through the Home button (disabled when already home). */
	static DevicePanel home(MainFrame frame) {
		AbstractButton home = button(frame, ToolButton.class, "Home");
		// The enabled state is read on the EDT.
		if (onEdt(home::isEnabled))
			click(home);
		return panel(frame, DevicePanel.class);
	}

	/** Clicks the tile and returns the test panel it opens. */
	static TestPanel openTile(MainFrame frame, String tile) {
		// The current panel is captured before the click, so the wait ends only on a different
		// panel.
		ContentsPanel before = contents(frame);
		click(button(before, TileButton.class, tile));
		return panel(frame, TestPanel.class, before);
	}
}
