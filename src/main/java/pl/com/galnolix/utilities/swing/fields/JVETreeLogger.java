/*
 * Shows a tree-like event log in a window as a three-column table: an expand/collapse icon, a
 * timestamp and a message. refreshLog takes a list of event wrappers and wraps it in an
 * EventSupplier, which picks the visible rows and their display order from the date window and the
 * logger's detail flags. The table model and the shared renderer turn each row back into an event
 * through getEventByRow. A click in the icon column flips the event's detail flag and rebuilds the
 * supplier from its own copy of the list. create must run before the window is shown, because it
 * places the scroll pane built by the constructor into the container.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Swing editor for a visual tree logger; the constructor builds the table and an empty supplier,
 * and create places them with the filter controls.
 */
public class JVETreeLogger implements IVisualEditor {
	private String title = "";

	private JTable logTable = null;
	private JScrollPane logScrollPane = null;
	private IVisualEditorContainer localContainer = null;
	LogTableModel tableModel = null;

	private ImageIcon plusIcon = null;
	private ImageIcon minusIcon = null;
	private Color backgroundColor = null;
	private Color errorColor = null;
	private Color successColor = null;

	/**
	 * Holds the detail flags and day count read and written by both the controls and
	 * EventSupplier.
	 */
	private TVisualTreeLogger treeLogger = null;
	/**
	 * Replaced as a whole on each refresh, so readers see one consistent pair of lists.
	 */
	private EventSupplier supplier = null;
	private TVisualTreeLogger.SingleEventWrapper firstVisibleEventWrapper = null;

	public JVETreeLogger(String title, ImageIcon plusIcon, ImageIcon minusIcon, Color backgroundColor, Color errorColor,
			Color successColor, TVisualTreeLogger treeLogger) {
		this.title = title;

		this.plusIcon = plusIcon;
		this.minusIcon = minusIcon;
		this.backgroundColor = backgroundColor;
		this.errorColor = errorColor;
		this.successColor = successColor;

		this.treeLogger = treeLogger;

		tableModel = new LogTableModel();

		if (logScrollPane != null) {
			localContainer.getContentPane().remove(logScrollPane);
		}

		logTable = new LogTable(tableModel);
		logTable.setBackground(backgroundColor);
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logTable.setShowVerticalLines(false);
		logTable.setShowHorizontalLines(false);
		logTable.setTableHeader(null);

		// With auto-resize off, the 10/130/2000 pixel widths stay fixed and the wide message
		// column scrolls horizontally.
		logTable.getColumnModel().getColumn(0).setPreferredWidth(10);
		logTable.getColumnModel().getColumn(0).setMaxWidth(10);
		logTable.getColumnModel().getColumn(1).setPreferredWidth(130);
		logTable.getColumnModel().getColumn(1).setMaxWidth(130);
		logTable.getColumnModel().getColumn(2).setPreferredWidth(2000);
		logTable.getColumnModel().getColumn(2).setMaxWidth(2000);

		logTable.setFont(new Font("monospaced", Font.PLAIN, 12));
		logTable.setCellSelectionEnabled(false);
		logTable.setIntercellSpacing(new Dimension(0, 0));
		logTable.setFocusable(false);

		logScrollPane = new JScrollPane(logTable);
		logScrollPane.setBackground(backgroundColor);
		logScrollPane.getComponent(0).setBackground(backgroundColor);

		// Starts with no events so the model reports zero rows until the first refreshLog.
		supplier = new EventSupplier(new ArrayList<TVisualTreeLogger.SingleEventWrapper>());
	}

	/**
	 * Builds a fresh supplier from the given list, then tells the table all data changed so rows
	 * are recounted and repainted.
	 */
	protected synchronized void refreshLog(List<TVisualTreeLogger.SingleEventWrapper> eventWrappersList) {
		supplier = new EventSupplier(eventWrappersList);
		tableModel.refresh();
	}

	@Override
	public void cancel(boolean objectUpdated) throws EVisualEditingException {
		localContainer.close();
	}

	@Override
	public void clearKeyboardContext() {

	}

	@Override
	public void create(IVisualEditorContainer localContainer) throws EVisualEditingException {
		this.localContainer = localContainer;
		this.localContainer.setTitle(title);
		this.localContainer.getContentPane().setLayout(new BorderLayout());
		this.localContainer.getContentPane().setBackground(backgroundColor);

		// Each check box writes its state straight to the tree logger; the visible rows only
		// change on the next refreshLog.
		JPanel checkBoxPanel = new JPanel(new SpringLayout());
		final JCheckBox showErrorsCheckBox = new JCheckBox();
		showErrorsCheckBox.setSelected(treeLogger.isShowErrorDetails());

		showErrorsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				treeLogger.setShowErrorDetails(showErrorsCheckBox.isSelected());
			}
		});

		final JCheckBox showOthersCheckBox = new JCheckBox();
		showOthersCheckBox.setSelected(treeLogger.isShowOtherDetails());

		showOthersCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				treeLogger.setShowOtherDetails(showOthersCheckBox.isSelected());
			}
		});

		checkBoxPanel.add(showErrorsCheckBox);
		checkBoxPanel.add(new JLabel("Pokazuj informacje szczegółowe o błędach"));
		checkBoxPanel.add(showOthersCheckBox);
		checkBoxPanel.add(new JLabel("Pokazuj pozostałe informacje szczegółowe"));

		// Lays out two rows of check box plus label.
		TSpringUtilities.makeCompactGrid(checkBoxPanel, 2, 2, 0, 0, 0, 0);

		JPanel containerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		containerPanel.add(checkBoxPanel);

		JPanel periodPanel = new JPanel(new SpringLayout());

		// Range 1 to 30 days, step 1; the default of 10 is replaced at once by the logger's stored
		// period.
		final SpinnerModel periodSpinnerModel = new SpinnerNumberModel(10, 1, 30, 1);
		periodSpinnerModel.setValue(new Integer(treeLogger.getTimePeriod()));

		JSpinner spinner = new JSpinner(periodSpinnerModel);
		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The model value is a Number, so toString then parseInt gives the int day count.
				treeLogger.setTimePeriod(Integer.parseInt(periodSpinnerModel.getValue().toString()));
			}
		});

		periodPanel.add(new JLabel("Pokazuj informacje z ostatnich: "));
		periodPanel.add(spinner);
		periodPanel.add(new JLabel(" dni"));
		periodPanel.add(new JLabel(" "));
		periodPanel.add(new JLabel(" "));
		periodPanel.add(new JLabel(" "));

		// Two rows by three columns; the second row is blank labels so both grids in the flow
		// panel get the same height.
		TSpringUtilities.makeCompactGrid(periodPanel, 2, 3, 0, 0, 0, 0);
		containerPanel.add(new JLabel("          "));
		containerPanel.add(periodPanel);

		this.localContainer.getContentPane().add(containerPanel, BorderLayout.SOUTH);
		this.localContainer.getContentPane().add(logScrollPane, BorderLayout.CENTER);

		// Hiding, validating, then showing and validating again makes the container lay out the
		// scroll pane a second time after it is added.
		logScrollPane.setVisible(false);
		this.localContainer.getContentPane().validate();

		logScrollPane.setVisible(true);
		this.localContainer.getContentPane().validate();
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Fixed 800x600 window, paired with the non-resizable hint.
		return new Dimension(800, 600);
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	@Override
	public void setKeyboardContext() {

	}

	/**
	 * Table rows index visibleEventWrappersIndexList, whose entries are positions in
	 * eventWrappersList; for example row 0 holding 3 returns the fourth wrapper.
	 */
	private TVisualTreeLogger.SingleEventWrapper getEventByRow(int rowIndex) {
		Integer eventIndex = supplier.visibleEventWrappersIndexList.get(rowIndex);
		return supplier.eventWrappersList.get(eventIndex);
	}

	/**
	 * One instance serves as the renderer for every cell; the editor methods return null and
	 * LogTable reports no cell as editable.
	 */
	private class LogTableCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor,
			ActionListener {
		private static final long serialVersionUID = 1L;
		private JLabel plusLabel = null;
		private JLabel minusLabel = null;

		public LogTableCellRenderer() {
			plusLabel = new JLabel(plusIcon);
			minusLabel = new JLabel(minusIcon);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			TVisualTreeLogger.SingleEventWrapper event = getEventByRow(row);

			// Column 0 shows a minus icon for an expanded main event and a plus icon for a
			// collapsed one; detail rows get no component there.
			if (column == 0) {
				if (event.isMainEvent()) {
					if (event.isShowDetailLogs()) {
						return minusLabel;
					} else {
						return plusLabel;
					}
				}
				return null;
			} else {
				// A new default renderer per call gives each cell its own component, so one cell's
				// background doesn't carry over to the next.
				DefaultTableCellRenderer dr = new DefaultTableCellRenderer();
				Component c = null;
				c = dr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if (column != 0) {
					// Background by state: any event with errors uses the error colour; a correct
					// main event still DURING uses the plain background, any other correct main
					// event the success colour; correct detail events use the plain background.
					if (event.isMainEvent()) {
						if (!event.isCorrect()) {
							c.setBackground(errorColor);
						} else {
							if (event.getMainEventState() == TVisualTreeLogger.MainEventState.DURING) {
								c.setBackground(backgroundColor);
							} else {
								c.setBackground(successColor);
							}
						}
					} else {
						if (!event.isCorrect()) {
							c.setBackground(errorColor);
						} else {
							c.setBackground(backgroundColor);
						}
					}
				}
				return c;
			}
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return null;
		}

		@Override
		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}
	}

	private class LogTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 3;
		}

		private void refresh() {
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			if (supplier == null) {
				return 0;
			}
			return supplier.visibleEventWrappersIndexList.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Same row-to-event mapping as getEventByRow.
			int visibleIndex = supplier.visibleEventWrappersIndexList.get(rowIndex);
			TVisualTreeLogger.SingleEventWrapper event = supplier.eventWrappersList.get(visibleIndex);

			if (columnIndex == 1) {
				// Column 0 falls through to an empty string, since its content comes from the
				// renderer's icon.
				return event.getDate().toStringFormatted("yyyy.MM.dd HH:mm");
			} else if (columnIndex == 2) {
				// Main events get their title, a state phrase and an error phrase; e.g. title
				// "Import", FINISH, correct gives "Import (zakończono, nie stwierdzono błędów).".
				// A state other than the three checked adds only the error phrase.
				if (event.isMainEvent()) {
					String title = event.getOperationTitle();
					if (event.getMainEventState() == TVisualTreeLogger.MainEventState.DURING) {
						title = title + " (w trakcie";
					}
					if (event.getMainEventState() == TVisualTreeLogger.MainEventState.BREAK) {
						title = title + " (przerwano";
					}
					if (event.getMainEventState() == TVisualTreeLogger.MainEventState.FINISH) {
						title = title + " (zakończono";
					}
					if (event.isCorrect()) {
						title = title + ", nie stwierdzono błędów).";
					} else {
						title = title + ", stwierdzono błędy).";
					}
					return title;
				} else {
					return event.getMessage();
				}
			}
			return "";
		}
	}

	/**
	 * Snapshot of one refresh: a copy of the wrappers plus the indices of the rows to display, in
	 * display order.
	 */
	private class EventSupplier {
		private List<Integer> visibleEventWrappersIndexList = null;
		private List<TVisualTreeLogger.SingleEventWrapper> eventWrappersList = null;

		EventSupplier(List<TVisualTreeLogger.SingleEventWrapper> eventWrappers) {
			eventWrappersList = Collections.synchronizedList(new ArrayList<TVisualTreeLogger.SingleEventWrapper>(
					eventWrappers));
			visibleEventWrappersIndexList = Collections.synchronizedList(new ArrayList<Integer>());

			// Border is midnight at the start of the day (period - 1) days back; with a period of
			// 10 it covers today and the nine days before. If setTime fails, the border keeps the
			// current time of day.
			IDateTime dateBorder = TDateTimeFactory.createDateTime();
			dateBorder.addDays(1 - treeLogger.getTimePeriod());
			try {
				dateBorder.setTime(0, 0, 0);
			} catch (EInvalidDateTimeException e) {
			}

			// True while the latest main event is visible and expanded, so the detail events after
			// it are candidates.
			boolean showDetails = false;

			for (int i = 0; i < eventWrappersList.size(); i++) {
				TVisualTreeLogger.SingleEventWrapper event = eventWrappersList.get(i);
				if (event.isMainEvent()) {
					// The first main event older than the border ends the scan; no later entry is
					// shown, whatever its date.
					if (event.getDate().compareTo(dateBorder) < 0) {
						return;
					}

					// Reset before filtering, so details after a hidden main event stay hidden.
					showDetails = false;

					// Correct events need the other-details flag and events with errors need the
					// error-details flag.
					if ((event.isCorrect() == true && treeLogger.isShowOtherDetails() == false)
							|| (event.isCorrect() == false && treeLogger.isShowErrorDetails() == false)) {
						continue;
					} else {
						showDetails = event.isShowDetailLogs();
						// Each visible main event goes to the top, so the newest visible main
						// event in list order ends up first.
						visibleEventWrappersIndexList.add(0, i);
					}
				} else {
					if (showDetails == true) {
						if ((event.isCorrect() == true && treeLogger.isShowOtherDetails() == false)
								|| (event.isCorrect() == false && treeLogger.isShowErrorDetails() == false)) {
							continue;
						} else {
							// Details are inserted right below the main event at the top, so they
							// appear in reverse order; e.g. M0, D1, D2, M3 all shown and expanded
							// give rows 3, 0, 2, 1.
							visibleEventWrappersIndexList.add(1, i);
						}
					}
				}
			}
		}
	}

	private class LogTable extends JTable {
		private static final long serialVersionUID = 1L;
		private LogTableCellRenderer cellRenderer = new LogTableCellRenderer();

		public LogTable(TableModel model) {
			super(model);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only clicks in the icon column act; the flag is toggled for whatever row was
					// hit.
					int column = columnAtPoint(e.getPoint());
					if (column == 0) {
						int row = rowAtPoint(e.getPoint());
						TVisualTreeLogger.SingleEventWrapper event = getEventByRow(row);
						if (event.isShowDetailLogs()) {
							event.setShowDetailLogs(false);
						} else {
							event.setShowDetailLogs(true);
						}
						logScrollPane.requestFocus();
						// Rebuilds from the supplier's own copy, so the row list reflects the new
						// expand state without fetching fresh events.
						refreshLog(supplier.eventWrappersList);
					}
				}
			});
		}

		/**
		 * Keeps clicks from starting an edit, leaving them to the mouse listener.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			return cellRenderer;
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			return cellRenderer;
		}
	}
}
