package com.digitalpersona.uareu.samples;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the Matching button to the frame, which matches the acquired template against
 * the registered ones.
 */
class MatchButtonAdapter implements ActionListener {
	MainFrame adaptee;
  
  /**
   * constructor
   * @param adaptee of type MainFrame.
   */
  
	MatchButtonAdapter(MainFrame adaptee) {
		this.adaptee = adaptee;
	}
  
	/**
	   * actionPerformed
	   * @param event of type ActionEvent.
	   */
	public void actionPerformed(ActionEvent event) {
		adaptee.jMatchButton_actionPerformed(event);
	}
}
