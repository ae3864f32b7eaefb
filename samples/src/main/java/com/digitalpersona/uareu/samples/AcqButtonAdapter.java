package com.digitalpersona.uareu.samples;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the Acquire button to the frame, which decides between starting and
 * cancelling from the button's caption.
 */
class AcqButtonAdapter implements ActionListener {
	MainFrame adaptee;
  
  /**
   * constructor
   * @param adaptee of type MainFrame.
   */
	AcqButtonAdapter(MainFrame adaptee) {
		this.adaptee = adaptee;
	}
	
	/**
	   * actionPerformed
	   * @param event of type ActionEvent.
	   */
	public void actionPerformed(ActionEvent event) {
		adaptee.jAcqButton_actionPerformed(event);
	}
}
