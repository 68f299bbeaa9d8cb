/*
 * Builds a help window that shows an RTF document loaded as a resource next to this class, with a
 * File menu whose Close item hides the window. If loading fails, it shows an error dialog and the
 * constructor returns before adding or packing any content.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

// Creates a new help frame
class HelpFrame extends JFrame implements ActionListener {
	JMenuBar jmb;
    JScrollPane sphtml ;
    JEditorPane edhtml;

	public HelpFrame (lb parent)
	 {
	  super("LocusView help");
	  jmb= new JMenuBar();
	  JMenu JMfile = new JMenu("File");
      JMfile.addActionListener(this);
      JMenuItem jm1=new JMenuItem("Close");
      jm1.addActionListener(this);
      JMfile.add(jm1);
      jmb.add(JMfile);
      setJMenuBar(jmb);
	  // Hiding keeps the instance, so it can be shown again without reloading.
	  setDefaultCloseOperation(HIDE_ON_CLOSE);

  	  edhtml=new JEditorPane();
      edhtml.setEditable(false);
      RTFEditorKit rtfk=new RTFEditorKit();
  	  edhtml.setEditorKit(rtfk);
      edhtml.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
	  // If the resource is missing, the stream is null and the reader constructor throws, which
	  // the catch handles.
	  try {InputStreamReader isr=  new InputStreamReader(getClass().getResourceAsStream("LocusView2.rtf"));
  	     BufferedReader r= new BufferedReader(isr);
         rtfk.read(r, edhtml.getDocument(), 0);
         r.close();
	  } catch (Exception e) {JOptionPane.showMessageDialog(parent,"LocusView help is unavailable.","",JOptionPane.ERROR_MESSAGE); return;}

      // Places the caret at the start so the view opens at the top.
      edhtml.select(0,0); // position at top
 	  sphtml  = new JScrollPane(edhtml );
      sphtml.setPreferredSize(new Dimension(800, 600));
	  getContentPane().add(sphtml ,BorderLayout.CENTER);
 	  pack();

	 }

	// Handle menu actions
	public void actionPerformed(ActionEvent e)
	{
	 // Matches the item text; the menu also has this listener, but its events do not carry this
	 // command.
	 if (e.getActionCommand().equals("Close")) setVisible(false);

	}




}
