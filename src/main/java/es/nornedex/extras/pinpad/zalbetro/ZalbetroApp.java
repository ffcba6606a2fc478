/*
 * Swing test window that configures and drives a pinpad of type "ZALBETRO" through the shared
 * PinPad and ConfiguracionTaquilla singletons. The form collects the serial port, URL, merchant,
 * terminal, user and password, and each button calls one private method. Initialize must run
 * first, because it assigns pinPad and config. The other buttons use pinPad directly, and Test
 * Pinpad checks config. Test Pinpad builds the PagoVenta stored in payment, which Print Bill then
 * prints, so printing depends on an earlier test.
 */
package es.nornedex.extras.pinpad.zalbetro;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.ConstantesConfiguracionTaquilla;
import es.caldevel.boxoffice.util.PuertosUtil;
import es.caldevel.datos.PagoVenta;

import gnu.io.CommPortIdentifier;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ZalbetroApp {

    private JFrame frmZalbetroPinpad;
	private JTextField tUrl;
	private JTextField tMerchant;
	private JTextField tTerminal;
	private JTextField tUser;
	private JTextField tPassword;
	private JTextField tPhone;
	private JTextField tAddress;
	private JTextField tAmount;

    private JComboBox cbType;
	private JComboBox cbMode;
	private JComboBox cbPort;
	private JComboBox cbDeclineForChip;
	/**
	 * Stays null until inicialize runs; testPinpad uses that null to detect that nothing has been
	 * initialized.
	 */
	private ConfiguracionTaquilla config;
	/**
	 * Assigned only in inicialize from PinPad.getInstance(); loadKey, printBill and freePinPad use
	 * it as they find it.
	 */
	private PinPad pinPad;
	/**
	 * Replaced on every testPinpad call once the config check passes, and read by printBill. It
	 * keeps the last payment built, even if the simulation afterwards failed or threw.
	 */
	private PagoVenta payment;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the event dispatch thread. If construction throws, the
		// trace is printed and no window appears.
		EventQueue.invokeLater(() -> {
            try {
                ZalbetroApp window = new ZalbetroApp();
                window.frmZalbetroPinpad.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
	}

	/**
	 * Create the application.
	 */
	public ZalbetroApp() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmZalbetroPinpad = new JFrame();
		frmZalbetroPinpad.setTitle("Zalbetro Pinpad");
		frmZalbetroPinpad.setBounds(100, 100, 781, 496);
		// Closing this window ends the whole JVM, not just the frame.
		frmZalbetroPinpad.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, every component below is placed only by its setBounds coordinates,
		// so moving or adding a field means editing those numbers by hand.
		frmZalbetroPinpad.getContentPane().setLayout(null);
		
		JLabel lblMode = new JLabel("Modo");
		lblMode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMode.setBounds(10, 86, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblMode);
		
		cbMode = new JComboBox();
		// Shows the mode literals. testPinpad turns the selected literal back into a key through
		// getModoOperacionPinPad.
		cbMode.setModel(new DefaultComboBoxModel(ConfiguracionTaquilla.getLitModosPinpad()));
        lblMode.setLabelFor(cbMode);
		cbMode.setBounds(118, 81, 180, 24);
		frmZalbetroPinpad.getContentPane().add(cbMode);
		
		JLabel lblPort = new JLabel("Port");
		lblPort.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPort.setBounds(10, 134, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblPort);
		
		cbPort = new JComboBox();
		// The serial port list is read once, when the window is built, so ports that appear later
		// are not offered until restart.
		cbPort.setModel(new DefaultComboBoxModel(PuertosUtil.getArrayPorts(CommPortIdentifier.PORT_SERIAL)));
        lblPort.setLabelFor(cbPort);
		cbPort.setBounds(118, 129, 180, 24);
		frmZalbetroPinpad.getContentPane().add(cbPort);
		
		JLabel lblSpeed = new JLabel("Velocidad");
		lblSpeed.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSpeed.setBounds(10, 182, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblSpeed);
		
		JLabel lblParity = new JLabel("Paridad");
		lblParity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblParity.setBounds(10, 230, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblParity);
		
		JLabel lblStopBit = new JLabel("Stop bit");
		lblStopBit.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStopBit.setBounds(10, 278, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblStopBit);
		
		JLabel lblDataBits = new JLabel("Data bits");
		lblDataBits.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDataBits.setBounds(10, 326, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblDataBits);
		
		// Zalbetro
		JLabel lblUrl = new JLabel("URL");
		lblUrl.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUrl.setBounds(354, 33, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblUrl);
		
		tUrl = new JTextField();
		tUrl.setText("https://via.zalbetro.com/InterredesSeguro");
        lblUrl.setLabelFor(tUrl);
		tUrl.setBounds(462, 31, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tUrl);
		tUrl.setColumns(10);
		
		JLabel lblMerchant = new JLabel("Merchant");
		lblMerchant.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMerchant.setBounds(354, 81, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblMerchant);
		
		tMerchant = new JTextField();
		tMerchant.setColumns(10);
		tMerchant.setBounds(462, 79, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tMerchant);
		
		JLabel lblTerminal = new JLabel("Terminal");
		lblTerminal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTerminal.setBounds(354, 129, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblTerminal);
		
		tTerminal = new JTextField();
		tTerminal.setColumns(10);
		tTerminal.setBounds(462, 127, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tTerminal);
		
		JLabel lblUser = new JLabel("Usuario");
		lblUser.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUser.setBounds(354, 177, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblUser);
		
		tUser = new JTextField();
        lblUser.setLabelFor(tUser);
		tUser.setColumns(10);
		tUser.setBounds(462, 175, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tUser);
		
		JLabel lblPassword = new JLabel("Contrase\u00f1a");
		lblPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPassword.setBounds(354, 225, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblPassword);
		
		tPassword = new JTextField();
        lblPassword.setLabelFor(tPassword);
		tPassword.setColumns(10);
		tPassword.setBounds(462, 223, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tPassword);
		
		JLabel lblPhone = new JLabel("Tel\u00e9fono");
		lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhone.setBounds(354, 273, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblPhone);
		
		tPhone = new JTextField();
        lblPhone.setLabelFor(tPhone);
		tPhone.setColumns(10);
		tPhone.setBounds(462, 271, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tPhone);
		
		JLabel lblAddress = new JLabel("Direcci\u00f3n");
		lblAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddress.setBounds(354, 321, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblAddress);
		
		tAddress = new JTextField();
        lblAddress.setLabelFor(tAddress);
		tAddress.setColumns(10);
		tAddress.setBounds(462, 319, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tAddress);
		
		JLabel lblDeclineForChip = new JLabel("Decline For Chip");
		lblDeclineForChip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDeclineForChip.setBounds(10, 366, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblDeclineForChip);
		
		cbDeclineForChip = new JComboBox();
    	// testPinpad compares the selected value with "Y"; any other value means the
    	// decline-for-chip flag is false.
    	cbDeclineForChip.setModel(new DefaultComboBoxModel(ConstantesConfiguracionTaquilla.declinarPorChip));
        lblDeclineForChip.setLabelFor(cbDeclineForChip);
		cbDeclineForChip.setBounds(118, 361, 180, 24);
		frmZalbetroPinpad.getContentPane().add(cbDeclineForChip);
		
		JLabel lblAmount = new JLabel("Amount");
		lblAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmount.setBounds(354, 361, 90, 15);
		frmZalbetroPinpad.getContentPane().add(lblAmount);
		
		tAmount = new JTextField();
		// The default "1" is parsed with new BigDecimal in testPinpad. Text that is not a plain
		// number throws NumberFormatException there, which makes the test return false.
		tAmount.setText("1");
		tAmount.setColumns(10);
		tAmount.setBounds(462, 359, 266, 19);
		frmZalbetroPinpad.getContentPane().add(tAmount);
		
		JButton btnLoadKey = new JButton("Load Key");
		// The listener reacts to mouse clicks only. Activating the button from the keyboard
		// produces an ActionEvent, not a mouse click, so it does not run loadKey.
		btnLoadKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				loadKey();
			}
		});
		
		
		btnLoadKey.setBounds(20, 421, 138, 25);
		frmZalbetroPinpad.getContentPane().add(btnLoadKey);
		
		JButton btnInitialize = new JButton("Initialize");
		btnInitialize.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				inicialize();
			}
		});
		btnInitialize.setBounds(168, 421, 138, 25);
		frmZalbetroPinpad.getContentPane().add(btnInitialize);
		
		JButton btnTestPinpad = new JButton("Test Pinpad");
		btnTestPinpad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				testPinpad();
			}
		});
		btnTestPinpad.setBounds(316, 421, 138, 25);
		frmZalbetroPinpad.getContentPane().add(btnTestPinpad);
		
		JButton btnPrintBill = new JButton("Print Bill");
		btnPrintBill.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				printBill();
			}
		});
	btnPrintBill.setBounds(462, 422, 138, 25);
		frmZalbetroPinpad.getContentPane().add(btnPrintBill);
		
		JButton btnFreePinPad = new JButton("Free/Release");
		btnFreePinPad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				freePinPad();
			}
		});
		btnFreePinPad.setBounds(610, 422, 138, 25);
		frmZalbetroPinpad.getContentPane().add(btnFreePinPad);
	}
	
	/**
	 * The form, for the tester scene of the box office.
	 */
	java.awt.Container getContentPane() {
		return frmZalbetroPinpad.getContentPane();
	}

	/**
	 * Returns whatever cargaLlave reports, or false if it throws; the button handler ignores the
	 * result.
	 */
	private boolean loadKey() {
		boolean status = false;
		try {
			status = pinPad.cargaLlave();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	private void inicialize() {
		// Fixed type string written into the shared configuration so the pinpad is set up for this
		// provider.
		final String typePinPad = "ZALBETRO";
		// Each click fetches the singleton and calls startThread again before the configuration is
		// written.
		pinPad = PinPad.getInstance();
		pinPad.startThread(); 
		config = ConfiguracionTaquilla.getInstance();
		config.setPinPadTipo(typePinPad);
		// If the port list is empty, getSelectedItem returns null, so a null port is stored.
		config.setPinPadPuerto((String) cbPort.getSelectedItem());
		config.setPinPadUrl(tUrl.getText());
		config.setPinPadTerminal(tTerminal.getText());
		config.setPinPadComercio(tMerchant.getText());
		config.setPinPadUsuario(tUser.getText());
		// The password field's text is stored through setPinPadFirma.
		config.setPinPadFirma(tPassword.getText());
		
		try {
			// Runs only after all settings are written to config, so the pinpad reads the values
			// currently in the form. Failures are printed but leave pinPad and config assigned.
			pinPad.inicializa(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean testPinpad() {
		boolean testIsOK;
		try { 
			// Nothing to test until the pinpad has been initialized
			if (config == null) {
				return false;
			}
				
			payment = new PagoVenta();
			payment.setImporte(new BigDecimal(tAmount.getText()));
			// Maps the displayed mode literal to its key, passing null as the first argument. For
			// example, whichever literal is selected in cbMode, only the key of the returned entry
			// reaches simularPago.
			String operationMode = ConfiguracionTaquilla.getModoOperacionPinPad(null, (String) cbMode.getSelectedItem()).getKey() ;
			// Example: amount "1", decline flag "Y", selected mode key. The simulation receives
			// true and that key, and its boolean becomes the result. If getSelectedItem is null or
			// the call throws, the exception is caught and the result is false.
			testIsOK = pinPad.simularPago(payment, cbDeclineForChip.getSelectedItem().equals("Y"), operationMode );
        } catch (Exception e) {
            e.printStackTrace();
            testIsOK = false;
        }
		return testIsOK;
	}
	
	private void printBill() {
		// Prints the payment from the most recent test with the "80mm_recibo_pinpad" template and
		// the JVM default locale; before any test, payment is null.
		pinPad.imprimirReciboPago(payment, "80mm_recibo_pinpad", Locale.getDefault());
	}
	
	private void freePinPad() {
		try {
			// Asks the pinpad to release itself. Exceptions are printed, and pinPad and config
			// keep their values, so Test Pinpad still passes its config check afterwards.
			pinPad.libera();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}// class end
