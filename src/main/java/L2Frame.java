/*
 * Builds the viewer window around an L2 panel, with File, Zoom and Marker spacing menus. Each
 * zoom, spacing or export command sets l2.please_wait, starts an AThread on l2 with a
 * one-character job code, and has that thread call post(), which runs l2.PostA(). While
 * please_wait is set, every command except Close window is dropped. A Swing Timer polls
 * l2.CheckGeneBox every 300 ms while the window is open, and the window listener stops it on
 * close.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.Timer;

public class L2Frame extends JFrame implements ActionListener {

	/**
	 * The group makes the two spacing radio items mutually exclusive, so exactly one is selected
	 * at a time.
	 */
	ButtonGroup SpacingGroup;
	JRadioButtonMenuItem ProButton;
	JRadioButtonMenuItem CloseButton;

	/**
	 * True when proportional spacing is the current one. It starts true, matching the initial
	 * selection of ProButton.
	 */
	boolean pro_space;

	L2 l2;

	/**
	 * Every AThread started in this class calls this from its finishThread once its job is done.
	 */
	public void post() {
		l2.PostA();
	}

	/**
	 * pro_space is flipped only when a job actually starts, so it tracks the spacing that was last
	 * requested. While another job runs, the radio item goes back to the spacing shown.
	 */
	public void respace() {
		if (l2.please_wait) {
			(pro_space ? ProButton : CloseButton).setSelected(true);
			return;
		}
		pro_space = !pro_space;
		l2.please_wait = true;
		// The job code 'm' is the one used for a spacing change. repaint is requested after
		// please_wait is set, so the panel is redrawn with that flag on.
		new AThread(l2, 'm')
		{
			public void finishThread()
			{
				post();
			}
		}.start();
		l2.repaint();
	}

	/**
	 * Dispatches on the menu item's label text, so renaming a menu item needs the same change
	 * here. Close window is handled before the please_wait check, so the window can be closed even
	 * while a job runs.
	 */
	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (c.equals("Close window")) {
			this.setVisible(false);
			this.dispose();
		}
		if (l2.please_wait) return;
		if (c.equals("Zoom in 25%")) {
			l2.please_wait = true;
			new AThread(l2, '0') 
			{
				public void finishThread()
				{
					post();
				}
			}.start();
			l2.repaint();
		}
		if (c.equals("Zoom out 25%")) {
			l2.please_wait = true;
			new AThread(l2, '9') 
			{
				public void finishThread()
				{
					post();
				}
			}.start();
			l2.repaint();
		}
		if (c.equals("Fit to screen")) {
			l2.please_wait = true;
			new AThread(l2, 'f') 
			{
				public void finishThread()
				{
					post();
				}
			}.start();
			l2.repaint();
		}
		if (c.equals("Export 144 dpi png of full figure")) {
			// An empty string or "cancel" from the dialog means no file was chosen, and nothing is
			// started.
			String file = ((lb)l2.pf).openDialogBox(
				"Select png file name",
				false,
				((lb)l2.pf).WorkingDirectory,
				"");
			if (!file.equals("") && !file.equals("cancel")) {
				l2.please_wait = true;
				AThread ath = new AThread(l2, 'O')
				{
					public void finishThread()
					{
						post();
					}
				};
				// The check is case-sensitive: "fig" becomes "fig.png", and "fig.PNG" becomes
				// "fig.PNG.png".
				if (!file.endsWith(".png")) file+=".png";
				// file and l2f are set before start(), so the thread sees them when it runs. Code
				// 'O' is used for the full-figure png.
				ath.file = file;
				ath.l2f = this;
				ath.start();
				l2.repaint();
			}
		}
		if (c.equals("Export 144 dpi png of displayed region")) {
			String file = ((lb)l2.pf).openDialogBox(
				"Select png file name",
				false,
				((lb)l2.pf).WorkingDirectory,
				"");
			if (!file.equals("") && !file.equals("cancel")) {
				l2.please_wait = true;
				// Code 'P' is used for the displayed-region png; the file name is handled the same
				// way as for the full figure.
				AThread ath = new AThread(l2, 'P')
				{
					public void finishThread()
					{
						post();
					}
				};
				if (!file.endsWith(".png")) file+=".png";
				ath.file = file;
				ath.l2f = this;
				ath.start();
				l2.repaint();
			}
		}
		if (c.equals("Export EPS file of full figure")) {
			String file = ((lb)l2.pf).openDialogBox(
				"Select eps file name",
				false,
				((lb)l2.pf).WorkingDirectory,
				"");
			if (!file.equals("") && !file.equals("cancel")) {
				l2.please_wait = true;
				// Code 'E' is used for the full-figure EPS. The ".eps" suffix is appended with the
				// same case-sensitive check as for png.
				AThread ath = new AThread(l2, 'E')
				{
					public void finishThread()
					{
						post();
					}
				};
				if (!file.endsWith(".eps")) file+=".eps";
				ath.file = file;
				ath.l2f = this;
				ath.start();
				l2.repaint();
			}
		}
		if (c.equals("Export EPS file of displayed region")) {
			String file = ((lb)l2.pf).openDialogBox(
				"Select eps file name",
				false,
				((lb)l2.pf).WorkingDirectory,
				"");
			if (!file.equals("") && !file.equals("cancel")) {
				l2.please_wait = true;
				// Code 'e' is used for the displayed-region EPS.
				AThread ath = new AThread(l2, 'e')
				{
					public void finishThread()
					{
						post();
					}
				};
				if (!file.endsWith(".eps")) file+=".eps";
				ath.file = file;
				ath.l2f = this;
				ath.start();
				l2.repaint();
			}
		}
	}

	/**
	 * Every menu item except the spacing radio items sends its action to this frame's
	 * actionPerformed, which tells them apart by label.
	 */
	public L2Frame(L2 l) {
		super("LocusView 2.0");

		l2 = l;

		JMenuBar mbar = new JMenuBar();

		JMenu file;
		JMenuItem ep;
		JMenuItem pf;
		JMenuItem pl;
		JMenuItem cl;
		file = new JMenu("File");
		ep = new JMenuItem("Export EPS file of full figure");
		ep.addActionListener(this);
		file.add(ep);
		JMenuItem el = new JMenuItem("Export EPS file of displayed region");
		el.addActionListener(this);
		file.add(el);
		pf = new JMenuItem("Export 144 dpi png of full figure");
		pf.addActionListener(this);
		file.add(pf);
		pl = new JMenuItem("Export 144 dpi png of displayed region");
		pl.addActionListener(this);
		file.add(pl);

		cl = new JMenuItem("Close window");
		cl.addActionListener(this);
		
		file.add(cl);

		mbar.add(file);

		JMenu zoom;
		JMenuItem zi;
		JMenuItem zo;
		JMenuItem ff;
		zoom = new JMenu("Zoom");
		zi = new JMenuItem("Zoom in 25%");
		zi.addActionListener(this);
		zoom.add(zi);
		zo = new JMenuItem("Zoom out 25%");
		zo.addActionListener(this);
		zoom.add(zo);
		ff = new JMenuItem("Fit to screen");
		ff.addActionListener(this);
		zoom.add(ff);

		mbar.add(zoom);

		JMenu special;
		special = new JMenu("Marker spacing");
		SpacingGroup = new ButtonGroup();
		ProButton = new JRadioButtonMenuItem("proportional");
		special.add(ProButton);
		CloseButton = new JRadioButtonMenuItem("close");
		special.add(CloseButton);

		SpacingGroup.add(ProButton);
		SpacingGroup.add(CloseButton);
		// The initial selection is made before the item listeners are added, so it starts no
		// respace job.
		ProButton.setSelected(true);
		pro_space = true;
		
		ProButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events act, so the deselect event of the other item is ignored.
				// The pro_space guard keeps respace's own restoring setSelected call from starting
				// another respace.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (!pro_space) respace();
				}
			}
		});

		CloseButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (pro_space) respace();
				}
			}
		});

		mbar.add(special);
		setJMenuBar(mbar);

		getContentPane().add(l, BorderLayout.CENTER);

		// pack sizes the frame to the panel's preferred size, and the frame stays at that size
		// because it cannot be resized.
		setResizable(false);
		pack();
		l2.requestFocus();

		// The gene name box is checked on each tick while this window is open.
		l2.GeneBoxTimer = new Timer(300, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				l2.CheckGeneBox();
			}
		});
		// windowClosing covers closing from the title bar, and windowClosed covers dispose() from
		// the Close window item. Both stop the timer.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				l2.GeneBoxTimer.stop();
			}

			public void windowClosed(WindowEvent e)
			{
				l2.GeneBoxTimer.stop();
			}
		});
		setVisible(true);
		// The timer starts only after the window is shown, so the first CheckGeneBox call runs on
		// a visible window.
		l2.GeneBoxTimer.start();
	}
}
