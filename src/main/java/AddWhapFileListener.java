/*
 * Forwards every action event to the dataset's addwhapfile call and ignores the event's details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddWhapFileListener implements ActionListener
{
	
	private final lb.dataset dataset;

	AddWhapFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addwhapfile();
	}
}
