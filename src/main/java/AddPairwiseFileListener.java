/*
 * Forwards every action event to the dataset's addpairwisefile call and ignores the event's
 * details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPairwiseFileListener implements ActionListener
{

	private final lb.dataset dataset;

	AddPairwiseFileListener(lb.dataset dataset)
	{
		this.dataset = dataset;
	}

	public void actionPerformed(ActionEvent ae)
	{
		dataset.addpairwisefile();
	}
}
