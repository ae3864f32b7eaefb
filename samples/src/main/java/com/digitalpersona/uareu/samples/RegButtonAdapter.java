package com.digitalpersona.uareu.samples;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the Register button to the frame, which decides between starting and
 * cancelling from the button's caption.
 */
class RegButtonAdapter implements ActionListener {
	MainFrame adaptee;

	/**
	   * Constructor
	   * @param adaptee of type MainFrame.
	   */
	RegButtonAdapter(MainFrame adaptee) {
		this.adaptee = adaptee;
	}

	/**
	   * actionPerformed
	   * @param event of type ActionEvent.
	   */
	public void actionPerformed(ActionEvent event) {
		adaptee.jRegButton_actionPerformed(event);
	}
}
