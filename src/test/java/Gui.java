import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds windows, menus and components and answers dialogs as a user would. */
class Gui
{
	interface Call { void run() throws Exception; }

	static void edt(Call c) throws Exception
	{
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { c.run(); } catch (Exception e) { err[0] = e; } });
		if (err[0] != null) throw err[0];
	}

	/** Clicks later on the event thread, for buttons that open a modal dialog. */
	static void clickLater(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static <T extends Component> List<T> all(Container root, Class<T> type)
	{
		List<T> out = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) out.add(type.cast(c));
			if (c instanceof JMenu) out.addAll(all(((JMenu)c).getPopupMenu(), type));
			if (c instanceof Container) out.addAll(all((Container)c, type));
		}
		return out;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p)
	{
		for (T c : all(root, type)) if (p.test(c)) return c;
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static JMenu menu(JMenuBar bar, String text)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (text.equals(bar.getMenu(i).getText())) return bar.getMenu(i);
		throw new AssertionError("no menu " + text);
	}

	static JMenuItem item(JMenuBar bar, String menu, String text)
	{
		return find(menu(bar, menu).getPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
	}

	static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) throws Exception
	{
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " appeared");
	}

	static JDialog waitDialog(String textPart) throws Exception
	{
		return waitWindow(JDialog.class, d -> text(d).contains(textPart));
	}

	/** All label and text component text inside a container. */
	static String text(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (JLabel l : all(c, JLabel.class)) sb.append(l.getText()).append('\n');
		for (JTextComponent t : all(c, JTextComponent.class)) sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	/** Closes a dialog with its OK button. */
	static String ok(JDialog d) throws Exception
	{
		String t = text(d);
		edt(() -> button(d, "OK").doClick());
		return t;
	}

	/** Waits for a file chooser dialog and approves the given file. */
	static void chooseFile(File f) throws Exception
	{
		JDialog d = waitWindow(JDialog.class, w -> !all(w.getContentPane(), JFileChooser.class).isEmpty());
		JFileChooser fc = all(d.getContentPane(), JFileChooser.class).get(0);
		edt(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
	}

	/** Starts the main window on the event thread. */
	static lb start() throws Exception
	{
		lb[] f = new lb[1];
		edt(() -> f[0] = new lb());
		return f[0];
	}

	/** Clicks each box as a user does. */
	static void tick(JCheckBox... boxes) throws Exception
	{
		edt(() -> { for (JCheckBox b : boxes) b.doClick(); });
	}

	/** Waits for the name dialog and answers it with OK. */
	static void answerName(String name) throws Exception
	{
		InputDialog d = waitWindow(InputDialog.class, w -> true);
		edt(() -> { d.ip.InputField.setText(name); button(d, "OK").doClick(); });
	}

	/** Datasets > Add a dataset, answering the name dialog. */
	static lb.dataset addDataset(lb f, String name) throws Exception
	{
		int n = f.DatasetsPane.getTabCount();
		clickLater(item(f.getJMenuBar(), "Datasets", "Add a dataset"));
		answerName(name);
		waitFor(() -> f.DatasetsPane.getTabCount() == n + 1);
		return (lb.dataset)f.DatasetsPane.getComponentAt(n);
	}

	/** Presses a "..." button and picks the file in the chooser. */
	static void pickFile(AbstractButton b, File file) throws Exception
	{
		clickLater(b);
		chooseFile(file);
	}

	/** A whap file: its name in the name dialog, then the file. */
	static void pickWhap(lb.dataset d, String name, File file) throws Exception
	{
		clickLater(d.whap_button);
		answerName(name);
		chooseFile(file);
		waitFor(() -> d.whapvector.contains(file.getAbsolutePath()));
	}

	static File data(String name)
	{
		return new File("src/test/resources/" + name).getAbsoluteFile();
	}

	static void chromosomeAndAssembly(lb f, String chr, String assembly) throws Exception
	{
		edt(() -> {
			item(f.getJMenuBar(), "Chromosome", chr).doClick();
			find(menu(f.getJMenuBar(), "Genome assembly").getPopupMenu(), JMenuItem.class,
			     m -> m.getText().startsWith(assembly)).doClick();
		});
	}

	/** LV > Run, then waits for "done." in the log and returns the view window. */
	static L2Frame run(lb f) throws Exception
	{
		int done = f.TextArea.getText().split("done\\.", -1).length;
		List<Window> before = java.util.Arrays.asList(Window.getWindows());
		clickLater(item(f.getJMenuBar(), "LV", "Run LocusView"));
		waitFor(() -> f.TextArea.getText().split("done\\.", -1).length > done);
		return waitWindow(L2Frame.class, w -> !before.contains(w));
	}

	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception
	{
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) Thread.sleep(50);
		if (!cond.getAsBoolean()) throw new AssertionError("condition not met");
	}

	static void closeAll()
	{
		for (Window w : Window.getWindows()) w.dispose();
	}
}
