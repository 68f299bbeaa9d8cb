/*
 * Forwards every action event to the dataset's addhaplotypefile call and ignores the event's
 * details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddHaplotypeFileListener implements ActionListener
{

	private final lb.dataset dataset;

	AddHaplotypeFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addhaplotypefile();
	}
}
