/*
 * Runs a Swing window that drives a fingerprint SDK through registration, verification,
 * identification, template acquisition and template matching. Button clicks reach the
 * *_actionPerformed methods through the adapter classes; each start method sets this frame as the
 * component's handler, applies the combo-box settings, starts the component, then disables every
 * control except its own button, which it relabels "Cancel". Outcomes of started operations arrive
 * later in dpFpOnEvent, which updates the status bar, stores registered and acquired templates,
 * sets the btn*Enabled flags and restores controls through enableButtons(true). Matching runs
 * synchronously on the stored templates, and closing the window cancels any running operation,
 * destroys the components and terminates the toolkit.
 */
package com.digitalpersona.uareu.samples;

import com.digitalpersona.uareu.DpFpEventHandler;
import com.digitalpersona.uareu.DpFpRegistration;
import com.digitalpersona.uareu.DpFpTemplateAcquisition;
import com.digitalpersona.uareu.DpFpVerification;
import com.digitalpersona.uareu.toolkit.DpFpFingerprintToolkit;
import com.digitalpersona.uareu.toolkit.DpFpImage;
import com.digitalpersona.uareu.toolkit.DpFpMatchException;
import com.digitalpersona.uareu.toolkit.DpFpMatchResult;
import com.digitalpersona.uareu.toolkit.DpFpTemplate;
import com.digitalpersona.uareu.toolkit.DpFpTemplateMatching;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Implementing DpFpEventHandler is what lets each start method pass this frame to setHandler, so
 * all results return through dpFpOnEvent.
 */
public class MainFrame extends JFrame implements DpFpEventHandler {
	Border border1;
	JMenuBar jMenuBar1 = new JMenuBar();

	JMenu jMenu1 = new JMenu();
	JMenuItem jAboutItem = new JMenuItem();

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jStatusPanel = new JPanel();
	JLabel jStatusLabel = new JLabel();
	JPanel jPanel1 = new JPanel();
	JLabel jImageLabel = new JLabel();
	JButton jRegButton = new JButton();
	JButton jVerButton = new JButton();
	JButton jAcqButton = new JButton();
	JButton jMatchButton = new JButton();
	JButton jIdentButton = new JButton();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	TitledBorder titledBorder3;

	JLabel jLabel1 = new JLabel();
	JCheckBox cbXTF = new JCheckBox();

	/**
	 * The selected combo index picks the code at the same position in connectionPriorityCodes; for
	 * example the default index 1, "Regular", sends code 0, and "High" at index 2 sends 2.
	 */
	public static String[] connectionPriorities = { "Low", "Regular", "High" };
	// codes matching connectionPriorities: Low, Regular, High
	public static int [] connectionPriorityCodes = { 1, 
		                                               0, 
		                                               2 };
	JLabel lbXTF = new JLabel();
	JLabel connTitle = new JLabel("Connection priority:");
  JLabel searchTitle = new JLabel("Search Level:");
  /**
   * The model is built from connectionPriorities, so its indices line up with
   * connectionPriorityCodes.
   */
  public JComboBox cbConnectionPriorityList = new JComboBox<String>(connectionPriorities);
  public static String[] searchLevels = {"Early Stop","Exhaustive"};
  /**
   * The selected index itself is passed as the search level: 0 for "Early Stop", 1 for
   * "Exhaustive".
   */
  public JComboBox cbSearchLevel = new JComboBox<String>(searchLevels);

  /**
   * These flags are read only by enableButtons(true) to decide which buttons come back; Verify and
   * Identify wait for a registered template, and Matching needs both a registered and an acquired
   * template.
   */
  private boolean      btnRegisterEnabled = true;
  private boolean      btnVerifyEnabled = false;
  private boolean      btnAcquireEnabled = true;
  private boolean      btnMatchEnabled = false;
  private boolean      btnIdentEnabled = false;

	/**
	 * dpFpOnEvent indexes this array directly with the event type, so any type outside 0 to 24
	 * throws ArrayIndexOutOfBoundsException before its switch runs; empty entries blank the status
	 * bar.
	 */
	static final String[] EVENTS = {
		"Waiting for image",     // 0
		"Finger touching",       // 1
		"Finger removed",        // 2
		"Image received",        // 3
		"Verification complete", // 4
		"Registration complete", // 5
		"",                      // 6
		"",                      // 7
		"Registration failed!",  // 8
		"", // 9
		"Device connection error", // 10
		"Template acquisition complete", // 11
		"Template acquisition cancelled", // 12
		"Template extracted", // 13
		"Image is too noisy", // 14
		"Area is too small",  // 15
		"Not enough features", // 16
		"No central region", // 17
		"" ,  // 18
		""    ,  // 19
		"Sensor plugged" ,  // 20
		"Sensor unplugged", // 21
		"Identification canceled",  // 22
		"Identification completed" ,  // 23
		"Identification error"   // 24
	};
	
  /**
   * Verification and identification use two separate DpFpVerification instances, so each keeps its
   * own handler and settings and Cancel reaches the one that is running.
   */
  DpFpRegistration      theRegistration;
  DpFpVerification      theVerification;
  DpFpVerification      theIdentification;
  DpFpTemplateAcquisition theAcquisition;
  DpFpTemplateMatching  theMatching;
  /**
   * Stays null until the first registration completes; it is rebuilt from regTemplatesArrayList
   * after each one.
   */
  DpFpTemplate []       regTemplates;  
  /**
   * A template's position in this list equals its template ID, because the ID is set to the list
   * size just before adding.
   */
  ArrayList regTemplatesArrayList = new ArrayList(); // array to hold the enrolled templates
  /**
   * Holds the most recent acquired template; each acquisition replaces it.
   */
  DpFpTemplate          verTemplate;  
  private int           nRegTemplates = 0;

	/**
	 * uiInit runs before the toolkit and component setup so that the buttons and status label
	 * exist when the catch block reports a failure.
	 */
	public MainFrame() throws HeadlessException {
		try {
			uiInit();
			//
      //        Init toolkits
      //
      DpFpFingerprintToolkit.FT_init();

      //
      //        Init DP components
      //
      theVerification = new DpFpVerification();
      theRegistration = new DpFpRegistration();
      theAcquisition = new DpFpTemplateAcquisition();
      theMatching = new DpFpTemplateMatching();
      theIdentification = new DpFpVerification();
		} catch (Exception ex) {
			ex.printStackTrace();
			// No operation can run without the toolkit and all the components, so the controls
			// stay off.
			enableButtons(false);
			// The exception text goes to the status bar, the only place the window shows errors.
			jStatusLabel.setText(ex.toString());
		}
	}
  /**
   * Entry point.
   * @param args String[].
   * @throws HeadlessException
   */
	public static void main(String[] args) throws HeadlessException {
		try {
			// Set before the frame is built so its components pick up the system look and feel; on
			// failure the trace is printed and the default look remains.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		MainFrame frame = new MainFrame();
		frame.show();
	}

	private void uiInit() throws Exception {
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		// The size is fixed and resizing turned off because the panels use null layout with
		// absolute bounds.
		this.setSize(new Dimension(405, 404));
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
		this.getContentPane().setLayout(borderLayout1);
		this.setFont(new Font("Monospaced", Font.PLAIN, 12));
		this.setJMenuBar(jMenuBar1);
		this.setResizable(false);
		this.setState(Frame.NORMAL);
		this.setTitle("DigitalPersona Java SDK Demo");
		this.addWindowListener(new MainFrameAdapter(this));
		jMenu1.setText("Help");
		jAboutItem.setText("About");
		jAboutItem.addActionListener(new AboutButtonAdapter(this));
		jStatusPanel.setLayout(null);
		jStatusPanel.setBorder(border1);
		jStatusPanel.setMinimumSize(new Dimension(12, 12));
		jStatusPanel.setPreferredSize(new Dimension(16, 20));
		jStatusLabel.setText("");
		jStatusLabel.setBounds(new Rectangle(3, 1, 399, 17));
		jPanel1.setBorder(border1);
		jPanel1.setLayout(null);
		jImageLabel.setBorder(titledBorder3);
		jImageLabel.setBounds(new Rectangle(6, 35, 210, 191));
		jRegButton.setBounds(new Rectangle(268, 56, 92, 25));
		jRegButton.setText("Register");
		jRegButton.addActionListener(new RegButtonAdapter(this));
		jVerButton.setBounds(new Rectangle(268, 86, 92, 25));
		jVerButton.setText("Verify");
		jVerButton.addActionListener(new VerButtonAdapter(this));
		jIdentButton.addActionListener(new IdentButtonAdapter(this));
		jIdentButton.setText("Identify");
		jIdentButton.setBounds(new Rectangle(268, 116, 92, 25));
		jAcqButton.setBounds(new Rectangle(268, 146, 92, 25));
		jAcqButton.setText("Acquire");
		jAcqButton.addActionListener(new AcqButtonAdapter(this));
		jMatchButton.setBounds(new Rectangle(268, 176, 92, 25));
		jMatchButton.setText("Matching");
		jMatchButton.addActionListener(new MatchButtonAdapter(this));
		jMenuBar1.setBorder(null);
		jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel1.setText("Press \"Register\" to start");
		jLabel1.setBounds(new Rectangle(9, 15, 344, 15));
		jMenuBar1.add(jMenu1);
		jMenu1.add(jAboutItem);
		getContentPane().add(jStatusPanel, BorderLayout.SOUTH);
		jStatusPanel.add(jStatusLabel, null);
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jRegButton, null);
		jPanel1.add(jVerButton, null);
		jPanel1.add(jAcqButton, null);
		jPanel1.add(jMatchButton, null);
		jPanel1.add(jIdentButton, null);
		jPanel1.add(jImageLabel, null);
		jPanel1.add(jLabel1, null);
		connTitle.setBounds(new Rectangle(150, 236, 192, 25));
		jPanel1.add(connTitle, null);
		cbConnectionPriorityList.setBounds(new Rectangle(268, 236, 92, 20));
		cbConnectionPriorityList.setSelectedIndex(1);
		jPanel1.add(cbConnectionPriorityList);
		cbSearchLevel.setSelectedIndex(0);
		cbSearchLevel.setBounds(new Rectangle(268, 266, 92, 20));
		jPanel1.add(cbSearchLevel);
		searchTitle.setBounds(new Rectangle(150, 266, 92, 20));
		jPanel1.add(searchTitle, null);
		jPanel1.add(cbXTF, null);
		lbXTF.setText("use XTF:");
		lbXTF.setBounds(new Rectangle(268, 206, 92, 25));
		jPanel1.add(lbXTF, null);
		cbXTF.setBounds(new Rectangle(318, 206, 25, 25));
		// These match the initial false btn*Enabled flags, since nothing is registered or acquired
		// yet.
		jVerButton.setEnabled(false);
		jIdentButton.setEnabled(false);
		jMatchButton.setEnabled(false);
	}
  /**
   * process the window closing event
   * 
   * @param windowEvent
   */
	void this_windowClosing(WindowEvent windowEvent) {
		try {
			//
			// Cancel any operation, destroy readers and finish the toolkits
			// before the application is closed.
			//
			if (jRegButton.getText() == "Cancel") {
			  theRegistration.cancel();
			} else if (jVerButton.getText() == "Cancel") {
				theVerification.cancel();
			} else if (jIdentButton.getText() == "Cancel") {
				theIdentification.cancel();
			} else if (jAcqButton.getText() == "Cancel") {
				theAcquisition.cancel();
			}

			// Every component is destroyed whether or not it was running; any exception is
			// swallowed so System.exit still runs.
			theRegistration.destroy();
			theVerification.destroy();
			theAcquisition.destroy();
			theIdentification.destroy();
			DpFpFingerprintToolkit.FT_terminate();
		} catch (Exception exc) {
		}
		System.exit(0);
	}
  /**
   * @param actionEvent
   */
	void jRegButton_actionPerformed(ActionEvent actionEvent) {
	  // The label selects the action: "Register" starts registration, "Cancel" stops it, and a
	  // later event restores the label through enableButtons(true).
	  if(jRegButton.getText() == "Register"){
			try {
  			//
  			//        Start registration
  			//
  			theRegistration.setHandler(this);
  			theRegistration.setXTFTemplate(cbXTF.isSelected());
				int sel = cbConnectionPriorityList.getSelectedIndex();
				theRegistration.setConnectionPriority(connectionPriorityCodes[sel]);


  			// The outcome is reported later through dpFpOnEvent, as event 5 with the new template
  			// or event 8 on failure.
  			theRegistration.register();
				jLabel1.setText("Touch the sensor four times");
				// Everything is disabled, then only this button comes back so it can act as
				// Cancel.
				enableButtons(false);
  			jRegButton.setEnabled(true);
  			jRegButton.setText("Cancel");
			} catch (Exception ex) {
				jStatusLabel.setText(ex.getMessage());
			}
	  } else {
	  	theRegistration.cancel();
	  }

	}
  /**
   * @param actionEvent
   */
	void jVerButton_actionPerformed(ActionEvent actionEvent) {
	  if (jVerButton.getText() == "Verify"){
      //
      //        Start verification
      //
      int sel;

      theVerification.setHandler(this);
      // Search level is set from the combo index before verify() starts.
      theVerification.setSearchLevel(cbSearchLevel.getSelectedIndex());
      sel = cbConnectionPriorityList.getSelectedIndex();
			theVerification.setConnectionPriority(connectionPriorityCodes[sel]);
			// Verifies against every registered template; the result arrives as event 4 carrying a
			// DpFpMatchResult.
			theVerification.verify(regTemplates, "verification thread");
      enableButtons(false);
      jVerButton.setEnabled(true);
			jVerButton.setText("Cancel");
	  } else {
			theVerification.cancel();
	  }
	}
  /**
   * @param actionEvent
   */
	void jIdentButton_actionPerformed(ActionEvent actionEvent) {
	  if (jIdentButton.getText() == "Identify"){
			int sel;
			theIdentification.setHandler(this);
			sel = cbConnectionPriorityList.getSelectedIndex();
			theIdentification.setConnectionPriority(connectionPriorityCodes[sel]);
			theIdentification.setSearchLevel(cbSearchLevel.getSelectedIndex());
			// Results arrive as event 23 with an array of match results, event 24 on error or
			// event 22 when cancelled.
			theIdentification.identify(regTemplates,"identification thread");
			enableButtons(false);
			jIdentButton.setEnabled(true);
			jIdentButton.setText("Cancel");
    } else {
		  theIdentification.cancel();
	  }
	}

  /**
   * @param actionEvent
   */
	void jAcqButton_actionPerformed(ActionEvent actionEvent) {
	  if (jAcqButton.getText() == "Acquire"){
    	//
    	//       Start template acquisition
    	//
			theAcquisition.setHandler(this);
			int sel = cbConnectionPriorityList.getSelectedIndex();
			theAcquisition.setConnectionPriority(connectionPriorityCodes[sel]);
			// The acquired template arrives as event 11; cancellation arrives as event 12.
			theAcquisition.acquireTemplate();
			enableButtons(false);
  		jAcqButton.setEnabled(true);
  		jAcqButton.setText("Cancel");
	  } else {
		  theAcquisition.cancel();
	  }
	}
  /**
   * @param actionEvent
   */
	void jMatchButton_actionPerformed(ActionEvent actionEvent) {

   	// Runs synchronously with no event: the last acquired template is matched against all
   	// registered ones, and the button is enabled only once both exist.
   	try {
     	DpFpMatchResult matchResult = 
						theMatching.templateMatch(verTemplate,regTemplates);
     	//
   	  //       Check results of matching (0 means success)
   		//
      if (matchResult.getResult() == 0) {
      	int templateID = matchResult.getTemplateID();
      	jStatusLabel.setText("Match successfully! Template ID = " + String.valueOf(templateID));
  		} else {
  	  	jStatusLabel.setText("Matching failed!");
  		}

			} catch (DpFpMatchException e) {
   			// The exception's message is shown in place of a result.
   			jStatusLabel.setText(e.getMessage());
    }

	}

	/**
   * event handler; eventType indexes EVENTS
   * @param eventType
   * @param event
   */
  public void dpFpOnEvent(int eventType, Object event) {
  	// The generic event text is shown first; cases 4 and 23 then overwrite it with a detailed
  	// result.
  	jStatusLabel.setText(EVENTS[eventType]);

  	switch(eventType) {
  		// The image is rescaled to the label's current size, 210 by 191 from its bounds, each time
  		// one arrives.
  		case 3: {
  			DpFpImage image = (DpFpImage)event;
  			Image javaImage = image.getJavaImage();
  			jImageLabel.setIcon(new ImageIcon(javaImage.getScaledInstance(jImageLabel.getWidth(), 
				  		                                                        jImageLabel.getHeight(),
				  		                                                        Image.SCALE_DEFAULT)));
  			break;
  		}

  		case 4: {
  		  //
  		  //        Check & display result of verification
  		  //
  			DpFpMatchResult result = (DpFpMatchResult)event;
  			if (result.getResult() == 0){
  				int templateID = result.getTemplateID();
  				jStatusLabel.setText("Verification successful! Template ID = " + String.valueOf(templateID) );
  			} else {
  				jStatusLabel.setText("Verification failed!");
  			}
  			// Restores the controls and turns the "Cancel" label back into "Verify".
  			enableButtons(true);
  			break;
  		}

		  case 5:
        //
  			//        Set template for further verification
  			//
  			DpFpTemplate template = 	(DpFpTemplate)event;

  			// The ID is the count before adding, so the first template gets 0, the second 1, and
  			// so on.
  			template.setTemplateID(regTemplatesArrayList.size());
        regTemplatesArrayList.add(template);
        // The array is rebuilt so the next verify or identify call includes the new template.
        regTemplates = (DpFpTemplate [])regTemplatesArrayList.toArray(new DpFpTemplate[regTemplatesArrayList.size()]);

        btnVerifyEnabled = true;
        btnIdentEnabled = true;
        // Matching is allowed only if a template was already acquired; otherwise case 11 enables
        // it later.
        if (verTemplate != null) btnMatchEnabled = true;
        enableButtons(true);
  			break;

      // A failed registration leaves the flags as they were, so buttons enabled by earlier
      // registrations stay available.
      case 8: {
  			enableButtons(true);
  			break;
      }

  		// These events only restore the controls; 6 and 7 have empty text, so they also clear the
  		// status bar.
  		case 6:
			case 7:
      case 12:
			case 22: {
				enableButtons(true);
				break;
  		}

  		case 11: {
  		  //
  		  //       Keep acquired template for matching
  		  //
  			verTemplate = (DpFpTemplate)event;
        // Matching needs at least one registered template besides the acquired one.
        if(regTemplatesArrayList.size() > 0 ) btnMatchEnabled = true;
  			enableButtons(true);
  			break;
  		}
  	  // Only the first result's ID is shown; an empty array leaves the status at "Identification
  	  // completed".
  	  case 23: {
			DpFpMatchResult[] matchResults = (DpFpMatchResult[])event;
			if (matchResults.length > 0) {
				int templateID = matchResults[0].getTemplateID();
				jStatusLabel.setText("Identification successful! Number of results got=" + 
																	matchResults.length + ", id of the 1-static result = " + 
																																																														templateID);
			}
  			// Both flags are already true after any registration, so setting them here changes
  			// nothing unless they were false.
  			btnVerifyEnabled = true;
  			btnIdentEnabled = true;
  			enableButtons(true);
  			break;
  	  }
  	  // Identification errors only restore the controls; the status bar keeps the generic error
  	  // text.
  	  case 24: {
	      enableButtons(true);
	      break;
  	  }
  	}
	}

	/**
   * control enabling and disabling of buttons
   * @param mode
   */
	void enableButtons(boolean mode){
	
	  // With true, only buttons whose flag is set are turned on and relabelled, which also clears
	  // a "Cancel" label; a button whose flag is false keeps whatever state it had.
	  if (mode) {
      cbXTF.setEnabled(true);
      cbConnectionPriorityList.setEnabled(true);
      cbSearchLevel.setEnabled(true);
	    if (btnRegisterEnabled){
	      jRegButton.setEnabled(true);
	      jRegButton.setText("Register");
      }
      if (btnVerifyEnabled){
        jVerButton.setEnabled(true);
        jVerButton.setText("Verify");
      }
      if (btnAcquireEnabled){
        jAcqButton.setEnabled(true);
        jAcqButton.setText("Acquire");
      }
      if (btnMatchEnabled){
        jMatchButton.setEnabled(true);
        jMatchButton.setText("Matching");
      }
      if (btnIdentEnabled){
      	jIdentButton.setEnabled(true);
      	jIdentButton.setText("Identify");
      }
	  } else {
    	// With false, every button and setting control is disabled regardless of the flags.
    	jRegButton.setEnabled(false);
    	jVerButton.setEnabled(false);
    	jAcqButton.setEnabled(false);
    	jMatchButton.setEnabled(false);
    	jIdentButton.setEnabled(false);
			cbXTF.setEnabled(false);
			cbConnectionPriorityList.setEnabled(false);
			cbSearchLevel.setEnabled(false);
	  }
  }

}
