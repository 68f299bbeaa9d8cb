/** Starts the main window and picks LV > Close; a test watches this process end. */
public class CloseMain
{
	public static void main(String[] args) throws Exception
	{
		lb f = Gui.start();
		Gui.clickLater(Gui.item(f.getJMenuBar(), "LV", "Close"));
		Thread.sleep(30000);
		System.exit(3);
	}
}
