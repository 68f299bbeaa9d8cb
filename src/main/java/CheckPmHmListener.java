import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * On any item change, checkpm runs first, then checkhm.
 */
class CheckPmHmListener implements ItemListener
{
	private final lb.dataset dataset;

	CheckPmHmListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checkpm();
		dataset.checkhm();
	}
}
