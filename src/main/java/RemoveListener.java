/*
 * Calls the dataset's remove for every action event and ignores the event's details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveListener implements ActionListener
{
	private final lb.dataset dataset;

	RemoveListener(lb.dataset d)
	{
		dataset = d;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.remove();
	}
}
