package com.digitalpersona.uareu.samples;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Shows a fixed About message box centred over the main frame; it does not touch any capture or
 * matching state.
 */
class AboutButtonAdapter implements ActionListener {
	MainFrame adaptee;

	/**
	   * constructor
	   * @param adaptee of type MainFrame.
	   */
	AboutButtonAdapter(MainFrame adaptee) {
		this.adaptee = adaptee;
	}

	/**
	   * actionPerformed
	   * @param event of type ActionEvent.
	   */
	public void actionPerformed(ActionEvent event) {
		JOptionPane.showMessageDialog(adaptee, 
		                              "U.are.U Java SDK Demo. \nDigitalPersona,Inc. (C) 2003");
	}
}
