/*
 * Builds a modal dialog owned by a frame, showing the owner's title in a padded, centered label
 * above an OK button. The dialog listens to its own button, so any action event it receives
 * disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal Help > About dialog. It shows the owner's title; OK closes it.
 */
public class locusbuilder_AboutBox extends JDialog implements ActionListener
{
	JButton ok = new JButton("OK");

	public locusbuilder_AboutBox(Frame owner)
	{
		super(owner, "About", true);
		JLabel title = new JLabel(owner.getTitle(), JLabel.CENTER);
		title.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
		getContentPane().add(title, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		ok.addActionListener(this);
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setResizable(false);
		// pack sizes the dialog to fit the bordered label and the button row; the dialog cannot be
		// resized afterwards.
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
