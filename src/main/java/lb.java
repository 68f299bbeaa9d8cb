/*
 * Builds the main window of a Swing desktop tool that gathers settings for a genome locus display
 * and hands them to a worker run. The constructor builds menus whose radio items write cutoff
 * values into fields through item listeners. It also builds the display-range panel, a tabbed pane
 * of dataset panels and a read-only log area. RunLV reads every menu, field and tab, copies the
 * values into an L2 object and collects every validation message. Only when there are none does it
 * start a background thread that calls finish on that object and then PostLV. Each nested dataset
 * panel keeps its own file paths and display checkboxes, and calls back into its owning frame so
 * the LD, p-value and haplotype menus are enabled only while some tab needs them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Acts as the ActionListener only for the three display-range items and the Help menu items,
 * matching them by action command text; every other control gets its own anonymous listener that
 * sets a field or calls a method directly.
 */
public class lb extends JFrame implements ActionListener
{
	// Main menu:

	// Chromosome submenu:
	JRadioButtonMenuItem[] chrs = new JRadioButtonMenuItem[49]; //index: 0-48, 0: empty, 1-22: autosomes,
							   //23: X, 24: Y, 25-47: various random chromosomes, 48: Y_random
	ButtonGroup ChrButtonGroup;

	// Genome assembly submenu:
	JRadioButtonMenuItem[] assemblies = new JRadioButtonMenuItem[5]; //0: empty, 1: hg13, 2: hg15,
									// 3: hg16, 4: hg17
	ButtonGroup AssemblyButtonGroup;

	// RefSeq/Known

	JCheckBoxMenuItem RefSeqCheck = new JCheckBoxMenuItem("RefSeq genes");
	/**
	 * Gene checkboxes have no listeners; RunLV reads their selected state directly, and
	 * initializeValues clears both.
	 */
	JCheckBoxMenuItem KnownCheck = new JCheckBoxMenuItem("Known genes");

	/**
	 * Unchecked means the chosen marker track file is not passed on. While it is unchecked, the
	 * file label below is wrapped in parentheses to show that.
	 */
	JCheckBox ShowMarkerTrackCheckBox;
	JCheckBox ShowMultipointCheckBox;
	JLabel ShowMarkerTrackLabel;
	JLabel ShowMultipointLabel;
	JButton MarkerTrackButton;
	JButton MultipointButton;
	/**
	 * Text is wrapped in "(...)" while the matching checkbox is off. ParenthMarkerTrackFile and
	 * ParenthMultipointFile decide by a leading "(", so no label text may start with "(" for any
	 * other reason.
	 */
	JLabel MarkerTrackFileLabel;
	JLabel MultipointFileLabel;

	// Limit view submenu:

	JPanel EntireRangePanel;
		JPanel LimitRangePanel;// Panel containing either EntireRangePanel, BaseRangePanel,
								// or MarkerRangePanel
		JPanel MarkerRangePanel;
		JPanel BaseRangePanel;

	/**
	 * The item texts double as the action commands that actionPerformed compares against, so
	 * renaming an item without changing that method stops its panel swap.
	 */
	JRadioButtonMenuItem EntireRangeMButton;
	JRadioButtonMenuItem BaseRangeMButton;
	JRadioButtonMenuItem MarkerRangeMButton;

	ButtonGroup LimitRangeButtonGroup; // Lower button group in the Limit View submenu

	/**
	 * Read only when the base range item is selected. RunLV requires both to be filled and the low
	 * value to be strictly below the high value.
	 */
	NumberField BaseRangeLowBaseField;
	NumberField BaseRangeHighBaseField;

	/**
	 * EntireRangeNumberField defaults to 15000 and MarkerRangeNumberField to 0; initializeValues
	 * restores both values, and each is parsed only in its own range mode.
	 */
	NumberField EntireRangeNumberField;
	NumberField MarkerRangeNumberField;
	/**
	 * Plain text fields holding marker names; RunLV trims them, so text made only of spaces counts
	 * as empty.
	 */
	JTextField MarkerRangeLowMarkerField;
	JTextField MarkerRangeHighMarkerField;

	JLabel LimitLabel;
	JLabel BaseRangeFromLabel;
	JLabel BaseRangeToLabel;
	JLabel MarkerRangeFromLabel;
	JLabel MarkerRangeToLabel;
	JLabel EntireRangeRangeLabel;
	JLabel EntireRangeBasesLabel;
	JLabel MarkerRangeWithLabel;
	JLabel MarkerRangeExtraLabel;

	// Text area:

	JTextArea TextArea;
	JScrollPane ScrollPane;
	JLabel LVOutputLabel;

	// LD menu. Values are set up here:

	JRadioButtonMenuItem[] dbs = new JRadioButtonMenuItem[6]; // index 0-5, 0 = 10kb, 5 = 1Mb
	ButtonGroup LDButtonGroup;
	ButtonGroup LDDistanceButtonGroup;
	JRadioButtonMenuItem LDNearbyButton;
	JRadioButtonMenuItem LDAllButton;
	/**
	 * Distance in bases picked in the marker spacing submenu. It is -1 only until the constructor
	 * selects the 50kb item. RunLV passes it on only when "nearby pairs" is selected and sends -1
	 * otherwise.
	 */
	int ldcutoff = -1;
	JMenu LDMenu;
	/**
	 * The three arrays hold the same six cutoffs at the same indices, so yellow, orange and red
	 * can be chosen independently; RunLV then requires yellow > orange > red.
	 */
	JRadioButtonMenuItem[] ybs = new JRadioButtonMenuItem[6]; // index 0-5, 0 = 0.25, 5 = 0.0001
	JRadioButtonMenuItem[] obs = new JRadioButtonMenuItem[6]; // index 0-5, 0 = 0.25, 5 = 0.0001
	JRadioButtonMenuItem[] rbs = new JRadioButtonMenuItem[6]; // index 0-5, 0 = 0.25, 5 = 0.0001
	ButtonGroup PvalueButtonGroup;
	ButtonGroup PvalueRedButtonGroup;
	ButtonGroup PvalueYellowButtonGroup;
	ButtonGroup PvalueOrangeButtonGroup;
	JRadioButtonMenuItem AsymptoticButton;
	JRadioButtonMenuItem PermutedButton;
	/**
	 * 0.0 only until the constructor selects the defaults: yellow 0.05, orange 0.01, red 0.001.
	 */
	double redpcutoff = 0.0;
	double yellowpcutoff = 0.0;
	double orangepcutoff = 0.0;
	JMenu PvalueMenu;
	JRadioButtonMenuItem[] gbs = new JRadioButtonMenuItem[4]; // index 0-3, 0 = 50kb, 3 = 1Mb
	ButtonGroup CompButtonGroup;
	/**
	 * Gap size in bases, overwritten by the listener of whichever gbs item becomes selected;
	 * 500000 is both the start value and the default.
	 */
	int gap_size = 500000;
	JRadioButtonMenuItem[] hbs = new JRadioButtonMenuItem[4]; // index 0-3, 0 = none, 3 = 5%
	ButtonGroup HapFreqButtonGroup;
	/**
	 * -1.0 stands for the "none" item; any other value is a fraction, for example 0.02 for the
	 * "2%" item.
	 */
	double freq_cutoff = -1.0;
	JMenu HapFreqMenu;

	// Panel to contain datasets
	JTabbedPane DatasetsPane;
	/**
	 * Placeholder shown while no dataset tab exists. DPanel holds either this placeholder or
	 * DatasetsPane, never both, and AddDataset, remove and initializeValues do the swapping.
	 */
	JPanel EmptyDatasetsPane;
	JPanel DPanel;
	JLabel jl;

	// Panels of different color schemes

	ColorPanel[] panels;

	/**
	 * Initialised to the empty string; no method shown here reads or writes it.
	 */
	String outfile = ""; // Place to save output table from last run

	/**
	 * Stays null until the first help request, which creates the window; later requests reuse that
	 * same window.
	 */
	HelpFrame hf = null;

	/**
	 * Starting folder for every file chooser. After a successful choice openDialogBox sets it to
	 * the chosen path, and on cancel it puts back the value the caller passed.
	 */
	String WorkingDirectory = "";
	String MarkerTrackFile = "";
	String MultipointFile = "";

	/**
	 * True from just before RunLV starts the worker thread until PostLV runs; RunLV refuses a new
	 * run while it is set.
	 */
	boolean lv_running = false;

	public void actionPerformed(ActionEvent e)
	{
		// Menu items given no explicit action command report their own text here, for example
		// "base range".
		String command = e.getActionCommand();

		// limit view to
		if (command.equals("entire range") || command.equals("base range") || command.equals("marker range"))
			{
				// The range row is rebuilt from scratch: removeAll also drops LimitLabel, so the
				// label is added again at column 0 before the chosen sub-panel.
				LimitRangePanel.removeAll();

				GridBagLayout gridbag = new GridBagLayout();
				LimitRangePanel.setLayout(gridbag);
				GridBagConstraints c = new GridBagConstraints();

				c.fill = GridBagConstraints.NONE;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.gridx = 0;
				c.gridy = 0;
				c.weightx = 0;
				c.weighty = 0.0;
				c.ipadx = 0;
				c.ipady = 0;
				c.insets = new Insets(0, 0, 0, 0);
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(LimitLabel, c);
				LimitRangePanel.add(LimitLabel);

				// Resets the constraints, then moves to column 2 with weight 1 so the chosen
				// sub-panel takes the spare width. This is the same placement the constructor uses
				// for the first layout.
				c.fill = GridBagConstraints.NONE;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.gridx = 0;
				c.gridy = 0;
				c.weightx = 0;
				c.weighty = 0.0;
				c.ipadx = 0;
				c.ipady = 0;
				c.insets = new Insets(0, 0, 0, 0);
				c.anchor = GridBagConstraints.WEST;
				c.gridx = 2;
				c.weightx = 1.0;
				c.weighty = 1.0;

				if (command.equals("entire range"))
					{
						gridbag.setConstraints(EntireRangePanel, c);
						LimitRangePanel.add(EntireRangePanel);
						// Focus goes to the first input of the newly shown sub-panel so the user
						// can type at once.
						EntireRangeNumberField.requestFocusInWindow();
					}

				if (command.equals("base range"))
					{
						gridbag.setConstraints(BaseRangePanel, c);
						LimitRangePanel.add(BaseRangePanel);
						BaseRangeLowBaseField.requestFocusInWindow();
					}

				if (command.equals("marker range"))
					{
						gridbag.setConstraints(MarkerRangePanel, c);
						LimitRangePanel.add(MarkerRangePanel);
						MarkerRangeLowMarkerField.requestFocusInWindow();
					}

				// Without revalidate the removed and added children would not be laid out again
				// until some other event forces a layout.
				LimitRangePanel.revalidate();
			}

		if (command.equals("LocusView help"))
			{
				if (hf == null)
					{
						hf = new HelpFrame(this);
						Point parentLocation = this.getLocationOnScreen();

						// Centres the help window over this frame. For example, a frame at x=100
						// that is 800 wide and a help window 400 wide give x = 100 + (800-400)/2 =
						// 300.
						Point newLocation =
							new Point(parentLocation.x + (this.getSize().width - hf.getSize().width) / 2,
								  parentLocation.y + (this.getSize().height - hf.getSize().height) / 2);

						// Clamps to the screen origin when the window is larger than the frame and
						// the frame sits near the top-left, where the centred position would be
						// negative.
						if (newLocation.x < 0)
							{
								newLocation.x = 0;
							}
						if (newLocation.y < 0)
							{
								newLocation.y = 0;
							}

						hf.setLocation(newLocation.x, newLocation.y);
						hf.setVisible(true);
					}
				else
					{
						// For a window that already exists: raise it if it is showing, otherwise
						// show it again at its last position.
						if (hf.isVisible())
							{
								hf.toFront();
							}
						else
							{
								hf.setVisible(true);
							}
					}
			}

		if (command.equals("About"))
			{
				// A new About dialog is built on every request, unlike the single reused help
				// window.
				locusbuilder_AboutBox dlg = new locusbuilder_AboutBox(this);
				Point parentLocation = this.getLocationOnScreen();

				// Uses the preferred size because the dialog is packed only after it has been
				// placed.
				Point newLocation =
					new Point(parentLocation.x + (this.getSize().width - dlg.getPreferredSize().width) / 2,
						  parentLocation.y + (this.getSize().height -
								      dlg.getPreferredSize().height) / 2);

				if (newLocation.x < 0)
					{
						newLocation.x = 0;
					}
				if (newLocation.y < 0)
					{
						newLocation.y = 0;
					}

				dlg.setLocation(newLocation.x, newLocation.y);

				dlg.pack();

				dlg.show();
			}
	}

	/**
	 * Hides and disposes the frame, then ends the JVM, so nothing after this call runs; closing
	 * the window has the same effect through EXIT_ON_CLOSE.
	 */
	public void Close()
	{
		this.setVisible(false);
		this.dispose();
		System.exit(0);
	}

	/**
	 * Builds every menu and panel, applies the defaults, then packs, centres and shows the frame.
	 * The layout steps near the end add components by reference, so those components must already
	 * exist when they run.
	 */
	public lb()
	{
		super("LocusView 2.0");

		// Main menu bar:

		JMenuBar menubar = new JMenuBar();

		// LV menu:

		JMenu LocusView_menu = new JMenu("LV");

		JMenuItem r = new JMenuItem("Run LocusView");
		r.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Validation and the start of the worker both happen inside RunLV; this item only
				// triggers it.
				RunLV();
			}
		});
		LocusView_menu.add(r);

		JMenuItem vd = new JMenuItem("Restore default settings");
		vd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// initializeValues asks for confirmation itself before it changes anything.
				initializeValues();
			}
		});
		LocusView_menu.add(vd);

		JMenuItem Close_menu = new JMenuItem("Close");
		Close_menu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Close();
			}
		});
		LocusView_menu.add(Close_menu);
		menubar.add(LocusView_menu);

		// Data menu:

		JMenu Datasets_menu = new JMenu("Datasets");

		JMenuItem adata = new JMenuItem("Add a dataset");
			adata.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AddDataset();
			}
		});
		Datasets_menu.add(adata);

		menubar.add(Datasets_menu);

		// Chromosome:

		ChrButtonGroup = new ButtonGroup();

		// Indices 0 to 24 are blank, "1" to "22", "X" and "Y". Index 0 joins the group but is
		// never added to a menu, so selecting it clears every visible choice and stands for "no
		// chromosome".
		for (int i = 0; i < 25; i++)
			{
				if (i == 0)
					{
						chrs[i] = new JRadioButtonMenuItem(" ");
					}
				if (i > 0 && i < 23)
					{
						chrs[i] = new JRadioButtonMenuItem(String.valueOf(i));
					}
				if (i == 23)
					{
						chrs[i] = new JRadioButtonMenuItem("X");
					}
				if (i == 24)
					{
						chrs[i] = new JRadioButtonMenuItem("Y");
					}
				ChrButtonGroup.add(chrs[i]);
			}

		// Indices 25 to 46 get the label (i-24)+"_random", for example 30 gives "6_random"; 47 and
		// 48 are the X and Y random entries.
		for (int i = 25; i < 49; i++)
			{
				if (i < 47)
					{
						chrs[i] = new JRadioButtonMenuItem(String.valueOf(i - 24) + "_random");
					}
				if (i == 47)
					{
						chrs[i] = new JRadioButtonMenuItem("X_random");
					}
				if (i == 48)
					{
						chrs[i] = new JRadioButtonMenuItem("Y_random");
					}

				ChrButtonGroup.add(chrs[i]);
			}

		chrs[0].setSelected(true); // Initialize to empty

		JMenu Menu_Chr1 = new JMenu("Chromosome");

		// The loop starts at 1 so the hidden blank item stays out of the menu.
		for (int i = 1; i < 25; i++)
			{
				Menu_Chr1.add(chrs[i]);
			}

		JMenu Menu_Chr5 = new JMenu("random");
		for (int i = 25; i < 49; i++)
			{
				Menu_Chr5.add(chrs[i]);
			}

		Menu_Chr1.add(Menu_Chr5);
		menubar.add(Menu_Chr1);

		// Assembly

		AssemblyButtonGroup = new ButtonGroup();

		// Same scheme as the chromosomes: index 0 is a hidden blank that stands for "no assembly"
		// and is never added to the menu.
		for (int i = 0; i < 5; i++)
			{
				if (i == 0)
					{
						assemblies[i] = new JRadioButtonMenuItem(" ");
					}
				if (i == 1)
					{
						assemblies[i] = new JRadioButtonMenuItem("hg13/Nov2002");
					}
				if (i == 2)
					{
						assemblies[i] = new JRadioButtonMenuItem("hg15/April2003");
					}
				if (i == 3)
					{
						assemblies[i] = new JRadioButtonMenuItem("hg16/July2003");
					}
				if (i == 4)
					{
						assemblies[i] = new JRadioButtonMenuItem("hg17/May2004");
					}
				AssemblyButtonGroup.add(assemblies[i]);
			}

		assemblies[0].setSelected(true); // Initialize to empty

		JMenu Menu_assembly = new JMenu("Genome assembly");

		for (int i = 1; i < 5; i++)
			{
				Menu_assembly.add(assemblies[i]);
			}
		menubar.add(Menu_assembly);

		// RefSeq/Known

		JMenu Show_genes = new JMenu("Genes");

		Show_genes.add(RefSeqCheck);
		Show_genes.add(KnownCheck);
		menubar.add(Show_genes);

		// Limit view:

		JMenu Limit_menu = new JMenu("Display range");

		LimitRangeButtonGroup = new ButtonGroup();
		EntireRangeMButton = new JRadioButtonMenuItem("entire range");
		// Routed to actionPerformed, which swaps the matching sub-panel into LimitRangePanel.
		EntireRangeMButton.addActionListener(this);
		LimitRangeButtonGroup.add(EntireRangeMButton);
		Limit_menu.add(EntireRangeMButton);

		// A programmatic setSelected fires no ActionEvent, so the constructor itself places the
		// entire-range sub-panel in LimitRangePanel further down.
		EntireRangeMButton.setSelected(true); // Initialize

		BaseRangeMButton = new JRadioButtonMenuItem("base range");
		BaseRangeMButton.addActionListener(this);
		LimitRangeButtonGroup.add(BaseRangeMButton);
		Limit_menu.add(BaseRangeMButton);

		MarkerRangeMButton = new JRadioButtonMenuItem("marker range");
		MarkerRangeMButton.addActionListener(this);
		LimitRangeButtonGroup.add(MarkerRangeMButton);
		Limit_menu.add(MarkerRangeMButton);

		menubar.add(Limit_menu);

		// Gap compression

		JMenu CompMenu = new JMenu("Compress gaps");

		CompButtonGroup = new ButtonGroup();
		gbs[0] = new JRadioButtonMenuItem(">50kb");
		// Each item acts only on SELECTED. When selection moves, the group also sends DESELECTED
		// to the previous item, and ignoring it keeps the old value from overwriting the new one.
		gbs[0].addItemListener(new ItemListener()
					       {
						       public void itemStateChanged(ItemEvent e)
						       {
							       if (e.getStateChange() == ItemEvent.SELECTED)
								       {
									       gap_size = 50000;
								       }
						       }
					       });

		CompMenu.add(gbs[0]);
		gbs[1] = new JRadioButtonMenuItem(">100kb");
		gbs[1].addItemListener(new ItemListener()
					       {
						       public void itemStateChanged(ItemEvent e)
						       {
							       if (e.getStateChange() == ItemEvent.SELECTED)
								       {
									       gap_size = 100000;
								       }
						       }
					       });
		CompMenu.add(gbs[1]);

		gbs[2] = new JRadioButtonMenuItem(">500kb");
		gbs[2].addItemListener(new ItemListener()
					       {
						       public void itemStateChanged(ItemEvent e)
						       {
							       if (e.getStateChange() == ItemEvent.SELECTED)
								       {
									       gap_size = 500000;
								       }
						       }
					       });
		CompMenu.add(gbs[2]);

		gbs[3] = new JRadioButtonMenuItem(">1Mb");
		gbs[3].addItemListener(new ItemListener()
					       {
						       public void itemStateChanged(ItemEvent e)
						       {
							       if (e.getStateChange() == ItemEvent.SELECTED)
								       {
									       gap_size = 1000000;
								       }
						       }
					       });
		CompMenu.add(gbs[3]);

		CompButtonGroup.add(gbs[0]);
		CompButtonGroup.add(gbs[1]);
		CompButtonGroup.add(gbs[2]);
		CompButtonGroup.add(gbs[3]);

		gbs[2].setSelected(true);
		// setSelected above already fires the listener with this value. The direct assignment
		// keeps the field right in cases where the item is already selected, because then no event
		// fires.
		gap_size = 500000;

		menubar.add(CompMenu);

		// LD menu. Values are set here

		LDMenu = new JMenu("LD display");

		LDButtonGroup = new ButtonGroup();

		// "all pairs" and "nearby pairs" have no listeners; RunLV reads LDNearbyButton and uses
		// ldcutoff only when it is selected.
		LDAllButton = new JRadioButtonMenuItem("all pairs");
		LDButtonGroup.add(LDAllButton);
		LDMenu.add(LDAllButton);

		LDAllButton.setSelected(true);

		LDNearbyButton = new JRadioButtonMenuItem("nearby pairs");
		LDButtonGroup.add(LDNearbyButton);
		LDMenu.add(LDNearbyButton);

		LDDistanceButtonGroup = new ButtonGroup();

		JMenu LDNearby = new JMenu("marker spacing");

		// Each spacing item stores its distance in bases in ldcutoff; for example "d<=25kb" stores
		// 25000.
		dbs[0] = new JRadioButtonMenuItem("d<=10kb");
		dbs[0].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 10000;
										   }
								   }
							   });
		LDNearby.add(dbs[0]);
		dbs[1] = new JRadioButtonMenuItem("d<=25kb");
		dbs[1].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 25000;
										   }
								   }
							   });
		LDNearby.add(dbs[1]);
		dbs[2] = new JRadioButtonMenuItem("d<=50kb");
		dbs[2].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 50000;
										   }
								   }
							   });
		LDNearby.add(dbs[2]);
		dbs[3] = new JRadioButtonMenuItem("d<=100kb");
		dbs[3].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 100000;
										   }
								   }
							   });
		LDNearby.add(dbs[3]);
		dbs[4] = new JRadioButtonMenuItem("d<=500kb");
		dbs[4].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 500000;
										   }
								   }
							   });
		LDNearby.add(dbs[4]);
		dbs[5] = new JRadioButtonMenuItem("d<=1Mb");
		dbs[5].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   ldcutoff = 1000000;
										   }
								   }
							   });

		LDNearby.add(dbs[5]);

		LDDistanceButtonGroup.add(dbs[0]);
		LDDistanceButtonGroup.add(dbs[1]);
		LDDistanceButtonGroup.add(dbs[2]);
		LDDistanceButtonGroup.add(dbs[3]);
		LDDistanceButtonGroup.add(dbs[4]);
		LDDistanceButtonGroup.add(dbs[5]);

		dbs[2].setSelected(true); // 50kb default
		// Same pairing as for the gap items: the listener sets 50000, and the assignment covers
		// the case where no event fires.
		ldcutoff = 50000;

		LDMenu.add(LDNearby);

		// Starts disabled; checkldmenu enables it once some dataset has its "LD matrix" box
		// checked.
		LDMenu.setEnabled(false);
		menubar.add(LDMenu);

		// Haplotype Freq menu:

		HapFreqMenu = new JMenu("Haplotype threshold");

		HapFreqButtonGroup = new ButtonGroup();

		// "none" stores -1.0; the other items store 0.01, 0.02 and 0.05.
		hbs[0] = new JRadioButtonMenuItem("none");
		hbs[0].addItemListener(new ItemListener()
								   {
									   public void itemStateChanged(ItemEvent e)
									   {
										   if (e.getStateChange() == ItemEvent.SELECTED)
											   {
												   freq_cutoff = -1.0;
											   }
									   }
								   });
		HapFreqMenu.add(hbs[0]);

		hbs[1] = new JRadioButtonMenuItem("1%");
		hbs[1].addItemListener(new ItemListener()
								   {
									   public void itemStateChanged(ItemEvent e)
									   {
										   if (e.getStateChange() == ItemEvent.SELECTED)
											   {
												   freq_cutoff = 0.01;
											   }
									   }
								   });
		HapFreqMenu.add(hbs[1]);

		hbs[2] = new JRadioButtonMenuItem("2%");
		hbs[2].addItemListener(new ItemListener()
								   {
									   public void itemStateChanged(ItemEvent e)
									   {
										   if (e.getStateChange() == ItemEvent.SELECTED)
											   {
												   freq_cutoff = 0.02;
											   }
									   }
								   });
		HapFreqMenu.add(hbs[2]);

		hbs[3] = new JRadioButtonMenuItem("5%");
		hbs[3].addItemListener(new ItemListener()
								   {
									   public void itemStateChanged(ItemEvent e)
									   {
										   if (e.getStateChange() == ItemEvent.SELECTED)
											   {
												   freq_cutoff = 0.05;
											   }
									   }
								   });
		HapFreqMenu.add(hbs[3]);

		HapFreqButtonGroup.add(hbs[0]);
		HapFreqButtonGroup.add(hbs[1]);
		HapFreqButtonGroup.add(hbs[2]);
		HapFreqButtonGroup.add(hbs[3]);

		hbs[2].setSelected(true); // 2% default
		freq_cutoff = 0.02;

		// Starts disabled; checkhapmenu enables it while any dataset shows haplotype blocks or
		// block or sub-block associations.
		HapFreqMenu.setEnabled(false);
		menubar.add(HapFreqMenu);

		// Pvalue menu:

		PvalueMenu = new JMenu("Pvalues");

		PvalueButtonGroup = new ButtonGroup();
		PvalueRedButtonGroup = new ButtonGroup();
		PvalueYellowButtonGroup = new ButtonGroup();
		PvalueOrangeButtonGroup = new ButtonGroup();
		// The asymptotic/permuted pair has no listeners; RunLV turns the PermutedButton state into
		// permuted_pvals.
		AsymptoticButton = new JRadioButtonMenuItem("asymptotic");
		PermutedButton = new JRadioButtonMenuItem("permuted");
		PvalueButtonGroup.add(AsymptoticButton);
		PvalueButtonGroup.add(PermutedButton);

		PermutedButton.setSelected(true);
		PvalueMenu.add(PermutedButton);

		PvalueMenu.add(AsymptoticButton);

		JMenu YellowMenu = new JMenu("yellow highlighting");

		// The yellow, orange and red lists each store their p-value in their own field when
		// selected, for example "p<=0.1" stores 0.1.
		ybs[0] = new JRadioButtonMenuItem("p<=0.25");
		ybs[0].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.25;
										   }
								   }
							   });
		YellowMenu.add(ybs[0]);
		ybs[1] = new JRadioButtonMenuItem("p<=0.1");
		ybs[1].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.1;
										   }
								   }
							   });
		YellowMenu.add(ybs[1]);
		ybs[2] = new JRadioButtonMenuItem("p<=0.05");
		ybs[2].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.05;
										   }
								   }
							   });
		YellowMenu.add(ybs[2]);
		ybs[3] = new JRadioButtonMenuItem("p<=0.01");
		ybs[3].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.01;
										   }
								   }
							   });
		YellowMenu.add(ybs[3]);
		ybs[4] = new JRadioButtonMenuItem("p<=0.001");
		ybs[4].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.001;
										   }
								   }
							   });
		YellowMenu.add(ybs[4]);
		ybs[5] = new JRadioButtonMenuItem("p<=0.0001");
		ybs[5].addItemListener(new ItemListener()
							   {
								   public void itemStateChanged(ItemEvent e)
								   {
									   if (e.getStateChange() == ItemEvent.SELECTED)
										   {
											   yellowpcutoff = 0.0001;
										   }
								   }
							   });
		YellowMenu.add(ybs[5]);

		PvalueYellowButtonGroup.add(ybs[0]);
		PvalueYellowButtonGroup.add(ybs[1]);
		PvalueYellowButtonGroup.add(ybs[2]);
		PvalueYellowButtonGroup.add(ybs[3]);
		PvalueYellowButtonGroup.add(ybs[4]);
		PvalueYellowButtonGroup.add(ybs[5]);

		ybs[2].setSelected(true); // 0.05 default
		yellowpcutoff = 0.05;

		PvalueMenu.add(YellowMenu);

		JMenu OrangeMenu = new JMenu("orange highlighting");

		obs[0] = new JRadioButtonMenuItem("p<=0.25");
		obs[0].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.25;
					}
			}
		});
		OrangeMenu.add(obs[0]);

		obs[1] = new JRadioButtonMenuItem("p<=0.1");
		obs[1].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.1;
					}
			}
		});
		OrangeMenu.add(obs[1]);

		obs[2] = new JRadioButtonMenuItem("p<=0.05");
		obs[2].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.05;
					}
			}
		});
		OrangeMenu.add(obs[2]);

		obs[3] = new JRadioButtonMenuItem("p<=0.01");
		obs[3].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.01;
					}
			}
		});
		OrangeMenu.add(obs[3]);

		obs[4] = new JRadioButtonMenuItem("p<=0.001");
		obs[4].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.001;
					}
			}
		});
		OrangeMenu.add(obs[4]);

		obs[5] = new JRadioButtonMenuItem("p<=0.0001");
		obs[5].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						orangepcutoff = 0.0001;
					}
			}
		});
		OrangeMenu.add(obs[5]);

		PvalueOrangeButtonGroup.add(obs[0]);
		PvalueOrangeButtonGroup.add(obs[1]);
		PvalueOrangeButtonGroup.add(obs[2]);
		PvalueOrangeButtonGroup.add(obs[3]);
		PvalueOrangeButtonGroup.add(obs[4]);
		PvalueOrangeButtonGroup.add(obs[5]);

		// The orange default of 0.01 lies between yellow 0.05 and red 0.001, so the defaults pass
		// RunLV's ordering check.
		obs[3].setSelected(true); // 0.01 default
		orangepcutoff = 0.01;

		PvalueMenu.add(OrangeMenu);

		JMenu RedMenu = new JMenu("red highlighting");

		rbs[0] = new JRadioButtonMenuItem("p<=0.25");
		rbs[0].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.25;
					}
			}
		});
		RedMenu.add(rbs[0]);

		rbs[1] = new JRadioButtonMenuItem("p<=0.1");
		rbs[1].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.1;
					}
			}
		});
		RedMenu.add(rbs[1]);

		rbs[2] = new JRadioButtonMenuItem("p<=0.05");
		rbs[2].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.05;
					}
			}
		});
		RedMenu.add(rbs[2]);

		rbs[3] = new JRadioButtonMenuItem("p<=0.01");
		rbs[3].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.01;
					}
			}
		});
		RedMenu.add(rbs[3]);

		rbs[4] = new JRadioButtonMenuItem("p<=0.001");
		rbs[4].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.001;
					}
			}
		});
		RedMenu.add(rbs[4]);

		rbs[5] = new JRadioButtonMenuItem("p<=0.0001");
		rbs[5].addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					{
						redpcutoff = 0.0001;
					}
			}
		});
		RedMenu.add(rbs[5]);

		PvalueRedButtonGroup.add(rbs[0]);
		PvalueRedButtonGroup.add(rbs[1]);
		PvalueRedButtonGroup.add(rbs[2]);
		PvalueRedButtonGroup.add(rbs[3]);
		PvalueRedButtonGroup.add(rbs[4]);
		PvalueRedButtonGroup.add(rbs[5]);

		// Red defaults to the fifth entry, 0.001, the smallest of the three defaults.
		rbs[4].setSelected(true); // 0.001 default
		redpcutoff = 0.001;

		PvalueMenu.add(RedMenu);

		// Starts disabled; checkpvalmenu enables it while any dataset shows association results.
		// RunLV's colour-order check also runs only while it is enabled.
		PvalueMenu.setEnabled(false);
		menubar.add(PvalueMenu);

		// Help menu:

		JMenu Help_menu = new JMenu("Help");
		Help_menu.addActionListener(this);

		JMenuItem about = new JMenuItem("About");
		// The texts "About" and "LocusView help" are the action commands that actionPerformed
		// compares against.
		about.addActionListener(this);
		Help_menu.add(about);

		JMenuItem lbhelp = new JMenuItem("LocusView help");
		lbhelp.addActionListener(this);
		Help_menu.add(lbhelp);

		// Top menu:

		menubar.add(Help_menu);
		setJMenuBar(menubar);

		// Main frame:

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Panels:

		panels = new ColorPanel[5];

		// Each ColorPanel pairs a dark and a light shade. The dark one is drawn as the swatch in
		// the combo box, and RunLV passes both on for each dataset. Every dataset's colour combo
		// is built over this shared array and starts on index 0.
		panels[0] = new ColorPanel(new Color(0.32f,0.32f,1.0f),new Color(0.815f,0.855f,0.925f));
		panels[1] = new ColorPanel(new Color(0.305f,0.7525f,0.1475f),new Color(0.855f,0.92f,0.73f));
		panels[2] = new ColorPanel(new Color(0.7825f,0.1575f,0.335f),new Color(0.985f,0.83f,0.92f));
		panels[3] = new ColorPanel(new Color(0.6f,0.4f,0.0f),new Color(1.0f,0.8f,0.6f));
		panels[4] = new ColorPanel(new Color(0.6f,0.0f,1.0f),new Color(0.89f,0.835f,1.0f));

		// Marker track file and linkage data:


		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		ShowMarkerTrackCheckBox = new JCheckBox();
		// DESELECTED wraps the file label in parentheses and SELECTED strips them, so the label
		// always shows whether the chosen file will be used.
		ShowMarkerTrackCheckBox.addItemListener(
							new ItemListener()
								{
									public void itemStateChanged(ItemEvent e)
									{
										if (e.getStateChange() == ItemEvent.DESELECTED)
											{
												ParenthMarkerTrackFile(true);
											}
										else
											{
												ParenthMarkerTrackFile(false);
											}
									}
								});
		ShowMarkerTrackCheckBox.setAlignmentX(RIGHT_ALIGNMENT);

		ShowMarkerTrackLabel = new JLabel("Show marker track");

		ShowMarkerTrackLabel.setAlignmentX(RIGHT_ALIGNMENT);

		// Starts in parentheses because the checkbox starts unchecked.
		MarkerTrackFileLabel = new JLabel("(Marker Track File:  n/s)");
		MarkerTrackFileLabel.setAlignmentX(LEFT_ALIGNMENT);

		MarkerTrackButton = new JButton("...");
		MarkerTrackButton.setAlignmentX(RIGHT_ALIGNMENT);
		MarkerTrackButton.addActionListener(
							new ActionListener()
								{
									public void actionPerformed(ActionEvent e)
									{
										addSNPTrackFile();
									}
								});

		// Row 0 holds the caption, the checkbox and the "..." button; row 1 holds the file label,
		// spanning all three columns.
		JPanel ShowMarkerTrackPanel = new JPanel();

			ShowMarkerTrackPanel.setLayout(gb);

			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.weightx=0;
			gbc.weighty=1.0;
			gbc.ipadx=0;
			gbc.ipady=0;
			gbc.insets=new Insets(0,0,0,0);
			gbc.anchor=GridBagConstraints.CENTER;

			// Overrides the CENTER anchor set just above, so the caption sits at the west side of
			// its cell.
			gbc.anchor=GridBagConstraints.WEST;
			gb.setConstraints(ShowMarkerTrackLabel,gbc);
			ShowMarkerTrackPanel.add(ShowMarkerTrackLabel);

			gbc.gridx=1;
			gbc.weightx=0;
			gbc.weighty=0.0;

			gb.setConstraints(ShowMarkerTrackCheckBox,gbc);
			ShowMarkerTrackPanel.add(ShowMarkerTrackCheckBox);

			gbc.gridx=2;
			gbc.weightx=1.0;

			gb.setConstraints(MarkerTrackButton,gbc);
			ShowMarkerTrackPanel.add(MarkerTrackButton);

			gbc.gridx=0;
			gbc.gridy=1;
			gbc.gridwidth=3;
			gb.setConstraints(MarkerTrackFileLabel,gbc);
			ShowMarkerTrackPanel.add(MarkerTrackFileLabel);

		ShowMultipointCheckBox = new JCheckBox();
		ShowMultipointCheckBox.addItemListener(
							new ItemListener()
								{
									public void itemStateChanged(ItemEvent e)
									{
										if (e.getStateChange() == ItemEvent.DESELECTED)
											{
												ParenthMultipointFile(true);
											}
										else
											{
												ParenthMultipointFile(false);
											}
									}
								});
		ShowMultipointCheckBox.setAlignmentX(RIGHT_ALIGNMENT);

		ShowMultipointLabel = new JLabel("Show multipoint linkage analysis results");
		ShowMultipointLabel.setAlignmentX(RIGHT_ALIGNMENT);

		MultipointFileLabel = new JLabel("(Multipoint File:  n/s)");
		MultipointFileLabel.setAlignmentX(RIGHT_ALIGNMENT);

		MultipointButton = new JButton("...");
		MultipointButton.setAlignmentX(RIGHT_ALIGNMENT);
		MultipointButton.addActionListener(
							new ActionListener()
								{
									public void actionPerformed(ActionEvent e)
									{
										addMultipointFile();
									}
								});

		JPanel ShowMultipointPanel = new JPanel();

			// Reuses the same GridBagLayout and constraints object as the marker track panel.
			// Every field that matters is set again before each component's constraints are
			// recorded.
			ShowMultipointPanel.setLayout(gb);

			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.gridx=0;
			gbc.gridy=2;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gbc.ipadx=0;
			gbc.ipady=0;
			gbc.insets=new Insets(0,0,0,0);
			gbc.anchor=GridBagConstraints.CENTER;

			gbc.anchor=GridBagConstraints.EAST;
			gb.setConstraints(ShowMultipointLabel,gbc);
			ShowMultipointPanel.add(ShowMultipointLabel);

			gbc.gridx=1;
			gbc.weightx=0;
			gbc.weighty=0;

			gb.setConstraints(ShowMultipointCheckBox,gbc);
			ShowMultipointPanel.add(ShowMultipointCheckBox);

			gbc.gridx=2;

			gb.setConstraints(MultipointButton,gbc);
			ShowMultipointPanel.add(MultipointButton);

			gbc.gridx=0;
			gbc.gridy=3;
			gbc.gridwidth=3;

			gb.setConstraints(MultipointFileLabel,gbc);
			ShowMultipointPanel.add(MultipointFileLabel);

		ShowMultipointPanel.setAlignmentX(RIGHT_ALIGNMENT);

		// LimitRangePanel: limit display to entire range, to a set of bases or
		// to a set of markers:

		LimitLabel = new JLabel("Limit display:");
		LimitLabel.setAlignmentX(RIGHT_ALIGNMENT);

		BaseRangeFromLabel = new JLabel("from base");
		BaseRangeFromLabel.setAlignmentX(LEFT_ALIGNMENT);

		BaseRangeToLabel = new JLabel("to base");
		BaseRangeToLabel.setAlignmentX(LEFT_ALIGNMENT);

		// Starts empty; both base fields must hold numbers before a base-range run passes
		// validation.
		BaseRangeLowBaseField = new NumberField(false, 6, "");
		BaseRangeLowBaseField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		BaseRangeHighBaseField = new NumberField(false, 6, "");
		BaseRangeHighBaseField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		BaseRangePanel = new JPanel(new FlowLayout());
		BaseRangePanel.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		BaseRangePanel.add(BaseRangeFromLabel);
		BaseRangePanel.add(BaseRangeLowBaseField);
		BaseRangePanel.add(BaseRangeToLabel);
		BaseRangePanel.add(BaseRangeHighBaseField);

		MarkerRangeFromLabel = new JLabel("from marker");
		MarkerRangeFromLabel.setAlignmentX(LEFT_ALIGNMENT);

		MarkerRangeToLabel = new JLabel("to marker");
		MarkerRangeToLabel.setAlignmentX(LEFT_ALIGNMENT);

		MarkerRangeLowMarkerField = new JTextField(6);
		MarkerRangeLowMarkerField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		MarkerRangeHighMarkerField = new JTextField(6);
		MarkerRangeHighMarkerField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		MarkerRangeWithLabel = new JLabel("with");
		MarkerRangeWithLabel.setAlignmentX(LEFT_ALIGNMENT);

		MarkerRangeExtraLabel = new JLabel("extra bases");
		MarkerRangeExtraLabel.setAlignmentX(LEFT_ALIGNMENT);

		// Extra bases added around a marker range. It starts at 0, and RunLV parses it with
		// Integer.parseInt after trimming.
		MarkerRangeNumberField = new NumberField(false, 6, "0");
		MarkerRangeNumberField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		MarkerRangePanel = new JPanel(new FlowLayout());
		MarkerRangePanel.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		MarkerRangePanel.add(MarkerRangeFromLabel);
		MarkerRangePanel.add(MarkerRangeLowMarkerField);
		MarkerRangePanel.add(MarkerRangeToLabel);
		MarkerRangePanel.add(MarkerRangeHighMarkerField);
		MarkerRangePanel.add(MarkerRangeWithLabel);
		MarkerRangePanel.add(MarkerRangeNumberField);
		MarkerRangePanel.add(MarkerRangeExtraLabel);

		EntireRangeRangeLabel = new JLabel("Show entire range with");
		EntireRangeRangeLabel.setAlignmentX(LEFT_ALIGNMENT);

		EntireRangeBasesLabel = new JLabel("extra bases");
		EntireRangeBasesLabel.setAlignmentX(LEFT_ALIGNMENT);

		// Extra bases for the entire-range mode, starting at 15000; initializeValues restores that
		// value.
		EntireRangeNumberField = new NumberField(false, 6, "15000");
		EntireRangeNumberField.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		EntireRangePanel = new JPanel(new FlowLayout());
		EntireRangePanel.setAlignmentX(LEFT_ALIGNMENT); // LEFT ALIGN!

		EntireRangePanel.add(EntireRangeRangeLabel);
		EntireRangePanel.add(EntireRangeNumberField);
		EntireRangePanel.add(EntireRangeBasesLabel);

		// The first contents mirror what actionPerformed builds for "entire range": LimitLabel at
		// column 0 and EntireRangePanel at column 2 with weight 1.
		LimitRangePanel = new JPanel();
		LimitRangePanel.setAlignmentX(CENTER_ALIGNMENT);
		LimitRangePanel.setAlignmentY(TOP_ALIGNMENT);
		gb = new GridBagLayout();
		gbc = new GridBagConstraints();
		LimitRangePanel.setLayout(gb);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.insets=new Insets(0,0,0,0);
		gbc.anchor=GridBagConstraints.WEST;
		gb.setConstraints(LimitLabel,gbc);
		LimitRangePanel.add(LimitLabel);
		gbc.gridx=2;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gb.setConstraints(EntireRangePanel,gbc);
		LimitRangePanel.add(EntireRangePanel);

		// Datasets Pane

		EmptyDatasetsPane = new JPanel(new BorderLayout());

		// Grey placeholder label that fills the empty datasets area; initializeValues and remove
		// repaint it after swapping it back in.
		jl = new JLabel("d a t a s e t s",JLabel.CENTER);
		jl.setBackground(java.awt.Color.gray);
		jl.setOpaque(true);
		jl.setAlignmentX(CENTER_ALIGNMENT);
		jl.setAlignmentY(CENTER_ALIGNMENT);

		EmptyDatasetsPane.add(jl,BorderLayout.CENTER);
		// The placeholder and the tab pane share one fixed 650x325 size, so swapping one for the
		// other does not change DPanel's preferred size.
		EmptyDatasetsPane.setPreferredSize(new Dimension(650,325));
		EmptyDatasetsPane.setMaximumSize(new Dimension(650,325));
		EmptyDatasetsPane.setMinimumSize(new Dimension(650,325));

		EmptyDatasetsPane.setAlignmentX(CENTER_ALIGNMENT);
		EmptyDatasetsPane.setAlignmentY(CENTER_ALIGNMENT);

		DatasetsPane = new JTabbedPane();
		DatasetsPane.setPreferredSize(new Dimension(650,325));
		DatasetsPane.setMaximumSize(new Dimension(650,325));
		DatasetsPane.setMinimumSize(new Dimension(650,325));
		DatasetsPane.setAlignmentX(CENTER_ALIGNMENT);

		// Uses the default FlowLayout and holds exactly one child at a time, either the
		// placeholder or the tab pane.
		DPanel = new JPanel();
		DPanel.setAlignmentX(CENTER_ALIGNMENT);
		DPanel.add(EmptyDatasetsPane);

		// Text area:

		TextArea = new JTextArea(6, 40);
		// The log is read-only and wraps at word boundaries; every method appends to it and then
		// moves the caret to the end.
		TextArea.setLineWrap(true);
		TextArea.setTabSize(8);
		TextArea.setWrapStyleWord(true);
		TextArea.setEditable(false);

		ScrollPane = new JScrollPane(TextArea);
		ScrollPane.setAlignmentX(LEFT_ALIGNMENT);

		LVOutputLabel = new JLabel();
		LVOutputLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		LVOutputLabel.setText("LocusView log:");
		LVOutputLabel.setAlignmentX(LEFT_ALIGNMENT);

		JPanel LVOutputPanel = new JPanel();
		LVOutputPanel.setLayout(new BoxLayout(LVOutputPanel, BoxLayout.Y_AXIS));
		LVOutputPanel.add(LVOutputLabel);
		LVOutputPanel.add(ScrollPane);
		LVOutputPanel.setAlignmentY(BOTTOM_ALIGNMENT);

		// Main panel:

		JPanel mainPanel = new JPanel();
		// Main grid rows: 0 for the range row, 3 for the datasets area, 4 for the two file panels
		// side by side, 5 for the log. The unused rows 1 and 2 take no space.
		gb = new GridBagLayout();
		gbc = new GridBagConstraints();
		mainPanel.setLayout(gb);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight=1;
		gbc.gridx=0;
		gbc.weighty=0.0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.insets=new Insets(0, 0, 0, 0);

		gbc.gridwidth=2;
		gbc.weightx=1.0;
		gbc.gridy=0;
		gbc.anchor=GridBagConstraints.NORTH;
		gb.setConstraints(LimitRangePanel,gbc);
		mainPanel.add(LimitRangePanel);

		gbc.gridy=3;
		gbc.gridx=0;
		gbc.gridwidth=2;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.anchor=GridBagConstraints.CENTER;
		gb.setConstraints(DPanel,gbc);
		mainPanel.add(DPanel);

		gbc.gridy=4;
		gbc.gridx=0;
		gbc.gridwidth=1;
		gbc.weightx=0.0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.WEST;
		gb.setConstraints(ShowMarkerTrackPanel,gbc);
		mainPanel.add(ShowMarkerTrackPanel);

		gbc.gridy=4;
		gbc.gridx=1;
		gbc.gridwidth=1;
		gbc.weightx=0.0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.EAST;
		gb.setConstraints(ShowMultipointPanel,gbc);
		mainPanel.add(ShowMultipointPanel);

		gbc.gridy=5;
		gbc.gridx=0;
		gbc.gridwidth=2;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.anchor=GridBagConstraints.SOUTH;

		gb.setConstraints(LVOutputPanel,gbc);
		mainPanel.add(LVOutputPanel);

		// pack sizes the frame to the preferred sizes; setResizable(false) then fixes that size,
		// so later changes in content do not resize the window by themselves.
		this.setContentPane(mainPanel);
		this.pack();
		this.setResizable(false);

		// Center the packed frame on the screen
		Dimension dbuf = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on the screen. For example, a 1280x1024 screen and a 700x600 frame give a
		// top-left corner at (290, 212).
		Dimension sze = this.getSize();
		int leftEdge = (dbuf.width - sze.width) / 2;
		int topEdge = (dbuf.height - sze.height) / 2;

		// A frame larger than the screen would get a negative offset, so it is clamped to the
		// screen origin.
		if (leftEdge < 0) {
			leftEdge = 0;
		}

		if (topEdge < 0) {
			topEdge = 0;
		}

		this.setLocation(leftEdge, topEdge);
		this.setVisible(true);
	}

	/**
	 * Enables the LD menu when any tab's "LD matrix" box is checked. It runs from that box's
	 * listener, after a tab is removed, and after a reset. Every tab component must be a dataset,
	 * or the cast throws.
	 */
	public void checkldmenu()
	{
		int ndatasets = DatasetsPane.getTabCount();

		boolean hbldmatrix = false; // Assume no boxes checked:

		// Stops at the first checked box; with zero tabs the loop does nothing and the menu ends
		// disabled.
		for (int i = 0; i < ndatasets; i++)
			{
				dataset d = (dataset) DatasetsPane.getComponentAt(i);

				if (d.showldmatrix.isSelected()) {
					hbldmatrix = true;
					break;
				}
			}

		// Enable LD menu if getting data for at least one dataset:

		if (hbldmatrix)
			{
				LDMenu.setEnabled(true);
			}
		else
			{
				LDMenu.setEnabled(false);
			}
	}

	/**
	 * Enables the Pvalues menu when any tab shows haplotype block, sub-block, single-marker or all
	 * single-marker associations. The first checked box found ends the scan.
	 */
	public void checkpvalmenu()
	{
		int ndatasets = DatasetsPane.getTabCount();

		boolean hbpvalues = false; // Assume no boxes checked:

		for (int i = 0; i < ndatasets; i++)
			{
				dataset d = (dataset) DatasetsPane.getComponentAt(i);

				if (d.showhbassociations.isSelected())
					{
						hbpvalues = true;
						break;
					}
				if (d.showhsbassociations.isSelected())
					{
						hbpvalues = true;
						break;
					}
				if (d.showsmassociations.isSelected())
					{
						hbpvalues = true;
						break;
					}
				if (d.showallsmassociations.isSelected())
					{
						hbpvalues = true;
						break;
					}
			}

		if (hbpvalues)
			{
				PvalueMenu.setEnabled(true);
			}
		else
			{
				PvalueMenu.setEnabled(false);
			}
	}

	/**
	 * Enables the haplotype threshold menu when any tab shows haplotype blocks or block or
	 * sub-block associations. These are the settings that use freq_cutoff.
	 */
	public void checkhapmenu()
	{
		int ndatasets = DatasetsPane.getTabCount();

		boolean hbdata = false; // Assume no boxes checked:

		for (int i = 0; i < ndatasets; i++)
			{
				dataset d = (dataset) DatasetsPane.getComponentAt(i);

				if (d.showhbassociations.isSelected())
					{
						hbdata = true;
						break;
					}
				if (d.showhaplotypeblocks.isSelected())
					{
						hbdata = true;
						break;
					}
				if (d.showhsbassociations.isSelected())
					{
						hbdata = true;
						break;
					}
			}

		if (hbdata)
			{
				HapFreqMenu.setEnabled(true);
			}
		else
			{
				HapFreqMenu.setEnabled(false);
			}
	}

	/**
	 * Returns true only for a path that exists and can be read. Any exception thrown by the
	 * checks, including the NullPointerException from a null name, gives false.
	 */
	public boolean testfile(String filename)
	{
		try
			{
				File f = new File(filename);
				if (f.exists() && f.canRead()) {
					return true;
				}
			}
		catch (Exception e)
			{
			}

		return false;
	}

	public void RunLV()
	{
		// Guards against a second run while the worker thread from the last one is still busy.
		if (lv_running)
			{
				JOptionPane.showMessageDialog(this, "LocusView is currently running.  Please wait for it to finish.", "",
				JOptionPane.WARNING_MESSAGE);
				return;
			}

		String newline = "\n";

		// All current values are set up here in the L2 object

		Vector error_messages = new Vector();

		// Every setting is copied into this object. If any message is collected, the method
		// returns before it is used any further.
		L2 input = new L2(true);

		input.show_refseq = RefSeqCheck.isSelected();
		input.show_ensembl = false;
		input.show_known = KnownCheck.isSelected();

		// Chromosome:

		String chr = " ";

		// Scans all 49 items, including the hidden blank. The group keeps exactly one selected, so
		// chr ends up as that item's text.
		for (int i = 0; i < 49; i++)
			{
				if (chrs[i].isSelected())
					{
						chr = chrs[i].getText();
					}
			}

		// The single space is the hidden index-0 item, which means no chromosome was picked.
		if (chr.equals(" "))
			{
				error_messages.addElement("No chromosome selected.");
			}
		else
			{
				input.chr = chr;
			}

		// Genome assembly

		String genome_assembly = " ";

		for (int i = 0; i < 5; i++)
			{
				if (assemblies[i].isSelected())
					{
						genome_assembly = assemblies[i].getText();
					}
			}

		if (genome_assembly.equals(" "))
			{
				error_messages.addElement("No assembly selected.");
			}
		else
			{
				// "hg13" is the fallback, and the prefix tests below overwrite it; for example, an
				// item text starting with "hg16" yields "hg16".
				input.genome_identifier = "hg13";

				if (genome_assembly.startsWith("hg15")) {
					input.genome_identifier = "hg15";
				}

				if (genome_assembly.startsWith("hg16")) {
					input.genome_identifier = "hg16";
				}

				if (genome_assembly.startsWith("hg17")) {
					input.genome_identifier = "hg17";
				}
			}

		// Marker track file and linkage data:

		input.bed_file = "";

		// With the box checked but no file chosen, bed_file stays empty and no error is raised; a
		// path that was chosen must exist and be readable.
		if (ShowMarkerTrackCheckBox.isSelected())
			{
				input.bed_file = MarkerTrackFile; // Show in marker track if found

				if (!MarkerTrackFile.equals("") && !testfile(MarkerTrackFile)) {
					error_messages.addElement("Unable to find/read Marker Track File: " + MarkerTrackFile);
				}
			}

		input.genome_scan_results_file = "";

		if (ShowMultipointCheckBox.isSelected())
			{
				input.genome_scan_results_file = MultipointFile; // Show in linkage analysis if found

				if (!MultipointFile.equals("") && !testfile(MultipointFile)) {
					error_messages.addElement("Unable to find/read Multipoint File: " + MultipointFile);
				}
			}

		// Starts at 0; entire-range and marker-range modes overwrite it with their parsed field.
		input.extra_bases = 0; // extra bases to add at left and right of display

		// Limit Range:

		String entire_range_bases = EntireRangeNumberField.getText();

		// The three range items share one button group, so exactly one of the blocks below sets
		// its flag.
		if (EntireRangeMButton.isSelected())
			{
				input.entire_range = true;
				try
					{
						// Non-numeric or empty text such as "12a" or "" throws
						// NumberFormatException and adds the message below.
						input.extra_bases = Integer.parseInt(entire_range_bases);
					}
				catch (Exception q)
					{
						error_messages.addElement("Extra bases to add at the end must be a number >= 0.");
					}
			}

		input.set_low_base_to_this = -1; // -1 ==> a non-set value
		input.set_high_base_to_this = -1; // -1 ==> a non-set value

		if (BaseRangeMButton.isSelected())
			{
				input.base_range = true;
				try
					{

						// Empty text is turned into an exception so that it shares the single
						// error message used for a parse failure.
						String text = BaseRangeLowBaseField.getText();

						int b = -1;
						if (text.equals("")) {
							throw new Exception();
						} else {
							b = Integer.parseInt(text);
							input.set_low_base_to_this = b;
						}

						text = BaseRangeHighBaseField.getText();

						b = -1;
						if (text.equals("")) {
							throw new Exception();
						} else {
							b = Integer.parseInt(text);
							input.set_high_base_to_this = b;
						}

						// The low base must be strictly below the high base: 1000 to 1000 and 5000
						// to 2000 both fail.
						if (input.set_low_base_to_this >= input.set_high_base_to_this) {
							throw new Exception();
						}
					}
				catch (Exception qe)
					{
						error_messages.addElement("To view a base range, a low and high base position must be provided in the correct order.");
					}
			}

		input.low_marker_name = "";
		input.high_marker_name = "";

		if (MarkerRangeMButton.isSelected())
			{
				input.marker_range = true;
				String markername = "";

				try
					{
						// A missing low name, a missing high name or an unparsable extra-bases
						// value all end in the same single message.
						markername = MarkerRangeLowMarkerField.getText().trim();
						if (markername.equals("")) {
							throw new Exception();
						} else {
							input.low_marker_name = markername;
						}

						markername = MarkerRangeHighMarkerField.getText().trim();
						if (markername.equals("")) {
							throw new Exception();
						} else {
							input.high_marker_name = markername;
						}

						String bases = MarkerRangeNumberField.getText().trim();

						// Overwrites extra_bases. An empty value after trimming makes parseInt
						// throw, so the check fails.
						input.extra_bases = Integer.parseInt(bases);
					}
				catch (Exception qe)
					{
						error_messages.addElement("To view a marker range, a low and high marker name must be provided with a number of extra bases >=0.");
					}
			}

		// p-values:

		input.permuted_pvals = false;
		if (PermutedButton.isSelected()) {
			input.permuted_pvals = true;
		}

		input.ypvalue = yellowpcutoff;
		input.opvalue = orangepcutoff;
		input.rpvalue = redpcutoff;

		// Ordering is checked only while the Pvalues menu is enabled. The defaults 0.05, 0.01 and
		// 0.001 pass; equal cutoffs fail, for example yellow 0.01 with orange 0.01.
		if (PvalueMenu.isEnabled())
			{
				if (input.ypvalue <= input.opvalue) {
					error_messages.addElement("Yellow signficance p-value must be higher than the orange significance p-value.");
				}

				if (input.ypvalue <= input.rpvalue) {
					error_messages.addElement("Yellow signficance p-value must be higher than the red significance p-value.");
				}

				if (input.opvalue <= input.rpvalue) {
					error_messages.addElement("Orange signficance p-value must be higher than the red significance p-value.");
				}
			}

		// -1 stands for all pairs; only "nearby pairs" sends the chosen distance.
		input.DPRIME_MARKER_DIST_THRESHOLD = -1;
		if (LDNearbyButton.isSelected()) {
			input.DPRIME_MARKER_DIST_THRESHOLD = ldcutoff;
		}

		input.gap_size = gap_size;

		input.BLOCK_HAPLO_DISPLAY_FREQ_THRESHOLD = freq_cutoff;
		// Fixed at 0.7; no menu changes this value.
		input.BLOCK_CXN_DPRIME_THRESHOLD = 0.7;

		// Check for files and problems.  Each tab holds a different data set:
		// All required information:  d.name, d.marker_file.
		// Files that exist (if they are used):  d.pairwise_file, d.haplotype_file,
		// d.association_file, d.qc_file, d.whapvector.get(i)

		int ndatasets = DatasetsPane.getTabCount();

		// Zero tabs is an error of its own; the loop below then does nothing.
		if (ndatasets < 1) {
			error_messages.addElement("There must be at least one dataset.");
		}

		for (int i = 0; i < ndatasets; i++)
			{
				dataset d = (dataset) DatasetsPane.getComponentAt(i);

				// Only the marker file is required. Every other file is checked only when a path
				// was chosen, that is, when it is not the empty string.
				if (d.marker_file.equals(""))
					{
						error_messages.addElement("Must provide a marker file for dataset: " + d.name + ".");
					}
				else if (!testfile(d.marker_file))
					{
						error_messages.addElement("Unable to find/read marker file: " + d.marker_file +
							" for dataset: " + d.name + ".");
					}

				if (!d.pairwise_file.equals("") &&
				    !testfile(d.pairwise_file)) {
					error_messages.addElement("Unable to find/read pairwise file: " +
					d.pairwise_file + " for dataset: " + d.name + ".");
				}

				if (!d.haplotype_file.equals("") &&
				    !testfile(d.haplotype_file)) {
					error_messages.addElement("Unable to find/read haplotype file: " +
					d.haplotype_file + " for dataset: " + d.name + ".");
				}

				if (!d.association_file.equals("") &&
				    !testfile(d.association_file)) {
					error_messages.addElement("Unable to find/read association file: " +
					d.association_file + " for dataset: " + d.name + ".");
				}

				if (!d.qc_file.equals("") && !testfile(d.qc_file)) {
					error_messages.addElement("Unable to find/read QC file: " + d.qc_file +
					" for dataset: " + d.name + ".");
				}

				ColorPanel cp = (ColorPanel)d.color_cbox.getSelectedItem();

				// Whap paths are added only after a successful choice, so each one is tested
				// without a prior empty check.
				for (int j = 0; j < d.whapvector.size(); j++)
					{
						String whapfile = (String)d.whapvector.elementAt(j);

						if (!testfile(whapfile)) {
							error_messages.addElement("Unable to find/read whap file: " +
							whapfile + " for dataset: " + d.name + ".");
						}
					}

				// Runs for every dataset even when messages were collected, since the error return
				// comes after the loop. The arguments must stay in the order AddDataSet declares,
				// with the "all single-marker" flag last.
				input.AddDataSet(d.name,
						 d.showldmatrix.isSelected(),
						 d.showqcinfo.isSelected(),
						 d.showhaplotypeblocks.isSelected(),
						 d.showhbassociations.isSelected(),
						 d.showhsbassociations.isSelected(),
						 d.showsmassociations.isSelected(),
						 d.showwhapresults.isSelected(),
						 d.haplotype_file,
						 d.pairwise_file,
						 d.marker_file,
						 d.association_file,
						 d.qc_file,
						 cp.dark,
						 cp.light,
						 d.whapvector,
						 d.whapnames,
						 d.showallsmassociations.isSelected());
			}

		// Show error messages if any, return.

		if (error_messages.size() > 0)
			{
				// All collected problems appear in one dialog, one per line, so the user sees
				// every issue at once rather than one per run attempt.
				JPanel qq = new JPanel();

				JLabel ql = new JLabel("Please resolve the following problems before running LocusView:");

				JTextArea errorTextArea = new JTextArea(12, 40);
				errorTextArea.setLineWrap(true);
				errorTextArea.setTabSize(8);
				errorTextArea.setWrapStyleWord(true);
				errorTextArea.setEditable(false);
				for (int i = 0; i < error_messages.size(); i++) {
					errorTextArea.append((String)error_messages.elementAt(i) + newline);
				}
				// Puts the caret at the start so the scroll pane opens at the first message.
				errorTextArea.select(0, 0);

				JScrollPane sp = new JScrollPane(errorTextArea);
				qq.add(ql);
				qq.add(sp);

				JOptionPane.showMessageDialog(this, qq, "", JOptionPane.WARNING_MESSAGE);
				// Returns before lv_running is set, so a failed validation never blocks the next
				// attempt.
				return;
			}

		// No problems detected:

		TextArea.append("Running....");
		// Moving the caret to the end makes the scroll pane follow the newest log text.
		TextArea.select(TextArea.getText().length(),TextArea.getText().length());

		// Set before the thread starts, so a second click that arrives while finish runs is
		// refused.
		lv_running = true;

		// Gives input a reference to this frame before finish is called.
		input.pf = this;

		(new Thread()
			{
				// finish runs off the event thread so menus stay usable meanwhile; PostLV follows
				// only after finish returns.
				public void run()
				{
					input.finish();
					PostLV();
				}
			}).start();
	}

	/**
	 * Called on the worker thread after finish returns. It completes the "Running...." log line
	 * and clears the busy flag so RunLV accepts the next run.
	 */
	public void PostLV()
	{
		TextArea.append("done.\n");
		TextArea.select(TextArea.getText().length(),TextArea.getText().length());
		lv_running = false;
	}

	/**
	 * Cancel ends without adding anything. The entered text becomes both the tab title
	 * and the dataset name, accepted as typed, including empty text or a name already in use.
	 */
	public void AddDataset()
	{
		InputDialog id = new InputDialog("Enter name for new dataset:",this);
		id.show();
		// Only CANCEL_OPTION aborts here.
		if (id.getValue() == JOptionPane.CANCEL_OPTION) {
			return;
		}
		dataset ds = new dataset(id.ip.InputField.getText(),this);
		// The first dataset replaces the placeholder with the tab pane; later datasets only add
		// tabs.
		if (DatasetsPane.getTabCount() == 0)
			{
				DPanel.removeAll();
				DPanel.add(DatasetsPane);
				DPanel.revalidate();
			}
		DatasetsPane.addTab(id.ip.InputField.getText(),ds);
		// Brings the new tab forward so its file buttons are ready to use.
		DatasetsPane.setSelectedComponent(ds);
		TextArea.append("Added dataset: " + id.ip.InputField.getText() + "\n");
		TextArea.select(TextArea.getText().length(),TextArea.getText().length());
	}

	public static void main(String[] args)
	{
		try
			{
				// Asks for the cross-platform look and feel. A failure is ignored, and the default
				// one stays.
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
		catch(Exception ex)
			{
			}

		// The constructor packs and shows the window itself, so nothing more is needed here.
		new lb();
	}

	private void initializeValues()
	{
		// Only an explicit No aborts. Closing the dialog returns a different value, and the reset
		// goes ahead.
		if (JOptionPane.showConfirmDialog(this, "Really reset all values?", "", JOptionPane.YES_NO_OPTION) ==
		    JOptionPane.NO_OPTION) {
			return;
		}

		// Reselects the hidden blank items so that no chromosome and no assembly is chosen.
		chrs[0].setSelected(true);
		EntireRangeMButton.setSelected(true);
		EntireRangeNumberField.setText("15000");
		BaseRangeLowBaseField.setText("");
		BaseRangeHighBaseField.setText("");
		MarkerRangeLowMarkerField.setText("");
		MarkerRangeHighMarkerField.setText("");
		MarkerRangeNumberField.setText("0");
		assemblies[0].setSelected(true);

		// Paths are cleared before the checkboxes. Unchecking fires the listener, which wraps the
		// labels, and the labels are then set to their parenthesised "n/s" text anyway.
		MarkerTrackFile = "";
		MultipointFile = "";

		ShowMarkerTrackCheckBox.setSelected(false);
		MarkerTrackFileLabel.setText("(Marker Track File:  n/s)");
		MarkerTrackFileLabel.revalidate();

		ShowMultipointCheckBox.setSelected(false);
		MultipointFileLabel.setText("(Multipoint File:  n/s)");
		MultipointFileLabel.revalidate();

		PermutedButton.setSelected(true);
		RefSeqCheck.setSelected(false);
		KnownCheck.setSelected(false);

		// Drops every dataset tab together with all its file choices and checkboxes.
		DatasetsPane.removeAll();

		DPanel.removeAll();
		DPanel.add(EmptyDatasetsPane);
		DPanel.revalidate();
		jl.repaint();

		LDAllButton.setSelected(true);

		// Each default is both assigned and reselected, because setSelected on an item that is
		// already selected fires no listener.
		ldcutoff = 50000;
		dbs[2].setSelected(true);

		ybs[2].setSelected(true);
		obs[3].setSelected(true);
		rbs[4].setSelected(true);

		yellowpcutoff = 0.05;
		orangepcutoff = 0.01;
		redpcutoff = 0.001;

		gap_size = 500000;
		gbs[2].setSelected(true);

		freq_cutoff = 0.02;
		hbs[2].setSelected(true);

		TextArea.setText("");

		// Runs after the tabs are cleared, so all three menus end disabled.
		checkldmenu();
		checkpvalmenu();
		checkhapmenu();
	}

	public void addSNPTrackFile()
	{
		String file = "";

		file = openDialogBox("Select Marker Track File", true, WorkingDirectory, "");

		// openDialogBox returns "" when reading the selection fails and "cancel" when the dialog
		// is dismissed; both leave the current file unchanged.
		if (file.equals("") || file.equals("cancel")) {
			return;
		}

		MarkerTrackFile = file;
		String displayname = MarkerTrackFile;

		// Long paths keep only their last 20 characters after "...". For example, a 30-character
		// path shows as 23 characters.
		if (displayname.length() > 20) {
			displayname = "..." + displayname.substring(displayname.length() - 20);
		}

		MarkerTrackFileLabel.setText("Marker Track File:  " + displayname);
		// The label was just set without parentheses; this call wraps it again if the checkbox is
		// off.
		ParenthMarkerTrackFile(!ShowMarkerTrackCheckBox.isSelected());
		MarkerTrackFileLabel.revalidate();
		TextArea.append("Added Marker Track File: " + file + "\n");
		TextArea.select(TextArea.getText().length(), TextArea.getText().length());
	}

	/**
	 * true wraps the label in parentheses; false drops its first and last characters, for example
	 * "(Marker Track File:  n/s)" becomes "Marker Track File:  n/s". The startsWith test keeps
	 * repeated calls from wrapping twice or stripping twice.
	 */
	public void ParenthMarkerTrackFile(boolean value)
	{
		if (value &&
		    !MarkerTrackFileLabel.getText().startsWith("(")) {
			MarkerTrackFileLabel.setText("(" + MarkerTrackFileLabel.getText() + ")");
			MarkerTrackFileLabel.revalidate();
		}

		if (!value &&
		    MarkerTrackFileLabel.getText().startsWith("(")) {
			MarkerTrackFileLabel.setText(MarkerTrackFileLabel.getText().substring(1,
											      MarkerTrackFileLabel.getText().length() - 1));
			MarkerTrackFileLabel.revalidate();
		}
	}

	/**
	 * Same flow as addSNPTrackFile, storing the path in MultipointFile and updating
	 * MultipointFileLabel.
	 */
	public void addMultipointFile()
	{
		String file = "";

		file = openDialogBox("Select Linkage Analysis File", true,WorkingDirectory,"");

		if (file.equals("") || file.equals("cancel")) {
			return;
		}

		MultipointFile = file;
		String displayname = MultipointFile;

		if (displayname.length() > 20) {
			displayname = "..." + displayname.substring(displayname.length() - 20);
		}

		MultipointFileLabel.setText("Multipoint File:  " + displayname);
		ParenthMultipointFile(!ShowMultipointCheckBox.isSelected());
		MultipointFileLabel.revalidate();
		TextArea.append("Added Multipoint File: " + file + "\n");
		TextArea.select(TextArea.getText().length(), TextArea.getText().length());
	}

	/**
	 * Same wrap and strip rule as ParenthMarkerTrackFile, applied to the multipoint label.
	 */
	public void ParenthMultipointFile(boolean value)
	{
		if (value && !MultipointFileLabel.getText().startsWith("(")) {
			MultipointFileLabel.setText("(" + MultipointFileLabel.getText() + ")");
			MultipointFileLabel.revalidate();
		}

		if (!value && MultipointFileLabel.getText().startsWith("(")) {
			MultipointFileLabel.setText(MultipointFileLabel.getText().substring(1,
											    MultipointFileLabel.getText().length() - 1));
			MultipointFileLabel.revalidate();
		}
	}

	/**
	 * Returns the chosen absolute path, "cancel" when the dialog is dismissed, or "" when reading
	 * the selection throws. An empty filetype means no filter, and every caller shown passes an
	 * empty one.
	 */
	public String openDialogBox(String title, boolean opendialog, String workingdirectory, String filetype) {
		JFileChooser fc = new JFileChooser();
		if (!filetype.equals(""))
			{
				ExampleFilter filter = new ExampleFilter();
				filter.addExtension(filetype);
				fc.setFileFilter(filter);
			}

		// Starts in the folder taken from WorkingDirectory; a path naming a file makes the chooser
		// open in that file's folder.
		fc.setCurrentDirectory(new File(workingdirectory));
		fc.setBackground(SystemColor.control);
		fc.setEnabled(true);
		fc.setDialogTitle(title);

		Point parentLocation = this.getLocationOnScreen();

		Point newLocation =
			new Point(parentLocation.x + (this.getSize().width - fc.getSize().width) / 2,
				  parentLocation.y + (this.getSize().height - fc.getSize().height) / 2);

		if (newLocation.x < 0) {
			newLocation.x = 0;
		}
		if (newLocation.y < 0) {
			newLocation.y = 0;
		}

		fc.setLocation(newLocation.x, newLocation.y);

		String filename = "";
		boolean failed = false;

		// false opens a save dialog instead; every caller shown passes true.
		if (opendialog)
			{
				if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
					{
						try
							{
								filename = fc.getSelectedFile().getAbsolutePath();
							}
						catch (Exception e)
							{
								failed = true;
								filename = "";
							}
					}
				else
					{
						filename = "cancel";
						WorkingDirectory = workingdirectory;
					}
			}
		else
			{
				if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
					{
						try
							{
								filename = fc.getSelectedFile().getAbsolutePath();
							}
						catch (Exception e)
							{
								failed = true;
								filename = "";
							}
					}
				else
					{
						filename = "cancel";
						WorkingDirectory = workingdirectory;
					}
			}

		// Only a real selection updates WorkingDirectory, so the next chooser opens where this one
		// ended.
		if (!filename.equals("cancel") && !failed) {
			WorkingDirectory = filename;
		}

		return filename;
	}

	/**
	 * An ImageIcon so the colour combo can draw each entry as a swatch. It also carries the dark
	 * and light shades that RunLV reads from the selected entry.
	 */
	static class ColorPanel extends ImageIcon
	{
		Color dark, light;

		ColorPanel(Color d, Color l)
		{
			dark = d;
			light = l;

			// A 20x10 image filled entirely with the dark shade; the light shade is only stored.
			BufferedImage bi = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);

			Graphics g = bi.getGraphics();
			g.setColor(d);
			g.fillRect(0, 0, 20, 10);
			setImage(bi);
		}
	}

	/**
	 * One tab per dataset. It holds the file paths chosen through its "..." buttons and the
	 * display checkboxes, each disabled until the file it needs is chosen, and calls back into the
	 * owning frame to update the menus.
	 */
	public static class dataset extends JPanel
	{
		lb parent; // The lb object wrapping the dataset
		/**
		 * Each path is "" until chosen; RunLV treats "" as not provided, and only marker_file is
		 * required.
		 */
		String marker_file;
		String pairwise_file;
		String name;
		String haplotype_file;
		String association_file;
		String qc_file;
		JLabel marker_label, color_label, pairwise_label, haplotype_label,
			association_label, qc_label, display_label, file_label, whap_label;
		JButton marker_button, pairwise_button, haplotype_button, association_button,
			qc_button, remove_button, whap_button;

		JCheckBox
			showldmatrix,
			showqcinfo,
			showhaplotypeblocks,
			showhbassociations,
			showhsbassociations,
			showsmassociations,
			showallsmassociations,
			showwhapresults;

		JComboBox color_cbox, whapcb;

		/**
		 * Parallel lists: element i of whapnames is the name typed for the file at element i of
		 * whapvector, and both go to AddDataSet.
		 */
		Vector whapvector;
		Vector whapnames;
		JPanel whapp;

		public void addmarkerfile()
		{
			String file = "";
			// A new choice replaces any earlier marker file; the returned values "" and "cancel"
			// leave it unchanged.
			file = parent.openDialogBox("Select marker file",true,parent.WorkingDirectory,"");
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			marker_file = file;
			String displayname = marker_file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			marker_label.setText("Marker  " + displayname);
			marker_label.revalidate();
			parent.TextArea.append("Dataset: " + name + "\n" + "Added marker file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
		}

		public void addwhapfile()
		{
			String whapname = "";
			InputDialog id = new InputDialog("Enter name for whap result:",parent);
			id.show();
			if (id.getValue() == JOptionPane.CANCEL_OPTION) {
				return;
			}
			whapname = id.ip.InputField.getText();
			String file = "";
			file = parent.openDialogBox("Select whap file",true,parent.WorkingDirectory,"");
			// A cancelled file choice discards the name already typed, and nothing is added to
			// either list.
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			String displayname = file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			// "none" is the constructor's placeholder. It is removed before the first real entry,
			// so combo item i then matches element i of whapvector.
			if (((String)whapcb.getItemAt(0)).equals("none")) {
				whapcb.removeAllItems();
			}
			whapcb.addItem(displayname);
			whapcb.revalidate();
			whapvector.addElement(file);
			whapnames.addElement(whapname);
			parent.TextArea.append("Dataset: " + name + "\n" + "Added whap file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
			// The whap checkbox becomes usable once at least one whap file exists.
			showwhapresults.setEnabled(true);
		}

		public void addpairwisefile()
		{
			String file = "";
			file = parent.openDialogBox("Select pairwise file",true,parent.WorkingDirectory,"");
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			pairwise_file = file;
			String displayname = pairwise_file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			pairwise_label.setText("Pairwise marker LD:  " + displayname);
			pairwise_label.revalidate();
			parent.TextArea.append("Dataset: " + name + "\n" + "Added pairwise marker LD file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
			// Enabling does not check the box; the LD menu stays disabled until the user checks
			// it.
			showldmatrix.setEnabled(true);
		}

		public void addhaplotypefile()
		{
			String file = "";
			file = parent.openDialogBox("Select haplotype block file",true,parent.WorkingDirectory,"");
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			haplotype_file = file;
			String displayname = haplotype_file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			haplotype_label.setText("Haplotype block:  " + displayname);
			haplotype_label.revalidate();
			parent.TextArea.append("Dataset: " + name + "\n" + "Added haplotype block file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
			showhaplotypeblocks.setEnabled(true);
		}

		public void addassociationfile()
		{
			String file = "";
			file = parent.openDialogBox("Select association results file",true,parent.WorkingDirectory,"");
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			association_file = file;
			String displayname = association_file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			association_label.setText("Association test results:  " + displayname);
			association_label.revalidate();
			parent.TextArea.append("Dataset: " + name + "\n" + "Added association test results file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
			// One association file feeds four display options, so all four boxes are enabled
			// together.
			showhbassociations.setEnabled(true);
			showhsbassociations.setEnabled(true);
			showsmassociations.setEnabled(true);
			showallsmassociations.setEnabled(true);
		}

		public void addqcfile()
		{
			String file = "";
			file = parent.openDialogBox("Select marker QC file",true,parent.WorkingDirectory,"");
			if (file.equals("") || file.equals("cancel")) {
				return;
			}
			qc_file = file;
			String displayname = qc_file;
			if (displayname.length() > 20) {
				displayname = "..." + displayname.substring(displayname.length() - 20);
			}
			qc_label.setText("Marker QC:  " + displayname);
			qc_label.revalidate();
			parent.TextArea.append("Dataset: " + name + "\n" + "Added marker QC file: " + file + "\n");
			parent.TextArea.select(parent.TextArea.getText().length(),parent.TextArea.getText().length());
			showqcinfo.setEnabled(true);
		}

		public void remove()
		{
			// The tab is removed first so that the three menu checks below no longer count this
			// dataset's boxes.
			parent.DatasetsPane.remove(this);
			parent.checkldmenu();
			parent.checkpvalmenu();
			parent.checkhapmenu();
			// With the last tab gone, the placeholder takes the tab pane's place in DPanel.
			if (parent.DatasetsPane.getTabCount() == 0)
				{
					parent.DPanel.removeAll();
					parent.DPanel.add(parent.EmptyDatasetsPane);
					parent.jl.revalidate();
					parent.jl.repaint();
				}
			parent.TextArea.append("Removed dataset: " + name + "\n");
		}

		/**
		 * Listener target for the single-marker box; it only rechecks the Pvalues menu.
		 */
		public void checkpm() {
			parent.checkpvalmenu();
		}

		// Selecting "all single-marker associations" also selects single-marker associations
		public void checkpm(boolean dummy) {
			// Clearing the "all" box leaves the single-marker box as it is.
			if (showallsmassociations.isSelected()) {
				showsmassociations.setSelected(true);
			}
			parent.checkpvalmenu();
		}

		public void checklm() {
			parent.checkldmenu();
		}

		public void checkhm() {
			parent.checkhapmenu();
		}

		public dataset(String name, lb parent) {

			// All paths start as "" so that RunLV's empty-string tests treat them as not chosen.
			marker_file = "";
			pairwise_file = "";
			this.name = "";
			haplotype_file = "";
			association_file = "";
			qc_file = "";

			whapvector = new Vector();
			whapnames = new Vector();

			this.parent = parent;

			this.name = name;

			showldmatrix = new JCheckBox("LD matrix");
			// Stays disabled until addpairwisefile runs; its listener keeps the LD menu in step
			// with it.
			showldmatrix.setEnabled(false);
			showldmatrix.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checklm();
				}
			});

			// Has no listener: it affects no menu, and RunLV only reads its state.
			showqcinfo = new JCheckBox("QC info");
			showqcinfo.setEnabled(false);
			showhaplotypeblocks = new JCheckBox("haplotype blocks");
			showhaplotypeblocks.setEnabled(false);
			showhaplotypeblocks.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkhm();
				}
			});

			showhbassociations = new JCheckBox("haplotype block associations");
			showhbassociations.setEnabled(false);
			// Both haplotype association boxes share a listener class built with this dataset.
			// Each of these boxes counts toward both checkpvalmenu and checkhapmenu.
			showhbassociations.addItemListener(new CheckPmHmItemListener(this));

			showhsbassociations = new JCheckBox("haplotype sub-block associations");
			showhsbassociations.setEnabled(false);
			showhsbassociations.addItemListener(new CheckPmHmItemListener(this));

			showsmassociations = new JCheckBox("single-marker associations");
			showsmassociations.setEnabled(false);
			showsmassociations.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkpm();
				}
			});
			showallsmassociations = new JCheckBox("show all single-marker associations");
			showallsmassociations.setEnabled(false);
			showallsmassociations.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkpm(true);
				}
			});
			showwhapresults = new JCheckBox("whap results");
			showwhapresults.setEnabled(false);

			display_label = new JLabel("Display:");
			file_label = new JLabel("Files:");

			remove_button = new JButton("Remove dataset");
			remove_button.setAlignmentX(RIGHT_ALIGNMENT);
			remove_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					remove();
				}
			});

			// Built over the frame's shared panels array; the selected entry supplies the dark and
			// light shades at run time.
			color_cbox = new JComboBox(parent.panels);
						   color_cbox.setAlignmentX(LEFT_ALIGNMENT);
			color_label = new JLabel("Dataset color");
					 color_label.setAlignmentX(LEFT_ALIGNMENT);
			marker_button = new JButton("...");
			marker_button.setMargin(new Insets(1, 1, 1, 1));
							 marker_button.setAlignmentX(LEFT_ALIGNMENT);
			marker_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addmarkerfile();
				}
			});

			marker_label = new JLabel("Marker Positions:  n/s");
			marker_label.setAlignmentX(LEFT_ALIGNMENT);
			pairwise_button = new JButton("...");
			pairwise_button.setMargin(new Insets(1, 1, 1, 1));
							 pairwise_button.setAlignmentX(LEFT_ALIGNMENT);
			pairwise_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addpairwisefile();
				}
			});

			pairwise_label = new JLabel("Pairwise marker LD:  n/s");
			pairwise_label.setAlignmentX(LEFT_ALIGNMENT);
			haplotype_button = new JButton("...");
			haplotype_button.setMargin(new Insets(1, 1, 1, 1));
							   haplotype_button.setAlignmentX(LEFT_ALIGNMENT);
			haplotype_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addhaplotypefile();
				}
			});

			haplotype_label = new JLabel("Haplotype block:  n/s");
			haplotype_label.setAlignmentX(LEFT_ALIGNMENT);
			association_button = new JButton("...");
			association_button.setMargin(new Insets(1, 1, 1, 1));
							     association_button.setAlignmentX(LEFT_ALIGNMENT);
			association_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addassociationfile();
				}
			});

			association_label = new JLabel("Association test results:  n/s");
			association_label.setAlignmentX(LEFT_ALIGNMENT);
			qc_button = new JButton("...");
			qc_button.setMargin(new Insets(1, 1, 1, 1));
				    qc_button.setAlignmentX(LEFT_ALIGNMENT);
			qc_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addqcfile();
				}
			});

			qc_label = new JLabel("Marker QC:  n/s");
			qc_label.setAlignmentX(LEFT_ALIGNMENT);

			whap_button = new JButton("...");
				      whap_button.setMargin(new Insets(1,1,1,1));
				      whap_button.setAlignmentX(LEFT_ALIGNMENT);
			whap_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addwhapfile();
				}
			});

			// A one-item list holding the "none" placeholder, which addwhapfile replaces on the
			// first added file.
			Vector vv = new Vector();
			vv.addElement("none");
			whapcb = new JComboBox(vv);
				 whapcb.setAlignmentX(LEFT_ALIGNMENT);
			whap_label = new JLabel("Whap file(s):  ");
			whap_label.setAlignmentX(LEFT_ALIGNMENT);

			whapp = new JPanel();
			whapp.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
			whapp.add(whap_label);
			whapp.add(whapcb);

			// bPanel holds the file rows: buttons in column 0 and labels in column 1. The rows run
			// colour, "Files:", marker, QC, pairwise, haplotype, association and whap.
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel bPanel = new JPanel();
			bPanel.setLayout(gb);

			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gbc.ipadx=0;
			gbc.ipady=0;
			gbc.insets=new Insets(0, 0, 0, 0);
			gbc.anchor=GridBagConstraints.WEST;
			gb.setConstraints(color_cbox,gbc);
			bPanel.add(color_cbox);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(color_label,gbc);
			bPanel.add(color_label);
			gbc.gridy=1;
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(file_label,gbc);
			bPanel.add(file_label);
			gbc.gridy=2;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(marker_button,gbc);
			bPanel.add(marker_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(marker_label,gbc);
			bPanel.add(marker_label);
			gbc.gridy=3;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(qc_button,gbc);
			bPanel.add(qc_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(qc_label,gbc);
			bPanel.add(qc_label);
			gbc.gridy=4;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(pairwise_button,gbc);
			bPanel.add(pairwise_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(pairwise_label,gbc);
			bPanel.add(pairwise_label);
			gbc.gridy=5;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(haplotype_button,gbc);
			bPanel.add(haplotype_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(haplotype_label,gbc);
			bPanel.add(haplotype_label);
			gbc.gridy=6;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(association_button,gbc);
			bPanel.add(association_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(association_label,gbc);
			bPanel.add(association_label);
			gbc.gridy=7;
			gbc.gridx=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gb.setConstraints(whap_button,gbc);
			bPanel.add(whap_button);
			gbc.gridx=1;
			gbc.weightx=1.0;
			gbc.weighty=1.0;
			gb.setConstraints(whapp,gbc);
			bPanel.add(whapp);

			// dPanel reuses the same GridBagLayout and stacks the checkboxes in one column. QC
			// info sits at row 1 above the LD matrix at row 2, although it is added later.
			JPanel dPanel = new JPanel();
			dPanel.setLayout(gb);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.weightx=0.0;
			gbc.weighty=0.0;
			gbc.ipadx=0;
			gbc.ipady=0;
			gbc.insets=new Insets(0, 0, 0, 0);
			gbc.anchor=GridBagConstraints.WEST;
			gb.setConstraints(display_label,gbc);
			dPanel.add(display_label);

			gbc.gridy=2;
			gb.setConstraints(showldmatrix,gbc);
			dPanel.add(showldmatrix);

			gbc.gridy=1;
			gb.setConstraints(showqcinfo,gbc);
			dPanel.add(showqcinfo);

			gbc.gridy=3;
			gb.setConstraints(showhaplotypeblocks,gbc);
			dPanel.add(showhaplotypeblocks);

			gbc.gridy=4;
			gb.setConstraints(showhbassociations,gbc);
			dPanel.add(showhbassociations);

			gbc.gridy=5;
			gb.setConstraints(showhsbassociations,gbc);
			dPanel.add(showhsbassociations);

			gbc.gridy=6;
			gb.setConstraints(showsmassociations,gbc);
			dPanel.add(showsmassociations);

			gbc.gridy=7;
			gb.setConstraints(showallsmassociations,gbc);
			dPanel.add(showallsmassociations);

			gbc.gridy=8;
			gb.setConstraints(showwhapresults,gbc);
			dPanel.add(showwhapresults);

			// This panel uses the same layout: bPanel on the left, dPanel on the right, and the
			// remove button beneath dPanel at row 1.
			this.setLayout(gb);

			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth=1;
			gbc.gridheight=1;
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.weightx=1.0;
			gbc.weighty=0.0;
			gbc.ipadx=0;
			gbc.ipady=0;
			gbc.insets=new Insets(0, 0, 0, 0);

			gbc.anchor=GridBagConstraints.WEST;
			gb.setConstraints(bPanel,gbc);
			this.add(bPanel);
			gbc.anchor=GridBagConstraints.EAST;
			gbc.gridx=1;
			gbc.weightx=0;
			gbc.weighty=0;
			gb.setConstraints(dPanel,gbc);
			this.add(dPanel);
			gbc.gridy=1;
			gbc.weighty=0;
			gb.setConstraints(remove_button,gbc);
			this.add(remove_button);
			// Runs before AddDataset adds this panel to the tab pane.
			parent.pack();

		}
	}


}
