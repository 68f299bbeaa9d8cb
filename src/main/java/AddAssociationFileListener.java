/*
 * Forwards every action event to the dataset's addassociationfile call and ignores the event's
 * details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddAssociationFileListener implements ActionListener
{

	private final lb.dataset dataset;

	AddAssociationFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addassociationfile();
	}
}
