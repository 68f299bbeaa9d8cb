/*
 * Forwards every action event to the dataset's addqcfile call and ignores the event's details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddQcFileListener implements ActionListener
{
	
	private final lb.dataset dataset;

	AddQcFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addqcfile();
	}
}
