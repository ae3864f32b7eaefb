package com.digitalpersona.uareu.samples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window-close request to the frame so that readers and toolkits are shut down before
 * the program exits.
 */
class MainFrameAdapter extends WindowAdapter {
  MainFrame adaptee;

	/**
   * constructor
   * @param adaptee Mainframe.
   */
	MainFrameAdapter(MainFrame adaptee) {
		this.adaptee = adaptee;
	}

	/**
   * call mainframe class window closing event method.
   * @param windowEvent WindowEvent
   */
	public void windowClosing(WindowEvent windowEvent) {
		adaptee.this_windowClosing(windowEvent);
	}
}
