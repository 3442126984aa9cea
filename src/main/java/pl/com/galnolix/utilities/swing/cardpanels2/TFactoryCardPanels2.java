/*
 * Static entry point for the card-panel package. It creates the XML-file and package-resource
 * configuration providers and the panel manager, and it shows the modal configuration dialog. The
 * dialog works on copies of the loaded panels held in a list model. The Default button toggles the
 * start flag of the selected panel, Save writes every panel in the model back through the provider
 * and closes, and Cancel closes without writing.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Fabryka paneli kart: źródła konfiguracji, menedżer paneli i okno konfiguracji.
 */
public class TFactoryCardPanels2 {

	/** Rodzaj edytora paneli: panele kart, sala gastronomiczna (stoliki), stołówka. */
	public enum EditorType { CardPanels, GastroRoom, Canteen }

	/** Operacje monitorowane przez panele kart. */
	public static class TMonCardPanels2OperationTypes {
		/**
		 * Created once, when the nested class is first used.
		 */
		public static final IMonTypeDef ButtonPressed = TFactoryMonitoring.createOperation(1, "ButtonPressed", "CardPanels2", //$NON-NLS-1$ //$NON-NLS-2$
				"ButtonPressed", "Panele kart", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * No instances; all members are static.
	 */
	private TFactoryCardPanels2() {
	}

	/** Konfiguracja w pliku XML. */
	public static ICp2ConfigProvider createConfigProviderXML(String fileName, ILookAndFeelColors lafColors) {
		return new TCp2ConfigProviderXML(fileName, lafColors);
	}

	/** Konfiguracja z zasobu pakietu (XML, opcjonalnie sekcja [images]); pliki tymczasowe w directory. */
	public static ICp2ConfigProvider createConfigProviderPackage(String packageResource, String directory,
			IImageManager<String, BufferedImage> imgMan, ILookAndFeelColors lafColors) {
		return new TCp2ConfigProviderPackage(packageResource, directory, imgMan, lafColors);
	}

	/**
	 * Panele kart. Ikony przycisków "wg kodu" są pobierane z iconURLPath + kod + "." + iconURLExt; indeks wyszukiwania
	 * (gdy jest przycisk szukania) jest zapisywany do workingDir/searchIndex.txt.
	 */
	public static ICp2CardPanels createCardPanels(ICp2ConfigProvider configProvider, ICp2PanelDataSource dataSource,
			ICp2ActionListener actionListener, boolean focusableButtons, String iconURLPath, String iconURLExt, String workingDir,
			ICp2PermissionProvider permissionProvider, EditorType editorType, ICp2ExtDataProvider extDataProvider,
			ActionListener quantityBtnActionListener, boolean isQuantityWithLabel, TIconedKeyButton btnExit, TIconedKeyButton btnSearch,
			ILookAndFeelColors lafColors, int scrollBarSize) throws ECp2Exception {
		return new TVCardPanelsManager(configProvider, dataSource, actionListener, focusableButtons, iconURLPath, iconURLExt, workingDir,
				permissionProvider, editorType, extDataProvider, quantityBtnActionListener, isQuantityWithLabel, btnExit, btnSearch, lafColors,
				scrollBarSize);
	}

	/**
	 * Okno konfiguracji: lista paneli z przełącznikiem "domyślny" (panele startowe) i zapisem do źródła konfiguracji.
	 * Brak paneli daje jeden panel domyślny edytora.
	 *
	 * @param selectedPanel indeks panelu zaznaczonego na starcie
	 */
	public static void showCardPanelsConfigDialog(final ICp2ConfigProvider configProvider, String workingDir, EditorType editorType,
			Dimension editorSize, ILookAndFeelColors lafColors, int selectedPanel) throws ECp2Exception {
		// Load errors propagate before any window is built.
		ICp2Panel[] loaded = configProvider.load();
		final DefaultListModel<TCp2Panel> model = new DefaultListModel<>();
		for (ICp2Panel p : loaded)
			model.addElement(TCp2Panel.createCopy(p));
		// An empty configuration still gives one panel to edit, already marked default, taken from
		// TCp2Panel.createDefault for this editor type.
		if (model.isEmpty()) {
			TCp2Panel p = TCp2Panel.createDefault(editorType, lafColors);
			p.setDefault(true);
			model.addElement(p);
		}
		final JList<TCp2Panel> list = new JList<>(model);
		// Each row shows a marker, the name, the auto type and the button count; for example, a
		// default panel "Bar" with 12 buttons shows "* Bar (<auto type>, 12)". Non-default panels
		// get two spaces so the names line up.
		list.setCellRenderer((l, p, index, sel, focus) -> new javax.swing.DefaultListCellRenderer().getListCellRendererComponent(l,
				(p.isDefault() ? "* " : "  ") + p.getName() + " (" + p.getAutoType() + ", " + p.getButtons().length + ")", index, sel, focus)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// An out-of-range index, for example -1, leaves the list without a selection.
		if (selectedPanel >= 0 && selectedPanel < model.size())
			list.setSelectedIndex(selectedPanel);

		final JDialog dlg = new JDialog();
		// The dialog is modal, so setVisible at the end blocks until the dialog is disposed.
		dlg.setModal(true);
		dlg.setTitle(Messages.getInstance().getString(editorType == EditorType.GastroRoom ? "TVCardPanelsManager.Konfiguruj_stoliki" //$NON-NLS-1$
				: "TVCardPanelsManager.Konfiguruj_panele")); //$NON-NLS-1$
		JButton btnDefault = new JButton("Domyślny"); //$NON-NLS-1$
		btnDefault.addActionListener(e -> {
			TCp2Panel p = list.getSelectedValue();
			if (p != null) {
				// Toggles only the selected panel, so several panels may be default at once, or
				// none.
				p.setDefault(!p.isDefault());
				list.repaint();
			}
		});
		JButton btnSave = new JButton("Zapisz"); //$NON-NLS-1$
		btnSave.addActionListener(e -> {
			ICp2Panel[] panels = new ICp2Panel[model.size()];
			// Saves the model in list order, including panels the user never changed.
			model.copyInto(panels);
			try {
				configProvider.save(panels);
				dlg.dispose();
			} catch (ECp2Exception ex) {
				// On failure the dialog stays open with the message, so the user can retry or
				// cancel.
				JOptionPane.showMessageDialog(dlg, ex.getMessage());
			}
		});
		JButton btnCancel = new JButton("Anuluj"); //$NON-NLS-1$
		btnCancel.addActionListener(e -> dlg.dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnDefault);
		south.add(btnSave);
		south.add(btnCancel);
		dlg.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		dlg.getContentPane().add(south, BorderLayout.SOUTH);
		// editorSize sets the size of the whole window, not just the list.
		dlg.setSize(editorSize);
		// Passing null centres the dialog on the screen.
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);
	}
}
