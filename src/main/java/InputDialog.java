/*
 * Modal OK/Cancel dialog that asks for a text value, built from a JOptionPane around a labelled
 * text field. A listener on the pane's value closes it on Cancel, or on OK with text. On OK with
 * an empty field, it clears the value, shows an error and refocuses the field. After setVisible
 * returns, callers read getValue and the field's text.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements PropertyChangeListener
{
     JOptionPane      jop ;
     InputPanel            ip ;
 
     public InputDialog(String title, Frame owner)
     {
          // Modal, so setVisible(true) blocks until the listener hides the dialog.
          super(owner, true) ;
		
         ip = new InputPanel(title) ;
         ip.InputField.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) 
            {
             // Enter sets the OK option and is handled like pressing OK.
             jop.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
             }  
            }) ;
		
         jop= new JOptionPane(ip,
                                                  JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION) ;
         jop.addPropertyChangeListener(this) ;
		
         getContentPane().add(jop, BorderLayout.CENTER) ;
	 // The window close button is ignored, so only the pane's buttons or Enter end the dialog.
	 setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
          setLocationRelativeTo(owner) ;
          pack() ;
          setResizable(false);
     }

     public int getValue()
     {
          // Valid only after a button or Enter has set an Integer value; the uninitialized value
          // is not an Integer.
          return((Integer)jop.getValue()).intValue() ;
     }
 
     public void propertyChange(PropertyChangeEvent pce)
     {
          if(pce.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))
          {
               Object value = jop.getValue() ;
				
               if(value == JOptionPane.UNINITIALIZED_VALUE)
               {
                    // Clearing the value below fires this listener again; this return ignores that
                    // event.
                    return ;
               }
			
              // Cancel closes without checking the text.
              if (((Integer) value).intValue() == JOptionPane.CANCEL_OPTION) setVisible(false); else if (ip.InputField.getText().equals("")) {
              // The pane fires only when its value changes, so without this reset a second OK
              // press would not reach the listener.
              jop.setValue(JOptionPane.UNINITIALIZED_VALUE);
              JOptionPane.showMessageDialog(this,"The dataset name must not be empty.","",JOptionPane.ERROR_MESSAGE) ;
              ip.InputField.requestFocus();
              }
              else setVisible(false);
             }
     }
 
     public static class InputPanel extends JPanel
     {	
         JTextField InputField ;
 
         public InputPanel(String title)
          {
              JLabel label ;
               
              label= new JLabel(title) ;
		  
              InputField = new JTextField();
              InputField.setColumns(20);
              InputField.selectAll() ;
		  
              add(label) ;
              add(InputField) ; 
          }
     }
}
