/*
 * Runs a load-and-layout job off the event thread. It reads data through l2, and on success runs
 * the layout steps in a fixed order, closes the progress frame l2.pbf if there is one, and opens a
 * new L2Frame on l2. On failure it closes pbf and shows l2.ERROR in a warning dialog owned by l.
 * finishThread, which subclasses supply, runs last in both cases.
 */
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class LVThread extends Thread
{
	lb l;
	L2 l2;

	LVThread(lb l, L2 l2)
	{
		this.l = l;
		this.l2 = l2;
	}

	public abstract void finishThread();

	public void run()
	{
		// ReadData's boolean alone chooses the path. On failure the message comes from l2.ERROR.
		boolean canproceed = l2.ReadData();

		if (canproceed) {
			l2.DoSpacingIndependentLayout();
			l2.DoSpacingDependentLayout();
			l2.PreMakeObjects();
			l2.ShiftHorz();
			l2.DoScaling();

			if (l2.pbf != null) {
				l2.pbf.setVisible(false);
				l2.pbf.dispose();
			}
			new L2Frame(l2);
		} else {
			if (l2.pbf != null) {
				l2.pbf.setVisible(false);
				l2.pbf.dispose();
			}
			JPanel jp = new JPanel();
			JLabel jl = new JLabel("Please resolve the following errors before re-running LocusView:");
			JTextArea jta = new JTextArea(5,30);
			jta.setLineWrap(true);
			jta.setTabSize(8);
			jta.setWrapStyleWord(true);
			jta.setEditable(false);
			jta.append(l2.ERROR);
			// Placing an empty selection at offset 0 moves the caret to the start, so the scroll
			// pane shows the beginning of the error text.
			jta.select(0,0);
			JScrollPane jsp = new JScrollPane(jta);
			jp.add(jl);
			jp.add(jsp);
			JOptionPane.showMessageDialog(l, jp, "", JOptionPane.WARNING_MESSAGE);
		}
		finishThread();
	}
}
