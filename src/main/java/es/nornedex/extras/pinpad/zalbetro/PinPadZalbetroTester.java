/*
 * Places ZalbetroApp's Swing content pane inside a JavaFX scene through a SwingNode and retitles
 * the given stage.
 */
package es.nornedex.extras.pinpad.zalbetro;

import javafx.embed.swing.SwingNode;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The pin pad tester scene: ZalbetroApp's form inside the box office window.
 */
public class PinPadZalbetroTester {

	public Scene getPinPadTestScene(Stage stage) {
		SwingNode swingNode = new SwingNode();
		// The Swing form is built on the Swing event thread. The node is therefore empty when the
		// scene is returned and is filled shortly after.
		SwingUtilities.invokeLater(() -> swingNode.setContent((JComponent) new ZalbetroApp().getContentPane()));
		stage.setTitle("Zalbetro Pinpad");
		return new Scene(new StackPane(swingNode), 781, 496);
	}
}
