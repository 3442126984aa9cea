package pl.com.galnolix.crm.workflow.base;

/**
 * Interfejs oznaczający czynność w ramach obiegu dokumentów.
 * Czynność można obserwować poprzez obserwatorów jej statusu.
 * </P>
 * Interfejs musi zostać zaimplementowany przez każdą klasę, 
 * spełniającą rolę czynności w ramach obiegu dokumentów.
 * </p>
 */
public interface IWorkflowAction {
	
	/**
	 * Zwraca aktualny status czynności
	 */
	public WorkflowActionStatus getStatus();
	
	/**
	 * Dołącza obserwatora do listy obserwatorów czynności.
	 * Przy zmianie statusu czynności uruchamiane jest powiadomienie
	 * 
	 * @param pWorkflowActionStatusListener
	 */
	public void addStatusListener(WorkflowActionStatusListener pWorkflowActionStatusListener);
	
	/**
	 * Usuwa obserwatora z listy obserwatorów czynności
	 * 
	 * @param pWorkflowActionStatusListener
	 */
	public void removeStatusListener(WorkflowActionStatusListener pWorkflowActionStatusListener);
	
	/*
	 *  ____________
	 * | Konstanty  |
	 * |____________|
	 */
	public static enum WorkflowActionStatus {
		/** Czynność zaplanowana do uruchomienia */
		Waiting,
		/** Czynność uruchomiona */
		Active,
		/** Czynność zakończona */
		Accomplished
	};
	
	/*
	 *  _____________________________
	 * | Definicja interfejsow       |
	 * |_____________________________|
	 */
	public static interface WorkflowActionStatusListener {
		/** Przy  zmianie statusu czynności uruchamiana jest metoda */
		public void statusChanged(WorkflowActionStatus pActionStatus);
	}
}
