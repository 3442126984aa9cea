/*
 * Shows a modal dialog whose only content is a label with the latest progress value, serving as a
 * BlockingListenerUiAdapter. Only setProgressValue, showProgress and hideProgress change anything;
 * descriptions, messages and the abort listener are ignored, and shouldBreak always returns false,
 * so a running operation is never asked to stop.
 */
package test;

import javax.swing.JDialog;
import javax.swing.JLabel;

import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;

public class ProgressTestDialog extends JDialog implements BlockingListenerUiAdapter {

	private static final long serialVersionUID = 1L;
	
	private JLabel lbl = new JLabel("");
	
	public ProgressTestDialog() {
		super();

		setModal(true);
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
		setSize( 300, 200);
		
		getContentPane().add( lbl);
		
		setFormTitle("Operacja progresowa");
	}

	private void setFormTitle(String tytuł) {
		super.setTitle( tytuł);
	}

	@Override
	public void setProgressMainDescription(String opis) {
	}
	
	@Override
	public void addMessage(MessageListener.ProgressMessageLevel rodzajCiągu, String opis) {
	}

	@Override 
	public void setProgressStageDescription(String opis) {
	}

	@Override
	public void setProgressValue(ProgressListener.ProgressValueType rodzajWartości, int wartość, final String teskst) {
		// Only the numeric value is shown; the value type and text are ignored.
		lbl.setText( (new Integer(wartość)).toString());
	}

	@Override
	public void showProgress() {
		// The dialog is modal, so this call blocks the caller until hideProgress or the close
		// button hides it.
		setVisible( true);
	}

	@Override
	public void hideProgress() {
		setVisible(false);
		dispose();
	}

	@Override
	public boolean shouldBreak() {
		return false;
	}

	@Override
	public void setAbortListener(BlockingListenerUiAdapter.AbortListener abortListener) {
	}
}
