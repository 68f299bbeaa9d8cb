/*
 * Forwards every action event to the dataset's addmarkerfile call and ignores the event's details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddMarkerFileListener implements ActionListener
{

	private final lb.dataset dataset;

	AddMarkerFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addmarkerfile();
	}
}
