/*
 * Declares the user-interface callbacks a sale document calls: messages, questions, privilege
 * checks and blocking progress listeners.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.operators.IPrivilegeController;

/**
 * interakcje z interfejsem użytkownika
 */
public interface ISaleDocumentUiInteraction {

	void showMessage(String title, String message);

	IUiToolkit.AnswerType askQuestion(String title, String message);

	/**
	 * Returns a boolean verdict for the given controlled operation, with the message passed
	 * alongside.
	 */
	boolean isOperationAllowed(IPrivilegeController.IControlledOperation operation, String message);
	
	/**
	 * Two separate cancellation flags plus overlay and interaction switches configure the returned
	 * listener.
	 */
	TUiBlockingListener createBlockingProgressListener(
			String operationMessage, 
			int maxWorkUnits, 
			boolean canBeCancelled, 
			boolean opeationCanBeCancelled, 
			boolean withOverlay, 
			boolean enableInteraction);

	IUiToolkit.AnswerType createWindowQuestionAboutConnectionToSericePCL();
	
}
