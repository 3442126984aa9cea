/*
 * Modal, fixed-size dialog listing the names of store-chain servers that are not connected, taken
 * from an SCServerNoConnectedContainer. createModel builds the list only when create runs, so
 * later changes in the container appear only after the dialog is created again. The OK button
 * closes the container. When a virtual key is given, the button is also bound to that key in this
 * editor's own keyboard context, which setKeyboardContext installs on the toolkit keyboard.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusInfoPanel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Lista serwerów sieci sklepów, z którymi nie ma połączenia: najpierw serwer główny, potem
 * dodatkowe. Przycisk OK (lub jego klawisz) zamyka okno.
 */
public class TVEListNoConnectedScServer implements IVisualEditor {

	private final IUiToolkit locUiToolkit;
	/**
	 * Source of the main and additional disconnected servers; only createModel reads it.
	 */
	private final TStoreChainStatusInfoPanel.SCServerNoConnectedContainer locContainer;
	private final IVirtualIcon locYesIcon;
	private final IVirtualKey locYesKey;
	private final ImageIcon locPyramidIcon;
	private final TKbdContext locContext = new TKbdContext();
	private IVisualEditorContainer locCont;
	private JList<String> list;

	public TVEListNoConnectedScServer(IUiToolkit toolkit, TStoreChainStatusInfoPanel.SCServerNoConnectedContainer container,
			IVirtualIcon yesIcon, IVirtualKey yesKey, ImageIcon pyramidIcon) {
		locUiToolkit = toolkit;
		locContainer = container;
		locYesIcon = yesIcon;
		locYesKey = yesKey;
		locPyramidIcon = pyramidIcon;
	}

	/** Nazwy serwerów bez połączenia, w kolejności wyświetlania. */
	DefaultListModel<String> createModel() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		// The main server may be absent, and then the list starts directly with the additional
		// servers.
		if (locContainer.getMainServer() != null)
			model.addElement(locContainer.getMainServer().getName());
		// Additional servers appear in the iteration order of the container's map values.
		for (TStoreChainStatusInfoPanel.SCServerNoConnected s : locContainer.getAdditionalServers().values())
			model.addElement(s.getName());
		return model;
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		locCont = container;
		list = new JList<String>(createModel());
		TIconedKeyButton btnOk = locUiToolkit.createIconedKeyButton(locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOk.setText("OK");
		// Without a key the button still works by click, but has no key bound.
		if (locYesKey != null)
			btnOk.setVirtualKey(locYesKey.getKeyDefinitions(), locContext, locYesKey.getKeyText());
		btnOk.addActionListener(e -> locCont.close());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		south.add(btnOk);
		container.getContentPane().setLayout(new BorderLayout());
		// The header label shows the pyramid icon left of the text; a null icon leaves the text
		// alone.
		container.getContentPane().add(new JLabel("Brak połączenia z serwerami:", locPyramidIcon, JLabel.LEFT), BorderLayout.NORTH);
		container.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		container.getContentPane().add(south, BorderLayout.SOUTH);
		container.setTitle("Status sieci sklepów");
	}

	@Override
	public void cancel(boolean flag) throws EVisualEditingException {
		// Before create there is no container, so cancel does nothing; flag is not consulted.
		if (locCont != null)
			locCont.close();
	}

	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Fixed 420 by 320, and getHintResizable returning false keeps it so.
		return new Dimension(420, 320);
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return list;
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}
}
